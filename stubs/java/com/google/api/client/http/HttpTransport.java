// Stand-in for com.google.api.client.http.HttpTransport (google-http-client): sends one request over HttpURLConnection, to the backend.url host when that is set.
package com.google.api.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransport {

    /**
     * Sends method to url with json as the body (POST without content sends an empty body) and
     * returns the reply body of a 2xx status; any other status is an IOException with status and body.
     */
    public String send(String method, String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (json != null || "POST".equals(method)) {
                byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                if (json != null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                }
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String reply = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    stream.transferTo(buffer);
                    reply = buffer.toString(StandardCharsets.UTF_8);
                }
            }
            if (status < 200 || status >= 300) {
                throw new IOException(status + " " + conn.getResponseMessage() + " " + method + " " + url + ": " + reply);
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    /** With the system property backend.url set, its scheme, host and port replace those of url. */
    private static String rewrite(String url) {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }
}
