/*
 * Holds process-wide state for the app as a singleton Application: the signed-in profile decoded
 * from shared preferences, the last GPS fix and its reverse-geocoded address, unread counters,
 * user and group caches, notification sounds, and the lifecycle of the notification and location
 * services. onCreate publishes the static instance, so other classes reach this state through
 * getInstance(), which only works once onCreate has run. Sign-in binds the notification service,
 * sends a location update and restores counters and the group cache. Sign-out either wipes the
 * stored session or, on exit, saves the group cache and broadcasts an exit intent. A position
 * flows from getCurrentGPS through parseAddress and getDetailAddress, an asynchronous reverse
 * geocode with retries and a fallback thread, into sendUpdatePositionfoRequest, which PUTs it to
 * the server.
 */
package com.fenvovel.doudouyou.android.autonavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.pc.ioc.app.Ioc;
import com.android.pc.util.Handler_Properties;
import com.google.gson.Gson;
import com.fenvovel.demo.utils.App;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAbstractActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.control.WelcomeActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ErrorLog;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.UpdateAppStatusHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.UpdateCurrentPositionHandle;
import com.fenvovel.doudouyou.android.autonavi.http.httpCommon;
import com.fenvovel.doudouyou.android.autonavi.services.NotificationService;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.Banner;
import com.fenvovel.doudouyou.android.autonavi.utility.Banners;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Coordinate;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.Note;
import com.fenvovel.doudouyou.android.autonavi.utility.Notes;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utility.SensitiveWords;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.UpdateManager;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.gps.LocationService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouDouYouApp extends Application
{

	/**
	 * Assigned in onCreate; getInstance() returns null before the Application has been created.
	 */
	static DouDouYouApp _instance = null;
	private IService mService = null;
	/**
	 * Last known position as {latitude, longitude} after Utils.wgtochinaDouble conversion;
	 * getCurrentGPS returns this same array, so a caller holding it sees later writes.
	 */
	private double[] dGpsLocation = new double[2];
	private boolean currentConnectState = true;
	private IAppResource resourceCommon = null;
	private boolean exit = false;
	private boolean mIsOutofMemory = false;
	private boolean mIsPassWellCome = false;
	private boolean wxShareSuccess = false;
	/**
	 * Non-null exactly while startGpsService has started LocationService and stopGpsService has
	 * not yet stopped it, so it doubles as the flag that keeps startGpsService from starting the
	 * service twice.
	 */
	private Intent iGpsService = null;
	/**
	 * Cached decode of the "profile_info" preference; null means not loaded yet or not signed in,
	 * and updateCurrentProfile clears it to force a reread.
	 */
	private Profile profile = null;
	/**
	 * Starts as an empty SystemSettings, so getSystemSettings reloads from preferences only once
	 * isInvalidate() reports true.
	 */
	private SystemSettings settings = new SystemSettings();

	private HashMap<String, Object> mAttentionIdS = null;
	/**
	 * Both caches use the decimal id as the key string, so user 42 is stored under "42".
	 */
	private HashMap<String, User> mUserCachMap = new HashMap<String, User>();
	private HashMap<String, Group> mGroupCachMap = new HashMap<String, Group>();
	private UpdateCurrentPositionHandle myHandle = null;
	/**
	 * Single-slot hand-off store; every set replaces the previous value.
	 */
	private ArrayList<HashMap<String, Object>> tempListData = null;
	/**
	 * Replaced in one assignment by the loader thread in readAllCountry; volatile makes the new
	 * list visible to other threads without locking.
	 */
	private volatile ArrayList<HashMap<String, Object>> allCountry = new ArrayList<HashMap<String, Object>>();
	private Object tempObject = null;
	/**
	 * Last address passed to sendUpdatePositionfoRequest or setAddress; its latitude and longitude
	 * are overwritten with reverseGPS before they are used.
	 */
	private Address mAddress = null;
	private Thread updateLocationThread = null;
	/**
	 * Coordinates used for reverse geocoding, as {latitude, longitude}; a component whose
	 * magnitude is below 0.001 counts as unset and is refilled from dGpsLocation.
	 */
	private double[] reverseGPS = { 0, 0 };
	private String anonymitySessionToken = "";
	/**
	 * -1 means not read yet; getSaveTrafficeMode fills it on first use.
	 */
	private int saveTrafficMode = -1;
	private int networkType = -1;
	// 系统铃声
	private int mRingVolumn = 12;
	private String serverUrl = "";
	/**
	 * Last status sent through updateAppStatus with scrrenAction -1; screen events only report
	 * while it is 0.
	 */
	private int appStatus = 0;
	private String upLoadActivity = "";
	/**
	 * -1 when no chat partner is set.
	 */
	private long mCurrentChatUserId = -1;
	private Timer mTimer;

	/**
	 * Stream id returned by the last SoundPool.play, or -1; play stops the previous stream first,
	 * so at most one notice sound plays at a time.
	 */
	private int mStreamID = -1;
	/**
	 * Maps a raw resource id to its SoundPool sample id; the entry is added when loading starts,
	 * before the sample is ready.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
	/**
	 * Up to 10 simultaneous streams on the music stream; the last argument is the sample-rate
	 * converter quality.
	 */
	private SoundPool mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,
			0);

	/**
	 * Created on first registration; a second registration under the same key replaces the earlier
	 * activity.
	 */
	private HashMap<String, IAbstractActivity> arlActivity;

	/**
	 * Last non-null activity given to updateAppStatus; cancelNotification reuses it.
	 */
	private IAbstractActivity activity = null;
	private Users mFollowUsers = null;
	private ApplyLoveUserInfo applyLoveUserInfo = null;
	/** Cities the user may apply for a room in, filled by Utils.getApplyableCity. */
	private ArrayList<City> applyableAreaList = new ArrayList<City>();
	/** Whether the user still has to choose a gender (cleared when the choice is skipped). */
	private boolean needSelectGender = false;

	private boolean inChatRoom = false;
	/**
	 * While true, updateAppStatus sends the anonymous session instead of the profile's token;
	 * handleSignIn clears it.
	 */
	private boolean mIsLoginConflict = false;

	private SensitiveWords mSensitiveWords = null;

	private CommonHandler errorHandler = null;

	/**
	 * Threads per CPU core for the background pool: 4 cores give a pool of 20 threads.
	 */
	private static final int THEAD_POOL_SIZE = 5;
	private IWXAPI api = null;

	private Banners roomNotices = null;
	/**
	 * Retry counter for reverse geocoding, reset by sendLocationUpdate; once it reaches 10, a
	 * failure goes to the fallback lookup instead of another geocode request.
	 */
	private int reverseGpsCnt = 0;

	/**
	 * Display size captured once in onCreate; getScreenWidth and getScreenHeight swap the two
	 * according to the current orientation.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Unread counters restored and persisted per user by getNewMsgNum and the setNewMsgCount
	 * overloads; m_iNewMonmentsNum is kept in memory only.
	 */
	private int m_iChatMsgNum = 0;
	private int m_iNoticeInviteMsgNum = 0;
	private int m_iAtmeMsgNum = 0;
	private int m_iGiftNum = 0;
	private int m_iVisiterNum = 0;
	private int m_iNewMonmentsNum = 0;

	private ExecutorService bgService = null;

	/**
	 * Set to 2 in onCreate; getRecordVideoQuality reports negative values as 0.
	 */
	private int recordVideoQuality;
	/**
	 * Space-separated list of group ids, such as "12 34"; isQuiteFromGroup shows how a match is
	 * found.
	 */
	private String quitGroupId = "";

	private String wxCode;
	private boolean isWeChatSignIn = false;

	private String inLoveShareTitle = "";
	private String inLoveShareContent = "";
	private String inLoveShareDirectUrl = "";
	private String inLoveSharePhotoUrl = "";
	private String activityShareTitle = "";
	private String activityShareContent = "";
	private String activityShareDirectUrl = "";
	private String activitySharePhotoUrl = "";
	private String inLoveShareShowPhotoUrl = "";
	private String pushClientId = "";

	/**
	 * Runs on the main thread. Message 0 comes from the close-app timer and message 1 from a
	 * finished sound load, with the resource id in arg1. Exceptions are printed rather than
	 * thrown, so a failure cannot stop the main looper.
	 */
	private Handler mHamdler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 0:
					cancelNotification();
					// With no profile the process is ended here; otherwise MainActivity's exitApp
					// handles shutdown.
					if (profile == null)
					{
						exitApp();
					}
					else
					{
						MainActivity.getInstance().exitApp();
					}
					break;
				case 1:
					play(msg.arg1);
					break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	public static DouDouYouApp getInstance()
	{
		return _instance;
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
		// be loaded later on runtimes without native multidex support.
		MultiDex.install(this);
	}

	public void onCreate()
	{
		// The Ioc framework is initialised before super.onCreate() and before anything else in
		// startup uses it.
		Ioc.getIoc().init(this);
		super.onCreate();

		// Published before the remaining setup so that calls going through getInstance() during
		// startup see this instance.
		_instance = this;
		App.app = _instance;
		resourceCommon = new ResourceCommon(this);
		ShareStoreProcess.getInstance();
		// An empty value here is filled lazily by getServerUrl from the asset properties.
		serverUrl = ShareStoreProcess.getInstance().getCommonDataByKey(
				"server_url");
		myHandle = new UpdateCurrentPositionHandle();
		// Screen on and off broadcasts are only delivered to receivers registered at run time, so
		// this registration has to be made in code.
		registerBroadcaseReceiver();

		// Creates the IWXAPI handle returned by getWXApiInterface and registers the app id with
		// it.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		errorHandler = new CommonHandler(null);
		initBackgroundService();
		// Read in whatever orientation the app starts in; the size getters treat these values as
		// the portrait size.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		recordVideoQuality = 2;
		pushClientId = ShareStoreProcess.getInstance().getCommonDataByKey(
				"push_client_id");
		// Countries load on a background thread, so getAllCountry() can be empty just after
		// start.
		readAllCountry();

	}

	private void initBackgroundService()
	{
		// The pool size scales with cores times THEAD_POOL_SIZE, and setBgService can replace the
		// pool later.
		int cpuNums = Runtime.getRuntime().availableProcessors();
		setBgService(Executors.newFixedThreadPool(cpuNums * THEAD_POOL_SIZE));
	}

	public ExecutorService getBgService()
	{
		return bgService;
	}

	public void setBgService(ExecutorService service)
	{
		bgService = service;
	}

	/**
	 * Prefers the GPS provider's last fix and falls back to the network provider; with neither,
	 * the stored position is left as it was. Any exception, including a SecurityException when
	 * location permission is missing, is swallowed, so callers cannot tell whether the position
	 * changed.
	 */
	public void readLatestGPS()
	{
		try
		{
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location == null)
			{
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location == null)
				{
					return;
				}
			}
			Log.i("TEST",
					"gps0= " + location.getLatitude() + " "
							+ location.getLongitude());
			// The converted pair is stored and persisted as-is by setCurrentGPS.
			double[] dTempGpsLocation = Utils.wgtochinaDouble(
					location.getLatitude(), location.getLongitude());
			setCurrentGPS(dTempGpsLocation);

		}
		catch (SecurityException se)
		{
		}
		catch (IllegalArgumentException ile)
		{
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Always rereads "LAT" and "LON" from the "CURRENT_GPS" preferences, where they are stored as
	 * strings with "0.0" as the default, and overwrites the in-memory array. If either value is
	 * exactly zero, the coordinate saved in the profile's location is used instead, without being
	 * persisted. The returned array is the shared field, not a copy.
	 */
	public double[] getCurrentGPS()
	{
		SharedPreferences settings = getSharedPreferences("CURRENT_GPS",
				MODE_PRIVATE);
		dGpsLocation[0] = Double.valueOf(settings
				.getString("LAT", "0.0"));
		dGpsLocation[1] = Double.valueOf(settings
				.getString("LON", "0.0"));

		// BigDecimal of a double is exact, so only a true zero such as the "0.0" default triggers
		// the fallback; 0.0001 does not.
		BigDecimal lat = new BigDecimal(dGpsLocation[0]);
		BigDecimal lon = new BigDecimal(dGpsLocation[1]);
		BigDecimal zero = new BigDecimal(0);

		if (lat.compareTo(zero) == 0 || lon.compareTo(zero) == 0)
		{
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			if (profile != null)
			{
				com.fenvovel.doudouyou.android.autonavi.utility.Location location = profile.getUser().getLocation();
				if (location != null && location.getCoordinate() != null)
				{
					dGpsLocation[0] = location.getCoordinate().getLatitude();
					dGpsLocation[1] = location.getCoordinate().getLongitude();
				}
			}

		}
		return dGpsLocation;
	}

	/**
	 * Copies the first two elements, so the argument needs at least two; commit() writes the
	 * preferences synchronously before returning.
	 */
	public void setCurrentGPS(double[] gpsLocation)
	{
		dGpsLocation[0] = gpsLocation[0];
		dGpsLocation[1] = gpsLocation[1];
		SharedPreferences settings = getSharedPreferences("CURRENT_GPS",
				MODE_PRIVATE);
		settings.edit()
				.putString("LAT",
						String.valueOf(dGpsLocation[0]))
				.putString("LON",
						String.valueOf(dGpsLocation[1])).commit();
	}

	public void setCurrentConnectState(boolean currentConnectState)
	{
		this.currentConnectState = currentConnectState;
	}

	public boolean getCurrentConnectState()
	{
		return this.currentConnectState;
	}

	public IAppResource getResourceCommon()
	{
		// Recreated on demand in case it is requested before onCreate has set it.
		if (resourceCommon == null)
		{
			resourceCommon = new ResourceCommon(this);
		}
		return resourceCommon;
	}

	public void setExit(boolean exit)
	{
		this.exit = exit;
	}

	public void setPassWellCome(boolean isPassWellCome)
	{
		mIsPassWellCome = isPassWellCome;
	}

	public boolean getPassWellCome()
	{
		return mIsPassWellCome;
	}

	public boolean getExit()
	{
		return this.exit;
	}

	/**
	 * Only the exact string "true" counts as signed in; a missing or different value gives false.
	 */
	public boolean getLoginState()
	{
		String loginState = ShareStoreProcess.getInstance().getDataByKey(
				"login_state");
		return "true".equals(loginState);
	}

	public void setService(IService service)
	{
		mService = service;
	}

	public IService getService()
	{
		return mService;
	}

	/**
	 * Does nothing unless signed in. The "xmpp_is_fore_service" flag written here is what
	 * screenReceiver checks before rebinding and what exitApp resets. The service itself is
	 * started from a new thread.
	 */
	public void bindServer()
	{

		if (this.getLoginState())
		{
			ShareStoreProcess.getInstance().setKeyAndValue(
					"xmpp_is_fore_service", "true");
			Thread serviceThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = NotificationService.getIntent();
					startService(intent);
				}
			});
			serviceThread.start();
		}
	}

	/**
	 * The connection is closed through IService before the service is stopped, and mService is
	 * cleared even when it was already null.
	 */
	public void unbindService()
	{
		if (mService != null)
		{
			mService.closeConnectService();
		}
		mService = null;
		Intent intent = NotificationService.getIntent();
		stopService(intent);
	}

	public void reBindServer()
	{
		unbindService();
		bindServer();
	}

	/**
	 * Requires a profile that can be loaded; with none, nothing happens. The login conflict flag
	 * is cleared first so later status updates use the profile's session. Then the service is
	 * bound, a location update is started, stored error logs are sent, the per-user counters are
	 * restored and the saved group cache is reloaded.
	 */
	public void handleSignIn(boolean signIn)
	{
		if (signIn)
		{
			Profile profile = this.getCurrentProfile();
			if (profile != null)
			{
				mIsLoginConflict = false;
				bindServer();
				sendLocationUpdate();
				ErrorLog.getInstance().sendDBErrorLog();
				ShareStoreProcess.getInstance().setKeyAndValue(
						"login_state", "true");
				long userId = getCurrentProfile().getUser().getId();
				getNewMsgNum(userId);
				loadGroupCache();
			}
		}
	}

	/**
	 * A normal sign-out (bExit false while signed in) wipes the stored profile, the login data and
	 * the in-memory user cache. Any other call, such as an app exit, saves the group cache, marks
	 * the session signed out, stops the GPS service and broadcasts "DOUDOUYOU_EXIT_RECEIVED".
	 */
	public void handleSignOut(boolean bExit)
	{

		if (!bExit && getLoginState())
		{
			mFollowUsers = null;
			mUserCachMap.clear();
			ShareStoreProcess.getInstance().setKeyAndValue(
					"login_state", "false");
			SharedPreferences profileShare = getSharedPreferences(
					"profile", MODE_PRIVATE);
			profileShare.edit().putString("profile_info", "").commit();
			// Login type and account are read before clearUserLoginInfo runs, so the account name
			// can be written back for login types "0" and "4"; for every other type it is blanked.
			String loginType = ShareStoreProcess.getInstance().getDataByKey(
					"login_type");
			String account = ShareStoreProcess.getInstance().getDataByKey(
					"user_name");
			ShareStoreProcess.getInstance().clearUserLoginInfo();
			if (loginType != null
					&& (loginType.equals(String.valueOf(0)) || loginType
							.equals(String.valueOf(4))))
			{
				ShareStoreProcess.getInstance().setKeyAndValue(
						"account", account);
			}
			else
			{
				ShareStoreProcess.getInstance().setKeyAndValue(
						"account", "");
			}
			// With "profile_info" now empty, the reload leaves the cached profile null.
			updateCurrentProfile();
			// The stored group cache is dropped here, while the exit path below saves it instead.
			ShareStoreProcess.getInstance().setCommonKeyAndValue(
					"group_info_cache", "");
		}
		else
		{
			cacheGroup();
			ShareStoreProcess.getInstance().setKeyAndValue(
					"login_state", "false");
			stopGpsService();
			Intent it = new Intent("DOUDOUYOU_EXIT_RECEIVED");
			sendBroadcast(it);
		}
	}

	/**
	 * Repeated calls start LocationService only once, until stopGpsService clears the intent.
	 */
	public void startGpsService()
	{
		if (iGpsService == null)
		{
			iGpsService = new Intent(this, LocationService.class);
			startService(iGpsService);
		}
	}

	public void stopGpsService()
	{
		if (iGpsService != null)
		{
			stopService(iGpsService);
			iGpsService = null;
		}
	}

	/**
	 * Decodes the profile lazily from the "profile_info" JSON and keeps it in the profile field
	 * until updateCurrentProfile clears it. The user's "tag" and "userRoom" entries are removed
	 * and "notes" is decoded separately before the rest goes through Gson. Favourite and visitor
	 * id lists are then attached from the common store under keys ending in the user id, such as
	 * "favorite_userids42". Any exception makes this call return null.
	 */
	public Profile getCurrentProfile()
	{
		try
		{

			if (this.profile == null)
			{
				SharedPreferences profileShare = getSharedPreferences(
						"profile", MODE_PRIVATE);
				String json = profileShare.getString("profile_info", "");
				if (!json.equals(""))
				{
					JSONObject response = new JSONObject(json);
					if (response != null && !response.isNull("user"))
					{
						JSONObject userJson = response.getJSONObject("user");
						if (userJson != null)
						{
							if (userJson.has("tag"))
							{
								userJson.remove("tag");
							}
							Notes notes = null;
							if (!response.isNull("notes"))
							{
								try
								{

									// remove() both returns the notes object and keeps it out of
									// the Gson decode of the whole response; a non-object value
									// fails the cast and leaves notes null.
									JSONObject notesJosn = (JSONObject) response
											.remove("notes");
									int count = notesJosn.optInt("count");
									// A count of 1 means "note" holds a single object, which is
									// wrapped in a new Notes. A count above 1 is decoded as Notes
									// directly, and 0 or a missing count gives no notes.
									if (count == 1)
									{
										JSONObject tempJosn = notesJosn
												.getJSONObject("note");
										Note item = new Gson().fromJson(
												tempJosn.toString(), Note.class);
										notes = new Notes();
										notes.addNote(item);
										notes.setCount(count);
									}
									else if (count > 1)
									{
										notes = new Gson().fromJson(
												notesJosn.toString(),
												Notes.class);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							JSONObject roomObj = userJson
									.optJSONObject("userRoom");
							if (roomObj != null)
							{
								userJson.remove("userRoom");
							}

							profile = new Gson().fromJson(response.toString(),
									Profile.class);
							if (notes != null)
							{
								profile.setNotes(notes);
							}
						}
					}
					// Runs whenever stored JSON was found and the profile had to be decoded, even
					// if that JSON had no user.
					Utils.reSignin();
				}
				if (profile != null)
				{
					String favoriteUsers = ShareStoreProcess.getInstance()
							.getCommonDataByKey(
									"favorite_userids"
											+ profile.getUser().getId());
					profile.setFavoriteUserIds(favoriteUsers);
					String visterUsers = ShareStoreProcess
							.getInstance()
							.getCommonDataByKey(
									"visitor_userids"
											+ profile.getUser().getId());
					profile.setVisitorUserIds(visterUsers);
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return profile;
	}

	public Profile updateCurrentProfile()
	{
		profile = null;
		return getCurrentProfile();
	}

	/**
	 * The stored value is Gson JSON followed by "System_time=<millis>" and is split at the last
	 * marker, so "{...}System_time=5000" yields the JSON "{...}" and 5000. Without the marker the
	 * time is 0. The datetime set is the stored time minus the settings' server time. If a reload
	 * is needed but nothing is stored, the current settings object is returned unchanged.
	 */
	public SystemSettings getSystemSettings()
	{
		if (settings == null || settings.isInvalidate())
		{
			String strSetting = getSharedPreferences("profile", MODE_PRIVATE)
					.getString("system_setting", "");
			if (!"".equals(strSetting))
			{
				int index = strSetting.lastIndexOf("System_time=");
				long systemTime = 0;
				if (index != -1)
				{
					String strTime = strSetting.substring(index);
					strSetting = strSetting.substring(0, index);
					systemTime = Long.parseLong(strTime.substring("System_time=".length()));
				}
				Ioc.getIoc().getLogger().d("rcv setting:" + strSetting);
				settings = new Gson().fromJson(strSetting, SystemSettings.class);
				settings.setDatetime(systemTime - settings.getServerTime());
			}
		}

		return settings;
	}

	/**
	 * A null argument is ignored, keeping the current settings.
	 */
	public void setSystemSettings(SystemSettings newSettings)
	{
		if (newSettings != null)
			this.settings = newSettings;
	}

	public HashMap<String, Object> getAttentionIdS()
	{
		return mAttentionIdS;
	}

	public void setAttentionIdS(HashMap<String, Object> list)
	{
		mAttentionIdS = list;
	}

	/**
	 * Closes the HTTP connection and the error log database, and resets the foreground-service
	 * flag so screenReceiver stops rebinding. After 500 ms on the main thread the package is
	 * restarted through ActivityManager and the process ends with System.exit(0).
	 */
	public void exitApp()
	{
		if (httpCommon.getInstance() != null)
		{
			httpCommon.getInstance().colseConnect();
		}
		ShareStoreProcess.getInstance().setKeyAndValue(
				"xmpp_is_fore_service", "false");
		ErrorLog.getInstance().closeDB();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				ActivityManager activityMan = (ActivityManager) DouDouYouApp.this
						.getSystemService(Context.ACTIVITY_SERVICE);
				activityMan.restartPackage(getPackageName());
				System.exit(0);
			}
		}, 500);

	}

	/**
	 * Exceptions are swallowed, so a failed registration goes unnoticed by the caller.
	 */
	public void registerCurrentActivity(String key,
			IAbstractActivity currentActivity)
	{
		try
		{
			if (arlActivity == null)
			{
				arlActivity = new HashMap<String, IAbstractActivity>();
			}
			arlActivity.put(key, currentActivity);
		}
		catch (Exception e)
		{

		}
	}

	public void removeCurrentActivity(String key)
	{
		if (arlActivity != null)
		{
			arlActivity.remove(key);
		}
	}

	public void removeAllCurrentActivity()
	{
		if (arlActivity != null)
		{
			arlActivity.clear();
		}
	}

	public HashMap<String, IAbstractActivity> getRegisterActivtity()
	{
		return arlActivity;
	}

	/**
	 * Builds
	 * {"user":{"location":{"coordinate":{...},"street":...,"district":...,"city":...,"state":...,"country":...}}}
	 * from dGpsLocation and mAddress, and writes the same values into the profile's location.
	 * Feature name maps to street, sub-admin area to district, locality to city, admin area to
	 * state and country name to country; each is trimmed and left out when blank. It needs a
	 * loaded profile whose user has a location, since only JSONException is caught, and that
	 * exception yields the empty string.
	 */
	private String toUpdatePositionJSonString()
	{

		String s = "";

		try
		{
			com.fenvovel.doudouyou.android.autonavi.utility.Location userLocation = getCurrentProfile().getUser()
					.getLocation();

			userLocation.setCoordinate(new Coordinate(dGpsLocation[0],
					dGpsLocation[1]));

			JSONObject jCoordinateRequest = new JSONObject();
			jCoordinateRequest.put("latitude", dGpsLocation[0]);
			jCoordinateRequest.put("longitude", dGpsLocation[1]);

			JSONObject jLocationRequest = new JSONObject();
			jLocationRequest.put("coordinate", jCoordinateRequest);

			if (mAddress != null)
			{
				mAddress.setLatitude(reverseGPS[0]);
				mAddress.setLongitude(reverseGPS[1]);
				String str = mAddress.getFeatureName();
				if (str != null && !"".equals(str.trim()))
				{
					str = str.trim();
					jLocationRequest.put("street", str);
					userLocation.setStreet(str);
				}
				str = mAddress.getSubAdminArea();
				if (str != null && !"".equals(str.trim()))
				{
					str = str.trim();
					jLocationRequest.put("district", str);
					userLocation.setDistrict(str);
				}
				str = mAddress.getLocality();
				if (str != null && !"".equals(str.trim()))
				{
					str = str.trim();
					jLocationRequest.put("city", str);
					// The city is also saved, formatted by Utils.formatCity, under "CURRENT_CITY"
					// in the common store.
					ShareStoreProcess.getInstance().setCommonKeyAndValue("CURRENT_CITY", Utils.formatCity(str));
					userLocation.setCity(str);
				}
				str = mAddress.getAdminArea();
				if (str != null && !"".equals(str.trim()))
				{
					str = str.trim();
					jLocationRequest.put("state", str);
					userLocation.setState(str);
				}
				str = mAddress.getCountryName();
				if (str != null && !"".equals(str.trim()))
				{
					str = str.trim();
					jLocationRequest.put("country", str);
					userLocation.setCountry(str);
				}
			}

			JSONObject jUserRequest = new JSONObject();
			jUserRequest.put("location", jLocationRequest);

			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("user", jUserRequest);
			s = jsonRequest.toString();
		}
		catch (JSONException e)
		{

		}
		return s;
	}

	/**
	 * Resets the retry counter, refreshes dGpsLocation from preferences and starts the address
	 * lookup, whose result is sent asynchronously.
	 */
	public void sendLocationUpdate()
	{
		reverseGpsCnt = 0;
		getCurrentGPS();
		parseAddress();
	}

	/**
	 * Returns early when the stored position has an exact zero. reverseGPS is seeded from
	 * dGpsLocation only while it is unset. After that it changes only in the retry paths, when the
	 * position has drifted by more than 0.009 degrees.
	 */
	private void parseAddress()
	{
		BigDecimal lat = new BigDecimal(dGpsLocation[0]);
		BigDecimal lon = new BigDecimal(dGpsLocation[1]);
		BigDecimal zero = new BigDecimal(0);

		if (lat.compareTo(zero) == 0 || lon.compareTo(zero) == 0)
		{
			return;
		}
		if (Math.abs(reverseGPS[0]) < 0.001 || Math.abs(reverseGPS[1]) < 0.001)
		{
			reverseGPS[0] = dGpsLocation[0];
			reverseGPS[1] = dGpsLocation[1];
			if (Math.abs(reverseGPS[0]) < 0.001
					|| Math.abs(reverseGPS[1]) < 0.001)
			{
				return;
			}
		}

		getDetailAddress(reverseGPS[0], reverseGPS[1]);
	}

	/**
	 * Starts an asynchronous AMap reverse geocode within 200 metres of the point, in the
	 * "autonavi" coordinate type; everything after that happens in the listener. A usable result
	 * becomes an android Address and goes to sendUpdatePositionfoRequest. A failed or empty result
	 * is retried with the same query up to 10 times, and after that the Utils fallback lookup runs
	 * on a separate thread.
	 */
	public void getDetailAddress(final double lat, final double lon)
	{
		try
		{
			final RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon),
					200, "autonavi");
			final GeocodeSearch geocoderSearch = new GeocodeSearch(
					getInstance());
			geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
			{

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult,
						int rCode)
				{

				}

				@Override
				public void onRegeocodeSearched(
						RegeocodeResult regeocodeResult, int rCode)
				{
					// rCode 0 is the only code treated as success here; any other code goes to the
					// retry path below.
					if (rCode == 0)
					{
						if (regeocodeResult != null
								&& regeocodeResult.getRegeocodeAddress() != null
								&& regeocodeResult.getRegeocodeAddress()
										.getFormatAddress() != null)
						{
							// The province is then matched as a substring of the tai_wan_province
							// string resource.
							RegeocodeAddress amapAddress = regeocodeResult
									.getRegeocodeAddress();

							// Taiwan results stop the retries and fall back to the other lookup
							if (!"".equals(amapAddress.getProvince())
									&& getString(R.string.tai_wan_province)
											.indexOf(amapAddress.getProvince()) != -1)
							{
								reverseGpsCnt = 10;
							}
							else
							{
								// The result is always marked as China with code "CN"; the first
								// road, when there is one, becomes the feature name that later
								// fills the street.
								Address address = new Address(null);
								address.setCountryName(getString(R.string.china));
								address.setCountryCode("CN");

								address.setAdminArea(amapAddress.getProvince());
								address.setLocality(amapAddress.getCity());
								address.setSubAdminArea(amapAddress
										.getDistrict());
								if (amapAddress.getRoads() != null
										&& amapAddress.getRoads().size() > 0)
								{
									address.setFeatureName(amapAddress
											.getRoads().get(0).getName());
								}

								sendUpdatePositionfoRequest(address);
								return;
							}

						}
					}
					if (reverseGpsCnt < 10)
					{
						reverseGpsCnt++;
						// The retry refreshes reverseGPS only after a drift above 0.009 degrees:
						// 30.000 against 30.010 differs by 0.010 and refreshes, while 30.000
						// against 30.005 does not. The query itself keeps the original lat and
						// lon.
						if (Math.abs(reverseGPS[0] - dGpsLocation[0]) > 0.009
								|| Math.abs(reverseGPS[1] - dGpsLocation[1]) > 0.009)
						{
							reverseGPS[0] = dGpsLocation[0];
							reverseGPS[1] = dGpsLocation[1];
						}
						geocoderSearch.getFromLocationAsyn(query);
					}
					else if (updateLocationThread == null)
					{
						// At most one fallback thread runs at a time; the field is cleared in
						// finally, which lets the next exhausted lookup start another one.
						updateLocationThread = new Thread()
						{
							public void run()
							{
								try
								{
									Address address = Utils
											.getDetailAddressFromGoogle(lat,
													lon);
									sendUpdatePositionfoRequest(address);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								finally
								{
									updateLocationThread = null;
								}
							}
						};
						updateLocationThread.start();
					}
				}
			});
			geocoderSearch.getFromLocationAsyn(query);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Checks the profile field directly rather than getCurrentProfile, so before the profile is
	 * loaded it only stores the city and street in the common store. With a profile but no
	 * address, it retries the geocode while fewer than 10 attempts were made. Otherwise it PUTs
	 * the location JSON to "/users/<id>.cn.json?session=<token>", and the response goes to
	 * myHandle. Once the retries are used up this also happens with a null address, sending
	 * coordinates only.
	 */
	public void sendUpdatePositionfoRequest(Address address)
	{
		mAddress = address;

		if (profile == null)
		{
			if (mAddress != null)
			{
				mAddress.setLatitude(reverseGPS[0]);
				mAddress.setLongitude(reverseGPS[1]);
				ShareStoreProcess.getInstance().setCommonKeyAndValue(
						"city", mAddress.getLocality());
				ShareStoreProcess.getInstance().setCommonKeyAndValue(
						"street", mAddress.getFeatureName());
			}
			return;
		}
		else if (mAddress == null)
		{
			if (this.reverseGpsCnt < 10)
			{
				reverseGpsCnt++;
				if (Math.abs(reverseGPS[0] - dGpsLocation[0]) > 0.009
						|| Math.abs(reverseGPS[1] - dGpsLocation[1]) > 0.009)
				{
					reverseGPS[0] = dGpsLocation[0];
					reverseGPS[1] = dGpsLocation[1];
				}
				getDetailAddress(reverseGPS[0], reverseGPS[1]);
				return;
			}
		}
		IRequestHttpInterface request = new RequestHttp(myHandle);
		String jsonData = toUpdatePositionJSonString();
		// An empty string means building the JSON failed, and then no request is sent.
		if (!"".equals(jsonData))
		{
			request.put("/users/" + profile.getUser().getId()
					+ ".cn.json?session=" + profile.getSessionToken(), jsonData);

			new HttpConnectionRunnable(this,
					request.getRequestInterface());
		}

	}

	/**
	 * The context must be an Activity with a focused view; otherwise the exception is swallowed
	 * and the keyboard stays as it is.
	 */
	public void hideSoftKeyBoard(Context context)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(((Activity) context)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * toggleSoftInput toggles, so a call while the keyboard is already showing hides it.
	 */
	public void showSoftKeyBoard(Context context)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.toggleSoftInput(0, 0);
		}
	}

	public void setOutofMemory(boolean isOutof)
	{
		this.mIsOutofMemory = isOutof;
	}

	public boolean getOutofMemory()
	{
		return mIsOutofMemory;
	}

	public void setTempListData(ArrayList<HashMap<String, Object>> listData)
	{
		this.tempListData = listData;
	}

	public ArrayList<HashMap<String, Object>> getTempListData()
	{
		return this.tempListData;
	}

	public void setTempData(Object object)
	{
		this.tempObject = object;
	}

	public Object getTempData()
	{
		return tempObject;
	}

	/**
	 * Returns true when the signed-in session differs from tempSession, or when nobody is signed
	 * in and tempSession is not empty. With a profile loaded, tempSession must be non-null.
	 */
	public boolean isUserChanged(String tempSession)
	{
		boolean result = true;
		if (profile != null)
		{
			String session = profile.getSessionToken();
			if (!tempSession.equals(session))
			{
				return result;
			}
		}
		else if (!"".equals(tempSession))
		{
			return result;
		}

		return false;
	}

	public void setAnonymitySessionToken(String anonymitySessionToken)
	{
		this.anonymitySessionToken = anonymitySessionToken;
	}

	/**
	 * Falls back to the "anony_session" preference when the field is null or empty, and keeps what
	 * it finds.
	 */
	public String getAnonymitySessionToken()
	{
		if (anonymitySessionToken == null || "".equals(anonymitySessionToken))
		{
			anonymitySessionToken = getSharedPreferences("profile", MODE_PRIVATE)
					.getString("anony_session", "");
		}
		return anonymitySessionToken;
	}

	public void setVersegps(double lat, double lon)
	{
		reverseGPS[0] = lat;
		reverseGPS[1] = lon;
	}

	/**
	 * Refills reverseGPS from the stored position when either component is below 0.001 in
	 * magnitude; the shared array is returned, not a copy.
	 */
	public double[] getVersegps()
	{
		if (Math.abs(reverseGPS[0]) < 0.001 || Math.abs(reverseGPS[1]) < 0.001)
		{
			getCurrentGPS();
			reverseGPS[0] = dGpsLocation[0];
			reverseGPS[1] = dGpsLocation[1];
		}
		return reverseGPS;
	}

	public void setAddress(Address address)
	{
		mAddress = address;
	}

	public Address getAddress()
	{
		return mAddress;
	}

	/**
	 * Needs a loaded profile; otherwise the exception is swallowed and nothing plays. With the
	 * mute switch at 0 and hours running 0 to 23, a start below the end mutes [from, to), so 9 and
	 * 17 mute 9:00 to 16:59. Otherwise the window wraps midnight, so 22 and 7 mute 22:00 to 6:59.
	 * Equal values take the wrap branch, where every hour is either at least from or below it, so
	 * the whole day is muted.
	 */
	public void playNoticeMedia(int resourceId)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			Settings setting = profile.getUser().getSettings();
			int muteFrom = setting.getMuteTimeFrom();
			int muteTo = setting.getMuteTimeTo();
			boolean needPrompt = true;
			int type = 0;

			if (setting.getMuteSwitch() == 0)
			{
				if (muteFrom < muteTo)
				{
					if (muteFrom <= hour && hour < muteTo)
					{
						needPrompt = false;
					}
				}
				else
				{
					if (hour >= muteFrom)
					{
						needPrompt = false;
					}
					else if (hour < muteTo)
					{
						needPrompt = false;
					}
				}
			}
			if (needPrompt)
			{
				// alert mode 1 vibrates, 2 is silent, anything else plays the sound
				type = setting.getAlertMode();
				if (type == 1)
				{
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 1000 ms.
					vibrator.vibrate(1000);
				}
				else if (type != 2)
				{
					playAudio(resourceId);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * The first request for a resource starts an asynchronous load and plays it through handler
	 * message 1 when loading completes; later requests play at once. Each new load replaces the
	 * pool's load listener, and the listener posts the resource id captured for that load without
	 * looking at sampleId or status.
	 */
	public void playAudio(final int resourceId)
	{
		try
		{
			if (!mSoundPoolMap.containsKey(resourceId))
			{
				mSoundPoolMap.put(
						resourceId,
						this.mSoundPool
								.load(this, resourceId, 1));
				mSoundPool
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
						{
							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status)
							{
								Message msg = mHamdler
										.obtainMessage(1);
								msg.arg1 = resourceId;
								mHamdler.sendMessage(msg);
							}
						});
			}
			else
			{
				play(resourceId);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops any stream still playing, then starts the new one at the ring volume on both channels,
	 * with priority 1, no loop and normal rate. The resource must already be in mSoundPoolMap,
	 * which playAudio ensures before calling.
	 */
	private void play(int resourceId)
	{
		if (mStreamID != -1)
		{
			mSoundPool.stop(mStreamID);
			mStreamID = -1;
		}
		mStreamID = mSoundPool.play(mSoundPoolMap.get(resourceId),
				getRingVolumn(), getRingVolumn(), 1, 0,
				1.0f);
		System.gc();
	}

	/**
	 * Turning down sets both channels to 0.05 and turning back up restores the ring volume;
	 * nothing happens without a current stream.
	 */
	public void adjustPlayVolumn(boolean isDown)
	{
		try
		{
			if (mStreamID != -1 && mSoundPool != null)
			{
				if (isDown)
				{
					mSoundPool.setVolume(mStreamID, 0.05f, 0.05f);
				}
				else
				{
					mSoundPool.setVolume(mStreamID, getRingVolumn(),
							getRingVolumn());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void pausePlay()
	{
		try
		{
			if (mStreamID != -1 && mSoundPool != null)
			{
				mSoundPool.pause(mStreamID);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Cancels the app's fixed notification id and reports status 0 as a non-screen change for the
	 * last recorded activity.
	 */
	public void cancelNotification()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(998087);

		updateAppStatus(activity, 5, 0, -1);
	}

	/**
	 * Does nothing while the app is marked background or for the welcome screen. With scrrenAction
	 * -1 it sends only a changed status and records it. For screen events it sends only while the
	 * recorded status is 0 and does not record what it sends, so screen off sends 1 yet leaves the
	 * status at 0 and the following screen on still sends 0. The request itself is built later on
	 * the main thread.
	 */
	public void updateAppStatus(final IAbstractActivity activity,
			final int clientType, final int appStatus, final int scrrenAction)
	{
		if (ConstantUtil.IS_BACKGROUND
				|| activity instanceof WelcomeActivity)
		{
			return;
		}

		if (scrrenAction == -1)
		{
			if (this.appStatus == appStatus)
			{
				return;
			}
			else
			{
				this.appStatus = appStatus;
			}
		}
		else
		{
			if (this.appStatus != 0)
			{
				return;
			}
		}
		try
		{
			if (activity != null)
			{
				this.activity = activity;
			}
			mHamdler.post(new Runnable()
			{

				@Override
				public void run()
				{
					// appStatus here is the method parameter, not the field.
					String requestParams = RegisterUserInfoData
							.toPutSessionString(appStatus);
					if (requestParams != null && requestParams.length() > 0)
					{

						// The query uses the profile session when one exists and there is no login
						// conflict, otherwise the anonymous session, and no query at all if both
						// are empty.
						StringBuffer requestString = new StringBuffer(
								"/sessions").append(".cn.json");
						Profile profile = getCurrentProfile();
						if (profile != null
								&& !"".equals(profile.getSessionToken())
								&& !mIsLoginConflict)
						{
							requestString.append("?session=").append(
									profile.getSessionToken());
						}
						else
						{
							String anonymitySessionToken = getAnonymitySessionToken();
							if (anonymitySessionToken != null
									&& !"".equals(anonymitySessionToken))
							{
								requestString
										.append("?anonymitySession=")
										.append(anonymitySessionToken);
							}
						}

						UpdateAppStatusHandler tempHandle = new UpdateAppStatusHandler(
								appStatus);
						IRequestHttpInterface request = new RequestHttp(
								tempHandle);
						request.put(requestString.toString(), requestParams);
						new HttpConnectionRunnable(
								DouDouYouApp.getInstance(),
								request.getRequestInterface());
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Tries the stored value, then "server_url" from the asset file mvc.properties, then a
	 * built-in default, and caches whichever it finds.
	 */
	public String getServerUrl()
	{
		if (serverUrl == null || serverUrl.equals(""))
		{
			serverUrl = getConfigProperty("server_url");
			if (serverUrl == null || "".equals(serverUrl))
			{
				serverUrl = "https://sdk.service.example/api";
			}
			return serverUrl;
		}
		else
		{
			return serverUrl;
		}

	}

	/**
	 * Loads mvc.properties from assets on every call; returns null when the file or the key is
	 * missing.
	 */
	public String getConfigProperty(String key)
	{
		Properties properties = Handler_Properties
				.loadConfigAssets("mvc.properties");
		String value = null;
		if (properties != null && properties.containsKey(key))
		{

			value = properties.get(key).toString();
		}
		return value;

	}

	public void changeNetworkType(int type)
	{
		networkType = type;
	}

	public int getNetwrokType()
	{
		return networkType;
	}

	/**
	 * Copies the user's traffic control setting, or uses 1 when the profile, its user or the
	 * user's settings are missing.
	 */
	public void changeSaveTrafficMode()
	{
		Profile profile = getCurrentProfile();
		boolean changeTrafficModeResult = false;
		if (profile != null)
		{
			User user = profile.getUser();

			if (user == null)
				Log.d("LuckCityActivity", "profile user is null");
			else
			{
				Settings userSettings = user.getSettings();
				if (userSettings == null)
				{
					Log.d("LuckCityActivity", "userSettings is null");
				}
				else
				{
					saveTrafficMode = userSettings.getTrafficControl();
					changeTrafficModeResult = true;
				}
			}

		}

		if (changeTrafficModeResult == false)
		{
			saveTrafficMode = 1;
		}

	}

	/**
	 * Read once, lazily; a later profile change is only picked up by calling
	 * changeSaveTrafficMode.
	 */
	public int getSaveTrafficeMode()
	{
		if (saveTrafficMode == -1)
		{
			changeSaveTrafficMode();
		}

		return saveTrafficMode;
	}

	public void setUpLoadActivity(String upLoadActivity)
	{
		this.upLoadActivity = upLoadActivity;
	}

	public String getUpLoadActivity()
	{
		return this.upLoadActivity;
	}

	/**
	 * Any pending close task is cancelled first, so only the latest call counts. The Timer thread
	 * posts message 0 to the main handler after 120000 ms, which is two minutes.
	 */
	public void startCloseAppTask()
	{
		cancelCloseAppTask();
		Log.i("TEST", "startCloseAppTask");
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					mHamdler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}, 120000L);
	}

	public void cancelCloseAppTask()
	{
		Log.i("TEST", "cancelCloseAppTask");
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}

	public void setCurrentChatUserid(long id)
	{
		mCurrentChatUserId = id;
	}

	public long getCurrentChatUserid()
	{
		return mCurrentChatUserId;
	}

	public boolean isAirplaneModeOn()
	{
		return android.provider.Settings.System.getInt(getContentResolver(),
				"airplane_mode_on", 0) != 0;
	}

	/**
	 * The stored step divided by the music stream's maximum: with a maximum of 15, the default 12
	 * gives 0.8.
	 */
	public float getRingVolumn()
	{
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return (float) mRingVolumn / (float) maxVolume;
	}

	/**
	 * Adds direction to the stored step and clamps the result to the range 0 through the maximum:
	 * 14 plus 3 with a maximum of 15 gives 15.
	 */
	public void setRingVolumn(int direction)
	{
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mRingVolumn += direction;
		if (mRingVolumn > maxVolume)
		{
			mRingVolumn = maxVolume;
		}
		else if (mRingVolumn < 0)
		{
			mRingVolumn = 0;
		}
	}

	public void addUserToCachMap(User user)
	{
		mUserCachMap.put("" + user.getId(), user);
	}

	public User getUserFromCachMap(long userId)
	{
		return mUserCachMap.get("" + userId);
	}

	public boolean containUserInCachMap(long userId)
	{
		return mUserCachMap.containsKey("" + userId);
	}

	public void addGroupToCachMap(Group group)
	{
		mGroupCachMap.put(String.valueOf(group.getGroupId()), group);
	}

	public Group getGroupFromCachMap(long groupId)
	{
		return mGroupCachMap.get(String.valueOf(groupId));
	}

	public boolean containGroupInCachMap(long groupId)
	{
		return mGroupCachMap.containsKey(String.valueOf(groupId));
	}

	public void removeGroupFromCache(long groupId)
	{
		mGroupCachMap.remove(String.valueOf(groupId));
	}

	public IAbstractActivity getActivity()
	{
		return activity;
	}

	public void setApplyLoveUserInfo(ApplyLoveUserInfo applyLoveUserInfo)
	{
		this.applyLoveUserInfo = applyLoveUserInfo;
	}

	public ApplyLoveUserInfo getApplyLoveUserInfo()
	{
		return this.applyLoveUserInfo;
	}

	public ArrayList<City> getApplyableAreaList()
	{
		return applyableAreaList;
	}

	public void setNeedSelectGender(boolean needSelectGender)
	{
		this.needSelectGender = needSelectGender;
	}

	public void registerBroadcaseReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
	}

	/**
	 * On screen on with the foreground-service flag set, it reports status 0 and binds the service
	 * again; with no service it also requires sign-in, which bindServer checks as well. On screen
	 * off it reports status 1. Both reports pass scrrenAction 0.
	 */
	protected BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();
				String isFore = ShareStoreProcess.getInstance().getDataByKey(
						"xmpp_is_fore_service");
				if (Intent.ACTION_SCREEN_ON.equals(action))
				{
					if ("true".equals(isFore))
					{
						updateAppStatus(null, 5,
								0, 0);
					}
					if (mService == null)
					{
						if ("true".equals(isFore) && getLoginState())
						{
							bindServer();
						}
					}
					else
					{
						if ("true".equals(isFore))
						{
							bindServer();
						}
					}
				}
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
				{
					if ("true".equals(isFore))
					{
						updateAppStatus(null, 5,
								1, 0);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	public IWXAPI getWXApiInterface()
	{
		return api;
	}

	/**
	 * Type 0 stops the GPS service and shows dialog 2. Types 1 and 2 show dialog 7 unless the user
	 * chose "ignore" and the stored date is still recent. The comparison uses the settings field
	 * directly: ignoring at 15:00 on a given day gives midnight three days later, and the dialog
	 * shows only once the settings' server time reaches that moment.
	 */
	public void handleUpdateVersion(IAbstractActivity activity, int updateType)
	{
		if (activity != null)
		{
			if (updateType == 0)
			{
				stopGpsService();
				activity.showUpdateDialog(2);
			}
			else if (updateType == 1 || updateType == 2)
			{
				if ("ignore".equals(ShareStoreProcess
						.getInstance().getDataByKey("upgrade")))
				{
					String updateDate = ShareStoreProcess.getInstance()
							.getDataByKey("upgrade_date");
					if (updateDate != null && !"".equals(updateDate))
					{
						// an ignored update is offered again three days later
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(Long.parseLong(updateDate));
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						calendar.set(Calendar.DAY_OF_YEAR,
								calendar.get(Calendar.DAY_OF_YEAR)
										+ 3);
						if (calendar.getTimeInMillis() <= settings
								.getServerTime())
						{
							activity.showUpdateDialog(7);
						}
					}
					else
					{
						activity.showUpdateDialog(7);
					}
				}
				else
				{
					activity.showUpdateDialog(7);
				}
			}
		}
	}

	public void setFollowUsers(Users users)
	{
		mFollowUsers = users;
	}

	public Users getFollowUsers()
	{
		return mFollowUsers;
	}

	public void setWxShareSuccess(boolean isSuccessful)
	{
		this.wxShareSuccess = isSuccessful;
	}

	public boolean getWxShareSuccess()
	{
		return this.wxShareSuccess;
	}

	public boolean isInChatRoom()
	{
		return inChatRoom;
	}

	public void setInChatRoom(boolean inChatRoom)
	{
		this.inChatRoom = inChatRoom;
	}

	public void updateApp(Activity activity)
	{
		UpdateManager updateManager = new UpdateManager(activity);
		updateManager.updateApp();
	}

	/**
	 * Reads a channel string from this package's manifest meta-data; returns the empty string if
	 * the package lookup fails.
	 */
	public String getWebChannel()
	{
		String channel = "";
		try
		{
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return channel;
	}

	public void setSensitiveWords(SensitiveWords words)
	{
		mSensitiveWords = words;
	}

	public SensitiveWords getSensitiveWords()
	{
		return mSensitiveWords;
	}

	public CommonHandler getErrorHandler()
	{
		return errorHandler;
	}

	public void setLoginConflict(boolean conflict)
	{
		mIsLoginConflict = conflict;
	}

	public Banners getRoomNotices()
	{
		return roomNotices;
	}

	/**
	 * Creates the list on first use; notices are only ever added here.
	 */
	public void addRoomNotice(Banner notice)
	{
		if (roomNotices == null)
		{
			roomNotices = new Banners();
		}
		roomNotices.addBanner(notice);
	}

	/**
	 * Applies a default Configuration, with values such as a font scale of 1, to the app resources
	 * on every call, including the calls made by getScreenWidth and getScreenHeight.
	 */
	@Override
	public Resources getResources()
	{
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Portrait returns the width captured at start and any other orientation the height: 1080x1920
	 * captured in portrait gives 1920 in landscape.
	 */
	public int getScreenWidth()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth
				: screenHeight;
	}

	public int getScreenHeight()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? screenHeight
				: screenWidth;
	}

	public int getRecordVideoQuality()
	{
		return recordVideoQuality >= 0 ? recordVideoQuality : 0;
	}

	public void setRecordVideoQuality(int recordVideoQuality)
	{
		this.recordVideoQuality = recordVideoQuality;
	}

	/**
	 * Reads five per-user counters from keys ending in the user id, such as "chat_msg_count42"; an
	 * empty value counts as 0. Stored values are expected to be decimal integers.
	 */
	public void getNewMsgNum(long userId)
	{
		ShareStoreProcess store = ShareStoreProcess.getInstance();
		String key = "chat_msg_count" + userId;
		String value = store.getCommonDataByKey(key);
		m_iChatMsgNum = "".equals(value) ? 0 : Integer.parseInt(value);
		key = "notice_invite_msg_count" + userId;
		value = store.getCommonDataByKey(key);
		m_iNoticeInviteMsgNum = "".equals(value) ? 0 : Integer.parseInt(value);
		key = "at_me_count" + userId;
		value = store.getCommonDataByKey(key);
		m_iAtmeMsgNum = "".equals(value) ? 0 : Integer.parseInt(value);

		key = "gift_count" + userId;
		value = store.getCommonDataByKey(key);
		m_iGiftNum = "".equals(value) ? 0 : Integer.parseInt(value);

		key = "visiter_count" + userId;
		value = store.getCommonDataByKey(key);
		m_iVisiterNum = "".equals(value) ? 0 : Integer.parseInt(value);
	}

	public int getChatNewMsg()
	{
		return m_iChatMsgNum;
	}

	public int getNoticeInviteNewMsg()
	{
		return m_iNoticeInviteMsgNum;
	}

	public int getGiftNewMsg()
	{
		return m_iGiftNum;
	}

	public int getVisiteNewMsg()
	{
		return m_iVisiterNum;
	}

	public int getAtmeeNewMsg()
	{
		return m_iAtmeMsgNum;
	}

	/**
	 * Only chat, at-me and gift counts are summed; notice/invite and visitor counts are left out.
	 */
	public int getNewMsgCount()
	{
		return m_iChatMsgNum + m_iAtmeMsgNum + m_iGiftNum;
	}

	/**
	 * -1 leaves a counter unchanged and any other negative value is clamped to 0, so arguments
	 * (-1, 5, -3) keep chat, set notice/invite to 5 and at-me to 0. When signed in, the values are
	 * persisted under the current user's id, which needs a loaded profile. In background, the chat
	 * plus at-me total goes to MainActivity.
	 */
	public void setNewMsgCount(int chatNum, int noticeInviteNum, int atmeNum)
	{
		if (chatNum != -1)
		{
			m_iChatMsgNum = chatNum;
			if (m_iChatMsgNum < 0)
			{
				m_iChatMsgNum = 0;
			}
		}
		if (noticeInviteNum != -1)
		{
			m_iNoticeInviteMsgNum = noticeInviteNum;
			if (m_iNoticeInviteMsgNum < 0)
			{
				m_iNoticeInviteMsgNum = 0;
			}
		}
		if (atmeNum != -1)
		{
			m_iAtmeMsgNum = atmeNum;
			if (m_iAtmeMsgNum < 0)
			{
				m_iAtmeMsgNum = 0;
			}
		}
		if (DouDouYouApp.getInstance().getLoginState())
		{
			long userId = DouDouYouApp.getInstance().getCurrentProfile()
					.getUser().getId();
			ShareStoreProcess store = ShareStoreProcess.getInstance();
			String key = "chat_msg_count" + userId;
			store.setCommonKeyAndValue(key, String.valueOf(m_iChatMsgNum));
			key = "notice_invite_msg_count" + userId;
			store.setCommonKeyAndValue(key,
					String.valueOf(m_iNoticeInviteMsgNum));
			key = "at_me_count" + userId;
			store.setCommonKeyAndValue(key, String.valueOf(m_iAtmeMsgNum));
		}
		if (ConstantUtil.IS_BACKGROUND)
		{
			MainActivity.getInstance().sendNewNotice(
					m_iChatMsgNum + m_iAtmeMsgNum);
		}
	}

	/**
	 * Same -1 and clamping rules as the three-argument overload, for gift and visitor counts; no
	 * notice is sent here.
	 */
	public void setNewMsgCount(int giftNum, int visiteNum)
	{
		if (giftNum != -1)
		{
			m_iGiftNum = giftNum;
			if (m_iGiftNum < 0)
			{
				m_iGiftNum = 0;
			}
		}
		if (visiteNum != -1)
		{
			m_iVisiterNum = visiteNum;
			if (m_iVisiterNum < 0)
			{
				m_iVisiterNum = 0;
			}
		}
		if (DouDouYouApp.getInstance().getLoginState())
		{
			long userId = DouDouYouApp.getInstance().getCurrentProfile()
					.getUser().getId();
			ShareStoreProcess store = ShareStoreProcess.getInstance();
			String key = "gift_count" + userId;
			store.setCommonKeyAndValue(key, String.valueOf(m_iGiftNum));
			key = "visiter_count" + userId;
			store.setCommonKeyAndValue(key, String.valueOf(m_iVisiterNum));
		}
	}

	public void setNewMonmentsNum(int count)
	{
		this.m_iNewMonmentsNum = count;
	}

	public void addNewMonmentsNum()
	{
		m_iNewMonmentsNum++;
	}

	public int getNewMonmentsNum()
	{
		return m_iNewMonmentsNum;
	}

	/**
	 * Padding both sides with spaces matches whole ids only: in "12 345", id 34 is not found,
	 * because " 34 " does not occur in " 12 345 ".
	 */
	public boolean isQuiteFromGroup(long groupId)
	{
		String temp = " " + quitGroupId + " ";
		return temp.contains(" " + String.valueOf(groupId) + " ");
	}

	public void addQuiteGroup(long groupId)
	{
		// Starting from an empty list this gives " 12", and the leading space does not affect the
		// padded matching; adding an id twice stores it twice.
		quitGroupId = quitGroupId + " " + String.valueOf(groupId);
	}

	/**
	 * Removes the id and trims the result: "12 34 56" without 34 becomes "12 56".
	 */
	public void removeQuiteGroup(long groupId)
	{
		String temp = " " + quitGroupId + " ";
		quitGroupId = temp.replace(" " + String.valueOf(groupId) + " ", " ");
		quitGroupId = quitGroupId.trim();
	}

	/**
	 * The stored JSON is a Groups object, optionally with a single "group" object that is decoded
	 * separately, taken out and then added with joinGroup. Every group is put in the cache by id,
	 * replacing existing entries. An empty store does nothing, and errors are only printed.
	 */
	public void loadGroupCache()
	{
		String groupCache = ShareStoreProcess.getInstance()
				.getCommonDataByKey("group_info_cache");
		if (!"".equals(groupCache))
		{
			try
			{
				JSONObject response = new JSONObject(groupCache);
				if (response != null)
				{
					Group joinGroup = null;
					Object groupObj = response.opt("group");
					if (groupObj != null && groupObj instanceof JSONObject)
					{
						joinGroup = new Gson().fromJson(groupObj.toString(),
								Group.class);
						response.remove("group");
					}
					Groups groups = new Gson().fromJson(response.toString(),
							Groups.class);
					if (groups != null)
					{
						if (joinGroup != null)
						{
							groups.joinGroup(joinGroup);
						}
						ArrayList<Group> groupList = groups.getGroups();
						if (groupList.size() > 0)
						{
							for (Group item : groupList)
							{
								mGroupCachMap.put(String.valueOf(item.getGroupId()), item);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes all cached groups as one Groups JSON; an empty cache leaves the stored value
	 * untouched.
	 */
	private void cacheGroup()
	{
		if (!mGroupCachMap.isEmpty())
		{
			Groups groups = new Groups();
			Collection<Group> groupCollection = mGroupCachMap.values();
			for(Group item : groupCollection){
				groups.joinGroup(item);
			}
			ShareStoreProcess.getInstance().setCommonKeyAndValue("group_info_cache", new Gson().toJson(groups));
		}
	}

	public String getWxCode()
	{
		return wxCode;
	}

	public void setWxCode(String wxCode)
	{
		this.wxCode = wxCode;
	}

	public boolean isWeChatSignIn()
	{
		return isWeChatSignIn;
	}

	public void setWeChatSignIn(boolean isWeChatSignIn)
	{
		this.isWeChatSignIn = isWeChatSignIn;
	}

	public String getActivityShareContent()
	{
		return activityShareContent;
	}

	public void setActivityShareContent(String activityShareContent)
	{
		this.activityShareContent = activityShareContent;
	}

	public String getActivityShareDirectUrl()
	{
		return activityShareDirectUrl;
	}

	public void setActivityShareDirectUrl(String activityShareDirectUrl)
	{
		this.activityShareDirectUrl = activityShareDirectUrl;
	}

	public String getActivitySharePhotoUrl()
	{
		return activitySharePhotoUrl;
	}

	public void setActivitySharePhotoUrl(String activitySharePhotoUrl)
	{
		this.activitySharePhotoUrl = activitySharePhotoUrl;
	}

	public String getInLoveShareTitle()
	{
		return inLoveShareTitle;
	}

	public void setInLoveShareTitle(String inLoveShareTitle)
	{
		this.inLoveShareTitle = inLoveShareTitle;
	}

	public String getInLoveShareContent()
	{
		return inLoveShareContent;
	}

	public void setInLoveShareContent(String inLoveShareContent)
	{
		this.inLoveShareContent = inLoveShareContent;
	}

	public String getInLoveShareDirectUrl()
	{
		return inLoveShareDirectUrl;
	}

	public void setInLoveShareDirectUrl(String inLoveShareDirectUrl)
	{
		this.inLoveShareDirectUrl = inLoveShareDirectUrl;
	}

	public String getInLoveSharePhotoUrl()
	{
		return inLoveSharePhotoUrl;
	}

	public void setInLoveSharePhotoUrl(String inLoveSharePhotoUrl)
	{
		this.inLoveSharePhotoUrl = inLoveSharePhotoUrl;
	}

	public String getActivityShareTitle()
	{
		return activityShareTitle;
	}

	public void setActivityShareTitle(String activityShareTitle)
	{
		this.activityShareTitle = activityShareTitle;
	}

	public String getInLoveShareShowPhotoUrl()
	{
		return inLoveShareShowPhotoUrl;
	}

	public void setInLoveShareShowPhotoUrl(String inLoveShareShowPhotoUrl)
	{
		this.inLoveShareShowPhotoUrl = inLoveShareShowPhotoUrl;
	}

	public String getPushClientId()
	{
		return pushClientId;
	}

	public void setPushClientId(String pushClientId)
	{
		this.pushClientId = pushClientId;
	}

	/**
	 * Builds one map per country with Key_DialCode, Key_Code, Key_DisplayName and Key_Name, taken
	 * from the "dial_code", "code", "name" and "sortKey" entries of the country.json asset, then
	 * sorts the maps by Key_Name.
	 */
	private void readAllCountry()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// readFileAsString returns null on failure, which makes the JSONArray
					// constructor throw and leaves the list empty.
					String allCountriesString = readFileAsString("country.json");
					JSONArray jsonObject = new JSONArray(allCountriesString);
					Locale.getDefault().getLanguage();
					int length = jsonObject.length();
					ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < length; ++i)
					{
						// An entry missing any of the four keys throws and ends the whole load.
						// The country list then stays empty.
						JSONObject itemObj = jsonObject.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("Key_DialCode",
								itemObj.getString("dial_code"));
						map.put("Key_Code",
								itemObj.getString("code"));
						map.put("Key_DisplayName",
								itemObj.getString("name"));
						map.put("Key_Name",
								itemObj.getString("sortKey"));
						countries.add(map);
					}
					Collections.sort(countries, new CountryComparator());
					// Publishing the sorted list in one assignment means readers see either the
					// empty list or the complete one.
					allCountry = countries;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads the asset into a buffer sized by available() and decodes it as UTF-8; returns null if
	 * opening or reading fails.
	 */
	private String readFileAsString(String fileName)
	{
		String content = null;
		try
		{
			InputStream in = getResources().getAssets().open(fileName); // read
																		// file
			int length = in.available();
			byte[] buffer = new byte[length]; // store temp string
			in.read(buffer);
			in.close();
			content = EncodingUtils.getString(buffer, "UTF-8"); // bytes ->
																// string
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Plain String.compareTo on Key_Name, which orders by UTF-16 code unit and is case-sensitive,
	 * so "B" sorts before "a".
	 */
	private class CountryComparator implements Comparator<HashMap<String, Object>>
	{
		@Override
		public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs)
		{
			return lhs.get("Key_Name").toString()
					.compareTo(rhs.get("Key_Name").toString());
		}

	}

	/**
	 * Returns the shared list itself; it stays empty until the background load finishes.
	 */
	public ArrayList<HashMap<String, Object>> getAllCountry()
	{
		return allCountry;
	}
}
