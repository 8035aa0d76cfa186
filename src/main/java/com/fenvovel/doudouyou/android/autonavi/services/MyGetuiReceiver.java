/*
 * Handles broadcasts from the push SDK. For action 10001 it acknowledges the message and decodes
 * the payload bytes into text. When the stored "xmpp_is_fore_service" flag is exactly "false", it
 * queues a task on a single-thread executor. That task posts a status-bar notification and then,
 * no more than once a second, plays a sound or vibrates according to the mute hours and alert mode
 * settings. For action 10002 it saves the push client id and gives it to the app.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.LaunchActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyGetuiReceiver extends BroadcastReceiver {
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Saved on every onReceive; notification and sound tasks read it later on the executor thread.
     */
    private Context context;
    /**
     * Runs queued tasks one at a time in submission order, so notifications and sounds from bursts
     * of messages never overlap.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private ArrayList<Runnable> mTaskList = new ArrayList<Runnable>();
    /**
     * A value of -1 means no sound has played yet, so the first message always plays one.
     */
    private long lastNoticeTime = -1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The acknowledgement is sent for every payload message, including ones that
                // produce no notification.
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    
                    Log.d("doudouy", "--------------------" + data
                            + "----------------------------------");
                    String isFore = ShareStoreProcess.getInstance().getDataByKey(
                            "xmpp_is_fore_service");
                    // A notification is queued only when the flag is exactly "false"; a null or
                    // any other value drops the message after the acknowledgement.
                    if ("false".equals(isFore)) {
                        addTask(new SingleTask(data));
                        
                    }
                }
                
                break;
            
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                if (cid != null) {
                    // The client id is saved in common storage and also set on the app instance.
                    ShareStoreProcess.getInstance().setCommonKeyAndValue(
                            "push_client_id", cid);
                    DouDouYouApp.getInstance().setPushClientId(cid);
                }
                
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Work for one pushed message, run on the executor.
     */
    private class SingleTask implements Runnable {
        private String message;
        
        private SingleTask(String message) {
            this.message = message;
        }
        
        @Override
        public void run() {
            if (message != null) {
                sendNotification(message);
                // The notification is always posted, but the sound is throttled. Example: messages
                // at t=0, 500 and 1200 ms play a sound at 0 (0 minus -1 is over 1000) and at 1200,
                // but not at 500 (only 500 ms later).
                if (System.currentTimeMillis() - lastNoticeTime > 1000) {
                    lastNoticeTime = System.currentTimeMillis();
                    playNoticeMedia(R.raw.msg);
                }
            }
        }
    }
    
    // 向单线程执行器提交通知任务
    private void addTask(Runnable task) {
        // The list serves only as the lock object for submissions.
        synchronized (mTaskList) {
            // Tasks offered after the executor has shut down, and null tasks, are dropped.
            if (!mExecutorService.isTerminated() && !mExecutorService.isShutdown() && task != null) {
                mExecutorService.submit(task);
                
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    public void sendNotification(String message) {
        
        NotificationManager notifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = new Intent(context, LaunchActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        
        Notification notification = new Notification();
        notification.icon = R.drawable.icon_status;
        
        // Uses the older Notification fields and setLatestEventInfo, hence the deprecation
        // suppression.
        notification.setLatestEventInfo(context, context.getString(R.string.notification_new_msg_title),
                message, contentIntent);
        // The notification is removed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id makes each new message replace the previous notification instead of adding
        // another.
        notifyMgr.notify(998087, notification);
    }
    
    /**
     * Returns -1 for a missing or empty setting; a non-numeric value throws NumberFormatException,
     * which playNoticeMedia's catch absorbs.
     */
    private int getSetting(String name) {
        String result = ShareStoreProcess.getInstance().getCommonDataByKey(name);
        if (result != null && !"".equals(result)) {
            return Integer.valueOf(result);
        }
        else {
            return -1;
        }
    }
    
    public void playNoticeMedia(int resId) {
        boolean canPrompt = true;
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int currHour = c.get(Calendar.HOUR_OF_DAY);
            int begin = getSetting("mute_begin");
            int end = getSetting("mute_end");
            int muteEnable = getSetting("mute_setting");
            
            // 0: mute period enabled
            if (muteEnable == 0) {
                // Examples: begin 9, end 17 mutes hours 9 to 16. Begin 22, end 7 wraps past
                // midnight, so it mutes hour 22 and later, and hours before 7. If begin equals
                // end, the else branches mute every hour.
                if (begin < end) {
                    if (begin <= currHour && currHour < end) {
                        canPrompt = false;
                    }
                }
                else if (currHour >= begin) {
                    canPrompt = false;
                }
                else if (currHour < end) {
                    canPrompt = false;
                }
            }
            if (canPrompt) {
                // 2: silent, 1: vibrate, otherwise sound
                int mode = getSetting("alert_mode");
                // A missing alert_mode (-1) falls through to playing the sound.
                if (mode != 2) {
                    if (mode == 1) {
                        Vibrator vibrator = (Vibrator) context
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(1000);
                    }
                    else {
                        playAudio(resId);
                    }
                }
            }
        }
        catch (Exception e) {
            
        }
        
    }
    
    /**
     * Creates a new player on every call. If the resource cannot be set or prepared, it returns
     * without sound. On completion the player is released.
     */
    public void playAudio(int id) {
        MediaPlayer mMediaPlayer = null;
        
        if (mMediaPlayer == null) {
            // A new player per call with STREAM_MUSIC, so the prompt follows the media volume.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // No reference to the player is kept, so it releases itself when playback
                    // ends.
                    mp.release();
                }
            });
            AssetFileDescriptor fileDescriptor;
            // A raw resource is opened as a range inside the package file, so the offset and
            // length are passed to setDataSource.
            fileDescriptor = context.getResources().openRawResourceFd(id);
            try {
                
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                mMediaPlayer.setVolume(1f, 1f);
                // A blocking prepare; it runs on the executor thread, not on the broadcast thread.
                mMediaPlayer.prepare();
            }
            catch (IOException exception) {
                mMediaPlayer.release();
                return;
            }
        }
        
        mMediaPlayer.start();
    }
    
}
