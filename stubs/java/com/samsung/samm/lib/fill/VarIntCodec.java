// Stand-in for the Samsung S-Pen SDK integer codec, which cannot be had here: only the members the app's files use.
package com.samsung.samm.lib.fill;

/** Writes each value as four little-endian bytes, so every field has the size the records count. */
public class VarIntCodec {
    public static int decode(byte[] buffer, int position, int[] out) {
        out[0] = (buffer[position] & 0xFF) | (buffer[position + 1] & 0xFF) << 8
                | (buffer[position + 2] & 0xFF) << 16 | (buffer[position + 3] & 0xFF) << 24;
        return position + 4;
    }

    public static int decodeSigned(byte[] buffer, int position, int[] out) {
        return decode(buffer, position, out);
    }

    public static int encode(byte[] buffer, int position, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[position + i] = (byte) (value >>> (8 * i));
        }
        return position + 4;
    }

    public static int encodeSigned(byte[] buffer, int position, int value) {
        return encode(buffer, position, value);
    }
}
