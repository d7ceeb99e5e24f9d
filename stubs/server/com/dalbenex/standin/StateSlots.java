/*
 * Stand-in server (not the real store API): typed state slots. A session and the server each keep
 * one object per class here, so that each group of endpoints (browse now; accounts, cart and
 * checkout later) attaches its own state without changing the others.
 */
package com.dalbenex.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class StateSlots {
    private final Map<Class<?>, Object> slots = new ConcurrentHashMap<>();

    /** The object of that class, made by init the first time it is asked for. */
    public <T> T slot(Class<T> type, Supplier<T> init) {
        return type.cast(slots.computeIfAbsent(type, k -> init.get()));
    }

    /** The object of that class, or null when there is none yet. */
    public <T> T peek(Class<T> type) {
        return type.cast(slots.get(type));
    }

    public <T> void put(Class<T> type, T value) {
        if (value == null) {
            slots.remove(type);
        } else {
            slots.put(type, value);
        }
    }
}
