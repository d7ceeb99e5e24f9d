/*
 * Stand-in for the Firebase Realtime Database's error (com.google.firebase:firebase-database, not
 * served). The in-memory stand-in never fails a read, so nothing creates one.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;
    private final String details;

    DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
