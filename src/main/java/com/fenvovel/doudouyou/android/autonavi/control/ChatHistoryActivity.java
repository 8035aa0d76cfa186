/*
 * Shows one page of the stored chat history between the logged-in user and one peer, 25 messages
 * per page, as rows in a scrollable LinearLayout. onCreate counts the stored messages to get
 * pageCount, then loadPage runs HomeChatNewMessageTask, which reads the page at offset
 * pageIndex*25 in the background and hands the list to showMessages. showMessages clears the
 * container and calls addMessageView for each message; a date separator row is added whenever
 * isSameDate reports a new day. Each row's child index is kept in view tags so that deleteMessage,
 * updateMessageView and transactionFinished can find the row again. Failed photo or audio rows get
 * a retry button that re-uploads the media as Base64 JSON. Audio plays through MediaPlayer, or
 * through AACPlayer for .aac files that MediaPlayer cannot open.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.datastore.DataStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.ChatMessageDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.demo.utils.FileUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天历史窗口
 */
public class ChatHistoryActivity extends AbstractCommonActivity
{

    /**
     * 布局服务
     */
    private LayoutInflater inflater = null;

    /**
     * 当前用户ID
     */
    private long selfUserId;

    /**
     * 对方用户ID
     */
    private long peerUserId;

    /**
     * 当前用户
     */
    private User user;

    /**
     * 对方用户头像地址
     */
    private String headUrl;

    /**
     * 当前点击的重发按钮
     */
    View selectedView = null;

    /**
     * 线程间通信对象
     */
    private Handler handler = new Handler();

    /**
     * 显示聊天记录的视图容器
     */
    private LinearLayout messageContainer;

    /**
     * scrollView
     */
    private ScrollView scrollView;

    /**
     * 数据存储处理
     */
    private IDataStore dataStore = null;

    // 分页变量
    long pageIndex = 0;

    /**
     * Shows "current/total" with a 1-based page number; only updatePageButtons writes it.
     */
    private TextView pageLabel;

    /**
     * Number of 25-message pages, rounded up: 51 messages give 3 pages, 50 give 2, and 0 give 0.
     */
    private long pageCount = 0;

    /**
     * Made visible by showMessages when the loaded page has no messages.
     */
    private TextView emptyView;

    /**
     * Stored message count taken in onCreate; deleteMessage lowers it by one and recomputes
     * pageCount from it.
     */
    private long totalMessages = 0;

    // 时间偏移量
    private long timeOffset = 0;

    // 上传的媒体数据
    private String base64Data = "";

    // 列表滚动位置
    int scrollPosition = 0;

    /**
     * The date of the last separator row. Zero means none yet, so the first message of a freshly
     * built page gets its own separator.
     */
    private int lastYear = 0;

    private int lastMonth = 0;

    private int lastDay = 0;

    // 消息语音播放变量
    private boolean isReceive = true;

    /**
     * True from the start of a clip until its completion or stop callback; playAudio checks it to
     * stop the previous clip before starting another one.
     */
    boolean isPlaying = false;

    /**
     * Set by deleteMessage and by a successful resend, and sent back to the calling activity as
     * "key_type" when this screen closes.
     */
    private boolean hasChanged = false;

    /**
     * Only non-null while playAudio has set up a clip; it is released in the completion listener
     * and in stopPlayback.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * Only created by playAacAudio, after MediaPlayer threw an IOException for a file whose name
     * ends in "aac".
     */
    private AACPlayer aacPlayer = null;

    /**
     * Icon of the clip that playAudio started last; the next playAudio call resets it to its idle
     * image.
     */
    private ImageView playingView;

    /**
     * 绑定重发按钮
     * 
     * @param item 视图
     * @param message 消息
     * @param position 消息位置
     */
    private void bindRetryButton(View item, ChatMessage message, String position)
    {
        // Makes a failed row retryable: the retry button is shown, photo rows also show their
        // passed-time text, and audio rows show the upload string in place of their duration.
        View retry = item.findViewById(R.id.chatmessage_layout_retry_xml_btn_retry);
        retry.setVisibility(View.VISIBLE);
        // Message types are stored as MessageType ordinals, so every type test in this class
        // compares against ordinal().
        if (message.getMessageType() == ConstantUtil.MessageType.photo.ordinal())
        {
            item.findViewById(R.id.chatmessage_layout_retry_xml_passedtime_txt).setVisibility(View.VISIBLE);
        }
        else if (message.getMessageType() == ConstantUtil.MessageType.audio.ordinal())
        {
            TextView conversation_duration_time = (TextView) item
                    .findViewById(R.id.chatmessage_audio_xml_duration);
            conversation_duration_time.setText(getString(R.string.audio_upload));
        }

        // The confirmation dialog is asynchronous, so the button that was clicked is kept in
        // selectedView. retryMessage reads the message record from that button's tag only after OK
        // is pressed.
        retry.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectedView = v;
                showOptionsDialog();
            }
        });
    }

    /**
     * 图像消息视图绑定
     * 
     * @param item 消息视图
     * @param remark 消息图片资源路径
     * @param isDwon 是否下载图片
     * @param position 位置
     */
    private void bindPhotoMessage(View item, String remark, boolean isDwon,
            final String position)
    {
        try
        {
            // The image view's placeholder drawable is cast to AnimationDrawable and serves as a
            // loading spinner. Any exception in this method is caught at the end, and the row is
            // then left as it is.
            ImageView imageView = (ImageView) item.findViewById(R.id.chatmessage_layout_photo_xml_pbar_img);
            AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
            // Posting the start puts it on the UI queue, so it runs after the row has been added
            // to the container.
            imageView.post(new Runnable()
            {

                @Override
                public void run()
                {
                    anim.start();
                }
            });

            // The tag is only set further down when a remark will be loaded, so a tap on a row
            // without an image does nothing. Otherwise tag[0], the remark, is passed to
            // ImagePageActivity as "key_url".
            imageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    Object[] objs = (Object[]) view.getTag();
                    if (objs != null)
                    {
                        Intent intent = new Intent(ChatHistoryActivity.this, ImagePageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("key_url", String.valueOf(objs[0]));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            // An empty content string makes showItemDialog treat menu item 0 as delete; tag[1] is
            // the row position that deleteMessage uses.
            imageView.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    Object[] objs = (Object[]) v.getTag();
                    if (objs != null)
                    { // 保存位置
                        showItemDialog(R.string.option_settings,
                                R.array.conversation_rightmenu, "",
                                String.valueOf(objs[1]));
                    }
                    return true;
                }
            });

            // An image is only requested when the remark is non-empty and either contains "/" or
            // isDwon is true, meaning the message state is -1.
            if (remark != null && !"".equals(remark))
            {
                if (remark.contains("/") || isDwon)
                {
                    imageView.setTag(new Object[] { remark, position });
                    // The thumbnail is requested by swapping "origin" for "200" in the remark. For
                    // example, "421234origin" becomes "4212342000", which is the name that
                    // savePhotoThumbnail writes. A bitmap may come back here directly or later
                    // through the callback, and both paths stop the spinner, hide the passed-time
                    // text and set the image.
                    Bitmap bitmap = ImageLoader.getInstance().loadBitmap(
                            remark.replace("origin",
                                    String.valueOf(200)),
                            new ImageLoader.ImageCallback()
                            {
                                @Override
                                public void imageLoaded(Bitmap bitmap, String url)
                                {
                                    // 停止播放动画
                                    Drawable drawable = imageView.getDrawable();
                                    if (drawable != null
                                            && drawable instanceof AnimationDrawable)
                                    {
                                        ((AnimationDrawable) imageView.getDrawable()).stop();
                                    }
                                    item.findViewById(
                                            R.id.chatmessage_layout_photo_xml_pbar_passedtime_txt).setVisibility(View.GONE);
                                    imageView.setImageBitmap(bitmap);
                                }
                            }, false);

                    // Result returned at once: it gets the same handling as in the callback.
                    if (bitmap != null)
                    {
                        // 停止播放动画
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null
                                && drawable instanceof AnimationDrawable)
                        {
                            ((AnimationDrawable) imageView.getDrawable()).stop();
                        }
                        item.findViewById(R.id.chatmessage_layout_photo_xml_pbar_passedtime_txt).setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 聊天中语音视图绑定
     * 
     * @param item 消息视图
     * @param isReceive 是否是接收到的语音
     * @param remark 消息文件路径
     * @param isDownload 是否下载
     * @param position 位置
     */
    private void bindAudioMessage(View item, boolean isReceive,
            String remark, boolean isDownload, final String position)
    {
        try
        {
            // The tag records which idle icon the row uses; playAudio and stopAnimation read it.
            // addMessageView passes its isSend value in as isReceive.
            final ImageView iconView = (ImageView) item.findViewById(R.id.conversation_duration_icon_img);
            if (isReceive)
            {
                iconView.setTag("receive");
            }
            else
            {
                iconView.setTag("send");
            }

            // isReceive inside this listener is the method parameter, which shadows the field. It
            // chooses the from-speak animation when true and the to-speak animation when false.
            item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    Object[] objs = (Object[]) view.getTag();
                    if (objs != null)
                    {
                        int resourceId = isReceive ? R.anim.fromspeak_playing_anim
                                : R.anim.tospeak_playing_anim;
                        iconView.setImageResource(resourceId);
                        // The animation is started through post so that it begins after
                        // setImageResource has replaced the drawable.
                        view.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 开始播放动画
                                Drawable drawable = iconView.getDrawable();
                                if (drawable instanceof AnimationDrawable)
                                {
                                    ((AnimationDrawable) drawable).start();
                                }
                            }
                        });

                        // tag[0] is the remark; playAudio resolves it to a file path with
                        // Utils.getMediaSDpath.
                        playAudio(String.valueOf(objs[0]), iconView);
                    }
                }
            });

            item.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    Object[] objs = (Object[]) v.getTag();
                    if (objs != null)
                    { // 保存位置
                        showItemDialog(R.string.option_settings,
                                R.array.conversation_rightmenu, "",
                                String.valueOf(objs[1]));
                    }
                    return true;
                }
            });

            // Same test as for photos: the tag that makes the row clickable is only set when a
            // loadable remark exists.
            if (remark != null && !"".equals(remark))
            {
                if (remark.contains("/") || isDownload)
                {
                    item.setTag(new Object[] { remark, position });
                    // Hands the remark to AsyncMediaLoader; no action is taken when it reports
                    // completion.
                    AsyncMediaLoader loader = new AsyncMediaLoader();
                    loader.loadMedia(remark, new AsyncMediaLoader.MediaCallback()
                    {
                        @Override
                        public void mediaLoaded(String path)
                        {

                        }
                    }, false);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * @see com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        Intent intent;
        Bundle bundle;
        switch (v.getId())
        {
            // 返回按钮
            case R.id.conversation_rightmenu_layout_xml_ib_back:
            {
                // 停止当前播放语音
                stopPlayback();

                // The back button and the hardware back key in onKeyDown both return hasChanged
                // under "key_type" with RESULT_OK, after stopping any playback.
                bundle = new Bundle();
                bundle.putBoolean("key_type", hasChanged);
                intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
                break;

            // 首页按钮
            case R.id.conversation_rightmenu_layout_xml_ib_first:
            {
                // A scrollPosition of 0 makes showMessages scroll to the top once the new page has
                // been drawn.
                scrollPosition = 0;
                pageIndex = 0;
                loadPage();
            }
                break;

            // 上一页按钮
            case R.id.conversation_rightmenu_layout_xml_ib_previous:
            {
                scrollPosition = 0;
                // No bounds check is made here; on the first page updatePageButtons has already
                // made this button unclickable.
                pageIndex--;
                loadPage();
            }
                break;

            // 下一页按钮
            case R.id.conversation_rightmenu_layout_xml_ib_next:
            {
                scrollPosition = 0;
                // On the last page updatePageButtons has already made this button unclickable, so
                // pageIndex does not move past pageCount - 1 by this path.
                pageIndex++;
                loadPage();
            }
                break;

            // 尾页按钮
            case R.id.conversation_rightmenu_layout_xml_ib_last:
            {
                scrollPosition = 0;
                // The last index is pageCount - 1; with 51 messages, pageCount is 3 and pageIndex
                // becomes 2.
                pageIndex = pageCount - 1;
                loadPage();
            }
                break;

            // 用户头像图片
            case R.id.combo_chatmessage_sendimg_icon_img:
            {
                // addMessageView sets this tag to the sender id as a string; UserProfileActivity
                // receives it under "key_userid".
                if (v.getTag() != null)
                {
                    String senderUserId = String.valueOf(v.getTag());
                    Intent intent1 = new Intent(ChatHistoryActivity.this,
                            UserProfileActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("key_userid", senderUserId);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                }
            }
                break;

            // 进入聊天活动邀约服务定位按钮
            case R.id.combo_chatmessage_receivetext_invite_btn:
            {
                // Invite buttons are tagged {eventId, position}; the event id is parsed to a long
                // for LuckCityActivity.
                Object[] objs = (Object[]) v.getTag();
                if (objs != null)
                {
                    Intent intent1 = new Intent(this, LuckCityActivity.class);
                    intent1.putExtra("key_eventid", Long.parseLong(objs[0].toString()));
                    startActivity(intent1);
                }
            }
                break;

            // 返回顶部按钮
            case R.id.conversation_top_xml_btn_returntop:
            {
                // Only scrolls back up; the current page stays as it is.
                scrollView.scrollTo(0, 0);
            }
                break;
        }
    }

    private void uploadAudio(String filename, String filepath)
    {
        // base64Data is cleared first, so an absent file gives an empty "medium" object instead of
        // data left over from an earlier upload.
        base64Data = "";
        loadMediaData(filepath);
        // For a file that was read, this gives {"medium":{"mimeType":"aac","data":"<base64>"}}.
        JSONObject inner = buildMediumJson("aac");
        UserDao dao = new UserDao(ChatHistoryActivity.this);
        // retryMessage passes the row position as filename. Both ids and the session token of the
        // current profile go with the request.
        dao.uploadChatMedium(this, user.getId(), peerUserId, filename, inner,
                DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
    }

    private void loadImageData(boolean isDown, String filepath)
    {
        String imgpath = "";
        // With isDown true, the file named by the message remark is read from the image cache.
        // Otherwise the fixed DDY-TEMP.jpg is read, the same temp file that savePhotoThumbnail
        // reads and renames.
        if (isDown)
        {
            imgpath = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + filepath;
        }
        else
        {
            imgpath = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/"
                    + "DDY-TEMP.jpg";
        }

        File file = new File(imgpath);
        // If the file does not exist, base64Data is left as the caller set it, which is empty.
        if (file.exists())
        {
            FileInputStream input = null;
            try
            {
                input = new FileInputStream(
                        file.getAbsolutePath());
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n = 0;
                while ((n = input.read(buffer)) >= 0)
                {
                    output.write(buffer, 0, n);
                }
                // The whole file is held in memory twice, as raw bytes and as a Base64 string
                // about four thirds as long, which is why OutOfMemoryError is caught here.
                base64Data = Base64.encode(output.toByteArray());
                output.close();
                input.close();
            }
            catch (java.lang.OutOfMemoryError e)
            {
                System.gc();
                System.gc();
                // After two GC requests, a lack of memory is handed to MainActivity's exit dialog.
                MainActivity.getInstance().popupExitDialog();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Runs on every path, so the input stream also gets closed when an exception is
                // thrown before the explicit close.
                FileUtil.close(input);
            }
        }
    }

    /**
     * The same flow as uploadAudio, but the file comes from the image cache and the MIME type is
     * "jpg"; retryMessage passes isDown as true.
     */
    private void uploadPhoto(boolean isDown, String filename, String filepath)
    {
        base64Data = "";
        loadImageData(isDown, filepath);
        JSONObject inner = buildMediumJson("jpg");
        UserDao dao = new UserDao(ChatHistoryActivity.this);
        dao.uploadChatMedium(this, user.getId(), peerUserId, filename, inner,
                DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
    }

    /**
     * Wraps base64Data for upload. When the data is empty the result is {"medium":{}}, and on
     * JSONException it is null; callers pass either value on unchanged.
     */
    private JSONObject buildMediumJson(String format)
    {
        JSONObject inner = null;
        try
        {
            // 读取媒体数据
            JSONObject json = new JSONObject();
            if (base64Data != null && !"".equals(base64Data))
            {
                json.put("mimeType", format);
                json.put("data", base64Data);
            }

            inner = new JSONObject();
            inner.put("medium", json);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            inner = null;
        }

        return inner;
    }

    /**
     * Has a side effect. A new date is stored before false is returned, so two calls with the same
     * new date return false and then true. addMessageView calls it exactly once per message, in
     * list order, so a separator appears only at day changes.
     */
    private boolean isSameDate(int year, int month, int day)
    {
        boolean isSame = false;
        if (lastYear == year && lastMonth == month && lastDay == day)
        {
            isSame = true;
        }
        else
        {
            lastYear = year;
            lastMonth = month;
            lastDay = day;
        }
        return isSame;
    }

    private void resendMessage(ChatMessage message)
    {
        IService service = DouDouYouApp.getInstance().getService();
        // The message only changes state if a service exists and sendChat returns true. In that
        // case the state becomes 0, hasChanged is set, and the retry button remembered in
        // selectedView is hidden. Otherwise the row stays retryable.
        if (service != null && service.sendChat(message))
        {
            hasChanged = true;
            message.setMessageState(0);
            selectedView.setVisibility(View.GONE);
        }

    }

    private void playAacAudio(String soundFile, final ImageView imageView)
    {
        // Of these callbacks only playerStopped acts: it clears isPlaying and resets the clip's
        // icon. The others have empty bodies.
        PlayerCallback callback = new PlayerCallback()
        {
            public void playerStarted()
            {

            }

            public void playerPCMFeedBuffer(boolean isPlaying,
                    int audioBufferSizeMs, int audioBufferCapacityMs)
            {

            }

            public void playerStopped(int perf)
            {
                isPlaying = false;
                stopAnimation(imageView);
            }

            public void playerException(Throwable t)
            {

            }

            public void playerMetadata(String key, String value)
            {

            }
        };
        // 播放
        try
        {
            aacPlayer = new AACPlayer(callback);
            // Buffer sizes are in milliseconds: 80 ms for audio output and 300 ms for decoding.
            aacPlayer.setAudioBufferCapacityMs(80);
            aacPlayer.setDecodeBufferCapacityMs(300);
            // Playback runs asynchronously from the path resolved by Utils.getMediaSDpath, and
            // isPlaying is set once the request has been made.
            aacPlayer.playAsync(Utils.getMediaSDpath(soundFile));
            isPlaying = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 处理图像缩略图的保存操作
     * 
     * @param message
     */
    private void savePhotoThumbnail(ChatMessage message)
    {
        Bitmap newBitmap = null;
        try
        {
            File file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP.jpg");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The first decode only reads the image size, so no pixel memory is allocated for the
            // full picture.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // The sample size is width/200 in whole numbers, with 1 as the smallest value. An
            // 800x600 photo gets 4 and decodes to 200x150, and a 150-wide photo gets 0, so the
            // value becomes 1.
            options.inSampleSize = options.outWidth / 200 != 0 ? options.outWidth
                    / 200 : 1;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                    options);

            // 生成缩略图
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Ratio that brings the width to exactly 200 with the same aspect. A 150x100 decode
            // gives mr 0.75 and a 200x133 result, and a 200x150 decode gives mr 1 and no change.
            float mr = w / 200.0F;

            // 缩放图像
            int width = (int) (w / mr);
            int height = (int) (h / mr);
            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap.recycle();
            bitmap = null;
            System.gc();

            String path = Environment.getExternalStorageDirectory()
                    + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/";
            // The name is the user id, then the current millis, then "origin". For example, user
            // 42 at millis 5000 gives "425000origin".
            String filename = message.getUserId() + ""
                    + System.currentTimeMillis() + "origin";

            // The remark keeps the "origin" name for the full image, while the thumbnail file
            // swaps "origin" for "200". That is the same replacement bindPhotoMessage and
            // updateMessageView use when they load the thumbnail.
            message.setMessageRemark(filename);
            File thumbnail = new File(path
                    + filename.replace("origin", "200"));
            FileOutputStream fos = new FileOutputStream(thumbnail.getPath());
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // The thumbnail is written as JPEG at quality 60.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            newBitmap.recycle();
            newBitmap = null;

            bos.flush();
            bos.close();

            // The full-size temp file is renamed to the "origin" name, so after this DDY-TEMP.jpg
            // no longer exists under its old name.
            file.renameTo(new File(path + filename));
            System.gc();
            System.gc();
        }
        catch (OutOfMemoryError e)
        {
            // If an error happens before setMessageRemark, the message remark stays unchanged,
            // which is null when this is called from transactionFinished.
            e.printStackTrace();
            System.gc();
            System.gc();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 加载音频数据
     * 
     * @param soundFile
     */
    private void loadMediaData(String soundFile)
    {
        // Reads an audio file from the media cache directory into base64Data. It uses the same
        // chunked read, error handling and close-on-every-path as loadImageData.
        String mediapath = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/" + soundFile;

        File file = new File(mediapath);
        if (file.exists())
        {
            FileInputStream input = null;
            try
            {
                input = new FileInputStream(
                        file.getAbsolutePath());
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n = 0;
                while ((n = input.read(buffer)) >= 0)
                {
                    output.write(buffer, 0, n);
                }
                base64Data = Base64.encode(output.toByteArray());
                output.close();
                input.close();
            }
            catch (java.lang.OutOfMemoryError e)
            {
                System.gc();
                System.gc();
                MainActivity.getInstance().popupExitDialog();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                FileUtil.close(input);
            }
        }
    }

    private void updateMessageView(String remark)
    {
        try
        {
            // remark has the form "position_json" and is split at the first underscore only. For
            // example, "3_{"url":"a_borigin"}" gives the position "3" and keeps the underscore
            // inside the JSON.
            String position = remark.substring(0, remark.indexOf("_"));
            String data = remark.substring(remark.indexOf("_") + 1,
                    remark.length());
            JSONObject json = new JSONObject(data);
            // optString returns an empty string when the JSON has no "url".
            String messageRemark = json.optString("url");

            // 获取子元素
            View target = messageContainer.getChildAt(Integer.valueOf(position));
            View btnView = target.findViewById(R.id.chatmessage_layout_retry_xml_btn_retry);
            // The ChatMessage in the retry button's tag is updated in place, so later lookups
            // through that tag see the new remark.
            Object[] objs = (Object[]) btnView.getTag();
            ChatMessage chatmessage = (ChatMessage) objs[0];
            chatmessage.setMessageRemark(messageRemark);
            if (chatmessage.getMessageType() == ConstantUtil.MessageType.photo.ordinal())
            { // 更新图片消息
                // Photo rows: the retry button and the passed-time text are hidden, and the image
                // is retagged so taps open the new URL. The local database is only updated to
                // state 0 with that URL once the thumbnail callback fires.
                btnView.setVisibility(View.GONE);
                View passedTime = target.findViewById(R.id.chatmessage_layout_retry_xml_passedtime_txt);
                passedTime.setVisibility(View.GONE);
                ImageView photoView = (ImageView) target.findViewById(R.id.chatmessage_layout_photo_xml_pbar_img);
                photoView.setTag(new Object[] { messageRemark, position });
                // 下载图片
                ImageLoader.getInstance().loadBitmap(
                        messageRemark.replace(
                                "origin",
                                String.valueOf(200)),
                        new ImageLoader.ImageCallback()
                        {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String url)
                            {
                                // 停止播放动画
                                Drawable drawable = photoView.getDrawable();
                                if (drawable instanceof AnimationDrawable)
                                {
                                    ((AnimationDrawable) drawable).stop();
                                }
                                target.findViewById(R.id.chatmessage_layout_photo_xml_pbar_passedtime_txt).setVisibility(View.GONE);
                                photoView.setImageBitmap(bitmap);

                                // 更新本地数据库
                                Object[] photoTags = (Object[]) photoView.getTag();
                                // photoTags[0] is the messageRemark set on the tag above.
                                new ChatMessageDao().updateMessageState(chatmessage.getSenderUserId(),
                                        chatmessage.getUserId(), chatmessage.getMessageId(), 0,
                                        String.valueOf(photoTags[0]));
                            }
                        }, false);

            }
            else if (chatmessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal())
            { // 更新音频消息
                // Audio rows: the duration text that bindRetryButton replaced is restored.
                btnView.setVisibility(View.GONE);
                TextView duration = (TextView) target.findViewById(R.id.chatmessage_audio_xml_duration);
                duration.setText(Utils.getDuration(chatmessage.getDuration()));

                Object[] tags = new Object[] { messageRemark, position };
                // transactionFinished checks this layout's tag, and a non-null value makes it skip
                // marking the row as failed again.
                target.findViewById(R.id.conversation_duration_layout).setTag(tags);

                AsyncMediaLoader mediaLoader = new AsyncMediaLoader();
                mediaLoader.loadMedia(messageRemark, new AsyncMediaLoader.MediaCallback()
                {
                    @Override
                    public void mediaLoaded(String path)
                    { // 更新本地数据库
                        // Stores state 0 together with the path reported by the loader.
                        new ChatMessageDao().updateMessageState(chatmessage.getSenderUserId(),
                                chatmessage.getUserId(), chatmessage.getMessageId(), 0, path);
                    }
                }, false);
            }

            // 重发消息
            this.resendMessage(chatmessage);
        }
        catch (JSONException ex)
        {
            // Only JSONException is caught here; the media loads above continue on their own after
            // this method returns.
            ex.printStackTrace();
        }
    }

    /**
     * 删除消息
     * 
     * @param position
     */
    final void deleteMessage(String position)
    {
        try
        {
            // Set before the lookup, so it stays true even if the steps below throw.
            hasChanged = true;
            // The row at the given position provides the message through its retry button's tag,
            // and its id selects the record to delete.
            ChatMessage message = (ChatMessage) ((Object[]) messageContainer.getChildAt(
                    Integer.valueOf(position)).findViewById(R.id.chatmessage_layout_retry_xml_btn_retry).getTag())[0];
            // 删除消息
            DataStoreProcess.getDataStoreInstance().deleteNewMessage(selfUserId, peerUserId,
                    message.getMessageId());

            // The toast is only shown once deleteNewMessage has returned without throwing.
            Utils.showToast(ChatHistoryActivity.this,
                    getString(R.string.msg_delete_chatmessage),
                    Toast.LENGTH_SHORT, -1);
            // For example, 51 messages become 50, so pageCount drops from 3 to 2 and a pageIndex
            // of 2 is pulled back to 1. At 0 messages pageCount becomes 0 while pageIndex stays 0,
            // and loadPage then shows the empty state.
            totalMessages--;
            // 重新计算页数
            pageCount = totalMessages % 25L == 0 ? totalMessages
                    / 25L
                    : totalMessages / 25L + 1;
            if (pageIndex > 0 && pageIndex >= pageCount)
            {
                pageIndex = pageCount - 1;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        // 工具菜单
        this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_first).setOnClickListener(this);
        this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_previous).setOnClickListener(this);
        this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_next).setOnClickListener(this);
        this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_last).setOnClickListener(this);
        // All four paging buttons above send their clicks to this activity's onClick.
        this.pageLabel = (TextView) this.findViewById(R.id.conversation_rightmenu_layout_xml_txt_pagelabel);

        scrollView = (ScrollView) ChatHistoryActivity.this.findViewById(R.id.combo_scroller);
        messageContainer = (LinearLayout) findViewById(R.id.combo_scrollerview);
        emptyView = (TextView) findViewById(R.id.conversation_emptydata_flag);

        // addMessageView uses the inflater for every row and separator, so onCreate calls
        // initViews before loadPage.
        inflater = (LayoutInflater) ChatHistoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    final void loadPage()
    {
        // With no stored messages, the empty state is shown at once, and no task is started and no
        // pager update made.
        if (totalMessages == 0)
        {
            showMessages(null);
        }
        else
        {
            // 初始化
            if (pageIndex == 0)
            {
                // showMessages clears these again before it rebuilds the rows.
                lastYear = 0;
                lastMonth = 0;
                lastDay = 0;
            }

            // The loading view stays up until showMessages calls hideLoadingView.
            setLoadingView();
            // The task reads pageIndex when it runs in the background. updatePageButtons below
            // runs at once, before the page has arrived.
            HomeChatNewMessageTask task = new HomeChatNewMessageTask(
                    ChatHistoryActivity.this);
            task.execute(String.valueOf(selfUserId), String.valueOf(peerUserId));

            // 设置分页按钮的点击状态
            updatePageButtons();
        }
    }

    /**
     * 设置分页按钮状态
     */
    private void updatePageButtons()
    {
        // The single-page test comes first, so a one-page history never reaches the pageIndex == 0
        // branch and all four buttons stay disabled.
        if (pageCount == 1)
        {
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_first).setClickable(
                    false);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_previous).setClickable(
                    false);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_next).setClickable(
                    false);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_last).setClickable(
                    false);
        }
        else if (pageIndex == 0)
        {
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_first).setClickable(
                    false);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_previous).setClickable(
                    false);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_next).setClickable(
                    true);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_last).setClickable(
                    true);
        }
        else if (pageIndex == pageCount - 1)
        {
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_first).setClickable(
                    true);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_previous).setClickable(
                    true);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_next).setClickable(
                    false);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_last).setClickable(
                    false);

        }
        else if (pageIndex < pageCount - 1 && pageIndex > 0)
        {
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_first).setClickable(
                    true);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_previous).setClickable(
                    true);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_next).setClickable(
                    true);
            this.findViewById(R.id.conversation_rightmenu_layout_xml_ib_last).setClickable(
                    true);
        }

        // For example, index 0 of 3 pages shows "1/3".
        pageLabel.setText((pageIndex + 1) + "/" + pageCount);
    }

    /**
     * 重发消息
     */
    final void retryMessage()
    {
        // selectedView is the retry button remembered by bindRetryButton, tagged {ChatMessage,
        // position}.
        if (selectedView.getTag() != null)
        {
            Object[] objs = (Object[]) selectedView.getTag();
            ChatMessage message = (ChatMessage) (objs[0]);
            // The position string serves as the upload filename for both media types.
            String filename = String.valueOf(objs[1]);
            // Text is sent again directly. Photos and audio are uploaded again first, reading the
            // file named by the message remark from the image or media cache.
            if (message.getMessageType() == ConstantUtil.MessageType.text.ordinal())
            { // 文本消息重发
                resendMessage(message);
            }
            else if (message.getMessageType() == ConstantUtil.MessageType.photo.ordinal())
            { // 图片消息重发
                uploadPhoto(true, filename, message.getMessageRemark());
            }
            else if (message.getMessageType() == ConstantUtil.MessageType.audio.ordinal())
            { // 声音消息重发
                uploadAudio(filename, message.getMessageRemark());
            }
        }
    }

    /**
     * 显示重发确认对话框
     * 
     * @return true
     */
    final boolean showOptionsDialog()
    {
        // OK calls retryMessage, which depends on selectedView having been set by the retry click.
        // The method always returns true.
        new MyDialog.Builder(this).setTitle(R.string.AlertDialog_title)
                .setMessage(R.string.nettip_resend_msg)
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                retryMessage();
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,
                            int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();
        return true;
    }

    /**
     * Can be called when nothing is playing. It clears neither isPlaying nor the icon; playAudio
     * does that itself before calling it.
     */
    private void stopPlayback()
    {
        if (mediaPlayer != null)
        { // 停止播放语音
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (aacPlayer != null)
        { // 停止播放语音
            aacPlayer.stop();
            aacPlayer = null;
        }
    }

    /**
     * 处理消息发送失败的情形，将对应消息标记为可重发
     */
    @Override
    public void transactionFinished(int result, int requestName,
            String data)
    {
        // data is the row position as a string. A value that is not a number, or a row without a
        // retry button, is caught below or skipped.
        super.transactionFinished(result, requestName, data);
        try
        {
            // 获取子元素
            View v = messageContainer.getChildAt(Integer.valueOf(data));
            if (v.findViewById(R.id.chatmessage_layout_retry_xml_btn_retry) != null)
            {
                Object[] objs = (Object[]) v.findViewById(R.id.chatmessage_layout_retry_xml_btn_retry).getTag();
                ChatMessage chatmessage = (ChatMessage) objs[0];

                if (chatmessage.getMessageType() == ConstantUtil.MessageType.photo.ordinal())
                {
                    // A null remark marks a photo row not yet handled. savePhotoThumbnail sets the
                    // remark, so a second notification for the same row does nothing.
                    if (chatmessage.getMessageRemark() == null)
                    {
                        bindRetryButton(v, chatmessage, data);
                        savePhotoThumbnail(chatmessage);
                        // The row's thumbnail view is passed as the item to bind, with the new
                        // remark and isDwon true so that the saved thumbnail is loaded.
                        bindPhotoMessage(
                                v.findViewById(R.id.combo_chatmessage_receiveimg_picturethumbnail_img),
                                chatmessage.getMessageRemark(), true,
                                String.valueOf(objs[1]));
                        // State -1 is saved to the database, so when the page is reloaded
                        // addMessageView shows the retry button again.
                        new ChatMessageDao().updateMessageState(
                                chatmessage.getSenderUserId(),
                                chatmessage.getUserId(),
                                chatmessage.getMessageId(),
                                -1,
                                chatmessage.getMessageRemark());
                        chatmessage.setMessageState(-1);
                    }
                }
                else if (chatmessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal())
                {
                    // A null tag on the duration layout marks an audio row not yet handled; it is
                    // then set to the remark so that repeated notifications are skipped.
                    if (v.findViewById(R.id.conversation_duration_layout).getTag() == null)
                    {
                        bindRetryButton(v, chatmessage, data);
                        v.findViewById(R.id.conversation_duration_layout).setTag(
                                chatmessage.getMessageRemark());
                        new ChatMessageDao().updateMessageState(
                                chatmessage.getSenderUserId(),
                                chatmessage.getUserId(),
                                chatmessage.getMessageId(),
                                -1,
                                chatmessage.getMessageRemark());
                        chatmessage.setMessageState(-1);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 弹出选择对话框
     */
    public void showItemDialog(int titleId, int itemId,
            final String content, final String data)
    {
        new AlertDialog.Builder(ChatHistoryActivity.this).setTitle(titleId)
                .setItems(itemId, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,
                            int position)
                    {
                        // The meaning of each menu index depends on content. With text, item 0
                        // copies and item 1 deletes; without text, item 0 deletes.
                        if (content != null && !"".equals(content))
                        {
                            if (position == 0)
                            { // 复制内容
                                // The message text is copied through the android.text
                                // ClipboardManager cast of the clipboard service.
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(content);
                                Utils.showToast(ChatHistoryActivity.this,
                                        getString(R.string.copy_chat_messagebody),
                                        Toast.LENGTH_SHORT, -1);
                            }
                            else if (position == 1)
                            { // 删除消息
                                // A nonzero row position keeps showMessages from jumping to the
                                // top after the page has been reloaded without the deleted row.
                                scrollPosition = Integer.valueOf(data);
                                deleteMessage(data);
                                loadPage();
                            }
                        }
                        else
                        {
                            if (position == 0)
                            { // 删除消息
                                scrollPosition = Integer.valueOf(data);
                                deleteMessage(data);
                                loadPage();
                            }
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void transactionFinished(Object data)
    {
        // A non-null result is treated as the "position_json" string that updateMessageView
        // splits.
        if (data != null)
        {
            updateMessageView(String.valueOf(data));
        }
    }

    public void playAudio(String soundFile,
            final ImageView imageView)
    {
        try
        {
            Object tags = null;
            // Stops the clip that is playing and resets its icon. The idle image chosen depends on
            // isReceive as the previous call left it.
            if (isPlaying)
            {
                isPlaying = false;
                stopPlayback();
                if (!isReceive)
                {
                    playingView.setImageResource(R.drawable.from_play_normal);
                }
                else
                {
                    playingView.setImageResource(R.drawable.send_play_normal);
                }
            }

            // isReceive is set from the new icon's tag, false for "receive" and true otherwise,
            // and is used when the next clip stops this one.
            playingView = imageView;
            tags = imageView.getTag();
            if (tags != null)
            {
                if ("receive".equals(String.valueOf(tags)))
                {
                    isReceive = false;
                }
                else
                {
                    isReceive = true;
                }
            }

            // A file that does not exist makes FileInputStream throw FileNotFoundException. That
            // is an IOException, so it ends in the .aac fallback below.
            mediaPlayer = new MediaPlayer();
            File file = new File(Utils.getMediaSDpath(soundFile));
            FileInputStream fis = new FileInputStream(file);
            try
            {
                // MediaPlayer does not need the caller's descriptor after setDataSource returns,
                // so the stream is closed at once in the finally block.
                mediaPlayer.setDataSource(fis.getFD());
            }
            finally
            {
                fis.close();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp)
                {
                    isPlaying = false;
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopAnimation(imageView);
                }
            });

            // The app's ring volume is applied to both channels after playback has started.
            float volume = DouDouYouApp.getInstance().getRingVolumn();
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            mediaPlayer.setVolume(volume, volume);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // The unusable player is released first. Files ending in "aac" are then passed to the
            // AAC decoder, and any other file only has its animation stopped.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (soundFile.endsWith("aac")) // aac音乐格式
            {
                playAacAudio(soundFile, imageView);
            }
            else
            {
                stopAnimation(imageView);
            }
        }
    }

    /**
     * Stops the playing animation and, if the icon has a tag, posts the change to the idle image
     * through the activity's Handler.
     */
    private void stopAnimation(ImageView imageView)
    {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable)
        {
            ((AnimationDrawable) drawable).stop();
            Object tags = imageView.getTag();
            if (tags != null)
            {
                final ImageView changeView = imageView;
                final Object finalTag = tags;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A "receive" tag gives the from-play icon and any other tag the send-play
                        // icon, matching the tags set in bindAudioMessage.
                        if ("receive".equals(String.valueOf(finalTag)))
                        {
                            changeView.setImageResource(R.drawable.from_play_normal);
                        }
                        else
                        {
                            changeView.setImageResource(R.drawable.send_play_normal);
                        }
                    }
                });
            }
        }
    }

    /**
     * 添加消息视图
     * 
     * @param message
     */
    private void addMessageView(ChatMessage message)
    {
        try
        {
            // timeOffset is added before both the date test and the label, so separators and time
            // labels follow the adjusted clock.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(message.getChatDatetime() + timeOffset);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (!isSameDate(year, month, day))
            {
                View timeView = inflater.inflate(
                        R.layout.combo_chatmessage_timeview, null);
                TextView timeLabel = (TextView) timeView.findViewById(R.id.combo_chatmessage_timelabel_txt);
                timeLabel.setText(Utils.longTimeToDatetime(message.getChatDatetime()
                        + timeOffset, "yyyy-MM-dd"));
                messageContainer.addView(timeView);
            }

            int type = message.getMessageType();
            boolean isNeedEmit = false;
            View item = null;
            // position is the child index this item will take in messageContainer, and it counts
            // date separator views too. For example, a separator at 0 puts the first message at 1.
            // deleteMessage, updateMessageView and transactionFinished(int, int, String) all look rows up with
            // getChildAt(position), so every view added before this item must be counted.
            final String position = messageContainer.getChildCount() + "";
            String receiveImgUrl = null;

            // When the message's userId equals its senderUserId, send layouts and the headUrl from
            // the intent are used. Otherwise receive layouts and the current user's URL are used.
            if (message.getUserId() == message.getSenderUserId())
            {// 消息为发送
                if (type == ConstantUtil.MessageType.photo.ordinal())
                {
                    item = inflater.inflate(
                            R.layout.combo_chatmessage_sendimg, null, false);
                }
                else if (type == ConstantUtil.MessageType.audio.ordinal())
                { // 语音
                    item = inflater.inflate(
                            R.layout.combo_chatmessage_sendaudio, null, false);
                }
                else
                {
                    // The invite layout is used only when both eventId and description are
                    // non-empty, and isNeedEmit then selects the invite wiring below.
                    if (message.getEventId() != null
                            && !"".equals(message.getEventId())
                            && message.getDescription() != null
                            && !"".equals(message.getDescription()))
                    {
                        item = inflater.inflate(
                                R.layout.combo_chatmessage_sendinvite, null,
                                false);
                        isNeedEmit = true;
                    }
                    else
                    {
                        item = inflater.inflate(
                                R.layout.combo_chatmessage_sendtext, null, false);
                    }
                }

                receiveImgUrl = headUrl;
            }
            else
            {// 用户接收对方信息
                if (type == ConstantUtil.MessageType.photo.ordinal())
                {
                    item = inflater.inflate(
                            R.layout.combo_chatmessage_receiveimg, null, false);
                }
                else if (type == ConstantUtil.MessageType.audio.ordinal())
                { // 语音
                    item = inflater.inflate(
                            R.layout.combo_chatmessage_receiveaudio, null,
                            false);
                }
                else
                {
                    if (message.getEventId() != null
                            && !"".equals(message.getEventId())
                            && message.getDescription() != null
                            && !"".equals(message.getDescription()))
                    {
                        item = inflater.inflate(
                                R.layout.combo_chatmessage_receiveinvite, null,
                                false);
                        isNeedEmit = true;
                    }
                    else
                    {
                        item = inflater.inflate(
                                R.layout.combo_chatmessage_receivetext, null,
                                false);
                    }
                }

                receiveImgUrl = user.getUrl();
            }

            // 时间标签
            View timeLabel = item.findViewById(R.id.combo_chatmessage_timelabel_txt);
            if (type == ConstantUtil.MessageType.text.ordinal())
            {

                TextView content = (TextView) item.findViewById(R.id.combo_chatmessage_txt_message);
                content.setText(Utils.StringToCharSequence(message.getMessage()));

                if (isNeedEmit)
                {
                    // 邀约图片路径
                    String messageRemark = message.getMessageRemark();
                    ImageView photoView = (ImageView) item.findViewById(R.id.chatmessage_layout_photo_xml_pbar_img);
                    if (!"".equals(messageRemark))
                    {
                        photoView.setTag(messageRemark);
                        Utils.loadImage(photoView, messageRemark, false, false);
                    }

                    TextView invitecity = (TextView) item.findViewById(R.id.combo_chatmessage_receivetext_invitecity_txt);
                    invitecity.setText(message.getDescription());

                    // Invite buttons carry {eventId, position}. A tap goes to onClick, which opens
                    // the event, and a long press offers delete.
                    Object[] tags = new Object[] { message.getEventId(),
                            position };
                    View inviteBtn = item.findViewById(R.id.combo_chatmessage_receivetext_invite_btn);
                    inviteBtn.setTag(tags);
                    inviteBtn.setOnClickListener(this);
                    inviteBtn.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            Object[] objs = (Object[]) v.getTag();
                            if (objs != null)
                            { // 保存位置
                                showItemDialog(R.string.option_settings,
                                        R.array.conversation_rightmenu, "",
                                        String.valueOf(objs[1]));
                            }
                            return true;
                        }
                    });
                }
                else
                {
                    // Plain text rows carry their position as the row tag. A long press offers
                    // copy and delete for the body text, and an empty body shows no menu.
                    item.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            String data = String.valueOf(v.getTag());
                            TextView msgBody = (TextView) v.findViewById(R.id.combo_chatmessage_txt_message);
                            String messageBody = msgBody.getText().toString();
                            if (messageBody != null && !"".equals(messageBody))
                            {
                                showItemDialog(R.string.option_settings,
                                        R.array.conversation_rightmenu_for_text,
                                        messageBody, data);
                            }
                            return true;
                        }
                    });
                    item.setTag(position);
                }
            }
            else if (type == ConstantUtil.MessageType.photo.ordinal())
            {
                // State -1 is passed as isDwon, which lets bindPhotoMessage load the image even
                // when the remark contains no "/".
                boolean isDowning = message.getMessageState() == -1 ? true
                        : false;
                bindPhotoMessage(item,
                        message.getMessageRemark(), isDowning, position);
            }
            else if (type == ConstantUtil.MessageType.audio.ordinal())
            {
                TextView duration = (TextView) item.findViewById(R.id.chatmessage_audio_xml_duration);
                duration.setText(Utils.getDuration(message.getDuration()));

                boolean isDowning = message.getMessageState() == -1 ? true
                        : false;
                // True when the message's userId equals its senderUserId; bindAudioMessage
                // receives it as its isReceive argument.
                boolean isSend = message.getUserId() == message.getSenderUserId() ? true
                        : false;
                bindAudioMessage(item, isSend, message.getMessageRemark(),
                        isDowning, position);
            }

            // 用户头像
            ImageView img_icon = (ImageView) item.findViewById(R.id.combo_chatmessage_sendimg_icon_img);
            // onClick reads the sender id from this tag to open that user's profile.
            img_icon.setTag(message.getSenderUserId() + "");
            img_icon.setOnClickListener(this);
            if (receiveImgUrl != null && !"".equals(receiveImgUrl))
            {
                // The avatar is requested at size 100 by swapping "origin" for "100". If the
                // callback delivers null, the default head for gender 1 (female) or for the male
                // is used.
                Bitmap bitmap = ImageLoader.getInstance().loadBitmap(
                        receiveImgUrl.replace(
                                "origin",
                                String.valueOf(100)),
                        new ImageLoader.ImageCallback()
                        {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String url)
                            {
                                if (bitmap == null)
                                {
                                    img_icon.setImageResource(message.getGender() == 1 ? R.drawable.defaulthead_female
                                            : R.drawable.defaulthead_male);
                                }
                                else
                                {
                                    img_icon.setImageBitmap(bitmap);
                                }
                            }
                        }, false);
                if (bitmap != null)
                {
                    img_icon.setImageBitmap(bitmap);
                }
            }
            else
            {
                img_icon.setImageResource(message.getGender() == 1 ? R.drawable.defaulthead_female
                        : R.drawable.defaulthead_male);
            }

            ((TextView) timeLabel).setText(Utils.longTimeToDatetime(message.getChatDatetime()
                    + timeOffset, getString(R.string.room_passedtime_format)));

            View retry = item.findViewById(R.id.chatmessage_layout_retry_xml_btn_retry);
            ChatMessage chatmessage = new ChatMessage(message);
            // The retry button's tag is the record for the row: index 0 is a ChatMessage built
            // from message and index 1 is the row position. updateMessageView, deleteMessage,
            // transactionFinished(int, int, String) and retryMessage all read it in that layout.
            retry.setTag(new Object[] { chatmessage, position });
            // Only messages in state -1 get a visible retry button; the tag is set on every row
            // because delete and update look it up regardless of state.
            if (chatmessage.getMessageState() == -1)
            {
                bindRetryButton(item, chatmessage, position);
            }
            // Adding the row last makes its index equal to the position computed above, after any
            // separator.
            messageContainer.addView(item);
        }
        catch (Exception e)
        {
            // Any failure while building a row closes the activity.
            e.printStackTrace();
            finish();
        }
    }

    public void showMessages(ArrayList<ChatMessage> arrayList)
    {
        hideLoadingView();
        // Handles both a null and an empty list: the rows are cleared and the scroll-to-top bar is
        // hidden.
        if (arrayList == null || arrayList.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            messageContainer.removeAllViews();
            this.findViewById(R.id.conversation_top_xml_layout).setVisibility(
                    View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            this.findViewById(R.id.conversation_top_xml_layout).setVisibility(
                    View.VISIBLE);
            messageContainer.removeAllViews();
            // Each page is rebuilt from scratch, so the date memory is cleared and the page starts
            // with its own separator.
            lastYear = 0;
            lastMonth = 0;
            lastDay = 0;

            // 逐条添加消息视图
            ChatMessage message;
            for (int index = 0; index < arrayList.size(); index++)
            {
                message = arrayList.get(index);
                addMessageView(message);
            }

            // After a delete, scrollPosition holds the deleted row's index, so the view is not
            // moved back to the top.
            if (scrollPosition == 0)
            {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * 加载当前页的聊天记录
     *
     */
    class HomeChatNewMessageTask extends
            AsyncTask<String, Void, ArrayList<ChatMessage>>
    {

        private Context context;

        public HomeChatNewMessageTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected ArrayList<ChatMessage> doInBackground(String... params)
        {
            // For example, pageIndex 2 reads from offset 50, with 25 as the page length.
            long offset = pageIndex * 25L;
            return new ChatMessageDao().getHistoryByUserId(Long.valueOf(params[0]), Long.valueOf(params[1]), -1, 0, offset, 25, Long.MAX_VALUE);
        }

        @Override
        public void onPostExecute(ArrayList<ChatMessage> arrayList)
        {
            // The list is dropped if the activity is already finishing when the background read
            // completes.
            if (ChatHistoryActivity.this != null
                    && !ChatHistoryActivity.this.isFinishing())
            {
                showMessages(arrayList);
            }
        }
    }

    /**
     * 创建窗口时调用
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.conversation_main,
                R.string.title_activitylabel_conversationfratory,
                AbstractCommonActivity.TitleBtnEnum.Show_left,
                R.drawable.back_btn, -1);

        // 当前登录用户
        user = DouDouYouApp.getInstance().getCurrentProfile().getUser();

        // The intent extras must carry "HEADURL" and "USERID", and the logged-in user's id becomes
        // selfUserId.
        Bundle bundle = this.getIntent().getExtras();
        selfUserId = user.getId();
        headUrl = bundle.getString("HEADURL");
        peerUserId = bundle.getLong("USERID");

        dataStore = DataStoreProcess.getDataStoreInstance();
        // The count comes from the size of the full stored history. For example, 51 messages give
        // pageCount 51/25 + 1 = 3.
        totalMessages = dataStore.findHistoryByUserId(selfUserId, peerUserId, 0).size();
        pageCount = totalMessages % 25L == 0 ? totalMessages
                / 25L
                : totalMessages / 25L + 1;

        // 同步系统时间
        SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
        // Without system settings the offset is 0, and dates are shown as stored.
        timeOffset = settings == null ? 0 : settings.getDatetime();

        initViews();
        loadPage();
    }

    /**
     * 关闭窗口时调用
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onResume, which uses the same simple class name.
        DouDouYouApp.getInstance().removeCurrentActivity(ChatHistoryActivity.class.getSimpleName());
        if (messageContainer != null)
        {
            messageContainer.removeAllViews();
        }

        // 释放缓存空间
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Gives the same result as the back button in onClick, then still passes the key on to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // 停止当前播放语音
            stopPlayback();

            Bundle bundle = new Bundle();
            bundle.putBoolean("key_type", hasChanged);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 恢复窗口时调用
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers this screen with the application under its simple class name each time it
        // comes to the front.
        DouDouYouApp.getInstance().registerCurrentActivity(ChatHistoryActivity.class.getSimpleName(), this);
    }
}
