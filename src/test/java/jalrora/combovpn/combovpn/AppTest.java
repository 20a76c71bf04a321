package jalrora.combovpn.combovpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Starts the app as Android does: the service created and started, MainActivity created, started
 * and resumed with the service bound to it. Also a server on this machine for the connections.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    ServiceController<AppVpnService> serviceController;
    AppVpnService service;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ServerSocket server;
    /** What the server received on its last accepted connection. */
    volatile String received = "";
    volatile int accepted;

    @Before
    public void launch() {
        AppVpnService.bytesIn = 0;
        AppVpnService.bytesOut = 0;
        AppVpnService.remainingMillis = 0;
        app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(AppVpnService.class).create().startCommand(0, 1);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppVpnService.class), service.binder);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() throws IOException {
        activity.timer.cancel();
        if (service.connectTask != null) {
            service.connectTask.stopConnection();
        }
        if (server != null) {
            server.close();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * A server that answers each connection with the given reply and keeps it open until the
     * client closes it (or closes at once when keepOpen is false).
     */
    void serve(String reply, boolean keepOpen) throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    accepted++;
                    OutputStream out = socket.getOutputStream();
                    out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (keepOpen && (n = in.read(buffer)) != -1) {
                        received += new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Points the parent proxy at the server and turns its switch on; the VPN is approved. */
    void pointAtServer() {
        activity.prefs.edit().putString("KEY_PARENT_PROXY_HOST", "127.0.0.1")
                .putString("KEY_PARENT_PROXY_PORT", String.valueOf(server.getLocalPort())).apply();
        activity.settingsCheck.setChecked(true);
        activity.proxyCheck.setChecked(true);
        ShadowVpnService.setPrepareResult(null);
    }

    void connectThroughServer() {
        pointAtServer();
        click(activity.connectButton);
    }

    void waitForStatus(int stringRes) throws InterruptedException {
        String expected = activity.getString(stringRes);
        waitFor(() -> text(activity, R.id.status_text).equals(expected));
    }
}
