/*
 * Collects a list of Banner entries along with share titles, text, links and image URLs for two
 * share targets, the in-love home page and an activity, plus an inLoveSize count. The share
 * strings start empty and are stored and returned as given. The banner list starts null and is
 * either created on the first addBanner call or replaced wholesale by setBanners, so getBanners
 * returns null when neither has happened.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners
 * banner 列表
 *
 */

public class Banners implements IUtility {

  /**
   * Set and read only through its accessors; nothing here ties it to the size of the banner list.
   */
  private int inLoveSize = 0;
  /**
   * Read and written through getBanners and setBanners despite the singular field name. setBanners
   * keeps the list passed in, not a copy, so later addBanner calls also change the caller's list.
   */
  private List<Banner> banner;
  private String inLoveShareTitle = "";// 我爱主页微博分享标题
  private String inLoveShareContent = "";// 我爱主页微博分享内容
  private String inLoveShareDirectUrl = "";// 我爱主页分享链接直接跳转网页
  private String inLoveSharePhotoUrl = "";// 我爱主页原始分享图片url
  private String activityShareTitle = "";// 活动分享标题
  private String activityShareContent = "";// 活动分享内容
  private String activityShareDirectUrl = "";// 活动分享链接直接跳转网页
  private String activitySharePhotoUrl = "";// 活动分享图片URL
  private String inLoveShareShowPhotoUrl = "";// 我爱主页调用程序的分享图片URL

  public int getInLoveSize() {
    return inLoveSize;
  }

  public void setInLoveSize(int inLoveSize) {
    this.inLoveSize = inLoveSize;
  }

  public List<Banner> getBanners() {
    return banner;
  }

  public void setBanners(List<Banner> banner) {
    this.banner = banner;
  }

  /**
   * Appends at the end, so banners keep the order in which they were added; a null item is
   * accepted and stored like any other.
   */
  public void addBanner(Banner bannerItem) {
    if (banner == null) {
      banner = new ArrayList<Banner>();
    }
    banner.add(bannerItem);
  }

  public String getActivityShareContent() {
    return activityShareContent;
  }

  public void setActivityShareContent(String activityShareContent) {
    this.activityShareContent = activityShareContent;
  }

  public String getActivityShareDirectUrl() {
    return activityShareDirectUrl;
  }

  public void setActivityShareDirectUrl(String activityShareDirectUrl) {
    this.activityShareDirectUrl = activityShareDirectUrl;
  }

  public String getActivitySharePhotoUrl() {
    return activitySharePhotoUrl;
  }

  public void setActivitySharePhotoUrl(String activitySharePhotoUrl) {
    this.activitySharePhotoUrl = activitySharePhotoUrl;
  }

  public String getInLoveShareTitle() {
    return inLoveShareTitle;
  }

  public void setInLoveShareTitle(String inLoveShareTitle) {
    this.inLoveShareTitle = inLoveShareTitle;
  }

  public String getInLoveShareContent() {
    return inLoveShareContent;
  }

  public void setInLoveShareContent(String inLoveShareContent) {
    this.inLoveShareContent = inLoveShareContent;
  }

  public String getInLoveShareDirectUrl() {
    return inLoveShareDirectUrl;
  }

  public void setInLoveShareDirectUrl(String inLoveShareDirectUrl) {
    this.inLoveShareDirectUrl = inLoveShareDirectUrl;
  }

  public String getInLoveSharePhotoUrl() {
    return inLoveSharePhotoUrl;
  }

  public void setInLoveSharePhotoUrl(String inLoveSharePhotoUrl) {
    this.inLoveSharePhotoUrl = inLoveSharePhotoUrl;
  }

  public String getActivityShareTitle() {
    return activityShareTitle;
  }

  public void setActivityShareTitle(String activityShareTitle) {
    this.activityShareTitle = activityShareTitle;
  }

  public String getInLoveShareShowPhotoUrl() {
    return inLoveShareShowPhotoUrl;
  }

  public void setInLoveShareShowPhotoUrl(String inLoveShareShowPhotoUrl) {
    this.inLoveShareShowPhotoUrl = inLoveShareShowPhotoUrl;
  }

}
