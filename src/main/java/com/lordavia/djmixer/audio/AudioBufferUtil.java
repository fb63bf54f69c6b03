/*
 * Sizes mono PCM recording buffers. It takes the platform minimum for the given rate and encoding,
 * raises it to at least a tenth of a second of samples, then rounds it up to a whole number of
 * 160-frame groups.
 */
package com.lordavia.djmixer.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteOrder;

public class AudioBufferUtil {
    /**
     * True when the platform's native byte order is big-endian.
     */
    public static boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public static int getRecordBufferSize(int sampleRateInHz, PcmFormat pcmFormat) {
        //get buffer size;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, pcmFormat.getEncoding());
        // At 44100 Hz with 16-bit samples the floor is 44100 × 2 / 10 = 8820 bytes.
        if (bufferSize <= sampleRateInHz * pcmFormat.getBytesPerSample() / 10) {
            bufferSize = sampleRateInHz * pcmFormat.getBytesPerSample() / 10;
        }
        // round up to a whole multiple of 160 frames
        int bytesPerSample = pcmFormat.getBytesPerSample();
        int frames = bufferSize / bytesPerSample;
        // 8820 bytes is 4410 frames, and 4410 % 160 = 90, so frames become 4480 and the size
        // becomes 8960 bytes.
        if (frames %160 != 0) {
            frames = frames + (160 - frames % 160);
            bufferSize = frames * bytesPerSample;
        }
        return bufferSize;
    }


    public enum PcmFormat {
        PCM_8BIT(1,AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
        private int bytesPerSample;
        private int encoding;

        PcmFormat(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }

        public int getBytesPerSample() {
            return bytesPerSample;
        }

        public int getEncoding() {
            return encoding;
        }
    }
}
