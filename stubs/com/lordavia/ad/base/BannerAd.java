/*
 * Stand-in for the ad library's banner (ads are not rebuilt).
 */
package com.lordavia.ad.base;

public class BannerAd {

    public interface Listener {
        void onAdFailed(String msg);
    }
}
