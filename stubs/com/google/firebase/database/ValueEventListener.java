// Stand-in for Firebase Realtime Database's ValueEventListener.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called: reads of the in-memory tree are not refused. */
    void onCancelled(DatabaseError error);
}
