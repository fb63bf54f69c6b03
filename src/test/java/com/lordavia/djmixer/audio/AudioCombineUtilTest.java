package com.lordavia.djmixer.audio;

import static org.junit.Assert.assertEquals;

import com.lordavia.djmixer.pad.PcmData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCombineUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File pcm(String name, short value) throws Exception {
        ByteBuffer samples = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());
        while (samples.hasRemaining()) {
            samples.putShort(value);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples.array());
        }
        return file;
    }

    @Test
    public void eachClipIsMixedWithItsOwnGain() throws Exception {
        List<PcmData> clips = new ArrayList<>();
        clips.add(new PcmData(pcm("pads", (short) 10000).getPath(), 0, 0));
        clips.add(new PcmData(pcm("rightDeck", (short) 20000).getPath(), 0, 2));
        File mix = new File(folder.getRoot(), "mix");

        // The crossfader fully left: the right deck is silent and the pads keep their 0.7.
        AudioCombineUtil.getInstance().mixTracks(clips, Collections.singletonList(0f), mix.getPath());

        byte[] bytes = new byte[(int) mix.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(mix))) {
            in.readFully(bytes);
        }
        ByteBuffer mixed = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
        assertEquals(4096, bytes.length);
        while (mixed.hasRemaining()) {
            assertEquals(7000, mixed.getShort());
        }
    }
}
