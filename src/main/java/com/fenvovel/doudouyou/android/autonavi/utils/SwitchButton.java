package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a track with a knob. A tap is a plain click: the screen flips the state
 * itself with setChecked. Sliding the knob to the other side flips the state here and reports it
 * through OnChangedListener. setChecked never calls the listener.
 */
public class SwitchButton extends View {

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}

	private boolean checked = false;
	private OnChangedListener listener = null;
	private float downX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(0x7c, 0xc5, 0x76) : Color.rgb(0xd3, 0xd3, 0xd3));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A slide of more than a third of the width toward the other side flips the switch.
			if (Math.abs(dx) > getWidth() / 3 && (dx > 0) != checked) {
				setChecked(dx > 0);
				if (listener != null)
					listener.OnChanged(checked);
			} else if (Math.abs(dx) <= getWidth() / 3) {
				performClick();
			}
			return true;
		}
		return true;
	}
}
