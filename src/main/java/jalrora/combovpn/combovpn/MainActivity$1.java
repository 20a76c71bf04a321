package jalrora.combovpn.combovpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound service's binder and hands it the activity, which receives its timeouts.
 */
final class MainActivity$1 implements ServiceConnection
{
    private MainActivity activity;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.vpnBinder = (AppVpnService.VpnBinder) service;
        activity.vpnBinder.setContext(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.vpnBinder = null;
    }

    MainActivity$1(MainActivity activity)
    {
        this.activity = activity;
    }

}
