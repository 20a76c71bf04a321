package jalrora.combovpn.combovpn;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * Lets the two checkboxes stay checked only while the spinner is on its first item: selecting any
 * other item clears both boxes. The host prefix and suffix handlers move the spinner back to the
 * first item when a box is checked. Together they keep a checked box and a non-first item from
 * being active at the same time.
 */
final class RequestMethodListener implements AdapterView.OnItemSelectedListener
{

    private Spinner spinner;
    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;
    private MainActivity activity;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Checks the spinner field instead of the position argument; at position 0 the boxes keep
        // whatever the user chose.
        if (spinner.getSelectedItemPosition() != 0) {
            firstCheckBox.setChecked(false);
            secondCheckBox.setChecked(false);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
        // When nothing is selected, the position is AdapterView.INVALID_POSITION (-1), which is
        // not 0, so both boxes are cleared.
        if (spinner.getSelectedItemPosition() != 0) {
            firstCheckBox.setChecked(false);
            secondCheckBox.setChecked(false);
        }
    }

    RequestMethodListener(MainActivity activity, Spinner spinner, CheckBox firstCheckBox, CheckBox secondCheckBox)
    {
        this.activity = activity;
        this.spinner = spinner;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
    }

}
