/*
 * Lets the signed-in user manage a list of profile media slots: a head icon, further life photos
 * and date videos, all rebuilt from the current profile's user by initData. Tapping a row reads
 * the position stored in the row's tag. It then either opens the photo dialog (camera, album with
 * crop, delete) or records, plays, re-records or deletes a video for that slot. Photo results come
 * back through onActivityResult and go either to cloud storage or as Base64 straight to the
 * server; recorded videos arrive as a VideoInfo event and are posted as encoded JSON. Each network
 * call stores its kind in requestType, and transactionFinished reads that shared field to choose
 * the follow-up step, chaining a cloud upload into saveToServer and then refreshing the list.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.event.EventBus;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.model.VideoInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.FileUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.UpToCloudUpYun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of listData are ordered photos first (position 0 is the head icon, then life images),
 * followed by one row per video slot. imageIndex is a list position, so for photo rows it is also
 * the photo slot, and the server calls send slot number position + 1.
 */
public class ResetLuckImageActivity extends AbstractCommonActivity {
	
	/**
	 * 上传照片对话框
	 */
	private static final int DIALOG_UPLOAD_PHOTOS = 10002;
	/**
	 * 上传视频对话框
	 */
	private static final int DIALOG_UPLOAD_VIDEOS = 10003;
	
	/**
	 * Message code that the handler turns into hiding the loading view and rebuilding the list
	 * after a video upload or delete completes.
	 */
	private static final int VIDEO_OPERATE_SUCCESS = 1;

	/**  请求的类型 */
	private int requestType = -1;
	/** 选中的项目 */
	private int imageIndex = -1;
	/** video的项目*/
	private int videoIndex = -1;
	/**
	 * base64图片流
	 */
	private String imageData = "";
	/** 保存原始 */
	private File tempFile = null;
	
	/** private variable====================== */
	private User user = null;
	/** 录制好的视频信息**/
	private VideoInfo videoInfo = null;

	/*===================program control====================== */
	private MyListView listView;
	/**
	 * Backing rows for the adapter; each map holds the display keys below, and video rows also
	 * carry KEY_VIDEO_INDEX and possibly KEY_HAD_UPLOAD_VIDEO, which the click handlers use to
	 * tell row kinds apart.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private MyAdapter listAdapter;
	
	/*========================listItem keys ===================*/
	
	private static final String KEY_IMAGE = "Key_Image";
	/**
	 * Drawable resource id used as placeholder or overlay; set on every row except an uploaded
	 * photo, where only KEY_IMAGE is filled.
	 */
	private static final String KEY_IMAGE_DEFAULT = "Key_Image_Default";
	private static final String KEY_LABEL = "Key_Label";
	/**
	 * Status text; absent for approved media, since only the not-uploaded, failed and in-review
	 * cases set it.
	 */
	private static final String KEY_STATUS = "Key_Status";
	private static final String KEY_HINT = "Key_Hint";
	/**
	 * Section title, set only on the first row of each group: the head icon, life image 1 and
	 * video slot 0.
	 */
	private static final String KEY_ITEM_TITLE = "Key_item_title";
	/**
	 * Present only on video rows and holds the zero-based video slot; photo rows lack it, which is
	 * how clicks choose between the photo dialog and the video flow.
	 */
	private static final String KEY_VIDEO_INDEX = "key_video_index";
	/**已经录制视频的标志位**/
	private static final String KEY_HAD_UPLOAD_VIDEO = "key_upload_video";
	
	
	/**
	 * Number of video slots assumed when the user has no video status array.
	 */
	private final static int DATE_VIDEO_NUM = 3;
	
	/**
	 * Cleared by the back key so a video download that finishes after the user leaves does not
	 * open the preview.
	 */
	private boolean isNeedPreviewVideo = true;
	
	/**Handler**/
	private Handler handler;
	
	/**
	 * Registers with the EventBus so recorded-video VideoInfo events reach onEventMainThread, and
	 * creates the handler here on the main thread so its messages run there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		eventBus.register(this);

		initHanlder();
		initCustomerTitleView(R.layout.common_listview,
				R.string.reset_luck_photo_title,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		
		initControl();
		
		// 创建文件路径
		File sdDir = Environment.getExternalStorageDirectory();
		// tempFile is the shared capture and crop target; the camera branch, uploadToCloud and
		// onActivityResult each rebuild the same path by hand, so changing it means changing every
		// copy.
		tempFile = new File(sdDir.getPath()
				+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP.jpg");
		
		// Restores the chosen row so a photo result delivered after the activity is recreated is
		// still saved to the slot the user picked.
		if (null != savedInstanceState) {
			imageIndex  = savedInstanceState.getInt("Image_Index", -1);
		}
	}
	
	private void initHanlder(){
		// Because this handler is created on the main thread, VIDEO_OPERATE_SUCCESS sent from the
		// background task in videoOperateSuccess is handled where views may be touched.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case VIDEO_OPERATE_SUCCESS:
					hideLoadingView();
					initData();
					break;

				default:
					break;
				}
			}
		};
	}

	private void initControl() {
		listView = (MyListView) findViewById(R.id.list_view);
		// The from and to arrays pair each map key with a view id by position, so both must keep
		// the same order and length.
		listAdapter = new MyAdapter(this, listData, R.layout.item_luck_image,
				new String[] { KEY_IMAGE, KEY_IMAGE_DEFAULT, KEY_LABEL,
						KEY_STATUS, KEY_HINT, KEY_ITEM_TITLE },
				new int[] { R.id.img_head, R.id.img_head_default, R.id.text_top,
						R.id.text_mid, R.id.text_mid_right,R.id.tv_item_title }, listView);
		listAdapter.setIsNeedLoad(true);
		listAdapter.setImageProperty(true, false, false);
		listView.setAdapter(listAdapter);
		initData();
	}

	/**
	 * Rebuilds listData from scratch using the current profile user: one row per photo status
	 * entry, then one per video slot. With both status arrays null this gives five photo rows
	 * (head plus four life images) and three video rows, eight in all, and the adapter is told the
	 * new count at the end.
	 */
	private void initData() {
		listData.clear();
		user = DouDouYouApp.getInstance().getCurrentProfile().getUser();

		int[] photoStatus = getUserPhotoStatus();
		int size = photoStatus.length;
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = null;
			if (i == 0) {
				map = generateHeadIconMap();
			} else {
				map = generateLifeImgMap(i);
			}
			listData.add(map);
		}
		
		int[] videoStatus = user.getVideoStatus();
		// The video row count follows the status array when present, otherwise DATE_VIDEO_NUM.
		int totalVideoNum = (null != videoStatus) ? videoStatus.length : DATE_VIDEO_NUM;

		for (int i = 0; i < totalVideoNum; i++) {
			HashMap<String, Object> map = generateVideoCoverMap(i);
			listData.add(map);
		}
		
		listAdapter.setCurrentAllItem(listData.size());
	}
	
	/**
	 * get user url status
	 * 
	 * @return user url status and if null ,return default
	 */
	private int[] getUserPhotoStatus() {
		// Reloads user from the profile on each call so the latest status array is used; the
		// default of five zeros marks every slot as NotUpload, ordinal 0.
		user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
		int[] photoStatus = user.getPhotoStatus();
		if (null == photoStatus) {
			photoStatus = new int[] { 0, 0, 0, 0, 0 };
		}

		return photoStatus;
	}

	/**
	 * get user photos
	 * 
	 * @return user photos and if null ,return default
	 */
	private String[] getUserPhotoUrls() {
		// Reads the user field as last loaded; initData sets it before any row builder calls this.
		String[] photoUrls = user.getPhotos();
		if (null == photoUrls) {
			photoUrls = new String[] { "", "", "", "", "" };
		}

		return photoUrls;
	}
	
	/**
	 * Builds the row for video slot index. NotUpload and Fail show the upload icon and
	 * not-uploaded label; any other status shows the cover with a play icon and sets
	 * KEY_HAD_UPLOAD_VIDEO, and only Interview adds the in-review label.
	 */
	private HashMap<String, Object> generateVideoCoverMap(int index) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String[] videoCovers = user.getVideoPhotos();
		int[] videoStatus = user.getVideoStatus();
		if (null == videoStatus) {
			videoStatus = new int[] { MediaStatus.NotUpload.ordinal(), MediaStatus.NotUpload.ordinal(), MediaStatus.NotUpload.ordinal() };
		}
		
		// Status values are compared against MediaStatus ordinals, so the enum order must keep
		// matching these integers.
		int status = videoStatus[index];

		// The label numbers slots from one: index 0 is shown as slot 1.
		map.put(KEY_LABEL, AppInfoUtils.replaceString(DouDouYouApp.getInstance(), R.string.v464_user_videos, index + 1));
		map.put(KEY_HINT, " ");
		
		map.put(KEY_VIDEO_INDEX, index);
		
		if (index == 0) {
			map.put(KEY_ITEM_TITLE, getString(R.string.v464_user_video_title));
		}
		if (status == MediaStatus.NotUpload.ordinal()
				|| status == MediaStatus.Fail.ordinal()) {
			
			map.put(KEY_IMAGE_DEFAULT, R.drawable.v460_uploadphoto_ico_2);
			map.put(KEY_STATUS, getString(R.string.v464_user_not_upload));
			
		} else {
			String url = videoCovers[index];
			// Every occurrence of origin in the cover URL is replaced by 100, so a path segment
			// /origin/ becomes /100/.
			map.put(KEY_IMAGE, url.replace("origin", String.valueOf(100)));
			map.put(KEY_IMAGE_DEFAULT, R.drawable.v464_video_play_icon);
			map.put(KEY_HAD_UPLOAD_VIDEO, true);
			if(status == MediaStatus.Interview.ordinal()){
				map.put(KEY_STATUS, getString(R.string.user_luck_verifying_label));
			}
		}
		
		return map;
	}
	
	/**
	 * Life image rows use photo slots 1 and up; the label appends the raw index, so index 1 reads
	 * as the photos text followed by 1.
	 */
	private HashMap<String, Object> generateLifeImgMap(int index) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String[] photos = getUserPhotoUrls();
		int[] photoStatus = getUserPhotoStatus();
		int status = photoStatus[index];

		map.put(KEY_LABEL, getString(R.string.photos) + String.valueOf(index));
		map.put(KEY_HINT, " ");
		
		if (index == 1) {
			map.put(KEY_ITEM_TITLE, getString(R.string.v464_user_life_img_title));
		}
		
		if (status == MediaStatus.NotUpload.ordinal()
				|| status == MediaStatus.Fail.ordinal()) {
			map.put(KEY_IMAGE_DEFAULT, R.drawable.v460_uploadphoto_ico_2);
			map.put(KEY_STATUS, getString(R.string.v464_user_not_upload));
			
		} else {
			String url = photos[index];
			map.put(KEY_IMAGE, url.replace("origin", String.valueOf(100)));
			if(status == MediaStatus.Interview.ordinal()){
				map.put(KEY_STATUS, getString(R.string.user_luck_verifying_label));
			}
		}
		
		return map;
	}

	/**
	 * The head icon status comes from the audit status field, not photoStatus[0]; only NotUpload
	 * or Fail gives the row the upload hint text, otherwise it shows photos[0].
	 */
	private HashMap<String, Object> generateHeadIconMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String[] photos = getUserPhotoUrls();
		// 头像状态取自审核状态字段
		int status = user.getAuditUrlStatus();

		map.put(KEY_LABEL, getString(R.string.reset_profile_headIcon_text));
		map.put(KEY_ITEM_TITLE,
				getString(R.string.v464_user_head_icon_title));
		if (status == MediaStatus.NotUpload.ordinal()
				|| status == MediaStatus.Fail.ordinal()) {
			
			map.put(KEY_IMAGE_DEFAULT, R.drawable.v460_uploadphoto_ico_1);
			map.put(KEY_STATUS, getString(R.string.v464_user_not_upload));
			map.put(KEY_HINT, getString(R.string.v464_upload_head_toast));
			
		} else {
			String url = photos[0];
			map.put(KEY_HINT, " ");
			map.put(KEY_IMAGE, url.replace("origin",
					String.valueOf(100)));
			if(status == MediaStatus.Interview.ordinal()){
				map.put(KEY_STATUS, getString(R.string.user_luck_verifying_label));
			}
		}

		return map;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables loading after onStop cleared the adapter's cached data, so rows load again
		// when the screen returns.
		listAdapter.setIsNeedLoad(true);
		listAdapter.setCurrentAllItem(-1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("Image_Index", imageIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Clears the adapter's cached data 100 ms after the activity stops.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (null != listAdapter) {
					listAdapter.clearListMap();
				}
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before releasing adapter memory so no VideoInfo event arrives while the
		// screen is being torn down.
		eventBus.unregister(this);

		if (null != listAdapter) {
			listAdapter.clearMemory();
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Row body tap: photo rows open the photo dialog, empty video slots go straight to recording,
	 * and uploaded video slots open the re-record or delete dialog. The range check rejects a tag
	 * that no longer points inside listData.
	 */
	public void onItemClicked(View v) {
		int position = getClickedPosition(v);
		if(position != -1) {
			imageIndex = position;
			if (imageIndex < 0 || imageIndex >= listData.size()) {
				return;
			}
			HashMap<String, Object> item = listData.get(imageIndex);
			Object currentVideoIndex = item.get(KEY_VIDEO_INDEX);
			if (null == currentVideoIndex) {
				showDialog(DIALOG_UPLOAD_PHOTOS);
			} else {
				// videoIndex is kept in a field because the later recording, playing and deleting
				// steps read it rather than taking a parameter.
				videoIndex = Integer.parseInt(currentVideoIndex.toString());
				Object hadUploadVideo = item.get(KEY_HAD_UPLOAD_VIDEO);
				if (null == hadUploadVideo) {
					start2RecordingVideo();
				} else {
					showDialog(DIALOG_UPLOAD_VIDEOS);
				}
			}
		}
	}

	/**
	 * Same dispatch as onItemClicked, except that an uploaded video is fetched if needed and
	 * played instead of opening the modify dialog.
	 */
	public void onImageClicked(View v) {
		int position = getClickedPosition(v);
		if(position != -1) {
			imageIndex = position;
			if (imageIndex < 0 || imageIndex >= listData.size()) {
				return;
			}
			HashMap<String, Object> item = listData.get(imageIndex);
			Object currentVideoIndex = item.get(KEY_VIDEO_INDEX);
			if (null == currentVideoIndex) {
				showDialog(DIALOG_UPLOAD_PHOTOS);
			} else {
				videoIndex = Integer.parseInt(currentVideoIndex.toString());
				Object hadUploadVideo = item.get(KEY_HAD_UPLOAD_VIDEO);
				if (null == hadUploadVideo) {
					start2RecordingVideo();
				} else {
					downVideoAndPlay();
				}
			}
		}
	}
	
	/**
	 * File names use imageIndex, the list position, not videoIndex: with five photo rows, video
	 * slot 0 is row 5 and records to ddy_user_info_video_5.mp4.
	 */
	private void start2RecordingVideo() {
		Intent intent = new Intent(this, VideoRecorderActivity.class);
		String videoFileName = "ddy_user_info_video_" + imageIndex + ".mp4";
		String videoCoverName = "ddy_video_cover_" + imageIndex + ".jpg";
		intent.putExtra("key_of_video_name", videoFileName);
		intent.putExtra("key_of_video_cover", videoCoverName);
		startActivity(intent);
	}
	
	/**
	 * Plays a cached copy at once when the resource store already has it; otherwise shows the
	 * loading view and previews once AsyncMediaLoader reports the file loaded. isNeedPreviewVideo
	 * is reset here so only a back press during this download cancels the preview.
	 */
	private void downVideoAndPlay() {
		String[] videoUrl = user.getVideos();	
		IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
		final String videoDownUrl = videoUrl[videoIndex];
		isNeedPreviewVideo = true;
		if (resource.isExistMediaResurce(videoDownUrl)) {
			showPreviewVideoView(videoDownUrl);
		} else {
			setLoadingView();
			(new AsyncMediaLoader()).loadMedia(videoDownUrl, new AsyncMediaLoader.MediaCallback() {
				
				@Override
				public void mediaLoaded(String url) {
					showPreviewVideoView(videoDownUrl);
				}
			}, false);
		}
	}
	
	/**
	 * Maps the download URL to its local path with Utils.getMediaSDpath; the loading view is
	 * hidden either way, but the preview starts only if back was not pressed.
	 */
	private void showPreviewVideoView(String videoDownUrl) {
		hideLoadingView();
		String videoFilePath = Utils.getMediaSDpath(videoDownUrl);
		Intent intent = new Intent(ResetLuckImageActivity.this, VideoPreviewActivity.class);
		intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH, videoFilePath);
		if (isNeedPreviewVideo) {
			startActivity(intent);
		}
	}
	
	/**
	 * Reads the row position that MyAdapter.getView stored in the view's tag; a missing or
	 * non-numeric tag yields -1, which callers ignore.
	 */
	private int getClickedPosition(View v) {
		int position = -1;
		Object obj = v.getTag();
		if(null != obj) {
			try {
				position = Integer.parseInt(obj.toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return position;
	}
	
	/**
	 * EventBus delivers each posted VideoInfo here on the main thread; it is kept in videoInfo for
	 * generateVideoJsonData.
	 */
	public void onEventMainThread(VideoInfo info) {
		videoInfo = info;
		uploadVideo2Server();
	}
	
	/**
	 * Shows the loading view and records UPLOAD_VIDEO so transactionFinished knows what completed,
	 * then builds the body 50 ms later. If encoding yields null the loading view is hidden and
	 * requestType reset to -1; otherwise the slot is sent as videoIndex + 1.
	 */
	private void uploadVideo2Server() {
		setLoadingView();
		requestType = OperateType.UPLOAD_VIDEO.ordinal();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String jsonBody = generateVideoJsonData();
				if (null == jsonBody) {
					hideLoadingView();
					requestType = -1;
				} else {
					LoveFateDao dao = new LoveFateDao();
					dao.postDateVideo(ResetLuckImageActivity.this, user.getId(), jsonBody, videoIndex + 1);
				}
			}
		}, 50);
	}
	
	/**
	 * Returns null when there is no videoInfo, when either file cannot be encoded, or on a JSON or
	 * memory error. The JSON is built with placeholder strings that are then replaced in the
	 * serialized text, so the encoded cover and video are inserted as they are rather than passed
	 * through JSONObject. An OutOfMemoryError lowers the app's record quality by one step before
	 * asking the user to record again.
	 */
	private String generateVideoJsonData() {
		String result = null;
		if (null != videoInfo) {
			try {
				String encodeCoverData = AppInfoUtils.encodeMeidaData(videoInfo.getCoverPath());
				String encodeVideoData = AppInfoUtils.encodeMeidaData(videoInfo.getVideoPath());
				if (null != encodeCoverData && null != encodeVideoData) {
					JSONObject requestInfo = new JSONObject();
					requestInfo.put("mimeType", "mp4");
					requestInfo.put("data", "encodeCoverData");
					requestInfo.put("videoData", "encodeVideoData");
					
					JSONObject videoRequest = new JSONObject();
					videoRequest.put("medium", requestInfo);
					result = videoRequest.toString().replace("encodeCoverData", encodeCoverData).replace("encodeVideoData", encodeVideoData);
				} else {
					Utils.showToast(this, R.string.please_record_video_again, Toast.LENGTH_SHORT, -1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				//降低录制质量
				DouDouYouApp.getInstance().setRecordVideoQuality(DouDouYouApp.getInstance().getRecordVideoQuality() - 1);
				Utils.showToast(this, R.string.please_record_video_again, Toast.LENGTH_SHORT, -1);
			}
		}
		
		return result;
	}

	/**
	 * The server slot is photoIndex + 1, so the head icon on row 0 is slot 1; the reply is handled
	 * by the DELETE_PHOTO branch of transactionFinished.
	 */
	private void deletePhoto(int photoIndex) {
			setLoadingView();
			requestType = OperateType.DELETE_PHOTO.ordinal();
			LoveFateDao dao = new LoveFateDao();
			dao.deletePhoto(ResetLuckImageActivity.this, user.getId(), photoIndex + 1, DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_UPLOAD_PHOTOS:
			removeDialog(id);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UPLOAD_PHOTOS:
			int itemId = R.array.set_headIcon_items;
			if (null != listData.get(imageIndex).get(KEY_IMAGE)) {
				if (imageIndex == 0) {
					itemId = R.array.reset_headicon_items;
				} else {
					itemId = R.array.reselect_image_items;
				}
			}
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.upload_photos)
					.setItems(itemId, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								FileUtil.createFileDir(Environment
										.getExternalStorageDirectory()
										+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/");
								// 选中相机
								// 把图片保存在本地
								String mFilePath = Environment
										.getExternalStorageDirectory()
										+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/"
										+ "DDY-TEMP.jpg";
								// Any earlier file at this path is removed so the camera writes a
								// fresh picture there.
								File fExist = new File(mFilePath);
								if (fExist.exists()) {
									fExist.delete();
								}
								Uri u = Uri.fromFile(fExist);
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								intent.putExtra("orientation", 0);
								intent.putExtra("output", u);
								// Request code 20003 is matched in onActivityResult.
								startActivityForResult(intent,
										20003);
							} else if (which == 1) {
								Utils.selectFromAlbumWithCrop(ResetLuckImageActivity.this, 
										tempFile, imageIndex == 0 ?
												CropImageActivity.CropType.crophead : CropImageActivity.CropType.cropno, false, -1);
							} else if (which == 2) {
								deletePhoto(imageIndex);
							}
						}
					}).create();
			break;
			
		case DIALOG_UPLOAD_VIDEOS:
			dialog = createVideoModifyDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Choice 0 re-records the slot and choice 1 deletes it; the listener reads videoIndex when
	 * tapped, so it acts on the last clicked slot.
	 */
	private AlertDialog createVideoModifyDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					start2RecordingVideo();
				} else if (which == 1) {
					deleteVideo();
				}
 			}
		};
		
		AlertDialog dialog = new AlertDialog.Builder(ResetLuckImageActivity.this).setTitle(R.string.v464_upload_video)
				.setItems(R.array.v464_modify_video_array, listener).create();
		
		return dialog;
	}
	
	/**
	 * Sets DELETE_VIDEO before posting so transactionFinished routes the reply to
	 * videoOperateSuccess; the server slot is videoIndex + 1.
	 */
	private void deleteVideo() {
		requestType = OperateType.DELETE_VIDEO.ordinal();
		setLoadingView();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Ioc.getIoc().getLogger().d("delete date video ...");
				LoveFateDao dao = new LoveFateDao();
				dao.deleteDateVideo(ResetLuckImageActivity.this, user.getId(), videoIndex + 1);
			}
		}, 2);
	}

	/**
	 * 判断是否使用云服务。
	 */
	private void uploadPhoto() {
		// A cloud setting of 1 sends the image to cloud storage first; any other value posts it as
		// Base64 directly.
		if (DouDouYouApp.getInstance().getSystemSettings().getCloudOnOff() == 1) {// 上传到云服务
			uploadToCloud();
		} else {
			sendPhoto();
		}
	}
	
	/*---------------------------------
	 * 上传到云服务
	 */
	private void uploadToCloud() {
		// The upload reply is later parsed by transactionFinished, which takes its url field and
		// passes it to saveToServer.
		requestType = OperateType.UPLOAD_PHOTO_2_CLOUD.ordinal();
		setLoadingView();
		File fExist = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP.jpg");
		if (fExist.exists()) {
			UpToCloudUpYun.getInstance().upImage(ResetLuckImageActivity.this, 
					ConstantUtil.ImageType.info,Environment.getExternalStorageDirectory()+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP.jpg", null);
		}
	}


	/*---------------------------------
	 * 		保存URL到服务器
	 * 
	 * @param avatarUrl 图像URL
	 */
	private void saveToServer(String avatarUrl) {
		// Switches requestType to UPLOAD_PHOTO_2_SERVER before posting, so this second completion
		// refreshes the list instead of chaining again.
		try {
			requestType = OperateType.UPLOAD_PHOTO_2_SERVER.ordinal();
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("mimeType", "jpg");
			jsonRequest.put("url", avatarUrl);

			JSONObject jMediumRequest = new JSONObject();
			jMediumRequest.put("medium", jsonRequest);

			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			LoveFateDao dao = new LoveFateDao();
			dao.postLoveFatePhoto(this, jMediumRequest, profile.getUser().getId(), imageIndex + 1,
					profile.getSessionToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*----------------------------------
	 * 上传到服务器
	 */
	private void sendPhoto() {
		// Reads the whole temp file into memory in 1 KB chunks, Base64-encodes it and posts it
		// under medium.data for slot imageIndex + 1. Any exception on the way is only printed.
		try {
			if (tempFile.exists()) {			
				setLoadingView();
				FileInputStream fis = new FileInputStream(tempFile.getAbsolutePath());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}

				imageData = Base64.encode(baos.toByteArray());
				baos.close();
				fis.close();
				requestType = OperateType.UPLOAD_PHOTO_2_SERVER.ordinal();

				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("mimeType", "jpg");
				jsonRequest.put("data", imageData);

				JSONObject jMediumRequest = new JSONObject();
				jMediumRequest.put("medium", jsonRequest);

				Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
				LoveFateDao dao = new LoveFateDao();
				dao.postLoveFatePhoto(ResetLuckImageActivity.this, jMediumRequest, profile.getUser().getId(), imageIndex + 1, profile.getSessionToken());
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a pending video preview as unwanted before the normal back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isNeedPreviewVideo = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. After a camera shot for the head icon on row 0, the
		// picture goes to the crop screen under code 20008 and the method returns; for other rows
		// case 20003 falls through into the upload. Codes 20004 and 20008 upload the temp file
		// directly.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20003:
				Utils.saveBitmpaFromCamera(ResetLuckImageActivity.this);
				if (imageIndex == 0) {
					Bundle bdate = new Bundle();
					bdate.putInt("key_type", CropImageActivity.CropType.crophead.ordinal());
					bdate.putString("key_url", Environment.getExternalStorageDirectory()
								+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP.jpg");
					Intent intent = new Intent(ResetLuckImageActivity.this, CropImageActivity.class);
					intent.putExtras(bdate);
					startActivityForResult(intent, 20008);
					return;
				}
			case 20004:
			case 20008:
				uploadPhoto();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dispatches on requestType, set by whichever request was started last. A cloud upload reply
	 * is parsed as JSON for its url and chained into saveToServer; a photo save or delete
	 * refreshes the list; both video operations go through videoOperateSuccess. A reply that is
	 * not valid JSON only prints the exception.
	 */
	@Override
	public void transactionFinished(Object result) {
		try {
			bSendingRequest = false;
			if (requestType == OperateType.UPLOAD_PHOTO_2_SERVER.ordinal()) {
				hideLoadingView();
				initData();
			} else if (requestType == OperateType.UPLOAD_PHOTO_2_CLOUD.ordinal()) {
				JSONObject InfoJson = new JSONObject(String.valueOf(result));
				saveToServer(InfoJson.optString("url"));
			} else if (requestType == OperateType.DELETE_PHOTO.ordinal()) {
				deleteLifePhotosSuccess();
				initData();
			} else if (requestType == OperateType.UPLOAD_VIDEO.ordinal() || requestType == OperateType.DELETE_VIDEO.ordinal()) {
				videoOperateSuccess();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Sends the success message from the background executor; the handler, bound to the main
	 * thread, then hides the loading view and rebuilds the list.
	 */
	private void videoOperateSuccess() {
		DouDouYouApp.getInstance().getBgService().submit(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(VIDEO_OPERATE_SUCCESS);
			}
		});
	}

	/*---------------------------------------
	 * 动态照片删除成功修改本地Url和status
	 */
	private void deleteLifePhotosSuccess() {
		// Writes the deletion into the photo arrays. For row 0, if the head slot is not Approved
		// (2) and the user has a url, that url is put back as an approved head photo; otherwise
		// the url, head photo and status are cleared. Other rows are blanked only when the index
		// lies inside each array.
		hideLoadingView();
		User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
		String[] photos = user.getPhotos();
		if (photos == null) {
			photos = new String[] { "", "", "", "", "" };
		}
		int[] photoStatus = user.getPhotoStatus();
		if (photoStatus == null) {
			photoStatus = new int[] { 0, 0, 0, 0, 0 };
		}
		if (imageIndex == 0) {
			if (photoStatus[0] != 2 && !"".equals(user.getUrl())) {
				photos[0] = user.getUrl();
				photoStatus[0] = 2;
			}else {
				user.setUrl("");
				photos[0] = "";
				photoStatus[0] = 0;
			}
		} else {
			if (imageIndex > 0 && imageIndex < photos.length) {
				photos[imageIndex] = "";
			}
			if (imageIndex > 0 && imageIndex < photoStatus.length) {
				photoStatus[imageIndex] = 0;
			}
		}
	}

	@Override
	public void syncPushFresh(int module, int action, ChatMessage chatmessage) {
		final int loverModule = 6;
		final int loverEdit = 4;
		// Only this module and action pair reloads the list, 500 ms later; every call is still
		// passed on to the superclass.
		if (module == loverModule && action == loverEdit) {
			// 后台接受消息，更新ui
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					initData();
				}
			}, 500);
		}
		super.syncPushFresh(module, action, chatmessage);
	}

	/**
	 * Tags two views of each row with its position, which getClickedPosition later parses; the
	 * tags are set again on every getView, so a recycled view always points at its current row.
	 */
	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			v.findViewById(R.id.layout_inside).setTag(position);
			v.findViewById(R.id.layout_headicon).setTag(position);
			return v;
		}

	}

	/** 操作主要类型（照片解析和逻辑解析） */
	private enum OperateType {
		/**
		 * Ordinals are stored in requestType; -1 means no pending request.
		 */
		UPLOAD_PHOTO_2_SERVER,
		DELETE_PHOTO,
		UPLOAD_PHOTO_2_CLOUD,
		UPLOAD_VIDEO,
		DELETE_VIDEO
	}
	
	/** 媒体的状态（照片和视频涉及） */
	private enum MediaStatus {
		/**
		 * Ordinals are compared with the user's integer status values, so 0 is NotUpload, 1
		 * Interview, 2 Approved and 3 Fail; the literal 2 in deleteLifePhotosSuccess depends on
		 * this order.
		 */
		NotUpload, // 未上传
		Interview, // 审核中
		Approved, // 审核通过
		Fail  // 审核失败
	}
	
}
