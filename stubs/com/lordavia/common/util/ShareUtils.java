/*
 * Stand-in for the maker's sharing library (not served by any registry): opens store pages and
 * builds the share link with plain intents.
 */
package com.lordavia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtils {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void rateApp(Activity activity) {
        openAppStore(activity, activity.getPackageName());
    }

    /** The store app's page when a store app is there, else the web page. */
    public static void openAppStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            view(activity, STORE_PAGE + packageName);
        }
    }

    public static void openCouponPage(Activity activity) {
        view(activity, "https://play.google.com/redeem");
    }

    public static void moreApps(Activity activity) {
        view(activity, "https://play.google.com/store/search?q=" + Uri.encode("pub:Lordavia"));
    }

    public static String getShareLink(Context context) {
        return STORE_PAGE + context.getPackageName();
    }

    private static void view(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error("no app opens " + url, e);
        }
    }
}
