/*
 * Shows whether the user is bound to two microblog services and whether auto-sync is on, and lets
 * the user bind, unbind or toggle each. A click records which row was acted on in itemType and
 * whether it binds or unbinds in requestType. Binding starts an SDK auth flow whose token callback
 * sends bindBlog, unbinding goes through a confirmation dialog to a DELETE request, and the sync
 * row sends a user-settings update. transactionFinished reads the itemType and requestType left by
 * the click that started the request to decide which cached profile value to change and which row
 * to redraw.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.UnbindConnectHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Connect;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogSettingActivity extends AbstractCommonActivity implements IQQCallback {
	/**
	 * Id for showDialog and onCreateDialog; one dialog serves both services, with its text picked
	 * from itemType.
	 */
	private final int DIALOG_UNBIND_BLOG = 10000;
	private int requestType = -1;// 0:bind 1:unbind
	/**
	 * These values double as the connect type sent to the server: unbindBlog receives itemType
	 * directly, and bindBlog is called with the matching 1 or 4.
	 */
	private int itemType = -1;// 1:sina 4:qq 5:synchronous
	/**
	 * These flags record which SDK started an auth flow so onActivityResult hands the result to
	 * that SDK; each is cleared once its result is forwarded.
	 */
	private boolean isQQLogin = false;
	private boolean isSinaLogin = false;
	private TextView sinaBlogControl = null, tencentBlogControl = null,
			synchronousControl = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initCustomerTitleView(R.layout.blog_setting,
				R.string.more_blog_setting_text,
				TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back,
				-1);
		initView();
	}

	private void initView() {
		findViewById(R.id.sina_blog).setOnClickListener(this);
		findViewById(R.id.tencent_blog).setOnClickListener(this);
		findViewById(R.id.auto_synchronous).setOnClickListener(this);
		Profile p = DouDouYouApp.getInstance().getCurrentProfile();
		Connect connect = p.getConnect();
		updateSinaControl(connect);
		updateTencentControl(connect);

		Settings setting = p.getUser().getSettings();
		updateSynchronousControl(setting.getSyncToThirdPartSwitch());
	}

	private void updateSinaControl(Connect connect) {
		if (sinaBlogControl == null) {
			sinaBlogControl = (TextView) findViewById(R.id.sina_blog_text);
		}
		// A null Connect or an empty account string both count as not bound.
		if (connect == null || "".equals(connect.getSinaAccount())) {
			sinaBlogControl.setText(R.string.not_bind);
			sinaBlogControl.setTextColor(0xff929292);
		} else {
			// A bound account is further split by whether its token has expired; the expired state
			// gets its own text and colour so the user sees it needs rebinding.
			if (Utils.isTokenExpire(connect.getSinaToken())) {
				sinaBlogControl.setText(R.string.blog_expire);
				sinaBlogControl.setTextColor(0xffff0000);
			} else {
				sinaBlogControl.setText(R.string.have_binded);
				sinaBlogControl.setTextColor(0xff929292);
			}
		}
	}

	private void updateTencentControl(Connect connect) {
		if (tencentBlogControl == null) {
			tencentBlogControl = (TextView) findViewById(R.id.tencent_blog_text);
		}
		if (connect == null || "".equals(connect.getQQAccount())) {
			tencentBlogControl.setText(R.string.not_bind);
			tencentBlogControl.setTextColor(0xff929292);
		} else {
			if (Utils.isTokenExpire(connect.getQQToken())) {
				tencentBlogControl.setText(R.string.blog_expire);
				tencentBlogControl.setTextColor(0xffff0000);
			} else {
				tencentBlogControl.setText(R.string.have_binded);
				tencentBlogControl.setTextColor(0xff929292);
			}
		}
	}

	private void updateSynchronousControl(int synchronousSwitch) {
		if (synchronousControl == null) {
			synchronousControl = (TextView) findViewById(R.id.synchronous_text);
		}
		// Any value other than 0 shows the disable text; the code in this class only ever stores 0
		// or 1 here.
		synchronousControl.setText(synchronousSwitch == 0 ? R.string.mute_setting_enable
				: R.string.mute_setting_disable);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sina_blog:
			setSinaBlog();
			break;
		case R.id.tencent_blog:
			setTencentBlog();
			break;
		case R.id.auto_synchronous:
			setSynchronous();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	private void setSinaBlog() {
		itemType = 1;
		Profile p = DouDouYouApp.getInstance().getCurrentProfile();
		// Bind or unbind is decided from the profile's authorization state, not from the text
		// shown on the row.
		if (!p.isSinaAuthorized()) {// bind
			requestType = 0;
			isSinaLogin = true;
			isQQLogin = false;
			SinaAgent.getInstance().auth(this);
		} else {// unbind
			requestType = 1;
			showDialog(DIALOG_UNBIND_BLOG);
		}
	}

	private void setTencentBlog() {
		itemType = 4;
		Profile p = DouDouYouApp.getInstance().getCurrentProfile();
		if (!p.isTencentAuthorized()) {// bind
			requestType = 0;
			isQQLogin = true;
			// The activity is passed both as the host and as the IQQCallback, so the token arrives
			// in updateQQAccessToken.
			QQAgent.getInstance().doAuthorize(this, this);
		} else {// unbind
			requestType = 1;
			showDialog(DIALOG_UNBIND_BLOG);
		}
	}

	private void setSynchronous() {
		try {
			itemType = 5;
			setLoadingView();
			Profile currentProfile = DouDouYouApp.getInstance().getCurrentProfile();
			Settings setting = currentProfile.getUser().getSettings();
			// Toggles the switch: a current value of 0 requests 1, anything else requests 0. For
			// example, a stored 1 gives requestType 0 and sends 0. requestType keeps the new value
			// so transactionFinished can store it.
			requestType = setting.getSyncToThirdPartSwitch() == 0 ? 1 : 0;
			// Builds the body {"user":{"settings":{"syncToThirdPartSwitch":n}}}.
			JSONObject paramJson = new JSONObject();
			paramJson.put("syncToThirdPartSwitch",
					setting.getSyncToThirdPartSwitch() == 0 ? 1 : 0);
			JSONObject settingsJson = new JSONObject();
			settingsJson.put("settings", paramJson);
			JSONObject userJson = new JSONObject();
			userJson.put("user", settingsJson);
			new UserDao(BlogSettingActivity.this)
					.updateUserInfo(BlogSettingActivity.this,
							currentProfile.getUser().getId(),
							userJson,
							currentProfile.getSessionToken());
		} catch (JSONException e) {
			// No request was sent, so the loading view must be hidden here.
			hideLoadingView();
			e.printStackTrace();
		}
	}

	private void unbindBlog(int connectType) {
		setLoadingView();
		StringBuffer url = new StringBuffer();
		// Relative URL of the form /connect/binding.cn.json?session=<token>&connectType=<type>,
		// sent as a DELETE.
		url.append("/connect/binding").append(".cn.json");
		url.append("?session=")
				.append(DouDouYouApp.getInstance().getCurrentProfile()
						.getSessionToken());
		url.append("&connectType=").append(connectType);
		// Assigns the inherited handler field; UnbindConnectHandler is given this activity.
		myHandle = new UnbindConnectHandler(this);
		IRequestHttpInterface request = new RequestHttp(myHandle);
		request.delete(url.toString());
		new HttpConnectionRunnable(this,request.getRequestInterface());
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_UNBIND_BLOG:
			// Removing the managed dialog makes the next showDialog call onCreateDialog again, so
			// the title and message follow the current itemType.
			this.removeDialog(id);

			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UNBIND_BLOG:
			int title = R.string.unbind_sina_popup_title;
			int message = R.string.unbind_popup_message;
			// The Sina strings are the default, and itemType 4 swaps in the QQ strings.
			if (itemType == 4) {
				title = R.string.unbind_tencent_popup_title;
				message = R.string.unbind_tencent_popup_message;
			}
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Reads itemType at click time and passes it as the connect
									// type.
									unbindBlog(itemType);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Hides the loading view, then uses itemType and requestType from the last click. An unbind
	 * clears the stored account string so the redraw shows not bound, a bind only redraws, and
	 * sync stores requestType as the new switch value.
	 */
	public void transactionFinished(Object obj) {
		hideLoadingView();
		Profile p = DouDouYouApp.getInstance().getCurrentProfile();
		Connect connect = p.getConnect();
		if (itemType == 1) {// sina
			if (requestType == 1) {
				connect.setSinaAccount("");
			}
			updateSinaControl(connect);
		} else if (itemType == 4) {// tencent
			if (requestType == 1) {
				connect.setQQAccount("");
			}
			updateTencentControl(connect);
		} else if (itemType == 5) {// synchronous
			Settings setting = p.getUser().getSettings();
			setting.setSyncToThirdPartSwitch(requestType);
			updateSynchronousControl(requestType);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are forwarded; a null Intent returns without clearing either
		// flag.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			// QQ is checked before Sina, so if both flags are set, only QQ receives this result.
			if (isQQLogin) {
				QQAgent.getInstance().onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			} else if (isSinaLogin) {
				SinaAgent.getInstance().authorizeCallBack(requestCode,
						resultCode,
						data);
				isSinaLogin = false;
			}
		}
	}

	@Override
	public void updateQQAccessToken(String openID, String accessToken,
			String tokeEexpires) {
		isQQLogin = false;
		setLoadingView();
		// Long.parseLong throws NumberFormatException unless the expiry string is a decimal
		// number.
		new UserDao(this).bindBlog(this, 4, openID, accessToken, null, null, Long
				.parseLong(tokeEexpires));
	}

	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken accessToken) {
		setLoadingView();
		try {
			// Binds with connect type 1, using the token's uid, token string and expiry time.
			new UserDao(this).bindBlog(this,
					1,
					accessToken.getUid(),
					accessToken.getToken(),
					null,
					null,
					accessToken.getExpiresTime());
		} catch (Exception e) {

		}
	}

}
