/*
 * Lets the user file a report against one group: a text of up to 245 characters, which can include
 * expression keys, plus an optional photo from the camera or the album, sent as JSON through
 * GroupDao. inputType switches the lower panel between the soft keyboard and the expression list.
 * bPublishing guards against a second submit: uploadOperate sets it, and other clicks, the back
 * key and the error callback clear it. imgData holds the Base64 photo that setPhotoImage builds
 * and that getRequestBody and isNeedExitPrompt read. The activity closes when no group id arrives,
 * when the report succeeds, or when a push message for this group arrives.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUploadShow;
import com.fenvovel.doudouyou.android.autonavi.control.view.CustomerView;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.control.view.PictureView;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.demo.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报界面
 *
 */
public class GroupReportActivity extends AbstractCommonActivity implements IUploadShow {
	private Handler handler;
	private TextView promptText;
	private EditText commentEdit;
	private ImageView mArrowImage;
	private PictureView mPictureView;
	private Bitmap mUpLoadImage;
	private ImageView inputTypeBtn;
	private ImageView photoBtn;
	private ExpListManager mExpListView;
	/**
	 * Read by switchExpSoft; every touch on the edit box or the empty area resets it to false, the
	 * keyboard mode.
	 */
	private boolean inputType = false;// false说明可输入，true表面可显示为表情或图像
	private boolean bPublishing = false;
	private long groupId;
	/**
	 * Comes from the "reasonType" extra and is sent unchanged, so it stays -1 when the extra is
	 * absent.
	 */
	private int reasonType = -1; // 举报原因
	/**
	 * Refreshed on every text change as 245 minus the current length; uploadOperate refuses to
	 * send while it is negative.
	 */
	private int restNum = 245; // 剩余可写字数

	private String imgData = null; // 图片信息
	/**
	 * Points to the same temp JPEG path that the camera button writes to, so setPhotoImage reads
	 * from one place whether the image came from the camera or the album.
	 */
	private File tempFile;
	/**
	 * Filled with the trimmed text only when uploadOperate accepts a submit, and read later by
	 * getRequestBody.
	 */
	private String reportContent = "";

	private Runnable runExp = new Runnable() {

		@Override
		public void run() {
			mExpListView.setVisibility(true);
			// The self re-post is removed straight away, so each post from switchExpSoft shows the
			// list once, after its 100 ms delay.
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	}; // 表情框弹出时运行

	/**
	 * 表情点击后回调接口
	 */
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {

		@Override
		public void setImage(Drawable imageDrawable,
				String imageKey) {
			// The key is inserted at the caret and the whole text is then run through
			// Utils.toExpress; the caret is then moved past the key, so with the caret at 3 and a
			// four-character key it lands at 7.
			int cursor = commentEdit.getSelectionStart();
			commentEdit.getText().insert(cursor, imageKey);

			commentEdit.setText(Utils.toExpress(cursor, commentEdit.getText(),
					imageKey));

			commentEdit.setSelection(imageKey.length() + cursor);

		}
	};

	/**
	 * 拍摄相机，拍摄完后回调方法
	 */
	private PictureView.PictureCallback mTakePictureCallback = new PictureView.PictureCallback() {

		@Override
		public void setImage(Bitmap upLoadImage) {
			// A null image also drops the Base64 data, so a removed picture is neither sent nor
			// counted by isNeedExitPrompt.
			mUpLoadImage = upLoadImage;
			if (upLoadImage == null) {
				imgData = null;
			}
		}

		@Override
		public Bitmap getImage() {
			return mUpLoadImage != null ? mUpLoadImage : null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a group id there is nothing to report, so the activity closes before any view is
		// built.
		groupId = getIntent().getLongExtra("group_id", -1);
		
		if (groupId == -1) {
			finish();
			return;
		}

		// 获取举报原因 type
		reasonType = getIntent().getIntExtra("reasonType", -1);
		initCustomerTitleView(R.layout.act_comment, R.string.show_detail_report,
				TitleBtnEnum.Show_all, R.drawable.bg_btn_back,
				R.drawable.title_submit);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard arrow is visible only in keyboard mode (see enableArrow), so the soft input
		// state on return follows whichever panel was last chosen.
		if (findViewById(R.id.keyboard_arrow).getVisibility() == View.VISIBLE) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

	}

	@Override
	protected void onDestroy() {
		imgData = null;
		super.onDestroy();
	}

	private void initView() {
		tempFile = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ "com.fenvovel.doudouyou.android.autonavi/cache/image/"
				+ "DDY-TEMP.jpg");

		commentEdit = (EditText) findViewById(R.id.edit);
		mExpListView = new ExpListManager(this, mImageCallback, commentEdit);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(
				mExpListView.getExpView(), LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		promptText = (TextView) findViewById(R.id.text_num);
		// The counter starts at the full limit of 245 because the edit box starts empty.
		promptText.setText(String.valueOf(245));
		commentEdit.setHint(R.string.report_hint);

		commentEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int iID = v.getId();

				if (iID == R.id.edit) {
					inputType = false;
					inVisibleAllChildLayout(false);
					enableArrow(R.id.image_switch);
				}
				return false;
			}
		});

		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count uses String.length, so it counts UTF-16 units: a 250-unit text gives
				// restNum -5 and a red counter.
				int resetLength = commentEdit.getText().toString().length();
				restNum = 245 - resetLength;
				promptText.setText("" + restNum);
				if (restNum < 0) {
					promptText.setTextColor(Color.RED);
				} else {
					promptText.setTextColor(0xffbfbfbf);
				}

			}
		});

		// The GO action clicks the submit button, so it runs the same onClick and uploadOperate
		// path, with the same bPublishing guard.
		commentEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 虚拟键盘Enter键响应函数
					// 等同于单击提交按钮
					Button saveBtn = (Button) findViewById(R.id.btn_right);
					saveBtn.performClick();
					ret = true;
				}
				return ret;
			}
		});

		inputTypeBtn = (ImageView) findViewById(R.id.image_switch);
		inputTypeBtn.setOnClickListener(this);

		photoBtn = (ImageView) findViewById(R.id.image_camera);
		photoBtn.setOnClickListener(this);
		// inputType is still false here, so the form opens in keyboard mode with the keyboard
		// arrow shown.
		switchExpSoft();
		enableArrow(R.id.image_switch);

		// 点击空出区域弹出软键盘
		findViewById(R.id.ScrollPanel).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					inputType = false;
					enableArrow(R.id.image_switch);
					inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
					inVisibleAllChildLayout(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(commentEdit, 0);
				}

				// Returning true consumes every touch on the panel, and only ACTION_DOWN switches
				// back to keyboard mode and asks for the soft keyboard.
				return true;
			}
		});
	}

	/**
	 * 设置二级内容层所有子视图是否显示，默认全部不显示
	 */
	private void inVisibleAllChildLayout(boolean bVisible) {
		if (mExpListView != null) {
			mExpListView.setVisibility(bVisible);
		}

		if (mPictureView != null) {
			mPictureView.setVisibility(bVisible);
		}
	}

	/**
	 * 设置添加图片视图
	 *
	 */
	private void showUploadPictureView() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		// The picture view is created on the first request and added under the expression list;
		// later calls reuse it and only change which panel is visible.
		if (mPictureView == null) {
			mPictureView = new PictureView(this, mTakePictureCallback);
			mPictureView.getExpView().findViewById(R.id.bt_shoot_video).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_addview)).addView(
					mPictureView.getExpView(),
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		doChildLayouVisible(mPictureView);
	}

	/**
	 * 设置二级内容层子视图显示，如果为空，则不显示二级内容层
	 *
	 */
	private void doChildLayouVisible(CustomerView showView) {

		// All panels are hidden first, so at most one panel is visible afterwards; passing null
		// leaves them all hidden.
		inVisibleAllChildLayout(false);

		// 需要显示的视图
		if (showView != null) {
			showView.setVisibility(true);
		}
	}

	/**
	 * 弹出表情框
	 */
	private void switchExpSoft() {
		inVisibleAllChildLayout(false);

		// In expression mode the list appears after a 100 ms delay and the keyboard is hidden; in
		// keyboard mode the keyboard is shown and the list is hidden at once.
		if (inputType) { // 显示
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(runExp, 100);
			setExpressFlag(true);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		} else { // 隐藏
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			setExpressFlag(false);

			mExpListView.setVisibility(false);
		}
	}

	/**
	 * 箭头的添加
	 */
	private void enableArrow(int iSelectID) {

		// 键盘箭头处理
		mArrowImage = (ImageView) findViewById(R.id.keyboard_arrow);
		// The field is reused for both arrows and ends up holding the photo arrow. Any id other
		// than the two buttons hides both arrows.
		mArrowImage
				.setVisibility(R.id.image_switch == iSelectID ? View.VISIBLE
						: View.GONE);

		// 上传图片箭头处理
		mArrowImage = (ImageView) findViewById(R.id.photo_arrow);
		mArrowImage
				.setVisibility(R.id.image_camera == iSelectID ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click except the submit button clears bPublishing before the switch runs, so a
		// pending report keeps uploadOperate's guard set.
		if (v.getId() != R.id.btn_right) {
			bPublishing = false;
		}
		switch (v.getId()) {
		case R.id.close_uploadImage_btn: // 删除选定图片
			showDeleteImageDialog();
			break;
		case R.id.takepicture_btn: // 拍摄图片
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			File fExit;
			String mFilePath = Environment.getExternalStorageDirectory()
					+ "/Android/data/"
					+ "com.fenvovel.doudouyou.android.autonavi/cache/image/"
					+ "DDY-TEMP.jpg";
			fExit = new File(mFilePath);
			// Any earlier temp file is removed first, so the camera writes a new file to the same
			// path that onActivityResult then reads under request code 20003.
			if (fExit.exists()) {
				fExit.delete();
			}

			Uri u = Uri.fromFile(fExit);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, 20003);
			break;
		case R.id.album_btn:
			getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    Utils.selectFromAlbumWithCrop(this, tempFile, CropImageActivity.CropType.cropno, false, -1);
			break;
		case R.id.image_switch: // 切换
			// Each tap on the switch button flips between keyboard and expression list.
			inputType = !inputType;
			enableArrow(v.getId());
			switchExpSoft();
			break;
		case R.id.image_camera: // 选择图片
			enableArrow(v.getId());
			showUploadPictureView();
			break;
		case R.id.btn_right: // 提交
			uploadOperate();
			break;
		case R.id.btn_left: // 返回
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			mExpListView.setVisibility(false);
			// The back button only asks for confirmation when there is text or a photo to lose;
			// otherwise the activity closes.
			if (isNeedExitPrompt()) {
				showBackDialog();
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 上传处理数据
	 */
	private void uploadOperate() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		inVisibleAllChildLayout(false);

		// Checks run in order: too long, then empty after trimming; only a text that passes both
		// sets bPublishing and is sent.
		if (!bPublishing) {
			if (restNum < 0) {
				Utils.showToast(this, getString(R.string.feedback_max_length),
						Toast.LENGTH_SHORT, -1);
			} else if ((reportContent = commentEdit.getText().toString().trim())
					.length() == 0) {
				// 提示用户输入反馈
				Utils.showToast(this, getString(R.string.null_feedback_prompt),
						Toast.LENGTH_SHORT, -1);
			} else { // 上传数据
				bPublishing = true;
				// The request is posted 50 ms later on the main-thread handler, which gives the
				// loading view a chance to appear first. The session token and the body are read
				// when the runnable runs, not at the moment of the tap.
				setLoadingView();
				if (handler == null) {
					handler = new Handler();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						String token = DouDouYouApp.getInstance()
								.getCurrentProfile().getSessionToken();
						String body = getRequestBody();
						// This activity is passed as the first argument; the transactionFinished
						// overrides below handle success and error.
						new GroupDao().reportGroup(GroupReportActivity.this,groupId, body, token);
					}
				}, 50);
			}
		}

	}

	/**
	 * 对话框提示返回
	 */
	private void showBackDialog() {
		new MyDialog.Builder(this)
				.setTitle(R.string.comment_cancel_prompt)
				.setMessage(R.string.feedback_cancel_message)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						}).create().show();
	}

	/**
	 * 弹出提示框
	 *
	 */
	private void showDeleteImageDialog() {
		new MyDialog.Builder(this)
				.setTitle(R.string.upload_delete_picture_title)
				.setMessage(R.string.upload_delete_picture_message)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clearing both fields means the next body carries no mimeType or
								// data, and the picture view goes back to its picker page.
								imgData = null;
								mUpLoadImage = null;
								mPictureView.switchPicturePage(false);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						}).create().show();
	}

	/**
	 * 相册与拍照后的获取图片
	 */
	private void setPhotoImage() {
		// Runs only when the temp file exists; it reads the whole file into memory, keeps a Base64
		// copy for the upload and decodes a bitmap for the preview.
		if (tempFile.exists()) {
			// 如果能够接收到图片的话，说明拍摄图片成功了，将图片显示在此！
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(
						tempFile.getAbsolutePath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, so the loop stops there; a zero-length read
				// writes nothing and goes on.
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				/* 数据流形式 */
				imgData = Base64.encode(baos.toByteArray());
				byte[] bytes = baos.toByteArray();
				mUpLoadImage = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				baos.close();
				fis.close();

				setPhotoFlag(true);

				showUploadPictureView();
				switchPicturePage(true);
			}

			catch (OutOfMemoryError e) {
				// On an image too large for memory, both the upload data and the preview are
				// dropped, so the report is sent without a photo.
				imgData = null;
				mUpLoadImage = null;
				System.gc();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtil.close(fis);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored; the camera and album codes share one handler
		// that reads the temp file.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 20003: // 相机返回
			case 20004: // 相册返回
				// 图片从来路径：1，相机拍摄 2，照片中选择
				Utils.saveBitmpaFromCamera(this);
				setPhotoImage();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			mExpListView.setVisibility(false);
			// While nothing is being sent, a form with content asks for confirmation and consumes
			// the key; while a report is being sent, the flag is cleared and the key passes on.
			if (!bPublishing) {
				if (isNeedExitPrompt()) {
					showBackDialog();
					return true;
				}
			} else {
				bPublishing = false;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 是否有文本或图片需要提示
	 */
	private boolean isNeedExitPrompt() {
		String description = commentEdit.getText().toString().trim();
		// Whitespace-only text does not count, matching the trimmed check in uploadOperate.
		return description.length() > 0
				|| (imgData != null && !"".equals(imgData));

	}

	/**
	 * 显示选择图片页面
	 */
	private void switchPicturePage(boolean showPicture) {
		mPictureView.switchPicturePage(showPicture);
	}

	/**
	 * 设置文本表情标记位:自动更换表情与键盘样式
	 */
	public void setExpressFlag(boolean bBlur) {

		// The switch icon shows which mode the button will change to: ico_47 while the expression
		// list is shown, ico_47_1 while the keyboard is shown.
		inputTypeBtn.setBackgroundResource(bBlur ? R.drawable.ico_47
				: R.drawable.ico_47_1);

	}

	/**
	 * 设置相机标记位:自动更换相机按钮样式
	 */
	public void setPhotoFlag(boolean bBlur) {
		// After a photo loads, the camera icon changes to ico_42_1.
		photoBtn.setBackgroundResource(bBlur ? R.drawable.ico_42_1
				: R.drawable.ico_42);
	}

	/** A report has no blog binding. */
	public void judgeBindBlog(boolean isBind, int nType) {
	}

	/** A report has no location. */
	public void setLocationFlag(boolean flag) {
	}

	/**
	 * 获取请求包体
	 *
	 * @return 包体
	 */
	private String getRequestBody() {
		String sBody = null;
		try {
			JSONObject jsonObj = new JSONObject();

			// Example body:
			// {"review":{"reasonType":2,"description":"text","mimeType":"jpg","data":"<Base64>"}};
			// description and the two image keys are added only when non-empty.
			jsonObj.put("reasonType", reasonType);
			if (!"".equals(reportContent)) {
				jsonObj.put("description", Utils.trimString(reportContent));
			}

			if (imgData != null && !"".equals(imgData)) {
				jsonObj.put("mimeType", "jpg");
				jsonObj.put("data", imgData);
			}

			JSONObject bodyObj = new JSONObject();
			bodyObj.put("review", jsonObj);

			sBody = bodyObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stays null if the JSON build throws, and that null is what goes to reportGroup.
		return sBody;
	}

	@Override
	public void transactionFinished(Object obj) {
		// On success the loading view is hidden, a toast confirms the report and the activity
		// closes.
		hideLoadingView();
		Utils.showToast(this, R.string.luck_temp_report_success, Toast.LENGTH_SHORT, -1);
		finish();
	}

	@Override
	public void transactionFinished(int httpStatus, int errorcode, String errorMsg) {
		super.transactionFinished(httpStatus, errorcode, errorMsg);
		// After the parent handles the error, the flag is cleared so the user can submit again.
		bPublishing = false;
	}

	@Override
	public void syncPushFresh(int pushFresh, int type, final ChatMessage chatMsg) {
		// The sender id is compared with this group's id; for types 15, 17 and 18, a match shows
		// that type's toast (only when mIsTop is set) and closes the activity. Every other message
		// goes to the parent.
		if (pushFresh == 6 && chatMsg != null) {

			if (type == 15) {
				long groupid = chatMsg.getSenderUserId();

				if (groupId == groupid) {
					if (mIsTop) {
						Utils.showPopToast(this, null, this.getString(R.string.has_kickout_group));
					}
					finish();
					return;
				}
			} else if (type == 17) {
				long groupid = chatMsg.getSenderUserId();

				if (groupId == groupid) {
					if (mIsTop) {
						Utils.showPopToast(this, null, this.getString(R.string.group_has_dissolve));
					}
					finish();
					return;
				}
			}else if (type == 18) {
				long groupid = chatMsg.getSenderUserId();

				if (groupId == groupid) {
					if (mIsTop) {
						Utils.showPopToast(this, null, this.getString(R.string.group_has_forbid));
					}
					finish();
					return;
				}
			}
		}
		super.syncPushFresh(pushFresh, type, chatMsg);
	}
}
