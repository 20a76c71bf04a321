/*
 * Drives the service's countdown through Robolectric's timer shadow instead of real time. Each
 * test connects through a local test server, invokes ticks or the finish by hand, and then checks
 * the limit, the time text, the low-time notification and the monitors. The timer is read again on
 * each use because More time puts a new instance in its place. Remaining time is static on the
 * service, so a test can set it before connecting.
 */
package jalrora.combovpn.combovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.CountDownTimer;

import org.junit.Test;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;

/** The time limit, its low-time warning, More time and the monitors. */
public class TimeLimitTest extends AppTest {
    /**
     * The timer is a static field, so get(null) reads it without an instance, and setAccessible
     * lifts the access check.
     */
    private static CountDownTimer timer() throws Exception {
        java.lang.reflect.Field field = AppVpnService.class.getDeclaredField("timeLimitTimer");
        field.setAccessible(true);
        return (CountDownTimer) field.get(null);
    }

    private static ShadowCountDownTimer shadowTimer() throws Exception {
        return shadowOf(timer());
    }

    /**
     * Starts a server answering 200 only when the test has none yet, so a second connect in one
     * test reuses it.
     */
    private void connect() throws Exception {
        if (server == null) {
            serve("HTTP/1.1 200 OK\r\n", true);
        }
        connectThroughServer();
        waitForStatus(R.string.connected);
    }

    private void disconnect() throws Exception {
        click(activity.connectButton);
        waitFor(() -> !activity.vpnBinder.isConnecting());
    }

    private Notification lowTimeWarning() {
        // The low-time warning is posted under id 9201; null means none is showing.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(9201);
    }

    @Test
    public void connectingStartsA25MinuteLimitShownEachSecond() throws Exception {
        connect();
        assertTrue(shadowTimer().hasStarted());
        // 1500000 ms is 25 minutes.
        assertEquals(1500000, shadowTimer().getMillisInFuture());
        shadowTimer().invokeTick(1499000);
        idle();
        // 1499000 ms left is 1499 s, shown as 24 minutes 59 seconds.
        assertEquals("00:24:59", text(activity, R.id.time_text));
    }

    /** Under 5 minutes left restarts at 25 minutes; 5 minutes or more resumes. */
    @Test
    public void nextConnectionResumesOrRestartsTheLimit() throws Exception {
        // 600000 ms is 10 minutes, at least 5, so the next connection resumes at 10 minutes.
        AppVpnService.remainingMillis = 600000;
        connect();
        assertEquals(600000, shadowTimer().getMillisInFuture());
        disconnect();
        // 120000 ms is 2 minutes, under 5, so the limit starts over at 1500000.
        AppVpnService.remainingMillis = 120000;
        connect();
        assertEquals(1500000, shadowTimer().getMillisInFuture());
    }

    @Test
    public void lowTimeWarnsOncePerConnection() throws Exception {
        connect();
        // With 250000 ms left there is no warning yet; at 240000 ms (4 minutes) there is.
        shadowTimer().invokeTick(250000);
        assertNull(lowTimeWarning());
        shadowTimer().invokeTick(240000);
        Notification warning = lowTimeWarning();
        assertEquals("Timer is running low", warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(warning.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // After the warning is cancelled, a later tick posts nothing, but a new connection warns
        // again.
        activity.getSystemService(NotificationManager.class).cancel(9201);
        shadowTimer().invokeTick(239000);
        assertNull(lowTimeWarning());

        disconnect();
        connect();
        shadowTimer().invokeTick(230000);
        assertNotNull(lowTimeWarning());
    }

    @Test
    public void timerEndStopsTheConnection() throws Exception {
        connect();
        shadowTimer().invokeFinish();
        waitFor(() -> !activity.vpnBinder.isConnecting());
        idle();
        assertEquals("Disconnected", text(activity, R.id.status_text));
        // A stop by the timer is not counted as a failed connection.
        assertFalse(service.connectTask.failed);
    }

    @Test
    public void moreTimeAddsHalfAnHourUpTo24Hours() throws Exception {
        connect();
        // With 600000 ms left, a press adds 1800000 for 2400000 on a new timer and cancels the old
        // one.
        shadowTimer().invokeTick(600000);
        CountDownTimer first = timer();
        click(activity.findViewById(R.id.more_time_button));
        assertNotSame(first, timer());
        assertTrue(shadowOf(first).isCancelled());
        assertEquals(2400000, shadowTimer().getMillisInFuture());
        // The monitor is loaded again for the next press.
        assertTrue(activity.connectionMonitorAlt.isReady());

        // 85000000 + 1800000 = 86800000 is over 24 hours, so the limit is capped at 86400000.
        shadowTimer().invokeTick(85000000);
        click(activity.findViewById(R.id.more_time_button));
        assertEquals(86400000, shadowTimer().getMillisInFuture());
    }

    @Test
    public void after7200TicksTheScreenComesForwardWithMoreTime() throws Exception {
        connect();
        shadowTimer().invokeTick(600000);
        // One run of the traffic task takes 7199 ticks to 7200, resets the count to 0, brings the
        // screen forward in a new task and adds 1800000 to the 600000 left.
        activity.timerTick = 7199;
        new TrafficUpdateTask(activity).run();
        idle();
        assertEquals(0, activity.timerTick);
        Intent forward = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(2400000, shadowTimer().getMillisInFuture());
    }

    @Test
    public void connectAndDisconnectShowTheirMonitors() throws Exception {
        assertTrue(activity.connectionMonitorMain.isReady());
        connect();
        assertFalse(activity.connectionMonitorMain.isReady());
        assertTrue(activity.lastStopTime > 0);
        assertTrue(activity.connectionMonitor.isReady());
        disconnect();
        assertFalse(activity.connectionMonitor.isReady());
        assertTrue(activity.lastConnectTime > 0);
    }

    /** While the screen is paused, the main monitor's stop connects and loads it again. */
    @Test
    public void mainMonitorConnectsWhenItStopsWhilePaused() throws Exception {
        serve("HTTP/1.1 200 OK\r\n", true);
        pointAtServer();
        // While paused, the monitor is loaded again and the connection still comes up.
        controller.pause();
        activity.connectIfReady(activity.connectionMonitorMain);
        assertTrue(activity.connectionMonitorMain.isReady());
        waitForStatus(R.string.connected);
    }

    @Test
    public void monitorStatus3GrantsTimeAndOthersTellNothingLoaded() throws Exception {
        connect();
        shadowTimer().invokeTick(600000);
        // Status 3 grants the same 30 minutes; status 0 only shows the nothing-loaded toast.
        new DisconnectMonitorListener(activity).onStatus(3);
        assertEquals(2400000, shadowTimer().getMillisInFuture());
        new MoreTimeMonitorListener(activity).onStatus(0);
        assertEquals(activity.getString(R.string.nothing_loaded), ShadowToast.getTextOfLatestToast());
    }
}
