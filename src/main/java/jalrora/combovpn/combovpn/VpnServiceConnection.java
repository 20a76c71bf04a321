/*
 * Tracks the service binding for MainActivity. On connect it stores the binder and passes the
 * activity to it; on disconnect it clears the field, which TrafficUpdateTask checks for null.
 */
package jalrora.combovpn.combovpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound service's binder and hands it the activity, which receives its timeouts.
 */
final class VpnServiceConnection implements ServiceConnection
{
    private MainActivity activity;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast needs an AppVpnService.VpnBinder; any other binder throws ClassCastException.
        activity.vpnBinder = (AppVpnService.VpnBinder) service;
        activity.vpnBinder.setContext(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.vpnBinder = null;
    }

    VpnServiceConnection(MainActivity activity)
    {
        this.activity = activity;
    }

}
