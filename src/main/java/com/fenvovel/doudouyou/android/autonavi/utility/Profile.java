/*
 * Holds a signed-in user's session and account data, plus three id sets kept as delimited strings:
 * favorite and visitor ids are separated by spaces, and no-disturb group ids by commas. Adding a
 * new id or removing one rewrites the string and saves it through ShareStoreProcess, under a key
 * prefix joined to user.getId(), so setUser must run before those calls. The authorization checks
 * read the Connect object and return false while it is null.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class Profile implements IUtility {
    private int isRegister = 0;
    private String sessionToken = "";
    private User user;
    private Connect connect;
    private String phone = "";
    private String oauthMD5Password = "";

    private String favoriteUserIds = "";
    private String visitorUserIds = "";
    private String friendImpressionUrl = "";
    private long creditScore;
    private Notes notes = null;
    private double vipScorePercentage;
    private String noDisturbGroupId = "";
    
    public void setNotes(Notes notes) {
		this.notes = notes;
	}
    
    public Notes getNotes() {
		return notes;
	}
    
    public void setCreditScore(long creditScore) {
		this.creditScore = creditScore;
	}
    
    public long getCreditScore() {
		return creditScore;
	}
    
	public String getSessionToken() {
        return sessionToken;
    }
    
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
    
    public User getUser() {
        return user;
    }
    
    public void setUser(User user) {
        this.user = user;
    }
    
    public Connect getConnect() {
        return connect;
    }
    
    public void setConnect(Connect connect) {
        this.connect = connect;
    }
    
    public String getPhone() {
        // Every hyphen becomes a space on read, so "12-34-56" returns "12 34 56"; the stored value
        // keeps its hyphens.
        return phone.replace("-", " ");
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getOauthMD5Password() {
        return oauthMD5Password;
    }
    
    public void setOauthMD5Password(String oauthMD5Password) {
        this.oauthMD5Password = oauthMD5Password;
    }
    
    public boolean isSinaAuthorized() {
        // Sina and Tencent need a non-empty account and a token that Utils.isTokenExpire does not
        // report as expired; Renren, below, checks only the account.
        return connect != null && !"".equals(connect.getSinaAccount())
                && !Utils.isTokenExpire(connect.getSinaToken());
    }
    
    public boolean isTencentAuthorized() {
        return connect != null && !"".equals(connect.getQQAccount())
                && !Utils.isTokenExpire(connect.getQQToken());
    }

    public boolean isRenrenAuthorized() {
        return connect != null && !"".equals(connect.getRenrenAccount());
    }
    
    public void setFavoriteUserIds(String favoriteUserIds) {
        // Null is stored as "" so the trim and concatenation in the add, remove and contain
        // methods have a string to work on.
        this.favoriteUserIds = favoriteUserIds == null ? "" : favoriteUserIds;
    }
    
    public void addUserIdInFavorite(String userId) {
        if (userId != null && !"".equals(userId)) {
        	// Padding with spaces on both sides makes contains match whole ids only: in " 12 345
        	// ", " 34 " is not found, so "34" is not mistaken for part of "345".
        	String temp = (" " + favoriteUserIds.trim() + " ");
            if (!temp.contains(" " + userId + " ")) {
                // trim drops the leading space when the list was empty, so "" plus "7" becomes "7"
                // rather than " 7".
                favoriteUserIds = (favoriteUserIds + " " + userId).trim();
                // The string is saved only when the id was actually added; a duplicate leaves both
                // the field and the store untouched.
                ShareStoreProcess.getInstance().setCommonKeyAndValue("favorite_userids" + user.getId(), favoriteUserIds);
            }
        }
    }
    
    public void removeUserIdFromFavorite(String userId) {
        if (userId != null && !"".equals(userId)) {
        	String temp = (" " + favoriteUserIds.trim() + " ");
            // replaceAll treats the id as a regular expression. Removing "7" from "3 7 9" gives "
            // 3 9 " and then "3 9" after trim, and the result is saved even when the id was
            // absent.
            favoriteUserIds = temp.replaceAll(" " + userId +  " ", " ").trim();
            ShareStoreProcess.getInstance().setCommonKeyAndValue("favorite_userids" + user.getId(), favoriteUserIds);
        }
    }
    
    public boolean containUserIdInFavorite(String userId) {
        if (userId != null && !"".equals(userId)) {
        	// Uses the same whole-id padding as the add; null or empty ids return false.
        	String temp = (" " + favoriteUserIds.trim() + " ");
            if (temp.contains(" " + userId + " ")) {
                return true;
            }
        }
        return false;
    }
    
    public void setVisitorUserIds(String visitorUserIds) {
        this.visitorUserIds = visitorUserIds == null ? "" : visitorUserIds;
    }
    
    /**
     * Mirrors the favorite methods on visitorUserIds, saving under the "visitor_userids" prefix.
     */
    public void addUserIdInVisitor(String userId) {
        if (userId != null && !"".equals(userId)) {
        	String temp = (" " + visitorUserIds.trim() + " ");
            if (!temp.contains(" " + userId + " ")) {
                visitorUserIds = (visitorUserIds + " " + userId).trim();
                ShareStoreProcess.getInstance().setCommonKeyAndValue("visitor_userids" + user.getId(), visitorUserIds);
            }
        }
    }
    
    public void removeUserIdFromVisitor(String userId) {
        if (userId != null && !"".equals(userId)) {
        	String temp = (" " + visitorUserIds.trim() + " ");
            visitorUserIds = temp.replaceAll(" " + userId +  " ", " ").trim();
            ShareStoreProcess.getInstance().setCommonKeyAndValue("visitor_userids" + user.getId(), visitorUserIds);
        }
    }
    
    public boolean containUserIdInVisitor(String userId) {
        if (userId != null && !"".equals(userId)) {
        	String temp = (" " + visitorUserIds.trim() + " ");
            if (temp.contains(" " + userId + " ")) {
                return true;
            }
        }
        return false;
    }

    public void setFriendImpressionUrl(String friendImpressionUrl) {
        this.friendImpressionUrl = friendImpressionUrl;
    }
    
    public String getFriendImpressionUrl() {
        return this.friendImpressionUrl;
    }
    
    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }
    
    public int getIsRegister() {
        return this.isRegister;
    }

    public double getVipScorePercentage() {
        return vipScorePercentage;
    }

    public void setVipScorePercentage(double vipScorePercentage) {
        this.vipScorePercentage = vipScorePercentage;
    }
    
    public String getNoDisturbGroupId() {
		return noDisturbGroupId;
	}
    
    public void setNoDisturbGroupId(String groupId) {
    	noDisturbGroupId = groupId;
    }
    
    public void addDisturbGroup(String groupId) {
    	if (groupId != null && !"".equals(groupId)) {
    		// Commas delimit group ids here instead of spaces. The appended value is not trimmed,
    		// so starting from "" the field becomes ",5" and then ",5,8", keeping a leading comma
    		// that is also saved.
    		String temp = ("," + noDisturbGroupId.trim() + ",");
            if (!temp.contains("," + groupId + ",")) {
            	noDisturbGroupId = noDisturbGroupId + "," + groupId;
            	ShareStoreProcess.getInstance().setCommonKeyAndValue("disturb_groupids" + user.getId(), noDisturbGroupId);
            }
    	}
    }
    
    public void removeDisturbGroup(String groupId) {
    	// Unlike the favorite methods, this also requires a non-empty field, so removing from ""
    	// neither changes nor saves anything.
    	if (noDisturbGroupId != null && noDisturbGroupId.length() > 0 && groupId != null && !"".equals(groupId)) {
    		String temp = ("," + noDisturbGroupId.trim() + ",");
    		// Wrapping ",5,8" gives ",,5,8,", and removing "5" leaves ",,8," in the field; trim
    		// strips only whitespace, so those commas stay.
    		noDisturbGroupId = temp.replaceAll("," + groupId +  ",", ",").trim();
    		// Only the saved copy drops the outer commas, so ",,8," is saved as ",8", the same
    		// form addDisturbGroup writes. Removing the only group from "5" leaves ",", whose
    		// length is 1, so "" is saved.
    		if (noDisturbGroupId.length() > 1) {
    			ShareStoreProcess.getInstance().setCommonKeyAndValue("disturb_groupids" + user.getId(), noDisturbGroupId.substring(1, noDisturbGroupId.length() - 1));	
    		} else {
    			ShareStoreProcess.getInstance().setCommonKeyAndValue("disturb_groupids" + user.getId(),"");
    		}
    	}
    }
    
    public boolean containDisturbGroup(String groupId) {
    	// Returns false for a null or empty field, as well as for a null or empty group id.
    	if (noDisturbGroupId != null && noDisturbGroupId.length() > 0 && groupId != null && !"".equals(groupId)) {
    		String temp = ("," + noDisturbGroupId.trim() + ",");
    		if (temp.contains("," + groupId + ",")) {
    			return true;
    		}
    	}
    	return false;
    }
}
