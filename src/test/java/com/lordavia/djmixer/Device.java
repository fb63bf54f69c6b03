package com.lordavia.djmixer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.djmixer.activity.PlayActivity;
import com.lordavia.djmixer.activity.SplashActivity;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.pad.PadManager;
import com.lordavia.djmixer.pad.PadPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import host.media.MediaStoreProvider;

/**
 * Plays the device's part for the media tests: the media store, files on external storage, and
 * waiting for the app's background work.
 */
public final class Device {

    /**
     * Registers the media store, lets the media player play any file, and forgets the group
     * database and the file-provider roots of an earlier test's app.
     */
    public static void setUp() {
        DatabaseHelper.instance = null;
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        PadManager.getInstance().release();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(61000, 0);
            }
        });
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Launches the app at its launcher activity, taps Allow, and returns the deck screen it opens. */
    public static PlayActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlayActivity.class, next).setup().get();
    }

    /** Taps a view of the activity and lets the main thread handle what the tap posted. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The deck's audio player, as PadPlayer holds it. */
    public static MediaPlayer deck(Context context, PlayActivity.Side side) {
        return ReflectionHelpers.getField(PadPlayer.getInstance(context), side == PlayActivity.Side.Left ? "leftAudioPlayer" : "rightAudioPlayer");
    }

    public static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Puts a file on disk and its row in the media store; returns the row's Uri. */
    public static Uri addMedia(Uri table, File file, long dateAdded) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.Audio.AudioColumns.DURATION, 61000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Runs the main looper until the condition holds, while the app's executor works. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The row view of a list's item, once the list has laid it out. */
    public static View row(final RecyclerView list, final int position) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
