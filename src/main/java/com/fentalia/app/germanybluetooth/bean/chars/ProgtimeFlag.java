/*
 * Packs a one-byte flag: mode in bits 0--1, childProof in bit 2, setOnInManual in bit 3 and
 * stateInAuto in bit 4. Bits 5--7 are carried from toObject into getBytes. Every bit is therefore
 * kept, so a byte that is read and written back without edits comes out unchanged.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

public class ProgtimeFlag {
    /**
     * 低两位
     */
    public int mode;

    /**
     * 0: off
     * 1: on
     */
    public boolean childProof;

    public boolean setOnInManual;

    public boolean stateInAuto;

    private int reserved;

    public byte[] getBytes() {
        byte[] rawValue = {(byte) mode};
        if (childProof) {
            rawValue[0] |= 1 << 2;
        }
        if (setOnInManual) {
            rawValue[0] |= 1 << 3;
        }
        if (stateInAuto) {
            rawValue[0] |= 1 << 4;
        }
        rawValue[0] |= reserved;
        return rawValue;
    }

    public ProgtimeFlag toObject(byte[] rawValue) {
        if (rawValue != null && rawValue.length == 1) {
            mode = rawValue[0] & 3;
            childProof = (rawValue[0] & (1 << 2)) != 0;
            setOnInManual = (rawValue[0] & (1 << 3)) != 0;
            stateInAuto = (rawValue[0] & (1 << 4)) != 0;
            reserved = rawValue[0] & (7 << 5);
        }
        return this;
    }
}
