package jalrora.combovpn.combovpn;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.loader.AlertDialogWrapper;

/**
 * Builds and shows the parent-proxy dialog. It inflates the host and port layout, fills both
 * fields from shared preferences and attaches the save and cancel handlers. The title, button
 * labels, preference keys and default port are all strings returned by MainActivity.decrypt. Their
 * arguments are worked out at run time from the target SDK version, the package name and app
 * resources. Saving goes through ProxySaveListener and cancelling through ProxyCancelListener, and
 * both share this dialog instance.
 */
final class ProxyButtonListener implements View.OnClickListener
{

    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
        LayoutInflater li = activity.getLayoutInflater();
        // The three decrypt arguments come from the target SDK version and a character of a
        // resource string, so changing that resource or the SDK level changes the resulting title.
        String string = MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion -8, (char)(activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).codePointAt(7) -97), activity.getApplicationInfo().targetSdkVersion + 1148).intern();
        builder.params.title = string;
        View view = li.inflate(R.layout.parent_proxy_config, null);
        EditText hostT = (EditText)view.findViewById(R.id.parent_proxy_host_text);
        EditText portT = (EditText)view.findViewById(R.id.parent_proxy_port_text);
        // Reads the saved host under a key from decrypt and falls back to an empty field when
        // nothing is stored.
        String host = activity.prefs.getString(MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).length() + 3 , (char)((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00)+ 5504),(activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00)- 16).intern(), "");
        // tempPort is used only for its length in the default-port call below.
        String tempPort = activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18);
        // Reads the saved port as a string under a second key from decrypt and shows a decrypted
        // default when no port is stored.
        String port = activity.prefs.getString(MainActivity.decrypt((activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) - 179, (char)(activity.getApplicationInfo().targetSdkVersion + 40522), activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).codePointAt(2) + 100).intern(), MainActivity.decrypt(tempPort.length() - 17, (char)(activity.getPackageName().codePointAt(19)+14137), activity.getPackageName().length() + 212).intern());
        hostT.setText(host);
        portT.setText(port);
        // Passes the inflated view directly and clears the layout id and the spacing flag.
        builder.params.view = view;
        builder.params.viewLayoutResId = 0;
        builder.params.viewSpacingSpecified = false;
        LinearLayout linearLayoutMain = (LinearLayout)view.findViewById(R.id.message_box);
        linearLayoutMain.requestFocus();
        String text1 = MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_0).substring(0,13).length() -11, (char)(activity.getResources().getString(R.string.void_callback_runnable_2).substring(0,6).length() -6), activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(11) + 1120).intern();
        builder.params.positiveButtonText = text1;
        // The builder gets no listeners; the real handlers are attached to the buttons after the
        // dialog is shown.
        builder.params.positiveButtonListener = null;
        String text2 = MainActivity.decrypt(activity.getResources().getString(R.string.void_callback_runnable_1).substring(0,18).codePointAt(16) -64, (char)(activity.getPackageName().length() + 13253), (activity.getResources().getInteger(R.integer.miliseconds_3)&~0x5e00) + 750).intern();
        builder.params.negativeButtonText = text2;
        builder.params.negativeButtonListener = null;
        AlertDialogWrapper dialog = builder.create();
        dialog.show();
        // Buttons are fetched from the shown dialog, and both handlers receive this dialog so they
        // can dismiss it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ProxySaveListener(activity, hostT, portT, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ProxyCancelListener(activity, dialog));
    }

    ProxyButtonListener(MainActivity activity)
    {
        this.activity = activity;
    }

}
