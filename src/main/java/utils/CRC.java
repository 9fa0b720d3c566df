/*
 * Computes a 16-bit CRC with polynomial 0x1021 and start value 0xFFFF. The constructor fills a
 * 256-entry lookup table, and crcCompute then folds the message into the remainder with one table
 * lookup per byte.
 */
package utils;

public class CRC {
    // Name: CRC-16 CCITT
    // Poly: 0x1021
    // Init: 0xFFFF
    // Revert: false
    // XorOut: 0x0000
    private static final int POLYNOMIAL = 0x1021;
    private static final int INITIAL_REMAINDER = 0xFFFF;
    private static final int FINAL_XOR_VALUE = 0x0000;
    private static final int WIDTH = (8 * 2);
    private static final int TOPBIT = (1 << (WIDTH - 1));
    /**
     * This table is static, so each new CRC rebuilds the same shared table. For entry 1, 0x0100 is
     * shifted seven times to 0x8000, whose set top bit makes the eighth step (0x8000 << 1) ^
     * 0x1021, which is stored as 0x1021.
     */
    static short[] crcTable = new short[256];

    public CRC() {
        crcInit();
    }

    private void crcInit() {
        short remainder;
        short dividend;
        for (dividend = 0; dividend < 256; dividend++) {
            remainder = (short) (dividend << (WIDTH - 8));
            for (int bit = 8; bit > 0; --bit) {
                if ((remainder & TOPBIT) != 0) {
                    remainder = (short) ((remainder << 1) ^ POLYNOMIAL);
                } else {
                    remainder = (short) (remainder << 1);
                }
            }
            crcTable[dividend] = remainder;
        }
    }

    public short crcCompute(byte[] message, int nBytes) {
        int offset;
        byte data;
        short remainder = (short) INITIAL_REMAINDER;
        for (offset = 0; offset < nBytes; ++offset) {
            // XORs the remainder's high byte with the next message byte to pick a table entry.
            // nBytes must not exceed message.length. With nBytes 0 the loop never runs, and 0xFFFF
            // comes back as the short -1.
            data = (byte) ((remainder >> (WIDTH - 8)) ^ message[offset]);
            remainder = (short) (crcTable[data & 0xFF] ^ (remainder << 8));
        }
        return (short) (remainder ^ FINAL_XOR_VALUE);
    }
}
