/*
 * Timer job that refreshes the traffic counters on the main screen and counts its runs while a
 * connection is in progress, re-running the connect after 7200 of them. The tick count lives on
 * MainActivity, so it persists between runs.
 */
package jalrora.combovpn.combovpn;

import android.content.Intent;

import java.util.TimerTask;

final class TrafficUpdateTask extends TimerTask {
            final MainActivity mainActivity;

            TrafficUpdateTask(MainActivity mainActivity) {
                this.mainActivity = mainActivity;
            }

            @Override
            public final void run() {
                // TimerTask runs on the timer's thread, and views may only be changed on the UI
                // thread, which also keeps timerTick updates on one thread.
                mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // A NullPointerException from the two display calls is swallowed,
                                // so the tick logic below still runs.
                                try {
                                    mainActivity.showReceivedBytes(AppVpnService.bytesIn);
                                    mainActivity.showSentBytes(AppVpnService.bytesOut);
                                } catch (NullPointerException e) {
                                }
                                if ((mainActivity.vpnBinder != null) &&
                                        (mainActivity.vpnBinder.isConnecting())) {
                                    mainActivity.timerTick += 1;
                                    // On the 7200th tick the counter returns to 0, the screen is
                                    // brought forward and connectIfReady runs with
                                    // connectionMonitorAlt.
                                    if (mainActivity.timerTick >= 7200) {
                                        mainActivity.timerTick = 0;
                                        if (mainActivity.vpnBinder != null) {
                                            AppVpnService.VpnBinder
                                                    localVpnBinder =
                                                    mainActivity.vpnBinder;
                                            Intent intent = new Intent(
                                                    localVpnBinder.service.uiContext,
                                                    MainActivity.class);
                                            // Needed because the activity is started from the
                                            // service's context, not from an activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            localVpnBinder.service
                                                    .startActivity(intent);
                                        }
                                        mainActivity.connectIfReady(mainActivity.connectionMonitorAlt);
                                    }
                                }
                            }
                        });
            }
        }
