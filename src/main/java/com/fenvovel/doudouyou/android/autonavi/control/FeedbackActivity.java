/*
 * Runs a feedback screen where the user types a message of up to 245 characters, can insert
 * expression keys from a panel, and can attach one photo from the camera or the album. Submitting
 * checks the length and emptiness, builds a JSON body with the text and an optional base64 image,
 * and posts it with a session or anonymous-session query parameter. inputType decides whether the
 * expression panel or the soft keyboard is shown. bPublishing blocks a second submit until an
 * error callback, a back key or another click clears it. imgData holds the attachment:
 * setPhotoImage fills it after a camera or album result, and the delete dialog or the picture
 * callback clears it.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.app.Service;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.CustomerView;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.control.view.PictureView;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.NetworkDetect;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.demo.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AbstractCommonActivity {

	/**
	 * Dialog id passed to showDialog for the delete-picture confirmation and matched in
	 * onCreateDialog.
	 */
	private final int DIALOG_DELETE_ACTIVITY_PICTURE = 10002;
	/**
	 * Album picks are written to this file and setPhotoImage reads it; the camera branch in
	 * onClick builds the same path, so both sources end up in one file.
	 */
	private File tempFile = null;
	//表情输入切换
	private boolean inputType = false;
	/**
	 * Characters left out of 245, recomputed on every text change; a negative value marks the text
	 * as too long and blocks uploadOperate.
	 */
	private int restNum = 245;
	/**
	 * Set only in uploadOperate right before doRequest, so repeated submit taps send one request.
	 */
	private boolean bPublishing = false;
	private Handler handler = null;
	/**
	 * Base64 text of the attached image; null means no attachment, and when present it is sent as
	 * medium.data.
	 */
	private String imgData = null;
	private String showDescription = "";
	
	private EditText commentEdit = null;
	private ImageView inputTypeBtn = null;
	
	private ImageView photoBtn = null;
	private TextView promptText = null;
	private ImageView mArrowImage = null;
	
	/**
	 * Decoded attachment bitmap, shared with PictureView through mTakePictureCallback.getImage.
	 */
	private Bitmap mUpLoadImage = null;

	private ExpListManager mExpListView = null; //表情列表View 
	private PictureView mPictureView = null; //照片View
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		File sdDir = Environment.getExternalStorageDirectory();
		tempFile = new File(sdDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP" + ".jpg");
		// Created after initView; this works only because inputType starts false, so the
		// switchExpSoft call inside initView never reaches handler.postDelayed.
		handler = new Handler(); 
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		initCustomerTitleView(R.layout.act_comment, R.string.more_feedback_text, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		commentEdit = (EditText) findViewById(R.id.edit);
		// The manager inserts expressions into commentEdit and reports the chosen key through
		// mImageCallback.
		mExpListView = new ExpListManager(this, mImageCallback, commentEdit);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(mExpListView.getExpView(), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		promptText = (TextView) findViewById(R.id.text_num);
		promptText.setText(String.valueOf(restNum));
		commentEdit.setHint(R.string.more_feedback_hint_text);
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field returns to keyboard mode: panels are hidden and the
				// arrow moves under the expression switch.
				if(v.getId() == R.id.edit) {
					inputType = false;
					inVisibleAllChildLayout(false);
					enableArrow(R.id.image_switch);
				}
				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {
		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int resetLength = commentEdit.getText().toString().length();
				// Example: with 250 characters, restNum becomes -5, the counter turns red, and
				// uploadOperate refuses to send.
				restNum = 245 - resetLength;
				promptText.setText("" + restNum);	
				
				if (restNum < 0) 
					promptText.setTextColor(Color.RED);
				else 
					promptText.setTextColor(0xffbfbfbf);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bConsumed = false;
				// The IME "Go" action clicks the title's right button, so it takes the same submit
				// path as a tap.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					Button saveBtn = (Button) findViewById(R.id.btn_right);
					saveBtn.performClick();
					bConsumed = true;
				}
				return bConsumed;
			}
		});
		
		inputTypeBtn = (ImageView) findViewById(R.id.image_switch);
		inputTypeBtn.setOnClickListener(this);
		
		photoBtn = (ImageView) findViewById(R.id.image_camera);
		photoBtn.setOnClickListener(this);
		
		switchExpSoft();
		enableArrow(R.id.image_switch);
		
		// The outer panel consumes every touch; on ACTION_DOWN it hides the panels, resets the
		// switch icon and asks for the soft keyboard.
		findViewById(R.id.ScrollPanel).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inputType = false;
					enableArrow(R.id.image_switch);
					inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
					inVisibleAllChildLayout(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.showSoftInput(commentEdit, 0);
				}
				return true;
			}
		});
	}
	
	/**
	 * 隐藏不要显示的View
	 * @param bVisible
	 */
	private void inVisibleAllChildLayout(boolean bVisible) {
		// Null checks are needed because mPictureView exists only after the first
		// showUploadPictureView.
		if(mExpListView != null) {
			mExpListView.setVisibility(bVisible);
		}
		
		if(mPictureView != null) {
			mPictureView.setVisibility(bVisible);
		}
	}
	
	/**
	 * 创建照片View
	 */
	private void showUploadPictureView() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(FeedbackActivity.this);
		// The picture view is built and added to layout_addview only once; later calls just make
		// it visible.
		if(mPictureView == null) {
			mPictureView = new PictureView(FeedbackActivity.this, mTakePictureCallback);
			((LinearLayout) findViewById(R.id.layout_addview)).addView(mPictureView.getExpView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		doChildLayouVisible(mPictureView);
	}
	
	/**
	 * 参数子View的显示逻辑
	 * @param showView
	 */
	private void doChildLayouVisible(CustomerView showView) {
		
		// Hides every panel first, so at most one child view is visible after this.
		inVisibleAllChildLayout(false);
		
		if(showView != null) {
			showView.setVisibility(true);
		}
	}
	
	private void switchExpSoft() {
		inVisibleAllChildLayout(false);
		// In expression mode the panel appears through runExp 100 ms later, while the keyboard is
		// hidden at once.
		if(inputType) {
			handler.postDelayed(runExp, 100);
			setExpressFlag(true);
			DouDouYouApp.getInstance().hideSoftKeyBoard(FeedbackActivity.this);
		} else {
			DouDouYouApp.getInstance().showSoftKeyBoard(FeedbackActivity.this);
			setExpressFlag(false);
			mExpListView.setVisibility(false);
		}
	}
	
	
	private void enableArrow(int iSelectID) {
		mArrowImage = (ImageView) findViewById(R.id.keyboard_arrow);
		mArrowImage.setVisibility((R.id.image_switch == iSelectID) ? View.VISIBLE : View.GONE);
		mArrowImage = (ImageView) findViewById(R.id.photo_arrow);
		mArrowImage.setVisibility((R.id.image_camera == iSelectID) ? View.VISIBLE : View.GONE);
	}
	
	private Runnable runExp = new Runnable() {
		
		@Override
		public void run() {
			// Run from the handler after the delay set in switchExpSoft.
			mExpListView.setVisibility(true);
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};
	
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {
		
		@Override
		public void setImage(Drawable imageDrawable, String imageKey) {
			// The cursor is captured before the insert, so the selection ends right after the key.
			// Example: cursor 3 and a key of length 4 give selection 7.
			int cursor = commentEdit.getSelectionStart();
                	commentEdit.getText().insert(cursor, imageKey);
                	// The whole text is replaced with what Utils.toExpress builds from the text
                	// and the inserted key.
                	commentEdit.setText(Utils.toExpress(cursor, commentEdit.getText(), imageKey));
                	commentEdit.setSelection(cursor + imageKey.length());
		}
	}; 
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click other than the submit button clears the publishing flag, so a later submit can
		// send again.
		if (v.getId() != R.id.btn_right) {
			bPublishing = false;
		}
		switch (v.getId()) {
		case R.id.close_uploadImage_btn:
			showDialog(DIALOG_DELETE_ACTIVITY_PICTURE);
			break;
		case R.id.takepicture_btn:
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				String mFilePath =  Environment.getExternalStorageDirectory()+"/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/"+"DDY-TEMP"+".jpg";
				
				File fExist = new File(mFilePath);
				// Any earlier capture is deleted so the camera writes a fresh file at the path the
				// result handler reads.
				if (fExist.exists()) {
					fExist.delete();
				}
				
				Uri u = Uri.fromFile(fExist);

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				// Request code 20003 is handled in onActivityResult.
				startActivityForResult(intent, 20003);
			}
			break;
		case R.id.album_btn:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Utils.selectFromAlbumWithCrop(this, tempFile, CropImageActivity.CropType.cropno, false, -1);
			break;	
		case R.id.image_switch:
			// 显示表情键盘
			inputType = (!inputType) ? true : false;
			enableArrow(v.getId());
			switchExpSoft();
			break;
		case R.id.image_camera:
			// 显示照片设置View
			enableArrow(v.getId());
			showUploadPictureView();
			break;
		case R.id.btn_right:
			// 网络操作，发表评论
			uploadOperate();
			break;
		case R.id.btn_left:
			// 收起键盘，关闭表情View，有未保存内容时提示
			DouDouYouApp.getInstance().hideSoftKeyBoard(FeedbackActivity.this);
			mExpListView.setVisibility(false);
			// Leaving asks for confirmation only when there is text or an attached image.
			if(isNeedExitPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private void uploadOperate() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(FeedbackActivity.this);
		inVisibleAllChildLayout(false);
		if (!bPublishing) {
			// The length check uses the untrimmed count kept by the TextWatcher; the emptiness
			// check below uses the trimmed text.
			if (restNum < 0) {
				Utils.showToast(FeedbackActivity.this, getString(R.string.feedback_max_length), Toast.LENGTH_SHORT, -1);
				return;
			}
			
			showDescription = commentEdit.getText().toString().trim();
			
			if (showDescription.length() == 0) {
				Utils.showToast(FeedbackActivity.this, getString(R.string.null_feedback_prompt), Toast.LENGTH_SHORT, -1);
				return;
			}
			
			bPublishing = true;
			doRequest(showDescription);
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		System.gc();
		if (findViewById(R.id.keyboard_arrow).getVisibility() == View.VISIBLE) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	private void doRequest(String feedback) {
		setLoadingView();
		try {
			JSONObject jsonRequest = new JSONObject();
			// The payload has the shape {"comment":{"body":..., "medium":{"data":...,
			// "mimeType":"jpg"}}}, with medium only when an image is attached.
			jsonRequest.put("body", Utils.trimString(feedback));
			
			if(imgData != null) {
				JSONObject jsonMediumRequest = new JSONObject();
				jsonMediumRequest.put("data", imgData);
				jsonMediumRequest.put("mimeType", "jpg");
				jsonRequest.put("medium", jsonMediumRequest);
			}
			
			JSONObject jsonFeedbackRequest = new JSONObject();
			jsonFeedbackRequest.put("comment", jsonRequest);

			StringBuffer requestString = new StringBuffer();
			// The resulting path is "/systems/feedback.cn.json".
			requestString.append("/systems/feedback").append(".cn.json");

			
			// 添加 session or anonymitySession 参数
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			// A logged-in profile adds its session token; otherwise a non-empty anonymous token is
			// added; with neither, no query string is appended.
			if(profile != null){
				requestString.append("?session=").append(profile.getSessionToken());
			} else {
				String anonymitySessionToken = DouDouYouApp.getInstance().getAnonymitySessionToken();
				if(anonymitySessionToken != null && !"".equals(anonymitySessionToken)) {
					requestString.append("?anonymitySession=").append(anonymitySessionToken);
				}	
			}
			
			// CommonHandler reports back through the transactionFinished overloads of this
			// activity.
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(FeedbackActivity.this));
			request.post(requestString.toString(), jsonFeedbackRequest.toString());
			new HttpConnectionRunnable(this, request.getRequestInterface());
		} catch (JSONException e) {
			// On a JSON failure the loading view is removed, since no request was sent.
			e.printStackTrace();
			hideLoadingView();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_BACK_PROMPT:
			dialog = new MyDialog.Builder(this).setTitle(R.string.comment_cancel_prompt).setMessage(R.string.feedback_cancel_message)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			break;
		case DIALOG_DELETE_ACTIVITY_PICTURE:
			dialog = new MyDialog.Builder(FeedbackActivity.this).setTitle(R.string.upload_delete_picture_title)
					.setMessage(R.string.upload_delete_picture_message)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirming the delete drops the base64 data and the bitmap, then
							// switches the picture view away from its picture page.
							imgData = null;
							mUpLoadImage = null;
							mPictureView.switchPicturePage(false);
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private void setPhotoImage() {
		// Without the file, nothing changes and no attachment is set.
		if (tempFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(tempFile.getAbsolutePath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop; each pass copies at most
				// 1024 bytes.
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}

				String encoded = Base64.encode(baos.toByteArray());
				byte[] bytes = baos.toByteArray();
				// If decoding throws OutOfMemoryError, imgData keeps its old value, because it is
				// assigned only after the decode.
				mUpLoadImage = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
				imgData = encoded;

				baos.close();
				fis.close();
				// Only after a full read and decode does the photo icon change and the picture
				// page open.
				setPhotoFlag(true);
				showUploadPictureView();
				switchPicturePage(true);
			} catch (OutOfMemoryError e) {
				// Running out of memory is swallowed and leaves the screen without a new
				// attachment.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 20003 is the camera request from onClick; 20004 shares the same handling.
			case 20003:
			case 20004:
				//拍摄文件不用剪裁，直接生成图片
				Utils.saveBitmpaFromCamera(FeedbackActivity.this);
				setPhotoImage();
				
				break;
			}
		}
	}

	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		Utils.showToast(this, getString(R.string.feedback_successful), Toast.LENGTH_LONG, -1);
		if (DouDouYouApp.getInstance().getCurrentProfile() != null) {
			NetworkDetect.detectNetwork();
		}
		this.finish();
	}
	
	@Override
	public void transactionFinished(int httpStatus, int errorcode, String errorMsg) {
		super.transactionFinished(httpStatus, errorcode, errorMsg);
		// After the base class handles the error, submitting is allowed again.
		bPublishing = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			DouDouYouApp.getInstance().hideSoftKeyBoard(FeedbackActivity.this);
			mExpListView.setVisibility(false);
			// While a request is running, back clears the publishing flag and falls through to the
			// default back handling instead of prompting.
			if (!bPublishing && isNeedExitPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
				return true;
			} else if(bPublishing){
				bPublishing = false; //释放发表状态
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isNeedExitPrompt() {
		boolean isNeed = false;
		String description = commentEdit.getText().toString().trim();
		
		// Returns true when the trimmed text is non-empty or a non-empty image string is attached.
		if(description.length() > 0 || (imgData != null && !"".equals(imgData))) {
			isNeed = true;
		}
		return isNeed;
	}
	
	private PictureView.PictureCallback mTakePictureCallback = new PictureView.PictureCallback() {
		
		@Override
		public void setImage(Bitmap mTakePictureCallback) {
			// A null bitmap from the picture view also clears imgData, so no image is sent.
			mUpLoadImage = mTakePictureCallback;
			if(mUpLoadImage == null) {
				imgData = null;
			}
		}
		
		@Override
		public Bitmap getImage() {
			return (mUpLoadImage != null) ? mUpLoadImage : null;
		}
	};
	
	private void switchPicturePage(boolean showPicture) {
		mPictureView.switchPicturePage(showPicture);
	}
	
	/**
	 * 设置表情键盘状态
	 * @param bBlur
	 */
	public void setExpressFlag(boolean bBlur){
		// true shows ico_47 (expression mode), false shows ico_47_1.
		inputTypeBtn.setBackgroundResource(bBlur?R.drawable.ico_47:R.drawable.ico_47_1);
	}
	
	/**
	 * 设置照片状态
	 * @param bBlur
	 */
	public void setPhotoFlag(boolean bBlur){
		// true shows ico_42_1 once a photo is attached, false shows ico_42.
		photoBtn.setBackgroundResource(bBlur?R.drawable.ico_42_1:R.drawable.ico_42);
	}

}
