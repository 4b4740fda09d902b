/*
 * Uses a MyUnityPlayer as the whole content view and passes lifecycle, low-memory, configuration
 * and focus events on to it. Recognition is on only while the screen is resumed, and each resume
 * hands the current target name to Unity through U3DBridge. Back goes through backToDownload; the
 * D-pad keys, OK and Enter are passed to U3DBridge.onKey and consumed, and other keys get the
 * default handling.
 */
package cc.eldano.rtv.u3d;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.device.BookManager;

/**
 * Unity界面：内容为MyUnityPlayer，识别结果和遥控器方向/OK键经U3DBridge交给Unity，返回键回下载界面
 */
public class UnityPlayerActivity extends BaseActivity {

    protected MyUnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new MyUnityPlayer(this);
        setContentView(mUnityPlayer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        BookManager.getInstance().setIsRecognt(true);
        // The target that opened this screen was recognised before Unity ran, so it is handed over
        // here; later targets reach Unity through BookManager.
        String targetName = BookManager.getInstance().getCurTargetName();
        // Null when no target has been recorded, in which case nothing is sent.
        if (targetName != null) {
            U3DBridge.onTrack(targetName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        BookManager.getInstance().setIsRecognt(false);
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backToDownload();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only the key code is sent. Key-down auto-repeats also arrive here, so a held key
                // is sent repeatedly.
                U3DBridge.onKey(keyCode);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
