/*
 * Describes one media item: id, creation time, counts, distance, type and client code as numbers,
 * URLs, MIME type and description, plus links to creator, location, owner, favorer list and male
 * and female guest records. It is Serializable, so any referenced object that is non-null must
 * itself be serializable for writing to succeed. Methods read or write one field, except
 * getDescription, which passes the field through Utils.nullToString.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.Serializable;

public class Medium implements Serializable,IUtility
{
	/**
	 * A fixed value lets serialized forms be read back across compatible class changes; changing
	 * it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public int getFromClient() {
		return fromClient;
	}

	public void setFromClient(int fromClient) {
		this.fromClient = fromClient;
	}


	private long createTime;
	private int commentsSize;
	private double distance;
	private int viewSize;
	private int isFavorer;
	/**
	 * mediumType is a plain int; the MediumType and MediaStatus enums are declared alongside, but
	 * setMediumType and getMediumType take and return int.
	 */
	private int mediumType;
	private long favorerSize;
	private int fromClient;
	private String url;
	private String videoUrl;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	private String mimeType;
	private String description;

	public enum MediumType 
	{
		EMOTION, PHOTO, DOODLE, LOVEFATERESULT, VIDEO
	
	}

	/*
	 * 图片状态
	 */
	public enum MediaStatus
	{
		NotUpload, Interview, Approved, Fail
	}
	
	private Creator creator;
	private Location location;

	private Owner owner;

	public void setOwner(Owner owner)
	{
		this.owner = owner;
	}

	public Owner getOwner()
	{
		return owner;
	}

	public void setViewSize(int viewSize)
	{
		this.viewSize = viewSize;
	}

	public int getViewSize()
	{
		return viewSize;
	}

	public void setFavorerSize(long favorerSize)
	{
		this.favorerSize = favorerSize;
	}

	public long getFavorerSize()
	{
		return favorerSize;
	}

	public void setIsFavorer(int isFavorer)
	{
		this.isFavorer = isFavorer;
	}

	public int getIsFavorer()
	{
		return isFavorer;
	}

	public void setMediumType(int mediumType)
	{
		this.mediumType = mediumType;
	}

	public int getMediumType()
	{
		return mediumType;
	}

	private Users favorer;

	public Medium() {
		id = -1;
		// createTime starts at Long.MIN_VALUE rather than -1, so code testing for an unset time
		// must compare against that value; id and fromClient start at -1.
		createTime = Long.MIN_VALUE;
		commentsSize = 0;
		distance = 0.0;
		viewSize = 0;
		isFavorer = 0;
		mediumType = 0;
		favorerSize = 0;
		fromClient = -1;
		url = null;
		videoUrl = null;
		mimeType = null;
		description = null;
		// webUrl starts as an empty string, while url, videoUrl, mimeType and description start
		// null.
		webUrl = "";
		creator = null;
		location = null;
		owner = null;
		maleGuest = null;
		femaleGuest = null;
		favorer = null;
	}

	public void setFemaleGuest(ApplyLoveUserInfo femaleGuest) {
		this.femaleGuest = femaleGuest;
	}

	public ApplyLoveUserInfo getFemaleGuest() {
		return femaleGuest;
	}

	/**
	 * Java allows fields to be declared after the methods that use them, so these declarations
	 * still back the setters and getters above.
	 */
	private ApplyLoveUserInfo maleGuest;
	private ApplyLoveUserInfo femaleGuest;

	public void setMaleGuest(ApplyLoveUserInfo maleGuest) {
		this.maleGuest = maleGuest;
	}

	public ApplyLoveUserInfo getMaleGuest() {
		return maleGuest;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCommentsSize(int commentsSize) {
		this.commentsSize = commentsSize;
	}

	public int getCommentsSize() {
		return commentsSize;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		// The value goes through Utils.nullToString rather than being returned raw; setDescription
		// stores its argument as given.
		return Utils.nullToString(description);
	}

	public void setCreator(Creator creator) {
		this.creator = creator;
	}

	public Creator getCreator() {
		return creator;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setFavorer(Users favorer) {
		this.favorer = favorer;
	}

	public Users getFavorer() {
		return favorer;
	}

	private String webUrl;
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}
}
