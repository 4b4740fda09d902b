package cc.eldano.easyar.remotecamera;

/**
 * Connection state codes that SocketHelper reports as CONNECTING, CONNECT_SUCCESS and
 * CONNECT_FAILED.
 */
public interface StateListener {

    //初始化
    public final static int STATE_INIT = 1000;

    //正在连接
    public final static int STATE_CONNECTING = 1001;

    //发现设备
    public final static int STATE_FOUND_DEVICE = 1002;

    //正在搜索设备
    public final static int STATE_SEARCHING = 1003;

    //连接失败（包括断开连接了）
    public final static int STATE_CONNECT_FAILED = 1004;

    //连接成功
    public final static int STATE_CONNECT_SUCCESS = 1005;

    //停止搜索
    public final static int STATE_FOUND_FINISH = 1007;

    //状态变化回调
    public abstract void onStateChange(int state, boolean needCallback);


}
