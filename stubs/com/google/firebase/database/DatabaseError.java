// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DatabaseError.
// Written from the app's calls; not the library's code. The in-memory database has no permissions
// and no network, so it never cancels a listener: nothing creates a DatabaseError.
package com.google.firebase.database;

/**
 * Unlike Firebase's DatabaseError, this has no getCode(), getDetails() or toException().
 */
public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
