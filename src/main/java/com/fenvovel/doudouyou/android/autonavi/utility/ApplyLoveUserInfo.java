/*
 * Holds one applicant's profile as a plain mutable bean: each getter and setter returns or stores
 * its value as given, with no checks. Fields never set keep their declared defaults. Coded ints
 * such as gender, status, education and constellation start at -1, counters and audit states at 0,
 * text at an empty string, and the media arrays and friend impressions at null. The one derived
 * value is getEducational, which maps the numeric education code to a label from a string array
 * loaded from app resources when the object is built.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * ApplyLoveUserInfo
 * 申请情缘者信息
 */

public class ApplyLoveUserInfo implements IUtility {

  /**
   * Has no initializer, so it reads 0 until setId is called, unlike the -1 used for unset coded
   * fields.
   */
  private long id;
  private int gender = -1;// 0：未知 1：男 2：女
  private int height = 0;// 身高
  private int status = -1;// 婚姻
  private int education = -1;// 学历
  private String realName = "";// 真实姓名
  private String nickName = "";// 昵称
  private String birthday = "";// 生日
  private int locked = 0;// 是否锁卡
  private int constellation = -1;// 星座
  private String work = "";// 目前行业
  private String address = "";// 所住城市
  private String avatar = "";// 头像地址
  private int auditUrlStatus = 0;// 头像审核资源状态 0：审核中 1：通过 2：拒绝
  private String auditUrl = "";
  private String lifeHistory = "";// 生活历程
  private String emotionalHistory = "";// 情感经历
  private String declaration = "";// 个人宣言
  private String idealMate = "";// 理想伴侣
  private String college = "";// 大学
  private String voiceIntroduce = "";// 语音介绍url
  private String wealth = "";// 财富
  private boolean pretense = false;// 是否被假装的

  private long favorerSize;// 只对女生有意义，代表来访的全部size
  private int favorerGrade = 0;// 来访等级
  /**
   * These arrays are stored as given, so any link between positions in photos and photoStatus, or
   * in videos and videoStatus, depends on whoever sets them; check each array for null and length
   * before indexing them together.
   */
  private String[] photos = null;// 照片
  private String[] videoPhotos = null;
  private String[] videos = null;
  private int[] photoStatus = null;// 照片审核资源状态 0：正在审核 1：通过 2：拒绝
  private int[] videoStatus = null;// 视频审核资源状态 0：正在审核 1：通过 2：拒绝

  private FriendImpressions friendImpressions = null;// 朋友印象[0,1]

  /**
   * Loaded while each instance's fields are initialized, so constructing an ApplyLoveUserInfo
   * needs DouDouYouApp.getInstance() to return a live application; otherwise construction throws
   * NullPointerException.
   */
  private String[] educationArray = DouDouYouApp.getInstance().getResources()
      .getStringArray(R.array.education_array);

  /**
   * Defaults to 0 as an uninitialized int, and has no -1 unset marker like the other coded fields.
   */
  private int vip;

  public String[] getVideoPhotos() {
    return videoPhotos;
  }

  public void setVideoPhotos(String[] videoPhotos) {
    this.videoPhotos = videoPhotos;
  }

  public String[] getVideos() {
    return videos;
  }

  public void setVideos(String[] videos) {
    this.videos = videos;
  }

  public int[] getVideoStatus() {
    return videoStatus;
  }

  public void setVideoStatus(int[] videoStatus) {
    this.videoStatus = videoStatus;
  }

  public boolean getPretense() {
    return pretense;
  }

  public void setPretense(boolean pretense) {
    this.pretense = pretense;
  }

  public String getWealth() {
    return wealth;
  }

  public void setWealth(String wealth) {
    this.wealth = wealth;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public int getConstellation() {
    return constellation;
  }

  public void setConstellation(int constellation) {
    this.constellation = constellation;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getNickName() {
    return nickName;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public int getGender() {
    return gender;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getHeight() {
    return height;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getRealName() {
    return realName;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getBirthday() {
    return birthday;
  }

  public void setWork(String work) {
    this.work = work;
  }

  public String getWork() {
    return work;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public void setEducation(int education) {
    this.education = education;
  }

  public int getEducation() {
    return education;
  }

  /**
   * Education codes are 1-based against educationArray: code 1 gives educationArray[0] and code 3
   * gives educationArray[2]. The default -1, code 0, or any code past the array length gives an
   * empty string instead of throwing.
   */
  public String getEducational() {
    int tem = education - 1;
    return (tem >= 0 && tem < educationArray.length) ? educationArray[tem] : "";
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setPhotos(String[] photos) {
    this.photos = photos;
  }

  /**
   * Returns the stored array itself, so element changes a caller makes are seen by this object
   * too.
   */
  public String[] getPhotos() {
    return photos;
  }

  public void setLifeHistory(String lifeHistory) {
    this.lifeHistory = lifeHistory;
  }

  public String getLifeHistory() {
    return lifeHistory;
  }

  public void setEmotionalHistory(String emotionalHistory) {
    this.emotionalHistory = emotionalHistory;
  }

  public String getEmotionalHistory() {
    return emotionalHistory;
  }

  public void setDeclaration(String declaration) {
    this.declaration = declaration;
  }

  public String getDeclaration() {
    return declaration;
  }

  public void setFriendImpressions(FriendImpressions friendImpressions) {
    this.friendImpressions = friendImpressions;
  }

  public FriendImpressions getFriendImpressions() {
    return friendImpressions;
  }

  public void setCollege(String college) {
    this.college = college;
  }

  public String getCollege() {
    return college;
  }

  public void setVoiceIntroduce(String voiceIntroduce) {
    this.voiceIntroduce = voiceIntroduce;
  }

  public String getVoiceIntroduce() {
    return voiceIntroduce;
  }

  public void setLocked(int locked) {
    this.locked = locked;
  }

  public int getLocked() {
    return locked;
  }

  public String getIdealMate() {
    return idealMate;
  }

  public void setIdealMate(String idealMate) {
    this.idealMate = idealMate;
  }

  public int getAuditUrlStatus() {
    return auditUrlStatus;
  }

  public void setAuditUrlStatus(int auditUrlStatus) {
    this.auditUrlStatus = auditUrlStatus;
  }

  public String getAuditUrl() {
    return auditUrl;
  }

  public void setAuditUrl(String auditUrl) {
    this.auditUrl = auditUrl;
  }

  public int[] getPhotoStatus() {
    return photoStatus;
  }

  public void setPhotoStatus(int[] photoStatus) {
    this.photoStatus = photoStatus;
  }

  public long getFavorerSize() {
    return favorerSize;
  }

  public void setFavorerSize(long favorerSize) {
    this.favorerSize = favorerSize;
  }

  public int getFavorerGrade() {
    return favorerGrade;
  }

  public void setFavorerGrade(int favorerGrade) {
    this.favorerGrade = favorerGrade;
  }
  
  public int getVip() {
    return this.vip;
  }
  
  public void setVip( int vip ) {
    this.vip = vip;
  }

}
