package jalrora.combovpn.combovpn;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.loader.AlertDialogWrapper;

/**
 * Saves the parent-proxy host and port from the dialog into shared preferences, shows a toast and
 * dismisses the dialog. The host is stored as typed, and the port is parsed by
 * MainActivity.typedPort and capped before it is written.
 */
final class ProxySaveListener implements View.OnClickListener
{
    private EditText hostText;
    private EditText portText;
    private AlertDialogWrapper dialog;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString("KEY_PARENT_PROXY_HOST", hostText.getText().toString());
        int port = MainActivity.typedPort(portText);
        // Caps the port at 65535, the highest TCP port, so 70000 is stored as "65535"; lower
        // values, including 0, pass through unchanged.
        port = port > 65535 ? 65535 : port;
        // Stored as a string, the form that ProxyButtonListener reads back with getString.
        editor.putString("KEY_PARENT_PROXY_PORT", String.valueOf(port));
        editor.apply();
        Toast.makeText(activity, "Saved!", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    ProxySaveListener(MainActivity activity, EditText hostText, EditText portText, AlertDialogWrapper dialog)
    {
        this.activity = activity;
        this.hostText = hostText;
        this.portText = portText;
        this.dialog = dialog;
    }

}
