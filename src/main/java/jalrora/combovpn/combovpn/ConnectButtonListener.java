package jalrora.combovpn.combovpn;

import android.view.View;

/**
 * The Connect button: connects and shows the main monitor, or, while a connection runs, stops it
 * and shows the disconnect monitor.
 */
final class ConnectButtonListener implements View.OnClickListener
{
    private MainActivity activity;

    @Override
    public final void onClick(View v)
    {
        AppVpnService.VpnBinder binder = activity.vpnBinder;
        if (binder != null && binder.isConnecting()) {
            // A stop that the user asks for is no failure.
            binder.service.connectTask.stopConnection();
            binder.service.connectTask.failed = false;
            activity.connectIfReady(activity.connectionMonitor);
        } else {
            activity.prepareConnection();
            activity.connectIfReady(activity.connectionMonitorMain);
        }
    }

    ConnectButtonListener(MainActivity activity)
    {
        this.activity = activity;
    }

}
