package jalrora.combovpn.combovpn;

import android.view.View;

import app.loader.AlertDialogWrapper;

/**
 * Closes the parent-proxy dialog on a click and writes nothing to preferences, so any typed host
 * or port is discarded.
 */
final class ProxyCancelListener implements View.OnClickListener
{

    private AlertDialogWrapper dialog;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }

    ProxyCancelListener(MainActivity activity, AlertDialogWrapper dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

}
