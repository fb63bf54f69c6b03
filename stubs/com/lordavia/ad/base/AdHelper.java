/*
 * Stand-in for the ad library's helper (ads are not rebuilt): shows no ad.
 */
package com.lordavia.ad.base;

import android.view.View;

public class AdHelper {

    /** Told when an ad view is ready (true if it was shown) or when none could be had. */
    public interface AdListener {
        boolean onAdLoaded(View adView);

        void onAdFailed();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
