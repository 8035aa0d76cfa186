/*
 * Plays the video file named by the "key_video_path" extra on a square SurfaceView sized to the
 * shorter screen side, looping when "key_auto_play" (default true) is set. Playback is tied to the
 * surface: surfaceCreated and onResume (while a surface is held) reset and prepare the player,
 * then start it one second later. onPause, back, the return button and a CloseVideoOrPhotoPreview
 * bus message stop and release the player, and the next prepare creates a new one. With an empty
 * path the surface is hidden and onlyPreloadSurfaceView is set, so surfaceCreated skips playback
 * and stopMediaPlayer leaves the player untouched.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage;

/**
 * The layout is set by the annotation, and iv_return's click is routed to click2Return by its
 * binder.
 */
@InjectLayer(R.layout.activity_video_preview)
public class VideoPreviewActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
    public static final String TAG = "FFmpegPreviewActivity";
    public static String INTENT_KEY_VIDEO_PATH = "key_video_path";
    public static String INTENT_KEY_AUTO_PLAY = "key_auto_play";
    
    @InjectView
    private SurfaceView preview_surface;

    @InjectView(binders = { @InjectBinder(listeners = OnClick.class, method = "click2Return") })
    private ImageView iv_return;

    private String path;
    private MediaPlayer mediaPlayer;
    /**
     * Set only when no video path is given.
     */
    private boolean onlyPreloadSurfaceView = false;
    private boolean isAutoPlay;

    /**
     * The current surface, null between surfaceDestroyed and the next surface callback, so
     * onResume can replay only while one exists.
     */
    private Surface surface = null;

    private EventBus eventBus = EventBus.getDefault();
    
    @InjectInit
    protected void init() {
        // Registration lets onEventMainThread receive close messages; onDestroy unregisters.
        eventBus.register(this);
        initSurfaceHolder();
        initShowViewLayout();
        initVideoPlayer();
    }

    private void initSurfaceHolder() {
        SurfaceHolder holder = preview_surface.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void initShowViewLayout() {
        int width = DouDouYouApp.getInstance().getScreenWidth();
        int height = DouDouYouApp.getInstance().getScreenHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_surface
                .getLayoutParams();
        // The view is made square from the shorter side, e.g. a 1080 by 1920 screen gives 1080 by
        // 1080.
        layoutParams.width = Math.min(width, height);
        layoutParams.height = layoutParams.width;
        // Orientation comes from the "Orientation" extra, portrait when absent.
        int orientation = getIntent().getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(orientation);
        preview_surface.setLayoutParams(layoutParams);
    }

    private void initVideoPlayer() {
        path = this.getIntent().getStringExtra(INTENT_KEY_VIDEO_PATH);
        isAutoPlay= getIntent().getBooleanExtra(INTENT_KEY_AUTO_PLAY, true);
        initMediaPlayer();
        if (path != null && !path.equals("")) {
            preview_surface.setVisibility(View.VISIBLE);
        } else {
            onlyPreloadSurfaceView = true;
            preview_surface.setVisibility(View.GONE);
        }
    }

    private void initMediaPlayer() {
        // An existing player is reused; after stopMediaPlayer nulls it, a new one is created.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the player, so a resume with a live surface recreates and prepares it.
        if (surface != null) {
            initMediaPlayer();
            prepare2playVideo(surface);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        stopMediaPlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishPreviewVideo();
    }

    private void stopMediaPlayer() {
        // The player is released and nulled, so any later playback needs initMediaPlayer first.
        if (!onlyPreloadSurfaceView && mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void click2Return(View v) {
        finishPreviewVideo();
    }

    private void finishPreviewVideo() {
        stopMediaPlayer();
        this.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(EventBusMessage.CloseVideoOrPhotoPreview state) {
        Ioc.getIoc().getLogger().d("receive close video preview msg");
        finishPreviewVideo();
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        if (!onlyPreloadSurfaceView) {
            if (mediaPlayer == null) {
                initMediaPlayer();
            }
            prepare2playVideo(holder.getSurface());
        }
    }

    private void prepare2playVideo(Surface surface) {
        try {
            // Reset returns a used player to idle so it can take the data source again.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(preview_surface.getHolder());
            // Looping is tied to auto play: with it on, the video repeats.
            if(isAutoPlay){
                mediaPlayer.setLooping(true);
            }else{
                mediaPlayer.setLooping(false);
            }
            // prepare runs synchronously, so the player is ready before seekTo and the delayed
            // start.
            mediaPlayer.prepare();//预加载
            mediaPlayer.seekTo(0);
            startPlay();
        } catch (Exception e) {
            // Any setup failure is logged with the path and nothing plays.
            Log.e(TAG, "Failed to prepare video: " + path, e);
        }
    }

    private void startPlay() {
        Handler handle = new Handler();
        // Playback starts one second later; playMedia rechecks for null because the player may be
        // released in between.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                playMedia();
            }
        }, 1000);
    }

    private void playMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
           int height) {
        // Only the surface reference is refreshed; size and format changes are not applied to
        // playback.
        surface = holder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }
}
