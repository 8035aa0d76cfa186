/*
 * Wraps a WebView screen for LuckCityActivity: onCreate inflates the layout, routes the close and
 * refresh buttons to the activity's own click handler, and configures the WebView before showView
 * loads a message's URL and title. Links stay inside this WebView, and page progress is forwarded
 * to the activity and hides the progress bar at 100.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.model.DateRoomWebViewMsg;

public class LuckWebView {
    private LayoutInflater layoutInflater;
    private LuckCityActivity parentActivity;
    private View containerView;

    private ProgressBar progressBar;
    private WebView webView;
    private TextView title;

    public void onCreate(LuckCityActivity parentActivity) {
        this.parentActivity = parentActivity;
        this.layoutInflater = LayoutInflater.from(this.parentActivity);
        this.containerView = layoutInflater.inflate(R.layout.activity_webview, null);
        initViews();
        configWebview();
    }

    private void initViews() {
        this.webView = (WebView) containerView.findViewById(R.id.webview);
        this.webView.setBackgroundColor(-12506538);
        this.progressBar = (ProgressBar) containerView.findViewById(R.id.progressBar1);

        this.title = (TextView) containerView.findViewById(R.id.web_view_title);

        // The activity itself receives clicks from both the close and refresh buttons.
        this.containerView.findViewById(R.id.date_room_bt_close).setOnClickListener(parentActivity);
        this.containerView.findViewById(R.id.date_room_bt_refresh).setOnClickListener(parentActivity);
    }

    private void configWebview() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every followed link is loaded in this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress of 0 to 100 is scaled to the activity's 0 to 10000 range, e.g.
                // 50 becomes 5000.
                parentActivity.setProgress(progress * 100);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public View getView() {
        return containerView;
    }

    public void showView(DateRoomWebViewMsg msg) {
        if(msg != null) {
            // The bar is shown again for each new page and hidden by the chrome client once
            // progress reaches 100.
            progressBar.setVisibility(View.VISIBLE);
            String url = msg.getUrl();
            String webTitle = msg.getTitle();
            this.title.setText(webTitle);
            this.webView.loadUrl(url);
        }
    }

    public void refreshWebView() {
        this.webView.reload();
    }

    public void closeWebView() {
        // Clears the shown page, the cache including disk files, and focus; the WebView itself
        // stays available for the next showView.
        this.webView.clearView();
        this.webView.clearCache(true);
        this.webView.clearFocus();
    }
}
