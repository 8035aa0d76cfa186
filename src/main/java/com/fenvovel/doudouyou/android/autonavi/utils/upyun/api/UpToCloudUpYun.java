/*
 * Uploads a local image or audio file to UpYun cloud storage off the UI thread and reports the
 * stored URL back to an activity. upImage and upAudio each start an UploadTask, whose
 * doInBackground calls sendImage or sendAudio depending on which type field is not none. Those
 * methods build a storage key from a string resource template, sign an upload policy with the
 * bucket's key and call Uploader.upload. onPostExecute then runs on the UI thread and passes
 * either a JSON result or a 400 failure code to the activity's transactionFinished.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.upyun.api;

import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ErrorLog;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.utils.UpYunException;
import com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.utils.UpYunUtils;

import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpToCloudUpYun {
	/**
	 * Shared instance, filled lazily by getInstance.
	 */
	static UpToCloudUpYun self = null;
	
	private final String API_KEY_MEDIA = "MEDIA_API_KEY_PLACEHOLDER";
	private final String BUCKET_MEDIA = "ddy-media";
	/**
	 * Computed once, when the instance is created, as epoch seconds plus 50000 (about 13.9 hours).
	 * Policies are signed with a deadline computed the same way at upload time. For example, created at 1,000,000,000
	 * gives 1,000,050,000.
	 */
	private final long EXPIRATION = (System.currentTimeMillis() / 1000) + 50000;
	
	private final String API_KEY_VOICE = "VOICE_API_KEY_PLACEHOLDER";
	private final String BUCKET_VOICE = "ddy-voice";
	private final String CLOUD = "upyun";
	
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static UpToCloudUpYun getInstance(){
		if(self==null)
			self = new UpToCloudUpYun();
		return self;
	}

	public UpToCloudUpYun() {
		
	}
	/**
	 * With no activity attached, the upload still runs, but onPostExecute reports nothing and the
	 * URL is dropped.
	 */
	public void upImage(String localImagePath, ConstantUtil.ImageType typ) {
		UploadTask uploadTask = new UploadTask(typ);
		uploadTask.execute(localImagePath);
	}
	/**
	 * The index travels as the task's attach value and comes back as the "index" JSON field, so
	 * the caller can match the result to the slot it uploaded.
	 */
	public void upImage(AbstractCommonActivity activity, ConstantUtil.ImageType typ, String localImagePath, String index) {
		UploadTask uploadTask = new UploadTask(activity, index, typ);
		uploadTask.execute(localImagePath);
	}
	public void upAudio(String localAudioPath, ConstantUtil.AudioType typ) {
		UploadTask uploadTask = new UploadTask(typ);
		uploadTask.execute(localAudioPath);
	}
	public void upAudio(AbstractCommonActivity activity, ConstantUtil.AudioType typ, String localAudioPath, String index) {
		UploadTask uploadTask = new UploadTask(activity, index, typ);
		uploadTask.execute(localAudioPath);
	}

	/**
	 * Each constructor sets only one of typeImage or typeAudio, and the other stays none;
	 * doInBackground checks the image type first.
	 */
	public class UploadTask extends AsyncTask<String, Void, String> {
		private AbstractCommonActivity activity = null;
		private String attach = null;
		/**
		 * none here means this task is not an image upload.
		 */
		private ConstantUtil.ImageType typeImage = ConstantUtil.ImageType.none;
		private ConstantUtil.AudioType typeAudio = ConstantUtil.AudioType.none;

		public UploadTask(AbstractCommonActivity activity, ConstantUtil.ImageType type){
			this.activity = activity;
			this.typeImage = type;
		}
		public UploadTask(AbstractCommonActivity activity, ConstantUtil.AudioType type){
			this.activity = activity;
			this.typeAudio = type;
		}
		public UploadTask(AbstractCommonActivity activity, String attach, ConstantUtil.ImageType type){
			this.activity = activity;
			this.attach = attach;
			this.typeImage = type;
		}
		public UploadTask(AbstractCommonActivity activity, String attach, ConstantUtil.AudioType type){
			this.activity = activity;
			this.attach = attach;
			this.typeAudio = type;
		}
		public UploadTask(ConstantUtil.ImageType type){
			this.typeImage = type;
		}
		public UploadTask(ConstantUtil.AudioType type){
			this.typeAudio = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = null;
			// If both types are none, url stays null and onPostExecute reports the 400 failure.
			if(this.typeImage != ConstantUtil.ImageType.none){
				url = sendImage(params[0], this.typeImage);
			}
			else if(this.typeAudio != ConstantUtil.AudioType.none){
				url = sendAudio(params[0], this.typeAudio);
			}
			return url;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				if(result != null){
					if (activity != null) {
						try {
							if (this.typeImage != ConstantUtil.ImageType.none) {
								// Only image results get the suffix, so a returned ".../123" is
								// reported as ".../123_origin"; audio URLs are passed through
								// unchanged.
								result = result + "_origin";
								final String VAL_MIME_TYPE = "jpg";
								JSONObject jsnObj = new JSONObject();
								jsnObj.put("url", result);
								jsnObj.put("mimeType", VAL_MIME_TYPE);
								// An empty attach is treated like null, so the JSON then has no
								// "index" key.
								if (this.attach != null && !"".equals(this.attach))
									jsnObj.put("index", this.attach);
								activity.transactionFinished(jsnObj.toString());
							} else if (this.typeAudio != ConstantUtil.AudioType.none) {
								final String VAL_MIME_TYPE = "mp3";
								JSONObject jsnObj = new JSONObject();
								jsnObj.put("url", result);
								jsnObj.put("mimeType", VAL_MIME_TYPE);
								if (this.attach != null && !"".equals(this.attach))
									jsnObj.put("index", this.attach);
								activity.transactionFinished(jsnObj.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				else{
					// A null URL, whether from a failed upload or a type of none, is reported as
					// 400 and -1, echoing attach or an empty string.
					if (activity != null) {
						if(this.attach != null && !"".equals(this.attach))
							activity.transactionFinished(400, -1, this.attach);
						else
							activity.transactionFinished(400, -1, "");
					}
				}
			} finally {
				// Dropping the reference in finally stops the finished task from keeping the
				// activity alive, whichever branch ran.
				activity = null;
			}
		}
	}

	/**
	 * Fills the template for the type with {0} the cloud name, {1} the four-digit year, {2} the
	 * user id and {3} the current milliseconds. Ids and times are passed as strings so
	 * MessageFormat does not add locale digit grouping, which would turn 1234567 into "1,234,567".
	 * An unmatched type returns "".
	 */
	private String getImageUrlPath(ConstantUtil.ImageType typeImage) {
		String url = "";
		long usreId = DouDouYouApp.getInstance().getCurrentProfile()
				.getUser().getId();
		Format formatter = new SimpleDateFormat("yyyy");
		// A single timestamp feeds both the year folder and the file-name part, so the two always
		// agree.
		long msTime = System.currentTimeMillis();
		Date curDate = new Date(msTime);
		
		if (ConstantUtil.ImageType.share == typeImage) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_image_share), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		} else if (ConstantUtil.ImageType.info == typeImage) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_image_info), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		} else if (ConstantUtil.ImageType.chat == typeImage) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_image_chat), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		} else if (ConstantUtil.ImageType.stage == typeImage) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_image_stage), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		}
		return url;
	}
	/**
	 * Uses the same key scheme as getImageUrlPath but with the voice templates; a type with no
	 * matching branch yields "".
	 */
	private String getVoiceUrlPath(ConstantUtil.AudioType typeAudio) {
		String url = "";
		long usreId = DouDouYouApp.getInstance().getCurrentProfile()
				.getUser().getId();
		Format formatter = new SimpleDateFormat("yyyy");
		long msTime = System.currentTimeMillis();
		Date curDate = new Date(msTime);
		
		if (ConstantUtil.AudioType.introduce == typeAudio) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_voice_introduce), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		} else if (ConstantUtil.AudioType.chat == typeAudio) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_voice_chat), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		} else if (ConstantUtil.AudioType.stage == typeAudio) {
			url = MessageFormat.format(DouDouYouApp.getInstance()
					.getResources()
						.getString(R.string.url_cloud_voice_stage), CLOUD, formatter.format(curDate), usreId+"", msTime+"");
			
		}
		return url;
	}
	/**
	 * Returns the URL from Uploader.upload, or null when an UpYunException is thrown, after
	 * logging it. A throw leaves url unset, so the logged detail then reads "url = null".
	 */
	private String sendImage(String localImagePath, ConstantUtil.ImageType typ) {
		String url = null;
		try {
			final String SAVE_KEY = getImageUrlPath(typ);
			// The policy deadline is the current time in epoch seconds plus 50000, recomputed for
			// each upload.
			String policy = UpYunUtils.makePolicy(SAVE_KEY, (System.currentTimeMillis() / 1000) + 50000, BUCKET_MEDIA);
			// The signature covers the policy text joined to the bucket's API key with "&", so
			// changing the policy after this line invalidates it.
			String signature = UpYunUtils.signature(policy + "&" + API_KEY_MEDIA);
			url = Uploader.upload(policy, signature, BUCKET_MEDIA, localImagePath);
		} catch (UpYunException e) {
			e.printStackTrace();
			ErrorLog.getInstance().insertErrorLog(DouDouYouApp.getInstance().getString(R.string.error_upload_image), "url = "+url, e);
		}
		return url;
	}
	private String sendAudio(String localAudioPath, ConstantUtil.AudioType typ) {
		String url = null;
		try {
			final String SAVE_KEY = getVoiceUrlPath(typ);
			// Audio goes to the voice bucket and is signed with the voice key, never the media
			// pair.
			String policy = UpYunUtils.makePolicy(SAVE_KEY, (System.currentTimeMillis() / 1000) + 50000, BUCKET_VOICE);
			String signature = UpYunUtils.signature(policy + "&" + API_KEY_VOICE);
			url = Uploader.upload(policy, signature, BUCKET_VOICE, localAudioPath);
		} catch (UpYunException e) {
			e.printStackTrace();
			ErrorLog.getInstance().insertErrorLog(DouDouYouApp.getInstance().getString(R.string.error_upload_audio), "url = "+url, e);
		}
		return url;
	}
}
