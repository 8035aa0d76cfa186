/*
 * Builds dialogs in code instead of from a layout. Builder stores the texts and listeners given to
 * it. create assembles a white panel with rounded corners holding the title, the message and a row
 * of buttons aligned to the right. Sizes are written in dp and multiplied by the screen density.
 * createProgress ignores the stored texts and starts the frame animation only once the dialog is
 * shown.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.R;

/**
 * The app's dialog. Builder builds it the way AlertDialog.Builder does: a title, a message and up to
 * two buttons; a button click calls its listener and then closes the dialog. createProgress builds
 * the loading box, an animated img_loading image.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource-id overloads resolve the string at once through the context, then store it
		 * as the String overloads do.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The label is resolved now. A button appears only if its setter was called, because
		 * addButton skips a null text.
		 */
		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = context.getString(text);
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeText = context.getString(text);
			negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			MyDialog dialog = new MyDialog(context, R.style.Dialog);
			float d = context.getResources().getDisplayMetrics().density;
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// Padding is 20, 16, 20 and 12 dp. At density 1.5 that becomes 30, 24, 30 and 18 px.
			root.setPadding((int) (20 * d), (int) (16 * d), (int) (20 * d), (int) (12 * d));
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.WHITE);
			frame.setCornerRadius(8 * d);
			root.setBackgroundDrawable(frame);
			// A null title or message leaves its row out entirely.
			if (title != null) {
				TextView titleView = addText(root, title, 18);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			if (message != null) {
				addText(root, message, 15);
			}
			LinearLayout buttons = new LinearLayout(context);
			// The negative button is added before the positive one, so when both are set the
			// positive button sits rightmost.
			buttons.setGravity(Gravity.RIGHT);
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			// The width is fixed at 280 dp, for example 560 px at density 2, and the height
			// follows the content.
			dialog.setContentView(root, new ViewGroup.LayoutParams((int) (280 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		public MyDialog createProgress() {
			MyDialog dialog = new MyDialog(context, R.style.DialogNoFrame);
			final ImageView loading = new ImageView(context);
			loading.setId(R.id.img_loading);
			// This background must inflate to an AnimationDrawable, or the cast in onShow fails.
			loading.setBackgroundResource(R.anim.anim_load_chat);
			dialog.setContentView(loading);
			// The animation starts when the dialog is shown, not when it is built.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((AnimationDrawable) loading.getBackground()).start();
				}
			});
			return dialog;
		}

		private TextView addText(LinearLayout root, String text, int sp) {
			TextView view = new TextView(context);
			view.setText(text);
			// With a single argument, setTextSize reads the value as scaled pixels (sp).
			view.setTextSize(sp);
			view.setTextColor(Color.BLACK);
			view.setPadding(0, 0, 0, (int) (12 * context.getResources().getDisplayMetrics().density));
			root.addView(view);
			return view;
		}

		private void addButton(LinearLayout buttons, final MyDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// With no text there is no button, whatever listener was passed.
			if (text == null)
				return;
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
					// The dialog is dismissed after every click, whether or not a listener is set.
					if (listener != null)
						listener.onClick(dialog, which);
					dialog.dismiss();
				}
			});
			buttons.addView(button);
		}
	}
}
