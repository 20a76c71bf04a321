package jalrora.combovpn.combovpn;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * On a click, shows the EditText's text with its newlines removed as a long toast, but only while
 * the panel is visible; otherwise the click does nothing.
 */
final class PayloadPreviewListener implements View.OnClickListener
{
    private View panel;
    private EditText text;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        if (panel.getVisibility() == View.VISIBLE) {
            // The regex "\\n" matches line feeds only, so "GET /\n\nHost" becomes "GET /Host",
            // while carriage returns stay.
            String s = text.getText().toString().replaceAll("\\n","");
            Toast.makeText(activity,s,Toast.LENGTH_LONG).show();
        }
    }

    PayloadPreviewListener(MainActivity activity, View panel, EditText text)
    {
        this.activity = activity;
        this.panel = panel;
        this.text = text;
    }

}
