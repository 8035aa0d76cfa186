/*
 * Interprets the outcome of a network request that arrives as a Handler Message, where msg.what
 * carries an HTTP status or a small custom code and msg.obj carries the body or a bitmap.
 * handleCommMessage records the status, turns error statuses into localized text, and for a 400
 * parses the JSON body and maps its error code through getErrorMsg. Any non-empty error text is
 * shown as a toast unless bExit is set. The method returns true only when the text ends up empty
 * and nothing threw. parentActivity must be set before a 408 or 400 message arrives, since those
 * paths read its strings.
 */
package com.fenvovel.doudouyou.android.autonavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.utility.Connect;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAbstractHandler extends Handler {
    public static final String HTTPOK = "OK";

    /**
     * Supplies most resource strings and, for code 2015, receives the showResponseInfo callback;
     * while it is null, a 408 or 400 message throws inside handleCommMessage and the call returns
     * false.
     */
    public AbstractCommonActivity parentActivity = null;

    public Context context = null;

    /**
     * When true the error toast is skipped, but handleCommMessage still returns false for the
     * error.
     */
    public boolean bExit = false;

    /**
     * Overwritten with msg.what at the start of every handleCommMessage call, so it always holds
     * the last status seen, even for failed or thrown calls.
     */
    protected int HTTPSTATUS = 3;

    /**
     * Set only when a 400 body parses; it is never reset, so it keeps the previous code after any
     * other outcome.
     */
    protected int ERRORCODE = -1;

    /**
     * After a call, "" means success, null means a failure to stay silent about, and any other
     * text is the toast that was shown.
     */
    protected String ERRORMSG = "";

    /**
     * Passed unchanged, with 202, to parentActivity.showResponseInfo when the server answers code
     * 2015.
     */
    protected String mId = "";
    
    /**
     * 处理返回消息
     */
    public boolean handleCommMessage(Message msg) {
        // handleCommMessage works like this: any exception inside the block, such as a null
        // parentActivity or a failed cast, is caught below and yields false with no toast.
        try {
            // Cleared first so error text from an earlier message cannot make this one look
            // failed.
            ERRORMSG = "";
            
            this.HTTPSTATUS =  msg.what;
            switch (msg.what) {
            case HttpStatus.SC_REQUEST_TIMEOUT:
                ERRORMSG = parentActivity
                        .getString(R.string.network_error_invite); // 网络错误！
                break;
            case HttpStatus.SC_BAD_GATEWAY:
                ERRORMSG = DouDouYouApp.getInstance().getString(R.string.network_bad_gateway);
                break;
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                ERRORMSG = DouDouYouApp.getInstance().getString(R.string.network_service_unavaiable);
                break;
            case HttpStatus.SC_BAD_REQUEST:
                // A null msg.obj throws NullPointerException here, which the outer catch swallows,
                // returning false.
                String strResult = (String)msg.obj;
                // Only a quote followed by "@" is rewritten, e.g. {"@error":{"@code":2000}}
                // becomes {"error":{"code":2000}}, so the keys "error" and "code" can be found.
                strResult = strResult.replace("\"@", "\"");   // 去掉返回键名前的"@"
                
                JSONObject error;
                try {
                    error = new JSONObject(strResult);
                    // If "error" exists but is not an object, this cast throws ClassCastException
                    // rather than JSONException, which skips the catch below and reaches the outer
                    // catch, returning false silently.
                    JSONObject job = (JSONObject) error.get("error");
                    ERRORCODE = job.getInt("code");
                    // getErrorMsg may return null, which makes this call return false without a
                    // toast, or "", which lets it return true.
                    ERRORMSG = getErrorMsg(msg, ERRORCODE);
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks "error" or "code", falls back to the
                    // generic bad-request text.
                    ERRORMSG = DouDouYouApp.getInstance().getString(R.string.network_bad_request);
                }
                break;
            case HttpStatus.SC_NOT_MODIFIED:
                ERRORMSG = DouDouYouApp.getInstance().getString(R.string.network_service_maintain);
                break;
            // A 200 leaves the text empty so the checks below pass. Any status not listed, such as
            // 4, behaves the same way.
            case HttpStatus.SC_OK:
                break;
            case 1: // 无法连接主机
                ERRORMSG = DouDouYouApp.getInstance().getString(R.string.network_error_setting);
                break;
            // 404 returns before the toast logic, so it fails without any message even when bExit
            // is false.
            case 404: // 文件不存在
                return false;
            }
            
            // Null comes only from getErrorMsg and marks a failure the user is not told about.
            if (ERRORMSG == null)
                return false;

            if (!"".equals(ERRORMSG)) {
                if (!bExit) {
                    Utils.showToast(DouDouYouApp.getInstance(), this.ERRORMSG, Toast.LENGTH_SHORT, -1);
                }
                return false;
            }
            
            // Reached only with an empty error text; a non-Bitmap obj throws here and the call
            // returns false.
            if (msg.what == 4) { // 图片响应
                this.imgResponse = (Bitmap) msg.obj;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Holds the last bitmap across calls and is not cleared by non-image messages, so it may be
     * stale or null.
     */
    private Bitmap imgResponse;
    
    /**
     * Returns whatever the most recent what == 4 message stored; there is no check that the
     * current response was an image.
     */
    public Bitmap getResponseBitmap() {
    	return this.imgResponse;
    }
    
    /**
     * 根据错误码返回错误信息
     * @return String
     */
    private String getErrorMsg(Message msg, int errCode) {
        // Returns localized text for a server error code. null suppresses the toast, "" counts as
        // success in handleCommMessage, and some cases also change app state before returning.
        String strErrorMsg = "";
        switch (errCode) {
        case 2000: // 已申请此约会
            // Most branches read strings through parentActivity, while the default branch uses the
            // application instance.
            strErrorMsg=parentActivity.getString(R.string.has_applied_this_event);
            break;
        case 2001: // 尚未申请此约会
            strErrorMsg=parentActivity.getString(R.string.has_not_applied_this_event);
            break;
        case 2002: // 尚未签到过此约会
            strErrorMsg=parentActivity.getString(R.string.has_not_checkin_this_event);
            break;
        case 2003: // 账号中邮箱已存在
            strErrorMsg = parentActivity.getString(R.string.account_email_exist);
            break;
        case 2004: // 账号中昵称已存在
            strErrorMsg = parentActivity.getString(R.string.account_nickname_exist);
            break;
        case 2005: // 账号中旧密码错误
            strErrorMsg = parentActivity.getString(R.string.account_oldpassword_invalid);
            break;
        case 2006: // 用户的session失效
            strErrorMsg = parentActivity.getString(R.string.session_authentication_failure);
            break;
        case 2007: // 在session中注册方式不为sina
            strErrorMsg = parentActivity.getString(R.string.session_logintype_error);
            break;
        case 2008: // 在session强转时无效的sina用户名
        // These four sina-related codes share one message and fall through to the same assignment.
        case 2009: // 与sina微博交互时提供无效的sina用户名或密码
        case 2032: // sina验证失败，账号错误
        case 2039: // sina凭证不足
            strErrorMsg = parentActivity.getString(R.string.session_sinaaccount_invalid);
            break;
        case 2010: // 约会权限次数不足
            strErrorMsg = parentActivity.getString(R.string.have_exceed_encounter_permission);
            break;
        case 2011: // 搜索约会时用户注册类型与约会类型不匹配
            strErrorMsg = parentActivity.getString(R.string.cannot_find_matched_encounter);
            break;
        case 2012: // 操作自身
            strErrorMsg = parentActivity.getString(R.string.cannot_make_friend_myself);
            break;
        case 2013: // 已申请相加
            strErrorMsg = parentActivity.getString(R.string.relationship_have_invited);
            break;
        case 2014: // 解除已解除的关系
        case 2016: // 删除已删除的约会聊天消息
            strErrorMsg = parentActivity.getString(R.string.relationship_have_removed);
            break;
        case 2015: // 只单方确定相加
        	strErrorMsg=parentActivity.getString(R.string.relationship_have_been_friend);
        	// Besides the text, this code triggers an immediate response callback on the activity
        	// with 202 and the current mId.
        	parentActivity.showResponseInfo(202,mId);
            break;
        case 2017: // 不允许收藏
            strErrorMsg = parentActivity.getString(R.string.cannot_favotite);
            break;
        case 2018: // 已收藏
            strErrorMsg = parentActivity.getString(R.string.has_favorited);
            break;
        case 2019: // 情绪描述为空约会申请
            strErrorMsg = parentActivity.getString(R.string.emotion_description_cannot_be_null);
            break;
        case 2020: // 约会申请时附加照片的情况下，照片不存在
            strErrorMsg = parentActivity.getString(R.string.photo_data_cannot_be_null);
            break;
        case 2021: // 二维码不存在
            strErrorMsg = parentActivity.getString(R.string.qr_not_found);
            break;
        case 2022: // AR反查时二维码格式错误
            strErrorMsg = parentActivity.getString(R.string.qr_format_error);
            break;
        case 2023: // 参加或使用时，二维码不匹配
            strErrorMsg = parentActivity.getString(R.string.ar_event_not_match);
            break;
        case 2024: // 扣信誉分，账号被锁定
            strErrorMsg = parentActivity.getString(R.string.account_locked);
            break;
        case 2025: // 邮箱验证完成，不能再次绑定操作
            strErrorMsg = parentActivity.getString(R.string.email_authentication_has_finished);
            break;
        case 2026: // 手机验证完成，不能再次绑定操作
            strErrorMsg = parentActivity.getString(R.string.phone_authentication_has_finished);
            break;
        case 2027: // 邮箱验证地址已被使用
            strErrorMsg = parentActivity.getString(R.string.authentication_email_has_used);
            break;
        case 2028: // 手机验证地址已被使用
            strErrorMsg = parentActivity.getString(R.string.authentication_phone_has_used);
            break;
        case 2030: // 参加人数已满
            strErrorMsg = parentActivity.getString(R.string.act_peaple_enough);
            break;
        case 2031: // 分享不允许
            strErrorMsg = parentActivity.getString(R.string.cannot_share);
            break;
        case 2036: // 账号互相屏蔽已存在，需先解除屏蔽
            strErrorMsg = parentActivity.getString(R.string.need_unblock);
            break;
        case 2040: // 屏蔽方，不允许做搜索等实际操作
            strErrorMsg = parentActivity.getString(R.string.be_blocked_cannot_do);
            break;
        case 2042: // 相同房间内的相同内容在限制的时间内
            strErrorMsg = parentActivity.getString(R.string.same_content_in_limit_time);
            break;
        case 2043: // 管理员帐号设置管理员需拒绝
        case 2045: // 管理员帐号审核需要拒绝
            strErrorMsg = parentActivity.getString(R.string.cannot_review_admin_account);
            break;
        case 2044: // 屏蔽管理员帐号被拒绝
            strErrorMsg = parentActivity.getString(R.string.cannot_block_admin_account);
            break;
        case 2046: // 已是OP
            strErrorMsg = parentActivity.getString(R.string.has_already_a_favorer);
            break;
        case 2047: // 绑定已失效
            // The stale sina binding on the current profile is cleared before the rebind message
            // is built. An exception thrown here propagates to handleCommMessage and becomes a
            // silent false.
            Connect connect = DouDouYouApp.getInstance().getCurrentProfile().getConnect();
            if (connect != null) {
                connect.setSinaAccount("");
                connect.setSinaToken(null);
            }
            strErrorMsg = parentActivity.getString(R.string.need_rebind);
            break;
        case 2048: // 相同用户不能绑定多个sina账号
            strErrorMsg = parentActivity.getString(R.string.cannot_bind_another_sina_account);
            break;
        case 2056: // 该用户已经审核过了
            strErrorMsg = parentActivity.getString(R.string.lovefate_applicant_already_verifed);
            break;
        case 2058: // 短信认证码无效
            strErrorMsg = parentActivity.getString(R.string.auth_code_invalid);
            break;
        case 2060: // 腾讯验证失败
            strErrorMsg = parentActivity.getString(R.string.qq_auth_not_complete);
            break;
        case 2061: // KEY失效
            strErrorMsg = parentActivity.getString(R.string.qq_need_rebind);
            break;
        case 2062: // 相同用户不能绑定多个对应的qq用户
            strErrorMsg = parentActivity.getString(R.string.cannot_bind_another_qq_acount);
            break;
        case 2063: // 包含敏感词
            strErrorMsg = parentActivity.getString(R.string.include_sensitive_word);
            break;
        case 2064: // 信誉分扣除不够
            strErrorMsg = parentActivity.getString(R.string.credit_score_not_enough);
            break;
        case 2065: // 邀请码无效
            strErrorMsg = parentActivity.getString(R.string.not_validate_invite_code);
            break;
        case 2067: // 积分已经被扣除
            strErrorMsg = parentActivity.getString(R.string.used_integral);
            break;
        case 2068: // 邀请码已被使用
            strErrorMsg = parentActivity.getString(R.string.used_invite_code);
            break;
        case 2069: // 须先解绑qq、sina
            strErrorMsg = parentActivity.getString(R.string.donot_bind_third);
            break;
        case 2076: // 情缘手记验证手机号等修改时提交的数据没有变化。
            strErrorMsg = parentActivity.getString(R.string.lovefate_auth_not_modified);
            break;
        case 2077: // 情缘手记阶段数据提交数据没变化
        	strErrorMsg = parentActivity.getString(R.string.lovefate_stage_applicant_not_modified);
        	break;
        case 2101: // 晋级申请已满
            strErrorMsg = parentActivity.getString(R.string.luck_apply_over);
            break;
        case 2102: // 已为某人晋级为嘉宾         
            strErrorMsg = parentActivity.getString(R.string.luck_has_went_up_stage);
            break;
        case 2103: // 该玩家不具有转运资格
            strErrorMsg = parentActivity.getString(R.string.have_not_luckflag);
            break;
        case 2105: // 已收到升级建议
            // Returning null makes handleCommMessage fail without showing a toast.
            return null;
        case 2106: // 参与次数超过上限
            // MessageFormat fills the resource pattern with the room event apply limit read from
            // system settings at the time of the error.
            strErrorMsg =MessageFormat.format(parentActivity.getString(R.string.apply_not_anymore),DouDouYouApp.getInstance().getSystemSettings().getRoomEventApplyLimit()) ;
            break;
        case 2107: // 发布次数过多
            strErrorMsg = parentActivity.getString(R.string.apply_guest_too_much_hint);
            break;
        case 2108: // 已经有还未结束的运气流程
            strErrorMsg = parentActivity.getString(R.string.luck_cannot_join_again);
            break;
        case 2111: // 已有主持人
            strErrorMsg = parentActivity.getString(R.string.luck_has_have_moderator);
            break;
        case 2113: // 已经是主持人
            strErrorMsg =parentActivity.getString(R.string.room_moderator_have_been);
            break;
        case 2114: // 达到上限
            strErrorMsg = parentActivity.getString(R.string.room_moderator_up_limit);
            break;
        case 2115: // 已经解散过
        case 2121: // 已经强制解散过
            strErrorMsg = parentActivity.getString(R.string.room_moderator_have_been_breakoff);
            break;
        case 2116: // 解散时不属于本房间所有者
            strErrorMsg = parentActivity.getString(R.string.room_moderator_not_owner);
            break;
        // Leaves the text as "", so a 400 carrying code 2117 makes handleCommMessage return true.
        case 2117: // 非OP操作置顶时
            break;
        case 2124: // 每天上限 
            strErrorMsg = parentActivity.getString(R.string.luck_city_prop_over_limited);
            break;
        case 2125: // 俱乐部已创建
            strErrorMsg = parentActivity.getString(R.string.group_has_created);
            break;
        case 2128: // 心情签到写入太快
            // Null here and for 2129 below makes the failure silent.
            strErrorMsg = null;
            break;
        case 2129: // 心情签到写入太长
            strErrorMsg = null;
        	break;
        case 2135: // 已经加入群
        	strErrorMsg = parentActivity.getString(R.string.alread_is_member);
        	break;
        case 2137: // 充值失败
        	strErrorMsg = parentActivity.getString(R.string.charge_value_fail_common);
        	break;
        // Codes not listed, such as 2029 or 2066, get the generic bad-request text from the
        // application instance, so this branch works even without parentActivity.
        default:
            strErrorMsg = DouDouYouApp.getInstance().getString(R.string.network_bad_request);
        }
        return strErrorMsg;
    }
}
