/*
 * Holds the Alipay partner, seller and RSA key strings as compile-time constants, shared read-only
 * by any code that builds or checks payment requests.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.alipay;

public class PartnerConfig {
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    /**
     * Currently holds the same value as PARTNER.
     */
    public static final String SELLER = "YOUR_ALIPAY_PARTNER_ID";
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBp9yH/RoMqhFpKZZTf864bmY3pKJXcTTYhLDh6bhRI8Xm+XX7VwaBqDYRaX7ULpQm91VEy4DZ+6rbYzgoNPxKhhRNR/hyxB1CxMDenbVOZJAcEn9YVjFVBoO7tyr0xd+sGAHPyvpa8lgyAqkK2p4+KdGhy2Hth1RPp14sR02udQIDAQAB";
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

}
