/*
 * Describes one activity item: id, sender, receiver and owner users, an int type, a client code, a
 * comment and a separate guest-trend comment, a room event and its id, a medium, a creation time,
 * template text, a notice, a location, note text, a comment id and a group. It is Serializable
 * without a declared serialVersionUID, so the JVM computes one from the class shape, and a change
 * to the class can make earlier serialized data unreadable. Methods read or write one field each.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

public class Novelty implements Serializable,IUtility
{
	/**
	 * id and createTime are boxed Long values that start null, unlike roomEventId, a primitive
	 * long that starts at 0.
	 */
	private Long id;
	private User sender;
	private User receiver;
	private User owner;
	private int type;
	private int fromClient;
	private Comment comment;
	public Comment getGuestTrend() {
		return guestTrend;
	}

	public void setGuestTrend(Comment guestTrend) {
		this.guestTrend = guestTrend;
	}


	private Comment guestTrend;

	public RoomEvent getRoomEvent() {
		return roomEvent;
	}

	public void setRoomEvent(RoomEvent roomEvent) {
		this.roomEvent = roomEvent;
	}

	private RoomEvent roomEvent = null;
	private Medium medium;
	private Long createTime;

    /**
     * roomEventId is stored apart from roomEvent; setting one does not update the other.
     */
    private long roomEventId;
	private String template;
	private Notice notice;
	private Location location;
	private String note;
	private int commentId;
	private Group group;
	/**
	 * Sets fromClient and commentId to -1 and template to empty; the other references stay null.
	 */
	public Novelty()
	{
		fromClient = -1;
		commentId = -1;
		template = "";
		roomEvent = null;
	}
	public Long getId()
	{
		return id;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	public User getSender()
	{
		return sender;
	}
	public void setSender(User temp)
	{
		sender = temp;
	}
	
	public User getReceiver()
	{
		return receiver;
	}
	public void setReceiver(User temp)
	{
		receiver = temp;
	}
	
	public User getOwner()
	{
		return owner;
	}
	public void setOwner(User temp)
	{
		owner = temp;
	}
	
	/**
	 * getType and getFromClient box their int fields into Integer; setType and setFromClient unbox
	 * their argument, so passing null throws NullPointerException.
	 */
	public Integer getType(){
		return type;
	}	
	public void setType(Integer type){
		this.type = type;
	}	

	public Integer getFromClient(){
		return fromClient;
	}	
	public void setFromClient(Integer temp){
		fromClient = temp;
	}	
	
	public Comment getComment()
	{
		return comment;
	}
	public void setComment(Comment temp)
	{
		comment = temp;
	}
	
	public Medium getMedium()
	{
		return medium;
	}
	public void setMedium(Medium temp)
	{
		medium = temp;
	}
	
	public Long getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(Long temp)
	{
		createTime = temp;
	}
	
	public String getTemplate()
	{
		return template;
	}
	public void setTemplate(String temp)
	{
		template = temp;
	}
	public Notice getNotice(){
		return notice;
	}
	
	public void setNotice(Notice temp){
		notice = temp;
	}
	
	public void setLocation(Location temp){
		location = temp;
	}
	
	public Location getLocation(){
		return location;
	}
	public String getNote(){
		return note;
	}
	
	public void setNote(String temp){
		note = temp;
	}	
	
	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	 
	public long getRoomEventId() {
		return roomEventId;
	}

	 
	public void setRoomEventId(long roomEventId) {
		this.roomEventId = roomEventId;
	}
 
}
