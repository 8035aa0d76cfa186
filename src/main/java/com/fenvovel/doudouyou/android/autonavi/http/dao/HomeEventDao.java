/*
 * Fetches activity feeds, the encounter profile and recommended users through the inherited
 * doHttpGetDaoRequest, and maps the JSON with org.json and Gson. getNovelties and getAtMeNovelties
 * share one shape: an activity object yields a one-item Novelties, while an array yields every
 * item that parses, plus count and createTime. Each item passes through parseNoveltyObj, which
 * splits off roomEvent for LoveFateDao to parse. Every public method returns null on failure.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.utility.Encounter;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelties;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeEventDao extends Dao {

    public HomeEventDao(Context context) {
        // The Context argument is not kept; only the simple class name is handed to Dao.
        super(HomeEventDao.class.getSimpleName());
    }

    /**
     * 获取动态列表
     *
     * @param pageNumber 分页号
     * @param pageSize 每页大小
     * @param filter 过滤器
     * @param session
     * @param createTime
     * @return 动态列表encapsulate result
     */
    public Novelties getNovelties(int pageNumber, int pageSize, long createTime, String filter,
            String session) {
        Novelties novelties = null;
        try {
            StringBuilder requestStr = new StringBuilder("/activitiesV3_1");
            // For example, pageSize 20 and pageNumber 2 give
            // /activitiesV3_1.cn.json?session=S&pageSize=20&pageNumber=2. filter is then appended
            // raw and must start with '&'.
            requestStr.append(".cn.json").append("?session=").append(session)
                    .append("&pageSize=").append(pageSize).append("&pageNumber=")
                    .append(pageNumber);
            requestStr.append(filter);
            // A createTime of 0 leaves the parameter out, which is how a first request is sent.
            if (createTime != 0) {
                requestStr.append("&createTime=").append(createTime);
            }
            String json = doHttpGetDaoRequest(requestStr.toString());
            if (json != null && !"".equals(json)) {
                // String.replace swaps every literal "@count" substring, with no regex involved.
                json = json.replace("@count", "count");
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    Object activityObj = response.opt("activity");
                    // Single-object branch: totalCount is never set, and if the item fails to
                    // parse the result stays null. createTime is read with get, which throws when
                    // the key is missing, so the whole call then returns null.
                    if (activityObj instanceof JSONObject) {
                        Novelty novelty = parseNoveltyObj((JSONObject) activityObj);
                        if (novelty != null) {
                            List<Novelty> list = new ArrayList<Novelty>();
                            list.add(novelty);
                            novelties = new Novelties();
                            novelties.setActivitie(list);
                            novelties.setCreatTime(Long.valueOf(response.get(
                                    "createTime").toString()));
                        }
                    } else if (activityObj instanceof JSONArray) {
                        novelties = new Novelties();
                        int size = ((JSONArray)activityObj).length();
                        for (int i = 0; i < size; i++) {
                            Novelty novelty = parseNoveltyObj(((JSONArray)activityObj)
                                    .optJSONObject(i));
                            if (novelty != null) {
                                novelties.addNovelty(novelty);
                            }
                        }
                        novelties.setTotalCount(Integer.valueOf(response.get("count")
                                .toString()));
                        novelties.setCreatTime(Long.valueOf(response.get("createTime")
                                .toString()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            novelties = null;
        }
        return novelties;
    }

    /**
     * Mutates the given object by removing roomEvent and inLoveRound. roomEvent is parsed by
     * LoveFateDao, and inLoveRound is discarded. A null input, as optJSONObject returns for a
     * non-object element, or a roomEvent that is not an object throws here, and the method returns
     * null.
     */
    private Novelty parseNoveltyObj(JSONObject noveltyObj) {
        Novelty novelty = null;
        try {
            RoomEvent roomEvent = null;
            if (!noveltyObj.isNull("roomEvent")) {
                JSONObject roomEventObj = (JSONObject)noveltyObj.remove("roomEvent");
                roomEvent = new LoveFateDao().parseRoomEventObj(roomEventObj);
            }
            if (!noveltyObj.isNull("inLoveRound")) {
                noveltyObj.remove("inLoveRound");
            }
            // Gson sees neither removed key, and the separately parsed RoomEvent, or null, is set
            // afterwards.
            novelty = new Gson().fromJson(noveltyObj.toString(), Novelty.class);
            novelty.setRoomEvent(roomEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return novelty;
    }

    public Encounter getUserDetail(String session) {
        try {
            // url starts empty, so the branch below always runs and the request is always sent;
            // the variable then holds the response text.
            String url = "";
            Encounter euser = null;
            if (url == null || url.equals("")) {
                String requestStr = "/encounters.cn.json?fields=id,nickname,url,remainTimes";
                // session is added only when non-empty, and a null session throws, making the
                // method return null. MessageFormat inserts session as an argument for {0}, so its
                // characters are not read as pattern syntax.
                if (!session.equals("")) {
                    requestStr = MessageFormat.format(requestStr
                            + "&session={0}", session);
                }
                url = doHttpGetDaoRequest(requestStr);
                if (url != null && !url.equals("")) {
                    // The whole reply is mapped straight into Encounter, and a null or empty reply
                    // gives null.
                    euser = new Gson().fromJson(url, Encounter.class);
                } else {
                    euser = null;
                }
            }
            return euser;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取@我的动态列表
     *
     * @param session
     * @param pageNumber
     * @param pageSize 每页大小
     * @param createTime 创建的时间(由于第一次请求是没有时间，所以不能当前手机打一个时间。之间服务器返回的响应的createTime后 需要以后再请求的时候带该参数)
     * @return @我的动态列表encapsulate result
     */
    public Novelties getAtMeNovelties(String session, int pageNumber,
            int pageSize, long createTime) {
        Novelties novelties = null;
        try {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("/activitiesV3_1").append(
                    ".cn.json").append("?pageSize").append("=")
                    .append(pageSize).append("&pageNumber").append("=")
                    .append(pageNumber);
            // The filter is fixed to type==toMe, so this feed is limited to activities addressed
            // to the user.
            strBuf.append("&pageFilter").append("=").append(
                    "type==toMe").append("&session").append("=").append(session);

            if (createTime != 0) {
                strBuf.append("&createTime").append("=").append(createTime);
            }

            String json = doHttpGetDaoRequest(strBuf.toString());
            // A null reply gives null, and an empty reply also leaves novelties null.
            if (json == null) {
                novelties = null;
            } else if (!json.equals("")) {
                // Replaces only the quoted key "@count", unlike getNovelties, which rewrites every
                // "@count" substring.
                json = json.replace("\"@count\"", "\"count\"");
                JSONObject response = new JSONObject(json);

                if (response != null) {
                    Object activityObj = response.opt("activity");
                    // Parsing matches getNovelties: one object gives a one-item list without
                    // totalCount, and an array needs both count and createTime.
                    if (activityObj instanceof JSONObject) {
                        Novelty novelty = parseNoveltyObj((JSONObject) activityObj);
                        if (novelty != null) {
                            List<Novelty> list = new ArrayList<Novelty>();
                            list.add(novelty);
                            novelties = new Novelties();
                            novelties.setActivitie(list);
                            novelties.setCreatTime(Long.valueOf(response.get(
                                    "createTime").toString()));
                        }
                    } else if (activityObj instanceof JSONArray) {
                        novelties = new Novelties();
                        int size = ((JSONArray)activityObj).length();
                        for (int i = 0; i < size; i++) {
                            Novelty novelty = parseNoveltyObj(((JSONArray)activityObj)
                                    .optJSONObject(i));
                            if (novelty != null) {
                                novelties.addNovelty(novelty);
                            }
                        }
                        novelties.setTotalCount(Integer.valueOf(response.get("count")
                                .toString()));
                        novelties.setCreatTime(Long.valueOf(response.get("createTime")
                                .toString()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            novelties = null;
        }
        return novelties;
    }

    /**
     * 首页推荐
     *
     * @param session
     * @param pageNumber
     * @param pageSize
     * @return encapsulate result
     */
    public Users getRecommendUsers(String session, String pageNumber, String pageSize) {
        Users users = null;
        try {
            // The field list is fixed, so callers cannot choose which user attributes come back.
            String fields = "&fields"
                    + "="
                    + "id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,isHasFriendImpression,userRelation,favorerValue,vip";
            StringBuffer requestParam = new StringBuffer();
            requestParam.append("/systems")
                    .append("/recommendUsers").append(
                            ".cn.json").append("?pageSize").append("=")
                    .append(pageSize).append("&pageNumber").append("=")
                    .append(pageNumber).append("&session").append("=").append(session)
                    .append(fields);
            String json = doHttpGetDaoRequest(requestParam.toString());
            if (json == null) {
                users = null;
            } else if (!json.equals("")) {
                // Strips '@' after any quote so prefixed keys such as "@count" match plain field
                // names.
                json = json.replace("\"@", "\"");
                JSONObject response = new JSONObject(json);
                if (response != null) {
                    Object userObj = response.opt("user");
                    // A lone user object becomes a one-item list through setUsers, while an array
                    // is mapped from the whole rewritten text; with no user key the result stays
                    // null.
                    if (userObj instanceof JSONObject) {
                        User user = new Gson().fromJson(userObj.toString(), User.class);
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
            users = null;
        }
        return users;
    }
}
