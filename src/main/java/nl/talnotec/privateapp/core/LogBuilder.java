/*
 * Collects fields of a log entry as strings through chained setters; each setter overwrites its
 * key. send then adds the device id and posts the map as a JSON object to SERVER_ADDRESS + "/log"
 * on the shared Volley queue. A new builder comes from get, one per entry.
 */
package nl.talnotec.privateapp.core;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a log entry and sends it to the backend's log endpoint.
 */
public class LogBuilder {

    public enum Level {
        WARNING
    }

    private final Map<String, String> entry = new HashMap<>();

    public static LogBuilder get() {
        return new LogBuilder();
    }

    public LogBuilder setAction(String action) {
        entry.put("action", action);
        return this;
    }

    public LogBuilder setLevel(Level level) {
        // The lower-case name is stored, so WARNING is sent as "warning".
        entry.put("level", level.name().toLowerCase());
        return this;
    }

    public LogBuilder setResult(String result) {
        entry.put("result", result);
        return this;
    }

    public LogBuilder setError(String error) {
        entry.put("error", error);
        return this;
    }

    /**
     * Fire and forget: a failed send is only logged locally.
     */
    public void send() {
        // Added when the entry is sent, so it always carries the id that is current at that
        // moment.
        entry.put("device", UUID.get());
        DLog.v("LogBuilder", entry);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Application.SERVER_ADDRESS + "/log",
                new JSONObject(entry), null, error -> DLog.v("LogBuilder", error));
        request.setShouldCache(false);
        Application.requestQueue.add(request);
    }
}
