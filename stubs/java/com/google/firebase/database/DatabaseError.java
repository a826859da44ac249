// Stand-in for the Firebase Realtime Database DatabaseError (the in-memory tree never cancels).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    @Override public String toString() { return "DatabaseError: " + message; }
}
