// Stand-in for the app's backend server (Google Cloud Endpoints): HTTP server on 127.0.0.1, routing of /_ah/api/<service>/v1/<path>, JSON in and out, error statuses.
package standin.backend;

import com.app.client.api.chat.model.ChatMessage;
import com.google.api.client.json.JsonFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server, all data in memory. Every call of every client lands here; the services
 * (one class per client family) do the work on the shared {@link Store}. Pushes that the real
 * server sends (request received/accepted, message, general chat, report) are not delivered.
 */
public final class BackendServer {

    private static final String PREFIX = "/_ah/api/";

    /** One client family: answers a path of its service; null means "no content" (Void). */
    interface Service {
        Object handle(String path, Call call) throws IOException;
    }

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Service> services = new HashMap<>();
    /** The last requests as they arrived: "METHOD path?query body". */
    private final List<String> requests = new ArrayList<>();

    private BackendServer(HttpServer server) {
        this.server = server;
        ProfileService profiles = new ProfileService(store);
        LogService logs = new LogService(store);
        services.put("endpointPerfilApi", profiles);
        for (String name : new String[]{"endpointLogrosApi", "endpointErrorApi", "endpointFeedbackApi", "endpointSecretsApi", "endpointPurchaseApi"}) {
            services.put(name, (path, call) -> logs.handle(name + "/" + path, call));
        }
        services.put("endpointchatApi", new ChatService(store));
        services.put("endpointContestApi", new ContestService(store));
        services.put("endpointDenunciaApi", new ReportService(store));
        services.put("endpointRelacionesApi", new RelationsService(store));
        server.createContext("/", this::exchange);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(http);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for the system property backend.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Ends the running contest round: in every category the best three become the winners that
     * Get_ganadores_a / _b return (gold, silver, bronze, each paid its prize stars with an
     * achievement), and the scores start again from zero.
     */
    public void closeContestRound() {
        synchronized (store) {
            ContestService.closeRound(store);
        }
    }

    /** The last requests received (at most 1000), oldest first, each as "METHOD /_ah/api/...?query body". */
    public List<String> requests() {
        synchronized (store) {
            return new ArrayList<>(requests);
        }
    }

    /** The general-chat messages broadcast so far (difundir_mensaje), oldest first. */
    public List<ChatMessage> generalChat() {
        synchronized (store) {
            return new ArrayList<>(store.generalChat);
        }
    }

    /**
     * Starts the server on the port given as argument (default 8080) and prints its URL. A line
     * "close" on standard input closes the contest round.
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.url());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("close")) {
                backend.closeContestRound();
                System.out.println("contest round closed");
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status;
        String body;
        try {
            Object result = dispatch(ex);
            status = result == null ? 204 : 200;
            body = result == null ? null : JsonFactory.gson().toJson(result);
        } catch (HttpError e) {
            status = e.status;
            body = error(e.status, e.getMessage());
        } catch (JsonParseException | IllegalArgumentException e) {
            status = 400;
            body = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = error(500, e.toString());
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(PREFIX)) {
            throw new HttpError(404, "Not Found: " + path);
        }
        String[] parts = path.substring(PREFIX.length()).split("/", 3);
        Service service = parts.length == 3 && parts[1].equals("v1") ? services.get(parts[0]) : null;
        if (service == null) {
            throw new HttpError(404, "Not Found: " + path);
        }
        String rawQuery = ex.getRequestURI().getRawQuery(), body = readBody(ex);
        Call call = new Call(ex.getRequestMethod(), query(rawQuery), body);
        synchronized (store) {
            if (requests.size() == 1000) {
                requests.remove(0);
            }
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery) + " " + body);
            return service.handle(parts[2], call);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The error body of Endpoints: {"error":{"code":..,"message":..}}. */
    private static String error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", error);
        return root.toString();
    }

    /** An error status with its message, as the real server refuses a call. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, URL-decoded query parameters and the JSON body. */
    static final class Call {
        final String method;
        private final Map<String, String> query;
        private final String body;

        Call(String method, Map<String, String> query, String body) {
            this.method = method;
            this.query = query;
            this.body = body;
        }

        /** A query parameter, or 400 when it is missing. */
        String required(String name) {
            String value = query.get(name);
            if (value == null) {
                throw new HttpError(400, "Required parameter " + name + " is missing");
            }
            return value;
        }

        Long requiredLong(String name) {
            return Long.valueOf(required(name).trim());
        }

        Double requiredDouble(String name) {
            return Double.valueOf(required(name).trim());
        }

        /** The body as the given model class, or 400 when there is none. */
        <T> T body(Class<T> type) {
            T value = body.isBlank() ? null : JsonFactory.gson().fromJson(body, type);
            if (value == null) {
                throw new HttpError(400, "Required request body " + type.getSimpleName() + " is missing");
            }
            return value;
        }
    }

    /** 400 unless the field value is present (non-null, and non-empty for strings). */
    static <T> T need(T value, String wireName) {
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            throw new HttpError(400, "Required field " + wireName + " is missing");
        }
        return value;
    }
}
