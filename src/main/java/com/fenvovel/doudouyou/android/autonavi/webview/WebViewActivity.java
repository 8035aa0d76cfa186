/*
 * Shows a web page with a title and a progress bar; the page arrives either through intent extras
 * at creation or through DateRoomWebViewMsg events. The activity registers with the event bus when
 * attached to its window and unregisters when detached, so bus messages reach it only in between.
 * closeWebView clears the view and posts WebPageHide to the bus, but it does not finish the
 * activity.
 */
package com.fenvovel.doudouyou.android.autonavi.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.fenvovel.doudouyou.android.autonavi.model.DateRoomWebViewMsg;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage.DateRoomViewStatus;

public class WebViewActivity extends Activity {
	private WebView webView;
	private TextView titleView;
	ProgressBar progressBar;
	protected EventBus eventBus = EventBus.getDefault();

	private void initViews() {
		this.webView = ((WebView) findViewById(2131492892));
		this.webView.setBackgroundColor(-12506538);
		this.progressBar = ((ProgressBar) findViewById(2131492893));
		this.titleView = ((TextView) findViewById(2131492889));
	}

	private void initWebView() {
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDefaultZoom(
				WebSettings.ZoomDensity.CLOSE);
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Loads every clicked link in this same WebView; returning true marks the
				// navigation as handled here.
				view.loadUrl(url);
				return true;
			}
		});
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view,
					int progress) {
				// The activity progress scale runs from 0 to 10000, so the WebView's 0–100 value
				// is multiplied by 100, for example 50 becomes 5000.
				setProgress(100 * progress);
				// onAttachedToWindow shows the bar again.
				if (progress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});
	}

	public void closeWebView(View view) {
		this.webView.clearView();
		this.webView.clearCache(true);
		this.webView.clearFocus();
		// Subscribers learn the page was hidden.
		this.eventBus.post(DateRoomViewStatus.WebPageHide);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.eventBus.register(this);
		this.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903046);
		initViews();
		initWebView();
		// Opened as a page of its own: key_url is the address, key_name the title.
		String url = getIntent().getStringExtra("key_url");
		if (url != null) {
			// The intent data goes through the same handler as bus messages; it is called
			// directly, so it works before the activity is registered on the bus.
			onEventMainThread(new DateRoomWebViewMsg(getIntent().getStringExtra("key_name"), url));
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.eventBus.unregister(this);
	}

	/**
	 * Receives DateRoomWebViewMsg events while registered, as well as the direct call from
	 * onCreate; a null message is ignored.
	 */
	public void onEventMainThread(DateRoomWebViewMsg msg) {
		if (msg != null) {
			String url = msg.getUrl();
			String title = msg.getTitle();
			this.titleView.setText(title);
			this.webView.loadUrl(url);
		}
	}

	public void refreshWebView(View view) {
		// Reloads the page currently shown.
		this.webView.reload();
	}
}
