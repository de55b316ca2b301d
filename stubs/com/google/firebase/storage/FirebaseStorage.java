// Stand-in for Firebase Storage: a bucket is a folder under a local directory, the system property
// "firebase.storage.dir" (default target/firebase-storage, relative to the working directory).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** "gs://bucket/some/path" */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return new StorageReference(rest, "");
        }
        return new StorageReference(rest.substring(0, slash), "").child(rest.substring(slash + 1));
    }
}
