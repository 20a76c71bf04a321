package jalrora.combovpn.combovpn;

import android.view.View;

/**
 * The More time button shows the monitor that grants more time when it stops.
 */
final class MainActivity$8 implements View.OnClickListener
{
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        activity.connectIfReady(activity.connectionMonitorAlt);
    }

    MainActivity$8(MainActivity activity)
    {
        this.activity = activity;
    }

}
