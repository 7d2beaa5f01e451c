// Stand-in for com.google.api.client.extensions.android.json.AndroidJsonFactory (google-http-client-android, ProGuard name a): the same factory under its ProGuard name.
package com.google.a.a.a.a.b;

import com.google.api.client.extensions.android.json.AndroidJsonFactory;

public class a_2 extends AndroidJsonFactory {
}
