/*
 * Key-value settings store. The constants are the string keys that callers pass to setKeyAndValue
 * and getDataByKey. They cover unread counters, account and login fields, OAuth tokens and
 * one-time prompt flags. They also cover share and invite times, cached server data, and mute and
 * alert settings. Values go in and come out as strings, so callers convert numbers, dates and
 * flags themselves. setKeyAndValue reports success as a boolean.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IDataStoreManager {
	/**
	 * Counter keys for gifts, chat messages, mentions and visitors.
	 */
	public final static String GIFT_COUNT = "gift_count";
	public final static String CHAT_MSG_COUNT = "chat_msg_count";
	public final static String AT_ME_COUNT = "at_me_count";
	public final static String VISITER_COUNT = "visiter_count";
	
	/**
	 * Account and login keys; despite the _COLUMN suffix, each value is only the key string used
	 * for lookup.
	 */
	public final static String USER_ID_COLUMN = "user_id";
	public final static String NICKNAME_COLUMN = "nickname";
	public final static String EMAIL_COLUMN = "email";
	public final static String PASSWORD_COLUMN = "password";
	public final static String UPGRADE_DATE_COLUMN = "upgrade_date";
	public final static String UPGRADE_VERSION_COLUMN = "version";
	public final static String UPGRADE_STATE_COLUMN = "upgrade";
	public final static String REMEMBER_ME_COLUMN = "remember_me";
	public final static String NEW_GIFT_TIME = "new_gift_time";
	public final static String NEW_PROP_TIME = "new_prop_time";
	public final static String USER_NAME_COLUMN = "user_name";
	public final static String LOGIN_COUNT_COLUMN = "login_count";
	public final static String LOGIN_STATE_COLUMN = "login_state";
	public final static String CURRENT_VERSION = "current_version";
	public final static String SERVER_URL = "server_url";
	
	/**
	 * OAuth keys; the token expiry is stored as a string like every other value.
	 */
	public final static String OAUTH_ACCOUNT_COLUMN="oauth_account";
	public final static String OAUTH_TOKEN_EXPIRE_COLUMN="oauth_token_expire";
	public final static String OAUTH_ACCESS_TOKEN_COLUMN="oauth_access_token";
	public final static String OAUTH_REFRESH_ACCESS_TOKEN_COLUMN="oauth_refresh_access_token";
	public final static String OAUTH_ACCESS_TOKEN_SECRET_COLUMN="oauth_access_token_secret";
	
	/**
	 * Saved values are found by these exact strings, including the spelling prmpt, so changing a
	 * string loses values already stored under it.
	 */
	public final static String FIRST_FAVOR_PROMPT="first_favor_prmpt";

	public final static String FLAG_LONG_PRESS_TO_SPEAK="flag_long_press_to_speak";
	
	public final static String FRIEND_IMPRESSION_PROMPT="friend_impression_prmpt";
	
	public final static String SEND_FRIENDS_IMPRESSION="send_friends_impression";
	
	public final static String GET_LUCKFLAG_PROMPT="get_luckflag_prompt";
	
	/**
	 * Keys for cached calendar data and the last check-in time.
	 */
	public final static String CALENDAR_CACHE = "calendar_cache";
	
	public final static String CHECK_IN_TIME = "check_in_time";
	
	/**
	 * Keys for the last time the user shared to each platform.
	 */
	public final static String TIME_SHARE_TO_WEIXIN = "time_share_to_weixin";
	public final static String TIME_SHARE_TO_QQ = "time_share_to_qq";
	public final static String TIME_SHARE_TO_SINA = "time_share_to_sina";
	
	/**
	 * Keys for the last invite time, one per invite channel.
	 */
	public final static String TIME_INVITE_CONTACT = "time_invite_contact";
	public final static String TIME_INVITE_QQ = "time_invite_qq";
	public final static String TIME_INVITE_WEIXIN = "time_invite_weixin";
	public final static String TIME_INVITE_SINA = "time_invite_sina";
	
	public final static String APP_SHORTCUT = "app_shortcut";
	
	/**
	 * Keys for the state of the background service and the network.
	 */
	public final static String XMPP_IS_FORE_SERVICE = "xmpp_is_fore_service";
	public final static String FIRST_START_BACK_SERVICE = "first_start_back_service";
	public final static String NETWORK_STATE = "network_state";
	
	public final static String SHOW_INVITE_GROUP_DIALOG = "show_invite_group_dialog";
	public final static String NOTICE_INVITE_MSG_COUNT = "notice_invite_msg_count";
	public final static String MESSAGE_AT_ME = "message_at_me";
	public final static String NEW_MSG_NUM_ID = "new_msg_num_id";
	public final static String LOGIN_TYPE = "login_type";
	public final static String CUE_USER_TO_WATCH_LUCK_TIME = "cue_user_to_watch_luck_time";
	/**
	 * Keys for cached share URLs, banners and group info. Each cache has a companion key for its
	 * date, so callers can judge freshness themselves.
	 */
	public final static String SHARE_URL_CACHE = "share_url_cache";
	public final static String SHARE_URL_CACHE_DATE = "share_url_cache_date";
	public final static String BANNERS_CACHE = "banners_cache";
	public final static String BANNERS_CLOSE_DATE = "banners_close_date";
	public final static String BANNERS_CACHE_LOAD_DATE = "banners_cache_load_date";
	public final static String GROUP_INFO_CACHE = "group_info_cache";
	/**
	 * Notification keys: mute switch, alert mode, mute window start and end, and headphone use.
	 */
	public final static String MUTE_SETTING = "mute_setting";
	public final static String ALERT_MODE = "alert_mode";
	public final static String MUTE_BEGIN = "mute_begin";
	public final static String MUTE_END = "mute_end";
	public final static String SYSTEM_READ_MESSAGE = "system_read_msg";
	public final static String HEADPHONE_SETTING = "headphone_setting";
	public final static String KEY_DEVICEID = "key_deviceid";
	/**
	 * The key string is frist_login_time and must stay exactly as written to find existing values.
	 */
	public final static String FRIST_LOGIN_TIME = "frist_login_time";
	public final static String PUSH_CLIENT_ID = "push_client_id";

	public boolean setKeyAndValue(String key, String data);
	public String getDataByKey(String key);
	public boolean clearUserLoginInfo();
	public void close();
}
