/*
 * Shows a network tip dialog. The text comes from EXTRA_MSG when given. Otherwise it follows the
 * network: no connection and a mobile connection each get their own message, and any other
 * connected network closes the dialog at once. A connectivity receiver repeats this check while
 * the dialog is in front. It is registered in onCreate, dropped on every pause and registered
 * again on resume if the dialog is still needed.
 */
package cc.eldano.rtv.device.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.eldano.rtv.R;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.LogUtils;

/**
 * 网络连接断开对话框界面
 */
public class NetDialogActivity extends Activity {

    /**
     * Intent extra for a custom tip. Absent or empty means the text is chosen from the network
     * state.
     */
    public static final String EXTRA_MSG = "extra_msg";

    @BindView(R.id.tv_net_tips)
    TextView tvNetTips;

    private NetworkChangeReceiver networkChangeReceiver;
    private IntentFilter intentFilter;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("NetDialogActivity-->onCreate");
        // This class extends Activity directly, so mContext is set here before NetUtils uses it.
        mContext = this;
        setContentView(R.layout.activity_device_net_dialog);
        ButterKnife.bind(this);

        String msg = getIntent().getStringExtra(EXTRA_MSG);
        if (TextUtils.isEmpty(msg)) {
            if (!NetUtils.checkNetWork(mContext)) {
                tvNetTips.setText(R.string.msg_net_error);
            } else if (NetUtils.isMobile(mContext)) {
                tvNetTips.setText(R.string.msg_no_lan_net);
            } else {
                // The early return skips registering the receiver and playing the tip, because the
                // dialog is closing.
                finish();
                return;
            }
        } else {
            tvNetTips.setText(msg);
        }

        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        // Registered here, so the first onResume finds networkChangeReceiver non-null and does not
        // register a second one.
        registerReceiver(networkChangeReceiver, intentFilter);

        // The Wi-Fi disconnection tip plays once per creation. onPause stops it.
        SoundManager.getInstance().playSound(R.raw.tip_state_wifi_disconnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog closes on return if a non-mobile network is connected; otherwise it follows
        // the network again.
        if (NetUtils.checkNetWork(mContext) && !NetUtils.isMobile(mContext)) {
            finish();
        } else if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is unregistered on pause and then nulled; onResume registers a new one.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        SoundManager.getInstance().stop();
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each connectivity broadcast and ignores EXTRA_MSG, so a custom message is
            // replaced as soon as the network changes to none or mobile.
            if (!NetUtils.checkNetWork(mContext)) {// 无网络连接
                tvNetTips.setText(R.string.msg_net_error);
            } else if (NetUtils.isMobile(mContext)) { // 连接的移动网络
                tvNetTips.setText(R.string.msg_no_lan_net);
            } else { // 连接wifi或有线
                finish();
            }
        }
    }
}
