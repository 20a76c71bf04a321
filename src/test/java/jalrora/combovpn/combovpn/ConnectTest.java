/*
 * Drives the connection life cycle through MainActivity against AppTest's local socket server. It
 * checks the screen, the service's notification and the broadcast history. Each test starts the
 * server, connects with the Connect button and runs the main looper until the status text the
 * service broadcasts appears.
 */
package jalrora.combovpn.combovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Parcel;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Connect, disconnect, refused connections, no network and revoke, through the main screen. */
public class ConnectTest extends AppTest {
    /**
     * Counts the broadcasts recorded so far with the given state, and also the given message
     * unless message is null, so retries and failures can be counted exactly.
     */
    private long countStates(String state, String message) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> state.equals(i.getStringExtra("CONNECTION_STATE")))
                .filter(i -> message == null || message.equals(i.getStringExtra("CONNECTION_MESSAGE")))
                .count();
    }

    @Test
    public void connectAsksForVpnPermissionThenConnectsWithPayload() throws Exception {
        serve("HTTP/1.1 200 OK\r\n\r\nwelcome", true);
        // The [crlf] markers become CR LF on the wire and the literal newlines are dropped, as the
        // check on received shows.
        activity.prefs.edit().putString("KEY_CUSTOM_HEADER_STRING", "GET / HTTP/1.1[crlf]\nHost: a.example[crlf]\n[crlf]").apply();
        activity.settingsCheck.setChecked(true);
        activity.headerCheck.setChecked(true);
        activity.prefs.edit().putString("KEY_PARENT_PROXY_HOST", "127.0.0.1")
                .putString("KEY_PARENT_PROXY_PORT", String.valueOf(server.getLocalPort())).apply();
        activity.proxyCheck.setChecked(true);
        click(activity.connectButton);
        // With no prepare result set, the button first launches the system VPN consent intent;
        // answering RESULT_OK lets the connection go ahead.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VpnService.prepare(activity), asked);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);

        waitForStatus(R.string.connected);
        assertEquals("Disconnect", text(activity, R.id.connect_button));
        // The service posts its notification just after it broadcasts the state.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Connected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> text(activity, R.id.message_text).equals("HTTP/1.1 200 OK"));
        // The payload arrives as 35 bytes (16 + 17 + 2 per line), the Sent total below; Received
        // is the 26-byte reply (15 + 2 + 2 + 7).
        waitFor(() -> received.equals("GET / HTTP/1.1\r\nHost: a.example\r\n\r\n"));
        // The screen's timer shows the totals each second.
        waitFor(() -> text(activity, R.id.received_text).equals("Received: 26 bytes")
                && text(activity, R.id.sent_text).equals("Sent: 35 bytes"));
    }

    @Test
    public void disconnectStopsWithoutFailure() throws Exception {
        serve("HTTP/1.1 200 OK\r\n", true);
        connectThroughServer();
        waitForStatus(R.string.connected);
        click(activity.connectButton);
        // Waits for the connection worker to finish, then idles so the final state broadcast
        // reaches the screen.
        waitFor(() -> !activity.vpnBinder.isConnecting());
        idle();
        assertEquals("Disconnected", text(activity, R.id.status_text));
        assertEquals("Connect", text(activity, R.id.connect_button));
        // A user disconnect must not be reported as a failure or lead to a retry.
        assertEquals(0, countStates("combovpn.connectionstateconnectionmessage", "Connection Failed"));
        assertEquals(0, countStates("combovpn.connectionstatereconnecting", null));
        assertFalse(service.connectTask.failed);
    }

    /** Eleven attempts, each failed and followed by a retry, then the reconnection error. */
    @Test
    public void refusedConnectionRetriesThenShowsReconnectionError() throws Exception {
        // Binding and then closing leaves a known free port, so every attempt is refused; storing
        // it in server lets pointAtServer read its port.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server = closed;
        closed.close();
        connectThroughServer();
        waitFor(() -> text(activity, R.id.message_text).equals("Connection Failed"));
        waitForStatus(R.string.reconnectionerror);
        // Each of the eleven attempts broadcasts one failure message and one reconnecting state
        // before the final error.
        assertEquals(11, countStates("combovpn.connectionstateconnectionmessage", "Connection Failed"));
        assertEquals(11, countStates("combovpn.connectionstatereconnecting", null));
        assertEquals("Connect", text(activity, R.id.connect_button));
    }

    /** A connection resets the retry budget: a server that closes at once is retried on and on. */
    @Test
    public void madeConnectionResetsTheRetries() throws Exception {
        // With an empty reply and keepOpen false, each connection is accepted and closed at once,
        // so every attempt connects and then drops.
        serve("", false);
        connectThroughServer();
        // Twelve accepts exceed the eleven attempts of the refused case, so the retry budget must
        // have been reset.
        waitFor(() -> accepted >= 12);
        assertTrue(activity.vpnBinder.isConnecting());
        assertEquals(0, countStates("combovpn.connectionstatereconnectionerror", null));
    }

    @Test
    public void noNetworkWaitsUntilTheNetworkComesBack() throws Exception {
        serve("HTTP/1.1 200 OK\r\n", true);
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(manager);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the service wait instead of connecting.
        shadow.setActiveNetworkInfo(null);
        connectThroughServer();
        waitForStatus(R.string.waitingfornetwork);
        // Gives the service time to enter its wait before the network returns.
        Thread.sleep(500);
        shadow.setActiveNetworkInfo(network);
        long back = System.currentTimeMillis();
        // This connectivity broadcast is what wakes the waiting service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForStatus(R.string.connected);
        // Woken by the connectivity receiver, not by the 5 s wait running out.
        assertTrue(System.currentTimeMillis() - back < 4000);
    }

    @Test
    public void revokeStopsTheConnectionAndShowsDisconnected() throws Exception {
        serve("HTTP/1.1 200 OK\r\n", true);
        connectThroughServer();
        waitForStatus(R.string.connected);
        // A raw binder transaction with this code; the test expects it to be handled and the
        // status to read Disconnected as soon as it returns.
        assertTrue(service.binder.transact(16777215, Parcel.obtain(), Parcel.obtain(), 0));
        assertEquals("Disconnected", text(activity, R.id.status_text));
        waitFor(() -> !activity.vpnBinder.isConnecting());
        assertEquals(0, countStates("combovpn.connectionstateconnectionmessage", "Connection Failed"));
    }

    /** A service that the system started again, with no screen bound: revoke and destroy. */
    @Test
    public void serviceWithoutScreenIsRevokedAndDestroyed() throws Exception {
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receiver count taken before a second service instance registers its own.
        int receivers = shadowOf(app).getReceiversForIntent(connectivity).size();
        ServiceController<AppVpnService> restarted =
                Robolectric.buildService(AppVpnService.class).create().startCommand(0, 1);
        assertTrue(restarted.get().binder.transact(16777215, Parcel.obtain(), Parcel.obtain(), 0));
        restarted.destroy();
        // The same count after destroy shows the restarted service removed the connectivity
        // receiver it added.
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(connectivity).size());
    }

    @Test
    public void destroyingTheServiceStopsTheConnection() throws Exception {
        serve("HTTP/1.1 200 OK\r\n", true);
        connectThroughServer();
        waitForStatus(R.string.connected);
        serviceController.destroy();
        // Destroying the service updates the status synchronously, and the byte counter is back to
        // 0.
        assertEquals("Disconnected", text(activity, R.id.status_text));
        waitFor(() -> !activity.vpnBinder.isConnecting());
        assertEquals(0, AppVpnService.bytesIn);
    }
}
