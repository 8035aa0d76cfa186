/*
 * Builds REST paths under /group, each ending in .cn.json and carrying a session query parameter,
 * then either sends them or fetches them and parses the reply. Write operations (create, modify,
 * dissolve, apply, settings, audit, kick out, quit, report, invite) each build a RequestHttp
 * around a CommonHandler for the calling activity. They issue post, put or delete, pass the
 * request's getRequestInterface() to a new HttpConnectionRunnable, and return nothing. Read
 * operations call the inherited doHttpGetDaoRequest and turn the returned text into Groups, Group,
 * GroupMembers or Users. They return null on null or empty text, and on any exception.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMembers;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own, so every call works only with the request objects it creates.
 */
public class GroupDao extends Dao {

    public GroupDao() {
        // Hands the simple class name, "GroupDao", to the Dao base class.
        super(GroupDao.class.getSimpleName());
    }

    /**
     * 创建一个群组
     * 
     * @param parentActivity
     * @param jsonBody 群组信息json
     * @param session
     */
    public void createGroup(AbstractCommonActivity parentActivity, String jsonBody, String session) {
        // POST to /group/groupApplication.cn.json?session=...; jsonBody is posted unchanged, so
        // the caller supplies the complete group JSON.
        StringBuffer requestString = new StringBuffer("/group");
        requestString.append("/groupApplication").append(".cn.json")
                .append("?session=").append(session);
        // Each call builds a new RequestHttp and CommonHandler bound to parentActivity, so
        // separate calls share no request object.
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.post(requestString.toString(), jsonBody);
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 编辑一个群组
     * 
     * @param parentActivity
     * @param jsonBody 群组信息json
     * @param groupId 群组id
     * @param session
     */
    public void modifyGroup(AbstractCommonActivity parentActivity, String jsonBody, long groupId,
            String session) {
        StringBuffer requestString = new StringBuffer("/group");
        // PUT target puts the id in the path, e.g. groupId 42 gives
        // /group/groupApplication/42.cn.json?session=S.
        requestString.append("/groupApplication").append("/").append(groupId)
                .append(".cn.json").append("?session=").append(session);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.put(requestString.toString(), jsonBody);
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 获取个人所属群组
     * 
     * @param pageNum
     * @param pageSize
     * @param userId
     * @param session
     */
    public Groups getUserGroups(String pageNum, String pageSize, String userId,
            String session) {
        Groups groups = null;
        try {
            StringBuilder requestParam = new StringBuilder("/group");
            // All arguments are appended as given, without URL encoding. For example, userId "7",
            // pageSize "20" and pageNum "1" give
            // /group/7/groups.cn.json?session=S&pageSize=20&pageNumber=1.
            requestParam.append("/").append(userId).append("/groups")
                    .append(".cn.json");
            requestParam.append("?session=").append(session).append("&pageSize=")
                    .append(pageSize).append("&pageNumber=").append(pageNum);
            String json = doHttpGetDaoRequest(requestParam.toString());
            if (json != null && !"".equals(json)) {
                // Rewrites every "@count" in the text, in keys and values alike, to "count" so the
                // key can match a Java field; the pattern has no regex metacharacters, so
                // replaceAll behaves like a plain replace.
                json = json.replaceAll("@count", "count");
                Group ownerGroup = null;
                Group joinGroup = null;
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    // ownGroup and group may arrive as a single object rather than an array. A
                    // single object is parsed separately and removed before Gson maps the rest of
                    // the response into Groups, then re-added below. An array is left in place for
                    // Gson to map.
                    Object ownGroupObj = response.opt("ownGroup");
                    if (ownGroupObj != null && ownGroupObj instanceof JSONObject) {
                        ownerGroup = new Gson().fromJson(ownGroupObj.toString(),
                                Group.class);
                        response.remove("ownGroup");
                    }
                    Object groupObj = response.opt("group");
                    if (groupObj != null && groupObj instanceof JSONObject) {
                        joinGroup = new Gson().fromJson(groupObj.toString(), Group.class);
                        response.remove("group");
                    }
                    groups = new Gson().fromJson(response.toString(), Groups.class);
                    // The removed single objects are attached again: ownGroup through createGroup
                    // and group through joinGroup.
                    if (groups != null) {
                        if (ownerGroup != null) {
                            groups.createGroup(ownerGroup);
                        }
                        if (joinGroup != null) {
                            groups.joinGroup(joinGroup);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON or a Gson mapping error, yields null, the same
            // result as an empty reply.
            e.printStackTrace();
            groups = null;
        }
        return groups;
    }

    /**
     * 获取群组详细信息
     * 
     * @param groupId
     * @param session
     */
    public Group getGroupInfo(String groupId, String session) {
        Group group = null;
        try {
            StringBuilder requestParam = new StringBuilder("/group");
            // For example, groupId "42" gives /group/groupInfo/42.cn.json?session=S.
            requestParam.append("/groupInfo/").append(groupId)
                    .append(".cn.json");
            requestParam.append("?session=").append(session);
            String json = doHttpGetDaoRequest(requestParam.toString());
            if (json != null && !"".equals(json)) {
                json = json.replaceAll("@count", "count");
                GroupMember groupMember = null;
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    // Inside members, a lone member comes as an object. It is parsed and removed,
                    // and after the Group is mapped it is wrapped in a new GroupMembers that
                    // replaces whatever members Gson produced.
                    JSONObject membersObj = response.optJSONObject("members");
                    if (membersObj != null) {
                        Object obj = membersObj.opt("member");
                        if (obj instanceof JSONObject) {
                            groupMember = new Gson().fromJson(obj.toString(),
                                    GroupMember.class);
                            membersObj.remove("member");
                        }
                    }
                    group = new Gson().fromJson(response.toString(), Group.class);
                    if (group != null && groupMember != null) {
                        GroupMembers members = new GroupMembers();
                        members.addMember(groupMember);
                        group.setMembers(members);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            group = null;
        }
        return group;
    }

    /**
     * 解散群组
     * 
     * @param parentActivity
     * @param groupId 群组id
     * @param session
     */
    public void dissolveGroup(AbstractCommonActivity parentActivity, long groupId,
            String session) {
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        StringBuffer requestString = new StringBuffer();
        // DELETE on the group itself, e.g. groupId 42 gives /group/42.cn.json?session=S.
        requestString.append("/group").append('/').append(groupId)
                .append(".cn.json").append("?session=").append(session);
        request.delete(requestString.toString());
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 获取附近的群组
     * 
     * @param pageNum
     * @param pageSize
     * @param pageFilter
     * @param session
     */
    public Groups getNearbyGroups(String pageNum, String pageSize, String pageFilter,
            String session) {
        Groups groups = null;
        try {
            StringBuilder requestParam = new StringBuilder("/group");
            requestParam.append("/ngroups").append(".cn.json")
                    .append("?session=").append(session);
            requestParam.append("&pageSize=").append(pageSize).append("&pageNumber=")
                    .append(pageNum);
            // pageFilter is appended raw right after the pageNumber value, so it has to begin with
            // '&' or it merges into that value; a null filter appends the text "null".
            requestParam.append(pageFilter);
            String json = doHttpGetDaoRequest(requestParam.toString());
            if (json != null && !"".equals(json)) {
                json = json.replaceAll("@count", "count");
                Group group = null;
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    // A lone group object is split off in the same way and re-added to the result
                    // through joinGroup.
                    Object groupObj = response.opt("group");
                    if (groupObj != null && groupObj instanceof JSONObject) {
                        group = new Gson().fromJson(groupObj.toString(), Group.class);
                        response.remove("group");
                    }
                    groups = new Gson().fromJson(response.toString(), Groups.class);
                    if (groups != null && group != null) {
                        groups.joinGroup(group);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            groups = null;
        }
        return groups;
    }

    /**
     * 获取群组成员
     * 
     * @param groupId
     * @param pageNum
     * @param pageSize
     * @param filter
     * @param session
     */
    public GroupMembers getGroupMembers(String groupId, String pageNum,
            String pageSize, String filter, String session) {
        GroupMembers groupMembers = null;
        try {
            StringBuilder requestParam = new StringBuilder("/group");
            requestParam.append("/").append(groupId).append("/Members")
                    .append(".cn.json");
            // filter goes directly after the session value and before pageSize, so it too must
            // start with '&' to form its own parameter.
            requestParam.append("?session=").append(session).append(filter);
            requestParam.append("&pageSize=").append(pageSize).append("&pageNumber=")
                    .append(pageNum);
            String json = doHttpGetDaoRequest(requestParam.toString());
            if (json != null && !"".equals(json)) {
                json = json.replaceAll("@count", "count");
                GroupMember groupMember = null;
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    // If the reply has no member key at all, the method returns null even though
                    // the request succeeded. A lone member object is removed before Gson maps the
                    // rest and is appended afterwards with addMember.
                    Object membersObj = response.opt("member");
                    if (membersObj != null) {
                        if (membersObj instanceof JSONObject) {
                            groupMember = new Gson().fromJson(membersObj.toString(),
                                    GroupMember.class);
                            response.remove("member");
                        }
                        groupMembers = new Gson().fromJson(response.toString(),
                                GroupMembers.class);
                        if (groupMember != null) {
                            groupMembers.addMember(groupMember);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            groupMembers = null;
        }
        return groupMembers;
    }

    /**
     * 加入群组申请
     * 
     * @param parentActivity
     * @param groupId 群组id
     * @param content 申请理由
     * @param session
     */
    public void applyGroup(AbstractCommonActivity parentActivity, long groupId,
            String content, String session) {
        StringBuffer requestString = new StringBuffer("/group");
        requestString.append('/').append(groupId).append("/applyToGroup");
        requestString.append(".cn.json").append("?session=")
                .append(session);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        try {
            // The body wraps the reason, e.g. content "hi" becomes
            // {"member":{"applyContent":"hi"}}. If building it throws JSONException, no post is
            // issued, but the HttpConnectionRunnable below is still created.
            JSONObject requestBodyObj = new JSONObject();
            requestBodyObj.put("applyContent", content);
            JSONObject requestObj = new JSONObject();
            requestObj.put("member", requestBodyObj);
            request.post(requestString.toString(), requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 更新群组设置
     * 
     * @param parentActivity
     * @param groupId 群组id
     * @param memberId 成员id
     * @param requestBody 成员设置
     * @param session
     */
    public void updateGroupSetting(AbstractCommonActivity parentActivity, long groupId,
            long memberId, String requestBody, String session) {
        StringBuffer requestString = new StringBuffer("/group");
        // Settings are per member, e.g. groupId 42 and memberId 9 give
        // /group/42/member/9.cn.json?session=S.
        requestString.append('/').append(groupId).append("/member/")
                .append(memberId);
        requestString.append(".cn.json").append("?session=").append(session);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.put(requestString.toString(), requestBody);
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 更新群组成员状态
     * 
     * @param parentActivity
     * @param activityId
     * @param memberId
     * @param status
     * @param session
     */
    public void updateStatusInGroup(AbstractCommonActivity parentActivity, String activityId,
            String memberId, int status, String session) {
        StringBuffer requestString = new StringBuffer("/group");
        // The group segment is fixed at -1, and the target is named by memberId in the path and
        // activityId in the query. The new status travels as memberStatus, and the POST body is an
        // empty string.
        requestString.append("/-1").append("/auditMember/").append(memberId);
        requestString.append(".cn.json").append("?session=").append(session);
        requestString.append("&memberStatus=").append(status).append("&activityId=").append(
                activityId);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.post(requestString.toString(), "");
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 移除群组成员
     * 
     * @param parentActivity 所属活动
     * @param groupId 群组id
     * @param memberIds 要移除的成员id
     * @param session
     */
    public void removeGroupMember(AbstractCommonActivity parentActivity, long groupId,
            String memberIds, String session) {
        StringBuffer requestString = new StringBuffer("/group");
        requestString.append('/').append(groupId).append("/kickOutMember");
        requestString.append(".cn.json").append("?session=").append(session);
        // memberIds goes into ids verbatim and unencoded, so the caller formats the id list.
        requestString.append("&ids=").append(memberIds);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.delete(requestString.toString());
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 退出群组
     * 
     * @param parentActivity
     * @param groupId 群组id
     * @param memberId 成员id
     * @param session
     */
    public void quiteGroup(AbstractCommonActivity parentActivity, long groupId,
            long memberId, String session) {
        StringBuffer requestString = new StringBuffer("/group");
        // DELETE on /group/{groupId}/quitMember/{memberId}.cn.json; for example, 42 and 9 give
        // /group/42/quitMember/9.cn.json.
        requestString.append('/').append(groupId).append("/quitMember/")
                .append(memberId).append(".cn.json").append("?session=")
                .append(session);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.delete(requestString.toString());
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 举报群组
     * 
     * @param parentActivity
     * @param groupId 群组id
     * @param body 举报用RequestInfo
     * @param session
     */
    public void reportGroup(AbstractCommonActivity parentActivity, long groupId,
            String body, String session) {
        StringBuffer requestString = new StringBuffer("/group");
        // The trailing '/' makes the path end in "/reviews/.cn.json", e.g.
        // /group/42/reviews/.cn.json?session=S.
        requestString.append('/').append(groupId).append("/reviews")
                .append('/');
        requestString.append(".cn.json").append("?session=")
                .append(session);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.post(requestString.toString(), body);
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 获取群组邀请的用户列表
     * 
     * @param userId 用户id
     * @param pageNum 页号
     * @param pageSize 每页大小
     * @param fields
     * @param sessionToken
     * @return 邀请列表encapsulate result
     */
    public Users getInviteUsers(String userId, String pageNum, String pageSize, String fields,
            String sessionToken) {
        Users users = null;
        try {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("/group").append("/").append(userId).append(
                    "/invitees").append(".cn.json");
            // Here pageSize opens the query string and session comes last. fields is appended raw
            // after pageNumber, so it must begin with '&'.
            strBuf.append("?pageSize=").append(pageSize).append("&pageNumber=").append(pageNum)
                    .append(fields);
            strBuf.append("&session=").append(sessionToken);
            String json = doHttpGetDaoRequest(strBuf.toString());
            if (json != null && !"".equals(json)) {
                // Drops the '@' after any quote, in keys and string values alike; for example
                // "@count":"3" becomes "count":"3".
                json = json.replace("\"@", "\"");
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    Object userObj = response.opt("user");
                    // A single user object is wrapped in a new one-item Users, and an array lets
                    // Gson map the whole rewritten text into Users. Without a user key the result
                    // stays null.
                    if (userObj instanceof JSONObject) {
                        User user = new Gson().fromJson(userObj.toString(), User.class);
                        users = new Users();
                        users.addUser(user);
                    } else if (userObj instanceof JSONArray) {
                        users = new Gson().fromJson(json, Users.class);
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
     * 获取群组列表
     * 
     * @param ids
     * @param session
     */
    public Groups getGroups(String ids, String session) {
        Groups groups = null;
        try {
            StringBuilder requestParam = new StringBuilder("/group");
            requestParam.append("/groups").append(".cn.json");
            // ids is passed through verbatim, so its format is the caller's.
            requestParam.append("?session=").append(session).append("&ids=").append(ids);
            String json = doHttpGetDaoRequest(requestParam.toString());
            if (json != null && !"".equals(json)) {
                json = json.replaceAll("@count", "count");
                Group joinGroup = null;
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    Object groupObj = response.opt("group");
                    // A lone group object is parsed separately and re-added to Groups through
                    // joinGroup.
                    if (groupObj != null && groupObj instanceof JSONObject) {
                        joinGroup = new Gson().fromJson(groupObj.toString(), Group.class);
                        response.remove("group");
                    }
                    groups = new Gson().fromJson(response.toString(), Groups.class);
                    if (groups != null) {
                        if (joinGroup != null) {
                            groups.joinGroup(joinGroup);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            groups = null;
        }
        return groups;
    }

    /**
     * 邀请群成员
     * 
     * @param parentActivity
     * @param roomId 房间编号
     * @param session
     */
    public void inviteGroupMember(AbstractCommonActivity parentActivity, long roomId,
            String session) {
        StringBuffer requestString = new StringBuffer("/group");
        requestString.append("/invitedToStage").append(".cn.json");
        // POST on /group/invitedToStage.cn.json?session=S&roomId=R with an empty body, so the room
        // id travels only in the query.
        requestString.append("?session=").append(session).append("&roomId=").append(roomId);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(parentActivity));
        request.post(requestString.toString(), "");
        // 目的是为了监听http
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

}
