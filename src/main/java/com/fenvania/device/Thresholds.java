/*
 * Holds five two-byte threshold values that DeviceInfo.readFrom fills from bytes 104-113;
 * resetDefaults sets upper to 65535 and leaves mask at Java's default 0.
 */
package com.fenvania.device;

public class Thresholds {
    final DeviceInfo owner;
    public int upper;      // Bytes 104-105.
    public int lower;      // Bytes 106-107.
    public int hysteresis; // Bytes 108-109.
    public int delay;      // Bytes 110-111.
    public int mask;       // Bytes 112-113.

    public Thresholds(DeviceInfo owner) {
        this.owner = owner;
        resetDefaults();
    }

    private void resetDefaults() {
        this.upper = 65535;
        this.lower = 0;
        this.hysteresis = 0;
        this.delay = 0;
    }
}
