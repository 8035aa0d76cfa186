package com.fenvovel.doudouyou.android.autonavi.control;

/**
 * Compared by ordinal with getRoomApplyStatus, so the constants must keep this order.
 */
enum CreateRoomStatus {
    APPLYING,        // 正在申请中
    AGREE,           // 已经同意
    REFUSE,          // 被拒绝
    DISABLED,        // 房间被禁用
    NO_QUALIFICATION,// 申请者没有资格
    NOT_APPLY;       // 房间没有申请
}
