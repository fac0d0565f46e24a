/*
 * Checks that SdkCameraActivity.ByteBufferBackedInputStream returns bytes as 0 to 255, so 0xFF is
 * not mistaken for the end of the stream, and that a bulk read returns only the bytes left, then
 * -1.
 */
package com.renvebex.sdk.activity;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferBackedInputStreamTest {
    @Test
    public void bytesReadUnsignedAndTheEndAsMinusOne() throws Exception {
        InputStream in = new SdkCameraActivity.ByteBufferBackedInputStream(ByteBuffer.wrap(new byte[] {(byte) 0xFF, (byte) 0x80, 7}));
        assertEquals(0xFF, in.read());
        assertEquals(0x80, in.read());
        byte[] rest = new byte[4];
        assertEquals(1, in.read(rest, 0, 4));
        assertEquals(-1, in.read(rest, 0, 4));
        assertEquals(-1, in.read());
    }
}
