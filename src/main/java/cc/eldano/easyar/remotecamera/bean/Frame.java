package cc.eldano.easyar.remotecamera.bean;

import java.nio.ByteBuffer;

/**
 * Base of the camera's binary frames: a command byte, the payload length and the payload. Its
 * 4-byte ints are little-endian, like SocketFrame's 16-bit ones.
 */
public abstract class Frame {

    byte cmd;
    int length;
    byte[] datas;

    public abstract void parseHead(byte[] values);

    protected static int getInt(ByteBuffer buf) {
        return (buf.get() & 0xFF) | (buf.get() & 0xFF) << 8 | (buf.get() & 0xFF) << 16 | (buf.get() & 0xFF) << 24;
    }

    protected static void putInt(ByteBuffer buf, int value) {
        buf.put((byte) value).put((byte) (value >> 8)).put((byte) (value >> 16)).put((byte) (value >> 24));
    }
}
