package com.fenvania;

import com.fenvania.device.ByteUtils;
import com.fenvania.device.TagDataLayout;
import com.fenvania.device.ThermistorReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds logger memory images for the tests, in the layout TagDataLayout describes: device info
 * with a 10 kOhm thermistor calibration at 0, logger settings at 256, the header with its labels
 * at 282 and the two-byte readings after it, ended by 0xFFFF.
 */
public class LoggerImage {
    /** Company code 1579 = 0x62B: low nibble of the high serial word, top byte of the low one. */
    public static final long SERIAL_HIGH = 0x00000006L;
    public static final long SERIAL_LOW = 0x2B00A1B2L;
    /**
     * SERIAL_HIGH and SERIAL_LOW as eight hex digits each; the cloud test expects exactly this
     * string as the uploaded serial.
     */
    public static final String SERIAL = "000000062B00A1B2";
    public static final GregorianCalendar START = new GregorianCalendar(2026, Calendar.MARCH, 15, 8, 0, 0);
    /**
     * Seconds between readings. Three readings therefore span 120 seconds, the figure the duration
     * test relies on.
     */
    public static final int PERIOD = 60;

    /**
     * Bytes before 256 start at zero and the rest is 0xFF, the same value withMission writes as
     * the end marker.
     */
    public static byte[] deviceInfo(long serialLow, int deviceType) {
        ByteBuffer b = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(4, (int) SERIAL_HIGH).putInt(8, (int) serialLow);
        b.putFloat(24, 10000f).putFloat(36, 1e6f); // scale, parallel resistance
        b.putFloat(84, 1.129148e-3f).putFloat(88, 2.34125e-4f).putFloat(92, 0f).putFloat(96, 8.76741e-8f);
        b.putShort(100, (short) 1); // thermistor curve
        b.put(114, (byte) deviceType);
        byte[] image = b.array();
        Arrays.fill(image, 256, image.length, (byte) 0xFF);
        return image;
    }

    /** A header with limits (Celsius) and the six user fields sender..items. */
    public static TagDataLayout header(ThermistorReader calibrated, double absMax, double max, double min, double absMin) {
        TagDataLayout layout = new TagDataLayout();
        layout.header.absoluteMaximum = calibrated.setTemperature(absMax, "0");
        layout.header.maximum = calibrated.setTemperature(max, "0");
        layout.header.minimum = calibrated.setTemperature(min, "0");
        layout.header.absoluteMinimum = calibrated.setTemperature(absMin, "0");
        layout.header.maximumDuration = 86400L;
        layout.header.labels.addAll(Arrays.asList("Sender", "Operator", "Receiver", "Note", "a@b.example", "Items"));
        return layout;
    }

    /**
     * Reads only the device info at 0, which is enough for setTemperature; settings and header
     * keep their defaults.
     */
    public static ThermistorReader calibrated(byte[] image) {
        ThermistorReader reader = new ThermistorReader();
        reader.parameters.deviceInfo.readFrom(image, 0);
        return reader;
    }

    /** The standard image: company 1579, limits 30/27/10/5 and the given readings. */
    public static byte[] mission(double... celsius) {
        byte[] image = deviceInfo(SERIAL_LOW, 0xFF);
        ThermistorReader reader = calibrated(image);
        return withMission(image, header(reader, 30, 27, 10, 5), reader, celsius);
    }

    public static byte[] withMission(byte[] image, TagDataLayout layout, ThermistorReader reader, double... celsius) {
        byte[] header = layout.header.toBytes();
        ByteBuffer b = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        // The record length runs from the settings at 256 to the first reading at 282 + header
        // length, so 256 + it is where readings start.
        b.putShort(258, (short) (header.length + 26));
        b.putInt(260, (int) ((START.getTimeInMillis() - new GregorianCalendar(2000, 0, 1, 0, 0, 0).getTimeInMillis()) / 1000));
        b.putInt(264, 0).putShort(276, (short) PERIOD);
        System.arraycopy(header, 0, image, 282, header.length);
        int index = 282 + header.length;
        for (double value : celsius) {
            // Each reading is the raw value setTemperature gives for Celsius ("0"), so tests go
            // through the reader's own conversion.
            System.arraycopy(ByteUtils.shortToBytes(reader.setTemperature(value, "0")), 0, image, index, 2);
            index += 2;
        }
        // The image holds 8192 bytes, so too many readings end in an index exception rather than a
        // truncated mission.
        image[index] = image[index + 1] = (byte) 0xFF;
        return image;
    }
}
