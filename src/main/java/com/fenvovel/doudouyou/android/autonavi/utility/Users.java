/*
 * Holds a list of users together with a running total, a position that defaults to -1, two size
 * counters and an experience value. Both addUser overloads create the list on first use and raise
 * the total. setUsers and setTotalCount each replace one side without touching the other.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Users implements IUtility {
	private int count;

	private int position = -1;
	
	private int inLoveSize = 0;
	
	private int applyUserSize = 0;
	
	private long moderator_exp = 0;
	
	private List<User> user = null;

	
	public int getTotalCount() {
		return count;
	}

	public void setTotalCount(int temp) {
		this.count = temp;
	}

	/**
	 * @return the user
	 */
	public List<User> getUsers() {
		return user;
	}

	public void setUsers(List<User> temp) {
		this.user = temp;
	}
	
	public void addUser(User child) {
		if (user == null) {
			user = new ArrayList<User>();
		}
		user.add(child);
		count++;
	}

	/**
	 * Removes only the first user whose id equals userId, and lowers count once. It does nothing
	 * if the list is null or empty or no id matches. The break right after the removal stops the
	 * iterator from advancing past the change to the list.
	 */
	public void removeUser(long userId) {
		if (user != null && user.size() > 0) {
			Iterator<User> iterator = user.iterator();
			while (iterator.hasNext()) {
				User child = iterator.next();
				if (userId == child.getId()) {
					user.remove(child);
					count--;
					break;
				}
			}
		}
	}

	/**
	 * position must lie between 0 and the current list size, or ArrayList throws
	 * IndexOutOfBoundsException before count is raised.
	 */
	public void addUser(int position, User child) {
		if (user == null) {
			user = new ArrayList<User>();
		}
		user.add(position, child);
		count++;
	}

	/**获取用户的位置，默认为-1
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getInLoveSize() {
		return inLoveSize;
	}

	public void setInLoveSize(int inLoveSize) {
		this.inLoveSize = inLoveSize;
	}

	public int getApplyUserSize() {
		return applyUserSize;
	}

	public void setApplyUserSize(int applyUserSize) {
		this.applyUserSize = applyUserSize;
	}

	public long getModerator_exp() {
		return this.moderator_exp;
	}

	public void setModerator_exp(long moderator_exp) {
		this.moderator_exp = moderator_exp;
	}
}
