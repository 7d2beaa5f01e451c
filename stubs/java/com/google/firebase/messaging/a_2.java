// Stand-in for RemoteMessage (Firebase Messaging, ProGuard name): a push's extras bundle and the data map the app builds from it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class a_2 {
    /** The push's extras */
    public final Bundle a;
    /** getData, filled by its reader */
    public Map<String, String> b;

    public a_2(Bundle extras) {
        this.a = extras;
    }
}
