package com.fenvania.device;

import java.util.GregorianCalendar;

/**
 * Identity section of the device info block, bytes 0-15. It is filled by DeviceInfo.readFrom.
 */
public class DeviceIdentity {
    final DeviceInfo owner;
    public int year;       // Bytes 00-01.
    public int month;      // Bytes 02-03.
    public long serialHigh;     // Bytes 04-07.
    public long serialLow;      // Bytes 08-11.
    public GregorianCalendar date;    // Bytes 12-15 from 01/01/2000 00:00:00.
    public DeviceIdentity(DeviceInfo owner) {
        this.owner = owner;
        resetDefaults();
    }

    private void resetDefaults() {
        this.year = 0;
        this.month = 0;
        this.serialHigh = 0;
        this.serialLow = 0;
        this.date = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
    }

    /**
     * The result fits in 12 bits. Example: serialHigh 0x13 and serialLow 0xA5001234 give (0x3 <<
     * 8) + 0xA5 = 0x3A5.
     */
    public int getDeviceId() {
        // Low nibble of serialHigh followed by the top byte of serialLow.
        return ((int)(this.serialHigh & 0x000F) << 8) +
                (int)((this.serialLow & ~0xFFFFFFL) >> 24);
    }
}
