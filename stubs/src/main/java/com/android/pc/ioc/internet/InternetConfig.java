// Stand-in for the IoC framework (com.android.pc.ioc) InternetConfig: the settings of one HTTP request.
package com.android.pc.ioc.internet;

public class InternetConfig {

	private String charset;
	private boolean https;
	private boolean hadContent;
	private int key;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setHttps(boolean https) {
		this.https = https;
	}

	public void setHadContent(boolean hadContent) {
		this.hadContent = hadContent;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
