/*
 * Builds the SSL dialog. It inflates ssl_config, fills the two checkboxes and the spoof host and
 * port from preferences, and wires listeners that keep the fields' enabled state consistent. After
 * show(), it attaches save and cancel handlers to the dialog's buttons.
 */
package jalrora.combovpn.combovpn;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.loader.AlertDialogWrapper;

/**
 * Opens the SSL dialog filled from stored values, then attaches save and cancel handlers to its
 * buttons.
 */
final class SslButtonListener implements View.OnClickListener
{

    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
        builder.params.title = "SSL";
        View view = activity.getLayoutInflater().inflate(R.layout.ssl_config, null);
        CheckBox trueSslBox = (CheckBox)view.findViewById(R.id.true_ssl_check);
        CheckBox spoofSslBox = (CheckBox)view.findViewById(R.id.spoof_ssl_check);
        EditText hostT = (EditText)view.findViewById(R.id.spoof_host_text);
        EditText portT = (EditText)view.findViewById(R.id.spoof_port_text);
        trueSslBox.setChecked(activity.prefs.getBoolean("KEY_ADV_SSL_TRUESSL_CHECKED", false));
        spoofSslBox.setChecked(activity.prefs.getBoolean("KEY_ADV_SSL_SPOOFSSL_CHECKED", false));
        hostT.setText(activity.prefs.getString("KEY_ADV_SSL_SPOOFHOST", ""));
        // On a fresh install both boxes are unchecked, the host is empty and the port is "443".
        portT.setText(activity.prefs.getString("KEY_ADV_SSL_SPOOFPORT", "443"));
        // Kept in a local so that it can also be invoked directly below.
        TrueSslListener trueSslListener = new TrueSslListener(activity, trueSslBox, spoofSslBox, hostT, portT);
        trueSslBox.setOnCheckedChangeListener(trueSslListener);
        // The SpoofSslListener constructor order is host field, box, then port field.
        spoofSslBox.setOnCheckedChangeListener(new SpoofSslListener(activity, hostT, spoofSslBox, portT));
        // Sets the enabled states for the stored values once, as a change would.
        trueSslListener.onCheckedChanged(trueSslBox, trueSslBox.isChecked());
        // The params carry no button listeners. The handlers are attached to the shown dialog's
        // buttons further down.
        builder.params.view = view;
        builder.params.positiveButtonText = "Save";
        builder.params.negativeButtonText = "Cancel";
        AlertDialogWrapper dialog = builder.create();
        dialog.show();
        // The save handler receives all four widgets and the dialog, while the cancel handler
        // receives only the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SslSaveListener(activity, trueSslBox, spoofSslBox, hostT, portT, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new SslCancelListener(activity, dialog));
    }

    SslButtonListener(MainActivity activity)
    {
        this.activity = activity;
    }

}
