// Stand-in for com.google.api.client.json.JsonFactory (google-http-client): holds the one Gson of client and backend stand-in, with the models' wire names and int64 strings.
package com.google.api.client.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class JsonFactory {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new ModelAdapterFactory())
            .disableHtmlEscaping()
            .create();

    /**
     * The Gson of the stand-ins: names from @Key (else the Java name), @JsonString longs
     * written as strings and read from strings or numbers, nulls omitted, static fields skipped.
     */
    public static Gson gson() {
        return GSON;
    }

    /** Wire name of a field: the @Key name, or the Java name when it gives none. */
    public static String wireName(Field f) {
        Key key = f.getAnnotation(Key.class);
        if (key != null && !"##default".equals(key.value())) {
            return key.value();
        }
        return f.getName();
    }

    /** Whether the field is a wire field (@Key). */
    public static boolean isKey(Field f) {
        return f.isAnnotationPresent(Key.class);
    }

    private static boolean isJsonString(Field f) {
        return f.isAnnotationPresent(JsonString.class);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /** Models: the subclasses of GenericData. */
    private static final class ModelAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (!GenericData.class.isAssignableFrom(raw)) {
                return null;
            }
            @SuppressWarnings("unchecked")
            TypeAdapter<T> adapter = (TypeAdapter<T>) new ModelAdapter(gson, raw);
            return adapter;
        }
    }

    private static final class ModelAdapter extends TypeAdapter<Object> {
        private final Gson gson;
        private final Class<?> type;
        private final Map<String, Field> byName = new LinkedHashMap<>();

        ModelAdapter(Gson gson, Class<?> type) {
            this.gson = gson;
            this.type = type;
            // Every instance field is mapped here, whether or not it has @Key; the real library
            // reads and writes only @Key fields.
            for (Field f : fields(type)) {
                f.setAccessible(true);
                byName.putIfAbsent(wireName(f), f);
            }
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Only declared fields are written here; the real serializer also writes unknown keys
            // stored in the model.
            for (Map.Entry<String, Field> e : byName.entrySet()) {
                Field f = e.getValue();
                Object v;
                try {
                    v = f.get(value);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
                if (v == null) {
                    continue;
                }
                out.name(e.getKey());
                if (isJsonString(f) && v instanceof Collection) {
                    out.beginArray();
                    for (Object item : (Collection<?>) v) {
                        if (item == null) {
                            out.nullValue();
                        } else {
                            out.value(item.toString());
                        }
                    }
                    out.endArray();
                } else if (isJsonString(f)) {
                    out.value(v.toString());
                } else {
                    @SuppressWarnings("unchecked")
                    TypeAdapter<Object> a = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(f.getGenericType()));
                    a.write(out, v);
                }
            }
            out.endObject();
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Object result;
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                result = ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("Cannot create " + type.getName(), e);
            }
            in.beginObject();
            while (in.hasNext()) {
                Field f = byName.get(in.nextName());
                // Unknown names are dropped here; the real parser keeps them in the model as
                // unknown keys that get() can read.
                if (f == null) {
                    in.skipValue();
                    continue;
                }
                Object v;
                if (isJsonString(f) && Collection.class.isAssignableFrom(f.getType())) {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        v = null;
                    } else {
                        List<Long> list = new ArrayList<>();
                        in.beginArray();
                        while (in.hasNext()) {
                            list.add(readLong(in));
                        }
                        in.endArray();
                        v = list;
                    }
                } else if (isJsonString(f)) {
                    v = readLong(in);
                } else {
                    v = gson.getAdapter(TypeToken.get(f.getGenericType())).read(in);
                }
                try {
                    f.set(result, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            in.endObject();
            return result;
        }

        /** A long from a JSON string or number. */
        private static Long readLong(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return in.nextLong();
        }
    }
}
