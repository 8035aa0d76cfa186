/*
 * Groups small enums whose constants act as typed signal values, such as show or hide requests for
 * loading views, a list refresh, or the outcome of a condition check; none of them holds fields or
 * behavior.
 */
package com.fenvovel.doudouyou.android.autonavi.model;

public class EventBusMessage {
    public enum ShowOrHideLoadingView {show, hide}

    public enum DateRoomChangeLoadingView {show, hide}

    public enum UpdateListView {update}


    public enum ConditionToastDialogType {noUsed, allPass, noPhotoAndAuthorization, noPhoto, noAuthorization, GPS, roomNotReady}

    public enum DateRoomViewStatus {InvitePageHide, WebPageHide}

    public enum DateItemStatus {Hide}

    public enum VideoPlayComplete {Complete}

    public enum HideMomentFlag {Show, Hide}

    public enum NoticDialog {Hide}

    public enum CloseVideoOrPhotoPreview {Close}

    public enum TitleViewUpdate {Update}
}
