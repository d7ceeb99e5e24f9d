/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served). Without the
 * Firebase Cloud Messaging service no token is ever generated, so getToken answers null.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
