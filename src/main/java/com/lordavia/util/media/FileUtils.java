package com.lordavia.util.media;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
    /**
     * Deletes any existing file at path and creates an empty one, so the stream always starts at
     * length zero. Returns null when any step throws.
     */
    public static BufferedOutputStream createOutputStream(String path) {
        BufferedOutputStream buferedOutputStream = null;
        try {
            File f = new File(path);
            if(f.exists()){
                f.delete();
            }
            f.createNewFile();

            buferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(f));
        } catch (Exception e) {
            Log.w("FileUtils", "GetBufferedOutputStreamFromFile异常", e);
        }
        return buferedOutputStream;
    }

    /**
     * 移动本地文件
     *
     * @param src  源文件
     * @param dest 目标文件
     */
    public static void moveFile(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return;
        }
        // The existing destination is deleted before checking whether src exists.
        File fdest = new File(dest);
        if (fdest.exists()) {
            fdest.delete();
        }
        File f = new File(src);
        if (f.exists()) {
            try {
                f.renameTo(new File(dest));
            } catch (Exception e) {
                Log.w("FileUtils", "删除本地文件失败", e);
            }
        }
    }
}
