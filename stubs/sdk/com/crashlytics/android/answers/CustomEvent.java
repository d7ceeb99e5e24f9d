/*
 * Stand-in for Answers' custom event (com.crashlytics.sdk.android:answers, not served).
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {

    public CustomEvent(String eventName) {
        super(eventName);
    }

    /**
     * Answers itself keeps at most 20 attributes and cuts strings at 100 characters; this stub
     * keeps every key and value as given.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        put(key, value);
        return this;
    }
}
