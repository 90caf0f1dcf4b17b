package com.fenvania.device;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HeaderBlock {
    final TagDataLayout owner;
    public int type;       // Bytes 0-1.
    public int revision;   // Bytes 2-3.
    public int status;     // Bytes 4-5.
    public int mode;       // Bytes 6-7.
    public float sensitivity;   // Bytes 8-11.
    public long timestampA;     // Bytes 12-15.
    public long timestampB;     // Bytes 16-19.
    public long timestampC;     // Bytes 20-23.
    public int counter;         // Bytes 24-25.
    public float offsetA;          // Bytes 26-29.
    public float offsetB;          // Bytes 30-33.
    public float offsetC;          // Bytes 34-37.
    public float offsetD;          // Bytes 38-41.
    public ArrayList<String> labels;    // Zero-terminated labels from byte 42 on.

    public HeaderBlock(TagDataLayout owner) {
        this.owner = owner;
        resetDefaults();
    }

    private void resetDefaults() {
        this.type = 65535;
        this.revision = 65535;
        this.status = 0x0000;
        this.mode = 0x0000;
        this.sensitivity = 83.0f;
        this.timestampA = 0;
        this.timestampB = 0;
        this.timestampC = -1L;
        this.counter = 0;
        this.offsetA =  Float.NaN;
        this.offsetB =  Float.NaN;
        this.offsetC =  Float.NaN;
        this.offsetD =  Float.NaN;
        this.labels = new ArrayList<String>();
    }

    public void readFrom(byte[] bytes, int offset) {
        if (bytes.length >= offset + 32 + 10) {
            int index = offset + 0;
            this.type = ByteUtils.readUnsignedShort(bytes, index); // Bytes 000-001.
            this.revision = ByteUtils.readUnsignedShort(bytes, index + 2); // Bytes 002-003.
            this.status = ByteUtils.readUnsignedShort(bytes, index + 4);   // Bytes 004-005.
            this.mode = ByteUtils.readUnsignedShort(bytes, index + 6);     // Bytes 006-007.
            this.sensitivity = ByteUtils.readFloat(bytes, index + 8); // Bytes 008-011.
            this.timestampA = ByteUtils.readUnsignedInt(bytes, index + 12);      // Bytes 012-015.
            this.timestampB = ByteUtils.readUnsignedInt(bytes, index + 16);      // Bytes 016-019.
            this.timestampC = ByteUtils.readUnsignedInt(bytes, index + 20);      // Bytes 020-023.
            this.counter = ByteUtils.readUnsignedShort(bytes, index + 24);       // Bytes 024-025.
            this.offsetA = ByteUtils.readFloat(bytes, index + 26);         // Bytes 026-029.
            this.offsetB = ByteUtils.readFloat(bytes, index + 30);         // Bytes 030-033.
            this.offsetC = ByteUtils.readFloat(bytes, index + 34);         // Bytes 034-037.
            this.offsetD = ByteUtils.readFloat(bytes, index + 38);         // Bytes 038-041.
        }
        int base = offset + 32 + 10;
        int position = base;
        while (position < bytes.length) {
            if (bytes[position] == 0) {
                this.labels.add(new String(bytes, base, position - base));
                base = position + 1;
            }
            position += 1;
        }
    }

    public byte[] toBytes() {
        // Account with labels length, at least add the placeholder byte = 0.
        int size = 32 + 10;
        for (int i = 0; i < Math.min(6, this.labels.size()); i++) {
            if (i < this.labels.size()) {
                String old = (String)this.labels.get(i);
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

        byte[] values = ByteUtils.shortToBytes(this.type);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.revision);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.status);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.mode);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.sensitivity);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.longToBytes(this.timestampA);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.longToBytes(this.timestampB);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.longToBytes(this.timestampC);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.shortToBytes(this.counter);
        for (int i = 0; i < values.length; i++) {
            result[index] = values[i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.offsetA);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.offsetB);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.offsetC);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        values = ByteUtils.floatToBytes(this.offsetD);
        for (int i = 0; i < values.length; i++) {
            // Reversed byte order.
            result[index] = values[3 - i];
            index += 1;
        }

        byte[] names;
        for (int i = 0; i < Math.min(6, this.labels.size()); i++) {
            if (i < this.labels.size()) {
                String old = (String)this.labels.get(i);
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
