// Stand-in for com.google.api.client.googleapis.GoogleUtils (google-api-client): the library version under its real names.
package com.google.api.client.googleapis;

public final class GoogleUtils extends com.google.a.a.b.a_2 {
    public static final Integer MAJOR_VERSION = a;
    public static final Integer MINOR_VERSION = b;
    public static final String VERSION = d;
}
