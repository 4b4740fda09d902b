/*
 * Produces new bitmaps from a source: scaled, clipped to rounded corners, or clipped and then
 * outlined in white. The source bitmap is left as it is.
 */
package cc.eldano.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtils {

    /** 缩放到指定宽高 */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // Clamps each size to at least 1 because createScaledBitmap rejects zero or negative
        // sizes.
        return Bitmap.createScaledBitmap(bm, Math.max(1, newWidth), Math.max(1, newHeight), true);
    }

    /** 圆角图片 */
    public static Bitmap createRoundConerImage(Bitmap bm, float radius) {
        Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws the opaque rounded mask first; SRC_IN then keeps source pixels only where the mask
        // is, so swapping these two steps would lose the clipping.
        canvas.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, 0, 0, paint);
        return out;
    }

    /** 圆角头像，外加宽度为 border 的白色描边 */
    public static Bitmap getCircleAvatar(Bitmap bm, int radius, int border) {
        Bitmap out = createRoundConerImage(bm, radius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(Color.WHITE);
        // A stroke is centred on its path, so insetting by half its width keeps the whole outline
        // inside the bitmap; e.g. border 4 insets by 2 pixels.
        float h = border / 2f;
        new Canvas(out).drawRoundRect(new RectF(h, h, out.getWidth() - h, out.getHeight() - h), radius, radius, paint);
        return out;
    }
}
