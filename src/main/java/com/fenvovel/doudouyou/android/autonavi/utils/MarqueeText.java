/*
 * Keeps a one-line marquee running from a flag of its own instead of real focus. stopScroll clears
 * that flag and switches to a plain ellipsis at the end.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose text scrolls as a marquee without needing focus, until stopScroll.
 */
public class MarqueeText extends TextView {

	private boolean scrolling = true;

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}

	@Override
	public boolean isFocused() {
		return scrolling;
	}

	public void stopScroll() {
		scrolling = false;
		setEllipsize(TextUtils.TruncateAt.END);
		setSelected(false);
	}
}
