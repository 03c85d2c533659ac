// Stand-in for the app's server, which can't be had here: the HTTP contract the app talks to
// (UrlHelper), its Socket.IO server for the driver's position, and stub/ paths that play the driver
// (another program). Every answer is computed from an in-memory store seeded from stubs/seed.json.
// Run alone: see README.md.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonabraServer {
    public static final int HTTP_PORT = 8000;
    public static final int SOCKET_PORT = 8001;
    static final String BASE = "http://localhost:" + HTTP_PORT + "/";
    /** A request in progress, in the order the driver moves it on. */
    static final List<String> ACTIVE = List.of("SEARCHING", "ACCEPTED", "STARTED", "ARRIVED", "PICKEDUP", "DROPPED");

    private static HttpServer http;
    private static SocketIOServer socket;
    private static final Map<String, Set<SocketIOClient>> listeners = new ConcurrentHashMap<>();

    private JSONObject seed;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final List<JSONObject> savedLocations = new ArrayList<>();
    private final Map<String, Set<Integer>> promoUses = new HashMap<>();
    private final Map<String, JSONArray> chats = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextUserId, nextRequestId;

    /** Thrown to answer with an error status and {"message": ...}. */
    static class Reply extends RuntimeException {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in: " + BASE + " (socket " + SOCKET_PORT + ")");
    }

    /** Starts both servers on this machine, once per JVM; a second call finds them running. */
    public static synchronized void start() throws IOException, JSONException {
        if (http != null) {
            return;
        }
        KonabraServer server = new KonabraServer();
        server.reset();
        http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", server::handle);
        http.start();
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(SOCKET_PORT);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.addEventListener("update sender", Map.class, (client, data, ack) ->
                listeners.computeIfAbsent(String.valueOf(data.get("myid")), k -> ConcurrentHashMap.newKeySet()).add(client));
        socket.addDisconnectListener(client -> listeners.values().forEach(set -> set.remove(client)));
        socket.start();
    }

    synchronized void reset() throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8));
        users.clear();
        tokens.clear();
        requests.clear();
        savedLocations.clear();
        promoUses.clear();
        chats.clear();
        pictures.clear();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            users.add(new JSONObject(seedUsers.getJSONObject(i).toString()));
        }
        nextUserId = users.size() + 1;
        nextRequestId = 1;
        JSONArray saved = seed.getJSONArray("saved_locations");
        for (int i = 0; i < saved.length(); i++) {
            JSONObject place = place(saved.getJSONObject(i).getString("place_id"));
            savedLocations.add(new JSONObject(saved.getJSONObject(i).toString())
                    .put("address", place.getString("name") + ", " + place.getString("address"))
                    .put("latitude", place.get("lat")).put("longitude", place.get("lng")));
        }
        JSONArray codes = seed.getJSONArray("promocodes");
        for (int i = 0; i < codes.length(); i++) {
            promoUses.put(codes.getString(i), new HashSet<>());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            Object reply = route(exchange);
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/jpeg";
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reply e) {
            status = e.status;
            out = ("{\"message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = ("{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private synchronized Object route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> files = new HashMap<>();
        JSONObject body = contentType.startsWith("multipart/form-data") ? multipart(raw, contentType, files)
                : raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
        boolean post = exchange.getRequestMethod().equals("POST");

        switch (path) {
            case "oauth/token": return login(body);
            case "api/user/auth/social": return socialLogin(body);
            case "api/user/signup": return signup(body);
            case "api/user/forgot/password": return forgotPassword(body);
            case "maps/api/geocode/json": return geocode(query.get("latlng"));
            case "maps/api/place/autocomplete/json": return autocomplete(String.valueOf(query.get("input")));
            case "maps/api/place/details/json": return placeDetails(query.get("placeid"));
            case "stub/provider/next": return providerNext(body.optString("request_id"));
            case "stub/provider/location": return providerLocation(body);
            case "stub/reset": reset(); return new JSONObject().put("message", "reset");
            default: break;
        }
        if (path.startsWith("storage/") && pictures.containsKey(path)) {
            return pictures.get(path);
        }
        if (!path.startsWith("api/user/")) {
            throw new Reply(404, "Not found");
        }
        JSONObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        switch (path) {
            case "api/user/details": return new JSONObject().put("data", profile(user));
            case "api/user/update/profile": return updateProfile(user, body, files.get("picture"));
            case "api/user/verify": user.put("otp_activation", "1"); return new JSONObject().put("message", "Verified").put("data", profile(user));
            case "api/user/change/password": return changePassword(user, body);
            case "api/user/services": return new JSONObject().put("services", seed.getJSONArray("services"));
            case "api/user/estimated/fare": return estimate(body);
            case "api/user/send/request": return sendRequest(user, body);
            case "api/user/request/check": {
                JSONObject current = current(user);
                return new JSONObject().put("data", current == null ? new JSONArray() : new JSONArray().put(current));
            }
            case "api/user/cancel/request": return cancel(user, body);
            case "api/user/rate/provider": return rate(user, body);
            case "api/user/payment": return pay(user, body);
            case "api/user/trips": return trips(user, List.of("COMPLETED", "CANCELLED", "SCHEDULED"));
            case "api/user/trips/history": return trips(user, List.of("COMPLETED", "CANCELLED"));
            case "api/user/trips/upcoming": return trips(user, List.of("SCHEDULED"));
            case "api/user/add/money": return addMoney(user, body);
            case "api/user/location": return locations(user);
            case "api/user/location/delete": return deleteLocation(user, body);
            case "api/user/promocode/add": return promocode(user, body);
            case "api/user/chat": return chat(user, post ? body.optString("request_id") : query.get("request_id"), post ? body.optString("message") : null);
            default: throw new Reply(404, "Not found");
        }
    }

    // ---- accounts ----

    private JSONObject login(JSONObject body) throws JSONException {
        // Only username and password are checked against the in-memory users. grant_type is never
        // read, though an OAuth 2.0 token endpoint requires it, and neither are any client
        // credentials.
        JSONObject user = userByEmail(body.optString("username"));
        if (user == null || !user.optString("password").equals(body.optString("password"))) {
            throw new Reply(401, "The user credentials were incorrect.");
        }
        return token(user);
    }

    private JSONObject socialLogin(JSONObject body) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : users) {
            if (body.optString("social_unique_id").equals(u.optString("social_unique_id"))) {
                user = u;
            }
        }
        if (user == null) {
            user = userByEmail(body.optString("email"));
        }
        if (user == null) {
            user = newUser(body).put("password", UUID.randomUUID().toString()).put("otp_activation", "1");
        }
        user.put("social_unique_id", body.optString("social_unique_id")).put("login_by", body.optString("login_by"));
        if (body.optString("mobile").length() > 0) {
            user.put("mobile", body.optString("mobile")).put("country_code", body.optString("country_code"));
        }
        return token(user);
    }

    private JSONObject signup(JSONObject body) throws JSONException {
        for (String field : new String[]{"first_name", "last_name", "email", "mobile", "password"}) {
            if (body.optString(field).trim().isEmpty()) {
                throw new Reply(422, "The " + field.replace('_', ' ') + " field is required.");
            }
        }
        if (userByEmail(body.optString("email")) != null) {
            throw new Reply(422, "The email has already been taken.");
        }
        JSONObject user = newUser(body).put("password", body.optString("password")).put("otp_activation", "0");
        return profile(user).put("message", "Registered successfully. Please sign in.");
    }

    private JSONObject newUser(JSONObject body) throws JSONException {
        int id = nextUserId++;
        JSONObject user = new JSONObject().put("id", id).put("wallet_balance", 0)
                .put("first_name", body.optString("first_name")).put("last_name", body.optString("last_name"))
                .put("email", body.optString("email")).put("mobile", body.optString("mobile"))
                .put("country_code", body.optString("country_code")).put("picture", body.optString("avatar"))
                .put("welcome_image", "").put("referal", ("R" + id + body.optString("first_name")).toUpperCase());
        users.add(user);
        return user;
    }

    private JSONObject forgotPassword(JSONObject body) throws JSONException {
        if (userByEmail(body.optString("email")) == null) {
            throw new Reply(422, "We can't find a user with that e-mail address.");
        }
        return new JSONObject().put("message", "We have e-mailed your password reset link!");
    }

    private JSONObject changePassword(JSONObject user, JSONObject body) throws JSONException {
        if (!user.optString("password").equals(body.optString("old_password"))) {
            throw new Reply(422, "The old password is incorrect.");
        }
        if (body.optString("password").isEmpty() || !body.optString("password").equals(body.optString("password_confirmation"))) {
            throw new Reply(422, "The password confirmation does not match.");
        }
        user.put("password", body.optString("password"));
        return new JSONObject().put("message", "Password changed successfully.");
    }

    private JSONObject updateProfile(JSONObject user, JSONObject body, byte[] picture) throws JSONException {
        for (String field : new String[]{"first_name", "last_name", "email", "mobile", "country_code"}) {
            if (body.has(field)) {
                user.put(field, body.optString(field));
            }
        }
        if (picture != null) {
            String name = "storage/user/profile/" + user.getInt("id") + "-" + UUID.randomUUID() + ".jpg";
            pictures.put(name, picture);
            user.put("picture", BASE + name);
        }
        return new JSONObject().put("message", "Profile updated").put("data", profile(user));
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String field : new String[]{"id", "first_name", "last_name", "email", "mobile", "country_code", "picture",
                "referal", "wallet_balance", "otp_activation", "welcome_image"}) {
            profile.put(field, user.opt(field));
        }
        return profile;
    }

    private JSONObject addMoney(JSONObject user, JSONObject body) throws JSONException {
        double amount = body.optDouble("amount", 0);
        if (!(amount > 0)) {
            throw new Reply(422, "Enter a valid amount.");
        }
        user.put("wallet_balance", money(user.optDouble("wallet_balance") + amount));
        return new JSONObject().put("message", "Money added to your wallet").put("wallet_balance", user.get("wallet_balance"));
    }

    private JSONObject promocode(JSONObject user, JSONObject body) throws JSONException {
        Set<Integer> uses = promoUses.get(body.optString("promocode").trim().toUpperCase());
        if (uses == null) {
            throw new Reply(422, "Promocode Invalid");
        }
        if (!uses.add(user.getInt("id"))) {
            throw new Reply(422, "Promocode Already in use");
        }
        return new JSONObject().put("message", "Promocode applied");
    }

    private JSONObject locations(JSONObject user) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject location : savedLocations) {
            if (location.getInt("user_id") == user.getInt("id")) {
                data.put(location);
            }
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject deleteLocation(JSONObject user, JSONObject body) throws JSONException {
        boolean removed = savedLocations.removeIf(l -> l.optInt("user_id") == user.optInt("id")
                && l.optString("location_id").equals(body.optString("location_id")));
        if (!removed) {
            throw new Reply(422, "Location not found");
        }
        return new JSONObject().put("message", "Location deleted");
    }

    // ---- places ----

    private JSONObject geocode(String latlng) throws JSONException {
        String[] parts = String.valueOf(latlng).split(",");
        JSONObject place = nearest(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        // Always answers status OK with one result, and that result holds only formatted_address,
        // taken from the nearest seeded place. The Google Geocoding API can answer ZERO_RESULTS
        // instead, and its results also carry address_components, geometry and place_id. Any key
        // parameter is ignored here.
        return new JSONObject().put("status", "OK").put("results",
                new JSONArray().put(new JSONObject().put("formatted_address", place.getString("name") + ", " + place.getString("address"))));
    }

    private JSONObject autocomplete(String input) throws JSONException {
        JSONArray predictions = new JSONArray();
        JSONArray places = seed.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String description = place.getString("name") + ", " + place.getString("address");
            if (!input.trim().isEmpty() && description.toLowerCase().contains(input.trim().toLowerCase())) {
                predictions.put(new JSONObject().put("description", description).put("place_id", place.getString("place_id")));
            }
        }
        // Answers status OK even when nothing matches, where Places Autocomplete answers
        // ZERO_RESULTS. A prediction here carries only description and place_id, found by a
        // case-insensitive substring match on the seeded name and address, and blank input matches
        // nothing.
        return new JSONObject().put("status", "OK").put("predictions", predictions);
    }

    private JSONObject placeDetails(String placeId) throws JSONException {
        JSONObject place = place(placeId);
        if (place == null) {
            // An unknown place_id gets HTTP 404 with a message body here, whereas Place Details
            // answers HTTP 200 with a status field such as NOT_FOUND or INVALID_REQUEST.
            throw new Reply(404, "Place not found");
        }
        // The result holds only name, formatted_address and geometry.location, a subset of what
        // Place Details returns.
        return new JSONObject().put("status", "OK").put("result", new JSONObject()
                .put("name", place.get("name")).put("formatted_address", place.getString("name") + ", " + place.getString("address"))
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.get("lat")).put("lng", place.get("lng")))));
    }

    private JSONObject place(String placeId) throws JSONException {
        JSONArray places = seed.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("place_id").equals(placeId)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject nearest(double lat, double lng) throws JSONException {
        JSONArray places = seed.getJSONArray("places");
        JSONObject best = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (best == null || km(lat, lng, place.getDouble("lat"), place.getDouble("lng"))
                    < km(lat, lng, best.getDouble("lat"), best.getDouble("lng"))) {
                best = place;
            }
        }
        return best;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- requests ----

    private JSONObject service(String id) throws JSONException {
        JSONArray services = seed.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).optString("id").equals(id)) {
                return services.getJSONObject(i);
            }
        }
        throw new Reply(422, "Select a valid service type.");
    }

    /** Fare of a trip: fixed + price per km + time per minute, at 30 km/h; tax 5%. */
    private JSONObject fare(JSONObject service, double km) throws JSONException {
        long minutes = Math.max(1, Math.round(km / 30 * 60));
        double distancePrice = money(service.getDouble("price") * km);
        double timePrice = money(service.getDouble("time") * minutes);
        double subtotal = service.getDouble("fixed") + distancePrice + timePrice;
        double tax = money(subtotal * 0.05);
        return new JSONObject().put("fixed", service.get("fixed")).put("distance_taken", money(km))
                .put("distance_price", distancePrice).put("time_taken", minutes).put("time_price", timePrice)
                .put("tax", tax).put("total", money(subtotal + tax));
    }

    private double tripKm(JSONObject body) throws JSONException {
        try {
            return km(Double.parseDouble(body.optString("s_latitude")), Double.parseDouble(body.optString("s_longitude")),
                    Double.parseDouble(body.optString("d_latitude")), Double.parseDouble(body.optString("d_longitude")));
        } catch (NumberFormatException e) {
            throw new Reply(422, "Pickup and drop locations are required.");
        }
    }

    private JSONObject estimate(JSONObject body) throws JSONException {
        JSONObject fare = fare(service(body.optString("service_type")), tripKm(body));
        return new JSONObject().put("estimated_fare", fare.get("total")).put("distance", fare.get("distance_taken"))
                .put("time", fare.getLong("time_taken") + " mins").put("service_type", body.optString("service_type"));
    }

    private JSONObject sendRequest(JSONObject user, JSONObject body) throws JSONException {
        if (current(user) != null) {
            throw new Reply(422, "A request is already in progress.");
        }
        JSONObject service = service(body.optString("service_type"));
        double km = tripKm(body);
        int id = nextRequestId++;
        boolean scheduled = !body.optString("schedule_date").isEmpty() && !body.optString("schedule_time").isEmpty();
        String mode = body.optString("payment_mode").isEmpty() ? "CASH" : body.optString("payment_mode").toUpperCase();
        JSONObject request = new JSONObject().put("id", id).put("booking_id", String.format("KNB%05d", id))
                .put("user_id", user.getInt("id")).put("status", scheduled ? "SCHEDULED" : "SEARCHING")
                .put("payment_mode", mode).put("use_wallet", body.optString("use_wallet"))
                .put("paid", "0").put("user_rated", "0").put("distance", money(km))
                .put("s_latitude", body.optString("s_latitude")).put("s_longitude", body.optString("s_longitude"))
                .put("d_latitude", body.optString("d_latitude")).put("d_longitude", body.optString("d_longitude"))
                .put("s_address", address(body.optString("s_latitude"), body.optString("s_longitude")))
                .put("d_address", address(body.optString("d_latitude"), body.optString("d_longitude")))
                .put("schedule_at", scheduled ? body.optString("schedule_date") + " " + body.optString("schedule_time") + ":00" : JSONObject.NULL)
                .put("created_at", now()).put("assigned_at", now()).put("finished_at", JSONObject.NULL)
                .put("service_type", new JSONObject().put("id", service.get("id")).put("name", service.get("name"))
                        .put("is_delivery", service.get("is_delivery")))
                .put("provider", JSONObject.NULL).put("provider_profiles", JSONObject.NULL)
                .put("user", new JSONObject().put("id", user.get("id")).put("first_name", user.opt("first_name")).put("picture", user.opt("picture")))
                .put("static_map", "");
        if (service.optString("is_delivery").equals("1")) {
            request.put("confirmation_code", String.format("%04d", (id * 7919 + 1234) % 10000));
            for (String field : new String[]{"receiver_name", "receiver_mobile", "receiver_country_code", "package_type",
                    "package_details", "pickup_instruction", "delivery_instruction"}) {
                request.put(field, body.optString(field));
            }
        }
        requests.add(request);
        return new JSONObject().put("message", scheduled ? "Schedule request created!" : "New request created!").put("request_id", id);
    }

    private String address(String lat, String lng) throws JSONException {
        JSONObject place = nearest(Double.parseDouble(lat), Double.parseDouble(lng));
        return place.getString("name") + ", " + place.getString("address");
    }

    /** The rider's request in progress: an active one, or a completed one not yet rated. */
    private JSONObject current(JSONObject user) throws JSONException {
        for (int i = requests.size() - 1; i >= 0; i--) {
            JSONObject r = requests.get(i);
            if (r.getInt("user_id") == user.getInt("id") && (ACTIVE.contains(r.getString("status"))
                    || (r.getString("status").equals("COMPLETED") && r.getString("user_rated").equals("0")))) {
                return r;
            }
        }
        return null;
    }

    private JSONObject request(JSONObject user, String id) throws JSONException {
        for (JSONObject r : requests) {
            if (r.optString("id").equals(id) && (user == null || r.getInt("user_id") == user.getInt("id"))) {
                return r;
            }
        }
        throw new Reply(422, "Request not found");
    }

    private JSONObject cancel(JSONObject user, JSONObject body) throws JSONException {
        JSONObject r = request(user, body.optString("request_id"));
        if (!List.of("SEARCHING", "ACCEPTED", "STARTED", "ARRIVED", "SCHEDULED").contains(r.getString("status"))) {
            throw new Reply(422, "This request can't be cancelled now.");
        }
        r.put("status", "CANCELLED").put("cancel_reason", body.optString("reason")).put("cancelled_by", "USER");
        return new JSONObject().put("message", "Request cancelled successfully");
    }

    private JSONObject rate(JSONObject user, JSONObject body) throws JSONException {
        JSONObject r = request(user, body.optString("request_id"));
        if (!r.getString("status").equals("COMPLETED")) {
            throw new Reply(422, "The trip is not completed yet.");
        }
        r.put("user_rated", "1").put("rating", body.optInt("rating")).put("comment", body.optString("comment"));
        return new JSONObject().put("message", "Driver rated successfully");
    }

    private JSONObject pay(JSONObject user, JSONObject body) throws JSONException {
        JSONObject r = request(user, body.optString("request_id"));
        if (r.optJSONObject("payment") == null) {
            throw new Reply(422, "The trip has no fare yet.");
        }
        r.put("payment_mode", body.optString("payment_mode").toUpperCase()).put("paid", "1").put("status", "COMPLETED")
                .put("finished_at", now());
        r.getJSONObject("payment").put("payment_mode", r.get("payment_mode")).put("network", body.optString("network"))
                .put("mobile_number", body.optString("mobile_number"));
        return new JSONObject().put("message", "Payment confirmed");
    }

    private JSONObject trips(JSONObject user, List<String> statuses) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = requests.size() - 1; i >= 0; i--) {
            JSONObject r = requests.get(i);
            if (r.getInt("user_id") == user.getInt("id") && statuses.contains(r.getString("status"))
                    && !(r.getString("status").equals("COMPLETED") && r.getString("user_rated").equals("0"))) {
                data.put(r);
            }
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject chat(JSONObject user, String requestId, String message) throws JSONException {
        request(user, requestId);
        JSONArray messages = chats.computeIfAbsent(requestId, k -> new JSONArray());
        if (message != null) {
            if (message.trim().isEmpty()) {
                throw new Reply(422, "The message field is required.");
            }
            messages.put(new JSONObject().put("message", message).put("type", "user").put("created_at", now()));
        }
        return new JSONObject().put("data", messages);
    }

    // ---- the driver, played through stub/ ----

    private JSONObject providerNext(String requestId) throws JSONException {
        JSONObject r = request(null, requestId);
        String status = r.getString("status");
        if (status.equals("SCHEDULED")) {
            r.put("status", "SEARCHING");
        } else if (status.equals("SEARCHING")) {
            JSONObject driver = seed.getJSONArray("providers").getJSONObject(0);
            r.put("provider", new JSONObject().put("id", driver.get("id")).put("first_name", driver.get("first_name"))
                    .put("avatar", driver.get("avatar")).put("mobile", driver.get("mobile"))
                    .put("country_code", driver.get("country_code")).put("rating", driver.get("rating")));
            r.put("provider_profiles", new JSONObject().put("car_picture", driver.get("car_picture"))
                    .put("car_make", driver.get("car_make")).put("car_model", driver.get("car_model"))
                    .put("car_registration", driver.get("car_registration")));
            r.put("status", "ACCEPTED").put("assigned_at", now());
        } else if (status.equals("PICKEDUP")) {
            r.put("status", "DROPPED").put("payment", fare(service(r.getJSONObject("service_type").optString("id")), r.getDouble("distance")));
        } else if (status.equals("DROPPED")) {
            if (!r.getString("paid").equals("1") && !List.of("CASH", "WALLET").contains(r.getString("payment_mode"))) {
                throw new Reply(422, "The trip is waiting for payment.");
            }
            if (r.getString("payment_mode").equals("WALLET")) {
                JSONObject user = users.stream().filter(u -> u.optInt("id") == r.optInt("user_id")).findFirst().get();
                user.put("wallet_balance", money(user.optDouble("wallet_balance") - r.getJSONObject("payment").getDouble("total")));
            }
            r.put("status", "COMPLETED").put("paid", "1").put("finished_at", now());
        } else if (ACTIVE.contains(status)) {
            r.put("status", ACTIVE.get(ACTIVE.indexOf(status) + 1));
        } else {
            throw new Reply(422, "The request is " + status + ".");
        }
        r.put("driverRunningStatus", r.getString("status").equals("ACCEPTED") ? "Driver is on the way" : "");
        return r;
    }

    private JSONObject providerLocation(JSONObject body) throws JSONException {
        JSONObject request = request(null, body.optString("request_id"));
        Map<String, Object> position = new LinkedHashMap<>();
        position.put("latitude", body.optString("latitude"));
        position.put("longitude", body.optString("longitude"));
        Set<SocketIOClient> clients = listeners.getOrDefault(String.valueOf(request.getInt("user_id")), Set.of());
        for (SocketIOClient client : clients) {
            client.sendEvent("location update " + body.optString("request_id"), position);
        }
        return new JSONObject().put("message", "Location sent").put("listeners", clients.size());
    }

    // ---- helpers ----

    private JSONObject authenticate(String header) throws JSONException {
        Integer id = header == null || !header.startsWith("Bearer ") ? null : tokens.get(header.substring(7).trim());
        for (JSONObject user : users) {
            if (id != null && user.getInt("id") == id) {
                return user;
            }
        }
        throw new Reply(401, "Unauthenticated.");
    }

    private JSONObject token(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getInt("id"));
        return new JSONObject().put("token_type", "Bearer").put("access_token", token);
    }

    private JSONObject userByEmail(String email) throws JSONException {
        for (JSONObject user : users) {
            if (user.optString("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** The fields of a multipart/form-data body; its file parts go into files. */
    private static JSONObject multipart(byte[] raw, String contentType, Map<String, byte[]> files) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename=")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
