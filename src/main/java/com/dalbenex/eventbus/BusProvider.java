package com.dalbenex.eventbus;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus. Screens register while they are started and the data managers post to it;
 * delivery is done by greenrobot's default EventBus, so subscribers use its @Subscribe.
 */
public class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    private final EventBus bus = EventBus.getDefault();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /**
     * Kept by the bus, so a subscriber with sticky = true that registers later still receives it.
     */
    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    /**
     * Posts the event from the main thread: at once when called on it, else through its looper.
     */
    public void postOnUiThread(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
