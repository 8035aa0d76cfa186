/*
 * Groups a LuckRound with a male and a female LoveUser; each stays null until its setter runs, and
 * the class only stores and returns them.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class InHandUser implements IUtility {
	
	private LuckRound round = null;
	private LoveUser male = null;
	private LoveUser female = null;
	public LuckRound getRound() {
		return round;
	}
	public void setRound(LuckRound round) {
		this.round = round;
	}
	public LoveUser getMale() {
		return male;
	}
	public void setMale(LoveUser male) {
		this.male = male;
	}
	public LoveUser getFemale() {
		return female;
	}
	public void setFemale(LoveUser female) {
		this.female = female;
	}
	
	
}
