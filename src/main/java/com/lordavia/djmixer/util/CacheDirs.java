package com.lordavia.djmixer.util;

import android.content.Context;

import java.io.File;

/**
 * Folders for the app's working files.
 */
public class CacheDirs {

    /** The temp folder's path, ending with a separator so that a file name can follow it. */
    public static String getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
