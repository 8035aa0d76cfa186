/*
 * Bundles data about a user, a referenced item, a comment and its reply, a score, content, and
 * profile details such as birthday, constellation, gender and city. The constructor gives every
 * field a default: -1 for ids, times and coded ints, empty strings for text, and 0 for score. No
 * getter returns null unless a setter was given null. Each method reads or writes one field.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Params implements IUtility
{	
	/**
	 * The fields are declared at the end of the class without initializers, so these assignments
	 * are the only defaults.
	 */
	public Params()
	{
		userId = -1;
		nickname = "";
		userUrl = "";
		createTime = -1;
		referenceId = -1;
		referenceDescription = "";
		referenceUrl = "";
		referenceNickname = "";
		referenceType = -1;
		commentId = -1;
		comment = "";
		repliedComment = "";
		score = 0;
		content = "";
		birthday = "";
		constellation = -1;
		gender = -1;
		city = "";
	}
	
    public String getCity()
	{
		return city;
	}
	
	public void setCity(String temp)
	{
		city = temp;
	}
	
	public int getGender()
	{
		return gender;
	}
	public void setGender(int temp)
	{
		gender = temp;
	}
	
	public int getConstellation()
	{
		return constellation;
	}
	
	public void setConstellation(int newConstellation)
	{
		constellation = newConstellation;
	}
	
	public String getBirthday()
	{
		return birthday;
	}
	public void setBirthday(String temp)
	{
		birthday = temp;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String temp)
	{
		content = temp;
	}
	
	public int getScore()
	{
		return score;
	}
	public void setScore(int temp)
	{
		score = temp;
	}
	public String getRepliedComment(){
		return repliedComment;
	}
	public void setRepliedComment(String temp) {
		repliedComment = temp;
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment(String temp)
	{
		comment = temp;
	}
	
	/**
	 * commentId is a long here, whereas Novelty keeps its commentId as an int.
	 */
	public long getCommentId()
	{
		return commentId;
	}
	public void setCommentId(long temp)
	{
		commentId = temp;
	}

	public int getReferenceType()
	{
		return referenceType;
	}
	public void setReferenceType(int temp)
	{
		referenceType = temp;
	}
	
	public String getReferenceNickname()
	{
		return referenceNickname;
	}
	public void setReferenceNickname(String temp)
	{
		referenceNickname = temp;
	}
	public String getReferenceUrl()
	{
		return referenceUrl;
	}
	public void setReferenceUrl(String temp)
	{
		referenceUrl = temp;
	}
	public String getReferenceDescription()
	{
		return referenceDescription;
	}
	public void setReferenceDescription(String temp)
	{
		referenceDescription = temp;
	}
	public long getReferenceId()
	{
		return referenceId;
	}
	public void setReferenceId(long temp)
	{
		referenceId = temp;
	}
	public long getUserId()
	{
		return userId;
	}
	public void setUserId(long temp)
	{
		userId = temp;
	}
	
	public String getNickname()
	{
		return nickname;
	}
	public void setNickname(String temp)
	{
		nickname = temp;
	}
	
	public String getUserUrl()
	{
		return userUrl;
	}
	/**
	 * setUrl writes userUrl, which is the value getUserUrl returns; no setter named setUserUrl
	 * exists.
	 */
	public void setUrl(String temp)
	{
		userUrl = temp;
	}
	
	public long getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(long temp)
	{
		createTime = temp;
	}
	
	private long userId;
	private String nickname;
	private String userUrl;
	private long createTime;
	private long referenceId;
	private String referenceDescription;
	private String referenceUrl;
	private String referenceNickname;
	private int referenceType;	
	private long commentId;
	private String comment;
	private String repliedComment;
	private int score;
	private String content;
	private String birthday;
	private int constellation;
	private int gender;
	private String city;
}
