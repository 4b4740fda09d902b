/*
 * A full-width, centered dialog with one button. onCreate inflates R.layout.dialog_updata and
 * wires bt_reupdate so that a click reports to the registered listener and then closes the dialog.
 */
package cc.eldano.rtv.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import cc.eldano.rtv.R;
import cc.eldano.utils.LogUtils;

/**
 * Dialog类
 */
public class UpdataDialog extends Dialog {

    private Context context;

    public UpdataDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private Button btUpdata;

    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_updata, null);
        setContentView(view);
        LogUtils.i("创建弹窗");
        btUpdata = view.findViewById(R.id.bt_reupdate);
        btUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss(), while the dialog is still showing.
                // setOnitemClickListener must have been called first, because the call has no null
                // check.
                onitemClickListener.cancle();
                dismiss();
            }
        });
    }

    public void show() {
        super.show();
        // Attributes are applied after super.show() so they act on the shown window: it is
        // centered, stretched to full screen width, and its height follows the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private OnitemClickListener onitemClickListener;

    public void setOnitemClickListener(OnitemClickListener onitemClickListener) {
        this.onitemClickListener = onitemClickListener;
    }

    /**
     * Callback for the dialog's single button; cancle() is its only event.
     */
    public interface OnitemClickListener {
        void cancle();
    }


}
