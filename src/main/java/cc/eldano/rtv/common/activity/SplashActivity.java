/*
 * Shows a fading logo and the app version, asks for storage and internet permissions, then checks
 * two downloadable assets in turn and opens ConnectActivity once everything is ready. The flow
 * runs permissions, then checkConfig, then checkFood. Only checkFood sets isUpdate, and only the
 * end of the animation sets isAnimation. goConnect navigates only when both flags are set and
 * isStop is false, by posting a delayed runnable that onStop cancels. A failed check deletes that
 * asset and shows a retry dialog that reruns the check that failed.
 */
package cc.eldano.rtv.common.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.dialog.UpdataDialog;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectActivity;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.rtv.util.PermissionsUtils;
import cc.eldano.rtv.util.TweenAnimation;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.AppUtils;
import cc.eldano.utils.LogUtils;

/**
 * 启动界面
 */

public class SplashActivity extends BaseActivity {
    /**
     * Asset ids handed to BookManager for checking and deletion; U3DCONFIG is always checked
     * before U3DFOLD.
     */
    public static final String U3DCONFIG ="2200000000000";
    public static final String U3DFOLD = "2200000000001";
    @BindView(R.id.im_logo)
    ImageView imLogo;
    /**
     * Not annotated, so it is looked up by hand in onCreate; it shows the download percentage of
     * the current check.
     */
    TextView tvMsg;

    /**
     * Created along with the activity on the main thread, so toConnectActivity runs on the main
     * thread.
     */
    Handler mHandler = new Handler();
    Runnable toConnectActivity = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(mContext, ConnectActivity.class);
            startActivity(intent);
            // finish removes the splash from the back stack, so leaving ConnectActivity does not
            // return here.
            finish();
        }
    };
    private boolean isStop;
    private UpdataDialog updataDialog;
    private int[] drawableRes = {R.drawable.icon_logo2, R.drawable.icon_logo2};
    /**
     * Both flags only ever go from false to true in this class, so once the assets are current and
     * the logo has faded in, any later goConnect call can navigate.
     */
    private boolean isUpdate = false;
    private boolean isAnimation = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        tvMsg = findViewById(R.id.tv_msg);
        //设置版本号文字
        TextView tvVersionCode = findViewById(R.id.tv_versionCode);
        String versionStr = "version：" + AppUtils.getVersionName(this);
        tvVersionCode.setText(versionStr);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every onStart. Its end calls goConnect again, so navigation can
        // still happen after the activity comes back from being stopped.
        setAnimation();

    }

    private void setAnimation() {
        imLogo.setVisibility(View.VISIBLE);
        // A new TweenAnimation is made on each onStart, so every return to the foreground replays
        // the fade.
        TweenAnimation mAnima=new TweenAnimation(imLogo,true);
        mAnima.AlphaAnimation(0f, 1.0f, 2000, 0);
        mAnima.SetAnimationListener(new TweenAnimation.AnimationListener() {

            @Override
            public void onAnimaStart() {
            }

            @Override
            public void onAnimaEnd() {
                isAnimation = true;
                goConnect();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the permission request, so checks that finish while the activity is
        // visible can navigate.
        isStop = false;
        // Runs on every resume, so the permission flow and the asset checks can repeat each time
        // the activity comes back.
        requestPermission();
        SoundManager.getInstance().playSound(R.raw.tip_xiaocheng_yuedu);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the playSound in onResume, so the prompt does not keep playing while the
        // activity is hidden.
        SoundManager.getInstance().stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        // Cancels a pending navigation; because the flags stay set, the next animation end posts
        // it again.
        mHandler.removeCallbacks(toConnectActivity);
    }

    private void goConnect() {
        // Called both when the animation ends and when the resources are current. Navigation is
        // posted only when both are done and the activity is visible. Whichever finishes second
        // triggers it; a later call replaces the pending post, so ConnectActivity starts once.
        if(isAnimation && isUpdate && !isStop){
            mHandler.removeCallbacks(toConnectActivity);
            // For example, if the fade ends 2 seconds in and the checks finish at 5 seconds, the
            // post happens at 5 and ConnectActivity opens at 7.
            mHandler.postDelayed(toConnectActivity, 2000);
        }
    }

    private void requestPermission() {
        // Checked as a group; only onSuccess continues to the asset checks.
        String[] strings = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET
        };
        PermissionsUtils.getInstance().chekPermissions(this, strings, permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void onSuccess() {
            LogUtils.i("权限检查成功");
            // With no network the checks never start. isUpdate then stays false and goConnect never
            // navigates.
            if (NetUtils.checkNetWork(mContext)) {
                checkConfig();
            }

        }

        @Override
        public void onFailure() {
            LogUtils.i("权限检查失败");
            // Nothing else happens here: isUpdate stays false, so the splash waits until a later
            // resume gets the permissions.
            Toast.makeText(SplashActivity.this, "请允许存储权限，以便更新资源", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Tags passed to showDialog; the retry compares against them to choose between checkConfig and
     * checkFood.
     */
    private String Assert = "Assert";
    private String Food = "Food";


    private void checkConfig() {
        LogUtils.i("检查配置");
        // The food check starts only after this one reports that no update is needed or finishes
        // downloading, so the two checks never run together.
        BookManager.getInstance().check3dAssert(U3DCONFIG, new NetUtils.DownLoadCallback() {
            @Override
            public void onUpdate(boolean needUpdate) {
                LogUtils.i("U3D配置文件是否要更新：" + needUpdate);
                if (!needUpdate) {
                    checkFood();
                }
            }

            @Override
            public void onProgress(String isbn, int progress) {
                tvMsg.setText("更新配置文件：" + progress + "%");
            }

            @Override
            public void onFinish(String path) {
                LogUtils.i("U3D配置文件更新完成");
                checkFood();
            }

            @Override
            public void onFailed(String isbn, int code, String message) {
                Toast.makeText(SplashActivity.this, "资源更新失败，请检查网络状态", Toast.LENGTH_SHORT).show();
                // The asset is removed before the dialog offers a retry.
                BookManager.getInstance().deleteBook(U3DCONFIG);
                showDialog(Assert);
            }
        }, mSp);


    }

    private void checkFood() {
        LogUtils.i("检查食物");
        BookManager.getInstance().check3dAssert(U3DFOLD, new NetUtils.DownLoadCallback() {
            @Override
            public void onUpdate(boolean needUpdate) {
                LogUtils.i("U3D食物文件是否要更新：" + needUpdate);
                if (!needUpdate) {
                    // Setting isUpdate here, and not in checkConfig, means navigation waits for
                    // both checks.
                    isUpdate = true;
                    goConnect();
                }
            }

            @Override
            public void onProgress(String isbn, int progress) {
                tvMsg.setText("更新资源文件：" + progress + "%");
            }

            @Override
            public void onFinish(String path) {
                LogUtils.i("U3D食物文件更新完成");
                isUpdate = true;
                goConnect();
            }

            @Override
            public void onFailed(String isbn, int code, String message) {
                Toast.makeText(SplashActivity.this, "资源更新失败，请检查网络状态", Toast.LENGTH_SHORT).show();
                BookManager.getInstance().deleteBook(U3DFOLD);
                showDialog(Food);
            }
        }, mSp);


    }

    private void showDialog(final String name) {
        LogUtils.i("传递过来的Name=" + name);
        // Only one dialog exists at a time. A failure while it is open is ignored, and the retry
        // uses the name captured when the dialog was created. Back does not close it, so only
        // its button does, and that retries.
        if (updataDialog == null) {
            updataDialog = new UpdataDialog(this, R.style.dialog_style);
            updataDialog.setCancelable(false);
            updataDialog.show();
            updataDialog.setOnitemClickListener(new UpdataDialog.OnitemClickListener() {
                @Override
                public void cancle() {

                    LogUtils.i("执行的Name=" + name);
                    if (name.equals(Assert)) {
                        checkConfig();
                    } else {
                        checkFood();
                    }
                    // Cleared after the retry starts, so the next failure can show a fresh dialog.
                    updataDialog.cancel();
                    updataDialog = null;
                }
            });
        }
    }

}
