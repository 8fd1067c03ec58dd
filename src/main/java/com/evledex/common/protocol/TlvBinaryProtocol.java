/*
 * Models one wire frame and converts it to and from bytes. The static encoding builds a frame from
 * a tag and a value, fills in the length and the token, and serialises it. decoding reads the
 * header, value and token from a stream and rejects any frame whose token is not the MD5 of its
 * value. When a frame is filled through the setters, length must agree with value before encoding.
 */
package com.evledex.common.protocol;

import com.evledex.common.encrypt.MD5Coder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One frame between the PC and the phone: tag (4 bytes), length (4 bytes), value (length bytes)
 * and token (the 16-byte MD5 of the value), integers big-endian.
 */
public class TlvBinaryProtocol {

	public static final int TOKEN_LENGTH = 16;

	private int tag;
	private int length;
	/**
	 * Starts as an empty array, so setToken also works on a frame whose value was never set.
	 */
	private byte[] value = new byte[0];
	/**
	 * Null until setToken or decoding fills it, and encoding needs it to be set.
	 */
	private byte[] token;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public byte[] getToken() {
		return token;
	}

	/**
	 * Computes the token from the value.
	 */
	public void setToken() {
		token = md5(value);
	}

	public byte[] encoding() {
		// Example: a 5-byte value gives 8 + 5 + 16 = 29 bytes. Only the first length bytes of
		// value are written, so length must not exceed value.length.
		return ByteBuffer.allocate(8 + length + TOKEN_LENGTH).putInt(tag).putInt(length)
				.put(value, 0, length).put(token).array();
	}

	/**
	 * The encoded frame of that tag and value.
	 */
	public static byte[] encoding(int tag, byte[] value) {
		TlvBinaryProtocol frame = new TlvBinaryProtocol();
		frame.setTag(tag);
		// The length is taken from the value, so the header and the value always agree in frames
		// built here.
		frame.setLength(value.length);
		frame.setValue(value);
		frame.setToken();
		return frame.encoding();
	}

	/**
	 * Reads one frame. Returns null when the stream ends before a frame starts; throws
	 * ProtocolException when the token does not match the value, EOFException when the frame is
	 * cut short.
	 */
	public static TlvBinaryProtocol decoding(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		// Reading a single byte first tells a clean end of stream (null) apart from a header cut
		// short, which readFully reports as EOFException.
		int first = data.read();
		if (first == -1) {
			return null;
		}
		byte[] head = new byte[8];
		head[0] = (byte) first;
		data.readFully(head, 1, 7);
		TlvBinaryProtocol frame = new TlvBinaryProtocol();
		ByteBuffer buffer = ByteBuffer.wrap(head);
		frame.tag = buffer.getInt();
		frame.length = buffer.getInt();
		// A negative length cannot size the value array, so it is rejected before any allocation.
		if (frame.length < 0) {
			throw new EOFException("bad length " + frame.length);
		}
		frame.value = new byte[frame.length];
		data.readFully(frame.value);
		frame.token = new byte[TOKEN_LENGTH];
		data.readFully(frame.token);
		// The whole 16-byte token is compared with a fresh MD5 of the received value.
		if (!Arrays.equals(frame.token, md5(frame.value))) {
			throw new ProtocolException("token does not match the value");
		}
		return frame;
	}

	private static byte[] md5(byte[] data) {
		try {
			return MD5Coder.encodeMD5(new ByteArrayInputStream(data));
		} catch (IOException e) {
			// With an in-memory stream, only a missing MD5 algorithm can raise the IOException, so
			// it becomes unchecked.
			throw new IllegalStateException(e);
		}
	}
}
