/*
 * Holds the client-wide configuration the server sends: version info, chat, push and media hosts,
 * cloud upload hosts, share texts and feature switches. Each value sits in a private field behind
 * a plain setter and getter, so whatever parses the configuration fills this object and the rest
 * of the app reads from it. A few getters add logic. The media server getter falls back to a
 * cached copy. The share-text getters substitute string resources when their field is empty. The
 * error-log getter is gated on the app's web channel. isInvalidate reports whether the core fields
 * that mark the settings as loaded are still missing.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class SystemSettings implements IUtility {
	/**
	 * Empty until set; isInvalidate treats an empty version as not loaded, but not a null one,
	 * since only the empty string is tested.
	 */
	private String version = "";
	
	private String versionDescription = "";

	private String mucDomain;// 群组服务器域名
	
	/**
	 * Starts null rather than empty; isInvalidate and getMediaServer treat null and empty alike.
	 */
	private String mediaServer;// 媒体服务器地址
	
	/**
	 * Written only by setMediaServer, together with mediaServer; getMediaServer reads it when
	 * mediaServer is null or empty.
	 */
	private String backupMediaServer = "";//缓存默认的媒体服务器地址

	/**
	 * Null until set; isInvalidate counts a null here as not loaded.
	 */
	private TagGroups tagGroups = null;

	/**
	 * Zero until set; isInvalidate treats zero as not loaded.
	 */
	private long serverTime = 0L;// 服务器当前时间

	private long datetime = 0L;// 客户端时间
	
	private String webDomain = "";//web域名

	// Push Channel
	private String pushServerHost; // Push服务地址

	private int pushServerPort = 0;// Push服务端口

	private String pushServerDomain; // Push Jid

	private String pushPubsubService; // Push Pubsub Service

	// Xmpp Channel
	private String xmppHost;// xmpp服务地址

	/**
	 * Defaults to 0 until set, like pushServerPort.
	 */
	private int xmppPort = 0;// xmpp端口

	private String xmppDomain;// xmpp jid

	private String xmppPubsubService; // xmpp Pubsub Service

	// update disposition
	private int updateType = 3;// 升级设置

	private int loveFateStatus = 0;// 电台入口状态
	
	private int roomEventApplyLimit = 0;//房间主播申请参赛时间级别，0是分钟级别，1为小时级别，默认是0

	private int shareWeiXinCircleCreditScore = 0;
	
	private int shareSinaCreditScore = 0;
	
	private int shareQQSpaceCreditScore = 0;
	
	/**
	 * Reached only through setCloudOnOff and getCloudOnOff, whose names differ from the field's.
	 */
	private int useCloudAfter4_6_0 = 0;
	
	private String cloudPhotoServer = "";
	
	private String cloudAudioServer = "";
	
	private String cloudQiniuAudioServer = "";
	
	private String cloudQiniuVideoServer = "";
	
	private int zoneForbid = 0;
	
	private int uploadErrorLog = 0;
	
	private String inviteFriendShareImgUrl = "";
	
	/**
	 * Null until set; unlike tagGroups, it plays no part in isInvalidate.
	 */
	private IndustryGroups industryGroups = null;
	
	private String rankGuideUrl = "";
	
	private String roomEventGuideUrl = "";
	
	private int shareWeiXinType = 0;

	/**
	 * The empty default makes getStageShareDesc load its resource template on first read.
	 */
	private String stageShareDesc ="";
	
	/**
	 * Gets the same lazy default as stageShareDesc, from a different resource template.
	 */
	private String recommendShareDesc ="";
	
	private int isCheckLoveFateApplyRound = 0;

	public int getShareQQSpaceCreditScore() {
		return shareQQSpaceCreditScore;
	}

	public void setShareQQSpaceCreditScore(int shareQQSpaceCreditScore) {
		this.shareQQSpaceCreditScore = shareQQSpaceCreditScore;
	}

	public int getShareSinaCreditScore() {
		return shareSinaCreditScore;
	}

	public void setShareSinaCreditScore(int shareSinaCreditScore) {
		this.shareSinaCreditScore = shareSinaCreditScore;
	}

	public void setCloudAudioServer(String cloudAudioServer) {
		this.cloudAudioServer = cloudAudioServer;
	}
	
	public String getCloudAudioServer() {
		return cloudAudioServer;
	}
	
	public void setCloudQiniuAudioServer(String cloudQiniuAudioServer) {
		this.cloudQiniuAudioServer = cloudQiniuAudioServer;
	}
	
	public String getCloudQiniuAudioServer() {
		return cloudQiniuAudioServer;
	}
	public void setCloudQiniuVideoServer(String cloudQiniuVideoServer) {
		this.cloudQiniuVideoServer = cloudQiniuVideoServer;
	}
	public String getCloudQiniuVideoServer() {
		return cloudQiniuVideoServer;
	}
	public void setCloudPhotoServer(String cloudPhotoServer) {
		this.cloudPhotoServer = cloudPhotoServer;
	}
	public String getCloudPhotoServer() {
		return cloudPhotoServer;
	}
	public void setCloudOnOff(int useCloud) {
		this.useCloudAfter4_6_0 = useCloud;
	}
	public int getCloudOnOff() {
		return this.useCloudAfter4_6_0;
	}
	public int getShareWeiXinCircleCreditScore() 
	{
		return this.shareWeiXinCircleCreditScore;
	}
	public void setShareWeiXinCircleCreditScore(int shareWeiXinCircleCreditScore) 
	{
		this.shareWeiXinCircleCreditScore = shareWeiXinCircleCreditScore;
	}

	public void setVersion(String version) 
	{
		this.version = version;
	}

	public String getVersion() 
	{
		return version;
	}

	public void setVersionDescription(String versionDescription) 
	{
		this.versionDescription = versionDescription;
	}

	public String getVersionDescription() 
	{
		return versionDescription;
	}

	public void setMucDomain(String mucDomain) 
	{
		this.mucDomain = mucDomain;
	}

	public String getMucDomain() 
	{
		return this.mucDomain;
	}

	/**
	 * Copies the value into backupMediaServer as well, so the two are equal after every call;
	 * passing null or an empty string sets both to that value.
	 */
	public void setMediaServer(String mediaServer) 
	{
		this.mediaServer = mediaServer;
		this.backupMediaServer = mediaServer;
	}

	public String getMediaServer() {
		// Falls back to the cached copy when the current value is null or empty and the cache is
		// not the empty string, and writes it back so later reads skip the fallback. For example,
		// mediaServer "" with backup "h" returns "h" and leaves mediaServer as "h". If the cache
		// is also empty, the empty value is returned.
		if ((this.mediaServer == null || "".equals(this.mediaServer)) && !"".equals(this.backupMediaServer)) {
			this.mediaServer = this.backupMediaServer;
		}
		return this.mediaServer;
	}

	public void setTagGroups(TagGroups tagGroups) 
	{
		this.tagGroups = tagGroups;
	}

	public TagGroups getTagGroups() {
		return this.tagGroups;
	}

	public void setServerTime(long serverTime) 
	{
		this.serverTime = serverTime;
	}

	public long getServerTime() 
	{
		return this.serverTime;
	}

	public void setDatetime(long datetime) 
	{
		this.datetime = datetime;
	}

	public long getDatetime() 
	{
		return this.datetime;
	}

	/**
	 * Returns true if any core setting is missing: serverTime is zero, version is empty,
	 * mediaServer is null or empty, or tagGroups is null. It reads the mediaServer field directly,
	 * so the backup copy used by getMediaServer is not consulted here.
	 */
	public boolean isInvalidate() {
		return serverTime == 0
				|| "".equals(version)
				|| mediaServer == null || "".equals(mediaServer)
				|| tagGroups == null;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public String getXmppHost() {
		return this.xmppHost;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppDomain(String xmppDomain) {
		this.xmppDomain = xmppDomain;
	}

	public String getXmppDomain() {
		return this.xmppDomain;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setPushServerHost(String pushServerHost) {
		this.pushServerHost = pushServerHost;
	}

	public String getPushServerHost() {
		return this.pushServerHost;
	}

	public void setPushServerPort(int pushServerPort) {
		this.pushServerPort = pushServerPort;
	}

	public int getPushServerPort() {
		return this.pushServerPort;
	}

	public void setPushServerDomain(String pushServerDomain) {
		this.pushServerDomain = pushServerDomain;
	}

	public String getPushServerDomain() {
		return this.pushServerDomain;
	}

	public void setXmppPubsubService(String xmppPubsubService) {
		this.xmppPubsubService = xmppPubsubService;
	}

	public String getXmppPubsubService() {
		return this.xmppPubsubService;
	}

	public void setPushPubsubService(String pushPubsubService) {
		this.pushPubsubService = pushPubsubService;
	}

	public String getPushPubsubService() {
		return this.pushPubsubService;
	}

	public void setLoveFateStatus(int loveFateStatus) {
		this.loveFateStatus = loveFateStatus;
	}

	public int getLoveFateStatus() {
		return this.loveFateStatus;
	}

	public void setInviteFriendShareImgUrl(String inviteFriendShareImgUrl) {
		this.inviteFriendShareImgUrl = inviteFriendShareImgUrl;
	}

	public String getInviteFriendShareImgUrl() {
		return this.inviteFriendShareImgUrl;
	}

	public void setIndustryGroups(IndustryGroups industryGroups) {
		this.industryGroups = industryGroups;
	}

	public IndustryGroups getIndustryGroups() {
		return this.industryGroups;
	}

	public String getRankGuideUrl() {
		return rankGuideUrl;
	}

	public void setRankGuideUrl(String rankGuideUrl) {
		this.rankGuideUrl = rankGuideUrl;
	}

	public String getRoomEventGuideUrl() {
		return roomEventGuideUrl;
	}

	public void setRoomEventGuideUrl(String roomEventGuideUrl) {
		this.roomEventGuideUrl = roomEventGuideUrl;
	}

	public int getRoomEventApplyLimit() {
		return roomEventApplyLimit;
	}

	public void setRoomEventApplyLimit(int roomEventApplyLimit) {
		this.roomEventApplyLimit = roomEventApplyLimit;
	}

	public int getZoneForbid() {
		return zoneForbid;
	}

	public void setZoneForbid(int zoneForbid) {
		this.zoneForbid = zoneForbid;
	}
	
	public int getUploadErrorLog() {
		// Returns the stored flag only when the app's current web channel equals the web_channel54
		// string resource. On any other channel, including a null one, it returns 0 whatever was
		// set.
		String mChannel = DouDouYouApp.getInstance().getWebChannel();
		if(DouDouYouApp.getInstance().getString(R.string.web_channel54).equals(mChannel))
			return this.uploadErrorLog;
		return 0;
	}
	
	public void setUploadErrorLog(int uploadErrorLog) {
		this.uploadErrorLog = uploadErrorLog;
	}

	public int getShareWeiXinType() {
		return shareWeiXinType;
	}

	public void setShareWeiXinType(int shareWeiXinType) {
		this.shareWeiXinType = shareWeiXinType;
	}
	
	/**获取邀请好友分享的内容
	 */
	public String getStageShareDesc() {
		// Replaces an empty value with the luck_share_template resource and keeps it in the field,
		// so later calls skip the lookup. A null value is not replaced and is returned as null.
		if ("".equals(stageShareDesc)) 
			stageShareDesc = DouDouYouApp.getInstance().getString(R.string.luck_share_template);
		return stageShareDesc;
	}

	public void setStageShareDesc(String stageShareDesc) {
		this.stageShareDesc = stageShareDesc;
	}

	/**获取邀请好友发言的分享内容
	 */
	public String getRecommendShareDesc() {
		// Same lazy default as getStageShareDesc, using the impression_invite_template resource;
		// null is likewise returned unchanged.
		if ("".equals(recommendShareDesc)) 
			recommendShareDesc = DouDouYouApp.getInstance().getString(R.string.impression_invite_template);
		return recommendShareDesc;
	}

	public void setRecommendShareDesc(String recommendShareDesc) {
		this.recommendShareDesc = recommendShareDesc;
	}

	public String getWebDomain() {
		return webDomain;
	}

	public void setWebDomain(String webDomain) {
		this.webDomain = webDomain;
	}

	public int getIsCheckLoveFateApplyRound() {
		return isCheckLoveFateApplyRound;
	}

	public void setIsCheckLoveFateApplyRound(int isCheckLoveFateApplyRound) {
		this.isCheckLoveFateApplyRound = isCheckLoveFateApplyRound;
	}
}
