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
                TrafficUpdateTask outer = this;
                mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    MainActivity.access$400(outer.mainActivity);
                                    outer.mainActivity.setConnectedTime(AppVpnService.bytesIn);
                                    MainActivity.access$400(outer.mainActivity);
                                    outer.mainActivity.setUsageTime(AppVpnService.bytesOut);
                                } catch (NullPointerException e) {
                                }
                                if ((MainActivity.access$400(outer.mainActivity) != null) &&
                                        (MainActivity.access$400(outer.mainActivity).isConnecting())) {
                                    outer.mainActivity.timerTick += 1;
                                    if (outer.mainActivity.timerTick >= 7200) {
                                        outer.mainActivity.timerTick = 0;
                                        if (MainActivity.access$400(outer.mainActivity) != null) {
                                            AppVpnService.VpnBinder
                                                    localVpnBinder =
                                                    MainActivity.access$400(outer.mainActivity);
                                            Intent intent = new Intent(
                                                    localVpnBinder.service.uiContext,
                                                    MainActivity.class);
                                            intent.addFlags(268435456);
                                            localVpnBinder.service
                                                    .startActivity(intent);
                                        }
                                        outer.mainActivity.connectIfReady(outer.mainActivity.connectionMonitorAlt);
                                    }
                                }
                            }
                        });
            }
        }
