/*
 * Handles gift, score and balance requests, which come in two kinds. The get methods build a path,
 * add the session token when a profile is logged in, and call Dao's GET on the calling thread.
 * They turn the JSON into Gifts, GiftGroup or IntegralStatus, or return null when the body is
 * absent or any parse error occurs. The post and put methods wrap the path in a RequestHttp with a
 * GiftHandler for the given activity and construct an HttpConnectionRunnable, which queues itself
 * with ConnectionManager. They therefore return at once, and the answer reaches the handler as a
 * Message.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.GiftHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.IntegralStatus;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物数据访问类
 */
public class GiftDao extends Dao
{
    public GiftDao(Context context)
    {
        // The Context argument is not used; the preferences file is named after this class.
        super(GiftDao.class.getSimpleName());
    }

    /**
     * 获取收到的礼物列表
     * 
     * @param userId
     * @param pageNumber
     * @param pageSize
     * @param type
     * @return
     */
    public Gifts getReceiveGifts(String userId, int pageNumber, int pageSize, String type)
    {
        Gifts gifts = null;
        try
        {
            // Paging and the type filter go into the query, with type ending a pageFilter value of
            // the form type==<type>.
            String requestParam = MessageFormat.format(
                    "/users/{0}/gifts.cn.json?pageSize={1}&pageNumber={2}&pageFilter=type=={3}",
                    userId, pageSize, pageNumber, type);

            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            // No anonymous session is sent here; without a profile the request carries no session
            // at all.
            if (profile != null)
            {
                requestParam = MessageFormat.format(requestParam + "&session={0}",
                        profile.getSessionToken());
            }

            String jsonResponse = doHttpGetDaoRequest(requestParam);
            if (jsonResponse != null && !"".equals(jsonResponse))
            {
                // Only "@count" is renamed here, whereas FriendDao strips the "@" from every
                // quoted key.
                jsonResponse = jsonResponse.replace("@count", "count");
                JSONObject reponse = new JSONObject(jsonResponse);
                if (reponse != null)
                {
                    Object gift = reponse.opt("gift");
                    // One gift arrives as an object and is wrapped in a one-element list, while an
                    // array lets Gson map the whole body. Any other value, or no "gift" key,
                    // returns null.
                    if (gift instanceof JSONObject)
                    {
                        Gift r_gift = new Gson().fromJson(gift.toString(), Gift.class);
                        List<Gift> list = new ArrayList<Gift>();
                        list.add(r_gift);
                        gifts = new Gifts();
                        gifts.setGifts(list);
                    }
                    else if (gift instanceof JSONArray)
                    {
                        gifts = new Gson().fromJson(jsonResponse, Gifts.class);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            gifts = null;
        }
        return gifts;
    }

    public GiftGroup getGifts()
    {
        GiftGroup giftGroup = null;
        try
        {
            String requestParam = "/gifts.cn.json";
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile != null)
            {
                requestParam = MessageFormat.format(requestParam + "?session={0}",
                        profile.getSessionToken());
            }

            String jsonResponse = doHttpGetDaoRequest(requestParam);
            // A null body and an empty body both return null.
            if (jsonResponse == null)
            {
                giftGroup = null;
            }
            else if (!jsonResponse.equals(""))
            {
                jsonResponse = jsonResponse.replace("@count", "count");
                JSONObject reponse = new JSONObject(jsonResponse);
                if (reponse != null)
                {
                    int count = reponse.getInt("count");
                    // A single group may come as an object rather than an array. Wrapping it lets
                    // the loop index both shapes the same way.
                    JSONArray groupArray = reponse.optJSONArray("giftGroup");
                    if (groupArray == null)
                        groupArray = new JSONArray().put(reponse.getJSONObject("giftGroup"));
                    // A top-level count of 0 leaves giftGroup null.
                    if (count > 0)
                    {
                        giftGroup = new GiftGroup();
                        giftGroup.setCount(count);
                        // The loop follows the top-level count, so the array must hold at least
                        // that many groups. Otherwise getJSONObject throws and the whole result
                        // becomes null.
                        for (int i = 0; i < count; i++)
                        {
                            JSONObject group = groupArray.getJSONObject(i);
                            int gCount = group.getInt("count");
                            // Groups whose own count is 0 are skipped. With count 1, the single
                            // "gift" object is removed from the group, the rest of the group is
                            // mapped to Gifts, and the gift is set as a one-element list. Larger
                            // groups are mapped whole.
                            if (gCount > 0)
                            {
                                if (gCount == 1)
                                {
                                    Gift gift = new Gson().fromJson(group.remove("gift").toString(),
                                            Gift.class);
                                    List<Gift> list = new ArrayList<Gift>();
                                    list.add(gift);
                                    Gifts gifts = new Gson().fromJson(group.toString(), Gifts.class);
                                    gifts.setGifts(list);
                                    giftGroup.addGroup(gifts);
                                }
                                else
                                {
                                    Gifts gifts = new Gson().fromJson(group.toString(), Gifts.class);
                                    giftGroup.addGroup(gifts);
                                }
                            }
                        }
                        // creditScore is required, so a missing value throws and returns null.
                        // balance and exchange are optional and are set only when present and not
                        // JSON null.
                        giftGroup.setCreditScore(reponse.getLong("creditScore"));

                        if (!reponse.isNull("balance"))
                        {
                            giftGroup.setBalance(reponse.getDouble("balance"));
                        }
                        if (!reponse.isNull("exchange"))
                        {
                            giftGroup.setExchange(reponse.getDouble("exchange"));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            giftGroup = null;
        }
        return giftGroup;
    }

    /**
     * 送礼
     * 
     * @param session
     * @param giftId
     * @param userId
     * @param jsonContent
     */
    public void postBuyGift(AbstractCommonActivity parentActivity, String session, long giftId,
            long userId, String jsonContent)
    {
        // For giftId 7, userId 42 and session s, the path is /gifts/7/users/42.cn.json?session=s.
        // RequestHttp.create prepends the server URL, and jsonContent becomes the POST body.
        IRequestHttpInterface request = new RequestHttp(new GiftHandler(parentActivity));
        StringBuffer requestString = new StringBuffer();
        requestString.append("/gifts").append('/').append(giftId).append("/users").append('/')
                .append(userId).append(".cn.json").append("?session=").append(session);
        request.post(requestString.toString(), jsonContent);
        // The runnable is not kept: its constructor queues it, and GiftHandler receives the
        // result.
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 在lovemagic轮次中送礼
     * 
     * @param parentActivity
     * @param session
     * @param roundId
     * @param giftId
     * @param userId
     * @param jsonContent
     */
    public void postBuyGift(AbstractCommonActivity parentActivity, String session, long roundId,
            long giftId, long userId, String jsonContent)
    {
        IRequestHttpInterface request = new RequestHttp(new GiftHandler(parentActivity));
        StringBuffer requestString = new StringBuffer();
        requestString.append("/lovemagic").append("/rounds").append('/').append(roundId)
                .append("/gifts").append('/').append(giftId).append("/users");

        // A userId of -1 leaves out the recipient segment, so round 3 and gift 7 give
        // /lovemagic/rounds/3/gifts/7/users.cn.json?session=s.
        if (userId != -1)
        {
            requestString.append('/').append(userId);
        }

        requestString.append(".cn.json").append("?session=").append(session);
        request.post(requestString.toString(), jsonContent);
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 获取积分状态
     * 
     * @param userId
     * @return
     */
    public IntegralStatus getIntegralStatus(long userId)
    {
        IntegralStatus integral = null;
        try
        {
            StringBuffer requestString = new StringBuffer();
            requestString.append("/users").append('/').append(userId).append("/scoreStatus")
                    .append(".cn.json");
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile != null)
            {
                requestString.append("?session=").append(profile.getSessionToken());
            }

            String jsonResponse = doHttpGetDaoRequest(requestString.toString());

            // The body is mapped straight to IntegralStatus with no "@" renaming, and null and
            // empty bodies both return null.
            if (jsonResponse == null)
            {
                integral = null;
            }
            else if (!jsonResponse.equals(""))
            {
                integral = new Gson().fromJson(jsonResponse, IntegralStatus.class);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            integral = null;
        }
        return integral;
    }

    /**
     * 提交邀请码
     * 
     * @param parentActivity
     * @param session
     * @param code
     * @param userId
     */
    public void postInviteCode(AbstractCommonActivity parentActivity, String session, String code,
            long userId)
    {
        IRequestHttpInterface request = new RequestHttp(new GiftHandler(parentActivity));
        StringBuffer requestString = new StringBuffer();
        // The invite code is placed as-is as a path segment and sent as a POST with an empty body.
        requestString.append("/users").append('/').append(userId).append("/inviteCode").append('/')
                .append(code).append(".cn.json").append("?session=").append(session);
        request.post(requestString.toString(), "");
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 获取积分
     * 
     * @param parentActivity
     * @param session
     * @param type
     * @param userId
     */
    public void putIntegral(AbstractCommonActivity parentActivity, String session, int type,
            long userId)
    {
        // type is passed both to GiftHandler and as the &type= query value, so the handler holds
        // the same value the server receives.
        IRequestHttpInterface request = new RequestHttp(new GiftHandler(parentActivity, type));
        StringBuffer requestString = new StringBuffer();
        requestString.append("/users").append('/').append(userId).append("/creditScore")
                .append(".cn.json").append("?session=").append(session).append("&type=")
                .append(type);
        request.put(requestString.toString(), "");
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

    /**
     * 修改账户余额
     * 
     * @param parentActivity
     * @param session
     * @param userId
     */
    public void putRecharge(AbstractCommonActivity parentActivity, String session, long userId)
    {
        IRequestHttpInterface request = new RequestHttp(new GiftHandler(parentActivity));
        StringBuffer requestString = new StringBuffer();
        // The user id sits under /gifts, so user 42 gives /gifts/42/pay.cn.json?session=s, sent as
        // a PUT with an empty body.
        requestString.append("/gifts").append('/').append(userId).append("/pay").append(".cn.json")
                .append("?session=").append(session);
        request.put(requestString.toString(), "");
        new HttpConnectionRunnable(parentActivity, request.getRequestInterface());
    }

}
