/*
 * Stand-in for the app's native ad service (ads are not rebuilt): has no ad for any slot.
 */
package com.lordavia.djmixer.manager;

import android.view.View;

import com.lordavia.ad.base.AdHelper;

public class AdManager2 {
    public static final String SPLASH_AD = "splash_ad";
    public static final String LIST_AD = "list_ad";
    public static final String EXIT_POSITION = "exit_position";
    public static final String SETTING_AD_KEY = "setting_ad";
    private static final AdManager2 INSTANCE = new AdManager2();

    public static AdManager2 getInstance() {
        return INSTANCE;
    }

    /** Gives no view and reports the failure to the listener. */
    public View getAdView(String key, AdHelper.AdListener listener) {
        listener.onAdFailed();
        return null;
    }
}
