/*
 * Holds the state of one round in a room as plain fields: timing values, phase and round number,
 * moderator details, three question strings, a sponsor logo and link, an exchange rate, a female
 * guest and a room event. Every method only reads or writes one field, with no checks. Callers
 * must keep related fields consistent themselves, such as phase with phaseName and
 * phaseUpdateTime, or moderator with moderatorId.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class LoveCityRound implements IUtility
{	
	//fields of room
	private long id;
	/**
	 * endTime and phaseUpdateTime start at -1 from the constructor, while the gift and prop times
	 * start at 0, so a test for an unset time must use the right starting value for each field.
	 */
	private long endTime;
	private long phaseUpdateTime;
	private long setGiftNewTime = 0;
	private long setPropNewTime = 0;
	private int isHasGroup = 0; //0：没有群
	//fields of round
	private int failedPhase;
	/**
	 * roomEvent and guest get no constructor value and start null, so their getters may return
	 * null.
	 */
	private RoomEvent roomEvent;
	private int viewSize;
	private FemaleGuest guest;
	
	/*
	 * 主持人的赞助链接
	 */
	private String  sponsorsLogo;	
	private String moderatorId;
	//主持人的性别
    private int moderatorGender;
	/*
	 *  添加提问1
	 * */
	private String question1;
	    
	/*
	 * 添加提问2
	 * */
	private String question2;
	  
	/*
	 * 添加提问3
	 * */
	private String question3;
	
	private String sponsorsUrl;
	private int phase;
	/**
	 * phaseName gets no constructor value, so getPhaseName returns null until it is set, unlike
	 * the other string fields, which start empty.
	 */
	private String phaseName;
	private int roundNo;
	/*
	 * 后申请的分数
	 */
	private int lateApplyScore;
	/*
	 * 兑换率
	 */
	private double exchange;
	/*
	 * 主持人
	 */
	private LoveUser moderator;
	/*
	 * The host's small head image; system user ids, comma-separated; the ids of the rounds before
	 * and after this one, -1 for none.
	 */
	private String moderatorSmall = "";
	private String systemId = "";
	private long prevRoundId = -1;
	private long nextRoundId = -1;
	
	/**
	 * Strings other than phaseName start empty rather than null, so getters for them can be used
	 * without null checks; moderator stays null until setModerator is called.
	 */
	public LoveCityRound()
	{
		phaseUpdateTime = -1;
		endTime = -1;
		setGiftNewTime = 0;
		setPropNewTime = 0;
		lateApplyScore = 0;
		exchange = 1;
		roundNo = -1;
		phase = -1;
		failedPhase = -1;
		viewSize = 0;
		sponsorsLogo = "";
		sponsorsUrl = "";
		question1 = "";
		question2 = "";
		question3 = "";
		moderatorId = "";
		moderatorGender = 0;
		moderator = null;
		isHasGroup = 0;
	}

	public void setRoomEvent(RoomEvent roomEvent) {
		this.roomEvent = roomEvent;
	}
	public RoomEvent getRoomEvent() {
		return roomEvent;
	}
    /**
     * The moderator object and the moderatorId and moderatorGender fields are stored separately;
     * setting one does not update the others.
     */
    public void setModerator(LoveUser moderator) {
        this.moderator = moderator;
    }

    public LoveUser getModerator() {
        return moderator;
    }
	public void setViewSize(int viewSize) {
		this.viewSize = viewSize;
	}
	public int getViewSize() {
		return viewSize;
	}
	
	public void setLateApplyScore(int lateApplyScore) {
		this.lateApplyScore = lateApplyScore;
	}	
	 
	public int getLateApplyScore() {	
		return lateApplyScore;	
	}	

	public void setExchange(double exchange) {
		this.exchange = exchange;
	}
	 
	public double getExchange() {
		return exchange;	
	}
	
	public void setFailedPhase(int failedPhase) {
		this.failedPhase = failedPhase;
	}
	 
	public int getFailedPhase() {
		return failedPhase;	
	}
	
	
	public int getModeratorGender() {
		return moderatorGender;
	}

	public void setModeratorGender(int moderatorGender) {
		this.moderatorGender = moderatorGender;
	}

	public String getModeratorId() {
		return moderatorId;
	}

	public void setModeratorId(String moderatorId) {
		this.moderatorId = moderatorId;
	}

	/*
	 * 添加提问3
	 * */
	public String getQuestion3() {
		return question3;
	}

	public void setQuestion3(String question3) {
		this.question3 = question3;
	}

	/*
	 * 添加提问2
	 * */
	public String getQuestion2() {
		return question2;
	}

	public void setQuestion2(String question2) {
		this.question2 = question2;
	}

	/*
	 *  添加提问1
	 * */
	public String getQuestion1() {
		return question1;
	}

	public void setQuestion1(String question1) {
		this.question1 = question1;
	}

	public String getSponsorsUrl() {
		return sponsorsUrl;
	}

	public void setSponsorsUrl(String sponsorsUrl) {
		this.sponsorsUrl = sponsorsUrl;
	}

	public String getSponsorsLogo() {
		return sponsorsLogo;
	}

	public void setSponsorsLogo(String sponsorsLogo) {
		this.sponsorsLogo = sponsorsLogo;
	}
   
	/**
	 * Stores a single FemaleGuest reference; a later call replaces it.
	 */
	public void setGuests(FemaleGuest femaleGuest)
	{
		this.guest = femaleGuest;
	}

	public FemaleGuest getGuests()
	{
		return guest;
	}
	public void setPhase(int phase) {
		this.phase = phase;
	}
	public int getPhase() {
		return phase;
	}
	public void setPhaseUpdateTime(long phaseUpdateTime) {
		this.phaseUpdateTime = phaseUpdateTime;
	}
	public long getPhaseUpdateTime() {
		return phaseUpdateTime;
	}
	public void setRoundNo(int roundNo){
		this.roundNo = roundNo;
	}
	public int getRoundNo(){
		return roundNo;
	}
	public void setId(long id){
	    this.id = id;
	}
	public long getId(){
		return id;
	}

	 
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	 
	public long getEndTime() {
		return endTime;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}
	public long getSetGiftNewTime() {
		return setGiftNewTime;
	}

	public void setSetGiftNewTime(long setGiftNewTime) {
		this.setGiftNewTime = setGiftNewTime;
	}

	public long getSetPropNewTime() {
		return setPropNewTime;
	}

	public void setSetPropNewTime(long setPropNewTime) {
		this.setPropNewTime = setPropNewTime;
	}

	public int getIsHasGroup() {
		return isHasGroup;
	}

	public void setIsHasGroup(int isHasGroup) {
		this.isHasGroup = isHasGroup;
	}

	/**
	 * These four getters have no matching setters in this class, so within it the values stay at
	 * their initializers: empty strings and -1.
	 */
	public String getModeratorSmall() {
		return moderatorSmall;
	}

	public String getSystemId() {
		return systemId;
	}

	public long getPrevRoundId() {
		return prevRoundId;
	}

	public long getNextRoundId() {
		return nextRoundId;
	}

 
}
