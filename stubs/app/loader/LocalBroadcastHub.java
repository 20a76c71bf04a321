/*
 * Stand-in for the outside library's LocalBroadcastHub: it hands on to the framework's broadcasts
 * on the application context.
 */
package app.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Every getInstance call builds a new hub over the application context; sends target only this
 * package.
 */
public final class LocalBroadcastHub {
    private final Context context;

    private LocalBroadcastHub(Context context) {
        this.context = context;
    }

    public static LocalBroadcastHub getInstance(Context context) {
        return new LocalBroadcastHub(context.getApplicationContext());
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
