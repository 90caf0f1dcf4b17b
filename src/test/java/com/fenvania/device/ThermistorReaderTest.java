/*
 * Checks ThermistorReader against memory images built by LoggerImage. The tests cover the status
 * analyze gives for readings inside and outside the limits, the ignored start and end time, and
 * the allowed mission length. They also cover a memory that ends right after its last reading, and
 * the round trip between temperatures and raw values in both units. Readings are one a minute, and
 * limits are turned into raw values by the reader's own setTemperature.
 */
package com.fenvania.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvania.LoggerImage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThermistorReaderTest {

    /** A mission of the standard image (limits 30/27/10/5) with the given readings, one a minute. */
    private static ThermistorReader mission(double... celsius) {
        return new ThermistorReader(LoggerImage.mission(celsius), 0);
    }

    /**
     * Overwrites the header limits with raw values converted from Celsius ("0"), so the next
     * analyze call judges against them.
     */
    private static void limits(ThermistorReader reader, double absMax, double max, double min, double absMin) {
        reader.parameters.header.absoluteMaximum = reader.setTemperature(absMax, "0");
        reader.parameters.header.maximum = reader.setTemperature(max, "0");
        reader.parameters.header.minimum = reader.setTemperature(min, "0");
        reader.parameters.header.absoluteMinimum = reader.setTemperature(absMin, "0");
    }

    @Test
    public void analyzeGivesTheStatusOfTheReadings() {
        // Status codes as seen here: 0 for 20–22 inside all limits, 2 with no readings, 4 for 31
        // above the absolute maximum of 30, 5 for 4 below the absolute minimum of 5, and 6 when
        // both happen.
        assertEquals(0, mission(20, 21, 22).analyze().status);
        assertEquals(2, mission().analyze().status);
        assertEquals(4, mission(20, 31, 22).analyze().status);
        assertEquals(5, mission(20, 4, 22).analyze().status);
        assertEquals(6, mission(35, 4, 22).analyze().status);

        ThermistorReader warm = mission(28, 29, 28);
        // 28, 29, 28 stay under the absolute maximum of 30 but above the maximum of 27, which
        // gives 7. Raising the maximum to 29.5 brings it back to 0.
        assertEquals(7, warm.analyze().status);
        limits(warm, 30, 29.5, 10, 5);
        assertEquals(0, warm.analyze().status);
        // 8, 9, 8 lie under the minimum of 10 but over the absolute minimum of 5, which gives 9.
        assertEquals(9, mission(8, 9, 8).analyze().status);

        // The mean is 26.67 and within the maximum; the mean kinetic temperature lies above it
        Reading uneven = mission(30, 30, 20).analyze();
        // Status 7 here comes from the estimated temperature of 27.67 passing the maximum of 27,
        // while the mean of 26.67 does not.
        assertEquals(7, uneven.status);
        assertEquals(27.67, uneven.estimatedTemp, 0.01);
        assertTrue(uneven.estimatedTemp > uneven.mean);
    }

    @Test
    public void readingsThatFillTheMemoryAreAllKept() {
        byte[] image = LoggerImage.mission(20, 21, 22);
        // The copy ends six bytes, three readings, past 256 + recordLength, so nothing follows the
        // last reading. All three must still be read.
        int end = 256 + new ThermistorReader(image, 0).parameters.loggerSettings.recordLength + 3 * 2;
        assertEquals(3, new ThermistorReader(Arrays.copyOf(image, end), 0).samples.size());
    }

    @Test
    public void analyzeSkipsTheIgnoredStartAndEnd() {
        ThermistorReader reader = mission(40, 20, 21, 2);
        // 40 passes the absolute maximum and 2 the absolute minimum, which gives 6.
        assertEquals(6, reader.analyze().status);
        reader.parameters.header.ignoreFirstSeconds = 60;
        reader.parameters.header.ignoreLastSeconds = 60;
        Reading reading = reader.analyze();
        // Ignoring 60 s at each end drops one reading a minute apart from each side, leaving 20
        // and 21, a mean of 20.5 and status 0.
        assertEquals(0, reading.status);
        assertEquals(20.5, reading.mean, 0.01);
        reader.parameters.header.ignoreFirstSeconds = 120;
        reader.parameters.header.ignoreLastSeconds = 120;
        // Ignoring 120 s at each end of these four readings gives 3, not the 2 of a mission with
        // no readings at all.
        assertEquals(3, reader.analyze().status);
    }

    @Test
    public void aMissionLongerThanAllowedIsOutOfTime() {
        // Three readings a minute apart span 120 s, so a limit of 119 gives 8 and exactly 120
        // still passes.
        ThermistorReader reader = mission(20, 21, 22);
        reader.parameters.header.maximumDuration = 119;
        assertEquals(8, reader.analyze().status);
        reader.parameters.header.maximumDuration = 120;
        assertEquals(0, reader.analyze().status);
    }

    @Test
    public void temperaturesSurviveTheRawConversionInBothUnits() {
        ThermistorReader reader = LoggerImage.calibrated(LoggerImage.deviceInfo(LoggerImage.SERIAL_LOW, 0xFF));
        assertEquals(25.0, reader.getTemperature(reader.setTemperature(25.0, "0"), "0"), 0.01);
        assertEquals(-18.0, reader.getTemperature(reader.setTemperature(-18.0, "0")), 0.01);
        assertEquals(77.0, reader.getTemperature(reader.setTemperature(77.0, "1"), "1"), 0.02);
        // Unit "0" is Celsius and "1" is Fahrenheit: 25 °C and 77 °F map to the same raw value.
        // The looser 0.02 tolerance covers the 1.8 scale factor.
        assertEquals(reader.setTemperature(25.0, "0"), reader.setTemperature(77.0, "1"));
        assertEquals(77.0, reader.getTemperature(reader.setTemperature(25.0, "0"), "1"), 0.02);

        // A thermistor without a parallel resistance
        reader.parameters.deviceInfo.calibration.reference = 0;
        // Round trip still holds within 0.01 after the parallel resistance is cleared.
        assertEquals(25.0, reader.getTemperature(reader.setTemperature(25.0, "0"), "0"), 0.01);
    }
}
