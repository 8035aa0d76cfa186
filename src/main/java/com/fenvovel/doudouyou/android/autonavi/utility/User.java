/*
 * Holds one user's profile, counters, flags and nested objects, each read through a getter and
 * many also replaced through a setter. Scalars start at neutral defaults (id, constellation and
 * roundId -1, other numbers 0, texts empty), and objects and arrays start null. Three methods do
 * more than plain access. getNickname looks up a note name by the id and falls back to the
 * nickname. getLocation creates an empty Location on first read, and addGroup creates the Groups
 * holder on first use. Yes/no flags such as vip and isHost are ints rather than booleans.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it (the "user" object); the field names are the JSON keys.
 */
public class User implements Serializable, IUtility {
	/**
	 * -1 marks a user whose id is not known yet; getNickname turns this value into the key of its
	 * note lookup, so an unset id looks up the note stored under "-1".
	 */
	private long id = -1;

	private String nickname = "";

	private int gender = 0; // 1 male, 0 female

	private String birthday = "";

	/**
	 * Starts at -1 until the data gives a constellation, unlike most other numbers here, which
	 * start at 0.
	 */
	private int constellation = -1;

	private int height = 0;

	private String url = ""; // avatar

	private String background = "";

	private String number = ""; // the user's public number

	private String account = "";

	private String signature = "";

	private String declaration = "";

	/**
	 * Null until the data or setLocation gives one; getLocation then fills it with an empty
	 * Location on its first read.
	 */
	private Location location = null;

	private double distance = 0;

	private long loginTime = 0; // server time of the last sign-in, in ms

	private int userRelation = 0; // ConstantUtil.Relation ordinal

	private int interestLevel = 0;

	/**
	 * No default object: getSettings returns null when nothing set it, and the same holds for
	 * moderator, userRoom, loveFateApplicant, latestFriendImpression, gifts and industryGroup, so
	 * callers must check each for null.
	 */
	private Settings settings = null;

	private int vip = 0; // 1 VIP

	private long vipEndTime = 0;

	private double balance = 0;

	private long score = 0; // credit score

	private long favorerValue = 0;

	private long weekFavorerValue = 0;

	private int favorerGrade = 0;

	private int consumption = 0;

	private int consumptionGrade = 0;

	private int wealth = 0;

	private long moderator_exp = 0;

	private Moderator moderator = null;

	private int isHost = 0; // 1 host

	private int isAuthModerator = 0;

	private int roomApplyStatus = 0;

	private Room userRoom = null;

	private int roundId = -1; // -1 when in no round

	private int applicantStatus = 0;

	private int isLoveFateAuthenticate = 0; // 1 authenticated

	private int isAdvanceAuthenticate = 0;

	private SimpleLoveInfo loveFateApplicant = null;

	private int isHasFriendImpression = 0;

	private int friendImpressionSize = 0;

	private Impression latestFriendImpression = null;

	/**
	 * photos, photoStatus, videos, videoPhotos and videoStatus start null; their getters hand out
	 * the stored arrays themselves, so writing into a returned array changes this User.
	 */
	private String[] photos = null;

	private int[] photoStatus = null;

	private String[] videos = null;

	private String[] videoPhotos = null;

	private int[] videoStatus = null;

	private int auditPhotoStatus = 0;

	private int auditUrlStatus = 0;

	private int followingSize = 0;

	private int followerSize = 0;

	private int viewSize = 0;

	private int isGroupOwner = 0;

	/**
	 * Null until setTag or the data fills it; getTag does not replace a missing list the way
	 * getLocation replaces a missing location.
	 */
	private List<Tag> tag = null;

	private Gifts gifts = null;

	/**
	 * Null until the data fills it or addGroup first runs, so getGroups may return null.
	 */
	private Groups groups = null;

	private IndustryGroup industryGroup = null;

	private String work = "";

	private String company = "";

	private String college = "";

	private int education = 0;

	private int income = 0;

	private int fate = 0; // encounter match, in %

	private int distanceFate = 0;

	private int ageFate = 0;

	private int hobbyFate = 0;

	private int roundFate = 0;


	public long getId() {
		return id;
	}

	/**
	 * Changing the id also changes which note getNickname finds for this user.
	 */
	public void setId(long id) {
		this.id = id;
	}

	// 优先返回备注名，没有备注时返回昵称
	public String getNickname() {
		// The note is looked up by the id's decimal text, so an id of 1024 uses the key "1024";
		// the id must be set before the name is read.
		String noteName = Utils.getNoteValue(String.valueOf(id));
		// Only null means no note: an empty note is returned as it is, and the nickname is not
		// used in that case.
		if (noteName == null) {
			noteName = this.nickname;
		}
		return noteName;
	}

	/**
	 * The user's own nickname, without the note.
	 */
	public String getName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		// Changes only the stored nickname; a note for this id still wins in getNickname, while
		// getName shows the change.
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getConstellation() {
		return constellation;
	}

	public int getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getNumber() {
		return number;
	}

	public String getAccount() {
		return account;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getDeclaration() {
		return declaration;
	}

	/**
	 * Never null: a missing location is replaced by an empty one that is kept.
	 */
	public Location getLocation() {
		// The created Location is stored in the field, so edits made to the returned object stay
		// in this User and later calls return the same object.
		if (location == null) {
			location = new Location();
		}
		return location;
	}

	/**
	 * Null is allowed here; the next getLocation then creates a new empty Location.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	public double getDistance() {
		return distance;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public int getUserRelation() {
		return userRelation;
	}

	/**
	 * Takes a ConstantUtil.Relation ordinal, for example 3 for EachOtherFollow or 4 for Block.
	 */
	public void setUserRelation(int userRelation) {
		this.userRelation = userRelation;
	}

	public int getInterestLevel() {
		return interestLevel;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public long getVipEndTime() {
		return vipEndTime;
	}

	public void setVipEndTime(long vipEndTime) {
		this.vipEndTime = vipEndTime;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public long getFavorerValue() {
		return favorerValue;
	}

	public void setFavorerValue(long favorerValue) {
		this.favorerValue = favorerValue;
	}

	public long getWeekFavorerValue() {
		return weekFavorerValue;
	}

	public void setWeekFavorerValue(long weekFavorerValue) {
		this.weekFavorerValue = weekFavorerValue;
	}

	public int getFavorerGrade() {
		return favorerGrade;
	}

	public int getConsumption() {
		return consumption;
	}

	public void setConsumption(int consumption) {
		this.consumption = consumption;
	}

	public int getConsumptionGrade() {
		return consumptionGrade;
	}

	public int getWealth() {
		return wealth;
	}

	public long getModerator_exp() {
		return moderator_exp;
	}

	public void setModerator_exp(long moderator_exp) {
		this.moderator_exp = moderator_exp;
	}

	public Moderator getModerator() {
		return moderator;
	}

	public int getIsHost() {
		return isHost;
	}

	public void setIsHost(int isHost) {
		this.isHost = isHost;
	}

	public int getIsAuthModerator() {
		return isAuthModerator;
	}

	public int getRoomApplyStatus() {
		return roomApplyStatus;
	}

	public void setRoomApplyStatus(int roomApplyStatus) {
		this.roomApplyStatus = roomApplyStatus;
	}

	public Room getUserRoom() {
		return userRoom;
	}

	public int getRoundId() {
		return roundId;
	}

	public int getApplicantStatus() {
		return applicantStatus;
	}

	public int getIsLoveFateAuthenticate() {
		return isLoveFateAuthenticate;
	}

	public void setIsLoveFateAuthenticate(int isLoveFateAuthenticate) {
		this.isLoveFateAuthenticate = isLoveFateAuthenticate;
	}

	public int getIsAdvanceAuthenticate() {
		return isAdvanceAuthenticate;
	}

	public void setIsAdvanceAuthenticate(int isAdvanceAuthenticate) {
		this.isAdvanceAuthenticate = isAdvanceAuthenticate;
	}

	public SimpleLoveInfo getLoveFateApplicant() {
		return loveFateApplicant;
	}

	public void setLoveFateApplicant(SimpleLoveInfo loveFateApplicant) {
		this.loveFateApplicant = loveFateApplicant;
	}

	public int getIsHasFriendImpression() {
		return isHasFriendImpression;
	}

	public int getFriendImpressionSize() {
		return friendImpressionSize;
	}

	public Impression getLatestFriendImpression() {
		return latestFriendImpression;
	}

	public String[] getPhotos() {
		return photos;
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public int[] getPhotoStatus() {
		return photoStatus;
	}

	public void setPhotoStatus(int[] photoStatus) {
		this.photoStatus = photoStatus;
	}

	public String[] getVideos() {
		return videos;
	}

	public void setVideos(String[] videos) {
		this.videos = videos;
	}

	public String[] getVideoPhotos() {
		return videoPhotos;
	}

	public void setVideoPhotos(String[] videoPhotos) {
		this.videoPhotos = videoPhotos;
	}

	public int[] getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(int[] videoStatus) {
		this.videoStatus = videoStatus;
	}

	public int getAuditPhotoStatus() {
		return auditPhotoStatus;
	}

	public int getAuditUrlStatus() {
		return auditUrlStatus;
	}

	public int getFollowingSize() {
		return followingSize;
	}

	public void setFollowingSize(int followingSize) {
		this.followingSize = followingSize;
	}

	public int getFollowerSize() {
		return followerSize;
	}

	public void setFollowerSize(int followerSize) {
		this.followerSize = followerSize;
	}

	public int getViewSize() {
		return viewSize;
	}

	public int getIsGroupOwner() {
		return isGroupOwner;
	}

	public void setIsGroupOwner(int isGroupOwner) {
		this.isGroupOwner = isGroupOwner;
	}

	public List<Tag> getTag() {
		return tag;
	}

	public void setTag(List<Tag> tag) {
		this.tag = tag;
	}

	public Gifts getGifts() {
		return gifts;
	}

	public void setGifts(Gifts gifts) {
		this.gifts = gifts;
	}

	public Groups getGroups() {
		return groups;
	}

	public void addGroup(Group child) {
		// Creates the holder on the first call, so a user whose data carried no groups can still
		// be given one.
		if (groups == null) {
			groups = new Groups();
		}
		groups.joinGroup(child);
	}

	public IndustryGroup getIndustryGroup() {
		return industryGroup;
	}

	public String getWork() {
		return work;
	}

	public String getCompany() {
		return company;
	}

	public String getCollege() {
		return college;
	}

	public int getEducation() {
		return education;
	}

	public int getIncome() {
		return income;
	}

	public int getFate() {
		return fate;
	}

	public int getDistanceFate() {
		return distanceFate;
	}

	public int getAgeFate() {
		return ageFate;
	}

	public int getHobbyFate() {
		return hobbyFate;
	}

	public int getRoundFate() {
		return roundFate;
	}
}
