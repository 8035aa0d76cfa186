/*
 * Builds server paths for media, their comments and favorers, sharing, likes and deletions, and
 * sends them through the inherited Dao request methods. Read methods call doHttpGetDaoRequest and
 * wait for the body. They attach the current profile's session token when it is non-empty;
 * otherwise they attach the anonymous device token if one exists, and if neither exists they add
 * no token. Before Gson maps a response, the '@' is stripped from attribute-style keys and
 * org.json checks whether a child is one object or an array, since a lone item may arrive as an
 * object. Write methods set a DELETE or POST on a RequestHttp built with a CommonHandler for the
 * activity, pass its request interface to a new HttpConnectionRunnable, and return nothing.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.Comments;
import com.fenvovel.doudouyou.android.autonavi.utility.Medium;
import com.fenvovel.doudouyou.android.autonavi.utility.Mediums;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mediums related http request.
 * 
 */
public class MediumDao extends Dao {
    public MediumDao(Context context) {
        super(MediumDao.class.getSimpleName());
    }

    /**
     * Get a page of mediums.
     * 
     * @param mediaType
     *            path suffix appended to the media request.
     * @param pageNumber
     *            page index to query.
     * @param pageSize
     *            page size to query.
     * @param cond
     *            extra query parameters appended to the request.
     * 
     * @return {@link Mediums}: Mediums array.
     */
    public Mediums getMediums(String mediaType, int pageNumber, int pageSize,
            String cond) {

        Mediums mediums = null;
        try {
            // MessageFormat fills {0} with pageSize, {1} with pageNumber and {2} with cond as
            // given. For example, mediaType "/hot", pageSize 20, pageNumber 1 and cond "&a=b" give
            // "/media/hot.cn.json?pageSize=20&pageNumber=1&a=b". Numbers go through locale
            // formatting, so 1000 becomes "1,000", and a null cond becomes the text "null".
            String paramStr = MessageFormat.format(
                    "/media" + mediaType
                            + ".cn.json?pageSize={0}&pageNumber={1}{2}",
                    pageSize, pageNumber, cond);

            Profile profile = DouDouYouApp.getInstance()
                    .getCurrentProfile();
            // The logged-in profile's token takes precedence. The anonymous token is tried only
            // when there is no profile or its token is empty, and with neither the request goes
            // out carrying no token.
            if (profile != null
                    && !"".equals(profile.getSessionToken())) {
                paramStr += "&session="
                        + profile.getSessionToken();// current user's session.
            } else {
                // anonymity device.
                String sAnonymityToken = DouDouYouApp
                        .getInstance().getAnonymitySessionToken();

                if (sAnonymityToken != null
                && !"".equals(sAnonymityToken)) {
                    paramStr += "&anonymitySession=" + sAnonymityToken;
                }
            }

            String content = this.doHttpGetDaoRequest(paramStr);

            if (content == null || "".equals(content)) {
                mediums = null;
            } else {
                JSONObject jsonObj;

                // Only the exact quoted key "@count" is renamed to "count" before parsing; other
                // '@' keys are left as they are.
                content = content.replace("\"@count\"", "\"count\"");
                jsonObj = new JSONObject(content);
                if (jsonObj != null) {
                    // get throws when "medium" is absent, which lands in the catch and returns
                    // null. An object means a single medium, which is wrapped into a one-element
                    // list. An array is mapped by Gson from the whole response, and any other
                    // value type leaves the result null.
                    Object mediumObj = jsonObj.get("medium");
                    if (mediumObj instanceof JSONObject) {

                        Medium medium = (new Gson()).fromJson(
                                mediumObj.toString(), Medium.class);
                        List<Medium> listMedium = new ArrayList<Medium>();
                        listMedium.add(medium);
                        mediums = new Mediums();
                        mediums.setMediums(listMedium);
                    } else if (mediumObj instanceof JSONArray) {
                        // Gson reads the full top-level response rather than just the array, so
                        // the renamed count key is part of what it maps.
                        mediums = (new Gson()).fromJson(content,
                                Mediums.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediums;
    }

    /**
     * Get a medium by media's Id.
     * 
     * @param id
     *            media's Id.
     * @return {@link Medium}: A Medium.
     */
    public Medium getMedium(long id) {
        Medium medium = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // With id 42 and a logged-in user, the path becomes
            // "/media/42.cn.json?session=<token>"; the token parameter opens the query with '?'
            // because there is no other parameter.
            buffer.append("/media").append("/").append(id)
                    .append(".cn.json");
            Profile profile = DouDouYouApp
                    .getInstance().getCurrentProfile();
            if (profile != null
                    && !"".equals(profile.getSessionToken())) {
                buffer.append("?session=")
                        .append(profile.getSessionToken());// current user's session.
            } else {
                // anonymity device.
                String sAnonymityToken = DouDouYouApp
                        .getInstance().getAnonymitySessionToken();
                if (sAnonymityToken != null
                        && !"".equals(sAnonymityToken)) {
                    buffer.append("?anonymitySession=").append(sAnonymityToken);
                }
            }

            String content = this.doHttpGetDaoRequest(buffer.toString());
            if (content == null || "".equals(content))
                return medium;

            // replaceAll takes regular expressions, but these patterns hold no special characters,
            // so they act as literal replacements anywhere in the body, values included.
            content = content.replaceAll("@type", "type")
                    .replaceAll("@uri", "uri").replaceAll("@count", "count");
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject != null) {
                // The favorer block is taken out before Gson maps the medium, so its shape (one
                // user or many) can be handled by hand below.
                JSONObject userObj = jsonObject.optJSONObject("favorer");
                jsonObject.remove("favorer");

                medium = (new Gson()).fromJson(jsonObject.toString(),
                        Medium.class);
                if (userObj != null) {
                    // A lone user object is wrapped into a new Users. An array is mapped by Gson
                    // from the whole favorer object. A missing or other-typed user value leaves
                    // the favorer unset here.
                    Object userValue = userObj.opt("user");
                    if (userValue instanceof JSONObject) {
                        Users users = new Users();
                        User user = (new Gson()).fromJson(
                                userValue.toString(), User.class);
                        users.addUser(user);
                        medium.setFavorer(users);
                    } else if (userValue instanceof JSONArray) {
                        Users favorers = (new Gson()).fromJson(
                                userObj.toString(), Users.class);
                        medium.setFavorer(favorers);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return medium;
    }

    /**
     * Get the comments of a medium.
     * 
     * @param id
     *            medium's Id.
     * @param pageNumber
     *            page index to query.
     * @param pageSize
     *            page size to query.
     * @return {@link Comments}: the comments with their total count.
     */
    public Comments getComments(long id, int pageNumber, int pageSize) {

        Comments comments = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // With id 42, page 1 and size 10 for a logged-in user, the path is
            // "/media/42/comments.cn.json?pageSize=10&pageNumber=1&session=<token>".
            buffer.append("/media").append("/").append(id)
                    .append("/comments").append(".cn.json");
            buffer.append("?pageSize=").append(pageSize)
                    .append("&pageNumber=").append(pageNumber);
            Profile user = DouDouYouApp
                    .getInstance().getCurrentProfile();
            if (user != null
                    && !"".equals(user.getSessionToken())) {
                buffer.append("&session=")
                        .append(user.getSessionToken());// current user's session.
            } else {
                // anonymity device.
                String sAnonymityToken = DouDouYouApp
                        .getInstance().getAnonymitySessionToken();
                if (sAnonymityToken != null
                        && !"".equals(sAnonymityToken)) {
                    buffer.append("&anonymitySession=").append(sAnonymityToken);
                }
            }

            String content = this.doHttpGetDaoRequest(buffer.toString());
            if (content != null && !"".equals(content)) {
                JSONObject reponse = new JSONObject(content);
                if (reponse != null) {
                    // No key renaming happens in this method, so the raw "@count" key is read. If
                    // it is missing, getInt throws and the method returns null.
                    int iTotalCount = reponse.getInt("@count");

                    // opt gives null when there is no "comment" key; that matches neither branch
                    // and leaves the result null.
                    Object child = reponse.opt("comment");
                    if (child instanceof JSONObject) {
                        Comment comment = (new Gson()).fromJson(
                                child.toString(), Comment.class);
                        comments = new Comments();
                        comments.addComment(comment);
                        comments.setCount(iTotalCount + "");
                    } else if (child instanceof JSONArray) {
                        comments = (new Gson()).fromJson(content,
                                Comments.class);
                        // In both branches the count comes from the parsed total as a string,
                        // replacing whatever Gson bound for it.
                        comments.setCount(iTotalCount + "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return comments;
    }

    /**
     * delete image.
     * 
     * @param parentActivity
     *            currently Activity.
     * @param mediaIds
     *            the ids will be delete.
     * @param session
     *            the user's session.
     */
    public void deleteImage(AbstractCommonActivity parentActivity,
            String mediaIds, String session) {
        IRequestHttpInterface request = new RequestHttp(
                new CommonHandler(parentActivity));

        StringBuffer buffer = new StringBuffer("/media");
        // mediaIds is appended as given, without URL encoding, for example
        // "/media.cn.json?session=s&ids=<ids>".
        buffer.append(".cn.json").append("?session=")
                .append(session).append("&ids=").append(mediaIds);

        request.delete(buffer.toString());
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());
    }

    /**
     * delete comment.
     * 
     * @param parentActivity
     *            currently Activity.
     * @param commentId
     *            the id will be deleted.
     * @param session
     *            the user's session.
     */
    public void deleteComment(AbstractCommonActivity parentActivity,
            String commentId, String session) {
        IRequestHttpInterface request = new RequestHttp(
                new CommonHandler(parentActivity));

        StringBuffer buffer = new StringBuffer("/comments");
        // With commentId "7" the path is "/comments/7.cn.json?session=s", the same resource the
        // synchronous overload below deletes.
        buffer.append("/").append(commentId).append(".cn.json")
                .append("?session=").append(session);

        request.delete(buffer.toString());
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());
    }

    /**
     * Deletes a comment and waits for the answer; true when the server answered with a body.
     */
    public Boolean deleteComment(String commentId, String session) {
        try {
            // Unlike the relative paths elsewhere, this prefixes the app's server URL itself. It
            // returns true for a non-null result from doHttpDeleteRequest, and false when that
            // result is null or the call throws.
            return doHttpDeleteRequest(DouDouYouApp.getInstance().getServerUrl() + "/comments/" + commentId
                    + ".cn.json?session=" + session) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts connectObj's JSON text as the body to "/media/{id}/share.cn.json?session=…", sent like
     * the other write methods. connectObj must not be null, since toString is called on it.
     */
    public void shareMedium(AbstractCommonActivity parentActivity, long id,
            JSONObject connectObj, String session) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/media").append('/').append(id)
                .append("/share");
        buffer.append(".cn.json").append("?session=")
                .append(session);
        IRequestHttpInterface request = new RequestHttp(
                new CommonHandler(parentActivity));

        request.post(buffer.toString(), connectObj.toString());
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());

    }

    /**
     * Get url to share a medium.
     * 
     * @param id
     *            medium's Id.
     * @return {@link String}: short url if present, otherwise long url.
     */
    public String getMediumUrl(long id) {
        // The empty default is returned when the call throws, and also when the response has
        // neither URL key.
        String shortUrl = "";
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("/media").append("/").append(id)
                    .append("/url").append(".cn.json");

            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            if (profile != null
                    && !"".equals(profile.getSessionToken())) {
                buffer.append("?session=").append(profile.getSessionToken());
            } else {
                String sAnonymityToken = DouDouYouApp
                        .getInstance().getAnonymitySessionToken();
                if (sAnonymityToken != null
                        && !"".equals(sAnonymityToken)) {
                    buffer.append("?anonymitySession=").append(sAnonymityToken);
                }
            }

            String content = this.doHttpGetDaoRequest(buffer.toString());
            // An empty or null body returns "" right away, before any JSON parsing.
            if (content == null || content.equals("")) {
                return "";
            }

            JSONObject jsonObj = new JSONObject(content);
            if (jsonObj != null) {
                // shortUrl takes precedence when both keys are present; longUrl is only the
                // fallback.
                if (jsonObj.has("shortUrl")) {
                    return jsonObj.getString("shortUrl");
                } else if (jsonObj.has("longUrl")) {
                    return jsonObj.getString("longUrl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortUrl;
    }

    public void postShareThirdpart(AbstractCommonActivity parentActivity,
            String sharePointName, JSONObject jsonObj, String session) {
        StringBuffer sb = new StringBuffer();
        // sharePointName is joined directly after "share" with no separator; for example "/a"
        // gives "/systems/thirdpartUsers/share/a.cn.json?session=s". jsonObj is sent as the POST
        // body.
        sb.append("/systems/thirdpartUsers/share")
                .append(sharePointName);
        sb.append(".cn.json").append("?session=").append(session);

        IRequestHttpInterface request = new RequestHttp(
                new CommonHandler(parentActivity));
        request.post(sb.toString(), jsonObj.toString());
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());
    }

    /**
     * add user focus on doudouyou.
     * @param parentActivity
     *            currently Activity.
     * @param toWhere
     *            the string with the third part.
     * @param session
     *            the user's session.
     */
    public void postFocusDDY(AbstractCommonActivity parentActivity,
            String toWhere, String session) {
        StringBuffer sb = new StringBuffer();
        // toWhere is joined straight after "/systems/thirdpartUsers" with no separator, and the
        // POST carries an empty body.
        sb.append("/systems/thirdpartUsers").append(toWhere);
        sb.append(".cn.json").append("?session=").append(session);

        IRequestHttpInterface request = new RequestHttp(
                new CommonHandler(parentActivity));
        request.post(sb.toString(), "");
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());
    }

    /**
     * Posts an empty body to "/media/{id}/favorer.cn.json", the same favorer resource that
     * getMediumFavorers reads.
     */
    public void likeMedium(AbstractCommonActivity parentActivity, long mediumId,
            String session) {
        StringBuffer sb = new StringBuffer();
        sb.append("/media").append("/").append(mediumId)
                .append("/favorer");
        sb.append(".cn.json").append("?session=").append(session);

        IRequestHttpInterface request = new RequestHttp(
                new CommonHandler(parentActivity));
        request.post(sb.toString(), "");
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());
    }

    /**
     * get users which like this medium.
     * 
     * @param mediumId
     *            medium's Id.
     * @param pageNumber
     *            page index to query.
     * @param pageSize
     *            page size to query.
     * @param select
     *            extra query parameters appended to the request.
     * @return {@link Users}: the users, or null if none.
     */
    public Users getMediumFavorers(long mediumId, int pageNumber, int pageSize,
            String select) {
        Users users = null;
        try {
            StringBuffer buffer = new StringBuffer("/media");
            buffer.append("/").append(mediumId).append("/favorer")
                    .append(".cn.json");
            // select is appended as given right after the page number, so a non-empty value has to
            // begin with '&'. A null select appends the text "null".
            buffer.append("?pageSize=").append(pageSize)
                    .append("&pageNumber=").append(pageNumber).append(select);

            Profile userSession = DouDouYouApp.getInstance().getCurrentProfile();
            if (userSession != null
                    && !"".equals(userSession.getSessionToken())) {
                buffer.append("&session=")
                        .append(userSession.getSessionToken());// current user's session.
            } else {
                // anonymity device.
                String sAnonymityToken = DouDouYouApp
                        .getInstance().getAnonymitySessionToken();
                if (sAnonymityToken != null
                         && !"".equals(sAnonymityToken)) {
                    buffer.append("&anonymitySession=").append(sAnonymityToken);
                }
            }
            String content = this.doHttpGetDaoRequest(buffer.toString());

            if (content == null) {
                return null;
            } else {
                if (content.equals("")) {
                    return null;
                }
                // Every quoted key starting with '@' loses the '@'; for example "@count" becomes
                // "count", which is why the count is read below without the prefix.
                content = content.replace("\"@", "\"");
                
                JSONObject reponse = new JSONObject(content);
                if (reponse != null) {
                    int iTotalCount = reponse.getInt("count");

                    // number of users remaining from this page on
                    if (pageNumber > 0) {
                        // Turns the total into the number of users left from this page on. With
                        // count 25, pageSize 10 and pageNumber 3 this is 25 - 2*10 = 5; a
                        // pageNumber of 0 or less keeps the full total.
                        iTotalCount = iTotalCount - (pageNumber - 1) * pageSize;
                    }

                    // A remainder of zero or less returns null. Exactly one means "user" holds a
                    // single object, which is wrapped by hand and given that remainder as its
                    // total. Anything larger is mapped by Gson from the whole response.
                    if (iTotalCount > 0) {
                        if (iTotalCount == 1) {
                            User popularUser = (new Gson()).fromJson(
                                    reponse.get("user").toString(), User.class);
                            List<User> listPopularUser = new ArrayList<User>();
                            listPopularUser.add(popularUser);
                            users = new Users();
                            users.setUsers(listPopularUser);
                            users.setTotalCount(iTotalCount);
                        } else {
                            users = (new Gson()).fromJson(content, Users.class);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even one after part of the parsing, makes the method return null.
            users = null;
        }
        return users;
    }
}
