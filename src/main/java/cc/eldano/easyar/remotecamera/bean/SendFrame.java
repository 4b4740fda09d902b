/*
 * Builds an outgoing frame in a buffer of 16 bytes plus the payload. It writes the command, the
 * message type, two zero bytes, the current time in whole seconds, the payload length, four zero
 * bytes and then the payload. parseHead does nothing.
 */
package cc.eldano.easyar.remotecamera.bean;

import java.nio.ByteBuffer;

/**
 * 发送报文
 */
public class SendFrame extends Frame {

    byte msgType;

    public SendFrame() {

    }

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public ByteBuffer buildFrame() {
        ByteBuffer bb;
        if (datas == null || datas.length == 0)
            bb = ByteBuffer.allocate(16);
        else
            bb = ByteBuffer.allocate(16 + datas.length);
        bb.put(cmd);
        bb.put(msgType);
        bb.put((byte) 0);
        bb.put((byte) 0);
        putInt(bb, (int) (System.currentTimeMillis() / 1000));
        putInt(bb, datas == null ? 0 : datas.length);
        bb.putInt(0); // 4个字节，填0
        if (datas != null && datas.length > 0)
            bb.put(datas);
        // The buffer is returned without a flip, so its position is after the last byte written.
        return bb;
    }

    @Override
    public void parseHead(byte[] values) {

    }
}
