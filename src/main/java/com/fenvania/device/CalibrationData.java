/*
 * Holds the calibration part of a device-info section, filled by DeviceInfo.readFrom; until then
 * every float is NaN, the ten coefficients included, the two integers are 0 and the date is
 * midnight on 1 January 2000.
 */
package com.fenvania.device;

import java.util.GregorianCalendar;

public class CalibrationData {
    final DeviceInfo owner;

    public GregorianCalendar calibrationDate;  // Bytes 016-019.
    public float offset;  // Bytes 020-023.
    public float scale;   // Bytes 024-027.
    public float temperatureLow;  // Bytes 028-031.
    public float temperatureHigh; // Bytes 032-035.
    public float reference;       // Bytes 036-039.
    public float drift;           // Bytes 040-043.

    // Bytes 044-083.
    public float[] coefficients;

    /**
     * coefA to coefD fill bytes 84-99, four bytes each, as read by DeviceInfo.readFrom.
     */
    public float coefA;
    public float coefB;
    public float coefC;
    public float coefD;

    public int conversionType;         // Bytes 100-101.
    public int channelB;         // Bytes 102-103.

    public CalibrationData(DeviceInfo owner) {
        this.owner = owner;
        resetDefaults();
    }

    private void resetDefaults() {
        this.calibrationDate = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        this.offset = Float.NaN;
        this.scale = Float.NaN;
        this.temperatureLow = Float.NaN;
        this.temperatureHigh = Float.NaN;
        this.reference = Float.NaN;
        this.drift = Float.NaN;
        // The length of 10 sets how many floats readFrom reads, so the last one starts at 44 + 4 *
        // 9 = 80.
        this.coefficients = new float[10];
        for (int i = 0; i < this.coefficients.length; i++) {
            this.coefficients[i] = Float.NaN;
        }
        this.coefA = Float.NaN;
        this.coefB = Float.NaN;
        this.coefC = Float.NaN;
        this.coefD = Float.NaN;
        this.conversionType = 0;
        this.channelB = 0;
    }
}
