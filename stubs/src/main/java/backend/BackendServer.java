/*
 * Stand-in for the app's own HTTP backend (the service behind com.talvolia.network.api.IdentityApi
 * and ServicesApi), which can't be had here. A small HTTP server on 127.0.0.1 that keeps accounts
 * in memory: register stores a user, login checks the password and hands out a token, and every
 * other endpoint reads and writes what the signed-in user has stored. A missing or unknown token
 * gets 401; errors come back as {"code": status, "message": text}. The users may be seeded from
 * the "users" array of a JSON file (other top-level keys belong to the other stand-ins): each user
 * has username (or externalId), password, firstName, lastName, isCustomer, sdkMonitoring, and may
 * hold the data of the /me endpoints (identityFieldConfig, identityFields, theme,
 * vinli {email, password}, vinliToken, accuscore). Start it with BackendServer.start(seedFile),
 * which returns the port; the app reaches it through the config key backend.url.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {

    public static BackendServer instance;

    public final HttpServer server;
    /** Users by username (or external id when they have no username). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> tokens = new HashMap<>();
    public int nextId = 1;

    /** Thrown by a handler to answer with an error status. */
    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Starts the server on a free port of 127.0.0.1, seeded from the "users" of the given JSON
     * file (null for none), and returns the port. A server already running is stopped first.
     */
    public static synchronized int start(String seedFile) throws IOException {
        stop();
        BackendServer backend = new BackendServer();
        if (seedFile != null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
                backend.seed(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        backend.server.start();
        instance = backend;
        return backend.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public synchronized void seed(JsonObject root) {
        JsonArray list = root.has("users") ? root.getAsJsonArray("users") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            if (user.has("id")) {
                nextId = Math.max(nextId, user.get("id").getAsInt() + 1);
            }
            users.put(key(user), user);
        }
        for (JsonObject user : users.values()) {
            if (!user.has("id")) {
                user.addProperty("id", nextId++);
            }
        }
    }

    static String key(JsonObject user) {
        String username = str(user, "username");
        return username != null ? username : str(user, "externalId");
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"), request);
            }
        } catch (HttpError e) {
            status = e.status;
            answer = error(status, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error(status, "Bad request: " + e.getMessage());
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("message", message);
        return o;
    }

    JsonElement route(String method, String path, String token, JsonObject body) throws HttpError {
        String route = method + " " + (path.startsWith("/") ? path.substring(1) : path);
        switch (route) {
            case "POST v1/identity-register":
                return register(body);
            case "POST v1/identity-login":
                return login(body);
            case "POST v1/identity-send-password-reset":
                return resetPassword(body);
            default:
                break;
        }
        JsonObject user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw new HttpError(401, "Not signed in");
        }
        switch (route) {
            case "GET v1/u":
                return account(user);
            case "PUT v1/me/identity":
                return putIdentity(user, body);
            case "GET v1/me/identity-field-config":
                return results(user, "identityFieldConfig");
            case "GET v1/me/identity-field":
                // A user who never saved extra fields has none: no page (the launch then asks for them).
                return user.has("identityFields") ? results(user, "identityFields") : JsonNull.INSTANCE;
            case "PUT v1/me/identity-field":
                return putIdentityFields(user, body);
            case "GET v1/vinli/oauth/login":
                return vinliToken(user);
            case "POST v1/vinli/oauth/login":
                return vinliLogin(user, body);
            case "GET v1/me/accuscore": {
                JsonObject o = new JsonObject();
                o.add("score", user.has("accuscore") ? user.get("accuscore") : new JsonArray());
                return o;
            }
            case "GET v1/me/theme": {
                JsonObject o = new JsonObject();
                o.add("theme", user.get("theme"));
                return o;
            }
            case "POST v1/twilio/authenticate/user":
                return chatToken(user);
            case "GET v1/twilio/contacts/user":
                return contacts(user);
            default:
                throw new HttpError(404, "No such endpoint: " + method + " " + path);
        }
    }

    JsonObject register(JsonObject body) throws HttpError {
        String name = str(body, "username") != null ? str(body, "username") : str(body, "externalId");
        if (name == null || str(body, "password") == null) {
            throw new HttpError(400, "Username and password are required");
        }
        if (users.containsKey(name)) {
            throw new HttpError(400, "User already exists");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        for (String field : new String[]{"username", "externalId", "password", "firstName", "lastName", "languageId"}) {
            if (str(body, field) != null) {
                user.addProperty(field, str(body, field));
            }
        }
        users.put(name, user);
        return newSession(user);
    }

    JsonObject login(JsonObject body) throws HttpError {
        JsonObject user = users.get(String.valueOf(str(body, "username")));
        if (user == null || !String.valueOf(str(user, "password")).equals(str(body, "password"))) {
            throw new HttpError(400, "Invalid username or password");
        }
        return newSession(user);
    }

    JsonObject newSession(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("id", user.get("id").getAsInt());
        o.addProperty("token", token);
        return o;
    }

    JsonObject resetPassword(JsonObject body) throws HttpError {
        JsonObject user = users.get(String.valueOf(str(body, "username")));
        if (user == null) {
            throw new HttpError(404, "User not found");
        }
        int count = user.has("passwordResets") ? user.get("passwordResets").getAsInt() : 0;
        user.addProperty("passwordResets", count + 1);
        return new JsonObject();
    }

    static JsonObject account(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"id", "username", "firstName", "lastName", "isCustomer", "sdkMonitoring"}) {
            if (user.has(field)) {
                o.add(field, user.get(field));
            }
        }
        if (!o.has("isCustomer")) {
            o.addProperty("isCustomer", false);
        }
        if (!o.has("sdkMonitoring")) {
            o.addProperty("sdkMonitoring", true);
        }
        if (!o.has("username") && user.has("externalId")) {
            o.add("username", user.get("externalId"));
        }
        return o;
    }

    JsonObject putIdentity(JsonObject user, JsonObject body) throws HttpError {
        String username = str(body, "username");
        if (username != null && !username.equals(key(user))) {
            if (users.containsKey(username)) {
                throw new HttpError(400, "Username already taken");
            }
            users.remove(key(user));
            user.addProperty("username", username);
            users.put(username, user);
        }
        for (String field : new String[]{"password", "firstName", "lastName", "languageId"}) {
            if (str(body, field) != null) {
                user.addProperty(field, str(body, field));
            }
        }
        return new JsonObject();
    }

    static JsonObject results(JsonObject user, String field) {
        JsonObject o = new JsonObject();
        o.add("results", user.has(field) ? user.get(field) : new JsonArray());
        return o;
    }

    JsonObject putIdentityFields(JsonObject user, JsonObject body) throws HttpError {
        JsonArray values = body.has("results") ? body.getAsJsonArray("results") : new JsonArray();
        JsonArray configs = user.has("identityFieldConfig") ? user.getAsJsonArray("identityFieldConfig") : new JsonArray();
        for (JsonElement value : values) {
            int configId = value.getAsJsonObject().get("identityFieldConfigId").getAsInt();
            boolean known = false;
            for (JsonElement config : configs) {
                known |= config.getAsJsonObject().get("id").getAsInt() == configId;
            }
            if (!known) {
                throw new HttpError(400, "Unknown identity field " + configId);
            }
        }
        user.add("identityFields", values);
        return new JsonObject();
    }

    static JsonObject vinliToken(JsonObject user) throws HttpError {
        if (str(user, "vinliToken") == null) {
            throw new HttpError(404, "No Vinli connection");
        }
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", str(user, "vinliToken"));
        return o;
    }

    static JsonObject vinliLogin(JsonObject user, JsonObject body) throws HttpError {
        JsonObject vinli = user.has("vinli") ? user.getAsJsonObject("vinli") : null;
        if (vinli == null || str(body, "email") == null
                || !str(body, "email").equals(str(vinli, "email"))
                || !String.valueOf(str(vinli, "password")).equals(str(body, "password"))) {
            throw new HttpError(400, "Invalid Vinli login");
        }
        user.addProperty("vinliToken", UUID.randomUUID().toString());
        return vinliToken(user);
    }

    /** A chat token in JWT form (unsigned) whose identity is the user id, valid for an hour. */
    static JsonObject chatToken(JsonObject user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", user.get("id").getAsString());
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", key(user));
        claims.addProperty("jti", UUID.randomUUID().toString());
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.add("grants", grants);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        JsonObject o = new JsonObject();
        o.addProperty("sessionToken", token);
        return o;
    }

    /** Every other user is a contact. */
    JsonObject contacts(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject other : users.values()) {
            if (other == user) {
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("identity", other.get("id").getAsString());
            c.addProperty("username", key(other));
            c.addProperty("firstName", str(other, "firstName"));
            c.addProperty("lastName", str(other, "lastName"));
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("contacts", list);
        return o;
    }
}
