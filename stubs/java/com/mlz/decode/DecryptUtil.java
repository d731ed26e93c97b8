// Stand-in for the meter's reading decoder: the bytes as one big-endian unsigned number.
package com.mlz.decode;

public class DecryptUtil {
    public int decrypt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
