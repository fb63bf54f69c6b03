package com.lordavia.djmixer.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.Audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads media files from the device's media store.
 */
public class AudioConverter {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.DURATION, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE};

    /**
     * type 1 reads audio and 0 video; internal chooses the internal volume over the external one. A
     * filter key with a non-empty value keeps the rows whose column equals it. Newest first; null
     * when the store cannot be read.
     */
    public static List<Audio> getAudios(int type, boolean internal, String filterKey, String filterValue) {
        Uri uri;
        if (type == 1) {
            uri = internal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = internal ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(filterKey) && !TextUtils.isEmpty(filterValue)) {
            selection = filterKey + " = ?";
            selectionArgs = new String[]{filterValue};
        }
        Cursor cursor = MyApp.getContext().getContentResolver().query(uri, COLUMNS, selection, selectionArgs,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        List<Audio> audios = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Audio audio = new Audio();
                audio.setMediaStore_id(cursor.getInt(0));
                audio.setPath(cursor.getString(1));
                audio.setTitle(cursor.getString(2));
                audio.setArtist(cursor.getString(3));
                audio.setAlbum(cursor.getString(4));
                audio.setDuration(cursor.getLong(5));
                audio.setAddTime(cursor.getLong(6));
                audio.setOriginalFileSize(cursor.getLong(7));
                audios.add(audio);
            }
        } finally {
            cursor.close();
        }
        return audios;
    }
}
