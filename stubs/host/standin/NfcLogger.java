/*
 * Stand-in for the NFC temperature logger (a device), written for this project's tests and runs.
 * It holds a logger memory of 2048 blocks of 4 bytes, loaded with an image that a test or run makes,
 * and answers the ISO 15693 commands that com.fenvania.device.NfcTransceiver sends, in the standard
 * (flags 0x02, one-byte address) and the two-byte address (flags 0x0A) forms. ShadowNfcV hands it
 * every NfcV.transceive call.
 */
package standin;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public class NfcLogger {
    public static final int BLOCKS = 2048;
    public static final int BLOCK_SIZE = 4;
    private static final int MAILBOX = 128;

    private static final byte[] UID = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, (byte) 0xE0 };
    private static byte[] memory = new byte[BLOCKS * BLOCK_SIZE];
    /** The blocks that this logger has and reports, up to BLOCKS; load sets all of them. */
    public static int blocks = BLOCKS;

    /** Puts a new image into the logger memory; the rest of the memory reads as 0xFF. */
    public static void load(byte[] image) {
        blocks = BLOCKS;
        memory = new byte[BLOCKS * BLOCK_SIZE];
        Arrays.fill(memory, (byte) 0xFF);
        System.arraycopy(image, 0, memory, 0, Math.min(image.length, memory.length));
    }

    /** The logger memory as it stands now. */
    public static byte[] memory() {
        return memory;
    }

    /** A tag of this logger, as the NFC service hands it to the app. */
    public static Tag tag() {
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        return Tag.createMockTag(UID, new int[] { TagTechnology.NFC_V }, new Bundle[] { extras }, 0L);
    }

    static byte[] transceive(byte[] command) {
        boolean twoByteAddress = (command[0] & 0x08) != 0;
        // Byte 2 is always taken as the address. The addressed flag (0x20), which in ISO 15693
        // puts the UID ahead of it, is not checked here.
        int address = command.length > 2 ? command[2] & 0xFF : 0;
        int argument = 3;
        if (twoByteAddress && command.length > 3) {
            address |= (command[3] & 0xFF) << 8;
            argument = 4;
        }
        switch (command[1]) {
            case 0x01: // Inventory
                return concat(new byte[] { 0, 0 }, UID);
            case 0x2B: // Get System Information: DSFID, AFI, memory size and IC reference follow the UID
                byte[] size = twoByteAddress
                    ? new byte[] { (byte) ((blocks - 1) & 0xFF), (byte) ((blocks - 1) >> 8), BLOCK_SIZE - 1 }
                    : new byte[] { (byte) 0xFF, BLOCK_SIZE - 1 };
                return concat(concat(new byte[] { 0, 0x0F }, UID), concat(new byte[] { 0, 0 }, concat(size, new byte[] { 0 })));
            case 0x20: // Read Single Block
                return read(address, 1);
            case 0x23: // Read Multiple Blocks: the count byte is the number of blocks minus one
                return read(address, (command[argument] & 0xFF) + 1);
            case 0x21: // Write Single Block
                if (address >= blocks || command.length < argument + BLOCK_SIZE) {
                    return new byte[] { 1, 0x10 };
                }
                System.arraycopy(command, argument, memory, address * BLOCK_SIZE, BLOCK_SIZE);
                if (address == MAILBOX / BLOCK_SIZE && memory[MAILBOX] == 1) {
                    acknowledge();
                }
                return new byte[] { 0 };
            default:
                return new byte[] { 1, 0x01 };
        }
    }

    private static byte[] read(int address, int count) {
        if (address + count > blocks) {
            return new byte[] { 1, 0x10 };
        }
        return concat(new byte[] { 0 }, Arrays.copyOfRange(memory, address * BLOCK_SIZE, (address + count) * BLOCK_SIZE));
    }

    /**
     * The host wrote a frame (status 1) into the mailbox: as the firmware does, answer it with an
     * acknowledgement frame, status 3, type 2 and no payload, followed by its two check bytes.
     */
    private static void acknowledge() {
        byte[] frame = { 3, 2, 0 };
        int a = 0, b = 0;
        for (byte value : frame) {
            a = (a + (value & 0xFF)) % 255;
            b = (b + a) % 255;
        }
        System.arraycopy(frame, 0, memory, MAILBOX, frame.length);
        memory[MAILBOX + 3] = (byte) (255 - (a + b) % 255);
        memory[MAILBOX + 4] = (byte) b;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
