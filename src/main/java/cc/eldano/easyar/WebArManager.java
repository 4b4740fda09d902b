/*
 * Wraps the RemoteCamera created in init and turns its state changes and recognition frames into
 * calls to listeners registered by string key. Both camera callbacks post to a main-looper
 * Handler, so all dispatch, and every write of mState, happens on the main thread. Frame data is
 * decoded as a target name, and an empty name becomes onFailed. Each listener map is locked on
 * itself for put, remove and copy, and dispatch loops over a copy. init must run before
 * getInstance; the remaining public methods hand straight through to the camera.
 */
package cc.eldano.easyar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.eldano.easyar.remotecamera.CameraFrameListener;
import cc.eldano.easyar.remotecamera.RemoteCamera;
import cc.eldano.easyar.remotecamera.StateListener;
import cc.eldano.easyar.remotecamera.bean.DeviceInfo;
import cc.eldano.easyar.remotecamera.bean.SocketFrame;
import cc.eldano.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AR引擎门面：包装 RemoteCamera，按 key 管理状态监听和识别监听。
 * RemoteCamera 在线程池里回调，这里统一切到主线程再分发。
 */
public class WebArManager {

    /**
     * Set once by init; getInstance throws until then.
     */
    private static WebArManager instance;

    private final RemoteCamera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap calls listeners in the order their keys were first put. Putting a key again
     * replaces its listener but keeps its place.
     */
    private final Map<String, StateListener> mStateListeners = new LinkedHashMap<>();
    private final Map<String, TrackerListener> mTrackerListeners = new LinkedHashMap<>();
    /**
     * Starts at STATE_INIT, so a first STATE_INIT report without needCallback is dropped by
     * dispatchState.
     */
    private int mState = StateListener.STATE_INIT;

    private WebArManager(Context context) {
        mCamera = RemoteCamera.init(context);
        mCamera.setStateListener(new StateListener() {
            @Override
            public void onStateChange(final int state, final boolean needCallback) {
                // The camera reports from its pool threads, and listeners touch views, so every
                // state is re-posted to the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchState(state, needCallback);
                    }
                });
            }
        });
        mCamera.setFrameListener(new CameraFrameListener() {
            @Override
            public void onFrame(SocketFrame frame) {
                // 识别帧的数据是目标名（UTF-8），空数据表示未识别到
                byte[] data = frame.getMessageData();
                // Null data and whitespace-only data both become "" and are treated as not
                // recognised. For example, bytes "book_3\n" give "book_3".
                final String name = data == null ? "" : new String(data, StandardCharsets.UTF_8).trim();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every listener in the snapshot gets the same name, decoded once on the
                        // camera thread.
                        for (TrackerListener l : copy(mTrackerListeners)) {
                            if (name.isEmpty()) l.onFailed();
                            else l.onTracked(name);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls are
     * ignored, whatever Context they pass.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new WebArManager(context);
        }
    }

    public static WebArManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("请先调用初始化");
        }
        return instance;
    }

    /**
     * A repeat of the last state is passed on only when it asks for a callback: SocketHelper
     * reports STATE_CONNECT_SUCCESS itself and RemoteCamera then reports it again without, which
     * would open the next screen twice.
     */
    private void dispatchState(int state, boolean needCallback) {
        // For example, when the same state arrives twice, the second is dropped if needCallback is
        // false and dispatched again if it is true.
        if (state == mState && !needCallback) {
            return;
        }
        mState = state;
        LogUtils.i("WebArManager 状态：" + state);
        for (StateListener l : copy(mStateListeners)) {
            l.onStateChange(state, needCallback);
        }
    }

    /**
     * Copies under the same lock that register and unregister take, so the loop runs unlocked and
     * a listener may add or remove keys while it is being called.
     */
    private <T> List<T> copy(Map<String, T> map) {
        synchronized (map) {
            return new ArrayList<>(map.values());
        }
    }

    public void registStateListener(String key, StateListener listener) {
        synchronized (mStateListeners) {
            mStateListeners.put(key, listener);
        }
    }

    public void unRegistStateListener(String key) {
        synchronized (mStateListeners) {
            mStateListeners.remove(key);
        }
    }

    public void registTrackerListener(String key, TrackerListener listener) {
        synchronized (mTrackerListeners) {
            mTrackerListeners.put(key, listener);
        }
    }

    public void unRegistTrackerListener(String key) {
        synchronized (mTrackerListeners) {
            mTrackerListeners.remove(key);
        }
    }

    /** 搜索设备，callback 在线程池里调用 */
    public void scanDevice(RemoteCamera.DeviceCheckCallback callback, int timeout) {
        mCamera.scanDevice(callback, timeout);
    }

    public void setDeviceType(DeviceInfo info) {
        mCamera.setDeviceType(info);
    }

    public void connectDevice(DeviceInfo info) {
        mCamera.connectDevice(info);
    }

    /** 断开连接，remind 为 true 时回调 STATE_CONNECT_FAILED */
    public void disconnect(boolean remind) {
        mCamera.disconnect(remind);
    }

    /** 释放连接，不回调 */
    public void dispose() {
        // Same as disconnect(false).
        mCamera.disconnect(false);
    }

    /** 最近一次分发的状态 */
    public int getState() {
        // Updated only when the posted dispatch runs, so it lags the camera until then; dropped
        // repeats leave it unchanged.
        return mState;
    }

    public void sendMessage(byte type, byte[] data) {
        mCamera.sendMessage(type, data);
    }

    public boolean isSocketConnected() {
        return mCamera.isSocketConnected();
    }

    public byte getDeviceType() {
        return mCamera.getDeviceType();
    }
}
