package com.lordavia.util.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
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
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File f = new File(path);
            if(f.exists()){
                f.delete();
            }
            f.createNewFile();

            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(f));
        } catch (Exception e) {
            Log.w("FileUtils", "GetBufferedOutputStreamFromFile异常", e);
        }
        return bufferedOutputStream;
    }

    /**
     * 移动本地文件
     *
     * @param src  源文件
     * @param dest 目标文件
     * @return whether the file now stands at dest
     */
    public static boolean moveFile(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        // The existing destination is deleted only when there is a source to take its place.
        File f = new File(src);
        File fdest = new File(dest);
        if (fdest.exists() && f.exists()) {
            fdest.delete();
        }
        if (f.exists()) {
            try {
                return f.renameTo(new File(dest));
            } catch (Exception e) {
                Log.w("FileUtils", "删除本地文件失败", e);
            }
        }
        return false;
    }

    /** Which media store table a picked document belongs to. */
    public enum MediaKind {
        Audio, Video
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The file path behind a picked Uri: a file Uri's own path, or the media store's _data for a
     * media Uri or a media document (looked up by its id in the kind's table). Null when unknown.
     */
    public static String getPath(Context context, Uri uri, MediaKind kind) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            selection = MediaStore.MediaColumns._ID + " = ?";
            selectionArgs = new String[]{documentId.substring(documentId.indexOf(':') + 1)};
            uri = kind == MediaKind.Audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
