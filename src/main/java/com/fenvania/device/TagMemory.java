/*
 * Holds a tag's memory as pages of chars, shaped by a scan record whose quantity and items strings
 * are read as hex with whitespace removed, plus one: "03" gives four chars per page and "7FF"
 * gives 2048 pages.
 */
package com.fenvania.device;

import com.fenvania.tempnfc.NfcScanRecord;

public class TagMemory {
    NfcScanRecord source;
    public MemoryBlock[] blocks;
    public int pageSize;
    public int pageCount;

    public TagMemory(NfcScanRecord source) {
        reset();
        this.source = source;
        if (source != null) {
            String quantity = source.getQuantity();
            if (quantity != null && quantity.length() > 0) {
                quantity = quantity.replaceAll("\\s", "");
                // Non-hex text makes parseInt throw; an empty or null string keeps the default.
                this.pageSize = Integer.parseInt(quantity, 16) + 1;
            }
            String items = source.getItems();
            if (items != null && items.length() > 0) {
                items = items.replaceAll("\\s", "");
                this.pageCount = Integer.parseInt(items, 16) + 1;
            }
            // Pages are allocated only with a source, so blocks stays null for a null record.
            this.blocks = new MemoryBlock[this.pageCount];
            for (int i = 0; i < this.pageCount; i++) {
                this.blocks[i] = new MemoryBlock(this, this.pageSize);
            }
        }
    }

    private void reset() {
        this.source = null;
        this.blocks = null;
        this.pageSize = 4;      // Chars per page
        this.pageCount = 2048;  // Pages per tag
    }

    /**
     * Copies count chars across page boundaries: position 6 with pageSize 4 starts at page 1, char
     * 2, then moves to page 2 after two chars.
     */
    public char[] readChars(int position, int count) {
        if (position / this.pageSize + count / this.pageSize > this.pageCount) {
            return null;
        }
        char[] result = new char[count];
        int i = 0;
        while (count > 0) {
            int pageNumber = (position + i) / this.pageSize;
            int byteNumber = (position + i) % this.pageSize;
            result[i] = blocks[pageNumber].data[byteNumber];
            count -= 1;
            i += 1;
        }
        return result;
    }
}
