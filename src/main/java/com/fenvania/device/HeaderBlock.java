/*
 * Holds the header section: four 16-bit limits, an activation energy, three unsigned 32-bit
 * values, security flags and start and stop coordinates in a fixed 42-byte part, followed by
 * zero-terminated labels. readFrom parses that layout from a byte array and toBytes builds it
 * again, both using the same field order. Before any read, the limits span 0 to 65535, coordinates
 * are NaN, maximumDuration is -1 and there are no labels.
 */
package com.fenvania.device;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HeaderBlock {
    final TagDataLayout owner;
    public int absoluteMaximum;       // Bytes 0-1.
    public int maximum;   // Bytes 2-3.
    public int minimum;     // Bytes 4-5.
    public int absoluteMinimum;       // Bytes 6-7.
    public float activationEnergy;   // Bytes 8-11.
    public long ignoreFirstSeconds;     // Bytes 12-15.
    public long ignoreLastSeconds;     // Bytes 16-19.
    public long maximumDuration;     // Bytes 20-23.
    public int securityFlags;         // Bytes 24-25.
    public float startLatitude;          // Bytes 26-29.
    public float startLongitude;          // Bytes 30-33.
    public float stopLatitude;          // Bytes 34-37.
    public float stopLongitude;          // Bytes 38-41.
    /**
     * Each label is the text between two zero bytes; toBytes writes at most the first six.
     */
    public ArrayList<String> labels;    // Zero-terminated labels from byte 42 on.

    public HeaderBlock(TagDataLayout owner) {
        this.owner = owner;
        resetDefaults();
    }

    private void resetDefaults() {
        this.absoluteMaximum = 65535;
        this.maximum = 65535;
        this.minimum = 0x0000;
        this.absoluteMinimum = 0x0000;
        this.activationEnergy = 83.0f;
        this.ignoreFirstSeconds = 0;
        this.ignoreLastSeconds = 0;
        // -1 lies outside the unsigned 32-bit range readFrom produces, so it only appears before a
        // read.
        this.maximumDuration = -1L;
        this.securityFlags = 0;
        this.startLatitude =  Float.NaN;
        this.startLongitude =  Float.NaN;
        this.stopLatitude =  Float.NaN;
        this.stopLongitude =  Float.NaN;
        this.labels = new ArrayList<String>();
    }

    /**
     * The fixed part is read only when at least 42 bytes follow offset; otherwise those fields
     * keep their current values. Labels are scanned from offset + 42 to the end of the array
     * either way and appended to the list without clearing it, so a second call adds to what the
     * first found.
     */
    public void readFrom(byte[] bytes, int offset) {
        if (bytes.length >= offset + 32 + 10) {
            int index = offset + 0;
            this.absoluteMaximum = ByteUtils.readUnsignedShort(bytes, index); // Bytes 000-001.
            this.maximum = ByteUtils.readUnsignedShort(bytes, index + 2); // Bytes 002-003.
            this.minimum = ByteUtils.readUnsignedShort(bytes, index + 4);   // Bytes 004-005.
            this.absoluteMinimum = ByteUtils.readUnsignedShort(bytes, index + 6);     // Bytes 006-007.
            this.activationEnergy = ByteUtils.readFloat(bytes, index + 8); // Bytes 008-011.
            this.ignoreFirstSeconds = ByteUtils.readUnsignedInt(bytes, index + 12);      // Bytes 012-015.
            this.ignoreLastSeconds = ByteUtils.readUnsignedInt(bytes, index + 16);      // Bytes 016-019.
            this.maximumDuration = ByteUtils.readUnsignedInt(bytes, index + 20);      // Bytes 020-023.
            this.securityFlags = ByteUtils.readUnsignedShort(bytes, index + 24);       // Bytes 024-025.
            this.startLatitude = ByteUtils.readFloat(bytes, index + 26);         // Bytes 026-029.
            this.startLongitude = ByteUtils.readFloat(bytes, index + 30);         // Bytes 030-033.
            this.stopLatitude = ByteUtils.readFloat(bytes, index + 34);         // Bytes 034-037.
            this.stopLongitude = ByteUtils.readFloat(bytes, index + 38);         // Bytes 038-041.
        }
        int base = offset + 32 + 10;
        int position = base;
        // Each zero byte closes a label, two zeros in a row give an empty label, and bytes after
        // the last zero are dropped: "AB", 0, 0, "C" yields "AB" and "" only. Text is decoded with
        // the platform default charset.
        while (position < bytes.length) {
            if (bytes[position] == 0) {
                this.labels.add(new String(bytes, base, position - base));
                base = position + 1;
            }
            position += 1;
        }
    }

    /**
     * Produces the 42-byte fixed part and then each of the first six labels as US-ASCII text plus
     * a zero; labels "Box" and null give 42 + 4 + 1 = 47 bytes. The size sum counts string length,
     * which matches the US-ASCII byte count because that encoding gives one byte per char.
     */
    public byte[] toBytes() {
        // Account with labels length, at least add the placeholder byte = 0.
        int size = 32 + 10;
        for (int i = 0; i < Math.min(6, this.labels.size()); i++) {
            if (i < this.labels.size()) {
                String old = this.labels.get(i);
                if (old != null) {
                    size += old.length() + 1;
                } else {
                    size += 1;
                }
            } else {
                size += 1;
            }
        }
        byte[] result = new byte[size];
        int index = 0;

        // The fixed fields land at the offsets readFrom uses only if shortToBytes gives two bytes
        // and longToBytes and floatToBytes four each; any other length would shift the later
        // fields or run past the array.
        byte[] values = ByteUtils.shortToBytes(this.absoluteMaximum);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.maximum);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.minimum);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.absoluteMinimum);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        // floatToBytes output is copied from its fourth byte down to its first, the opposite of
        // the copying order used for the integer fields.
        values = ByteUtils.floatToBytes(this.activationEnergy);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.longToBytes(this.ignoreFirstSeconds);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.longToBytes(this.ignoreLastSeconds);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.longToBytes(this.maximumDuration);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        // Security flags fill bytes 24-25, right after the three 32-bit values at 12-23.
        values = ByteUtils.shortToBytes(this.securityFlags);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.startLatitude);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.startLongitude);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.stopLatitude);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.stopLongitude);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        // A null label, or one whose text cannot be encoded, becomes just its zero terminator.
        byte[] names;
        for (int i = 0; i < Math.min(6, this.labels.size()); i++) {
            if (i < this.labels.size()) {
                String old = this.labels.get(i);
                if (old != null) {
                    try {
                        names = old.getBytes("US-ASCII");
                    } catch (UnsupportedEncodingException ex) {
                        names = new byte[0];
                    }
                } else {
                    names = new byte[0];
                }
            } else {
                names = new byte[0];
            }
            for (int j = 0; j < names.length; j++) {
                result[index++] = names[j];
            }
            result[index++] = 0; // Terminator.
        }
        return result;
    }
}
