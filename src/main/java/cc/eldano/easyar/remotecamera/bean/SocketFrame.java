/*
 * Describes the message sent between devices over the socket and converts it to and from bytes.
 * One getSendFrame delegates to SendFrame. The other writes a 0xFF head byte, six single-byte
 * header fields, a two-byte little-endian length, the payload and the end marker bytes. setframe
 * reads the same fields back in the same order, up to the end of the payload, and getInt and
 * putInt handle the two-byte length on both sides.
 */
package cc.eldano.easyar.remotecamera.bean;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 设备之间的socket通信报文
 */
public class SocketFrame {

    //保留字段
    public static final byte TYPE_ACK = 0;
    public static final byte TYPE_POST = 1;
    public static final byte TYPE_RESPONE = 2;
    public static final byte TYPE_REQUEST = 3;
    public static final byte TYPE_GG4 = 4;//地链指令
    public static final byte TYPE_CHANGE_BASE = 5;

    //保留字段，心跳检测
    public static final byte TYPE_XINTIAO = 0;
    //版本管理
    public static final byte TYPE_VERSION = 0;
    //设备状态检测
    public static final byte TYPE_DEVICE = 1;
    //操作类型
    public static final byte TYPE_RECON = 3;//识别
    /**
     * These values overlap with the first group (TYPE_RECON and TYPE_REQUEST are both 3, and
     * TYPE_ACK, TYPE_XINTIAO and TYPE_VERSION are all 0). What a byte means therefore depends on
     * which header field it was read from.
     */
    public static final byte TYPE_GG2 = 2;//地链指令

    //识别结果类型
    public static final byte TYPE_RESULT = 1;


    /**
     * 指令头(1个字节)
     */
    public static final byte TYPE_HEAD = (byte) 0xff;

    /**
     * 指令尾
     */
    public static final String FRAME_END = "$_@-";

    /**
     * 指令尾
     */
    public static final byte[] mEndValues = FRAME_END.getBytes();

    /**
     * 指令头(1个字节)
     */
    public byte protocolHead;
    /**
     * 指令类型(1个字节)
     */
    public byte protocolType;
    /**
     * 指令版本(1个字节)
     */
    public byte protocolVersion;
    /**
     * 包次数(1个字节)保留字段
     */
    public byte frameNum;
    /**
     * 协议版本（1个字节）保留字段
     */
    public byte frameVersion;
    /**
     * 设备类型（1个字节）
     */
    public byte typeDevice;
    /**
     * 消息类型（1个字节）
     */
    public byte messageType;
    /**
     * 消息长度（2个字节）
     */
    public int messageLeght;
    /**
     * 消息内容
     */
    public byte[] messageData;

    @Override
    public String toString() {
        return "SocketFrame{" +
                "protocolHead=" + protocolHead +
                ", protocolType=" + protocolType +
                ", protocolVersion=" + protocolVersion +
                ", frameNum=" + frameNum +
                ", frameVersion=" + frameVersion +
                ", typeDevice=" + typeDevice +
                ", messageType=" + messageType +
                ", messageLeght=" + messageLeght +
                ", messageData=" + Arrays.toString(messageData) +
                '}';
    }

    public byte getProtocolHead() {
        return protocolHead;
    }

    public void setProtocolHead(byte protocolHead) {
        this.protocolHead = protocolHead;
    }

    public byte getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(byte protocolType) {
        this.protocolType = protocolType;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public byte getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(byte frameNum) {
        this.frameNum = frameNum;
    }

    public byte getFrameVersion() {
        return frameVersion;
    }

    public void setFrameVersion(byte frameVersion) {
        this.frameVersion = frameVersion;
    }

    public byte getTypeDevice() {
        return typeDevice;
    }

    public void setTypeDevice(byte typeDevice) {
        this.typeDevice = typeDevice;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public int getMessageLeght() {
        return messageLeght;
    }

    public void setMessageLeght(int messageLeght) {
        this.messageLeght = messageLeght;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public void setMessageData(byte[] messageData) {
        this.messageData = messageData;
    }

    public SocketFrame() {

    }

    /**
     * Copies the three arguments into a SendFrame and returns the buffer it builds. The Byte
     * arguments are unboxed when they are assigned, so a null cmd or msgType throws
     * NullPointerException.
     */
    public static ByteBuffer getSendFrame(Byte cmd, Byte msgType, byte[] data) {
        SendFrame frame = new SendFrame();
        frame.cmd = cmd;
        frame.msgType = msgType;
        frame.datas = data;
        return frame.buildFrame();
    }

    /**
     * Reads two bytes as an unsigned little-endian 16-bit value and moves the buffer forward by
     * two. For example, the bytes 0x34, 0x12 give 0x34 + (0x12 << 8) = 4660. The result is always
     * in 0..65535.
     */
    public int getInt(ByteBuffer buf) {
        return (buf.get() & 0xFF) + ((buf.get() & 0xFF) << 8);
    }

    /**
     * Writes the low 16 bits of value, low byte first, and drops any higher bits. For example,
     * 70000 (0x11170) is written as 0x70 then 0x11, which getInt reads back as 4464.
     */
    public static void putInt(ByteBuffer buf, int value, String format) {
        buf.put((byte) (value));
        buf.put((byte) (value >> 8));
    }

    public static ByteBuffer getSendFrame(Byte protocolType, Byte protocolVersion, Byte frameNum,
                                          Byte frameVersion, Byte typeDevice, Byte messageType, byte[]
                                                  data) {
        // A null payload and an empty payload are treated the same: both get a 16-byte buffer, a
        // length field of 0 and no payload bytes.
        ByteBuffer bb;
        if (data == null || data.length == 0)
            bb = ByteBuffer.allocate(16);
        else
            bb = ByteBuffer.allocate(16 + data.length);
        // The field order here must match the reads in setframe: head, type, version, frame count,
        // frame version, device type, message type, then the two-byte length.
        bb.put(TYPE_HEAD);
        bb.put(protocolType);
        bb.put(protocolVersion);
        bb.put(frameNum);
        bb.put(frameVersion);
        bb.put(typeDevice);
        bb.put(messageType);
        putInt(bb, data == null ? 0 : data.length, null);
        if (data != null && data.length > 0)
            bb.put(data);
        bb.put(mEndValues);
        return bb;
    }

    /**
     * Expects the layout written by the seven-argument getSendFrame. The head byte is stored as it
     * is and is not compared with TYPE_HEAD. If the length is 0, messageData keeps whatever it
     * held before. If the input is shorter than 9 bytes plus the length, BufferUnderflowException
     * is thrown.
     */
    public void setframe(byte[] receiver) {
        ByteBuffer buf = ByteBuffer.wrap(receiver);
        //指令头
        protocolHead = buf.get();
        //指令类型
        protocolType = buf.get();
        //指令版本
        protocolVersion = buf.get();
        //包次数(保留字段)
        frameNum = buf.get();
        //协议版本(保留字段)
        frameVersion = buf.get();
        //设备类型
        typeDevice = buf.get();
        //消息类型
        messageType = buf.get();
        //消息内容
        messageLeght = getInt(buf);
        if (messageLeght > 0) {
            messageData = new byte[messageLeght];
            buf.get(messageData);
        }

    }

}
