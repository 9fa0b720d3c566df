/*
 * Wraps a three-byte flag block and decodes only bit 7 of its first byte, as childProtected.
 * toObject must first receive exactly three bytes. Until then getBytes returns null; afterwards it
 * writes the bit back into that same stored array and returns it.
 */
package com.fentalia.app.germanybluetooth.bean.chars;

public class CometFlag {
    /**
     * 童锁，对应 flags[0] 的第7位
     */
    public boolean childProtected;

    private byte[] flags;


    public byte[] getBytes() {
        byte[] rawValue = null;
        if (flags != null && flags.length == 3) {
            rawValue = flags;
            if (childProtected) {
                rawValue[0] |= 1 << 7;// 设置第7位为1
            } else {
                rawValue[0] &= ~(1 << 7);// 设置第7位为0
            }
        }
        return rawValue;
    }

    public CometFlag toObject(byte[] rawValue) {
        if (rawValue != null && rawValue.length == 3) {
            flags = rawValue;
            childProtected = (flags[0] & (1 << 7)) != 0;
        }
        return this;
    }

}
