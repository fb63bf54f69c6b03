/*
 * Stand-in for the ad library's helper (ads are not rebuilt): shows no ad.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdHelper {

    /** Told when an ad view is ready (true if it was shown) or when none could be had. */
    public interface AdListener {
        boolean onAdLoaded(View adView);

        void onAdFailed();
    }

    /** A banner helper for the container; it never fills it. */
    public AdHelper(Activity activity, ViewGroup container) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
