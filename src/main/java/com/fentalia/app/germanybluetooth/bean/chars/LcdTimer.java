package com.fentalia.app.germanybluetooth.bean.chars;

public class LcdTimer {
    /**
     * 预置值
     */
    public int preload;

    /**
     * 只读，当前值
     */
    public int current;


    public LcdTimer(byte[] data) {
        if (data != null && data.length >= 2) {
            // Unsigned, so raw values above 0x7F stay positive.
            this.preload = data[0] & 0xFF;
            this.current = data[1] & 0xFF;
        }
    }

    public LcdTimer() {
    }
}
