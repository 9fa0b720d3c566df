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
            // Java bytes are signed, so raw values above 0x7F arrive here as negative numbers.
            this.preload = data[0];
            this.current = data[1];
        }
    }

    public LcdTimer() {
    }
}
