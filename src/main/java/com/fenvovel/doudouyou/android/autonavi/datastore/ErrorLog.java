/*
 * Records and uploads client error reports, keeping the ones it cannot send right away in a local
 * SQLite table. insertErrorLog throttles reports, formats the exception chain, and then either
 * uploads at once or stores a row with network, city, OS and client version captured at that
 * moment. sendDBErrorLog later uploads every stored row and empties the table. Both upload paths
 * go through getErrorLogBody, which fills any field left null or -1 from the current device state.
 * getNetIp is a standalone static helper that touches none of this state.
 */
package com.fenvovel.doudouyou.android.autonavi.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLog {
    
    private static final String ERROR_LOG_TABLE_NAME = "error_log";
    
    private static final String ERROR_LOG_TIME = "error_time";
    
    private static final String ERROR_LOG_TYPE = "error_type";
    
    private static final String ERROR_LOG_NETWORK = "error_network";
    
    private static final String ERROR_LOG_MESSAGE = "error_message";
    
    private static final String ERROR_LOG_LOCATION = "error_location";
    
    private static final String ERROR_LOG_PHONE_OS_VERSION = "phone_os_version";
    
    private static final String ERROR_LOG_CLIENT_VERSION = "error_client_version";
    
    /**
     * error_time is the primary key, so two rows with the same computed time clash;
     * SQLiteDatabase.insert reports that by returning -1 rather than throwing.
     */
    public static final String ERROR_LOG_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS  "
            + ERROR_LOG_TABLE_NAME+"( "
            + ERROR_LOG_TIME +" LONG PRIMARY KEY,"
            + ERROR_LOG_TYPE +" VARCHAR,"
            + ERROR_LOG_NETWORK +" VARCHAR,"
            + ERROR_LOG_MESSAGE +" VARCHAR,"
            + ERROR_LOG_LOCATION +" VARCHAR,"
            + ERROR_LOG_PHONE_OS_VERSION +" VARCHAR,"
            + ERROR_LOG_CLIENT_VERSION +" VARCHAR)";
    
    /**
     * Built eagerly when the class loads, so DouDouYouApp.getInstance() must already return the
     * application by the first use of ErrorLog.
     */
    private static ErrorLog instance = new ErrorLog(DouDouYouApp.getInstance());
    
    private DBHelper dbHelper = null;
    private SQLiteDatabase db = null;
    /**
     * Starts at 0, so the first insertErrorLog call always passes the 20-minute check, since the
     * current epoch time is far larger than 20 minutes.
     */
    private long lastErrorSendTime = 0;
    private DouDouYouApp app=DouDouYouApp.getInstance();
    public static ErrorLog getInstance(){
        return instance;
    }
    
    private ErrorLog(Context context) {
        dbHelper = new DBHelper(context, "doudouyou.db", null, 5);
        // The one writable handle is opened here and shared by every later insert, read and delete
        // until closeDB closes it.
        db = dbHelper.getWritableDatabase();
    }
    
    /**
     * Any exception inside is swallowed, so a logging failure never reaches the caller.
     */
    public void insertErrorLog(String type, String url, Exception ex) {
        try {
            SystemSettings setting = app.getSystemSettings();
            // 20*60*1000 = 1,200,000 ms, or 20 minutes: a call five minutes after the last
            // accepted one returns without recording anything. Reports are also dropped when
            // settings are absent or uploads are turned off.
            if((System.currentTimeMillis() - lastErrorSendTime) < 20*60*1000 
                    || setting == null
                    || setting.getUploadErrorLog() == 0){
                return;
            }

            // The stamp is taken before the report is sent or stored, so a stored report starts
            // the 20-minute window just as an upload does.
            lastErrorSendTime = System.currentTimeMillis();
            Writer writer = new StringWriter();  
            PrintWriter printWriter = new PrintWriter(writer);  
            ex.printStackTrace(printWriter);
            // printStackTrace already prints the cause chain, so this loop writes each cause's
            // trace again after the top-level one.
            Throwable cause = ex.getCause();
            while (cause != null) {  
              cause.printStackTrace(printWriter);
              cause = cause.getCause();
            }

            printWriter.close();  
            String errorString = writer.toString(); 
            String errorMessage = null;
            // The message is the URL, a semicolon, then the full trace text; getErrorLogBody later
            // cuts it to 500 characters.
            errorMessage = url+";"+errorString;
            
            // Uploading needs both a connection and a profile, because sendError reads the session
            // token from the current profile.
            if(this.app.getCurrentConnectState()
                    && this.app.getCurrentProfile() != null){
                sendError(type, errorMessage);
            }else{
                ContentValues values = new ContentValues();
                // The stored time is offset by the settings' datetime value, in the same way
                // getErrorLogBody computes it for immediate uploads, so queued and live reports
                // agree.
                long errorTime = System.currentTimeMillis() - setting.getDatetime();
                values.put(ERROR_LOG_TIME, Long.valueOf(errorTime));
                String networkType = getNetworkTypeName();
                values.put(ERROR_LOG_NETWORK, networkType);
                Profile profile = app.getCurrentProfile();
                String location = null;
                // The city comes from the profile user's location when there is one, and otherwise
                // from the CURRENT_CITY common preference. An empty preference value leaves the
                // column null.
                if(profile != null){
                    Location location2 = profile.getUser().getLocation();
                    if(location2 != null){
                        location = location2.getCity();
                        values.put(ERROR_LOG_LOCATION, location);
                    }else{
                        location = ShareStoreProcess.getInstance().getCommonDataByKey("CURRENT_CITY");
                        if(location != null && !"".equals(location)){
                            values.put(ERROR_LOG_LOCATION, location);
                        }
                    }
                }else{
                    location = ShareStoreProcess.getInstance().getCommonDataByKey("CURRENT_CITY");
                    if(location != null && !"".equals(location)){
                        values.put(ERROR_LOG_LOCATION, location);
                    }
                }
                
                String phoneOSVersion = android.os.Build.VERSION.RELEASE;
                values.put(ERROR_LOG_PHONE_OS_VERSION, phoneOSVersion); 
                
                String clientVersion = AppInfoUtils.getAppVersionName(app);
                values.put(ERROR_LOG_CLIENT_VERSION, clientVersion);
                
                values.put(ERROR_LOG_TYPE, type);
                values.put(ERROR_LOG_MESSAGE, errorMessage);
                db.insert(ERROR_LOG_TABLE_NAME, null, values);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Runs only under the same conditions as an immediate upload in insertErrorLog, so the
     * sendError call below can take the profile's session token.
     */
    public void sendDBErrorLog(){
        SystemSettings setting = app.getSystemSettings();
        if(this.app.getCurrentConnectState()
                && this.app.getCurrentProfile() != null
                && setting != null
                && setting.getUploadErrorLog() != 0){
            String sql = "select * from " + ERROR_LOG_TABLE_NAME;
            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int index = cursor.getColumnIndex(ERROR_LOG_TIME);
                            long errorTime = cursor.getLong(index);
                            index = cursor.getColumnIndex(ERROR_LOG_NETWORK);
                            String errorNetwork = cursor.getString(index);
                            index = cursor.getColumnIndex(ERROR_LOG_LOCATION);
                            String errorLocation = cursor.getString(index);
                            index = cursor.getColumnIndex(ERROR_LOG_PHONE_OS_VERSION);
                            String errorPhoneOSVersion = cursor.getString(index);
                            index = cursor.getColumnIndex(ERROR_LOG_CLIENT_VERSION);
                            String errorClientVersion = cursor.getString(index);
                            index = cursor.getColumnIndex(ERROR_LOG_TYPE);
                            String errorType = cursor.getString(index);
                            index = cursor.getColumnIndex(ERROR_LOG_MESSAGE);
                            String errorMessage = cursor.getString(index);
                            // The stored values are passed unchanged, so getErrorLogBody fills in
                            // current values only where a column came back null, such as a missing
                            // location.
                            sendError(errorTime, errorNetwork, errorLocation, errorPhoneOSVersion, errorClientVersion, errorType, errorMessage);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                
                // Runs once after every row has been handed to the uploader, and clears the whole
                // table, including rows whose upload call did not succeed.
                db.delete(ERROR_LOG_TABLE_NAME, null, null);
            } catch (SQLException e) {
            }
        }
    }
    
    public void closeDB() {
        // Nothing reopens the database afterwards, so later inserts on the singleton fail inside
        // insertErrorLog's catch.
        if (db != null && db.isOpen()) {
            db.close();
        }
        
    }
    
    
    public void sendNetworkDetectInfo(String type, String detectResultInfo){
        Profile profile = this.app.getCurrentProfile();
        String location = null;
        String accessToken = null;
        // Without a profile, the anonymous session token is used and the city comes from
        // preferences, which may be an empty string that is then sent as an empty userAddress.
        // With a profile, the location is left null so getErrorLogBody takes it from the user.
        if(profile == null){
            location = ShareStoreProcess.getInstance().getCommonDataByKey("CURRENT_CITY");
            accessToken =  this.app.getAnonymitySessionToken();
        }else{
            accessToken = profile.getSessionToken();
        }
        new SystemDao().uploadException(getErrorLogBody(-1, null, location, null, null, type, detectResultInfo), accessToken);
    }
    
    private void sendError(String type, String errorMessage){
        // Every field except type and message is passed as null or -1, so the body describes the
        // device as it is at send time.
        new SystemDao().uploadException(getErrorLogBody(-1, null, null, null, null, type, errorMessage), this.app.getCurrentProfile().getSessionToken());
    }
    
    private void sendError(long errorTime, String networkType, String location, String osVersion, String clientVersion, String type, String errorMessage){
        new SystemDao().uploadException(getErrorLogBody(errorTime, networkType, location, osVersion, clientVersion, type, errorMessage), this.app.getCurrentProfile().getSessionToken());
    }

    /**
     * Builds {"clientError":{...}}. An errorTime of -1 means "now, offset by the settings
     * datetime", and a null network, OS or client version is replaced with the current value. A
     * JSONException is only printed, and whatever was added so far is still returned.
     */
    private String getErrorLogBody(long errorTime, String networkType, String errorlocation, String osVersion,
                    String clientVersion, String errorType, String errorLog) {
        JSONObject output = new JSONObject();

        JSONObject params = null;
        try {
            params = new JSONObject();
            long errorTimelong = errorTime;
            if(errorTimelong == -1){
                errorTimelong = System.currentTimeMillis() - (this.app.getSystemSettings() == null ? 0 : this.app.getSystemSettings().getDatetime());
            }
            params.put("errorTime", errorTimelong);

            String errorNetworkType = networkType;
            if(errorNetworkType == null){
                errorNetworkType = getNetworkTypeName();
            }
            params.put("clientNetwork", errorNetworkType);

            String errorLocation = errorlocation;
            // A null location falls back to the profile user's city, and userAddress is left out
            // entirely when neither is known.
            if(errorLocation == null){
                Profile currentProfile = this.app.getCurrentProfile();
                Location userLocation = currentProfile == null ? null : currentProfile.getUser().getLocation();
                if(userLocation != null){
                    errorLocation = userLocation.getCity();
                    params.put("userAddress", errorLocation);
                }
            }else{
                params.put("userAddress", errorLocation);
            }

            String clientOs = osVersion;
            if(clientOs == null){
                clientOs = android.os.Build.VERSION.RELEASE;
            }
            params.put("clientOs", clientOs);

            String errorClientVersion = clientVersion;
            if(errorClientVersion == null){
                errorClientVersion = AppInfoUtils.getAppVersionName(this.app);
            }
            params.put("clientVersion", errorClientVersion);
            
            android.os.Build build = new android.os.Build();
            String clientDeviceName = build.MODEL;
            params.put("clientDeviceName", clientDeviceName);

            params.put("errorType", errorType);
            CharSequence errorLoglong = errorLog;
            // Keeps only the first 500 characters: a 1,200-character trace is sent as characters 0
            // to 499.
            if(errorLog.length() > 500){
                errorLoglong = errorLog.subSequence(0, 500);
            }
            params.put("errorLog", errorLoglong);
            output.put("clientError", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyStr = output.toString();
        return bodyStr;
    }
    
    @SuppressWarnings({ "deprecation", "static-method" })
    private String getNetworkTypeName() {
        ConnectivityManager connectivity = (ConnectivityManager) this.app.getSystemService(this.app.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String type;
        // A connected Wi-Fi network takes precedence; only otherwise is the telephony network code
        // mapped to a name.
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            type = "NETWORK_TYPE_WIFI";
        } else {
            TelephonyManager manager = (TelephonyManager)this.app.getSystemService(this.app.TELEPHONY_SERVICE);
            int networkType = manager.getNetworkType();
            // Any code not listed, including 0, falls to the UNKOWN label.
            switch (networkType) {
                case 1:
                    type = "NETWORK_TYPE_GPRS";
                    break;
                case 2:
                    type = "NETWORK_TYPE_EDGE";
                    break;
                case 3:
                    type = "NETWORK_TYPE_UMTS";
                    break;
                case 4:
                    type = "NETWORK_TYPE_CDMA";
                    break;
                case 5:
                    type = "NETWORK_TYPE_EVDO_0";
                    break;
                case 6:
                    type = "NETWORK_TYPE_EVDO_A";
                    break;
                case 7:
                    type = "NETWORK_TYPE_1xRTT";
                    break;
                case 8:
                    type = "NETWORK_TYPE_HSDPA";
                    break;
                case 9:
                    type = "NETWORK_TYPE_HSUPA";
                    break;
                case 10:
                    type = "NETWORK_TYPE_HSPA";
                    break;
                case 11:
                    type = "NETWORK_TYPE_IDEN";
                    break;
                case 12:
                    type = "NETWORK_TYPE_EVDO_B";
                    break;
                default:
                    type = "NETWORK_TYPE_UNKOWN";
                    break;
            }

        }
        return type;
    }
    
    public static String getNetIp() {
        URL infoUrl = null;
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("http://ipinfo.io/ip");
            URLConnection connection = infoUrl.openConnection();
            httpConnection = (HttpURLConnection)connection;
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline appended, which is why the no-bracket result is
                    // trimmed.
                    strber.append(line + "\n");
                }
                inStream.close();
                int start = strber.indexOf("[");
                int end = strber.indexOf("]", start + 1);
                if (start < 0 || end < 0) {
                    return strber.toString().trim();
                }
                return strber.substring(start + 1, end);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also covers the early returns, so the connection is always
            // disconnected.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }
}
