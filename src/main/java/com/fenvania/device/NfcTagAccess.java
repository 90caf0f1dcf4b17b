/*
 * Moves TagMemory pages to and from an NFC tag through NfcTransceiver. Page numbers go out as two
 * bytes, high byte first, and replies start with a status byte where 0 means success, followed by
 * page data stored one byte per char. Without a tag, as after the no-argument constructor, every
 * call returns false and leaves memory untouched.
 */
package com.fenvania.device;

import android.nfc.Tag;

import java.util.ArrayList;

public class NfcTagAccess {

    public ArrayList<TagMemory> entries;
    private Tag tag;

    public NfcTagAccess() {
        reset();
    }

    public NfcTagAccess(Tag tag) {
        reset();
        this.tag = tag;
    }

    private void reset() {
        this.entries = new ArrayList<TagMemory>();
        this.tag = null;
    }

    /**
     * Sends the page's chars narrowed to bytes, keeping the low eight bits of each; a null or
     * empty reply also counts as success.
     */
    public boolean writePage(TagMemory memory, int pageNumber) {
        boolean success = false;
        if (tag != null && memory != null && memory.blocks != null && pageNumber < memory.blocks.length) {
            byte[] start = new byte[2];
            start[1] = (byte) (pageNumber & 0x00FF);
            start[0] = (byte) ((pageNumber >> 8) & 0x00FF);
            byte[] data = new byte[memory.blocks[pageNumber].data.length];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) memory.blocks[pageNumber].data[i];
            }
            byte[] result = NfcTransceiver.writeBlock(tag, start, data, memory.source);
            // Only a non-zero status byte counts as a failed write.
            if (result == null || result.length <= 0 || result[0] == (byte) 0x00) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Pages pageStart to pageStart + pageCount - 1 must lie within blocks. Reply bytes after the
     * status fill pages in order, pageSize each: start 3, count 2, size 4 puts reply bytes 1-4 in
     * page 3 and 5-8 in page 4. A short reply leaves the remaining bytes as they were but still
     * returns true.
     */
    public boolean readPages(TagMemory memory, int pageStart, int pageCount) {
        boolean success = false;
        if (tag != null && memory != null && memory.blocks != null && pageStart + pageCount <= memory.blocks.length) {
            byte[] start = new byte[]{
                    (byte) ((pageStart >> 8) & 0x00FF),
                    (byte) (pageStart & 0x00FF),
            };
            byte[] count = new byte[]{
                    (byte) ((pageCount >> 8) & 0x00FF),
                    (byte) (pageCount & 0x00FF)
            };
            byte[] result = NfcTransceiver.readPages(tag, start, count, memory.source);
            if (result != null  && result[0] == (byte) 0x00) {
                int index = 1;
                for (int pageNumber = pageStart; pageNumber < pageStart + pageCount; pageNumber++) {
                    for (int byteNumber = 0; byteNumber < memory.pageSize; byteNumber++) {
                        if (index < result.length) {
                            memory.blocks[pageNumber].data[byteNumber] = (char) (result[index] & 0xFF);
                            index += 1;
                        }
                    }
                }
                success = true;
            }
        }
        return success;
    }

    public boolean readPage(TagMemory memory, int pageNumber) {
        boolean success = false;
        if (tag != null && memory != null && memory.blocks != null && pageNumber < memory.blocks.length) {
            byte[] start = new byte[2];
            start[1] = (byte) (pageNumber & 0x00FF);
            start[0] = (byte) ((pageNumber >> 8) & 0x00FF);
            byte[] result = NfcTransceiver.readBlockAt(tag, start, memory.source);
            // The page is copied only when the reply holds a full page after the status byte; a
            // shorter successful reply returns true with the page unchanged.
            if (result != null && result[0] == (byte) 0x00) {
                if (result.length - 1 >= memory.pageSize) {
                    for (int i = 0; i < memory.pageSize; i++) {
                        memory.blocks[pageNumber].data[i] = (char) (result[i + 1] & 0xFF);
                    }
                }
                success = true;
            }
        }
        return success;
    }

}
