package com.lordavia.djmixer.audio;

public class PcmConverter {

    /**
     * The flag decides whether b1 is the high byte (true) or the low byte (false). For 0x12, 0x34
     * this gives 0x1234 when true and 0x3412 when false.
     */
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
     * count is capped at data.length. The result holds 2 * count bytes.
     */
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


}
