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
                    if (status != 3) {
                        MainActivity.access$800(mainActivity);
                    } else {
                        MainActivity.access$600(mainActivity);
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
                    MainActivity.access$600(mainActivity);

                    mainActivity.waitingNetwork = false;
                    if (!mainActivity.paused) {
                        if ((mainActivity.lastStopTime == 0L) ||
                                ((System.currentTimeMillis() - mainActivity.lastStopTime) / 1000L > 60L)) {
                            MainActivity.access$1200(mainActivity, mainActivity.connectionMonitorMain);
                            return;
                        }
                    } else if (MainActivity.access$900(mainActivity)) {
                        MainActivity.access$100(mainActivity);
                        MainActivity.access$1200(mainActivity, mainActivity.connectionMonitorMain);
                    }
                }
            }
