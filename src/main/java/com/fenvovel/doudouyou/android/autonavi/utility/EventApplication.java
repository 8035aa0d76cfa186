/*
 * Wraps one application record: the applicant's ApplyLoveUserInfo plus guest rank, favorer value,
 * friend-impression and guest-request flags, a successive-round count, apply time and birthday.
 * Fields are plain, with getters and setters. A -1 marks an unset guest rank, friend-impression
 * flag or apply time, and application stays null until set.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * EventApplication
 * 请求本人同意信息
 *
 */

public class EventApplication implements IUtility {

  private int guestRank = -1;
  private long favorerValue = 0;
  private int isHasFriendImpression = -1;
  private int isRequestBeGuest = 0;// 是否已请求为嘉宾 0：未请求 1：已请求
  private int successiveRound = 0;

  private long applyTime = -1;
  /**
   * Null until setApplication is called, so callers reading applicant details through it must
   * check for null first.
   */
  private ApplyLoveUserInfo application = null;

  /**
   * Kept apart from the birthday inside application; setting one does not change the other.
   */
  private String birthday = "";

  public int getSuccessiveRound() {
    return successiveRound;
  }

  public void setSuccessiveRound(int successiveRound) {
    this.successiveRound = successiveRound;
  }

  public int getGuestRank() {
    return guestRank;
  }

  public void setGuestRank(int guestRank) {
    this.guestRank = guestRank;
  }

  public int getIsRequestBeGuest() {
    return isRequestBeGuest;
  }

  public void setIsRequestBeGuest(int isRequestBeGuest) {
    this.isRequestBeGuest = isRequestBeGuest;
  }

  public int getIsHasFriendImpression() {
    return isHasFriendImpression;
  }

  public void setIsHasFriendImpression(int isHasFriendImpression) {
    this.isHasFriendImpression = isHasFriendImpression;
  }

  public long getApplyTime() {
    return applyTime;
  }

  public void setApplyTime(long applyTime) {
    this.applyTime = applyTime;
  }

  public ApplyLoveUserInfo getApplication() {
    return application;
  }

  public void setApplication(ApplyLoveUserInfo application) {
    this.application = application;
  }

  public long getFavorerValue() {
    return favorerValue;
  }

  public void setFavorerValue(long favorerValue) {
    this.favorerValue = favorerValue;
  }

  public void setBirthday( String birthday ) {
    this.birthday = birthday;
  }

  public String getBirthday() {
    return this.birthday;
  }
}
