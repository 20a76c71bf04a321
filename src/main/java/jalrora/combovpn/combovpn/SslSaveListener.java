package jalrora.combovpn.combovpn;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.loader.AlertDialogWrapper;

/**
 * Stores the SSL dialog's settings, which are the two checkbox states and the spoof host and port,
 * then shows a toast and closes the dialog. All writes go through one editor and are applied
 * together.
 */
final class SslSaveListener implements View.OnClickListener
{
    private CheckBox trueSslBox;
    private CheckBox spoofSslBox;
    private EditText hostText;
    private EditText portText;
    private AlertDialogWrapper dialog;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("KEY_ADV_SSL_TRUESSL_CHECKED", trueSslBox.isChecked());
        // A disabled spoof box counts as off even if it still shows a check: the stored flag is
        // true only when the box is both enabled and checked.
        editor.putBoolean("KEY_ADV_SSL_SPOOFSSL_CHECKED", spoofSslBox.isEnabled() && spoofSslBox.isChecked());
        // Concatenating with "" turns the Editable into a String.
        editor.putString("KEY_ADV_SSL_SPOOFHOST", hostText.getText() + "");
        int port = MainActivity.typedPort(portText);
        // Uses the same cap as the proxy dialog: values above 65535 become 65535 and other values
        // are unchanged.
        port = port > 65535 ? 65535 : port;
        editor.putString("KEY_ADV_SSL_SPOOFPORT", String.valueOf(port));
        editor.apply();
        Toast.makeText(activity, "Saved!", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    SslSaveListener(MainActivity activity, CheckBox trueSslBox, CheckBox spoofSslBox, EditText hostText, EditText portText, AlertDialogWrapper dialog)
    {
        this.activity = activity;
        this.trueSslBox = trueSslBox;
        this.spoofSslBox = spoofSslBox;
        this.hostText = hostText;
        this.portText = portText;
        this.dialog = dialog;
    }

}
