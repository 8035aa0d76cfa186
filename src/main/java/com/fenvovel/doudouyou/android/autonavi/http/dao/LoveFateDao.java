/*
 * Client calls for the love-fate applicant endpoints and the love-magic room, round and event
 * endpoints. Write calls build a path with a session query, wrap it in a RequestHttp that carries
 * a result handler for the calling activity, and pass it to a new HttpConnectionRunnable; they
 * return nothing. Read calls fetch text through doHttpGetDaoRequest, strip the "@" in front of
 * some keys, and build model objects with org.json and Gson, returning null when the body is empty
 * or parsing fails. A list comes as a bare object when it has one entry and as an array when it
 * has several, so each reader branches on the value's type. Nested parts are removed before Gson
 * maps the parent, and shared parsers such as parseApplyLoveUserInfo, parseRoomInfo,
 * parseRoomEventObj and paseJsonRound do the nested mapping. The session token comes either from a
 * parameter or from the current profile held by DouDouYouApp.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.ActApplicantHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.ApplyLoveFateHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.Banner;
import com.fenvovel.doudouyou.android.autonavi.utility.Banners;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Citys;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplication;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplications;
import com.fenvovel.doudouyou.android.autonavi.utility.FemaleGuest;
import com.fenvovel.doudouyou.android.autonavi.utility.FriendImpressions;
import com.fenvovel.doudouyou.android.autonavi.utility.History;
import com.fenvovel.doudouyou.android.autonavi.utility.InHandUsers;
import com.fenvovel.doudouyou.android.autonavi.utility.Hosts;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveActivitys;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.MessageHistory;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Prop;
import com.fenvovel.doudouyou.android.autonavi.utility.Props;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvents;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own, and each method creates its own Gson and request objects per
 * call.
 */
public class LoveFateDao extends Dao {

	public LoveFateDao(){
		// Gives Dao the simple class name, "LoveFateDao".
		super(LoveFateDao.class.getSimpleName());
	}
	/**
	 * Maps one applicant object to ApplyLoveUserInfo and returns null for null input. The
	 * friendImpressions wrapper is removed first, which also changes the caller's object. Its
	 * impression value is either a bare object, wrapped into a new FriendImpressions, or an array,
	 * in which case Gson maps the whole wrapper. Any other shape, or no wrapper, leaves the
	 * impressions null.
	 */
	private ApplyLoveUserInfo parseApplyLoveUserInfo(JSONObject applicantObj){
		ApplyLoveUserInfo applyLoveUserInfo=null;
		if(applicantObj!=null){
			FriendImpressions friendImpressions=null; 
			JSONObject friendImpress=applicantObj.optJSONObject("friendImpressions");
			if(friendImpress!=null){
				applicantObj.remove("friendImpressions");
				Object impressionObj=friendImpress.opt("impression");
				if(impressionObj instanceof JSONObject){
					friendImpressions=new FriendImpressions();
					Impression impression = new Gson().fromJson(impressionObj.toString(), Impression.class);
	        		friendImpressions.addImpression(impression);
				}else if(impressionObj instanceof JSONArray){
					friendImpressions= new Gson().fromJson( friendImpress.toString(),FriendImpressions.class);
				}
			}
			// Gson maps the applicant after the wrapper is gone, and setFriendImpressions then
			// attaches the separately built value, which may be null.
			applyLoveUserInfo = new Gson().fromJson(applicantObj.toString(), ApplyLoveUserInfo.class);
			applyLoveUserInfo.setFriendImpressions(friendImpressions);
			
		}
		return applyLoveUserInfo;
	}
	/**
	 * Sends the applicant's basic info as a PUT to /lovefate/applicant/{userId}.cn.json with the
	 * given session. The answer goes to an ApplyLoveFateHandler bound to the activity, not back to
	 * the caller.
	 */
	public void updateLoveFateApplyInfo(AbstractCommonActivity parentActivity,JSONObject applyBasicInfoObj,long userId,String session){
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovefate").append("/applicant").append("/").append(userId);
		requestString.append(".cn.json").append("?session=").append(session);
		IRequestHttpInterface request=
			new RequestHttp(new ApplyLoveFateHandler(parentActivity));
		request.put(requestString.toString(), applyBasicInfoObj.toString());
		// Nothing else references the runnable, so constructing it with the activity and the
		// prepared request is the only dispatch step. It has to follow put, which sets the method,
		// path and body.
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	/**
	 * POSTs one photo's JSON to slot photoIndex. For userId 42, photoIndex 3 and session S the
	 * path is /lovefate/applicant/42/photos/3.cn.json?session=S, and deletePhoto addresses the
	 * same slot with DELETE.
	 */
	public void postLoveFatePhoto(AbstractCommonActivity parentActivity,JSONObject photoObj,long userId,int photoIndex,String session){
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovefate").append("/applicant");
		requestString.append("/").append(userId).append("/photos").append("/").append(photoIndex);
		requestString.append(".cn.json").append("?session=").append(session);
		IRequestHttpInterface request=
			new RequestHttp(new ApplyLoveFateHandler(parentActivity));
		request.post(requestString.toString(), photoObj.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	/**
	 * POSTs an empty body to /lovemagic/rounds/{roundId}/guest, with a CommonHandler taking the
	 * answer. With no current profile, both the .cn.json suffix and the session query are left
	 * off, because they are appended together.
	 */
	public void postSignIn(AbstractCommonActivity parentActivity, long roundId){
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovemagic").append("/rounds").append('/').append(roundId).append("/guest");
		Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
		if(profile!=null){
			requestString.append(".cn.json").append("?session=").append(profile.getSessionToken());
		}
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	
	/**
	 * PUTs obj to the guest entry /lovemagic/rounds/{roundId}/guests/{userId}. As elsewhere, the
	 * suffix and session are added only when a profile exists.
	 */
	public void putMaleAct(AbstractCommonActivity parentActivity,JSONObject obj, long roundId,String userId){
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovemagic").append("/rounds").append("/").append(roundId);
		requestString.append("/guests").append("/").append(userId);
		Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
		if(profile!=null){
			requestString.append(".cn.json").append("?session=").append(profile.getSessionToken());
		}
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		request.put(requestString.toString(), obj.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	
	/**
	 * POSTs an empty body to /lovemagic/rounds/{roundId}/questions/{questionNo}, adding the suffix
	 * and session only when a profile exists.
	 */
	public void postQuestionNo(AbstractCommonActivity parentActivity, long roundId,int questionNo){
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovemagic").append("/rounds");
		requestString.append("/").append(roundId).append("/questions").append("/").append(questionNo);
		Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
		if(profile!=null){
			requestString.append(".cn.json").append("?session=").append(profile.getSessionToken());
		}
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(),"");
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	/**
	 * 取得某一轮的消息历史记录
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public MessageHistory getRoomHistory(long roundId,int pageNum, int pageSize,String pageFilter) {
		// Reads one page of a round's messages. For roundId 7, page 1, size 20 and filter F the
		// request is
		// /lovemagic/rounds/7/history.cn.json?pageNumber=1&pageSize=20&pageFilter=F&session=S. A
		// null or empty filter drops its parameter and a missing profile drops the session.
		// Returns null on an empty body, on any exception, or when history is neither an object
		// nor an array.
		MessageHistory history = null;
		try {
			StringBuffer requestString = new StringBuffer();
			requestString.append("/lovemagic").append("/rounds").append("/").append(roundId).append("/history").append(".cn.json");
			requestString.append("?pageNumber=").append(pageNum).append("&pageSize=").append(pageSize);
			
			if(pageFilter != null && pageFilter.length() > 0){
				requestString.append("&pageFilter=").append(pageFilter);
			}
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			if(profile != null){
				requestString.append("&session=").append(profile.getSessionToken());
			}
			String json = doHttpGetDaoRequest(requestString.toString());
			if (json != null && !"".equals(json)) {
				// Keys such as "@count" become "count" so they match the model fields. Every quote
				// followed by @ is changed, in keys and values alike.
				json = json.replace("\"@","\"");
				JSONObject responseObj = new JSONObject(json);
				if(responseObj != null){
					Object historyObj = responseObj.opt("history");
					// A single history entry comes as a bare object, so it is mapped alone and
					// wrapped in a new MessageHistory. Several come as an array, and the whole
					// response is mapped at once.
					if(historyObj instanceof JSONObject){
						History child = new Gson().fromJson(historyObj.toString(),History.class);
						history = new MessageHistory();
						history.addHistory(child);
					}else if(historyObj instanceof JSONArray){
						history = new Gson().fromJson(json, MessageHistory.class);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return history;
	}
	
	/**
	 * Fetches the applicant record of userId and parses it with parseApplyLoveUserInfo. Returns
	 * null on an empty body or any failure. Without a current profile the path lacks both the
	 * suffix and the session.
	 */
	public ApplyLoveUserInfo getUserApplicant(long userId){
		ApplyLoveUserInfo applyLoveUserInfo=null;
		try {
			StringBuffer requestParam = new StringBuffer("/lovefate");
			requestParam.append("/applicant").append("/").append(userId);

			Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
			if(profile!=null){
				requestParam.append(".cn.json").append("?session=").append(profile.getSessionToken());
			}
			String json = doHttpGetDaoRequest(requestParam.toString());
			if (json != null && !"".equals(json)){
				json = json.replace("\"@","\"");
				JSONObject applicantObj=new JSONObject(json);
				applyLoveUserInfo = parseApplyLoveUserInfo(applicantObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return applyLoveUserInfo;
	}
	
	/**
	 * POSTs the video JSON to /lovefate/applicant/{userId}/videos/{videoIndex}. The session is
	 * read without a null check, so a missing profile throws inside the try. That case, any other
	 * exception, and running out of memory while building the request all call
	 * transactionFinished(-1, -1, "") on the activity, so the activity is told the transaction
	 * ended even though nothing was sent.
	 */
	public void postDateVideo(AbstractCommonActivity parentActivity,long userId,String jsonBody,int videoIndex){
		try {
			String session=DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
			StringBuffer requestString= new StringBuffer();
			requestString.append("/lovefate").append("/applicant").append('/').append(userId).append("/videos");
			requestString.append('/').append(videoIndex).append(".cn.json").append("?session=").append(session);
			IRequestHttpInterface request=new RequestHttp(new CommonHandler(parentActivity));
			request.post(requestString.toString(), jsonBody);
			new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
		} catch (java.lang.OutOfMemoryError e) {
			parentActivity.transactionFinished(-1, -1, "");
		} catch (Exception e) {
			parentActivity.transactionFinished(-1, -1, "");
		}
	}
	/**
	 * Sends a DELETE for photo slot photoIndex, the same path postLoveFatePhoto writes to, using
	 * the session passed in.
	 */
	public void deletePhoto(AbstractCommonActivity parentActivity, long userId, int photoIndex, String session){
		StringBuffer strBuffer=new StringBuffer();
		strBuffer.append("/lovefate").append("/applicant").append("/").append(userId)
				 .append("/photos").append("/").append(photoIndex).append(".cn.json")
				 .append("?session=").append(session);
		IRequestHttpInterface request=new RequestHttp(new CommonHandler(parentActivity));
		request.delete(strBuffer.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	
	/**
	 * Sends a DELETE for video slot videoIndex. A current profile is required: there is no try
	 * here, so without one a NullPointerException reaches the caller.
	 */
	public void deleteDateVideo(AbstractCommonActivity parentActivity, long userId, int videoIndex){
		StringBuffer strBuffer=new StringBuffer();
		String session=DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		strBuffer.append("/lovefate").append("/applicant").append("/").append(userId)
				 .append("/videos").append("/").append(videoIndex).append(".cn.json")
				 .append("?session=").append(session);
		IRequestHttpInterface request=new RequestHttp(new CommonHandler(parentActivity));
		request.delete(strBuffer.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}

	/**
	 * PUTs obj to the guest entry of userId in round roundId. The session query is added only when
	 * a profile exists.
	 */
	public void putResetGuestOrder(AbstractCommonActivity parentActivity,JSONObject obj,long roundId,String userId){
		StringBuilder sb=new StringBuilder();
		sb.append("/lovemagic").append("/rounds").append("/").append(roundId).append("/guests").append("/")
		.append(userId);
		Profile mProfile=DouDouYouApp.getInstance().getCurrentProfile();
		if(mProfile!=null){
			sb.append("?session=").append(mProfile.getSessionToken());
		}
		IRequestHttpInterface request=new RequestHttp(new CommonHandler(parentActivity));
		request.put(sb.toString(), obj.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}

	public Banners getLoveBanners() {
		try {
			Banners banner = null;
			StringBuffer strBuf = new StringBuffer("/lovemagic");
			strBuf.append("/hallNotice").append(".cn.json");
			strBuf.append("?session=").append(DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
			String json = doHttpGetDaoRequest(strBuf.toString());
			if (json != null && !"".equals(json)) {
				json = json.replace("\"@count\"", "\"count\"");
				JSONObject response = new JSONObject(json);
				if (response != null) {
					Object bannerObj = response.opt("hallNotice");
					// A single notice is mapped on its own, then removed so Gson maps only the
					// remaining fields, such as count, into Banners, and then it is added back as
					// the one entry. An array, or no notices at all, falls through to mapping the
					// whole text.
					if (bannerObj instanceof JSONObject) {
						Banner child = new Gson().fromJson(bannerObj.toString(),Banner.class);
						response.remove("hallNotice");
						banner = new Gson().fromJson(response.toString(), Banners.class);
						banner.addBanner(child);
					} else {
						banner = new Gson().fromJson(json, Banners.class);
					}
				}
			}
			return banner;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as getLoveBanners for /lovemagic/banner, whose list sits under the key banner. A
	 * bare object is pulled out, the rest is mapped and the object is re-added; any other shape
	 * maps the whole text.
	 */
	public Banners getEvent() {
		try {
			Banners bannerObj=null;
			StringBuffer strBuf = new StringBuffer("/lovemagic");
			strBuf.append("/banner").append(".cn.json");
			strBuf.append("?session=").append(DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
			String json = doHttpGetDaoRequest(strBuf.toString());
			if (json != null && !"".equals(json)) {
				json = json.replace("\"@count\"", "\"count\"");
				JSONObject response = new JSONObject(json);
				if (response != null) {
					Object child=response.opt("banner");
					Banner banner=null;
					if (child instanceof JSONObject) {
						banner=new Gson().fromJson(child.toString(), Banner.class);
						response.remove("banner");
						bannerObj=new Gson().fromJson(response.toString(), Banners.class);
						bannerObj.addBanner(banner);
					}else {
						bannerObj = new Gson().fromJson(json, Banners.class);
					}
				}
			}
			return bannerObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads a page of rooms. Paging parameters are added only when pageSize is above 0, so
	 * getCityRooms, which passes 0, gets an unpaged list. filter is appended as given, so it must
	 * be empty or start with &; a null filter adds the text "null".
	 */
	public Rooms getRooms(int pageSize, int pageNum, String filter,
			String session) {
		Rooms rooms = null;
		try {
			StringBuffer requestParam = new StringBuffer("/lovemagic").append("/nrooms");
			requestParam.append(".cn.json").append("?session=").append(session);
			if(pageSize > 0){
				requestParam.append("&pageNumber=").append(pageNum)
				.append("&pageSize=").append(pageSize);
			}
			requestParam.append(filter);
			String json = doHttpGetDaoRequest(requestParam.toString());
			if (json != null && !"".equals(json)) {
				json = json.replace("\"@", "\"");
				JSONObject responseObj = new JSONObject(json);
				if (responseObj != null) {
					Object roomObj = responseObj.opt("room");
					// A bare object yields one room and the count is not set here. An array sets
					// the count to its length, so entries that fail to parse and are skipped still
					// count.
					if (roomObj instanceof JSONObject) {
						Room item = parseRoomInfo((JSONObject)roomObj);
						rooms = new Rooms();
						rooms.addRoom(item);
					} else if (roomObj instanceof JSONArray) {
						rooms = new Rooms();
						Room item = null;
						JSONArray roomArray = (JSONArray) roomObj;
						int size=roomArray.length();
						for(int i = 0; i < size; i++){
							item = parseRoomInfo(roomArray.optJSONObject(i));
							if(item != null){
								rooms.addRoom(item);
							}
						}
						rooms.setCount(size);
					}
					
					// Both extras are applied only when a room list was built. inLoveCount must be
					// a number in text form; a non-numeric value throws, and the catch then
					// returns the rooms already built, without the count.
					Object personNote = responseObj.opt("personNote");
					if (rooms != null && personNote != null) {
						rooms.setPersonNote(personNote.toString());
					}
					Object inLoveCount = responseObj.opt("inLoveCount");
					if (rooms != null && inLoveCount != null) {
						rooms.setInLoveCount(Integer.parseInt(inLoveCount.toString()));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rooms;
	}

	/**
	 * Maps a room and builds its moderators separately. isNull is true for a missing key or a JSON
	 * null, and such rooms go straight to Gson. Otherwise hosts is removed, which also changes the
	 * caller's object. Its basicUser value is a bare object for one moderator (count 1) or an
	 * array for several (count set to the array length). If hosts is not an object, the cast
	 * throws before the room exists and null is returned.
	 */
	private Room parseRoomInfo(JSONObject roomObj){
		Room room = null;
		try {
			if (roomObj.isNull("hosts") == true) {
				room = new Gson().fromJson(roomObj.toString(), Room.class);
			}else{
				
				JSONObject hostsObj = (JSONObject)roomObj.remove("hosts");
				room = new Gson().fromJson(
						roomObj.toString(), Room.class);
				Hosts hosts = null;
				Object hostsArray = hostsObj.opt("basicUser");
				if (hostsArray instanceof JSONObject) {
					User user = new Gson().fromJson(
							hostsArray.toString(), User.class);
					hosts = new Hosts();
					hosts.addModerator(user);
					hosts.setCount(1);
					room.setModerators(hosts);
				} else if (hostsArray instanceof JSONArray) {
					hosts = new Hosts();
					User user = null;
					int size = ((JSONArray) hostsArray).length();
					// A null array entry throws on toString. The catch then returns the room
					// already mapped, without moderators attached.
					for (int i = 0; i < size; i++) {
						JSONObject hostItem = ((JSONArray) hostsArray)
								.optJSONObject(i);
						user = new Gson().fromJson(hostItem.toString(),
								User.class);
						hosts.addModerator(user);
					}
					hosts.setCount(size);
					room.setModerators(hosts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return room;
	}
	
	/**
	 * Maps a room event. Its nested room is removed and parsed through parseRoomInfo so Gson does
	 * not see it. A null argument throws inside the try and null is returned.
	 */
	public RoomEvent parseRoomEventObj(JSONObject roomEventObj){
		RoomEvent item=null;
		try {
			if(!roomEventObj.isNull("room")){
				Room room=parseRoomInfo((JSONObject)roomEventObj.remove("room"));
				item = new Gson().fromJson(roomEventObj.toString(), RoomEvent.class);
				item.setRoom(room);
			}else{
				item = new Gson().fromJson(roomEventObj.toString(), RoomEvent.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}

	/**
	 * Reads a page of trends for loveId, ordered by createTime descending. A single trend is
	 * wrapped in a new LoveActivitys, an array maps the whole response, and a missing trend key
	 * gives null.
	 */
	public LoveActivitys getLoveActivitys(long loveId, int pageSize, int pageNum,
			String session) {
		LoveActivitys activitys = null;
		
		try {
			StringBuffer requestParam = new StringBuffer("/lovemagic");
			requestParam.append("/events/").append(loveId).append("/trends");
			requestParam.append(".cn.json").append("?session=").append(session)
					.append(MessageFormat.format("&pageSize={0}&pageNumber={1}&pageOrder=createTime==desc", pageSize, pageNum));

			String json = doHttpGetDaoRequest(requestParam.toString());
			if (json != null && !"".equals(json)) {
				json = json.replace("\"@", "\"");
				JSONObject responseObj = new JSONObject(json);
				if (responseObj != null) {
					Object trendObj = responseObj.opt("trend");
					if (trendObj instanceof JSONObject) {
						Comment item = new Gson().fromJson(
								trendObj.toString(), Comment.class);
						activitys = new LoveActivitys();
						activitys.addComment(item);
					} else if (trendObj instanceof JSONArray) {
						activitys = new Gson().fromJson(json, LoveActivitys.class);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activitys;
	}
	
	/**
	 * POSTs an empty body to /lovemagic/events/{luckId}/apply, with an ActApplicantHandler taking
	 * the answer. cancelApplyLuck sends a DELETE to the same path.
	 */
	public void applyLuck(AbstractCommonActivity parentActivity, long luckId, String session){
		StringBuffer requestString = new StringBuffer("/lovemagic");
		requestString.append("/events").append("/").append(luckId).append("/apply");
		requestString.append(".cn.json").append("?session=").append(session);
		IRequestHttpInterface request = new RequestHttp(new ActApplicantHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
	}

	/**
	 * Unlike the other writes, this one returns its outcome directly. It returns true when
	 * doHttpDeleteRequest gives back a stream, and false when it gives null or throws
	 * ClientProtocolException or IOException. The URL starts with the server URL from
	 * DouDouYouApp.
	 */
	public boolean cancelApplyLuck(long luckId, String session) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(DouDouYouApp.getInstance().getServerUrl()).append("/lovemagic");
		strBuffer.append("/events").append("/").append(luckId).append("/apply").append(".cn.json").append("?session=").append(session);

		try {
			InputStream response = doHttpDeleteRequest(strBuffer.toString());
			if(response!=null){
				// Only the presence of the stream matters. It is closed unread, and a failure to
				// close still counts as success.
				try {
					response.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}else {
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads a page of applications for eventId. filter is appended as given, so it must be empty
	 * or start with &. currentApplication is parsed first and removed from the object before the
	 * list is handled.
	 */
	public EventApplications getRoomEventGuest(long eventId, int pageSize,
			int pageNum, String filter, String session) {
		EventApplications eventApplications = null;
		try {
			StringBuffer requestParam = new StringBuffer("/lovemagic");
			requestParam.append("/events/").append(eventId).append("/guests");

			requestParam.append(".cn.json").append("?session=").append(session)
					.append("&pageSize=").append(pageSize)
					.append("&pageNumber=").append(pageNum).append(filter);

			String json = doHttpGetDaoRequest(requestParam.toString());
			if (json != null && !"".equals(json)) {

				json = json.replace("\"@", "\"");
				JSONObject responseObj = new JSONObject(json);
				if (responseObj != null) {
					EventApplication curUserApplication = null;
					JSONObject curUserApplicationObj = responseObj.optJSONObject("currentApplication");
					if(curUserApplicationObj != null){
						curUserApplication = new Gson().fromJson(curUserApplicationObj.toString(), EventApplication.class);
						responseObj.remove("currentApplication");
					}
					Object eventApplicationObj = responseObj.opt("eventApplication");
					// A single application comes as a bare object and the count is set to 1 by
					// hand. Any other shape, including no eventApplication key, maps the original
					// response text with Gson.
					if (eventApplicationObj instanceof JSONObject) {
						EventApplication item = new Gson().fromJson(
								eventApplicationObj.toString(), EventApplication.class);
						eventApplications = new EventApplications();
						eventApplications.addEventApplication(item);
						eventApplications.setCount(1);
					} else {
						eventApplications = new Gson().fromJson(json,
								EventApplications.class);
					}
					// Runs for both branches, so the result carries the separately parsed current
					// application, or null when the key was absent.
					eventApplications.setCurrentUserApplication(curUserApplication);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventApplications;
	}

	/**
	 * Turns a round response into LoveCityRound; every method here that returns LoveCityRound goes
	 * through it. Parts that vary in shape or need their own parser are removed first: the guest
	 * wrapper, roomModerator and roomEvent. The moderator key is dropped. Gson maps what is left,
	 * and each parsed part is attached only when present. Null or empty text, or any failure,
	 * gives null.
	 */
	private LoveCityRound paseJsonRound(String json){
		LoveCityRound round=null;
		try {
			if(json != null && !"".equals(json)){
				json = json.replace("\"@", "\"");
				JSONObject responseObj = new JSONObject(json);
				FemaleGuest loveFateGuest=null;
				JSONObject loveFateGuestObj = responseObj.optJSONObject("guest");
				if(loveFateGuestObj != null){
					responseObj.remove("guest");
					Object itemGuestObj = loveFateGuestObj.opt("guest");
					if(itemGuestObj != null){
						// count is read from the wrapper, not from the list, and optInt gives 0
						// when it is absent. The list itself sits under guest inside the guest
						// wrapper.
						int count = loveFateGuestObj.optInt("count");
						if(itemGuestObj instanceof JSONObject){
							// Each guest's applicant is taken out and parsed by
							// parseApplyLoveUserInfo, which returns null when there is none. The
							// rest is then mapped as a LoveUser.
							JSONObject applicantObj=(JSONObject)((JSONObject) itemGuestObj).remove("applicant");
							ApplyLoveUserInfo info=parseApplyLoveUserInfo(applicantObj);
							LoveUser item=new Gson().fromJson(itemGuestObj.toString(), LoveUser.class);
							item.setApplicant(info);
							loveFateGuest=new FemaleGuest();
							loveFateGuest.addGuest(item);
							loveFateGuest.setCount(count);
						} else if (itemGuestObj instanceof JSONArray) {
							loveFateGuest = new FemaleGuest();
							JSONArray guest = (JSONArray) itemGuestObj;
							int size = guest.length();
							for (int i = 0; i < size; i++) {
								// Entries that are not objects give null from optJSONObject and
								// are skipped, but the count still comes from the wrapper.
								itemGuestObj = guest.optJSONObject(i);
								if (itemGuestObj != null) {
									JSONObject applicantObj=(JSONObject)((JSONObject) itemGuestObj).remove("applicant");
									ApplyLoveUserInfo info=parseApplyLoveUserInfo(applicantObj);
									LoveUser item = new Gson().fromJson(itemGuestObj.toString(), LoveUser.class);
									item.setApplicant(info);
									loveFateGuest.addGuest(item);
								}
							}
							loveFateGuest.setCount(count);
						}
					}
				}
				// moderator is removed and never parsed, so it plays no part in the result; the
				// round's moderator comes from roomModerator instead.
				if(!responseObj.isNull("moderator")){
					responseObj.remove("moderator");
				}
				LoveUser moderator=null;
				if(!responseObj.isNull("roomModerator")){
					JSONObject moderatorObj=(JSONObject)responseObj.remove("roomModerator");
					moderator=new Gson().fromJson(moderatorObj.toString(), LoveUser.class);
				}
				RoomEvent roomEvent=null;
				if(!responseObj.isNull("roomEvent")){
					roomEvent=parseRoomEventObj((JSONObject)responseObj.remove("roomEvent"));
				}
				round=new Gson().fromJson(responseObj.toString(), LoveCityRound.class);
				if(loveFateGuest!=null){
					round.setGuests(loveFateGuest);
				}
				if(moderator!=null){
					round.setModerator(moderator);
				}
				if(roomEvent!=null){
					round.setRoomEvent(roomEvent);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return round;
	}
	/**
	 * Reads the current round of userId. With no profile the path is just /lovemagic, because the
	 * whole tail is added inside the check.
	 */
	public LoveCityRound getCurrentRoundByUserId(long userId){
		LoveCityRound round=null;
		try {
			StringBuffer requestParam = new StringBuffer("/lovemagic");
			Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
			if(profile != null){
				requestParam.append("/users").append("/"+userId).append("/currentRound").append(".cn.json").append("?session=")
				.append(profile.getSessionToken());
			}
			String json = doHttpGetDaoRequest(requestParam.toString());
			round=paseJsonRound(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return round;
	}

	/**
	 * Reads the current round of eventId. inviteGuestIds is added as an &ids= parameter after the
	 * session; null or empty ids leave it off.
	 */
	public LoveCityRound getCurrentRound(long eventId, String inviteGuestIds) {
		LoveCityRound round=null;
		try {
			StringBuffer requestParam = new StringBuffer("/lovemagic");
			Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
			if(profile != null){
				requestParam.append("/events").append("/"+eventId).append("/currentRound").append(".cn.json").append("?session=")
						.append(profile.getSessionToken());
			}
			if(inviteGuestIds != null && !"".equals(inviteGuestIds))
				requestParam.append("&ids=").append(inviteGuestIds);
			String json = doHttpGetDaoRequest(requestParam.toString());
			round=paseJsonRound(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return round;
	}

	/**
	 * Reads the recommended round for sessionToken and parses it through paseJsonRound.
	 */
	public LoveCityRound getRecommendRound(String sessionToken) {
		LoveCityRound round=null;
		try {
			StringBuffer requestParam = new StringBuffer("/lovemagic");
			requestParam.append("/recommend/round").append("?session=").append(sessionToken);
			String json = doHttpGetDaoRequest(requestParam.toString());
			round=paseJsonRound(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return round;
	}

	/**
	 * Parses one guest given as JSON text, splitting off its applicant as paseJsonRound does.
	 * Returns null for null or empty text or on failure; with no applicant key the applicant is
	 * set to null.
	 */
	public LoveUser getGuest(String json){
		LoveUser loveUser=null;
		if(json != null){
			try {
				if(!"".equals(json)){
					json = json.replace("\"@", "\"");
					JSONObject loveFateGuestObj=new JSONObject(json);
					JSONObject applicantObj=(JSONObject)loveFateGuestObj.remove("applicant");
					ApplyLoveUserInfo info=parseApplyLoveUserInfo(applicantObj);
					loveUser=new Gson().fromJson(loveFateGuestObj.toString(), LoveUser.class);
					loveUser.setApplicant(info);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loveUser;
	}
	
	/**
	 * Parses guest text, either a {count, guest} wrapper or a bare guest, into FemaleGuest. Each
	 * guest's applicant is parsed by parseApplyLoveUserInfo.
	 */
	public FemaleGuest getGuests(String json){
		FemaleGuest loveFateGuest=null;
		if(json != null){
			try {
				if(!"".equals(json)){
					json = json.replace("\"@", "\"");
					JSONObject loveFateGuestObj=new JSONObject(json);
					if(loveFateGuestObj != null){
						// Without a count key, the JSON is taken as a single guest, giving a count
						// of 1. With a count of 0 the method returns null, and with 1 it reads the
						// single guest object. With a count above
						// 1 it reads the guest array, and a missing array throws and returns null.
						if(loveFateGuestObj.isNull("count")){
							JSONObject applicantObj=(JSONObject)loveFateGuestObj.remove("applicant");
							ApplyLoveUserInfo info=parseApplyLoveUserInfo(applicantObj);
							LoveUser item=new Gson().fromJson(loveFateGuestObj.toString(), LoveUser.class);
							item.setApplicant(info);
							loveFateGuest=new FemaleGuest();
							loveFateGuest.addGuest(item);
							loveFateGuest.setCount(1);
						} else {
							int count=loveFateGuestObj.optInt("count");
							if(count > 1){
								loveFateGuest=new FemaleGuest();
								JSONArray guest=loveFateGuestObj.optJSONArray("guest");
								int size=guest.length();
								JSONObject itemGuestObj;
								for(int i=0;i < size;i++){
									itemGuestObj=guest.optJSONObject(i);
									if(itemGuestObj != null){
										JSONObject applicantObj=(JSONObject)itemGuestObj.remove("applicant");
										ApplyLoveUserInfo info=parseApplyLoveUserInfo(applicantObj);
										LoveUser item=new Gson().fromJson(itemGuestObj.toString(), LoveUser.class);
										item.setApplicant(info);
										loveFateGuest.addGuest(item);
									}
								}
								loveFateGuest.setCount(count);
							} else if(count == 1){
								// With count 1 but guest given as an array, optJSONObject returns
								// null, so nothing is built and the method returns null.
								JSONObject itemGuestObj=loveFateGuestObj.optJSONObject("guest");
								if(itemGuestObj != null){
									JSONObject applicantObj=(JSONObject)itemGuestObj.remove("applicant");
									ApplyLoveUserInfo info=parseApplyLoveUserInfo(applicantObj);
									LoveUser item=new Gson().fromJson(itemGuestObj.toString(), LoveUser.class);
									item.setApplicant(info);
									loveFateGuest=new FemaleGuest();
									loveFateGuest.addGuest(item);
									loveFateGuest.setCount(1);
								}
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loveFateGuest;
	}

	/**
	 * POSTs an empty body to /lovemagic/rounds/{roundId}/moderator.cn.json, adding the session
	 * only when a profile exists.
	 */
	public void postModerator(AbstractCommonActivity parentActivity, long roundId) {
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovemagic").append("/rounds");
		requestString.append("/").append(roundId).append("/moderator");
		requestString.append(".cn.json");
		Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
		if(profile!=null){
			requestString.append("?session=").append(profile.getSessionToken());
		}
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
		
	}

	/**
	 * Writes the room application of userId to /lovemagic/{userId}/roomApplication.cn.json with
	 * requestStr as the body. isCreate chooses POST to create and PUT to update, and getRoom reads
	 * the same path.
	 */
	public void updateRoomInfo(AbstractCommonActivity parentActivity,
			long userId, String requestStr, String session, boolean isCreate) {
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovemagic").append("/").append(userId).append("/roomApplication")
		.append(".cn.json");
		requestString.append("?session=").append(session);
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		if(isCreate){
			request.post(requestString.toString(), requestStr);
		}else {
			request.put(requestString.toString(), requestStr);
		}
		
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
		
	}
	
	/**
	 * Reads a page of online guests. filter and fields are appended as given, between the paging
	 * and the session, so each must be empty or start with &. A single user is wrapped in a
	 * one-item list, an array maps the whole response, and a missing user key gives null.
	 */
	public Users getOnlineGuest(int pageNumber, int pageSize,
			 String filter, String fields, String session) {
		Users users = null;
		try {
		StringBuffer requestParam = new StringBuffer("/lovemagic");
		requestParam.append("/online").append("/guests").append(".cn.json")
		.append("?pageSize=").append(pageSize)
		.append("&pageNumber=").append(pageNumber)
		.append(filter).append(fields)
		.append("&session=").append(session);
		String json = doHttpGetDaoRequest(requestParam.toString());
		if (json != null && !"".equals(json)) {
			json = json.replace("\"@","\"");
			JSONObject response = new JSONObject(json);
			if (response != null) {
				Object userObj = response.opt("user");
				if (userObj instanceof JSONObject) {
					User user = new Gson().fromJson(userObj.toString(),User.class);
					List<User> list = new ArrayList<User>();
					list.add(user);
					users = new Users();
					users.setUsers(list);
				} else if (userObj instanceof JSONArray) {
					users = new Gson().fromJson(json, Users.class);
				}
			}
		}
       } catch (Exception e) {
		e.printStackTrace();
	   }
		return users;
	}
	
	/**
	 * POSTs an empty body to /lovemagic/{roomId}/moderator/{userId} with type=0 in the query.
	 * breakOffHoster sends a DELETE to the same path without type.
	 */
	public void signHoster(AbstractCommonActivity parentActivity,long roomId,long userId,String session){
		StringBuffer requestString = new StringBuffer("/lovemagic");
		requestString.append("/").append(roomId).append("/moderator/").append(userId)
		.append(".cn.json");
		requestString.append("?session=").append(session).append("&type=0");
		IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
	}
	
	public void breakOffHoster(AbstractCommonActivity parentActivity,long roomId,long userId,String session){
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		StringBuffer requestString = new StringBuffer("/lovemagic");
		requestString.append("/").append(roomId).append("/moderator/").append(userId);
		requestString.append(".cn.json").append("?session=").append(session);
		request.delete(requestString.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	
	/**
	 * likeGuest and dislikeGuest share the path /lovemagic/users/{userId}.cn.json and differ only
	 * in POST versus DELETE.
	 */
	public void likeGuest(AbstractCommonActivity parentActivity,long userId,String session){
		StringBuffer requestString = new StringBuffer("/lovemagic");
		requestString.append("/users").append("/").append(userId).append(".cn.json");
		requestString.append("?session=").append(session);
		IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
	}
	
	public void dislikeGuest(AbstractCommonActivity parentActivity,long userId,String session){
		IRequestHttpInterface request=new RequestHttp(new CommonHandler(parentActivity));
		StringBuffer requestString = new StringBuffer("/lovemagic");
		requestString.append("/users").append("/").append(userId).append(".cn.json");
		requestString.append("?session=").append(session);
		request.delete(requestString.toString());
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
	}
	
	public Props getProps(){
		Props props=null;
		try {
			StringBuilder requestParam = new StringBuilder("/lovemagic");
			requestParam.append("/props").append(".cn.json");
			Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
			if(profile!=null){
				requestParam.append("?session=").append(profile.getSessionToken());
			}
			String json = doHttpGetDaoRequest(requestParam.toString());
			if (json != null && !"".equals(json)) {
				json = json.replace("@count","count");
				JSONObject reponse=new JSONObject(json);
				if(reponse!=null){
					if(reponse.getInt("count")==1){
						Prop item = new Gson().fromJson(reponse.remove("prop").toString(), Prop.class);
						props=new Gson().fromJson(reponse.toString(), Props.class);
						props.addProp(item);
					}else{
						props=new Gson().fromJson(reponse.toString(), Props.class);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * POSTs an empty body for prop propId in round roundId, and userId -1 leaves out the target
	 * user. For example, roundId 5, propId 2 and userId -1 give
	 * /lovemagic/rounds/5/props/2.cn.json, while userId 9 gives
	 * /lovemagic/rounds/5/props/2/users/9.cn.json.
	 */
	public void postProp(AbstractCommonActivity parentActivity, long roundId,long propId,long userId,String session){
		StringBuffer requestString= new StringBuffer();
		requestString.append("/lovemagic").append("/rounds");
		requestString.append("/").append(roundId).append("/props").append("/").append(propId);
		if(userId!=-1){
			requestString.append("/users").append("/").append(userId);
		}
		requestString.append(".cn.json").append("?session=").append(session);
		IRequestHttpInterface request=
			new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity,request.getRequestInterface());
		
	}
	/**
	 * 可当主持房间列表
	 * @param session
	 * @return
	 */
	public LoveCityRound getAuthModeratorRoom(String session) {
		// Reads the round from /lovemagic/recommend/authRound. There is no catch here; parse
		// failures become null inside paseJsonRound.
		StringBuffer requestParam = new StringBuffer("/lovemagic");
		requestParam.append("/recommend/authRound").append(".cn.json").append("?session=").append(session);
		String json = doHttpGetDaoRequest(requestParam.toString());
		return paseJsonRound(json);
	}

	/**
	 * The cities of the room hall: {count, city obj|[]}.
	 */
	public Citys getCitys(String session) {
		// A single city is built by hand with count 1, and an array is mapped by Gson from the
		// cleaned object. Any other shape, or a failure, gives null.
		Citys citys = null;
		try {
			String json = doHttpGetDaoRequest("/lovemagic/citys.cn.json?session=" + session);
			if (json != null && !"".equals(json)) {
				JSONObject responseObj = new JSONObject(json.replace("\"@", "\""));
				Object cityObj = responseObj.opt("city");
				if (cityObj instanceof JSONObject) {
					citys = new Citys();
					citys.addCity(new Gson().fromJson(cityObj.toString(), City.class));
					citys.setCount(1);
				} else if (cityObj instanceof JSONArray) {
					citys = new Gson().fromJson(responseObj.toString(), Citys.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return citys;
	}

	/**
	 * Rooms of one city (cityId, 0 for all), or of a comma-separated list of city ids.
	 */
	public Rooms getCityRooms(String ids, String session, boolean isIdList) {
		// Passes pageSize 0 so no paging is added. For ids "3" and isIdList false the filter is
		// &pageFilter=cityId==3; for "3,4" and true it is &pageFilter=cityIds==3,4.
		return getRooms(0, 0, (isIdList ? "&pageFilter=cityIds==" : "&pageFilter=cityId==") + ids, session);
	}

	/**
	 * {count, roomEvent obj|[]} to RoomEvents; null for a null or empty body.
	 */
	public RoomEvents parseRoomEvents(String json) throws Exception {
		// Turns roomEvent into an array first. A bare object goes into a new one-item JSONArray,
		// and a missing key leaves the array null so the loop does nothing. Any non-empty body
		// therefore returns a non-null RoomEvents whose count is the number of entries added, or 0
		// when none were. Errors are thrown to the caller.
		RoomEvents roomEvents = null;
		if (json != null && !"".equals(json)) {
			Object eventObj = new JSONObject(json.replace("\"@", "\"")).opt("roomEvent");
			JSONArray eventArray = eventObj instanceof JSONObject ? new JSONArray().put(eventObj) : (JSONArray) eventObj;
			roomEvents = new RoomEvents();
			for (int i = 0; eventArray != null && i < eventArray.length(); i++) {
				roomEvents.addRoomEvent(parseRoomEventObj(eventArray.getJSONObject(i)));
			}
			roomEvents.setCount(roomEvents.getRoomEvent() == null ? 0 : roomEvents.getRoomEvent().size());
		}
		return roomEvents;
	}

	public RoomEvents getRoomEvents(String roomId, String session) {
		try {
			// Catches whatever parseRoomEvents throws and returns null instead.
			return parseRoomEvents(doHttpGetDaoRequest("/lovemagic/rooms/" + roomId + "/events.cn.json?session=" + session));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads one event. The body may wrap the event under roomEvent or be the event itself, and
	 * both forms go to parseRoomEventObj. A missing profile throws inside the try and gives null.
	 */
	public RoomEvent getRoomEvent(long eventId) {
		try {
			String json = doHttpGetDaoRequest("/lovemagic/events/" + eventId + ".cn.json?session="
					+ DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
			if (json != null && !"".equals(json)) {
				JSONObject responseObj = new JSONObject(json.replace("\"@", "\""));
				return parseRoomEventObj(responseObj.has("roomEvent") ? responseObj.getJSONObject("roomEvent") : responseObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the room application of userId from the path updateRoomInfo writes to. The room may be
	 * wrapped under room or be the whole body.
	 */
	public Room getRoom(long userId, String session) {
		try {
			String json = doHttpGetDaoRequest("/lovemagic/" + userId + "/roomApplication.cn.json?session=" + session);
			if (json != null && !"".equals(json)) {
				JSONObject responseObj = new JSONObject(json.replace("\"@", "\""));
				return parseRoomInfo(responseObj.has("room") ? responseObj.getJSONObject("room") : responseObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads round roundId. The session is taken without a null check and outside any try, so with
	 * no current profile a NullPointerException reaches the caller; parse failures still become
	 * null in paseJsonRound.
	 */
	public LoveCityRound getLoveRound(long roundId) {
		String json = doHttpGetDaoRequest("/lovemagic/rounds/" + roundId + ".cn.json?session="
				+ DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
		return paseJsonRound(json);
	}

	/**
	 * The couples matched in rounds (/lovemagic/inLove); degree "0" or "1".
	 */
	public InHandUsers getInHandUsers(int pageNumber, int pageSize, String session, String degree) {
		// For degree "1" and page 2 of size 10 the query ends
		// ?session=S&pageNumber=2&pageSize=10&pageFilter=degree==1;isSimple==true. Gson maps the
		// whole cleaned body, and the result is null on an empty body or failure.
		try {
			String json = doHttpGetDaoRequest("/lovemagic/inLove.cn.json?session=" + session + "&pageNumber=" + pageNumber
					+ "&pageSize=" + pageSize + "&pageFilter=degree==" + degree + ";isSimple==true");
			if (json != null && !"".equals(json)) {
				return new Gson().fromJson(json.replace("\"@", "\""), InHandUsers.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shares a round with the user's friends.
	 */
	public void postTransmitToFris(AbstractCommonActivity parentActivity, long roundId, long loveFateId) {
		// POSTs an empty body to /lovemagic/rounds/{roundId}/transmit/{loveFateId}.cn.json. The
		// session is taken without a null check, so a missing profile throws to the caller.
		StringBuffer requestString = new StringBuffer("/lovemagic");
		requestString.append("/rounds/").append(roundId).append("/transmit/").append(loveFateId).append(".cn.json")
				.append("?session=").append(DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
		IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
		request.post(requestString.toString(), "");
		new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
	}
}
