/*
 * Records mixes from PlayActivity and checks what is saved. recordAMix starts a recording, plays a
 * loop pad, a synth pad and the right deck for about a second, stops it, and returns the name
 * dialog. The save format is chosen on that dialog, MP3 unless the WAV radio button is checked.
 * Files land in RecordFiles' save folder. Failure cases break the temp folder or the output list
 * and then wait, through stopAndAwaitTheFailure, for the progress dialog to close with a
 * save_failed toast.
 */
package com.lordavia.djmixer.activity;

import static com.lordavia.djmixer.Device.await;
import static com.lordavia.djmixer.Device.row;
import static com.lordavia.djmixer.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.audio.AudioCombineUtil;
import com.lordavia.djmixer.audio.decode.pcm.PcmDecoder;
import com.lordavia.djmixer.pad.PadManager;
import com.lordavia.djmixer.pad.PcmData;
import com.lordavia.djmixer.pad.RecordFiles;
import com.lordavia.djmixer.util.CacheDirs;
import com.lordavia.djmixer.widget.DeleteConfirmDialog;
import com.lordavia.djmixer.widget.NameInputDialog;
import com.lordavia.djmixerplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordMixTest {
    /**
     * The deck screen from launch(), shared by the helpers and the tests.
     */
    private PlayActivity play;

    @Before
    public void launch() throws Exception {
        Device.setUp();
        play = Device.launch();
    }

    /** Records two pads and the right deck for a second, stops, and returns the name dialog. */
    private NameInputDialog recordAMix(String name) throws Exception {
        // The first tap on the record button starts capture and the second stops it. Sounds must
        // be started between the two taps to be in the mix.
        tap(play, R.id.mbtn_record);
        play.findViewById(R.id.leftPad).findViewById(R.id.loop3).performClick();
        tap(play, R.id.synth3);
        tap(play, R.id.right_play_or_pause);
        // Recording work runs in real time while UI timers run on the paused looper, so both
        // clocks are moved forward by one second.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tap(play, R.id.mbtn_record);
        // The name dialog only appears after stopping finishes, so the test polls for it before
        // filling in the name.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NameInputDialog;
            }
        });
        NameInputDialog dialog = (NameInputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        return dialog;
    }

    /**
     * Reads the whole file into memory. The cast to int limits this to files under 2 GB, far above
     * a test mix.
     */
    private static byte[] read(File file) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    @Test
    public void aWavMixHasItsHeaderAndSoundIsListedAndCanBeDeleted() throws Exception {
        NameInputDialog dialog = recordAMix("party");
        ((RadioButton) dialog.findViewById(R.id.rb_wav)).setChecked(true);
        dialog.findViewById(R.id.btn_sure).performClick();

        File wav = new File(RecordFiles.getSaveAudiosDir(play), "party.wav");
        // These are the standard 44-byte little-endian WAV header fields. Offset 4 holds the RIFF
        // size (file length − 8), 20 the PCM format 1, 22 two channels, 24 44100 Hz, 34 16 bits,
        // and 40 the data size (file length − 44).
        ByteBuffer bytes = ByteBuffer.wrap(read(wav)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(read(wav), 0, 4, "US-ASCII"));
        assertEquals(wav.length() - 8, bytes.getInt(4));
        assertEquals(1, bytes.getShort(20));
        assertEquals(2, bytes.getShort(22));
        assertEquals(44100, bytes.getInt(24));
        assertEquals(16, bytes.getShort(34));
        assertEquals(wav.length() - 44, bytes.getInt(40));
        // 44100 × 4 / 2 = 88200 bytes is half a second of 16-bit stereo at 4 bytes per frame, so
        // the data must hold at least that much.
        assertTrue(wav.length() - 44 >= 44100 * 4 / 2);
        int loudest = 0;
        // Scans the first half second of samples two bytes at a time. A peak above 1000 proves the
        // pads and deck were actually mixed in, not silence.
        for (int i = 44; i + 1 < 44 + 44100 * 4 / 2; i += 2) {
            loudest = Math.max(loudest, Math.abs(bytes.getShort(i)));
        }
        assertTrue("silent mix", loudest > 1000);

        RecordListActivity recordings = Robolectric.setupActivity(RecordListActivity.class);
        final RecyclerView list = recordings.findViewById(R.id.recycle_recordlist);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("party", ((TextView) row(list, 0).findViewById(R.id.fileName)).getText().toString());

        // The latest dialog must be the delete confirmation. Confirming it removes party.wav from
        // disk.
        DeleteConfirmDialog confirm = (DeleteConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_delete).performClick();
        assertFalse(wav.exists());
    }

    @Test
    public void anMp3MixDecodes() throws Exception {
        // With no format chosen the mix is saved as party.mp3, which PcmDecoder must decode from
        // start (0) to end (−1) into more than half a second of PCM.
        recordAMix("party").findViewById(R.id.btn_sure).performClick();
        File mp3 = new File(RecordFiles.getSaveAudiosDir(play), "party.mp3");
        File pcm = new File(play.getCacheDir(), "party.pcm");
        assertTrue(new PcmDecoder().decode(mp3.getPath(), pcm.getPath(), 0, -1));
        assertTrue(pcm.length() > 44100 * 4 / 2);

        // The next start copies the decks' tracks once more; they are there, and the pads stay loaded.
        tap(play, R.id.mbtn_record);
        // Starting another recording must not leave the pads unloaded. The sleep gives real-time
        // work half a second before the check.
        Thread.sleep(500);
        assertTrue(PadManager.getInstance().isLoaded());
    }

    /** Stops the recording and waits until its progress dialog has closed with the failure toast. */
    private void stopAndAwaitTheFailure(final int toastsBefore) throws Exception {
        tap(play, R.id.mbtn_record);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Fragment removal is applied lazily, so pending transactions are run before
                // checking that the "addialog" progress fragment is gone.
                play.getFragmentManager().executePendingTransactions();
                return ShadowToast.shownToastCount() > toastsBefore
                        && play.getFragmentManager().findFragmentByTag("addialog") == null;
            }
        });
        assertEquals(play.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // switchingRecord must be cleared after a failure so the record button works again.
        assertFalse(play.switchingRecord);
    }

    @Test
    public void aMixThatCannotBeMadeClosesItsDialogAndSaysSo() throws Exception {
        // The pads can't be saved: the temp folder has become a file.
        tap(play, R.id.mbtn_record);
        // The temp folder is emptied and removed, then recreated as a plain file, so writing the
        // pads into it fails.
        File temp = new File(CacheDirs.getTempDir(play));
        for (File file : temp.listFiles()) {
            file.delete();
        }
        assertTrue(temp.delete() && temp.createNewFile());
        stopAndAwaitTheFailure(ShadowToast.shownToastCount());

        // The mix can't be made: one of its clips is gone when it is read.
        assertTrue(temp.delete());
        tap(play, R.id.mbtn_record);
        // A clip pointing at a missing .pcm file is added to the output items after the start, so
        // reading it fails when the mix is built.
        AudioCombineUtil.getInstance().getOutputItems().add(new PcmData(new File(temp, "gone.pcm").getPath(), 0, 3));
        stopAndAwaitTheFailure(ShadowToast.shownToastCount());
    }
}
