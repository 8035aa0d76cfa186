/*
 * Builds request paths for user-related server resources and either reads and parses the JSON
 * reply in the calling thread or hands off a write request to be run with the calling activity.
 * The reading methods call the inherited doHttpGetDaoRequest and treat a null or empty reply as no
 * data. Most of them strip a leading @ from quoted names and accept a field that may be either one
 * object or an array, then map the result with Gson. Those parsing readers return null when
 * anything throws. The void methods wrap a handler bound to the activity in a RequestHttp, set the
 * verb and body, and pass it with the activity to an HttpConnectionRunnable; outcomes reach the
 * screen through that handler, not a return value. Every path ends in .cn.json plus a query
 * string, and tokens travel in the query as session, or for some reads as anonymitySession taken
 * from the DouDouYouApp singleton.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.AddFriendHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.BlockUserHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.ConnectBindHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.DeleteFriendHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.ResetPasswordHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.UploadChatMediaHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.UploadShowHandler;
import com.fenvovel.doudouyou.android.autonavi.http.handler.UserHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.CheckIn;
import com.fenvovel.doudouyou.android.autonavi.utility.FootPrints;
import com.fenvovel.doudouyou.android.autonavi.utility.FriendImpressions;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.Medium;
import com.fenvovel.doudouyou.android.autonavi.utility.Mediums;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvents;
import com.fenvovel.doudouyou.android.autonavi.utility.Tag;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utility.Visiter;
import com.fenvovel.doudouyou.android.autonavi.utility.Visiters;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserDao is used to get or post user data.
 * 
 */
public class UserDao extends Dao {

    /**
     * constructor method.
     * 
     * @param context
     *            Android context
     */
    public UserDao(Context context) {
        // The Context argument is not passed on; the superclass receives only the simple class
        // name, "UserDao".
        super(UserDao.class.getSimpleName());
    }

    /**
     * Get user information
     * 
     * @param strSessionToken
     *            User's session token
     * @param strUserUid
     *            User uid
     */
    public User getUserDetail(String strSessionToken, String strUserUid) {
        // The result stays null when the reply is empty or unparsable, or when any step throws,
        // including a null strSessionToken, because the whole body sits inside one catch-all.
        User user = null;
        try {
            String strRequest = "/users/" + strUserUid + ".cn.json";
            // A non-empty token is sent as session. Only when it is empty does the request fall
            // back to the app-wide anonymity token, and if that is null or empty too, no session
            // parameter is sent. Example: uid 42 with token abc gives
            // /users/42.cn.json?session=abc.
            if (!strSessionToken.equals("")) {
                strRequest += "?session={0}";
                strRequest = MessageFormat.format(strRequest, strSessionToken);
            }
            else {
                String strAnonymitySession = DouDouYouApp.getInstance().getAnonymitySessionToken();
                if (strAnonymitySession != null && !"".equals(strAnonymitySession)) {
                    strRequest += "?anonymitySession={0}";
                    strRequest = MessageFormat.format(strRequest, strAnonymitySession);
                }
            }
            String strStatus = doHttpGetDaoRequest(strRequest);
            if (strStatus != null && !strStatus.equals("")) {
                // replaceAll takes a regex, but @count has no special characters, so every literal
                // @count, in a key or a value, becomes count; e.g. {"@count":3} turns into
                // {"count":3}. Other @-prefixed names are left alone here, unlike the other
                // readers, which strip every quoted @ prefix.
                strStatus = strStatus.replaceAll("@count", "count");
                ArrayList<Tag> listTags = null;
                JSONObject RootObject = null;
                RootObject = new JSONObject(strStatus);
                if (RootObject != null) {
                    // tag, gifts, userRoom and, when it is a single object, groups are taken out
                    // of the root before Gson maps it. Gson therefore never sees their raw form,
                    // and each one that is kept is set on the User afterwards.
                    JSONObject tagObject = RootObject.optJSONObject("tag");
                    if (tagObject != null) {
                        // A single tag object is wrapped into a one-element list because the User
                        // receives its tags as a list.
                        RootObject.remove("tag");
                        Tag generalTag = new Gson().fromJson(tagObject.toString(), Tag.class);
                        listTags = new ArrayList<Tag>();
                        listTags.add(generalTag);
                    }

                    Gifts gifts = null;
                    JSONObject giftObjs = RootObject.optJSONObject("gifts");
                    if (giftObjs != null) {
                        RootObject.remove("gifts");
                        // gifts.gift may be one object or an array. One object is parsed as a Gift
                        // and added to a fresh Gifts; an array lets Gson map the whole gifts
                        // object; any other value leaves gifts null.
                        Object giftObj = giftObjs.opt("gift");
                        if (giftObj instanceof JSONObject) {
                            Gift generalGift = new Gson().fromJson(giftObj.toString(), Gift.class);
                            gifts = new Gifts();
                            gifts.addGroup(generalGift);
                        }
                        else if (giftObj instanceof JSONArray) {
                            gifts = new Gson().fromJson(giftObjs.toString(), Gifts.class);
                        }

                    }
                    // userRoom is removed only so it does not reach the User mapping; its content
                    // is not used.
                    JSONObject userRoomObj = RootObject.optJSONObject("userRoom");
                    if (userRoomObj != null) {
                        RootObject.remove("userRoom");
                    }
                    Group group = null;
                    JSONObject groupsObj = RootObject.optJSONObject("groups");
                    if (groupsObj != null) {
                        Object groupObj = groupsObj.opt("group");
                        // Only a single group object is extracted and removed. When group is an
                        // array, groups stays in the root and goes to Gson with the other user
                        // fields.
                        if (groupObj != null && groupObj instanceof JSONObject) {
                            group = new Gson().fromJson(groupObj.toString(), Group.class);
                            RootObject.remove("groups");
                        }
                    }
                    user = new Gson().fromJson(RootObject.toString(), User.class);
                    if (listTags != null) {
                        user.setTag(listTags);
                    }
                    // setGifts is called with null when the reply had no gifts field or its gift
                    // value was neither object nor array.
                    user.setGifts(gifts);
                    if (group != null) {
                        user.addGroup(group);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * @param pageNumber
     *            Current page's number
     * @param pageSize
     *            Page size
     * @param tagFilter
     *            Tag filter.
     * @param fields
     *            That needed from server.
     * @param sessionToken
     *            User's session token.
     */
    public Users getUsers(int pageNumber, int pageSize, String tagFilter, String fields,
            String sessionToken) {
        // tagFilter and fields are appended verbatim right after the session value, so each must
        // already start with its own & (or be empty) to form separate query parameters.
        StringBuffer sbParams = new StringBuffer("/users");
        sbParams.append(".cn.json");
        sbParams.append("?session=").append(sessionToken);
        sbParams.append(tagFilter).append(fields);

        Users users = null;
        try {
            // Paging parameters are sent only for a positive pageNumber; 0 or below requests
            // without them. Example: page 2 of size 20 adds &pageSize=20&pageNumber=2.
            if (pageNumber > 0) {
                sbParams.append("&pageSize=").append(pageSize);
                sbParams.append("&pageNumber=").append(pageNumber);
            }
            String strStatus = doHttpGetDaoRequest(sbParams.toString());
            if (strStatus != null && !"".equals(strStatus)) {
                // Removes the @ that follows any double quote, turning "@count" into "count"; this
                // also affects string values that begin with @.
                strStatus = strStatus.replace("\"@", "\"");
                JSONObject resultObject = new JSONObject(strStatus);
                if (resultObject != null) {
                    // user is either one object or an array. A single object is mapped alone and
                    // wrapped into a one-element list with no total count set, while an array lets
                    // Gson map the whole reply into Users. A missing or differently typed field
                    // leaves the result null.
                    Object userObjs = resultObject.opt("user");
                    if (userObjs instanceof JSONObject) {
                        User user = new Gson().fromJson(userObjs.toString(), User.class);
                        List<User> userList = new ArrayList<User>();
                        userList.add(user);
                        users = new Users();
                        users.setUsers(userList);
                    }
                    else if (userObjs instanceof JSONArray) {
                        users = new Gson().fromJson(strStatus, Users.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            users = null;
        }
        return users;
    }
    
    /**
     * Update the user information.
     */
    public void updateUserInfo(AbstractCommonActivity parentActivity, long userId, 
            JSONObject jsonObj, String sessionToken) {		

		// There is no try block here, so a null jsonObj throws straight to the caller.
		String jsonBody = jsonObj.toString();

		StringBuffer requestString = new StringBuffer();				
		// Builds /users/{userId}.cn.json?session=token; the JSON body is sent with PUT.
		requestString.append("/users").append('/').append(userId).append(".cn.json")
			.append("?session=").append(sessionToken);				
		
		// The request is bound to a UserHandler for this activity, given its verb and body, then
		// passed with the activity to an HttpConnectionRunnable. Nothing is returned, so the
		// outcome is handled through that handler.
		IRequestHttpInterface request = new RequestHttp(new UserHandler(parentActivity));
		request.put(requestString.toString(), jsonBody);
		HttpConnectionRunnable connection = 
			new HttpConnectionRunnable(parentActivity, request.getRequestInterface());		
	}

    /**
     * Update the user's password.
     */
    public void updatePasswordInfo(AbstractCommonActivity parentActivity, String oldPassword, String newPassword, String sessionToken) {		

		// Body shape is {"account":{"oldPassword":…,"newPassword":…}}.
		JSONObject jObjInfo = new JSONObject();	
		JSONObject jObj = new JSONObject();
		try {
			jObjInfo.put("oldPassword", oldPassword);  
            jObjInfo.put("newPassword", newPassword);
            jObj.put("account", jObjInfo);    
		} catch (JSONException e) {
			// A JSONException is only logged; the PUT below is still sent with whatever the
			// objects hold by then.
			e.printStackTrace();
		}
		
		String changePasswordRequest = jObj.toString();

		StringBuffer requestString = new StringBuffer();				
		requestString.append("/accounts").append(".cn.json")			
			.append("?session=").append(sessionToken);				
		
		IRequestHttpInterface request = new RequestHttp(new ResetPasswordHandler(parentActivity));
		// Sent as PUT to /accounts.cn.json, with a ResetPasswordHandler receiving the response.
		request.put(requestString.toString(), changePasswordRequest);        
		HttpConnectionRunnable runnable =
			new HttpConnectionRunnable(parentActivity, request.getRequestInterface());		
	}
    
    /**
	 * Upload the user's feeling video.
	 */
	public void uploadFeelingVideo(AbstractCommonActivity parentActivity, long userId, 
		String jsonBody, String sessionToken) {
        // Both an OutOfMemoryError and any Exception while building the request are reported to
        // the activity as transactionFinished(-1, -1, ""), so a screen waiting for a result still
        // gets a callback.
        try {
            
            StringBuffer requestString = new StringBuffer();
            // POSTs the caller's JSON string unchanged to /users/{userId}/videos.cn.json.
            requestString.append("/users").append('/').append(userId);        
            requestString.append("/videos");
            requestString.append(".cn.json").append("?session=")
                .append(sessionToken);
            
            IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
            request.post(requestString.toString(), jsonBody);        
            HttpConnectionRunnable connection =
                new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
            
        } catch (OutOfMemoryError error) {            
            parentActivity.transactionFinished(-1, -1, "");
        } catch (Exception exception) {         
            parentActivity.transactionFinished(-1, -1, "");
        }
	}

	/**
	 * Upload the user's photo or emotion.
	 */
	public void uploadShow(AbstractCommonActivity parentActivity, long userId, int showType,
		JSONObject jsonObj, String sessionToken) {
	 
		StringBuffer requestString = new StringBuffer();				
		requestString.append("/users").append('/').append(userId);			
		// showType 0 targets /photos and 1 targets /emotions. Any other value adds no segment, so
		// the POST goes to /users/{userId}.cn.json itself.
		if (showType == 0) {
			requestString.append("/photos");
		} else if (showType == 1) {
			requestString.append("/emotions");
		}
		
		requestString.append(".cn.json").append("?session=")
			.append(sessionToken);
		
		IRequestHttpInterface request = new RequestHttp(new UploadShowHandler(parentActivity));
		// jsonObj is converted here outside any try, so a null value throws to the caller.
		request.post(requestString.toString(), jsonObj.toString());
		HttpConnectionRunnable connection = 
			new HttpConnectionRunnable(parentActivity, request.getRequestInterface());		
	}	

	/**
	 * Get the list of user who has gone to visit the 
	 * user's profile page recently.
	 * @param pageNumber Current page number.
	 * @param pageSize Page size
	 * @param userId User's uid
	 */
	public Visiters getVisiters(long userId, int pageNumber, int pageSize){
	    // Paging and a fixed field list are placed in the query first, so the session parameter
	    // later joins with & rather than ?.
	    StringBuffer sbParams = new StringBuffer("/users").append("/").append(userId).append("/visiters");
        
        sbParams.append(".cn.json").append("?pageSize=").append(pageSize);
        sbParams.append("&pageNumber=").append(pageNumber);
        String fields = "&fields=id,nickname," +
                "gender,birthday,url,location_city,isLoveFateAuthenticate,isHasFriendImpression,visitTime,userRelation,vip";
        sbParams.append(fields);           
       
        Visiters visiters = null;
        try {
        	
        	// Uses the current profile's token unless the profile is null or its token is empty.
        	// It then falls back to a non-empty anonymity token, and with neither the request goes
        	// out with no session at all.
        	Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile != null && !"".equals(profile.getSessionToken())) {
                sbParams.append("&session=").append(profile.getSessionToken());
            } else {
                String strAnonymitySession = DouDouYouApp.getInstance().getAnonymitySessionToken();
                if (strAnonymitySession != null && !"".equals(strAnonymitySession)) {
                    sbParams.append("&anonymitySession=").append(strAnonymitySession);
                }
            }

            String strStatus = doHttpGetDaoRequest(sbParams.toString());
            if (strStatus != null && !"".equals(strStatus)) {
                strStatus = strStatus.replace("\"@", "\"");
                JSONObject resultObject = new JSONObject(strStatus);
                if (resultObject != null) {
                    // Same one-object-or-array handling as getUsers, keyed by visiter.
                    Object userObjs = resultObject.opt("visiter");
                    if (userObjs instanceof JSONObject) {
                        Visiter visiter = new Gson().fromJson(userObjs.toString(), Visiter.class);
                        List<Visiter> userList = new ArrayList<Visiter>();
                        userList.add(visiter);
                        visiters = new Visiters();
                        visiters.setVisiters(userList);
                    }
                    else if (userObjs instanceof JSONArray) {
                        visiters = new Gson().fromJson(strStatus, Visiters.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visiters;
	}
	
	/**
	 * @param parentActivity
	 *            The activity that calls it.
	 * @param contacts
	 *            User's contact list.
	 * @param fields
	 *            That need to be returned from server.
	 * @param sessionToken
	 *            User's session.
	 */
	public void synchronousContact(AbstractCommonActivity parentActivity,
			JSONArray contacts,String fields,String sessionToken){
		// fields is appended directly after the session value, so it must begin with & or be
		// empty.
		StringBuffer requestString = new StringBuffer();
		requestString.append("/systems").append("/contacts");
		requestString.append(".cn.json").append("?session=").append(sessionToken).append(fields);
		try {
			// The body is {"contacts":[…]}, POSTed with a CommonHandler.
			JSONObject jObjcontacts = new JSONObject();
			jObjcontacts.put("contacts", contacts);
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
			request.post(requestString.toString(), jObjcontacts.toString());
			HttpConnectionRunnable connection = new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
		} catch (JSONException e) {
			// If the body cannot be built, nothing is sent and the activity's loading view is
			// hidden here.
			e.printStackTrace();
			parentActivity.hideLoadingView();
		}
	}
	
	/**
	 * bind_blog Interface
	 */
	public void bindBlog(AbstractCommonActivity parentActivity,
	        int connect_type, String account, String token, String tokenSecret, String refreshtoken, long tokenexp) {
	    try {
	        JSONObject jObjInfo = new JSONObject();
	        JSONObject jObj = new JSONObject();
	        // Body is {"binding":{connectType, account, accessToken, optional accessTokenSecret
	        // and refreshToken, tokenExpire, isFollowOfficial}}.
	        jObjInfo.put("connectType", connect_type);
	        jObjInfo.put("account", account);
	        jObjInfo.put("accessToken", token);
	        // The token secret and refresh token are added only when non-empty, and are then
	        // Base64-encoded from getBytes(), which uses the platform default charset; the access
	        // token is sent as given.
	        if (tokenSecret != null && tokenSecret.length() > 0) {
	            jObjInfo.put("accessTokenSecret", Base64.encode(tokenSecret.getBytes()));
	        }
	        if (refreshtoken != null && refreshtoken.length() > 0) {
                jObjInfo.put("refreshToken", Base64.encode(refreshtoken.getBytes()));
            }
	        jObjInfo.put("tokenExpire", tokenexp);
	        // isFollowOfficial is always sent as 1.
	        jObjInfo.put("isFollowOfficial", 1);
	        jObj.put("binding", jObjInfo);
	        // The session comes from the app's current profile rather than a parameter. That
	        // profile must be non-null, because only JSONException is caught here.
	        String session_token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
	        StringBuffer requestString = new StringBuffer();
	        requestString.append("/connect/binding").append(".cn.json")
	                .append("?session=").append(session_token);

	        IRequestHttpInterface request = new RequestHttp(new ConnectBindHandler(
	                parentActivity));
	        request.post(requestString.toString(), jObj.toString());
	        HttpConnectionRunnable connection = new HttpConnectionRunnable(
	                parentActivity, request.getRequestInterface());
	    } catch (JSONException e) {
	        e.printStackTrace();
	        parentActivity.hideLoadingView();
	    }
	}

	/**
     * @param pageNum
     *            Current page's Data
     * @param pageSize
     *            The size of current page.
     * @param sessionToken
     *            User's session.
     */
	public Users getEncounterUser(String pageNum, String pageSize,
			String sessionToken) {
		// pageNum and pageSize are strings and go into the query unchanged.
		StringBuilder url = new StringBuilder("/encounters/users");
		Users users = null;
		url.append(".cn.json").append("?session=").append(sessionToken);
		url.append("&pageNumber=").append(pageNum);
		url.append("&pageSize=").append(pageSize);
		try {
			String strStatus = doHttpGetDaoRequest(url.toString());
			if (strStatus!=null&&!strStatus.equals("")) {
				strStatus = strStatus.replace("\"@", "\"");
				JSONObject RootObject = null;
				RootObject = new JSONObject(strStatus);
				if (RootObject!=null) {
					// getInt throws when count is missing or not numeric, and the catch turns that
					// into a null result even if users are present. The count is set by hand only
					// on the single-user path; for an array, the whole reply, count included, is
					// handed to Gson.
					int iTotalCount = RootObject.getInt("count");								
					Object userObjs = RootObject.opt("user");	
					
					if (userObjs instanceof JSONObject) {
						User user = new Gson().fromJson(userObjs.toString(), User.class);
						List<User> userList = new ArrayList<User>();
						userList.add(user);
						users = new Users();
						users.setUsers(userList);
						users.setTotalCount(iTotalCount);
					}
					else if (userObjs instanceof JSONArray) {
						users = new Gson().fromJson(strStatus, Users.class);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			users = null;
		}
		return users;
	}
	
	/**
	 * Get all the user blocked by current user.
	 */
	public Users getBlockUsers(long userId, int pageNumber, int pageSize, String fields) {
	    // The query holds paging first, then the raw fields string (which must begin with & or be
	    // empty), then the current profile's session.
	    StringBuffer sbParams = new StringBuffer();
        sbParams.append("/users").append("/").append(userId).append("/blocklist");
        sbParams.append(".cn.json").append("?pageSize=").append(pageSize);
        sbParams.append("&pageNumber=").append(pageNumber);

        Users users = null;
        sbParams.append(fields);
        try {
            // A null current profile throws inside the try, so the method returns null.
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();                       
            sbParams.append("&session=").append(profile.getSessionToken());        

            String strStatus = doHttpGetDaoRequest(sbParams.toString());
            if (strStatus != null && !"".equals(strStatus)) {
                strStatus = strStatus.replace("\"@", "\"");
                JSONObject RootObject = null;
                RootObject = new JSONObject(strStatus);
                if (RootObject != null) {
                    // As in getEncounterUser, a missing or non-numeric count makes the whole call
                    // return null.
                    int iTotalCount = RootObject.getInt("count");
                    Object userObjs = RootObject.opt("user");

                    if (userObjs instanceof JSONObject) {
                        User user = new Gson().fromJson(userObjs.toString(), User.class);
                        List<User> userList = new ArrayList<User>();
                        userList.add(user);
                        users = new Users();
                        users.setUsers(userList);
                        users.setTotalCount(iTotalCount);
                    }
                    else if (userObjs instanceof JSONArray) {
                        users = new Gson().fromJson(strStatus, Users.class);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            users = null;
        }
        return users;
    }
	
	/**
     * block interface.
     */
    public void blockUser(AbstractCommonActivity parentActivity, long stranger_uid,
            long blocked_stranger_uid, String session) {       
        
        StringBuffer requestString = new StringBuffer(); 
        // Adds blocked_stranger_uid under stranger_uid's blocklist with an empty POST body;
        // unblockUser DELETEs the same path.
        requestString.append("/users").append('/').append(stranger_uid).append("/blocklist").append("/").append(blocked_stranger_uid);        
        requestString.append(".cn.json").append("?session=")
            .append(session);
        
        IRequestHttpInterface request = new RequestHttp(new BlockUserHandler(parentActivity));
        request.post(requestString.toString(), "");        
        HttpConnectionRunnable runnable =
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());        
    }   
    
    /**
     * @param parentActivity UI component.
     * @param userId User's uid.
     * @param reportContent Report content.
     * @param sessionToken User's session.
     */
    public void reportUser(AbstractCommonActivity parentActivity, long userId, String reportContent,String sessionToken){
    	try {
    		StringBuffer requestString = new StringBuffer();
        	// POSTs {"review":{"description":reportContent}} to /users/{userId}/reviews.cn.json.
        	requestString.append("/users").append('/').append(userId).append("/reviews");
        	requestString.append(".cn.json").append("?session=").append(sessionToken);
        		
            JSONObject descriptionObj = new JSONObject();        	
            descriptionObj.put("description", reportContent);
            JSONObject reportObj = new JSONObject();
            reportObj.put("review", descriptionObj);
            
            IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
            request.post(requestString.toString(), reportObj.toString());        
            HttpConnectionRunnable connection =
                new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    		
    	
    	} catch (JSONException e) {
			// A JSONException is only logged: no request is sent and the activity gets no callback
			// from this method.
			e.printStackTrace();
		}
    }
    
    /**
     * Remove blocked user by current user.
     */
    public void unblockUser(AbstractCommonActivity parentActivity, 
            long stranger_uid, long unblocked_stranger_uid, String session) {       
        
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        StringBuffer requestString = new StringBuffer("/users");
        requestString.append("/").append(stranger_uid);  
        requestString.append("/blocklist").append("/").append(unblocked_stranger_uid).append(".cn.json")
            .append("?session=").append(session);        

        // The DELETE carries no body, and its response goes to a CommonHandler rather than the
        // BlockUserHandler used for blocking.
        request.delete(requestString.toString());    
        HttpConnectionRunnable runnable =
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());           
    }
    
    /**
     * POSTs an empty body to /users/{currentUserUid}/following/{followerUid}; the AddFriendHandler
     * is given followerUid along with the activity.
     */
    public void followUser(AbstractCommonActivity parentActivity, String sessionToken, String currentUserUid, String followerUid) {       
        
        IRequestHttpInterface request = new RequestHttp(new AddFriendHandler(parentActivity, followerUid));
        StringBuffer requestString = new StringBuffer();        
        requestString.append("/users").append('/').append(currentUserUid).append("/following").append('/').append(followerUid)
        	.append(".cn.json").append("?session=")
            .append(sessionToken);
        
        request.post(requestString.toString(), "");
        HttpConnectionRunnable runnable = 
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }
    
    /**
     * Reverses followUser by sending DELETE to the same following path, with a DeleteFriendHandler
     * that also receives followerUid.
     */
    public void cancelFollowRequest(AbstractCommonActivity parentActivity, String sessionToken, String currentUserUid, String followerUid) {       
        
        IRequestHttpInterface request = new RequestHttp(new DeleteFriendHandler(parentActivity, followerUid));
        StringBuffer requestString = new StringBuffer();        
        requestString.append("/users").append('/').append(currentUserUid).append("/following").append('/').append(followerUid)
        	.append(".cn.json").append("?session=")
            .append(sessionToken);        

        request.delete(requestString.toString());
        HttpConnectionRunnable runnable = 
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }
    
    /**
     * Differs from cancelFollowRequest only in its path segment, follower rather than following;
     * both use DeleteFriendHandler with followerUid.
     */
    public void deleteFollower(AbstractCommonActivity parentActivity, String sessionToken, String currentUserUid, String followerUid) {       
        
        IRequestHttpInterface request = new RequestHttp(new DeleteFriendHandler(parentActivity, followerUid));
        StringBuffer requestString = new StringBuffer();        
        requestString.append("/users").append('/').append(currentUserUid).append("/follower").append('/').append(followerUid)
        	.append(".cn.json").append("?session=")
            .append(sessionToken);        

        request.delete(requestString.toString());
        HttpConnectionRunnable runnable = 
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }
    
	/**
	 * Get the data user posted in latest.
	 * @param userId User's uid
	 * @param pageNum Current page number.
	 * @param pageSize Page size.
	 * @param sessionToken User's session.
	 */
	 public Mediums getUserActivity(long userId, int pageNum, int pageSize,String sessionToken) {
	        
	        // Builds /users/{userId}/media.cn.json with paging and session; the session parameter
	        // is sent even when the token is empty.
	        StringBuffer sbParams = new StringBuffer("/users");
	        sbParams.append("/").append(userId).append("/media").append(".cn.json");
	        sbParams.append("?pageSize=").append(pageSize).append("&pageNumber=")
	                .append(pageNum).append("&session=").append(sessionToken);
	        Mediums mediums=null;  
	        try {
	            
	            String strStatus = doHttpGetDaoRequest(sbParams.toString());
	            if (strStatus != null && !"".equals(strStatus)) {
	                strStatus = strStatus.replace("\"@", "\"");
	                JSONObject resultObject = new JSONObject(strStatus);
	                if (resultObject != null) {
	                    // medium may be one object or an array. One object becomes a one-element
	                    // list in a new Mediums, an array is mapped from the whole reply, and
	                    // anything else returns null.
	                    Object userObjs = resultObject.opt("medium");                   
	                    if (userObjs instanceof JSONObject) {
	                        Medium medium = new Gson().fromJson(userObjs.toString(),
	                                Medium.class);
	                        List<Medium> userList = new ArrayList<Medium>();
	                        userList.add(medium);
	                        mediums = new Mediums();
	                        mediums.setMediums(userList);
	                       
	                    } else if (userObjs instanceof JSONArray) {	                       
	                        mediums = new Gson().fromJson(strStatus, Mediums.class);	                         
	                    }
	                }
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	            mediums=null;
	        }
	        return mediums;
	    }	
	 
	/**
     * Upload the media of the chates.
     */
    public void  uploadChatMedium(AbstractCommonActivity parentActivity, long sendUserUid, long receiveUserId,
            String mediaType, JSONObject jsonObj, String sessionToken) {    
        
         
        // Same error reporting as uploadFeelingVideo: an OutOfMemoryError or any Exception, a null
        // jsonObj included, leads to transactionFinished(-1, -1, "").
        try {
            StringBuffer requestString = new StringBuffer();
            requestString.append("/users").append('/').append(sendUserUid); 
            // The path names sender then receiver. mediaType is not placed in the URL; it is
            // passed only to the UploadChatMediaHandler.
            requestString.append("/chatMedia").append('/').append(receiveUserId);
            requestString.append(".cn.json").append("?session=")
                .append(sessionToken);
            
            IRequestHttpInterface request = new RequestHttp(new UploadChatMediaHandler(parentActivity,mediaType));
            request.post(requestString.toString(), jsonObj.toString());
            HttpConnectionRunnable connection =
                new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
        } catch (OutOfMemoryError error) {            
            parentActivity.transactionFinished(-1, -1, "");
        } catch (Exception exception) {         
            parentActivity.transactionFinished(-1, -1, "");
        }
    }        
    
    /**
     * Add users to favorite list.
     */
    public void likeUser(AbstractCommonActivity parentActivity, long userId, String sessionToken) {             
        
        StringBuffer requestString = new StringBuffer(); 
        // POSTs an empty body to /users/{userId}/favorer with the given session.
        requestString.append("/users").append('/').append(userId).append("/favorer");        
        requestString.append(".cn.json").append("?session=")
            .append(sessionToken);
        
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.post(requestString.toString(), "");        
        HttpConnectionRunnable runnable =
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());        
    }
    
    
    /**
     * @param strSessionToken
     *            User's session token
     * @param strUserUid
     *            User uid
     */
    public String getRelationWithUser(String strSessionToken, String strUserUid) {
        // Returns the reply text unparsed, so callers must interpret it themselves. It remains ""
        // when the request throws.
        String result = "";
        try {
            String strRequest = "/users/" + strUserUid + "/relation.cn.json";
            // Unlike getUserDetail, an empty token sends no session and has no anonymity fallback.
            // A null token throws and leaves the result "".
            if (!strSessionToken.equals("")) {
                strRequest = MessageFormat.format(strRequest + "?session={0}", strSessionToken);
            }
            result = doHttpGetDaoRequest(strRequest);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Modify user's notes.
     */
    public void updateUserNote(AbstractCommonActivity parentActivity, long userId,
            String userNote, String sessionToken) {

        try {            
            StringBuffer requestString = new StringBuffer();
            requestString.append("/users").append('/').append(userId).append("/note")
                    .append(".cn.json").append("?session=").append(sessionToken);

            JSONObject jUserNoteObj = new JSONObject();

            // A non-empty note is sent as {"note":{"note":text}}; null or empty sends {"note":""},
            // a plain string in place of the object.
            if(null != userNote && 0 != userNote.length()){

                JSONObject jObjInfo = new JSONObject();
                jObjInfo.put("note", userNote);
                jUserNoteObj.put("note", jObjInfo);

            } else {
            	jUserNoteObj.put("note", "");
            }           

            IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
            // PUT to /users/{userId}/note.cn.json with a CommonHandler; a JSONException above is
            // only logged and then nothing is sent.
            request.put(requestString.toString(), jUserNoteObj.toString());
            HttpConnectionRunnable connection = new HttpConnectionRunnable(parentActivity, request
                    .getRequestInterface());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }	

    /**
     * Reads the paged impressions of a user; returns null on an empty reply or any exception.
     */
    public FriendImpressions getFriendImpression(long userUid, int pageNum, int pageSize) {
        FriendImpressions friendImpressions = null;
        try {
            StringBuffer strbReqeust = new StringBuffer("/users");
            strbReqeust.append('/').append(userUid).append("/friendImpression").append(".cn.json");
            strbReqeust.append("?pageSize=").append(pageSize).append("&pageNumber=").append(pageNum);
            // With a profile, its token is sent as session even if empty. Without one, the
            // anonymity token is appended without the null-or-empty check used in getVisiters.
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile != null) {
                strbReqeust.append("&session=").append(profile.getSessionToken());
            }
            else {
                strbReqeust.append("&anonymitySession=")
                        .append(DouDouYouApp.getInstance().getAnonymitySessionToken());
            }

            String strStatus = doHttpGetDaoRequest(strbReqeust.toString());
            if (strStatus != null && !"".equals(strStatus)) {
                strStatus = strStatus.replace("\"@", "\"");
                JSONObject jRootObject = new JSONObject(strStatus);
                // optInt yields 0 when count is absent, so here a missing count does not fail the
                // call. The count is set explicitly on both paths, replacing anything Gson mapped.
                int icount = jRootObject.optInt("count");
                Object obj = jRootObject.opt("impression");
                if (obj instanceof JSONObject) {
                    friendImpressions = new FriendImpressions();
                    Impression impression = new Gson().fromJson(obj.toString(), Impression.class);
                    friendImpressions.addImpression(impression);
                    friendImpressions.setCount(icount);
                }
                else if (obj instanceof JSONArray) {
                    friendImpressions = new Gson().fromJson(jRootObject.toString(),
                            FriendImpressions.class);
                    friendImpressions.setCount(icount);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendImpressions;
    }

    /**
     * @param parentActivity
     *            The class which wants to visit.
     * @param authCode
     *            The confirmation code.
     * @param newPassword
     *            The password to set if have .
     * @param phone
     *            User's phone number.
     * @param sessionToken
     *            User's session token.
     * */
    public void bindMobileByThirdSignIn(AbstractCommonActivity parentActivity, String authCode,
            String newPassword, String phone, String sessionToken) {
        // Body is {"credential":{phoneAuthCode, newPassword only when non-empty, phone}}, PUT to
        // /accounts/authentication.cn.json. A JSONException is logged and the request still goes
        // out.
        JSONObject jObjInfo = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {
            jObjInfo.put("phoneAuthCode", authCode);
            if (!"".equals(newPassword)) {
                jObjInfo.put("newPassword", newPassword);
            }
            jObjInfo.put("phone", phone);
            jObj.put("credential", jObjInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String changePasswordRequest = jObj.toString();

        StringBuffer requestString = new StringBuffer();
        requestString.append("/accounts").append("/authentication").append(".cn.json")
                .append("?session=").append(sessionToken);

        // Uses ResetPasswordHandler, as updatePasswordInfo does, to receive the response.
        IRequestHttpInterface request = new RequestHttp(new ResetPasswordHandler(parentActivity));
        request.put(requestString.toString(), changePasswordRequest);
        HttpConnectionRunnable runnable = new HttpConnectionRunnable(parentActivity, request
                .getRequestInterface());
    }

    /**
     * Sends DELETE with no body to
     * /users/{currentUid}/friendImpression/{impressionUsrUid}.cn.json.
     */
    public void deleteFriendImpression(AbstractCommonActivity parentActivity, long currentUid, 
            long impressionUsrUid, String session) {
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        StringBuffer requestString = new StringBuffer("/users").append("/").append(currentUid);
        requestString.append("/friendImpression/").append(impressionUsrUid);
        requestString.append(".cn.json").append("?session=").append(session);
        request.delete(requestString.toString());    
        HttpConnectionRunnable runnable =
                new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }
    
    /**
     * Always sends paging, then the raw tagFilter and fields (each starting with & or empty), then
     * the session. Parsing matches getUsers, with no count set on the single-user path.
     */
    public Users getTopModerator(int pageNumber, int pageSize,String tagFilter, 
	    	String fields, String sessionToken) {
        
        StringBuffer sbParams = new StringBuffer("/users");
        sbParams.append("/moderators").append(".cn.json").append("?pageSize=").append(pageSize);
        sbParams.append("&pageNumber=").append(pageNumber).append(tagFilter).append(fields)
            .append("&session=").append(sessionToken);
        
        Users users =null;
        try {  
            String strStatus = doHttpGetDaoRequest(sbParams.toString());
            if (strStatus!=null&&!strStatus.equals("")) {
				strStatus = strStatus.replace("\"@", "\"");
				JSONObject RootObject = null;
				RootObject = new JSONObject(strStatus);
				if (RootObject!=null) {
					Object userObjs = RootObject.opt("user");					
					if (userObjs instanceof JSONObject) {
						User user = new Gson().fromJson(userObjs.toString(), User.class);
						List<User> userList = new ArrayList<User>();
						userList.add(user);
						users = new Users();
						users.setUsers(userList);
					}
					else if (userObjs instanceof JSONArray) {
						users = new Gson().fromJson(strStatus, Users.class);
					}					
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
            users = null;
        } 
        return users;
    }
    
    public void updateUserTag(AbstractCommonActivity parentActivity, long userUid, 
    		String tagId, String session) {
    	
    	StringBuffer requestString = new StringBuffer(); 
        requestString.append("/users").append('/').append(userUid).append("/tags");
        requestString.append(".cn.json");
        // The tag ids travel in the ids query parameter, appended as given, and the PUT body is
        // empty.
        requestString.append("?ids=").append(tagId);
        requestString.append("&session=").append(session);
        
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.put(requestString.toString(), "");        
        HttpConnectionRunnable runnable =
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());    	
    }
	/**     
     * @param sessionToken
     *            User's session.
     * @param userId
     *            User's uid.
     */
    public CheckIn getCheckInMessage(String sessionToken, long userId) {
    	// The whole reply object is mapped to CheckIn. An empty reply or any exception returns
    	// null, and an empty token sends no session.
    	CheckIn checkIn = null;
        try {
            String strRequest = "/users/" + userId + "/checkSignIn.cn.json";
            if (!sessionToken.equals("")) {
            	strRequest = MessageFormat.format(strRequest + "?session={0}", sessionToken);
            }
			String strStatus = doHttpGetDaoRequest(strRequest.toString());
			if (strStatus!=null&& !"".equals(strStatus)) {
				strStatus = strStatus.replace("\"@", "\"");
				JSONObject RootObject = null;
				RootObject = new JSONObject(strStatus);
				if (RootObject!=null) {				
					checkIn = new Gson().fromJson(RootObject.toString(), CheckIn.class);						
				}
			}					
        } catch (Exception e) {
            e.printStackTrace();            
        } 
        return checkIn;
    }
    
    /**
     * Remove a user from the encounter list.
     */
    public void dislikeEncounterUser(AbstractCommonActivity parentActivity, long userUid,
            String session) {
        // Sends DELETE with no body to /encounters/users/{userUid}.cn.json.
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        StringBuffer requestString = new StringBuffer("/encounters/users/").append(userUid);        
        requestString.append(".cn.json").append("?session=").append(session);

        request.delete(requestString.toString());    
        HttpConnectionRunnable runnable =
            new HttpConnectionRunnable(parentActivity, request.getRequestInterface());           
    }

    /**
     * Fetches a user for the screen (its transactionFinished gets the user JSON); the prompt is
     * shown meanwhile.
     */
    public void getUserInfo(AbstractCommonActivity parentActivity, long userId, String prompt, String sessionToken) {
        // The toast is shown before the request is even built, so it appears regardless of the
        // outcome.
        Utils.showToast(parentActivity, prompt, Toast.LENGTH_SHORT, -1);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        // Unlike getUserDetail, there is no anonymity fallback and no reshaping of tag, gift or
        // group fields; the raw reply goes to the CommonHandler.
        request.get("/users/" + userId + ".cn.json?session=" + sessionToken);
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * The room events of a user: {count, roomEvent obj|[]}.
     */
    public RoomEvents getRoomEvents(long userId, int pageSize, int pageNumber, String filter, String sessionToken) {
        try {
            // Parsing is delegated to a new LoveFateDao. filter is appended raw after pageNumber,
            // so it must begin with & or be empty. The signature takes pageSize before pageNumber,
            // the reverse of getUserActivity.
            return new LoveFateDao().parseRoomEvents(doHttpGetDaoRequest("/users/" + userId + "/events.cn.json?pageSize="
                    + pageSize + "&pageNumber=" + pageNumber + filter + "&session=" + sessionToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The places a user has been: {count, footPrint obj|[]}.
     */
    public FootPrints getFootPrints(String sessionToken, String userId, String pageNumber) {
        try {
            // pageNumber is a string placed in the query as given, and no pageSize is sent.
            String json = doHttpGetDaoRequest("/users/" + userId + "/footPrints.cn.json?pageNumber=" + pageNumber
                    + "&session=" + sessionToken);
            if (json != null && !"".equals(json)) {
                JSONObject resultObject = new JSONObject(json.replace("\"@", "\""));
                Object footPrint = resultObject.opt("footPrint");
                // A single footPrint object is replaced inside the JSON by a one-element array, so
                // Gson maps a list either way; an array or a missing key is left as it is.
                if (footPrint instanceof JSONObject) {
                    resultObject.put("footPrint", new JSONArray().put(footPrint));
                }
                return new Gson().fromJson(resultObject.toString(), FootPrints.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
