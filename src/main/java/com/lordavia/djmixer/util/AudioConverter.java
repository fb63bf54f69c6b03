package com.lordavia.djmixer.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.util.media.MimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads media files from the device's media store and adds saved mixes to it.
 */
public class AudioConverter {

    /** The format a saved mix is registered under when its file name does not tell. */
    public enum AudioFormat {
        MP3("audio/mpeg"), WAV("audio/x-wav");

        private final String mimeType;

        AudioFormat(String mimeType) {
            this.mimeType = mimeType;
        }
    }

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

    /**
     * Registers a saved mix in the media store as music, so that the recordings list shows it.
     */
    public static void convert(File savedFile, long durationMillis, AudioFormat format) {
        String name = savedFile.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeUtils.MIME_TYPES.containsKey(extension) ? MimeUtils.MIME_TYPES.get(extension) : format.mimeType;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, savedFile.getPath());
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Audio.AudioColumns.DURATION, durationMillis);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, savedFile.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        MyApp.getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
