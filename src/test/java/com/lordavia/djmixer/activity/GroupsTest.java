/*
 * Robolectric tests of audio groups across the picker's group tab, a group's entry list and the
 * selection screen. setUp seeds two audio files and one video. The first test takes a group
 * through creation, filling, trimming, choosing and deletion. The second checks that preview
 * players are released at the end, that an unreadable file can be tried again, and that video
 * previews go through the FileProvider. Each screen is built from the intent the previous one
 * started, so every hand-off is checked too.
 */
package com.lordavia.djmixer.activity;

import static com.lordavia.djmixer.Device.addMedia;
import static com.lordavia.djmixer.Device.await;
import static com.lordavia.djmixer.Device.external;
import static com.lordavia.djmixer.Device.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixerplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, external("Music/one.mp3"), 100);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, external("Music/two.mp3"), 200);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, external("Movies/clip.mp4"), 300);
    }

    private static RecyclerView groupTab(AudiosAct picker) {
        ((ViewPager) picker.findViewById(R.id.audio_viewpager)).setCurrentItem(2);
        return picker.findViewById(R.id.recycle_group);
    }

    private static int rows(final RecyclerView list) {
        // A list with no adapter yet counts as empty, so awaitRows can poll before the tab has
        // loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void awaitRows(final RecyclerView list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    private static AudioGroup storedGroup() {
        // Both tests store exactly one group, so the first row of queryAll is the group under
        // test.
        return new AudioGroupDao(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())).queryAll().get(0);
    }

    @Test
    public void createFillTrimChooseAndDeleteAGroup() throws Exception {
        AudiosAct picker = Robolectric.setupActivity(AudiosAct.class);
        final RecyclerView groups = groupTab(picker);

        ((Toolbar) picker.findViewById(R.id.toolBar_audioact)).getMenu().performIdentifierAction(R.id.action_createfloder, 0);
        // Runs the dialog's pending transaction so the fragment can be found by its tag "addgroup"
        // and its buttons clicked.
        picker.getFragmentManager().executePendingTransactions();
        DialogFragment create = (DialogFragment) picker.getFragmentManager().findFragmentByTag("addgroup");
        // Confirming with the name field still empty must only show the toast, and the same dialog
        // then takes a name.
        create.getView().findViewById(R.id.btn_sure).performClick();
        assertEquals(picker.getString(R.string.group_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.getView().findViewById(R.id.et_group_name)).setText("Party");
        create.getView().findViewById(R.id.btn_sure).performClick();
        // The new group reaches the list asynchronously after the insert and broadcast, so the row
        // is awaited rather than checked at once.
        awaitRows(groups, 1);
        assertEquals("Party", ((TextView) row(groups, 0).findViewById(R.id.groupname)).getText().toString());

        // Choosing a group with no entries is refused with the needone toast, and no result is
        // set.
        row(groups, 0).performClick();
        assertEquals(picker.getString(R.string.needone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getResultIntent());

        // The audiolist button opens the group's entries, and that screen is built from the intent
        // the picker started.
        row(groups, 0).findViewById(R.id.audiolist).performClick();
        AudioListActivity entries = Robolectric.buildActivity(AudioListActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        shadowOf(entries).getOptionsMenu().performIdentifierAction(R.id.action_addmusic, 0);
        Intent selectIntent = shadowOf(entries).getNextStartedActivityForResult().intent;
        GroupSelectAudioActivity select = Robolectric.buildActivity(GroupSelectAudioActivity.class, selectIntent).setup().get();
        RecyclerView audios = select.findViewById(R.id.viewpager_select).findViewById(R.id.recycle_audiolist);
        // Two rows are tapped on the first selection tab and one on the video tab, so three
        // entries are added.
        awaitRows(audios, 3);
        row(audios, 0).performClick();
        row(audios, 1).performClick();
        ((ViewPager) select.findViewById(R.id.viewpager_select)).setCurrentItem(1);
        RecyclerView videos = (RecyclerView) ((ViewPager) select.findViewById(R.id.viewpager_select)).getChildAt(1).findViewById(R.id.recycle_audiolist);
        awaitRows(videos, 1);
        row(videos, 0).performClick();
        // The add action hands the selection back and must finish the selection screen.
        shadowOf(select).getOptionsMenu().performIdentifierAction(R.id.action_add, 0);
        assertTrue(select.isFinishing());

        RecyclerView listed = entries.findViewById(R.id.recycle_audiolist);
        awaitRows(listed, 3);
        // The video entry is listed at position 0 under its store title "clip".
        assertEquals("clip", ((TextView) row(listed, 0).findViewById(R.id.fileName)).getText().toString());
        // Deleting the second entry must update both the list and the stored group; the stored
        // group is polled on its own because it may be written after the list changes.
        row(listed, 1).findViewById(R.id.deleleitem).performClick();
        awaitRows(listed, 2);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedGroup().getAudiolists().size() == 2;
            }
        });
        // Finishing the entry screen returns to the picker built at the start, whose group tab is
        // checked without being rebuilt.
        entries.finish();

        // Back on the same picker, the group tab has followed the edits.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The album text begins with the entry count, so a leading "2 " confirms the tab
                // reloaded after the deletion.
                return ((TextView) row(groups, 0).findViewById(R.id.album)).getText().toString().startsWith("2 ");
            }
        });
        row(groups, 0).performClick();
        // Now that it has entries, the group is returned. Kind 1 marks a group, and intent_group
        // carries it as JSON, which is parsed back to count its entries.
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("intent_audioorvideo", -1));
        AudioGroup chosen = JSON.parseObject(shadowOf(picker).getResultIntent().getStringExtra("intent_group"), AudioGroup.class);
        assertEquals(2, chosen.getAudiolists().size());

        // The delete button must remove the group from both the tab and the database.
        row(groups, 0).findViewById(R.id.audiodelete).performClick();
        awaitRows(groups, 0);
        assertTrue(new AudioGroupDao(DatabaseHelper.getInstance(picker)).queryAll().isEmpty());
    }

    @Test
    public void previewsLetTheirPlayersGoAndVideosOpenThroughTheFileProvider() throws Exception {
        File broken = external("Music/broken.mp3");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, broken, 400);
        // Setting this path as a data source now throws, so the file cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        Audio one = new Audio();
        one.setPath(external("Music/one.mp3").getPath());
        one.setTitle("one");
        List<Object> entries = new ArrayList<>();
        entries.add(one);
        // The group is stored directly with one audio entry and handed to the entry screen as JSON
        // under intent_audioorvideo.
        new AudioGroupDao(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())).insert(new AudioGroup(0, "now", "Party", "1", entries));
        ActivityController<AudioListActivity> groupController = Robolectric.buildActivity(AudioListActivity.class,
                new Intent().putExtra("intent_audioorvideo", JSON.toJSONString(storedGroup()))).setup();
        AudioListActivity groupScreen = groupController.get();
        RecyclerView listed = groupScreen.findViewById(R.id.recycle_audiolist);
        awaitRows(listed, 1);

        // A preview that plays to its end lets its player go.
        row(listed, 0).findViewById(R.id.playOrPause).performClick();
        // The adapter's private player field is read so its state can be checked after playback.
        MediaPlayer preview = ReflectionHelpers.getField(listed.getAdapter(), "player");
        assertTrue(preview.isPlaying());
        // Device.setUp gives every file 61000 ms, so idling 61500 ms plays the preview to its end;
        // the player must then be released, in state END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

        shadowOf(groupScreen).getOptionsMenu().performIdentifierAction(R.id.action_addmusic, 0);
        ActivityController<GroupSelectAudioActivity> selectController = Robolectric.buildActivity(GroupSelectAudioActivity.class,
                shadowOf(groupScreen).getNextStartedActivityForResult().intent).setup();
        GroupSelectAudioActivity select = selectController.get();
        RecyclerView audios = select.findViewById(R.id.viewpager_select).findViewById(R.id.recycle_audiolist);
        // The selection list now has four rows, one more than in the first test, because of
        // broken.mp3.
        awaitRows(audios, 4);
        // A file that can't be opened isn't left marked as playing: the next tap tries it again.
        int toasts = ShadowToast.shownToastCount();
        // Row 0 is expected to be broken.mp3. Each tap must try to open it again and show
        // play_error, which shows the failed row was not left marked as playing.
        row(audios, 0).findViewById(R.id.playOrPause).performClick();
        row(audios, 0).findViewById(R.id.playOrPause).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(select.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());

        ((ViewPager) select.findViewById(R.id.viewpager_select)).setCurrentItem(1);
        RecyclerView videos = (RecyclerView) ((ViewPager) select.findViewById(R.id.viewpager_select)).getChildAt(1).findViewById(R.id.recycle_audiolist);
        awaitRows(videos, 1);
        // The video tab's play button must also open its preview through the FileProvider with a
        // read grant.
        row(videos, 0).findViewById(R.id.playOrPause).performClick();
        Intent preview2 = shadowOf(select).getNextStartedActivity();
        assertEquals("com.lordavia.djmixerplayer.minions.fileProvider", preview2.getData().getAuthority());
        assertTrue((preview2.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Closed as on a device, so the selection tabs can go to the next screen.
        selectController.pause().stop().destroy();
        groupController.pause().stop().destroy();
    }
}
