// Stand-in for com.google.api.client.googleapis.GoogleUtils (google-api-client, ProGuard name a): the library version the clients check (a major, b minor, d text).
package com.google.a.a.b;

public class a_2 {
    public static final Integer a = 1;
    public static final Integer b = 23;
    public static final String d = "1.23.0";
}
