/*
 * Turns the alternate connection monitor's callbacks into extra-time actions in the main activity.
 * A stop grants time and reloads that monitor. A start records the connect time. A status report
 * either grants time or shows the nothing-loaded state. Each callback runs the StateListener base
 * behaviour first.
 */
package jalrora.combovpn.combovpn;

import lib.StateListener;

final class MoreTimeMonitorListener extends StateListener {
                private MainActivity mainActivity;

                MoreTimeMonitorListener(
                    MainActivity mainActivity
                ) {
                    this.mainActivity = mainActivity;
                }

                @Override
                public final void onStatus(int status) {
                    super.onStatus(status);
                    // Only status 3 grants more time, and every other value shows the
                    // nothing-loaded state.
                    if (status != 3) {
                        mainActivity.showNothingLoaded();
                    } else {
                        mainActivity.grantMoreTime();
                    }
                }

                @Override
                public final void onStop() {
                    super.onStop();
                    // Time is granted first, then load() is called on connectionMonitorAlt, the
                    // same monitor the More time button passes to connectIfReady.
                    mainActivity.grantMoreTime();
                    mainActivity.connectionMonitorAlt.load();
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    // Stores wall-clock milliseconds in the activity's lastConnectTime field.
                    this.mainActivity.lastConnectTime = System.currentTimeMillis();
                }
            }
