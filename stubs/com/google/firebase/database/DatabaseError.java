// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never fails, so
// listeners only ever receive null for it.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
