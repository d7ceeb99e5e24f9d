/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database, not served),
 * with only the members the app calls plus DatabaseReference.setValue. The tree is held in memory
 * as JSON (Gson) and starts empty; listeners get the value at their path on the main thread when
 * they are added and after each change at, above or below it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Gson gson = new Gson();
    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Paths go unchecked here; Firebase's getReference throws on a path holding '.', '#', '$',
        // '[' or ']'.
        return new DatabaseReference(this, normalize(path));
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        registrations.add(new Registration(path, listener));
        deliver(listener, snapshotAt(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.path.equals(path) && registration.listener == listener) {
                it.remove();
            }
        }
    }

    synchronized void setValue(String path, Object value) {
        // Beans go through Gson's field mapping, private fields included, not Firebase's mapping
        // of public fields and getters.
        JsonElement element = value == null ? null : gson.toJsonTree(value);
        if (path.isEmpty()) {
            for (String key : new ArrayList<>(root.keySet())) {
                root.remove(key);
            }
            if (element != null && element.isJsonObject()) {
                for (String key : element.getAsJsonObject().keySet()) {
                    root.add(key, element.getAsJsonObject().get(key));
                }
            }
        } else {
            String[] keys = path.split("/");
            JsonObject parent = root;
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement child = parent.get(keys[i]);
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    parent.add(keys[i], child);
                }
                parent = child.getAsJsonObject();
            }
            if (element == null) {
                // Removing the last child leaves an empty object, so reading the parent gives an
                // empty value where Firebase, which drops childless nodes, gives null.
                parent.remove(keys[keys.length - 1]);
            } else {
                parent.add(keys[keys.length - 1], element);
            }
        }

        // Listeners are called after every write, even one that changes nothing; Firebase raises
        // value events only on real changes.
        for (Registration registration : registrations) {
            if (related(registration.path, path)) {
                deliver(registration.listener, snapshotAt(registration.path));
            }
        }
    }

    private DataSnapshot snapshotAt(String path) {
        JsonElement element = root;
        if (!path.isEmpty()) {
            for (String key : path.split("/")) {
                element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
            }
        }
        return new DataSnapshot(gson, element == null ? null : element.deepCopy());
    }

    private static void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean related(String listenerPath, String changedPath) {
        return listenerPath.equals(changedPath)
                || changedPath.isEmpty() || listenerPath.isEmpty()
                || listenerPath.startsWith(changedPath + "/")
                || changedPath.startsWith(listenerPath + "/");
    }

    private static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                normalized.append(normalized.length() == 0 ? "" : "/").append(key);
            }
        }
        return normalized.toString();
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
