package com.fenvania.device;

import java.nio.ByteBuffer;

/**
 * Utility functions for {@code byte[]},  {@code char[]} and {@code short} manipulation
 * 
 */
public class ByteUtils {
	/**
	 * Reads an unsigned byte value at offset {@code offset} from a given byte array {@code src}.
	 * An exception is thrown if there is not enough bytes in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code byte[]} containing the byte to be read.
	 * @param offset
	 * 		The offset of the byte within {@code src}.
	 * @return
	 * 		Unsigned value in the range {@code 0...255}, made from the value of a byte at the offset {@code offset} from the original (signed) byte value from {@code src}.
	 */
	static public int readUnsignedByte(byte src[], int offset) {
		// A negative offset passes this check, and the array access below then throws instead.
		if ( src.length < offset+1 ) throw new IndexOutOfBoundsException();
		// The mask drops sign extension, so byte -1 (0xFF) reads as 255, not -1.
		return src[offset] & 0xFF;
	}
	
	/**
	 * Reads an unsigned byte value at offset {@code offset} from a given {@code char} array {@code src}.
	 * An exception is thrown if there is not enough {@code char}s in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code char[]} containing the value to be read.
	 * @param offset
	 * 		The offset of the {@code char} within {@code src}.
	 * @return
	 * 		Unsigned value in the range {@code 0...255}, made from the low byte of the {@code char} at the offset {@code offset} from {@code src}.
	 */

	static public int readUnsignedByteChars(char src[], int offset) {
		if ( src.length < offset+1 ) throw new IndexOutOfBoundsException();
		// Only the low 8 bits of the char are kept, so 0x0141 reads as 0x41 (65).
		return src[offset] & 0xFF;
	}

	/**
	 * Hex formats the input array of signed bytes
	 * @param bytes
	 * 		Symbol array which contains bytes to be converted
	 * @return
	 * 		String of hex-formatted bytes, delimited by spaces (all bytes run in their ascending order, from the {@code bytes[0]} up to {@code bytes[len-1]}, where {@code len} is {@code bytes.length})
	 */
	static public final String toHexString(byte bytes[]) {
		// An empty array gives an empty string.
		StringBuilder sb = new StringBuilder();
		int i;
		
		for (i=0; i<bytes.length; i++) {
			if ( i > 0 ) sb.append(" ");
			// For a byte argument, %x prints the two's-complement value, so -1 becomes "ff". This
			// makes the output readable by hexStringToBytes.
			sb.append(String.format("%02x", bytes[i]));
		}
		return sb.toString();		
	}
    

    /**
	 * Turns the single-precision floating-point argument into {@code byte[4]} so that its constituent bytes take their ascending order within the {@code byte[4]}; in other words, in provided arg is made from bytes {@code b0, b1, b2, b3} from the most to the least-significant, then either originating or returned {@code byte[4]} contain the bytes at their proper consecutive locations: {@code byte[0]=b0, byte[1]=b1, byte[2]=b2, byte[3]=b3}.
	 * 
	 * @param inval
	 * 			The input floating-point value to be converted to bytes.
	 * @return
	 * 		A new {@code byte[4]} array which contains {@code float} argument bytes.
	 */
	static public byte[] floatToBytes(float inval) {
		byte result[];
		
		// ByteBuffer is big-endian by default, so the most significant byte lands in index 0. This
		// is the reverse of the little-endian order readFloat expects.
		ByteBuffer buf = ByteBuffer.allocate(Float.SIZE/8);
		buf.putFloat(inval);
		result = buf.array();
		return result;
	}
	
	/**
	 * Turns the signed 2-byte value into {@code byte[2]} so that its least significant byte takes {@code byte[0]}, while its most significant goes {@code byte[1]}
	 * 
	 * @param inVal
	 * 		The input signed 2-byte value to be converted to bytes.
	 * @return
	 * 		A new {@code byte[2]} array which contains {@code short} argument bytes.
	 */
	static public byte[] shortToBytes(int inVal) {
		short inValLocal;
		byte res[];
		
		// Bits above 16 are dropped, so 0x12345 is stored as 0x2345.
		inValLocal = (short)inVal;
		res = new byte[2];
		res[0] = (byte) (inValLocal & 0xFF);
		// The shift is arithmetic, but the mask keeps only bits 8..15, so negative values still
		// encode as plain two's complement.
		res[1] = (byte) ((inValLocal >>8)&0xFF);
		return res;
	}
	
	/**
	 * Turns the signed 4-byte value into {@code byte[4]} so that its least significant byte takes {@code byte[0]}, while its most significant goes {@code byte[3]}
	 * 
	 * @param inVal
	 * 		The input signed 4-byte value to be converted to bytes.
	 * @return
	 * 		A new {@code byte[4]} array which contains {@code long} argument bytes.
	 */
	static public byte[] longToBytes(long inVal) {
		long inValLocal;
		byte res[];
		
		inValLocal = inVal;
		// Only the low 4 bytes are kept. For example, 0x0102030405 gives {05, 04, 03, 02} and the
		// 0x01 is lost.
		res = new byte[4];
		res[0] = (byte) (inValLocal & 0xFF);
		inValLocal = inValLocal >>8;
		res[1] = (byte) ((inValLocal)&0xFF);
		inValLocal = inValLocal >>8;
		res[2] = (byte) ((inValLocal)&0xFF);
		inValLocal = inValLocal >>8;
		res[3] = (byte) ((inValLocal)&0xFF);
		return res;
	}
	
	/**
	 * Converts a space-delimited hex-formatted {@code String} into a {@code byte[]} array
	 * 
	 * @param hexString
	 * 		A hex-formatted {@code String} containing bytes
	 * @return
	 * 		The {@code byte[]} array containing same values as the input hex-formatted {@code String}, or {@code null} for an empty {@code String}
	 */
	static public final byte[] hexStringToBytes(String hexString) {
		byte res[] = null;
		int i;
		String vals[];
		
		// An empty string gives null rather than an empty array, so callers must test for null.
		if ( hexString.length() == 0 ) return res;
		// Each token must be hex digits without a prefix. Two adjacent spaces produce an empty
		// token, and decoding "0x" then throws NumberFormatException.
		vals = hexString.split(" ");
		if ( vals.length == 0 ) return res;
		res = new byte[vals.length];
		i = 0;
		for ( String val : vals )
			res[i++] = (Integer.decode("0x" + val)).byteValue();
		return res;
	}
	
	/**
	 * Reads an unsigned {@code short} value at offset {@code offset} from a given byte array {@code src}.
	 * An exception is thrown if there is not enough bytes in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code byte[]} containing the byte-by-byte value sequence for building a 2-byte-long unsigned value.
	 * @param offset
	 * 		An offset within {@code src}, starting from where the least significant byte of the value is stored.
	 * @return
	 * 		Unsigned {@code short} value as {@code int}, made from the value of a 2-byte sequence starting at the offset {@code offset} from the original input {@code byte[]} {@code src}.
	 */
	static public int readUnsignedShort(byte src[], int offset) {
		long result;
		
		// The data is little-endian: src[offset] is the low byte. For example, {0x34, 0x12} reads
		// as 0x1234 = 4660.
		if ( src.length < offset+2 ) throw new IndexOutOfBoundsException();
		result = src[offset+1] & 0xFF;
		result = (result << 8) + (src[offset] & 0xFF);
		return (int)result;
	}
	
	/**
	 * Reads an unsigned {@code short} value at offset {@code offset} from a given {@code char[]} array {@code src}.
	 * An exception is thrown if there is not enough {@code char}s in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code char[]} containing the {@code char}-by-{@code char} value sequence for building a 2-{@code char}-long unsigned value.
	 * @param offset
	 * 		An offset within {@code src}, starting from where the least significant {@code char} of the value is stored.
	 * @return
	 * 		Unsigned {@code short} value as {@code int}, made from the value of a 2-byte sequence starting at the offset {@code offset} from the original input {@code char[]} {@code src}.
	 */

	static public int readUnsignedShortChars(char src[], int offset) {
		byte tmp[];
				
		if ( src.length < offset+2 ) throw new IndexOutOfBoundsException();
		tmp = new byte[2];
		// The cast to byte keeps only the low 8 bits of each char, the same as
		// readUnsignedByteChars.
		tmp[0] = (byte)src[offset+0];
		tmp[1] = (byte)src[offset+1];
		return readUnsignedShort(tmp,0);
	}

	/**
	 * Turns the UNSIGNED 2-byte value into {@code char[]} so that its least significant byte takes {@code char[0]}, while its most significant goes {@code char[1]}<br>
	 * Note that the implementation of the encoding scheme is done so that the UNSIGNED value can be safely taken as argument. 
	 * 
	 * @param inVal
	 * 		The input unsigned 2-byte value to be converted to bytes.
	 * @return
	 * 		A new {@code char[2]} array which contains bytes of {@code inVal} in the order shown in the text.
	 */
	
	static public char[] shortToChars(int inVal) {
		char result[];
		
		result = new char[2];
		
		// The input is split into two 8-bit bytes, low first. For example, 0xABCD gives {0xCD,
		// 0xAB}. Bits above 16 are ignored.
		result[0] = (char) (inVal & 0xFF);

		inVal = inVal >> 8;
		result[1] = (char) (inVal & 0xFF);
		
		return result;
	}

	/**
	 * Turns the UNSIGNED 4-byte value into {@code char[4]} so that its least significant byte takes {@code char[0]}, while its most significant goes {@code char[3]}
	 * 
	 * @param inVal
	 * 		The input unsigned 4-byte value to be converted to bytes.
	 * @return
	 * 		The bytes of the input value, stored in a new {@code char[4]} array.
	 */
	static public char[] longToChars(long inVal) {
		char result[];
		
		result = new char[4];
		
		// Each char holds one byte, least significant first. For example, 0x12345678 gives {0x78,
		// 0x56, 0x34, 0x12}. Bits above 32 are ignored.
		result[0] = (char) (inVal & 0xFF);

		inVal = inVal >> 8;
		result[1] = (char) (inVal & 0xFF);

		inVal = inVal >> 8;
		result[2] = (char) (inVal & 0xFF);

		inVal = inVal >> 8;
		result[3] = (char) (inVal & 0xFF);

		return result;
	}
	
	/**
	 * Reads an unsigned {@code int} value at offset {@code offset} from a given byte array {@code src}.
	 * An exception is thrown if there is not enough bytes in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code byte[]} containing the byte-by-byte value sequence for building a 4-byte-long unsigned value.
	 * @param offset
	 * 		An offset within {@code src}, starting from where the least significant byte of the value is stored.
	 * @return
	 * 		Unsigned {@code int} value cast to signed {@code long}, made from the value of a 4-byte sequence starting at the offset {@code offset} from the original input {@code byte[]} {@code src}.
	 */
		static public long readUnsignedInt(byte src[], int offset) {
		long result;
		long result0,result1;

		if ( src.length < offset+4 ) throw new IndexOutOfBoundsException();
		result0 = readUnsignedShort(src, offset+0);
		// The cast to long comes before the shift. An int shift would turn a high half of 0x8000
		// or more negative, and the result would no longer fit 0...0xFFFFFFFF. For example, {0x78,
		// 0x56, 0x34, 0x12} gives 0x12345678.
		result1 = (long) readUnsignedShort(src, offset+2)<<16;
		result = result0 + result1;
		return result;
	}

	/**
	 * Reads an unsigned {@code int} value at offset {@code offset} from a given {@code char} array {@code src}.
	 * An exception is thrown if there is not enough {@code char}s in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code char[]} containing the {@code char}-by-{@code char} value sequence for building a 4-{@code char}-long unsigned value.
	 * @param offset
	 * 		An offset within {@code src}, starting from where the least significant {@code char} of the value is stored.
	 * @return
	 * 		Unsigned {@code int} value cast to signed {@code long}, made from the value of a 4-byte sequence starting at the offset {@code offset} from the original input {@code char[]} {@code src}.
	 */
	static public long readUnsignedIntChars(char src[], int offset) {
		byte tmp[];
		
		if ( src.length < offset+4 ) throw new IndexOutOfBoundsException();
		
		tmp = new byte[4];
		// Each char is narrowed to its low byte before the little-endian decode.
		tmp[0] = (byte)src[offset+0];
		tmp[1] = (byte)src[offset+1];
		tmp[2] = (byte)src[offset+2];
		tmp[3] = (byte)src[offset+3];
		return readUnsignedInt(tmp, 0);
	}

	/**
	 * Reads a {@code float} value at offset {@code offset} from a given byte array {@code src}.
	 * An exception is thrown if there is not enough bytes in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code byte[]} containing the byte-by-byte value sequence for building a floating-point value, whereas bytes of {@code src} follow little-endian order.
	 * @param offset
	 * 		An offset within {@code src}, starting from where the least significant byte of the value is stored.
	 * @return
	 * 		The {@code float} value according to ISO/IEEE 754, of the byte sequence starting at the offset {@code offset} from the original input {@code byte[]} {@code src}.
	 */
	static public float readFloat(byte src[], int offset) {
		float result;
		byte mirror[];
		
		if ( src.length < offset+4 ) throw new IndexOutOfBoundsException();
		// The bytes are reversed because ByteBuffer.wrap reads big-endian by default, while src
		// stores the float least significant byte first.
		mirror = new byte[4];
		mirror[0] = src[offset+3];
		mirror[1] = src[offset+2];
		mirror[2] = src[offset+1];
		mirror[3] = src[offset+0];
		ByteBuffer buffer = ByteBuffer.wrap(mirror);
		result = buffer.getFloat(0);
		
		return result;		 
	}

	/**
	 * Reads a {@code float} value at offset {@code offset} from a given {@code char} array {@code src}.
	 * An exception is thrown if there is not enough {@code char}s in {@code src}, starting from the specified {@code offset}
	 * 
	 * @param src
	 * 		Source {@code char[]} containing the char-by-char value sequence for building a floating-point value, whereas {@code char}s of {@code src} follow little-endian order.
	 * @param offset
	 * 		An offset within {@code src}, starting from where the least significant {@code char} of the value is stored.
	 * @return
	 * 		The {@code float} value according to ISO/IEEE 754, of the byte sequence starting at the offset {@code offset} from the original input {@code char[]} {@code src}.
	 */
	static public float readFloatChars(char src[], int offset) {
		byte tmp[];
		
		if ( src.length < offset+4 ) throw new IndexOutOfBoundsException();
		
		tmp = new byte[4];
		// Each char is narrowed to its low byte, then decoded as a little-endian float by
		// readFloat.
		tmp[0] = (byte)src[offset+0];
		tmp[1] = (byte)src[offset+1];
		tmp[2] = (byte)src[offset+2];
		tmp[3] = (byte)src[offset+3];
		return readFloat(tmp, 0);
	}
}
