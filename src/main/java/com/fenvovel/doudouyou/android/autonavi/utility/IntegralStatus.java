/*
 * Stores the point amounts and the binding and check-in states of a point account, together with
 * balance and exchange. Each value is set and read on its own, with no computation.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class IntegralStatus implements IUtility{

	private int checkInScore;//签到赠送的积分
	private int continueCheckInScore;//连续签到奖励的积分
	private int bindSinaScore;//绑定新浪微博赠送的积分
	private int bindQQScore;//绑定腾讯微博赠送的积分
	private int inviteFriendScore;//邀请好友下载客户端送的积分
	private long crediteScore;//积分总额
	private int continueCheckInDays;//连续多少天签到
	/**
	 * Fields named get... hold states, not amounts. setBindQQScore, setBindSinaScore and
	 * setCheckInScore write these fields. The amounts above are reached through the accessors with
	 * the extra I, such as setIBindQQScore.
	 */
	private int getBindQQScore;//是否绑定了腾讯微博
	private int getBindSinaScore;//是否绑定了新浪微博
	private int shareAcquireScoreLimitEveryday;//每天通过分享获积分的限制
	private int getCheckInScore;//是否签到
    private double exchange;
    private double balance;
	

	public void setShareAcquireScoreLimitEveryday(int shareAcquireScoreLimitEveryday) {
		this.shareAcquireScoreLimitEveryday = shareAcquireScoreLimitEveryday;
	}

	public int getShareAcquireScoreLimitEveryday() {
		return shareAcquireScoreLimitEveryday;
	}
	
	public void setExchange(double exchange) {
		this.exchange = exchange;
	}
	
	public double getExchange() {
		return exchange;
	}
	
	public double getBalance() {
		return balance;
	}
	
	public void setBalance(double balance) {
		this.balance = balance;
	}
	
	/**
	 * Reads and writes checkInScore, the check-in amount; setCheckInScore below writes
	 * getCheckInScore instead.
	 */
	public void setICheckInScore(int iCheckInScore) {
		this.checkInScore = iCheckInScore;
	}
	
	public int getICheckInScore() {
		return this.checkInScore;
	}
	
	
	public void setIContinueCheckInScore(int iContinueCheckInScore) {
		this.continueCheckInScore = iContinueCheckInScore;
	}
	
	public int getIContinueCheckInScore() {
		return this.continueCheckInScore;
	}
	
	public void setIBindSinaScore(int iBindSinaScore) {
		this.bindSinaScore = iBindSinaScore;
	}
	
	public int getIBindSinaScore() {
		return this.bindSinaScore;
	}
	
	
	public void setIBindQQScore(int iBindQQScore) {
		this.bindQQScore = iBindQQScore;
	}
	
	public int getIBindQQScore() {
		return this.bindQQScore;
	}
	
	
	public void setIInviteFriendScore(int iInviteFriendScore) {
		this.inviteFriendScore = iInviteFriendScore;
	}
	
	public int getIInviteFriendScore() {
		return this.inviteFriendScore;
	}
	
	/**
	 * Writes the getBindQQScore field, not bindQQScore, which setIBindQQScore owns.
	 */
	public void setBindQQScore(int bindQQScore) {
		this.getBindQQScore = bindQQScore;
	}
	
	public int getBindQQScore() {
		return this.getBindQQScore;
	}

	/**
	 * Writes the getBindSinaScore field; bindSinaScore is reached through setIBindSinaScore.
	 */
	public void setBindSinaScore(int bindSinaScore) {
		this.getBindSinaScore = bindSinaScore;
	}
	
	public int getBindSinaScore() {
		return this.getBindSinaScore;
	}

	public void setContinueCheckInDays(int continueCheckInDays) {
		this.continueCheckInDays = continueCheckInDays;
	}
	
	public int getContinueCheckInDays() {
		return this.continueCheckInDays;
	}
	
	public void setCrediteScore(long crediteScore) {
		this.crediteScore = crediteScore;
	}
	
	public long getCrediteScore() {
		return this.crediteScore;
	}

	/**
	 * Writes the getCheckInScore field; the check-in amount lives in checkInScore and is reached
	 * through setICheckInScore.
	 */
	public void setCheckInScore(int checkInScore) {
		this.getCheckInScore = checkInScore;
	}
	
	public int getCheckInScore() {
		return this.getCheckInScore;
	}
	
}
