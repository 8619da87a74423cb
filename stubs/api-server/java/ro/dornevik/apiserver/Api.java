// Stand-in for the app's backend: the endpoints under the API base, their checks, scopes and
// paging, and everything the app submits, kept in memory for later answers.
package ro.dornevik.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("@(-?\\d+)(?:T(\\d\\d):(\\d\\d))?");

    /** One request as the endpoints see it. */
    static final class Call {
        String method, path, rawPath, host, authorization, deviceId;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>(), scope = new HashMap<>();
        List<Media.Part> files = new ArrayList<>();
        Set<String> fields = new HashSet<>();
        JsonObject device, user;
        double[] origin;
        int status = 200;
        String[] args;

        String q(String key) {
            return query.get(key);
        }

        String f(String key) {
            return form.get(key) == null ? null : form.get(key).trim();
        }

        Media.Part file(String name) {
            return files.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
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

    // -- dispatch

    JsonObject handle(Call c) {
        if (c.authorization != null) {
            String key = verify(c.method, c.host, c.rawPath, c.authorization, c.q("device_id"));
            if (key == null) {
                c.status = 401;
                return message("The request signature does not match");
            }
            c.deviceId = key.isEmpty() ? null : key;
        }
        if (c.deviceId == null && c.q("device_id") != null && devices().has(c.q("device_id"))) {
            c.deviceId = c.q("device_id");
        }
        c.device = c.deviceId == null ? null : devices().getAsJsonObject(c.deviceId);
        String token = c.q("auth_token");
        c.user = token != null && tokens().has(token) ? find("users", tokens().get(token).getAsString()) : null;
        // A user token no longer known (its session ended, e.g. signed out elsewhere) is refused on
        // every call but the session's own, which answers whether the session is still valid.
        if (token != null && !token.isEmpty() && c.user == null && !"/session.json".equals(c.path)) {
            c.status = 403;
            return message("Your session has ended. Please log in again.");
        }
        if ("POST".equals(c.method) && c.f("_method") != null) {
            c.method = c.f("_method").toUpperCase(Locale.ROOT);
        }
        for (String part : c.q("scope") == null ? new String[0] : c.q("scope").split(",")) {
            String[] kv = part.trim().split(" ", 2);
            if (!kv[0].isEmpty()) {
                c.scope.put(kv[0], kv.length > 1 ? kv[1].trim() : "");
            }
        }
        c.fields.addAll(values(c.q("fields"), ","));
        for (String key : new String[] {"closest", "with_distance", "within_range"}) {
            String[] at = c.scope.getOrDefault(key, "").split(" ");
            c.origin = at.length >= 2 ? coordinates(at[0], at[1]) : c.origin;
        }
        JsonObject answer = route(c);
        if (answer == null) {
            c.status = 404;
            answer = message("No such resource: " + c.method + " " + c.path);
        }
        return answer;
    }

    private boolean on(Call c, String method, String pattern) {
        String[] want = pattern.split("/");
        String[] have = c.path.split("/");
        if (!c.method.equals(method) || want.length != have.length) {
            return false;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            int hole = want[i].indexOf("{}");
            String prefix = hole < 0 ? want[i] : want[i].substring(0, hole);
            String suffix = hole < 0 ? "" : want[i].substring(hole + 2);
            if (hole < 0 ? !want[i].equals(have[i]) : have[i].length() <= prefix.length() + suffix.length()
                    || !have[i].startsWith(prefix) || !have[i].endsWith(suffix)) {
                return false;
            }
            if (hole >= 0) {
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
        if (on(c, "PUT", "/session.json"))
            return obj("is_valid", c.user != null, "user_token", c.user != null ? c.q("auth_token") : "");
        if (on(c, "POST", "/registrations.json")) return register(c);
        if (on(c, "PUT", "/registrations.json")) return avatar(c);
        if (on(c, "POST", "/passwords.json")) return passwordReset(c);
        if (on(c, "GET", "/my_account.json")) return c.user == null ? denied(c) : account(c.user, c.q("auth_token"));
        if (on(c, "POST", "/sms.json")) return smsRequest(c);
        if (on(c, "PUT", "/sms.json")) return smsConfirm(c);
        // content
        if (on(c, "GET", "/home.json")) return home(c);
        if (on(c, "GET", "/searches.json")) return search(c);
        if (on(c, "GET", "/event_types.json")) return wrap("event_types", each(all("event_types"), t -> wrap("event_type", t)));
        if (on(c, "GET", "/profile_types.json")) return wrap("profile_categories", db.get("profile_categories"));
        if (on(c, "GET", "/events.json")) return eventList(c);
        if (on(c, "POST", "/events.json")) return addEvent(c);
        if (on(c, "GET", "/events/{}.json")) return detail("event", find("events", c.args[0]), e -> event(e, c));
        if (on(c, "GET", "/places.json")) return placeList(c, false);
        if (on(c, "GET", "/places/map.json")) return placeList(c, true);
        if (on(c, "POST", "/places.json")) return addPlace(c);
        if (on(c, "GET", "/places/{}.json") || on(c, "GET", "/groups/{}.json"))
            return detail("place", find("places", c.args[0]), p -> place(p, c, true));
        if (on(c, "GET", "/places/{}/boards.json")) return boardList(c, b -> hasItem(b, "place", c.args[0]));
        if (on(c, "GET", "/places/{}/subscribers.json")) return subscribers(c, followers("place", c.args[0]));
        if (on(c, "GET", "/offers.json")) return offerList(c, c.scope.get("for_profile"));
        if (on(c, "GET", "/offers/{}.json")) return offerList(c, c.args[0]);
        if (on(c, "GET", "/offers/{}/details.json")) return detail("offer", find("offers", c.args[0]), o -> offer(o, c, true));
        if (on(c, "GET", "/menus/{}.json")) return detail("menu", db.getAsJsonObject("menus").getAsJsonObject(c.args[0]), m -> m);
        if (on(c, "GET", "/price_lists/{}.json"))
            return detail("price_list", db.getAsJsonObject("price_lists").getAsJsonObject(c.args[0]), m -> m);
        if (on(c, "GET", "/daily_menus.json")) return dailyMenus(c);
        if (on(c, "GET", "/daily_menus/{}.json")) return detail("daily_menu", find("daily_menus", c.args[0]), d -> dailyMenu(d, c));
        if (on(c, "GET", "/articles.json")) return page(c, "articles", each(sorted(where("articles", a -> !c.scope.containsKey("for_source")
                || c.scope.get("for_source").equals(str(a, "_source"))), "published_at", true), a -> wrap("article", article(a, c))));
        if (on(c, "GET", "/articles/sources.json")) return wrap("article_sources", db.get("sources"));
        if (on(c, "GET", "/articles/{}.json")) return detail("article", find("articles", c.args[0]), a -> article(a, c));
        if (on(c, "GET", "/city_cards/{}.json")) return detail("city_card", find("city_cards", c.args[0]), cc -> cc);
        // ratings
        if (on(c, "GET", "/ratings/all.json")) return page(c, "ratings", each(reviews(null, null), r -> wrap("rating", review(r, c, true))));
        if (on(c, "GET", "/{}/{}/ratings.json"))
            return target(c) == null ? null : page(c, "ratings", each(reviews(target(c), null), r -> wrap("rating", review(r, c, false))));
        if (on(c, "POST", "/{}/{}/ratings.json")) return rate(c, target(c), false);
        if (on(c, "PUT", "/{}/{}/ratings/patch.json") || on(c, "POST", "/{}/{}/ratings/patch.json")) return rate(c, target(c), true);
        if (on(c, "GET", "/{}/{}/ratings/fetch.json")) return ownRating(c, target(c));
        if (on(c, "DELETE", "/{}/{}/ratings/{}.json")) return deleteRating(c, target(c), c.args[2]);
        // boards and follows
        if (on(c, "GET", "/boards.json")) return wrap("boards", each(c.user == null ? List.of()
                : where("boards", b -> id(c.user).equals(str(b, "_user"))), b -> board(b, c, false, itemOf(c.query))));
        if (on(c, "POST", "/boards.json")) return createBoard(c);
        if (on(c, "GET", "/boards/all.json")) return boardList(c, b -> true);
        if (on(c, "GET", "/boards/{}.json")) return detail("board", find("boards", c.args[0]), b -> board(b, c, true, null));
        if (on(c, "PUT", "/boards/{}.json")) return changeBoard(c, b -> {
            add(b, "name", c.f("board[name]") == null || c.f("board[name]").isEmpty() ? null : c.f("board[name]"), "description", c.f("board[description]"));
            return true;
        });
        if (on(c, "DELETE", "/boards/{}.json")) return changeBoard(c, b -> db.getAsJsonArray("boards").remove(b));
        if (on(c, "POST", "/boards/{}/board_items.json")) return changeBoard(c, b -> {
            String[] item = itemOf(c.form);
            if (item != null && itemContent(item[0], item[1], c) != null && !hasItem(b, item[0], item[1])) {
                b.getAsJsonArray("_items").add(obj("id", ++nextId, "kind", item[0], "ref", item[1]));
            }
            return item != null && hasItem(b, item[0], item[1]);
        });
        if (on(c, "DELETE", "/boards/{}/board_items/{}.json")) return changeBoard(c, b -> {
            b.add("_items", each(where(b, "_items", i -> !c.args[1].equals(str(i, "id"))), i -> i));
            return true;
        });
        if (on(c, "PUT", "/subscriptions/{}.json")) return follow(c, true);
        if (on(c, "DELETE", "/subscriptions/{}.json")) return follow(c, false);
        // users
        if (on(c, "GET", "/users/{}.json")) return detail("user", find("users", c.args[0]), u -> user(u, c, true));
        if (on(c, "GET", "/users/{}/boards.json")) return boardList(c, b -> c.args[0].equals(str(b, "_user")));
        if (on(c, "GET", "/users/{}/subscriptions.json")) return userSubscriptions(c);
        if (on(c, "GET", "/users/{}/followings.json")) return subscribers(c, followings(c.args[0]));
        if (on(c, "GET", "/users/{}/my_profiles.json")) return page(c, "places", each(ownedPlaces(c.args[0]), p -> wrap("place", place(p, c, false))));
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

    private static JsonObject detail(String key, JsonObject item, Function<JsonObject, JsonObject> render) {
        return item == null ? null : wrap(key, render.apply(item));
    }

    // -- signature

    /**
     * Returns the device id whose key signed the request ("" for the bare secret), or null when
     * no key matches. The key is the issued device id followed by the app secret.
     */
    String verify(String method, String host, String path, String header, String deviceParam) {
        Matcher m = Pattern.compile("Token token=\"([^\"]*)\"").matcher(header);
        List<String> candidates = new ArrayList<>();
        if (deviceParam != null && devices().has(deviceParam)) {
            candidates.add(deviceParam);
        }
        candidates.add("");
        candidates.addAll(devices().keySet());
        for (String id : candidates) {
            if (m.find(0) && sign(id + str(db, "secret"), method + host + path).equals(m.group(1))) {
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
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8))).replace("=", "");
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // -- devices and accounts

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
            id = devices().keySet().stream().filter(k -> hardwareId.equals(str(devices().getAsJsonObject(k), "hardware_id")))
                    .findFirst().orElse("dev" + (devices().size() + 1) + Long.toHexString(random.nextLong() & 0xffffffL));
            if (!devices().has(id)) {
                devices().add(id, obj("hardware_id", hardwareId));
            }
        } else if (!devices().has(id)) {
            c.status = 404;
            return coded(404, "Unknown device");
        }
        JsonObject device = devices().getAsJsonObject(id);
        c.form.forEach((k, v) -> {
            if (k.startsWith("device[")) device.addProperty(k.substring(7, k.length() - 1), v);
        });
        JsonObject answer = coded(200, "Device registered");
        answer.addProperty("device_id", id);
        return answer;
    }

    private JsonObject userSettings(Call c) {
        if (c.user == null) {
            return denied(c);
        }
        c.user.addProperty("_lang", c.f("user_settings[lang]"));
        return coded(200, "Settings saved");
    }

    private JsonObject userByEmail(String email) {
        return all("users").stream().filter(u -> email != null && email.equalsIgnoreCase(str(u, "email"))).findFirst().orElse(null);
    }

    private JsonObject account(JsonObject u, String token) {
        return obj("code", 201, "user_token", token, "user_id", id(u), "user_avatar_url", str(u, "avatar_url"),
                "is_phone_confirmed", bool(u, "is_phone_confirmed"), "phone", str(u, "phone"),
                "first_name", str(u, "first_name"), "last_name", str(u, "last_name"), "email", str(u, "email"),
                "has_public_reporting_notification", bool(u, "has_public_reporting_notification"));
    }

    /** Opens a session: a new user token for the account, answered with code 201. */
    private JsonObject signIn(JsonObject user, String text) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens().addProperty(token, id(user));
        JsonObject answer = account(user, token);
        answer.addProperty("message", text);
        return answer;
    }

    private JsonObject login(Call c) {
        String type = c.f("auth_type");
        JsonObject user = "email".equals(type) ? userByEmail(c.f("email")) : socialUser(type, c.form.get("auth"));
        if ("email".equals(type) && (user == null || !str(user, "_password").equals(c.form.get("password")))) {
            c.status = 401;
            return coded(401, "Wrong e-mail or password");
        }
        if (user == null) {
            c.status = 422;
            return coded(422, "The sign-in data is not readable");
        }
        return signIn(user, "Welcome, " + str(user, "first_name"));
    }

    /** Finds the user of a Facebook or Google identity, creating it on the first login. */
    private JsonObject socialUser(String type, String auth) {
        JsonObject identity;
        try {
            identity = JsonParser.parseString(auth).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        boolean google = "google".equals(type);
        if (!google && !"facebook".equals(type) || str(identity, "id") == null) {
            return null;
        }
        String social = type + ":" + str(identity, "id");
        JsonObject found = all("users").stream().filter(u -> social.equals(str(u, "_social"))).findFirst().orElse(null);
        if (found != null) {
            return found;
        }
        JsonArray emails = arr(identity, "emails");
        JsonObject name = object(identity, "name");
        String email = google ? (emails.size() > 0 ? str(emails.get(0).getAsJsonObject(), "value") : null) : str(identity, "email");
        JsonObject user = userByEmail(email) != null ? userByEmail(email) : newUser(google ? str(name, "givenName") : str(identity, "first_name"),
                google ? str(name, "familyName") : str(identity, "last_name"), email, null);
        user.addProperty("_social", social);
        user.addProperty("social_id", str(identity, "id"));
        String avatar = str(object(identity, "image"), "url");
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
        tokens().remove(c.f("user_token") != null ? c.f("user_token") : String.valueOf(c.q("auth_token")));
        return coded(200, "Logged out");
    }

    private JsonObject register(Call c) {
        String first = c.f("user[first_name]");
        String last = c.f("user[last_name]");
        String email = c.f("user[email]");
        String password = c.form.get("user[password]");
        String error = first == null || first.isEmpty() || last == null || last.isEmpty() ? "Please fill in your name"
                : email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Please enter a valid e-mail address"
                : password == null || password.length() < 6 ? "The password needs at least 6 characters"
                : !password.equals(c.form.get("user[password_confirmation]")) ? "The passwords do not match"
                : userByEmail(email) != null ? "An account with this e-mail already exists" : null;
        if (error != null) {
            c.status = 422;
            return coded(422, error);
        }
        return signIn(newUser(first, last, email, password), "Your account was created");
    }

    private JsonObject avatar(Call c) {
        Media.Part file = c.file("user[avatar]");
        if (c.user == null || file == null || file.data.length == 0) {
            return c.user == null ? denied(c) : invalid(c, "No picture was sent");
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

    /** Who follows, marks and asks for SMS codes: the user, else the device. */
    private static String viewer(Call c) {
        return c.user != null ? "u" + id(c.user) : c.deviceId != null ? "d" + c.deviceId : null;
    }

    private JsonObject smsRequest(Call c) {
        String phone = c.f("phone");
        if (viewer(c) == null || phone == null || !phone.matches("\\+40\\d{9}")) {
            return viewer(c) == null ? denied(c) : coded(422, "Please enter a valid phone number");
        }
        db.getAsJsonObject("sms").addProperty(viewer(c), phone);
        return coded(200, "We sent a code to " + phone);
    }

    /** The code is the last four digits of the phone number the code was asked for. */
    private JsonObject smsConfirm(Call c) {
        String phone = viewer(c) == null ? null : str(db.getAsJsonObject("sms"), viewer(c));
        if (phone == null || !phone.substring(phone.length() - 4).equals(c.f("phone_token"))) {
            return coded(422, phone == null ? "Ask for a code first" : "The code is not correct");
        }
        db.getAsJsonObject("sms").remove(viewer(c));
        if (c.user != null) {
            c.user.addProperty("phone", phone);
            c.user.addProperty("is_phone_confirmed", true);
        }
        return coded(200, "Your phone number is confirmed");
    }

    // -- settings and home

    /** The left menu and both home layouts (built from the menu) unless the app's copy is newer. */
    private JsonObject appSettings(Call c) {
        JsonObject answer = new JsonObject();
        if (dbl(c.q("timestamp")) < settingsTime || c.q("timestamp") == null) {
            JsonArray sections = db.getAsJsonArray("menu");
            answer.add("app_menu", wrap("sections", sections));
            JsonArray homeItems = new JsonArray();
            JsonArray v2 = new JsonArray();
            JsonArray pair = new JsonArray();
            for (JsonObject s : where(db, "menu", s -> !"user_section".equals(str(s, "type")))) {
                for (JsonObject item : where(s, "items", i -> true)) {
                    if (homeItems.size() < 5) {
                        homeItems.add(obj("size", homeItems.size() == 0 ? "big" : "small", "title", str(item, "name"),
                                "image", str(item, "image"), "type", str(item, "type"), "filter", str(item, "filter")));
                    }
                    pair.add(obj("type", "simple", "name", str(item, "name"), "image_url", str(item, "image"),
                            "caption", str(s, "name"), "action", obj("type", str(item, "type"), "value", str(item, "filter"))));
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
        long unread = all("notifications").stream().filter(n -> {
            String key = notificationViewer(c, str(n, "_origin"));
            return key != null && visible(n, c) && !marked(key, n, "read");
        }).count();
        answer.add("unread_notifications", obj("total_notification_size", unread));
        return answer;
    }

    private JsonObject locationTags(Call c) {
        double[] here = coordinates(c.q("lat"), c.q("long"));
        JsonObject nearest = null;
        JsonObject nearestCountry = null;
        JsonArray countries = new JsonArray();
        for (JsonObject country : all("countries")) {
            JsonObject out = country.deepCopy();
            out.add("cities", each(where(country, "cities", x -> true), city -> wrap("city", city)));
            countries.add(wrap("country", out));
            for (JsonObject city : where(country, "cities", x -> true)) {
                if (here != null && (nearest == null || km(here, location(city)) < km(here, location(nearest)))) {
                    nearest = city;
                    nearestCountry = country;
                }
            }
        }
        JsonObject answer = wrap("countries", countries);
        if (nearest != null) {
            JsonObject current = nearestCountry.deepCopy();
            current.remove("cities");
            current.add("city", nearest);
            answer.add("current_locations", each(List.of(current), x -> wrap("country", x)));
        }
        return answer;
    }

    /** The data file's sections, then a banner for every other screen of the menu. */
    private JsonObject home(Call c) {
        List<JsonObject> sections = all("home");
        for (JsonObject s : where(db, "menu", s -> !"user_section".equals(str(s, "type")))) {
            for (JsonObject item : where(s, "items", i -> !"home".equals(str(i, "type")))) {
                sections.add(obj("type", "static_banner", "name", str(item, "name"), "body", obj("title", str(item, "name"),
                        "description", str(s, "name"), "btn_label", "Open", "bg_url", str(item, "image"),
                        "action", obj("type", str(item, "type"), "value", str(item, "filter")))));
            }
        }
        return wrap("sections", each(sections, s -> {
            JsonObject out = s.deepCopy();
            String source = str(s, "_list");
            if ("featured_places".equals(source)) {
                out.add("items", each(where("places", p -> bool(p, "_featured") && inTag(c, p)), p -> place(p, c, false)));
            } else if (source != null) {
                out.add("items", each(sortedEvents(c, where("events", e -> upcoming(e) && inTag(c, e)
                        && (source.equals("events") || bool(e, "_featured")))).stream().limit(5).collect(Collectors.toList()), e -> event(e, c)));
            }
            return wrap("section", out);
        }));
    }

    // -- scopes and paging

    /** Items of the general lists belong to the device's location tag (a country's holds its cities'); outside_tag asks for the others. */
    private boolean inTag(Call c, JsonObject item) {
        int tag = c.device == null ? 0 : num(c.device, "location_tag_id");
        boolean known = all("countries").stream().anyMatch(country -> num(country, "id") == tag || !where(country, "cities", city -> num(city, "id") == tag).isEmpty());
        boolean inside = num(item, "_tag") == tag || all("countries").stream().anyMatch(country -> num(country, "id") == tag
                && !where(country, "cities", city -> num(city, "id") == num(item, "_tag")).isEmpty());
        boolean outside = c.scope.containsKey("outside_tag") || c.fields.contains("pages") && c.path.equals("/places.json");
        return known ? inside != outside : !outside;
    }

    /** Lists asked for one profile, parent, card or id set are not limited to the location tag. */
    private static boolean explicit(Call c) {
        return List.of("for_profile", "children_of", "with_ids", "for_profile_network", "for_city_card").stream().anyMatch(c.scope::containsKey);
    }

    private static Set<String> values(String text, String separators) {
        Set<String> set = new HashSet<>();
        for (String v : text == null ? new String[0] : text.split(separators)) {
            if (!v.trim().isEmpty()) set.add(v.trim());
        }
        return set;
    }

    /** The s2 text as key to values: "key a|b,key2 c". */
    private static Map<String, Set<String>> chosenFilters(Call c) {
        Map<String, Set<String>> chosen = new HashMap<>();
        for (String group : values(c.q("s2"), ",")) {
            String[] kv = group.split(" ", 2);
            if (kv.length == 2) chosen.put(kv[0], values(kv[1], "\\|"));
        }
        return chosen;
    }

    /** Every s2 key must match one of its values, in the item's _filters or its own field. */
    private static boolean matchesFilters(Call c, JsonObject item) {
        for (Map.Entry<String, Set<String>> f : chosenFilters(c).entrySet()) {
            Set<String> have = new HashSet<>();
            arr(object(item, "_filters"), f.getKey()).forEach(v -> have.add(v.getAsString()));
            have.add(String.valueOf(str(item, f.getKey())));
            if (Collections.disjoint(have, f.getValue())) return false;
        }
        return true;
    }

    private JsonArray filterBar(Call c, String key) {
        JsonArray filters = db.getAsJsonArray(key).deepCopy();
        Map<String, Set<String>> chosen = chosenFilters(c);
        for (JsonElement f : filters) {
            Set<String> selected = chosen.getOrDefault(str(f.getAsJsonObject(), "key"), Set.of());
            arr(f.getAsJsonObject(), "options").forEach(o -> o.getAsJsonObject().addProperty("selected",
                    selected.contains(str(o.getAsJsonObject(), "filter"))));
        }
        return filters;
    }

    /** One page (page, per_page or limit, else page_size), total_pages, and an ad on the first page when asked. */
    private JsonObject page(Call c, String key, JsonArray items) {
        int size = num(c.query, "per_page") > 0 ? num(c.query, "per_page") : num(c.query, "limit") > 0 ? num(c.query, "limit") : num(db, "page_size");
        int page = Math.max(1, num(c.query, "page"));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            if (c.fields.contains("ads") && i == Math.min(2, items.size() - 1)) {
                slice.add(wrap("ad", all("ads").get(0)));
            }
            slice.add(items.get(i));
        }
        JsonObject answer = wrap(key, slice);
        answer.addProperty("total_pages", (items.size() + size - 1) / size);
        return answer;
    }

    // -- places

    private static String kind(JsonObject p) {
        return str(p, "_kind") == null ? "place" : str(p, "_kind");
    }

    private JsonObject placeList(Call c, boolean map) {
        Set<String> types = values(c.scope.get("of_type"), "\\|");
        Set<String> ids = values(c.scope.get("with_ids"), "[ |]");
        String[] b = c.scope.getOrDefault("in_bounds", "").split(" ");
        String[] range = c.scope.getOrDefault("within_range", "").split(" ");
        Map<String, String> s = c.scope;
        List<JsonObject> found = where("places", p -> {
            Set<String> placeTypes = new HashSet<>();
            arr(p, "_types").forEach(t -> placeTypes.add(t.getAsString()));
            JsonObject at = object(p, "location");
            boolean ok = types.isEmpty() ? explicit(c) || map || kind(p).equals("place") : !Collections.disjoint(types, placeTypes);
            ok &= !s.containsKey("for_profile_network") || hasValue(p, "_groups", s.get("for_profile_network"));
            ok &= !s.containsKey("for_city_card") || s.get("for_city_card").equals(str(p, "_city_card"));
            ok &= (ids.isEmpty() || ids.contains(id(p))) && (!s.containsKey("featured") && !s.containsKey("most_featured") || bool(p, "_featured"));
            ok &= !s.containsKey("with_attribute") || !where(p, "attributes", a -> s.get("with_attribute").equals(str(a, "key"))).isEmpty();
            ok &= !s.containsKey("by_menu") || db.getAsJsonObject("menus").has(id(p));
            ok &= !s.containsKey("by_price_list") || db.getAsJsonObject("price_lists").has(id(p));
            ok &= !s.containsKey("by_promotion") || !activeOffers(id(p)).isEmpty();
            ok &= matchesFilters(c, p) && (explicit(c) || map || inTag(c, p));
            ok &= !map || at != null && Set.of("place", "webcam", "page_destination", "taxi").contains(kind(p)) && (b.length < 4
                    || dbl(str(at, "lat")) >= dbl(b[0]) && dbl(str(at, "lat")) <= dbl(b[2])
                    && dbl(str(at, "long")) >= dbl(b[1]) && dbl(str(at, "long")) <= dbl(b[3]));
            return ok && (c.origin == null || !s.containsKey("within_range") || at != null && km(c.origin, at) <= (range.length > 2 ? dbl(range[2]) : 15));
        });
        double[] from = c.origin != null ? c.origin : s.containsKey("closest") ? cityCenter(c) : null;
        if (from != null) {
            found.sort(Comparator.comparingDouble(p -> p.has("location") ? km(from, location(p)) : 1e9));
        } else if (s.containsKey("by_rating")) {
            found.sort(Comparator.comparingDouble(p -> -average("place:" + id(p))));
        } else if (s.containsKey("by_created_at")) {
            found = sorted(found, "_created", true);
        }
        JsonArray places = each(found, p -> wrap("place", place(p, c, false)));
        if (map) {
            return wrap("places", places);
        }
        JsonObject answer = page(c, "places", places);
        if (c.fields.contains("featured") && num(c.query, "page") <= 1) {
            answer.add("featured_places", each(found.stream().filter(p -> bool(p, "_featured")).collect(Collectors.toList()),
                    p -> wrap("place", place(p, c, false))));
        }
        if (c.fields.contains("filters")) {
            answer.add("filter_bar", obj("filters", filterBar(c, "place_filters"), "sorts", db.get("place_sorts")));
        }
        return answer;
    }

    private double[] cityCenter(Call c) {
        int tag = c.device == null ? 0 : num(c.device, "location_tag_id");
        List<JsonObject> cities = all("countries").stream().flatMap(country -> where(country, "cities", x -> true).stream()).collect(Collectors.toList());
        JsonObject at = location(cities.stream().filter(city -> num(city, "id") == tag).findFirst().orElse(cities.get(0)));
        return new double[] {dbl(str(at, "lat")), dbl(str(at, "long"))};
    }

    private JsonObject placeRef(String id, Call c) {
        JsonObject p = find("places", id);
        return p == null ? null : place(p, c, false);
    }

    /** A place as the lists show it, with counts, hours, ratings and follow state; full adds the detail blocks. */
    private JsonObject place(JsonObject p, Call c, boolean full) {
        JsonObject o = p.deepCopy();
        String id = id(p);
        JsonObject menu = db.getAsJsonObject("menus").getAsJsonObject(id);
        JsonObject prices = db.getAsJsonObject("price_lists").getAsJsonObject(id);
        int events = where("events", e -> upcoming(e) && (id.equals(str(e, "_host")) || id.equals(str(e, "_organizer")))).size();
        int offers = activeOffers(id).size();
        add(o, "action", obj("type", kind(p), "value", id), "ratings", summary("place:" + id, c), "subscription", subscription(c, "place", id),
                "active_subscriptions_count", followers("place", id).size(), "upcoming_events_count", events, "has_events", events > 0,
                "active_offers_count", offers, "has_offers", offers > 0,
                "daily_menu_count", where("daily_menus", d -> id.equals(str(d, "_place")) && num(d, "_day") >= 0).size(),
                "boards_count", where("boards", b -> hasItem(b, "place", id)).size(),
                "menu_product_count", products(menu), "has_menu", menu != null, "price_list_count", products(prices), "has_price_list", prices != null);
        if (c.origin != null && p.has("location")) {
            o.addProperty("distance_in_km_from_user_location", String.format(Locale.ROOT, "%.1f", km(c.origin, location(p))));
        }
        if (p.has("_path")) {
            List<double[]> points = new ArrayList<>();
            arr(p, "_path").forEach(x -> points.add(new double[] {x.getAsJsonArray().get(0).getAsDouble(), x.getAsJsonArray().get(1).getAsDouble()}));
            o.addProperty("pkey", Media.polyline(points));
        }
        hours(p, o);
        if (!full) {
            return o;
        }
        o.add("follower_users", each(users(followers("place", id)).stream().limit(6).collect(Collectors.toList()), u -> user(u, c, false)));
        if (p.has("_owners")) {
            o.add("owners", obj("redeem_account_url", "~/pages/claim?place=" + id, "users", each(users(arr(p, "_owners")), u -> user(u, c, false)),
                    "access_profile", obj("url", "~/pages/manage?place=" + id, "is_mine", owns(c, p))));
        }
        if (p.has("_networks")) {
            JsonArray networks = new JsonArray();
            arr(p, "_networks").forEach(n -> networks.add(n.isJsonObject() ? n : placeRef(n.getAsString(), c)));
            o.add("networks", networks);
        }
        if (p.has("_linked")) {
            o.add("linked_profiles", each(where(p, "_linked", g -> true), g -> obj("label", str(g, "label"), "profiles",
                    each(find("places", arr(g, "ids")), other -> obj("name", str(other, "name"), "logo_url", str(other, "logo_url"),
                            "cover_url", str(other, "cover_url"), "action", obj("type", kind(other), "value", id(other)))))));
        }
        if (p.has("_city_card")) {
            o.add("city_card", find("city_cards", str(p, "_city_card")));
        }
        if (p.has("_sections")) {
            o.add("profile_sections", each(where(p, "_sections", x -> true), section -> {
                JsonObject out = section.deepCopy();
                String type = str(section, "type");
                if (type.endsWith("_list")) {
                    String key = type.substring(0, type.length() - 5);
                    out.add(key + "s", each(find(key + "s", arr(section, "_ids")), item ->
                            key.equals("board") ? board(item, c, false, null) : wrap(key, key.equals("place") ? place(item, c, false)
                                    : key.equals("event") ? event(item, c) : offer(item, c, false))));
                }
                return wrap("profile_section", out);
            }));
        }
        return o;
    }

    private static int products(JsonObject menu) {
        int count = 0;
        for (JsonElement category : arr(menu, "category")) {
            JsonObject inner = object(category.getAsJsonObject(), "category");
            count += arr(inner, "products").size() + arr(inner, "price_list").size();
        }
        return count;
    }

    /** business_hours for each weekday, today's hours and whether the place is open now (local time). */
    private static void hours(JsonObject p, JsonObject o) {
        JsonArray week = arr(p, "_hours");
        if (week.size() != 7) {
            return;
        }
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        LocalTime t = LocalTime.now();
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        JsonArray all = new JsonArray();
        boolean open = false;
        for (int d = 0; d < 7; d++) {
            JsonArray ranges = new JsonArray();
            for (String range : week.get(d).getAsString().split(",")) {
                String[] ends = range.split("-");
                if (ends.length != 2) continue;
                JsonArray pair = new JsonArray();
                pair.add(ends[0]);
                pair.add(ends[1]);
                ranges.add(pair);
                LocalTime from = LocalTime.parse(ends[0]);
                LocalTime to = LocalTime.parse(ends[1]);
                open |= d == today && (to.isAfter(from) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to));
            }
            all.add(obj("label", days[d], "values", ranges));
        }
        add(o, "business_hours", all, "today_business_hours", all.get(today), "is_open", open);
    }

    private static boolean owns(Call c, JsonObject p) {
        return c.user != null && hasValue(p, "_owners", id(c.user));
    }

    private JsonObject addPlace(Call c) {
        String name = c.f("profile[name]");
        double[] at = coordinates(c.f("location[lat]"), c.f("location[long]"));
        if (c.user == null || name == null || name.isEmpty() || c.f("profile_types") == null || at == null) {
            return c.user == null ? denied(c) : invalid(c, "Please fill in the name, the type and the address");
        }
        String id = String.valueOf(++nextId);
        JsonArray gallery = each(c.files.stream().filter(f -> f.name.equals("photo_gallery[]")).map(this::keep)
                .map(JsonPrimitive::new).collect(Collectors.toList()), url -> obj("original", url, "thumb", url));
        JsonObject p = obj("id", id, "_created", now(), "_submitted_by", num(c.user, "id"), "_tag", tagOf(c), "_types", array(new JsonPrimitive(c.f("profile_types"))),
                "_owners", "true".equals(c.f("manage_profile")) ? array(new JsonPrimitive(num(c.user, "id"))) : null,
                "name", name, "category", c.f("profile_types"), "description", c.f("profile[description]"),
                "location", obj("lat", at[0], "long", at[1], "address", c.f("location[address]")),
                "logo_url", c.file("profile[logo]") != null ? keep(c.file("profile[logo]")) : "~/img/9e9e9e.png",
                "cover_url", gallery.size() > 0 ? str(gallery.get(0).getAsJsonObject(), "original") : null, "gallery", gallery,
                "can_have_followers", true, "dornevik_page_url", "~/pages/place-" + id, "contact_details", new JsonArray());
        for (String type : new String[] {"phone", "website_url", "facebook_url", "contact_email"}) {
            String value = c.f("profile[" + type + "]");
            if (value != null && !value.isEmpty()) {
                p.getAsJsonArray("contact_details").add(obj("type", type, "label", value, "value", value));
            }
        }
        db.getAsJsonArray("places").add(p);
        return obj("id", id, "message", "Thank you! The place was added.");
    }

    private static int tagOf(Call c) {
        return c.device == null ? 1 : Math.max(1, num(c.device, "location_tag_id"));
    }

    // -- events

    /** The event's date ranges: its _dates when it has them, else start_at..end_at. */
    private static List<String[]> ranges(JsonObject e) {
        List<String[]> out = new ArrayList<>();
        arr(e, "_dates").forEach(d -> out.add(new String[] {d.getAsJsonArray().get(0).getAsString(), d.getAsJsonArray().get(1).getAsString()}));
        if (out.isEmpty()) {
            out.add(new String[] {str(e, "start_at"), str(e, "end_at") != null ? str(e, "end_at") : str(e, "start_at")});
        }
        return out;
    }

    /** The first range that has not ended, else the last one. */
    private static String[] currentRange(JsonObject e) {
        List<String[]> all = ranges(e);
        return all.stream().filter(r -> millis(r[1]) >= System.currentTimeMillis()).findFirst().orElse(all.get(all.size() - 1));
    }

    private static boolean upcoming(JsonObject e) {
        return millis(currentRange(e)[1]) >= System.currentTimeMillis();
    }

    private static boolean overlaps(JsonObject e, LocalDate from, LocalDate to) {
        long start = from.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        long end = to.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        return ranges(e).stream().anyMatch(r -> millis(r[0]) < end && millis(r[1]) >= start);
    }

    private static List<JsonObject> sortedEvents(Call c, List<JsonObject> events) {
        List<JsonObject> out = new ArrayList<>(events);
        out.sort(Comparator.comparingLong(e -> millis(currentRange(e)[0])));
        if (c.scope.containsKey("past")) {
            Collections.reverse(out);
        }
        return out;
    }

    private JsonObject eventList(Call c) {
        Set<String> types = values(c.scope.get("of_type"), "\\|");
        Set<String> ids = values(c.scope.get("with_ids"), "[ |]");
        Map<String, String> s = c.scope;
        List<JsonObject> found = where("events", e -> {
            boolean ok = (types.isEmpty() || types.contains(str(e, "_type"))) && (ids.isEmpty() || ids.contains(id(e)));
            ok &= !s.containsKey("for_profile") || s.get("for_profile").equals(str(e, "_host")) || s.get("for_profile").equals(str(e, "_organizer"));
            ok &= !s.containsKey("children_of") || s.get("children_of").equals(str(e, "parent_id"));
            ok &= !s.containsKey("featured") && !s.containsKey("most_featured") || bool(e, "_featured");
            if (s.containsKey("on_day")) {
                String[] d = s.get("on_day").split("-");
                LocalDate day = LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[0]), Integer.parseInt(d[1]));
                ok &= overlaps(e, day, day.plusDays(1));
            }
            if (s.containsKey("on_month")) {
                String[] m = s.get("on_month").split("-");
                LocalDate first = LocalDate.of(Integer.parseInt(m[1]), Integer.parseInt(m[0]), 1);
                ok &= overlaps(e, first, first.plusMonths(1));
            }
            ok &= !s.containsKey("upcoming") || upcoming(e);
            ok &= !s.containsKey("past") || !upcoming(e);
            ok &= !s.containsKey("active") || overlaps(e, LocalDate.now(ZoneOffset.UTC), LocalDate.now(ZoneOffset.UTC).plusDays(1));
            return ok && (explicit(c) || inTag(c, e));
        });
        JsonObject answer = page(c, "events", each(sortedEvents(c, found), e -> wrap("event", event(e, c))));
        JsonArray filters = each(List.of(obj("name", "All events", "key", "")), t -> t);
        filters.addAll(each(all("event_types"), t -> t));
        answer.add("filter_bar", wrap("filters", filters));
        return answer;
    }

    private JsonObject event(JsonObject e, Call c) {
        JsonObject o = e.deepCopy();
        String id = id(e);
        String[] range = currentRange(e);
        JsonObject host = placeRef(str(e, "_host"), c);
        JsonObject parent = find("events", str(e, "parent_id"));
        JsonObject subscription = subscription(c, "event", id);
        JsonObject type = find("event_types", str(e, "_type"), "key");
        add(o, "start_at", range[0], "end_at", range[1], "event_type_name_label", str(type, "name"), "action", obj("type", "event", "value", id),
                "host", host, "organizer", placeRef(str(e, "_organizer"), c), "parent", parent == null ? null : obj("name", str(parent, "name")),
                "subevents_count", where("events", x -> id.equals(str(x, "parent_id"))).size(),
                "subscription", subscription, "has_reminder", upcoming(e));
        if (!e.has("location") && host != null) {
            o.add("location", host.get("location"));
        }
        o.add("upcoming_dates", each(ranges(e).stream().filter(r -> millis(r[1]) >= System.currentTimeMillis())
                .map(r -> obj("start_at", r[0], "end_at", r[1])).collect(Collectors.toList()), r -> r));
        return o;
    }

    private JsonObject addEvent(Call c) {
        String name = c.f("event[name]");
        String start = String.valueOf(c.f("event_dates[start_at]"));
        String end = String.valueOf(c.f("event_dates[end_at]"));
        if (c.user == null || name == null || name.isEmpty() || millis(start) == Long.MIN_VALUE || millis(end) == Long.MIN_VALUE
                || find("event_types", c.f("event_types"), "key") == null) {
            return c.user == null ? denied(c) : invalid(c, "Please fill in the name, the type and the dates");
        }
        String id = String.valueOf(++nextId);
        double[] at = coordinates(c.f("location[lat]"), c.f("location[long]"));
        String image = c.file("event[avatar]") != null ? keep(c.file("event[avatar]")) : "~/img/9575cd.png";
        db.getAsJsonArray("events").add(obj("id", id, "_type", c.f("event_types"), "_organizer", c.f("event_organizer_id"),
                "_host", c.f("host_id") != null ? c.f("host_id") : at == null ? c.f("event_organizer_id") : null, "_submitted_by", num(c.user, "id"), "_tag", tagOf(c),
                "name", name, "description", c.f("event[description]"), "start_at", start.substring(0, Math.min(19, start.length())),
                "end_at", end.substring(0, Math.min(19, end.length())), "dornevik_website_url", "~/pages/event-" + id,
                "location", at == null ? null : obj("lat", at[0], "long", at[1], "address", c.f("location[address]")), "logo_url", image, "cover_url", image));
        return obj("id", id, "message", "Thank you! The event was added.");
    }

    // -- offers, menus, articles

    private List<JsonObject> activeOffers(String placeId) {
        long now = System.currentTimeMillis();
        return where("offers", o -> placeId.equals(str(o, "_place")) && millis(str(o, "start_at")) <= now && millis(str(o, "end_at")) >= now);
    }

    private JsonObject offerList(Call c, String placeId) {
        Set<String> types = values(c.scope.get("of_type"), "\\|");
        long now = System.currentTimeMillis();
        // With no scope, the offers valid at the app's timestamp (seconds), else now.
        long at = c.q("timestamp") == null ? now : (long) (dbl(c.q("timestamp")) * 1000);
        List<JsonObject> found = where("offers", o -> {
            boolean ok = (types.isEmpty() || types.contains(str(o, "type"))) && (placeId == null || placeId.equals(str(o, "_place")));
            ok &= !c.scope.containsKey("active") && !c.scope.containsKey("upcoming") || millis(str(o, "end_at")) >= now && millis(str(o, "start_at")) <= now;
            ok &= !c.scope.containsKey("past") || millis(str(o, "end_at")) < now;
            ok &= c.scope.containsKey("active") || c.scope.containsKey("upcoming") || c.scope.containsKey("past")
                    || millis(str(o, "end_at")) >= at && millis(str(o, "start_at")) <= at;
            return ok && matchesFilters(c, o) && (placeId != null || inTag(c, find("places", str(o, "_place"))));
        });
        JsonObject answer = page(c, "offers", each(sorted(found, "start_at", true), o -> wrap("offer", offer(o, c, false))));
        if (c.fields.contains("filters")) {
            answer.add("filter_bar", wrap("filters", filterBar(c, "offer_filters")));
        }
        return answer;
    }

    private JsonObject offer(JsonObject of, Call c, boolean full) {
        JsonObject o = of.deepCopy();
        String id = id(of);
        JsonObject place = placeRef(str(of, "_place"), c);
        add(o, "place", place, "action", obj("type", "offer", "value", id), "subscription", subscription(c, "offer", id),
                "call_to_action", obj("type", "place", "filter", str(of, "_place"), "label", "See " + str(place, "name")));
        if (full) {
            o.add("related_offers", each(activeOffers(str(of, "_place")).stream().filter(x -> !id.equals(id(x))).collect(Collectors.toList()),
                    x -> wrap("related_offer", offer(x, c, false))));
        }
        return o;
    }

    /** Menus from today on, one page of them, grouped by day. */
    private JsonObject dailyMenus(Call c) {
        String profile = c.scope.get("for_profile");
        List<JsonObject> found = where("daily_menus", d -> num(d, "_day") >= 0
                && (profile == null ? inTag(c, find("places", str(d, "_place"))) : profile.equals(str(d, "_place"))));
        found.sort(Comparator.comparingInt(d -> num(d, "_day")));
        JsonObject paged = page(c, "daily_menus", each(found, d -> d));
        JsonArray days = new JsonArray();
        JsonObject day = null;
        for (JsonElement d : paged.getAsJsonArray("daily_menus")) {
            String date = LocalDate.now(ZoneOffset.UTC).plusDays(num(d.getAsJsonObject(), "_day")).toString();
            if (day == null || !date.equals(str(day, "date"))) {
                days.add(day = obj("date", date, "menus", new JsonArray()));
            }
            day.getAsJsonArray("menus").add(dailyMenu(d.getAsJsonObject(), c));
        }
        paged.add("daily_menus", days);
        return paged;
    }

    private JsonObject dailyMenu(JsonObject d, Call c) {
        return add(d.deepCopy(), "start_at", "@" + num(d, "_day") + "T11:00", "profile", placeRef(str(d, "_place"), c),
                "action", obj("type", "daily_menu", "value", id(d)));
    }

    private JsonObject article(JsonObject a, Call c) {
        return add(a.deepCopy(), "source_name", str(find("sources", str(a, "_source")), "name"),
                "ratings", summary("article:" + id(a), c), "action", obj("type", "article", "value", id(a)));
    }

    // -- search

    private JsonObject search(Call c) {
        String text = String.valueOf(c.q("q")).trim().toLowerCase(Locale.ROOT);
        Set<String> types = values(c.q("types"), "\\|");
        Predicate<JsonObject> hit = item -> c.q("q") != null && !text.isEmpty() && List.of("name", "first_name", "last_name", "description", "category")
                .stream().anyMatch(k -> str(item, k) != null && str(item, k).toLowerCase(Locale.ROOT).contains(text));
        JsonObject answer = new JsonObject();
        answer.addProperty("q", c.q("q"));
        answer.add("place", each(types.contains("places") ? where("places", hit) : List.of(), p -> wrap("place",
                add(place(p, c, false), "uid", id(p), "content_type", "place", "image_url", str(p, "logo_url")))));
        answer.add("events", each(types.contains("events") ? where("events", hit) : List.of(), e -> wrap("event",
                add(event(e, c), "uid", id(e), "content_type", "event", "image_url", str(e, "logo_url")))));
        answer.add("offers", each(types.contains("offers") ? where("offers", hit) : List.of(), o -> wrap("offer",
                add(offer(o, c, false), "place_id", str(o, "_place"), "place_name", str(find("places", str(o, "_place")), "name"),
                        "content_type", "offer", "image_url", str(o, "photo_url")))));
        for (String[] kind : new String[][] {{"menus", "menu", "products", "product"}, {"price_list", "price_list", "price_list", "price_list"}}) {
            JsonArray found = new JsonArray();
            for (JsonObject p : types.contains(kind[0]) ? all("places") : List.<JsonObject>of()) {
                JsonObject menu = object(db.getAsJsonObject(kind[1].equals("menu") ? "menus" : "price_lists"), id(p));
                for (JsonElement category : arr(menu, "category")) {
                    for (JsonObject item : where(object(category.getAsJsonObject(), "category"), kind[2], x -> hit.test(object(x, kind[3])))) {
                        JsonObject product = object(item, kind[3]);
                        found.add(wrap(kind[1], obj("id", id(p), "name", str(product, "name"), "content_type", kind[1], "place_id", id(p),
                                "place_name", str(p, "name"), "image_url", str(product, "photo_url") != null ? str(product, "photo_url") : str(p, "logo_url"),
                                "action", obj("type", kind[1], "value", id(p)))));
                    }
                }
            }
            answer.add(kind[1], found);
        }
        answer.add("user", each(types.contains("users") ? where("users", hit) : List.of(), u -> wrap("user",
                add(user(u, c, false), "content_type", "user", "image_url", str(u, "avatar_url")))));
        return answer;
    }

    // -- ratings

    /** "place:ID" for /profiles/ID/..., "article:ID" for /articles/ID/..., null when there is no such item. */
    private String target(Call c) {
        String kind = c.args[0].equals("profiles") ? "place" : c.args[0].equals("articles") ? "article" : null;
        return kind == null || find(kind + "s", c.args[1]) == null ? null : kind + ":" + c.args[1];
    }

    /** Reviews of a target (every place when null) under a parent (top level when null), newest first. */
    private List<JsonObject> reviews(String target, String parent) {
        return sorted(where("ratings", r -> (target == null ? str(r, "_target").startsWith("place:") : target.equals(str(r, "_target")))
                && (parent == null ? !r.has("_parent") : parent.equals(str(r, "_parent")))), "created_at", true);
    }

    private JsonObject review(JsonObject r, Call c, boolean withPlace) {
        JsonObject author = find("users", str(r, "_user"));
        return add(r.deepCopy(), "user", author == null ? null : user(author, c, false),
                "replies", each(reviews(str(r, "_target"), id(r)), reply -> wrap("reply", review(reply, c, false))),
                "place", withPlace ? placeRef(str(r, "_target").substring(6), c) : null);
    }

    private double average(String target) {
        return Math.round(reviews(target, null).stream().filter(r -> num(r, "rating") > 0).mapToInt(r -> num(r, "rating")).average().orElse(0) * 10) / 10.0;
    }

    private JsonObject summary(String target, Call c) {
        List<JsonObject> all = reviews(target, null);
        JsonObject place = target.startsWith("place:") ? find("places", target.substring(6)) : null;
        return obj("average", average(target), "count", all.size(),
                "current_user_has_voted", c.user != null && all.stream().anyMatch(r -> id(c.user).equals(str(r, "_user"))),
                "can_reply", place != null && owns(c, place), "most_recent", each(all.stream().limit(3).collect(Collectors.toList()), r -> review(r, c, false)));
    }

    private JsonObject ownReview(Call c, String target) {
        return reviews(target, null).stream().filter(r -> id(c.user).equals(str(r, "_user"))).findFirst().orElse(null);
    }

    /** A new rating, a reply (rating[parent_id]) or, for edits and second ratings, the user's own rating changed. */
    private JsonObject rate(Call c, String target, boolean edit) {
        if (target == null || c.user == null) {
            return target == null ? null : denied(c);
        }
        String parent = c.f("rating[parent_id]");
        boolean stars = parent == null && target.startsWith("place:");
        JsonObject r = parent == null ? ownReview(c, target) : null;
        if (parent != null && find("ratings", parent) == null || stars && (num(c.form, "rating[rating]") < 1 || num(c.form, "rating[rating]") > 5)) {
            return invalid(c, parent != null ? "The review does not exist" : "Please give one to five stars");
        }
        if (r == null && edit) {
            return invalid(c, "There is no rating to change");
        }
        if (r == null) {
            db.getAsJsonArray("ratings").add(r = obj("id", ++nextId, "_target", target, "_user", num(c.user, "id"),
                    "_parent", parent == null ? null : num(c.form, "rating[parent_id]")));
        }
        add(r, "created_at", now(), "comment", c.f("rating[comment]"));
        if (stars) {
            add(r, "rating", num(c.form, "rating[rating]"), "title", c.f("rating[title]"));
        }
        return add(wrap("rating", review(r, c, false)), "message", "Thank you for your review");
    }

    private JsonObject ownRating(Call c, String target) {
        JsonObject r = target == null || c.user == null ? null : ownReview(c, target);
        if (r == null) {
            c.status = 404;
            return target == null ? null : message("You have not rated this yet");
        }
        return wrap("rating", review(r, c, false));
    }

    /** The author or an owner of the place may delete a review; its replies go with it. */
    private JsonObject deleteRating(Call c, String target, String id) {
        JsonObject r = find("ratings", id);
        if (target == null || r == null || !target.equals(str(r, "_target"))) {
            return null;
        }
        JsonObject place = find("places", target.substring(6));
        if (c.user == null || !id(c.user).equals(str(r, "_user")) && !(target.startsWith("place:") && owns(c, place))) {
            return denied(c);
        }
        db.add("ratings", each(where("ratings", x -> x != r && !id.equals(str(x, "_parent"))), x -> x));
        return message("The review was deleted");
    }

    // -- boards

    private static boolean hasItem(JsonObject board, String kind, String ref) {
        return !where(board, "_items", i -> kind.equals(str(i, "kind")) && ref.equals(str(i, "ref"))).isEmpty();
    }

    /** The item named by profile_uid, event_uid or place_offer_id, as {kind, ref}. */
    private static String[] itemOf(Map<String, String> params) {
        for (String[] key : new String[][] {{"profile_uid", "place"}, {"event_uid", "event"}, {"place_offer_id", "offer"}}) {
            if (params.get(key[0]) != null) return new String[] {key[1], params.get(key[0])};
        }
        return null;
    }

    private JsonObject itemContent(String kind, String ref, Call c) {
        JsonObject item = find(kind + "s", ref);
        return item == null ? null : kind.equals("place") ? place(item, c, false) : kind.equals("event") ? event(item, c) : offer(item, c, false);
    }

    private JsonObject board(JsonObject b, Call c, boolean items, String[] target) {
        JsonArray gallery = new JsonArray();
        JsonArray entries = new JsonArray();
        for (JsonObject entry : where(b, "_items", x -> true)) {
            String kind = str(entry, "kind");
            JsonObject content = itemContent(kind, str(entry, "ref"), c);
            if (content != null) {
                if (gallery.size() < 4) gallery.add(str(content, kind.equals("offer") ? "photo_url" : "logo_url"));
                entries.add(wrap("board_item", add(obj("id", num(entry, "id")), kind, content)));
            }
        }
        JsonObject owner = find("users", str(b, "_user"));
        return obj("id", num(b, "id"), "name", str(b, "name"), "description", str(b, "description"), "dornevik_page_url", "~/pages/board-" + id(b),
                "is_mine", c.user != null && id(c.user).equals(str(b, "_user")), "user", owner == null ? null : user(owner, c, false),
                "action", obj("type", "board", "value", id(b)), "board_items_count", entries.size(), "image_gallery", gallery,
                "image_url", gallery.size() > 0 ? gallery.get(0).getAsString() : "~/img/bdbdbd.png", "board_items", items ? entries : null,
                "item_in_board", target == null ? null : hasItem(b, target[0], target[1]));
    }

    private JsonObject boardList(Call c, Predicate<JsonObject> test) {
        return page(c, "boards", each(sorted(where("boards", test), "_created", true), b -> wrap("board", board(b, c, false, null))));
    }

    private JsonObject createBoard(Call c) {
        String name = c.f("board[name]");
        if (c.user == null || name == null || name.isEmpty()) {
            return c.user == null ? denied(c) : invalid(c, "Please give the collection a name");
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

    /** Runs a change on the user's own board; false from the change means nothing could be done. */
    private JsonObject changeBoard(Call c, Predicate<JsonObject> change) {
        JsonObject b = find("boards", c.args[0]);
        if (b == null || c.user == null || !id(c.user).equals(str(b, "_user"))) {
            return b == null ? null : c.user == null ? denied(c) : invalid(c, "This collection is not yours");
        }
        return change.test(b) ? wrap("board", board(b, c, true, null)) : invalid(c, "Nothing to change");
    }

    // -- follows and users

    /** Every place-like type follows the place record; group events follow the event. */
    private static String followType(String type) {
        return List.of("event", "group_event").contains(type) ? "event" : List.of("user", "user_section").contains(type) ? "user"
                : "offer".equals(type) ? "offer" : "place";
    }

    private JsonObject followRecord(String viewer, String type, String id) {
        return all("follows").stream().filter(f -> viewer.equals(str(f, "viewer")) && type.equals(str(f, "type")) && id.equals(str(f, "id")))
                .findFirst().orElse(null);
    }

    private JsonObject subscription(Call c, String type, String id) {
        JsonObject f = viewer(c) == null ? null : followRecord(viewer(c), type, id);
        return obj("is_subscribed", f != null, "has_push", bool(f, "has_push"), "has_email", bool(f, "has_email"));
    }

    /** Viewer keys ("u1", "dDEVICE") following an item. */
    private List<String> followers(String type, String id) {
        return where("follows", f -> type.equals(str(f, "type")) && id.equals(str(f, "id"))).stream().map(f -> str(f, "viewer")).collect(Collectors.toList());
    }

    private List<String> followings(String userId) {
        return followed(userId, "user").stream().map(u -> "u" + id(u)).collect(Collectors.toList());
    }

    private List<JsonObject> followed(String userId, String type) {
        return find(type + "s", each(where("follows", f -> ("u" + userId).equals(str(f, "viewer")) && type.equals(str(f, "type"))),
                f -> f.get("id")));
    }

    private List<JsonObject> users(List<String> viewers) {
        return find("users", each(viewers.stream().filter(v -> v.startsWith("u")).map(v -> new JsonPrimitive(v.substring(1)))
                .collect(Collectors.toList()), v -> v));
    }

    private List<JsonObject> users(JsonArray ids) {
        return find("users", ids);
    }

    private JsonObject follow(Call c, boolean on) {
        String type = followType(c.q("type"));
        String id = c.args[0];
        if (viewer(c) == null || find(type + "s", id) == null) {
            return viewer(c) == null ? denied(c) : null;
        }
        JsonObject f = followRecord(viewer(c), type, id);
        if (f != null && !on) {
            db.getAsJsonArray("follows").remove(f);
        } else if (on) {
            if (f == null) {
                db.getAsJsonArray("follows").add(f = obj("viewer", viewer(c), "type", type, "id", id));
            }
            add(f, "has_push", !"false".equals(c.f("subscription[has_push]")), "has_email", "true".equals(c.f("subscription[has_email]")));
        }
        return wrap("subscription", subscription(c, type, id));
    }

    private JsonObject user(JsonObject u, Call c, boolean sections) {
        String id = id(u);
        JsonObject o = obj("id", num(u, "id"), "social_id", str(u, "social_id"), "first_name", str(u, "first_name"),
                "last_name", str(u, "last_name"), "avatar_url", str(u, "avatar_url"), "avatar_big_url", str(u, "avatar_big_url"),
                "job_title", str(u, "job_title"), "active_profile_subscriptions_count", followed(id, "place").size(),
                "active_events_subscriptions_count", followed(id, "event").size(),
                "followers_count", followers("user", id).size(), "followings_count", followings(id).size(),
                "subscription", subscription(c, "user", id), "action", obj("type", "user", "value", id));
        if (sections) {
            o.add("sections", each(List.of(
                    section("boards", "Collections", each(where("boards", b -> id.equals(str(b, "_user"))), b -> board(b, c, false, null))),
                    section("followed_places", "Followed places", each(followed(id, "place"), p -> place(p, c, false))),
                    section("followed_events", "Followed events", each(followed(id, "event"), e -> event(e, c))),
                    section("followed_offers", "Followed offers", each(followed(id, "offer"), x -> offer(x, c, false))),
                    section("my_profiles", "My places", each(ownedPlaces(id), p -> place(p, c, false)))), s -> s));
        }
        return o;
    }

    private static JsonObject section(String type, String name, JsonArray items) {
        return wrap("section", obj("type", type, "name", name, "count", items.size(), "items", each(items, i -> wrap("item", i))));
    }

    private List<JsonObject> ownedPlaces(String userId) {
        return where("places", p -> hasValue(p, "_owners", userId));
    }

    private JsonObject subscribers(Call c, List<String> viewers) {
        return page(c, "subscribers", each(users(viewers), u -> wrap("subscriber", wrap("user", user(u, c, false)))));
    }

    /** Followed events, places or offers of a user; with type=user, the user's followers. */
    private JsonObject userSubscriptions(Call c) {
        String type = followType(c.q("type"));
        if (type.equals("user")) {
            return subscribers(c, followers("user", c.args[0]));
        }
        return page(c, type + "s", each(followed(c.args[0], type), item -> wrap(type, type.equals("place") ? place(item, c, false)
                : type.equals("event") ? event(item, c) : offer(item, c, false))));
    }

    // -- notifications

    private static String notificationViewer(Call c, String origin) {
        return "device".equals(origin) ? (c.deviceId == null ? null : "d" + c.deviceId) : (c.user == null ? null : "u" + id(c.user));
    }

    /** Notifications without _user go to everyone. */
    private static boolean visible(JsonObject n, Call c) {
        return !n.has("_user") || c.user != null && id(c.user).equals(str(n, "_user"));
    }

    /** A deleted notification counts as read too. */
    private boolean marked(String viewer, JsonObject n, String mark) {
        String value = str(db.getAsJsonObject("marks"), viewer + ":" + id(n));
        return value != null && (value.equals(mark) || value.equals("deleted"));
    }

    private JsonObject notifications(Call c, String origin) {
        String viewer = notificationViewer(c, origin);
        List<JsonObject> found = sorted(where("notifications", n -> viewer != null && origin.equals(str(n, "_origin")) && visible(n, c)
                && !marked(viewer, n, "deleted")), "created_at", true);
        return page(c, "notifications", each(found,
                n -> wrap("notification", add(n.deepCopy(), "has_been_read", marked(viewer, n, "read")))));
    }

    private JsonObject markNotification(Call c, String origin, String mark) {
        JsonObject n = find("notifications", c.args[0]);
        String viewer = notificationViewer(c, origin);
        if (n == null || !origin.equals(str(n, "_origin")) || viewer == null || !visible(n, c)) {
            return n == null || !origin.equals(str(n, "_origin")) ? null : denied(c);
        }
        if (!marked(viewer, n, "deleted")) {
            db.getAsJsonObject("marks").addProperty(viewer + ":" + id(n), mark);
        }
        return message("Notification " + mark);
    }

    // -- incidents

    /** The category and subcategory of a subcategory key. */
    private JsonObject[] category(String subKey) {
        for (JsonObject category : all("incident_categories")) {
            JsonObject sub = find(where(category, "subcategories", x -> true), subKey, "key");
            if (sub != null) return new JsonObject[] {category, sub};
        }
        return null;
    }

    /** All incidents, or one user's (the caller's when the id names nobody), by status when asked. */
    private JsonObject incidentList(Call c, String userId) {
        String owner = userId == null || find("users", userId) != null ? userId : c.user == null ? null : id(c.user);
        if (userId != null && owner == null) {
            return denied(c);
        }
        Set<String> statuses = values(c.scope.get("by_status"), "[ |]");
        return page(c, "incidents", each(sorted(where("incidents", i -> (owner == null || owner.equals(str(i, "_user")))
                && (statuses.isEmpty() || statuses.contains(str(i, "_status")))), "created_at", true), i -> wrap("incident", incident(i, c))));
    }

    private JsonObject incident(JsonObject i, Call c) {
        JsonObject[] category = category(str(i, "_category"));
        JsonObject reporter = find("users", str(i, "_user"));
        return add(i.deepCopy(), "uid", String.format("INC-%05d", num(i, "id")), "dornevik_website_url", "~/pages/incident-" + id(i),
                "status", obj("type", str(i, "_status"), "name", str(db.getAsJsonObject("incident_statuses"), str(i, "_status"))),
                "parent_category", category == null ? null : str(category[0], "name"), "category", category == null ? null : str(category[1], "name"),
                "user", reporter == null ? new JsonObject() : user(reporter, c, false),
                "messages", each(where(i, "_messages", x -> true), m -> {
                    JsonObject author = find("users", str(m, "_user"));
                    return wrap(str(m, "_kind"), add(m.deepCopy(), "user", author == null ? new JsonObject() : user(author, c, false)));
                }));
    }

    private JsonObject report(Call c) {
        JsonObject[] category = category(c.f("incident[category_key]"));
        double[] at = coordinates(c.f("incident[location_attributes][lat]"), c.f("incident[location_attributes][long]"));
        double[] from = coordinates(c.f("incident[reporter_location_attributes][lat]"), c.f("incident[reporter_location_attributes][long]"));
        String summary = c.f("incident[summary]");
        if (c.user == null || category == null || at == null || summary == null || summary.isEmpty()) {
            return c.user == null ? denied(c) : invalid(c, "Please choose a category, a place and describe the problem");
        }
        int id = ++nextId;
        String uid = String.format("INC-%05d", id);
        boolean notify = "true".equals(c.f("incident[notify_repoter]"));
        db.getAsJsonArray("incidents").add(obj("id", id, "_user", num(c.user, "id"), "_status", "pending", "_category", c.f("incident[category_key]"),
                "_notify", notify, "summary", summary, "created_at", now(), "_messages", new JsonArray(),
                "gallery", each(c.files.stream().filter(f -> f.name.equals("assets[]")).map(this::keep).map(JsonPrimitive::new)
                        .collect(Collectors.toList()), url -> obj("original", url, "thumb", url)),
                "location", obj("lat", at[0], "long", at[1], "address", c.f("incident[location_attributes][address]")),
                "_reporter_location", from == null ? null : obj("lat", from[0], "long", from[1])));
        if (notify) {
            db.getAsJsonArray("notifications").add(obj("id", ++nextId, "_origin", "user", "_user", num(c.user, "id"), "created_at", now(),
                    "message", "We received your report <b>" + uid + "</b>.", "call_to_action", obj("type", "incident", "value", String.valueOf(id))));
        }
        return obj("id", id, "message", "Thank you! Your report " + uid + " was registered.");
    }

    /**
     * A geocode answer. For latlng: the address of the nearest known place. For address: each known
     * address that contains the text, once; for place_id: that place's address; each with the
     * place's id and coordinates.
     */
    JsonObject geocode(String latlng, String address, String placeId) {
        if (latlng == null) {
            String text = address == null || address.isBlank() ? null : address.toLowerCase(Locale.ROOT);
            // Google's geocoder resolves any address, but here an address only matches when its
            // text appears, ignoring case, inside the address of a stored place. A place_id names
            // a place record's id here, not a Google place identifier. Places that share an
            // address give one result, the first in data order.
            List<JsonObject> found = new ArrayList<>(all("places").stream().filter(p -> location(p) != null && (id(p).equals(placeId)
                    || text != null && String.valueOf(str(location(p), "address")).toLowerCase(Locale.ROOT).contains(text)))
                    .collect(Collectors.toMap(p -> str(location(p), "address"), p -> p, (a, b) -> a, LinkedHashMap::new)).values());
            // Unlike Google's geocoding results, these carry only place_id, formatted_address and
            // geometry.location. There are no address_components, types or viewport.
            return obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "results", each(found, p -> obj("place_id", id(p), "formatted_address",
                    str(location(p), "address"), "geometry", obj("location", obj("lat", location(p).get("lat"), "lng", location(p).get("long"))))));
        }
        String[] parts = String.valueOf(latlng).split(",");
        double[] here = parts.length == 2 ? coordinates(parts[0], parts[1]) : null;
        if (here == null) {
            return obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        // Google's reverse geocoding answers with the addresses found at the point. This stub
        // gives only the one stored place nearest to the point, measured as great-circle distance.
        JsonObject best = all("places").stream().filter(p -> p.has("location")).min(Comparator.comparingDouble(p -> km(here, location(p)))).orElse(null);
        // The result's geometry repeats the queried coordinates rather than the place's own
        // location, and it has no place_id, unlike Google's reverse geocoding results.
        return obj("status", "OK", "results", each(List.of(obj("formatted_address", str(location(best), "address"),
                "geometry", obj("location", obj("lat", here[0], "lng", here[1])))), r -> r));
    }

    // -- JSON, dates and numbers

    private String keep(Media.Part part) {
        uploads.add(part);
        return "~/uploads/" + (uploads.size() - 1);
    }

    private static JsonObject denied(Call c) {
        c.status = 401;
        return message("Please log in first");
    }

    private static JsonObject invalid(Call c, String text) {
        c.status = 422;
        return message(text);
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
        return add(new JsonObject(), pairs);
    }

    /** Adds key/value pairs to an object and returns it; null values are left out. */
    static JsonObject add(JsonObject o, Object... pairs) {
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

    private static JsonArray array(JsonElement value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static <T> JsonArray each(List<T> items, Function<T, ? extends JsonElement> render) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(render.apply(i)));
        return a;
    }

    private static <T extends JsonElement> JsonArray each(JsonArray items, Function<JsonElement, T> render) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(render.apply(i)));
        return a;
    }

    private List<JsonObject> all(String key) {
        return where(db, key, x -> true);
    }

    private List<JsonObject> where(String key, Predicate<JsonObject> test) {
        return where(db, key, test);
    }

    private static List<JsonObject> where(JsonObject o, String key, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        arr(o, key).forEach(e -> {
            if (e.isJsonObject() && test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        });
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> items, String dateKey, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>(items);
        out.sort(Comparator.comparingLong(x -> millis(str(x, dateKey))));
        if (newestFirst) Collections.reverse(out);
        return out;
    }

    private JsonObject find(String key, String id) {
        return find(all(key), id, "id");
    }

    private static JsonObject find(List<JsonObject> items, String value, String key) {
        return value == null ? null : items.stream().filter(o -> value.equals(str(o, key))).findFirst().orElse(null);
    }

    private JsonObject find(String key, String value, String field) {
        return find(all(key), value, field);
    }

    /** The items of a collection whose ids are listed, in the list's order. */
    private List<JsonObject> find(String key, JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        ids.forEach(i -> {
            JsonObject item = find(key, i.getAsString());
            if (item != null) out.add(item);
        });
        return out;
    }

    private static String id(JsonObject o) {
        return str(o, "id");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static JsonObject location(JsonObject item) {
        return object(item, "location");
    }

    static int num(JsonObject o, String key) {
        return (int) (Double.isNaN(dbl(str(o, key))) ? 0 : dbl(str(o, key)));
    }

    private static int num(Map<String, String> map, String key) {
        return Double.isNaN(dbl(map.get(key))) ? 0 : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, dbl(map.get(key))));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double[] coordinates(String lat, String lng) {
        return Double.isNaN(dbl(lat)) || Double.isNaN(dbl(lng)) ? null : new double[] {dbl(lat), dbl(lng)};
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean hasValue(JsonObject o, String key, String value) {
        return arr(o, key).asList().stream().anyMatch(e -> e.getAsString().equals(value));
    }

    /** Great-circle distance in km from a point to an object with lat and long. */
    private static double km(double[] from, JsonObject to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(dbl(str(to, "lat")));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(dbl(str(to, "long")) - from[1]) / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(ISO);
    }

    /** A stored date as sent: "@N" is N days from today (UTC), "@NTHH:mm" adds the time; other text is kept. */
    static String date(String text) {
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) {
            return text;
        }
        LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        return LocalDate.now(ZoneOffset.UTC).plusDays(Integer.parseInt(m.group(1))).atTime(time).format(ISO);
    }

    /** Milliseconds (UTC) of a stored or submitted date, Long.MIN_VALUE when unreadable. */
    static long millis(String text) {
        try {
            String iso = date(text);
            return iso.length() >= 19 ? LocalDateTime.parse(iso.substring(0, 19), ISO).toInstant(ZoneOffset.UTC).toEpochMilli()
                    : LocalDate.parse(iso.substring(0, 10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }
}
