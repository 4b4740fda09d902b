/*
 * Serves as the base for the app's screens. onCreate adapts the screen scale, opens the "tv_sp"
 * preferences and creates an empty list. onStart opens a network-error screen when no network is
 * found, and onResume forwards to BookManager. backToDownload clears BookManager state and returns
 * to DownloadActivity.
 */
package cc.eldano.rtv.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import cc.eldano.rtv.R;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.NetDialogActivity;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
	public String TAG = getClass().getName();
	public Context mContext = this;
	SharedPreferences mSp;
	public Handler mHandler = new Handler();
	private List<Activity> list;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.adaptScreen4VerticalSlide(this, 1280);
		mSp = getSharedPreferences("tv_sp",MODE_PRIVATE);
		list = new ArrayList<>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("BaseActivity-->onResume");
		BookManager.getInstance().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so the error screen can open again on
		// every return while offline.
		if (!NetUtils.checkNetWork(mContext)) {
			gotoNetDialog(getString(R.string.msg_net_error));
		}
	}

	/**
	 * 返回下载页面
	 */
	protected void backToDownload() {
		// The jump flag, the loaded book ISBN and recognition are all cleared before leaving, so a
		// book is loaded afresh after returning.
		BookManager.getInstance().setIsJump(false);
		BookManager.getInstance().resetBookIsbn();
		BookManager.getInstance().setIsRecogntion(false);
		Intent intent = new Intent(mContext, DownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ActivityUtils.startActivity(intent);
		// Finishing removes this screen, so going back from the download page does not return
		// here.
		finish();
	}

	private void gotoNetDialog(String msg) {
		LogUtils.i("跳转到网络弹窗界面");
		Intent i = new Intent(mContext, NetDialogActivity.class);
		// The message travels under the key that NetDialogActivity itself defines.
		i.putExtra(NetDialogActivity.EXTRA_MSG, msg);
		startActivity(i);
	}
}
