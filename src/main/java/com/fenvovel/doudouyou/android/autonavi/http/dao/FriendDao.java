/*
 * Fetches pages of users from the server, both for follow lists and for friends from an external
 * account. Each method builds a path plus a paging query and adds the logged-in session token or,
 * failing that, a non-empty anonymous token. It sends the request through Dao's GET, strips the
 * "@" from quoted keys, and turns the JSON into Users. The number of users left from the requested
 * page on decides whether the single "user" entry or the whole body is parsed. Any exception
 * yields null.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友数据访问类
 * 
 */
public class FriendDao extends Dao
{
    public FriendDao(Context context)
    {
        // The Context argument is not used; preferences come from the application instance through
        // Dao.
        super(FriendDao.class.getSimpleName());
    }

    public Users getFollowUsers(String userId, String pageNum, String pageSize, String followType,
            String fields, String pageOrder)
    {
        Users users = null;
        try
        {
            StringBuffer strBuf = new StringBuffer();
            // followType, fields and pageOrder are appended verbatim, so any "/" or "&" separators
            // must be part of those strings. For example, userId "5", followType "/f", pageSize
            // "10" and pageNum "2" give a path that starts
            // "/users/5/f.cn.json?pageSize=10&pageNumber=2".
            strBuf.append("/users").append("/").append(userId).append(followType)
                    .append(".cn.json");
            strBuf.append("?pageSize=").append(pageSize).append("&pageNumber=").append(pageNum)
                    .append(fields).append(pageOrder);

            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            // A logged-in profile always sends its session token, even an empty one. The anonymous
            // token is used only when there is no profile, and only when it is non-empty.
            if (profile != null)
            {
                strBuf.append("&session=").append(profile.getSessionToken());
            }
            else
            {
                String anonymitySessionToken = DouDouYouApp.getInstance()
                        .getAnonymitySessionToken();
                if (anonymitySessionToken != null && !"".equals(anonymitySessionToken))
                {
                    strBuf.append("&anonymitySession=").append(anonymitySessionToken);
                }
            }

            String jsonResponse = doHttpGetDaoRequest(strBuf.toString());
            if (jsonResponse != null && !"".equals(jsonResponse))
            {
            	// Quoted keys such as "@count" lose the "@", so getInt("count") and Gson can find
            	// them.
            	jsonResponse = jsonResponse.replace("\"@", "\"");
                JSONObject reponse = new JSONObject(jsonResponse);
                if (reponse != null)
                {
                    int iTotalCount = reponse.getInt("count");
                    // returnCount is the number of users left from this page on. Count 25, page 3,
                    // size 10 gives 25 - 20 = 5, which is parsed as a list. Count 21 gives 1, read
                    // from the single "user" object. Count 20 gives 0, an empty Users with total
                    // 0. A negative value returns null, and a non-numeric pageNum or pageSize
                    // throws and also gives null.
                    int returnCount = iTotalCount
                            - (Integer.parseInt(pageNum) - 1) * Integer.parseInt(pageSize);
                    if (returnCount > 0)
                    {
                        if (returnCount == 1)
                        {
                            User user = new Gson().fromJson(reponse.get("user").toString(),
                                    User.class);
                            List<User> list = new ArrayList<User>();
                            list.add(user);
                            users = new Users();
                            users.setUsers(list);
                        }
                        else
                        {
                            users = new Gson().fromJson(jsonResponse, Users.class);
                        }
                        // The server's full count is stored, not the per-page remainder.
                        users.setTotalCount(iTotalCount);
                    }
                    else if (returnCount == 0)
                    {
                        users = new Users();
                        users.setTotalCount(0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            users = null;
        }

        return users;
    }
    
    /**
     * 获取第三方的好友资料
     * 
     * @param thirdpart
     * @param pageNumber
     * @param pageSize
     * @param fields
     * @return
     */
    public Users getThirdpartFriends(String thirdpart, int pageNumber, int pageSize,
            String fields)
    {
        Users users = null;
        try
        {
            StringBuffer requestParam = new StringBuffer("/systems/thirdpartUsers");
            requestParam.append("/").append(thirdpart).append("/friends").append(".cn.json")
                    .append("?pageSize=").append(pageSize);

            requestParam.append("&pageNumber=").append(pageNumber).append(fields);

            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            // Unlike getFollowUsers, an empty session token here falls back to the anonymous
            // token.
            if (profile != null && !"".equals(profile.getSessionToken()))
            {
                requestParam.append("&session=").append(profile.getSessionToken());
            }
            else
            {
                String anonymitySessionToken = DouDouYouApp.getInstance()
                        .getAnonymitySessionToken();
                if (anonymitySessionToken != null && !"".equals(anonymitySessionToken))
                {
                    requestParam.append("&anonymitySession=").append(anonymitySessionToken);
                }
            }

            String jsonResponse = doHttpGetDaoRequest(requestParam.toString());
            if (jsonResponse != null && !"".equals(jsonResponse))
            {
            	jsonResponse = jsonResponse.replace("\"@", "\"");
                JSONObject reponse = new JSONObject(jsonResponse);
                if (reponse != null)
                {
                    int iTotalCount = reponse.getInt("count");
                    // The remainder is computed only for positive page numbers; page 0 or below
                    // keeps the server count. Count 12, page 2, size 10 gives 2, parsed as a list,
                    // while 11 gives 1, parsed from the single "user" object. A result of 0 or
                    // less returns null rather than an empty Users.
                    if (pageNumber > 0)
                    {
                        iTotalCount -= (pageNumber - 1) * pageSize;
                    }
                    if (iTotalCount > 0)
                    {
                        if (iTotalCount == 1)
                        {
                            User user = new Gson().fromJson(reponse.get("user").toString(),
                                    User.class);
                            List<User> list = new ArrayList<User>();
                            list.add(user);
                            users = new Users();
                            users.setUsers(list);
                            // Only this single-user branch sets a total, and it stores the
                            // remainder (1) rather than the server count. The list branch keeps
                            // whatever Gson mapped.
                            users.setTotalCount(iTotalCount);
                        }
                        else
                        {
                            users = new Gson().fromJson(jsonResponse, Users.class);
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            users = null;
        }

        return users;
    }
}
