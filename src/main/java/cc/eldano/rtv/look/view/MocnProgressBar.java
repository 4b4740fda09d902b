/*
 * A ProgressBar that passes the platform's horizontal progress style as its default style
 * attribute.
 */
package cc.eldano.rtv.look.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条：水平进度条，进度0-100（ProgressBar默认max）
 */
public class MocnProgressBar extends ProgressBar {
    public MocnProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
