package com.telvetec.ralbetia.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.ralbetia.driver.activity.SignInActivity;
import com.telvetec.ralbetia.driver.activity.SplashActivity;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the back-end stand-in (stubs/backend) on 127.0.0.1:443 with a fresh copy of its data for
 * each test. The app reaches it by name: surefire gives the JVM a hosts file and a trust store
 * (build/android.sh makes both). Inside Robolectric's JVM its TLS must come from Conscrypt.
 */
public class StandIn extends ExternalResource {
    public static final String SOCIETY = "demo";
    public static final String DRIVER = "driver@demo.example";
    public static final String NEW_DRIVER = "new.driver@demo.example";
    public static final String PASSWORD = "demo1234";
    public StandInServer server;
    private SSLContext tls;

    @Override
    protected void before() throws Exception {
        forgetStaticState();
        String dir = System.getProperty("user.dir");
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir + "/target/standin/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(factory.getKeyManagers(), null, null);
        server = new StandInServer(Paths.get(dir, "stubs/backend/data.json"));
        resume();
    }

    /** Changes the stand-in's state, as its back office would. */
    public void change(java.util.function.Consumer<com.google.gson.JsonObject> change) {
        server.withState(state -> {
            change.accept(state);
            return null;
        });
    }

    /** Serves again, with the state it had, after server.stop(). */
    public void resume() {
        server.start(new InetSocketAddress("127.0.0.1", 443), tls);
    }

    @Override
    protected void after() {
        // a request still in flight would otherwise fail into the next test, whose SDK has no context
        // yet; its reply is posted to this test's main looper, which is then dropped unrun
        okhttp3.Dispatcher calls = dispatcher();
        calls.cancelAll();
        for (long deadline = System.currentTimeMillis() + 10_000; calls.runningCallsCount() > 0
                && System.currentTimeMillis() < deadline; ) {
            Thread.yield();
        }
        server.stop();
    }

    /**
     * Robolectric gives each test a new application but keeps the classes, so the app's static
     * state (signed-in user, SDK context, server url, parameters, places) is cleared here.
     */
    private static void forgetStaticState() throws Exception {
        set(com.telvetec.ralbetia.sdk.User.class, null, "sInstance", null);
        set(com.telvetec.ralbetia.sdk.RalbetiaSDK.class, null, "sContext", null);
        set(com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClient.class, null, "sServerUrl", null);
        set(com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClient.class, null, "sServerTerritory", null);
        Object parameters = com.telvetec.ralbetia.sdk.parameters.ParametersManager.INSTANCE;
        set(parameters.getClass(), parameters, "appParameters", new io.ralbetia.models.backend.parameters.PServerParameters());
        set(parameters.getClass(), parameters, "territoryList", new java.util.ArrayList<>());
        set(parameters.getClass(), parameters, "currentTerritoryParameters", new io.ralbetia.models.backend.parameters.PTerritoryParameters());
        com.telvetec.ralbetia.driver.utility.PlacesHelper.shift.clear();
        com.telvetec.ralbetia.driver.utility.PlacesHelper.places.clear();
        set(com.telvetec.ralbetia.driver.utility.PlacesHelper.class, null, "mCurrentPlace", null);
        set(com.telvetec.ralbetia.driver.utility.PlacesHelper.class, null, "mSavedLocalPlace", null);
        set(org.greenrobot.eventbus.EventBus.class, null, "defaultInstance", null);
        set(com.telvetec.ralbetia.driver.manager.AppLocationManager.class, null, "ourInstance", null);
        set(com.telvetec.ralbetia.driver.manager.RoadMapManager.class, null, "ourInstance", null);
        java.lang.reflect.Constructor<?> notifications = com.telvetec.ralbetia.driver.manager.AppNotificationManager.class.getDeclaredConstructor();
        notifications.setAccessible(true);
        set(com.telvetec.ralbetia.driver.manager.AppNotificationManager.class, null, "ourInstance", notifications.newInstance());
        // ButterKnife turns debounced clicks on again in a runnable posted after each click
        set(butterknife.internal.DebouncingOnClickListener.class, null, "enabled", true);
        Object deviation = com.telvetec.ralbetia.driver.manager.DeviationAlertManager.getInstance();
        set(deviation.getClass(), deviation, "mContext", RuntimeEnvironment.getApplication());
        set(deviation.getClass(), deviation, "mPersistentNotification", null);
        set(deviation.getClass(), deviation, "mPause", false);
    }

    /**
     * Launches the app and signs in on the sign-in screen that the first launch opens. Returns
     * the splash screen once it has the sign-in result (it then starts the next screen).
     */
    public static SplashActivity signIn(String email, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = awaitIntent(splash);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        fillSignIn(signIn, SOCIETY, email, password);
        signIn.findViewById(R.id.activity_signin_button_login).performClick();
        await(signIn::isFinishing);
        shadowOf(splash).receiveResult(intent, shadowOf(signIn).getResultCode(), null);
        return splash;
    }

    /** The sign-in screen, as a first launch opens it. */
    public static SignInActivity openSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    public static void fillSignIn(SignInActivity signIn, String society, String email, String password) {
        ((EditText) signIn.findViewById(R.id.pui_text_input_field)).setText(society);
        ((EditText) signIn.findViewById(R.id.activity_signin_editText_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.activity_signin_editText_password)).setText(password);
    }

    /** The app started again with what it stored: a new application over the same preferences. */
    public static SplashActivity restart() throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the app started before the restart is gone with it
        }
        forgetStaticState();
        RuntimeEnvironment.getApplication().onCreate();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The class of the activity that the given one started last, or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits until the app has no request in flight and its replies are handled. */
    public static void awaitQuiet() throws Exception {
        okhttp3.Dispatcher calls = dispatcher();
        await(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dispatcher of the app's HTTP clients (those with other timeouts share it). */
    private static okhttp3.Dispatcher dispatcher() {
        try {
            java.lang.reflect.Field field = com.telvetec.ralbetia.sdk.http.client.RalbetiaRestClient.class.getDeclaredField("sClient");
            field.setAccessible(true);
            return ((okhttp3.OkHttpClient) field.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the given activity to start another one; returns that one's class name. */
    public static String awaitStarted(Activity activity) {
        return awaitIntent(activity).getComponent().getClassName();
    }

    /** Waits for the given activity to start another one; returns the intent. */
    public static Intent awaitIntent(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until a dialog other than a progress one is shown. */
    public static void awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last (AppCompat or platform). */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Runs the main looper, where replies are delivered, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
