/*
 * Decodes the device-info section, positions 0 to 114 after a start offset, into an identity part,
 * a calibration part, a thresholds part and a one-byte device type. The three parts are created
 * once in the constructor with this object as owner, and each readFrom overwrites their public
 * fields in place, so callers holding a part see the new values. Both readFrom overloads use the
 * same offsets; the char form reads pages that store one byte value per char.
 */
package com.fenvania.device;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DeviceInfo {
    final TagDataLayout owner;
    public DeviceIdentity info;
    public CalibrationData calibration;
    public Thresholds thresholds;
    public int deviceType; // Byte 114: 1 single-use; 254 calibration; 255 standard.

    public DeviceInfo(TagDataLayout owner) {
        this.owner = owner;
        initSections();
    }

    private void initSections() {
        this.info = new DeviceIdentity(this);
        this.calibration = new CalibrationData(this);
        this.thresholds = new Thresholds(this);
        // Standard type until a read replaces it, so getTypeName gives "Temp NFC" for a device
        // that was never read.
        this.deviceType = 0xFF;
    }

    /**
     * Maps the three known type codes to fixed names; any other code is appended with no space, so
     * 2 gives "Temp NFC2".
     */
    public String getTypeName() {
        String result;
        switch (this.deviceType) {
            case 0x01:
                result = "Temp NFC single-use";
                break;
            case 0xFE:
                result = "Temp NFC cal";
                break;
            case 0xFF:
                result = "Temp NFC";
                break;
            default:
                result = "Temp NFC" + String.valueOf(this.deviceType);
                break;
        }
        return result;
    }

    /**
     * Reads positions offset through offset + 114, ending at the device-type byte; every field is
     * replaced and none keeps a value from before.
     */
    public void readFrom(byte[] bytes, int offset) {
        this.info.year = ByteUtils.readUnsignedShort(bytes, offset + 0);  // Bytes 0-1.
        this.info.month = ByteUtils.readUnsignedShort(bytes, offset + 2); // Bytes 2-3.
        this.info.serialHigh = ByteUtils.readUnsignedInt(bytes, offset + 4);   // Bytes 04-07.
        this.info.serialLow = ByteUtils.readUnsignedInt(bytes, offset + 8);    // Bytes 08-11.
        // Dates are stored as seconds after midnight on 1 January 2000 and built by adding them to
        // a fresh calendar in the default time zone; 86400 seconds gives 2 January 2000.
        this.info.date = new GregorianCalendar(2000, 0, 1, 0, 0, 0); // Bytes 12-15.
        long seconds = ByteUtils.readUnsignedInt(bytes, offset + 12);
        this.info.date.add(Calendar.SECOND, (int)seconds);
        this.calibration.calibrationDate = new GregorianCalendar(2000, 0, 1, 0, 0, 0); // Bytes 16-19.
        seconds = ByteUtils.readUnsignedInt(bytes, offset + 16);
        this.calibration.calibrationDate.add(Calendar.SECOND, (int)seconds);
        this.calibration.offset = ByteUtils.readFloat(bytes, offset +  20);
        this.calibration.scale = ByteUtils.readFloat(bytes, offset + 24);
        this.calibration.temperatureLow = ByteUtils.readFloat(bytes, offset + 28);
        this.calibration.temperatureHigh = ByteUtils.readFloat(bytes,offset + 32);
        this.calibration.reference = ByteUtils.readFloat(bytes, offset + 36);
        this.calibration.drift = ByteUtils.readFloat(bytes, offset + 40);
        // Ten coefficients, four bytes each, starting at 44: i = 9 reads 80-83, right before coefA
        // at 84.
        for (int i = 0; i < this.calibration.coefficients.length; i++) {
            this.calibration.coefficients[i] = ByteUtils.readFloat(bytes, offset + 44 + (i * 4));
        }
        this.calibration.coefA = ByteUtils.readFloat(bytes, offset + 84);
        this.calibration.coefB = ByteUtils.readFloat(bytes, offset + 88);
        this.calibration.coefC = ByteUtils.readFloat(bytes, offset + 92);
        this.calibration.coefD = ByteUtils.readFloat(bytes, offset + 96);
        // conversionType and channelB are two-byte values at 100 and 102, between the four single
        // coefficients and the thresholds.
        this.calibration.conversionType = ByteUtils.readUnsignedShort(bytes, offset + 100);
        this.calibration.channelB = ByteUtils.readUnsignedShort(bytes, offset + 102);
        this.thresholds.upper = ByteUtils.readUnsignedShort(bytes, offset + 104);   // Bytes 104-105.
        this.thresholds.lower = ByteUtils.readUnsignedShort(bytes, offset + 106);   // Bytes 106-107.
        this.thresholds.hysteresis = ByteUtils.readUnsignedShort(bytes, offset + 108);  // Bytes 108-109.
        this.thresholds.delay = ByteUtils.readUnsignedShort(bytes, offset + 110);       // Bytes 110-111.
        this.thresholds.mask = ByteUtils.readUnsignedShort(bytes, offset + 112);        // Bytes 112-113.
        // Only one byte, so deviceType ranges 0 to 255, the range getTypeName switches on.
        this.deviceType = ByteUtils.readUnsignedByte(bytes, offset + 114);              // Byte 114.
    }

    /**
     * Same layout as the byte overload, indexed by char: TagMemory pages hold byte values 0-255 as
     * chars, so chars returned by TagMemory.readChars can be passed here with the same offsets.
     */
    public void readFrom(char[] chars, int offset) {
        this.info.year = ByteUtils.readUnsignedShortChars(chars, offset + 0);  // Chars 0-1.
        this.info.month = ByteUtils.readUnsignedShortChars(chars, offset + 2); // Chars 2-3.
        this.info.serialHigh = ByteUtils.readUnsignedIntChars(chars, offset + 4);   // Chars 04-07.
        this.info.serialLow = ByteUtils.readUnsignedIntChars(chars, offset + 8);    // Chars 08-11.
        this.info.date = new GregorianCalendar(2000, 0, 1, 0, 0, 0); // Chars 12-15.
        long seconds = ByteUtils.readUnsignedIntChars(chars, offset + 12);
        // Same seconds-from-2000 decoding as the byte form, so both overloads give equal dates for
        // equal data.
        this.info.date.add(Calendar.SECOND, (int)seconds);
        this.calibration.calibrationDate = new GregorianCalendar(2000, 0, 1, 0, 0, 0); // Chars 16-19.
        seconds = ByteUtils.readUnsignedIntChars(chars, offset + 16);
        this.calibration.calibrationDate.add(Calendar.SECOND, (int)seconds);
        this.calibration.offset = ByteUtils.readFloatChars(chars, offset +  20);
        this.calibration.scale = ByteUtils.readFloatChars(chars, offset + 24);
        this.calibration.temperatureLow = ByteUtils.readFloatChars(chars, offset + 28);
        this.calibration.temperatureHigh = ByteUtils.readFloatChars(chars,offset + 32);
        this.calibration.reference = ByteUtils.readFloatChars(chars, offset + 36);
        this.calibration.drift = ByteUtils.readFloatChars(chars, offset + 40);
        for (int i = 0; i < this.calibration.coefficients.length; i++) {
            this.calibration.coefficients[i] = ByteUtils.readFloatChars(chars, offset + 44 + (i * 4));
        }
        this.calibration.coefA = ByteUtils.readFloatChars(chars, offset + 84);
        this.calibration.coefB = ByteUtils.readFloatChars(chars, offset + 88);
        this.calibration.coefC = ByteUtils.readFloatChars(chars, offset + 92);
        this.calibration.coefD = ByteUtils.readFloatChars(chars, offset + 96);
        this.calibration.conversionType = ByteUtils.readUnsignedShortChars(chars, offset + 100);
        this.calibration.channelB = ByteUtils.readUnsignedShortChars(chars, offset + 102);
        this.thresholds.upper = ByteUtils.readUnsignedShortChars(chars, offset + 104);   // Chars 104-105.
        this.thresholds.lower = ByteUtils.readUnsignedShortChars(chars, offset + 106);   // Chars 106-107.
        this.thresholds.hysteresis = ByteUtils.readUnsignedShortChars(chars, offset + 108);  // Chars 108-109.
        this.thresholds.delay = ByteUtils.readUnsignedShortChars(chars, offset + 110);       // Chars 110-111.
        this.thresholds.mask = ByteUtils.readUnsignedShortChars(chars, offset + 112);        // Chars 112-113.
        // The type is the single position 114; it ends the section and is the last value read.
        this.deviceType = ByteUtils.readUnsignedByteChars(chars, offset + 114);              // Char 114.
    }
}
