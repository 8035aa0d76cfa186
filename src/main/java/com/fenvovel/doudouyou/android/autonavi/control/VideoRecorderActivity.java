/*
 * Runs the video capture screen. Injection calls init, which registers on the event bus, sizes the
 * bottom panel below a square preview area, and builds a RecordingManager with an 8000 ms limit
 * and file names taken from intent extras. Camera frames arrive in onPreviewFrame and are passed
 * to the manager; while it records, each frame queues a delayed time-label refresh on
 * updateStatusHandler. The record button toggles between start and finish. A take under two whole
 * seconds sets isNeedReInit and shows a dialog, and onRecordingEnd then either re-initialises or
 * posts a VideoInfo and finishes. Every resume after the first repeats init, because onPause
 * resets the manager.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.manager.RecordingManager;
import com.fenvovel.demo.model.RecorderConfiguration;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.model.VideoInfo;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.gpuimage.interfaces.CameraPreviewCallback;

import java.nio.IntBuffer;

@InjectLayer(R.layout.activity_recorder)
public class VideoRecorderActivity extends Activity implements
        Camera.PreviewCallback, ActivityCallBack, CameraPreviewCallback {

    private static final String CLASS_LABEL = VideoRecorderActivity.class.getSimpleName();
    private static final String LOG_TAG = CLASS_LABEL;
    /**
     * Overwritten in init with the screen width in pixels before it is copied into the recorder
     * configuration.
     */
    public static float videoDisplaySize = 200;
    public static boolean isRecordingSizeDp = false;

    // resources constants
    private final int DIALOG_VIDEO_TOO_SHORT = 1000;
    
    @InjectView
    private RelativeLayout recorder_surface_parent;
    @InjectView
    private RelativeLayout recorder_bottom;
    private TextView progress;
    private ProgressBar bar;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "click"))
    private ImageView iv_recorder_function_launch; // record/pause button
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "click"))
    private ImageView iv_switch_camera;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "click"))
    private ImageView iv_return; // return button

    @InjectView
    private TextView tv_recorder_function_toast;
    @InjectView
    private TextView tv_recorder_time_toast;

    /**
     * Set by finishRecording when a take is too short; onRecordingEnd reads and clears it to
     * choose re-initialising over posting the result and finishing.
     */
    private boolean isNeedReInit = false;
    /**
     * True until the first onResume completes. It guards the one-time event bus registration and
     * layout work in init, and lets updateRecordingTime refresh the label unconditionally.
     */
    private boolean isFirst = true;
    /**
     * Activity-side record toggle, kept apart from recordingManager.isOnRecording(); both must be
     * true for the time label to refresh.
     */
    private boolean isOnRecording = false;
    /**
     * Set only by the return button, so that onRecordingEnd finishes without posting a VideoInfo.
     */
    private boolean isCancelled = false;
    /**
     * Start timestamp of the current take, or -1 when idle; onPreviewFrame checks for auto-stop
     * only while it is not -1.
     */
    private long firstTime = -1;
    public final static String KEY_VIDEO_FILE_NAME = "key_of_video_name";
    public final static String KEY_VIDEO_COVER_NAME = "key_of_video_cover";

    /**
     * Message codes handled by updateStatusHandler.
     */
    private final int UPDATE_RECORDING_TIME = 0x01;
    private final int RE_INIT_RECORDING = 0x02;
    private final int FINISH_RECORDING = 0x03;

    private Dialog creatingProgress;

    public RecordingManager recordingManager;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Runs once through injection and again from every later onResume. videoDisplaySize is set
     * before initRecordingManager, because the configuration reads it there.
     */
    @InjectInit
    public void init() {
        if (isFirst) {
            eventBus.register(this);
            initLayoutParams();
        }

        videoDisplaySize = AppInfoUtils.getScreenSize().widthPixels;

        initRecordingManager();
        initUi();
    }

    /**
     * Places the controls under a square preview: on a 1080x1920 screen the top margin becomes
     * 1080 and the panel height 1920 - 1080 = 840.
     */
    private void initLayoutParams() {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) recorder_bottom.getLayoutParams();
        DisplayMetrics dm = AppInfoUtils.getScreenSize();
        layoutParam.topMargin = dm.widthPixels;
        layoutParam.height = dm.heightPixels - dm.widthPixels;
        layoutParam.gravity = Gravity.BOTTOM;
        recorder_bottom.requestLayout();
    }

    /**
     * The activity fills every callback role of the configuration. The 8000 ms limit gives 8
     * seconds, and the cover image is written to the same folder as the video.
     */
    private void initRecordingManager() {
        String videoFolder = ConstantUtil.DDYDIR_CACHE_VIDEO;
        String videoName = this.getVideoFileName();
        String videoCoverName = getVideoCoverName();
        RecorderConfiguration configuration = new RecorderConfiguration
                (this, this, recorder_surface_parent, this,
                        this);
        configuration.setMaxRecordingTime(8000);
        configuration.setQualityOfRecordingVideo(DouDouYouApp.getInstance().getRecordVideoQuality());
        configuration.setVideoDisplaySize(videoDisplaySize);
        configuration.setVideoFolder(videoFolder);
        configuration.setVideoName(videoName);
        configuration.setVideoCoverFolder(videoFolder);
        configuration.setVideoCoverName(videoCoverName);
        recordingManager = new RecordingManager(configuration);
        recordingManager.init();
    }

    /**
     * Falls back to the fixed name when the extra is missing or empty.
     */
    private String getVideoFileName() {
        String fileName = getBundleString(KEY_VIDEO_FILE_NAME);
        if (fileName == null || "".equals(fileName)) {
            fileName = "ddy_user_feeling_video.mp4";
        }

        return fileName;
    }

    private String getVideoCoverName() {
        String fileName = getBundleString(KEY_VIDEO_COVER_NAME);
        if (fileName == null || "".equals(fileName)) {
            fileName = "ddy_user_feeling_video_cover.jpg";
        }

        return fileName;
    }

    /**
     * Returns null when there is no intent or no extra under keyName; both callers treat null as
     * "use the default".
     */
    private String getBundleString(String keyName) {
        String name = null;
        Intent intent = getIntent();
        if (null != intent) {
            name = intent.getStringExtra(keyName);
        }
        return name;
    }

    /**
     * Shows the switch button only when a front camera feature is reported; otherwise it keeps the
     * layout's visibility.
     */
    private void initUi() {
        PackageManager packageManager = getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            iv_switch_camera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops every touch until the manager reports a successful init, so the buttons cannot act on
     * an unready recorder.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!recordingManager.isInitSuccess()) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Later resumes rebuild the manager first. The button is re-enabled because finishRecording
     * disables it, and isFirst is cleared last so the first resume does not run init twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            this.init();
        }
        iv_recorder_function_launch.setEnabled(true);
        resetRecordingState();
        recordingManager.wakeScreenOn();
        isFirst = false;
    }

    /**
     * Used by showDialog; returns null for any id other than the too-short dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        MyDialog result = null;
        switch (id) {
            case DIALOG_VIDEO_TOO_SHORT:
                result = createVideoTooShortDialog();
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Clears the toggle so that a resumed screen starts idle, matching the reset manager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOnRecording = false;
        recordingManager.reset();
    }

    /**
     * Unregisters from the bus before releasing the recorder, then lets the base class tear down.
     */
    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        recordingManager.release();
        super.onDestroy();
    }

    /**
     * Shows zero out of the maximum; with the 8000 ms limit, totalSec is 8 and the label formats
     * (0, 8).
     */
    private void resetRecordingState() {
        tv_recorder_function_toast.setText(R.string.v464_click_2_start_shoot_video);
        iv_recorder_function_launch.setImageResource(R.drawable.v464_video_record_start);
        // init
        long totalSec = recordingManager.getMaxRecordingTime() / 1000;
        String formatTime = AppInfoUtils.getFormatRecordingTime(0, (int) totalSec);
        tv_recorder_time_toast.setText(formatTime);
    }

    /**
     * Serialises UI updates triggered from preview frames.
     */
    private Handler updateStatusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_RECORDING_TIME:
                    updateRecordingTime();
                    break;

                case RE_INIT_RECORDING:
                    init();
                    recordingManager.wakeScreenOn();
                    break;

                // Removes queued time updates first, so that none overwrites the label after
                // finishing starts.
                case FINISH_RECORDING:
                    removeMessages(UPDATE_RECORDING_TIME);
                    finishRecording();
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Truncates to whole seconds: 5600 ms shows as 5.
     */
    private void updateRecordingTime() {
        long currentSec = recordingManager.getTotalTime() / 1000;
        int totalMaxSec = recordingManager.getMaxRecordingTime() / 1000;
        Ioc.getIoc().getLogger().d("recording time:" + currentSec);
        String formatTime = AppInfoUtils.getFormatRecordingTime((int) currentSec, totalMaxSec);
        if (isFirst || (recordingManager.isOnRecording() && isOnRecording)) {
            // refresh time number
            tv_recorder_time_toast.setText(formatTime);
        }
    }

    private void startRecording() {
        tv_recorder_function_toast.setText(R.string.v464_click_2_finish_shoot_video);
        recordingManager.touchDown2StartRecording();
    }

    /**
     * Disables the button against repeat taps; it is re-enabled only on the re-init path of
     * onRecordingEnd. Pause and recorderNext run whether or not the take was long enough, and any
     * exception or OutOfMemoryError finishes the activity.
     */
    private void finishRecording() {
        iv_recorder_function_launch.setEnabled(false);
        if (!isRecordingFinished()) {
            isNeedReInit = true;
            resetRecordingState();
            showDialog(DIALOG_VIDEO_TOO_SHORT);
        }
        try {
        	recordingManager.touchUp2PauseRecording();
			recordingManager.recorderNext();
		} catch (OutOfMemoryError e) {
			finish();
		} catch (Exception e) {
			finish();
		}
		
    }

    /**
     * The OK listener is empty, so the button only dismisses the dialog.
     */
    private MyDialog createVideoTooShortDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };
        return createDialog(R.string.user_pop_title, R.string.v464_video_too_short_toast, listener);
    }

    private MyDialog createDialog(int titleId, int contentId, DialogInterface.OnClickListener listener) {
        String title = DouDouYouApp.getInstance().getResources().getString(titleId);
        String content = DouDouYouApp.getInstance().getResources().getString(contentId);
        return createDialog(title, content, listener);
    }

    private MyDialog createDialog(String title, String content, DialogInterface.OnClickListener listener) {
        // construct dialog
        MyDialog dialog = new MyDialog.Builder(this).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.alert_dialog_ok, listener).create();
        return dialog;
    }

    /**
     * Compares whole seconds: 1999 ms gives 1, which counts as too short, while 2000 ms gives 2,
     * which passes.
     */
    private boolean isRecordingFinished() {
        boolean isFinished = false;
        long currentSec = recordingManager.getTotalTime() / 1000;
        Ioc.getIoc().getLogger().d("recording time:" + currentSec);
        if (currentSec >= 2) {
            isFinished = true;
        }
        return isFinished;
    }

    /**
     * Bound to the three image views through InjectBinder.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                // Marking the take cancelled before pausing lets onRecordingEnd finish without
                // posting a result.
                isCancelled = true;
                try {
                	recordingManager.touchUp2PauseRecording();
                	recordingManager.recorderNext();
				} catch (OutOfMemoryError e) {
					finish();
				} catch (Exception e) {
					finish();
				}
                break;

            case R.id.iv_switch_camera:
                // Camera switching is ignored while a take is running.
                if (!isOnRecording) {
    	            recordingManager.switchCamera();
                }
                break;

            case R.id.iv_recorder_function_launch:
                doRecordingOperation();
                break;

            default:
                break;
        }
    }


    /**
     * firstTime and isOnRecording change together, so firstTime != -1 implies an active take.
     */
    private void doRecordingOperation() {
        if (!isOnRecording) {
            firstTime = System.currentTimeMillis();
            isOnRecording = true;
            iv_recorder_function_launch.setImageResource(R.drawable.v464_video_record_stop);
            startRecording();
        } else {
        	isOnRecording = false;
            firstTime = -1;
            finishRecording();
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void updateProgress(int pro) {
    }

    @Override
    public void updateRecordingState() {
    }

    /**
     * Called by the recording manager once a take ends. The too-short path re-initialises the
     * recorder and re-enables the button; otherwise the file and cover paths are posted unless the
     * take was cancelled, and the activity finishes.
     */
    @Override
    public void onRecordingEnd(boolean isSaveVideo) {
        dismissProgressDialog();
        Ioc.getIoc().getLogger().d("recording end now~");
        if (isNeedReInit) {
            isNeedReInit = false;
            recordingManager.reInit();
            iv_recorder_function_launch.setEnabled(true);
        } else {
            VideoInfo videoInfo;
            if (!isCancelled) {
                videoInfo = new VideoInfo(recordingManager.getVideoFilePath(),
                        recordingManager.getVideoCoverPath());
                eventBus.post(videoInfo);
            }
            finish();
        }
    }

    /**
     * Opens the preview screen only when isSaveVideo is true; the finally block finishes this
     * activity in every case, including on any Throwable.
     */
    private void startPreviewActivity(boolean isSaveVideo) {
        try {
            String strVideoPath = recordingManager.getVideoFilePath();
            String imagePath = recordingManager.getVideoCoverPath();
            Ioc.getIoc().getLogger().d("video path: " + strVideoPath + "; imagepath: " + imagePath);

            if (isSaveVideo) {
                Intent intent = new Intent(VideoRecorderActivity.this, VideoPreviewActivity.class);
                intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH, strVideoPath);
                startActivity(intent);
            }
        } catch (Throwable e) {
            // ignore
        } finally {
            finish();
        }
    }

    /**
     * Dismisses only when a progress dialog has been assigned.
     */
    private void dismissProgressDialog() {
        if (creatingProgress != null) {
            creatingProgress.dismiss();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // stop automatically shortly before the maximum recording time is reached
        if(firstTime != -1 && recordingManager.getMaxRecordingTime() - recordingManager.getTotalTime() < 500) {
            doRecordingOperation();
            return;
        }

        recordingManager.onPreviewFrame(data, camera);
        // Every recorded frame queues its own one-second-delayed refresh, so many can be pending;
        // FINISH_RECORDING removes them.
        if (recordingManager.isOnRecording()) {
            Message msg = new Message();
            msg.what = UPDATE_RECORDING_TIME;
            updateStatusHandler.sendMessageDelayed(msg, 1000);
        } else if (isOnRecording) {
        }

    }

	@Override
	public void onPreviewCallback(byte[] data, int texId) {
	}

	@Override
	public void onPreviewCallback(IntBuffer data, int texId) {
	}

	@Override
	public void releaseSuccess() {
	}

	@Override
	public void takePictureFinished(boolean isSuccess) {
        Ioc.getIoc().getLogger().d("take picture finished ~");
	}
	
	public void onEventMainThread(Activity activity) {
	}
	
    public native static int checkNeonFromJNI();
    
    static {
        // Loads the native library behind checkNeonFromJNI when the class initialises; if the
        // library is missing, class initialisation fails.
        System.loadLibrary("checkneon");
    }

	/**
	 * Routes the back key through the return button, so it follows the same cancel path instead of
	 * closing the screen directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			iv_return.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
