/*
 * Computes one-shot SHA-1, SHA-256, SHA-384 and SHA-512 digests of byte arrays, plus a hex SHA-512
 * of text. Each call gets a fresh MessageDigest, so calls share no state.
 */
package com.evledex.common.encrypt;

import com.evledex.common.DataFormat;

import java.security.MessageDigest;

/**
 * SHA digests.
 */
public class SHACoder {

	public static byte[] encodeSHA(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	public static byte[] encodeSHA256(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	public static byte[] encodeSHA384(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-384").digest(data);
	}

	public static byte[] encodeSHA512(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-512").digest(data);
	}

	/**
	 * The SHA-512 of the UTF-8 text, as hex.
	 */
	public static String encodeSHA512(String data) throws Exception {
		// The text is encoded as UTF-8 first; the result is 128 lowercase hex characters (64
		// bytes).
		return DataFormat.bytesToHexString(encodeSHA512(data.getBytes("UTF-8")));
	}
}
