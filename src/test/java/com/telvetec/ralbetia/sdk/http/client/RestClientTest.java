/*
 * Tests the SDK's REST client against a JDK HttpServer on a free local port, started before each
 * test and stopped after it. The single handler records the request's URI and body and answers
 * with the code and body the test has set. It can also announce a longer body than it sends. The
 * tests cover URL building, a popup shown before the success callback, error code mapping, and
 * dropped or refused connections.
 */
package com.telvetec.ralbetia.sdk.http.client;

import static com.telvetec.ralbetia.driver.StandIn.await;
import static com.telvetec.ralbetia.driver.StandIn.clickDialogButton;
import static com.telvetec.ralbetia.driver.StandIn.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.telvetec.ralbetia.driver.RalbetiaDriverRestClientCallback;
import com.telvetec.ralbetia.driver.StandIn;
import com.telvetec.ralbetia.sdk.RalbetiaSDK;
import com.telvetec.ralbetia.sdk.User;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the REST layer sends, and how it reads replies: popups and errors. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    /**
     * Written on the server's thread when a request comes in and read or set by the test thread.
     */
    private HttpServer server;
    private String requestBody, requestUri;
    /**
     * Added to the announced content length. Any value above 0 makes the connection end before the
     * announced body is complete.
     */
    private int replyCode, replyShortBy;
    private String replyBody;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which the SDK is given below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestUri = exchange.getRequestURI().toString();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
            // An announced length larger than the bytes written leaves the client with a truncated
            // reply.
            exchange.sendResponseHeaders(replyCode, reply.length + replyShortBy);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Points the SDK at this server for the driver user type.
        RalbetiaSDK.initialize(RuntimeEnvironment.getApplication(), User.Type.DRIVER,
                "http://127.0.0.1:" + server.getAddress().getPort(), "demo city", false);
        // Defaults for each test. The handler reads them only when a request comes in, so tests
        // can change them before asking.
        replyCode = 200;
        replyBody = "{}";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void urlCarriesTheCommonParametersAndEncodesSpaces() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", 10);
        // The common parameters come first and the given ones after them. Spaces, as in the
        // territory and the device model or release, are sent as %20.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1.7/driver/shifts/past"
                        + "?app_version=android:1.9.8&user_group=driver&territory=demo%20city&language=en"
                        + ("&device_os=" + Build.MODEL + ":" + Build.VERSION.RELEASE + "_" + Build.ID).replace(" ", "%20")
                        + "&offset=10",
                RalbetiaRestClient.createUrl("driver/shifts/past", "v1.7", params));
    }

    @Test
    public void popupIsShownBeforeTheReplyGoesOn() {
        // A reply that carries a popup with a cancel button title.
        replyBody = "{\"message\":\"ok\",\"popup\":{\"title\":\"News\",\"message\":\"Road works\",\"cancel_button_title\":\"Close\"}}";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject[] reply = new JSONObject[1];
        RalbetiaRestClientRequest.permanenceContact(new RalbetiaDriverRestClientCallback(activity) {
            @Override
            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }
        });

        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals("Road works", dialogMessage());
        // The success callback is held back while the popup is shown.
        assertEquals(null, reply[0]);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Closing the popup delivers the reply.
        assertEquals("ok", reply[0].optString("message"));
    }

    @Test
    public void errorBodiesGiveTheirCodeAndMessage() {
        replyCode = 400;
        replyBody = "{\"error\":{\"code\":315,\"message\":\"Code sent recently\"}}";
        Recorder recorder = new Recorder();
        RalbetiaRestClientRequest.resendValidationPhoneNumberCode("+33612345678", recorder);
        await(() -> recorder.failure != null);
        // The error code in the body, 315, gives the matching enum, and the body's message is
        // passed on.
        assertEquals(RalbetiaRestErrorCode.PHONE_NUMBER_CODE_SENT_RECENTLY, recorder.failure);
        assertEquals("Code sent recently", recorder.message);

        replyCode = 401;
        replyBody = "{\"error\":{\"code\":102,\"message\":\"Invalid token\"}}";
        Recorder authRecorder = new Recorder();
        RalbetiaRestClientRequest.permanenceContact(authRecorder);
        await(() -> authRecorder.authFailed);
        // A 401 goes to onAuthenticationFailed instead of onFailed.
        assertFalse(authRecorder.failure != null);
    }

    @Test
    public void aDroppedOrRefusedConnectionIsAFailureAndNeedsNoCallback() throws Exception {
        replyShortBy = 10; // the connection closes before the announced body is all sent
        Recorder recorder = new Recorder();
        RalbetiaRestClientRequest.permanenceContact(recorder);
        await(() -> recorder.failure != null);
        // A truncated reply is reported as UNKNOWN.
        assertEquals(RalbetiaRestErrorCode.UNKNOWN, recorder.failure);

        // With the server gone the connection is refused. The request is sent with no callback,
        // and the test waits until nothing is left running.
        server.stop(0);
        RalbetiaRestClientRequest.permanenceContact(null);
        StandIn.awaitQuiet();
    }

    /**
     * Keeps the last failure, its message and whether authentication failed; successes are
     * ignored.
     */
    private static class Recorder extends RalbetiaRestClientCallback {
        RalbetiaRestErrorCode failure;
        String message;
        boolean authFailed;

        @Override
        public void onSuccess(JSONObject response, com.telvetec.ralbetia.sdk.http.json.model.JSONPopup popup) {
        }

        @Override
        public void onFailed(RalbetiaRestErrorCode code, String message, JSONError error) {
            failure = code;
            this.message = message;
        }

        @Override
        public void onAuthenticationFailed(JSONError error) {
            authFailed = true;
        }
    }
}
