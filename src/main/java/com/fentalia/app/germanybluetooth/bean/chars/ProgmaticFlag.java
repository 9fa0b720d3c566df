/*
 * Packs a one-byte flag: mode sits in bits 0--1 and childProof in bit 2, while bits 5--7 are kept
 * from the last toObject and written back unchanged. Bits 3 and 4 are not kept. Example: 0xA6
 * reads as mode 2, childProof on and reserved 0xA0, and getBytes rebuilds 0xA6.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

import java.io.Serializable;

/**
 * 程序模式编程的标志
 */
public class ProgmaticFlag implements Serializable{
    private static final long serialVersionUID = 1L;
    private int reserved;

    /**
     * 低两位
     */
    public int mode = 2;

    /**
     * 1-- on
     * 0-- off
     */
    public boolean childProof;

    public byte[] getBytes() {
        byte[] rawValue = {(byte) mode};
        if (childProof) {
            rawValue[0] |= 1 << 2;
        }
        rawValue[0] |= reserved;
        return rawValue;
    }

    public ProgmaticFlag toObject(byte[] rawValue) {
        if (rawValue != null && rawValue.length == 1) {
            mode = rawValue[0] & 3;
            childProof = (rawValue[0] & (1 << 2)) != 0;
            reserved = rawValue[0] & (7 << 5);
        }
        return this;
    }
}
