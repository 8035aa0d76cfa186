/*
 * Carries the check-in state: a 0/1 flag for whether the current check-in is done, the running
 * count of checked-in days and an icon URL, all plain fields that default to 0 or an empty string.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * CheckIn
 * 签到
 *
 */

public class CheckIn implements IUtility {

  private int flag = 0;// 当前的签到flag，0－没签到，1-签到
  private int days = 0;// 从第一天开始到当前签到的总天数
  private String imageUrl = "";// 签到使用的图标URL

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public int getFlag() {
    return flag;
  }

  public void setDays(int days) {
    this.days = days;
  }

  public int getDays() {
    return days;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }

}
