// Stand-in for com.google.api.client.googleapis.GoogleUtils (google-api-client): the library version the clients check.
package com.google.api.client.googleapis;

public final class GoogleUtils {
    public static final Integer MAJOR_VERSION = 1;
    public static final Integer MINOR_VERSION = 23;
    public static final String VERSION = "1.23.0";
}
