/*
 * One tag page, storing one byte value per char; reset runs before the array is allocated, leaving
 * it in place.
 */
package com.fenvania.device;

public class MemoryBlock {
    final TagMemory owner;
    public char[] data;
    public byte flags;

    public MemoryBlock(TagMemory owner, int length) {
        this.owner = owner;
        reset();
        this.data = new char[length];
    }

    private void reset() {
        this.data = null;
        this.flags = (byte)0x00;
    }
}
