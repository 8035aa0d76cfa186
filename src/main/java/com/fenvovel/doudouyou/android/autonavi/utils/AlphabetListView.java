/*
 * Builds, in code, a horizontal layout: a ListView that takes the spare width, and a bar of 27
 * letter cells of equal height. setAdapter gives the list its rows and the listener that maps a
 * letter to a row position. The bar's touch handler turns the finger's height into a letter, asks
 * the listener for that letter's row, and scrolls the list there.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with an alphabet bar on its right. Touching a letter jumps the list to the position
 * that the AlphabetPositionListener gives for it.
 */
public class AlphabetListView extends LinearLayout {

	/**
	 * Order matters: the touch handler spreads these 27 characters evenly over the bar's height,
	 * "#" first.
	 */
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private ListView listView;
	private LinearLayout alphabetBar;
	private AlphabetPositionListener positionListener;

	public AlphabetListView(Context context) {
		super(context);
		init(context);
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		listView = new ListView(context);
		addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		alphabetBar = new LinearLayout(context);
		alphabetBar.setOrientation(VERTICAL);
		for (int i = 0; i < LETTERS.length(); i++) {
			TextView letter = new TextView(context);
			letter.setText(String.valueOf(LETTERS.charAt(i)));
			letter.setTextSize(10);
			letter.setTextColor(Color.GRAY);
			letter.setGravity(Gravity.CENTER);
			alphabetBar.addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		// 6dp of side padding, turned into pixels by the screen density (12px at density 2.0),
		// widens the touch strip.
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		alphabetBar.setPadding(padding, 0, padding, 0);
		alphabetBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: on a 540px bar a touch at y=100 gives 100*27/540 = 5, the letter "E";
				// max(1, height) avoids a division by zero before layout.
				int index = (int) (event.getY() * LETTERS.length() / Math.max(1, v.getHeight()));
				// Touches dragged above or below the bar give indexes out of range and are
				// ignored.
				if (index >= 0 && index < LETTERS.length() && positionListener != null) {
					int position = positionListener.getPosition(String.valueOf(LETTERS.charAt(index)));
					if (position != AlphabetPositionListener.UNKNOW) {
						// The listener's position counts adapter rows only, so the header count is
						// added to land on the right row.
						listView.setSelection(position + listView.getHeaderViewsCount());
					}
				}
				// Consuming every event keeps move events coming while the finger slides along the
				// bar.
				return true;
			}
		});
		addView(alphabetBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Use this rather than getListView().setAdapter, or touches on the bar find no listener and do
	 * nothing.
	 */
	public void setAdapter(ListAdapterSep adapter, AlphabetPositionListener listener) {
		positionListener = listener;
		listView.setAdapter(adapter);
	}
}
