/*
 * Checks TLV framing: an encoded frame decodes back to the same tag, length and value, and a frame
 * whose last byte has changed is refused.
 */
package com.evledex.common.protocol;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ProtocolException;

import org.junit.Test;

public class TlvBinaryProtocolTest {

    @Test
    public void encodedFrameReadsBack() throws Exception {
        InputStream in = new ByteArrayInputStream(TlvBinaryProtocol.encoding(1, "{\"a\":1}".getBytes("UTF-8")));
        TlvBinaryProtocol read = TlvBinaryProtocol.decoding(in);
        assertEquals(1, read.getTag());
        // The length counts value bytes: {"a":1} is 7 bytes in UTF-8.
        assertEquals(7, read.getLength());
        assertArrayEquals("{\"a\":1}".getBytes("UTF-8"), read.getValue());
        // A second read at end of stream returns null instead of throwing; ZebraService treats
        // that null as the client closing the connection.
        assertNull(TlvBinaryProtocol.decoding(in));
    }

    @Test(expected = ProtocolException.class)
    public void changedTokenIsRefused() throws Exception {
        byte[] bytes = TlvBinaryProtocol.encoding(1, "abc".getBytes("UTF-8"));
        // Only the final byte is altered, and decoding must detect that change.
        bytes[bytes.length - 1] ^= 1;
        TlvBinaryProtocol.decoding(new ByteArrayInputStream(bytes));
    }
}
