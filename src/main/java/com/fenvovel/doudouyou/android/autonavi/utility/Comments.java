/*
 * Holds the comment list for an item, a total-count string and a view size. The list starts null
 * and is either created by addComment or replaced by setComment. getCount derives its answer from
 * that list: three stored comments give "3" and a null list gives "0".
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments 文字评论回复，所有的回复信息、每条回复回复人、回复时间等信息！
 */

public class Comments implements IUtility {

  private String count; // 回复的总数
  private List<Comment> comment; // 回复信息列表
  private long viewSize;

  public void setViewSize(long viewSize) {
    this.viewSize = viewSize;
  }

  public long getViewSize() {
    return this.viewSize;
  }

  public void setCount(String count) {
    this.count = count;
  }

  public String getCount() {
    return this.comment == null ? "0" : this.comment.size() + "";
  }

  /**
   * 返回设置的评论总数，而 getCount() 返回当前列表中的评论数。
   */
  public String getTotalCount() {
    return count;
  }

  public void setComment(List<Comment> comment) {
    this.comment = comment;
  }

  public List<Comment> getComment() {
    return this.comment;
  }

  /**
   * Creates the list on first use. Inserting at index 0 reverses the add order, so adding A and
   * then B gives [B, A].
   */
  public void addComment(Comment comment) {
    if (this.comment == null) {
      this.comment = new ArrayList<Comment>();
    }
    // 添加到最前面
    this.comment.add(0, comment);
  }
}
