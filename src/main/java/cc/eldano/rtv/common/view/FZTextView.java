/*
 * A text view that applies the shared typeface from RTVApplication.instance in every constructor.
 * RTVApplication.instance and its typeface must exist before any of these views is built.
 */
package cc.eldano.rtv.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cc.eldano.rtv.RTVApplication;

/**
 * 自定义字体
 */

public class FZTextView extends AppCompatTextView {
    public FZTextView(Context context) {
        super(context);
        init(context);
    }

    public FZTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FZTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setTypeface(RTVApplication.instance.mFzTypeFace);
    }
}
