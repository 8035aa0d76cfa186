/*
 * Builds the JSON request bodies that the client sends for account registration, password sign-in,
 * third-party OAuth sign-in, anonymous access and session keep-alive. The user-entered fields come
 * from this instance, and device and app details are read at call time. Each builder fills an
 * inner JSONObject, wraps it under one outer key ("account", "session" or "anonymity") and returns
 * the outer object's text. The static helpers getNetworkType, getSubscriberId and
 * getDeviceIdentifyId supply the shared device fields. The device id is cached in
 * ShareStoreProcess and backed by a UUID file on external storage, so repeated calls send the same
 * value. Setters must run before the instance builders, because several of them read password or
 * the OAuth secret without a null check.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.AbstractElementData;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper Daom for user data. User provided values.
 * 
 */

public class RegisterUserInfoData extends AbstractElementData {

    private static final long serialVersionUID = 1L;
    private String userName;
    private String password;
    private String rePassword;
    private String email;
    private String nickName;
    private String upgradeState;
    private String loginState;
    /**
     * loginType and gender start at 0, and the register and sign-in builders send them as they are
     * when no setter has run.
     */
    private int loginType = 0;
    private int gender = 0;

    private String oauthAccount;
    private String oauthAccessToken;
    private String oauthAccessSecret;
    private String refreshToken;
    /**
     * -1 means no expiry has been set; toRenrenSignInJSonString leaves oauth2TokenExpire out only
     * for exactly this value.
     */
    private long tokenExpire = -1;

    /**
     * These constants are the JSON key names every builder emits, so changing a value changes the
     * keys in all request bodies that use it.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String NICKNAME = "nickname";
    private static final String GENDER = "genderType";

    private static final String LOGINTYPE = "loginType";
    private static final String LOGINIP = "loginIp";
    private static final String SIMCARDID = "phoneSIMCardId";
    private static final String CLIENTTYPE = "clientType";
    private static final String CLIENTOS = "clientOS";
    private static final String CLIENTVERSION = "clientVersion";
    private static final String CLIENTDEVICEID = "clientDeviceId";
    private static final String CLIENTDEVICENAME = "clientDeviceName";
    private static final String CLIENTSCREEN = "clientScreen";
    private static final String CLIENTNETWORK = "clientNetwork";
    private static final String CLIENTCHANNEL = "clientChannel";
    private static final String PHONENUMBER = "mobile";
    private static final String ISAUTOSIGNIN = "isAutoSignIn";
    /**
     * "session" is the outer wrapper key for the sign-in and keep-alive bodies, not a session
     * token value.
     */
    private static final String BOOTSIGNINKEY = "session";
    private static final String ACCOUNT = "account";
    private static final String CLIENTRUNNINGTYPE = "clientRunningType";
    private static final String OAUTH_ACCOUNT = "oauthAccount";
    private static final String OAUTH_ACCESS_TOKEN = "oauthAccessToken";
    private static final String OAUTH_ACCESS_TOKEN_SECRET = "oauthAccessTokenSecret";
    private static final String OAUTH_REFRESH_TOKEN = "oauth2RefreshToken";
    private static final String OAUTH2_TOKEN_EXPIRE = "oauth2TokenExpire";
    private static final String PUSHCLIENTID = "clientIdentifier";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRePassword() {
        return rePassword;
    }

    public void setRePassword(String rePassword) {
        this.rePassword = rePassword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUpgradeState() {
        return upgradeState;
    }

    public void setUpgradeState(String upgradeState) {
        this.upgradeState = upgradeState;
    }

    public void fromJsonString() {

    }

    public String getLoginState() {
        return loginState;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOauthAccount(String account) {
        this.oauthAccount = account;
    }

    public String getOauthAccount() {
        return this.oauthAccount;
    }

    public void setOauthAccessToken(String accessToken) {
        this.oauthAccessToken = accessToken;
    }

    public String getOauthAccessToken() {
        return this.oauthAccessToken;
    }

    public void setOauthAccessTokenSecret(String accessTokenSecret) {
        this.oauthAccessSecret = accessTokenSecret;
    }

    public String getOauthAccessTokenSecret() {
        return this.oauthAccessSecret;
    }
    
    public void setOauthRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOauthRefreshToken() {
        return this.refreshToken;
    }
    
    public void setTokenExpire(long tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public long getTokenExpire() {
        return this.tokenExpire;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return this.gender;
    }

    @Override
    public String toJSonString() {
        // Produces {"account":{"username":…,"password":…,"email":…,"nickname":…}}, with the
        // password run through Base64.encode on its default-charset bytes. A null password throws
        // NullPointerException, which escapes because only JSONException is caught. On Android,
        // org.json drops a key whose put value is null, so a null name, email or nickname is left
        // out rather than sent as null.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            jsonRequest.put(USERNAME, userName);
            jsonRequest.put(PASSWORD, Base64.encode(password.getBytes()));
            jsonRequest.put(EMAIL, email);
            jsonRequest.put(NICKNAME, nickName);
            // If a JSONException is thrown before this line, the outer object is still empty and
            // the method returns "{}".
            jUserRequest.put(ACCOUNT, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }

    /**
     * get current network type
     */
    private static String getNetworkType() {
        // Maps the connection to a code string: "1" when Wi-Fi is connected or the telephony type
        // is 0; "2" for GPRS, EDGE, EVDO_0, 1xRTT and CDMA; "3" for UMTS, HSDPA, HSUPA, HSPA,
        // HSPAP, LTE and EVDO_A; "" for any other type. For example, an LTE phone gives "3" with
        // Wi-Fi off and "1" with Wi-Fi connected.
        TelephonyManager tm = (TelephonyManager)DouDouYouApp.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getNetworkType();
        String strType = "";        
        ConnectivityManager connManager = (ConnectivityManager)DouDouYouApp.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo =connManager
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The Wi-Fi test runs before the cellular checks, so a phone on Wi-Fi reports "1" whatever
        // its radio type. Type 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, so a device with no
        // known cellular type is also reported as "1".
        if ((wifiInfo != null && wifiInfo.isConnected()) || type == 0) {
            strType = "1";
            return strType;
        }
        if (type == TelephonyManager.NETWORK_TYPE_GPRS ||
            type == TelephonyManager.NETWORK_TYPE_EDGE   ||
            type == TelephonyManager.NETWORK_TYPE_EVDO_0  ||
            type == TelephonyManager.NETWORK_TYPE_1xRTT || 
            type == TelephonyManager.NETWORK_TYPE_CDMA) {
            strType = "2";
        } else if (type == TelephonyManager.NETWORK_TYPE_UMTS ||
            type == TelephonyManager.NETWORK_TYPE_HSDPA ||
            type == TelephonyManager.NETWORK_TYPE_HSUPA ||
            type == TelephonyManager.NETWORK_TYPE_HSPA ||
            type == TelephonyManager.NETWORK_TYPE_HSPAP ||
            type == TelephonyManager.NETWORK_TYPE_LTE ||
            type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            strType = "3";
        }
        return strType;
    }

    public String toSignInJSonString(boolean isAutoSignIn) {
        // Password sign-in body wrapped under "session". userName goes under the inner "account"
        // key, and isAutoSignIn is sent as 1 or 0. The password must be non-null for the same
        // reason as in toJSonString.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            jsonRequest.put(ACCOUNT, userName);
            jsonRequest.put(PASSWORD, Base64.encode(password.getBytes()));
            jsonRequest.put(LOGINTYPE, loginType);
            // The loginIp key is added only when Utils.getHostIp returns a non-empty string;
            // otherwise the key is missing instead of empty.
            String ip = Utils.getHostIp();
            if (ip != null && ip.length() > 0)
                jsonRequest.put(LOGINIP, ip);
            // The SIM key is likewise added only for a non-null, non-empty subscriber id, which
            // covers the "" that getSubscriberId returns when there is no telephony service.
            String simCardId = getSubscriberId();
            if (simCardId != null && !"".equals(simCardId))
                jsonRequest.put(SIMCARDID, simCardId);
            jsonRequest.put(CLIENTTYPE, 5);
            jsonRequest.put(ISAUTOSIGNIN, isAutoSignIn ? 1 : 0);
            jsonRequest.put(CLIENTOS, android.os.Build.VERSION.RELEASE);
            String pakName = AppInfoUtils
                .getAppVersionName(DouDouYouApp.getInstance());
            jsonRequest.put(CLIENTVERSION, pakName);
            jsonRequest.put(CLIENTDEVICEID, getDeviceIdentifyId());
            jsonRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            // Screen size is sent height first, joined by "*", e.g. height 1920 and width 1080
            // give "1920*1080".
            jsonRequest
                .put(CLIENTSCREEN,
                    DouDouYouApp.getInstance().getScreenHeight()
                        + "*"
                        + DouDouYouApp.getInstance().getScreenWidth());
            jsonRequest.put(CLIENTNETWORK, getNetworkType());
            jsonRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance()
                .getWebChannel());
            jsonRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            jUserRequest.put(BOOTSIGNINKEY, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }
    
    public static String getAnonymityClient() {
        // Static and independent of instance state, so it can be called before any user data
        // exists. It carries the same client details as the sign-in bodies but has no credentials,
        // login type or auto-sign-in flag, and it is wrapped under "anonymity".
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            String ip = Utils.getHostIp();
            if (ip != null && ip.length() > 0)
                jsonRequest.put(LOGINIP, ip);
            String simCardId = getSubscriberId();
            if (simCardId != null && !"".equals(simCardId))
                jsonRequest.put(SIMCARDID, simCardId);
            jsonRequest.put(CLIENTTYPE, 5);
            jsonRequest.put(CLIENTOS, android.os.Build.VERSION.RELEASE);
            String pakName = AppInfoUtils.getAppVersionName(DouDouYouApp.getInstance());
            jsonRequest.put(CLIENTVERSION, pakName);
            jsonRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            jsonRequest.put(CLIENTDEVICEID, getDeviceIdentifyId());
            jsonRequest.put(CLIENTSCREEN, DouDouYouApp.getInstance().getScreenHeight()
                + "*" + DouDouYouApp.getInstance().getScreenWidth());
            jsonRequest.put(CLIENTNETWORK, getNetworkType());
            jsonRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance().getWebChannel());
            jsonRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            jUserRequest.put("anonymity", jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }

    public String toEmailRegisterJSonString() {
        // Email registration body wrapped under "account". userName is sent under the "email" key,
        // and the email field is not read here. gender and loginType are included alongside the
        // usual client details, and the password must be non-null.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            jsonRequest.put(PASSWORD, Base64.encode(password.getBytes()));
            jsonRequest.put(EMAIL, userName);
            jsonRequest.put(NICKNAME, nickName);
            jsonRequest.put(GENDER, gender);
            jsonRequest.put(LOGINTYPE, loginType);
            String ip = Utils.getHostIp();
            if (ip != null && ip.length() > 0)
                jsonRequest.put(LOGINIP, ip);
            String simCardId = getSubscriberId();
            if (simCardId != null && !"".equals(simCardId))
                jsonRequest.put(SIMCARDID, simCardId);
            jsonRequest.put(CLIENTTYPE, 5);
            jsonRequest.put(CLIENTOS, android.os.Build.VERSION.RELEASE);
            String pakName = AppInfoUtils
                .getAppVersionName(DouDouYouApp.getInstance());
            jsonRequest.put(CLIENTVERSION, pakName);
            jsonRequest.put(CLIENTDEVICEID, getDeviceIdentifyId());
            jsonRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            jsonRequest
                .put(CLIENTSCREEN,
                    DouDouYouApp.getInstance().getScreenHeight()
                        + "*"
                        + DouDouYouApp.getInstance().getScreenWidth());
            jsonRequest.put(CLIENTNETWORK, getNetworkType());
            jsonRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance()
                .getWebChannel());
            jsonRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            jUserRequest.put(ACCOUNT, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }

    public String toPhoneRegisterJSonString() {
        // Phone registration body. It matches the email variant except that userName is sent under
        // the "mobile" key instead of "email".
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            jsonRequest.put(PASSWORD, Base64.encode(password.getBytes()));
            jsonRequest.put(PHONENUMBER, userName);
            jsonRequest.put(NICKNAME, nickName);
            jsonRequest.put(GENDER, gender);
            jsonRequest.put(LOGINTYPE, loginType);
            String ip = Utils.getHostIp();
            if (ip != null && ip.length() > 0)
                jsonRequest.put(LOGINIP, ip);
            String simCardId = getSubscriberId();
            if (simCardId != null && !"".equals(simCardId))
                jsonRequest.put(SIMCARDID, simCardId);
            jsonRequest.put(CLIENTTYPE, 5);
            jsonRequest.put(CLIENTOS, android.os.Build.VERSION.RELEASE);
            String pakName = AppInfoUtils
                .getAppVersionName(DouDouYouApp.getInstance());
            jsonRequest.put(CLIENTVERSION, pakName);
            jsonRequest.put(CLIENTDEVICEID, getDeviceIdentifyId());
            jsonRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            jsonRequest
                .put(CLIENTSCREEN,
                    DouDouYouApp.getInstance().getScreenHeight()
                        + "*"
                        + DouDouYouApp.getInstance().getScreenWidth());
            jsonRequest.put(CLIENTNETWORK, getNetworkType());
            jsonRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance()
                .getWebChannel());
            jsonRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            jUserRequest.put(ACCOUNT, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }

    /**
     * 通过第三方供应商登录请求字符串
     */
    public String toThirdPartSignInJSonString(boolean isAutoSignIn) {
        // OAuth sign-in body wrapped under "session". The access token is sent as plain text,
        // while the token secret is passed through Base64.encode, so oauthAccessSecret must be
        // set; a null secret throws NullPointerException out of the method.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            // A null account or token is dropped from the object by org.json rather than stored as
            // null.
            jsonRequest.put(OAUTH_ACCOUNT, oauthAccount);
            jsonRequest.put(OAUTH_ACCESS_TOKEN, oauthAccessToken);
            jsonRequest.put(OAUTH_ACCESS_TOKEN_SECRET,
                Base64.encode(oauthAccessSecret.getBytes()));
            jsonRequest.put(LOGINTYPE, loginType);
            String ip = Utils.getHostIp();
            if (ip != null && ip.length() > 0)
                jsonRequest.put(LOGINIP, ip);
            String simCardId = getSubscriberId();
            if (simCardId != null && !"".equals(simCardId))
                jsonRequest.put(SIMCARDID, simCardId);
            jsonRequest.put(CLIENTTYPE, 5);
            jsonRequest.put(ISAUTOSIGNIN, isAutoSignIn ? 1 : 0);
            jsonRequest.put(CLIENTOS, android.os.Build.VERSION.RELEASE);
            String pakName = AppInfoUtils
                .getAppVersionName(DouDouYouApp.getInstance());
            jsonRequest.put(CLIENTVERSION, pakName);
            jsonRequest.put(CLIENTDEVICEID, getDeviceIdentifyId());
            jsonRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            jsonRequest
                .put(CLIENTSCREEN,
                    DouDouYouApp.getInstance().getScreenHeight()
                        + "*"
                        + DouDouYouApp.getInstance().getScreenWidth());
            jsonRequest.put(CLIENTNETWORK, getNetworkType());
            jsonRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance()
                .getWebChannel());
            jsonRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            jUserRequest.put(BOOTSIGNINKEY, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }

    public boolean saveToSharePreferences() {
        // Hands this whole instance to ShareStoreProcess and returns the boolean it reports.
        return ShareStoreProcess.getInstance().setUserLoginInfo(this);
    }

    /**
     * 获取手机为设备生成一个唯一标识。
     */
    private static String getDeviceIdentifyId() {
        // Lookup order is the ShareStoreProcess cache under "key_deviceid" first and the file
        // second. When the cache holds "", the id is read or created from the file and written
        // back to the cache, so later calls from any builder skip the file I/O.
        String key = ShareStoreProcess.getInstance().getCommonDataByKey(
            "key_deviceid");
        if ("".equals(key)) {
            key = getDeviceIdentifyIdFromFile();
            ShareStoreProcess.getInstance().setCommonKeyAndValue(
                "key_deviceid", key);
        }
        return key;
    }

    /**
     * 获取手机为设备生成一个唯一标识。
     */
    private static String getDeviceIdentifyIdFromFile() {
        String key = "";
        // The id file sits at the root of external storage as system_uuid.txt, so it can outlive
        // the preferences store that caches it.
        File path = Environment.getExternalStorageDirectory();
        String uuidPath = path.getPath() + "/system_uuid.txt";
        File file = new File(uuidPath);
        // When the file is missing, a fresh random UUID is created and written there, and that
        // UUID is returned.
        if (!file.exists()) {
            key = UUID.randomUUID().toString();
            saveUUID(key, file);
        } else {
            try (FileInputStream fis = new FileInputStream(file)) {
                // The whole file is read into a buffer sized by available() and decoded as UTF-8.
                // saveUUID writes the default-charset bytes of a UUID string, which is ASCII text,
                // so the same characters come back.
                int length = fis.available();
                byte[] buffer = new byte[length];
                fis.read(buffer);
                key = EncodingUtils.getString(buffer, "UTF-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty file, or a read that threw and left key at "", yields a new random UUID
            // that overwrites the file, so the method never returns "".
            if (key == null || "".equals(key)) {
                key = UUID.randomUUID().toString();
                saveUUID(key, file);
            }
        }
        return key;
    }

    private static void saveUUID(String uuid, File file) {
        // Write failures are printed and swallowed. The caller still returns and caches the new
        // key, so in that case the id lasts only in the ShareStoreProcess cache until that is
        // cleared.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(uuid.getBytes(), 0, uuid.getBytes().length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires READ_PHONE_STATE 获取设备终端号。
     */
    @SuppressWarnings("unused")
    private static String getDeviceId() {
        // Returns "" only when the telephony service is absent; otherwise it passes through
        // whatever TelephonyManager.getDeviceId gives, including null.
        TelephonyManager tm = (TelephonyManager)DouDouYouApp.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            return tm.getDeviceId();
        return "";
    }

    /**
     * 获取设备MAC地址。
     */
    @SuppressWarnings("unused")
    private static String getLocalMacAddress() {
        // Returns "" when the Wi-Fi service or its current connection info is missing; otherwise
        // it returns the address that WifiInfo reports.
        WifiManager wifi = (WifiManager)DouDouYouApp.getInstance()
            .getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null)
                return info.getMacAddress();
        }
        return "";
    }

    /**
     * 获取SIM卡ID
     */
    @SuppressWarnings("unused")
    private static String getSIMId() {
        // Same pattern as getDeviceId: "" for a missing telephony service, otherwise the SIM
        // serial number as TelephonyManager returns it.
        TelephonyManager tm = (TelephonyManager)DouDouYouApp.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            return tm.getSimSerialNumber();
        return "";
    }

    /**
     * 获取Android ID
     */
    @SuppressWarnings("unused")
    private static String getAndroidId() {
        // There is no fallback here; the value comes straight from Settings.Secure for the
        // application's content resolver.
        return Secure.getString(DouDouYouApp.getInstance()
            .getContentResolver(), Secure.ANDROID_ID);
    }

    /**
     * 人人第三方授权登录.
     */
    public String toRenrenSignInJSonString(boolean isAutoSignIn) {
        // Renren OAuth sign-in body under "session". Unlike toThirdPartSignInJSonString, it sends
        // no token secret, so it has no null risk there. The refresh token is added through
        // Base64.encode only when it is non-null and non-empty, and the expiry only when it
        // differs from the -1 default. For example, if setTokenExpire was never called,
        // oauth2TokenExpire is absent.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jUserRequest = new JSONObject();
        try {
            jsonRequest.put(OAUTH_ACCOUNT, oauthAccount);
            jsonRequest.put(OAUTH_ACCESS_TOKEN, oauthAccessToken);
            if (refreshToken != null && !"".equals(refreshToken))
                jsonRequest.put(OAUTH_REFRESH_TOKEN, Base64.encode(refreshToken.getBytes()));
            if (tokenExpire != -1) {
                jsonRequest.put(OAUTH2_TOKEN_EXPIRE, tokenExpire);
            }
            jsonRequest.put(LOGINTYPE, loginType);
            String ip = Utils.getHostIp();
            if (ip != null && ip.length() > 0)
                jsonRequest.put(LOGINIP, ip);
            String simCardId = getSubscriberId();
            if (simCardId != null && !"".equals(simCardId))
                jsonRequest.put(SIMCARDID, simCardId);
            jsonRequest.put(CLIENTTYPE, 5);
            jsonRequest.put(ISAUTOSIGNIN, isAutoSignIn ? 1 : 0);
            jsonRequest.put(CLIENTOS, android.os.Build.VERSION.RELEASE);
            String pakName = AppInfoUtils
                .getAppVersionName(DouDouYouApp.getInstance());
            jsonRequest.put(CLIENTVERSION, pakName);
            jsonRequest.put(CLIENTDEVICEID, getDeviceIdentifyId());
            jsonRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            jsonRequest
                .put(CLIENTSCREEN,
                    DouDouYouApp.getInstance().getScreenHeight()
                        + "*"
                        + DouDouYouApp.getInstance().getScreenWidth());
            jsonRequest.put(CLIENTNETWORK, getNetworkType());
            jsonRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance()
                .getWebChannel());
            jsonRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            jUserRequest.put(BOOTSIGNINKEY, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserRequest.toString();
    }
    
    /**
     * 获取session保持请求包
     */
    public static String toPutSessionString(int appStatus) {
        // Keep-alive body under the same "session" outer key as sign-in, but it carries only
        // client details: no credentials, IP or SIM id. appStatus is passed through unchanged as
        // clientRunningType.
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject sessionRequest = new JSONObject();
            sessionRequest.put(CLIENTTYPE, 5);
            sessionRequest.put(CLIENTRUNNINGTYPE, appStatus);
            sessionRequest.put(CLIENTOS, Build.VERSION.RELEASE);
            // Uses the same cached device id as the sign-in bodies, so a keep-alive and a sign-in
            // from one install report the same clientDeviceId.
            sessionRequest.put(CLIENTDEVICEID, RegisterUserInfoData.getDeviceIdentifyId());
            String pakName = AppInfoUtils.getAppVersionName(DouDouYouApp.getInstance());
            sessionRequest.put(CLIENTVERSION, pakName);
            sessionRequest.put(CLIENTDEVICENAME, android.os.Build.MODEL);
            sessionRequest.put(CLIENTSCREEN, DouDouYouApp.getInstance().getScreenHeight()
                + "*" + DouDouYouApp.getInstance().getScreenWidth());
            sessionRequest.put(CLIENTNETWORK, RegisterUserInfoData.getNetworkType());
            sessionRequest.put(CLIENTCHANNEL, DouDouYouApp.getInstance().getWebChannel());
            sessionRequest.put(PUSHCLIENTID, DouDouYouApp.getInstance().getPushClientId());
            
            jsonRequest.put(BOOTSIGNINKEY, sessionRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest.toString();
    }
    
    private static String getSubscriberId() {
        // Returns "" when there is no telephony service. Otherwise getSubscriberId may return
        // null, which is why every caller checks for both null and empty before adding the SIM
        // key.
        TelephonyManager tm = (TelephonyManager) DouDouYouApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm!=null) {
            return tm.getSubscriberId();
        }
        return "";
    }
}
