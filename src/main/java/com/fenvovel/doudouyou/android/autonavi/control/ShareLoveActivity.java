/*
 * Compose screen for sharing content to Sina Weibo and Tencent (QQ). The user edits a text of at
 * most 100 characters and switches either target on. Pressing share validates the input and posts
 * a JSON body to "/screenCapture" through MediumDao. Switching on a target that is not yet
 * authorized first starts that SDK's login; onActivityResult routes the result to the matching
 * agent, and the token is bound through UserDao. transactionFinished(Object) then uses requestType
 * to decide between toggling the logged-in target and returning the chosen targets to the caller,
 * while bPublishing blocks a second upload that overlaps the first.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoveActivity extends AbstractCommonActivity implements
		IQQCallback {
	private Bitmap cacheBitmap;
	private boolean shareToSina = false;
	private boolean shareToTencent = false;
	private boolean bPublishing = false;
	private boolean isQQLogin = false;
	private boolean isSinaLogin = false;
	/**
	 * -1 means the next transactionFinished(Object) belongs to a share. sinaLogin sets 0 and
	 * tencentLogin sets 1.
	 */
	private int requestType = -1;// 0:新浪 1 QQ
	/**
	 * Characters left out of 100. It goes negative once the text is too long, and uploadOperate
	 * then refuses to send.
	 */
	private int restNum = 100;
	private int shareType = -1;
	private long roundId = -1;

	private String showDescription = "";
	private Profile profile = null;

	private EditText commentEdit = null;
	private TextView promptText = null;
	private ImageView sinaImage = null;
	private ImageView tencentImage = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.share_love);

		showDescription = getIntent().getStringExtra("content");
		roundId = getIntent().getLongExtra("roundId", -1);
		shareType = getIntent().getIntExtra("shareType", -1);

		promptText = (TextView) findViewById(R.id.rest_text);
		promptText.setText("100");
		commentEdit = (EditText) findViewById(R.id.edit);
		// The watcher is attached before the setText below, so the counter already reflects the
		// prefilled text. Example: a 120-character description gives restNum -20, shown in red.
		commentEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int resetLength = commentEdit.getText().toString().length();
				restNum = 100 - resetLength;
				promptText.setText("" + restNum);
				if (restNum < 0) {
					promptText.setTextColor(Color.RED);
				} else {
					promptText.setTextColor(0xFFBFBFBF);
				}
			}
		});
		commentEdit.setText(showDescription);
		// Places the cursor after the prefilled text.
		commentEdit.setSelection(commentEdit.getEditableText().toString()
				.length());
		commentEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							Button b = (Button) findViewById(R.id.btn_right);
							b.performClick();
							return true;
						}
						return false;
					}
				});

		sinaImage = (ImageView) findViewById(R.id.sina);
		sinaImage.setOnClickListener(this);
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		// A target starts selected only if the profile already holds its authorization.
		if (profile.isSinaAuthorized()) {
			shareToSina = true;
		}
		sinaImage
				.setBackgroundResource(shareToSina ? R.drawable.v433_share_003
						: R.drawable.v433_share_004);

		tencentImage = (ImageView) findViewById(R.id.tencent);
		tencentImage.setOnClickListener(this);
		if (profile.isTencentAuthorized()) {
			shareToTencent = true;
		}
		tencentImage
				.setBackgroundResource(shareToTencent ? R.drawable.v433_share_005
						: R.drawable.v433_share_006);

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		setPhotoImage(getIntent().getStringExtra("imageUrl"));
	}

	public void onClick(View v) {
		super.onClick(v);

		// Cleared on every click, so a later completion is treated as a share unless this click
		// starts a login.
		requestType = -1;

		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.sina:
			// A selected target is unselected by the click. An unselected one is selected directly
			// when already authorized; otherwise login runs first, and the flag flips only after
			// binding completes.
			if (shareToSina) {
				changeSinaBlogFlag();
			} else {
				if (profile.isSinaAuthorized()) {
					changeSinaBlogFlag();
				} else {
					sinaLogin();
				}
			}
			break;
		case R.id.tencent:
			if (shareToTencent) {
				changeTencentBlogFlag();
			} else {
				if (profile.isTencentAuthorized()) {
					changeTencentBlogFlag();
				} else {
					tencentLogin();
				}
			}
			break;
		case R.id.btn_share:
			uploadOperate();
			break;
		default:
			break;
		}
	}

	private void uploadOperate() {
		if (!bPublishing) {
			// Checks run in order: at least one target on, text within 100 characters, then
			// non-blank trimmed text. Each failure shows a toast and sends nothing.
			if (!shareToSina && !shareToTencent) {
				Utils.showToast(this,
						getString(R.string.luck_thirdpart_null),
						Toast.LENGTH_SHORT, -1);
			} else if (restNum < 0) {
				Utils.showToast(this,
						getString(R.string.luck_description_max_length),
						Toast.LENGTH_SHORT, -1);
			} else {
				showDescription = commentEdit.getText().toString().trim();
				if ("".equals(showDescription)) {
					Utils.showToast(this,
							getString(R.string.luck_description_null),
							Toast.LENGTH_SHORT, -1);
				} else {
					bPublishing = false;
					uploadShow();
				}
			}
		}
	}

	protected void onDestroy() {
		findViewById(R.id.image_content).setBackgroundDrawable(null);
		super.onDestroy();
	}

	/**
	 * Sets bPublishing before the request so uploadOperate ignores further taps. The request
	 * itself runs in runnable, posted to this thread's handler with a 2 ms delay.
	 */
	private void uploadShow() {
		setLoadingView();
		bStopUpdate = false;
		bPublishing = true;
		Handler handler = new Handler();
		handler.postDelayed(runnable, 2);
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			// 发送请求
			String sessionToken = profile.getSessionToken();
			JSONObject jData = getShowData();
			if (jData != null) {
				MediumDao mediumDao = new MediumDao(ShareLoveActivity.this);
				mediumDao.postShareThirdpart(ShareLoveActivity.this,
						"/screenCapture", jData, sessionToken);
			} else {
				// No request was sent because getShowData returned null, so the loading view and
				// both flags are reset here.
				hideLoadingView();

				bStopUpdate = false;
				bPublishing = false;
			}
		}
	};

	/**
	 * Builds {"medium":{...}}. description, roundId and screenCaptureType are included only when
	 * set (non-empty, not -1), and "connect" only when a target is on. Example: roundId 5 with
	 * both targets on gives
	 * {"medium":{"description":"hi","roundId":5,"connect":{"sinaStatus":1,"tencentWeiboStatus":1}}}.
	 * Returns null on JSONException.
	 */
	private JSONObject getShowData() {
		JSONObject jMediumRequest = null;
		try {
			JSONObject jsonRequest = new JSONObject();
			if (!"".equals(showDescription)) {
				jsonRequest.put("description",
						Utils.trimString(showDescription));
			}
			if (roundId != -1) {
				jsonRequest.put("roundId", roundId);
			}
			if (shareType != -1) {
				jsonRequest.put("screenCaptureType", shareType);
			}

			JSONObject jsonConnect = null;
			if (shareToSina) {
				jsonConnect = new JSONObject();
				jsonConnect.put("sinaStatus", 1);
			}
			if (shareToTencent) {
				if (jsonConnect == null) {
					jsonConnect = new JSONObject();
				}
				jsonConnect.put("tencentWeiboStatus", 1);
			}
			if (jsonConnect != null) {
				jsonRequest.put("connect", jsonConnect);
			}

			jMediumRequest = new JSONObject();
			jMediumRequest.put("medium", jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
			jMediumRequest = null;
		}

		return jMediumRequest;
	}

	/**
	 * A null or empty URL leaves the image untouched. A loaded bitmap that is null or already
	 * recycled is skipped.
	 */
	private void setPhotoImage(String imageUrl) {
		if (imageUrl != null && !"".equals(imageUrl)) {
			ImageLoader.getInstance().loadBitmap(imageUrl,
					new ImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageArg) {
							if (imageBitmap != null
									&& !imageBitmap.isRecycled()) {
								cacheBitmap = imageBitmap;
								ImageView imageView = (ImageView) findViewById(R.id.image_content);
								imageView.setImageBitmap(cacheBitmap);
							}
						}
					}, false, false);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only successful results are routed. The QQ flag is checked first, and each flag is
		// cleared once its agent has the result.
		if (resultCode == RESULT_OK) {
			if (isQQLogin) {
				QQAgent.getInstance()
						.onComplete(requestCode, resultCode, intent);
				isQQLogin = false;
			} else if (isSinaLogin) {
				SinaAgent.getInstance().authorizeCallBack(requestCode,
						resultCode, intent);
				isSinaLogin = false;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void transactionFinished(int status, int errorCode,
			String description) {
		super.transactionFinished(status, errorCode, description);
		// Error code 2047 starts the Sina login again. In every case bPublishing is cleared so
		// share can be pressed again.
		if (errorCode == 2047) {
			sinaLogin();
		}
		bPublishing = false;
	}

	/**
	 * After a login (requestType 0 or 1) the bound target's flag is flipped and the screen stays
	 * open. Otherwise the share is done: a toast appears, then RESULT_OK is returned with
	 * shareToSina and shareToTencent extras present only for chosen targets, and the screen
	 * finishes.
	 */
	public void transactionFinished(Object obj) {
		hideLoadingView();

		if (requestType == 0) {
			changeSinaBlogFlag();
		} else if (requestType == 1) {
			changeTencentBlogFlag();
		} else {
			Utils.showToast(this,
					getString(R.string.show_detail_share_successful),
					Toast.LENGTH_SHORT, -1);
			findViewById(R.id.image_content).setBackgroundResource(0);
			Intent intent = new Intent();
			if (shareToSina) {
				intent.putExtra("shareToSina", true);
			}
			if (shareToTencent) {
				intent.putExtra("shareToTencent", true);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void changeSinaBlogFlag() {
		shareToSina = !shareToSina;
		sinaImage.setBackgroundResource(shareToSina ? R.drawable.v433_share_003
				: R.drawable.v433_share_004);
	}

	public void changeTencentBlogFlag() {
		shareToTencent = !shareToTencent;
		tencentImage
				.setBackgroundResource(shareToTencent ? R.drawable.v433_share_005
						: R.drawable.v433_share_006);
	}

	private void tencentLogin() {
		requestType = 1;
		isQQLogin = true;
		QQAgent.getInstance().doAuthorize(this, this);
	}

	private void sinaLogin() {
		requestType = 0;
		// Clears the QQ flag so onActivityResult routes the next result to SinaAgent.
		isQQLogin = false;
		isSinaLogin = true;

		SinaAgent.getInstance().auth(this);
	}

	/**
	 * Binds the Sina token, uid and expiry time to the account with type 1.
	 */
	public void refreshSinaAccessToken(Oauth2AccessToken token) {
		setLoadingView();

		String accessToken = token.getToken();
		String uid = token.getUid();
		long expires = token.getExpiresTime();
		UserDao userDao = new UserDao(this);
		userDao.bindBlog(this, 1, uid, accessToken, null, null, expires);
	}

	public void updateQQAccessToken(String openid, String access_token,
			String expires_in) {
		isQQLogin = false;
		setLoadingView();

		UserDao userDao = new UserDao(this);
		// Same bind call with type 4. expires_in must be a decimal string, or Long.parseLong
		// throws NumberFormatException.
		userDao.bindBlog(this, 4, openid, access_token, null, null,
				Long.parseLong(expires_in));
	}
}
