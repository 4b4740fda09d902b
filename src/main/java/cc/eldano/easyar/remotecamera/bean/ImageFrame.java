/*
 * Turns the header bytes of an incoming image frame into fields. cmd and streamType get the fixed
 * values 16 and 4 instead of being read, the first four bytes are skipped, and then length and
 * time are read with the inherited getInt.
 */
package cc.eldano.easyar.remotecamera.bean;

import java.nio.ByteBuffer;

public class ImageFrame extends Frame {

    byte streamType = 4;
    int time;

    public byte getStreamType() {
        return streamType;
    }

    public void setStreamType(byte streamType) {
        this.streamType = streamType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ImageFrame{" +
                "streamType=" + streamType +
                ", time=" + time +
                ", cmd=" + cmd +
                ", length=" + length +
                '}';
    }

    @Override
    public void parseHead(byte[] values) {
        ByteBuffer buf = ByteBuffer.wrap(values);
        cmd = 16;
        streamType = 4;
        // 跳过前4个字节
        buf.getInt();
        // length has to be read before time because both come from the same buffer, one after the
        // other.
        length = getInt(buf);
        time = getInt(buf);
    }

}
