/*
 * Checks the MD5, SHA-1 and SHA-512 helpers against the expected digests of the bytes of "abc".
 * MD5 and SHA-1 return bytes that DataFormat turns into lowercase hex; SHA-512 already returns a
 * hex string.
 */
package com.evledex.common.encrypt;

import static org.junit.Assert.assertEquals;

import com.evledex.common.DataFormat;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CoderTest {

    @Test
    public void knownDigestsOfAbc() throws Exception {
        byte[] abc = "abc".getBytes("UTF-8");
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                DataFormat.bytesToHexString(MD5Coder.encodeMD5(new ByteArrayInputStream(abc))));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DataFormat.bytesToHexString(SHACoder.encodeSHA(abc)));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd"
                + "454d4423643ce80e2a9ac94fa54ca49f", SHACoder.encodeSHA512("abc"));
    }
}
