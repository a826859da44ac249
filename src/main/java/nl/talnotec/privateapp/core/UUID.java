package nl.talnotec.privateapp.core;

import android.content.Context;

/**
 * The device id: made once and kept in Pref, so it stays the same across starts.
 */
public class UUID {

    private static final String KEY = "UUID";

    public interface UUIDListener {
        default void onUUIDLoaded(String uuid) {
        }
    }

    /**
     * Null until ensureAdvertisementID has run once on this device.
     */
    public static String get() {
        return Pref.get().getString(KEY, null);
    }

    public static void ensureAdvertisementID(Context context, UUIDListener listener) {
        String uuid = get();
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            Pref.save(KEY, uuid);
        }
        listener.onUUIDLoaded(uuid);
    }
}
