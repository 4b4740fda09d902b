/*
 * Checks three frame codecs by building bytes and reading the fields back:
 * SocketFrame.getSendFrame with a two-byte command, ImageFrame.parseHead, and RspFrame.parseHead.
 */
package cc.eldano.easyar.remotecamera.bean;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera's binary frames; their 4-byte ints are little-endian. */
public class FrameTest {
    @Test
    public void sendFrameIsSixteenHeaderBytesThenThePayload() {
        // Epoch seconds taken before and after the call bracket the timestamp written into the
        // frame, even if a second boundary passes.
        long before = System.currentTimeMillis() / 1000;
        ByteBuffer bb = SocketFrame.getSendFrame((byte) 3, (byte) 9, new byte[300]);
        assertEquals(316, bb.position());
        ByteBuffer head = ByteBuffer.wrap(bb.array()).order(ByteOrder.LITTLE_ENDIAN);
        // Command bytes 3 then 9 read back as the little-endian int 0x0903, so the upper two bytes
        // are zero.
        assertEquals(0x0903, head.getInt());
        long time = head.getInt();
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
        assertEquals(300, head.getInt());
        assertEquals(0, head.getInt());
        // A null payload gives a bare 16-byte header whose length field is zero.
        ByteBuffer empty = SocketFrame.getSendFrame((byte) 3, (byte) 9, null).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(16, empty.capacity());
        assertEquals(0, empty.getInt(8));
    }

    @Test
    public void imageFrameHeadGivesLengthThenTime() {
        ImageFrame f = new ImageFrame();
        // A 12-byte head of three ints: the first is not asserted, the second is the length and
        // the third the time.
        f.parseHead(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(0x55555555).putInt(70000)
                .putInt(0x0A0B0C0D).array());
        assertEquals(70000, f.length);
        assertEquals(0x0A0B0C0D, f.getTime());
        assertEquals(16, f.cmd);
    }

    @Test
    public void onlyAResponseByteOfOneIsSuccess() {
        RspFrame ok = new RspFrame(), no = new RspFrame();
        // Byte 1 is the serial number and byte 2 the result; only the value 1 means success.
        ok.parseHead(new byte[]{5, 7, 1});
        no.parseHead(new byte[]{5, 7, 2});
        assertTrue(ok.isSuccess());
        assertFalse(no.isSuccess());
        assertEquals(7, ok.serialNo);
    }
}
