/*
 * Carries eighteen int values named after phases, each starting at 0 and read or written through
 * its own getter and setter. No method checks ranges, derives one value from another or has side
 * effects, so callers may fill and read the fields in any order.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class PhaseSettings implements IUtility {
	/**
	 * Every field defaults to 0, so a value that was never set reads back as 0 and cannot be told
	 * apart from an explicit 0.
	 */
	private int select_heartbeat = 0;
	private int select_heartbeat_finished = 0;
	/**
	 * The _retry and _finished fields are separate from select_heartbeat; setting one leaves the
	 * others unchanged.
	 */
	private int select_heartbeat_retry = 0;
	private int female_confirm_select = 0;
	private int select_question_result = 0;
	private int male_life_history = 0;
	private int male_wealth = 0;
	private int male_select = 0;
	private int round_failed = 0;	
	private int male_feeling_history = 0;
	private int male_select_retry = 0;
	private int start = 0;
	/**
	 * round_success, round_failed and round_delete are three independent ints, and nothing keeps
	 * them consistent with each other.
	 */
	private int round_success =0; 
	private int round_delete=0;	
	private int select_female_question = 0;
	private int warm_up=0;
	/**
	 * female_confirm_select_retry and select_female_question_retry likewise hold their own values,
	 * independent of the fields whose names they extend.
	 */
	private int female_confirm_select_retry=0;
	private int select_female_question_retry=0;
	/**
	 * Accessor names keep the fields' underscores, so getSelect_heartbeat pairs with
	 * setSelect_heartbeat rather than with a camel-case form.
	 */
	public int getSelect_heartbeat() {
		return select_heartbeat;
	}
	/**
	 * Like every setter here, this stores the argument as given; negative values are accepted
	 * unchanged.
	 */
	public void setSelect_heartbeat(int select_heartbeat) {
		this.select_heartbeat = select_heartbeat;
	}
	public int getSelect_heartbeat_finished() {
		return select_heartbeat_finished;
	}
	public void setSelect_heartbeat_finished(int select_heartbeat_finished) {
		this.select_heartbeat_finished = select_heartbeat_finished;
	}
	public int getSelect_heartbeat_retry() {
		return select_heartbeat_retry;
	}
	public void setSelect_heartbeat_retry(int select_heartbeat_retry) {
		this.select_heartbeat_retry = select_heartbeat_retry;
	}
	public int getFemale_confirm_select() {
		return female_confirm_select;
	}
	public void setFemale_confirm_select(int female_confirm_select) {
		this.female_confirm_select = female_confirm_select;
	}
	public int getSelect_question_result() {
		return select_question_result;
	}
	public void setSelect_question_result(int select_question_result) {
		this.select_question_result = select_question_result;
	}
	public int getMale_life_history() {
		return male_life_history;
	}
	public void setMale_life_history(int male_life_history) {
		this.male_life_history = male_life_history;
	}
	public int getMale_wealth() {
		return male_wealth;
	}
	public void setMale_wealth(int male_wealth) {
		this.male_wealth = male_wealth;
	}
	public int getMale_select() {
		return male_select;
	}
	public void setMale_select(int male_select) {
		this.male_select = male_select;
	}
	public int getRound_failed() {
		return round_failed;
	}
	public void setRound_failed(int round_failed) {
		this.round_failed = round_failed;
	}
	public int getMale_feeling_history() {
		return male_feeling_history;
	}
	public void setMale_feeling_history(int male_feeling_history) {
		this.male_feeling_history = male_feeling_history;
	}
	public int getMale_select_retry() {
		return male_select_retry;
	}
	public void setMale_select_retry(int male_select_retry) {
		this.male_select_retry = male_select_retry;
	}
	/**
	 * start is an ordinary int field, and reading or setting it triggers nothing else.
	 */
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getRound_success() {
		return round_success;
	}
	public void setRound_success(int round_success) {
		this.round_success = round_success;
	}
	public int getRound_delete() {
		return round_delete;
	}
	public void setRound_delete(int round_delete) {
		this.round_delete = round_delete;
	}
	public int getSelect_female_question() {
		return select_female_question;
	}
	public void setSelect_female_question(int select_female_question) {
		this.select_female_question = select_female_question;
	}
	public int getWarm_up() {
		return warm_up;
	}
	public void setWarm_up(int warm_up) {
		this.warm_up = warm_up;
	}
	public int getFemale_confirm_select_retry() {
		return female_confirm_select_retry;
	}
	public void setFemale_confirm_select_retry(int female_confirm_select_retry) {
		this.female_confirm_select_retry = female_confirm_select_retry;
	}
	public int getSelect_female_question_retry() {
		return select_female_question_retry;
	}
	public void setSelect_female_question_retry(int select_female_question_retry) {
		this.select_female_question_retry = select_female_question_retry;
	}
}
