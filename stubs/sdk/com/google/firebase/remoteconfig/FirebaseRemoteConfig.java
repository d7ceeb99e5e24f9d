/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served), with only
 * the members the app calls plus setDefaults and setServerValues. There is no Remote Config server:
 * a fetch brings the values that a test's own call to setServerValues gave (none otherwise), and
 * the defaults apply to other keys (false and "" for keys without one).
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> serverValues = new HashMap<>();
    private Map<String, Object> activated = new HashMap<>();
    private Map<String, Object> fetched;
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /**
     * Stands in for the Remote Config console: the values that later fetches bring.
     */
    public synchronized void setServerValues(Map<String, Object> values) {
        serverValues.clear();
        serverValues.putAll(values);
    }

    /**
     * Answered on the main thread after the call, as a fetch over the network is: with the server
     * values held then.
     */
    public synchronized Task<Void> fetch() {
        final TaskCompletionSource<Void> answer = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = new HashMap<>(serverValues);
                }
                answer.setResult(null);
            }
        });
        return answer.getTask();
    }

    /**
     * @return whether a fetched config was there to activate
     */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        activated = fetched;
        fetched = null;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = getValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && TRUE_PATTERN.matcher(String.valueOf(value)).matches();
    }

    public synchronized String getString(String key) {
        Object value = getValue(key);
        return value == null ? "" : String.valueOf(value);
    }

    private Object getValue(String key) {
        return activated.containsKey(key) ? activated.get(key) : defaults.get(key);
    }
}
