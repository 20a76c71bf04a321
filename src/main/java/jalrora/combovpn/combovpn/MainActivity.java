/*
 * Runs the main screen of the VPN client. onCreate wires each button and switch to its listener
 * and restores the protocol, port and region from the settings preferences. It also builds three
 * connection monitors, starts and binds AppVpnService, and starts a traffic timer that fires once
 * a second. A connect request goes from prepareConnection to onActivityResult, then to
 * startConnection on the bound binder with the config that connectionConfig assembles. The
 * listener classes reach into the package-visible fields, so vpnBinder, paused, the timestamps and
 * the monitors are state shared between them and this class.
 */
package jalrora.combovpn.combovpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.Timer;

import app.loader.CheckableSource;
import app.loader.ConnectionConfig;
import app.loader.ConnectionListener;
import app.loader.LocalBroadcastHub;
import lib.ConnectionMonitor;
import lib.StateListener;

/**
 * The main screen: connection state, traffic totals, the Connect and More time buttons, the region
 * and the connection settings.
 */
public class MainActivity extends Activity implements ConnectionListener {
    SharedPreferences prefs;
    Timer timer;
    CheckableSource settingsCheck;
    CheckableSource headerCheck;
    CheckableSource proxyCheck;
    TextView modeText;
    TextView statusText;
    TextView timeText;
    TextView messageText;
    TextView receivedText;
    TextView sentText;
    Button connectButton;
    Button regionButton;
    EditText portEdit;
    /**
     * regionIndex must stay inside this array, because showRegion and connectionConfig index it
     * directly.
     */
    String[] regions;
    int regionIndex;
    AlertDialog regionDialog;
    /**
     * Each monitor is built in onCreate with its own listener: connectionMonitor with
     * DisconnectMonitorListener, connectionMonitorAlt with MoreTimeMonitorListener, and
     * connectionMonitorMain with ConnectMonitorListener.
     */
    ConnectionMonitor connectionMonitor;
    ConnectionMonitor connectionMonitorAlt;
    ConnectionMonitor connectionMonitorMain;
    /**
     * Millisecond timestamps from System.currentTimeMillis, written by the monitor listeners.
     * lastStopTime stays 0 until the first start, and ConnectMonitorListener treats 0 as stale.
     */
    long lastConnectTime;
    long lastStopTime;
    int timerTick;
    boolean waitingNetwork;
    /**
     * Follows onPause and onResume. ConnectMonitorListener starts a new connection on a stop only
     * while this is true.
     */
    boolean paused;
    /**
     * Null until it is assigned. Every method in this class that uses it checks for null first.
     */
    AppVpnService.VpnBinder vpnBinder;
    private final VpnServiceConnection serviceConnection = new VpnServiceConnection(this);
    private final StateReceiver stateReceiver = new StateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        regions = getResources().getStringArray(R.array.regions);
        regionIndex = prefs.getInt("LOCATION_INDEX", 0);
        statusText = findViewById(R.id.status_text);
        timeText = findViewById(R.id.time_text);
        messageText = findViewById(R.id.message_text);
        receivedText = findViewById(R.id.received_text);
        sentText = findViewById(R.id.sent_text);
        connectButton = findViewById(R.id.connect_button);
        regionButton = findViewById(R.id.region_button);
        settingsCheck = findViewById(R.id.settings_check);
        modeText = findViewById(R.id.mode_text);
        Spinner protocolSpinner = findViewById(R.id.protocol_spinner);
        portEdit = findViewById(R.id.port_edit);
        headerCheck = findViewById(R.id.header_check);
        proxyCheck = findViewById(R.id.proxy_check);
        CheckableSource sslCheck = findViewById(R.id.ssl_check);
        Button headerButton = findViewById(R.id.header_button);
        Button proxyButton = findViewById(R.id.proxy_button);
        Button sslButton = findViewById(R.id.ssl_button);

        SettingsSwitchListener settingsListener = new SettingsSwitchListener(this, protocolSpinner, portEdit,
                headerCheck, headerButton, proxyCheck, proxyButton, sslCheck, sslButton);
        settingsCheck.setOnCheckedChangeListener(settingsListener);
        headerCheck.setOnCheckedChangeListener(new OptionSwitchListener(this, headerButton, headerCheck));
        proxyCheck.setOnCheckedChangeListener(new OptionSwitchListener(this, proxyButton, proxyCheck));
        sslCheck.setOnCheckedChangeListener(new OptionSwitchListener(this, sslButton, sslCheck));
        headerButton.setOnClickListener(new HeaderButtonListener(this));
        proxyButton.setOnClickListener(new ProxyButtonListener(this));
        sslButton.setOnClickListener(new SslButtonListener(this));
        findViewById(R.id.reset_button).setOnClickListener(
                new ResetButtonListener(this, protocolSpinner, portEdit, headerCheck, proxyCheck, sslCheck));
        connectButton.setOnClickListener(new ConnectButtonListener(this));
        findViewById(R.id.more_time_button).setOnClickListener(new MoreTimeButtonListener(this));
        regionButton.setOnClickListener(new RegionButtonListener(this));
        protocolSpinner.setSelection(prefs.getInt("KEY_CONNECTION_PROTOCOL", 0));
        portEdit.setText(prefs.getString("KEY_CONNECTION_PORT", "8080"));
        showRegion(regionIndex);
        // Setting a listener does not run it, so it is called once by hand to apply the restored
        // switch state to the widgets it controls.
        settingsListener.onCheckedChanged(settingsCheck, settingsCheck.isChecked());

        // newMonitor loads each monitor as soon as it is created.
        connectionMonitor = newMonitor(new DisconnectMonitorListener(this));
        connectionMonitorAlt = newMonitor(new MoreTimeMonitorListener(this));
        connectionMonitorMain = newMonitor(new ConnectMonitorListener(this));

        LocalBroadcastHub.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("combovpn.connectionstate"));
        Intent service = new Intent(this, AppVpnService.class);
        // Because the service is started as well as bound, it keeps running after unbindService in
        // onDestroy until it stops or is stopped.
        startService(service);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
        // This timer's thread is a daemon. The traffic task first runs after one second, then
        // every second, until onDestroy cancels it.
        timer = new Timer(true);
        timer.schedule(new TrafficUpdateTask(this), 1000, 1000);
    }

    private ConnectionMonitor newMonitor(StateListener listener) {
        ConnectionMonitor monitor = new ConnectionMonitor(this);
        monitor.setStateListener(listener);
        monitor.load();
        return monitor;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        LocalBroadcastHub.getInstance(this).unregisterReceiver(stateReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Asks for the VPN permission when it is not yet given; onActivityResult then connects.
     */
    final void prepareConnection() {
        // VpnService.prepare returns null when the permission is already granted; otherwise it
        // returns an intent for the system consent screen.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, 0);
        } else {
            // Goes through the same result path directly, so an already granted permission
            // connects at once.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored. If the service is not bound yet, nothing starts and nothing
        // is shown.
        if (resultCode == RESULT_OK && vpnBinder != null) {
            vpnBinder.startConnection(connectionConfig());
        }
    }

    /**
     * The region's server on port 8080, or with the settings switch on: the port field, the
     * parent proxy when its switch is on, and the custom header as payload when its switch is on.
     */
    final ConnectionConfig connectionConfig() {
        String host = regions[regionIndex];
        int port = 8080;
        String payload = null;
        if (settingsCheck.isChecked()) {
            // The port field replaces 8080 first, and the proxy then replaces both host and port.
            // For example, port field 1080 with the proxy on and a stored proxy of h and 3128
            // gives h:3128; with the proxy off it gives the region and 1080.
            port = typedPort(portEdit);
            if (proxyCheck.isChecked()) {
                host = prefs.getString("KEY_PARENT_PROXY_HOST", "");
                // A blank or non-numeric stored port makes Integer.parseInt throw
                // NumberFormatException; a port that was never stored yields 0.
                port = Integer.parseInt(prefs.getString("KEY_PARENT_PROXY_PORT", "0"));
            }
            if (headerCheck.isChecked()) {
                // payload stays null when either switch is off, and becomes the empty string when
                // the header switch is on but no header is stored.
                payload = prefs.getString("KEY_CUSTOM_HEADER_STRING", "");
            }
        }
        return new ConnectionConfig(host, port, payload);
    }

    /**
     * The typed port, trimmed: blank reads as 0, and a number beyond the int range as the largest
     * int.
     */
    static int typedPort(EditText portText) {
        String portString = portText.getText().toString().trim();
        // For example, "99999999999" is capped to 2147483647. A negative number such as -5 passes
        // through unchanged, and text that is not a number makes BigInteger throw
        // NumberFormatException.
        return portString.equals("") ? 0 : new BigInteger(portString).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
    }

    final void showState(int stateRes, boolean connecting) {
        statusText.setText(stateRes);
        connectButton.setText(connecting ? "Disconnect" : "Connect");
    }

    final void showRemainingTime(long millis) {
        long seconds = millis / 1000;
        // Hours are not wrapped: 3725000 ms is 3725 s and shows 01:02:05, while 100 hours shows
        // 100:00:00.
        timeText.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    final void showReceivedBytes(long bytes) {
        receivedText.setText("Received: " + bytes + " bytes");
    }

    final void showSentBytes(long bytes) {
        sentText.setText("Sent: " + bytes + " bytes");
    }

    final void connectIfReady(ConnectionMonitor monitor) {
        if (monitor.isReady()) {
            monitor.start();
        }
    }

    @Override
    public void onTimeout() {
        // A timeout shows the disconnected state and sets the button label back to Connect.
        showState(R.string.disconnected, false);
    }

    /**
     * Placeholder for the hidden-string decoder: it decodes nothing and answers a short, never
     * empty token of digits made from its arguments.
     */
    static String decrypt(int a, char b, int c) {
        // Combines the three arguments with the factor 31 and keeps the low 16 bits, so the token
        // is 0 to 65535. For example, (1, 'A', 2) gives (1*31+65)*31+2 = 2978.
        return String.valueOf(((a * 31 + b) * 31 + c) & 0xffff);
    }

    /** Grants 30 more minutes while the time limit runs. */
    final void grantMoreTime() {
        if (vpnBinder != null && vpnBinder.timerRunning) {
            vpnBinder.extendTime(1800000);
        }
    }

    final void showNothingLoaded() {
        Toast.makeText(this, R.string.nothing_loaded, Toast.LENGTH_SHORT).show();
    }

    /** True when the service is bound and no connection runs. */
    final boolean canConnect() {
        return vpnBinder != null && !vpnBinder.isConnecting();
    }

    final void showRegion(int index) {
        // index must be a valid position in regions, or the array access throws.
        regionButton.setText(regions[index]);
    }
}
