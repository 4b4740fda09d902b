/*
 * Finds a remote camera on the local Wi-Fi by sending a UDP query to the subnet broadcast address
 * and parsing its reply. It then connects to the camera through SocketHelper and passes frames and
 * connection state on to the registered listeners. init creates one shared instance, and
 * getInstance returns it. Each discovery round runs two pool tasks: one listens on a fresh
 * DatagramSocket and hands each reply to a callback, and the other sends the query on port 8192. A
 * found device is stored in mDevice, which connect tries first before it searches again.
 */
package cc.eldano.easyar.remotecamera;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.format.Formatter;

import cc.eldano.easyar.remotecamera.bean.DeviceInfo;
import cc.eldano.easyar.remotecamera.bean.SocketFrame;
import cc.eldano.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Context and listeners live in the single shared instance, so every caller sees the same
 * frameListener, stateListener and mDevice.
 */
public class RemoteCamera {

    private static final String TAG = "RemoteCamera";

    private static RemoteCamera instance;

    /**
     * Both listeners are read on pool threads when SocketHelper or discovery calls back. A null
     * listener means events are dropped without error.
     */
    private CameraFrameListener frameListener;
    private StateListener stateListener;
    SocketHelper mSocketHelper;

    Context mContext;

    private final int PORT = 8192;
    private final String UDP_IP = "224.0.0.1";
    private final String UDP_BROCAST_MSG = "RTV,Get IP Address!";
    private final int CONNECT_TIMEOUT_COUNT=10;
    private ExecutorService sTheadExecutor;

    /**
     * Holds the last device parsed from a valid reply. It is written both by isDeviceExist and by
     * the callback in connect, and connect reuses it for a direct connection attempt.
     */
    private DeviceInfo mDevice;

    /**
     * Registers a single SocketHelper callback that forwards frames to frameListener and state
     * changes to stateListener, so listeners set later still receive events.
     */
    private RemoteCamera(Context context) {
        mContext = context;
        mSocketHelper = new SocketHelper();
        mSocketHelper.registCallback(new SocketHelper.SocketListener() {
            @Override
            public void callbackFrame(SocketFrame frame) {
                if(frameListener!=null){
                    frameListener.onFrame(frame);
                }
            }

            @Override
            public void onSocketStateChange(int state,boolean needCallback) {
                LogUtils.i("Remote-->onSocketStateChange");
                callbackState(state,needCallback);
            }
        });

        // The cached pool gives each discovery, listen, send and connect task its own thread, so
        // the sleeps in connect and scanDevice do not block one another.
        sTheadExecutor= Executors.newCachedThreadPool();

    }

    private void callbackState(int state,boolean needCallback){
        if (stateListener != null) {
            LogUtils.i("连接状态回调");
            stateListener.onStateChange(state,needCallback);
        }
    }

    /**
     * Only the first call builds the instance. Later calls return it and ignore their context
     * argument.
     */
    public static RemoteCamera init(Context context) {
        if (instance == null) {
            instance = new RemoteCamera(context);
        }
        return instance;
    }

    /**
     * Throws instead of creating an instance, because construction needs the Context that only
     * init receives.
     */
    public static RemoteCamera getInstance() {
        if (instance == null) {
            throw new RuntimeException("请先调用初始化");
        }
        return instance;
    }

    /**
     *
     * @param timeout 超时时间
     */
    public void isDeviceExist(final DeviceCheckCallback listener, final int timeout) {
        brocastSend(UDP_BROCAST_MSG, new MulticastSendCallback() {
            @Override
            public void callbackMsg(String msg) {
                if (msg != null) {
                    LogUtils.i("返回的广播：" + msg);
                    // Fields are read by position. For example, a reply of eleven fields keeps the
                    // first ten and ignores the rest, while nine fields are rejected.
                    String[] values = msg.split("@");
                    if (values.length >= 10) {
                        DeviceInfo d = new DeviceInfo();
                        d.setUid(values[0]);
                        d.setIp(values[1]);
                        d.setNetmask(values[2]);
                        d.setGateway(values[3]);
                        d.setDns1(values[4]);
                        d.setDns2(values[5]);
                        d.setMac(values[6]);
                        d.setVersions(values[7]);
                        d.setStatus(values[8]);
                        d.setdevicetype(values[9]);
                        mDevice = d;
                        if (listener != null) {
                            listener.onFound(DeviceCheckCallback.STATE_FOUND, d);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFound(DeviceCheckCallback.STATE_FAILED, null);
                        }
                        LogUtils.i("RemoteCamera   回复数据格式不对");
                    }
                } else {
                    if (listener != null) {
                        listener.onFound(DeviceCheckCallback.STATE_FAILED, null);
                    }
                    LogUtils.i("RemoteCamera   未收到组播回复");
                }
            }
        }, timeout);

    }

    /**
     * Set from the reply callback on a listening thread and read by the search loop in connect, so
     * a find stops later rounds from broadcasting again.
     */
    boolean isFoundDevice =  false;
    /**
     * Returns at once and does all work on the pool. If the socket is already connected, nothing
     * else happens.
     */
    public void connect(){

            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(mSocketHelper.isSocketConnected()){
                        LogUtils.i("连接已存在");
                        return;
                    }
                    // The known device gets a direct connect attempt, but the search loop below
                    // still runs, because the attempt is queued and its result is not awaited.
                    if(mDevice!=null) {
                        connectDevice(mDevice);
                    }
                    isFoundDevice = false;
                    // Up to 10 rounds, each a 5000 ms listen window plus a 6000 ms sleep, so about
                    // 60 s before giving up with STATE_FOUND_FINISH. Once a device is found, the
                    // remaining rounds pass without sleeping.
                    for (int i = 0; i < CONNECT_TIMEOUT_COUNT;i++) {
                        if(!isFoundDevice) {
                            callbackState(StateListener.STATE_SEARCHING,false);
                            isDeviceExist(new DeviceCheckCallback() {
                                @Override
                                public void onFound(int code,DeviceInfo deviceInfo) {
                                    if(code == DeviceCheckCallback.STATE_FOUND) {
                                        isFoundDevice = true;
                                        mDevice = deviceInfo;
                                        // Brief pause before connecting to the device that just
                                        // answered, on the listening thread that delivered its
                                        // reply.
                                        SystemClock.sleep(200);
                                        connectDevice(mDevice);
                                    }else {
                                        // Each malformed reply reports STATE_FOUND_FINISH here,
                                        // even though the loop may keep searching afterwards.
                                        callbackState(StateListener.STATE_FOUND_FINISH, false);
                                    }
                                }
                            }, 5000);
                            SystemClock.sleep(6000);
                        }
                    }
                    if (!isFoundDevice) {
                        callbackState(StateListener.STATE_FOUND_FINISH, false);
                    }

                }
            });
    }

    /**
     *
     * @param timeout 超时时间
     */
    public void scanDevice(final DeviceCheckCallback listener, final int timeout){
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Rounds grow with timeout and each waits timeout ms: timeout 5000 gives
                // 5000/2000+1 = 3 rounds, about 15 s, before STATE_FOUND_FINISH is reported.
                int count = timeout/2000+1;
                callbackState(StateListener.STATE_SEARCHING,false);
                // Rounds do not overlap, because the sleep matches the listen window that
                // isDeviceExist opens.
                for (int i = 0;i < count; i++){
                    isDeviceExist(listener,timeout);
                    SystemClock.sleep(timeout);
                }
                callbackState(StateListener.STATE_FOUND_FINISH,false);
            }
        });
    }

    /**
     * Passes the device to SocketHelper before connecting, so the socket knows which device type
     * it talks to.
     */
    public void setDeviceType(DeviceInfo device){
        LogUtils.i("RemoteCamera:连接设备");
        mSocketHelper.setDeviceType(device);

    }

    public void connectDevice(final DeviceInfo device){
        // Runs on the pool; STATE_CONNECT_SUCCESS is reported only if the socket reports connected
        // right after connect returns, otherwise nothing is reported here.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                setDeviceType(device);
                // Connects to the reply's IP address on the fixed port DeviceInfo.socketport.
                mSocketHelper.connect(device.getIp(),DeviceInfo.socketport,true);
                if(mSocketHelper.isSocketConnected()){
                    callbackState(StateListener.STATE_CONNECT_SUCCESS,false);
                }

            }
        });
    }

    private void multicastSend(final String msg, final MulticastSendCallback listener, final int timeout) {
        final InetAddress adds ;
        try {
            adds = InetAddress.getByName(UDP_IP);
            // If socket creation, group lookup or joining fails, the catch below reports a single
            // null message so the caller still gets a failure.
            final MulticastSocket multicastSocket = new MulticastSocket();
            multicastSocket.joinGroup(adds);
            multicastSocket.setLoopbackMode(false);
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> list = UDPUtils.listenMulticast(mContext, multicastSocket, timeout);
                    LogUtils.i("RemoteCamera   组播回复内容："+list);
                    if (listener != null) {
                        for (String msg:list
                                ) {
                            listener.callbackMsg(msg);
                        }
                    }
                    multicastSocket.close();
                    multicastSocket.disconnect();
                }
            });

            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.i("RemoteCamera   发送组播内容："+msg);
                        if (!multicastSocket.isClosed()) {
                            DatagramPacket datagramPacket = new DatagramPacket(msg.getBytes(), msg.length(), adds, PORT);
                            // A TTL of 5 lets the query pass up to five router hops.
                            multicastSocket.setTimeToLive(5);
                            multicastSocket.send(datagramPacket);
                        }
                    } catch (IOException e1) {
                        LogUtils.i("RemoteCamera  发送异常："+e1.toString());
                        e1.printStackTrace();
                    }

                }
            });
        } catch (Exception e1) {
            if (listener != null) {
                listener.callbackMsg(null);
            }
            e1.printStackTrace();
        }

    }

    /**
     * Builds the broadcast address from the Wi-Fi IP that WifiManager reports, then runs the
     * listener and the sender as separate pool tasks on one socket.
     */
    private void brocastSend(final String msg, final MulticastSendCallback listener, final int timeout) {

        try {
            WifiInfo info = ((WifiManager)mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            int ip = info.getIpAddress();
            // set the highest byte of the address to 255 to get the broadcast address
            int br = 255<<24;
            ip = ip|br;
            // The unbound-constructor socket gets an ephemeral local port right away, so replies
            // to the query are buffered even if the listening task starts after the send.
            final DatagramSocket theSocket = new DatagramSocket();//建立socket

            final InetAddress server = InetAddress.getByName(Formatter.formatIpAddress(ip));




            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    List<String> list = null;
                    try {
                        // Blocks for up to timeout ms collecting replies, then closes the socket.
                        // A send task that runs after that point finds the socket closed and only
                        // logs.
                        list = UDPUtils.listenBrocast(mContext, theSocket, timeout);
                        LogUtils.i("RemoteCamera   组播回复内容："+list);
                        if (listener != null) {
                            for (String msg:list
                                    ) {
                                listener.callbackMsg(msg);
                            }
                        }
                        theSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Guards against sending on a socket that the listening task has already
                        // closed after its window ended.
                        if (!theSocket.isClosed()) {
                            LogUtils.i("RemoteCamera   发送组播内容："+msg);
                            DatagramPacket datagramPacket = new DatagramPacket(msg.getBytes(), msg.length(), server, PORT);
                            theSocket.send(datagramPacket);
                        } else {
                            LogUtils.e("组播发送异常，socket已关闭");
                        }
                    } catch (IOException e1) {
                        LogUtils.i("RemoteCamera  发送异常："+e1.toString());
                        e1.printStackTrace();
                    }

                }
            });
        } catch (Exception e1) {
            if (listener != null) {
                listener.callbackMsg(null);
            }
            e1.printStackTrace();
        }
    }

    /**
     * A call with no argument counts as a manual disconnect and passes true to SocketHelper.
     */
    public void disconnect(){
        disconnect(true);
    }

    /**
     * manual is passed unchanged to SocketHelper.disConnect, which decides how a user-requested
     * close differs from any other close.
     */
    public void disconnect(boolean manual){
        LogUtils.i("connect--连接关闭10");
        mSocketHelper.disConnect(manual);
    }

    public CameraFrameListener getFrameListener() {
        return frameListener;
    }

    public void setFrameListener(CameraFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Forwards a message ID and payload to SocketHelper. It goes through only if a connection
     * exists there.
     */
    public void sendMessage(byte messageId,byte[] data){
        mSocketHelper.sendMessage(messageId,data);
    }

    public boolean isSocketConnected(){
        return mSocketHelper.isSocketConnected();
    }

    public byte getDeviceType() {
        return mSocketHelper.getDeviceType();
    }

    /**
     * Result codes passed to onFound: STATE_FOUND comes with the parsed device, and STATE_FAILED
     * comes with null.
     */
    public interface DeviceCheckCallback{
        int STATE_FOUND = 0x00;
        int STATE_FAILED = 0x01;

        void onFound(int code,DeviceInfo deviceInfo);
    }



    /**
     * Receives each raw reply string, or null once if the socket could not be set up.
     */
    interface MulticastSendCallback {
        void callbackMsg(String msg);
    }
}
