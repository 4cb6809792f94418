package com.lorrilio;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorrilio.cache.FileCacheManager;
import com.lorrilio.j.ApiClient;
import com.lorrilio.j.ApiConfig;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app-wide state behind LorrilioApplication: package and build facts, the screen policies,
 * the caches, the pending push alert, the nags and the user's identity towards the server.
 */
public abstract class BaseLorrilioApplication extends Application {

    /** The debug screen's keys for the API bases in the PrefLorrilio preferences. */
    static final String PREF_API_BASE = "A78EA165-618E_496B_97A8_3D075F48D077";
    static final String PREF_ZERO_API_BASE = "1CBD2C6A-A4F7-4D82-8870-2913F38F7F4B";

    static final String PREF_GCM_ID = "registrationId.gcm";
    static final String GCM_SENDER_ID = "lorrilio";

    static final int RATE_AFTER_LAUNCHES = 5;
    static final int FACEBOOK_NAG_AFTER_LAUNCHES = 3;

    private static BaseLorrilioApplication instance;

    private static boolean pushIsAppUpdate;
    private static String pushNotificationHeader;
    private static String pushNotificationMessage;
    private static Intent pendingIntent;
    private static BroadcastReceiver receiver;
    private static FileCacheManager fileCache;

    protected boolean isDebuggable;
    protected PackageInfo packageInfo;
    protected Class<?> mainActivityClass;
    public String oemOfFirstInstall;

    private boolean syncPending;
    private boolean rateNagShown;

    public static BaseLorrilioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        SharedPreferences prefs = PreferenceStore.getPreferences(this);
        ApiConfig.setApiBase(prefs.getString(PREF_API_BASE, ApiConfig.getApiBase()));
        ApiConfig.setZeroApiBase(prefs.getString(PREF_ZERO_API_BASE, ApiConfig.getZeroApiBase()));
        // The brand of the first install picks the device's ad ids for good.
        oemOfFirstInstall = prefs.getString("oemOfFirstInstall", null);
        SharedPreferences.Editor editor = prefs.edit();
        if (oemOfFirstInstall == null) {
            oemOfFirstInstall = Build.BRAND;
            editor.putString("oemOfFirstInstall", oemOfFirstInstall);
        }
        editor.putInt("launchCount", prefs.getInt("launchCount", 0) + 1).commit();
        initAnalytics();
    }

    protected final void loadPackageInfo() {
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return instance != null && instance.isDebuggable;
    }

    public String getVersionName() {
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static boolean isInternalBuild() {
        return instance != null && instance.getVersionName().contains("internal");
    }

    public static boolean isBetaBuild() {
        return instance != null && instance.getVersionName().contains("beta");
    }

    /**
     * The country of the mobile network, else of the device's locale, in upper case.
     */
    public static String getCountryCode() {
        String code = null;
        if (instance != null) {
            TelephonyManager telephony = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
            code = telephony == null ? null : telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }

    protected void initAnalytics() {
        AnalyticsLogger.instance.init(this);
    }

    /**
     * Push messages are received unless the user turned them off in the settings: then the
     * device's registration is given up.
     */
    protected final void updatePushPolicy() {
        if (!isPushEnabled() && !TextUtils.isEmpty(PreferenceStore.getString(this, PREF_GCM_ID, null))) {
            startService(gcmIntent("com.google.android.c2dm.intent.UNREGISTER"));
            PreferenceStore.putString(this, PREF_GCM_ID, null);
        }
    }

    /**
     * Asks the push service for a registration when push is on and the device has none yet (the
     * push receiver stores the id it gets).
     */
    protected final void checkGcmRegistration() {
        if (isPushEnabled() && TextUtils.isEmpty(PreferenceStore.getString(this, PREF_GCM_ID, null))) {
            startService(gcmIntent("com.google.android.c2dm.intent.REGISTER").putExtra("sender", GCM_SENDER_ID));
        }
    }

    private boolean isPushEnabled() {
        return PreferenceStore.getBoolean(this, "pushNotificationsEnabled", true);
    }

    private Intent gcmIntent(String action) {
        Intent intent = new Intent(action).setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        return intent;
    }

    /**
     * Ads are allowed for users without a subscription.
     */
    public boolean shouldShowAds() {
        return !SubscriptionManager.isSubscribed();
    }

    protected abstract boolean isUserLoggedIn();

    /**
     * Called when the download storage runs low.
     */
    public void onInitialized() {
    }

    /**
     * Landscape is allowed on large screens; elsewhere the screens stay in portrait.
     */
    public static boolean isAllowLandscapeOrientation() {
        return screenSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean isLandscapeForAllActivities() {
        return screenSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    private static boolean screenSizeAtLeast(int size) {
        return instance != null && (instance.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= size;
    }

    /**
     * The memory cache of the image cache in bytes: an eighth of the heap.
     */
    public static int getImageCacheConfig() {
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    public static synchronized FileCacheManager getFileCache() {
        if (fileCache == null && instance != null) {
            fileCache = new FileCacheManager(new File(instance.getCacheDir(), "files"));
        }
        return fileCache;
    }

    /**
     * Images are left out when the user turned them off in the settings.
     */
    public boolean isShowImagesDisabled() {
        return PreferenceStore.getBoolean(this, "showImagesDisabled");
    }

    /**
     * The lowest stream quality (1 to 3) worth playing from the cache: the best on Wi-Fi, the
     * lowest on a mobile network.
     */
    public static int getAdaptiveStreamingQuality() {
        if (instance != null) {
            ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 3;
            }
        }
        return 1;
    }

    public static boolean shouldCheckTrackSize() {
        return isDebuggable();
    }

    public static void setPushIsAppUpdate(boolean appUpdate) {
        pushIsAppUpdate = appUpdate;
    }

    public static void setPushNotificationHeader(String header) {
        pushNotificationHeader = header;
    }

    public static void setPushNotificationMessage(String message) {
        pushNotificationMessage = message;
    }

    public static boolean isPendingFlag() {
        return pushIsAppUpdate;
    }

    public static String getAlertTitle() {
        return pushNotificationHeader;
    }

    /**
     * The pending push message; reading it hands it over, so it is shown once.
     */
    public static String getAlertMessage() {
        String message = pushNotificationMessage;
        pushNotificationMessage = null;
        return message;
    }

    public static boolean hasPendingIntent() {
        return pendingIntent != null;
    }

    public static Intent consumePendingIntent() {
        Intent intent = pendingIntent;
        pendingIntent = null;
        return intent;
    }

    public static void setReceiver(BroadcastReceiver activityReceiver) {
        receiver = activityReceiver;
    }

    public boolean isSyncPending() {
        return syncPending;
    }

    public void setSyncPending(boolean pending) {
        syncPending = pending;
    }

    /**
     * The rate dialog is due after some launches until the user rated; with markShown it counts
     * as shown for this run.
     */
    public boolean shouldNagRateMe(boolean markShown) {
        SharedPreferences prefs = PreferenceStore.getPreferences(this);
        boolean nag = !rateNagShown && !prefs.getBoolean("ratingSubmitted", false)
            && prefs.getInt("launchCount", 0) >= RATE_AFTER_LAUNCHES;
        if (nag && markShown) {
            rateNagShown = true;
        }
        return nag;
    }

    /**
     * A logged-out user is invited once to log in with Facebook, from the third launch on.
     */
    public boolean shouldNagFacebookLogin(boolean loggedIn) {
        SharedPreferences prefs = PreferenceStore.getPreferences(this);
        if (loggedIn || prefs.getBoolean("facebookNagShown", false)
            || prefs.getInt("launchCount", 0) < FACEBOOK_NAG_AFTER_LAUNCHES) {
            return false;
        }
        prefs.edit().putBoolean("facebookNagShown", true).commit();
        return true;
    }

    public void setDefaultMusic(String genre, String type) {
        PreferenceStore.getEditor(this).putString("defaultGenre", genre).putString("defaultType", type).commit();
    }

    /**
     * Tells the server who is listening: the device, country, version and default music.
     */
    public void sendIdentity() {
        final Map<String, String> form = new HashMap<String, String>();
        form.put("device", Build.MODEL);
        form.put("country", getCountryCode());
        form.put("version", getVersionName());
        form.put("genre", PreferenceStore.getString(this, "defaultGenre", ""));
        form.put("type", PreferenceStore.getString(this, "defaultType", ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.post("identity", form, null);
            }
        }).start();
    }
}
