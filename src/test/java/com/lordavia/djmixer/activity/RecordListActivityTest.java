/*
 * Tests RecordListActivity, which lists saved mixes from the save-audios folder through
 * media-store records, newest first. Rows play a mix on tap and can remove it. Device.setUp
 * prepares the environment, addMedia registers files, and await polls until the asynchronously
 * filled list reaches the expected size.
 */
package com.lordavia.djmixer.activity;

import static com.lordavia.djmixer.Device.addMedia;
import static com.lordavia.djmixer.Device.await;
import static com.lordavia.djmixer.Device.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.pad.RecordFiles;
import com.lordavia.djmixerplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {

    @Test
    public void listsSavedMixesNewestFirstPlaysOneAndDeletesOne() throws Exception {
        Device.setUp();
        // Three records are added, but gone.wav is deleted from disk. The list must skip a record
        // whose file is missing, leaving two rows. The last addMedia argument orders them: newer
        // at 300 comes before older at 100.
        String saved = RecordFiles.getSaveAudiosDir(RuntimeEnvironment.getApplication());
        File older = new File(saved, "older.wav");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, older, 100);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(saved, "newer.mp3"), 300);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(saved, "gone.wav"), 200);
        new File(saved, "gone.wav").delete();

        RecordListActivity activity = Robolectric.setupActivity(RecordListActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recycle_recordlist);
        // The adapter fills after setup returns, so the test polls until it reports the two
        // existing files.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("newer", ((TextView) row(list, 0).findViewById(R.id.fileName)).getText().toString());
        assertEquals("older", ((TextView) row(list, 1).findViewById(R.id.fileName)).getText().toString());

        // Tapping a row starts playback, which swaps the row's icon for an AnimationDrawable.
        row(list, 1).performClick();
        assertTrue(((ImageView) row(list, 1).findViewById(R.id.icon)).getDrawable() instanceof AnimationDrawable);
        // The row's playOrPause view removes the mix here. The file is gone from disk and the list
        // shrinks from 2 to 1.
        row(list, 1).findViewById(R.id.playOrPause).performClick();
        assertFalse(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aMixThatCannotBeOpenedIsTriedAgainOnTheNextTap() throws Exception {
        Device.setUp();
        File broken = new File(RecordFiles.getSaveAudiosDir(RuntimeEnvironment.getApplication()), "broken.wav");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, broken, 100);
        // Opening this path throws IOException, so each play attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));

        RecordListActivity activity = Robolectric.setupActivity(RecordListActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recycle_recordlist);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        int toasts = ShadowToast.shownToastCount();
        // Two taps give two play_error toasts, so a failed open is not remembered and each tap
        // tries the file again.
        row(list, 0).performClick();
        row(list, 0).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
    }
}
