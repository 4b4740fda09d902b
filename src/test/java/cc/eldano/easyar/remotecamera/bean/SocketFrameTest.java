/*
 * Round-trips the seven-argument SocketFrame.getSendFrame through setframe, and checks the byte
 * layout when there is no data.
 */
package cc.eldano.easyar.remotecamera.bean;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The device's socket frames: 0xFF, six bytes, a 16-bit little-endian length, the data, "$_@-". */
public class SocketFrameTest {
    @Test
    public void aFrameReadsBackWhatWasSentWithTheEndMarkerAfterTheData() {
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 'x');
        ByteBuffer bb = SocketFrame.getSendFrame((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, data);
        byte[] b = bb.array();
        // 9 header bytes, 300 data bytes and 4 marker bytes; the marker starts at 9 + 300 = 309.
        assertEquals(9 + 300 + 4, bb.position());
        // 300 is 0x012C, stored low byte first as 0x2C then 0x01.
        assertArrayEquals(new byte[]{(byte) 0xFF, 1, 2, 3, 4, 5, 6, 0x2C, 0x01}, Arrays.copyOf(b, 9));
        assertEquals("$_@-", new String(b, 309, 4));

        SocketFrame f = new SocketFrame();
        f.setframe(b);
        // protocolHead reads -1 because 0xFF is negative as a signed Java byte.
        assertEquals("-1 1 2 3 4 5 6 300", f.protocolHead + " " + f.protocolType + " " + f.protocolVersion + " "
                + f.frameNum + " " + f.frameVersion + " " + f.typeDevice + " " + f.messageType + " " + f.messageLeght);
        assertArrayEquals(data, f.messageData);
    }

    @Test
    public void aFrameWithoutDataHasLengthZeroThenTheEndMarker() {
        ByteBuffer bb = SocketFrame.getSendFrame((byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 2, (byte) 0, null);
        // With no data, the length at bytes 7 and 8 is zero and the marker fills bytes 9 to 12,
        // while the asserted capacity is 16.
        assertEquals(16, bb.capacity());
        assertEquals("\0\0$_@-", new String(bb.array(), 7, 6));
    }
}
