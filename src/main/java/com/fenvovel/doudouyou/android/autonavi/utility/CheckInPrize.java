/*
 * Holds the reward tied to a check-in: day count, score, prize id, name, type code and face value,
 * each a plain field with a getter and setter. Every int starts at 0 and the name starts empty, so
 * an object that is never filled in reads as prize type 0, which the field comment lists as no
 * prize.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * CheckInPrize
 * 签到获奖信息数据
 *
 */

public class CheckInPrize implements IUtility {

  private int days = 0;// 天数
  private int score = 0;// 爱情值
  private int prizeId = 0;// 奖项id
  private String prizeName = "";// 奖项名称
  private int prizeType = 0;// 奖项类型
  // ＝0无奖品＝1话费＝2QB＝3Q币
  private int value = 0;// 奖品面值：话费单位：元

  public void setDays(int days) {
    this.days = days;
  }

  public int getDays() {
    return days;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getScore() {
    return score;
  }

  public void setPrizeId(int prizeId) {
    this.prizeId = prizeId;
  }

  public int getPrizeId() {
    return prizeId;
  }

  public void setPrizeName(String prizeName) {
    this.prizeName = prizeName;
  }

  public String getPrizeName() {
    return prizeName;
  }

  public void setPrizeType(int prizeType) {
    this.prizeType = prizeType;
  }

  public int getPrizeType() {
    return prizeType;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
