/*
 * Sends the home request the way screens do and checks what goes on the wire and how ApiRequest
 * hands replies to its listener. A JDK HttpServer on a loopback port records the last request's
 * method, path, raw query and Authorization header. It answers with the next queued status and
 * body, and the base URL property points the app at it. send queues one reply per request and
 * blocks until one of the three callbacks releases the latch.
 */
package ro.dornevik.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.data.City;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;

/**
 * Requests as the screens send them (ApiQuery url, signed, with a listener), against a loopback
 * HTTP peer that records the request and answers with the queued replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    /**
     * Each entry is {status, body}, taken in arrival order by the handler.
     */
    private final BlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
    /**
     * These are written on the server's thread and read by the test after the latch, hence
     * volatile.
     */
    private volatile String method, path, query, authorization;

    @Before
    public void startPeer() throws IOException {
        // Port 0 lets the system pick a free port; the actual port is read back for the URL and
        // for the signed host string.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String[] reply = replies.poll();
            byte[] body = reply[1].getBytes(UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points ApiQuery's URLs at this peer for the test; @After clears it.
        System.setProperty("ro.dornevik.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2.0");
    }

    @After
    public void stopPeer() {
        System.clearProperty("ro.dornevik.api.url");
        server.stop(0);
    }

    /**
     * Whichever callback runs releases the latch once, and the fields show which one it was.
     */
    private static class Outcome implements ApiRequest.ResponseListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile JSONObject response;
        volatile boolean empty;
        volatile String error;

        @Override
        public void onFailure() {
            done.countDown();
        }

        @Override
        public void onError(String message) {
            error = message;
            done.countDown();
        }

        @Override
        public void onResponse(JSONObject response, boolean isResponseEmpty) {
            this.response = response;
            empty = isResponseEmpty;
            done.countDown();
        }
    }

    /** Sends the home request with the reply queued and waits for its outcome. */
    private Outcome send(int status, String body) throws Exception {
        // Queued before sending, so the handler finds the reply when the request arrives.
        replies.add(new String[]{String.valueOf(status), body});
        Outcome outcome = new Outcome();
        ApiRequest.RequestBuilder.get(ApiQuery.forHome().getUrl()).requireAuth().setListener(outcome).build().execute();
        assertTrue("no outcome", outcome.done.await(10, SECONDS));
        return outcome;
    }

    private static void logIn() throws Exception {
        EVAppController.getInstance().getSessionManager().applyEmailProfile(new JSONObject(
                "{\"user_token\":\"tok-7\",\"user_id\":\"42\",\"first_name\":\"Ana\",\"last_name\":\"Pop\"}"));
    }

    @Test
    public void signedRequestCarriesTheHmacHeaderAndTheQueryParameters() throws Exception {
        EVAppController app = EVAppController.getInstance();
        app.getSettings().setUsersDeviceId("dev-1");
        logIn();

        send(200, "{\"sections\":[{\"id\":1}]}");

        // The expected path is built from the first configured site's channel id and realm.
        City site = AppConfig.sites[0];
        String signedPath = "/api/v2.0/" + site.getChannelId() + "/" + site.getRealm() + "/home.json";
        assertEquals("GET", method);
        assertEquals(signedPath, path);
        Map<String, String> params = new HashMap<>();
        // query is the raw, undecoded query string, and each pair is split at its first '=' only.
        for (String pair : query.split("&"))
            params.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        assertEquals(app.getSettings().resolveUserLanguage(), params.get("lang"));
        assertEquals("dev-1", params.get("device_id"));
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode), params.get("apv"));
        assertEquals("tok-7", params.get("auth_token"));

        // Rebuilds the expected signature. It is HMAC-SHA256, keyed with the device id followed by
        // the site's app secret. It is computed over the method, host:port and path, without the
        // query, then Base64-encoded with the '=' padding removed.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(("dev-1" + site.getAppSecret()).getBytes(UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(
                mac.doFinal(("GET127.0.0.1:" + server.getAddress().getPort() + signedPath).getBytes(UTF_8))).replace("=", "");
        assertEquals("Token token=\"" + signature + "\"", authorization);
    }

    @Test
    public void emptyAndErrorRules() throws Exception {
        // Each of these 200 bodies is flagged empty: an empty items array, an object with no array
        // at all, and total_pages given as the string "0" even though items is not empty.
        assertTrue(send(200, "{\"total_pages\":3,\"items\":[]}").empty);
        assertTrue(send(200, "{\"done\":true,\"ratio\":0.5}").empty);
        assertTrue(send(200, "{\"total_pages\":\"0\",\"items\":[1]}").empty);
        // A 404 with a JSON message is not flagged empty.
        assertFalse(send(404, "{\"message\":\"not here\"}").empty);

        // A 200 whose body is not JSON still reaches onResponse, as an empty object flagged empty.
        Outcome notJson = send(200, "<html></html>");
        assertTrue(notJson.empty);
        assertEquals(0, notJson.response.length());

        // A 500 goes to onError with a message that starts with the code, and leaves response
        // unset.
        Outcome serverError = send(500, "<html></html>");
        assertNull(serverError.response);
        assertTrue(serverError.error, serverError.error.startsWith("code: 500, message: "));
    }
}
