// Stand-in for RemoteMessage (Firebase Messaging): a push's extras bundle and the data map read from it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The push's extras */
    private final Bundle extras;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public RemoteMessage(Map<String, String> data) {
        this(new Bundle());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
    }

    /** The data map is filled once and cached on the message, so later reads reuse it */
    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    // Reserved keys and non-string values are left out, so only the sender's
                    // own payload fields reach the map.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, text);
                    }
                }
            }
        }
        return data;
    }
}
