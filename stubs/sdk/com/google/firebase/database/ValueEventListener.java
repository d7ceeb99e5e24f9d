/*
 * Stand-in for the Firebase Realtime Database's listener (com.google.firebase:firebase-database,
 * not served).
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
