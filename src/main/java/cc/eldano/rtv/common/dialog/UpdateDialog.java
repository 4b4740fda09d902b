/*
 * Shows an update prompt with the release time and description from an UpdateResult. Once the user
 * confirms, it downloads through CheckUpdateUtils and shows progress in the same dialog. onCreate
 * binds the views, and the OK button swaps the prompt layout for the progress layout before
 * calling download(). Progress values reach the bar through a main-looper Handler, and the dialog
 * dismisses itself on finish, on failure or at 100 percent. Touch-outside cancelling is off, and
 * Back needs two presses within four seconds, with a toast whose text changes once downloading has
 * begun.
 */
package cc.eldano.rtv.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.eldano.rtv.R;
import cc.eldano.rtv.util.CheckUpdateUtils;
import cc.eldano.rtv.util.CheckUpdateUtils.UpdateResult;
import cc.eldano.utils.LogUtils;

/**
 * Dialog类
 */
public class UpdateDialog extends Dialog {

    private Context context;
    private UpdateResult updateResult;
    private String updateName;

    public UpdateDialog(Context context, int theme, UpdateResult updateResult, String updateName) {
        super(context, theme);
        this.context = context;
        this.updateResult = updateResult;
        this.updateName = updateName;
    }

    private Button ok;
    private Button cancle;
    private TextView describe;
    private TextView time;
    private ProgressBar progressBar;
    private TextView progressPrompt;
    private LinearLayout progressLl;
    private RelativeLayout promptLl;

    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        setContentView(view);
        LogUtils.i("创建弹窗");

        // With cancelling disabled, the dialog closes only through its buttons, the download
        // callbacks and the double Back press counted in onKeyDown.
        setCancelable(false);

        ok = view.findViewById(R.id.ok);
        cancle = view.findViewById(R.id.cancle);
        time = view.findViewById(R.id.time);
        describe = view.findViewById(R.id.describe);
        progressBar = view.findViewById(R.id.progress);
        progressPrompt= view.findViewById(R.id.progress_prompt);
        promptLl = view.findViewById(R.id.prompt_ll);
        progressLl = view.findViewById(R.id.progress_ll);

        time.setText("更新时间："+updateResult.getUpdateTime());
        describe.setText("描述："+updateResult.getDesc());
        // Before a download starts, a second Back press abandons the update; the OK handler
        // replaces this text once downloading begins.
        msg = "再按一次退出更新";
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg = "再按一次进入后台更新";
                controlView(true);
                download();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 进度条布局控制
     */
    private void controlView(boolean isBar){
        // Passing true shows the progress layout and hides the prompt layout; false does the
        // reverse. GONE lets the WRAP_CONTENT window height follow only the visible part.
        if (isBar){
            progressLl.setVisibility(View.VISIBLE);
            promptLl.setVisibility(View.GONE);
        } else {
            progressLl.setVisibility(View.GONE);
            promptLl.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        super.show();
        // Set after super.show() so the shown window is centered, full width and as tall as its
        // content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * 下载apk
     */
    public void download() {
        // View updates in onProgress are posted to mHandler, so they run on the main thread
        // whichever thread reports progress.
        CheckUpdateUtils.download(context,updateName, updateResult, new CheckUpdateUtils.CheckUpdateCallback() {
            @Override
            public void onStart(boolean needUpdate, UpdateResult updateResult) {

            }

            @Override
            public void onFinish(String filePath) {
                // Finishing or failing closes the dialog; the file path and error code are not
                // used here.
                dismiss();
            }

            @Override
            public void onFailed(int code) {
                dismiss();
            }

            @Override
            public void onProgress(final int progress, String filePath) {
                // Values of 0 or less leave the bar untouched. For example, 42 sets the bar to 42
                // and the label to "42%".
                if (progress>0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressPrompt.setText(progress+"%");
                        }
                    });

                }
                // At 100, dismiss() is called directly rather than posted, so the dialog can close
                // before onFinish arrives.
                if (progress==100){
                    dismiss();
                }

            }
        });
    }

    /**
     * Bound to the main looper, so posted runnables update views and reset backCount on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Back presses counted since the last reset; a first press schedules the reset to 0 four
     * seconds later.
     */
    int backCount;
    private String msg;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, the first Back press sets backCount to 1, shows msg and schedules a reset
        // in 4000 ms. A second press before then makes it 2 and dismisses. Each first press
        // schedules its own reset.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCount++;
            if (backCount>1){
                dismiss();
            } else {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backCount = 0;
                    }
                }, 4000);
            }
            // Back is always consumed here, so the default handling never receives it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
