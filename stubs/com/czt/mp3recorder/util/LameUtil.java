/*
 * Stand-in for the native LAME wrapper (its library is served by no registry): hands the encoding
 * to jump3r, LAME ported to Java, so the MP3 files it makes are real.
 */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        channels = inChannel;
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(inSamplerate, 16, inChannel, true, false);
        encoder = new LameEncoder(format, outBitrate,
                inChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes samples frames (left and right alike for mono) into mp3buf; returns the bytes written. */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short sample = c == 0 ? left[i] : right[i];
                pcm[p++] = (byte) sample;
                pcm[p++] = (byte) (sample >> 8);
            }
        }
        int written = 0;
        byte[] chunk = new byte[encoder.getMP3BufferSize()];
        for (int offset = 0; offset < pcm.length; offset += encoder.getPCMBufferSize()) {
            int length = Math.min(encoder.getPCMBufferSize(), pcm.length - offset);
            int encoded = encoder.encodeBuffer(pcm, offset, length, chunk);
            System.arraycopy(chunk, 0, mp3buf, written, encoded);
            written += encoded;
        }
        return written;
    }

    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }
}
