/*
 * Handles the events of connectionMonitor, the monitor MainActivity builds with this listener.
 * Status 3 extends the time limit and any other status shows the nothing-loaded notice. A start
 * stamps lastConnectTime, and a stop extends the time limit.
 */
package jalrora.combovpn.combovpn;

import lib.StateListener;

final class DisconnectMonitorListener extends StateListener {
                private MainActivity mainActivity;

                DisconnectMonitorListener(MainActivity mainActivity) {
                    this.mainActivity = mainActivity;
                }

                @Override
                public final void onStatus(int status) {
                    super.onStatus(status);
                    if (status != 3) {
                        mainActivity.showNothingLoaded();
                    } else {
                        mainActivity.grantMoreTime();
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    mainActivity.lastConnectTime = System.currentTimeMillis();
                    // Hands this same monitor back to connectIfReady, which calls start again only
                    // when its isReady answers true.
                    mainActivity.connectIfReady(mainActivity.connectionMonitor);
                }

                @Override
                public final void onStop() {
                    super.onStop();
                    mainActivity.grantMoreTime();
                }
            }
