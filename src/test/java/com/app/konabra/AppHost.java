package com.app.konabra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.app.konabra.Helper.SharedHelper;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.internal.AccountKitInitProvider;
import com.flutterwave.raveandroid.RavePayActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.socket.client.IO;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.KonabraServer;

/**
 * The host the tests run the app on: the server stand-in with its seed data, the package's
 * signature, a signed-in rider, and waiting for replies by idling the main looper.
 */
public final class AppHost {
    public static final String RIDER = "ama@konabra.test";
    public static final String PASSWORD = "secret123";

    public static void start() throws Exception {
        try {
            KonabraServer.start();
        } catch (BindException alreadyRunning) {
            // started by another sandbox of this JVM
        }
        stub("stub/reset", new JSONObject());
        // a new phone process: the sockets of earlier tests' screens keep their connections open
        OkHttpClient connections = new OkHttpClient();
        IO.setDefaultOkHttpCallFactory(connections);
        IO.setDefaultOkHttpWebSocketFactory(connections);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        // granted at install on a phone; Account Kit's declared provider initialises it only with this
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        if (!AccountKit.isInitialized()) {
            Robolectric.setupContentProvider(AccountKitInitProvider.class, app.getPackageName() + ".AccountKitInitialization");
        }
    }

    /** Signs the rider in as SignInActivity leaves it: token, profile values, logged in. */
    public static SharedHelper signIn(String email) throws Exception {
        JSONObject token = stub("oauth/token", new JSONObject().put("username", email).put("password", PASSWORD));
        SharedHelper helper = new SharedHelper(RuntimeEnvironment.getApplication());
        helper.setToken(token.getString("access_token"));
        helper.setIsLogged("true");
        JSONObject profile = call("GET", "api/user/details", null, helper.getToken()).getJSONObject("data");
        helper.setfName(profile.getString("first_name"));
        helper.setlName(profile.getString("last_name"));
        helper.setEmail(profile.getString("email"));
        helper.setMobileNumber(profile.getString("mobile"));
        helper.setCountryCode(profile.getString("country_code"));
        helper.setMyId(profile.getString("id"));
        helper.setReferralCode(profile.getString("referal"));
        helper.setWalletBalance(profile.getString("wallet_balance"));
        return helper;
    }

    /** A POST to the stand-in outside the app: the driver's moves, or an account's setup. */
    public static JSONObject stub(String path, JSONObject body) throws Exception {
        return call("POST", path, body, null);
    }

    public static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + KonabraServer.HTTP_PORT + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
        }
    }

    /**
     * Books a trip for the rider as the app does (Economy or Parcel by serviceId, from Legon to
     * Accra Mall), then plays the driver for the given number of steps. Returns the request id.
     */
    public static String trip(SharedHelper rider, String serviceId, String mode, int driverSteps) throws Exception {
        JSONObject booking = new JSONObject().put("s_latitude", "5.6508").put("s_longitude", "-0.1870")
                .put("d_latitude", "5.6216").put("d_longitude", "-0.1735").put("service_type", serviceId)
                .put("payment_mode", mode).put("receiver_name", "Efua").put("package_type", "Documents");
        String id = call("POST", "api/user/send/request", booking, rider.getToken()).getString("request_id");
        driverMoves(id, driverSteps);
        return id;
    }

    /** The driver moves the request on by the given number of steps. */
    public static void driverMoves(String id, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            stub("stub/provider/next", new JSONObject().put("request_id", id));
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the button and returns the message it ends with (not the progress dialog's). */
    public static String submit(Activity activity, int button) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals("Please wait..."));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the pay button; the Rave stand-in answers as told and its result goes back to the payer. */
    public static void payThroughRave(Activity payer, int button, int answer) {
        RavePayActivity.answerNextPaymentWith(answer);
        payer.findViewById(button).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(payer).getNextStartedActivityForResult();
        RavePayActivity rave = Robolectric.buildActivity(RavePayActivity.class, pay.intent).setup().get();
        shadowOf(payer).receiveResult(pay.intent, shadowOf(rave).getResultCode(), shadowOf(rave).getResultIntent());
    }

    /** The phone call the screen started, if any (permission requests are skipped). */
    public static Intent startedCall(Activity activity) {
        Intent call = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            call = Intent.ACTION_CALL.equals(next.getAction()) ? next : call;
        }
        return call;
    }

    /** What a test waits for; it may ask the server. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private AppHost() {
    }
}
