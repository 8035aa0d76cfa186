/*
 * Pairs the remaining count of random encounters with the User met. remainTimes is a boxed Long
 * that starts null, so unboxing it before it is set throws NullPointerException.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * Encounter 用户相遇时所有信息的类
 */

public class Encounter implements IUtility {

  private Long remainTimes; // 用户相遇时剩余随机相遇的最大次数
  private User user; // 用于显示用户信息的 user 类

  public Long getRemainTimes() {
    return this.remainTimes;
  }

  public void setRemainTimes(Long remainTimes) {
    this.remainTimes = remainTimes;
  }

  public User getUser() {
    return this.user;
  }

}
