/*
 * Lays out a CoverView at 400×300 px with an 800×600 bitmap, then draws it onto a Canvas subclass
 * that records each drawBitmap call. Each record holds the size, the position and, when the paint
 * has a mask filter, its colour. The Border shadow keeps the ShapeDrawable that was drawn. The
 * first test checks placement, the shadow and the ring built from the attributes; the second
 * checks that border=false draws no ring but still draws both bitmaps.
 */
package cc.eldano.rtv.common.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.eldano.rtv.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * CoverView fits its bitmap into 160×200 dp, centres it, draws a gray blurred shadow and the border ring its
 * attributes set. Legacy graphics don't rasterise (and ShapeDrawable skips drawing, its legacy Paint having alpha 0),
 * so the test records what the view hands the canvas and which border drawable it draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoverViewTest.Border.class)
public class CoverViewTest {
    /**
     * Replaces ShapeDrawable.draw for this class's tests, storing the drawable in a static field
     * so its bounds, paint and shape can be inspected after the view has drawn.
     */
    @Implements(ShapeDrawable.class)
    public static class Border extends ShadowDrawable {
        static ShapeDrawable drawn;
        @RealObject ShapeDrawable real;

        @Implementation
        protected void draw(Canvas canvas) {
            drawn = real;
        }
    }

    private final List<String> bitmaps = new ArrayList<>();

    private void draw(CoverView v) {
        v.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 300);
        // Cleared before each draw, so a null afterwards means that no ShapeDrawable was drawn in
        // this call.
        Border.drawn = null;
        v.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap b, float left, float top, Paint p) {
                // Records read like "160x120@125,95 blur ff888888"; only a paint with a mask
                // filter adds the blur part, which tells the shadow from the cover.
                bitmaps.add(b.getWidth() + "x" + b.getHeight() + "@" + (int) left + "," + (int) top
                        + (p.getMaskFilter() == null ? "" : " blur " + Integer.toHexString(p.getColor())));
            }
        });
    }

    @Test
    public void drawsTheCoverCentredWithShadowAndTheBorderItsAttributesSet() {
        draw(new CoverView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "12px").addAttribute(R.attr.borderWidth, "8px")
                .addAttribute(R.attr.borderColor, "#ff0000")
                .addAttribute(R.attr.topLeftCorner, "true").addAttribute(R.attr.topRightCorner, "false")
                .addAttribute(R.attr.bottomLeftCorner, "true").addAttribute(R.attr.bottomRightCorner, "false").build()));
        // 800×600 fits 160×200 as 160×120, centred in 400×300; the shadow 5 dp right and down
        assertEquals(Arrays.asList("160x120@125,95 blur ff888888", "160x120@120,90"), bitmaps);
        // At density 1, 160×200 dp is 160×200 px; the scale min(160/800, 200/600) = 0.2 gives
        // 160×120 at ((400−160)/2, (300−120)/2) = (120, 90), and the ring takes exactly those
        // bounds.
        assertEquals(new Rect(120, 90, 280, 210), Border.drawn.getBounds());
        assertEquals(0xffff0000, Border.drawn.getPaint().getColor());
        assertEquals(Paint.Style.FILL, Border.drawn.getPaint().getStyle());
        // The shape's radii are read by reflection as x,y pairs, one pair per corner.
        Object ring = Border.drawn.getShape();
        // clockwise from the top left: top-left and bottom-left rounded
        assertArrayEquals(new float[]{12, 12, 0, 0, 0, 0, 12, 12}, ReflectionHelpers.getField(ring, "mOuterRadii"), 0);
        // An inset of 8 on each side matches the 8px borderWidth, so the ring is the border's
        // width inside the cover's edge.
        assertEquals(new RectF(8, 8, 8, 8), ReflectionHelpers.getField(ring, "mInset"));
    }

    @Test
    public void drawsNoBorderWhenItsAttributeSaysSo() {
        draw(new CoverView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border, "false").build()));
        // The shadow and the cover still draw while Border.drawn stays null.
        assertEquals(2, bitmaps.size());
        assertNull(Border.drawn);
    }
}
