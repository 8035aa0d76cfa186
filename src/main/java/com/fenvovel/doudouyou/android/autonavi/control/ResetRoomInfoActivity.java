/*
 * Lets the user create or edit a room's name, notice, topics and logo, and sends only the changed
 * fields to the server. loadRoomInfo reads a Room from the app's temp data and passes it, or null
 * for a new room, to each bind method. The bind methods fill the views and record the original
 * values, and text watchers keep name, notice and topics matched to the edit boxes. A picked logo
 * goes through the camera or album and cropping into one temp JPEG, which loadLogoFromTempFile
 * turns into Base64 and uploadTempImage may upload. requestType tells transactionFinished whether
 * a reply belongs to the image upload (0), which supplies logoUrl, or to the room submit (1),
 * which closes the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog.Builder;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.UpToCloudUpYun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetRoomInfoActivity extends AbstractCommonActivity {
	/** 点击logo后弹出选择框的标识 */
	private final int imageSourceDialogId = 1000;
	/** 跳转至系统定位信息设置页面的请求标识*/
	private final int locationSettingsRequestCode = 1001;
	/** 房间名最大字数 */
	private final int maxNameLength = 10;
	/** 房间公告最大字数 */
	private final int maxNoticeLength = 300;
	/** 房间话题最大字数 */
	private final int maxTopicsLength = 300;
	
	/**
	 * Pattern for the character counters; typing 4 characters into the name box shows "4/10".
	 */
	private final String counterFormat = "{0}/{1}";
	
	/** 是否使用当前位置（房间信息不存在时为true） */
	boolean useCurrentLocation = false;
	
	/** 请求类型（0 上传图片 1提交房间信息）*/
	int requestType = -1;
	
	/** 房间信息原始值 */
	private String originalName = "";
	/**
	 * These hold the values the views were filled with and are compared against the live fields by
	 * hasChanges and buildRequestJson.
	 */
	private String originalNotice = "";
	private String originalTopics = "";
	private String originalLogoUrl = "";
    
	String name = "";		// 房间名
    String notice = "";		// 房间公告
    String topics = "";		// 房间话题
    private String logoUrl = "";	// 房间logo的网址
    private String logoData = "";	// 房间logo的Base64数据
    
    /**
     * Set by bindCity to a fixed cache path on external storage; the album picker writes here and
     * loadLogoFromTempFile reads it, while the camera flow and uploadTempImage build the same path
     * again.
     */
    File tempImageFile = null;// 房间logo本地路径
    
    TextView cityView = null;// 定位地址
    private ImageView logoView = null;	//  房间logo
    
    /**
     * Created only when the room has no city; cancelled by the timer task once an address arrives,
     * or in onDestroy.
     */
    Timer locationTimer;//定时器
    /**
     * Created in bindCity on the UI thread, so runnables posted to it from the Timer thread run
     * there; stays null when the room already has a city.
     */
    Handler handler;// 在主线程中，更新UI
	
	/**
	 * 房间logo设置
	 */
	private void bindLogo(Room room) 
	{
		// Besides the logo, this also sets the title bar text.
		TextView text = (TextView) findViewById(R.id.title_area_text);
		text.setText(R.string.creatRoom_title_text);
		
		View logoArea = findViewById(R.id.room_info_logo_text_area);
		// 更换背景后保留原有内边距
		int paddingLeft = logoArea.getPaddingLeft();
        int paddingTop = logoArea.getPaddingTop();
        int paddingRight = logoArea.getPaddingRight();
        int paddingBottom = logoArea.getPaddingBottom();
        logoArea.setBackgroundResource(R.drawable.title_bar_btn_bg_selector);
        logoArea.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		View textShader = findViewById(R.id.room_info_logo_text_shader);
		
		logoView = (ImageView) findViewById(R.id.reset_room_logo);
		
		// Both the original and the current URL start as the room's logo, empty when there is no
		// room, so the logo counts as unchanged until an upload reply replaces logoUrl.
		originalLogoUrl = logoUrl = (room == null) ? "" : room.getLogo();
		// The shader overlay shows only when there is no logo to load; loadLogoFromTempFile hides
		// it once a local image is shown.
		if ("".equals(originalLogoUrl)) {
			textShader.setVisibility(View.VISIBLE);
		} else {
			textShader.setVisibility(View.GONE);
			Utils.loadImage(logoView, originalLogoUrl, 201, true, false);
		}
		logoView.setOnClickListener(this);// 房间logo区域点击事件响应
	}
	
	/**
	 * Returns true only for non-empty text of at most length characters. Empty text shows the
	 * tooShortId toast; longer text shows tooLongId formatted with the limit, so an 11-character
	 * name against a limit of 10 fails and the message receives 10. Whitespace-only text passes as
	 * non-empty.
	 */
	private boolean validateLength(String info, int length, int tooShortId, int tooLongId)
	{
		boolean isValid = false;
		if ("".equals(info)) {
			Utils.showToast(this, getString(tooShortId), Toast.LENGTH_SHORT, -1);
		} else if (info.length() > length) {
			Utils.showToast(this, MessageFormat.format(getString(tooLongId), length), Toast.LENGTH_SHORT, -1);
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 房间名称设置
	 */
    private void bindName(Room room) {
    	final TextView counter = (TextView) findViewById(R.id.room_info_name_counter);
		counter.setText(MessageFormat.format(counterFormat, 0, maxNameLength));
		counter.setVisibility(View.VISIBLE);
		final EditText editText = (EditText) findViewById(R.id.room_info_name_edit_text);// 输入房间名称
		// 更换背景后保留原有内边距
		int paddingLeft = editText.getPaddingLeft();
        int paddingTop = editText.getPaddingTop();
        int paddingRight = editText.getPaddingRight();
        int paddingBottom = editText.getPaddingBottom();
        editText.setBackgroundResource(R.drawable.title_bar_btn_bg_selector);
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    	editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole box is reread on every change so name always mirrors it. Above the
				// limit the counter turns red, e.g. 11 characters shows "11/10" in red, but typing
				// is not blocked; checkAndSubmit enforces the limit.
				name = editText.getText().toString();
				int length = name.length();
				counter.setText(MessageFormat.format(counterFormat, length, maxNameLength));
				if (length > maxNameLength) {
					counter.setTextColor(0xFFFF0000);
				} else {
					counter.setTextColor(0xFF707070);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
    	});
    	// setText runs after the watcher is attached, so it fires onTextChanged and sets name to
    	// the original value; hasChanges then stays false until the user edits.
    	originalName = (room == null) ? "" : room.getName();
    	editText.setText(originalName);
    	// Puts the cursor after the prefilled text.
    	editText.setSelection(editText.getEditableText().toString().length());
    }
    
    /**
	 * 房间公告设置
	 */
    private void bindNotice(Room room) {
    	final TextView counter = (TextView) findViewById(R.id.room_info_notice_counter);
		counter.setText(MessageFormat.format(counterFormat, 0, maxNoticeLength));
		counter.setVisibility(View.VISIBLE);
		final EditText editText = (EditText) findViewById(R.id.room_info_notice_edit_text);// 输入房间公告
		int paddingLeft = editText.getPaddingLeft();
        int paddingTop = editText.getPaddingTop();
        int paddingRight = editText.getPaddingRight();
        int paddingBottom = editText.getPaddingBottom();
        editText.setBackgroundResource(R.drawable.title_bar_btn_bg_selector);
        // The notice box shows three lines with text starting at the top.
        editText.setLines(3);
        editText.setGravity(Gravity.TOP);
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same counter logic as the name box, with a limit of 300.
				notice = editText.getText().toString();
				int length = notice.length();
				counter.setText(MessageFormat.format(
						counterFormat, length, maxNoticeLength));
				if (length > maxNoticeLength) {
					counter.setTextColor(0xFFFF0000);
				} else {
					counter.setTextColor(0xFF707070);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
    	});
    	// Filling the box after attaching the watcher syncs notice with the original, as in
    	// bindName.
    	originalNotice = (room == null) ? "" : room.getNotice();
    	editText.setText(originalNotice);
    	editText.setSelection(editText.getEditableText().toString().length());
    }
    
    /**
	 * 房间话题设置
	 */
    private void bindTopics(Room room) {
    	final TextView counter = (TextView) findViewById(R.id.room_info_topics_counter);
		counter.setText(MessageFormat.format(
				counterFormat, 0, maxTopicsLength));
		counter.setVisibility(View.VISIBLE);
		final EditText editText = (EditText) findViewById(R.id.room_info_topics_edit_text);// 输入房间话题
		int paddingLeft = editText.getPaddingLeft();
        int paddingTop = editText.getPaddingTop();
        int paddingRight = editText.getPaddingRight();
        int paddingBottom = editText.getPaddingBottom();
        editText.setBackgroundResource(R.drawable.title_bar_btn_bg_selector);
        editText.setLines(3);
        editText.setGravity(Gravity.TOP);
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same counter logic as the other boxes, with a limit of 300.
				topics = editText.getText().toString();
				int length = topics.length();
				counter.setText(MessageFormat.format(
						counterFormat, length, maxTopicsLength));
				if (length > maxTopicsLength) {
					counter.setTextColor(0xFFFF0000);
				} else {
					counter.setTextColor(0xFF707070);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
    	});
    	// Filling the box after attaching the watcher syncs topics with the original.
    	originalTopics = (room == null) ? "" : room.getTopics();
    	editText.setText(originalTopics);
    	editText.setSelection(editText.getEditableText().toString().length());
    }
    
	/**
	 * 定位城市地址设置
	 */

    private void bindCity(Room room) {
		cityView = (TextView) findViewById(R.id.reset_roomInfo_location);
		// 房间没有城市信息时，定时查询当前定位
		if (null == room || "".equals(room.getCityName())) {
			cityView.setText(R.string.creatRoom_roomLocation_positionStart);
			handler = new Handler();
			locationTimer = new Timer();
			locationTimer.schedule(new MyTimerTask(this), 0, 5000);
		} else {
			cityView.setText(room.getCityName());
		}
		File externalStorageDirectory = Environment
				.getExternalStorageDirectory();
		// This path must be set before the album option in the logo dialog uses tempImageFile.
		tempImageFile = new File(externalStorageDirectory.getPath()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
	}
    
    /**
     * Anything in temp data that is not a Room is treated as no room. Without a room the screen
     * creates one: useCurrentLocation is set, the city row is hidden, and if no address is known
     * yet either dialog 0 is shown when GPS is off or the GPS service is started.
     */
    private void loadRoomInfo() {
    	Object object = DouDouYouApp.getInstance().getTempData(); // 获取目前房间信息
    	Room room = null;
    	if (object == null || !(object instanceof Room)) {
    		room = null;
    	} else {// 如果存在信息
    		room = (Room) object;
    	}
    	if (room == null) 
    	{
    		useCurrentLocation = true;
    		// 若没有房间信息且无定位信息，则提示打开定位或重新定位
    		if (DouDouYouApp.getInstance().getAddress() == null) {
    			if (!Utils.getGPSStatus())
    			{
    				showDialog(0);
    			}
    			else
    			{
    				DouDouYouApp.getInstance().startGpsService();
    			}
    		}
    	
    		findViewById(R.id.reset_room_cityView).setVisibility(View.GONE);
    	}
    	// The bind methods run even when room is null, falling back to empty originals.
    	bindLogo(room);
    	bindName(room);
    	bindNotice(room);
    	bindTopics(room);
    	bindCity(room);
    }
    
	/**
	 * 检测房间信息
	 */
    private void checkAndSubmit() {
    	// The && chain checks name, then notice, then topics, so only the first failing field
    	// shows a toast. A logo must then exist as a URL or as Base64 data.
    	if (validateLength(name, maxNameLength, R.string.room_info_default_hint_name, R.string.room_info_warn_name) &&
    		validateLength(notice, maxNoticeLength, R.string.room_info_default_hint_notice, R.string.room_info_warn_notice) &&
    		validateLength(topics, maxTopicsLength, R.string.room_info_default_hint_topics, R.string.room_info_warn_topics)) {
    		if ("".equals(logoUrl) && "".equals(logoData)) {
    			Utils.showToast(this, getString(R.string.room_info_warn_logo), Toast.LENGTH_SHORT, -1);
    		} else {
    			// A new room needs a known address; without one nothing is sent and the user is
    			// led to GPS settings, or the GPS service is started, as in loadRoomInfo.
    			if (useCurrentLocation && DouDouYouApp.getInstance().getAddress() == null) {
        			Utils.showToast(this, getString(R.string.room_info_dialog_message_location), Toast.LENGTH_SHORT, -1);
        			if (!Utils.getGPSStatus()) {
        				showDialog(0);
        			} else {
        				DouDouYouApp.getInstance().startGpsService();
        			}
        		} else {
        			submitDelayed();
        		}
    		}
    	}
    }
    
    /**
     * 提交房间信息数据
     */
    private void submitDelayed() {
		// Runs 200 ms later on the UI thread. requestType is set to 1 first so the reply reaches
		// the submit branch of transactionFinished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestType = 1;
				setLoadingView();
				String json = buildRequestJson();
				// An empty string means nothing to send or no address, so the loading view is
				// hidden and no request is made.
				if ("".equals(json)) {
					hideLoadingView();
				} else {
					Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
					// Sends the JSON with the user id, session token and the location flag; the
					// reply comes back through transactionFinished(Object).
					new LoveFateDao().updateRoomInfo(ResetRoomInfoActivity.this, profile.getUser().getId(), json, profile.getSessionToken(), useCurrentLocation);
				}
			}
		}, 200);
    }
    
    /**
     * 房间信息是否有改动
     */
    private boolean hasChanges() {
    	// Any pending Base64 logo data counts as a change even when the URL is unchanged. Texts
    	// are compared untrimmed, so adding only a trailing space still counts as an edit.
    	if (!originalName.equals(name) || !originalNotice.equals(notice) || !originalTopics.equals(topics) ||
    			!originalLogoUrl.equals(logoUrl) || !"".equals(logoData)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * 建立请求服务器json数据
     * @return 请求数据，无可提交内容或出错时为空字符串
     */
    final String buildRequestJson() {
    	// Builds {"roomApplication": {...}} containing only the changed fields, with text trimmed.
    	// For example, editing only the notice of an existing room gives
    	// {"roomApplication":{"roomNotice":"..."}}.
    	String json = "";
		try {
			JSONObject roomApplication = new JSONObject();
			// 上传房间名字
			if (!originalName.equals(name)) {
				roomApplication.put("roomName", name.trim());
			}
			// 上传房间公告
			if (!originalNotice.equals(notice)) {
				roomApplication.put("roomNotice", notice.trim());
			}
			// 上传房间话题
			if (!originalTopics.equals(topics)) {
				roomApplication.put("roomTopics", topics.trim());
			}
			// 若有改动，或有从相册或本地上传的数据，则作为房间logo图片上传
			if (!"".equals(logoUrl) && !originalLogoUrl.equals(logoUrl)) {
				roomApplication.put("url", logoUrl);
				roomApplication.put("mimeType", "jpg");
			} else if (!"".equals(logoData)) {
				roomApplication.put("data", logoData);
				roomApplication.put("mimeType", "jpg");
			}
			// 若提交定位信息
			if (useCurrentLocation) {
				JSONObject location = new JSONObject();
				//获取本地存储的当前定位信息
				Address address = DouDouYouApp.getInstance().getAddress();
				if (address == null) {
					return "";
				}
				location.put("countryCode", address.getCountryCode());
				location.put("country", address.getCountryName());
				location.put("state", address.getAdminArea());
				location.put("city", address.getLocality());
				location.put("district", address.getSubAdminArea());
				location.put("street", address.getFeatureName());
				JSONObject coordinate = new JSONObject();
				coordinate.put("latitude", address.getLatitude());
				coordinate.put("longitude", address.getLongitude());
				location.put("coordinate", coordinate);
				roomApplication.put("location", location);
			}
			// With no changed fields, a request is still built only when the user's room has
			// status 0, sending roomApplicationStatus 0; otherwise json stays "".
			if (roomApplication.length() == 0) {
				Room room = DouDouYouApp.getInstance().getCurrentProfile().getUser().getUserRoom();
				if (room != null && room.getRoomStatus() == 0) {
					roomApplication.put("roomApplicationStatus", 0);
					JSONObject request = new JSONObject();
					request.put("roomApplication", roomApplication);
					json = request.toString();
				}
			} else {
				JSONObject request = new JSONObject();
				request.put("roomApplication", roomApplication);
				json = request.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
    
    /**
     * （从相册或本地）加载房间logo
     */
    private void loadLogoFromTempFile() 
    {
    	// Reads the whole temp file in 1024-byte chunks, stores it as Base64 in logoData and shows
    	// the decoded bitmap as the logo view's background. Nothing changes when the file does not
    	// exist.
    	if (tempImageFile.exists()) {
    		try {
	    		FileInputStream fin = new FileInputStream(tempImageFile.getAbsolutePath());
	        	ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
	    		byte[] buffer = new byte[1024];
	    		int len = 0;  
	            while( (len=fin.read(buffer)) >= 0) {
	            	outSteam.write(buffer,0, len);
	            }
	            logoData = Base64.encode(outSteam.toByteArray());
	            byte[] data = outSteam.toByteArray();
	            outSteam.close();
	            fin.close();
	            
	            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	            logoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
	            findViewById(R.id.room_info_logo_text_shader).setVisibility(View.GONE);
    		} catch(OutOfMemoryError ome) {
    			System.gc();
            	System.gc();
            	MainActivity.getInstance().popupExitDialog();
            } catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 上传房间logo图片至云端
     */
    private void uploadTempImage() 
    {
    	// requestType is set to 0 before the upload so the reply is parsed for a URL; it is set
    	// even when the file is missing.
    	requestType = 0;
    	File tempFile = new File(
			Environment.getExternalStorageDirectory()
    			+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
    	if (tempFile.exists()) 
    	{
    		UpToCloudUpYun.getInstance().upImage(this, ConstantUtil.ImageType.info, Environment
				.getExternalStorageDirectory()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg", null);
    	}
    }
    
    /**
     * Only passes the call to the superclass.
     */
    @Override
    public void transactionFinished(int requestMethod, int responseCode, String responseMessage) 
    {
    	super.transactionFinished(requestMethod, responseCode, responseMessage);
    }

	@Override
    public void transactionFinished(Object result) 
	{
		super.transactionFinished(result);
		hideLoadingView(); // 加载完毕
    	// An upload reply is parsed as JSON and its "url" becomes logoUrl (optString gives "" when
    	// absent), which buildRequestJson then sends instead of the Base64 data.
    	if (requestType == 0) // 上传图片
    	{
    		try {
				JSONObject json = new JSONObject(String.valueOf(result));
				logoUrl = json.optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	else if (requestType == 1) // 上传房间信息
    	{
    		//更新本地存储中的房间申请状态
    		DouDouYouApp.getInstance().getCurrentProfile().getUser().setRoomApplyStatus(0);
    		setResult(RESULT_OK);
    		finish();
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, except from the location settings page, which always reports cancelled.
		if (resultCode == RESULT_OK || requestCode == locationSettingsRequestCode) 
		{
			// Case 20003 follows the camera, which has just written the temp file; the image goes
			// to cropping with request code 20008. Codes 20004 and 20008 both mean the temp file
			// now holds the final image.
			switch (requestCode) 
			{
			case  locationSettingsRequestCode: // 地址信息
				DouDouYouApp.getInstance().startGpsService();
				break;
			case 20003:// 拍照完成，进入裁剪
				Utils.saveBitmpaFromCamera(this);
				Bundle megs = new Bundle();
				megs.putInt("key_type", CropImageActivity.CropType.cropbackground.ordinal());
				megs.putString("key_url", Environment
						.getExternalStorageDirectory()
						+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
				Intent cropImageActivity = new Intent(this, CropImageActivity.class);
				cropImageActivity.putExtras(megs);
				startActivityForResult(cropImageActivity, 20008);
				break;
			case 20004:// 本地选取图片
			case 20008:
				loadLogoFromTempFile();
				// Upload happens only when the cloud switch is 1; otherwise the logo reaches the
				// server only as Base64 data in the room request.
				if (DouDouYouApp.getInstance().getSystemSettings().getCloudOnOff() == 1) {
					uploadTempImage();
				}
			    break;
			default:
			    break;
			}
		}
	}

	@Override
    public void onClick(View view) 
	{
		// The keyboard is hidden before any click is handled.
		DouDouYouApp.getInstance().hideSoftKeyBoard((Context) this);		
		super.onClick(view);
		switch (view.getId()) 
		{
			case R.id.btn_left:// 返回
				// Leaving with edits asks for confirmation through DIALOG_BACK_PROMPT.
				if (hasChanges()) // 是否有改动
				{
					showDialog(DIALOG_BACK_PROMPT);
				}
				else
				{
					finish();
				}
				break;
			case R.id.btn_right: // 保存房间信息
					// Saving without changes just closes the screen, with no request.
					if (hasChanges() == false) {
						finish();
					} else {
						checkAndSubmit();
					}
				break;
			case R.id.reset_room_logo:// 设置房间logo
				showDialog(imageSourceDialogId);
				break;
			default:
				break;
		}
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.reset_room_info, R.string.room_info_title_text,
				AbstractCommonActivity.TitleBtnEnum.Show_all, R.drawable.title_bar_btn_back_bg,
				R.drawable.title_bar_btn_save_bg);
    	loadRoomInfo();
    }
	
    /**
     * Activity.showDialog creates each id here once and reuses that dialog afterwards.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
			// Dialog 0's positive button opens the system location settings with
			// locationSettingsRequestCode, so returning restarts the GPS service in
			// onActivityResult; the negative listener does nothing.
			case 0: // 定位未开启
				dialog = new Builder(this).setTitle(R.string.room_info_dialog_message_not_save).setMessage(R.string.room_info_warn_not_save).setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						// 打开系统定位设置页面
						Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
						// NO_HISTORY keeps the settings page off the back stack once the user
						// leaves it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivityForResult(intent, locationSettingsRequestCode);
					}
				}).setNegativeButton(R.string.room_info_dialog_button_choose_location, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
				break;
			// Item 0 deletes any old temp file and opens the camera to write a new one, with
			// result code 20003; item 1 picks from the album with cropping into tempImageFile.
			case imageSourceDialogId:// 先添加房间logo
			{
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.room_info_default_hint_logo).setItems(
						R.array.dialog_choose_image, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									String tempImagePath = Environment.getExternalStorageDirectory()
									+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";
									File file = new File(tempImagePath);
									if (file.exists()) {
										file.delete();
									}
									Uri photoUri = Uri.fromFile(file);
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra("orientation", 0);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
									startActivityForResult(intent, 20003);
								} else if (which == 1) {
									// 从相册中选择
									Utils.selectFromAlbumWithCrop(ResetRoomInfoActivity.this, tempImageFile, CropImageActivity.CropType.cropbackground, false, -1);
								}
							}
						}).create();
			}
			break;
			// The positive button closes the screen without sending the edits; the negative
			// listener does nothing.
			case DIALOG_BACK_PROMPT: // 是否需要保存
			{
				dialog = new Builder(this).setTitle(R.string.dialog_title_save_settings).setMessage(R.string.dialog_message_save_settings).setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				}).setNegativeButton(R.string.room_info_dialog_button_choose_location, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
				}).create();
			}
			break;
			default:
			    // Any other id is left to the superclass.
			    dialog = super.onCreateDialog(id);
			    break;
		}
		return dialog;
	}


    @Override
    protected void onDestroy() 
    {
		super.onDestroy();
		// Stops polling and drops pending runnables so none touch views after destruction.
		if (locationTimer != null) {
			locationTimer.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Clearing the temp data keeps a later open of this screen from reusing this room.
		DouDouYouApp.getInstance().setTempData((Object) null);
		DouDouYouApp.getInstance().removeCurrentActivity(ResetRoomInfoActivity.class.getSimpleName());
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
		// Registered under the simple class name on every resume and removed in onDestroy.
		DouDouYouApp.getInstance().registerCurrentActivity(ResetRoomInfoActivity.class.getSimpleName(), this);
    }

	
    /**
     * 定时器
     */
    class MyTimerTask extends TimerTask
    {
    	/**
    	 * The activity whose cityView gets updated; handler and locationTimer come from the
    	 * enclosing instance.
    	 */
    	final ResetRoomInfoActivity activity;
    	
		public MyTimerTask(ResetRoomInfoActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() 
		{
			// run executes on the Timer thread, so the check is posted to the handler to touch
			// views on the UI thread. Once an address exists, the city text becomes its locality
			// and the timer is cancelled, stopping further ticks.
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					Address address = DouDouYouApp.getInstance().getAddress();
					if (null != address) 
					{
						activity.cityView.setText(address.getLocality());
						locationTimer.cancel();
					}
				}
			}, 100);
		}
    }
}
