package jalrora.combovpn.combovpn;

import android.widget.Button;
import android.widget.CompoundButton;

import app.loader.CheckableSource;

/**
 * Recomputes whether a button is enabled each time a toggle changes. The button is enabled only
 * while both the given checkable source and the activity's settingsCheck are checked.
 */
final class OptionSwitchListener implements CompoundButton.OnCheckedChangeListener
{

    private Button button;
    private CheckableSource checkSource;
    private MainActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked)
    {
        // Ignores the checked argument and re-reads both states, so turning off either switch
        // disables the button.
        button.setEnabled(checkSource.isChecked() && activity.settingsCheck.isChecked());
    }

    OptionSwitchListener(MainActivity activity, Button button, CheckableSource checkSource)
    {
        this.activity = activity;
        this.button = button;
        this.checkSource = checkSource;
    }

}
