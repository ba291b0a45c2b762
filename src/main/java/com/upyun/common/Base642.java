/*
 * Base64-encodes bytes, or a string's bytes, into the standard alphabet with '=' padding and no
 * line breaks. A static block fills the alphabet table before any call.
 */
package com.upyun.common;

public class Base642 {

	private static final String lineSeparator = System
			.getProperty("line.separator");

	private static final char[] encodeTable;
	private static final byte[] decodeTable;

	// static initialiser initialises the lookup arrays
	static {
		encodeTable = new char[64];

		int idx = 0;
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			encodeTable[idx++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ch++) {
			encodeTable[idx++] = ch;
		}
		for (char ch = '0'; ch <= '9'; ch++) {
			encodeTable[idx++] = ch;
		}
		encodeTable[idx++] = '+';
		encodeTable[idx++] = '/';

		decodeTable = new byte[128];
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}

		for (int i = 0; i < 64; i++) {
			// Maps each alphabet character back to its 6-bit index; every other ASCII code stays
			// -1.
			decodeTable[encodeTable[i]] = (byte) i;
		}

	}

	public static String encodeString(String input) {
		// getBytes() uses the platform default charset.
		return new String(encodeToChars(input.getBytes()));
	}

	public static char[] encodeToChars(byte[] input) {
		return encode(input, 0, input.length);
	}

	public static char[] encode(byte[] input, int offset, int length) {
		int i1 = 0;

		// This is the count of output characters that carry data, and later slots get '='. For
		// length 4 it gives (16+2)/3 = 6 data characters out of ((4+2)/3)*4 = 8, so two '='
		// follow.
		int dataLength = (length * 4 + 2) / 3;
		int outLength = ((length + 2) / 3) * 4;
		char[] out = new char[outLength];
		int outIndex = 0;
		int inputIndex = offset;
		int end = offset + length;
		while (inputIndex < end) {

			// gather 3 bytes = 1 block
			int d1 = input[inputIndex++] & 0xff;
			// Missing trailing bytes count as zero, so the last block still yields four indexes.
			int d2 = (inputIndex < end) ? (input[inputIndex++] & 0xff) : 0;
			int d3 = (inputIndex < end) ? (input[inputIndex++] & 0xff) : 0;

			// These four lines split the 24 bits of the block into four 6-bit alphabet indexes.
			i1 = (d1 >>> 2);
			int i2 = ((d1 & 0x03) << 4) | (d2 >>> 4);
			int i3 = ((d2 & 0x0f) << 2) | (d3 >>> 6);
			int i4 = (d3 & 0x3f);

			out[outIndex++] = encodeTable[i1];
			out[outIndex++] = encodeTable[i2];
			// Slots at or past dataLength become '=' padding, because the bytes behind them were
			// zero-filled above.
			out[outIndex] = (outIndex < dataLength) ? encodeTable[i3] : '=';
			outIndex++;
			out[outIndex] = (outIndex < dataLength) ? encodeTable[i4] : '=';
			outIndex++;

		}
		return out;
	}
	
}
