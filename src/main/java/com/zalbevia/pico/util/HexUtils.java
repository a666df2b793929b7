/*
 * Formats byte arrays as readable hex, either space-separated with a 0x prefix or joined by
 * dashes.
 */
package com.zalbevia.pico.util;

public final class HexUtils {

	public static String toHex(byte[] bytes) {
		return toPrefixedHex(bytes, 0, bytes.length);
	}

	public static String toPrefixedHex(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(bytes.length);
		// offset + length must stay within the array.
		for (int i = offset; i < offset + length; i++) {
			if (builder.length() > 0) {
				builder.append(" ");
			}
			// Masking with 0xFF maps a negative byte to 0–255, so -1 prints as 0xFF; {0x01, 0xAB}
			// gives "0x01 0xAB".
			builder.append(String.format("0x%02X", bytes[i] & 0xFF));
		}
		return builder.toString();
	}

	public static String toDashedHex(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(bytes.length);
		for (int i = offset; i < offset + length; i++) {
			if (builder.length() > 0) {
				builder.append("-");
			}
			// The same bytes give "01-AB".
			builder.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return builder.toString();
	}


}
