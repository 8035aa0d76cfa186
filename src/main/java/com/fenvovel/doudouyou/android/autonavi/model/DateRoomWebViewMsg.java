package com.fenvovel.doudouyou.android.autonavi.model;

/**
 * Event bus message asking the web view to show the page url under the title.
 */
public class DateRoomWebViewMsg {
    private String title;

    private String url;

    public DateRoomWebViewMsg(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
