/*
 * Lets the user choose a colour as hue, saturation and value. A square maps saturation across and
 * value downward for the current hue, and a bar beside it maps hue from top to bottom.
 * onSizeChanged lays out both rectangles and builds the two shaders that onDraw reuses. A touch
 * that starts on either area updates the matching components, redraws and reports the new colour
 * to the listener. The colour is held only as the three HSV floats and converted on each getColor.
 */
package simon.jeu.Generations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square with a vertical hue bar on its right.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	/**
	 * Records which area a gesture began on; later moves update only that area until up or cancel.
	 */
	private static final int NONE = 0, SQUARE = 1, HUE = 2;
	/**
	 * Hue stops from top to bottom, with red at both ends so the bar runs through the full 0 to
	 * 360 degrees.
	 */
	private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
		0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

	private final float mDensity;
	private final float mOffset;	// margin around everything drawn (room for the markers)
	private final float mHueWidth;
	private final float mSpacing;

	/**
	 * Starts as white, with no saturation and full value, so getColor gives opaque white before
	 * any setColor.
	 */
	private float mHue = 0f, mSat = 0f, mVal = 1f;
	private int mTracking = NONE;
	private OnColorChangedListener mListener;

	private final RectF mSquare = new RectF();
	private final RectF mHueRect = new RectF();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Shader mValShader, mHueShader;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mOffset = 8f * mDensity;
		mHueWidth = 30f * mDensity;
		mSpacing = 10f * mDensity;
		mMarker.setStyle(Paint.Style.STROKE);
		mMarker.setStrokeWidth(2f * mDensity);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Splits color into HSV; its alpha is lost, because getColor rebuilds the colour from the
	 * three floats. callback decides whether the listener hears of the change.
	 */
	public void setColor(int color, boolean callback) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSat = hsv[1];
		mVal = hsv[2];
		invalidate();
		if (callback && mListener != null) mListener.onColorChanged(getColor());
	}

	public int getColor() {
		return Color.HSVToColor(new float[] {mHue, mSat, mVal});
	}

	public float getDrawingOffset() {
		return mOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec), hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec), hSize = MeasureSpec.getSize(heightMeasureSpec);
		// The width the view needs beyond the square: the hue bar plus the gap before it.
		int extra = Math.round(mHueWidth + mSpacing);
		// With no width limit the view asks for 300 dp; otherwise it takes the offered width, and
		// the height defaults to that width less the bar, which keeps the square square. For
		// example, at density 2, extra = round(60 + 20) = 80, so an unspecified width gives 600 by
		// 520.
		int w = wMode == MeasureSpec.UNSPECIFIED ? Math.round(300f * mDensity) : wSize;
		int h = Math.max(w - extra, 0);
		// An exact height wins even when the square no longer matches the width; onSizeChanged
		// then takes the smaller side.
		if (hMode == MeasureSpec.EXACTLY) h = hSize;
		else if (hMode == MeasureSpec.AT_MOST && h > hSize) {
			// height is the limit: narrow the width to keep the square square
			h = hSize;
			// An exact width is kept even in this case, which leaves spare room beside the bar.
			if (wMode != MeasureSpec.EXACTLY) w = h + extra;
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The square's side is the smaller of the room left across (after the margins, bar and
		// gap) and the room left down (after the margins), floored at 0. For example, at density 1
		// and 320 by 290: across is 320 - 16 - 30 - 10 = 264 and down is 290 - 16 = 274, so the
		// side is 264.
		float size = Math.max(0f, Math.min(w - 2 * mOffset - mHueWidth - mSpacing, h - 2 * mOffset));
		mSquare.set(mOffset, mOffset, mOffset + size, mOffset + size);
		mHueRect.set(mSquare.right + mSpacing, mOffset, mSquare.right + mSpacing + mHueWidth, mOffset + size);
		// With no room the shaders are not built; onDraw and onTouchEvent test the square's width
		// before relying on them.
		if (size <= 0) return;
		// These depend only on the rectangles' vertical bounds, so they are built once per size.
		// The value gradient runs from white at the top to black at the bottom.
		mValShader = new LinearGradient(0, mSquare.top, 0, mSquare.bottom,
				0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
		mHueShader = new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom,
				HUES, null, Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No size has been given yet, or there was no room, so the shaders may not exist.
		if (mSquare.width() <= 0) return;
		// saturation/value square: white->hue horizontally, multiplied by white->black vertically
		Shader sat = new LinearGradient(mSquare.left, 0, mSquare.right, 0,
				0xFFFFFFFF, Color.HSVToColor(new float[] {mHue, 1f, 1f}), Shader.TileMode.CLAMP);
		// The product is white at the top left, full hue at the top right, and black along the
		// whole bottom edge.
		mPaint.setShader(new ComposeShader(mValShader, sat, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(mSquare, mPaint);
		mPaint.setShader(mHueShader);
		canvas.drawRect(mHueRect, mPaint);
		mPaint.setShader(null);

		// markers
		float r = 5f * mDensity;
		// The marker positions invert the touch mapping: saturation 0 to 1 runs left to right,
		// value 1 to 0 runs top to bottom, and hue 0 to 360 runs down the bar.
		float x = mSquare.left + mSat * mSquare.width(), y = mSquare.top + (1f - mVal) * mSquare.height();
		mMarker.setColor(0xFF000000);
		canvas.drawCircle(x, y, r, mMarker);
		mMarker.setColor(0xFFFFFFFF);
		canvas.drawCircle(x, y, r - 2f * mDensity, mMarker);
		float hy = mHueRect.top + mHue / 360f * mHueRect.height();
		canvas.drawRect(mHueRect.left - 2f * mDensity, hy - 2f * mDensity,
				mHueRect.right + 2f * mDensity, hy + 2f * mDensity, mMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts afresh. Returning false on a miss leaves touches outside both
			// areas to other views, and later moves are then ignored.
			mTracking = NONE;
			if (mSquare.width() <= 0) return false;
			// accept touches within the margin too
			if (inside(mSquare, x, y)) mTracking = SQUARE;
			else if (inside(mHueRect, x, y)) mTracking = HUE;
			else return false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking == NONE) return false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The end of a gesture is consumed only if this view was tracking it.
			boolean was = mTracking != NONE;
			mTracking = NONE;
			return was;
		default:
			return false;
		}
		// Only DOWN, and MOVE with a tracked area, reach this point, so mTracking is SQUARE or HUE
		// here.
		if (mTracking == SQUARE) {
			mSat = clamp((x - mSquare.left) / mSquare.width(), 0f, 1f);
			mVal = 1f - clamp((y - mSquare.top) / mSquare.height(), 0f, 1f);
		} else {
			// The hue is capped at 359.9, so a touch at or below the bar's bottom gives a hue just
			// under 360.
			mHue = clamp((y - mHueRect.top) / mHueRect.height() * 360f, 0f, 359.9f);
		}
		invalidate();
		if (mListener != null) mListener.onColorChanged(getColor());
		return true;
	}

	/**
	 * Grows r by the margin on every side, so touches up to mOffset outside the square or bar
	 * still count.
	 */
	private boolean inside(RectF r, float x, float y) {
		return x >= r.left - mOffset && x <= r.right + mOffset && y >= r.top - mOffset && y <= r.bottom + mOffset;
	}

	private static float clamp(float v, float min, float max) {
		return v < min ? min : (v > max ? max : v);
	}
}
