/*
 * Robolectric tests of the AudiosAct picker. Media rows go into the store through Device, and each
 * test builds a fresh activity that is torn down afterwards. Each test checks the result the
 * picker sets: the intent_audioorvideo kind (0 for audio, 2 for video here) and the file path in
 * its data. One test checks that an empty permission result leaves the screen open.
 */
package com.lordavia.djmixer.activity;

import static com.lordavia.djmixer.Device.addMedia;
import static com.lordavia.djmixer.Device.external;
import static com.lordavia.djmixer.Device.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.fragment.AudioPickFragment;
import com.lordavia.djmixer.fragment.VideoListFragment;
import com.lordavia.djmixerplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudiosActTest {

    /**
     * Kept so close can run the full teardown. Every test must call open, or close has no
     * controller to work on.
     */
    private ActivityController<AudiosAct> controller;

    /** The picker is closed after each pick, as on a device; its tabs are kept for the next one. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private AudiosAct open() {
        controller = Robolectric.buildActivity(AudiosAct.class).setup();
        return controller.get();
    }

    @Before
    public void setUp() {
        // Resets shared state and registers the media store before each test. The storage
        // permission is granted before the activity is built, so the picker starts with storage
        // access.
        Device.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the list of the first fragment of the given class in the activity's fragment
     * manager, and fails the test when there is none.
     */
    private static RecyclerView list(AudiosAct activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    @Test
    public void anInterruptedPermissionRequestKeepsTheScreen() {
        AudiosAct activity = open();
        // Request code 11 with empty arrays models an interrupted request, which must neither
        // finish nor close the picker.
        activity.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void picksTheChosenAudioFromTheList() throws Exception {
        File older = external("Music/older.mp3");
        // With dates added of 100 and 200, older lands at position 1, so picking row 1 and getting
        // older shows the list is newest first.
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, older, 100);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, external("Music/newer.mp3"), 200);
        AudiosAct activity = open();

        row(list(activity, AudioPickFragment.class), 1).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("intent_audioorvideo", -1));
        assertEquals(older.getPath(), shadow.getResultIntent().getData().getPath());
    }

    @Test
    public void openFileResolvesTheContentUriToItsPath() throws Exception {
        File song = external("Download/song.mp3");
        Uri row = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 100);
        AudiosAct activity = open();

        ((Toolbar) activity.findViewById(R.id.toolBar_audioact)).getMenu().performIdentifierAction(R.id.action_openfile, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(row));

        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("intent_audioorvideo", -1));
        assertEquals(song.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksAVideoAndPreviewsItThroughTheFileProvider() throws Exception {
        File clip = external("Movies/clip.mp4");
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 100);
        AudiosAct activity = open();
        RecyclerView videos = list(activity, VideoListFragment.class);

        // The play button previews the video in an external viewer, so the Uri must carry the
        // app's FileProvider authority and a read grant.
        row(videos, 0).findViewById(R.id.playOrPause).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("video/*", preview.getType());
        assertEquals("com.lordavia.djmixerplayer.minions.fileProvider", preview.getData().getAuthority());
        assertTrue((preview.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Tapping the row itself, unlike its play button, picks the video.
        row(videos, 0).performClick();
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("intent_audioorvideo", -1));
        assertEquals(clip.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
    }
}
