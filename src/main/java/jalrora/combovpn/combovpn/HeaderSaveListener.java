/*
 * Writes the custom-header dialog's widget states into the activity's shared preferences when its
 * save button is clicked, then shows a toast and closes the dialog. The host and the free-form
 * string are stored as text and the two spinners as their selected positions. The checkbox pair
 * becomes one small integer and the checkbox array becomes a semicolon-separated string. Every
 * value goes through a single editor that is applied once, so they are written together in one
 * batch.
 */
package jalrora.combovpn.combovpn;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.loader.AlertDialogWrapper;

final class HeaderSaveListener implements View.OnClickListener
{
    private EditText hostText;
    private Spinner spinner;
    private Spinner spinner1;
    private CheckBox checkBox;
    private CheckBox checkBox1;
    private CheckBox[] checkBoxes;
    private EditText stringText;
    private AlertDialogWrapper dialog;
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString("KEY_CUSTOM_HEADER_URLHOST", hostText.getText().toString());
        editor.putInt("KEY_CUSTOM_HEADER_REQMETHOD", spinner.getSelectedItemPosition());
        editor.putInt("KEY_CUSTOM_HEADER_INJMETHOD", spinner1.getSelectedItemPosition());
        // Encodes the two checkboxes as one value: 1 when the first is checked (it wins even if
        // both are), 2 when only the second is, and 0 when neither is.
        editor.putInt("KEY_CUSTOM_HEADER_QRYMETHOD", checkBox.isChecked() ? 1 : checkBox1.isChecked() ? 2 : 0);
        String string = "";
        // Appends one "1;" or "0;" token per checkbox in array order, so checked, unchecked,
        // checked gives "1;0;1;".
        for (CheckBox b : checkBoxes) {
            string = string + (b.isChecked() ? "1" + ";" : "0" + ";");
        }
        // Cuts the string before its last separator, so "1;0;1;" is stored as "1;0;1". The array
        // must be non-empty, because an empty string has no separator to find.
        editor.putString("KEY_CUSTOM_HEADER_XTRHEADER", string.substring(0, string.lastIndexOf(";")));
        editor.putString("KEY_CUSTOM_HEADER_STRING", stringText.getText().toString());
        editor.apply();
        Toast.makeText(activity, "Saved!", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    HeaderSaveListener(MainActivity activity, EditText hostText, Spinner spinner, Spinner spinner1, CheckBox checkBox, CheckBox checkBox1, CheckBox[] checkBoxes, EditText stringText, AlertDialogWrapper dialog)
    {
        this.activity = activity;
        this.hostText = hostText;
        this.spinner = spinner;
        this.spinner1 = spinner1;
        this.checkBox = checkBox;
        this.checkBox1 = checkBox1;
        this.checkBoxes = checkBoxes;
        this.stringText = stringText;
        this.dialog = dialog;
    }

}
