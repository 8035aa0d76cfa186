/*
 * Options for one upload: extra params, a CRC32 value with a checkCrc mode taken from the three
 * constants, and a MIME type; a new instance has empty params and mode 0.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.io;

import java.util.HashMap;

public class PutExtra {

    public HashMap<String, String> params;
    public long                    crc32;
    public int checkCrc;
    public String mimeType;

    public static final int UNUSE_CRC32 = 0;
    public static final int AUTO_CRC32 = 1;
    public static final int SPECIFY_CRC32 = 2;

    public PutExtra() {
        this.params = new HashMap<String, String>();
        this.checkCrc = 0;
    }
}
