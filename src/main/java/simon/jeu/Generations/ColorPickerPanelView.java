/*
 * Draws a swatch by filling the whole view grey, then painting the current colour inset by the
 * border width, so the grey shows only as an edge; setColor stores the colour and requests a
 * redraw.
 */
package simon.jeu.Generations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain swatch: the colour inside a thin grey border.
 */
public class ColorPickerPanelView extends View {

	private int mColor = 0xFF000000;
	private final Paint mPaint = new Paint();
	private final float mBorder;

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The border is one density unit but never under one pixel, so the edge still shows on
		// low-density screens.
		mBorder = Math.max(1f, context.getResources().getDisplayMetrics().density);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(0xFF6E6E6E);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(mColor);
		canvas.drawRect(mBorder, mBorder, getWidth() - mBorder, getHeight() - mBorder, mPaint);
	}
}
