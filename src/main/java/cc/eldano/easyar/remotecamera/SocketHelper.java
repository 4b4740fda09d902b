/*
 * Keeps one TCP connection to a server: connect retries the socket, then starts a writer thread
 * that drains a bounded send queue and a reader thread that splits the incoming bytes into frames
 * at an end marker. When the send queue stays empty the writer sends heartbeat frames, and it
 * closes the link after repeated quiet periods; the reader resets that count and the last-receive
 * time on every read. Result frames go to registered listeners, and state changes are reported to
 * them through onStateChange. disConnect clears the loop flags and queues, interrupts both threads
 * and closes the socket, so connect can start fresh. mDeviceType is set by setDeviceType or taken
 * from received frames, and it is written into every outgoing frame.
 */
package cc.eldano.easyar.remotecamera;

import android.os.SystemClock;
import android.text.TextUtils;

import cc.eldano.easyar.remotecamera.bean.DeviceInfo;
import cc.eldano.easyar.remotecamera.bean.SocketFrame;
import cc.eldano.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketHelper {
    //重连间隔
    public final static short RECONN_TIMEOUT = 5000;
    //重连次数
    public final static short MAX_CONNECT_COUNT = 10;
    //连接超时时间
    public static final short CONN_TIMEOUT = 10000;
    /**
     * Seconds the writer waits on the send queue before it treats the queue as idle and sends a
     * heartbeat instead.
     */
    public static final long SEND_MSG_DURATION = 1;
    private String TAG = SocketHelper.class.getSimpleName();
    /**
     * Loop flags for the writer and reader threads; disConnect clears them so each loop ends at
     * its next check, and volatile makes that visible across threads.
     */
    private volatile boolean isWriting;
    private volatile boolean isReading;
    /**
     * The retry loop in connect checks this before each attempt, so setting it to true from
     * another thread ends the retries early.
     */
    public volatile boolean connectStop = true;
    /**
     * Last state passed to onStateChange; stays 0 until the first change.
     */
    private int mConnectionState;

    //判断是否需要回调
    private boolean mNeedCallback = true;
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    /**
     * Both queues hold at most 20 buffers, and offer on a full queue returns false without
     * blocking.
     */
    private BlockingQueue<ByteBuffer> mSendMsgQueue;
    private BlockingQueue<ByteBuffer> mRecivedMsgQueue;

    private List<SocketListener> mListeners;
    private Thread mWriteThread;
    private Thread mReadThread;
    /**
     * Set on connect and after every read; the writer compares it with a 5000 ms limit.
     */
    private long lastHeartJumpTime;//最后一次收到服务端数据的时间
    /**
     * Number of idle heartbeat rounds seen more than 5 s after the last receive; the reader resets
     * it to 0, and 2 closes the connection.
     */
    private int count = 0;
    /**
     * Goes into every outgoing frame, heartbeats included.
     */
    private byte mDeviceType = 0x00;

    public SocketHelper() {

        mListeners = new ArrayList<>();
        mSendMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
        mRecivedMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
    }

    /**
     * A listener already in the list is not added again, and false is returned.
     */
    public boolean registCallback(SocketListener listener) {
        if (!mListeners.contains(listener)) {
            return mListeners.add(listener);
        }
        return false;
    }

    public boolean unregistCallback(SocketListener listener) {
        return mListeners.remove(listener);
    }

    //把ByteBuffer写入发送队列
    public void sendByteBuffer2Server(ByteBuffer byteBuffer) {
        // The result of offer is ignored, so a buffer is silently dropped when 20 are already
        // queued.
        mSendMsgQueue.offer(byteBuffer);
    }

    public void setNeedCallBack(boolean needCallBack) {
        mNeedCallback = needCallBack;
    }

    public synchronized void connect(String ip, int port, boolean needCallback) {
        connect(ip, port, needCallback, CONN_TIMEOUT);
    }

    /**
     * CONNECTING is reported before the checks below, so an empty ip or an already connected
     * socket returns with no further state change.
     */
    public synchronized void connect(String ip, int port, boolean needCallback, int connTimeout) {
        connectStop = false;
        this.mNeedCallback = needCallback;
        if (needCallback) {
            onStateChange(StateListener.STATE_CONNECTING, needCallback);
        }
        try {
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            if (mSocket != null && mSocket.isConnected()) {
                return;
            }
            // With the default 10000 ms and 10 attempts, each attempt gets 1000 ms, and a failed
            // attempt also sleeps 1000 ms, so all retries take up to about 20 s.
            int timeout = connTimeout / MAX_CONNECT_COUNT;//单次超时
            //如果没有连接上就继续循环尝试
            for (int i = 0; i < MAX_CONNECT_COUNT && !connectStop; i++) {
                try {
                    // Only one socket stays open: a failed attempt's socket is closed before a new
                    // one is made.
                    if (mSocket != null) {
                        //关闭前一个socket;
                        mSocket.close();
                    }
                    mSocket = new Socket();
                    mSocket.connect(new InetSocketAddress(ip, port), timeout);
                    if (mSocket.isConnected()) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(timeout);
            }

            if (mSocket.isConnected()) {
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
                // The streams are set before the threads start because both loops use them, and
                // the flags are set first because each loop exits as soon as its flag is false.
                isReading = true;
                isWriting = true;
                mWriteThread = new Thread(mWriteRunnable);
                mWriteThread.start();
                mReadThread = new Thread(mReadRunnable);
                mReadThread.start();
                // Restarts the idle clock so the writer's 5 s check counts from this connection,
                // not from an earlier one.
                lastHeartJumpTime = System.currentTimeMillis();
                count = 0;
                if (needCallback) {
                    onStateChange(StateListener.STATE_CONNECT_SUCCESS, needCallback);
                }
                return;
            }
            // Reached when every attempt failed; disConnect() uses the mNeedCallback stored above,
            // so failure is reported only when the caller asked for callbacks.
            disConnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (needCallback) {
                disConnect(true);
            }
        }
    }
    public boolean isSocketConnected() {
        return mSocket != null && mSocket.isConnected();
    }


    public int getConnectState() {
        return mConnectionState;
    }

    /**
     * Listeners run on the calling thread: the connect caller, or the reader or writer thread when
     * they disconnect.
     */
    private void onStateChange(int state, boolean needCallback) {
        mConnectionState = state;

        for (SocketListener listener : mListeners) {
            listener.onSocketStateChange(state, needCallback);
        }
    }


    public void disConnect() {
        disConnect(mNeedCallback);
    }

    /**
     * Flags are cleared first so both loops stop; the queues are emptied so no old frame is sent
     * after a reconnect; the interrupt wakes the writer's poll; closing the socket makes a blocked
     * read throw. Setting mSocket to null makes isSocketConnected false and lets connect build a
     * new socket.
     */
    public synchronized void disConnect(boolean needCallback) {
        isReading = false;
        isWriting = false;
        mRecivedMsgQueue.clear();
        mSendMsgQueue.clear();
        if (mReadThread != null && mReadThread.isAlive()) {
            mReadThread.interrupt();
        }
        if (mWriteThread != null && mWriteThread.isAlive()) {
            mWriteThread.interrupt();
        }
        try {
            if (mSocket != null && mSocket.isConnected()) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket = null;
        if (needCallback) {
            onStateChange(StateListener.STATE_CONNECT_FAILED, needCallback);
        }
    }

    /**
     * 每接收一包数据就调用一次
     *
     * @param frame
     */
    public void onFrameCallback(SocketFrame frame) {
        // Runs on the reader thread, once for each result frame.
        for (SocketListener listener : mListeners) {
            listener.callbackFrame(frame);
        }

    }


    private Runnable mWriteRunnable = new Runnable() {
        public void run() {
            while (isWriting && isSocketConnected()) {
                try {
                    // Null means nothing was queued within one second, which counts as an idle
                    // round.
                    ByteBuffer sendByteBuffer = mSendMsgQueue.poll(SEND_MSG_DURATION, TimeUnit.SECONDS);
                    long sinceLastReceive = System.currentTimeMillis() - lastHeartJumpTime;
                    LogUtils.i( "发送心跳包"+"   线程：" + Thread.currentThread().getName() + "   距离上次收包时间：" + sinceLastReceive + ";计数count=" + count);
                    if (sendByteBuffer == null) {
                        // 队列为空时发一个心跳包。
                        // 超过5秒没有收到数据就计数，计数到2时把当前的连接关闭。
                        if (isSocketConnected()) {
                            // Example: with no data for 6 s, the first idle round raises count to
                            // 1 and still sends a heartbeat; the next round about 1 s later raises
                            // it to 2 and disconnects, unless a read reset it in between.
                            if (sinceLastReceive > 5000) {
                                count++;
                                if (count >= 2) {
                                    //关闭连接
                                    LogUtils.i("connect--连接关闭3");
                                    // disConnect has cleared isWriting, so continue leaves the
                                    // loop.
                                    disConnect();
                                    // 已关闭，不再发心跳（写已关闭的socket会再报一次1004）
                                    continue;
                                }

                            }
                            //协议帧
                            ByteBuffer byteBuffer = SocketFrame.getSendFrame((byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x00, mDeviceType, (byte) 0x00, null);
                            // The heartbeat frame has protocol type 0x01 and no data, and it
                            // carries the current mDeviceType.
                            LogUtils.i("传递的字符："+ Arrays.toString(byteBuffer.array()));
                            LogUtils.i("发送的设备类型："+mDeviceType);
                            writeBytes(byteBuffer.array());
                        }
                        continue;
                    }

                    // Only bytes up to limit are sent, because the backing array may be longer
                    // than the frame.
                    byte[] sendBuf = new byte[sendByteBuffer.limit()];
                    System.arraycopy(sendByteBuffer.array(), 0, sendBuf, 0, sendByteBuffer.limit());
                    writeBytes(sendBuf);
                } catch (IOException e) {
                    LogUtils.i("connect--连接关闭4");
                    // A write failure always reports CONNECT_FAILED, whatever mNeedCallback holds.
                    disConnect(true);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // An interrupt normally comes from disConnect, so no second failure is
                    // reported here.
                    disConnect(false);
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Each read takes up to 2048 bytes. Bytes after the last end marker of a read are kept for the
     * next read, so a frame may come in several reads; 2048 bytes without an end marker are dropped.
     */
    private Runnable mReadRunnable = new Runnable() {
        int readPackLength = 2048;

        @Override
        public void run() {
            int length = 0;
            // Lives across reads and holds a partial frame until its end marker arrives.
            ByteBuffer byteBuffer = ByteBuffer.allocate(readPackLength);
            while (isReading) {
                if (mInputStream == null) {
                    LogUtils.i("connect--连接关闭9");
                    disConnect();
                    continue;
                }
                byte[] buffer = new byte[readPackLength];
                if (mInputStream != null) {
                    try {
                        // Blocks until data arrives, the peer closes (-1) or the socket is closed,
                        // which throws.
                        length = mInputStream.read(buffer);
                        LogUtils.i(TAG + " mReadRunnable length:" + length);
                        if (length == -1) {
                            LogUtils.i(TAG + " 断开TCP连接");
                            LogUtils.i("connect--连接关闭6");
                            disConnect();
                            return;
                        }
                        byte[] temp = new byte[length];
                        System.arraycopy(buffer, 0, temp, 0, length);
                        //刷新最后一次“心跳”时间
                        lastHeartJumpTime = System.currentTimeMillis();
                        LogUtils.logBytes("第一次读包数据",buffer);
                        for (int i = 0; i < temp.length; i++) {
                            if (!byteBuffer.hasRemaining()) {
                                byteBuffer.clear();
                            }
                            byteBuffer.put(temp[i]);
                            // A byte matching the last marker byte is checked backwards against
                            // the earlier marker bytes in the buffer, which may have come in the
                            // previous read.
                            if (temp[i] == SocketFrame.mEndValues[SocketFrame.mEndValues.length - 1]) {
                                //判断是否读到了完整的帧尾
                                boolean isEnd = byteBuffer.position() >= SocketFrame.mEndValues.length;
                                if (isEnd) {
                                    // Compares backwards from the byte just put; with a 2-byte
                                    // marker, j = 1 checks the byte at position - 2 against
                                    // mEndValues[0].
                                    for (int j = 1; j < SocketFrame.mEndValues.length; j++) {
                                        if (byteBuffer.get(byteBuffer.position() - 1 - j) != SocketFrame.mEndValues[SocketFrame.mEndValues.length - 1 - j]) {
                                            isEnd = false;
                                            break;
                                        }
                                    }
                                }
                                if (isEnd) {
                                    // The frame runs from the start of the buffer through the end
                                    // marker.
                                    byte[] rcvBuf = new byte[byteBuffer.position()];
                                    System.arraycopy(byteBuffer.array(), 0, rcvBuf, 0, rcvBuf.length);

                                    LogUtils.logBytes("socket读取的数据：",rcvBuf);
                                    // The next frame in this read starts after this end marker.
                                    byteBuffer.clear();

                                    SocketFrame frame = new SocketFrame();
                                    frame.setframe(rcvBuf);
                                    // Only frames with head TYPE_HEAD are used: the peer's device
                                    // type is adopted, TYPE_RESULT is delivered, type 4 closes the
                                    // connection and TYPE_XINTIAO is ignored.
                                    if (frame.getProtocolHead() == SocketFrame.TYPE_HEAD) {
                                        // The adopted type is used in later outgoing frames,
                                        // heartbeats included.
                                        mDeviceType = frame.getTypeDevice();
                                        LogUtils.i("接收数据："+frame.toString()+";接收的设备类型："+mDeviceType);
                                        if (frame.getMessageType() == SocketFrame.TYPE_RESULT) {
                                            //读取一包数据就回调一次；空数据也交给监听者（识别失败）
                                            LogUtils.e("读包数据：" + (frame.getMessageData() == null ? "" : new String(frame.getMessageData(), "utf-8")));
                                            onFrameCallback(frame);
                                        } else if (frame.getMessageType() == 4) {
                                            LogUtils.i("connect--连接关闭7");
                                            disConnect();
                                            return;
                                        } else if (frame.getMessageType() == SocketFrame.TYPE_XINTIAO) {
                                            LogUtils.i(" ");
                                        }
                                    }
                                }
                            }
                        }
                        // Any read with data counts as a sign of life, so the writer's idle count
                        // starts over.
                        count = 0;
                        lastHeartJumpTime = System.currentTimeMillis();
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.i(TAG + " mReadRunnable err:" + e.getMessage());
                        // A failed read (e.g. a reset) closes the connection; one closed by
                        // disConnect has already cleared isReading.
                        if (isReading) {
                            disConnect();
                        }
                    }
                } else {
                    LogUtils.i("connect--连接关闭8");
                    disConnect();
                }
            }
        }
    };

    /**
     * On a null output stream the connection is closed instead of throwing.
     */
    public void writeBytes(byte[] send) throws IOException {
        //向服务器发送消息
        if (mOutputStream != null) {
            LogUtils.i( TAG + "   TCP发送："+Arrays.toString(send)+"  长度："+send.length+"   mReadRunnable是否为空："+(mReadRunnable == null));
            mOutputStream.write(send);
        } else {
            LogUtils.i( TAG + " writeBytes mOutputStream null-------");
            LogUtils.i("connect--连接关闭5");
            disConnect();
        }
    }

    /**
     * Protocol type is 0x01 without data and 0x03 with data. The frame is only queued, and it is
     * dropped when 20 frames are already waiting.
     */
    public void sendMessage(byte type, byte[] data) {
        byte protocolType = data == null ? (byte) 0x01 : (byte) 0x03;
        // The type argument becomes the frame's message type, and the current mDeviceType is sent
        // with it.
        ByteBuffer sendBuffer = SocketFrame.getSendFrame(protocolType, (byte) 0x00, (byte) 0x01, (byte) 0x00, mDeviceType, type, data);
        sendByteBuffer2Server(sendBuffer);
    }

    public byte getDeviceType() {
        return mDeviceType;
    }

    /**
     * Four known uid values map to fixed types 0 to 3; any other uid uses the decoded devicetype.
     * If Byte.decode fails (outside -128..127 or not a number), the type stays unchanged.
     */
    public void setDeviceType(DeviceInfo deviceInfo) {
        String deviceName = deviceInfo.getUid();
        try {
            if (deviceName.equals("小恐龙")) {
                mDeviceType = 0x00;
            } else if (deviceName.equals("智绘龙")) {
                mDeviceType = 0x01;
            } else if (deviceName.equals("猫头鹰")) {
                mDeviceType = 0x02;
            } else if (deviceName.equals("萌贝吉")) {
                mDeviceType = 0x03;
            }else{
                // Byte.decode accepts decimal, 0x or # hex, and leading-0 octal forms.
                mDeviceType = Byte.decode(deviceInfo.getdevicetype());
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * onSocketStateChange runs on the thread that changed the state; callbackFrame runs on the
     * reader thread.
     */
    protected interface SocketListener {
        void onSocketStateChange(int state, boolean needCallback);

        void callbackFrame(SocketFrame frame);
    }
}
