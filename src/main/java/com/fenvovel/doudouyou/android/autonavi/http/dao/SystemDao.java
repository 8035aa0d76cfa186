/*
 * Sends system-level requests: phone auth codes, version checks, invite counts, sensitive-word
 * lists, client error reports, upload tokens and share-url generation. Reads go through the
 * inherited doHttpGetDaoRequest and wait for the body. Each read adds the current profile's
 * session token when it is non-empty, and some reads add the anonymous device token otherwise.
 * Writes set a POST on a RequestHttp and pass its request interface to a new
 * HttpConnectionRunnable. Responses with '@'-prefixed keys have the '@' stripped before use, and
 * exceptions are printed and turned into a default return value.
 */
package com.fenvovel.doudouyou.android.autonavi.http.dao;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SensitiveWord;
import com.fenvovel.doudouyou.android.autonavi.utility.SensitiveWords;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SystemDao extends Dao {
    public SystemDao() {
        super(SystemDao.class.getSimpleName());
    }

    /**
     * request phone number's active code
     * 
     * @param phoneStr
     *            the number
     * @return true unless the server answered with status 400
     */
    public boolean getPhoneActiveCode(AbstractCommonActivity parentActivity,
            String phoneStr, boolean bIsRegister) {

        boolean bRet = false;

        try {
            StringBuffer buffer = new StringBuffer("/accounts/authcode");
            // The number is URL-encoded in the gb2312 charset, and bIsRegister becomes 1 or 0,
            // giving "/accounts/authcode.cn.json?mobile=<encoded>&isRegister=1" when registering.
            buffer.append(".cn.json").append("?mobile=")
                    .append(URLEncoder.encode(phoneStr, "gb2312"))
                    .append("&isRegister=").append(bIsRegister ? 1 : 0);

            // anonymity device.
            String sAnonymityToken = DouDouYouApp
                    .getInstance().getAnonymitySessionToken();
            // This call sends only the anonymous token, never the profile session.
            if (sAnonymityToken != null
                    && !"".equals(sAnonymityToken)) {
                buffer.append("&anonymitySession=").append(sAnonymityToken);
            }

            this.doHttpGetDaoRequest(buffer.toString());
            // The body is ignored; the result rests only on the inherited mHttpStatus read right
            // after the request. Any status other than 400 counts as success, while an exception
            // (such as an unsupported encoding) keeps false.
            if (mHttpStatus != 400) {
                bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Checking new version
     * 
     * @param version
     *            current version
     * @return the server's answer, or null
     */
    public String checkNeedVersionUpdate(String version) {
        try {
            StringBuffer buffer = new StringBuffer("/systems");
            buffer.append("/version").append(".cn.json");

            Profile user = DouDouYouApp
                    .getInstance().getCurrentProfile();
            if (user != null
                    && !"".equals(user.getSessionToken())) {
                buffer.append("?session=")
                        .append(user.getSessionToken());// current user's session.
            } else {
                // anonymity device.
                String sAnonymityToken = DouDouYouApp
                        .getInstance().getAnonymitySessionToken();
                if (sAnonymityToken != null
                         && !"".equals(sAnonymityToken)) {
                    buffer.append("?anonymitySession=").append(sAnonymityToken);
                }
            }
            // Uses '?' for clientVersion when no token was added and '&' otherwise, so with no
            // session at all the path is "/systems/version.cn.json?clientVersion=<version>".
            buffer.append(buffer.indexOf("?") < 0 ? "?clientVersion=" : "&clientVersion=")
                    .append(version);
            String content = this.doHttpGetDaoRequest(buffer.toString());
            if (content == null || "".equals(content))
                return null;

            // Returns the raw body with '@' removed from quoted keys, leaving parsing to the
            // caller.
            return content.replace("\"@", "\"");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param parentActivity
     *            currently Activity.
     * @param type
     *            the invite to what third part.
     * @param inviteCount
     *            the number to invite.
     * @param session
     *            the user's session.
     */
    public void countInviteLog(AbstractCommonActivity parentActivity,
            int type, int inviteCount, String session) {
        StringBuffer buffer = new StringBuffer();

        // With type 1 and inviteCount 5 the path is
        // "/systems/thirdpartUsers/1/invite/5.cn.json?session=s", sent as a POST with an empty
        // body.
        buffer.append("/systems/thirdpartUsers").append("/").append(type)
                .append("/invite").append("/").append(inviteCount)
                .append(".cn.json").append("?session=")
                .append(session);

        IRequestHttpInterface request = new RequestHttp(new CommonHandler(
                parentActivity));

        request.post(buffer.toString(), "");
        new HttpConnectionRunnable(parentActivity,
                request.getRequestInterface());
    }

    /**
     * Fetches the sensitive-word list, attaching only a logged-in session; anonymous callers send
     * no token at all.
     */
    public SensitiveWords getSensitiveWords() {
        SensitiveWords sensitiveWords = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("/systems/sensitiveWords").append(
                    ".cn.json");
            Profile profile = DouDouYouApp
                    .getInstance().getCurrentProfile();
            if (profile != null
                    && !"".equals(profile.getSessionToken())) {
                buffer.append("?session=")
                        .append(profile.getSessionToken());// current user's session.
            }

            String content = this.doHttpGetDaoRequest(buffer.toString());
            if (content == null || "".equals(content))
                return sensitiveWords;

            content = content.replace("\"@", "\"");
            JSONObject entries = new JSONObject(content);
            if (entries != null) {
                // After the '@' stripping the count sits under "count"; if it is missing, getInt
                // throws and the method returns null.
                int iTotalCount = entries.getInt("count");

                // A count of 1 means "sensitiveWord" is a single object, which is wrapped by hand.
                // Any other count, zero included, is mapped by Gson from the whole response, and
                // the count is then set on the result.
                if (iTotalCount == 1) {
                    SensitiveWord sensitiveWord = (new Gson()).fromJson(entries
                            .get("sensitiveWord").toString(),
                            SensitiveWord.class);
                    List<SensitiveWord> listSensitiveWord = new ArrayList<SensitiveWord>();
                    listSensitiveWord.add(sensitiveWord);
                    sensitiveWords = new SensitiveWords();
                    sensitiveWords.setSensitiveWords(listSensitiveWord);
                } else {
                    sensitiveWords = (new Gson()).fromJson(content,
                            SensitiveWords.class);
                }
                sensitiveWords.setCount(iTotalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sensitiveWords;
    }

    public void uploadException(String strException, String session) {
        StringBuffer sb = new StringBuffer();
        sb.append("/systems/clientError2").append(".cn.json")
                .append("?session=").append(session);
        // Uses the app-wide error handler instead of an activity-bound CommonHandler and gives
        // HttpConnectionRunnable a null activity, so the exception text can be posted without any
        // activity.
        IRequestHttpInterface request = new RequestHttp(
                DouDouYouApp.getInstance()
                        .getErrorHandler());
        request.post(sb.toString(), strException);
        new HttpConnectionRunnable(null, request.getRequestInterface());
    }

    /**
     * Returns the "qnUptoken" value, or "" when the body is empty or missing or has no such key
     * (getString then throws). type goes into resourceType unencoded, and the session follows with
     * '&' because resourceType opens the query.
     */
    public String getQiniuUpToken(String type) {
        String token = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("/systems/qiniu/token")
                    .append(".cn.json").append("?resourceType=")
                    .append(type);
            Profile profile = DouDouYouApp
                    .getInstance().getCurrentProfile();
            if (profile != null
                    && !"".equals(profile.getSessionToken())) {
                sb.append("&session=")
                        .append(profile.getSessionToken());// current user's session.
            }

            String content = this.doHttpGetDaoRequest(sb.toString());
            if (content != null && !"".equals(content)) {
                JSONObject jsonObj = new JSONObject(content);
                token = jsonObj.getString("qnUptoken");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Request a share url for the user's activity.
     * 
     * @param userId
     *            the user's Id.
     */
    public void generateUniqueShareUrl(AbstractCommonActivity parentActivity,
            long userId, String session) {
        StringBuffer sb = new StringBuffer();
        // With userId 5 the path is "/users/5/shareActivity.cn.json?session=s". The handler is
        // bound to parentActivity, while the runnable is given null for its activity.
        sb.append("/users").append("/").append(userId)
                .append("/shareActivity").append(".cn.json")
                .append("?session=").append(session);
        IRequestHttpInterface request = new RequestHttp(new CommonHandler(
                parentActivity));
        request.post(sb.toString(), "");
        new HttpConnectionRunnable(null, request.getRequestInterface());
    }
}
