/*
 * Draws a fixed square frame and paints the area around it, with the square computed once in the
 * constructor and exposed through getRect. The side length is the display's heightPixels, the top
 * is 0, and the left offset is 80, or 40 when the display is under 480 pixels high. onDraw fills
 * four bands outside the square with resultColor and then draws a two pixel border along its edges
 * with frameColor.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;

public class FrameView extends View {
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	/**
	 * Side length of the square, taken from the display height rather than the width, read through
	 * the app singleton when the field is initialised.
	 */
	private int mWidth = DouDouYouApp.getInstance().getResources().getDisplayMetrics().heightPixels;
	private int mLeftOffset = 80;
	private int mTopOffset = 0;
	private static final int CURRENT_POINT_OPACITY = 0xA0;
	private Rect mRect = null;
	private int scannerAlpha = 0;
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = context.getResources();
		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.encode_view);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		// On a display 400 pixels high the offset drops to 40, giving a Rect of (40, 0, 440, 400);
		// at 800 pixels high it stays 80, giving (80, 0, 880, 800).
		if (DouDouYouApp.getInstance().getResources().getDisplayMetrics().heightPixels < 480) {
			mLeftOffset = 40;
		}
		mRect = new Rect(mLeftOffset, mTopOffset, mLeftOffset + mWidth, mTopOffset + mWidth);
	}

	/**
	 * Returns the same Rect instance onDraw uses, so a caller that changes it also changes what
	 * the next draw paints.
	 */
	public Rect getRect() {
		return mRect;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Draw the exterior (i.e. outside the framing rect) darkened
		Paint paint = new Paint();
		paint.setColor(resultColor);
		// The four bands are a full width top strip, left and right strips beside the square, and
		// a full width bottom strip; the +1 on right and bottom keeps those edges inside the
		// square.
		canvas.drawRect(0, 0, width, mRect.top, paint);
		canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom + 1, paint);
		canvas.drawRect(mRect.right + 1, mRect.top, width, mRect.bottom + 1, paint);
		canvas.drawRect(0, mRect.bottom + 1, width, height, paint);
		paint.setColor(frameColor);
		// Draw a two pixel solid border inside the frame
		canvas.drawRect(mRect.left, mRect.top, mRect.right + 1, mRect.top + 2, paint);
		canvas.drawRect(mRect.left, mRect.top + 2, mRect.left + 2, mRect.bottom - 1, paint);
		canvas.drawRect(mRect.right - 1, mRect.top, mRect.right + 1, mRect.bottom - 1, paint);
		canvas.drawRect(mRect.left, mRect.bottom - 1, mRect.right + 1, mRect.bottom + 1, paint);
	}

}
