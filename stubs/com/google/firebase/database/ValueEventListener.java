// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): ValueEventListener.
// Written from the app's calls; not the library's code.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
