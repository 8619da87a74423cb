// Stand-in for the app's backend: the endpoints under the API base, their checks, scopes and
// paging, and everything the app submits, kept in memory for later answers.
package ro.dornevik.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("@(-?\\d+)(?:T(\\d\\d):(\\d\\d))?");

    /** One request as the endpoints see it. */
    static final class Call {
        String method;
        String path;
        String rawPath;
        String host;
        String authorization;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        List<Media.Part> files = new ArrayList<>();
        String deviceId;
        JsonObject device;
        JsonObject user;
        Map<String, String> scope = new HashMap<>();
        Set<String> fields = new HashSet<>();
        double[] origin;
        int status = 200;
        String[] args;

        String q(String key) {
            return query.get(key);
        }

        String f(String key) {
            String value = form.get(key);
            return value == null ? null : value.trim();
        }

        Media.Part file(String name) {
            for (Media.Part part : files) {
                if (part.name.equals(name)) {
                    return part;
                }
            }
            return null;
        }
    }

    final JsonObject db;
    final List<Media.Part> uploads = new ArrayList<>();
    private final long settingsTime = System.currentTimeMillis() / 1000;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    Api(JsonObject data) {
        db = data;
        for (String key : new String[] {"devices", "tokens", "sms", "marks"}) {
            db.add(key, new JsonObject());
        }
    }

    // ---------------------------------------------------------------- dispatch

    JsonObject handle(Call c) {
        String[] segments = c.path.split("/");
        if (c.authorization != null) {
            String key = verify(c.method, c.host, c.rawPath, c.authorization, c.q("device_id"));
            if (key == null) {
                c.status = 401;
                return message("The request signature does not match");
            }
            if (!key.isEmpty()) {
                c.deviceId = key;
            }
        }
        if (c.deviceId == null && c.q("device_id") != null && devices().has(c.q("device_id"))) {
            c.deviceId = c.q("device_id");
        }
        if (c.deviceId != null) {
            c.device = devices().getAsJsonObject(c.deviceId);
        }
        String token = c.q("auth_token");
        if (token != null && tokens().has(token)) {
            c.user = userById(tokens().get(token).getAsString());
        }
        String override = c.f("_method");
        if ("POST".equals(c.method) && override != null) {
            c.method = override.toUpperCase(Locale.ROOT);
        }
        parseScope(c);
        JsonObject answer = route(c);
        if (answer == null) {
            c.status = 404;
            answer = message("No such resource: " + c.method + " " + c.path);
        }
        return answer;
    }

    private boolean on(Call c, String method, String pattern) {
        if (!c.method.equals(method)) {
            return false;
        }
        String[] want = pattern.split("/");
        String[] have = c.path.split("/");
        if (want.length != have.length) {
            return false;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            int hole = want[i].indexOf("{}");
            if (hole < 0) {
                if (!want[i].equals(have[i])) {
                    return false;
                }
            } else {
                String prefix = want[i].substring(0, hole);
                String suffix = want[i].substring(hole + 2);
                if (have[i].length() <= prefix.length() + suffix.length()
                        || !have[i].startsWith(prefix) || !have[i].endsWith(suffix)) {
                    return false;
                }
                args.add(have[i].substring(prefix.length(), have[i].length() - suffix.length()));
            }
        }
        c.args = args.toArray(new String[0]);
        return true;
    }

    private JsonObject route(Call c) {
        // devices, settings, session and account
        if (on(c, "POST", "/devices.json")) return registerDevice(c, null);
        if (on(c, "PUT", "/devices/{}.json")) return registerDevice(c, c.args[0]);
        if (on(c, "POST", "/user_setting/register_settings.json")) return userSettings(c);
        if (on(c, "GET", "/app_settings.json")) return appSettings(c);
        if (on(c, "GET", "/location_tags.json")) return locationTags(c);
        if (on(c, "POST", "/session.json")) return login(c);
        if (on(c, "DELETE", "/session.json")) return logout(c);
        if (on(c, "PUT", "/session.json")) return validateSession(c);
        if (on(c, "POST", "/registrations.json")) return register(c);
        if (on(c, "PUT", "/registrations.json")) return avatar(c);
        if (on(c, "POST", "/passwords.json")) return passwordReset(c);
        if (on(c, "GET", "/my_account.json")) return c.user == null ? denied(c) : account(c.user, c.q("auth_token"));
        if (on(c, "POST", "/sms.json")) return smsRequest(c);
        if (on(c, "PUT", "/sms.json")) return smsConfirm(c);
        // content
        if (on(c, "GET", "/home.json")) return home(c);
        if (on(c, "GET", "/searches.json")) return search(c);
        if (on(c, "GET", "/event_types.json")) return eventTypes();
        if (on(c, "GET", "/profile_types.json")) return wrap("profile_categories", db.get("profile_categories"));
        if (on(c, "GET", "/events.json")) return eventList(c);
        if (on(c, "POST", "/events.json")) return addEvent(c);
        if (on(c, "GET", "/events/{}.json")) return detail("event", find("events", c.args[0]), e -> event(e, c, true));
        if (on(c, "GET", "/places.json")) return placeList(c, false);
        if (on(c, "GET", "/places/map.json")) return placeList(c, true);
        if (on(c, "POST", "/places.json")) return addPlace(c);
        if (on(c, "GET", "/places/{}.json") || on(c, "GET", "/groups/{}.json"))
            return detail("place", find("places", c.args[0]), p -> place(p, c, true));
        if (on(c, "GET", "/places/{}/boards.json")) return boardList(c, b -> hasItem(b, "place", c.args[0]));
        if (on(c, "GET", "/places/{}/subscribers.json")) return subscribers(c, followers("place", c.args[0]));
        if (on(c, "GET", "/offers.json")) return offerList(c, null);
        if (on(c, "GET", "/offers/{}.json")) return offerList(c, c.args[0]);
        if (on(c, "GET", "/offers/{}/details.json")) return detail("offer", find("offers", c.args[0]), o -> offer(o, c, true));
        if (on(c, "GET", "/menus/{}.json")) return detail("menu", db.getAsJsonObject("menus").getAsJsonObject(c.args[0]), m -> m);
        if (on(c, "GET", "/price_lists/{}.json"))
            return detail("price_list", db.getAsJsonObject("price_lists").getAsJsonObject(c.args[0]), m -> m);
        if (on(c, "GET", "/daily_menus.json")) return dailyMenus(c);
        if (on(c, "GET", "/daily_menus/{}.json")) return detail("daily_menu", find("daily_menus", c.args[0]), d -> dailyMenu(d, c));
        if (on(c, "GET", "/articles.json")) return articleList(c);
        if (on(c, "GET", "/articles/sources.json")) return wrap("article_sources", db.get("sources"));
        if (on(c, "GET", "/articles/{}.json")) return detail("article", find("articles", c.args[0]), a -> article(a, c));
        if (on(c, "GET", "/city_cards/{}.json")) return detail("city_card", find("city_cards", c.args[0]), cc -> cc.deepCopy());
        // ratings
        if (on(c, "GET", "/ratings/all.json")) return ratingList(c, null);
        if (on(c, "GET", "/{}/{}/ratings.json")) return ratingList(c, target(c));
        if (on(c, "POST", "/{}/{}/ratings.json")) return rate(c, target(c), false);
        if (on(c, "PUT", "/{}/{}/ratings/patch.json") || on(c, "POST", "/{}/{}/ratings/patch.json"))
            return rate(c, target(c), true);
        if (on(c, "GET", "/{}/{}/ratings/fetch.json")) return ownRating(c, target(c));
        if (on(c, "DELETE", "/{}/{}/ratings/{}.json")) return deleteRating(c, target(c), c.args[2]);
        // boards and follows
        if (on(c, "GET", "/boards.json")) return myBoards(c);
        if (on(c, "POST", "/boards.json")) return createBoard(c);
        if (on(c, "GET", "/boards/all.json")) return boardList(c, b -> true);
        if (on(c, "GET", "/boards/{}.json")) return detail("board", find("boards", c.args[0]), b -> board(b, c, true, null));
        if (on(c, "PUT", "/boards/{}.json")) return updateBoard(c);
        if (on(c, "POST", "/boards/{}/board_items.json")) return addBoardItem(c);
        if (on(c, "DELETE", "/boards/{}/board_items/{}.json")) return removeBoardItem(c);
        if (on(c, "PUT", "/subscriptions/{}.json")) return follow(c, true);
        if (on(c, "DELETE", "/subscriptions/{}.json")) return follow(c, false);
        // users
        if (on(c, "GET", "/users/{}.json")) return detail("user", userById(c.args[0]), u -> user(u, c, true));
        if (on(c, "GET", "/users/{}/boards.json")) return boardList(c, b -> c.args[0].equals(str(b, "_user")));
        if (on(c, "GET", "/users/{}/subscriptions.json")) return userSubscriptions(c);
        if (on(c, "GET", "/users/{}/followings.json")) return subscribers(c, followings(c.args[0]));
        if (on(c, "GET", "/users/{}/my_profiles.json")) return userPlaces(c, ownedPlaces(c.args[0]));
        if (on(c, "GET", "/users/{}/my_incidents.json")) return incidentList(c, c.args[0]);
        // notifications
        if (on(c, "GET", "/device_notifications.json")) return notifications(c, "device");
        if (on(c, "GET", "/notifications.json")) return notifications(c, "user");
        if (on(c, "PUT", "/device_notifications/{}.json")) return markNotification(c, "device", "read");
        if (on(c, "PUT", "/notifications/{}.json")) return markNotification(c, "user", "read");
        if (on(c, "DELETE", "/device_notifications/{}.json")) return markNotification(c, "device", "deleted");
        if (on(c, "DELETE", "/notifications/{}.json")) return markNotification(c, "user", "deleted");
        // incidents
        if (on(c, "GET", "/incident_categories.json")) return wrap("categories", db.get("incident_categories"));
        if (on(c, "GET", "/incidents.json")) return incidentList(c, null);
        if (on(c, "POST", "/incidents.json")) return report(c);
        if (on(c, "GET", "/incidents/{}.json")) return detail("incident", find("incidents", c.args[0]), i -> incident(i, c));
        return null;
    }

    private interface Render {
        JsonObject apply(JsonObject item);
    }

    private JsonObject detail(String key, JsonObject item, Render render) {
        return item == null ? null : wrap(key, render.apply(item));
    }

    // ---------------------------------------------------------------- signature

    /**
     * Returns the device id whose key signed the request ("" for the bare secret), or null when
     * no key matches. The key is the issued device id followed by the app secret.
     */
    String verify(String method, String host, String path, String header, String deviceParam) {
        Matcher m = Pattern.compile("Token token=\"([^\"]*)\"").matcher(header);
        if (!m.find()) {
            return null;
        }
        String message = method + host + path;
        List<String> candidates = new ArrayList<>();
        if (deviceParam != null && devices().has(deviceParam)) {
            candidates.add(deviceParam);
        }
        candidates.add("");
        candidates.addAll(devices().keySet());
        for (String id : candidates) {
            if (sign(id + str(db, "secret"), message).equals(m.group(1))) {
                return id;
            }
        }
        return null;
    }

    /** HMAC-SHA256 of the message, Base64 without "=". */
    static String sign(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hmac = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hmac).replace("=", "");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- devices and accounts

    private JsonObject devices() {
        return db.getAsJsonObject("devices");
    }

    private JsonObject tokens() {
        return db.getAsJsonObject("tokens");
    }

    private JsonObject registerDevice(Call c, String id) {
        if (id == null) {
            String hardwareId = c.f("device_id");
            if (hardwareId == null || hardwareId.isEmpty()) {
                return coded(422, "device_id is required");
            }
            for (String known : devices().keySet()) {
                if (hardwareId.equals(str(devices().getAsJsonObject(known), "hardware_id"))) {
                    id = known;
                }
            }
            if (id == null) {
                id = "dev" + (devices().size() + 1) + Long.toHexString(random.nextLong() & 0xffffffL);
                devices().add(id, obj("hardware_id", hardwareId));
            }
        } else if (!devices().has(id)) {
            c.status = 404;
            return coded(404, "Unknown device");
        }
        JsonObject device = devices().getAsJsonObject(id);
        c.form.forEach((k, v) -> {
            if (k.startsWith("device[")) {
                device.addProperty(k.substring(7, k.length() - 1), v);
            }
        });
        JsonObject answer = coded(200, "Device registered");
        answer.addProperty("device_id", id);
        return answer;
    }

    private JsonObject userSettings(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        if (c.f("user_settings[lang]") != null) {
            c.user.addProperty("_lang", c.f("user_settings[lang]"));
        }
        return coded(200, "Settings saved");
    }

    private JsonObject userById(String id) {
        return find("users", id);
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : list("users")) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private String issueToken(JsonObject user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens().addProperty(token, str(user, "id"));
        return token;
    }

    private JsonObject account(JsonObject u, String token) {
        JsonObject a = obj("user_token", token, "user_id", str(u, "id"), "user_avatar_url", str(u, "avatar_url"),
                "is_phone_confirmed", bool(u, "is_phone_confirmed"), "phone", str(u, "phone"),
                "first_name", str(u, "first_name"), "last_name", str(u, "last_name"), "email", str(u, "email"),
                "has_public_reporting_notification", bool(u, "has_public_reporting_notification"));
        a.addProperty("code", 201);
        return a;
    }

    private JsonObject login(Call c) {
        String type = c.f("auth_type");
        JsonObject user;
        if ("email".equals(type)) {
            user = userByEmail(c.f("email"));
            if (user == null || !str(user, "_password").equals(c.form.get("password"))) {
                c.status = 401;
                return coded(401, "Wrong e-mail or password");
            }
        } else if ("facebook".equals(type) || "google".equals(type)) {
            user = socialUser(type, c.form.get("auth"));
            if (user == null) {
                c.status = 422;
                return coded(422, "The sign-in data is not readable");
            }
        } else {
            c.status = 422;
            return coded(422, "Unknown auth_type");
        }
        JsonObject answer = account(user, issueToken(user));
        answer.addProperty("message", "Welcome, " + str(user, "first_name"));
        return answer;
    }

    /** Finds the user of a Facebook or Google identity, creating it on the first login. */
    private JsonObject socialUser(String type, String auth) {
        JsonObject identity;
        try {
            identity = JsonParser.parseString(auth).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        String socialId = str(identity, "id");
        String email;
        String first;
        String last;
        String avatar = null;
        if (type.equals("facebook")) {
            email = str(identity, "email");
            first = str(identity, "first_name");
            last = str(identity, "last_name");
        } else {
            JsonArray emails = arr(identity, "emails");
            email = emails.size() > 0 ? str(emails.get(0).getAsJsonObject(), "value") : null;
            JsonObject name = identity.has("name") && identity.get("name").isJsonObject() ? identity.getAsJsonObject("name") : new JsonObject();
            first = str(name, "givenName");
            last = str(name, "familyName");
            if (identity.has("image") && identity.get("image").isJsonObject()) {
                avatar = str(identity.getAsJsonObject("image"), "url");
            }
        }
        if (socialId == null) {
            return null;
        }
        for (JsonObject u : list("users")) {
            if ((type + ":" + socialId).equals(str(u, "_social"))) {
                return u;
            }
        }
        JsonObject user = userByEmail(email);
        if (user == null) {
            user = newUser(first, last, email, null);
        }
        user.addProperty("_social", type + ":" + socialId);
        user.addProperty("social_id", socialId);
        if (avatar != null && !avatar.isEmpty()) {
            user.addProperty("avatar_url", avatar);
            user.addProperty("avatar_big_url", avatar);
        }
        return user;
    }

    private JsonObject newUser(String first, String last, String email, String password) {
        JsonObject user = obj("id", ++nextId, "first_name", first == null ? "" : first, "last_name", last == null ? "" : last,
                "email", email, "_password", password, "avatar_url", "~/img/9e9e9e.png", "avatar_big_url", "~/img/9e9e9e-320x320.png");
        db.getAsJsonArray("users").add(user);
        return user;
    }

    private JsonObject logout(Call c) {
        String token = c.f("user_token") != null ? c.f("user_token") : c.q("auth_token");
        if (token != null) {
            tokens().remove(token);
        }
        return coded(200, "Logged out");
    }

    private JsonObject validateSession(Call c) {
        return obj("is_valid", c.user != null, "user_token", c.user != null ? c.q("auth_token") : "");
    }

    private JsonObject register(Call c) {
        String first = c.f("user[first_name]");
        String last = c.f("user[last_name]");
        String email = c.f("user[email]");
        String password = c.form.get("user[password]");
        String error = null;
        if (first == null || first.isEmpty() || last == null || last.isEmpty()) {
            error = "Please fill in your name";
        } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "Please enter a valid e-mail address";
        } else if (password == null || password.length() < 6) {
            error = "The password needs at least 6 characters";
        } else if (!password.equals(c.form.get("user[password_confirmation]"))) {
            error = "The passwords do not match";
        } else if (userByEmail(email) != null) {
            error = "An account with this e-mail already exists";
        }
        if (error != null) {
            c.status = 422;
            return coded(422, error);
        }
        JsonObject user = newUser(first, last, email, password);
        JsonObject answer = account(user, issueToken(user));
        answer.addProperty("message", "Your account was created");
        return answer;
    }

    private JsonObject avatar(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        Media.Part file = c.file("user[avatar]");
        if (file == null || file.data.length == 0) {
            c.status = 422;
            return message("No avatar was sent");
        }
        String url = keep(file);
        c.user.addProperty("avatar_url", url);
        c.user.addProperty("avatar_big_url", url);
        return obj("user_avatar_url", url, "message", "Your picture was updated");
    }

    private JsonObject passwordReset(Call c) {
        if (userByEmail(c.f("email")) == null) {
            c.status = 404;
            return coded(404, "There is no account with this e-mail");
        }
        return coded(201, "We sent the reset instructions to " + c.f("email"));
    }

    private String viewer(Call c) {
        return c.user != null ? "u" + str(c.user, "id") : c.deviceId != null ? "d" + c.deviceId : null;
    }

    private JsonObject smsRequest(Call c) {
        String phone = c.f("phone");
        if (viewer(c) == null) {
            return denied(c);
        }
        if (phone == null || !phone.matches("\\+40\\d{9}")) {
            return coded(422, "Please enter a valid phone number");
        }
        db.getAsJsonObject("sms").addProperty(viewer(c), phone);
        return coded(200, "We sent a code to " + phone);
    }

    /** The code is the last four digits of the phone number the code was asked for. */
    private JsonObject smsConfirm(Call c) {
        String key = viewer(c);
        JsonObject pending = db.getAsJsonObject("sms");
        if (key == null || !pending.has(key)) {
            return coded(422, "Ask for a code first");
        }
        String phone = pending.get(key).getAsString();
        if (!phone.substring(phone.length() - 4).equals(c.f("phone_token"))) {
            return coded(422, "The code is not correct");
        }
        pending.remove(key);
        if (c.user != null) {
            c.user.addProperty("phone", phone);
            c.user.addProperty("is_phone_confirmed", true);
        }
        return coded(200, "Your phone number is confirmed");
    }

    // ---------------------------------------------------------------- settings and home

    private JsonObject appSettings(Call c) {
        JsonObject answer = new JsonObject();
        long since = -1;
        try {
            since = Long.parseLong(c.q("timestamp"));
        } catch (RuntimeException ignored) {
            // no timestamp: everything is sent
        }
        if (since < settingsTime) {
            JsonArray sections = db.getAsJsonArray("menu");
            answer.add("app_menu", wrap("sections", sections.deepCopy()));
            JsonArray homeItems = new JsonArray();
            JsonArray v2 = new JsonArray();
            JsonArray pair = new JsonArray();
            for (JsonElement s : sections) {
                if ("user_section".equals(str(s.getAsJsonObject(), "type"))) {
                    continue;
                }
                for (JsonElement e : s.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    if (homeItems.size() < 5) {
                        homeItems.add(obj("size", homeItems.size() == 0 ? "big" : "small", "title", str(item, "name"),
                                "image", str(item, "image"), "type", str(item, "type"), "filter", str(item, "filter")));
                    }
                    pair.add(obj("type", "simple", "name", str(item, "name"), "image_url", str(item, "image"),
                            "caption", str(s.getAsJsonObject(), "name"),
                            "action", obj("type", str(item, "type"), "value", str(item, "filter"))));
                    if (pair.size() == 2) {
                        v2.add(wrap("items", pair));
                        pair = new JsonArray();
                    }
                }
            }
            if (pair.size() > 0) {
                v2.add(wrap("items", pair));
            }
            answer.add("app_homepage", wrap("items", homeItems));
            answer.add("app_homepage_v2", wrap("sections", v2));
        }
        int unread = 0;
        for (JsonObject n : list("notifications")) {
            String key = notificationViewer(c, str(n, "_origin"));
            if (key != null && visible(n, c) && !marked(key, n, "read") && !marked(key, n, "deleted")) {
                unread++;
            }
        }
        answer.add("unread_notifications", obj("total_notification_size", unread));
        return answer;
    }

    private JsonObject locationTags(Call c) {
        JsonArray countries = new JsonArray();
        JsonArray current = new JsonArray();
        double[] here = coordinates(c.q("lat"), c.q("long"));
        JsonObject nearest = null;
        JsonObject nearestCountry = null;
        for (JsonObject country : list("countries")) {
            JsonObject out = country.deepCopy();
            JsonArray cities = new JsonArray();
            for (JsonElement city : arr(country, "cities")) {
                cities.add(wrap("city", city.deepCopy()));
                if (here != null && (nearest == null || km(here, location(city)) < km(here, location(nearest)))) {
                    nearest = city.getAsJsonObject();
                    nearestCountry = country;
                }
            }
            out.add("cities", cities);
            countries.add(wrap("country", out));
        }
        JsonObject answer = wrap("countries", countries);
        if (nearest != null) {
            JsonObject out = nearestCountry.deepCopy();
            out.remove("cities");
            out.add("city", nearest.deepCopy());
            current.add(wrap("country", out));
            answer.add("current_locations", current);
        }
        return answer;
    }

    private JsonObject home(Call c) {
        JsonArray sections = new JsonArray();
        for (JsonObject s : list("home")) {
            JsonObject out = s.deepCopy();
            String source = str(s, "_list");
            if (source != null) {
                JsonArray items = new JsonArray();
                if (source.equals("featured_places")) {
                    for (JsonObject p : list("places")) {
                        if (bool(p, "_featured") && inTag(c, p)) {
                            items.add(place(p, c, false));
                        }
                    }
                } else {
                    for (JsonObject e : sortedEvents(c, list("events"))) {
                        if (items.size() < 5 && upcoming(e) && inTag(c, e) && (source.equals("events") || bool(e, "_featured"))) {
                            items.add(event(e, c, false));
                        }
                    }
                }
                out.add("items", items);
            }
            sections.add(wrap("section", out));
        }
        return wrap("sections", sections);
    }

    // ---------------------------------------------------------------- scopes and paging

    private static void parseScope(Call c) {
        String scope = c.q("scope");
        if (scope != null) {
            for (String token : scope.split(",")) {
                token = token.trim();
                int space = token.indexOf(' ');
                if (!token.isEmpty()) {
                    c.scope.put(space < 0 ? token : token.substring(0, space), space < 0 ? "" : token.substring(space + 1).trim());
                }
            }
        }
        if (c.q("fields") != null) {
            c.fields.addAll(Arrays.asList(c.q("fields").split(",")));
        }
        for (String key : new String[] {"closest", "with_distance", "within_range"}) {
            if (c.scope.containsKey(key)) {
                String[] parts = c.scope.get(key).split(" ");
                c.origin = parts.length >= 2 ? coordinates(parts[0], parts[1]) : null;
            }
        }
    }

    /** Items of the general lists belong to the device's location tag; outside_tag asks for the others. */
    private boolean inTag(Call c, JsonObject item) {
        int tag = c.device == null ? 0 : num(c.device, "location_tag_id");
        boolean known = false;
        for (JsonObject country : list("countries")) {
            for (JsonElement city : arr(country, "cities")) {
                known |= num(city.getAsJsonObject(), "id") == tag;
            }
        }
        boolean outside = c.scope.containsKey("outside_tag") || (c.fields.contains("pages") && c.path.equals("/places.json"));
        if (!known) {
            return !outside;
        }
        return (num(item, "_tag") == tag) != outside;
    }

    private static boolean explicit(Call c) {
        for (String key : new String[] {"for_profile", "children_of", "with_ids", "for_profile_network", "for_city_card"}) {
            if (c.scope.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> values(String text, String separators) {
        Set<String> set = new HashSet<>();
        if (text != null) {
            for (String v : text.split(separators)) {
                if (!v.trim().isEmpty()) {
                    set.add(v.trim());
                }
            }
        }
        return set;
    }

    /** The s2 text, "key a|b,key2 c": every key must match one of its values. */
    private static boolean matchesFilters(Call c, JsonObject item) {
        for (String group : values(c.q("s2"), ",")) {
            int space = group.indexOf(' ');
            if (space < 0) {
                continue;
            }
            String key = group.substring(0, space);
            Set<String> wanted = values(group.substring(space + 1), "\\|");
            Set<String> have = new HashSet<>();
            JsonObject filters = item.has("_filters") ? item.getAsJsonObject("_filters") : new JsonObject();
            for (JsonElement v : arr(filters, key)) {
                have.add(v.getAsString());
            }
            if (str(item, key) != null) {
                have.add(str(item, key));
            }
            have.retainAll(wanted);
            if (have.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private JsonObject page(Call c, String key, List<? extends JsonElement> items) {
        int size = num(c.query, "per_page") > 0 ? num(c.query, "per_page")
                : num(c.query, "limit") > 0 ? num(c.query, "limit") : num(db, "page_size");
        int page = Math.max(1, num(c.query, "page"));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            slice.add(items.get(i));
        }
        if (c.fields.contains("ads") && page == 1 && slice.size() > 0) {
            List<JsonObject> ads = list("ads");
            JsonArray withAds = new JsonArray();
            for (int i = 0; i < slice.size(); i++) {
                if (i == Math.min(2, slice.size() - 1) && !ads.isEmpty()) {
                    withAds.add(wrap("ad", ads.get(0).deepCopy()));
                }
                withAds.add(slice.get(i));
            }
            slice = withAds;
        }
        JsonObject answer = wrap(key, slice);
        answer.addProperty("total_pages", (items.size() + size - 1) / size);
        return answer;
    }

    // ---------------------------------------------------------------- places

    private static String kind(JsonObject p) {
        return str(p, "_kind") == null ? "place" : str(p, "_kind");
    }

    private JsonObject placeList(Call c, boolean map) {
        Set<String> types = values(c.scope.get("of_type"), "\\|");
        Set<String> ids = values(c.scope.get("with_ids"), "[ |]");
        double[] bounds = null;
        if (c.scope.containsKey("in_bounds")) {
            String[] b = c.scope.get("in_bounds").split(" ");
            bounds = b.length >= 4 ? new double[] {dbl(b[0]), dbl(b[1]), dbl(b[2]), dbl(b[3])} : null;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : list("places")) {
            Set<String> placeTypes = new HashSet<>();
            arr(p, "_types").forEach(t -> placeTypes.add(t.getAsString()));
            JsonObject location = p.getAsJsonObject("location");
            boolean ok = types.isEmpty() ? explicit(c) || map || kind(p).equals("place") : !java.util.Collections.disjoint(types, placeTypes);
            ok &= !c.scope.containsKey("for_profile_network") || hasValue(p, "_groups", c.scope.get("for_profile_network"));
            ok &= !c.scope.containsKey("for_city_card") || c.scope.get("for_city_card").equals(str(p, "_city_card"));
            ok &= ids.isEmpty() || ids.contains(str(p, "id"));
            ok &= !(c.scope.containsKey("featured") || c.scope.containsKey("most_featured")) || bool(p, "_featured");
            ok &= !c.scope.containsKey("with_attribute") || hasAttribute(p, c.scope.get("with_attribute"));
            ok &= !c.scope.containsKey("by_menu") || db.getAsJsonObject("menus").has(str(p, "id"));
            ok &= !c.scope.containsKey("by_price_list") || db.getAsJsonObject("price_lists").has(str(p, "id"));
            ok &= !c.scope.containsKey("by_promotion") || !activeOffers(str(p, "id")).isEmpty();
            ok &= matchesFilters(c, p) && (explicit(c) || map || inTag(c, p));
            if (map) {
                ok &= location != null && Set.of("place", "webcam", "page_destination", "taxi").contains(kind(p)) && (bounds == null || (num2(location, "lat") >= bounds[0]
                        && num2(location, "lat") <= bounds[2] && num2(location, "long") >= bounds[1] && num2(location, "long") <= bounds[3]));
            }
            if (c.scope.containsKey("within_range") && c.origin != null) {
                String[] parts = c.scope.get("within_range").split(" ");
                ok &= location != null && km(c.origin, location) <= (parts.length > 2 ? dbl(parts[2]) : 15);
            }
            if (ok) {
                found.add(p);
            }
        }
        double[] from = c.origin;
        if (from == null && c.scope.containsKey("closest")) {
            from = cityCenter(c);
        }
        if (from != null) {
            double[] origin = from;
            found.sort(Comparator.comparingDouble(p -> p.has("location") ? km(origin, p.getAsJsonObject("location")) : 1e9));
        } else if (c.scope.containsKey("by_rating")) {
            found.sort(Comparator.comparingDouble(p -> -average("place:" + str(p, "id"))));
        } else if (c.scope.containsKey("by_created_at")) {
            found.sort(Comparator.comparingLong(p -> -millis(str(p, "_created"))));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : found) {
            out.add(wrap("place", place(p, c, false)));
        }
        if (map) {
            return wrap("places", toArray(out));
        }
        JsonObject answer = page(c, "places", out);
        if (c.fields.contains("featured") && num(c.query, "page") <= 1) {
            JsonArray featured = new JsonArray();
            for (JsonObject p : found) {
                if (bool(p, "_featured")) {
                    featured.add(wrap("place", place(p, c, false)));
                }
            }
            answer.add("featured_places", featured);
        }
        if (c.fields.contains("filters")) {
            JsonArray filters = db.getAsJsonArray("place_filters").deepCopy();
            markSelected(c, filters);
            answer.add("filter_bar", obj("filters", filters, "sorts", db.get("place_sorts").deepCopy()));
        }
        return answer;
    }

    private static void markSelected(Call c, JsonArray filters) {
        Map<String, Set<String>> chosen = new HashMap<>();
        for (String group : values(c.q("s2"), ",")) {
            int space = group.indexOf(' ');
            if (space > 0) {
                chosen.put(group.substring(0, space), values(group.substring(space + 1), "\\|"));
            }
        }
        for (JsonElement f : filters) {
            Set<String> selected = chosen.getOrDefault(str(f.getAsJsonObject(), "key"), new HashSet<>());
            for (JsonElement o : arr(f.getAsJsonObject(), "options")) {
                o.getAsJsonObject().addProperty("selected", selected.contains(str(o.getAsJsonObject(), "filter")));
            }
        }
    }

    private double[] cityCenter(Call c) {
        int tag = c.device == null ? 0 : num(c.device, "location_tag_id");
        JsonObject first = null;
        for (JsonObject country : list("countries")) {
            for (JsonElement city : arr(country, "cities")) {
                JsonObject location = city.getAsJsonObject().getAsJsonObject("location");
                if (first == null || num(city.getAsJsonObject(), "id") == tag) {
                    first = location;
                }
            }
        }
        return first == null ? null : new double[] {num2(first, "lat"), num2(first, "long")};
    }

    private static boolean hasAttribute(JsonObject p, String key) {
        for (JsonElement a : arr(p, "attributes")) {
            if (key.equals(str(a.getAsJsonObject(), "key"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject placeRef(String id, Call c) {
        JsonObject p = find("places", id);
        return p == null ? null : place(p, c, false);
    }

    private JsonObject place(JsonObject p, Call c, boolean full) {
        JsonObject o = p.deepCopy();
        String id = str(p, "id");
        o.add("action", obj("type", kind(p), "value", id));
        o.add("ratings", summary("place:" + id, c));
        o.add("subscription", subscription(c, "place", id));
        o.addProperty("active_subscriptions_count", followers("place", id).size());
        if (c.origin != null && p.has("location")) {
            o.addProperty("distance_in_km_from_user_location", String.format(Locale.ROOT, "%.1f", km(c.origin, p.getAsJsonObject("location"))));
        }
        hours(p, o);
        int events = 0;
        for (JsonObject e : list("events")) {
            events += upcoming(e) && (id.equals(str(e, "_host")) || id.equals(str(e, "_organizer"))) ? 1 : 0;
        }
        int menus = 0;
        for (JsonObject d : list("daily_menus")) {
            menus += id.equals(str(d, "_place")) && num(d, "_day") >= 0 ? 1 : 0;
        }
        int boards = 0;
        for (JsonObject b : list("boards")) {
            boards += hasItem(b, "place", id) ? 1 : 0;
        }
        o.addProperty("upcoming_events_count", events);
        o.addProperty("has_events", events > 0);
        o.addProperty("active_offers_count", activeOffers(id).size());
        o.addProperty("has_offers", !activeOffers(id).isEmpty());
        o.addProperty("daily_menu_count", menus);
        o.addProperty("boards_count", boards);
        o.addProperty("menu_product_count", products(db.getAsJsonObject("menus").getAsJsonObject(id)));
        o.addProperty("has_menu", db.getAsJsonObject("menus").has(id));
        o.addProperty("price_list_count", products(db.getAsJsonObject("price_lists").getAsJsonObject(id)));
        o.addProperty("has_price_list", db.getAsJsonObject("price_lists").has(id));
        if (p.has("_path")) {
            List<double[]> points = new ArrayList<>();
            for (JsonElement point : arr(p, "_path")) {
                points.add(new double[] {point.getAsJsonArray().get(0).getAsDouble(), point.getAsJsonArray().get(1).getAsDouble()});
            }
            o.addProperty("pkey", Media.polyline(points));
        }
        if (!full) {
            return o;
        }
        JsonArray followerUsers = new JsonArray();
        for (String viewer : followers("place", id)) {
            JsonObject u = viewer.startsWith("u") ? userById(viewer.substring(1)) : null;
            if (u != null && followerUsers.size() < 6) {
                followerUsers.add(user(u, c, false));
            }
        }
        o.add("follower_users", followerUsers);
        if (p.has("_owners")) {
            JsonArray owners = new JsonArray();
            arr(p, "_owners").forEach(u -> owners.add(user(userById(u.getAsString()), c, false)));
            o.add("owners", obj("redeem_account_url", "~/pages/claim?place=" + id, "users", owners,
                    "access_profile", obj("url", "~/pages/manage?place=" + id, "is_mine", owns(c, p))));
        }
        if (p.has("_networks")) {
            JsonArray networks = new JsonArray();
            for (JsonElement n : arr(p, "_networks")) {
                networks.add(n.isJsonObject() ? n.deepCopy() : placeRef(n.getAsString(), c));
            }
            o.add("networks", networks);
        }
        if (p.has("_linked")) {
            JsonArray linked = new JsonArray();
            for (JsonElement g : arr(p, "_linked")) {
                JsonArray profiles = new JsonArray();
                for (JsonElement ref : arr(g.getAsJsonObject(), "ids")) {
                    JsonObject other = find("places", ref.getAsString());
                    profiles.add(obj("name", str(other, "name"), "logo_url", str(other, "logo_url"),
                            "cover_url", str(other, "cover_url"), "action", obj("type", kind(other), "value", str(other, "id"))));
                }
                linked.add(obj("label", str(g.getAsJsonObject(), "label"), "profiles", profiles));
            }
            o.add("linked_profiles", linked);
        }
        if (p.has("_city_card")) {
            o.add("city_card", find("city_cards", str(p, "_city_card")).deepCopy());
        }
        if (p.has("_sections")) {
            JsonArray sections = new JsonArray();
            for (JsonElement s : arr(p, "_sections")) {
                JsonObject section = s.getAsJsonObject().deepCopy();
                String type = str(section, "type");
                JsonArray items = new JsonArray();
                for (JsonElement ref : arr(s.getAsJsonObject(), "_ids")) {
                    String key = ref.getAsString();
                    if (type.equals("place_list")) items.add(wrap("place", placeRef(key, c)));
                    if (type.equals("event_list")) items.add(wrap("event", event(find("events", key), c, false)));
                    if (type.equals("offer_list")) items.add(wrap("offer", offer(find("offers", key), c, false)));
                    if (type.equals("board_list")) items.add(board(find("boards", key), c, false, null));
                }
                if (type.endsWith("_list")) {
                    section.add(type.substring(0, type.length() - 5) + "s", items);
                }
                sections.add(wrap("profile_section", section));
            }
            o.add("profile_sections", sections);
        }
        return o;
    }

    private static int products(JsonObject menu) {
        int count = 0;
        if (menu != null) {
            for (JsonElement category : arr(menu, "category")) {
                JsonObject inner = category.getAsJsonObject().getAsJsonObject("category");
                count += arr(inner, "products").size() + arr(inner, "price_list").size();
            }
        }
        return count;
    }

    /** business_hours for each weekday, today's hours and whether the place is open now. */
    private static void hours(JsonObject p, JsonObject o) {
        JsonArray week = arr(p, "_hours");
        if (week.size() != 7) {
            return;
        }
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        LocalDateTime now = LocalDateTime.now();
        int today = now.getDayOfWeek().getValue() - 1;
        JsonArray all = new JsonArray();
        boolean open = false;
        for (int d = 0; d < 7; d++) {
            JsonArray ranges = new JsonArray();
            for (String range : values(week.get(d).getAsString(), ",")) {
                String[] ends = range.split("-");
                JsonArray pair = new JsonArray();
                pair.add(ends[0]);
                pair.add(ends[1]);
                ranges.add(pair);
                LocalTime from = LocalTime.parse(ends[0]);
                LocalTime to = LocalTime.parse(ends[1]);
                LocalTime t = now.toLocalTime();
                if (d == today) {
                    open |= to.isAfter(from) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to);
                }
            }
            all.add(obj("label", days[d], "values", ranges));
        }
        o.add("business_hours", all);
        o.add("today_business_hours", all.get(today).deepCopy());
        o.addProperty("is_open", open);
    }

    private boolean owns(Call c, JsonObject p) {
        return c.user != null && hasValue(p, "_owners", str(c.user, "id"));
    }

    private JsonObject addPlace(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        String name = c.f("profile[name]");
        double[] at = coordinates(c.f("location[lat]"), c.f("location[long]"));
        if (name == null || name.isEmpty() || c.f("profile_types") == null || at == null) {
            c.status = 422;
            return message("Please fill in the name, the type and the address");
        }
        String id = String.valueOf(++nextId);
        JsonObject p = obj("id", id, "_kind", "place", "_created", now(), "_submitted_by", num(c.user, "id"),
                "_tag", c.device == null ? 1 : Math.max(1, num(c.device, "location_tag_id")),
                "name", name, "category", c.f("profile_types"), "description", c.f("profile[description]"),
                "location", obj("lat", at[0], "long", at[1], "address", c.f("location[address]")),
                "can_have_followers", true, "dornevik_page_url", "~/pages/place-" + id);
        p.add("_types", toArray(List.of(new JsonPrimitive(c.f("profile_types")))));
        if ("true".equals(c.f("manage_profile"))) {
            p.add("_owners", toArray(List.of(new JsonPrimitive(num(c.user, "id")))));
        }
        JsonArray contacts = new JsonArray();
        for (String type : new String[] {"phone", "website_url", "facebook_url", "contact_email"}) {
            String value = c.f("profile[" + type + "]");
            if (value != null && !value.isEmpty()) {
                contacts.add(obj("type", type, "label", value, "value", value));
            }
        }
        p.add("contact_details", contacts);
        Media.Part logo = c.file("profile[logo]");
        p.addProperty("logo_url", logo != null ? keep(logo) : "~/img/9e9e9e.png");
        JsonArray gallery = new JsonArray();
        for (Media.Part part : c.files) {
            if (part.name.equals("photo_gallery[]")) {
                String url = keep(part);
                gallery.add(obj("original", url, "thumb", url));
            }
        }
        p.add("gallery", gallery);
        if (gallery.size() > 0) {
            p.addProperty("cover_url", str(gallery.get(0).getAsJsonObject(), "original"));
        }
        db.getAsJsonArray("places").add(p);
        return obj("id", id, "message", "Thank you! The place was added.");
    }

    // ---------------------------------------------------------------- events

    /** The event's date ranges: its upcoming_dates source when it has one, else start_at..end_at. */
    private static List<String[]> ranges(JsonObject e) {
        List<String[]> out = new ArrayList<>();
        if (e.has("_dates")) {
            for (JsonElement d : arr(e, "_dates")) {
                out.add(new String[] {d.getAsJsonArray().get(0).getAsString(), d.getAsJsonArray().get(1).getAsString()});
            }
        } else {
            out.add(new String[] {str(e, "start_at"), str(e, "end_at") != null ? str(e, "end_at") : str(e, "start_at")});
        }
        return out;
    }

    private static String[] currentRange(JsonObject e) {
        List<String[]> all = ranges(e);
        for (String[] r : all) {
            if (millis(r[1]) >= System.currentTimeMillis()) {
                return r;
            }
        }
        return all.get(all.size() - 1);
    }

    private static boolean upcoming(JsonObject e) {
        return millis(currentRange(e)[1]) >= System.currentTimeMillis();
    }

    private static boolean overlaps(JsonObject e, long from, long to) {
        for (String[] r : ranges(e)) {
            if (millis(r[0]) < to && millis(r[1]) >= from) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> sortedEvents(Call c, List<JsonObject> events) {
        List<JsonObject> out = new ArrayList<>(events);
        out.sort(Comparator.comparingLong(e -> millis(currentRange(e)[0])));
        if ("past".equals(active(c))) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    private static String active(Call c) {
        for (String key : new String[] {"upcoming", "past", "active"}) {
            if (c.scope.containsKey(key)) {
                return key;
            }
        }
        return null;
    }

    private JsonObject eventList(Call c) {
        Set<String> types = values(c.scope.get("of_type"), "\\|");
        Set<String> ids = values(c.scope.get("with_ids"), "[ |]");
        long now = System.currentTimeMillis();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : list("events")) {
            String id = str(e, "id");
            boolean ok = types.isEmpty() || types.contains(str(e, "_type"));
            ok &= !c.scope.containsKey("for_profile") || c.scope.get("for_profile").equals(str(e, "_host"))
                    || c.scope.get("for_profile").equals(str(e, "_organizer"));
            ok &= !c.scope.containsKey("children_of") || c.scope.get("children_of").equals(str(e, "parent_id"));
            ok &= ids.isEmpty() || ids.contains(id);
            ok &= !(c.scope.containsKey("featured") || c.scope.containsKey("most_featured")) || bool(e, "_featured");
            if (c.scope.containsKey("on_day")) {
                String[] d = c.scope.get("on_day").split("-");
                LocalDate day = LocalDate.of(num3(d, 2), num3(d, 0), num3(d, 1));
                ok &= overlaps(e, day.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
                        day.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
            }
            if (c.scope.containsKey("on_month")) {
                String[] m = c.scope.get("on_month").split("-");
                LocalDate first = LocalDate.of(num3(m, 1), num3(m, 0), 1);
                ok &= overlaps(e, first.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
                        first.plusMonths(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
            }
            String active = active(c);
            if ("upcoming".equals(active)) ok &= upcoming(e);
            if ("past".equals(active)) ok &= !upcoming(e);
            if ("active".equals(active)) ok &= overlaps(e, now, now + 1);
            ok &= explicit(c) || inTag(c, e);
            if (ok) {
                found.add(e);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : sortedEvents(c, found)) {
            out.add(wrap("event", event(e, c, false)));
        }
        JsonObject answer = page(c, "events", out);
        JsonArray filters = new JsonArray();
        filters.add(obj("name", "All events", "key", ""));
        for (JsonObject type : list("event_types")) {
            filters.add(type.deepCopy());
        }
        answer.add("filter_bar", wrap("filters", filters));
        return answer;
    }

    private JsonObject eventTypes() {
        JsonArray types = new JsonArray();
        for (JsonObject type : list("event_types")) {
            types.add(wrap("event_type", type.deepCopy()));
        }
        return wrap("event_types", types);
    }

    private JsonObject event(JsonObject e, Call c, boolean full) {
        JsonObject o = e.deepCopy();
        String id = str(e, "id");
        String[] range = currentRange(e);
        o.addProperty("start_at", range[0]);
        o.addProperty("end_at", range[1]);
        if (e.has("_dates")) {
            JsonArray dates = new JsonArray();
            for (String[] r : ranges(e)) {
                if (millis(r[1]) >= System.currentTimeMillis()) {
                    dates.add(obj("start_at", r[0], "end_at", r[1]));
                }
            }
            o.add("upcoming_dates", dates);
        }
        for (JsonObject type : list("event_types")) {
            if (str(type, "key").equals(str(e, "_type"))) {
                o.addProperty("event_type_name_label", str(type, "name"));
            }
        }
        o.add("action", obj("type", "event", "value", id));
        JsonObject host = placeRef(str(e, "_host"), c);
        if (host != null) {
            o.add("host", host);
            if (!e.has("location") && host.has("location")) {
                o.add("location", host.get("location").deepCopy());
            }
        }
        if (placeRef(str(e, "_organizer"), c) != null) {
            o.add("organizer", placeRef(str(e, "_organizer"), c));
        }
        JsonObject parent = find("events", str(e, "parent_id"));
        if (parent != null) {
            o.add("parent", obj("name", str(parent, "name")));
        }
        int children = 0;
        for (JsonObject other : list("events")) {
            children += id.equals(str(other, "parent_id")) ? 1 : 0;
        }
        o.addProperty("subevents_count", children);
        JsonObject subscription = subscription(c, "event", id);
        o.add("subscription", subscription);
        o.addProperty("has_reminder", bool(subscription, "is_subscribed"));
        return o;
    }

    private JsonObject addEvent(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        String name = c.f("event[name]");
        String start = c.f("event_dates[start_at]");
        String end = c.f("event_dates[end_at]");
        boolean knownType = false;
        for (JsonObject type : list("event_types")) {
            knownType |= str(type, "key").equals(c.f("event_types"));
        }
        if (name == null || name.isEmpty() || millis(start) == Long.MIN_VALUE || millis(end) == Long.MIN_VALUE || !knownType) {
            c.status = 422;
            return message("Please fill in the name, the type and the dates");
        }
        String id = String.valueOf(++nextId);
        JsonObject e = obj("id", id, "_type", c.f("event_types"), "_organizer", c.f("event_organizer_id"),
                "_host", c.f("host_id") != null ? c.f("host_id") : c.f("event_organizer_id"), "_submitted_by", num(c.user, "id"),
                "_tag", c.device == null ? 1 : Math.max(1, num(c.device, "location_tag_id")),
                "name", name, "description", c.f("event[description]"), "start_at", start.substring(0, Math.min(19, start.length())), "end_at", end.substring(0, Math.min(19, end.length())),
                "dornevik_website_url", "~/pages/event-" + id);
        double[] at = coordinates(c.f("location[lat]"), c.f("location[long]"));
        if (at != null) {
            e.add("location", obj("lat", at[0], "long", at[1], "address", c.f("location[address]")));
        }
        Media.Part avatar = c.file("event[avatar]");
        String image = avatar != null ? keep(avatar) : "~/img/9575cd.png";
        e.addProperty("logo_url", image);
        e.addProperty("cover_url", image);
        db.getAsJsonArray("events").add(e);
        return obj("id", id, "message", "Thank you! The event was added.");
    }

    // ---------------------------------------------------------------- offers, menus, articles

    private List<JsonObject> activeOffers(String placeId) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject o : list("offers")) {
            if (placeId.equals(str(o, "_place")) && millis(str(o, "start_at")) <= now && millis(str(o, "end_at")) >= now) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject offerList(Call c, String placeId) {
        Set<String> types = values(c.scope.get("of_type"), "\\|");
        long now = System.currentTimeMillis();
        String profile = placeId != null ? placeId : c.scope.get("for_profile");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list("offers")) {
            boolean ok = types.isEmpty() || types.contains(str(o, "type"));
            ok &= profile == null || profile.equals(str(o, "_place"));
            String active = active(c);
            if ("active".equals(active) || "upcoming".equals(active)) ok &= millis(str(o, "end_at")) >= now && millis(str(o, "start_at")) <= now;
            if ("past".equals(active)) ok &= millis(str(o, "end_at")) < now;
            ok &= matchesFilters(c, o) && (profile != null || inTag(c, find("places", str(o, "_place"))));
            if (ok) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingLong(o -> -millis(str(o, "start_at"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : found) {
            out.add(wrap("offer", offer(o, c, false)));
        }
        JsonObject answer = page(c, "offers", out);
        if (c.fields.contains("filters")) {
            JsonArray filters = db.getAsJsonArray("offer_filters").deepCopy();
            markSelected(c, filters);
            answer.add("filter_bar", wrap("filters", filters));
        }
        return answer;
    }

    private JsonObject offer(JsonObject of, Call c, boolean full) {
        JsonObject o = of.deepCopy();
        String id = str(of, "id");
        JsonObject place = placeRef(str(of, "_place"), c);
        o.add("place", place);
        o.add("action", obj("type", "offer", "value", id));
        o.add("subscription", subscription(c, "offer", id));
        o.add("call_to_action", obj("type", "place", "filter", str(of, "_place"), "label", "See " + str(place, "name")));
        if (full) {
            JsonArray related = new JsonArray();
            for (JsonObject other : activeOffers(str(of, "_place"))) {
                if (!id.equals(str(other, "id"))) {
                    related.add(wrap("related_offer", offer(other, c, false)));
                }
            }
            o.add("related_offers", related);
        }
        return o;
    }

    private JsonObject dailyMenus(Call c) {
        String profile = c.scope.get("for_profile");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : list("daily_menus")) {
            if (num(d, "_day") >= 0 && (profile == null ? inTag(c, find("places", str(d, "_place"))) : profile.equals(str(d, "_place")))) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparingInt(d -> num(d, "_day")));
        JsonObject paged = page(c, "daily_menus", found);
        JsonArray days = new JsonArray();
        JsonObject day = null;
        for (JsonElement d : paged.getAsJsonArray("daily_menus")) {
            String date = LocalDate.now(ZoneOffset.UTC).plusDays(num(d.getAsJsonObject(), "_day")).toString();
            if (day == null || !date.equals(str(day, "date"))) {
                day = obj("date", date, "menus", new JsonArray());
                days.add(day);
            }
            day.getAsJsonArray("menus").add(dailyMenu(d.getAsJsonObject(), c));
        }
        paged.add("daily_menus", days);
        return paged;
    }

    private JsonObject dailyMenu(JsonObject d, Call c) {
        JsonObject o = d.deepCopy();
        o.addProperty("start_at", "@" + num(d, "_day") + "T11:00");
        o.add("profile", placeRef(str(d, "_place"), c));
        o.add("action", obj("type", "daily_menu", "value", str(d, "id")));
        return o;
    }

    private JsonObject articleList(Call c) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : list("articles")) {
            if (!c.scope.containsKey("for_source") || c.scope.get("for_source").equals(str(a, "_source"))) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingLong(a -> -millis(str(a, "published_at"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : found) {
            out.add(wrap("article", article(a, c)));
        }
        return page(c, "articles", out);
    }

    private JsonObject article(JsonObject a, Call c) {
        JsonObject o = a.deepCopy();
        o.addProperty("source_name", str(find("sources", str(a, "_source")), "name"));
        o.add("ratings", summary("article:" + str(a, "id"), c));
        o.add("action", obj("type", "article", "value", str(a, "id")));
        return o;
    }

    // ---------------------------------------------------------------- search

    private JsonObject search(Call c) {
        String text = c.q("q") == null ? "" : c.q("q").trim().toLowerCase(Locale.ROOT);
        Set<String> types = values(c.q("types"), "\\|");
        JsonObject answer = new JsonObject();
        JsonArray places = new JsonArray();
        JsonArray events = new JsonArray();
        JsonArray offers = new JsonArray();
        JsonArray menus = new JsonArray();
        JsonArray prices = new JsonArray();
        JsonArray users = new JsonArray();
        if (!text.isEmpty()) {
            for (JsonObject p : list("places")) {
                if (types.contains("places") && matches(text, p, "name", "category", "description")) {
                    JsonObject o = place(p, c, false);
                    o.addProperty("uid", str(p, "id"));
                    o.addProperty("content_type", "place");
                    o.addProperty("image_url", str(p, "logo_url"));
                    places.add(wrap("place", o));
                }
                searchMenu(text, types.contains("menus"), p, "menus", "menu", "products", "product", menus);
                searchMenu(text, types.contains("price_list"), p, "price_lists", "price_list", "price_list", "price_list", prices);
            }
            for (JsonObject e : list("events")) {
                if (types.contains("events") && matches(text, e, "name", "description")) {
                    JsonObject o = event(e, c, false);
                    o.addProperty("uid", str(e, "id"));
                    o.addProperty("content_type", "event");
                    o.addProperty("image_url", str(e, "logo_url"));
                    events.add(wrap("event", o));
                }
            }
            for (JsonObject of : list("offers")) {
                if (types.contains("offers") && matches(text, of, "name", "description")) {
                    JsonObject o = offer(of, c, false);
                    o.addProperty("place_id", str(of, "_place"));
                    o.addProperty("place_name", str(o.getAsJsonObject("place"), "name"));
                    o.addProperty("content_type", "offer");
                    o.addProperty("image_url", str(of, "photo_url"));
                    offers.add(wrap("offer", o));
                }
            }
            for (JsonObject u : list("users")) {
                if (types.contains("users") && matches(text, u, "first_name", "last_name")) {
                    JsonObject o = user(u, c, false);
                    o.addProperty("content_type", "user");
                    o.addProperty("image_url", str(u, "avatar_url"));
                    users.add(wrap("user", o));
                }
            }
        }
        answer.add("place", places);
        answer.add("events", events);
        answer.add("offers", offers);
        answer.add("menu", menus);
        answer.add("price_list", prices);
        answer.add("user", users);
        return answer;
    }

    private void searchMenu(String text, boolean wanted, JsonObject p, String store, String type, String listKey, String itemKey, JsonArray out) {
        JsonObject menu = db.getAsJsonObject(store).getAsJsonObject(str(p, "id"));
        if (!wanted || menu == null) {
            return;
        }
        for (JsonElement category : arr(menu, "category")) {
            for (JsonElement entry : arr(category.getAsJsonObject().getAsJsonObject("category"), listKey)) {
                JsonObject item = entry.getAsJsonObject().getAsJsonObject(itemKey);
                if (matches(text, item, "name", "description")) {
                    out.add(wrap(type, obj("id", str(p, "id"), "name", str(item, "name"), "content_type", type,
                            "place_id", str(p, "id"), "place_name", str(p, "name"),
                            "image_url", str(item, "photo_url") != null ? str(item, "photo_url") : str(p, "logo_url"),
                            "action", obj("type", type, "value", str(p, "id")))));
                }
            }
        }
    }

    private static boolean matches(String text, JsonObject item, String... keys) {
        for (String key : keys) {
            if (str(item, key) != null && str(item, key).toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- ratings

    private String target(Call c) {
        String kind = c.args[0].equals("profiles") ? "place" : c.args[0].equals("articles") ? "article" : null;
        if (kind == null || find(kind.equals("place") ? "places" : "articles", c.args[1]) == null) {
            return null;
        }
        return kind + ":" + c.args[1];
    }

    private List<JsonObject> reviews(String target, String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : list("ratings")) {
            if ((target == null ? str(r, "_target").startsWith("place:") : target.equals(str(r, "_target")))
                    && (parent == null ? !r.has("_parent") : parent.equals(str(r, "_parent")))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong(r -> -millis(str(r, "created_at"))));
        return out;
    }

    private JsonObject review(JsonObject r, Call c, boolean withPlace) {
        JsonObject o = r.deepCopy();
        JsonObject author = userById(str(r, "_user"));
        if (author != null) {
            o.add("user", user(author, c, false));
        }
        JsonArray replies = new JsonArray();
        for (JsonObject reply : reviews(str(r, "_target"), str(r, "id"))) {
            replies.add(wrap("reply", review(reply, c, false)));
        }
        o.add("replies", replies);
        if (withPlace && str(r, "_target").startsWith("place:")) {
            o.add("place", placeRef(str(r, "_target").substring(6), c));
        }
        return o;
    }

    private double average(String target) {
        double sum = 0;
        int count = 0;
        for (JsonObject r : reviews(target, null)) {
            if (num(r, "rating") > 0) {
                sum += num(r, "rating");
                count++;
            }
        }
        return count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
    }

    private JsonObject summary(String target, Call c) {
        List<JsonObject> all = reviews(target, null);
        JsonArray recent = new JsonArray();
        boolean voted = false;
        for (JsonObject r : all) {
            voted |= c.user != null && str(c.user, "id").equals(str(r, "_user"));
            if (recent.size() < 3) {
                recent.add(review(r, c, false));
            }
        }
        JsonObject place = target.startsWith("place:") ? find("places", target.substring(6)) : null;
        return obj("average", average(target), "count", all.size(), "current_user_has_voted", voted,
                "can_reply", place != null && owns(c, place), "most_recent", recent);
    }

    private JsonObject ratingList(Call c, String target) {
        if (c.args != null && c.args.length > 1 && target == null) {
            return null;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reviews(target, null)) {
            out.add(wrap("rating", review(r, c, target == null)));
        }
        return page(c, "ratings", out);
    }

    private JsonObject ownReview(Call c, String target) {
        for (JsonObject r : reviews(target, null)) {
            if (str(c.user, "id").equals(str(r, "_user"))) {
                return r;
            }
        }
        return null;
    }

    private JsonObject rate(Call c, String target, boolean edit) {
        if (target == null) {
            return null;
        }
        if (c.user == null) {
            return denied(c);
        }
        String parent = c.f("rating[parent_id]");
        boolean isPlace = target.startsWith("place:");
        JsonObject r = parent == null ? ownReview(c, target) : null;
        if (parent != null && find("ratings", parent) == null) {
            c.status = 404;
            return message("The review does not exist");
        }
        int stars = num(c.form, "rating[rating]");
        if (parent == null && isPlace && (stars < 1 || stars > 5)) {
            c.status = 422;
            return message("Please give one to five stars");
        }
        if (r == null) {
            if (edit) {
                c.status = 404;
                return message("There is no rating to change");
            }
            r = obj("id", ++nextId, "_target", target, "_user", num(c.user, "id"), "_parent", parent == null ? null : num(c.form, "rating[parent_id]"));
            db.getAsJsonArray("ratings").add(r);
        }
        r.addProperty("created_at", now());
        r.addProperty("comment", c.f("rating[comment]"));
        if (parent == null && isPlace) {
            r.addProperty("rating", stars);
            r.addProperty("title", c.f("rating[title]"));
        }
        JsonObject answer = wrap("rating", review(r, c, false));
        answer.addProperty("message", "Thank you for your review");
        return answer;
    }

    private JsonObject ownRating(Call c, String target) {
        if (target == null) {
            return null;
        }
        JsonObject r = c.user == null ? null : ownReview(c, target);
        if (r == null) {
            c.status = 404;
            return message("You have not rated this yet");
        }
        return wrap("rating", review(r, c, false));
    }

    private JsonObject deleteRating(Call c, String target, String id) {
        JsonObject r = find("ratings", id);
        if (target == null || r == null || !target.equals(str(r, "_target"))) {
            return null;
        }
        JsonObject place = target.startsWith("place:") ? find("places", target.substring(6)) : null;
        if (c.user == null || !(str(c.user, "id").equals(str(r, "_user")) || (place != null && owns(c, place)))) {
            return denied(c);
        }
        JsonArray kept = new JsonArray();
        for (JsonObject other : list("ratings")) {
            if (!other.equals(r) && !id.equals(str(other, "_parent"))) {
                kept.add(other);
            }
        }
        db.add("ratings", kept);
        return message("The review was deleted");
    }

    // ---------------------------------------------------------------- boards

    private static boolean hasItem(JsonObject board, String kind, String ref) {
        for (JsonElement item : arr(board, "_items")) {
            if (kind.equals(str(item.getAsJsonObject(), "kind")) && ref.equals(str(item.getAsJsonObject(), "ref"))) {
                return true;
            }
        }
        return false;
    }

    /** The item named by profile_uid, event_uid or place_offer_id, as {kind, ref}. */
    private static String[] itemOf(Map<String, String> params) {
        if (params.get("profile_uid") != null) return new String[] {"place", params.get("profile_uid")};
        if (params.get("event_uid") != null) return new String[] {"event", params.get("event_uid")};
        if (params.get("place_offer_id") != null) return new String[] {"offer", params.get("place_offer_id")};
        return null;
    }

    private JsonObject itemContent(String kind, String ref, Call c) {
        JsonObject item = find(kind.equals("place") ? "places" : kind + "s", ref);
        if (item == null) {
            return null;
        }
        return kind.equals("place") ? place(item, c, false) : kind.equals("event") ? event(item, c, false) : offer(item, c, false);
    }

    private JsonObject board(JsonObject b, Call c, boolean items, String[] target) {
        String id = str(b, "id");
        JsonObject owner = userById(str(b, "_user"));
        JsonObject o = obj("id", num(b, "id"), "name", str(b, "name"), "description", str(b, "description"),
                "dornevik_page_url", "~/pages/board-" + id, "is_mine", c.user != null && str(c.user, "id").equals(str(b, "_user")),
                "user", owner == null ? null : user(owner, c, false), "action", obj("type", "board", "value", id));
        JsonArray gallery = new JsonArray();
        JsonArray entries = new JsonArray();
        for (JsonElement e : arr(b, "_items")) {
            JsonObject entry = e.getAsJsonObject();
            String kind = str(entry, "kind");
            JsonObject content = itemContent(kind, str(entry, "ref"), c);
            if (content == null) {
                continue;
            }
            String image = str(content, kind.equals("offer") ? "photo_url" : "logo_url");
            if (image != null && gallery.size() < 4) {
                gallery.add(image);
            }
            JsonObject boardItem = obj("id", num(entry, "id"));
            boardItem.add(kind, content);
            entries.add(wrap("board_item", boardItem));
        }
        o.addProperty("board_items_count", entries.size());
        o.addProperty("image_url", gallery.size() > 0 ? gallery.get(0).getAsString() : "~/img/bdbdbd.png");
        o.add("image_gallery", gallery);
        if (items) {
            o.add("board_items", entries);
        }
        if (target != null) {
            o.addProperty("item_in_board", hasItem(b, target[0], target[1]));
        }
        return o;
    }

    private interface BoardTest {
        boolean test(JsonObject board);
    }

    private JsonObject boardList(Call c, BoardTest test) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> boards = list("boards");
        boards.sort(Comparator.comparingLong(b -> -millis(str(b, "_created"))));
        for (JsonObject b : boards) {
            if (test.test(b)) {
                out.add(wrap("board", board(b, c, false, null)));
            }
        }
        return page(c, "boards", out);
    }

    private JsonObject myBoards(Call c) {
        JsonArray out = new JsonArray();
        String[] target = itemOf(c.query);
        for (JsonObject b : list("boards")) {
            if (c.user != null && str(c.user, "id").equals(str(b, "_user"))) {
                out.add(board(b, c, false, target));
            }
        }
        return wrap("boards", out);
    }

    private JsonObject createBoard(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        String name = c.f("board[name]");
        if (name == null || name.isEmpty()) {
            c.status = 422;
            return message("Please give the collection a name");
        }
        JsonObject b = obj("id", ++nextId, "_user", num(c.user, "id"), "_created", now(), "name", name,
                "description", c.f("board[description]"), "_items", new JsonArray());
        db.getAsJsonArray("boards").add(b);
        String[] item = itemOf(c.form);
        if (item != null && itemContent(item[0], item[1], c) != null) {
            b.getAsJsonArray("_items").add(obj("id", ++nextId, "kind", item[0], "ref", item[1]));
        }
        return wrap("board", board(b, c, true, null));
    }

    private JsonObject ownBoard(Call c, String id) {
        JsonObject b = find("boards", id);
        if (b != null && (c.user == null || !str(c.user, "id").equals(str(b, "_user")))) {
            c.status = 401;
            return null;
        }
        return b;
    }

    private JsonObject updateBoard(Call c) {
        JsonObject b = ownBoard(c, c.args[0]);
        if (b == null) {
            return c.status == 401 ? message("This collection is not yours") : null;
        }
        if (c.f("board[name]") != null && !c.f("board[name]").isEmpty()) {
            b.addProperty("name", c.f("board[name]"));
        }
        if (c.f("board[description]") != null) {
            b.addProperty("description", c.f("board[description]"));
        }
        return wrap("board", board(b, c, true, null));
    }

    private JsonObject addBoardItem(Call c) {
        JsonObject b = ownBoard(c, c.args[0]);
        if (b == null) {
            return c.status == 401 ? message("This collection is not yours") : null;
        }
        String[] item = itemOf(c.form);
        if (item == null || itemContent(item[0], item[1], c) == null) {
            c.status = 422;
            return message("Nothing to add");
        }
        if (!hasItem(b, item[0], item[1])) {
            b.getAsJsonArray("_items").add(obj("id", ++nextId, "kind", item[0], "ref", item[1]));
        }
        return wrap("board", board(b, c, true, null));
    }

    private JsonObject removeBoardItem(Call c) {
        JsonObject b = ownBoard(c, c.args[0]);
        if (b == null) {
            return c.status == 401 ? message("This collection is not yours") : null;
        }
        JsonArray kept = new JsonArray();
        for (JsonElement item : arr(b, "_items")) {
            if (!c.args[1].equals(str(item.getAsJsonObject(), "id"))) {
                kept.add(item);
            }
        }
        b.add("_items", kept);
        return wrap("board", board(b, c, true, null));
    }

    // ---------------------------------------------------------------- follows and users

    /** Every place-like type follows the place record; group events follow the event. */
    private static String followType(String type) {
        if (type == null) return "place";
        switch (type) {
            case "event": case "group_event": return "event";
            case "user": case "user_section": return "user";
            case "offer": return "offer";
            default: return "place";
        }
    }

    private JsonObject followRecord(String viewer, String type, String id) {
        for (JsonObject f : list("follows")) {
            if (viewer.equals(str(f, "viewer")) && type.equals(str(f, "type")) && id.equals(str(f, "id"))) {
                return f;
            }
        }
        return null;
    }

    private JsonObject subscription(Call c, String type, String id) {
        JsonObject f = viewer(c) == null ? null : followRecord(viewer(c), type, id);
        return obj("is_subscribed", f != null, "has_push", f != null && bool(f, "has_push"), "has_email", f != null && bool(f, "has_email"));
    }

    private List<String> followers(String type, String id) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : list("follows")) {
            if (type.equals(str(f, "type")) && id.equals(str(f, "id"))) {
                out.add(str(f, "viewer"));
            }
        }
        return out;
    }

    private List<String> followings(String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : list("follows")) {
            if (("u" + userId).equals(str(f, "viewer")) && "user".equals(str(f, "type"))) {
                out.add("u" + str(f, "id"));
            }
        }
        return out;
    }

    private List<JsonObject> followed(String userId, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : list("follows")) {
            if (("u" + userId).equals(str(f, "viewer")) && type.equals(str(f, "type"))) {
                JsonObject item = find(type.equals("place") ? "places" : type + "s", str(f, "id"));
                if (item != null) {
                    out.add(item);
                }
            }
        }
        return out;
    }

    private JsonObject follow(Call c, boolean on) {
        String viewer = viewer(c);
        if (viewer == null) {
            return denied(c);
        }
        String type = followType(c.q("type"));
        String id = c.args[0];
        if (find(type.equals("place") ? "places" : type + "s", id) == null) {
            return null;
        }
        JsonObject f = followRecord(viewer, type, id);
        if (!on) {
            if (f != null) {
                db.getAsJsonArray("follows").remove(f);
            }
            return message("Unfollowed");
        }
        if (f == null) {
            f = obj("viewer", viewer, "type", type, "id", id);
            db.getAsJsonArray("follows").add(f);
        }
        f.addProperty("has_push", !"false".equals(c.f("subscription[has_push]")));
        f.addProperty("has_email", "true".equals(c.f("subscription[has_email]")));
        return wrap("subscription", subscription(c, type, id));
    }

    private JsonObject user(JsonObject u, Call c, boolean sections) {
        String id = str(u, "id");
        JsonObject o = obj("id", num(u, "id"), "social_id", str(u, "social_id"), "first_name", str(u, "first_name"),
                "last_name", str(u, "last_name"), "avatar_url", str(u, "avatar_url"), "avatar_big_url", str(u, "avatar_big_url"),
                "job_title", str(u, "job_title"), "active_profile_subscriptions_count", followed(id, "place").size(),
                "active_events_subscriptions_count", followed(id, "event").size(),
                "followers_count", followers("user", id).size(), "followings_count", followings(id).size(),
                "subscription", subscription(c, "user", id), "action", obj("type", "user", "value", id));
        if (sections) {
            JsonArray all = new JsonArray();
            List<JsonObject> boards = new ArrayList<>();
            for (JsonObject b : list("boards")) {
                if (id.equals(str(b, "_user"))) {
                    boards.add(board(b, c, false, null));
                }
            }
            all.add(section("boards", "Collections", boards));
            List<JsonObject> items = new ArrayList<>();
            followed(id, "place").forEach(p -> items.add(place(p, c, false)));
            all.add(section("followed_places", "Followed places", new ArrayList<>(items)));
            items.clear();
            followed(id, "event").forEach(e -> items.add(event(e, c, false)));
            all.add(section("followed_events", "Followed events", new ArrayList<>(items)));
            items.clear();
            followed(id, "offer").forEach(of -> items.add(offer(of, c, false)));
            all.add(section("followed_offers", "Followed offers", new ArrayList<>(items)));
            items.clear();
            ownedPlaces(id).forEach(p -> items.add(place(p, c, false)));
            all.add(section("my_profiles", "My places", new ArrayList<>(items)));
            o.add("sections", all);
        }
        return o;
    }

    private static JsonObject section(String type, String name, List<JsonObject> items) {
        JsonArray wrapped = new JsonArray();
        items.forEach(i -> wrapped.add(wrap("item", i)));
        return wrap("section", obj("type", type, "name", name, "count", items.size(), "items", wrapped));
    }

    private List<JsonObject> ownedPlaces(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("places")) {
            if (hasValue(p, "_owners", userId)) {
                out.add(p);
            }
        }
        return out;
    }

    private JsonObject subscribers(Call c, List<String> viewers) {
        List<JsonObject> out = new ArrayList<>();
        for (String viewer : viewers) {
            JsonObject u = viewer.startsWith("u") ? userById(viewer.substring(1)) : null;
            if (u != null) {
                out.add(wrap("subscriber", wrap("user", user(u, c, false))));
            }
        }
        return page(c, "subscribers", out);
    }

    private JsonObject userPlaces(Call c, List<JsonObject> places) {
        List<JsonObject> out = new ArrayList<>();
        places.forEach(p -> out.add(wrap("place", place(p, c, false))));
        return page(c, "places", out);
    }

    private JsonObject userSubscriptions(Call c) {
        String id = c.args[0];
        String type = followType(c.q("type"));
        if (type.equals("user")) {
            return subscribers(c, followers("user", id));
        }
        if (type.equals("place")) {
            return userPlaces(c, followed(id, "place"));
        }
        List<JsonObject> out = new ArrayList<>();
        followed(id, type).forEach(item -> out.add(wrap(type, type.equals("event") ? event(item, c, false) : offer(item, c, false))));
        return page(c, type + "s", out);
    }

    // ---------------------------------------------------------------- notifications

    private String notificationViewer(Call c, String origin) {
        if ("device".equals(origin)) {
            return c.deviceId == null ? null : "d" + c.deviceId;
        }
        return c.user == null ? null : "u" + str(c.user, "id");
    }

    private boolean visible(JsonObject n, Call c) {
        return !n.has("_user") || (c.user != null && str(c.user, "id").equals(str(n, "_user")));
    }

    private boolean marked(String viewer, JsonObject n, String mark) {
        JsonElement value = db.getAsJsonObject("marks").get(viewer + ":" + str(n, "id"));
        return value != null && (value.getAsString().equals(mark) || value.getAsString().equals("deleted"));
    }

    private JsonObject notifications(Call c, String origin) {
        String viewer = notificationViewer(c, origin);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : list("notifications")) {
            if (viewer != null && origin.equals(str(n, "_origin")) && visible(n, c) && !marked(viewer, n, "deleted")) {
                found.add(n);
            }
        }
        found.sort(Comparator.comparingLong(n -> -millis(str(n, "created_at"))));
        int limit = num(c.query, "limit") > 0 ? num(c.query, "limit") : 50;
        JsonArray out = new JsonArray();
        for (JsonObject n : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject o = n.deepCopy();
            o.addProperty("has_been_read", marked(viewer, n, "read"));
            out.add(wrap("notification", o));
        }
        return wrap("notifications", out);
    }

    private JsonObject markNotification(Call c, String origin, String mark) {
        JsonObject n = find("notifications", c.args[0]);
        String viewer = notificationViewer(c, origin);
        if (n == null || !origin.equals(str(n, "_origin"))) {
            return null;
        }
        if (viewer == null || !visible(n, c)) {
            return denied(c);
        }
        if (!marked(viewer, n, "deleted")) {
            db.getAsJsonObject("marks").addProperty(viewer + ":" + str(n, "id"), mark);
        }
        return message("deleted".equals(mark) ? "Notification deleted" : "Notification read");
    }

    private void notify(JsonObject user, String message, JsonObject action) {
        db.getAsJsonArray("notifications").add(obj("id", ++nextId, "_origin", "user", "_user", num(user, "id"),
                "created_at", now(), "message", message, "call_to_action", action));
    }

    // ---------------------------------------------------------------- incidents

    private JsonObject[] category(String subKey) {
        for (JsonObject category : list("incident_categories")) {
            for (JsonElement sub : arr(category, "subcategories")) {
                if (str(sub.getAsJsonObject(), "key").equals(subKey)) {
                    return new JsonObject[] {category, sub.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private JsonObject incidentList(Call c, String userId) {
        if (userId != null && userById(userId) == null) {
            if (c.user == null) {
                return denied(c);
            }
            userId = str(c.user, "id");
        }
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = list("incidents");
        all.sort(Comparator.comparingLong(i -> -millis(str(i, "created_at"))));
        for (JsonObject i : all) {
            if ((userId == null || userId.equals(str(i, "_user")))
                    && (!c.scope.containsKey("by_status") || values(c.scope.get("by_status"), "[ |]").contains(str(i, "_status")))) {
                out.add(wrap("incident", incident(i, c)));
            }
        }
        return page(c, "incidents", out);
    }

    private JsonObject incident(JsonObject i, Call c) {
        JsonObject o = i.deepCopy();
        String status = str(i, "_status");
        JsonObject[] category = category(str(i, "_category"));
        o.addProperty("uid", String.format("INC-%05d", num(i, "id")));
        o.addProperty("dornevik_website_url", "~/pages/incident-" + str(i, "id"));
        o.add("status", obj("type", status, "name", str(db.getAsJsonObject("incident_statuses"), status)));
        if (category != null) {
            o.addProperty("parent_category", str(category[0], "name"));
            o.addProperty("category", str(category[1], "name"));
        }
        JsonObject reporter = userById(str(i, "_user"));
        o.add("user", reporter == null ? new JsonObject() : user(reporter, c, false));
        JsonArray messages = new JsonArray();
        for (JsonElement m : arr(i, "_messages")) {
            JsonObject message = m.getAsJsonObject().deepCopy();
            JsonObject author = userById(str(message, "_user"));
            message.add("user", author == null ? new JsonObject() : user(author, c, false));
            messages.add(wrap(str(message, "_kind"), message));
        }
        o.add("messages", messages);
        return o;
    }

    private JsonObject report(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        JsonObject[] category = category(c.f("incident[category_key]"));
        double[] at = coordinates(c.f("incident[location_attributes][lat]"), c.f("incident[location_attributes][long]"));
        String summary = c.f("incident[summary]");
        if (category == null || at == null || summary == null || summary.isEmpty()) {
            c.status = 422;
            return message("Please choose a category, a place and describe the problem");
        }
        int id = ++nextId;
        JsonArray gallery = new JsonArray();
        for (Media.Part part : c.files) {
            if (part.name.equals("assets[]")) {
                String url = keep(part);
                gallery.add(obj("original", url, "thumb", url));
            }
        }
        JsonObject incident = obj("id", id, "_user", num(c.user, "id"), "_status", "pending", "_category", c.f("incident[category_key]"),
                "_notify", "true".equals(c.f("incident[notify_repoter]")), "summary", summary, "created_at", now(), "gallery", gallery,
                "location", obj("lat", at[0], "long", at[1], "address", c.f("incident[location_attributes][address]")),
                "_messages", new JsonArray());
        double[] reporter = coordinates(c.f("incident[reporter_location_attributes][lat]"), c.f("incident[reporter_location_attributes][long]"));
        if (reporter != null) {
            incident.add("_reporter_location", obj("lat", reporter[0], "long", reporter[1]));
        }
        db.getAsJsonArray("incidents").add(incident);
        String uid = String.format("INC-%05d", id);
        if (bool(incident, "_notify")) {
            notify(c.user, "We received your report <b>" + uid + "</b>.", obj("type", "incident", "value", String.valueOf(id)));
        }
        return obj("id", id, "message", "Thank you! Your report " + uid + " was registered.");
    }

    // ---------------------------------------------------------------- geocoding

    /** A reverse-geocode answer: the address of the nearest known place. */
    JsonObject geocode(String latlng) {
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        double[] here = parts.length == 2 ? coordinates(parts[0], parts[1]) : null;
        if (here == null) {
            return obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        JsonObject best = null;
        for (JsonObject p : list("places")) {
            JsonObject location = p.getAsJsonObject("location");
            if (location != null && (best == null || km(here, location) < km(here, best))) {
                best = location;
            }
        }
        JsonArray results = new JsonArray();
        results.add(obj("formatted_address", best == null ? String.format(Locale.ROOT, "%.5f, %.5f", here[0], here[1]) : str(best, "address"),
                "geometry", obj("location", obj("lat", here[0], "lng", here[1]))));
        return obj("results", results, "status", "OK");
    }

    // ---------------------------------------------------------------- JSON, dates and numbers

    private String keep(Media.Part part) {
        uploads.add(part);
        return "~/uploads/" + (uploads.size() - 1);
    }

    private JsonObject denied(Call c) {
        c.status = 401;
        return message("Please log in first");
    }

    static JsonObject message(String text) {
        return obj("message", text);
    }

    private static JsonObject coded(int code, String text) {
        return obj("code", code, "message", text);
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonArray toArray(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String key, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject o : list(key)) {
            if (id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(Map<String, String> map, String key) {
        try {
            return Integer.parseInt(map.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num3(String[] parts, int index) {
        return index < parts.length ? Integer.parseInt(parts[index].trim()) : 1;
    }

    private static double num2(JsonObject o, String key) {
        return dbl(str(o, key));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double[] coordinates(String lat, String lng) {
        double a = dbl(lat);
        double b = dbl(lng);
        return Double.isNaN(a) || Double.isNaN(b) ? null : new double[] {a, b};
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject location(JsonElement item) {
        return item.getAsJsonObject().getAsJsonObject("location");
    }

    private static boolean hasValue(JsonObject o, String key, String value) {
        for (JsonElement e : arr(o, key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance in km from a point to an object with lat and long. */
    private static double km(double[] from, JsonObject to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(num2(to, "lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(num2(to, "long") - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(ISO);
    }

    /**
     * A stored date as the API sends it: "@N" is N days from today (UTC), "@NTHH:mm" adds the
     * time of day; other text is kept.
     */
    static String date(String text) {
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) {
            return text;
        }
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(Integer.parseInt(m.group(1)));
        LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        return day.atTime(time).format(ISO);
    }

    /** Milliseconds (UTC) of a stored or submitted date, Long.MIN_VALUE when unreadable. */
    static long millis(String text) {
        if (text == null) {
            return Long.MIN_VALUE;
        }
        String iso = date(text);
        try {
            if (iso.length() >= 19) {
                return LocalDateTime.parse(iso.substring(0, 19), ISO).toInstant(ZoneOffset.UTC).toEpochMilli();
            }
            return LocalDate.parse(iso.substring(0, 10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }
}
