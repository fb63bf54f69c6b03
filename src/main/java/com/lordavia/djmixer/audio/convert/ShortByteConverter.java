package com.lordavia.djmixer.audio.convert;

/**
 * Converts between 16-bit samples and byte pairs. The flag selects big-endian (true) or
 * little-endian byte order.
 */
public class ShortByteConverter {

    public static short toShort(byte b1, byte b2, boolean isBigEndian) {
        short s = 0;
        if (isBigEndian) {
            s |= (b1 & 0xff);  //注意，一定要&0xff，否则二进制补码会让8位比16位大...
            s <<= 8;
            s |= (b2 & 0xff);
        } else {
            s |= (b2 & 0xff);
            s <<= 8;
            s |= (b1 & 0xff);
        }
        return s;
    }

    /**
     * For 0x1234, true gives {0x12, 0x34} and false gives {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short value, boolean isBigEndian) {
        byte[] buff = new byte[2];
        if (isBigEndian) {
            buff[1] = (byte) (value & 0xff);
            buff[0] = (byte) ((value >> 8) & 0xff);
        } else {
            buff[0] = (byte) (value & 0xff);
            buff[1] = (byte) ((value >> 8) & 0xff);
        }
        return buff;
    }

    public static byte[] shortsToBytes(short[] values, boolean isBigEndian) {
        // Converts every element of values.
        return toBytesWithCount(values, values.length, isBigEndian);
    }


    public static byte[] toBytesWithCount(short[] data, int count, boolean isBigEndian) {
        int n = data.length;
        if (count > n) {
            count = n;
        }
        short s;
        byte[] buff = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            s = data[i];
            if (isBigEndian) {
                buff[2 * i + 1] = (byte) (s & 0xff);
                buff[2 * i] = (byte) ((s >> 8) & 0xff);
            } else {
                buff[2 * i] = (byte) (s & 0xff);
                buff[2 * i + 1] = (byte) ((s >> 8) & 0xff);
            }
        }

        return buff;
    }

    /**
     * A null input gives null. A trailing odd byte is ignored, and each sample is boxed.
     */
    public static Short[] toShorts(byte[] buf, boolean isBigEndian) {
        Short[] shorts = null;
        if (buf == null) {
            return null;
        }
        shorts = new Short[buf.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = toShort(buf[2 * i + 0], buf[2 * i + 1], isBigEndian);
        }
        return shorts;
    }

    /***
     * 求两个采样的平均值
     * @return byte[] of average
     */
    public static byte[] averageToBytes(byte b1, byte b2, byte b3, byte b4, boolean isBigEndian) {
        short s1 = ShortByteConverter.toShort(b1, b2, isBigEndian);
        short s2 = ShortByteConverter.toShort(b3, b4, isBigEndian);
        // Halving each sample before adding keeps the sum within short range: 30000 and 30000
        // average to 30000. Division truncates toward zero, so 3 and 3 average to 2.
        s1 = (short) (s1 / 2 + s2 / 2);
        return ShortByteConverter.shortToBytes(s1, isBigEndian);
    }


}
