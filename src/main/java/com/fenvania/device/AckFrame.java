/*
 * A type 2 frame whose payload is empty, so its length is zero.
 */
package com.fenvania.device;

public class AckFrame extends Frame {
	public AckFrame() {
		type = 2;
		data = new char[0];
	}
}
