/*
 * Stand-in for the app's interstitial ad service (ads are not rebuilt): shows nothing.
 */
package com.lordavia.djmixer.manager;

import android.app.Activity;

import com.lordavia.common.util.Logger;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Activity activity) {
        Logger.debug("no interstitial ad to load in this build");
    }

    public void showAd(Activity activity) {
        Logger.debug("no interstitial ad in this build");
    }
}
