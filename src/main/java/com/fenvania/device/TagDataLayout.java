/*
 * Groups the three sections that share one tag memory image, each created once in the constructor
 * with this object as owner. writeLabel uses a throwaway instance to parse an image and then edits
 * the image bytes directly, not through the sections.
 */
package com.fenvania.device;

import java.io.UnsupportedEncodingException;

public class TagDataLayout {
    /*
    Layout relative to the start offset:
    0-255:   device info
    256-281: logger settings
    282-:    header, followed by the zero-terminated labels
     */
    public DeviceInfo deviceInfo;
    public LoggerSettings loggerSettings;
    public HeaderBlock header;

    public TagDataLayout() {
        initSections();
    }

    private void initSections() {
        this.deviceInfo = new DeviceInfo(this);
        this.loggerSettings = new LoggerSettings(this);
        this.header = new HeaderBlock(this);
    }

    // Replaces the third label in the container with the given name, shifting the data behind it.
    public static byte[] writeLabel(int startOffset, byte[] container, String name) {
        // Returns null for a null name or fewer than three labels; otherwise the same array,
        // edited in place.
        byte[] result;
        if (name == null) {
            result = null;
        } else {
            boolean success = false;
            TagDataLayout tdl = new TagDataLayout();
            // Sections are parsed at start, start + 256 and start + 282, the header following the
            // 26-byte logger settings; the label count comes from scanning the header to the end
            // of the array.
            tdl.deviceInfo.readFrom(container, startOffset + 0);
            tdl.loggerSettings.readFrom(container, startOffset + 256);
            tdl.header.readFrom(container, startOffset + 256 + 26);
            if (tdl.header.labels != null) {
                if (tdl.header.labels.size() >= 3) {
                    String old;
                    byte[] newLabel;
                    byte[] oldLabel;
                    // 324 is where the header's labels begin relative to the start; adding each
                    // earlier label's length plus its terminator reaches the third: labels "A" and
                    // "BC" give 324 + 2 + 3 = 329.
                    int offset = 256 + 26 + 32 + 10;
                    for (int i = 0; i < 2; i++) {
                        old = tdl.header.labels.get(i);
                        if (old != null) {
                            offset += old.length() + 1;
                        } else {
                            offset += 1;
                        }
                    }
                    try {
                        old = tdl.header.labels.get(2);
                        oldLabel = old.getBytes("US-ASCII");
                        newLabel = name.getBytes("US-ASCII");
                        if (oldLabel.length != newLabel.length) {
                            if (oldLabel.length > newLabel.length) {
                                // Shift left and fill the freed tail with 0xFF.
                                int i;
                                for (i = startOffset + offset; i < container.length - (oldLabel.length - newLabel.length); i += 1) {
                                    container[i] = container[(oldLabel.length - newLabel.length) + i];
                                }
                                for (; i < container.length; i += 1) {
                                    container[i] = (byte) 0xFF;
                                }
                            } else {
                                // Shift right from the end of the container.
                                int i;
                                // Bytes pushed past the end of the array are lost; the loop stops
                                // above the new label's end, whose position is then set by the
                                // terminator written below.
                                for (i = container.length - 1; i > startOffset + offset + newLabel.length; i -= 1) {
                                    container[i] = container[i - (newLabel.length - oldLabel.length)];
                                }
                            }
                            // Update record length.
                            int records = tdl.loggerSettings.recordLength + (newLabel.length - oldLabel.length);
                            container[startOffset + 256 + 2 + 0] = (byte)(records & 0x00FF);
                            container[startOffset + 256 + 2 + 1] = (byte)((records & 0xFF00) >> 8);
                        }
                        int i;
                        // Written after any shift, so the bytes it overwrites belong to the old
                        // label.
                        for (i = 0; i < newLabel.length; i += 1) {
                            container[startOffset + offset + i] = newLabel[i];
                        }
                        // Terminator.
                        container[startOffset + offset + i] = (byte)0x00;
                        success = true;
                    } catch (UnsupportedEncodingException ex) {
                        success = true;
                    }
                }
            }
            result = success ? container : null;
        }
        return result;
    }
}
