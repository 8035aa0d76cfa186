/*
 * Represents one reply with its id, author, optional replied-to user, text, URL, timestamps and a
 * fromClient code, and is Serializable so it can be passed as a whole object. The no-argument
 * constructor sets the numeric fields to -1 and the strings to empty text. A -1 therefore marks an
 * id, time or client code that was never set, while creator and replyUser stay null.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * Comment 回复信息，包括回复人、回复时间等信息！
 */
public class Comment implements Serializable, IUtility {

  private long id; // 回复ID，用于标示唯一的回复
  private Creator creator = null; // 回复人信息
  /**
   * Stays null unless setReplyUser is called, so callers of getReplyUser must handle null.
   */
  private Creator replyUser = null;
  /**
   * Backing field for setBody and getBody; it starts as an empty string from the constructor.
   */
  private String bodyV3_1;
  private String body; // 回复内容
  private long createTime; // 回复时间

  private String url; // 回复 URL
  private long updateTime; // 回复修改的时间
  private String replyBody;
  /**
   * Starts at -1 from the constructor; no other values are interpreted here.
   */
  private int fromClient;

  public Comment() {
    this.id = -1;
    this.bodyV3_1 = "";
    this.body = "";
    this.createTime = -1;
    this.url = "";
    this.updateTime = -1;
    this.replyBody = "";
    this.fromClient = -1;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setCreator(Creator creator) {
    this.creator = creator;
  }

  public void setBody(String body) {
    this.bodyV3_1 = body;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setReplyBody(String replyBody) {
    this.replyBody = replyBody;
  }

  public void setReplyUser(Creator userInfo) {
    this.replyUser = userInfo;
  }

  public long getId() {
    return id;
  }

  public Creator getCreator() {
    return creator;
  }

  public String getBody() {
    return bodyV3_1;
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getReplyBody() {
    return replyBody;
  }

  public void setFromClient(int fromClient) {
    this.fromClient = fromClient;
  }

  public int getFromClient() {
    return this.fromClient;
  }

  public Creator getReplyUser() {
    return replyUser;
  }

  /**
   * Body for luck activity comments, kept apart from the one used by setBody/getBody.
   */
  public void setLuckActivityBody(String body) {
    this.body = body;

  }

  /**
   * Body for luck activity comments, kept apart from the one used by setBody/getBody.
   */
  public String getLuckActivityBody() {
    return this.body;
  }

}
