package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * A prop of the dating room. No caller reads its fields.
 */
public class Prop implements IUtility {
}
