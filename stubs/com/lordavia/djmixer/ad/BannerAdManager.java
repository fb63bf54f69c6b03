/*
 * Stand-in for the app's banner ad service (ads are not rebuilt): every banner fails to load.
 */
package com.lordavia.djmixer.ad;

import android.view.ViewGroup;

import com.lordavia.ad.base.BannerAd;

public class BannerAdManager {
    private static final BannerAdManager INSTANCE = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    public void loadBanner(ViewGroup container, BannerAd.Listener listener) {
        listener.onAdFailed("no ads in this build");
    }
}
