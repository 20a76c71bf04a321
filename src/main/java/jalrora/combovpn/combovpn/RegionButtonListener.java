package jalrora.combovpn.combovpn;

import android.app.AlertDialog;
import android.view.View;

/**
 * The region button opens the single-choice dialog of regions, with the current one checked.
 */
final class RegionButtonListener implements View.OnClickListener
{
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        activity.regionDialog = new AlertDialog.Builder(activity)
                .setTitle("Region")
                .setSingleChoiceItems(activity.regions, activity.regionIndex, new RegionChoiceListener(activity))
                .show();
    }

    RegionButtonListener(MainActivity activity)
    {
        this.activity = activity;
    }

}
