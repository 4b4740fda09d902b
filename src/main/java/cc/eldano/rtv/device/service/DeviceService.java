/*
 * A background service that watches the AR engine's connection state through WebArManager and
 * opens ConnectFailedDialogActivity when that state becomes connect-failed. On create it registers
 * a state listener and an app foreground/background listener, both keyed by TAG. Going to the
 * background or destroying the service unregisters the state listener and disposes the engine, and
 * returning to the foreground registers the listener again. lastState makes a repeated state be
 * handled once. onBind returns null, so the service is only started, never bound.
 */
package cc.eldano.rtv.device.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cc.eldano.easyar.WebArManager;
import cc.eldano.easyar.remotecamera.StateListener;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectFailedDialogActivity;
import cc.eldano.rtv.look.ui.LookActivity;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.Utils;

/**
 * 监听AR连接状态的Service
 */
public class DeviceService extends Service {
    /**
     * The class name serves as the key for both registrations; unRegistStateListener and
     * removeListener must be given the same key.
     */
    private final String TAG = this.getClass().getName();
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        LogUtils.i(TAG+"  启动服务");
        //注册AR引擎状态监听
        WebArManager.getInstance().registStateListener(TAG, mStateListener);
        //增加全局生命周期监听
        Utils.getActivityLifecycle().addListener(TAG, mAppStatusListener);
    }

    Utils.OnAppStatusChangedListener mAppStatusListener = new Utils.OnAppStatusChangedListener() {
        @Override
        public void onForeground() {
            // The state is read only for the log line.
            int state = WebArManager.getInstance().getState();
            WebArManager.getInstance().registStateListener(TAG, mStateListener);
            LogUtils.i(TAG + "   App呈现：" + state);
        }

        @Override
        public void onBackground() {
            LogUtils.i(TAG + "   App退到后台：");
            disConnect();
        }
    };


    /**
     * Stays -1 until a state is handled, and disConnect does not reset it, so after a reconnect
     * the same failure state is handled again only if isShowDialog is true.
     */
    int lastState = -1;
    private StateListener mStateListener = new StateListener() {
        @Override
        public void onStateChange(int state, boolean isShowDialog) {
            LogUtils.i(TAG + "   状态改变：" + state + ";是否需要弹窗：" + isShowDialog);
            //同一状态只处理一次，除非要求弹窗
            if (state != lastState || isShowDialog) {
                LogUtils.i(TAG + "  当前状态：" + state);
                lastState = state;
                if (state == StateListener.STATE_CONNECT_FAILED) {//连接失败
                    // Tells BookManager whether the failure happened while LookActivity was on
                    // top.
                    if (ActivityUtils.getTopActivity() instanceof LookActivity) {
                        BookManager.getInstance().setLookToConnectFail(true);
                    } else {
                        BookManager.getInstance().setLookToConnectFail(false);
                    }

                    // Skips starting another dialog when one is already in front, so failures do
                    // not stack copies.
                    if (!(ActivityUtils.getTopActivity() instanceof ConnectFailedDialogActivity))
                        showStateDialogActivity();
                }
            }
        }
    };


    private void showStateDialogActivity() {
        LogUtils.i(TAG+"连接失败");
        Intent intent=new Intent(mContext,ConnectFailedDialogActivity.class);
        // A Service context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG + "  销毁服务");
        disConnect();
        //移除全局生命周期监听
        Utils.getActivityLifecycle().removeListener(TAG);
        super.onDestroy();
    }

    /**
     * Used both on going to the background and on destroy; only the foreground callback registers
     * the listener again.
     */
    private void disConnect() {
        LogUtils.i(TAG + "  注销监听");
        WebArManager.getInstance().unRegistStateListener(TAG);
        WebArManager.getInstance().dispose();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
