/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate first stores the context and initializes shared preferences and the debug tracker. It
 * then sets up crash reporting, phone-number metadata, both backend SDKs (only when a server URL
 * was saved earlier), navigation apps and the image loader, and creates the push provider last.
 * Static fields hold the context, a foreground flag toggled by activityResumed/activityPaused, and
 * the tracker, so callers should read them only after onCreate has run. DebugActivityTracker turns
 * queued messages into Crashlytics reports about location tracking and the driver service.
 */
package com.telvetec.ralbetia.driver;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvetec.ralbetia.driver.environment.AppEnvironment;
import com.telvetec.ralbetia.driver.manager.NavigationAppManager;
import com.telvetec.ralbetia.driver.utility.DLog;
import com.telvetec.ralbetia.driver.utility.SharedPrefUtils;
import com.telvetec.ralbetia.driver.utility.notifications.OneSignalProvider;
import com.telvetec.ralbetia.sdk.RalbetiaSDK;
import com.telvetec.ralbetia.sdk.User;
import com.telvetec.ralbetia.sdk.utility.Utils;

import io.fabric.sdk.android.Fabric;
import io.ralbetia.core.Ralbetia;
import io.ralbetia.core.RalbetiaUserType;

import java.lang.ref.WeakReference;

/**
 * Singleton entry point for the application
 */

public class DriverApp extends Application {

    /**
     * Set in onCreate and null until then, so getAppContext returns null if called earlier.
     */
    private static Context mInstance;
    /**
     * Starts false, so isAppInBackground reports true until the first activityResumed call.
     */
    private static boolean activityVisible;
    private static DebugActivityTracker sDebugTracker;


    private static NavigationAppManager mNavigationAppsManager;
    public static OneSignalProvider oneSignalProvider;

    public DriverApp() {
    }

    public static Context getAppContext() {
        return mInstance;
    }

    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // If the package lookup fails, the exception is swallowed and the method returns
            // "Unknown" instead of a label.
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    public static NavigationAppManager getNavigationAppManager() {
        return mNavigationAppsManager;
    }

    /**
     * Sends the signed-in driver's identity to Crashlytics and OneSignal tags. When no driver is
     * logged in, it clears the hashed email and the id, email and territory tags, so a logout
     * leaves no stale identity behind. The release, device model, manufacturer and OS version tags
     * are sent in both cases. oneSignalProvider must already have been assigned by onCreate, or
     * these calls fail on null.
     */
    static public void refreshApisWithUserInfo() {
        Driver currentDriver = Driver.getCurrentUser();
        if(currentDriver != null) {
            Crashlytics.setUserEmail(currentDriver.getEmail());
            Crashlytics.setUserName(currentDriver.getName());
            oneSignalProvider.syncHashedEmail(currentDriver.getEmail());
            oneSignalProvider.sendTag(Constants.ONE_SIGNAL_KEY_ID, String.valueOf(currentDriver.getId()));
            oneSignalProvider.sendTag(Constants.ONE_SIGNAL_KEY_TERRITORY, currentDriver.getCurrentTerritory());
            oneSignalProvider.sendTag(Constants.ONE_SIGNAL_KEY_EMAIL, currentDriver.getEmail());
        } else {
            oneSignalProvider.syncHashedEmail(null);
            oneSignalProvider.deleteTag(Constants.ONE_SIGNAL_KEY_ID);
            oneSignalProvider.deleteTag(Constants.ONE_SIGNAL_KEY_EMAIL);
            oneSignalProvider.deleteTag(Constants.ONE_SIGNAL_KEY_TERRITORY);
        }

        Crashlytics.setBool("isLogged", currentDriver != null);

        oneSignalProvider.sendTag("releaseVersion",BuildConfig.VERSION_NAME);
        oneSignalProvider.sendTag("deviceModel", Build.MODEL);
        oneSignalProvider.sendTag("deviceManufacturer", Build.MANUFACTURER);
        oneSignalProvider.sendTag("OSVersion", Build.VERSION.RELEASE);
    }

    /**
     * @return true if the app is in background, else the app is in foreground
     * this method is not reliable as we can set it to true even if the user should keep ongoing after the app goes to background, like receiving a call or something
     * it will be working fine if we have another usage specification in the app project
     */
    public static boolean isAppInBackground() {
        // The answer is only as current as the most recent activityResumed or activityPaused call.
        return !activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static DebugActivityTracker getDebugActivityTracker() {
        return sDebugTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getAppContext is non-null for every step that runs after it.
        mInstance = this;
        // Preferences come before both SDK steps, which read the last server URL through
        // SharedPrefUtils.
        SharedPrefUtils.initialize();
        sDebugTracker = new DebugActivityTracker(this);

        initFabric();
        initPhoneNumberUtil();
        initRalbetiaSDK();
        initRalbetiaVxSDK();
        initNavigationApps();
        initImageLoader();
        // The provider that refreshApisWithUserInfo uses, which an account update also calls after a restart
        oneSignalProvider = new OneSignalProvider(this);
    }

    private void initPhoneNumberUtil() {
        // Calling getInstance loads the libphonenumber singleton and its metadata now rather than
        // at first use.
        PhoneNumberUtil.getInstance();
    }

    private void initRalbetiaSDK() {
        String lastServerUrl = getUrlServer();
        // Without a saved server URL, for example on a first launch, the SDK is left uninitialized
        // here.
        if (lastServerUrl != null) {
            RalbetiaSDK.initialize(this, User.Type.DRIVER, lastServerUrl, null, false);
        }
    }

    private String getUrlServer() {
        return SharedPrefUtils.getLastServerUrl();
    }

    private void initRalbetiaVxSDK() {
        String lastServerUrl = getUrlServer();
        if (lastServerUrl != null){
            // The server environment is derived from the build type, which is "release" in this
            // build.
            AppEnvironment environment = AppEnvironment.Companion.create(BuildConfig.BUILD_TYPE);
            // The version passed here is an empty string when getAppVersionNumber's package lookup
            // fails.
            Ralbetia.INSTANCE.initWith(this,
                    RalbetiaUserType.DRIVER,
                    null,
                    "",
                    lastServerUrl,
                    SharedPrefs.INSTANCE.getPrefs(),
                    getAppVersionNumber(),
                    environment.getServerEnvironment());
        }
    }

    private void initNavigationApps() {
        mNavigationAppsManager = new NavigationAppManager(this, BuildConfig.GPS_APP_LIST);
    }

    private void initFabric() {
        // Crash reporting is switched off whenever Utils.isEmulator() returns true.
        Fabric.with(this,
                new Crashlytics.Builder()
                        .core(new CrashlyticsCore.Builder()
                                .disabled(Utils.isEmulator())
                                .build())
                        .build());
    }

    private void initImageLoader() {
        // Every image shown through the shared ImageLoader is cached in memory by default. The
        // loader's init must run before any display call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();
        ImageLoaderConfiguration imageLoaderconfig =
                new ImageLoaderConfiguration.Builder(this)
                        .defaultDisplayImageOptions(options)
                        .build();
        ImageLoader.getInstance().init(imageLoaderconfig);
    }

    private String getAppVersionNumber() {
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Created in onCreate with no Looper argument, so the handler binds to the main thread's
     * Looper and every report runs there. Each public method only posts a message. handleMessage
     * then logs and records one Crashlytics non-fatal exception per message type.
     */
    public static class DebugActivityTracker extends Handler {
        private static final String TAG = DebugActivityTracker.class.getSimpleName();

        private static final int MSG_FLAG_REPORT_ANOMALY = 1;
        private static final int MSG_FLAG_REPORT_END = 2;
        private static final int MSG_ON_DRIVER_APP_SERVICE_DESTROY = 3;

        private final WeakReference<DriverApp> mWr;

        DebugActivityTracker(DriverApp application) {
            mWr = new WeakReference<>(application);
        }


        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the application object has already been collected, since only a
            // weak reference is held.
            if (mWr.get() == null)
                return;

            switch (msg.what) {
                case MSG_FLAG_REPORT_ANOMALY:
                    DLog.d(TAG, "Report suspicious location behavior !");
                    sendReportLocationAnomalyDetected();
                    // Re-arming after each report means an anomaly is reported every 180000 ms (3
                    // minutes) until something resets or stops the timer.
                    resetAnomalyDetectionTimer();
                    break;

                case MSG_FLAG_REPORT_END:
                    DLog.d(TAG, "Report end of location tracking !");
                    sendReportLocationStopNormally();
                    break;

                case MSG_ON_DRIVER_APP_SERVICE_DESTROY:
                    DLog.d(TAG, "Driver App Service is destroyed !");
                    sendReportAppDriverServiceDestroy();
                    break;
            }
        }

        private void sendReportAppDriverServiceDestroy() {
            Crashlytics.logException(new OnAppDriverServiceDestroy());
        }

        private void sendReportLocationAnomalyDetected() {
            Crashlytics.logException(new SuspiciousLocationActivity());
        }

        private void sendReportLocationStopNormally() {
            Crashlytics.logException(new NormalLocationStop());
        }

        /**
         * Arms the timer for 180000 ms. Unlike resetAnomalyDetectionTimer, it leaves any anomaly
         * message that is already pending in place.
         */
        public void startAnomalyDetection() {
            sendEmptyMessageDelayed(MSG_FLAG_REPORT_ANOMALY, Constants.LOCATION_SUSPICIOUS_ACTIVITY_IN_MILLIS);
        }

        public void resetAnomalyDetectionTimer() {
            DLog.d(TAG, "Reset location anomaly detection timer");
            // Clearing before re-posting pushes the report another 3 minutes out on each call; for
            // example, a reset every 60 s keeps it from ever firing.
            removeMessages(MSG_FLAG_REPORT_ANOMALY);
            sendEmptyMessageDelayed(MSG_FLAG_REPORT_ANOMALY, Constants.LOCATION_SUSPICIOUS_ACTIVITY_IN_MILLIS);
        }

        public void stopAnomalyDetection() {
            // Cancels the pending anomaly report without arming a new one.
            removeMessages(MSG_FLAG_REPORT_ANOMALY);
        }

        public void reportStop() {
            // Posted with no delay, so it is handled on the Looper's next pass.
            sendEmptyMessage(MSG_FLAG_REPORT_END);
        }

        public void onDriverAppServiceDestroy() {
            sendEmptyMessage(MSG_ON_DRIVER_APP_SERVICE_DESTROY);
        }

        /**
         * These exceptions are never thrown; they exist only so that Crashlytics records each
         * event with its own type and message.
         */
        private class OnAppDriverServiceDestroy extends RuntimeException {
            OnAppDriverServiceDestroy() {
                super("AppDriverService calls onDestroy().");
            }
        }

        static class SuspiciousLocationActivity extends RuntimeException {
            SuspiciousLocationActivity() {
                super("Tracking location behaves abnormally!");
            }
        }

        static class NormalLocationStop extends RuntimeException {
            NormalLocationStop() {
                super("Tracking location ended normally!");
            }
        }
    }
}
