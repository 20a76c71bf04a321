/*
 * Handles a pick in the region dialog. A new index is stored in the activity, kept in range, saved
 * to preferences and shown. The dialog is closed either way.
 */
package jalrora.combovpn.combovpn;

import android.content.DialogInterface;

final class RegionChoiceListener implements DialogInterface.OnClickListener {
            private MainActivity mainActivity;

            RegionChoiceListener(MainActivity activity) {
                this.mainActivity = activity;
            }

            @Override
            public final void onClick(DialogInterface dialog,
                                      int which) {
                // Picking the region that is already selected skips the save and the redraw but
                // still reaches the dismiss below.
                if (which != mainActivity.regionIndex) {
                    mainActivity.regionIndex = which;
                    // An index past the last region falls back to 0. With 3 regions, which = 3
                    // becomes 0.
                    if (mainActivity.regionIndex >
                            this.mainActivity.regions.length - 1) {
                        mainActivity.regionIndex = 0;
                    }
                    mainActivity.prefs.edit().putInt("LOCATION_INDEX",
                            mainActivity.regionIndex).apply();
                    mainActivity.showRegion(mainActivity.regionIndex);
                }
                // regionDialog is assigned by RegionButtonListener when it shows this dialog.
                mainActivity.regionDialog.dismiss();
            }
        }
