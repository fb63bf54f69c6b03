package com.lordavia.djmixer.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.PurchaseItems;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the shared executor and the flags of the distribution channel, which the
 * build names in the manifest's CHANNEL meta-data ("store" is the plain store build).
 */
public class MyApp extends Application {
    private static MyApp instance;
    private static ExecutorService executor;
    private static String channel = "store";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString("CHANNEL") != null) {
                channel = metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * One cached pool, so a long polling task never holds back other work. A caller that shut it
     * down gets a fresh pool on its next call.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    private static boolean isChannel(String name) {
        return name.equals(channel);
    }

    public static boolean isXiaomiChannel() {
        return isChannel("xiaomi");
    }

    public static boolean isGdtChannel() {
        return isChannel("gdt");
    }

    public static boolean isGdtMarket() {
        return isChannel("gdt_market");
    }

    public static boolean isNativeAdChannel() {
        return isChannel("native_ad");
    }

    public static boolean isNativeAdOnlyChannel() {
        return isChannel("native_ad_only");
    }

    public static boolean isNoPermissionChannel() {
        return isChannel("no_permission");
    }

    public static boolean isPermissionChannel() {
        return isChannel("permission");
    }

    public static boolean isPermissionFirstChannel() {
        return isChannel("permission_first");
    }

    public static boolean isPermissionGatedChannel() {
        return isChannel("permission_gated");
    }

    public static boolean isPermissionRequiredChannel() {
        return isChannel("permission_required");
    }

    /** Builds for other markets carry no store links, rating prompt or video helper. */
    public static boolean isStoreLinksHidden() {
        return !isChannel("store");
    }

    public static boolean isCommentDisabled() {
        return isStoreLinksHidden();
    }

    public static boolean isRatingDisabled() {
        return isStoreLinksHidden();
    }

    public static boolean shouldHideVideoHelper() {
        return isStoreLinksHidden();
    }

    public static boolean isPro() {
        return instance.getPackageName().endsWith(".pro");
    }

    public static boolean isAdEnabled() {
        return !instance.getSharedPreferences(PrefKeys.preDefaultKey, MODE_PRIVATE)
                .getBoolean(PurchaseItems.PurchaseItem.REMOVE_AD.getPrefKey(), false);
    }
}
