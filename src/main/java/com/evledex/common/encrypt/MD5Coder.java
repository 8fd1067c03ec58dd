/*
 * Streams the input through an MD5 MessageDigest in 4 KB chunks and returns the 16-byte digest.
 */
package com.evledex.common.encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5Coder {

	/**
	 * The MD5 of everything the stream holds; the stream is closed.
	 */
	public static byte[] encodeMD5(InputStream in) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 algorithm is reported as an IOException, so callers handle only one
			// checked exception.
			throw new IOException(e);
		}
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
		} finally {
			// The finally block closes the stream even when a read fails.
			in.close();
		}
		return md.digest();
	}
}
