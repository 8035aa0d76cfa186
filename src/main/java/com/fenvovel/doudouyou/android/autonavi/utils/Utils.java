package com.fenvovel.doudouyou.android.autonavi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.CropImageActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserProfileActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Citys;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.SensitiveWord;
import com.fenvovel.doudouyou.android.autonavi.utility.SensitiveWords;
import com.fenvovel.doudouyou.android.autonavi.utility.Token;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: network state, toasts, dp/px, dates, text with
 * expressions and flags, images, validation, WeChat sharing.
 */
public class Utils {

	/** Folder of downloaded chat and stage media; names are the lower-cased url without '/'. */
	private static final String MEDIA_DIR = "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/media/";
	/** The camera and crop screens write the picture here. */
	private static final String TEMP_IMAGE = "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";

	/** Flags in text are "(mark<drawable id>)"; expressions are "[name]" (ddy) or an emoji character. */
	private static final Pattern TOKEN = Pattern.compile("\\(mark(\\d+)\\)|\\[[a-z]+\\]|[\\x{1F600}-\\x{1F6FF}]");

	/** Template names (temp_msg_type_*) of the novelty types, indexed by type. */
	private static final String[] TEMPLATES = new String[47];
	static {
		String[] t = { "4create_photo", "5create_emotion", "7create_footprint", "8comment_photo", "9comment_emotion",
				"10comment_luck", "11revert_photo_comment", "12revert_emotion_comment", "13favorite_user",
				"17favorite_photo", "18create_system_msg", "19revert_feedback", "20favorite_emotion",
				"22revert_leaveword", "24create_leaveword", "25comment_leaveword", "29transmit_photo",
				"30transmit_emotion", "35add_renqi", "36invite", "37apply_luck", "38luck_success",
				"39guess_favorite", "40create_video", "41comment_video", "42transmit_video", "43favorite_video",
				"44revert_video_comment", "45create_group", "46invite_goup_luck" };
		for (String s : t) {
			int i = s.charAt(1) > '9' ? 1 : 2;
			TEMPLATES[Integer.parseInt(s.substring(0, i))] = "temp_msg_type_" + s.substring(i);
		}
	}

	private static List<String> expDDYArray, expArray;
	private static Map<String, Integer> expDDYMap, expMap;
	private static Map<String, String> expMapUTF32;

	private static DouDouYouApp app() {
		return DouDouYouApp.getInstance();
	}

	/** The string resource of that name, or "" when there is none. */
	private static String res(String name) {
		int id = app().getResources().getIdentifier(name, "string", app().getPackageName());
		return id == 0 ? "" : app().getString(id);
	}

	/** "(mark<id>)" of the drawable of that name, or "" when there is none. */
	private static String mark(String drawableName) {
		int id = app().getResources().getIdentifier(drawableName, "drawable", app().getPackageName());
		return id == 0 ? "" : "(mark" + id + ")";
	}

	// ---------------------------------------------------------------- network

	public static boolean checkNetWorkState() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Whether GPS or network locating is switched on. */
	public static boolean getGPSStatus() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** The first IPv4 address of this device that is not loopback, or null. */
	public static String getHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** False when the server's latest device of this account is another device. */
	public static boolean checkDeviceAvailability(String latestDeviceId) {
		return latestDeviceId == null || "".equals(latestDeviceId)
				|| latestDeviceId.equals(ShareStoreProcess.getInstance().getCommonDataByKey("key_deviceid"));
	}

	/** A stored profile was loaded again (new process): the chat service is started for it once more. */
	public static void reSignin() {
		if (app().getService() == null) {
			app().bindServer();
		}
	}

	// ---------------------------------------------------------------- toasts, screens

	/** gravity -1 keeps the default place. */
	public static void showToast(Context context, String msg, int duration, int gravity) {
		Toast toast = Toast.makeText(context, msg, duration);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}

	public static void showToast(Context context, int resId, int duration, int gravity) {
		showToast(context, context.getString(resId), duration, gravity);
	}

	/** A long centred toast with an optional title line above the message. */
	public static void showPopToast(Context context, String title, String msg) {
		showToast(context, title == null || "".equals(title) ? msg : title + "\n" + msg, Toast.LENGTH_LONG, Gravity.CENTER);
	}

	/** Opens url in the web page screen; title null shows the page's own title. */
	public static void showWebView(Context context, String title, String url, int type) {
		Intent intent = new Intent().setClassName(context, "com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity");
		intent.putExtra("key_url", url);
		intent.putExtra("key_name", title);
		intent.putExtra("key_type", type);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The crop screen returns 20004 and leaves the picture in the temp image file. */
	public static void selectFromAlbumWithCrop(Activity activity, File tempFile, CropImageActivity.CropType type,
			boolean fromDialog, int jumpTo) {
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra("key_type", type.ordinal());
		intent.putExtra("key_from", fromDialog);
		intent.putExtra("key_jumpto", jumpTo);
		activity.startActivityForResult(intent, 20004);
	}

	/** Shrinks the camera picture in the temp image file to the screen width, upright, as JPEG 80. */
	public static void saveBitmpaFromCamera(Activity activity) {
		String path = Environment.getExternalStorageDirectory() + TEMP_IMAGE;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = computeSampleSize(opts, app().getScreenWidth());
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(path, opts);
			if (bmp == null) {
				return;
			}
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			int degree = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
			if (degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			}
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	// ---------------------------------------------------------------- sizes, images

	public static int dip2px(float dp) {
		return (int) (dp * app().getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Power-of-two sample size that brings the longer side down to maxSize or less. */
	public static int computeSampleSize(BitmapFactory.Options options, int maxSize) {
		int longer = Math.max(options.outWidth, options.outHeight);
		int size = 1;
		while (maxSize > 0 && longer / (size * 2) >= maxSize) {
			size *= 2;
		}
		return size;
	}

	/** The bitmap scaled to the screen width, keeping its proportions. */
	public static Bitmap getScaleBitmap(Bitmap bitmap) {
		int width = app().getScreenWidth();
		int height = bitmap.getHeight() * width / Math.max(bitmap.getWidth(), 1);
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}

	/** A round picture of the given diameter cut from the middle of the bitmap. */
	public static Bitmap getCircileBitmap(Bitmap bitmap, int diameter) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		Bitmap scaled = Bitmap.createScaledBitmap(square, diameter, diameter, true);
		Bitmap out = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		return out;
	}

	/**
	 * Loads the picture at url into the view; size replaces "origin" in the url (0 keeps it).
	 * The picture gets rounded corners or is cut round when asked.
	 */
	public static void loadImage(final ImageView view, String url, int size, final boolean roundCorner, final boolean circle) {
		if (url == null || "".equals(url)) {
			return;
		}
		final String target = size > 0 ? url.replace("origin", String.valueOf(size)) : url;
		view.setTag(target);
		Bitmap bmp = ImageLoader.getInstance().loadBitmap(target, new ImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null && target.equals(view.getTag())) {
					view.setImageBitmap(shape(imageBitmap, roundCorner, circle));
				}
			}
		}, false);
		if (bmp != null) {
			view.setImageBitmap(shape(bmp, roundCorner, circle));
		}
	}

	public static void loadImage(ImageView view, String url, boolean roundCorner, boolean circle) {
		loadImage(view, url, 0, roundCorner, circle);
	}

	private static Bitmap shape(Bitmap bmp, boolean roundCorner, boolean circle) {
		if (circle) {
			return getCircileBitmap(bmp, Math.min(bmp.getWidth(), bmp.getHeight()));
		}
		if (!roundCorner) {
			return bmp;
		}
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float r = dip2px(6);
		new Canvas(out).drawRoundRect(new android.graphics.RectF(0, 0, bmp.getWidth(), bmp.getHeight()), r, r, paint);
		return out;
	}

	/** Fetches the picture into the image cache ahead of a share. */
	public static void loadImageFromUrl(String url) {
		if (url != null && !"".equals(url)) {
			ImageLoader.getInstance().loadBitmapForWX(url, new ImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				}
			}, false);
		}
	}

	/** The share-size picture of an image url ("origin" is the full-size folder). */
	public static String getDestUrl(String url) {
		return url == null ? "" : url.replace("origin", "200");
	}

	/** Local file of a downloaded medium. */
	public static String getMediaSDpath(String url) {
		return Environment.getExternalStorageDirectory() + MEDIA_DIR + url.toLowerCase().replaceAll("/", "");
	}

	// ---------------------------------------------------------------- dates

	public static String longTimeToDatetime(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	/** "n seconds/minutes/hours/days ago". */
	public static String TimeToShow(long time) {
		long sec = Math.max(0, (System.currentTimeMillis() - time) / 1000);
		if (sec < 60) {
			return sec + app().getString(R.string.home_time_secondago);
		} else if (sec < 3600) {
			return sec / 60 + app().getString(R.string.home_time_minuteago);
		} else if (sec < 86400) {
			return sec / 3600 + app().getString(R.string.home_time_hourago);
		}
		return sec / 86400 + app().getString(R.string.home_time_dayago);
	}

	/** Today, tomorrow, yesterday, or the month and day. */
	public static String getDayAway(long time) {
		long now = System.currentTimeMillis(), day = 86400000L;
		if (isSameDay(time, now)) {
			return res("date_today");
		} else if (isSameDay(time, now + day)) {
			return res("date_tomorrow");
		} else if (isSameDay(time, now - day)) {
			return res("date_yesterday");
		}
		return longTimeToDatetime(time, res("date_format_month_day"));
	}

	public static boolean isSameDay(long time1, long time2) {
		return longTimeToDatetime(time1, "yyyyMMdd").equals(longTimeToDatetime(time2, "yyyyMMdd"));
	}

	/** Whether a stored System.currentTimeMillis() string is of today; empty or bad text is not. */
	public static boolean isSameDay(String millis) {
		try {
			return isSameDay(Long.parseLong(millis), System.currentTimeMillis());
		} catch (Exception e) {
			return false;
		}
	}

	/** Age in whole years from a "yyyy-MM-dd" birthday; 0 when there is none. */
	public static int getAge(String birthday) {
		try {
			String[] parts = birthday.split("-");
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]), day = Integer.parseInt(parts[2]);
			if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DATE) < day)) {
				age--;
			}
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** A login within the last hour is shown green, an older one grey. */
	public static ColorStateList getTimeColor(long loginTime) {
		return ColorStateList.valueOf(System.currentTimeMillis() - loginTime < 3600000L ? 0xFF6EB43F : 0xFF969696);
	}

	/** Opening font tag in the colour of getTimeColor; the caller closes it. */
	public static String getLoginTimeColor(long loginTime) {
		return String.format("<font color=\"#%06X\">", getTimeColor(loginTime).getDefaultColor() & 0xFFFFFF);
	}

	public static boolean isTokenExpire(Token token) {
		return token == null || token.getTokenUpdateTime() + token.getTokenExpire() * 1000 < System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- text

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String trimString(String s) {
		return s == null ? "" : s.trim();
	}

	public static String nullToString(String s) {
		return s == null ? "" : s;
	}

	public static String toInteger(double value) {
		return String.valueOf((long) value);
	}

	public static String getScoreString(int resId, int score) {
		return MessageFormat.format(app().getString(resId), String.valueOf(score));
	}

	/** Nickname in the VIP colour, as HTML. */
	public static String getVipNameColor(String name) {
		return "<font color=\"#FF4E00\">" + name + "</font>";
	}

	/**
	 * A link that StringToCharSequence(CharSequence, Context) makes clickable: urlType "0" opens
	 * the profile of user id; EnumUrl.UrlOther hands id to the screen's IUrlOnclick.
	 */
	public static String scrapeHref(String urlType, String id, int screenType, String text) {
		return "<a href=\"" + urlType + "," + id + "," + screenType + "\">" + text + "</a>";
	}

	/** Template of a novelty type with {sender}, {receiver} and {owner}; "" for other types. */
	public static String getMessageTemplate(int type) {
		return type >= 0 && type < TEMPLATES.length && TEMPLATES[type] != null ? res(TEMPLATES[type]) : "";
	}

	/** The base of WeChat's web API: the app's setting "wx_api_url" (common_info, as server_url), else WeChat's address. */
	public static String weChatApi() {
		return apiBase("wx_api_url", "https://api.weixin.qq.com");
	}

	/** The base of Renren's web API: the app's setting "renren_api_url", else Renren's address. */
	public static String renrenApi() {
		return apiBase("renren_api_url", "https://graph.renren.com");
	}

	private static String apiBase(String key, String vendor) {
		String base = ShareStoreProcess.getInstance().getCommonDataByKey(key);
		return base == null || "".equals(base) ? vendor : base;
	}

	/** The client a post was made from (clientType: 5 is android). */
	public static String getPlatformType(int fromClient) {
		String[] names = { "from_admin", "from_web", "from_iphone", "from_symbian", "from_winphone", "from_android" };
		return fromClient >= 0 && fromClient < names.length ? res(names[fromClient]) : "";
	}

	public static String getConstellation(int constellation) {
		return constellation > 0 && constellation <= 13 ? res("constellation_type_" + constellation) : "";
	}

	/** Education 1 is "not set". */
	public static String getEducational(int education) {
		return education >= 2 && education <= 8 ? res("education_level_" + education) : "";
	}

	public static String getIncoming(int income) {
		return income >= 1 && income <= 4 ? res("incoming_level" + income) : "";
	}

	public static String getWealth(int wealth) {
		return wealth >= 1 && wealth <= 3 ? res("wealth_level" + wealth) : "";
	}

	public static String getHeight(int height) {
		return height > 0 ? height + "cm" : "";
	}

	/** Kilometres under 1 are shown in metres. */
	public static String getDistance(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
	}

	/** The interest level as a number; limited to 0-100 (percent) when asked. */
	public static String getInterestingLevel(int level, boolean limit) {
		return String.valueOf(limit ? Math.max(0, Math.min(100, level)) : level);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null && p.length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(p);
			}
		}
		return sb.toString();
	}

	/** "age height constellation city", leaving out what is unknown (height -1, location null). */
	public static String getUserAgeDescription(String birthday, int height, int constellation, Location location) {
		return join(getAge(birthday) + app().getString(R.string.age_unit), getHeight(height), getConstellation(constellation),
				location == null ? "" : location.getCity());
	}

	public static CharSequence getUserDescription(long score, String birthday, int constellation) {
		return join(getAge(birthday) + app().getString(R.string.age_unit), getConstellation(constellation));
	}

	public static String getUserEducationDescription(String education, String college) {
		return join(education, college);
	}

	public static String getUserWorkDescription(String work, String company) {
		return join(work, company);
	}

	public static String getUserIncoming(String income, String wealth) {
		return join(income, wealth);
	}

	/** Duration in whole seconds, at least 1. */
	public static String getDuration(Object duration) {
		try {
			return String.valueOf(Math.max(1, Math.round(Float.parseFloat(String.valueOf(duration)))));
		} catch (Exception e) {
			return "1";
		}
	}

	/** Audio bubble width: minWidth for 1 s, one step more per second up to 60 s. */
	public static int getDurationViewWidth(Object duration, int minWidth, int step) {
		return minWidth + step * (Math.min(60, Integer.parseInt(getDuration(duration))) - 1);
	}

	/** The remark the user gave to userId, or null. */
	public static String getNoteValue(String userId) {
		Profile profile = app().getCurrentProfile();
		return profile == null || profile.getNotes() == null ? null : profile.getNotes().getNoteValue(userId);
	}

	public static String getFriendImpressionUrl(String from) {
		Profile profile = app().getCurrentProfile();
		String url = profile == null ? null : profile.getFriendImpressionUrl();
		return url == null ? "" : url + (url.contains("?") ? "&" : "?") + "ddy_from=" + from;
	}

	public static boolean containSensitiveWord(String text) {
		SensitiveWords words = app().getSensitiveWords();
		if (text != null && words != null && words.getSensitiveWords() != null) {
			for (SensitiveWord word : words.getSensitiveWords()) {
				if (word.getWord() != null && word.getWord().length() > 0 && text.contains(word.getWord())) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- validation

	public static boolean isLetterNumberAndUnderline(String s) {
		return s != null && s.matches("[A-Za-z0-9_]+");
	}

	public static boolean isContainsChinese(String s) {
		return s != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find();
	}

	public static boolean isValidateNickname(String s) {
		return s != null && s.matches("[\u4e00-\u9fa5A-Za-z0-9_]+");
	}

	public static boolean isValidateEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+");
	}

	/** A DDY number is 5 to 10 digits. */
	public static boolean isDDYNo(String s) {
		return s != null && s.matches("\\d{5,10}");
	}

	/** Mainland numbers (dial code empty or 86) are 11 digits from 13..19; others 5 to 15 digits. */
	public static boolean isMobileNO(String dialCode, String phone) {
		if (phone == null) {
			return false;
		}
		String code = dialCode == null ? "" : dialCode.replace("+", "");
		return "".equals(code) || "86".equals(code) ? phone.matches("1[3-9]\\d{9}") : phone.matches("\\d{5,15}");
	}

	/** User password for the chat server (loginType 0/4): Base64 of the MD5 of its UTF-8 bytes. */
	public static String encoderByMd5(String str) {
		try {
			return Base64.encode(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- places

	/** City name without the "市" suffix. */
	public static String formatCity(String city) {
		return city == null ? "" : city.trim().replaceAll("市$", "");
	}

	/** Province name without "省", "市", "自治区" or "特别行政区". */
	public static String formatProvince(String province) {
		return province == null ? "" : province.trim().replaceAll("(省|市|壮族自治区|回族自治区|维吾尔自治区|自治区|特别行政区)$", "");
	}

	/** Province and city, or just the city of a municipality. */
	public static String getDuchyCity(Location location) {
		if (location == null) {
			return "";
		}
		String state = location.getState() == null ? "" : location.getState();
		String city = location.getCity() == null ? "" : location.getCity();
		return formatProvince(state).equals(formatCity(city)) ? city : state + city;
	}

	/** The country of the located address (else of the phone) from the country list, or null. */
	public static HashMap<String, Object> getCurrentCountry() {
		Address address = app().getAddress();
		String code = address != null && address.getCountryCode() != null ? address.getCountryCode() : Locale.getDefault().getCountry();
		for (HashMap<String, Object> item : app().getAllCountry()) {
			if (code.equalsIgnoreCase(String.valueOf(item.get("Key_Code")))) {
				return item;
			}
		}
		return null;
	}

	/** Reverse geocoding through the platform geocoder; null when it finds nothing. */
	public static Address getDetailAddressFromGoogle(double lat, double lon) {
		try {
			List<Address> list = new Geocoder(app(), Locale.getDefault()).getFromLocation(lat, lon, 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/** WGS-84 (GPS) to the GCJ-02 coordinates of the maps, {latitude, longitude}. */
	public static double[] wgtochinaDouble(double lat, double lon) {
		double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI, magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	/**
	 * Fills the app's applyable area list from the city list: the user's own city first, then
	 * the capital of the user's province, then the areas holding the province, then the nation.
	 */
	public static void getApplyableCity(Citys cs) {
		ArrayList<City> listCity = new ArrayList<City>(), listProv = new ArrayList<City>(), listNation = new ArrayList<City>();
		Location local = app().getCurrentProfile().getUser().getLocation();
		String localPro = local == null ? "" : formatProvince(local.getState());
		String localCity = local == null ? "" : formatCity(local.getCity());
		for (City city : cs.getCity()) {
			if (city.getCityType() == City.CITY_TYPE.NATION.ordinal()) {
				listNation.add(city);
			} else if (city.getCityType() == City.CITY_TYPE.AREA.ordinal()) {
				for (String prov : city.getArea().split(",")) {
					if (formatProvince(prov).equals(localPro) || formatProvince(prov).equals(localCity)) {
						listProv.add(city);
						break;
					}
				}
			} else if (!"".equals(localCity) && formatCity(city.getName()).equals(localCity)) {
				listCity.add(0, city);
			} else if (!"".equals(localPro) && formatProvince(city.getProvinceName()).equals(localPro) && city.getIsProviceCapital() == 1) {
				listCity.add(city);
			}
		}
		ArrayList<City> applyList = app().getApplyableAreaList();
		applyList.clear();
		applyList.addAll(listCity);
		applyList.addAll(listProv);
		applyList.addAll(listNation);
	}

	/** Whether the room's city is one the user may apply in (getApplyableCity). */
	public static boolean canApply(Room room) {
		if (room != null && room.getCity() != null) {
			for (City city : app().getApplyableAreaList()) {
				if (city.getCityId() == room.getCity().getCityId()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The phone's contacts as [{"name":…,"phones":[…]}] for the address-book match. */
	public static JSONArray getContacts() {
		LinkedHashMap<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();
		Cursor c = null;
		try {
			c = app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				JSONObject contact = contacts.get(c.getString(0));
				if (contact == null) {
					contact = new JSONObject().put("name", c.getString(1)).put("phones", new JSONArray());
					contacts.put(c.getString(0), contact);
				}
				contact.getJSONArray("phones").put(c.getString(2).replaceAll("[^+\\d]", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new JSONArray(contacts.values());
	}

	// ---------------------------------------------------------------- flags and expressions

	/** Popularity hearts (v468_icon_a1..a9) for a favorer grade; "" under grade 1. */
	public static String getFavorerFlag(int grade, ConstantUtil.FlagSize size) {
		return grade >= 1 ? mark("v468_icon_a" + Math.min(grade, 9)) : "";
	}

	/** The flag of a favorer value: grade 1 from 400, one grade more each time the value doubles. */
	public static String getFavorerFlag(long value, boolean small) {
		int grade = 0;
		for (long v = value; v >= 400; v /= 2) {
			grade++;
		}
		return getFavorerFlag(grade, small ? ConstantUtil.FlagSize.middle : ConstantUtil.FlagSize.large);
	}

	public static void setFavorerFlag(View view, long value) {
		String flag = getFavorerFlag(value, true);
		view.setVisibility(flag.length() > 0 ? View.VISIBLE : View.GONE);
		if (view instanceof TextView) {
			((TextView) view).setText(StringToCharSequence(flag, view.getContext()));
		}
	}

	/** Consumption flag (v468_icon_b1..b6). */
	public static String getRicherFlag(int consumptionGrade) {
		return consumptionGrade >= 1 ? mark("v468_icon_b" + Math.min(consumptionGrade, 6)) : "";
	}

	/** Host flag (v468_icon_c1..c6) of a moderator's experience. */
	public static String getHostFlag(long exp) {
		long[] levels = { 1, 100, 500, 2000, 10000, 50000 };
		int level = 0;
		while (level < levels.length && exp >= levels[level]) {
			level++;
		}
		return level > 0 ? mark("v468_icon_c" + level) : "";
	}

	private static synchronized void loadExpressions() {
		if (expDDYArray != null) {
			return;
		}
		expDDYArray = new ArrayList<String>();
		expArray = new ArrayList<String>();
		expDDYMap = new HashMap<String, Integer>();
		expMap = new HashMap<String, Integer>();
		expMapUTF32 = new HashMap<String, String>();
		ArrayList<String> names = new ArrayList<String>();
		for (Field f : R.drawable.class.getFields()) {
			names.add(f.getName());
		}
		Collections.sort(names);
		int cp = 0x1F600;
		for (String name : names) {
			int id = app().getResources().getIdentifier(name, "drawable", app().getPackageName());
			if (name.matches("v433_expression_\\d+[a-z]+")) {
				String key = "[" + name.replaceAll("v433_expression_\\d+", "") + "]";
				expDDYArray.add(key);
				expDDYMap.put(key, id);
			} else if (name.matches("smiles_\\d+_\\d+")) {
				String key = new String(Character.toChars(cp));
				expArray.add(key);
				expMapUTF32.put(key, Integer.toHexString(cp++));
				expMap.put(expMapUTF32.get(key), id);
			}
		}
	}

	/** Keys of the ddy expressions, in page order. */
	public static List<String> getExpDDYArray() {
		loadExpressions();
		return expDDYArray;
	}

	/** ddy key to its drawable. */
	public static Map<String, Integer> getExpDDYMap() {
		loadExpressions();
		return expDDYMap;
	}

	/** Emoji characters, in page order. */
	public static List<String> getExpArray() {
		loadExpressions();
		return expArray;
	}

	/** Emoji character to its code point in hex. */
	public static Map<String, String> getExpMapUTF32() {
		loadExpressions();
		return expMapUTF32;
	}

	/** Code point in hex to the emoji drawable. */
	public static Map<String, Integer> getExpMap() {
		loadExpressions();
		return expMap;
	}

	/** Puts the pictures of flags and expressions on their text. */
	private static void addImageSpans(Context context, Spannable text) {
		loadExpressions();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			Integer id = m.group(1) != null ? Integer.valueOf(m.group(1))
					: m.group().startsWith("[") ? expDDYMap.get(m.group()) : expMap.get(expMapUTF32.get(m.group()));
			if (id == null || id == 0) {
				continue;
			}
			try {
				Drawable d = context.getResources().getDrawable(id);
				int side = dip2px(20);
				d.setBounds(0, 0, m.group(1) != null ? d.getIntrinsicWidth() : side, m.group(1) != null ? d.getIntrinsicHeight() : side);
				text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// not a drawable of this app: the text stays
			}
		}
	}

	/** Text with the pictures of its flags and expressions. */
	public static CharSequence StringToCharSequence(String text) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		addImageSpans(app(), s);
		return s;
	}

	/**
	 * Rendered HTML (Html.fromHtml) with pictures; the links made by scrapeHref open a profile or
	 * go to the context's IUrlOnclick.
	 */
	public static CharSequence StringToCharSequence(CharSequence text, final Context context) {
		SpannableStringBuilder s = new SpannableStringBuilder(text == null ? "" : text);
		for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
			final String[] href = span.getURL().split(",");
			int start = s.getSpanStart(span), end = s.getSpanEnd(span);
			s.removeSpan(span);
			if (href.length < 2) {
				continue;
			}
			s.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					if (String.valueOf(MyURLSpan.EnumUrl.UrlOther.ordinal()).equals(href[0])) {
						if (context instanceof MyURLSpan.IUrlOnclick) {
							((MyURLSpan.IUrlOnclick) context).displayUrlOnclick(Integer.parseInt(href[1]), href[1]);
						}
					} else {
						Intent intent = new Intent(context, UserProfileActivity.class).putExtra("key_userid", href[1]);
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		addImageSpans(context, s);
		return s;
	}

	/** The input text again, after key was inserted at start, with the pictures of its expressions. */
	public static CharSequence toExpress(int start, Editable text, String key) {
		SpannableString s = new SpannableString(text);
		addImageSpans(app(), s);
		return s;
	}

	// ---------------------------------------------------------------- WeChat

	public static boolean isWXInstalled() {
		try {
			app().getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static byte[] thumb(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(bmp, 150, 150, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	private static void sendToWX(IWXAPI api, WXMediaMessage msg, boolean isTimeLine) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** Shares a web page with title, description and the picture as thumbnail. */
	public static void sendImgAndTextReqToWX(IWXAPI api, Bitmap bmp, String title, String description, String webPage, boolean isTimeLine) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = webPage;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = description;
		if (bmp != null) {
			msg.thumbData = thumb(bmp);
		}
		sendToWX(api, msg, isTimeLine);
	}

	/** Shares the picture itself; the page is named in the description. */
	public static void sendImgtReqToWX(IWXAPI api, Bitmap bmp, String webPage, boolean isTimeLine) {
		if (bmp == null) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		msg.description = webPage;
		msg.thumbData = thumb(bmp);
		sendToWX(api, msg, isTimeLine);
	}
}
