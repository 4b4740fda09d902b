/*
 * Searches for remote camera devices, lists them and connects to one, then moves on to
 * MainActivity. onCreate starts DeviceService and a scan. Each scan result arrives through a
 * callback and is passed to mHandler as a message, which adds new devices to infos and shows the
 * list. Connection progress comes from mStateListener, registered only between onResume and
 * onPause, which switches between the searching, found, failed and connecting views and opens the
 * main screen on success. infos is shared by the handler, the listener, DeviceAdapter and the
 * rescan buttons.
 */
package cc.eldano.rtv.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.eldano.easyar.WebArManager;
import cc.eldano.easyar.remotecamera.RemoteCamera;
import cc.eldano.easyar.remotecamera.StateListener;
import cc.eldano.easyar.remotecamera.bean.DeviceInfo;
import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.device.service.DeviceService;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备界面
 */
public class ConnectActivity extends BaseActivity {
    /**
     * Bound views stay null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * before that.
     */
    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.btn_research)
    Button btnResearch;
    @BindView(R.id.rl_searching)
    RelativeLayout rlSearching;
    @BindView(R.id.bt_refresh)
    Button btRefresh;
    @BindView(R.id.bt_jump)
    Button btJump;
    @BindView(R.id.im_progress)
    ImageView imProgress;

    /**
     * Devices in order of arrival. It backs DeviceAdapter, and is cleared before each rescan and
     * when a search ends empty.
     */
    List<DeviceInfo> infos = new ArrayList<>();
    DeviceAdapter deviceAdapter;
    Animation mRotateAnim;

    /**
     * Skip button: stops DeviceService and goes to the main screen without connecting to any
     * device.
     */
    @OnClick(R.id.bt_jump)
    public void jump() {
        stopService(new Intent(mContext, DeviceService.class));
        toMain();
    }

    public void toMain() {
        Intent main = new Intent(mContext, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityUtils.startActivity(main);
        // Finishing removes this screen from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    /**
     * 正在连接中
     */
    private void showConnecting() {
        rlSearching.setVisibility(View.VISIBLE);
        btnResearch.setVisibility(View.GONE);
        btRefresh.setVisibility(View.GONE);
        rvDevice.setVisibility(View.GONE);
        getFocus(btJump);
    }

    /**
     * 未发现设备
     */
    private void showFoundFailed() {
        // Clearing here means a later scan starts from an empty list even if the user never
        // pressed refresh.
        infos.clear();
        rlSearching.setVisibility(View.GONE);
        btnResearch.setVisibility(View.VISIBLE);
        btRefresh.setVisibility(View.GONE);
        rvDevice.setVisibility(View.GONE);
        getFocus(btnResearch);
        // The tip plays only while this activity is the top one, so a state change that arrives
        // while another screen is shown stays silent.
        if (ActivityUtils.getTopActivity() instanceof ConnectActivity) {
            SoundManager.getInstance().playSound(R.raw.tip_device_found_fail);
        }
    }

    /**
     * 显示查找到的设备
     */
    private void showFoundDevices() {
        rlSearching.setVisibility(View.GONE);
        btnResearch.setVisibility(View.GONE);
        btRefresh.setVisibility(View.VISIBLE);
        rvDevice.setVisibility(View.VISIBLE);
        // notifyDataSetChanged rebinds every item, so each newly found device redraws the whole
        // row and moves focus back to item 0.
        deviceAdapter.notifyDataSetChanged();

        if (ActivityUtils.getTopActivity() instanceof ConnectActivity) {
            SoundManager.getInstance().playSound(R.raw.tip_device_found);
        }
    }

    /**
     * 开始查找设备
     */
    private void showSearching() {
        rlSearching.setVisibility(View.VISIBLE);
        // The rotation animation is loaded once and reused by every later search.
        if (mRotateAnim == null) {
            mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_round);
            mRotateAnim.setInterpolator(new LinearInterpolator());
        }
        imProgress.startAnimation(mRotateAnim);
        btnResearch.setVisibility(View.GONE);
        rvDevice.setVisibility(View.GONE);
        getFocus(btJump);
    }

    @OnClick(R.id.bt_refresh)
    public void refreshDevice() {
        // Old results are dropped before the new scan so devices that have gone away are not shown
        // again.
        infos.clear();
        showConnecting();
        scanDevices();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        ButterKnife.bind(this);
        // DeviceService runs for as long as this screen does; jump and exit stop it.
        startService(new Intent(mContext, DeviceService.class));
        initListView();
        // The scan starts after initListView, so deviceAdapter already exists when the first
        // result reaches showFoundDevices.
        scanDevices();
    }

    private void initListView() {
        deviceAdapter = new DeviceAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDevice.setLayoutManager(layoutManager);
        rvDevice.setAdapter(deviceAdapter);
    }

    private void scanDevices() {
        // Results are not handled inside the callback. Each one is wrapped in a message for
        // mHandler, so infos and the views change only in handleMessage.
        WebArManager.getInstance().scanDevice(new RemoteCamera.DeviceCheckCallback() {
            @Override
            public void onFound(int flag, DeviceInfo info) {
                Message message = Message.obtain();
                message.what = MSG_WHAT_DEVICE_FOUND;
                message.arg1 = flag;
                message.obj = info;
                mHandler.sendMessage(message);
            }
        }, 3000);
    }

    /**
     * 添加查找到设备的handler
     */
    private final static int MSG_WHAT_DEVICE_FOUND = 2001;
    /**
     * A Handler built without a Looper uses the Looper of the thread that creates it. Here that is
     * the thread constructing the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only results whose flag is 0 are used. Other flags are dropped without logging.
            if (msg.what == MSG_WHAT_DEVICE_FOUND && msg.arg1 == 0) {
                DeviceInfo info = (DeviceInfo) msg.obj;
                LogUtils.i(TAG + "  发现设备：" + info);
                // The duplicate check relies on DeviceInfo equality, so a device reported twice
                // appears once. Each new device calls showFoundDevices again, which replays the
                // found sound.
                if (info != null && !infos.contains(info)) {
                    LogUtils.i(TAG + "  添加设备：" + info);
                    infos.add(info);
                    showFoundDevices();
                }
            }
        }
    };

    StateListener mStateListener = new StateListener() {
        @Override
        public void onStateChange(int code, boolean needCallback) {
            LogUtils.i("ConnectActivity:  状态改变：" + code);
            switch (code) {
                case StateListener.STATE_CONNECTING:
                    showConnecting();
                    break;
                case StateListener.STATE_FOUND_DEVICE:
                    showFoundDevices();
                    break;
                case StateListener.STATE_SEARCHING:// 正在查找设备
                    showSearching();
                    SoundManager.getInstance().playSound(R.raw.tip_device_search);
                    break;
                case StateListener.STATE_FOUND_FINISH:// 完成查找设备
                    // No device shows the failure view and one device connects at once. With two
                    // or more nothing happens here and the user picks from the list.
                    if (infos.size() == 0) {
                        showFoundFailed();
                    } else if (infos.size() == 1) {
                        connectDevice(infos.get(0));
                    }
                    break;
                case StateListener.STATE_CONNECT_SUCCESS:// 连接设备成功
                    LogUtils.i("连接成功");
                    toMain();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered under TAG, the key onPause uses to unregister, so state changes are seen only
        // while this screen is resumed.
        WebArManager.getInstance().registStateListener(TAG, mStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebArManager.getInstance().unRegistStateListener(TAG);
        LogUtils.i("ConnectActivity-->onPause");
        SoundManager.getInstance().stop();
    }

    @OnClick({R.id.btn_research})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_research:
                infos.clear();
                scanDevices();
                break;
        }
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            LogUtils.i("设备信息：" + infos + "；坐标：" + position);
            // Focus goes to the first item's name whenever position 0 is bound, including after
            // every notifyDataSetChanged.
            if (position == 0) {
                getFocus(holder.deviceName);
            }

            // Label is the uid plus the last four characters of the MAC after its colons are
            // removed. For example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then "EEFF", shown
            // as "uid:EEFF". The MAC must have at least four characters left for substring to
            // work.
            String uid = infos.get(position).getUid();
            String mac = infos.get(position).getMac().replace(":", "");
            mac = mac.substring(mac.length() - 4);

            LogUtils.i("设备信息：uid=" + uid + ";mac=" + mac);
            holder.deviceName.setText(uid + ":" + mac);
            holder.deviceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connects to the entry at the position this holder was bound with.
                    connectDevice(infos.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView deviceName;

            public Holder(View itemView) {
                super(itemView);
                deviceName = itemView.findViewById(R.id.tv_device_name);
            }
        }

    }

    public void connectDevice(DeviceInfo info) {
        LogUtils.i("ConnectActivity:连接设备");
        // setDeviceType is called with the same info before connectDevice. Success is not returned
        // here; it arrives later as STATE_CONNECT_SUCCESS through mStateListener.
        WebArManager.getInstance().setDeviceType(info);
        WebArManager.getInstance().connectDevice(info);
    }

    private void getFocus(View view) {
        LogUtils.i("获取焦点的view：" + view.getId());
        // Focus is requested both normally and in touch mode, so the view takes it whichever mode
        // the window is in.
        view.setFocusable(true);
        view.requestFocus();//获取焦点 不设置的话无法获取焦点
        view.setFocusableInTouchMode(true);
        view.requestFocusFromTouch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here and quits the app instead of returning to an earlier screen.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        SoundManager.getInstance().stop();
        stopService(new Intent(mContext, DeviceService.class));
        ActivityUtils.finishAllActivities();
        // System.exit ends the process once sound, service and activities are stopped, so nothing
        // after it runs.
        System.exit(0);
    }

}
