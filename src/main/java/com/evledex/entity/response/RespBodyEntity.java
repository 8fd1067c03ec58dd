/*
 * Collects body bytes in memory: each putBytes appends, and getBytes returns a copy of everything
 * written so far.
 */
package com.evledex.entity.response;

import java.io.ByteArrayOutputStream;

/**
 * The body frame of an answer.
 */
public class RespBodyEntity {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void putBytes(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	public int getLength() {
		return bytes.size();
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}
}
