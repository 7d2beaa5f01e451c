// Stand-in for com.google.api.client.json.JsonFactory (google-http-client, ProGuard name c): the factory type the builders take; the JSON work is in the real-named JsonFactory.
package com.google.a.a.d;

public abstract class c_2 {
}
