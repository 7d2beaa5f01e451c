// Stand-in for RemoteMessage (Firebase Messaging): the ProGuard-named message under its real name, made from a data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage extends a_2 {

    public RemoteMessage(Bundle extras) {
        super(extras);
    }

    public RemoteMessage(Map<String, String> data) {
        super(new Bundle());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            a.putString(entry.getKey(), entry.getValue());
        }
    }
}
