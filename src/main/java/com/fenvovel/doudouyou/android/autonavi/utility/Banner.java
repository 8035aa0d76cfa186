/*
 * Describes one banner entry: a notice type code, the target it leads to, a title, text and two
 * image URLs, all plain fields with pass-through getters and setters. Strings start empty and both
 * ints start at 0, so an entry that is never filled in reports notice type 0, which is not among
 * the positive and -1 cases listed on the noticeType field.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * Banner
 * banner 列表中每一个节点
 *
 */

public class Banner implements IUtility {

  private int retain = 0;// 预留
  private int noticeType = 0;// 通知类型 2-要跳转到的URL 1-直接跳转到web页 其他大于0的数字-跳转到客户端网址 -1 老客户端数据
  private String directTo = "";// 要跳转到的URL
  private String title = "";// 标题
  private String content = "";// 内容
  private String directPhotoUrl = "";// 显示图片的URL
  private String photoUrl = "";// 替换左侧头像

  public void setRetain(int retain) {
    this.retain = retain;
  }

  public int getRetain() {
    return retain;
  }

  public int getNoticeType() {
    return noticeType;
  }

  public void setNoticeType(int noticeType) {
    this.noticeType = noticeType;
  }

  public String getDirectTo() {
    return directTo;
  }

  public void setDirectTo(String directTo) {
    this.directTo = directTo;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getDirectPhotoUrl() {
    return directPhotoUrl;
  }

  public void setDirectPhotoUrl(String directPhotoUrl) {
    this.directPhotoUrl = directPhotoUrl;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

}
