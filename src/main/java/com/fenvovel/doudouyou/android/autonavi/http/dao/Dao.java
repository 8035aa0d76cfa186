/*
 * Base for the HTTP data classes. Each instance opens a private SharedPreferences file named by
 * its subclass and loads the localized network error text. It offers a GET that prefixes the app's
 * server URL, records whether the network was up, and retries once after most failures. Errors are
 * reported by returning null, and getErrorCode reads the code out of the last error text kept by
 * httpCommon.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.httpCommon;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * DataBaseAccessObject,所有数据库访问和http请求的基类<br>
 * 
 */
public class Dao extends httpCommon {

    private String errorMsg = "";

    /**
     * Bound to the main looper, so a toast posted from a background request thread still runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private SharedPreferences sharedPreferences;

    public Dao(String preName) {
        sharedPreferences = DouDouYouApp.getInstance().getSharedPreferences(
                preName, Context.MODE_PRIVATE);
        errorMsg = DouDouYouApp.getInstance().getString(
                R.string.network_error_setting);
    }

    /**
     * The code of the last failed answer ({"error":{"code":N}}), or -1.
     */
    public int getErrorCode() {
        try {
            // Keys written with a leading "@" are normalised first, so {"error":{"@code":401}}
            // becomes {"error":{"code":401}} and yields 401. A null or non-JSON message, or one
            // with no code, lands in the catch and gives -1.
            return new JSONObject(mErrorMsg.replace("\"@", "\"")).getJSONObject("error").getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * get请求
     * 
     * @param urlString
     * @return
     */
    public String doHttpGetDaoRequest(String urlString) {
        String value = null;
        try {
            // With no network the request is skipped, a toast is shown and null is returned. The
            // app's connection flag is updated on both branches.
            if (!Utils.checkNetWorkState()) {
                popupToast(errorMsg);
                DouDouYouApp.getInstance().setCurrentConnectState(false);
            } else {
                DouDouYouApp.getInstance().setCurrentConnectState(true);
                value = super.doHttpGetDaoRequest(DouDouYouApp.getInstance()
                        .getServerUrl() + urlString);
            }

        } catch (ClientProtocolException e) {
        } catch (Exception e1) {
            // 失败后等待片刻再重试一次
            try {
                // A ClientProtocolException returns null at once. Any other failure waits 500 ms
                // on the calling thread and tries the same URL once more; if that also fails, the
                // result stays null.
                Thread.sleep(500);
                value = super.doHttpGetDaoRequest(DouDouYouApp.getInstance()
                        .getServerUrl() + urlString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * HTTP连接异常提示
     * 
     * @param messageData
     */
    private void popupToast(final String messageData) {
        mHandler.post(new Runnable() {

            public void run() {
                // An empty message shows no toast.
                if (!"".equals(messageData)) {
                    Utils.showToast(DouDouYouApp.getInstance(), messageData,
                            Toast.LENGTH_LONG, -1);
                }
            }
        });
    }

}
