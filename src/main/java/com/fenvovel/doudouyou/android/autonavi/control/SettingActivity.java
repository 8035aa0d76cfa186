/*
 * Settings screen: each row click goes through onClick to another activity, a confirmation dialog
 * or a background task. The traffic-mode and bind-mobile screens report back through
 * onActivityResult under request codes 20000 and 20009. Clearing the cache and checking for a new
 * version run as AsyncTasks that show the loading view first and hide it in onPostExecute. The
 * version result picks one of the managed dialogs built in onCreateDialog. The new-version badge
 * and the "not bound" label are hidden from app-wide state that is read at creation, on resume and
 * on results.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AbstractCommonActivity {
	/**
	 * Ids passed to showDialog. onCreateDialog also handles the bare ids 2 and 7 for the two
	 * upgrade prompts, so these values must stay different from those.
	 */
	private final int DIALOG_CLEAR_CACHE_PROMPT = 1100;
	private final int DIALOG_VERSION_PROMPT = 1101;
	private final int REQUEST_EXIT_PROMPT = 1102;
	private final int REQUEST_SIGNOUT_PROMPT = 1103;
	/**
	 * Stays true until the first onResume ends, so that resume skips the authentication check
	 * initContentView has just made.
	 */
	private boolean isFirst = true;
	/**
	 * Version string from the last CheckVersionTask reply. Dialogs 2 and 7 format it into their
	 * message.
	 */
	private String newVersion = "";// 版本升级新版本号
	private ImageView newVersionImage = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCustomerTitleView(R.layout.more, R.string.user_more,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);

		initContentView();
	}

	/**
	 * Registers this activity as click listener for every settings row. It then hides the
	 * new-version badge when the stored system update type is 3, and the "not bound" label when
	 * the user's advance-authentication flag is 1.
	 */
	private void initContentView() {
		findViewById(R.id.save_traffic).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.personal_setting).setOnClickListener(this);
		findViewById(R.id.blog_setting).setOnClickListener(this);
		findViewById(R.id.block_list).setOnClickListener(this);
		findViewById(R.id.reset_password).setOnClickListener(this);
		findViewById(R.id.layout_bind_mobile).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.signout).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);

		newVersionImage = (ImageView) findViewById(R.id.new_version_img);

		// Update type 3 is the value handleUpdateVersion treats as having no new version, so the
		// badge starts hidden in that case.
		if (DouDouYouApp.getInstance().getSystemSettings().getUpdateType() == 3) {
			newVersionImage.setVisibility(View.GONE);
		}
		if (DouDouYouApp.getInstance().getCurrentProfile().getUser()
				.getIsAdvanceAuthenticate() == 1) {
			findViewById(R.id.text_no_bind).setVisibility(View.GONE);
		}
	}

	protected void onResume() {
		super.onResume();

		// The reset-password row and its divider show only when login_type is missing, empty, "0"
		// or "4"; any other stored value hides both. For example, "2" hides them and "4" shows
		// them. This is checked again on every resume.
		String loginType = ShareStoreProcess.getInstance().getDataByKey(
				"login_type");
		if (loginType != null && !"".equals(loginType)
				&& !loginType.equals(String.valueOf(0))
				&& !loginType.equals(String.valueOf(4))) {
			findViewById(R.id.reset_password).setVisibility(View.GONE);
			findViewById(R.id.split_line1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.reset_password).setVisibility(View.VISIBLE);
			findViewById(R.id.split_line1).setVisibility(View.VISIBLE);
		}

		// Skipped on the first resume because initContentView already ran the same check. Later
		// resumes re-read the flag from the current profile.
		if (!isFirst) {
			if (DouDouYouApp.getInstance().getCurrentProfile().getUser()
					.getIsAdvanceAuthenticate() == 1) {
				findViewById(R.id.text_no_bind).setVisibility(View.GONE);
			}
		}
		isFirst = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.personal_setting:
			startActivity(new Intent(this, PersonalSettingActivity.class));
			break;
		case R.id.layout_bind_mobile:
			// onActivityResult matches 20009 and hides the "not bound" label on RESULT_OK.
			startActivityForResult(
					new Intent(this, HigherCertifyActivity.class), 20009);
			break;
		case R.id.save_traffic:// 流量节省
		{
			// Arguments for SingleChoiceActivity: the title, the server-save flag, the user's
			// current traffic mode as the preselected key, and the TrafficMode ordinals AUTO,
			// HIGHER and LOW as the selectable keys.
			Bundle param = new Bundle();
			param.putInt("title", R.string.more_save_traffic);
			param.putBoolean("save_to_server", true);
			param.putInt(
					"defaultId",
					DouDouYouApp.getInstance().getCurrentProfile().getUser()
							.getSettings().getTrafficControl());
			param.putIntArray("keyIds", new int[] {
					ConstantUtil.TrafficMode.AUTO.ordinal(),
					ConstantUtil.TrafficMode.HIGHER.ordinal(),
					ConstantUtil.TrafficMode.LOW.ordinal() });

			String[] contentArray = getResources().getStringArray(
					R.array.save_traffic_type_array);
			// The first entry gets the auto-mode hint appended after a fixed marker string, so its
			// label and hint travel together in one array element.
			contentArray[0] += "!@#$%^&*()_+"
					+ getString(R.string.save_traffic_prompt_mode_auto_hint);

			param.putStringArray("contents", contentArray);
			Intent intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtras(param);
			// On RESULT_OK, onActivityResult with code 20000 tells the app to apply the changed
			// traffic mode.
			startActivityForResult(intent, 20000);
		}
			break;
		case R.id.clear_cache:// 清理缓存
			showDialog(DIALOG_CLEAR_CACHE_PROMPT);
			break;
		case R.id.blog_setting:// 微博设定
			startActivity(new Intent(this, BlogSettingActivity.class));
			break;
		case R.id.block_list:// 黑名单
			startActivity(new Intent(this, UserBlockActivity.class));
			break;
		case R.id.reset_password:// 重置密码
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.feedback:// 意见反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.about:// 关于我们
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.check_version: {
			// The loading view shown here is hidden in CheckVersionTask.onPostExecute or by the
			// back key in onKeyDown.
			setLoadingView();
			new CheckVersionTask().execute();
		}
			break;
		case R.id.signout:
			showDialog(REQUEST_SIGNOUT_PROMPT);
			break;
		case R.id.exit:
			showDialog(REQUEST_EXIT_PROMPT);
			break;
		case R.id.btn_left:// 返回
			finish();
			break;
		}
	}

	/**
	 * Public entry point that forwards to the protected onActivityResult, so code outside this
	 * class can deliver a result to this screen.
	 */
	public void displayActivitResult(int requestCode, int resultCode,
			Intent intent) {
		onActivityResult(requestCode, resultCode, intent);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results other than RESULT_OK are ignored, and so are request codes other than 20000 and
		// 20009.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 20000:
				DouDouYouApp.getInstance().changeSaveTrafficMode();
				break;
			case 20009:
				findViewById(R.id.text_no_bind).setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * showDialog calls this only the first time an id is used; the Activity reuses the returned
	 * Dialog for later calls with the same id. The upgrade messages therefore keep the newVersion
	 * text from their first display. Unknown ids fall through to the base class.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CLEAR_CACHE_PROMPT:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.more_clear_cache_text)
					.setMessage(R.string.more_clear_cache_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Task does the clearing in the background. The toast below
									// appears at once, before the task finishes and shows its own
									// "done" toast.
									setLoadingView();
									new Task().execute();
									String message = getString(R.string.more_clear_cache_hint);
									Utils.showToast(SettingActivity.this,
											message, Toast.LENGTH_SHORT,
											-1);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_VERSION_PROMPT:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(R.string.no_new_version_prompt)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case REQUEST_EXIT_PROMPT:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.exit_app_title)
					.setMessage(R.string.exit_app_prompt)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainActivity.getInstance().exitApp();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case REQUEST_SIGNOUT_PROMPT:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.signout_title)
					.setMessage(R.string.signout_account_prompt)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainActivity.getInstance()
											.sendSignOutRequest(false);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		// Id 2 is shown for update type 0. It has only an upgrade button, and setCancelable(false)
		// stops back presses from dismissing it.
		case 2:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(
							MessageFormat.format(
									getString(R.string.have_new_version1),
									newVersion))
					.setPositiveButton(R.string.alert_dialog_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DouDouYouApp.getInstance().updateApp(
											SettingActivity.this);
								}
							}).create();
			dialog.setCancelable(false);
			break;
		// Id 7 is shown for update types 1 and 2. It also offers an ignore button that only closes
		// the dialog.
		case 7:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.upgrade_detect)
					.setMessage(
							MessageFormat.format(
									getString(R.string.have_new_version2),
									newVersion))
					.setPositiveButton(R.string.alert_dialog_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DouDouYouApp.getInstance().updateApp(
											SettingActivity.this);
								}
							})
					.setNegativeButton(R.string.alert_dialog_ignore,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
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
	 * The back key hides any loading view and sets the inherited bStopUpdate flag. The event is
	 * still passed to the base class afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hideLoadingView();
			bStopUpdate = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes the images cached on the SD card off the main thread. It always returns "ok", and
	 * onPostExecute does not read that value.
	 */
	class Task extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			DouDouYouApp.getInstance().getResourceCommon().removeSdCardImage();

			return "ok";
		}

		@Override
		public void onPostExecute(String result) {
			// isFinishing keeps the loading view and the toast from being touched after the screen
			// has started closing while the task ran.
			if (SettingActivity.this != null && !isFinishing()) {
				hideLoadingView();

				Utils.showToast(SettingActivity.this,
						getString(R.string.more_clear_cache_done),
						Toast.LENGTH_SHORT, -1);
			}
		}
	}

	/**
	 * Sends the installed version name to the server off the main thread, then hands the update
	 * type from the JSON reply to handleUpdateVersion on the main thread.
	 */
	class CheckVersionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			SystemDao systemDao = new SystemDao();
			return systemDao.checkNeedVersionUpdate(AppInfoUtils
					.getAppVersionName(SettingActivity.this));
		}

		@Override
		public void onPostExecute(String result) {
			if (SettingActivity.this != null && !isFinishing()) {
				hideLoadingView();

				// A null or empty reply is dropped without a dialog. A reply that is not valid
				// JSON is logged and also shows nothing. Example: {"updateType":1,"version":"2.0"}
				// stores "2.0" and shows dialog 7.
				if (result != null && result.length() > 0) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// optInt gives -1 when the key is absent, which handleUpdateVersion
						// ignores.
						int updateType = jsonObj.optInt("updateType", -1);
						newVersion = jsonObj.optString("version");
						handleUpdateVersion(updateType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Maps the server update type to a dialog. Type 3 hides the badge and shows the no-new-version
	 * prompt, 0 shows the non-cancelable dialog 2, and 1 or 2 show dialog 7. Any other value does
	 * nothing.
	 */
	public void handleUpdateVersion(int updateType) {
		if (updateType == 3) {// 没有新版本，隐藏可更新小图标
			newVersionImage.setVisibility(View.GONE);
			showDialog(DIALOG_VERSION_PROMPT);
		} else if (updateType == 0) {// 不可取消的升级提示
			showDialog(2);
		} else if (updateType == 1 || updateType == 2) {// 可忽略的升级提示
			showDialog(7);
		}
	}
}
