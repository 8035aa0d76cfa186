/*
 * Holds one event of a room as a mutable bean: status and applicant counts, per-sex application
 * caps, timing values stored as longs, titles, and links to its current LuckRound,
 * EventApplication and owning Room. Each accessor reads or writes one field directly with no
 * validation. The caps start at Integer.MAX_VALUE, so no int applicant count can exceed a cap that
 * was never set. isEnableApplyLimit is a separate int flag stored beside them, and the class
 * itself never compares the counts with the caps.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class RoomEvent implements IUtility {
    /**
     * status starts at -1, so a fresh event reports -1 until setStatus is called.
     */
    private int status = -1;
    private int applicationFemaleSize = 0;
    private int applicationMaleSize = 0;
    /**
     * Both caps start at Integer.MAX_VALUE, and the setters accept any int, including values below
     * the current applicant counts.
     */
    private int maxMaleApplyNum = Integer.MAX_VALUE;
    private int maxFemaleApplyNum = Integer.MAX_VALUE;
    /**
     * isEnableApplyLimit is an int, not a boolean, and starts at 0; this class reads neither it
     * nor the caps.
     */
    private int isEnableApplyLimit = 0;

    /**
     * id and the three time fields start at -1. No order among startTime, applyEndTime and endTime
     * is enforced, so an end before a start is stored as given.
     */
    private long id = -1;
    private long startTime = -1;
    private long endTime = -1;
    private long applyEndTime = -1;
    private String title = "";
    private String luckTitle = "";
    private String descriptionUrl = "";

    /**
     * currentRound, currentApplication and room start null, and their getters return null until a
     * setter stores a reference.
     */
    private LuckRound currentRound = null;
    private EventApplication currentApplication = null;
    /**
     * setRoom stores the given Room reference without changing that Room's own currentEventId, so
     * the two sides are not kept in step here.
     */
    private Room room = null;

    /**
     * The constructor does nothing; the field initializers above supply every default.
     */
    public RoomEvent() {

    }


    /** 
     * @return the isEnableApplyLimit 
     */
    public int getIsEnableApplyLimit() {
        return isEnableApplyLimit;
    }


    /** 
     * @param isEnableApplyLimit the isEnableApplyLimit to set 
     */
    public void setIsEnableApplyLimit(int isEnableApplyLimit) {
        this.isEnableApplyLimit = isEnableApplyLimit;
    }


    /** 
     * @return the maxFemaleApplyNum 
     */
    public int getMaxFemaleApplyNum() {
        return maxFemaleApplyNum;
    }

    /** 
     * @param maxFemaleApplyNum the maxFemaleApplyNum to set 
     */
    public void setMaxFemaleApplyNum(int maxFemaleApplyNum) {
        this.maxFemaleApplyNum = maxFemaleApplyNum;
    }

    /** 
     * @return the maxMaleApplyNum 
     */
    public int getMaxMaleApplyNum() {
        return maxMaleApplyNum;
    }

    /** 
     * @param maxMaleApplyNum the maxMaleApplyNum to set 
     */
    public void setMaxMaleApplyNum(int maxMaleApplyNum) {
        this.maxMaleApplyNum = maxMaleApplyNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getApplicationFemaleSize() {
        return applicationFemaleSize;
    }

    public void setApplicationFemaleSize(int applicationFemaleSize) {
        this.applicationFemaleSize = applicationFemaleSize;
    }

    public int getApplicationMaleSize() {
        return applicationMaleSize;
    }

    public void setApplicationMaleSize(int applicationMaleSize) {
        this.applicationMaleSize = applicationMaleSize;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getLuckTitle() {
        return luckTitle;
    }

    public void setLuckTitle(String luckTitle) {
        this.luckTitle = luckTitle;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public LuckRound getCurrentRound() {
        return currentRound;
    }

    public void setCurrentRound(LuckRound currentRound) {
        this.currentRound = currentRound;
    }

    public EventApplication getCurrentApplication() {
        return currentApplication;
    }

    public void setCurrentApplication(EventApplication currentApplication) {
        this.currentApplication = currentApplication;
    }
}
