/*
 * Draws a filled, rounded rectangle that fills the whole view, in a color given as a hex string,
 * and sets its own height from its measured width. onMeasure picks that height using the screen
 * orientation and the display height. onDraw reads the color field, which setColor changes, each
 * time the view is painted.
 */
package com.dorlezo.medicapp.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class CustomRectangleView extends View {

	private String color = "#880000";
	private final Paint paint = new Paint();
	private final RectF rect = new RectF();

	public CustomRectangleView(Context context) {
		super(context);
	}

	public CustomRectangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomRectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		
		int orientation = getResources().getConfiguration().orientation;

		if (height > 800 && orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The height is derived from the width the parent measured. For a width of 400, a
			// portrait display taller than 800 px gives 400 - 100 = 300, and landscape gives 400 -
			// 100 - 10 = 290. The else branch covers portrait displays of 800 px or less and any
			// other orientation, giving 400 - 5 = 395.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() - (getMeasuredWidth() / 4));
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setMeasuredDimension(getMeasuredWidth(), (getMeasuredWidth() - (getMeasuredWidth() / 4) - 10));
		} else {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() - 5);
		}
	}

	public void setColor(String c) {
		this.color = c;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Color.parseColor throws IllegalArgumentException on a string it cannot read. A value
		// stored by setColor only shows on the next draw.
		paint.setColor(Color.parseColor(color));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10);

		final float leftx = 0f, topy = 0f, rightx = getMeasuredWidth(), bottomy = getMeasuredHeight();

		rect.set(leftx, topy, rightx, bottomy);
		canvas.drawRoundRect(rect, 20f, 20f, paint);
	}

}
