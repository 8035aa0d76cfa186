/*
 * Records which external accounts are linked, with account strings for Sina Weibo, QQ and Renren,
 * where an empty string means not linked, plus access Tokens for Sina and QQ. Each account string
 * starts empty and each token starts null, and the setters store values as given.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * Connect
 * 关联帐户
 *
 */

public class Connect implements IUtility {

  private String sina = "";// 新浪微博是否关联 ''-没有关联

  private String qq = "";// QQ是否关联 ''-没有关联

  private Token qqToken = null;// 访问qq的令牌ID

  private Token sinaToken = null;// 访问sina的令牌ID

  private String renren = "";// 人人是否关联 ''(空串)-没有关联

  public String getSinaAccount() {
    return sina;
  }

  public void setQQAccount(String qq) {
    this.qq = qq;
  }

  public String getQQAccount() {
    return qq;
  }

  public void setSinaAccount(String sina) {
    this.sina = sina;
  }

  public Token getQQToken() {
    return qqToken;
  }

  public void setQQToken(Token qq) {
    this.qqToken = qq;
  }

  public String getRenrenAccount() {
    return renren;
  }

  public void setRenrenAccount(String renren) {
    this.renren = renren;
  }

  public Token getSinaToken() {
    return sinaToken;
  }

  public void setSinaToken(Token sinaToken) {
    this.sinaToken = sinaToken;
  }

}
