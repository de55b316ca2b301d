// Stand-in for Firebase Realtime Database's entry point. All references share one in-memory tree
// (MemoryTree), which the local REST server (RestServer, started here) also answers from.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        RestServer.start();
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /** path may hold several segments, e.g. "/usuarios/u1/ultima_conexion". */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(MemoryTree.split(path));
    }
}
