/*
 * Image view that zooms and pans through a matrix: baseMatrix fits the drawable centred in the
 * view, and drawMatrix starts as a copy of it and then collects pinch, double-tap and drag
 * changes. Every change goes through applyMatrix, which re-centres or clamps the image before it
 * is shown. resetImage rebuilds both matrices and is called whenever the drawable or the view size
 * changes, so any zoom is discarded then.
 */
package com.obtelor.superstock.slidePicture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动，单击回调 ClickListener。
 * 缩放倍数相对于图片完整显示（居中适配）时的大小，范围 1 到 MAX_SCALE。
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 图片居中适配控件时的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 当前显示用的矩阵 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * Zoom factor on top of baseMatrix, kept in [1, MAX_SCALE] by zoomBy; 1 disables dragging.
	 */
	private float scale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private ClickListener clickListener;

	public interface ClickListener {
		void onClick();
	}

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (clickListener != null)
					clickListener.onClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any zoom above 1 goes back to fit, otherwise the image doubles around
				// the tap point.
				if (scale > 1f)
					resetImage();
				else
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// No panning at fit size or while a pinch is in progress, so a two-finger gesture
				// only zooms.
				if (scale <= 1f || scaleDetector.isInProgress())
					return false;
				// GestureDetector reports distance as previous minus current position, hence the
				// negation to follow the finger.
				drawMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 还原为完整显示的大小。
	 */
	public void resetImage() {
		scale = 1f;
		// baseMatrix depends on both view size and drawable, so it is rebuilt on every reset; it
		// stays identity until both are known.
		updateBaseMatrix();
		drawMatrix.set(baseMatrix);
		setImageMatrix(drawMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用，此时字段尚未初始化
		if (scaleDetector != null)
			resetImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大或缩放中时不让 ViewPager 抢走手势
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(scale > 1f || scaleDetector.isInProgress());
		// Always consumes the event so both detectors keep receiving the rest of the gesture.
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamps the product, then reduces factor to the step actually taken: scale 3 with factor
		// 2 targets 6, clamps to 4, so the matrix scales by 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		drawMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * 修正位置：图片比控件小的方向居中，比控件大的方向不留空白。
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// Maps the drawable bounds through drawMatrix to get the image's on-screen rectangle
			// before correcting it.
			drawMatrix.mapRect(rect);
			drawMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
					offset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(drawMatrix);
	}

	/**
	 * Shift along one axis. Length 300 in a 500 view starting at 40 gives 200/2-40=60, centring it
	 * at 100; length 800 starting at 20 gives -20 to close the leading gap; start -400, end 400
	 * gives 100 so the trailing edge meets the view edge.
	 */
	private static float offset(float start, float end, int size) {
		float length = end - start;
		if (length <= size)
			return (size - length) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw <= 0 || vh <= 0)
			return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0)
			return;
		// The smaller ratio makes the whole image fit: view 1080x1920 and image 2000x1000 give
		// min(0.54, 1.92)=0.54, a 1080x540 image shifted down by (1920-540)/2=690.
		float fit = Math.min((float) vw / dw, (float) vh / dh);
		baseMatrix.postScale(fit, fit);
		baseMatrix.postTranslate((vw - dw * fit) / 2, (vh - dh * fit) / 2);
	}
}
