package jalrora.combovpn.combovpn;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.loader.AlertDialogWrapper;

/**
 * Switches the custom-header dialog between its editor and generator panels when the neutral
 * button is pressed. The button's own label holds the state: it names the panel the next press
 * will show. Each press swaps both visibilities and relabels the button to name the other panel.
 */
final class HeaderToggleListener implements View.OnClickListener
{
    private AlertDialogWrapper dialog;
    private View editorView;
    private View generatorView;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        TextView toggle = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The match ignores case, so "Editor" or "editor" brings up the editor; any other label
        // brings up the generator.
        if (toggle.getText().toString().toLowerCase().equals("editor")) {
                editorView.setVisibility(View.VISIBLE);
                generatorView.setVisibility(View.GONE);
                toggle.setText("Generator");
            } else {
                editorView.setVisibility(View.GONE);
                generatorView.setVisibility(View.VISIBLE);
                toggle.setText("Editor");
            }
    }

    HeaderToggleListener(MainActivity activity, AlertDialogWrapper dialog, View editorView, View generatorView)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.editorView = editorView;
        this.generatorView = generatorView;
    }

}
