/*
 * Summarizes a user as shown beside content they created: id, gender, nickname, URL, score,
 * birthday, constellation, relation and status codes, and vip level. It is Serializable and its
 * fields are plain. The exception is getNickame, which prefers a note looked up through Utils by
 * the user id over the stored nickname. Strings start empty, most codes start at 0 and
 * constellation starts at -1.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.Serializable;

/**
 * Creator User 类中的子类，展示用户的个人信息，通过这个字段，可以获取用户的
 * ID，用户的 URL，用户的名字以及用户头像的 URL 等
 */

public class Creator implements Serializable, IUtility {

  /**
   * Has no initializer, so it reads 0 until set; it is also the key getNickame uses to look up a
   * note.
   */
  private long id;
  private int gender;
  private String nickname = "";   // 对方可能没有昵称
  private String url = "";
  private long score = 0;
  private int constellation = -1;
  private String birthday = "";
  private int interestLevel = 0;
  private int userRelation = 0; // 跟自己的关系 0，无关系，1-我喜欢，2-我关注，3-喜欢且关注，4-花粉
  private int isLoveFateAuthenticate = 0;// 是否是我爱主页已被验证 0－没有，1－已经被验证
  private int isHasFriendImpression = 0;// 是否设置了朋友印象 -1－没有权限，0－没有设置，1－已经设置了
  private String realName = "";   // 对方可能没有真实姓名
  private int vip = 0;// 会员，默认为非会员0；  1:vip act:活动vip

  public void setId(long id) {
    this.id = id;
  }

  public long getId() {
    return this.id;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public int getGender() {
    return this.gender;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  /**
   * Returns the note stored for this user id if there is one, otherwise the user's own nickname.
   */
  public String getNickame() {
    String nickname = Utils.getNoteValue(String.valueOf(id));
    // Only null triggers the fallback; a non-null note, even an empty one, is returned in place of
    // the nickname. Example: with no note for id 42, the stored nickname is returned.
    if (nickname == null) {
      nickname = this.nickname;
    }
    return nickname;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return this.url;
  }

  public long getScore() {
    return this.score;
  }

  public void setScore(long score) {
    this.score = score;
  }

  public int getConstellation() {
    return constellation;
  }

  public void setConstellation(int constellation) {
    this.constellation = constellation;
  }

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public void setInterestLevel(int interestLevel) {
    this.interestLevel = interestLevel;
  }

  public int getInterestLevel() {
    return interestLevel;
  }

  public void setUserRelation(int relation) {
    this.userRelation = relation;
  }

  public int getUserRelation() {
    return this.userRelation;
  }

  public void setIsLoveFateAuthenticate(int isLoveFateAuthenticate) {
    this.isLoveFateAuthenticate = isLoveFateAuthenticate;
  }

  public int getIsLoveFateAuthenticate() {
    return this.isLoveFateAuthenticate;
  }

  public void setIsHasFriendImpression(int isHasFriendImpression) {
    this.isHasFriendImpression = isHasFriendImpression;
  }

  public int getIsHasFriendImpression() {
    return this.isHasFriendImpression;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public int getVip() {
    return vip;
  }

  public void setVip(int vip) {
    this.vip = vip;
  }

}
