package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * The owner of a medium. No caller reads its fields.
 */
public class Owner implements Serializable, IUtility {
}
