/*
 * Works out the folders and file names the mixer uses on storage. These are a decoded-audio cache
 * and a temporary recording folder under the storage directory that MimeUtils gives for
 * recorderDir, a folder for saved mixes under external storage, and the cache file path for each
 * bundled pad sound. Each directory getter creates its last level when it is missing and returns
 * the path either way.
 */
package com.lordavia.djmixer.pad;

import android.content.Context;
import android.os.Environment;

import com.lordavia.util.media.MimeUtils;
import com.lordavia.djmixerplayer.R;

import java.io.File;

public class RecordFiles {
    // recorderDir/AudioDecodedCache
    public static File getDecodedCacheDir(Context context) {
        // mkdir creates only the last level, so the recorder directory from getStorageDir must already
        // exist. The intended path is returned even if mkdir fails.
        File recorderDir = MimeUtils.getStorageDir(context, "recorderDir");
        final File cacheDir = new File(recorderDir, "AudioDecodedCache");
        if (!(cacheDir.exists() && cacheDir.isDirectory()))
            cacheDir.mkdir();

        return cacheDir;
    }

    // recorderDir/recordTemp
    public static File getRecordTempDir(Context context) {
        // Uses the same pattern as the decoded cache, for temporary recording files.
        File recorderDir = MimeUtils.getStorageDir(context, "recorderDir");
        final File cacheDir = new File(recorderDir, "recordTemp");
        if (!(cacheDir.exists() && cacheDir.isDirectory()))
            cacheDir.mkdir();

        return cacheDir;
    }

    /**
     * Builds external storage, then exampleapps, then the app name, then SaveAudios, one level at
     * a time, with a mkdir at each level because mkdir creates only a single directory. The path
     * is returned even if a mkdir fails.
     */
    public static String getSaveAudiosDir(Context context) {
        File sdCardDir = Environment.getExternalStorageDirectory().getAbsoluteFile();//获取SDCard目录
        File saveFile = new File(sdCardDir.getPath() + File.separator + "exampleapps");
        if (!saveFile.exists())
            saveFile.mkdir();
        saveFile = new File(saveFile, context.getResources().getString(R.string.app_name_common));
        if (!saveFile.exists())
            saveFile.mkdir();
        saveFile = new File(saveFile, "SaveAudios");
        if (saveFile.exists() && saveFile.isDirectory()) {
            return saveFile.getPath();
        } else {
            saveFile.mkdir();
            return saveFile.getPath();
        }
    }

    /**
     * Maps a bundled pad sound's raw id to a file named after that sound in the decoded cache, so
     * R.raw.drum1 gives the cache directory followed by /drum1.pcm. Each matching branch also
     * creates the cache directory if it is missing.
     */
    public static String getPcmPath(int rawId, Context context) {
        if (rawId == R.raw.bass3)
            return getDecodedCacheDir(context) + "/bass3.pcm";
        else if (rawId == R.raw.bass4)
            return getDecodedCacheDir(context) + "/bass4.pcm";
        else if (rawId == R.raw.bass5)
            return getDecodedCacheDir(context) + "/bass5.pcm";
        else if (rawId == R.raw.drum0)
            return getDecodedCacheDir(context) + "/drum0.pcm";
        else if (rawId == R.raw.drum1)
            return getDecodedCacheDir(context) + "/drum1.pcm";
        else if (rawId == R.raw.drum2)
            return getDecodedCacheDir(context) + "/drum2.pcm";
        else if (rawId == R.raw.loop3)
            return getDecodedCacheDir(context) + "/loop3.pcm";
        else if (rawId == R.raw.loop4)
            return getDecodedCacheDir(context) + "/loop4.pcm";
        else if (rawId == R.raw.loop5)
            return getDecodedCacheDir(context) + "/loop5.pcm";
        else if (rawId == R.raw.synth3)
            return getDecodedCacheDir(context) + "/synth3.pcm";
        else if (rawId == R.raw.synth4)
            return getDecodedCacheDir(context) + "/synth4.pcm";
        else if (rawId == R.raw.synth5)
            return getDecodedCacheDir(context) + "/synth5.pcm";
        else if (rawId == R.raw.lead0)
            return getDecodedCacheDir(context) + "/lead0.pcm";
        else if (rawId == R.raw.lead1)
            return getDecodedCacheDir(context) + "/lead1.pcm";
        else if (rawId == R.raw.lead2)
            return getDecodedCacheDir(context) + "/lead2.pcm";
        else if (rawId == R.raw.vocal0)
            return getDecodedCacheDir(context) + "/vocal0.pcm";
        else if (rawId == R.raw.vocal1)
            return getDecodedCacheDir(context) + "/vocal1.pcm";
        else if (rawId == R.raw.vocal2)
            return getDecodedCacheDir(context) + "/vocal2.pcm";
        // Any id not listed above gives null.
        return null;
    }
}
