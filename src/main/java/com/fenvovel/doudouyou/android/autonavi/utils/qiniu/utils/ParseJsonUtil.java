/*
 * Turns server JSON into model objects with Gson and handles by hand the nested parts whose shape
 * varies. A parser removes a nested object from its input, lets Gson read the rest, parses the
 * removed part with another method here, then sets it back on the result. The JSONObject passed in
 * is therefore changed. Collections that arrive as either one object or an array become the same
 * holder type with a count. Exceptions are caught and printed, so a failure returns whatever was
 * built so far, often null.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.utils;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.FemaleGuest;
import com.fenvovel.doudouyou.android.autonavi.utility.FriendImpressions;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.Hosts;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.InHandUser;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvents;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJsonUtil {

	public static InHandUser parseHandUserObj(JSONObject handUserObj){
		InHandUser handUser = null;
		RoomEvent roomEvent = null;
		// A null argument throws on the first call, is caught, and gives null.
		try {
			// roomEvent is taken out of round before Gson runs, so parseRoomEventObj can read it,
			// and it is set back on the round afterwards.
			if (!handUserObj.isNull("round")) {
				JSONObject roundObj = handUserObj.getJSONObject("round");
				if (!roundObj.isNull("roomEvent")) {
					JSONObject roomEventObj = (JSONObject) roundObj.remove("roomEvent");
					roomEvent = parseRoomEventObj(roomEventObj);
				}
			}
			
			handUser = new Gson().fromJson(handUserObj.toString(), InHandUser.class);
			if (roomEvent != null) {
				handUser.getRound().setRoomEvent(roomEvent);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handUser;
	}
	
	public static RoomEvents parseRoomEvents(String rsp){
		
		RoomEvents roomEvents = null;
		if (rsp != null && !"".equals(rsp)) {
			try {
		        // Drops an @ that opens any quoted key or value, e.g. {"@count":"3"} becomes
		        // {"count":"3"}.
		        rsp = rsp.replace("\"@", "\"");
		        JSONObject responseObj = new JSONObject(rsp);
		        if (responseObj != null) {
		        	Object roomEventObj = responseObj.opt("roomEvent");
		        	// roomEvent is one object (count 1) or an array (count equals its length); a
		        	// missing key or any other shape leaves the result null.
		        	if (roomEventObj instanceof JSONObject) {
		        		RoomEvent item = ParseJsonUtil.parseRoomEventObj((JSONObject)roomEventObj);
			        	roomEvents = new RoomEvents();
			        	roomEvents.addRoomEvent(item);
			        	roomEvents.setCount(1);
		        	} else if (roomEventObj instanceof JSONArray) {
		        		roomEvents = new RoomEvents();
		        		
		        		int size = ((JSONArray)roomEventObj).length();
		        		for (int i = 0; i < size; i++) {
		        			JSONObject roomEventItem = ((JSONArray)roomEventObj).optJSONObject(i);
		        			RoomEvent item = ParseJsonUtil.parseRoomEventObj(roomEventItem);
		        			roomEvents.addRoomEvent(item);
						}
		        		roomEvents.setCount(size);
		        	}
				}
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return roomEvents;
	}
	
	public static GiftGroup parseGiftGroup( String json ) 
	{
		GiftGroup group = null;
		
		if(json == null)
			return null;
		if(json.equals(""))
			return null;
		
		try 
		{
			// Only the @count key is renamed here, unlike the wider @ stripping in the other
			// parsers.
			json = json.replace("@count", "count");
			JSONObject reponse = new JSONObject(json);
			
			if( reponse != null )
			{
				int iTotalCount = reponse.getInt("count");
				JSONArray array = reponse.optJSONArray("giftGroup");
				// A single giftGroup object is wrapped in a one-element array so the loop handles
				// both shapes.
				if( array == null )
					array = new JSONArray().put( reponse.getJSONObject("giftGroup") );
				// A top-level count of zero or less returns null, not an empty group.
				if( iTotalCount > 0 )
				{
					group = new GiftGroup();
					group.setCount(iTotalCount);
					int iCount = 0;
					JSONObject obj = null;
					
					// The loop runs up to the top-level count, not the array length. If the array
					// holds fewer entries, getJSONObject throws and the whole result becomes null.
					for( int i = 0; i<iTotalCount; i++ )
					{
						obj = array.getJSONObject( i );
						iCount = obj.getInt( "count" );
						// Entries with count 0 are skipped. With count 1 the gift field is a
						// single object: it is removed, parsed alone and wrapped in a one-item
						// list. Larger counts are parsed by Gson as they stand.
						if( iCount > 0  )
						{
							if( iCount == 1 )
							{
								Gson gson = new Gson();
								Gift gift = gson.fromJson(obj.remove("gift").toString(), Gift.class);
								List<Gift> list = new ArrayList<Gift>();
								list.add(gift);
								Gifts gifts = gson.fromJson(obj.toString(), Gifts.class);
								gifts.setGifts(list);
								group.addGroup(gifts);
							}
							else
							{
								Gson gson = new Gson();
								Gifts gifts = gson.fromJson(obj.toString(), Gifts.class);
								group.addGroup(gifts);
							}
						}
					}
					
					// creditScore is required, so a missing value throws and the result becomes
					// null; balance and exchange are read only when present.
					group.setCreditScore( reponse.getLong( "creditScore" ) );
					if( !reponse.isNull("balance") ) 
						group.setBalance( reponse.getDouble( "balance" ) );
					
					if( !reponse.isNull("exchange") ) 
						group.setExchange( reponse.getDouble( "exchange" ) );
				}
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			group = null;
		}
		
		return group;
	}

	public static LoveCityRound paseJsonRound(String json){
		LoveCityRound round = null;
		try {
			if (json != null && !"".equals(json)) {
				
				json = json.replace("\"@", "\"");
				JSONObject responseObj = new JSONObject(json);
				
				FemaleGuest loveFateGuest = null;
				// The guest wrapper holds a count (0 when missing) and a guest field that is one
				// object or an array. Each guest's applicant is removed and parsed separately
				// before Gson reads the guest.
				JSONObject loveFateGuestObj = responseObj.optJSONObject("guest");
				if (loveFateGuestObj != null) {
					responseObj.remove("guest");
					Object itemGuestObj = loveFateGuestObj.opt("guest");
					if (itemGuestObj != null) {
						int count = loveFateGuestObj.optInt("count");
						
						if (itemGuestObj instanceof JSONObject) {
							JSONObject applicantObj = (JSONObject)((JSONObject)itemGuestObj).remove("applicant");
							ApplyLoveUserInfo info = parseApplyLoveUserInfo(applicantObj);
							LoveUser item = new Gson().fromJson(itemGuestObj.toString(), LoveUser.class);
							item.setApplicant(info);
							
							loveFateGuest = new FemaleGuest();
							loveFateGuest.addGuest(item);
							loveFateGuest.setCount(count);
						} else if (itemGuestObj instanceof JSONArray) {
							loveFateGuest = new FemaleGuest();
							JSONArray guest = (JSONArray)itemGuestObj;
							int size = guest.length();
							for (int i = 0; i < size; i++) {
								JSONObject itemGuestObj1 = guest.optJSONObject(i);
								if (itemGuestObj1 != null) {
									JSONObject applicantObj = (JSONObject)itemGuestObj1.remove("applicant");
									ApplyLoveUserInfo info = parseApplyLoveUserInfo(applicantObj);
									LoveUser item = new Gson().fromJson(itemGuestObj1.toString(), LoveUser.class);
									item.setApplicant(info);
									loveFateGuest.addGuest(item);
								}
							}
							loveFateGuest.setCount(count);
						}
					}
				}
				
				LoveUser moderator = null;
				// moderator is discarded and roomModerator parsed instead, so the round's
				// moderator comes only from roomModerator.
				if (!responseObj.isNull("moderator")) {
					responseObj.remove("moderator");
				}
				if (!responseObj.isNull("roomModerator")) {
					JSONObject moderatorObj = (JSONObject)responseObj.remove("roomModerator");
					moderator = new Gson().fromJson(moderatorObj.toString(), LoveUser.class);
				}
				
				RoomEvent roomEvent = null;
				if (!responseObj.isNull("roomEvent")) {
					JSONObject roomEventObj = (JSONObject)responseObj.remove("roomEvent");
					roomEvent = parseRoomEventObj(roomEventObj);
				}
				
				// Gson reads what is left after the nested parts are removed; each removed part is
				// set back only when it was parsed, otherwise the Gson default stays.
				round = new Gson().fromJson(responseObj.toString(), LoveCityRound.class);
				
				if (loveFateGuest != null) {
					round.setGuests(loveFateGuest);
				} 
				if (moderator != null) {
					round.setModerator(moderator);
				} 
				if (roomEvent != null) {
					round.setRoomEvent(roomEvent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return round;
	}

	/**
	 * Takes the room out first so parseRoomInfo can handle its hosts; a null argument throws, is
	 * caught, and gives null.
	 */
	public static RoomEvent parseRoomEventObj(JSONObject roomEventObj){
		RoomEvent item = null;
		
		try {
			if (!roomEventObj.isNull("room")) {
				Room room = parseRoomInfo((JSONObject)roomEventObj.remove("room"));
				item = new Gson().fromJson(roomEventObj.toString(), RoomEvent.class);
	        	item.setRoom(room);
			} else {
				item = new Gson().fromJson(roomEventObj.toString(), RoomEvent.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}

	public static Room parseRoomInfo(JSONObject roomObj){
		Room room = null;
		try {
			
			// hosts wraps a basicUser field that is one user or an array. Both become a Hosts
			// holder whose count is 1 or the array length. With no basicUser the room gets no
			// moderators.
			if (roomObj.isNull("hosts")) {
				room = new Gson().fromJson(roomObj.toString(), Room.class);
			} else {
				JSONObject hostsObj = (JSONObject)roomObj.remove("hosts");
				room = new Gson().fromJson(roomObj.toString(), Room.class);
				
				Object hostsArray = hostsObj.opt("basicUser");
				if (hostsArray instanceof JSONObject) {
					
					User user = new Gson().fromJson(hostsArray.toString(), User.class);
				
					Hosts hosts = new Hosts();
					hosts.addModerator(user);
					hosts.setCount(1);
					room.setModerators(hosts);
				} else if (hostsArray instanceof JSONArray) {
					Hosts hosts = new Hosts();
					int size = ((JSONArray)hostsArray).length();
					for (int i = 0; i < size; i++) {
						JSONObject hostItem = ((JSONArray)hostsArray).optJSONObject(i);
						User user =  new Gson().fromJson(hostItem.toString(), User.class);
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
	 * Returns null for a null applicant. friendImpressions is removed before Gson reads the rest.
	 * A single impression object is wrapped in a new holder, and an array lets Gson read the whole
	 * wrapper. Any other shape leaves it null, and that null is still set on the result.
	 */
	public static ApplyLoveUserInfo parseApplyLoveUserInfo(JSONObject applicantObj) {
		ApplyLoveUserInfo applyLoveUserInfo = null;
		if (applicantObj != null) {
			FriendImpressions friendImpressions = null;
			JSONObject friendImpress = applicantObj.optJSONObject("friendImpressions");
			if (friendImpress != null) {
				applicantObj.remove("friendImpressions");
				Object impressionObj = friendImpress.opt("impression");
				if (impressionObj instanceof JSONObject) {
					friendImpressions = new FriendImpressions();
					Impression impression = new Gson().fromJson(impressionObj.toString(), Impression.class);
					friendImpressions.addImpression(impression);
				} else if (impressionObj instanceof JSONArray) {
					friendImpressions = new Gson().fromJson(friendImpress.toString(), FriendImpressions.class);
				}
			}
			applyLoveUserInfo = new Gson().fromJson(applicantObj.toString(), ApplyLoveUserInfo.class);
			applyLoveUserInfo.setFriendImpressions(friendImpressions);
		}
		return applyLoveUserInfo;
	}
}
