/*
 * Stand-in for the outside dialog library's AlertDialogWrapper: it hands on to the framework's
 * android.app.AlertDialog, with only the members that this app calls.
 */
package app.loader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Builder gathers settings in its public Params, and create() copies them onto a framework
 * AlertDialog.Builder, preferring a set view over a layout id; the wrapper then forwards show,
 * getButton and dismiss to the built dialog.
 */
public class AlertDialogWrapper {
    private final AlertDialog dialog;

    AlertDialogWrapper(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public Button getButton(int which) {
        return dialog.getButton(which);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        public final Params params;

        public Builder(Context context) {
            params = new Params(context);
        }

        public AlertDialogWrapper create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                    .setTitle(params.title)
                    .setMessage(params.message)
                    .setIcon(params.iconId)
                    .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                    .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                    .setNeutralButton(params.neutralButtonText, params.neutralButtonListener);
            if (params.view != null) {
                builder.setView(params.view);
            } else if (params.viewLayoutResId != 0) {
                builder.setView(params.viewLayoutResId);
            }
            return new AlertDialogWrapper(builder.create());
        }

        public AlertDialogWrapper show() {
            AlertDialogWrapper dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public static class Params {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public int iconId;
        public View view;
        public int viewLayoutResId;
        public boolean viewSpacingSpecified;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;

        Params(Context context) {
            this.context = context;
        }
    }
}
