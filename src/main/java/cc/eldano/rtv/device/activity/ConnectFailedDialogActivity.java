/*
 * Shows the dialog for a dropped device connection. Its search button cancels any loading in
 * BookManager, then opens ConnectActivity and finishes the activities that ActivityUtils tracks.
 * Each resume schedules the disconnection tip 1500 ms later and each pause cancels it, so the tip
 * plays only if the dialog stays in front that long. Sound is stopped on destroy.
 */
package cc.eldano.rtv.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;

/**
 * 设备连接断开对话框界面
 */
public class ConnectFailedDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect_error_dialog);
        ButterKnife.bind(this);

    }
    @OnClick({R.id.btn_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                LogUtils.i("执行了重新连接");
                // cancleConnet is called only while BookManager reports loading. Otherwise the
                // dialog goes straight to the connect screen.
                if (BookManager.getInstance().getIsloading()) {
                    BookManager.getInstance().cancleConnet();
                }
                gotoConnectAcitity();
                break;
        }
    }

    private void gotoConnectAcitity() {
        startActivity(new Intent(mContext, ConnectActivity.class));
        ActivityUtils.finishAllActivities();
    }

    Runnable disConnectionRun = new Runnable() {
        @Override
        public void run() {
            SoundManager.getInstance().playSound(R.raw.tip_state_device_disconnection);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("ConnectFailedDialogActivity-->onResume");
        // postDelayed takes milliseconds. The tip is queued on every resume, and onPause cancels
        // it.
        mHandler.postDelayed(disConnectionRun, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("ConnectFailedDialogActivity-->onPause");
        // Removing the callback stops a tip that is still pending from playing after the dialog
        // has left the foreground.
        mHandler.removeCallbacks(disConnectionRun);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().stop();
    }
}
