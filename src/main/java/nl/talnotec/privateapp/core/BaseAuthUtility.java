/*
 * Keeps a process-wide signed-in flag that starts false; this class can only set it to true and
 * has no way to reset it.
 */
package nl.talnotec.privateapp.core;

public class BaseAuthUtility {

    protected static boolean signedIn = false;

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static void setStatusSignedIn() {
        signedIn = true;
    }
}
