/*
 * Stand-in for the Firebase Realtime Database's snapshot (com.google.firebase:firebase-database,
 * not served): the value at a path, read into a class by its field names.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {

    private final Gson gson;
    private final JsonElement value;

    DataSnapshot(Gson gson, JsonElement value) {
        this.gson = gson;
        this.value = value;
    }

    /**
     * @return null when there is no value at the path
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null || value.isJsonNull() ? null : gson.fromJson(value, valueType);
    }
}
