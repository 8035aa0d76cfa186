/*
 * Shows a percentage in a text view that counts up from 0% to 100% on its own. Every constructor
 * starts the count. A Timer ticks every 100 ms on its own thread and only posts a message. The
 * Handler, bound to the thread that built the view, applies each step in updateProgress and sets
 * the text.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTextView extends TextView {

	private Timer timer = null;
	private int currentProgress = 0;

	public ProgressTextView(Context context) {
		super(context);
		startProgress();
	}

	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startProgress();
	}

	public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startProgress();
	}

	public void startProgress(){
		currentProgress = 0;
		setText(currentProgress+"%");
		// Cancelling the previous timer keeps a restart from leaving two timers that both advance
		// the same count.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 100);	
	}

	private Handler	handler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					updateProgress();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void updateProgress(){
		try
		{
			int addition = 1;
			int LessThanFifty = 50;
			int LessThanSeventyFive = 75;
			int LessThanHundred = 100;
			// The step shrinks as the count grows: +3 takes 0 to 51, +2 takes 51 to 75 and +1
			// takes 75 to exactly 100. That makes 54 ticks, about 5.4 s. The next tick cancels the
			// timer.
			if(currentProgress<LessThanFifty)
				addition = 3;
			else if(currentProgress<LessThanSeventyFive)
				addition = 2;
			else if(currentProgress<LessThanHundred)
				addition = 1;
			else{
				timer.cancel();
				return;
			}
			currentProgress += addition;
			setText(currentProgress+"%");
		}
		catch(Exception e)
		{
			timer.cancel();
			e.printStackTrace();
		}
	}


}
