/*
 * Rewrites the activity's display metrics so that dp sizes scale with the screen width.
 */
package cc.eldano.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 按设计稿宽度适配：屏幕宽度（像素）恰好等于 designWidth 个 dp。
     */
    public static void adaptScreen4VerticalSlide(Activity activity, int designWidth) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (dm.widthPixels <= 0 || designWidth <= 0 || dm.density <= 0) return;
        // E.g. 1080 px wide with designWidth 360 gives density 3.0 and densityDpi 480;
        // scaledDensity keeps its old ratio to density, which preserves the font scale.
        float density = (float) dm.widthPixels / designWidth;
        dm.scaledDensity = dm.scaledDensity * density / dm.density;
        dm.density = density;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
