/*
 * Runs the compose screen for a post of up to 140 characters, with an optional photo or recorded
 * video, an optional location, and optional sharing to Sina and Tencent weibo. Toolbar clicks in
 * onClick pick which panel shows in the shared layout_addview container, and doChildLayouVisible
 * keeps at most one of them visible. A photo arrives through onActivityResult into a cache JPEG
 * that is read into Base64 imgData. A video arrives as a VideoInfo event. uploadOperate sends the
 * post either as a video, through a cloud image upload followed by uploadShow, or through
 * uploadShow directly, with getShowData building the request. Server replies come back through the
 * two transactionFinished overloads, which branch on requestType, so requestType, bPublishing,
 * publishType, imgData and listData act as shared state across these calls.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.event.EventBus;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUploadShow;
import com.fenvovel.doudouyou.android.autonavi.control.view.CustomerView;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.control.view.PictureView;
import com.fenvovel.doudouyou.android.autonavi.control.view.PositionSwitchView;
import com.fenvovel.doudouyou.android.autonavi.control.view.ShareBlogView;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.model.VideoInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.UpToCloudUpYun;
import com.fenvovel.demo.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传秀
 */
public class UploadShowActivity extends AbstractCommonActivity implements IUploadShow, IQQCallback {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog; confirming it switches the
	 * picture panel back to its empty page.
	 */
	private final int DIALOG_DELETE_ACTIVITY_PICTURE = 10002;

	/**
	 * Dialog id for removing an attached video; its dialog also clears publishType and videoInfo
	 * when confirmed.
	 */
	private final int DIALOG_DELETE_ACTIVITY_VIDEO = 10003;

	/**
	 * Request code for the friend-picker activity started from at_weibo_frd_btn; onActivityResult
	 * then reads Key_Accounts from the listData entries.
	 */
	private final int SELECT_THIRDPART_FRD = 10000;

	/** 是否正在分享 */
	private boolean shareToSina = false;

	/**
	 * Counterpart of shareToSina for Tencent; when true, getShowData adds "tencentWeiboStatus": 1
	 * under "connect", and changeBlogFlag shows the active share icon while either flag is set.
	 */
	private boolean shareToTencent = false;
	/** 是否正在发布消息 */
	private boolean bPublishing = false;

	/** 输入方法（默认是键盘） */
	private boolean inputType = true;

	/** 位置状态 【true：开启位置, false：不显示位置】 */
	private boolean positionFlag = false;

	/**
	 * True while a QQ authorization is running, so onActivityResult hands the result to QQAgent
	 * instead of treating it as a camera or friend-picker result; QQ is checked before Sina.
	 */
	private boolean isQQLogin = false;

	/**
	 * True while a Sina authorization is running, so onActivityResult hands the result to
	 * SinaAgent's authorizeCallBack.
	 */
	private boolean isSinaLogin = false;

	/**
	 * Copied from the "key_jumpto" extra; handlePageForward returns the server reply as an
	 * activity result only for 1 and 2, and -1 (no extra) just finishes.
	 */
	private int from = -1;

	/**
	 * Holds the ordinal of the UserOperatorType whose reply is pending, or -1;
	 * transactionFinished(Object) branches on it, and any other value falls through to
	 * handlePageForward.
	 */
	private int requestType = -1;

	/**
	 * Characters still allowed, 140 minus the editor's length, updated on each text change; for
	 * example 150 typed characters give -10, shown in red, and uploadOperate then refuses to
	 * publish.
	 */
	private int restNum = 140;

	/**
	 * Latitude from the app's GPS at start; location is sent only when both |lat| and |lon| are at
	 * least 0.001, so a fix at or near (0, 0) is treated as no fix.
	 */
	private double lat = 0;

	private double lon = 0;

	/**
	 * 上传图片二进制数据
	 */
	private String imgData = null;

	/**
	 * 秀描述
	 */
	private String showDescription = "";

	/**
	 * 退出信息提示
	 */
	private String backTitle = "";

	/**
	 * Set together with backTitle by getBackInformation during initialView, from whether imgData
	 * is set at that moment, and shown by the DIALOG_BACK_PROMPT dialog.
	 */
	private String backMessage = "";

	/**
	 * The "url" field of the cloud image upload reply; getShowData sends it as "url" in place of
	 * the Base64 data when the cloud switch is 1.
	 */
	private String mUrlFormCloud = "";

	/**
	 * 共享配置对象
	 */
	private Profile profile = null;

	/**
	 * 暂存文件
	 */
	private File tempFile = null;

	/**
	 * new handler
	 */
	private Handler handler = null;

	/**
	 * 编辑框
	 */
	private MyEditText commentEdit = null;

	/**
	 * 键盘按钮
	 */
	private Button inputTypeBtn = null;

	/**
	 * 位置按钮
	 */
	private Button locationBtn = null;

	/**
	 * 图片按钮
	 */
	private Button photoBtn = null;

	/**
	 * 微博分享按钮
	 */
	private Button blogShareBtn = null;

	/**
	 * 文本提示
	 */
	private TextView promptText = null;

	/**
	 * 上传图片
	 */
	private Bitmap mUpLoadImage = null;

	/**
	 * 标签选择
	 */
	private ImageView mArrowImage = null;

	/**
	 * 表情页
	 */
	private ExpListManager mExpListView = null;

	/**
	 * 分享微博
	 */
	private ShareBlogView mShareBlogView = null;

	/**
	 * 照片page
	 */
	private PictureView mPictureView = null;

	/**
	 * 位置view
	 */
	private PositionSwitchView mPositionView = null;

	/**
	 * Set by onEventMainThread and cleared by the delete-video dialog; supplies the cover path for
	 * the preview and both paths for generateVideoJsonData.
	 */
	private VideoInfo videoInfo = null;
	
	/**
	 * Kind of media attached: VIDEO sends uploadOperate to uploadVideo, and IMG is set after a
	 * camera or album result; the field holding it is null until media is attached and after a
	 * video is deleted.
	 */
	private enum PublishFeelingType {
		VIDEO,
		IMG,
		TXT
	}
	
	/**
	 * Read by uploadOperate to choose the video path and by click2DeleteMedia to choose which
	 * delete dialog to show.
	 */
	private PublishFeelingType publishType;

	/**
	 * Only the ordinals are used, as requestType values matched in transactionFinished(Object).
	 */
	private enum UserOperatorType {
		Share2Sina, Share2Tencent, Share2RenRen, UploadImg,UploadVideo
	}

	/**
	 * Registering with the default EventBus lets onEventMainThread receive the recorded VideoInfo;
	 * onDestroy unregisters the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		initialView();
	}

	/**
	 * Order matters: initTitle passes the layout and sets the handler and profile; initBodyView
	 * then finds views; loadChildLayout hands commentEdit to the emoji manager, so it must follow
	 * initBodyView; getLocation calls setLocationFlag, which uses mPositionView, so it must follow
	 * loadChildLayout.
	 */
	private void initialView() {
		DouDouYouApp.getInstance().startGpsService();
		initTitle();
		initBodyView();
		loadChildLayout();
		getBackInformation();
		// 初始化位置
		getLocation();
	}

	private void initTitle() {
		initCustomerTitleView(R.layout.upload_show, R.string.publish_title,
				AbstractCommonActivity.TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		// The extra defaults to -1, which leaves from unchanged at -1.
		int from_type = getIntent().getIntExtra("key_jumpto", -1);
		if (from_type != -1) {
			from = from_type;
		}
		handler = new Handler();
		// tempFile is the fixed cache JPEG that the album picker writes to and setPhotoImage
		// reads; the same path is built again inline for the camera in onClick and for the cloud
		// upload.
		File sdDir = Environment.getExternalStorageDirectory();
		tempFile = new File(sdDir.getPath()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
		// Index 0 is used as latitude and index 1 as longitude.
		double currentGps[] = DouDouYouApp.getInstance().getCurrentGPS();
		lat = currentGps[0];
		lon = currentGps[1];
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		// Sharing starts on for each weibo account the profile already has authorized.
		if (profile.isSinaAuthorized()) {
			shareToSina = true;
		}
		if (profile.isTencentAuthorized()) {
			shareToTencent = true;
		}
	}

	/**
	 * 初始化位置
	 */
	private void getLocation() {
		setLocationFlag(true);
	}

	private void initBodyView() {
		promptText = (TextView) findViewById(R.id.rest_text);
		promptText.setText("140");
		commentEdit = (MyEditText) findViewById(R.id.edit);
		commentEdit.setHint(R.string.upload_message_hint);
		// Touching the editor switches to keyboard mode: panels are hidden, the keyboard arrow and
		// icon are shown, and returning false lets the EditText still take focus and place the
		// cursor.
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.edit) {
					inputType = false;
					inVisibleAllChildLayout(false);
					enableArrow(R.id.keyboard_btn);
					inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
				}
				return false;
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Counts the whole current text, not the changed range; for example 20 characters
				// leaves 120, shown grey, and 141 leaves -1, shown red.
				int resetLength = commentEdit.getText().toString().length();
				restNum = 140 - resetLength;
				promptText.setText("" + restNum);
				if (restNum < 0) {
					promptText.setTextColor(Color.RED);
				} else {
					promptText.setTextColor(0xFFbfbfbf);
				}
			}
		});
		// The IME "Go" action clicks the title's right button, so it takes the same uploadOperate
		// path as tapping submit; returning true marks the action as handled.
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bTemp = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					Button saveBtn = (Button) findViewById(R.id.btn_right);
					saveBtn.performClick();
					bTemp = true;
				}
				return bTemp;
			}
		});
		inputTypeBtn = (Button) findViewById(R.id.keyboard_btn);
		inputTypeBtn.setOnClickListener(this);
		locationBtn = (Button) findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(this);
		photoBtn = (Button) findViewById(R.id.photo_btn);
		photoBtn.setOnClickListener(this);
		blogShareBtn = (Button) findViewById(R.id.blog_share_btn);
		blogShareBtn.setOnClickListener(this);
		// Applies the share flags set from authorization in initTitle to the share button icon.
		changeBlogFlag();
		// The photo panel starts as the selected one, with its arrow shown.
		enableArrow(R.id.photo_btn);
		// 加载子布局
		showUploadPictureView();
		// A press on the scroll area switches to keyboard mode and asks for the soft keyboard on
		// the editor; returning true consumes every event on that panel.
		findViewById(R.id.ScrollPanel).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 inputType = false;
					 enableArrow(R.id.keyboard_btn);
					 inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
					 inVisibleAllChildLayout(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(commentEdit, 0);
				}
				return true;
			}
		});
	}

	/**
	 * 设置子布局都不可见
	 */
	private void inVisibleAllChildLayout(boolean bVisible) {
		if (mShareBlogView != null) {
			mShareBlogView.setVisibility(bVisible);
		}
		if (mExpListView != null) {
			mExpListView.setVisibility(bVisible);
		}
		if (mPictureView != null) {
			mPictureView.setVisibility(bVisible);
		}
		if (mPositionView != null) {
			mPositionView.setVisibility(bVisible);
		}
	}

	/**
	 * 处理子布局的展现
	 */
	private void doChildLayouVisible(CustomerView showView) {
		inVisibleAllChildLayout(false);
		if (showView != null)
			showView.setVisibility(true);
	}

	/**
	 * 加载子布局
	 */
	private void loadChildLayout() {
		mPositionView = new PositionSwitchView(this);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(mPositionView.getExpView(),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPositionView.setVisibility(false);

		mExpListView = new ExpListManager(this, mImageCallback,commentEdit);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(mExpListView.getExpView(),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 显示微博分享view
	 */
	private void showBlogShareView() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		if (mShareBlogView == null) {
			mShareBlogView = new ShareBlogView(this, mShareBlogCallback);
			((LinearLayout) findViewById(R.id.layout_addview)).addView(mShareBlogView.getExpView(),
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			initWeiboData();
		}
		doChildLayouVisible(mShareBlogView);
	}

	/**
	 * 显示关闭位置view
	 */
	private void showPositionView() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		if (mPositionView == null) {
			mPositionView = new PositionSwitchView(this);
			((LinearLayout) findViewById(R.id.layout_addview)).addView(mPositionView.getExpView(),
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		doChildLayouVisible(mPositionView);
		mPositionView.setPositionState(positionFlag);
	}

	/**
	 * 显示上传图片view
	 */
	private void showUploadPictureView() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		if (mPictureView == null) {
			mPictureView = new PictureView(this, mTakePictureCallback);
			((LinearLayout) findViewById(R.id.layout_addview)).addView(mPictureView.getExpView(),
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		doChildLayouVisible(mPictureView);
	}

	/**
	 * 键盘/表情 转换
	 */
	private void switchExpSoft() {
		if (inputType)// 点击表情图标
		{
			doChildLayouVisible(mExpListView);
			handler.postDelayed(runExp, 100);
			setExpressFlag(true);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		} else// 点击键盘图标
		{
			inVisibleAllChildLayout(false);
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			setExpressFlag(false);
			mExpListView.setVisibility(false);
		}
	}

	/**
	 * 使选择图标旁边的箭头可用
	 * 
	 * @param iSelectID
	 *            当前选择的图标ID
	 */
	private void enableArrow(int iSelectID) {
		mArrowImage = (ImageView) findViewById(R.id.keyboard_arrow);
		mArrowImage.setVisibility(R.id.keyboard_btn == iSelectID ? View.VISIBLE : View.GONE);
		mArrowImage = (ImageView) findViewById(R.id.location_arrow);
		mArrowImage.setVisibility(R.id.location_btn == iSelectID ? View.VISIBLE : View.GONE);
		mArrowImage = (ImageView) findViewById(R.id.photo_arrow);
		mArrowImage.setVisibility(R.id.photo_btn == iSelectID ? View.VISIBLE : View.GONE);
		mArrowImage = (ImageView) findViewById(R.id.blog_arrow);
		mArrowImage.setVisibility(R.id.blog_share_btn == iSelectID ? View.VISIBLE : View.GONE);
	}

	/**
	 * requestType is reset on every click, so a reply that arrives later is not taken for a
	 * pending cloud upload or weibo bind unless that request sets it again.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		requestType = -1;
		switch (v.getId()) {
			case R.id.takepicture_btn:
				// The old temp file is deleted first so the camera writes a fresh capture to
				// EXTRA_OUTPUT; the result comes back with request code 20003.
				String mFilePath = Environment.getExternalStorageDirectory()
						+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";
				File fExist = new File(mFilePath);
				if (fExist.exists())
					fExist.delete();
				Uri u = Uri.fromFile(fExist);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, 20003);
				break;
			case R.id.album_btn:
				// 相册
				Utils.selectFromAlbumWithCrop(this, tempFile, CropImageActivity.CropType.cropno, false, -1);
				break;
			case R.id.close_uploadImage_btn:
				// 关闭图片
				click2DeleteMedia();
				break;
			case R.id.keyboard_btn:
				// Toggling the flag before switchExpSoft flips between emoji and keyboard mode on
				// each tap.
				inputType = !inputType;
				enableArrow(v.getId());
				switchExpSoft();
				// 切换键盘或者表情显示状态
				break;
			case R.id.blog_share_btn:// 微博
				enableArrow(v.getId());
				showBlogShareView();
				break;
			case R.id.photo_btn:
				enableArrow(v.getId());
				showUploadPictureView();
				break;
			case R.id.location_btn:
				enableArrow(v.getId());
				showPositionView();
				break;
			case R.id.btn_left:
				DouDouYouApp.getInstance().hideSoftKeyBoard(this);
				// DIALOG_BACK_PROMPT is the exit confirmation dialog. While publishing, or with nothing entered,
				// the activity closes without asking.
				if (!bPublishing && isNeedExitPrompt()) {
					showDialog(DIALOG_BACK_PROMPT);
				} else {
					// With nothing to confirm, the emoji panel is hidden and finish runs 200 ms
					// later on the handler.
					mExpListView.setVisibility(false);
					bPublishing = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 200);
				}
				break;
			case R.id.at_weibo_frd_btn:
				// Stores listData in the app for the friend picker; afterwards, on
				// SELECT_THIRDPART_FRD, onActivityResult reads Key_Accounts from the listData
				// entries, and both login flags are cleared so that result is not sent to an
				// agent.
				DouDouYouApp.getInstance().setTempListData(listData);
				isSinaLogin = false;
				isQQLogin = false;
				Intent intent1 = new Intent(this, InviteThirdpartEntryActivity.class);
				startActivityForResult(intent1, SELECT_THIRDPART_FRD);
				break;
			case R.id.btn_right:
				uploadOperate();
				break;
			default:
				break;
			}
	}

	/**
	 * Does nothing when publishType is null or TXT.
	 */
	private void click2DeleteMedia() {
		if (publishType == PublishFeelingType.IMG) {
			showDialog(DIALOG_DELETE_ACTIVITY_PICTURE);
		} else if (publishType == PublishFeelingType.VIDEO) {
			showDialog(DIALOG_DELETE_ACTIVITY_VIDEO);
		}
	}

	/**
	 * Started without a result code; the recorded video reaches this screen through
	 * onEventMainThread instead.
	 */
	public void onShootVideoClicked(View v) {
		Intent intent = new Intent(this, VideoRecorderActivity.class);
		intent.putExtra("key_of_video_name", "ddy_user_feeling_video.mp4");
		intent.putExtra("key_of_video_cover", "ddy_user_feeling_video_cover.jpg");
		startActivity(intent);
	}

	/**
	 * Does nothing until a VideoInfo has been received.
	 */
	public void click2PreviewVideo(View v) {
		if (videoInfo != null) {
			Intent intent = new Intent(this, VideoPreviewActivity.class);
			intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH, videoInfo.getVideoPath());
			startActivity(intent);
		}
	}

	/**
	 * Ignored while publishing. Over 140 characters shows a toast. A video goes to uploadVideo
	 * even with empty text. Otherwise, empty text and no image shows a prompt. An image with the
	 * cloud switch at 1 is uploaded to the cloud first, and anything else goes straight to
	 * uploadShow.
	 */
	private void uploadOperate() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		inVisibleAllChildLayout(false);
		if (!bPublishing) {
			if (restNum < 0) {
				Utils.showToast(UploadShowActivity.this, getString(R.string.upload_image_max_length),
						Toast.LENGTH_SHORT, -1);
			} else {
				showDescription = commentEdit.getText().toString().trim();
				if (publishType == PublishFeelingType.VIDEO){
					uploadVideo();
				} else {
					if ((imgData == null || "".equals(imgData)) && "".equals(showDescription)) {
						Utils.showToast(UploadShowActivity.this, getString(R.string.upload_text_null_prompt),
								Toast.LENGTH_SHORT, -1);
					} else {
						bPublishing = false;
						if (imgData != null && !"".equals(imgData) && DouDouYouApp.getInstance().getSystemSettings().getCloudOnOff() == 1) {
							upImageToCloud();
						} else {
							uploadShow();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the loading view, then builds the body 50 ms later on the handler; a null body only
	 * hides the loading view, and otherwise the reply arrives through transactionFinished.
	 */
	private void uploadVideo() {
		setLoadingView();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				final String jsonBody = generateVideoJsonData();
				if (jsonBody == null) {
					hideLoadingView();
				} else {
					new UserDao(UploadShowActivity.this).uploadFeelingVideo(UploadShowActivity.this,
							profile.getUser().getId(), jsonBody, profile.getSessionToken());
				}
			}
		}, 50);
	}

	/**
	 * 上传feeling晒视频
	 */
	private String generateVideoJsonData() {
		if (videoInfo == null) {
			return null;
		}

		try {
		
			final String encodeCoverData = AppInfoUtils.encodeMeidaData(videoInfo.getCoverPath());
			final String encodeVideoData = AppInfoUtils.encodeMeidaData(videoInfo.getVideoPath());
			// A null from either encoding is treated as an unusable recording, and the user is
			// asked to record again.
			if (encodeCoverData == null || encodeVideoData == null) {
				Utils.showToast(this, R.string.please_record_video_again, Toast.LENGTH_SHORT, -1);
				return null;
			}

			// 上传
			JSONObject requestInfo = new JSONObject();

			// Same location rule as getShowData: only when location is on and both coordinates are
			// at least 0.001 away from zero; a null from getLocationJSONObject falls back to bare
			// coordinates plus the profile's city when it is not empty.
			if (positionFlag) {
				if (Math.abs(lat) >= 0.001 && Math.abs(lon) >= 0.001) {
					JSONObject jsonLocation = getLocationJSONObject();
					if (jsonLocation == null) {
						jsonLocation = new JSONObject();
						JSONObject jsonCoordinate = new JSONObject();
						jsonCoordinate.put("latitude", lat);
						jsonCoordinate.put("longitude", lon);
						jsonLocation.put("coordinate", jsonCoordinate);
						Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
						if (location != null && !"".equals(location.getCity())) {
							jsonLocation.put("city", location.getCity());
						}
					}
					requestInfo.put("location", jsonLocation);
				}
			}
			if (!"".equals(showDescription)) {
				Ioc.getIoc().getLogger().d("feeling description :" + showDescription);
				requestInfo.put("description", Utils.trimString(showDescription));
			}
			requestInfo.put("mimeType", "mp4");
			requestInfo.put("data", "encodeCoverData");
			requestInfo.put("videoData", "encodeVideoData");


			JSONObject videoRequest = new JSONObject();
			videoRequest.put("medium", requestInfo);
			return videoRequest.toString().replace("encodeCoverData", encodeCoverData).replace("encodeVideoData", encodeVideoData);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {// oom错误
			e.printStackTrace();
			DouDouYouApp.getInstance().setRecordVideoQuality(DouDouYouApp.getInstance().getRecordVideoQuality() - 1);
			Utils.showToast(this, R.string.please_record_video_again, Toast.LENGTH_SHORT, -1);
		}
		return null;
	}

	/**
	 * The keyboard arrow is visible only in keyboard mode, so the soft keyboard is forced shown in
	 * that mode and hidden in any other when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (findViewById(R.id.keyboard_arrow).getVisibility() == View.VISIBLE) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Unregisters from EventBus and recycles the preview bitmap, unless it is already recycled.
	 */
	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		if (mPictureView != null) {
			mPictureView.clearPicture();
		}
		if (mUpLoadImage != null && !mUpLoadImage.isRecycled()) {
			mUpLoadImage.recycle();
			mUpLoadImage = null;
		}
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread, so views can be changed here; it marks the post
	 * as a video and shows its cover.
	 */
	public void onEventMainThread(VideoInfo info) {
		publishType = PublishFeelingType.VIDEO;
		videoInfo = info;
		setVideoCover();
	}

	private void setVideoCover() {
		if (videoInfo != null) {
		    String coverPath = videoInfo.getCoverPath();
			if (decodeVideoCover(coverPath)) {
				showUploadPictureView();
				switchPicturePage(true, true);
			}
		}
	}

	/**
	 * Returns true whenever decodeFile returns without throwing, and stores its bitmap in
	 * mUpLoadImage for the preview.
	 */
	private boolean decodeVideoCover(String path) {
		boolean result = false;
		try {
			mUpLoadImage = BitmapFactory.decodeFile(path);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uploads the temp JPEG file, not imgData; requestType UploadImg makes
	 * transactionFinished(Object) store the returned url and call uploadShow while keeping the
	 * loading view.
	 */
	private void upImageToCloud() {
		setLoadingView();
		requestType = UserOperatorType.UploadImg.ordinal();
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";
		UpToCloudUpYun.getInstance().upImage(this, ConstantUtil.ImageType.share, path,null);
	}

	/**
	 * Sets bPublishing before posting runnable, which builds the body and sends it 2 ms later on
	 * the handler.
	 */
	private void uploadShow() {

		setLoadingView();
		bStopUpdate = false;
		bPublishing = true;
		handler.postDelayed(runnable, 2);
	}

	/**
	 * 根据位置构造位置请求
	 */
	private JSONObject getLocationJSONObject() {
		JSONObject object = null;
		String str = "";
		try {
			JSONObject jCoordinateRequest = new JSONObject();
			object = new JSONObject();
			object.put("coordinate", jCoordinateRequest);

			Address address = DouDouYouApp.getInstance().getAddress();
			if (address == null) {
				jCoordinateRequest.put("latitude", lat);
				jCoordinateRequest.put("longitude", lon);
			} else {
				jCoordinateRequest.put("latitude", address.getLatitude());
				jCoordinateRequest.put("longitude", address.getLongitude());
				str = address.getFeatureName();
				if (str != null && !"".equals(str.trim())) {
					object.put("street", str.trim());
				}
				str = address.getSubAdminArea();
				if (str != null && !"".equals(str.trim())) {
					object.put("district", str.trim());
				}
				str = address.getLocality();
				if (str != null && !"".equals(str.trim())) {
					object.put("city", str.trim());
				}
				str = address.getAdminArea();
				if (str != null && !"".equals(str.trim())) {
					object.put("state", str.trim());
				}
				str = address.getCountryName();
				if (str != null && !"".equals(str.trim())) {
					object.put("country", str.trim());
				}
			}
		} catch (JSONException e) {
			object = null;
		}
		return object;
	}

	/**
	 * 获取发送服务器端的string
	 */
	private JSONObject getShowData() {
		JSONObject jMediumRequest;
		try {
			// 定位
			JSONObject jsonRequest = new JSONObject();
			if (positionFlag) {
				if (Math.abs(lat) >= 0.001 && Math.abs(lon) >= 0.001) {
					JSONObject jsonLocation = getLocationJSONObject();
					if (jsonLocation == null) {
						jsonLocation = new JSONObject();
						JSONObject jsonCoordinate = new JSONObject();
						jsonCoordinate.put("latitude", lat);
						jsonCoordinate.put("longitude", lon);
						jsonLocation.put("coordinate", jsonCoordinate);
						Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
						if (location != null && !"".equals(location.getCity())) {
							jsonLocation.put("city", location.getCity());
						}
					}
					jsonRequest.put("location", jsonLocation);
				}
			}
			if (!"".equals(showDescription)) {
				jsonRequest.put("description", Utils.trimString(showDescription));
			}
			// 添加新浪微博、腾讯微博等社区的绑定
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

			// -------------------------------------------
			int thirdpartSize = listData.size();
			HashMap<String, Object> itemData;
			for (int i = 0; i < thirdpartSize; i++) {
				itemData = listData.get(i);
				Object typeObj = itemData.get("Key_Type");
				if (typeObj != null) {
					if ("sina".equals(typeObj.toString())) {
						Object valueObj = itemData.get("Key_Accounts");
						if (valueObj != null) {
							if (jsonConnect == null) {
								jsonConnect = new JSONObject();
							}
							jsonConnect.put("sinaAT", valueObj);
						}
					}
					if ("tencentWeibo".equals(typeObj.toString())) {
						Object valueObj = itemData.get("Key_Accounts");
						if (valueObj != null) {
							if (jsonConnect == null) {
								jsonConnect = new JSONObject();
							}
							jsonConnect.put("tencentWeiboAT", valueObj);
						}
					}
				}
			}
			// -------------------------------------------
			if (jsonConnect != null) {
				jsonRequest.put("connect", jsonConnect);
			}

			// An image is sent either as the cloud url, when the cloud switch is 1, or as the
			// Base64 data itself, always with mimeType "jpg".
			if (imgData != null && !"".equals(imgData)) {
				jsonRequest.put("mimeType", "jpg");
				if (DouDouYouApp.getInstance().getSystemSettings().getCloudOnOff() == 1) {
					jsonRequest.put("url", mUrlFormCloud);
				} else {
					jsonRequest.put("data", imgData);
				}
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
	 * Chooses between the image and text versions of the exit prompt text based on imgData.
	 */
	private void getBackInformation() {
		if (imgData != null && !"".equals(imgData)) {
			backTitle = getString(R.string.upload_image_cancel_title);
			backMessage = getString(R.string.upload_image_cancel_message);
		} else {
			backTitle = getString(R.string.upload_emotion_cancel_title);
			backMessage = getString(R.string.upload_emotion_cancel_message);
		}
	}

	/**
	 * Uses Android's managed dialogs, so each id is built once and reused by later showDialog
	 * calls; the back prompt therefore keeps the backTitle and backMessage it had when first
	 * built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog1;
		switch (id) {
		case DIALOG_DELETE_ACTIVITY_PICTURE:
			dialog1 = new MyDialog.Builder(this).setTitle(R.string.upload_delete_picture_title)
					.setMessage(R.string.upload_delete_picture_message)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mPictureView.switchPicturePage(false);
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		case DIALOG_DELETE_ACTIVITY_VIDEO:
			dialog1 = createDeleteVideoDialog();
			break;
		case DIALOG_BACK_PROMPT:
			dialog1 = new MyDialog.Builder(this).setTitle(backTitle).setMessage(backMessage)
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

		default:
			dialog1 = super.onCreateDialog(id);
			break;
		}
		return dialog1;
	}

	/**
	 * The same listener is attached to both buttons, and only BUTTON_POSITIVE clears the picture
	 * page, publishType and videoInfo.
	 */
	private MyDialog createDeleteVideoDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					mPictureView.switchPicturePage(false);
					publishType = null;
					videoInfo = null;
				}
			}
		};
		return createDialog(R.string.v464_delete_video_title, R.string.v464_delete_video_content, listener);
	}
	
	/**
	 * Resolves both string resources through the application context and delegates to the String
	 * overload.
	 */
	private MyDialog createDialog(int titleResId, int contentResId, DialogInterface.OnClickListener listener) {
		String title = DouDouYouApp.getInstance().getResources().getString(titleResId);
		String content = DouDouYouApp.getInstance().getResources().getString(contentResId);
		return createDialog(title, content, listener);
	}
	
	private MyDialog createDialog(String title, String content, DialogInterface.OnClickListener listener) {
		return new MyDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton(R.string.alert_dialog_ok, listener)
				.setNegativeButton(R.string.alert_dialog_cancel, listener).create();
	}
	
	/**
	 * 设置分享到微博的选中状态
	 *
	 * @param iPosition
	 *            0-分享到新浪微博，1-分享到腾讯微博
	 * @param bChecked
	 *            是否需要选中
	 */
	private void setCheckState(int iPosition, boolean bChecked) {
		mShareBlogView.setCheckState(iPosition, bChecked);
	}

	/**
	 * 在通过相机或者相册选择完图片后，可以通过这个方法将图片显示在预览框中
	 */
	private void setPhotoImage() {
		if (tempFile.exists()) { // 读取裁剪完成后的图片文件
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(tempFile.getAbsolutePath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				imgData = Base64.encode(baos.toByteArray()); // 进行Base64编码

				baos.close();
				fis.close();
				setPhotoFlag(true);
				// 以下代码是为了将选中的图片显示在预览框中
				byte[] bytes = baos.toByteArray();
				mUpLoadImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				showUploadPictureView();
				switchPicturePage(true);
			} catch (java.lang.OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtil.close(fis);
			}
		}
	}

	/**
	 * Only RESULT_OK is handled; a running QQ or Sina authorization takes the result before any
	 * request code is checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (isQQLogin) {
				QQAgent.getInstance().onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			} else if (isSinaLogin) {
				SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
				isSinaLogin = false;
			} else {
				switch (requestCode) {
				case 20004:
				case 20003:
					publishType = PublishFeelingType.IMG;
					// Camera (20003) and code 20004 are handled alike; 100 ms later the capture is
					// saved and then loaded by setPhotoImage.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Utils.saveBitmpaFromCamera(UploadShowActivity.this);
							setPhotoImage();
						}
					}, 100);
					break;
				case SELECT_THIRDPART_FRD:
					// Counts the mentioned friends across both services: a Key_Accounts value of
					// "@a@b@c" becomes "a@b@c" after substring(1), which splits into 3 ids. Any
					// service with friends has sharing switched on and checked.
					int count = 0;
					int thirdpartSize = listData.size();
					HashMap<String, Object> itemData;
					for (int i = 0; i < thirdpartSize; i++) {
						itemData = listData.get(i);
						Object typeObj = itemData.get("Key_Type");
						Object frdIdsObj = itemData.get("Key_Accounts");
						if (frdIdsObj != null && frdIdsObj.toString().length() > 0) {
							String[] frdIds = frdIdsObj.toString().substring(1).split("@");
							count += frdIds.length;
							if ("sina".equals(typeObj.toString())) {
								shareToSina = true;
								setCheckState(0, true);
								changeBlogFlag();
							} else if ("tencentWeibo".equals(typeObj.toString())) {
								shareToTencent = true;
								setCheckState(1, true);
								changeBlogFlag();
							}
						}
					}

					TextView textView = (TextView) mShareBlogView.getExpView().findViewById(R.id.at_weibo_frd_btn);
					textView.setText(count > 0 ? MessageFormat.format(getString(R.string.at_weibo_frd2), count)
							: getString(R.string.at_weibo_frd));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Tag 0 is Sina and tag 1 is Tencent. Checking an unauthorized service starts its login and
	 * leaves the box unchecked until the bind reply checks it; unchecking is refused with a toast
	 * while friends are mentioned for that service.
	 */
	@Override
	public void judgeBindBlog(boolean selectBlocIds, int tag) {
		if (tag == 0) {
			if (selectBlocIds) {
				if (!profile.isSinaAuthorized()) {
					sinaLogin();
					setCheckState(tag, false);
				} else {
					shareToSina = true;
					setCheckState(tag, true);
					changeBlogFlag();
				}
			} else {
				if (isCabcelable("sina")) {
					shareToSina = false;
					setCheckState(tag, false);
					changeBlogFlag();
				} else {
					Utils.showToast(
							this,
							MessageFormat.format(getString(R.string.show_show_cancel_hint),
									getString(R.string.blog_sina_text)), Toast.LENGTH_SHORT, -1);
				}
			}
		} else if (tag == 1) {
			if (selectBlocIds) {
				if (!profile.isTencentAuthorized()) {
					tencentLogin();
					setCheckState(tag, false);
				} else {
					shareToTencent = true;
					setCheckState(tag, true);
					changeBlogFlag();
				}
			} else {
				if (isCabcelable("tencentWeibo")) {
					shareToTencent = false;
					setCheckState(tag, false);
					changeBlogFlag();
				} else {
					Utils.showToast(
							this,
							MessageFormat.format(getString(R.string.show_show_cancel_hint),
									getString(R.string.blog_tencent_text)), Toast.LENGTH_SHORT, -1);
				}
			}
		}
	}

	/**
	 * Error path: error code 2047 restarts Sina authorization, and bPublishing is cleared either
	 * way.
	 */
	@Override
	public void transactionFinished(int httpStatus, int errorcode, String errorMsg) {
		super.transactionFinished(httpStatus, errorcode, errorMsg);
		if (errorcode == 2047) {
			sinaLogin();
		}
		bPublishing = false;
	}

	/**
	 * Success path, chosen by requestType: a bind reply checks the matching service, a cloud image
	 * reply stores the url and calls uploadShow, returning early so the loading view stays up, and
	 * anything else is the post reply.
	 */
	@Override
	public void transactionFinished(Object obj) {
		if (requestType == UserOperatorType.Share2Sina.ordinal()) {
			shareToSina = true;
			setCheckState(0, true);
			changeBlogFlag();
		} else if (requestType == UserOperatorType.Share2Tencent.ordinal()) {
			shareToTencent = true;
			setCheckState(1, true);
			changeBlogFlag();
		} else if (requestType == UserOperatorType.UploadImg.ordinal()) {
			requestType = -1;
			try {
				JSONObject jo = new JSONObject(String.valueOf(obj));
				mUrlFormCloud = jo.optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 上传秀，保持加载框
			uploadShow();
			return;
		} else {
			handlePageForward(obj);
		}
		hideLoadingView();

	}
	
	/**
	 * A null reply does nothing. Otherwise a toast is shown, and for from 1 or 2 the reply text is
	 * returned as the "result" extra (2 also gives it to the app) before the screen finishes.
	 */
	private void handlePageForward(Object obj) {
		if (obj != null) {
			Utils.showToast(this, getString(R.string.upload_show_success), Toast.LENGTH_SHORT, -1);
			bPublishing = false;
			inVisibleAllChildLayout(false);

			switch (from) {
			case 1:
				Bundle result = new Bundle();
				result.putString("result", obj.toString());
				Intent intent = new Intent().putExtras(result);
				setResult(RESULT_OK, intent);
				break;
			case 2:
				DouDouYouApp.getInstance().setUpLoadActivity(obj.toString());
				Bundle result1 = new Bundle();
				result1.putString("result", obj.toString());
				Intent intent1 = new Intent().putExtras(result1);
				setResult(RESULT_OK, intent1);
				break;
			default:
				break;
			}

			finish();
		}
	}

	/**
	 * Back with unsent text or an image opens the exit prompt and consumes the key; while
	 * publishing, the flag is cleared and the default back handling closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			mExpListView.setVisibility(false);
			if (!bPublishing && isNeedExitPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
				return true;
			} else if (bPublishing) {
				bPublishing = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True when the trimmed text is non-empty or an image is attached; a video alone does not
	 * count.
	 */
	private boolean isNeedExitPrompt() {
		String description = commentEdit.getText().toString().trim();
		return description.length() > 0 || (imgData != null && !"".equals(imgData));
	}

	private void switchPicturePage(boolean showPicture, boolean showPlayButton) {
		mPictureView.switchPicturePage(showPicture, showPlayButton);
	}

	private void switchPicturePage(boolean showPicture) {
		mPictureView.switchPicturePage(showPicture);
	}
	/**
	 * 设置表情开启或关闭状态
	 * 
	 * @param bBlur
	 *            是否模糊[ture: 表情按钮置灰, false:表情按钮正常状态]
	 */
	public void setExpressFlag(boolean bBlur) {
		inputTypeBtn.setBackgroundResource(bBlur ? R.drawable.ico_47 : R.drawable.ico_47_1);
	}

	/**
	 * 设置图片开启或关闭状态
	 * 
	 * @param bBlur
	 *            是否模糊[ture: 图片按钮正常 false: 图片按钮置灰]
	 */
	@Override
	public void setPhotoFlag(boolean bBlur) {
		photoBtn.setBackgroundResource(bBlur ? R.drawable.ico_42_1 : R.drawable.ico_42);
	}

	/**
	 * 设置位置开启或关闭状态
	 * 
	 * @param bBlur
	 *            是否模糊[ture: 位置按钮正常 false: 位置按钮置灰]
	 */
	@Override
	public void setLocationFlag(boolean bBlur) {
		locationBtn.setBackgroundResource(bBlur ? R.drawable.ico_43_1 : R.drawable.ico_43);
		mPositionView.setPositionState(bBlur);
		positionFlag = bBlur;
	}

	/**
	 * 根据分享状态设置微博按钮的图标
	 */
	public void changeBlogFlag() {
		if (!shareToTencent && !shareToSina) {
			blogShareBtn.setBackgroundResource(R.drawable.ico_41);
		} else {
			blogShareBtn.setBackgroundResource(R.drawable.ico_41_1);
		}
	}

	/**
	 * Sends the post with type 1 when there is no image and type 0 when there is one; a null body
	 * only resets the loading view and the flags.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			long userId = profile.getUser().getId();
			String sessionToken = profile.getSessionToken();
			JSONObject jsonObj = getShowData();
			if (jsonObj != null) {
				if (imgData == null || "".equals(imgData)) {
					new UserDao(UploadShowActivity.this).uploadShow(UploadShowActivity.this, userId, 1, jsonObj,
							sessionToken);
				} else {
					new UserDao(UploadShowActivity.this).uploadShow(UploadShowActivity.this, userId, 0, jsonObj,
							sessionToken);
				}
			} else {
				hideLoadingView();
				bStopUpdate = false;
				bPublishing = false;
			}
		}
	};

	/**
	 * requestType Share2Sina makes the later bind reply check the Sina box; isSinaLogin sends the
	 * authorization result to SinaAgent in onActivityResult.
	 */
	private void sinaLogin() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		requestType = UserOperatorType.Share2Sina.ordinal();
		// 开始登录
		isQQLogin = false;
		isSinaLogin = true;
		SinaAgent.getInstance().auth(this);
	}

	/**
	 * requestType Share2Tencent makes the later bind reply check the Tencent box; isQQLogin sends
	 * the result to QQAgent.
	 */
	private void tencentLogin() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		requestType = UserOperatorType.Share2Tencent.ordinal();
		// 开始登录
		isQQLogin = true;
		QQAgent.getInstance().doAuthorize(this, this);
	}

	/**
	 * Binds the Sina account with bind type 1, its uid, token and expiry time; the reply reaches
	 * transactionFinished(Object) under Share2Sina.
	 */
	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken token) {
		setLoadingView();
		new UserDao(this).bindBlog(this, 1, token.getUid(), token.getToken(), null, null,
				token.getExpiresTime());
	}

	/**
	 * Binds the QQ account with bind type 4; Long.parseLong throws NumberFormatException if the
	 * expiry string is not a decimal number.
	 */
	@Override
	public void updateQQAccessToken(String openId, String accessToken, String tokeEexpires) {
		isQQLogin = false;
		setLoadingView();
		new UserDao(this).bindBlog(this, 4, openId, accessToken, null, null,
				Long.parseLong(tokeEexpires));
	}

	/**
	 * Adds one entry per service, identified by Key_Type; Key_Accounts is not set here and is read
	 * later by getShowData, isCabcelable and onActivityResult.
	 */
	private void initWeiboData() {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("key_icon", R.drawable.v433_share_003);
		item.put("Key_Label", getString(R.string.show_by_sina));
		item.put("Key_Type", "sina");
		listData.add(item);

		item = new HashMap<String, Object>();
		item.put("key_icon", R.drawable.v433_share_005);
		item.put("Key_Label", getString(R.string.show_by_tencent));
		item.put("Key_Type", "tencentWeibo");
		listData.add(item);
	}

	/**
	 * One map per weibo service, shared by the share panel, the friend picker and the request
	 * builder.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * 判断分享类型是否可取消
	 * 
	 * @param weiboType
	 *            分享类型
	 * @return 是否可取消
	 */
	private boolean isCabcelable(String weiboType) {
		boolean cancelable = true;
		int thirdpartSize = listData.size();
		HashMap<String, Object> itemData;

		for (int i = 0; i < thirdpartSize; i++) {
			itemData = listData.get(i);
			Object typeObj = itemData.get("Key_Type");
			if (typeObj != null) {
				if (weiboType.equals(typeObj.toString())) {
					Object frdIdsObj = itemData.get("Key_Accounts");
					if (frdIdsObj != null && frdIdsObj.toString().length() > 0) {
						cancelable = false;
					}
				}
			}
		}

		return cancelable;
	}

	/**
	 * Shows the emoji list once per post from switchExpSoft; the self-repost is cancelled at once
	 * by removeCallbacks.
	 */
	private Runnable runExp = new Runnable() {
		// show the expression list.
		@Override
		public void run() {
			mExpListView.setVisibility(true);
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};

	/**
	 * Inserts the emoji code at the cursor, replaces the text with Utils.toExpress's result, then
	 * places the cursor after the code; for example, cursor 5 and a 4-character code leave the
	 * cursor at 9.
	 */
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {

		@Override
		public void setImage(Drawable drawable, String sImage) {
			// 获取焦点位置
			int iStart = commentEdit.getSelectionStart();
			commentEdit.getText().insert(iStart, sImage);
			commentEdit.setText(Utils.toExpress(iStart, commentEdit.getText(), sImage));
			commentEdit.setSelection(iStart + sImage.length());
		}
	};

	/**
	 * A null bitmap from the picture panel means the image was removed: imgData is cleared and the
	 * old bitmap is recycled before the field is overwritten.
	 */
	private PictureView.PictureCallback mTakePictureCallback = new PictureView.PictureCallback() {

		@Override
		public void setImage(Bitmap bitmap) {
			if (bitmap == null) {
				imgData = null;
				if (mUpLoadImage != null) {
					mUpLoadImage.recycle();
				}
			}
			mUpLoadImage = bitmap;
		}

		@Override
		public Bitmap getImage() {
			return mUpLoadImage != null ? mUpLoadImage : null;
		}
	};

	private ShareBlogView.ShareBlogCallback mShareBlogCallback = new ShareBlogView.ShareBlogCallback() {
	};

}
