package jalrora.combovpn.combovpn;

import android.view.View;

import app.loader.AlertDialogWrapper;

/**
 * Cancel handler for the parent proxy dialog: closes it without saving anything.
 */
final class MainActivity$15 implements View.OnClickListener
{

    private AlertDialogWrapper dialog;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }

    MainActivity$15(MainActivity activity, AlertDialogWrapper dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

}
