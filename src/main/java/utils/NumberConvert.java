/*
 * Converts between ints and 4-byte little-endian arrays, and widens signed bytes to ints from 0 to
 * 255. int2Bytes and bytes2Int are inverses.
 */
package utils;

/**
 * Byte conversions for characteristic values: bytes are unsigned, and the PIN is 4 bytes,
 * little-endian, as the thermostat takes it.
 */
public class NumberConvert {

    /**
     * The low byte goes first; for example, 0x01020304 gives {4, 3, 2, 1}.
     */
    public static byte[] int2Bytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static int bytes2Int(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The & 0xFF stops sign extension, because byte -1 would otherwise set every upper bit
            // of value. Only the first four bytes are read.
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }

    public static int[] byteArray2IntArray(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            values[i] = bytes[i] & 0xFF;
        }
        return values;
    }
}
