package com.lordavia.djmixer.audio.wav;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The header of a 16-bit PCM WAV file.
 */
public class WavHeaderUtil {

    /** The 44-byte header for frames frames of 16-bit samples. */
    public static byte[] createHeader(int sampleRate, int channels, int frames) {
        int dataSize = frames * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataSize).put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataSize);
        return header.array();
    }
}
