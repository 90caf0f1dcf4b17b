/*
 * Base frame with an address, a type, a char payload and two checksum fields; subclasses set their
 * own type and payload.
 */
package com.fenvania.device;

public class Frame {
	public char address;
	public char type;
	public char data[];
	public int checksumA;
	public int checksumB;
	
	public Frame() {
	  reset();
	}
	
	private void reset() {
	  address = (char) 0xff;
		type = (char) 0xff;
		data = null;
		checksumA = 0;
		checksumB = 0;
	}
	
	/**
	 * Returns the payload size, or 0 when the payload is null.
	 */
	public int getLength() {
		int length = 0;
		if (data != null)
			length = data.length;
		return length;
	}
}
