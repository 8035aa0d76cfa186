/*
 * Holds one room's data as a plain mutable bean that implements IUtility: numeric settings and
 * counters, long identifiers, display and connection strings, and references to nested
 * PhaseSettings, Hosts, City and User objects. Every method reads or writes one field directly,
 * with no checks, conversion or synchronization. Callers fill an instance field by field, and
 * readers see whatever was last assigned. Strings start as empty text and object references start
 * as null, so readers must check the nested objects before using them. No rule ties fields
 * together; for example, a minimum age may be set above its maximum and nothing here rejects it.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Room implements IUtility {
    /**
     * owner has no initializer, so it is null until setOwner is called. It is stored apart from
     * the numeric ownerId, and this class does not keep the two in step.
     */
    private User owner;
    /**
     * Most int fields start at 0. The exceptions are inputMethodType and roomType at 1, the two
     * maximum ages at 100, and roomStatus and roomApplicationStatus at -1. A -1 read from those
     * two status fields means either never set or explicitly set to -1.
     */
    private int levelType = 0;
    private int maxUserSize = 0;
    private int applicantFemaleSize = 0;
    private int applicantMaleSize = 0;
    private int countInLove = 0;
    private int eventStatus = 0;
    private int inputMethodType = 1;
    /**
     * The age bounds start as an open 0 to 100 range for both sexes. The setters accept any int,
     * so a minimum above its maximum, or a negative age, is stored as given and callers must
     * handle it.
     */
    private int minFemaleAge = 0;
    private int maxFemaleAge = 100;
    private int minMaleAge = 0;
    private int maxMaleAge = 100;
    private int applicantAgeLimit = 0;
    private int roomStatus = -1;
    /**
     * mucServerPort starts at 0 and pairs with mucServer and mucDomain. Nothing here checks that
     * it falls in the 1 to 65535 port range.
     */
    private int mucServerPort = 0;
    private int roomApplicationStatus = -1;
    private int roomType = 1;
    private int currentRoundStatus = 0;

    /**
     * The ids roomId, ownerId, currentEventId and currentModeratorId start at -1, while the
     * counters viewSize and favorerValue start at 0. A freshly built Room therefore reports -1 for
     * every id.
     */
    private long roomId = -1;
    private long viewSize = 0;
    private long favorerValue = 0;
    private long ownerId = -1;
    private long currentEventId = -1;
    private long priorityTimeLimit = 0;
    private long currentModeratorId = -1;

    /**
     * Every string starts as "" rather than null, so a reader can call methods on it without a
     * null check. A setter given null stores null, and that guarantee is then lost.
     */
    private String name = "";
    private String mucId = "";
    private String background = "";
    private String logo = "";
    private String sponsorsLogo = "";
    private String sponsorsUrl = "";
    private String description = "";
    private String mucServer = "";
    private String mucDomain = "";
    private String xmppDomain = "";
    private String bgMusic = "";
    private String notice = "";
    private String topics = "";
    private String number = "";
    private String cityName = "";

    /**
     * phaseSettings, hosts and city start null, and a getter returns null until a value is stored.
     */
    private PhaseSettings phaseSettings = null;
    private Hosts hosts = null;
    /**
     * city is separate from the cityName string; getCity and getCityName read different fields.
     */
    private City city = null;

    public City getCity() {
        return city;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public String getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(String bgMusic) {
        this.bgMusic = bgMusic;
    }

    public int getInputMethodType() {
        return inputMethodType;
    }

    public void setInputMethodType(int inputMethodType) {
        this.inputMethodType = inputMethodType;
    }

    public long getPriorityTimeLimit() {
        return priorityTimeLimit;
    }

    public void setPriorityTimeLimit(long priorityTimeLimit) {
        this.priorityTimeLimit = priorityTimeLimit;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public void setXmppDomain(String xmppDomain) {
        this.xmppDomain = xmppDomain;
    }

    public String getMucDomain() {
        return mucDomain;
    }

    public void setMucDomain(String mucDomain) {
        this.mucDomain = mucDomain;
    }

    public int getMucServerPort() {
        return mucServerPort;
    }

    public void setMucServerPort(int mucServerPort) {
        this.mucServerPort = mucServerPort;
    }

    public String getMucServer() {
        return mucServer;
    }

    public void setMucServer(String mucServer) {
        this.mucServer = mucServer;
    }

    /**
     * getModerators and setModerators are the accessors for the hosts field, so the moderators and
     * the hosts are the same stored object.
     */
    public Hosts getModerators() {
        return hosts;
    }

    public void setModerators(Hosts moderators) {
        this.hosts = moderators;
    }

    public int getMaxUserSize() {
        return maxUserSize;
    }

    public void setMaxUserSize(int maxUserSize) {
        this.maxUserSize = maxUserSize;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMucId() {
        return mucId;
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
    }

    public int getCountInLove() {
        return countInLove;
    }

    public void setCountInLove(int countInLove) {
        this.countInLove = countInLove;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSponsorsLogo() {
        return sponsorsLogo;
    }

    public void setSponsorsLogo(String sponsorsLogo) {
        this.sponsorsLogo = sponsorsLogo;
    }

    public String getSponsorsUrl() {
        return sponsorsUrl;
    }

    public void setSponsorsUrl(String sponsorsUrl) {
        this.sponsorsUrl = sponsorsUrl;
    }

    public int getApplicantFemaleSize() {
        return applicantFemaleSize;
    }

    public void setApplicantFemaleSize(int applicantFemaleSize) {
        this.applicantFemaleSize = applicantFemaleSize;
    }

    public int getApplicantMaleSize() {
        return applicantMaleSize;
    }

    public void setApplicantMaleSize(int applicantMaleSize) {
        this.applicantMaleSize = applicantMaleSize;
    }

    public PhaseSettings getPhaseSettings() {
        return phaseSettings;
    }

    public void setPhaseSettings(PhaseSettings phaseSettings) {
        this.phaseSettings = phaseSettings;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * setCityName writes only the cityName string, so the City object returned by getCity is
     * unaffected.
     */
    public void setCityName(String city) {
        this.cityName = city;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMinFemaleAge() {
        return minFemaleAge;
    }

    public void setMinFemaleAge(int minFemaleAge) {
        this.minFemaleAge = minFemaleAge;
    }

    public int getMaxFemaleAge() {
        return maxFemaleAge;
    }

    public void setMaxFemaleAge(int maxFemaleAge) {
        this.maxFemaleAge = maxFemaleAge;
    }

    public int getMinMaleAge() {
        return minMaleAge;
    }

    public void setMinMaleAge(int minMaleAge) {
        this.minMaleAge = minMaleAge;
    }

    public int getMaxMaleAge() {
        return maxMaleAge;
    }

    public void setMaxMaleAge(int maxMaleAge) {
        this.maxMaleAge = maxMaleAge;
    }

    public int getApplicantAgeLimit() {
        return applicantAgeLimit;
    }

    public void setApplicantAgeLimit(int applicantAgeLimit) {
        this.applicantAgeLimit = applicantAgeLimit;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * currentModeratorId is a plain long, independent of the hosts object; setting one does not
     * update the other.
     */
    public long getCurrentModeratorId() {
        return currentModeratorId;
    }

    public void setCurrentModeratorId(long currentModeratorId) {
        this.currentModeratorId = currentModeratorId;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getViewSize() {
        return viewSize;
    }

    public void setViewSize(long viewSize) {
        this.viewSize = viewSize;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * currentEventId only holds an id; this class keeps no RoomEvent reference to match it
     * against.
     */
    public long getCurrentEventId() {
        return currentEventId;
    }

    public void setCurrentEventId(long currentEventId) {
        this.currentEventId = currentEventId;
    }

    public int getRoomApplicationStatus() {
        return roomApplicationStatus;
    }

    public void setRoomApplicationStatus(int roomApplicationStatus) {
        this.roomApplicationStatus = roomApplicationStatus;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String roomTopics) {
        this.topics = roomTopics;
    }

    public long getFavorerValue() {
        return favorerValue;
    }

    public void setFavorerValue(long favorerValue) {
        this.favorerValue = favorerValue;
    }

    public int getCurrentRoundStatus() {
        return currentRoundStatus;
    }

    public void setCurrentRoundStatus(int currentRoundStatus) {
        this.currentRoundStatus = currentRoundStatus;
    }
}
