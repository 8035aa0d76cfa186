/*
 * Lists the kinds of room request as constants of one enum with no data or logic.
 */
package com.fenvovel.doudouyou.android.autonavi.model;

public class RoomConstants {
    public static enum RequestType {
        Host_Type, Hot_Type, Nearby_Type, On_Stage_Guest_Type, On_Stage_Hoster_Type, follow_type, RECENTLY_VISIT_TYPE, QUICK_START_ROOM_TYPE

    }
}
