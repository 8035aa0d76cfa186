/*
 * Static helpers shared by the app's screens: they size a SurfaceView and prepare a MediaPlayer
 * for playback, Base64-encode a media file, build request URLs and network configs, parse server
 * error JSON, and check the current user's profile. Most methods read shared state from the
 * DouDouYouApp singleton, such as the current profile, server URL and record quality, so it must
 * hold a profile before the profile-based helpers are called. The string helpers chain together:
 * getBottomFemaleGuestToast calls replaceString, which loads a resource through getStringFromR and
 * fills it with String.format.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.internet.InternetConfig;
import com.google.gson.Gson;
import com.fenvovel.demo.utils.DisplayUtil;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ErrorMsg;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoUtils
{
    /**
     * Upper bound on stage seats; it clamps the female guest count and is also the second format
     * argument of the on-stage toast.
     */
    public static final int TOTAL_POS_ON_STAGE = 8;

    public static void setSurfaceview2ScreenWidthSquare(Activity av, SurfaceView mSvDyRecordPlay)
    {
        DisplayMetrics dm = new DisplayMetrics();
        av.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The cast requires the surface to sit directly in a RelativeLayout, otherwise a
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams paramsSvDyRecordPlay =
                        (RelativeLayout.LayoutParams) mSvDyRecordPlay.getLayoutParams();
        
        // The side length is the screen width, so the surface becomes a square as wide as the
        // screen.
        int size_video_display = DisplayUtil.getScreenMetrics(DouDouYouApp.getInstance()).x;
        paramsSvDyRecordPlay.width = size_video_display;
        paramsSvDyRecordPlay.height = size_video_display;
        mSvDyRecordPlay.setLayoutParams(paramsSvDyRecordPlay);
    }

    public static void prepare(MediaPlayer mediaPlayer, String filePath, SurfaceView mSvDyRecordPlay)
    {
        try
        {
            // Reset first so a player in any earlier state can be reused, then the file and
            // surface are bound and prepare runs synchronously, leaving the player paused at
            // position 0.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setDisplay(mSvDyRecordPlay.getHolder());
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns its Base64 text, or null if the
     * file does not exist or reading fails; the bytes and the text are held at once, roughly 2.3
     * times the file size, since Base64 adds a third.
     */
    public static String encodeMeidaData(String filePath)
    {
        String midiaData = null;
        File file = new File(filePath);
        if (file.exists())
        {
            FileInputStream fin = null;
            try
            {
                fin = new FileInputStream(file.getAbsolutePath());
                ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int count = -1;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
                // nothing.
                while ((count = fin.read(buff)) >= 0)
                {
                    dataOut.write(buff, 0, count);
                }
                midiaData = Base64.encode(dataOut.toByteArray());
                dataOut.close();
                fin.close();
            }
            catch (OutOfMemoryError e)
            {
                // lower the recording quality so the next recording is smaller
                DouDouYouApp.getInstance().setRecordVideoQuality(
                                DouDouYouApp.getInstance().getRecordVideoQuality() - 1);
                // Requests a collection to release the partly filled buffers; midiaData stays null
                // and is returned as such.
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
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the stream when an exception skipped the close in the try block; closing
                // again after success is harmless.
                if (fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        return midiaData;
    }
    
    //get the format record video time for unified display style
    public static String getFormatRecordingTime(int currentRecordTimeSecond, int timeSecond)
    {
        StringBuilder format = new StringBuilder();
        format.append("00:");
        // Remaining seconds clamped at 0: current 7 and total 15 give 8, shown as "00:08"; current
        // 20 gives "00:00". Minutes are always "00", so 75 remaining would be shown as "00:75".
        int offset_time = timeSecond - currentRecordTimeSecond;
        offset_time = offset_time < 0 ? 0 : offset_time;
        if (offset_time < 10)
        {
            format.append("0");
        }
        format.append(offset_time);
        return format.toString();
    }

    public static DisplayMetrics getScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // Uses the application context, so no Activity is needed to read the default display's
        // metrics.
        WindowManager wm = (WindowManager) DouDouYouApp.getInstance().getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean isUserPassAuthorization()
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        User user = profile.getUser();
        int authorizationStatus = user.getIsLoveFateAuthenticate();
        // Only status 1 counts as authorized; every other value returns false.
        if (authorizationStatus == 1)
        {
            return true;
        }

        return false;
    }

    public static boolean isUserUploadHeadIcon()
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        User user = profile.getUser();
        // Any non-empty url counts as an uploaded icon; otherwise an audit photo status of 1 also
        // counts.
        if (!"".equals(user.getUrl()))
        {
            return true;
        }
        else if (user.getAuditPhotoStatus() == 1)
        {
            return true;
        }
        return false;
    }
    
    public static View activityToView(String id, LocalActivityManager activityManager, Intent intent)
    {
        View view = null;
        // Starts or resumes the activity registered under id in the manager and embeds its decor
        // view; null is returned when no window comes back.
        Window subActivity = activityManager.startActivity(id, intent);
        if(subActivity!=null)
        {
            view = subActivity.getDecorView();
        }

        if (view != null)
        {
            // The decor view is cast to ViewGroup, and FOCUS_AFTER_DESCENDANTS lets the embedded
            // activity's child views take focus before the container.
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        return view;
    }
    
    public static void recyleImageViewBgResource(View imgView)
    {
        if (imgView != null)
        {
            // Both calls together drop the background; resource 0 means no background.
            imgView.setBackgroundDrawable(null);
            imgView.setBackgroundResource(0);
        }
    }
    
    public static InternetConfig getNetConfig(boolean hadContent, int key)
    {
        InternetConfig config = new InternetConfig();
        // Every config is UTF-8 and HTTPS; only the content flag and key differ between callers
        // and are passed through unchanged.
        config.setCharset("utf-8");
        config.setHttps(true);
        config.setHadContent(hadContent);
        config.setKey(key);
        return config;
    }
    
    public static String getFinalUrl(String path, String url)
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        StringBuffer final_url = new StringBuffer();
        // Result is server URL + path + url + "?session=" + token, e.g. S, "p/", "r" and token T
        // give "Sp/r?session=T".
        final_url.append(DouDouYouApp.getInstance().getServerUrl())
                .append(path)
                .append(url)
                .append("?session=")
                .append(profile.getSessionToken());

        return final_url.toString();
    
    }
    
    public static ErrorMsg parseErrorMsg(String msg)
    {
        ErrorMsg errorMsg = null;
        Ioc.getIoc().getLogger().d("error message: " + msg);
        // Every "@ becomes ", so keys such as "@code" are read as "code": {"error":{"@code":5}}
        // becomes {"error":{"code":5}} before Gson maps it to ErrorMsg.
        String strResult = msg.replace("\"@", "\"");
        try
        {
            JSONObject jsonObj = new JSONObject(strResult);
            JSONObject data = (JSONObject) jsonObj.get("error");
            errorMsg = new Gson().fromJson(data.toString(), ErrorMsg.class);
        }
        catch (JSONException e)
        {
        }
        return errorMsg;
    }
    
    public static String getBottomFemaleGuestToast(Room room)
    {
        int onStageFemaleGuestNum = room.getApplicantFemaleSize();
        // Clamps the count to 0..8, e.g. 11 becomes 8 and -2 becomes 0.
        onStageFemaleGuestNum = onStageFemaleGuestNum > TOTAL_POS_ON_STAGE ? TOTAL_POS_ON_STAGE : onStageFemaleGuestNum;
        onStageFemaleGuestNum = onStageFemaleGuestNum < 0 ? 0 : onStageFemaleGuestNum;
       
        // The count is wrapped in red font markup, so the returned text contains HTML tags.
        String RedColorFemaleGustNum = "<font color='#ff0000'>" + onStageFemaleGuestNum + "</font>";
        // Format arguments are the red count first and TOTAL_POS_ON_STAGE second.
        String bottomFemaleToast = AppInfoUtils.replaceString(DouDouYouApp.getInstance(), R.string.v462_on_stage_female_guest_num, RedColorFemaleGustNum, TOTAL_POS_ON_STAGE);
        return bottomFemaleToast;
    
    }
    
    public static void requestFocus(View view)
    {
        // Focusable flags are set first because requestFocus has no effect on a view that is not
        // focusable.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    public static String replaceString(Context ctx, int id, Object... args)
    {
        String src = getStringFromR(ctx, id);
        // Uses the default locale; a format string expecting more arguments than given throws.
        return String.format(src, args);
    }

    public static String getStringFromR(Context ctx, int id)
    {
        // With a null context the literal text "null" is returned, which replaceString then
        // formats.
        if (ctx == null)
        {
            return "null";
        }
        return ctx.getResources().getString(id);
    }
    
    /**
     * Get the version of app
     * 
     * @param context
     * @return Version, if can't get the version, will return an empty string
     */
    public static String getAppVersionName(Context context)
    {
        String version = "";
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            // A null or empty versionName yields ""; on any exception the initial "" is returned.
            if (version == null || version.length() <= 0)
            {
                return "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Opens the screen cls with the extras.
     */
    public static void startActivity(Activity activity, Bundle extras, Class<?> cls)
    {
        Intent intent = new Intent(activity, cls);
        // Extras are copied only when present; null starts the screen with none.
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
