/*
 * Opens a YouTube video by its id. It tries the vnd.youtube scheme first, which the app handles,
 * and falls back to the web watch page when no activity can handle that scheme.
 */
package com.lordavia.util.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class YoutubeLauncher {

    public static void openVideo(Activity activity, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            activity.startActivity(web_intent);
        }
    }
}
