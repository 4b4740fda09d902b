/*
 * Draws the image drawable as a cover. The image is scaled to fit a fixed box from dimension
 * resources, centered in the measured view and given rounded corners. A blurred gray shadow is
 * offset down and right, and an optional border follows four per-corner flags. The constructor
 * reads resource defaults and then lets XML attributes override them. onMeasure records the view
 * size that onDraw uses for centering, and every onDraw rebuilds the scaled and rounded bitmaps
 * from the current drawable.
 */
package cc.eldano.rtv.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cc.eldano.rtv.R;
import cc.eldano.utils.ImageUtils;
import cc.eldano.utils.LogUtils;

public class CoverView extends AppCompatImageView {

	private Context context;
	/**
	 * 图片
	 */
	private Bitmap bitmap = null;
	/**
	 * 是否需要边框
	 */
	boolean isHasBorder = true;
	/**
	 * 边框线的颜色
	 */
	int borderColor;
	/**
	 * 边框宽度
	 */
	int borderWidth;
	/**
	 * 默认背景颜色
	 */
	int bgColor;
	/**
	 * 圆角半径
	 */
	int mRadius;
	/**
	 * 绘制区域
	 */
	private Rect rect = new Rect();
	/**
	 * 绘制区域
	 */
	private RectF rectf = new RectF();
	/**
	 * 圆角控制
	 */
	boolean isTopLeftCorner = false;
	/**
	 * Left corners default to square and right corners to rounded; each CoverView_*Corner
	 * attribute overrides its own flag.
	 */
	boolean isBottomLeftCorner = false;
	boolean isTopRightCorner = true;
	boolean isBottomRightCorner = true;

	public CoverView(Context context) {
		this(context, null);
	}

	public CoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Defaults are read from resources first so that each a.getX call below falls back to them
		// when the attribute is absent.
		borderColor = context.getResources().getColor(R.color.white);
		borderWidth = (int) context.getResources().getDimension(R.dimen.d5);
		mRadius = (int) context.getResources().getDimension(R.dimen.d20);
		// sfWidth and sfHeight bound the scaled image and have no XML attribute. shadowDistance is
		// the shadow's offset on both x and y.
		sfWidth = (int) context.getResources().getDimension(R.dimen.d160);
		sfHeight = (int) context.getResources().getDimension(R.dimen.d200);
		shadowDistance = (int) context.getResources().getDimension(R.dimen.d5);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
		isHasBorder = a.getBoolean(R.styleable.CoverView_border, isHasBorder);
		borderWidth = a.getDimensionPixelSize(R.styleable.CoverView_borderWidth, borderWidth);
		mRadius = a.getDimensionPixelSize(R.styleable.CoverView_radius, mRadius);
		borderColor = a.getColor(R.styleable.CoverView_borderColor, borderColor);
		bgColor = context.getResources().getColor(R.color.gray);
		bgColor = a.getColor(R.styleable.CoverView_bgColor, bgColor);
		isTopLeftCorner = a.getBoolean(R.styleable.CoverView_topLeftCorner, isTopLeftCorner);
		isBottomLeftCorner = a.getBoolean(R.styleable.CoverView_bottomLeftCorner, isBottomLeftCorner);
		isTopRightCorner = a.getBoolean(R.styleable.CoverView_topRightCorner, isTopRightCorner);
		isBottomRightCorner = a.getBoolean(R.styleable.CoverView_bottomRightCorner, isBottomRightCorner);
		// The TypedArray is returned to the pool here and must not be read afterwards.
		a.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Measured size, written in onMeasure and used by onDraw to center the image.
	 */
	private int viewWidth;
	private int viewHeight;
	private int sfWidth;
	private int sfHeight;
	private int shadowDistance;
	/**
	 * Size of the scaled bitmap from the last onDraw; getWantPath also reads these.
	 */
	int bitmapWidth;
	int bitmapHeight;
	private Paint paint;


	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Nothing is drawn without a drawable. The cast below requires a BitmapDrawable.
		if (null == drawable) {
			return;
		}
		bitmap = ((BitmapDrawable) drawable).getBitmap();
		bitmap = zoomImg(bitmap, sfWidth, sfHeight);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		// Centering example: a 400x300 view with a 160x120 bitmap gives left 120 and top 90, so
		// rect spans 120,90 to 280,210 and later bounds the border.
		int left = viewWidth / 2 - bitmapWidth / 2;
		int top = viewHeight / 2 - bitmapHeight / 2;
		rect.set(left, top, left + bitmapWidth, top + bitmapHeight);
		bitmap = ImageUtils.createRoundConerImage(bitmap, mRadius);
		// The blur radius reuses the corner radius mRadius. INNER keeps the blur inside the
		// shape's edge.
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(mRadius,
				BlurMaskFilter.Blur.INNER);
		paint.setColor(context.getResources().getColor(R.color.gray));
		paint.setMaskFilter(blurMaskFilter);
		// extractAlpha yields an alpha-only copy of the rounded bitmap. It is painted gray with
		// the blur and shifted by shadowDistance, so it shows below and to the right of the image
		// drawn next.
		canvas.drawBitmap(bitmap.extractAlpha(paint,null), shadowDistance+left, shadowDistance+top, paint);
		// reset clears the mask filter and color so the image is drawn unblurred; it also clears
		// anti-aliasing.
		paint.reset();

		canvas.drawBitmap(bitmap, left, top, paint);
		float[] outterRadii = getOutterRadii();
		if (isHasBorder){
			// An inset of borderWidth on every side makes RoundRectShape fill only a ring of that
			// width inside rect, with the same radii for its outer and inner corners.
			RectF inset = new RectF(borderWidth, borderWidth, borderWidth, borderWidth);
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outterRadii, inset, outterRadii));
			shapeDrawable.getPaint().setColor(borderColor);
			shapeDrawable.setBounds(rect);
			shapeDrawable.draw(canvas);	
		}

	}
	
	/**
	 * 超出范围处理
	 * @param extraRect
	 */
	private void changeRectF(RectF extraRect){
		// Shrinks the rect by half the border width on each side. Integer division means a width
		// of 5 gives an offset of 2.
		float offset = borderWidth / 2;
		extraRect.top = extraRect.top + offset ;
		extraRect.left =extraRect.left + offset;
		extraRect.bottom = extraRect.bottom - offset;
		extraRect.right = extraRect.right - offset;
	}
	
	/**
	 * 除去四个圆角
	 * @return
	 */
	private float[] getOutterRadii(){
		// Eight values as x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
		// which is the layout RoundRectShape takes. A false flag zeroes its pair to make that
		// corner square.
		float[] radii = new float[]{mRadius , mRadius , mRadius, mRadius , 
				mRadius , mRadius , mRadius , mRadius};
		if(!isTopLeftCorner){
			radii[0] = 0;
			radii[1] = 0;
		}
		if(!isTopRightCorner){
			radii[2] = 0;
			radii[3] = 0;
		}
		if(!isBottomRightCorner ){
			radii[4] = 0;
			radii[5] = 0;
		}
		if(!isBottomLeftCorner){
			radii[6] = 0;
			radii[7] = 0;
		}
		return radii;
	}
	
	
	
	private Path getWantPath() {
		Path path = new Path();  
		// The path is inset by half the border width and traced clockwise, starting on the left
		// edge just below the top-left corner.
		float i = borderWidth / 2 ;
		path.moveTo(i, mRadius+i); 
			if(isTopLeftCorner)
				path.arcTo(new RectF(i, i, 2 * mRadius+i, 2 * mRadius+i), 180, 90);  
			else {
				path.lineTo(i, i);  
				path.lineTo(mRadius, i);  
			}
				 
			path.lineTo(bitmapWidth - mRadius-i, i); 
			if (isTopRightCorner)	
				path.arcTo(new RectF(bitmapWidth - 2 * mRadius-i, i, bitmapWidth-i,  
					2 * mRadius+i), -90, 90); 
			else {
				path.lineTo(bitmapWidth-i, i); 
				path.lineTo(bitmapWidth-i, mRadius+i); 
			}
	
			
			path.lineTo(bitmapWidth-i,  
					bitmapHeight - mRadius-i); 
			if(isBottomRightCorner)
			path.arcTo(new RectF(bitmapWidth - 2 * mRadius -i,  
					bitmapHeight - 2 * mRadius -i, bitmapWidth -i,  
					bitmapHeight -i), 0, 90); 
			else {
				path.lineTo(bitmapWidth -i, bitmapHeight -i);
				path.lineTo(bitmapWidth-mRadius-i, bitmapHeight-i);
			}
	
			
			path.lineTo(mRadius +i, bitmapHeight -i); 
			if(isBottomLeftCorner)
			path.arcTo(new RectF(i, bitmapHeight - 2 * mRadius -i, 2 * mRadius+i,
					bitmapHeight -i), 90, 90); 
			else {
				path.lineTo(i, bitmapHeight -i);
				path.lineTo(i,bitmapHeight-mRadius-i);
			}

			path.close();  
			
			return path;
			
	}

	
	/** 
	 * 缩放Bitmap图片 
	 * @param bm
	 * @param newWidth 指定缩放的宽度
	 * @param newHeight 指定缩放的高度
	 * @return
	 */  
	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {  
		// 获得图片的宽高  
		int width = bm.getWidth();  
		int height = bm.getHeight();  
		// 计算缩放比例  
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		LogUtils.i("图片宽高参数width="+width+";height="+height);
		LogUtils.i("缩放宽高参数width="+newWidth+";height="+newHeight);
		LogUtils.i("缩放参数="+scaleWidth+";scaleHeight="+scaleHeight);
		// The smaller ratio is used on both axes, so the image fits inside newWidth x newHeight
		// and keeps its aspect ratio. For example, 320x200 into 160x200 gives ratios 0.5 and 1.0;
		// both become 0.5 and the result is 160x100.
		if (scaleHeight>scaleWidth){
			scaleHeight = scaleWidth;
		} else scaleWidth = scaleHeight;
		// 取得想要缩放的matrix参数  
		Matrix matrix = new Matrix();
		// The pivot does not change the output size, because createBitmap places the scaled result
		// at the origin; filter true smooths the scaling.
		matrix.postScale(scaleWidth, scaleHeight, width/2, height/2);
		// 得到新的图片  
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}  

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Read after super.onMeasure so the values are the final measured size.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

}
