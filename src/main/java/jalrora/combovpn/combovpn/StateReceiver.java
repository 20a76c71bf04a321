/*
 * Turns the service's state broadcasts into screen updates on MainActivity. Each intent carries a
 * state name in CONNECTION_STATE and text in CONNECTION_MESSAGE. The message and remaining-time
 * states use that text, and the rest pick a status string for showState.
 */
package jalrora.combovpn.combovpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the service's state broadcasts: the connection state, its messages and the remaining time.
 */
final class StateReceiver extends BroadcastReceiver
{
    private MainActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Read before the switch because two states use it; the other states ignore it.
        String message = intent.getStringExtra("CONNECTION_MESSAGE");
        switch (intent.getStringExtra("CONNECTION_STATE")) {
            case "combovpn.connectionstateconnectionmessage":
                activity.messageText.setText(message);
                break;
            case "combovpn.connectionstateconnectiontimemillis":
                // Here the message holds milliseconds as decimal text, so "90000" becomes 90000L
                // for showRemainingTime.
                activity.showRemainingTime(Long.parseLong(message));
                break;
            case "combovpn.connectionstateconnecting":
                // The flag is true for the five in-progress states, connecting through
                // disconnecting, and false for the three end states below.
                activity.showState(R.string.connecting, true);
                break;
            case "combovpn.connectionstateconnected":
                activity.showState(R.string.connected, true);
                break;
            case "combovpn.connectionstatewaitingnetwork":
                activity.showState(R.string.waitingfornetwork, true);
                break;
            case "combovpn.connectionstatereconnecting":
                activity.showState(R.string.reconnecting, true);
                break;
            case "combovpn.connectionstatedisconnecting":
                activity.showState(R.string.disconnecting, true);
                break;
            case "combovpn.connectionstatedisconnected":
                activity.showState(R.string.disconnected, false);
                break;
            case "combovpn.connectionstateconnectionerror":
                activity.showState(R.string.connectionerror, false);
                break;
            case "combovpn.connectionstatereconnectionerror":
                activity.showState(R.string.reconnectionerror, false);
                break;
            // Unknown states are ignored.
            default:
        }
    }

    StateReceiver(MainActivity activity)
    {
        this.activity = activity;
    }

}
