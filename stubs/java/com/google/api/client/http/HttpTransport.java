// Stand-in for com.google.api.client.http.HttpTransport (google-http-client): the real-named transport type, sending through the ProGuard-named one.
package com.google.api.client.http;

public class HttpTransport extends com.google.a.a.c.u {
}
