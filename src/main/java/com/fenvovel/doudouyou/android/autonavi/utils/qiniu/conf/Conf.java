/*
 * Constants for the upload host address and a user agent name.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.conf;

public class Conf {
    public static final String UP_HOST   = "http://up.qiniu.com";

    public static final String USER_AGENT = "qiniu android-sdk v6.0.0";
}
