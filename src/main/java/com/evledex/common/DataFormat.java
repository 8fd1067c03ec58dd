/*
 * Turns bytes into text or lowercase hex and renders byte counts with binary units; every method
 * is static and keeps no state.
 */
package com.evledex.common;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Byte and size formatting.
 */
public class DataFormat {

	public static String byte2String(byte[] data, String charset) {
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset instead of
			// failing.
			return new String(data);
		}
	}

	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking with 0xff turns negative bytes into 0..255, so a byte of 0xAB gives "ab" and
			// not a sign-extended value; every byte always yields two characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB".
	 */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// Example: 1536 divides once to 1.5 with unit KB; the index stops at TB, so very large
		// values stay in TB, and negative sizes skip the loop and print as B.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[unit]);
	}
}
