/*
 * Holds one decoded page at a time and draws it scaled to fit and centred. setAdapter shows page 0
 * with no callback. nextView and lastView go through turn, which checks the bounds, swaps the
 * bitmap and then posts end with the new page.
 */
package cc.eldano.rtv.look.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import cc.eldano.rtv.look.adapter.PageWidgetAdapter;

/**
 * 电子绘本翻页控件：居中等比画出当前页。翻页立即完成，Callback.end(page)随后在主线程回调
 * （不在nextView/lastView内同步回调）；首页与末页之外不翻页，也不回调。
 */
public class PageWidget extends View {

    public interface Callback {
        void end(int page);
    }

    private PageWidgetAdapter adapter;
    private Callback callback;
    private Bitmap bitmap;
    /**
     * Index of the shown page; it is set even when decoding that page fails.
     */
    private int page;
    private Rect dst = new Rect();
    private Handler handler = new Handler(Looper.getMainLooper());

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PageWidgetAdapter adapter) {
        this.adapter = adapter;
        show(0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void nextView() {
        turn(page + 1);
    }

    public void lastView() {
        turn(page - 1);
    }

    private void turn(final int p) {
        // For example, with 10 pages and page 9 shown, nextView asks for 10, which is not below
        // 10, so it returns.
        if (adapter == null || p < 0 || p >= adapter.getCount()) {
            return;
        }
        show(p);
        // p is captured, so each posted callback reports the page it turned to, even if another
        // turn follows before it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.end(p);
                }
            }
        });
    }

    private void show(int p) {
        page = p;
        // The previous page is recycled before the next is decoded, so this view holds at most one
        // page bitmap.
        closebitmap();
        // With no adapter or no pages, bitmap stays null and onDraw draws nothing.
        if (adapter != null && p < adapter.getCount()) {
            bitmap = adapter.getBitmap(p);
        }
        invalidate();
    }

    /** 释放当前页的图片 */
    public void closebitmap() {
        // After this, onDraw draws nothing until the next show.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // For example, a 1920x1080 view and a 1000x1000 page give scale min(1.92, 1.08) = 1.08, so
        // w = h = 1080 and dst = (420, 0, 1500, 1080).
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int w = (int) (bitmap.getWidth() * scale), h = (int) (bitmap.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, null, dst, null);
    }
}
