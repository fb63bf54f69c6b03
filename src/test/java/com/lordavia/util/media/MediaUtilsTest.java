/*
 * Checks DurationFormatter, MimeUtils.getStorageDir, and the createOutputStream and moveFile
 * helpers of FileUtils, using real files in the Robolectric app's cache directory. The last test
 * also checks the audio package's FileUtils.
 */
package com.lordavia.util.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void formatsSecondsMinutesAndHours() {
        // 59999 ms is 59.999 s and prints 00:59, so partial seconds are dropped; 125000 ms is 2
        // min 5 s, and 3725000 ms is 1 h 2 min 5 s, the only one of the three with an hours field.
        assertEquals("00:59", DurationFormatter.formatDuration(59999));
        assertEquals("02:05", DurationFormatter.formatDuration(125000));
        assertEquals("01:02:05", DurationFormatter.formatDuration(3725000));
    }

    @Test
    public void storageDirIsAnExistingFolderOfThatName() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = MimeUtils.getStorageDir(context, "records");
        assertTrue(dir.isDirectory());
        assertTrue(dir.getName().endsWith("records"));
    }

    @Test
    public void outputStreamsStartEmptyAndMovesReplaceTheTarget() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "source.pcm");
        File target = new File(dir, "target.pcm");
        try (BufferedOutputStream out = FileUtils.createOutputStream(source.getPath())) {
            out.write(new byte[]{1, 2, 3});
        }
        try (BufferedOutputStream out = FileUtils.createOutputStream(target.getPath())) {
            out.write(new byte[10]);
        }
        // Reopens the 3-byte source and writes one byte; the target length of 1 after the move
        // shows both that this stream started empty and that the move replaced the 10-byte target.
        try (BufferedOutputStream out = FileUtils.createOutputStream(source.getPath())) {
            out.write(7);
        }
        assertTrue(FileUtils.moveFile(source.getPath(), target.getPath()));
        assertFalse(source.exists());
        assertEquals(1, target.length());
    }

    @Test
    public void aMoveWithoutItsSourceKeepsTheTargetAndAFailedRenameIsReported() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File missing = new File(dir, "missing.pcm");
        File target = new File(dir, "kept.pcm");
        try (BufferedOutputStream out = FileUtils.createOutputStream(target.getPath())) {
            out.write(new byte[10]);
        }
        assertFalse(FileUtils.moveFile(missing.getPath(), target.getPath()));
        // The same case for the audio package's FileUtils, named in full because this package has
        // its own class of that name.
        assertFalse(com.lordavia.djmixer.audio.FileUtils.moveFile(missing.getPath(), target.getPath()));
        assertEquals(10, target.length());

        // No such folder exists under the cache directory, so the move fails and must leave its
        // source in place.
        assertFalse(FileUtils.moveFile(target.getPath(), new File(dir, "no/such/folder/moved.pcm").getPath()));
        assertTrue(target.exists());
    }
}
