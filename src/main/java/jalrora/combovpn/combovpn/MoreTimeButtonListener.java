package jalrora.combovpn.combovpn;

import android.view.View;

/**
 * The More time button shows the monitor that grants more time when it stops.
 */
final class MoreTimeButtonListener implements View.OnClickListener
{
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        activity.connectIfReady(activity.connectionMonitorAlt);
    }

    MoreTimeButtonListener(MainActivity activity)
    {
        this.activity = activity;
    }

}
