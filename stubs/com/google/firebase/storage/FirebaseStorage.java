// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): FirebaseStorage.
// Written from the app's calls; not the library's code. Uploads are kept as files under
// <java.io.tmpdir>/firebase-storage/ (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    private FirebaseStorage() {
    }

    /**
     * Unlike the library, this works without an initialized default FirebaseApp.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
