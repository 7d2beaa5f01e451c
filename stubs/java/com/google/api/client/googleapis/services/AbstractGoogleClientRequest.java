// Stand-in for com.google.api.client.googleapis.services.AbstractGoogleClientRequest (google-api-client): execute() sends the request as JSON and parses the reply.
package com.google.api.client.googleapis.services;

import com.google.api.client.util.GenericData;
import com.google.api.client.json.JsonFactory;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractGoogleClientRequest<T> extends GenericData {

    private static final Pattern TEMPLATE_VARIABLE = Pattern.compile("\\{([^}]+)\\}");

    private final AbstractGoogleClient client;
    private final String requestMethod;
    private final String uriTemplate;
    private final Object content;
    private final Class<T> responseClass;

    protected AbstractGoogleClientRequest(AbstractGoogleClient client, String requestMethod, String uriTemplate, Object content, Class<T> responseClass) {
        this.client = client;
        this.requestMethod = requestMethod;
        this.uriTemplate = uriTemplate;
        this.content = content;
        this.responseClass = responseClass;
    }

    /** set(name, value), kept under c for the overrides of the clients. */
    public AbstractGoogleClientRequest<T> c(String name, Object value) {
        super.d(name, value);
        return this;
    }

    protected AbstractGoogleClient getAbstractGoogleClient() {
        return client;
    }

    /**
     * Root URL + service path + the expanded template, the other non-null wire fields
     * as query parameters, the content as JSON; a 2xx reply is parsed into the response class
     * (Void or an empty body give null).
     */
    public T execute() throws IOException {
        Map<String, Object> parameters = new LinkedHashMap<>();
        // Only @Key fields become parameters here; the real request also sends values stored by
        // set() under names that match no field.
        for (Class<?> c = getClass(); c != GenericData.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !JsonFactory.isKey(f)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    if (value != null) {
                        parameters.putIfAbsent(JsonFactory.wireName(f), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        StringBuilder url = new StringBuilder(client.baseUrl);
        Matcher m = TEMPLATE_VARIABLE.matcher(uriTemplate);
        int end = 0;
        while (m.find()) {
            Object value = parameters.remove(m.group(1));
            url.append(uriTemplate, end, m.start());
            if (value != null) {
                url.append(encode(value).replace("+", "%20"));
            }
            end = m.end();
        }
        url.append(uriTemplate.substring(end));
        char separator = '?';
        for (Map.Entry<String, Object> e : parameters.entrySet()) {
            url.append(separator).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            separator = '&';
        }
        String json = content == null ? null : JsonFactory.gson().toJson(content);
        // No headers of its own are added here; the real request sends a User-Agent naming the
        // library and the application name. A non-2xx reply reaches the caller as a plain
        // IOException from the transport, where the real client throws HttpResponseException.
        String reply = client.transport.send(requestMethod, url.toString(), json);
        if (responseClass == Void.class || reply.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonFactory.gson().fromJson(reply, responseClass);
        } catch (JsonParseException e) {
            throw new IOException("Unreadable reply from " + url + ": " + reply, e);
        }
    }

    private static String encode(Object value) {
        return URLEncoder.encode(value.toString(), StandardCharsets.UTF_8);
    }
}
