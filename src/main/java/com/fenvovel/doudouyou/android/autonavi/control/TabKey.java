package com.fenvovel.doudouyou.android.autonavi.control;

/**
 * Define the value of tab
 *
 */
enum TabKey {
    // define the enum of tab
    FollowTabKey,NearbyTabKey,AllTabKey
}
