/*
 * A Robolectric test harness: send queues a startService intent for AudioCacheService, and
 * runUntil drains that queue into one cached instance per service class, calling onStartCommand
 * with a rising start id. It then idles the main looper, so the receiver registered in the
 * constructor appends each AudioCache broadcast to broadcasts. await and received scan that list
 * by action suffix, so runUntil must run before a reply can appear.
 */
package com.zaldator.music2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper that does Android's part which Robolectric leaves out: it runs the service that each
 * startService intent names, one instance a class as Android keeps it, and lets the main looper
 * deliver broadcasts. It records every AudioCache broadcast that a client gets.
 */
class ServiceHost {

    /**
     * Shared by the receiver filter and received(), so callers pass only the suffix, such as
     * "SAVED".
     */
    static final String BROADCAST = "com.zaldator.music2018.AudioCache.broadcast.";

    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> broadcasts = new ArrayList<Intent>();
    /**
     * Keyed by class, so every start of one class reaches the same instance and its onCreate runs
     * once.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * Counts across all services: the first start gets 1 and the second gets 2, whichever classes
     * they name.
     */
    private int startId;

    ServiceHost() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"LOADED", "SAVED", "CANCELLED", "ERROR", "DELETED",
                "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "STATUS_CHANGE"}) {
            filter.addAction(BROADCAST + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Kept in arrival order, so received() returns the earliest match.
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The running instance of a service class, created on first use.
     */
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    /**
     * Sends a client's intent to AudioCacheService.
     */
    void send(String action, String extra, String value) {
        app.startService(new Intent(app, AudioCacheService.class)
                .setAction("com.zaldator.music2018.AudioCache.action." + action)
                .putExtra("com.zaldator.music2018.extra." + extra, value));
    }

    /**
     * Starts the services named by startService intents and delivers broadcasts, at least once and
     * then until done holds or ten seconds pass.
     */
    void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Loops until the queue is empty, so starts queued by a service during this pass also
            // run now.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                // Relies on explicit intents carrying a component, as send() builds them.
                Class<?> type = Class.forName(started.getComponent().getClassName());
                service(type.asSubclass(Service.class)).onStartCommand(started, 0, ++startId);
            }
            // Runs work posted to the main looper, which is how registered broadcasts reach the
            // receiver.
            shadowOf(Looper.getMainLooper()).idle();
            // The do-while makes at least one pass even when done already holds.
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Runs until a broadcast of the action (the part after AudioCache.broadcast.) has arrived, and
     * returns the first one, or null.
     */
    Intent await(String action) throws Exception {
        runUntil(() -> received(action) != null);
        // Checked again after the wait, giving null if the ten seconds ran out.
        return received(action);
    }

    Intent received(String action) {
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(BROADCAST + action)) {
                return intent;
            }
        }
        return null;
    }
}
