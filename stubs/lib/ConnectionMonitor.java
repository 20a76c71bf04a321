/*
 * Stand-in for the outside monitor service's ConnectionMonitor. load() readies it; start() on a
 * ready monitor uses it up and reports onStart() then onStop() to its listener.
 */
package lib;

import android.content.Context;

public class ConnectionMonitor {
    private StateListener stateListener;
    private boolean ready;

    public ConnectionMonitor(Context context) {
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void load() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void start() {
        if (ready) {
            ready = false;
            stateListener.onStart();
            stateListener.onStop();
        }
    }
}
