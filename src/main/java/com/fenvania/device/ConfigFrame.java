/*
 * A type 0 frame with a 26-char payload, which can be copied byte by byte from a buffer at an
 * offset.
 */
package com.fenvania.device;

public class ConfigFrame extends Frame {
	public ConfigFrame() {
		type = 0;
		data = new char[26];
	}
	
	public ConfigFrame(byte b[], int offset) {
	  type = 0;
    data = new char[26];
    // A buffer too short for all 26 bytes leaves the payload all zero.
    if (b.length >= data.length + offset)
      for (int i = 0; i < data.length; i++)
        data[i] = (char) b[offset + i];
	}
	
	@Override
	public int getLength() {
		return 0;
	}
}
