/*
 * Closes the SSL settings dialog on click without writing any preference, so edits made since it
 * opened are dropped, unlike SslSaveListener, which stores them first.
 */
package jalrora.combovpn.combovpn;

import android.view.View;

import app.loader.AlertDialogWrapper;

final class SslCancelListener implements View.OnClickListener {
        private MainActivity mainActivity;
        
        private AlertDialogWrapper dialog;

        SslCancelListener(
            MainActivity mainActivity,
            AlertDialogWrapper dialog
        ) {
            this.mainActivity = mainActivity;
            this.dialog = dialog;
        }


        @Override
        public final void onClick(View v) {
            this.dialog.dismiss();
        }
    }
