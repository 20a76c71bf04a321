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
                        MainActivity.access$800(this.mainActivity);
                    } else {
                        MainActivity.access$600(this.mainActivity);
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    mainActivity.lastConnectTime = System.currentTimeMillis();

                    MainActivity manActivity = mainActivity;
                    manActivity.connectIfReady(manActivity.connectionMonitor);
                }

                @Override
                public final void onStop() {
                    super.onStop();
                    MainActivity.access$600(mainActivity);
                }
            }
