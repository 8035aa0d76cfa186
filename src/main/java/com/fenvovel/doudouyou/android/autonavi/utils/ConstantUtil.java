package com.fenvovel.doudouyou.android.autonavi.utils;

import android.os.Environment;

import com.fenvovel.doudouyou.android.autonavi.R;

/**
 * Shared constants. The enums are stored and sent by ordinal() (chat database, settings on the
 * server, XMPP contentType) or by name() (XMPP media type), so their order and names must not
 * change.
 */
public class ConstantUtil {

	/** true while the app is in the background (set by the activities on pause/resume). */
	public static boolean IS_BACKGROUND = false;

	/** VIP mark after a nickname; Utils.StringToCharSequence turns "(mark<id>)" into the icon. */
	public static final String VIP_FLAG = "(mark" + R.drawable.vip_flag + ")";

	/** Location mark in front of the distance of a nearby-group separator. */
	public static final String GROUP_LOCATION_FLAG = "(mark" + R.drawable.v468_icon_loction + ")";

	/** Folder of recorded videos, with a trailing slash. */
	public static final String DDYDIR_CACHE_VIDEO = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/video/";

	/** Chat message kind (messagetype column). text is 0, the column default of old rows. */
	public enum MessageType {
		text, photo, audio, video, letter, discuss, text_at, group_invite, luck_invite, memberJoin
	}

	/** XMPP contentType of a group message. */
	public enum MessageContentType {
		contentTextAt
	}

	/** usertype column: a one-to-one chat or a group chat. */
	public enum CHAT_MESSAGE_USER_TYPE {
		USER, GROUP
	}

	/** userRelation: 0 none, 1 I follow, 2 follows me, 3 both, 4 I block, 5 blocks me, 6 both. */
	public enum Relation {
		All, Follow, Followed, EachOtherFollow, Block, Blocked, EachOtherBlock
	}

	/**
	 * Who may see: settings footprint, atMe and encounter. Footprint 1 shows only to mutual
	 * followers and 4 to followers (UserProfileView), 2 to nobody (MeActivity); 3 is not offered.
	 */
	public enum RightSettings {
		ALL, FRIEND, NONE, RESERVED, FOLLOW
	}

	/** settings alertMode: 0 sound, 1 vibrate, 2 silent (DouDouYouApp). */
	public enum SceneMode {
		RING, VIBRATE, MUTE
	}

	/** settings trafficControl. */
	public enum TrafficMode {
		AUTO, HIGHER, LOW
	}

	/** group memberType; -1 is no member and 3 has left. */
	public enum GROUP_MEMEBER_TYPE {
		OWNER, NORMAL
	}

	public enum PersenceStatus {
		online, offline
	}

	public enum FlagSize {
		large, middle
	}

	/** Upload kinds that choose the cloud folder. */
	public enum AudioType {
		none, introduce, chat, stage
	}

	public enum ImageType {
		none, info, share, chat, stage
	}
}
