/*
 * Exercises the settings UI through real clicks: the settings switch, the parent proxy, custom
 * header and SSL dialogs, reset and region choice. The helpers keep the open dialog in a field so
 * that view and press act on it. Each check reads the preferences or widgets that the handlers
 * changed.
 */
package jalrora.combovpn.combovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings switch, the three settings dialogs, reset and region, as the user opens them. */
public class SettingsTest extends AppTest {
    /**
     * The latest dialog, set by open or by a test; view and press act on it, so reopening a dialog
     * must reassign it.
     */
    private AlertDialog dialog;

    /** Turns the settings switch and the given switch on, then opens the dialog of its button. */
    private void open(int switchId, int buttonId) {
        // The settings switch goes first because the other switches stay disabled while it is off,
        // as the first test checks.
        activity.settingsCheck.setChecked(true);
        ((CompoundButton) activity.findViewById(switchId)).setChecked(true);
        click(activity.findViewById(buttonId));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Looks the id up in the dialog rather than the activity, since the dialog's views are not in
     * the activity's layout.
     */
    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Clicks one of the dialog's buttons (a DialogInterface.BUTTON_* constant) and lets the looper
     * run its handlers.
     */
    private void press(int which) {
        click(dialog.getButton(which));
    }

    @Test
    public void settingsSwitchEnablesTheSettingsAndTheirButtons() {
        View headerButton = activity.findViewById(R.id.header_button);
        activity.settingsCheck.setChecked(true);
        assertEquals(activity.getString(R.string.settings_on), text(activity, R.id.mode_text));
        assertTrue(activity.findViewById(R.id.protocol_spinner).isEnabled());
        assertTrue(activity.findViewById(R.id.port_edit).isEnabled());
        // A port beyond the int range is read as the largest int, not a crash.
        activity.portEdit.setText(" 99999999999 ");
        assertEquals(Integer.MAX_VALUE, activity.connectionConfig().port);
        assertTrue(activity.headerCheck.isEnabled());
        // The header button follows both switches: it is disabled until header is checked, and
        // disabled again when the settings switch turns off.
        assertFalse(headerButton.isEnabled());
        activity.headerCheck.setChecked(true);
        assertTrue(headerButton.isEnabled());
        activity.settingsCheck.setChecked(false);
        assertEquals(activity.getString(R.string.settings_off), text(activity, R.id.mode_text));
        assertFalse(headerButton.isEnabled());
        assertFalse(activity.headerCheck.isEnabled());
        assertFalse(activity.findViewById(R.id.port_edit).isEnabled());
    }

    /**
     * Saves host and port; a port over 65535 is capped, a blank one is 0, spaces around it are
     * dropped; Cancel saves nothing.
     */
    @Test
    public void parentProxyDialogSavesHostAndPort() {
        open(R.id.proxy_check, R.id.proxy_button);
        ((EditText) view(R.id.parent_proxy_host_text)).setText("127.0.0.1");
        ((EditText) view(R.id.parent_proxy_port_text)).setText("70000");
        // 70000 is above 65535, so the saved port is "65535".
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("127.0.0.1", activity.prefs.getString("KEY_PARENT_PROXY_HOST", null));
        assertEquals("65535", activity.prefs.getString("KEY_PARENT_PROXY_PORT", null));
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(dialog).hasBeenDismissed());

        // Each reopening makes a new dialog, so the field is reassigned before use.
        click(activity.findViewById(R.id.proxy_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) view(R.id.parent_proxy_port_text)).setText(" ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", activity.prefs.getString("KEY_PARENT_PROXY_PORT", null));

        click(activity.findViewById(R.id.proxy_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) view(R.id.parent_proxy_port_text)).setText("8000");
        // Cancel dismisses without writing, so the port from the previous save is still 0.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertEquals("0", activity.prefs.getString("KEY_PARENT_PROXY_PORT", null));

        click(activity.findViewById(R.id.proxy_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) view(R.id.parent_proxy_port_text)).setText(" 8000 ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("8000", activity.prefs.getString("KEY_PARENT_PROXY_PORT", null));
    }

    /**
     * Sets the request and inject spinners by position, checks the given boxes, clicks Generate
     * and returns the payload field. Boxes are only ever checked here, so ones checked in an
     * earlier call stay checked.
     */
    private String generate(int method, int inject, int... boxes) {
        ((Spinner) view(R.id.request_method_spinner)).setSelection(method);
        ((Spinner) view(R.id.inject_method_spinner)).setSelection(inject);
        for (int box : boxes) {
            ((CheckBox) view(box)).setChecked(true);
        }
        click(view(R.id.generate_button));
        return ((EditText) view(R.id.payload_text)).getText().toString();
    }

    @Test
    public void customHeaderDialogGeneratesAndSavesThePayload() {
        open(R.id.header_check, R.id.header_button);
        assertEquals(View.VISIBLE, view(R.id.editor_panel).getVisibility());
        assertEquals(View.GONE, view(R.id.generator_panel).getVisibility());
        // The dialog opens on the editor; the neutral button switches to the generator, and its
        // label becomes Editor.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, view(R.id.generator_panel).getVisibility());
        assertEquals("Editor", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        ((EditText) view(R.id.url_host_text)).setText("h.example");
        String payload = generate(0, 0, R.id.header_box_3);
        // The expected extra header comes from MainActivity.decrypt with arguments derived from
        // targetSdkVersion, matching what header_box_3 adds.
        String header = MainActivity.decrypt(activity.getApplicationInfo().targetSdkVersion - 7,
                (char) (activity.getApplicationInfo().targetSdkVersion - 29),
                activity.getApplicationInfo().targetSdkVersion + 1225);
        assertEquals("GET http://h.example HTTP/1.1[crlf]\nHost: h.example[crlf]\n" + header + "[crlf]\n[crlf]", payload);
        // Generate goes back to the editor.
        assertEquals(View.VISIBLE, view(R.id.editor_panel).getVisibility());
        assertEquals(View.GONE, view(R.id.generator_panel).getVisibility());

        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button shows the payload as a toast with its newlines removed.
        assertEquals(payload.replace("\n", ""), ShadowToast.getTextOfLatestToast());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(payload, activity.prefs.getString("KEY_CUSTOM_HEADER_STRING", null));
        assertEquals("h.example", activity.prefs.getString("KEY_CUSTOM_HEADER_URLHOST", null));
        // One flag per header box joined by semicolons; only header_box_3 was checked, giving a 1
        // in the fourth of five places.
        assertEquals("0;0;0;1;0", activity.prefs.getString("KEY_CUSTOM_HEADER_XTRHEADER", null));
        assertEquals(0, activity.prefs.getInt("KEY_CUSTOM_HEADER_QRYMETHOD", -1));
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    public void generatorInjectsFrontOrBackAndUsesHostPortForConnect() {
        open(R.id.header_check, R.id.header_button);
        ((EditText) view(R.id.url_host_text)).setText("h.example");
        // Splitting on newlines gives the request line, the Host line and the box-4 header; index
        // 2 keeps that header for the expected strings.
        String header = generate(0, 0, R.id.header_box_4).split("\n")[2];
        String plain = "GET http://h.example HTTP/1.1[crlf]Host: h.example[crlf]";
        String full = plain + header + "[crlf]";
        // header_box_4 is still checked, so inject 1 puts the full request before a plain one and
        // inject 2 puts it after. Mapping [crlf] to [crlf] plus a newline and trimming mirrors the
        // generator's line breaks.
        assertEquals((full + plain + "[crlf]").replace("[crlf]", "[crlf]\n").trim(), generate(0, 1));
        assertEquals((plain + "[crlf]" + full).replace("[crlf]", "[crlf]\n").trim(), generate(0, 2));
        ((CheckBox) view(R.id.header_box_4)).setChecked(false);
        // Method position 2 writes CONNECT with the [host_port] placeholder and no URL in the
        // request line.
        assertEquals("CONNECT [host_port] HTTP/1.1[crlf]\nHost: h.example[crlf]\n[crlf]", generate(2, 0));
    }

    @Test
    public void hostPrefixAndSuffixExcludeEachOtherAndOtherMethods() {
        open(R.id.header_check, R.id.header_button);
        press(DialogInterface.BUTTON_NEUTRAL);
        ((EditText) view(R.id.url_host_text)).setText("h.example");
        CheckBox prefix = view(R.id.host_prefix_check);
        CheckBox suffix = view(R.id.host_suffix_check);
        Spinner method = view(R.id.request_method_spinner);
        method.setSelection(1);
        // Idling after each selection lets the spinner's selection callback run before the next
        // step.
        idle();
        prefix.setChecked(true);
        // Checking prefix moves the method back from 1 to 0.
        assertEquals(0, method.getSelectedItemPosition());
        assertEquals("GET h.example@http://h.example HTTP/1.1[crlf]\nHost: h.example[crlf]\n[crlf]", generate(0, 0));
        // Checking suffix unchecks prefix, and the URL now ends with @h.example instead of
        // starting with h.example@.
        suffix.setChecked(true);
        assertFalse(prefix.isChecked());
        assertEquals("GET http://h.example@h.example HTTP/1.1[crlf]\nHost: h.example[crlf]\n[crlf]", generate(0, 0));
        method.setSelection(1);
        idle();
        // Choosing method 1 again unchecks suffix.
        assertFalse(suffix.isChecked());
    }

    @Test
    public void sslDialogShowsAndSavesTheSslSettings() {
        activity.prefs.edit().putBoolean("KEY_ADV_SSL_TRUESSL_CHECKED", true)
                .putBoolean("KEY_ADV_SSL_SPOOFSSL_CHECKED", true)
                .putString("KEY_ADV_SSL_SPOOFHOST", "s.example").putString("KEY_ADV_SSL_SPOOFPORT", "8443").apply();
        open(R.id.ssl_check, R.id.ssl_button);
        CheckBox trueSsl = view(R.id.true_ssl_check);
        CheckBox spoof = view(R.id.spoof_ssl_check);
        // The dialog starts from the saved preferences.
        assertTrue(trueSsl.isChecked() && spoof.isChecked() && spoof.isEnabled());
        assertEquals("s.example", ((EditText) view(R.id.spoof_host_text)).getText().toString());
        assertTrue(view(R.id.spoof_port_text).isEnabled());
        trueSsl.setChecked(false);
        // Unchecking true SSL disables spoofing and then its host field, through TrueSslListener.
        assertFalse(spoof.isEnabled());
        assertFalse(view(R.id.spoof_host_text).isEnabled());
        ((EditText) view(R.id.spoof_port_text)).setText("99999");
        press(DialogInterface.BUTTON_POSITIVE);
        // Spoofing is saved as false although still checked, because SslSaveListener stores it as
        // true only when the box is enabled.
        assertFalse(activity.prefs.getBoolean("KEY_ADV_SSL_TRUESSL_CHECKED", true));
        assertFalse(activity.prefs.getBoolean("KEY_ADV_SSL_SPOOFSSL_CHECKED", true));
        // 99999 is capped to 65535.
        assertEquals("65535", activity.prefs.getString("KEY_ADV_SSL_SPOOFPORT", null));
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.ssl_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(dialog).hasBeenDismissed());

        click(activity.findViewById(R.id.ssl_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) view(R.id.spoof_port_text)).setText(" 99999999999 ");
        press(DialogInterface.BUTTON_POSITIVE);
        // The text exceeds the int range yet is still saved as 65535.
        assertEquals("65535", activity.prefs.getString("KEY_ADV_SSL_SPOOFPORT", null));
    }

    @Test
    public void resetAsksThenTurnsTheSettingsBack() {
        activity.settingsCheck.setChecked(true);
        activity.proxyCheck.setChecked(true);
        Spinner protocol = activity.findViewById(R.id.protocol_spinner);
        protocol.setSelection(1);
        activity.portEdit.setText("1234");
        click(activity.findViewById(R.id.reset_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.premium_only), shadowOf(dialog).getMessage().toString());
        // Cancel leaves every changed setting as it was.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.settingsCheck.isChecked() && activity.proxyCheck.isChecked());
        assertEquals("1234", activity.portEdit.getText().toString());

        click(activity.findViewById(R.id.reset_button));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirm turns both switches off, the protocol back to position 0 and the port to 8080.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.settingsCheck.isChecked() || activity.proxyCheck.isChecked());
        assertEquals(0, protocol.getSelectedItemPosition());
        assertEquals("8080", activity.portEdit.getText().toString());
        assertEquals("Reset Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regionChoiceIsShownUsedAndKept() {
        click(activity.regionButton);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 1 closes the list, labels the button and makes that region the connection
        // host with port 8080.
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertEquals(activity.regions[1], text(activity, R.id.region_button));
        assertEquals(activity.regions[1], activity.connectionConfig().host);
        assertEquals(8080, activity.connectionConfig().port);

        // A fresh activity reads the saved region back; its timer is cancelled here because stop()
        // only cancels the first activity's.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.regions[1], text(restarted, R.id.region_button));
        restarted.timer.cancel();
    }
}
