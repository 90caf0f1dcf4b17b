package com.fenvania.tempnfc;

public class HexUtils {
	// Convert two bytes in big endian to an int
	public static int bytesToInt(byte[] buffer) {
		int value = 0;

		// Negative Java bytes are made unsigned by adding 256; for example -1 becomes 255.
		if (buffer[1] <= -1) {
			value = 256 + value + buffer[1];
		} else {
			value += buffer[1];
		}
		if (buffer[0] <= -1) {
			// For a negative high byte this equals 256 * (byte + 256); for example 0xFF 0x01 gives
			// 65281.
			value = value + (256 * (256 + buffer[0]));
		} else {
			value = value + (256 * buffer[0]);
		}

		return value;
	}
	
	// Convert one byte to hex string followed by a space
	public static String byteToHex(byte inByte) {
		String hex = "";
		
		if (inByte < 0) {
			// Values at or above 0x80 always give two digits, so no padding is needed on this
			// path.
			hex = hex + Integer.toString(256 + inByte, 16) + " ";
		} else {
			if(inByte <= 0x0f) {
				hex += "0" + Integer.toString(inByte, 16) + " ";
			} else {
				hex += Integer.toString(inByte, 16) + " ";
			}
		}
		
		return hex;
	}
	
	// Pad hex string to width digits
	public static String padHex(String string, int width) {
		String padded = string.replaceAll(" ", "");

		// Strings of length 4 are left as they are; longer strings are never cut down.
		if (padded.length() == 4) {
			// do nothing
		} else {
			if(padded.length() < width) {
				while(padded.length() != width) {
					padded = "0" + padded;
				}
			}
		}

		return padded;
	}
	
	// Convert int to two bytes in big endian
	public static byte[] intToBytes(int inInt) {
		byte [] outByte = new byte[2];

		// Example: 1000 gives 3 and 232, that is 0x03 0xE8.
		outByte[0] = (byte) (inInt/256);
		outByte[1] = (byte) (inInt - ((inInt/256) * 256));

		return outByte;
	}
	
	// Convert hex string to bytes
	public static byte[] hexToBytes(String hexString) {
		// remove spaces
		char[] workString = hexString.toUpperCase().replaceAll(" ", "").toCharArray();
		
		char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		
		byte[] outByte = new byte[2];
		
		// convert to byte
		int value = 0;
		for(int x = 0; x <= 1; x++) {
			for(int y = 0; y <= 15; y++) {
				if (workString[x] == hex[y]) {
					if(x == 1) {
						value += y;
						// Setting y to 15 ends the search once the digit is matched; unmatched
						// characters add 0.
						y = 15;
					} else if (x == 0) {
						value += y * 16;
						y = 15;
					}
				}
			}
		}
		outByte[0] = (byte) value;
		
		// convert to byte
		value = 0;
		for(int x = 2; x <= 3; x++) {
			for(int y = 0; y <= 15; y++) {
				if (workString[x] == hex[y]) {
					if(x == 3) {
						value += y;
						y = 15;
					} else if (x == 2) {
						value += y * 16;
						y = 15;
					}
				}
			}
		}
		outByte[1] = (byte) value;
		
		return outByte;
	}
}
