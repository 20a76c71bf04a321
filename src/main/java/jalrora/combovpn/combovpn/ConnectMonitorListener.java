/*
 * Handles the events of connectionMonitorMain, the monitor MainActivity builds with this listener.
 * A status report either shows the nothing-loaded notice or extends the time limit. onStart stamps
 * lastStopTime. onStop decides whether to reload the monitor or, while the screen is paused, to
 * request a new VPN connection.
 */
package jalrora.combovpn.combovpn;

import lib.StateListener;

final class ConnectMonitorListener extends StateListener {

                private MainActivity mainActivity;

                ConnectMonitorListener(MainActivity activity) {
                    this.mainActivity = activity;
                }

                @Override
                public final void onStatus(int status) {
                    super.onStatus(status);

                    mainActivity.waitingNetwork = true;
                    // Any status other than 3 shows the notice, and 3 grants more time.
                    if (status != 3) {
                        mainActivity.showNothingLoaded();
                    } else {
                        mainActivity.grantMoreTime();
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    mainActivity.lastStopTime = System.currentTimeMillis();
                }

                @Override
                public final void onStop() {
                    super.onStop();
                    mainActivity.grantMoreTime();

                    mainActivity.waitingNetwork = false;
                    if (!mainActivity.paused) {
                        // Reloads when no start has been stamped yet, or when more than 60 whole
                        // seconds have passed since onStart. A stop 61000 ms after the start gives
                        // 61 > 60 and reloads; one 60999 ms after gives 60 and does not.
                        if ((mainActivity.lastStopTime == 0L) ||
                                ((System.currentTimeMillis() - mainActivity.lastStopTime) / 1000L > 60L)) {
                            mainActivity.connectionMonitorMain.load();
                            return;
                        }
                    } else if (mainActivity.canConnect()) {
                        // A stop leads to a fresh permission check and connect only while the
                        // screen is paused and the service is bound with no connection running.
                        mainActivity.prepareConnection();
                        mainActivity.connectionMonitorMain.load();
                    }
                }
            }
