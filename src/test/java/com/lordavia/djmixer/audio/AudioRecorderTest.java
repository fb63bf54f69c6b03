/*
 * Clears the static instance field, then starts an AudioRecorder and stops it at once, and after
 * half a second reads its private recording flag by reflection and checks that the path
 * stopRecording returned names an existing file.
 */
package com.lordavia.djmixer.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void aStopRightAfterTheStartEndsTheRecording() throws Exception {
        AudioRecorder.instance = null;
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.startRecording();
        String path = recorder.stopRecording();
        Thread.sleep(500);
        assertFalse(ReflectionHelpers.<Boolean>getField(recorder, "recording"));
        assertTrue(new File(path).exists());
    }
}
