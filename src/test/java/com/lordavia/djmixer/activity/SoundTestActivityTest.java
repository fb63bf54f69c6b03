/*
 * Tests SoundTestActivity's record-and-play loop with a fake microphone. The record button writes
 * microphone PCM to reverseme.temp until tapped again and then releases the AudioRecord. Play then
 * encodes an MP3 and starts a MediaPlayer on it. Tapping play with no recording creates no player.
 */
package com.lordavia.djmixer.activity;

import static com.lordavia.djmixer.Device.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;

import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.audio.decode.pcm.PcmDecoder;
import com.lordavia.djmixer.view.NumberProgressBar;
import com.lordavia.djmixerplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SoundTestActivityTest {

    @Test
    public void recordsTheMicrophoneEncodesAnMp3AndPlaysIt() throws Exception {
        Device.setUp();
        final AudioRecord[] microphone = new AudioRecord[1];
        // Every AudioRecord the app opens is captured and fed a 440 Hz sine at amplitude 20000.
        // For example, at 44100 samples per second, sample 25 is 20000·sin(2π·440·25/44100) ≈
        // 20000.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                microphone[0] = record;
                return new ShadowAudioRecord.AudioRecordSource() {
                    // The sample counter lives across reads, so consecutive buffers continue the
                    // wave without a jump.
                    private long sample;

                    @Override
                    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                        for (int i = 0; i < size; i++, sample++) {
                            buffer[offset + i] = (short) (20000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                        }
                        return size;
                    }
                };
            }
        });
        final SoundTestActivity activity = Robolectric.setupActivity(SoundTestActivity.class);
        // Play before any recording has nothing to encode.
        activity.findViewById(R.id.btn_play).performClick();
        // With no recording yet, play leaves the player field null.
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
        final File pcm = new File(Environment.getExternalStorageDirectory(), "reverseme.temp");
        activity.findViewById(R.id.record).performClick();
        // Recording stays on until more than 44100 two-byte samples, one second at 44100 Hz, have
        // reached the temp file.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pcm.length() > 44100 * 2;
            }
        });
        activity.findViewById(R.id.record).performClick();
        // The recording lets the microphone go once it ends.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stopping releases the microphone, which shows as STATE_UNINITIALIZED on the
                // captured record.
                return microphone[0].getState() == AudioRecord.STATE_UNINITIALIZED;
            }
        });

        activity.findViewById(R.id.btn_play).performClick();
        File mp3 = new File(Environment.getExternalStorageDirectory(), "DJ mixer palyer test.mp3");
        File decoded = new File(activity.getCacheDir(), "test.pcm");
        // Play has written the MP3 with this name. Decoding it must give more than one second of
        // samples.
        assertTrue(new PcmDecoder().decode(mp3.getPath(), decoded.getPath(), 0, -1));
        assertTrue(decoded.length() > 44100 * 2);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<MediaPlayer>getField(activity, "mediaPlayer").isPlaying();
            }
        });
        // After playback starts, the progress bar reads 100.
        assertEquals(100, ((NumberProgressBar) activity.findViewById(R.id.number_progress_bar)).getProgress());
    }
}
