/*
 * Runs one camera-to-file video recording session on Android. It builds a preview view, which is a
 * GLCameraView when isSupportOpengl() holds and a CameraView otherwise, along with an
 * FFmpegFrameRecorder that writes into a "tmp/" subfolder and an audio thread. The onPreviewFrame
 * overloads put at most one frame into previewDataQueue and call recording(), which keeps a single
 * pool task draining the queue into writeVideoImg until the queue is empty and recordFinish is
 * set. writeVideoImg stamps each frame from the audio clock, updates totalTime and the
 * PRESS/LOOSEN/CHANGE/SUCCESS state, and feeds the recorder. The expected order is constructor,
 * init() (or reInit() for another take), startRecording and touchUp2PauseRecording, then
 * saveRecording; onRecordingFinished copies the tmp file to videoFolder + videoName, and release()
 * deletes the tmp folder and shuts the pool down.
 */
package com.fenvovel.demo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.fenvovel.demo.camera.CameraInterface;
import com.fenvovel.demo.gpuimage.GpuImageManager;
import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.interfaces.CameraOperation;
import com.fenvovel.demo.model.RecorderConfiguration;
import com.fenvovel.demo.model.RecorderParameters;
import com.fenvovel.demo.model.SavedFrames;
import com.fenvovel.demo.recorder.FFmpegFrameRecorder;
import com.fenvovel.demo.task.AsyncStopRecordingTask;
import com.fenvovel.demo.task.AudioRecordRunnable;
import com.fenvovel.demo.utils.App;
import com.fenvovel.demo.utils.DecodeUtil;
import com.fenvovel.demo.utils.DisplayUtil;
import com.fenvovel.demo.utils.FileUtil;
import com.fenvovel.demo.utils.FrameUtil;
import com.fenvovel.demo.utils.ImageUtils;
import com.fenvovel.demo.views.CameraView;
import com.fenvovel.demo.views.GLCameraView;
import com.fenvovel.gpuimage.interfaces.CameraPreviewCallback;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RecordingManager {

    private final static String CLASS_LABEL = RecordingManager.class.getSimpleName();
    private static final String LOG_TAG = "RecordingManager";

    /**
     * These sizes are static, so every instance shares them; addCameraView overwrites the preview
     * pair from the camera and setScreenSize overwrites the screen pair.
     */
    public static int previewWidth = 640;
    public static int previewHeight = 480;
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    // 视频录制长度设置
    public static int recordingChangeTime = 3000;
    // 录制视频输出的大小
    public static int outputVideoWidth = 480;
    public static int outputVideoHeight = 480;
    /**
     * Static; the two texture-id onPreviewFrame overloads store the latest render texture id here
     * while recording.
     */
    public static int textureId = -1;
    private Activity activity;
    // 向activity回调得到的接口
    public ActivityCallBack activityCb;
    private CameraOperation cameraView;

    private AudioRecordRunnable audioRecordRunnable;
    /**
     * 音频线程
     */
    private Thread audioThread;

    // 设置录制视频插入的容器
    private RelativeLayout containerOfCameraView;

    private GpuImageManager gpuManager;

    private PowerManager.WakeLock mWakeLock;

    private static final int THEAD_POOL_SIZE = 5;

    private ExecutorService service ;

    /**
     * Holds at most one frame at a time, because the onPreviewFrame overloads add only when it is
     * empty; the recording() task is its only consumer.
     */
    private Queue<Buffer> previewDataQueue;

    private CameraPreviewCallback glPreviewCallback;

    // 要录制的视频文件
    public volatile FFmpegFrameRecorder videoRecorder;
    private GPUImageFilter filter;

    public boolean isRecordingSizeDp = false;
    public boolean isSquare = true;

    // 相机默认设置
    private int cameraSelection = 1;
    private int maxRecordingTime = 8000;
    private int minRecordingTime = 2000;
    public float videoDisplaySize  = 200f;
    public int qualityOfRecordingVideo = 2;

    // 录制视频保存的路径,文件名
    private String tmpVideoFilePath = "";
    private String videoFolder = "";
    private String videoName = "";
    // 录制封面图片的存储路径
    private String videoCoverFolder = "";
    private String videoCoverName = "";
    private File videoFile = null;
    private Uri uriVideoPath = null;

    /**
     * The codes are 1 = on, 2 = auto and 3 = off, as switchFlashMode maps them; the default 3
     * means off.
     */
    private int flashMode = 3;
    private boolean isFlashOn = false;
    private boolean nextEnabled = false;
    private boolean isSupportGpuImg = true;
    public int sampleRate = 44100;
    /**
     * Cleared by saveRecording and releaseResources, and set back to true by resetAllStatus before
     * a new audio thread starts.
     */
    public volatile boolean runAudioThread = true;

    /**
     * Reused for every frame; createYuvImage sizes it by mode, so it must be rebuilt whenever the
     * camera view or mode changes.
     */
    private opencv_core.IplImage yuvIplImage = null;

    public int defaultCameraId = -1;
    public int defaultScreenResolution = -1;

    // recording times
    private long firstTime = 0L;
    /**
     * The pause bookkeeping is in wall-clock milliseconds; pausedTime is the running sum
     * subtracted from the elapsed time to get totalTime.
     */
    private long startPauseTime = 0L;
    private long totalPauseTime = 0L;
    private long pausedTime = 0L;
    private long stopPauseTime = 0L;
    private long totalTime = 0L;

    // some params for recording
    private int frameRate   = 30;
    public volatile boolean recordFinish = false;

    /**
     * Zero-length arrays serve only as monitors; mVideoRecordLock serialises the body of
     * writeVideoImg, and the audio lock is public for the audio runnable.
     */
    private final int[] mVideoRecordLock = new int[0];
    public final int[] mAudioRecordLock = new int[0];
    private long mLastAudioTimestamp = 0L;

    /**
     * Microseconds per frame, set in initVideoRecorder as 1000000 / frameRate, for example 33333
     * at 30 fps.
     */
    private long frameTime = 0L;

    /**
     * Holds the frame from the previous writeVideoImg call with its timestamp. In the non-OpenGL
     * path it is this frame that gets encoded, and releaseResources nulls it so no further frames
     * are recorded.
     */
    private SavedFrames lastSavedframe = new SavedFrames(null,0L);
    private boolean isRecordingSaved    = false;
    public boolean isFinalizing = false;
    private RecorderState currentRecorderState = RecorderState.PRESS;

    /**
     * Makes initRecorder a no-op until resetAllStatus clears it, so a recorder and an audio thread
     * are created only once per session.
     */
    private boolean initSuccess =   false;

    /**
     * Both are filled from the first written frame and cleared by releaseResources.
     */
    public byte[]  firstData    =   null;
    public int[] firstImg       =   null;

    public boolean isFirstFrame =   true;

    public long mVideoTimestamp =   0L;


    /**
     * Set once when a take begins and not cleared by pausing, whereas isOnRecording toggles on
     * every press and release.
     */
    public boolean isRecordingStart = false;

    public volatile boolean isOnRecording = false;
    // preview callback
    private Camera.PreviewCallback callback;
    private RecorderConfiguration configuration = null;
    /**
     * Volatile so that onPreviewFrame callers see when the draining task has exited and a new one
     * can be submitted.
     */
    private volatile boolean isRecordingTaskRunning = false;

    /** 视频录制状态
     * PRESS    点击未松开
     * LOOSEN   长按松开
     * CHANGE   长按松开,但是已经进入录制成功的状态
     * SUCCESS  录制时间大于规定时间,直接录制成功
     */
    public enum RecorderState{
        /**
         * mapIntToValue looks up a state by its int code and falls back to PRESS for any unknown
         * code, for example 7.
         */
        PRESS(1),LOOSEN(2),CHANGE(3),SUCCESS(4);

        private int mIntValue;

        RecorderState(int intValue){
            mIntValue = intValue;
        }
        int getIntValue(){
            return mIntValue;
        }

        static RecorderState mapIntToValue(final  int stateInt){
            for(RecorderState value : RecorderState.values()){
                if(stateInt == value.getIntValue()){
                    return  value;
                }
            }
            return PRESS;
        }

    }

    /**
     * The order matters: config fills the fields that the later steps read. checkVideoPath
     * supplies a default folder and name, initVideoResolution reads isSquare, and initGpuManager
     * depends on isSupportGpuImg through isSupportOpengl.
     */
    public RecordingManager(RecorderConfiguration config){
        config(config);
        initThreadPool();
        checkVideoPath();
        initVideoResolution();
        initGpuManager();
    }

    private void config(RecorderConfiguration config){
        configuration = config;
        videoFolder = config.getVideoFolder();
        videoName = config.getVideoName();
        setVideoCoverFolder(config.getVideoCoverFolder());
        setVideoCoverName(config.getVideoCoverName());
        qualityOfRecordingVideo = config.getQualityOfRecordingVideo();
        videoDisplaySize = config.getVideoDisplaySize();
        isSupportGpuImg  = config.isSupportGpuImg();
        isRecordingSizeDp = config.isRecordingSizeDp();
        isSquare = config.isSquarePreviewWindow();
        activity = config.getActivity();
        activityCb = config.getActivityCallBack();
        containerOfCameraView = config.getContainerOfCameraView();
        callback = config.getPreviewCallBack();
        glPreviewCallback = config.getGlPreviewCallback();
        maxRecordingTime = config.getMaxRecordingTime();
        minRecordingTime = config.getMinRecordingTime();
        cameraSelection = config.getDefaultCameraSelection();
    }

    /**
     * The pool size scales with cores, so 4 cores give 5 × 4 = 20 threads, although recording()
     * keeps only one draining task running at a time.
     */
    private void initThreadPool(){
        final int cpuNums = Runtime.getRuntime().availableProcessors();
        previewDataQueue = new ConcurrentLinkedQueue<>();
        service = Executors.newFixedThreadPool(THEAD_POOL_SIZE * cpuNums);
    }

    private void initGpuManager(){
        if(isSupportOpengl()){
            gpuManager = new GpuImageManager(App.app);
        }
    }

    /**
     * Empty or null values fall back to the app's external "video/" folder and a name such as
     * "VMS_<current millis>.mp4".
     */
    private void checkVideoPath() {
        if (videoFolder == null || "".equals(videoFolder)) {
            videoFolder = Environment.getExternalStorageDirectory()
                    + "/Android/data/" + App.app.getPackageName() + "/video/";
        }
        if (videoName == null || "".equals(videoName)) {
            long dateTaken = System.currentTimeMillis();
            String title  = "VMS_" + dateTaken ;
            videoName = title+".mp4";
        }
    }

    /**
     * For a square preview this sets the static target size in CameraInterface for both sides;
     * when isRecordingSizeDp is set, the size is converted from dp to pixels first.
     */
    private void initVideoResolution() {
        if(isSquare){
            int videoSize = (int) videoDisplaySize;
            if(isRecordingSizeDp){
                videoSize = DisplayUtil.dip2px(App.app,videoDisplaySize);
            }
            CameraInterface.  TARGET_VIDEO_WIDTH        =   videoSize;
            CameraInterface.TARGET_VIDEO_HEIGHT =   videoSize;
        }
    }


    /**
     * 初始化视频录制的一些信息参数
     */
    public void init() {
        // setScreenSize must run before addCameraView because the layout height is computed from
        // screenWidth. initRecorder must run before setOutputImageSize, which does nothing while
        // videoRecorder is null, and createYuvImage reads the preview size that addCameraView set.
        wakeScreenOn();
        setScreenSize();
        addCameraView();
        initRecorder();
        createYuvImage();
        setOutputImageSize();
    }

    /**
     * Reuses the current camera view, so it skips setScreenSize and addCameraView; resetAllStatus
     * clears initSuccess so that initRecorder builds a fresh recorder and audio thread.
     */
    public void reInit(){
        resetAllStatus();
        wakeScreenOn();
        initRecorder();
        createYuvImage();
        setOutputImageSize();
    }

    private void resetAllStatus(){
        firstTime = 0L;
        startPauseTime = 0L;
        totalPauseTime = 0L;
        pausedTime = 0L;
        stopPauseTime = 0L;
        totalTime = 0L;
        mLastAudioTimestamp = 0L;
        mVideoTimestamp = 0L;
        frameTime = 0L;
        currentRecorderState = RecorderState.PRESS;
        isFlashOn = false;
        nextEnabled = false;
        recordFinish = false;
        isRecordingSaved = false;
        isFinalizing = false;
        initSuccess =   false;
        isFirstFrame    =   true;
        isRecordingStart    = false;
        isOnRecording = false;
        isRecordingTaskRunning = false;
        runAudioThread = true;
    }

    /**
     * The callback is also stored so that reInitGpuManager can apply it to a rebuilt manager.
     */
    public void setGlPreviewCb(CameraPreviewCallback cb){
        glPreviewCallback = cb;

        if(gpuManager != null){
            gpuManager.setGlpreviewCb(cb);
        }
    }

    public void initRecorder(){
        if(!initSuccess){
            // init video recorder
            initVideoRecorder();
            // start recording audio
            initAudioRecorder();

            initSuccess =   true;
        }
    }

    public void setScreenSize() {
        Point display = DisplayUtil.getScreenMetrics(App.app);
        screenWidth = display.x;
        screenHeight = display.y;
    }

    /**
     * On an active take this stops and saves it; otherwise it only marks the start time, without
     * setting isOnRecording.
     */
    public void recorderNext() {
        if (isRecordingStart) {
            // stop recording
            isOnRecording = false;
            saveRecording();
        } else {
            initRecordingState();
        }
    }

    public boolean isFlashOn() {
        return isFlashOn;
    }

    /**
     * 改变摄像头闪光灯的状态
     */
    public void switchFlash() {
        // Devices without a flash feature ignore the toggle, so isFlashOn stays false on them.
        if (!App.app.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            return ;
        }
        if (isFlashOn) {
            isFlashOn = false;
            cameraView.doCloseFlash();
        } else {
            isFlashOn = true;
            cameraView.doOpenFlash();
        }

    }

    public void switchFlashMode(int mode) {
        // The camera is called only when the requested mode differs from the stored one, so
        // switchFlashMode(1) twice turns the flash on once; the requested mode is stored
        // afterwards in every case.
        switch (mode) {
            case 1:
                if(flashMode != mode){
                    cameraView.doOpenFlash();
                }
                break;
            case 2:
                if(flashMode != mode){
                    cameraView.doSetFlashAuto();
                }
                break;
            case 3:
                if(flashMode != mode){
                    cameraView.doCloseFlash();
                }
                break;
            default:
                flashMode = 3;
                break;
        }
        flashMode = mode;

    }

    public boolean isRecording() {
        
        return isRecordingStart;
    }

    public int getCameraSelection(){
        
        return cameraSelection;
    }

    /**
     *  变换摄像头状态
     *  切换前后置摄像头
     */
    public void switchCamera() {
        // The GPU manager is rebuilt before addCameraView because the new GLCameraView receives
        // gpuManager in its constructor.
        if(isSupportOpengl())
            reInitGpuManager();
        // 切换摄像头就变换cameraSelection这个参数
        cameraSelection = cameraSelection == 0 ? 1 : 0;

        // remount cameraView
        addCameraView();
        createYuvImage();
        setOutputImageSize();

        // The flash mode is reapplied only for camera index 0; index 1 is treated as the front
        // camera in writeVideoImg's rotation.
        if(cameraSelection == 0){
            switchFlashMode(flashMode);
        }
    }

    /**
     * Does the same remount as switchCamera but keeps the current camera selection.
     */
    public void reInitCameraView(){
        if(isSupportOpengl()){
            reInitGpuManager();
        }

        addCameraView();
        createYuvImage();
        setOutputImageSize();

        if(cameraSelection == 0)
            switchFlashMode(flashMode);
    }

    public void doTakePicture(String folderName, String fileName){
        if(cameraView != null)
            cameraView.doTakePicture(folderName,fileName,activityCb);
    }

    /**
     * The old manager is dropped and a new one is created; the stored preview callback and filter
     * are reapplied so the rebuilt pipeline behaves as before.
     */
    public void reInitGpuManager() {
        gpuManager = null;
        System.gc();
        gpuManager = new GpuImageManager(App.app);

        if(glPreviewCallback != null){
            gpuManager.setGlpreviewCb(glPreviewCallback);
        }
        if(filter != null)
            gpuManager.setFilter(filter);
    }
    
    public boolean isInitSuccess(){
        
        return initSuccess;
    }
    
    public boolean isFinalizing(){
        
        return isFinalizing;
    }
    
    /**
     * Nulling the field lets the next wakeScreenOn create and acquire a new lock.
     */
    public void releaseWakeLock() {
        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 录制屏幕时，屏幕常亮
    @SuppressWarnings("deprecation")
    public void wakeScreenOn() {
        // Only one lock is held at a time; repeated calls while it is held do nothing.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) App.app
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    CLASS_LABEL);
            mWakeLock.acquire();
        }
    }

    /**
     * 改变视频的滤镜
     */
    public void setFilter(GPUImageFilter filter) {
        // The filter is kept even when there is no GPU manager yet, so reInitGpuManager can apply
        // it later.
        this.filter = filter;
        if(gpuManager != null){
            gpuManager.setFilter(filter);
        }
    }

    /**
     * The tmp folder is deleted before the recorder is stopped, and after shutdown the pool
     * accepts no more recording tasks.
     */
    public void release(){
        removeTmpVideoFolder();
        releaseResources();
        service.shutdown();
    }

    private void removeTmpVideoFolder() {
        String tmpFolder =    getTmpVideoFolder();

        FileUtil.removeFile(tmpFolder);
    }

    public void reset(){

        releaseResources();
    }

    private void finishRecording() {
        currentRecorderState = RecorderState.SUCCESS;
        updateRecordingState();
    }

    /**
     * 暂停录制视频
     */
    public void touchUp2PauseRecording() {
        // startPauseTime is recorded so that startRecording can add the pause length to
        // pausedTime. The state moves to SUCCESS at minRecordingTime, else to CHANGE at
        // recordingChangeTime; for example, with a minimum of 5000, a totalTime of 3500 gives
        // CHANGE.
        isOnRecording = false;
        startPauseTime = System.currentTimeMillis();
        if (totalTime >= minRecordingTime) {
            currentRecorderState = RecorderState.SUCCESS;
        } else if (totalTime >= recordingChangeTime) {
            currentRecorderState = RecorderState.CHANGE;
        }
        updateRecordingState();
    }

    /**
     * 开始录制视频
     */
    public void touchDown2StartRecording() {
        startRecording();
    }
    /**
     * 开始录制视频
     */
    public void startRecording() {
        // 初始化录制状态
        if (!isRecordingStart) {
            // The first call starts the take. Later calls resume it: with frameRate 30 the
            // subtracted term truncates to 0, so a pause from 10000 to 10700 adds 700 ms to
            // pausedTime.
            initRecordingState();
        } else {
            stopPauseTime = System.currentTimeMillis();
            totalPauseTime = stopPauseTime - startPauseTime - (long)(1.0 / frameRate)*1000 ;
            pausedTime += totalPauseTime;
        }

        isOnRecording = true;
    }

    public void startVideoRecorderThread(){
        try {
            if (videoRecorder != null) {
                videoRecorder.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopVideoRecorderThread(){
        try {
            if (videoRecorder != null) {
                videoRecorder.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards the state change to the activity callback, which can read it through
     * getCurrentRecorderState.
     */
    public void updateRecordingState() {
        if (activityCb != null) {
            activityCb.updateRecordingState();
        }
    }


    public void setContainer(RelativeLayout parent) {
        containerOfCameraView = parent;
    }

    public boolean isSupportOpengl(){
        // Re-evaluated on every call, so the branches in addCameraView, createYuvImage and
        // writeVideoImg follow the flag as it stands at each moment.
        final  int osVersion = Build.VERSION.SDK_INT;
        final  int cpuNums = Runtime.getRuntime().availableProcessors();

        return  isSupportGpuImg && osVersion >= 14 && cpuNums > 1;
    }

    /**
     * 将添加视频录制预览的相机到指定的布局中,替换之前的相机矩阵
     */
    public void addCameraView() {
        // Clearing the container first keeps only one preview view mounted.
        if (containerOfCameraView != null
                && containerOfCameraView.getChildCount() > 0) {
            containerOfCameraView.removeAllViews();
        }
        
        if(isSupportOpengl()){
            cameraView = new GLCameraView(activity,callback,cameraSelection,gpuManager);
        } else {
            cameraView = new CameraView(activity,callback,cameraSelection,configuration.getFaceDectectListener());
        }

        // A GL view is handed to the GPU manager so that rendered frames reach it.
        if(cameraView instanceof  GLCameraView){
            gpuManager.setGlsurfaceView((GLCameraView)cameraView);
        }
        // A null preview size keeps the previous static values.
        Camera.Size previewSize = cameraView.getPreviewSize();
        if (previewSize != null) {
            previewHeight = previewSize.height;
            previewWidth = previewSize.width;
        }

        // Height keeps the rotated preview aspect ratio against the screen width: 480 × 640 / 480 =
        // 640 px.
        RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(screenWidth,
                (int) (screenWidth * (previewWidth * 1f / previewHeight)));
        // An anchor value of -1 is RelativeLayout.TRUE, which pins the preview to the top of the
        // container.
        layoutParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        if(cameraView instanceof SurfaceView)
            containerOfCameraView.addView((SurfaceView)cameraView, 0, layoutParam1);
    }

    private void createYuvImage() {

        // GL frames arrive as ARGB ints, so the image has 4 byte channels at the output size.
        // Camera frames are rotated by 90 or 270 degrees, so preview width and height are swapped
        // here, for example 480 × 640 for a 640 × 480 preview.
        if (isSupportOpengl()) {
            yuvIplImage = opencv_core.IplImage.create(outputVideoWidth,
                    outputVideoHeight, opencv_core.IPL_DEPTH_8U, 4);
        } else {
            yuvIplImage = opencv_core.IplImage.create(previewHeight, previewWidth,
                    opencv_core.IPL_DEPTH_8U, 2);
        }
    }

    private void setOutputImageSize() {
        if (videoRecorder != null) {
            videoRecorder.setImageWidth(outputVideoWidth);
            videoRecorder.setImageHeight(outputVideoHeight);
        }
    }

    /**
     * The recorder writes into the tmp folder and is started immediately, before any frame
     * arrives; the frame rate and sample rate come from the quality preset.
     */
    private void initVideoRecorder() {
        String tmpVideoName =   getTmpVideoFileName();
        String tmpFolderPath   =   getTmpVideoFolder();

        tmpVideoFilePath = FrameUtil.createVideoFilePath(App.app,
                tmpFolderPath.toString(), tmpVideoName);
        RecorderParameters param = FrameUtil.getRecorderParameter(qualityOfRecordingVideo);

        sampleRate = param.getAudioSamplingRate();
        frameRate = param.getVideoFrameRate();
        frameTime = 1000000L / frameRate;

        videoFile = new File(tmpVideoFilePath);

        videoRecorder = new FFmpegFrameRecorder(tmpVideoFilePath,
                outputVideoWidth, outputVideoHeight, 1);
        videoRecorder.setRecorderPara(param);
        startVideoRecorder();

    }

    private String getTmpVideoFileName() {
        final  StringBuilder tmpFileName        =   new StringBuilder();
        long dateTaken = System.currentTimeMillis();
        tmpFileName.append("VMS_").append(dateTaken).append(".mp4");

        return tmpFileName.toString();
    }

    /**
     * A trailing slash is added only when missing, so "/a/video" becomes "/a/video/tmp/".
     */
    private String getTmpVideoFolder(){
        final  StringBuilder tmpFolderPath   =   new StringBuilder();

        tmpFolderPath.append(videoFolder);
        if(!videoFolder.endsWith("/")){
            tmpFolderPath.append("/");
        }
        tmpFolderPath.append("tmp/");

        return  tmpFolderPath.toString();
    }

    private void startVideoRecorder() {
        try {
            videoRecorder.start();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new audio thread is created on every call; the runnable gets this manager so it can read
     * runAudioThread and the shared lock.
     */
    private void initAudioRecorder() {
        audioRecordRunnable = new AudioRecordRunnable(this);
        audioThread = new Thread(audioRecordRunnable);
        audioThread.start();
    }


    // 设置预览视频的回调
    public void setPreviewCb(Camera.PreviewCallback cb){
        callback    =   cb;
    }

    /**
     * 停止录制,清空所有配置参数
     */
    public void cancelRecording() {
        // Resources are released before the tmp file is deleted so the recorder no longer holds
        // it, and the activity is then told the recording ended without a result.
        releaseResources();
        if(videoFile != null && videoFile.exists()){
            videoFile.delete();
        }

        activityCb.onRecordingEnd(false);

    }

    public void registerVideo(){
        // Adds the tmp file's size to the shared FrameUtil content values and inserts them into
        // the external video media table. On failure both the uri and the tmp path become null,
        // and the shared values are cleared in every case.
        Uri videoTable = Uri.parse("content://media/external/video/media");
        FrameUtil.videoContentValues.put("_size", new File(
                tmpVideoFilePath).length());
        try {
            uriVideoPath = App.app.getContentResolver().insert(videoTable,
                    FrameUtil.videoContentValues);
        } catch (Throwable e) {
            uriVideoPath = null;
            tmpVideoFilePath = null;
            e.printStackTrace();
        }
        FrameUtil.videoContentValues = null;
    }

    public void saveRecording() {
        // isRecordingSaved makes repeated calls start the stop task only once per take; if no take
        // ever started, the session is cancelled instead.
        if (isRecordingStart) {
            runAudioThread  =   false;

            // save recording
            if(!isRecordingSaved){
                isRecordingSaved    =   true;
                new AsyncStopRecordingTask(this).execute();
            }
        } else {
            cancelRecording();
        }

    }

    public void onRecordingFinished(){
        // insert video to db
        registerVideo();
        // The media entry is registered for the tmp path first, then the tmp file is copied to the
        // final folder, and the copy result is what the activity receives.
        File targetFile =   FileUtil.createFile(videoFolder,videoName,true);
        boolean result    =   FileUtil.nioTransferCopy(videoFile,targetFile);

        activityCb.onRecordingEnd(result);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // recordFinish lets the draining loop in recording() exit once the queue is empty, and the
        // null lastSavedframe blocks the record branch of writeVideoImg.
        recordFinish = true;
        isRecordingSaved    = true;
        yuvIplImage = null;
        lastSavedframe = null;
        releaseVideoRecorder();
        runAudioThread = false;
        releaseAudioRecorder();
        releaseWakeLock();
        if(activityCb != null)
            activityCb.releaseSuccess();
        totalTime = 0L;
        firstData   =   null;
        firstImg    =   null;
    }

    private void releaseVideoRecorder(){
        try {
            if (videoRecorder != null) {
                // The field is nulled only after stop succeeds; if stop throws, the recorder stays
                // referenced.
                videoRecorder.stop();
                videoRecorder   =   null;
                Log.d(LOG_TAG, "release video recorder success~");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "release video recorder failed,msg:" + e.getMessage());
        }
    }

    private void releaseAudioRecorder(){
        if (audioRecordRunnable != null) {
            audioRecordRunnable.releaseAudioRecord();
        }
    }

    /**
     * 初始化录制状态
     */
    private void initRecordingState() {
        // Pause bookkeeping restarts at zero, so totalTime counts from this moment.
        firstTime = System.currentTimeMillis();
        isRecordingStart = true;
        totalPauseTime = 0l;
        pausedTime = 0L;
    }
    
    /**
     * 是否确定保存当前的视频状态
     */
    public boolean isNextEnable() {
        // The flag latches: once totalTime reaches the minimum it stays true until resetAllStatus,
        // and writeVideoImg then finishes the take on its next frame.
        if (!nextEnabled && totalTime >= minRecordingTime) {
            nextEnabled = true;
        }
        return nextEnabled;
    }

    /**
     * 判断是否写入声频数据,mVideoTimestamp 指的是一段视频后的最后一个时间戳(录制结束后)
     */
    public  boolean isNeedWriteAudioData(){
        // After a pause, audio keeps being written until the audio timestamp catches up with the
        // last video timestamp, so both tracks end together.
        return isOnRecording || mVideoTimestamp > audioRecordRunnable.getmAudioTimestamp();
    }

    public void recording(){
        if(!isRecordingTaskRunning){
            // The flag is set before submit so that a second call arriving before the task starts
            // does not submit another one.
            isRecordingTaskRunning = true;
            service.submit(new Runnable() {
                @Override
                public void run() {

                    // The loop keeps polling while frames may still arrive, and it exits only when
                    // the queue is empty and recordFinish is set. Frames taken while isOnRecording
                    // is false are dropped.
                    do {
                        isRecordingTaskRunning = true;
                        Buffer byteData   =   null;

                        if(!previewDataQueue.isEmpty())
                            byteData    =   previewDataQueue.poll();

                        if(byteData != null && isOnRecording){
                            writeVideoImg(byteData);
                        }

                    }while(!(previewDataQueue.isEmpty() && isRecordFinish()));

                    Log.d(LOG_TAG, "recording finished");
                    isRecordingTaskRunning = false;
                }

            });
        }
    }


    public void writeVideoImg(Buffer previewData){
        long mAudioTimestamp = audioRecordRunnable.getmAudioTimestamp();
        long mAudioTimeRecorded = audioRecordRunnable.getmAudioTimeRecorded();

        long frameTimeStamp   = 0L;
        byte[] tempData = null;
        byte[] normalData = null;

        // The timestamp is in microseconds. Before any audio exists it is wall time since start
        // (1500 ms gives 1500000); if the audio clock has not moved, it is audio time plus one
        // frame; otherwise it is audio time plus the time elapsed since that audio was recorded,
        // for example 2000000 + 10000.
        if(mAudioTimestamp == 0L && firstTime > 0L)
            frameTimeStamp = 1000L * (System.currentTimeMillis() - firstTime);
        else  if(mLastAudioTimestamp == mAudioTimestamp)
            frameTimeStamp = mAudioTimestamp + frameTime;
        else {
            long l2 = (System.nanoTime() - mAudioTimeRecorded) / 1000L;
            frameTimeStamp = l2 + mAudioTimestamp;
            mLastAudioTimestamp = mAudioTimestamp;
        }

        if(!isSupportOpengl()){
            // Camera frames arrive as wrapped byte arrays, so array() returns the original preview
            // bytes.
            normalData = ((ByteBuffer)previewData).array();

            if(isFirstFrame){
                isFirstFrame    =   false;
                firstData       =   normalData;
            }
        }

        synchronized (mVideoRecordLock) {
            // In the non-OpenGL path, the first call finds no saved bytes and only stores the
            // frame, so encoding starts on the second call.
            if (isRecordingStart && isOnRecording && lastSavedframe != null
                    && yuvIplImage != null
                    && (isSupportOpengl() || lastSavedframe.getFrameBytesData() != null)
            ) {
                totalTime = System.currentTimeMillis() - firstTime - pausedTime
                        - (long)(1.0 / frameRate) * 1000 ;
                // The take finishes once the next step has been enabled and the minimum length is
                // reached; the PRESS to LOOSEN change is signalled only once, at
                // recordingChangeTime.
                if (nextEnabled && totalTime >= minRecordingTime) {
                    finishRecording();
                }
                if (currentRecorderState == RecorderState.PRESS
                        && totalTime >= recordingChangeTime) {
                    currentRecorderState = RecorderState.LOOSEN;
                    updateRecordingState();
                }

                // The video clock advances one frame per call but never falls behind the saved
                // frame's timestamp, which isNeedWriteAudioData compares with the audio clock.
                mVideoTimestamp += frameTime;
                if (lastSavedframe.getTimeStamp() > mVideoTimestamp) {
                    mVideoTimestamp = lastSavedframe.getTimeStamp();
                }

                try {
                    if(!isSupportOpengl()){
                        yuvIplImage.getByteBuffer().put(lastSavedframe.getFrameBytesData());
                    } else {

                        if (previewData instanceof IntBuffer) {
                            // GL pixels are reordered by ImageUtils.reverseIntBuffer at the output
                            // size before they are copied into the image.
                            int[] renderData = ImageUtils.reverseIntBuffer(
                                    (IntBuffer) previewData, outputVideoWidth,
                                    outputVideoHeight);
                            yuvIplImage.getIntBuffer().put(renderData);
                            if(isFirstFrame){
                                isFirstFrame    =   false;
                                firstImg        =   ((IntBuffer)previewData).array();
                            }

                        } else if (previewData instanceof ByteBuffer) {
                            yuvIplImage.getByteBuffer().put(
                                    lastSavedframe.getFrameBytesData());

                            if(isFirstFrame){
                                isFirstFrame    =   false;
                                firstData       =   normalData;
                            }
                        }
                    }
                    // The recorder is stamped with the saved frame's time, not with the timestamp
                    // computed on this call.
                    videoRecorder.setTimestamp(lastSavedframe.getTimeStamp());
                    videoRecorder.record(yuvIplImage);

                } catch (FrameRecorder.Exception e) {
                    Log.i(LOG_TAG, "录制错误" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "recorder catch exception: " + e.getMessage());
                }
            }

            if (!isSupportOpengl()) {
                // Camera 1 is rotated by 270 degrees and the other camera by 90 degrees; in GL
                // mode tempData stays null.
                if (cameraSelection == 1) {
                    tempData = DecodeUtil.rotateYUV420Degree270(normalData,
                            previewWidth, previewHeight);
                } else {
                    tempData = DecodeUtil.rotateYUV420Degree90(normalData,
                            previewWidth, previewHeight);
                }
            }
            lastSavedframe =    new SavedFrames(tempData, frameTimeStamp);
        }

        // Reaching the maximum length stops recording; isOnRecording() also reports false from
        // then on.
        if (totalTime > maxRecordingTime) {
            isOnRecording = false;
        }
    }

    public void onPreviewFrame(final IntBuffer data, int renderTextureId) {
        if(isOnRecording()){
            textureId = renderTextureId;
            // A frame that arrives while the previous one is still queued is dropped rather than
            // buffered.
            if(previewDataQueue.isEmpty()){
                previewDataQueue.add(data);
            }

            recording();
        }
    }

    public void onPreviewFrame(byte[] data, int renderTextureId) {
        if (isOnRecording()) {
            textureId   =   renderTextureId;
            if (previewDataQueue.isEmpty()){
                previewDataQueue.add(ByteBuffer.wrap(data));
            }

            recording();
        }
    }


    public void onPreviewFrame(byte[] data, Camera camera){
        // The callback buffer is returned to the camera on every frame, even when not recording,
        // so the preview keeps delivering frames.
        cameraView.fillCallbackBuffer();
        if(isOnRecording()){
            if(previewDataQueue.isEmpty())
                previewDataQueue.add(ByteBuffer.wrap(data));

            recording();
        }

    }

    public String getVideoFilePath() {
        // The folder is joined to the name without a separator, so videoFolder must end with "/";
        // the default folder does.
        return videoFolder + videoName;
    }

    public String getVideoCoverPath(){
        return videoCoverFolder + videoCoverName;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * video uri in database
     * 
     * @return Uri of video in database
     */
    public Uri getUriVideoPath() {
        return uriVideoPath;
    }

    public boolean isOnRecording(){
        // Returns false once totalTime reaches the maximum, even while the flag is still set.
        return isOnRecording && (totalTime < maxRecordingTime);
    }

    public void setOnRecording(boolean rec){
        this.isOnRecording = rec;
    }

    public boolean isRecordFinish(){
        return recordFinish;
    }

    public void setActivityCb(ActivityCallBack activityCb){
        this.activityCb =   activityCb;
    }

    public RecorderState getCurrentRecorderState(){
        return currentRecorderState;
    }

    public int getSampleRate(){
        return sampleRate;
    }

    public FFmpegFrameRecorder getVideoRecorder(){
        return  videoRecorder;
    }

    public boolean isSupportGpuImg() {
        return isSupportGpuImg;
    }

    public void setSupportGpuImg(boolean isSupportGpuImg) {
        this.isSupportGpuImg = isSupportGpuImg;
    }

    public String getVideoCoverFolder() {
        return videoCoverFolder;
    }

    public void setVideoCoverFolder(final String videoCoverFolder) {
        this.videoCoverFolder = videoCoverFolder;
    }

    public String getVideoCoverName() {
        return videoCoverName;
    }

    public void setVideoCoverName(final String videoCoverName) {
        this.videoCoverName = videoCoverName;
    }

    public int getMaxRecordingTime() {
        return maxRecordingTime;
    }

    public void setMaxRecordingTime(final int maxRecordingTime) {
        this.maxRecordingTime = maxRecordingTime;
    }

    public int getMinRecordingTime() {
        return minRecordingTime;
    }

    public void setMinRecordingTime(final int minRecordingTime) {
        this.minRecordingTime = minRecordingTime;
    }

}
