package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * An entry of the square list. No caller reads its fields.
 */
public class SquareItem implements IUtility {
}
