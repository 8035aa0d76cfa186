/*
 * Groups application records into a list, plus a count and a separate entry for the current user's
 * own application. The list starts null and is either created by the first addEventApplication,
 * which appends, or replaced by setEventApplication. count holds only what setCount stored and is
 * not derived from the list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * EventApplications
 * 情缘信息
 *
 */

public class EventApplications implements IUtility {

  private int count = 0;
  private List<EventApplication> eventApplication = null;
  private EventApplication currentUserApplication = null;

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public List<EventApplication> getEventApplication() {
    return eventApplication;
  }

  public void setEventApplication(List<EventApplication> eventApplication) {
    this.eventApplication = eventApplication;
  }

  public void addEventApplication(EventApplication eventApplicationItem) {
    if (eventApplication == null) {
      eventApplication = new ArrayList<EventApplication>();
    }
    eventApplication.add(eventApplicationItem);
  }

  public EventApplication getCurrentUserApplication() {
    return currentUserApplication;
  }

  public void setCurrentUserApplication(EventApplication currentUserApplication) {
    this.currentUserApplication = currentUserApplication;
  }
}
