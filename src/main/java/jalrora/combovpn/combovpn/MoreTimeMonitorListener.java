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
                    if (status != 3) {
                        MainActivity.access$800(this.mainActivity);
                    } else {
                        MainActivity.access$600(this.mainActivity);
                    }
                }

                @Override
                public final void onStop() {
                    super.onStop();
                    MainActivity.access$600(this.mainActivity);
                    MainActivity.access$700(this.mainActivity, this.mainActivity.connectionMonitorAlt);
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    this.mainActivity.lastConnectTime = System.currentTimeMillis();
                }
            }
