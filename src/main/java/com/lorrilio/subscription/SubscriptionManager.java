package com.lorrilio.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.data.SubscriptionRepository;
import com.lorrilio.data.SubscriptionRepository.SubscriptionStatus;
import com.lorrilio.free.app.R;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.PlanOption;
import com.lorrilio.model.SubscriptionPlan;
import com.lorrilio.model.account.UserStore;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.util.PreferenceStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The subscription state of the newer screens. It starts unsubscribed, with no partner and with
 * the free state's features (ads); only the server's subscription/status answer changes it
 * (refresh), and the billing behind it never records a payment here, so a purchase leaves the
 * user unpaid.
 */
public final class SubscriptionManager {

    public static final SubscriptionManager instance = new SubscriptionManager();

    /** Features of the free state. */
    private static final String[] FREE_FEATURES = { "Mopub" };

    private static final String MUSIC_DOWNLOAD_SERVICE = "com.lorrilio.service.MusicDownloadService";

    private volatile SubscriptionStatus status;
    private volatile long lastRefreshStamp;

    private SubscriptionManager() {
    }

    public static boolean isSubscribed() {
        return getCurrentPlan() != null;
    }

    public static SubscriptionPlan getCurrentPlan() {
        return SubscriptionRepository.instance.getCurrentPlan();
    }

    public static String getSubscriptionLabel(Context context) {
        SubscriptionPlan plan = getCurrentPlan();
        return plan != null ? plan.planName : context.getString(R.string.subscription_label_free);
    }

    /** True while the given plan, or the current one when null, leaves nothing to use. */
    public static boolean needsSubscription(SubscriptionPlan plan) {
        SubscriptionPlan p = plan != null ? plan : getCurrentPlan();
        return p == null || p.remaining <= 0;
    }

    public static String getPlanPrice(PlanOption option) {
        return option.currency + " " + option.price;
    }

    /** Forgets the last status: back to the free state until the next refresh. */
    public static void reset(Context context) {
        instance.status = null;
        SubscriptionRepository.update(null);
        instance.lastRefreshStamp = 0;
    }

    /** A subscriber without a network plays his downloads only. */
    public static boolean isOfflineMode() {
        return isSubscribed() && NetworkUtils.isOffline(BaseLorrilioApplication.getInstance());
    }

    public boolean isSubscriptionEnabled() {
        SubscriptionStatus s = status;
        return s != null && s.enabled;
    }

    public boolean hasSubscriptionPlans() {
        SubscriptionStatus s = status;
        return s != null && s.plans > 0;
    }

    public boolean isPaidSubscriber() {
        return isSubscribed() && !isPartnerEnabled();
    }

    public boolean canUnsubscribe() {
        return isSubscribed();
    }

    public void unsubscribe() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.post("subscription/unsubscribe", userForm(), null);
                load();
            }
        }).start();
    }

    public void deleteDownloads(Context context) {
        Intent intent = new Intent().setClassName(context, MUSIC_DOWNLOAD_SERVICE);
        intent.putExtra("com.lorrilio.subscription.command", "com.lorrilio.subscription.command.clear.downloads");
        context.startService(intent);
    }

    /** A subscription sponsored by a partner (operator). */
    public boolean isPartnerEnabled() {
        SubscriptionStatus s = status;
        return s != null && s.partner;
    }

    public String getEmail() {
        SubscriptionStatus s = status;
        return s == null || s.email == null ? "" : s.email;
    }

    /** The purchase is the server's business: this only asks it again for the status. */
    public void completePurchase() {
        refresh();
    }

    /** Reads subscription/status: on a worker thread when called on the main thread, else at once. */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }).start();
        } else {
            load();
        }
    }

    void load() {
        ApiResponse<SubscriptionStatus> response = ApiClient.get(
            "subscription/status?user_id=" + userId(), SubscriptionStatus.class);
        if (response.getStatusCode() == 200 && response.getData() != null) {
            status = response.getData();
            SubscriptionRepository.update(status);
            lastRefreshStamp = System.currentTimeMillis();
            Context context = BaseLorrilioApplication.getInstance();
            if (context != null) {
                context.sendBroadcast(new Intent("com.lorrilio.subscription.subsc.state.change"));
            }
        }
    }

    public boolean isFeatureEnabled(String feature) {
        SubscriptionStatus s = status;
        String[] features = isSubscribed() && s != null && s.features != null ? s.features : FREE_FEATURES;
        return Arrays.asList(features).contains(feature);
    }

    public boolean isAdsEnabled() {
        return !isSubscribed();
    }

    public boolean isLargeScreen() {
        Context context = BaseLorrilioApplication.getInstance();
        return context != null && (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public long getSubscriptionId() {
        SubscriptionStatus s = status;
        return s == null ? -1 : s.subscriptionId;
    }

    public boolean isQuotaExhausted() {
        SubscriptionStatus s = status;
        return s != null && s.quotaExhausted;
    }

    public long getLastRefreshStamp() {
        return lastRefreshStamp;
    }

    /** Once, on a mobile network. */
    public boolean shouldShowDataUsageWarning() {
        Context context = BaseLorrilioApplication.getInstance();
        return !PreferenceStore.getBoolean(context, "dataUsageWarningShown", false)
            && NetworkUtils.isMobileNetwork(context);
    }

    public void markDataUsageWarningShown() {
        PreferenceStore.setBoolean(BaseLorrilioApplication.getInstance(), "dataUsageWarningShown", true);
    }

    public boolean isWifiAsCellular() {
        return PreferenceStore.getBoolean(BaseLorrilioApplication.getInstance(), "wifiAsCellular", false);
    }

    public void setWifiAsCellular(boolean wifiAsCellular) {
        PreferenceStore.setBoolean(BaseLorrilioApplication.getInstance(), "wifiAsCellular", wifiAsCellular);
    }

    /** Downloads are synced for subscribers only. */
    public boolean isSyncEnabled() {
        return isSubscribed();
    }

    /** Reads the status again (forced, or when the last one is an hour old), then syncs the downloads. */
    public void sync(boolean force) {
        if (force || System.currentTimeMillis() - lastRefreshStamp > 3600000L) {
            load();
        }
        if (isSyncEnabled()) {
            Context context = BaseLorrilioApplication.getInstance();
            Intent intent = new Intent().setClassName(context, MUSIC_DOWNLOAD_SERVICE);
            intent.putExtra("com.lorrilio.subscription.command", "com.lorrilio.subscription.command.download.sync");
            context.startService(intent);
        }
    }

    private static long userId() {
        return UserStore.instance.getCurrentUser() == null ? -1 : UserStore.instance.getCurrentUser().getId();
    }

    private static Map<String, String> userForm() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("user_id", String.valueOf(userId()));
        return form;
    }
}
