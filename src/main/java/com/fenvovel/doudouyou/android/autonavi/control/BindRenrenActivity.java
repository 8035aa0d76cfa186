/*
 * Binds a Renren account through OAuth in a WebView. initWebView loads the authorize page, and
 * when the page navigates to a URL containing "code=", the text after it is taken as the
 * authorization code. fetchAccessToken runs on a new thread and exchanges the code for tokens with
 * a GET. On a 200 JSON response with a "user" object, it returns uid, access_token, refresh_token
 * and token_expire to the caller as RESULT_OK extras. The activity finishes after the exchange on
 * success and on each caught error.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BindRenrenActivity extends AbstractCommonActivity {
    private final String appId = "YOUR_APP_ID";// 这里填写自己的appid

    private final String appSecret = "YOUR_APP_SECRET";

    private final String redirectUri = "http://graph.renren.com/oauth/login_success.html";

    /**
     * Placeholders {0} to {2} are filled with appId, appSecret and redirectUri in initWebView; the
     * scope asks for invitation sending and feed publishing.
     */
    private final String authorizeUrl = "https://graph.renren.com/oauth/authorize?response_type=code&client_id={0}&client_secret={1}&redirect_uri={2}&display=touch&scope=send_invitation+publish_feed";

    private final String tokenUrl = "https://graph.renren.com/oauth/token?client_id={0}&client_secret={1}&redirect_uri={2}&grant_type=authorization_code&code={3}";

    private WebView webView = null;

    private void fetchAccessToken(String code) {
        // The token endpoint's base comes from Utils.renrenApi(); the four placeholders are the
        // app id, the secret, the redirect URI and the code.
        String url = MessageFormat
                .format(
                        Utils.renrenApi() + "/oauth/token?client_id={0}&client_secret={1}&redirect_uri={2}&grant_type=authorization_code&code={3}",
                        appId, appSecret, redirectUri, code);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpPost = new HttpGet(url);
        Intent data = null;
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // Non-200 responses set no result, so the caller gets the Activity default of
            // RESULT_CANCELED after finish.
            if (response.getStatusLine().getStatusCode() == 200) {
                String json = EntityUtils.toString(response.getEntity());
                JSONObject jsonResult = new JSONObject(json);
                if (jsonResult != null) {
                    JSONObject userObj = jsonResult.optJSONObject("user");
                    // Tokens are returned only when the response includes a user object; missing
                    // fields become 0 or empty strings through the opt getters.
                    if (userObj != null) {
                        long uid = userObj.optLong("id");
                        long expires_in = jsonResult.optLong("expires_in");
                        String refresh_token = jsonResult
                                .optString("refresh_token");
                        String access_token = jsonResult
                                .optString("access_token");
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", String.valueOf(uid));
                        bundle.putString("access_token", access_token);
                        bundle.putString("refresh_token", refresh_token);
                        // token_expire holds the raw expires_in value from the response.
                        bundle.putLong("token_expire", expires_in);
                        data= new Intent();
                        data.putExtras(bundle);
                        setResult(RESULT_OK,data);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached after success and after any caught exception, so the caller regains control with
        // or without a result.
        finish();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // Any navigated URL containing "code=" is treated as the redirect, and everything
                // after it, including any later parameters, becomes the code. Returning true stops
                // the WebView from loading that URL.
                if (url.contains("code=")) {
                    int index = url.indexOf("code=");
                    ret = true;
                    final String code = url.substring(index + 5, url.length());
                    // The token request is network work, so it runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            fetchAccessToken(code);
                        }
                    }).start();
                }
                return ret;
            }
        };
        webView.setWebViewClient(wvc);
        // The secret is sent as a query parameter on the authorize request as well as on the token
        // request.
        webView.loadUrl(MessageFormat.format(authorizeUrl, appId,
                appSecret, redirectUri));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.bind_layout,
                R.string.rr_bind_text, AbstractCommonActivity.TitleBtnEnum.Show_left,
                R.drawable.back, -1);
        // Landscape is applied only when the caller passes SCREEN_ORIENTATION_LANDSCAPE; any other
        // value, or no extra, keeps the default.
        if(getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        initWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu callbacks build the shared system menu through MainActivity's instance and
        // then remove the item with id 4.
        MainActivity.getInstance().createSystemMenu(menu, false);
        menu.removeItem(4);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MainActivity.getInstance().createSystemMenu(menu, false);
        menu.removeItem(4);
        return true;
    }
}
