/*
 * Passes a local voice or video file, with an upload token and a generated object key, to
 * IO.putFile and reports the outcome to an activity. upAudio or upVideo starts an UploadTask. Its
 * background step asks the server for a token only when none is cached for that type. Its
 * onPostExecute caches the token and calls doUpload. doUpload builds a key from the user id and
 * the current time, and its callbacks report through transactionFinished. Tokens are cached per
 * type on the singleton and shared by every task. An unauthorized failure clears that token and
 * starts a replacement task.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ErrorLog;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil.AudioType;
import com.fenvovel.doudouyou.android.autonavi.utils.qiniu.auth.JSONObjectRet;
import com.fenvovel.doudouyou.android.autonavi.utils.qiniu.io.IO;
import com.fenvovel.doudouyou.android.autonavi.utils.qiniu.io.PutExtra;

import java.io.File;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") 
public class UpToCloudQiniu {

	/**
	 * Created lazily and shared; the cached tokens live on this one instance, so callers reach
	 * them only through getInstance.
	 */
	static  UpToCloudQiniu self = null;
	private final String domain = "ddy-voice.u.qiniudn.com";
	private final String CLOUD = "qiniu";
	/**
	 * One cached token per TokenType; an empty string means none is cached and makes the next task
	 * ask the server.
	 */
	private String uptokenVoice 		= "";
	private String uptokenVideo 		= "";
	
	/**
	 * Picks which cached token and key templates a task uses; the ordinal is what gets sent to the
	 * server (video 0, voice 1, none 2).
	 */
	public enum TokenType { 
		video,
    	voice, 
    	none
    } 
    
    /**
     * One upload attempt: the background step may fetch a token, and onPostExecute, which runs on
     * the main thread, starts the upload.
     */
    public class UploadTask extends AsyncTask<String, Void, String> 
    {
    	/**
    	 * Counts passes through the fetch branch along a retry chain; it is copied into
    	 * replacement tasks, so a chain asks the server at most twice.
    	 */
    	private int requestNum = 0;
    	/**
    	 * Receives the result; when null nothing is reported, and the upload callbacks clear it
    	 * after reporting so a task reports only once.
    	 */
    	private AbstractCommonActivity activity = null;
    	private String filePath = null;
    	/**
    	 * Optional caller tag, echoed as the index field on success and as the message of a
    	 * failure report.
    	 */
    	private String attach = null;
        private AudioType typeAudio = AudioType.none;
        private TokenType typeToken = TokenType.none;
        
        public UploadTask(AbstractCommonActivity activity, AudioType typeAudio, String filePath, TokenType typeToken) {
        	this.activity = activity;
        	this.typeAudio = typeAudio;
        	this.filePath = filePath;
        	this.typeToken = typeToken;
        }
        
        public UploadTask(AbstractCommonActivity activity, String attach, AudioType typeAudio, String filePath,
        		TokenType typeToken) {
			this.activity = activity;
			this.attach = attach;
			this.typeAudio = typeAudio;
			this.filePath = filePath;
			this.typeToken = typeToken;
		}
        
        /**
         * Has no activity, so no result or failure is reported for tasks built this way.
         */
        public UploadTask(AudioType typeAudio, String filePath, TokenType typeToken) {
        	this.typeAudio = typeAudio;
        	this.filePath = filePath;
        	this.typeToken = typeToken;
        }
        
        private void setRequestNum(int number) {
        	this.requestNum = number;
        }
        
        @Override 
        protected String doInBackground(String... params) 
        {
        	String token = "";
        	// Worked case: a new task has 0 and may fetch. The copy made after an unauthorized
        	// failure has 1 and may fetch once more. A third copy has 2, so it returns an empty
        	// token, and with the cache cleared onPostExecute reports failure.
        	if (requestNum < 2) {
        		requestNum++;
        		// A cached token skips the server call and leaves the result empty, so
        		// onPostExecute falls back to the cache.
        		String tempToken = getToken(typeToken);
        		if (tempToken == null || "".equals(tempToken)) {
        			SystemDao dao = new SystemDao();
                	token = dao.getQiniuUpToken(String.valueOf(typeToken.ordinal()));
        		}
        	}
        	return token;
        }
        
        @Override 
        public void onPostExecute(String result) 
        {
        	try {
        		// An empty result never overwrites the cache, so a token cached earlier is still
        		// used.
        		if (result != null && !"".equals(result)) {
    				setToken(typeToken, result);
    			}
        		
    			String tempToken = getToken(typeToken);
    			if (tempToken != null && !"".equals(tempToken)) {
    				try {
    					doUpload(this);
    				} catch ( Exception e ) {
    					e.printStackTrace();
    				}
    			} else {
    				// No token from the server or the cache: report code 400 with -1, passing
    				// attach when present, otherwise an empty string.
    				if (activity != null) {
    					if (this.attach != null && !"".equals(this.attach)) {
    						activity.transactionFinished(400, -1, attach);
    					} else {
    						activity.transactionFinished(400, -1, "");
    					}
    				}
    				
    			}
    			
			} catch (Exception e) {
				e.printStackTrace();
			}
        } 
    }
	
    public static UpToCloudQiniu getInstance() {
    	if (self == null) {
    		self = new UpToCloudQiniu();
    	}
    	return self;
	}
    
    
    public void upAudio(String path, AudioType typeAudio) {
    	UploadTask task = new UploadTask(typeAudio, path, TokenType.voice);
    	// AsyncTask requires execute to be called on the main thread.
    	task.execute();
    }
    
    public void upAudio(AbstractCommonActivity activity, AudioType typeAudio, String path, String attach) {
    	UploadTask task = new UploadTask(activity, attach, typeAudio, path, TokenType.voice);
    	task.execute();
    }
    
    public void upVideo(AbstractCommonActivity activity, AudioType typeAudio, String path, String attach) {
    	UploadTask task = new UploadTask(activity, attach, typeAudio, path, TokenType.video);
    	task.execute();
    }
    
    /**
     * Fills the template chosen by typeAudio with the cloud name, the four-digit year, the user id
     * and the current millisecond time; a type with no template, such as none, leaves the key
     * empty.
     */
    private String getVoiceUrlPath(AudioType typeAudio) {
    	String key = "";
    	long userId =  DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
		String pattern = "yyyy";
		Format formatter = new SimpleDateFormat(pattern);
		long times = System.currentTimeMillis();
		Date appear = new Date(times);
		
		if (AudioType.introduce == typeAudio) {
			// The id and time go in as strings because MessageFormat would format numbers with
			// grouping, e.g. 1234567 as 1,234,567, and that would change the key.
			key = MessageFormat.format(DouDouYouApp.getInstance().getResources().getString(R.string.url_cloud_voice_introduce), CLOUD, formatter.format(appear), userId+"", times+"");
		} else if (AudioType.chat == typeAudio) {
			key = MessageFormat.format(DouDouYouApp.getInstance().getResources().getString(R.string.url_cloud_voice_chat), CLOUD, formatter.format(appear), userId+"", times+"");
		} else if (AudioType.stage == typeAudio) {
			key = MessageFormat.format(DouDouYouApp.getInstance().getResources().getString(R.string.url_cloud_voice_stage), CLOUD, formatter.format(appear), userId+"", times+"");
		}
		
		return key;
    }
    
    /**
     * Same scheme as getVoiceUrlPath, using the video templates.
     */
    private String getVideoUrlPath(AudioType typeAudio) {
    	String key = "";
    	long userId =  DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
		String pattern = "yyyy";
		Format formatter = new SimpleDateFormat(pattern);
		long times = System.currentTimeMillis();
		Date appear = new Date(times);
		
		if (AudioType.introduce == typeAudio) {
			key = MessageFormat.format(DouDouYouApp.getInstance().getResources().getString(R.string.url_cloud_video_introduce), CLOUD, formatter.format(appear), userId+"", times+"");
		} else if (AudioType.chat == typeAudio) {
			key = MessageFormat.format(DouDouYouApp.getInstance().getResources().getString(R.string.url_cloud_video_chat), CLOUD, formatter.format(appear), userId+"", times+"");
		} else if (AudioType.stage == typeAudio) {
			key = MessageFormat.format(DouDouYouApp.getInstance().getResources().getString(R.string.url_cloud_video_stage), CLOUD, formatter.format(appear), userId+"", times+"");
		}
		
		return key;
    }
    
    /**
     * Called only from onPostExecute once a token is cached. It picks the key by token type and
     * proceeds only if the file exists, so a missing file produces no callback and no report.
     */
    private void doUpload(final UploadTask task) {
    	String key = "";
    	if (task.typeToken == TokenType.voice) {
    		key = getVoiceUrlPath(task.typeAudio);
    	} else if (task.typeToken == TokenType.video) {
    		key = getVideoUrlPath(task.typeAudio);
    	}
    	final String url = key;
    	
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		
		File file = new File(task.filePath);
		if (file.exists()){
			IO.putFile(getToken(task.typeToken), key, file, extra,  new JSONObjectRet() {
			    public void onProcess(long current, long total) {
	                
	            }
	            // The url reported is the key field of the response, not the key computed above.
	            public void onSuccess(JSONObject resp) {
	            	String url = resp.optString("key", "");
	            	try {
	            		// Tasks with no activity or with AudioType none report nothing; clearing
	            		// activity afterwards stops this task from reporting again.
	            		if (task.typeAudio != AudioType.none && task.activity != null) {
	            			JSONObject jsnObj = new JSONObject();
			            	jsnObj.put("url", url);
			            	// Voice is labelled mp3 and anything else mp4.
			            	jsnObj.put("mimeType", task.typeToken == TokenType.voice ? "mp3" : "mp4");
			            	if (task.attach != null && !"".equals(task.attach)) {
			            		jsnObj.put("index", task.attach);
			            	}
		            		task.activity.transactionFinished(jsnObj.toString());
		            		task.activity = null;
	            		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	              
	            }
	            public void onFailure(Exception ex) {
	            	ex.printStackTrace();
	            	
	            	String error = ex.getMessage();
	            	ErrorLog.getInstance().insertErrorLog(DouDouYouApp.getInstance().getString(R.string.error_upload_image), "url = "+url, ex);
	                if (error != null) {
	            		try {
	            			// The cached token was rejected. Clear it and start a new task with
	            			// the same arguments and fetch count, so the next background step asks
	            			// the server again; returning skips the failure report.
	            			if (error.contains("unauthorized")) {
	            				if (task.typeToken == TokenType.voice) {
									uptokenVoice = "";
								} else if (task.typeToken == TokenType.video) {
									uptokenVideo = "";
								}
	            				UploadTask curTask = new UploadTask(task.activity, task.attach, task.typeAudio, task.filePath, task.typeToken);
		            			curTask.setRequestNum(task.requestNum);
		            			curTask.execute();
		            			return;
	            			} 
	            		}catch (Exception e){
	            			e.printStackTrace();
	            		}
	            	}
	            	
            		// Any other error, a null message, or a retry that threw: report 400 with -1,
            		// echoing attach when present.
            		if (task.activity != null) {
            			if (task.attach != null && !"".equals(task.attach)) {
            				task.activity.transactionFinished(400, -1, task.attach);
						} else {
							task.activity.transactionFinished(400, -1, "");
						}
					} 
            		task.activity = null;
	            }
			});
		}
    }
    
    private String getToken(TokenType type) {
    	String token = "";
		if (type == TokenType.voice) {
			token = uptokenVoice;
		} else if (type == TokenType.video) {
			token = uptokenVideo;
		}
		return token;
    }
    
    private void setToken(TokenType type, String token) {
		if (type == TokenType.voice) {
			this.uptokenVoice = token;
		} else if (type == TokenType.video) {
			this.uptokenVideo = token;
		}
    }
}
