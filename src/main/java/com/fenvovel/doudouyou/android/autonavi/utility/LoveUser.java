/*
 * Carries one user's data within a round: an id, a guest number, int flags, grades, charm values,
 * income and vip level, plus links to an applicant record and a moderator record. Each method
 * reads or writes a single field without validation. The constructor sets the defaults; userId -1,
 * income -1 and speakEnable 1 are the non-zero starting values.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class LoveUser implements IUtility 
{
	/**
	 * user information
	 */
	private long userId;
	/**
	 * isHeartBeat, isCheckIn, isBackup, guestStatus and isSelect get no constructor assignment and
	 * start at 0 from Java field defaults.
	 */
	private int guestNo;
	private int isHeartBeat;
	private int isCheckIn;
	private int isBackup;
	private int guestStatus;
	private int userRelation;
	private int favorerGrade;
	private int consumptionGrade;
	private int totalFavorerGrade;
	/**
	 * The total and per-round charm values are long, while their grade counterparts are int.
	 */
	private long totalFavorerValue;
	private int isWanko;
	private int isIdealLover;
	private int isPopularity;
	private long favorerValue;//本场魅力值
	private int isSelect;
    private int income;
    private int speakEnable;
    private int vip;
    /**
     * applicant and moderator start null, and their getters return null until set.
     */
    private ApplyLoveUserInfo applicant;
    private Moderator moderator;
    /**
     * A fresh object returns -1 from getId and getIncome and 1 from getSpeakEnable; the remaining
     * counters return 0.
     */
    public LoveUser () {
    	
    	userId = -1;
		guestNo = 0;
		totalFavorerValue = 0;
		userRelation = 0;
		isWanko = 0;
		isIdealLover = 0;
		isPopularity = 0;
		favorerValue = 0;//本场魅力值
		favorerGrade = 0;
		totalFavorerGrade = 0;
		consumptionGrade = 0;
		income = -1;
	    speakEnable = 1;
	    vip = 0;
    }
    
    
    public Moderator getModerator() {
		return moderator;
	}


	public void setModerator(Moderator moderator) {
		this.moderator = moderator;
	}


	public int getSpeakEnable() {
		return speakEnable;
	}


	public void setSpeakEnable(int speakEnable) {
		this.speakEnable = speakEnable;
	}


	public int getIncome() {
		return income;
	}


	public void setIncome(int income) {
		this.income = income;
	}

	
	public long getTotalFavorerValue() {
		return totalFavorerValue;
	}

	public void setTotalFavorerValue(long totalFavorerValue) {
		this.totalFavorerValue = totalFavorerValue;
	}

	public long getFavorerValue() {
		return favorerValue;
	}

	public void setFavorerValue(long favorerValue) {
		this.favorerValue = favorerValue;
	}

	public int getIsPopularity() {
		return isPopularity;
	}

	public void setIsPopularity(int isPopularity) {
		this.isPopularity = isPopularity;
	}

	public int getIsIdealLover() {
		return isIdealLover;
	}

	public void setIsIdealLover(int isIdealLover) {
		this.isIdealLover = isIdealLover;
	}

	public int getIsWanko() {
		return isWanko;
	}

	public void setIsWanko(int isWanko) {
		this.isWanko = isWanko;
	}
    

	public ApplyLoveUserInfo getApplicant() {
		return applicant;
	}


	public void setApplicant(ApplyLoveUserInfo applicant) {
		this.applicant = applicant;
	}


	/**
	 * getId and setId read and write the userId field.
	 */
	public long getId(){
		return userId;
	}
	public void setId(long newid){
		userId = newid ;
	}
	/**
	 * getHeartBeat and setHeartBeat read and write isHeartBeat.
	 */
	public int getHeartBeat(){
		return isHeartBeat;
	}
	public void setHeartBeat(int newheartbeat){
		isHeartBeat = newheartbeat ;
	}
	
	public int getGuestNo(){
		return guestNo;
	}
	public void setGuestNo(int newguestNo){
		guestNo = newguestNo ;
	}
	
   public int getSelect(){
		return isSelect;
	}
	public void setSelect(int select){
		isSelect = select ;
	}
	
    public int getCheckIn(){
		return isCheckIn;
	}
	public void setCheckIn(int checkIn){
		isCheckIn = checkIn ;
	}
	
	/**
	 * Returns an int rather than a boolean, so callers must compare the result to a number instead
	 * of using it directly as a condition.
	 */
	public int isBackup(){
		return isBackup;
	}
	public void setBackup(int isBackup){
		this.isBackup = isBackup ;
	}


	public int getGuestStatus() {
		return guestStatus;
	}


	public void setGuestStatus(int guestStatus) {
		this.guestStatus = guestStatus;
	}


	public void setUserRelation(int userRelation) {
		this.userRelation = userRelation;
	}


	public int getUserRelation() 
	{
		return userRelation;
	}


	public int getFavorerGrade() {
		return favorerGrade;
	}


	public void setFavorerGrade(int favorerGrade) {
		this.favorerGrade = favorerGrade;
	}


	public int getConsumptionGrade() {
		return consumptionGrade;
	}


	public void setConsumptionGrade(int consumptionGrade) {
		this.consumptionGrade = consumptionGrade;
	}


	public int getTotalFavorerGrade() {
		return totalFavorerGrade;
	}


	public void setTotalFavorerGrade(int totalFavorerGrade) {
		this.totalFavorerGrade = totalFavorerGrade;
	}


	public int getVip() {
		return vip;
	}


	public void setVip(int vip) {
		this.vip = vip;
	}
}
