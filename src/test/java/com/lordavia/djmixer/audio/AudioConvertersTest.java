/*
 * Checks that PcmConverter and ShortByteConverter turn 16-bit samples into bytes and back in big-
 * and little-endian order, and checks the size that AudioBufferUtil picks for a record buffer.
 */
package com.lordavia.djmixer.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordavia.djmixer.audio.convert.ShortByteConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertersTest {

    @Test
    public void samplesRoundTripInBothByteOrders() {
        short[] samples = {0x1234, -2, Short.MIN_VALUE};
        byte[] big = PcmConverter.toBytesWithCount(samples, 5, true);
        // Big-endian puts the high byte first: 0x1234 gives 0x12 0x34, -2 gives 0xFF 0xFE, and
        // Short.MIN_VALUE gives 0x80 0x00.
        assertArrayEquals(new byte[]{0x12, 0x34, -1, -2, -128, 0}, big);
        assertEquals((short) 0x1234, PcmConverter.toShort(big[0], big[1], true));
        byte[] little = ShortByteConverter.shortsToBytes(samples, false);
        Short[] back = ShortByteConverter.toShorts(little, false);
        for (int i = 0; i < samples.length; i++) {
            assertEquals(samples[i], (short) back[i]);
        }
        // Two samples of 30000 sum to 60000, above Short.MAX_VALUE, yet their average must come
        // back as 30000.
        assertArrayEquals(ShortByteConverter.shortToBytes((short) 30000, false),
                ShortByteConverter.averageToBytes(little(30000)[0], little(30000)[1], little(30000)[0], little(30000)[1], false));
    }

    private static byte[] little(int value) {
        return ShortByteConverter.shortToBytes((short) value, false);
    }

    @Test
    public void recordBufferIsAtLeastATenthOfASecondInWholeBlocks() {
        int size = AudioBufferUtil.getRecordBufferSize(44100, AudioBufferUtil.PcmFormat.PCM_16BIT);
        // 8820 = 44100 samples per second × 2 bytes × 0.1 s, and the size must also be whole
        // blocks of 160 two-byte samples, 320 bytes.
        assertTrue(size >= 8820);
        assertEquals(0, size % (160 * 2));
    }
}
