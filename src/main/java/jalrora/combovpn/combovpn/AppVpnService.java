/*
 * Runs the VPN as an Android VpnService that bound clients drive through VpnBinder.
 * startConnection launches a ConnectTask on the thread pool. That task builds a connector object
 * through ReflectiveLoader and registers this service as socket protector and builder provider,
 * and itself as traffic, state and log listener. It then loops: connect, retry, or wait for
 * network. Progress goes out both as local broadcasts with action combovpn.connectionstate and as
 * the foreground notification. A TimeLimitTimer counts the static remainingMillis down while
 * connected, and ConnectivityReceiver and stopConnection both wake the waiting loop through
 * connectionLock.
 */
package jalrora.combovpn.combovpn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import app.loader.ConnectionConfig;
import app.loader.ConnectionListener;
import app.loader.LocalBroadcastHub;
import app.loader.LogListener;
import app.loader.NotificationFactory;
import app.loader.ReflectiveLoader;
import app.loader.SocketProtector;
import app.loader.StateListener;
import app.loader.TrafficListener;
import app.loader.VpnBuilderProvider;

public class AppVpnService extends VpnService
        implements SocketProtector, VpnBuilderProvider {
    /**
     * Running traffic totals, increased by ConnectTask's traffic callbacks and reset to zero in
     * onDestroy; being static, they are shared by every instance of the service.
     */
    static long bytesIn = 0;
    static long bytesOut = 0;
    /**
     * The bound UI context, read and written only under contextLock through VpnBinder; onRevoke
     * and onDestroy cast it to ConnectionListener, and setContext casts the old one to
     * MainActivity.
     */
    Context uiContext;
    /**
     * The single active countdown, replaced by extendTime and onProgressUpdate and cancelled in
     * onPostExecute; it stays null until the first connection or extension starts one.
     */
    private static CountDownTimer timeLimitTimer;
    /**
     * Milliseconds left on the time limit; TimeLimitTimer overwrites it on every tick, and
     * extendTime adds to it with a cap of 86,400,000.
     */
    protected static long remainingMillis;
    /**
     * Monitor the retry loop waits on for up to 5 seconds while offline; stopConnection and
     * ConnectivityReceiver call notifyAll on it so the wait ends early.
     */
    public static final Object connectionLock = new Object();
    /**
     * Current session task; startConnection replaces it only once finished, so a still-running
     * task blocks any new start through the binder.
     */
    ConnectTask connectTask;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Returned to every client by onBind; the casts to VpnBinder throughout the class depend on
     * this field keeping that type.
     */
    public IBinder binder = new VpnBinder();
    private Object contextLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Exempts the socket from routing through this VPN, so the connector's own tunnel traffic does
     * not loop back into the tunnel; exposed to the connector through SocketProtector.
     */
    @Override
    public boolean protect(Socket socket) {
        return super.protect(socket);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The context last given to setContext, if any, must implement ConnectionListener. The
     * binder's custom transaction code also routes here.
     */
    @Override
    public void onRevoke() {
        super.onRevoke();
        // Stops the session and clears failed, so onPostExecute reports a plain disconnect instead
        // of a connection error.
        if (connectTask != null) {
            connectTask.stopConnection();
            connectTask.failed = false;
        }
        // Tells the UI the session ended; a context that does not implement ConnectionListener
        // makes this cast throw ClassCastException.
        if (((VpnBinder) binder).getContext() != null)
            ((ConnectionListener) ((VpnBinder) binder).getContext()).onTimeout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same teardown as onRevoke, then the traffic totals are reset and the connectivity
        // receiver is dropped before leaving the foreground.
        if (connectTask != null) {
            connectTask.stopConnection();
            connectTask.failed = false;
        }
        if (((VpnBinder) binder).getContext() != null)
            ((ConnectionListener) ((VpnBinder) binder).getContext()).onTimeout();

        bytesIn = 0;
        bytesOut = 0;
        // unregisterReceiver throws if the receiver is not registered; any such failure is ignored
        // so stopForeground still runs.
        try {
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
        // Passing true also removes the notification, not only the foreground status.
        stopForeground(true);
    }

    @Override
    public final Builder createBuilder() {
        return new Builder();
    }

    /**
     * Posts the foreground notification under the fixed id 48998, so each state change replaces
     * the previous text instead of adding a new notification.
     */
    protected final void showForegroundNotification(int messageRes) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification brings an existing MainActivity to the top instead of stacking
        // a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating the same channel id on every call does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("48998", getText(R.string.notificationchannel), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        startForeground(48998, new NotificationFactory.NotificationBuilder(AppVpnService.this, "48998")
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_action_name)
                .setTicker(getString(messageRes))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Combo VPN")
                .setContentText(getString(messageRes))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Lets the retry loop choose between waiting and attempting; false when there is no active
     * network or it is not connected.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    final synchronized void sendState(String state) {
        sendStateMessage(state, null);
    }

    /**
     * Broadcast with action combovpn.connectionstate. CONNECTION_MESSAGE is attached only when
     * message is non-null.
     */
    public final void sendStateMessage(String state, String message) {
        // Delivered through the app's local hub, so only receivers registered with that hub see
        // these states.
        final LocalBroadcastHub broadcastHub = LocalBroadcastHub.getInstance(this);
        Intent intent = new Intent("combovpn.connectionstate");
        intent.putExtra("CONNECTION_STATE", state);
        if (message != null) {
            intent.putExtra("CONNECTION_MESSAGE", message);
        }
        broadcastHub.sendBroadcast(intent);
    }

    /**
     * Registers a connectivity receiver on the first start only. START_STICKY asks the system to
     * recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check keeps repeated start commands from registering a second receiver on the
        // same service.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return START_STICKY;
    }

    /**
     * Client-facing control: sets the UI context, starts sessions, extends time, and holds the
     * timer flags that TimeLimitTimer and ConnectTask read and write.
     */
    public final class VpnBinder extends Binder {
        final AppVpnService service = AppVpnService.this;
        long startTime = System.currentTimeMillis();
        volatile boolean stopRequested = false;
        /**
         * Set after the low-time notification is posted so it appears once per countdown;
         * onPostExecute clears it.
         */
        boolean lowTimeWarned = false;
        /**
         * True while a TimeLimitTimer is ticking; onProgressUpdate starts a new timer only while
         * this is false.
         */
        boolean timerRunning = false;

        /**
         * Replaces the UI context under contextLock; the previous context is cast to MainActivity
         * and its timer cancelled, with any failure from either step ignored.
         */
        public final void setContext(Context context) {
            synchronized (contextLock) {
                if (uiContext != null) {
                    try {
                        ((MainActivity) uiContext).timer.cancel();
                    } catch (Exception ignored) {
                    }
                }
                uiContext = context;
            }
        }

        public final Context getContext() {
            synchronized (contextLock) {
                return uiContext;
            }
        }

        /**
         * An AsyncTask runs only once, so a finished task is discarded and a new one created. A
         * PENDING task is started and true is returned; a RUNNING one leaves this returning false.
         */
        public final boolean startConnection(ConnectionConfig... connectionConfig) {
            if ((connectTask != null) && (connectTask.getStatus() == AsyncTask.Status.FINISHED)) {
                connectTask = null;
            }
            if (connectTask == null) {
                connectTask = new ConnectTask();
            }
            if (connectTask.getStatus() == AsyncTask.Status.PENDING) {
                // The thread pool keeps this long-running loop from blocking other AsyncTasks
                // queued on the default serial executor.
                connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectionConfig);
                return true;
            }
            return false;
        }

        /**
         * True from the task's creation, including the not-yet-started PENDING state, until its
         * result has been delivered.
         */
        final boolean isConnecting() {
            if (connectTask == null) {
                return false;
            }
            return connectTask.getStatus() != AsyncTask.Status.FINISHED;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This transaction code lets a client trigger the same teardown as a system revoke;
            // every other code gets Binder's default handling.
            if (code == 16777215) {
                AppVpnService.this.onRevoke();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Cancels the countdown and starts a new one for the old remainder plus extTime, capped at
         * 86,400,000 ms. For example, 86,000,000 left plus 1,000,000 gives 86,400,000, not
         * 87,000,000. If no timer was ever started, timeLimitTimer is null and cancel throws
         * NullPointerException.
         */
        final void extendTime(long extTime) {
            AppVpnService.timeLimitTimer.cancel();
            timerRunning = false;
            remainingMillis = remainingMillis + extTime;
            if (remainingMillis > 86400000)
            {
                remainingMillis = 86400000;
            }
            long timeLimitExt = remainingMillis;
            if (!timerRunning)
                AppVpnService.timeLimitTimer = (new TimeLimitTimer(this, timeLimitExt)).start();
        }

    }

    /**
     * Runs one session off the main thread. The background loop connects and retries, the
     * connector calls back into the listener methods, and onPostExecute reports the outcome on the
     * main thread.
     */
    final class ConnectTask extends AsyncTask<ConnectionConfig, String, String>
            implements TrafficListener,
            StateListener,
            LogListener {
        private AppVpnService service = AppVpnService.this;
        private Object connector;
        /**
         * Attempts run while retryCount <= maxRetries, so a session that never connects makes 11
         * attempts: retryCount 0 through 10, ending at 11, which onPostExecute reports as a
         * reconnection error.
         */
        private int retryCount = 0;
        private int maxRetries = 10;
        private int retryDelayMs = 1500;
        /**
         * True only when doInBackground ends by an exception; every stop path clears it so the end
         * is not reported as an error.
         */
        boolean failed = false;

        @Override
        protected final String doInBackground(ConnectionConfig... connectionConfig) {
            try {
                // The connector is created and wired to its listeners and providers before the
                // loop, so callbacks can arrive during the first attempt.
                connector = newConnector();
                invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02cf", SocketProtector.class), service);
                invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u0971", VpnBuilderProvider.class), service);
                invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u0971", TrafficListener.class), this);
                invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02cf", StateListener.class), this);
                invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02cf", LogListener.class), this);

                // Loops until a boolean field on the connector turns true (stopConnection sets
                // it), the task is cancelled, or retries run out.
                while ((!((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getField("\u02ce").getBoolean(connector)) && (!isCancelled() && (retryCount <= maxRetries))) {
                    failed = false;
                    // While offline each pass waits up to 5 s and repeats without counting a
                    // retry; a connectivity broadcast or stopConnection ends the wait early.
                    if (!service.isNetworkAvailable()) {
                        service.sendState("combovpn.connectionstatewaitingnetwork");
                        service.showForegroundNotification(R.string.waitingfornetwork);
                        synchronized (connectionLock) {
                            connectionLock.wait(5000);
                            continue;
                        }
                    }
                    try {
                        // Only the first config is used; any further configs are ignored.
                        invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02ca", ConnectionConfig.class), connectionConfig[0]);
                    } catch (Exception ex) {
                        ex.printStackTrace(System.out);
                        // Only socket failures produce a user message and two further connector
                        // calls; other exceptions here are printed and the loop moves on to the
                        // retry check.
                        if (ex instanceof SocketTimeoutException || ex instanceof SocketException) {
                            if (ex instanceof SocketTimeoutException) {
                                service.sendStateMessage("combovpn.connectionstateconnectionmessage", "Connection Timeout");
                            }
                            if (ex instanceof SocketException) {
                                service.sendStateMessage("combovpn.connectionstateconnectionmessage", "Connection Failed");
                            }
                            invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02cb"));
                            invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02ca"));
                        }
                    }
                    // Re-checks the loop condition so a stop during the attempt skips the delay;
                    // otherwise it waits 1500 ms, counts a retry and reports reconnecting.
                    if ((!((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getField("\u02ce").getBoolean(connector)) && (!isCancelled()) && (retryCount <= maxRetries)) {
                        retryCount += 1;
                        Thread.sleep(retryDelayMs);
                        service.sendState("combovpn.connectionstatereconnecting");
                        service.showForegroundNotification(R.string.reconnecting);
                    }
                }
            } catch (Exception ex) {
                // Exceptions outside the inner catch, including an interrupted wait or sleep, end
                // the loop and mark the session failed.
                ex.printStackTrace(System.out);
                failed = true;
            } finally {
                // Runs on every exit so the connector is shut down once the loop ends; a failure
                // there is rethrown unchecked.
                service.sendState("combovpn.connectionstatedisconnecting");
                if (connector != null) {
                    try {
                        invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02ce"));
                    } catch (Exception ex) {
                        throw sneakyThrow(ex);
                    }
                }
            }

            return "";
        }

        /**
         * A constructor failure surfaces as its own cause rather than InvocationTargetException.
         */
        private Object newConnector() throws Exception {
            try {
                return ((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw rethrowCause(e);
            }
        }

        private Object invokeConnector(Method method, Object... args) throws Exception {
            try {
                return method.invoke(connector, args);
            } catch (InvocationTargetException e) {
                throw rethrowCause(e);
            }
        }

        // Passes on the connector's own exception instead of the reflection wrapper.
        private RuntimeException rethrowCause(InvocationTargetException e) {
            Throwable cause = e.getCause();
            return sneakyThrow(cause != null ? cause : e);
        }

        // Throws any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        @Override
        protected final void onPostExecute(String result) {
            // Runs on the main thread after the loop. It stops the countdown, resets the binder
            // flags, and broadcasts disconnected, plus the error state when failed and the
            // reconnection error when retries ran out (11 > 10).
            super.onPostExecute(result);

            try{
                VpnBinder binder = (VpnBinder) AppVpnService.this.binder;
                if (timeLimitTimer != null) { timeLimitTimer.cancel(); }
                binder.timerRunning = false;
                binder.lowTimeWarned = false;
            } catch ( Exception ignored ){
                // A failure while resetting the timer state is reported to the UI and the
                // connection is stopped again.
                service.sendStateMessage("combovpn.connectionstateconnectionmessage", "ERROR! SOME COMPONENTS WERE ABSENT");
                stopConnection();
            }
            service.sendState("combovpn.connectionstatedisconnected");
            if (failed)
                service.sendState("combovpn.connectionstateconnectionerror");

            service.showForegroundNotification(R.string.disconnected);
            if (retryCount > maxRetries) {
                service.showForegroundNotification(R.string.reconnectionerror);
                service.sendState("combovpn.connectionstatereconnectionerror");
            }
        }

        @Override
        protected final void onProgressUpdate(String[] values) {
            // Triggered by onDisconnected's publishProgress, and starts the countdown unless one
            // is ticking. A remainder of 0 or under 300,000 ms becomes 1,500,000. For example,
            // 120,000 becomes 1,500,000, while 600,000 stays 600,000.
            super.onProgressUpdate(values);
            try {
                VpnBinder binder = (VpnBinder) AppVpnService.this.binder;
                long localRemMillis =  AppVpnService.remainingMillis < 300000 && AppVpnService.remainingMillis > 0 ? 1500000 : AppVpnService.remainingMillis;
                localRemMillis = AppVpnService.remainingMillis == 0 ? 1500000 : localRemMillis;
                if (!binder.timerRunning) {timeLimitTimer = (new TimeLimitTimer(binder, localRemMillis)).start();}
            } catch ( Exception ignored ){
                service.sendStateMessage("combovpn.connectionstateconnectionmessage", "ERROR! SOME COMPONENTS WERE ABSENT");
                stopConnection();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            service.sendState("combovpn.connectionstateconnecting");
        }

        @Override
        public final void onBytesReceived(long bytes) {
            // Adds each chunk the connector reports to the static totals.
            AppVpnService.bytesIn += bytes;
        }

        @Override
        public final void onBytesSent(long bytes) {
            AppVpnService.bytesOut += bytes;
        }

        @Override
        public final void onDisconnected() {
            // Resets the retry count so a later drop gets a full set of retries, starts the
            // countdown through publishProgress, and reports the connected state.
            retryCount = 0;
            publishProgress((String[]) null);
            service.sendState("combovpn.connectionstateconnected");
            service.showForegroundNotification(R.string.connected);
        }

        @Override
        public final void onMessage(String message) {
            service.sendStateMessage("combovpn.connectionstateconnectionmessage", message);
        }

        final void stopConnection() {
            // Sets two boolean fields on the connector, the first being the loop's exit flag, then
            // shuts it down and wakes a waiting loop. With no connector yet those calls throw
            // NullPointerException, which is ignored so the wake-up still happens.
            try {
                try {
                    ((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getField("\u02ce").setBoolean(connector, true);
                    ((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getField("\u141d").setBoolean(connector, true);
                    invokeConnector(((Class<?>) ReflectiveLoader.loadClass(4, 104, '\u75d7')).getMethod("\u02ce"));
                } catch (NullPointerException ignored) {
                }
                synchronized (connectionLock) {
                    connectionLock.notifyAll();
                }
            } catch (Exception ex) {
                throw sneakyThrow(ex);
            }
        }
    }

    /**
     * Connectivity changes go through here; when the active network reports CONNECTED, the waiting
     * retry loop is woken to try at once instead of finishing its 5 s wait.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        private AppVpnService service = AppVpnService.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    try {
                        ConnectivityManager connectManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
                        // No active network means there is nothing to wake the loop for.
                        if (netInfo == null) {
                            break;
                        }
                        NetworkInfo.State state = netInfo.getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            synchronized (connectionLock) {
                                connectionLock.notifyAll();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                default:
            }
        }
    }
}
