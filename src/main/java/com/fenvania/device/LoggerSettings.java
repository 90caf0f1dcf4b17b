/*
 * Decodes the 26-byte logger-settings section: two-byte sample interval and record length, a
 * four-byte start time, four-byte delay and duration, two-byte flags, mode and period, and a
 * four-byte trigger value at 22-25.
 */
package com.fenvania.device;

import java.util.GregorianCalendar;

public class LoggerSettings {
    final TagDataLayout owner;
    public int sampleInterval;
    public int recordLength;
    public GregorianCalendar startTime;
    public long delay;
    public long duration;
    public int flags;
    public int mode;
    public int periodSeconds;
    public long triggerValue;


    public LoggerSettings(TagDataLayout owner) {
        this.owner = owner;
        resetDefaults();
    }

    private void resetDefaults() {
        this.sampleInterval = 255;
        this.recordLength = 0;
        this.startTime = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        this.delay = 0;
        this.duration = 0;
        this.flags = 0;
        this.mode = 0;
        this.periodSeconds = 60;
        // All 32 bits set until a read replaces it.
        this.triggerValue = 0xFFFFFFFFL;
    }

    public void readFrom(byte[] bytes, int offset) {
        this.sampleInterval = ByteUtils.readUnsignedShort(bytes, offset + 0);
        // TagDataLayout.writeLabel rewrites this value when a label changes size.
        this.recordLength = ByteUtils.readUnsignedShort(bytes, offset + 2);
        // Seconds since 01/01/2000 00:00:00.
        this.startTime = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        long seconds = ByteUtils.readUnsignedInt(bytes, offset + 4);
        // Seconds are added as milliseconds in long arithmetic, so the full unsigned 32-bit count
        // is kept; 3600 gives 01:00 on 1 January 2000.
        startTime.setTimeInMillis(startTime.getTimeInMillis() + seconds * 1000);
        this.delay = ByteUtils.readUnsignedInt(bytes, offset + 8);
        this.duration = ByteUtils.readUnsignedInt(bytes, offset + 12);
        this.flags = ByteUtils.readUnsignedShort(bytes, offset + 16);
        this.mode = ByteUtils.readUnsignedShort(bytes, offset + 18);
        this.periodSeconds = ByteUtils.readUnsignedShort(bytes, offset + 20);
        this.triggerValue = ByteUtils.readUnsignedInt(bytes, offset + 22);
    }
}
