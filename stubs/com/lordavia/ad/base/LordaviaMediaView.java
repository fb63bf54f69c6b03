/*
 * Stand-in for the ad library's video ad view (ads are not rebuilt): never plays.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.widget.FrameLayout;

public class LordaviaMediaView extends FrameLayout {
    private Listener listener;

    public interface Listener {
        void onMediaPlay();

        void onMediaPause();

        void onMediaComplete();
    }

    public LordaviaMediaView(Context context) {
        super(context);
    }

    public void setLordaviaMediaViewListener(Listener listener) {
        this.listener = listener;
    }
}
