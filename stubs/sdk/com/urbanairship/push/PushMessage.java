/*
 * Stand-in for Urban Airship 9.x's push message (urbanairship-core, not served): the push's data,
 * with the alert, title and actions under Airship's keys.
 */
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage {

    private static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    private static final String EXTRA_TITLE = "com.urbanairship.title";
    private static final String EXTRA_ACTIONS = "com.urbanairship.actions";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public PushMessage(Map<String, String> data) {
        pushBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            pushBundle.putString(entry.getKey(), entry.getValue());
        }
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    /**
     * The actions, from the JSON object of action names and values; none when it is missing or
     * not valid JSON.
     */
    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        String payload = pushBundle.getString(EXTRA_ACTIONS);
        if (payload == null) {
            return actions;
        }
        try {
            JSONObject json = new JSONObject(payload);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String name = keys.next();
                actions.put(name, new ActionValue(json.get(name)));
            }
        } catch (JSONException e) {
            actions.clear();
        }
        return actions;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
