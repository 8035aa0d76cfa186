/*
 * Slides the child with id lay_container sideways by its own width over 250 ms. Both calls go
 * through one helper that sets the final visibility first and then starts the slide.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.fenvovel.doudouyou.android.autonavi.R;

/**
 * Root of the drawer layout. showMenu slides the menu (lay_container) in from the left and
 * hideMenu slides it out again.
 */
public class MainLinearLayout extends LinearLayout {

	public MainLinearLayout(Context context) {
		super(context);
	}

	public MainLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showMenu() {
		slideMenu(-1f, 0f, View.VISIBLE);
	}

	public void hideMenu() {
		slideMenu(0f, -1f, View.GONE);
	}

	/**
	 * Offsets are fractions of the menu's own width. -1 places it one full width to the left of
	 * its laid-out spot, 0 is its normal spot, and the vertical offset stays 0.
	 */
	private void slideMenu(float fromX, float toX, int visibility) {
		// Searches this layout's descendants, so the layout must contain a view with id
		// lay_container.
		View menu = findViewById(R.id.lay_container);
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		slide.setDuration(250);
		menu.setVisibility(visibility);
		menu.startAnimation(slide);
	}
}
