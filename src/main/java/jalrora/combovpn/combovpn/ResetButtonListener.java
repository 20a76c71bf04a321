/*
 * Resets stored connection settings after a confirmation. A press on the reset button builds a
 * Yes/No dialog whose Yes button is routed back to this same object. The dialog overload then
 * makes eighteen remove calls on the preferences, reloads the protocol spinner and port field from
 * preferences, and unchecks the settings switch and the three sources. The widgets passed in must
 * be the ones already on screen, because the method writes to them directly and does not rebuild
 * the screen.
 */
package jalrora.combovpn.combovpn;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.loader.AlertDialogWrapper;
import app.loader.CheckableSource;

/**
 * Handles both the reset button click and the confirming dialog's "Yes" click; "No" only closes
 * the dialog.
 */
final class ResetButtonListener implements View.OnClickListener, DialogInterface.OnClickListener
{

    /**
     * Spinner reset to the stored KEY_CONNECTION_PROTOCOL position, or 0 when none is stored.
     */
    private Spinner spinner;
    /**
     * Field that gets KEY_CONNECTION_PORT after the reset, or "8080" when that key is missing.
     */
    private EditText text;
    /**
     * The three sources are only unchecked during a reset, and nothing here depends on their
     * order.
     */
    private CheckableSource firstSource;
    private CheckableSource secondSource;
    private CheckableSource thirdSource;
    /**
     * Supplies prefs, resources, settingsCheck and the dialog context.
     */
    private MainActivity activity;

    /**
     * View overload: runs on the button press and only builds and shows the confirmation. Nothing
     * is removed until Yes is chosen.
     */
    @Override
    public final void onClick(View v)
    {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
        builder.params.title = "Combo VPN";
        // The message is the premium_only string resource, read through the builder's context,
        // which is the activity.
        builder.params.message = builder.params.context.getText(R.string.premium_only);
        builder.params.iconId = R.mipmap.ic_launcher;
        builder.params.positiveButtonText = "Yes";
        // This same object receives the "Yes" click, in onClick(DialogInterface, int) below.
        builder.params.positiveButtonListener = this;
        // Empty on purpose: choosing "No" changes nothing.
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                }
            };
        builder.params.negativeButtonText = "No";
        builder.params.negativeButtonListener = noListener;
        // Unlike the proxy and SSL dialogs, both button listeners go in through the builder params
        // rather than being attached after show().
        builder.show();
    }

    /**
     * Removes a fixed set of stored keys, then reloads the widgets from preferences so they show
     * the fallback values.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Drop the stored settings so they fall back to their defaults
        SharedPreferences.Editor editor = activity.prefs.edit();
        // Each removed key name comes from decrypt applied to resource strings, an integer
        // resource, targetSdkVersion and the package name. Editing any of those inputs changes
        // which key is removed.
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 1 , (char)(activity.getApplicationInfo().targetSdkVersion + 42670), activity.getResources().getString(R.string.void_callback_runnable_2).substring(0, 6).length() + 44).intern());
        // remove() on a key that is not stored does nothing, so a second reset just repeats the
        // same removals without error.
        editor.remove(MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion -6, (char)(activity.getApplicationInfo().targetSdkVersion + 47532), activity.getApplicationInfo().targetSdkVersion + 55).intern());
        // & ~0x5e00 clears bits 9 to 12 and bit 14 of the integer resource. For example, 0x5e05
        // becomes 5 before the offset is applied.
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(5) - 13, (char)((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00)+ 39162), activity.getApplicationInfo().targetSdkVersion + 89).intern());
        editor.remove(MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion -5, (char)(activity.getApplicationInfo().targetSdkVersion -29), activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).length() + 137).intern());
        editor.remove(MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion -8, (char)(activity.getApplicationInfo().targetSdkVersion + 5675), activity.getPackageName().codePointAt(7) + 85).intern());
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_2).substring(0,6).codePointAt(4) -90, (char)(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(1) + 40472), activity.getPackageName().codePointAt(4) + 101).intern());
        // substring(0,17) needs the security_backups string to be at least 17 characters long. A
        // shorter resource throws StringIndexOutOfBoundsException before any key is removed, and
        // the same length rule holds for the 18-, 13- and 6-character substrings.
        editor.remove(MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion -4, (char)(activity.getResources().getString(R.string.security_backups).substring(0,17).codePointAt(9) -84), activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 237).intern());
        editor.remove(MainActivity.decrypt(activity.getPackageName().codePointAt(8) -86, (char)(activity.getResources().getString(R.string.security_backups).substring(0,17).codePointAt(6) -83), activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).codePointAt(0) +1215).intern());
        editor.remove(MainActivity.decrypt((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) - 173, (char)(activity.getApplicationInfo().targetSdkVersion + 14668),  activity.getResources().getString(R.string.security_backups).substring(0,17).length() + 1300).intern());
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 9, (char)(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(7) + 53303),  activity.getPackageName().codePointAt(14) + 225).intern());
        editor.remove(MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion -2, (char)(activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).codePointAt(7) + 21092),  activity.getApplicationInfo().targetSdkVersion + 1315).intern());
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(13) -31, (char)(activity.getApplicationInfo().targetSdkVersion + 31019),  activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).codePointAt(8) + 1261).intern());
        // codePointAt(21), (5) and (23) need a package name of at least 24 characters, or this
        // call throws StringIndexOutOfBoundsException.
        editor.remove(MainActivity.decrypt(activity.getPackageName().codePointAt(21) -94, (char)(activity.getPackageName().codePointAt(5) + 4265),  activity.getPackageName().codePointAt(23) + 182).intern());
        // A successful substring(0,18) always has length 18 and substring(0,17) length 17. The
        // arguments here are therefore 19, (char)0 and 6 + 368 = 374.
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 1, (char)(activity.getResources().getString(R.string.security_backups).substring(0,17).length() -17),  activity.getResources().getString(R.string.void_callback_runnable_2).substring(0,6).length() + 368).intern());
        editor.remove(MainActivity.decrypt((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) - 173, (char)(activity.getPackageName().length() -24),  (activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) + 213).intern());
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).length() + 15, (char)(activity.getPackageName().codePointAt(4) + 31249), activity.getPackageName().length() + 437).intern());
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 3, (char)((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) -200), activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(10) + 433).intern());
        editor.remove(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 3, (char)((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) + 49), activity.getResources().getString(R.string.void_callback_runnable_2).substring(0,6).length() + 538).intern());
        // apply() writes to disk later, but the in-memory preferences already reflect the
        // removals, so the reads below see them.
        editor.apply();
        // Falls back to position 0 when no protocol is stored; true animates the change.
        spinner.setSelection(activity.prefs.getInt("KEY_CONNECTION_PROTOCOL", 0), true);
        // "8080" is shown when no port is stored.
        String s = activity.prefs.getString("KEY_CONNECTION_PORT", "8080");
        // The text reflects the removals because apply() has already updated the in-memory
        // preferences.
        text.setText(s);
        // settingsCheck is unchecked before the three sources, so any listener that fires while
        // the sources change already reads it as unchecked.
        activity.settingsCheck.setChecked(false);
        firstSource.setChecked(false);
        secondSource.setChecked(false);
        thirdSource.setChecked(false);
        // The toast is shown only after every widget has been updated.
        Toast.makeText(activity, "Reset Success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only stores the references and registers nothing.
     */
    ResetButtonListener(MainActivity activity, Spinner spinner, EditText text, CheckableSource firstSource, CheckableSource secondSource, CheckableSource thirdSource)
    {
        this.activity = activity;
        this.spinner = spinner;
        this.text = text;
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.thirdSource = thirdSource;
    }

}
