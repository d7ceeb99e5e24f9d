/*
 * Wraps one untyped feature-flag value and reads it back as a boolean, string, double or long.
 * Each reader checks the stored object's exact boxed type first and returns the caller's default
 * whenever the type differs, so a caller always gets a usable value.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels;

public class FeatureFlagValue {
    private final Object value;

    public FeatureFlagValue(Object value) {
        this.value = value;
    }

    public boolean asBoolean(boolean defaultValue) {
        // Only a stored Boolean passes; a String such as "true" is not parsed and yields the
        // default.
        if (value instanceof Boolean) {
            return Boolean.parseBoolean(String.valueOf(value));
        } else {
            return defaultValue;
        }
    }

    public String asString(String defaultValue) {
        if (value instanceof String) {
            return String.valueOf(value);
        } else {
            return defaultValue;
        }
    }

    public double asDouble(double defaultValue) {
        // The check is on the exact type, so a stored Integer 5 or Float returns the default, not
        // 5.0.
        if (!(value instanceof Double)) {
            return defaultValue;
        }
        try {
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long asLong(Long defaultValue) {
        // A stored Integer 7 fails this check and returns the default rather than 7.
        if (!(value instanceof Long)) {
            return defaultValue;
        }
        try {
            return Long.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
