/*
 * Writes raw 16-bit stereo PCM files of fixed sample values into a JUnit temporary folder, hands
 * them to AudioCombineUtil as PcmData clips for mixTracks or as a path for convert, and reads the
 * output back with read in the byte order it should have. The PCM helpers write in the platform's
 * native order, and the mix checks read in that order too, while the WAV check reads
 * little-endian. Robolectric supplies the app resources that the MP3 clip test copies out.
 */
package com.lordavia.djmixer.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lordavia.djmixer.pad.PcmData;
import com.lordavia.djmixerplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCombineUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 4096 bytes are 1024 frames of 4 bytes, with the same value in both channels.
     */
    private File pcm(String name, short value) throws Exception {
        return pcm(name, 4096, value, value);
    }

    /**
     * Each loop pass writes one 4-byte frame, so bytes must be a multiple of 4; any other size
     * makes a putShort throw BufferOverflowException at the end of the buffer.
     */
    private File pcm(String name, int bytes, short left, short right) throws Exception {
        ByteBuffer samples = ByteBuffer.allocate(bytes).order(ByteOrder.nativeOrder());
        while (samples.hasRemaining()) {
            samples.putShort(left).putShort(right);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples.array());
        }
        return file;
    }

    private static ByteBuffer read(File file, ByteOrder order) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return ByteBuffer.wrap(bytes).order(order);
    }

    @Test
    public void aDeckStartedMidSecondSoundsFromItsInsertTime() throws Exception {
        List<PcmData> clips = new ArrayList<>();
        // 44100 × 4 × 2 = 352800 bytes, two seconds of silent stereo frames, so the mix runs well
        // past the deck's insert time.
        clips.add(new PcmData(pcm("silentPads", 44100 * 4 * 2, (short) 0, (short) 0).getPath(), 0, 0));
        clips.add(new PcmData(pcm("deck", 4096, (short) 20000, (short) 20000).getPath(), 1700, 3));
        File mix = new File(folder.getRoot(), "mix");
        AudioCombineUtil.getInstance().mixTracks(clips, Collections.singletonList(0f), mix.getPath());

        ByteBuffer mixed = read(mix, ByteOrder.nativeOrder());
        // Skips the silent samples; the getShort that reads the first non-zero sample leaves
        // position two bytes beyond it, hence the minus 2 below, and an all-zero mix ends the loop
        // with BufferUnderflowException instead of spinning.
        while (mixed.getShort() == 0) {
        }
        // 1.7 s is 299880 bytes; the deck comes in with the 1024-byte block that reaches it.
        assertEquals(292 * 1024, mixed.position() - 2);
    }

    @Test
    public void clipsOfOneSourceWithOtherEndsAreCutApart() throws Exception {
        // Copies the bundled resource out to a real file, since createTempClip takes a path.
        File song = folder.newFile("song.mp3");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.hey_now);
             FileOutputStream out = new FileOutputStream(song)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // The two calls differ only in their third argument, so the test passes only if that
        // argument changes the size of the file produced.
        File shorter = new File(AudioCombineUtil.createTempClip(song.getPath(), 0, 200, 0));
        File longer = new File(AudioCombineUtil.createTempClip(song.getPath(), 0, 400, 0));
        assertNotEquals(shorter.length(), longer.length());
    }

    @Test
    public void theSavedWavKeepsLeftAndRight() throws Exception {
        File wav = new File(folder.getRoot(), "mix.wav");
        AudioCombineUtil.getInstance().convert(wav.getPath(), pcm("stereo", 4096, (short) 1000, (short) -1000).getPath(), false);

        ByteBuffer samples = read(wav, ByteOrder.LITTLE_ENDIAN);
        // A canonical WAV header is 44 bytes, so the first frame starts here; reading 1000 and
        // then -1000 shows left and right kept their order and were not merged.
        samples.position(44);
        assertEquals(1000, samples.getShort());
        assertEquals(-1000, samples.getShort());
    }

    @Test
    public void eachClipIsMixedWithItsOwnGain() throws Exception {
        List<PcmData> clips = new ArrayList<>();
        clips.add(new PcmData(pcm("pads", (short) 10000).getPath(), 0, 0));
        clips.add(new PcmData(pcm("rightDeck", (short) 20000).getPath(), 0, 2));
        File mix = new File(folder.getRoot(), "mix");

        // The crossfader fully left: the right deck is silent and the pads keep their 0.7.
        AudioCombineUtil.getInstance().mixTracks(clips, Collections.singletonList(0f), mix.getPath());

        ByteBuffer mixed = read(mix, ByteOrder.nativeOrder());
        // Both inputs are 4096 bytes, and the mix must be exactly as long.
        assertEquals(4096, mixed.capacity());
        while (mixed.hasRemaining()) {
            // Every sample in both channels must be 10000 × 0.7 + 20000 × 0 = 7000.
            assertEquals(7000, mixed.getShort());
        }
    }
}
