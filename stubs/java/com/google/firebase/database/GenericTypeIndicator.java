// Stand-in for the Firebase Realtime Database GenericTypeIndicator: subclass it to name a generic type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
