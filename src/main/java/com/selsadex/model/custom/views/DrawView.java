package com.selsadex.model.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selsadex.R;

/**
 * Draws a vertical dotted line along the left edge of the view.
 */
public class DrawView extends View {

	/**
	 * One Paint is created per view and reused on every onDraw, so no object is allocated while
	 * drawing.
	 */
	Paint paint = new Paint();
	int left;
	Context context;

	public DrawView(Context context) {
		super(context);
		init(context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context= context;
		// Color used for Dotted lines to draw on canvas
		paint.setColor(context.getResources().getColor(
				R.color.MyFamilyDottedLine));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// Set as Dotted line -[2px] Line + [5px] Space
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 5 }, 0));
	}

	@Override
	public void onDraw(Canvas canvas) {
		int top = 0;

		int bottom = getHeight();
		int right = 0;
		right = getWidth();

		// The line is drawn at x = left, which stays 0 until something assigns it because it is an
		// int field. It runs from the view's top edge down to the view's height.
		canvas.drawLine(left, top, left, bottom, paint);
	}

}
