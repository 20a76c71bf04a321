package jalrora.combovpn.combovpn;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

/**
 * Does for the suffix checkbox what the prefix handler does: checking it clears the other checkbox
 * and returns the spinner to position 0, so this path never leaves both boxes checked.
 */
final class HostSuffixListener implements CompoundButton.OnCheckedChangeListener
{
    private CheckBox checkBox;
    private CheckBox otherCheckBox;
    private Spinner spinner;
    private MainActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked)
    {
        // Unchecking the box changes nothing else.
        if (checkBox.isChecked()) {
            otherCheckBox.setChecked(false);
            if (spinner.getSelectedItemPosition() != 0) {
                spinner.setSelection(0, true);
            }
        }
    }

    HostSuffixListener(MainActivity activity, CheckBox checkBox, CheckBox otherCheckBox, Spinner spinner)
    {
        this.activity = activity;
        this.checkBox = checkBox;
        this.otherCheckBox = otherCheckBox;
        this.spinner = spinner;
    }

}
