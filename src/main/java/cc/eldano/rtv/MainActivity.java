/*
 * Home screen operated mostly by remote-control keys. itmeChoose selects one of four entry images,
 * and setBackground draws that one large with focus and can play its spoken tip. Enter, D-pad
 * center or a click passes the index to jumpAc. onResume resets BookManager, registers a network
 * receiver and a device-state listener, and schedules the tip one second later. onPause removes
 * both registrations and clears isPlay so the pending tip stays silent. D-pad down moves focus to
 * the reconnect button.
 */
package cc.eldano.rtv;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.eldano.easyar.WebArManager;
import cc.eldano.easyar.remotecamera.StateListener;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.common.dialog.UpdateDialog;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectActivity;
import cc.eldano.rtv.device.service.DeviceService;
import cc.eldano.rtv.look.ui.BookListActivity;
import cc.eldano.rtv.util.CheckUpdateUtils;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;

public class MainActivity extends BaseActivity {
    @BindView(R.id.main_look_iv)
    ImageView ivLook;
    @BindView(R.id.main_yjsb_iv)
    ImageView ivYjsb;
    @BindView(R.id.main_animal_iv)
    ImageView ivAnimal;
    @BindView(R.id.main_shopping)
    ImageView ivShop;
    @BindView(R.id.main_qrcode_iv)
    ImageView ivCode;
    @BindView(R.id.main_bottom_frame_iv)
    ImageView ivFrame;
    @BindView(R.id.mian_example_book_iv)
    ImageView ivExampleBook;
    @BindView(R.id.iv_wifi_state)
    ImageView ivWifi;
    @BindView(R.id.iv_device_state)
    ImageView ivDevice;
    @BindView(R.id.main_listen_iv)
    ImageView ivListen;
    @BindView(R.id.ib_reconnet)
    Button ibReconnet;
    /**
     * Set true in onResume and cleared by onPause and by every arrow key. The delayed tip checks
     * it, so pressing a key within the first second stops the tip from playing.
     */
    boolean isPlay;
    Handler handler;
    /**
     * A new receiver is created and registered on every onResume and unregistered in onPause, so
     * the two calls must stay paired.
     */
    NetworkChangeReceiver networkChangeReceiver;
    UpdateDialog dialog;
    /**
     * {@link AppContants#READ}
     * {@link AppContants#LOOK}
     * {@link AppContants#YJSB}
     * {@link AppContants#U3D}
     */
    private int itmeChoose;
    /**
     * Parallel to imageViews: entry i shows bookbgMin[i] when unselected and bookbgMax[i] when
     * selected.
     */
    private int[] bookbgMin = new int[]{
            R.drawable.main_read, R.drawable.main_look, R.drawable.main_yjsb_x, R.drawable.main_animal
    };
    private int[] bookbgMax = new int[]{
            R.drawable.main_reading, R.drawable.main_looking, R.drawable.main_yjsb_d, R.drawable.main_animals
    };

    /**
     * Only STATE_CONNECT_SUCCESS and STATE_CONNECT_FAILED change the icon; any other state leaves
     * it as it is. Registered in onResume and removed in onPause.
     */
    StateListener mStateListener = new StateListener() {
        @Override
        public void onStateChange(int state, boolean needCallback) {
            LogUtils.e("首页：设备状态：" + state);
            if (state == StateListener.STATE_CONNECT_SUCCESS) {//连接成功
                ivDevice.setBackgroundResource(R.drawable.device_yes);
            } else if (state == StateListener.STATE_CONNECT_FAILED) {//连接失败
                ivDevice.setBackgroundResource(R.drawable.device_no);
            }
        }
    };

    /**
     * The order ivListen, ivLook, ivYjsb, ivAnimal matches READ=0, LOOK=1, YJSB=2, U3D=3. This
     * lets one index address the view, both drawable arrays and the flags from getItmeBooleans.
     */
    private ImageView[] imageViews;
    /**
     * True while focus is on the reconnect button. Left and right are ignored in that state.
     */
    private boolean isReconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, because the binding looks the views up in the window's
        // content.
        ButterKnife.bind(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Builds imageViews, which the setBackground call in onResume needs. onCreate always runs
        // before onResume.
        setView();
        // Set only here, in jumpAc, by the arrow keys and by the reconnect click. After returning
        // from another screen, the entry last opened is therefore still highlighted.
        itmeChoose = AppContants.READ;
        handler = new Handler(Looper.getMainLooper());
        LogUtils.i("获取的设备类型：" + BookManager.getInstance().getDeviceType());
        checkDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("主界面-->onResume");
        // Clears book state each time the home screen comes back, so the next entry starts fresh.
        BookManager.getInstance().reset();
        BookManager.getInstance().setBookName(null);
        setNetworkChangeReceiver();
        BookManager.getInstance().setIsMainActivity(true);
        LogUtils.e("首页，注册监听");
        // Registered under TAG, and onPause removes it with the same key.
        WebArManager.getInstance().registStateListener(TAG, mStateListener);
        isReconnect = false;
        // Highlights without sound here; the tip comes from the delayed runnable below, which only
        // plays if isPlay is still true.
        setBackground(itmeChoose, false);
        isPlay = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlay)
                    playMusic(itmeChoose);
            }
        }, 1000);

    }

    private void setNetworkChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the instance created by the most recent onResume.
        unregisterReceiver(networkChangeReceiver);
        WebArManager.getInstance().unRegistStateListener(TAG);
        isPlay = false;
    }

    private void setView() {
        imageViews = new ImageView[]{ivListen, ivLook, ivYjsb, ivAnimal};
        ivLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpAc(AppContants.LOOK);

            }
        });
        ivYjsb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpAc(AppContants.YJSB);
            }
        });
        ivAnimal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpAc(AppContants.U3D);
            }
        });
        ivListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpAc(AppContants.READ);
            }
        });
        // Resets the selection to READ, disposes BookManager with false, stops DeviceService,
        // opens ConnectActivity and then finishes all activities.
        ibReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新连接
                itmeChoose = AppContants.READ;
                BookManager.getInstance().dispose(false);
                stopService(new Intent(mContext, DeviceService.class));
                Intent intent = new Intent(mContext, ConnectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                ActivityUtils.startActivity(intent);
                ActivityUtils.finishAllActivities();
            }
        });
    }

    /**
     * Stops the device service and finishes the activities, then System.exit(0) ends the process.
     */
    private void exit() {
        stopService(new Intent(mContext, DeviceService.class));
        ActivityUtils.finishAllActivities();
        System.exit(0);
    }


    /**
     * The parameters hide the fields of the same names. Passing true plays the tip at once, which
     * is how the arrow keys give audio feedback.
     */
    private void setBackground(int itmeChoose, boolean isPlay) {
        LogUtils.i("当前选中的item=" + itmeChoose);
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException inside getItmeBooleans.
        boolean[] itmeBooleans = getItmeBooleans(itmeChoose);
        for (int i = 0; i < imageViews.length; i++) {
            if (itmeBooleans[i]) {
                imageViews[i].setBackgroundResource(bookbgMax[i]);
                getFocus(imageViews[i]);
            } else {
                imageViews[i].setBackgroundResource(bookbgMin[i]);
            }
        }
        if (isPlay) {
            playMusic(itmeChoose);
        }
    }

    /**
     * Shows every entry small and moves focus to the button, but leaves itmeChoose unchanged, so
     * pressing up restores the same entry.
     */
    private void focusReconnect() {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setBackgroundResource(bookbgMin[i]);
        }
        getFocus(ibReconnet);
    }

    /**
     * An index outside READ..U3D matches no case and plays nothing.
     */
    private void playMusic(int index) {
        switch (index) {
            case AppContants.READ:
                SoundManager.getInstance().playSound(R.raw.tip_part_read);
                break;
            case AppContants.LOOK:
                SoundManager.getInstance().playSound(R.raw.tip_part_look);
                break;
            case AppContants.YJSB:
                SoundManager.getInstance().playSound(R.raw.tip_part_yjsb);
                break;
            case AppContants.U3D:
                SoundManager.getInstance().playSound(R.raw.tip_part_animal);
                break;
        }
    }

    /**
     * Counts back presses. After a first press, a task scheduled 4 seconds later sets it back to
     * 0.
     */
    int backCount;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.i("按键值：" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                jumpAc(itmeChoose);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    isPlay = false;
                    isReconnect = false;
                    // Gives focus back to the selected entry and plays its tip.
                    setBackground(itmeChoose, true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    isPlay = false;
                    isReconnect = true;
                    focusReconnect();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!isReconnect) {
                    isPlay = false;
                    // Wraps around: from 0 the index becomes 4 and then 3, so left on the first
                    // entry selects the last.
                    if (itmeChoose == 0) {
                        itmeChoose = imageViews.length;
                    }
                    itmeChoose = itmeChoose - 1;
                    setBackground(itmeChoose, true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isReconnect) {
                    isPlay = false;
                    // Wraps around the other way: from 3 the index becomes -1 and then 0.
                    if (itmeChoose == imageViews.length - 1) {
                        itmeChoose = -1;
                    }
                    itmeChoose = itmeChoose + 1;
                    setBackground(itmeChoose, true);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                backCount++;

                // A second press within the 4-second window exits. Otherwise a toast is shown and
                // the reset is scheduled.
                if (backCount > 1) {
                    exit();
                } else {
                    Toast.makeText(mContext, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backCount = 0;
                        }
                    }, 1000 * 4);
                }

                break;
            default:
                // Keys not handled above get the default handling. Every handled key returns true
                // and is consumed.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 获取选中的item后的结果
     */
    private boolean[] getItmeBooleans(int positon) {
        // Exactly four flags, one per entry in imageViews, with only the chosen position set true.
        boolean[] resultBo = new boolean[]{
                false, false, false, false,
        };
        resultBo[positon] = true;
        return resultBo;
    }

    /**
     * Records the choice in BookManager and in itmeChoose, then opens BookListActivity for LOOK
     * and DownloadActivity for every other index.
     */
    private void jumpAc(int itmeboton) {
        BookManager.getInstance().setIsRecogntion(false);
        BookManager.getInstance().setCurrentItem(itmeboton);
        itmeChoose = itmeboton;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (itmeboton == AppContants.LOOK)
            intent.setClass(this, BookListActivity.class);
        else
            intent.setClass(this, DownloadActivity.class);
        startActivity(intent);
    }


    /**
     * The update check runs only when both permissions are already granted; otherwise nothing
     * happens.
     */
    private void checkDown() {
        //在线升级
        if (checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager
                .PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.i("检查更新");
            final String update = getResources().getString(R.string.update_name);
            CheckUpdateUtils.checkUdpate(this, update, new CheckUpdateUtils.CheckUpdateCallback() {
                @Override
                public void onStart(final boolean needUpdate, final CheckUpdateUtils
                        .UpdateResult result) {
                    LogUtils.i("needUpdate=" + needUpdate);
                    if (needUpdate) {
                        // The dialog is created through runOnUiThread so it is built on the UI
                        // thread, whatever thread delivers the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.i("启动弹窗");
                                dialog = new UpdateDialog(MainActivity.this, R.style
                                        .dialog_style, result, update);
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int progress, String filePath) {
                }

                @Override
                public void onFinish(String saveFilePath) {
                }

                @Override
                public void onFailed(int errorCode) {
                }
            });
        }
    }


    /**
     * 获取焦点
     */
    private void getFocus(View view) {
        // View是被操作的View
        view.setFocusable(true);
        // Focus is requested in both normal mode and touch mode.
        view.requestFocus();
        view.setFocusableInTouchMode(true);
        view.requestFocusFromTouch();
    }

    @Override
    protected void onStart() {
        // Whenever BookManager reports the socket as disconnected, it is disposed with true. The
        // reconnect button disposes with false instead.
        super.onStart();
        LogUtils.i("MainActivity-->onStart");
        // socket连接
        if (!BookManager.getInstance().isSocketConnected()) {
            BookManager.getInstance().dispose(true);
        }
    }

    /**
     * On every connectivity broadcast, sets the Wi-Fi icon from NetUtils.checkNetWork.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetUtils.checkNetWork(mContext)) {
                ivWifi.setBackgroundResource(R.drawable.wifi_no);
            } else {
                ivWifi.setBackgroundResource(R.drawable.wifi_yes);
            }
        }
    }
}
