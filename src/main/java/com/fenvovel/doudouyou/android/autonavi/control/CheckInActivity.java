/*
 * Runs a daily sign-in prize wheel. onCreate reads the signed day count and the wheel image URL
 * from the launching intent, then marks the days already signed. Tapping the pointer posts a
 * sign-in request, and the parsed reply becomes mCheckInPrize. startCheckIn then spins the wheel
 * to that prize, and the animation's end calls makeToastText, which shows the prize, marks one
 * more day and adds the reward to the current profile. Closing or pressing back returns RESULT_OK
 * only once a spin has started; clicked, bCheckIn and the close image's enabled state keep these
 * steps in order.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.CheckInPrize;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * 签到大转盘
 */
public class CheckInActivity extends AbstractCommonActivity {

	private ImageView imgBigWheel;

	private ImageView imgPoint;

	private ImageView imgClose;

	private View checkin_day1_bg;

	private View checkin_day1;

	private TextView checkin_credit1;

	private View checkin_day2_bg;

	private View checkin_day2;

	private TextView checkin_credit2;

	private View checkin_day3_bg;

	private View checkin_day3;

	private TextView checkin_credit3;

	private View checkin_day4_bg;

	private View checkin_day4;

	private TextView checkin_credit4;

	private View checkin_day5_bg;

	private View checkin_day5;

	private TextView checkin_credit5;

	private View checkin_day6_bg;

	private View checkin_day6;

	private TextView checkin_credit6;

	private View checkin_day7_bg;

	private View checkin_day7;

	private TextView checkin_credit7;

	/**
	 * Total rotation so far in degrees, so each spin starts where the last one stopped instead of
	 * jumping back to zero.
	 */
	private int startAngle = 0;

	/**
	 * Days already signed, read by checkinIndex as 0 to 7; makeToastText adds one after each spin.
	 */
	private int checkInDays = 0;

	/**
	 * Full turns for one spin; startCheckIn picks one at random.
	 */
	private int[] laps = { 5, 8, 10 };

	/**
	 * Stop offset in degrees for each prize, 40 apart; startCheckIn indexes it by prize id minus
	 * one, so prize ids 1 to 10 are the valid range.
	 */
	private int[] angles = { 0, 40, 80, 120, 160, 200, 240, 280, 320, 360 };

	/**
	 * Set once a spin starts; it blocks further sign-in posts and makes close or back return
	 * RESULT_OK.
	 */
	private boolean bCheckIn = false;

	/**
	 * Prize parsed from the sign-in reply; set before startCheckIn and read again when the spin
	 * ends.
	 */
	private CheckInPrize mCheckInPrize;

	/**
	 * Scaled wheel image, kept so onDestroy can recycle it.
	 */
	private Bitmap cacheBitmap;

	/**
	 * True while a sign-in post is pending.
	 */
	private boolean clicked = false;

	private Profile mProfile;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#onCreate(android.os
	 * .Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.checkin);

		// The default of 0 leaves every day unmarked.
		checkInDays = getIntent().getIntExtra("checkInDays", 0);
		String checkInUrl = getIntent().getStringExtra("checkInUrl");
		// The wheel bitmap is set in loadImage's callback, not here.
		loadImage(checkInUrl);
		mProfile = DouDouYouApp.getInstance().getCurrentProfile();

		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		View wheelLayout = findViewById(R.id.wheel_layout);
		// Screens with a height above 960 get a 300 dp wheel and others 220 dp; the height copies
		// the width so the wheel stays square and turns about its centre.
		if (DouDouYouApp.getInstance().getScreenHeight() > 960) {
			wheelLayout.getLayoutParams().width = Utils.dip2px(300);
			wheelLayout.getLayoutParams().height = wheelLayout.getLayoutParams().width;
		} else {
			wheelLayout.getLayoutParams().width = Utils.dip2px(220);
			wheelLayout.getLayoutParams().height = wheelLayout.getLayoutParams().width;
		}
		imgBigWheel = (ImageView) findViewById(R.id.imgBigWheel);
		imgPoint = (ImageView) findViewById(R.id.imgPoint);
		imgPoint.setOnClickListener(this);
		imgClose = (ImageView) findViewById(R.id.closeImage);
		imgClose.setOnClickListener(this);

		checkin_day1_bg = findViewById(R.id.checkin_day1_bg);
		checkin_day1 = findViewById(R.id.checkin_day1);
		checkin_credit1 = (TextView) findViewById(R.id.checkin_credit1);

		checkin_day2_bg = findViewById(R.id.checkin_day2_bg);
		checkin_day2 = findViewById(R.id.checkin_day2);
		checkin_credit2 = (TextView) findViewById(R.id.checkin_credit2);

		checkin_day3_bg = findViewById(R.id.checkin_day3_bg);
		checkin_day3 = findViewById(R.id.checkin_day3);
		checkin_credit3 = (TextView) findViewById(R.id.checkin_credit3);

		checkin_day4_bg = findViewById(R.id.checkin_day4_bg);
		checkin_day4 = findViewById(R.id.checkin_day4);
		checkin_credit4 = (TextView) findViewById(R.id.checkin_credit4);

		checkin_day5_bg = findViewById(R.id.checkin_day5_bg);
		checkin_day5 = findViewById(R.id.checkin_day5);
		checkin_credit5 = (TextView) findViewById(R.id.checkin_credit5);

		checkin_day6_bg = findViewById(R.id.checkin_day6_bg);
		checkin_day6 = findViewById(R.id.checkin_day6);
		checkin_credit6 = (TextView) findViewById(R.id.checkin_credit6);

		checkin_day7_bg = findViewById(R.id.checkin_day7_bg);
		checkin_day7 = findViewById(R.id.checkin_day7);
		checkin_credit7 = (TextView) findViewById(R.id.checkin_credit7);

		// Marks the days already signed before any spin.
		checkinIndex(checkInDays);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#onClick(android.view
	 * .View)
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.closeImage:
			// A started spin means a prize reply was parsed, so the caller is told with RESULT_OK.
			if (bCheckIn)
				setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			break;
		case R.id.imgPoint:
			// Blocks a second sign-in post while one is pending or once a spin has started. The
			// flag is cleared in transactionFinished(int, int, String).
			if (!clicked && !bCheckIn) {
				clicked = true;
				// Example: user id 42 and session token abc give
				// /users/42/signIn.cn.json?session=abc, posted with an empty body.
				String url = "/users/" + mProfile.getUser().getId() + "/signIn.cn.json";
				url = MessageFormat.format(url + "?session={0}", mProfile.getSessionToken());
				IRequestHttpInterface request = new RequestHttp(
						new CommonHandler(CheckInActivity.this));
				request.post(url, "");
				new HttpConnectionRunnable(this, request.getRequestInterface());
				// The close image stays disabled until makeToastText runs after the spin, or until
				// the post fails, so the prize is not lost by closing early.
				imgClose.setEnabled(false);
			}
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles only a live bitmap; nulling the field prevents a second recycle.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
	}

	/**
	 * 设置已签到天数，签到完成后也改变签到天数
	 * 
	 * @param index
	 *            index=0未签到，从1-7表示已签到天数
	 */
	private void checkinIndex(int index) {
		// Values outside 1 to 7 mark nothing, including 0 and the 8 reached after a seventh spin.
		switch (index) {
		case 1:
			checkInOneDay();
			break;
		case 2:
			checkInTwoDay();
			break;
		case 3:
			checkInThreeDay();
			break;
		case 4:
			checkInFourDay();
			break;
		case 5:
			checkInFiveDay();
			break;
		case 6:
			checkInSixDay();
			break;
		case 7:
			checkInSevenDay();
			break;
		}

	}

	/**
	 * 已签到一天
	 */
	private void checkInOneDay() {
		checkin_day1_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day1.setBackgroundResource(R.drawable.v468_qiandao_01);
		checkin_credit1.setTextColor(Color.RED);

	}

	/**
	 * Each day method first calls the one for the day before, so checkinIndex(3) marks days 1, 2
	 * and then 3.
	 */
	private void checkInTwoDay() {
		checkInOneDay();
		checkin_day2_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day2.setBackgroundResource(R.drawable.v468_qiandao_02);
		checkin_credit2.setTextColor(Color.RED);
	}

	private void checkInThreeDay() {
		checkInTwoDay();
		checkin_day3_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day3.setBackgroundResource(R.drawable.v468_qiandao_03);
		checkin_credit3.setTextColor(Color.RED);
	}

	private void checkInFourDay() {
		checkInThreeDay();
		checkin_day4_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day4.setBackgroundResource(R.drawable.v468_qiandao_04);
		checkin_credit4.setTextColor(Color.RED);
	}

	private void checkInFiveDay() {
		checkInFourDay();
		checkin_day5_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day5.setBackgroundResource(R.drawable.v468_qiandao_05);
		checkin_credit5.setTextColor(Color.RED);
	}

	private void checkInSixDay() {
		checkInFiveDay();
		checkin_day6_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day6.setBackgroundResource(R.drawable.v468_qiandao_06);
		checkin_credit6.setTextColor(Color.RED);
	}

	private void checkInSevenDay() {
		checkInSixDay();
		checkin_day7_bg.setBackgroundResource(R.drawable.v468_qiandao_001);
		checkin_day7.setBackgroundResource(R.drawable.v468_qiandao_07);
		checkin_credit7.setTextColor(Color.RED);
	}

	public void makeToastText() {
		// Runs from onAnimationEnd, so the prize appears only after the wheel stops.
		String msg = getString(R.string.checkin_award_content) + mCheckInPrize.getPrizeName();

		Utils.showPopToast(CheckInActivity.this, getString(R.string.checkin_award_title), msg);

		// The pointer shows its disabled image; bCheckIn already blocks further taps.
		imgPoint.setImageResource(R.drawable.checkin_disable);
		// Example: 2 signed days become 3, and days 1 to 3 are marked.
		checkInDays++;
		checkinIndex(checkInDays);
		imgClose.setEnabled(true);
		// The prize score always goes to the credit score. A type 0 prize also adds its value to
		// credit, and any other type adds it to the user's favorer value; score 5, value 10 and
		// type 0 add 15 credit.
		mProfile.setCreditScore(mProfile.getCreditScore() + mCheckInPrize.getScore());
		if (mCheckInPrize.getPrizeType() == 0) {
			mProfile.setCreditScore(mProfile.getCreditScore() + mCheckInPrize.getValue());
		} else {
			mProfile
					.getUser()
					.setFavorerValue(
							mProfile.getUser().getFavorerValue() + mCheckInPrize.getValue());
		}
	}

	public void startCheckIn() {
		// Math.random() is below 1, so the index is 0, 1 or 2.
		int lapIndex = (int) (Math.random() * 3);
		int lap = laps[lapIndex];
		int angleIndex = mCheckInPrize.getPrizeId() - 1;

		int angle = angles[angleIndex];
		// Integer division makes angle / 360 zero for every offset except 360, so time is 300 ms
		// per lap plus 300 for prize 10. Example: lap 8 and prize 3 give angle 80 and a 2400 ms
		// turn from startAngle to startAngle + 2960.
		int time = (lap + angle / 360) * 300;

		RotateAnimation rotateAnimation = new RotateAnimation(startAngle, startAngle + lap
				* 360 + angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Stored so the next spin continues from this end angle.
		startAngle = startAngle + lap * 360 + angle;
		rotateAnimation.setDuration(time);
		// Keeps the wheel at its final angle after the animation instead of snapping back.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_decelerate_interpolator));
		rotateAnimation.setAnimationListener(animationListener);
		imgBigWheel.startAnimation(rotateAnimation);

		// Set as the spin starts rather than when it ends, so back returns RESULT_OK even
		// mid-spin; the close image stays disabled until makeToastText.
		bCheckIn = true;
	}

	/**
	 * 加载图片
	 */
	private void loadImage(String url) {
		ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(final Bitmap bitmap, final String imageUrl) {
				// A missing or recycled bitmap is skipped, leaving the wheel image unchanged.
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					cacheBitmap = Utils.getScaleBitmap(bitmap);
					imgBigWheel.setImageBitmap(cacheBitmap);
				}
			}
		};

		ImageLoader.getInstance().loadBitmap(url, callback, false, false);
	}

	/**
	 * Only onAnimationEnd acts, finishing the sign-in once the wheel stops.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			makeToastText();
		}

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#transactionFinished(int,
	 * int, java.lang.String)
	 */
	@Override
	public void transactionFinished(int status, int statusCode, String response) {
		// The base class handles the status first. Clearing clicked then lets the pointer post
		// again, unless bCheckIn is set.
		super.transactionFinished(status, statusCode, response);
		clicked = false;
		imgClose.setEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#transactionFinished
	 * (java.lang.Object)
	 */
	@Override
	public void transactionFinished(Object obj) {
		// The response is parsed into the prize before the spin starts. Any parse error is
		// printed and the close image is enabled again, so no spin starts.
		try {
			// The reply text is parsed as a JSON object and re-serialised for Gson to map onto
			// CheckInPrize.
			JSONObject jsonObject = new JSONObject(obj.toString());
			if (jsonObject != null) {
				mCheckInPrize = new Gson().fromJson(jsonObject.toString(), CheckInPrize.class);
				// The spin starts only after mCheckInPrize is set, because startCheckIn reads its
				// prize id.
				startCheckIn();
			}
		} catch (Exception e) {
			e.printStackTrace();
			imgClose.setEnabled(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes under the same result rule as the close image, and the event still goes on
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bCheckIn)
				setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}

		return super.onKeyDown(keyCode, event);
	}

}
