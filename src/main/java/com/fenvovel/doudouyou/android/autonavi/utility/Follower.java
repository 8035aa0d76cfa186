/*
 * Holds a Serializable list of follower User objects plus a total count. The total is only what
 * setTotalCount stored and may differ from the list size. The list starts null and is created on
 * the first addFollowUser, which appends to the end.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Follower
 * 粉丝列表
 *
 */

public class Follower implements Serializable, IUtility {

  private int count; // 粉丝总数
  private List<User> user; // 用于显示粉丝列表的 user 类列表

  public int getTotalCount() {
    return this.count;
  }

  public void setTotalCount(int totalCount) {
    this.count = totalCount;
  }

  public List<User> getFollowUser() {
    return this.user;
  }

  public void setFollowUser(List<User> user) {
    this.user = user;
  }

  public void addFollowUser(User user) {
    if (this.user == null) {
      this.user = new ArrayList<User>();
    }
    this.user.add(user);
  }

}
