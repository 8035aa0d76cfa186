/*
 * Holds guest LoveUser entries along with a separately stored total. getCount returns the list's
 * current size, or 0 while the list is null, and getTotalCount returns the value given to
 * setCount. For example, a total of 50 with 10 guests loaded gives 10 and 50.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * FemaleGuest
 * 嘉宾
 *
 */

public class FemaleGuest implements IUtility {

  private int count;
  private List<LoveUser> guest = null;

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return guest == null ? 0 : guest.size();
  }

  public int getTotalCount() {
    return count;
  }

  public List<LoveUser> getGuests() {
    return guest;
  }

  public void setGuests(List<LoveUser> guest) {
    this.guest = guest;
  }

  public void addGuest(LoveUser child) {
    if (guest == null) {
      guest = new ArrayList<LoveUser>();
    }
    guest.add(child);
  }
}
