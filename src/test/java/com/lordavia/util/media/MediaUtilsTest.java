package com.lordavia.util.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void formatsSecondsMinutesAndHours() {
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
}
