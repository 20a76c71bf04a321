/*
 * Stand-in for the outside monitor service's StateListener: callbacks that a ConnectionMonitor
 * reports to.
 */
package lib;

public abstract class StateListener {
    public void onStatus(int status) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
