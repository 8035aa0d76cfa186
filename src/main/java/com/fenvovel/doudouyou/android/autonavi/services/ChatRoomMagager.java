/*
 * Joins one XMPP multi-user chat room over the Smack connection held by an AbstractConnectManager,
 * tracks who is present and sends group messages into it. Building an instance registers Smack
 * parsers and discovery features, creates a MultiUserChat for the room address, joins with the
 * user id as nickname and tells LuckCityActivity. Participant presences are queued and handled one
 * at a time, moving occupantCount and passing online or offline status to the IPresenceListener,
 * and the user's own departure triggers a rejoin. The last built instance and the room address are
 * static, shared by every instance, so leaving a room through any instance clears the address for
 * all of them.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IChatRoom;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IPresenceListener;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;

public class ChatRoomMagager implements IChatRoom {

	/**
	 * Last constructed manager, returned by getInstance and left by the four-argument constructor
	 * when a different room is requested.
	 */
	static ChatRoomMagager instance = null;

	private static String roomJid = "";
	private String domain = "";
	private String roomSuffix = "";

	/**
	 * Set in initChat from the current profile; used as the join nickname and compared with
	 * presence resources to spot the user's own departure.
	 */
	private long userId;
	private MultiUserChat multiUserChat = null;
	private PacketListener participantListener;

	private IPresenceListener presenceListener;
	private AbstractConnectManager connectManager;
	private String nickname = "";
	/**
	 * Reset to 0 by initChat, raised or lowered by one per handled presence, and reported to
	 * LuckCityActivity 3000 ms after a join.
	 */
	int occupantCount = 0;

	/**
	 * Presences waiting to be handled; access in processPresenceQueue is guarded by locking this
	 * list, and processing marks a presence in progress.
	 */
	List<Presence> presenceQueue = new ArrayList<Presence>();
	private boolean processing = false;

	/**
	 * Uses whatever room address the static roomJid already holds; when it is empty, initChat
	 * creates no chat and enterRoom returns at once.
	 */
	public ChatRoomMagager(AbstractConnectManager connectManager, String domain) {
		super();
		this.connectManager = connectManager;
		this.domain = domain;
		this.roomSuffix = "@" + domain;
		init();
	}

	public ChatRoomMagager(AbstractConnectManager connectManager,
			String domain, String raoomName, IPresenceListener presenceListener) {
		// A different active room is left through the previous instance before this one takes
		// over. A room whose address equals the new room's address is treated as the same room and
		// is not left.
		if (!"".equals(roomJid) && !roomJid.equals(raoomName + "@" + domain)) {
			if (instance != null) {
				instance.leaveRoom();
			}
		}
		// The room address is stored before initChat, because initChat and enterRoom read the
		// static roomJid rather than a parameter.
		this.connectManager = connectManager;
		this.domain = domain;
		this.roomSuffix = "@" + domain;
		instance = this;
		registerProviders();
		registerFeatures();
		this.presenceListener = presenceListener;
		roomJid = raoomName + roomSuffix;
		initChat();
		enterRoom();
		// Reached even when enterRoom caught an XMPPException, since that method returns normally;
		// 1 marks a first join, while rejoinRoom passes 0.
		if (LuckCityActivity.getInstance() != null) {
			LuckCityActivity.getInstance().onRoomJoined(1);
		}
	}

	private String parseResource(String jid) {
		if ("".equals(jid) || jid == null) {
			return "";
		}
		int i = jid.indexOf("/");
		return jid.substring(i + 1);
	}

	public static IChatRoom getInstance() {
		return instance;
	}

	/**
	 * Same setup order as the four-argument constructor, but keeps the existing room address and
	 * leaves presenceListener null.
	 */
	private void init() {
		instance = this;
		registerProviders();
		registerFeatures();
		initChat();
		enterRoom();
		if (LuckCityActivity.getInstance() != null) {
			LuckCityActivity.getInstance().onRoomJoined(1);
		}
	}

	/**
	 * Resets the per-room counters and queue before a new MultiUserChat replaces the old one; any
	 * exception in these steps is printed and swallowed.
	 */
	private void initChat() {
		try {
			if (!"".equals(roomJid)) {
				occupantCount = 0;
				nickname = "";
				processing = false;
				presenceQueue.clear();
				userId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
				multiUserChat = new org.jivesoftware.smackx.muc.MultiUserChat(
						connectManager.getConnection(), roomJid);

				// These callbacks only log role changes that concern this user.
				multiUserChat
						.addUserStatusListener(new DefaultUserStatusListener() {

							@Override
							public void adminGranted() {
								super.adminGranted();
								Log.i("TEST", "你被赋予了管理员权限");
							}

							@Override
							public void adminRevoked() {
								super.adminRevoked();
								Log.i("TEST", "你被解除了管理员权限");
							}

							@Override
							public void membershipGranted() {
								super.membershipGranted();
								Log.i("TEST", "你被赋予了Member权限");
							}

							@Override
							public void membershipRevoked() {
								super.membershipRevoked();
								Log.i("TEST", "你被解除了Member权限");
							}

							@Override
							public void voiceGranted() {
								super.voiceGranted();
								Log.i("TEST", "你被批准发言\ufffd?");
							}

							@Override
							public void voiceRevoked() {
								super.voiceRevoked();
								Log.i("TEST", "你被禁言\ufffd?");
							}
						});

				// These callbacks only log role changes of other occupants.
				multiUserChat
						.addParticipantStatusListener(new DefaultParticipantStatusListener() {

							@Override
							public void adminGranted(String participant) {
								super.adminGranted(participant + "被赋予了管理员权");
								Log.i("TEST", participant + "被赋予了管理员权\ufffd?" );

							}

							@Override
							public void adminRevoked(String participant) {
								super.adminRevoked(participant + "被解除了管理员权");
								Log.i("TEST", participant + "被解除了管理员权\ufffd?");
							}

							@Override
							public void membershipRevoked(String participant) {
								super.membershipRevoked(participant + "被赋予了Member权限");

								Log.i("TEST", participant + "被赋予了Member权限!" );

							}

							@Override
							public void voiceGranted(String participant) {
								super.voiceGranted(participant);
								System.out.println(participant + "被批准发言\ufffd?" );


								Log.i("TEST", participant + "被批准发言\ufffd?" );
							}

							@Override
							public void voiceRevoked(String participant) {
								super.voiceRevoked(participant);
								System.out.println(participant + "被禁言\ufffd?" );


								Log.i("TEST", participant + "被禁言\ufffd?" );
							}
						});

				// Must follow the MultiUserChat creation, since registerParticipantListener
				// attaches to that object.
				registerParticipantListener();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The finally block clears the flag and calls itself again, so items are drained in arrival
	 * order, one nested call per queued presence.
	 */
	final void processPresenceQueue() {
		synchronized (presenceQueue) {
			// one presence at a time; the next one is taken once the current one is done
			if (processing || presenceQueue.size() == 0) {
				return;
			}
			processing = true;
			try {
				Presence presence = presenceQueue.remove(0);
				// Error presences are dropped without touching the count; the finally block still
				// moves on to the next item.
				if (presence.getError() != null) {
					return;
				}
				String room = parseResource(presence.getFrom());
				// The muc#user extension carries the status code; status stays "" when the
				// extension or its status is absent, and MUCUser parsing relies on
				// registerProviders.
				MUCUser mucUser = (MUCUser) presence.getExtension("x",
						"http://jabber.org/protocol/muc#user");
				String status = "";
				if (mucUser != null) {
					if (mucUser.getStatus() != null) {
						status = mucUser.getStatus().getCode();
					}
				}
				// 303 is a nickname change, not a real departure
				if (presence.getType() == Presence.Type.unavailable
							&& !"303".equals(status) ) {
					occupantCount--;
					if (presenceListener != null) {
						presenceListener
								.statusChange(room, ConstantUtil.PersenceStatus.offline);
					}
					// With userId 42 a presence from ".../42" matches, and rejoinRoom joins again
					// only if the chat reports it is no longer joined.
					if (String.valueOf(userId).equals(room)) {
						rejoinRoom();
					}
				} else {
					// Every presence not taken as a departure raises the count by one and is
					// reported online.
					occupantCount++;
					if (presenceListener != null) {
						presenceListener.statusChange(room,
								ConstantUtil.PersenceStatus.online);
					}
				}
			} finally {
				processing = false;
				processPresenceQueue();
			}
		}
	}

	@Override
	public void leaveRoom() {
		try {
			this.presenceListener = null;
			if (multiUserChat != null) {
				// Clearing the static address also makes rejoinRoom and enterRoom no-ops for every
				// other instance.
				roomJid = "";
				if (participantListener != null) {
					multiUserChat.removeParticipantListener(participantListener);
					participantListener = null;
				}
				multiUserChat.leave();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendMessage(GroupMessage obj) {
		try {
			if (!connectManager.isConnected()) {
				connectManager.setReconnecting(true);
				connectManager.reconnect();
			} else {
				if (multiUserChat == null) {
					initChat();
				}
				if (multiUserChat != null) {
					org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
							roomSuffix, org.jivesoftware.smack.packet.Message.Type.groupchat);
					// Map entries become child values of a ddyEvent extension, and the body is set
					// only for a non-empty text.
					if (obj.getMessageType() == ConstantUtil.MessageType.letter
							.ordinal()) {
						if (obj.getMap() != null) {
							DefaultPacketExtension dPacket = new DefaultPacketExtension(
									"ddyEvent", "jabber:client");
							Iterator<Map.Entry<String, String>> iterator = obj
									.getMap().entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry<String, String> entry = iterator.next();
								dPacket.setValue(
										String.valueOf(entry.getKey()),
										String.valueOf(entry.getValue()));
							}
							msg.addExtension(dPacket);
						}
						String str = obj.getMessage();
						if (str != null && !"".equals(str)) {
							msg.setBody(str);
						}
					} else if (obj.getMessageType() == ConstantUtil.MessageType.audio
							.ordinal()
							|| obj.getMessageType() == ConstantUtil.MessageType.video
									.ordinal()) {
						// Audio and video send a short localized label as body, while the tsmedia
						// extension carries the url from messageRemark, the type name and the
						// duration.
						String text = (obj.getMessageType() == ConstantUtil.MessageType.audio
								.ordinal()) ? DouDouYouApp.getInstance().getString(
								R.string.aves_audio_short) : DouDouYouApp.getInstance()
								.getString(R.string.aves_video_short);
						msg.setBody(text);
						DefaultPacketExtension dPacket = new DefaultPacketExtension(
								"tsmedia", "");
						dPacket.setValue("url", obj.getMessageRemark());
						dPacket.setValue(
								"type",
								obj.getMessageType() == ConstantUtil.MessageType.audio
										.ordinal() ? ConstantUtil.MessageType.audio
										.name()
										: ConstantUtil.MessageType.video.name());
						dPacket.setValue("duration", "" + obj.getDuration());
						// imgurl is added only when the image address is not the empty string.
						if (!"".equals(obj.getImgUrl())) {
							dPacket.setValue("imgurl", "" + obj.getImgUrl());
						}
						msg.addExtension(dPacket);
					} else if (obj.getMessageType() == ConstantUtil.MessageType.discuss
							.ordinal()) {
						String str = obj.getMessage();
						if (str != null && !"".equals(str)) {
							msg.setBody(str);
						}
						DefaultPacketExtension dPacket = new DefaultPacketExtension(
								"tsmedia", "");
						dPacket.setValue("url", obj.getMessageRemark());
						dPacket.setValue("type",
								ConstantUtil.MessageType.discuss.name());
						dPacket.setValue("nickname", obj.getNickName());
						dPacket.setValue("vip", String.valueOf(obj.getVip()));
						msg.addExtension(dPacket);
					}

					// The loveFate extension is added to any message type whose loveFateId is not
					// 0.
					if (obj.getLoveFateId() != 0) {
						DefaultPacketExtension dPacket = new DefaultPacketExtension(
								"loveFate", "jabber:client");
						dPacket.setValue("loveFateId", ""
								+ obj.getLoveFateId());

						dPacket.setValue("roundId", "" + obj.getRoundId());
						msg.addExtension(dPacket);
					}

					// Replaces the recipient set in the Message constructor with the full room
					// address.
					msg.setTo(roomJid);
					multiUserChat.sendMessage(msg);

				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IllegalStateException illegalStateException) {
			illegalStateException.printStackTrace();
		}
	}

	/**
	 * Asks the room for its disco items and joins the resource of each entity id, so items
	 * ".../12" and ".../34" give "12 34"; on an exception the names gathered so far are returned.
	 */
	@Override
	public String getOccupantNames() {
		String result = "";
		try {
			ServiceDiscoveryManager serviceDiscoveryManager = ServiceDiscoveryManager
					.getInstanceFor(connectManager.getConnection());
			DiscoverItems items = serviceDiscoveryManager
					.discoverItems(roomJid);
			Iterator<DiscoverItems.Item> iterator = items.getItems();
			int count = 0;
			while (iterator.hasNext()) {
				DiscoverItems.Item itm = iterator.next();
				String name = itm.getEntityID();
				if (!"".equals(name) && name != null) {
					result += " " + parseResource(name);
					count++;
				}
			}
			Log.i("ROOM", "RoomOccupants count= " + count + " " + result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.trim();
	}

	/**
	 * Replaces any earlier listener so the chat holds only one; each incoming presence is queued
	 * and the queue drained at once.
	 */
	public void registerParticipantListener() {
		if (participantListener != null) {
			multiUserChat.removeParticipantListener(participantListener);
			participantListener = null;
		}
		participantListener = new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof Presence) {
					presenceQueue.add((Presence) packet);
					processPresenceQueue();
				}
			}
		};
		multiUserChat.addParticipantListener(participantListener);
	}

	/**
	 * Registers parsers on the global ProviderManager; without the muc#user entry, getExtension in
	 * processPresenceQueue would not yield a MUCUser.
	 */
	public void registerProviders() {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());
		pm.addIQProvider("command", "http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
				new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
				new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
				new MUCOwnerProvider());
	}

	/**
	 * Sets the static discovery identity, reuses or creates the connection's
	 * ServiceDiscoveryManager, and lists the namespaces it answers to disco#info queries.
	 */
	public void registerFeatures() {
		ServiceDiscoveryManager.setIdentityName("Android_IM");
		ServiceDiscoveryManager.setIdentityType("phone");
		ServiceDiscoveryManager sm = ServiceDiscoveryManager
				.getInstanceFor(connectManager.getConnection());
		if (sm == null) {
			sm = new ServiceDiscoveryManager(connectManager.getConnection());
		}
		sm.addFeature("http://jabber.org/protocol/disco#info");
		sm.addFeature("http://jabber.org/protocol/caps");
		sm.addFeature("urn:xmpp:avatar:metadata");
		sm.addFeature("urn:xmpp:avatar:metadata+notify");
		sm.addFeature("urn:xmpp:avatar:data");
		sm.addFeature("http://jabber.org/protocol/nick");
		sm.addFeature("http://jabber.org/protocol/nick+notify");
		sm.addFeature("http://jabber.org/protocol/xhtml-im");
		sm.addFeature("http://jabber.org/protocol/muc");
		sm.addFeature("http://jabber.org/protocol/commands");
		sm.addFeature("http://jabber.org/protocol/si/profile/file-transfer");
		sm.addFeature("http://jabber.org/protocol/si");
		sm.addFeature("http://jabber.org/protocol/bytestreams");
		sm.addFeature("http://jabber.org/protocol/ibb");
		sm.addFeature("http://jabber.org/protocol/feature-neg");
		sm.addFeature("jabber:iq:privacy");
		sm.addFeature("http://jabber.org/protocol/pubsub");
		sm.addFeature("http://jabber.org/protocol/pubsub#event");
	}

	/**
	 * Requires both a chat and a room address, so it does nothing after leaveRoom.
	 */
	public void rejoinRoom() {
		if (multiUserChat != null && !"".equals(roomJid)) {
			Log.i("TEST", "join in room again!");
			enterRoom();
			if (LuckCityActivity.getInstance() != null) {
				LuckCityActivity.getInstance().onRoomJoined(0);
			}
		}
	}

	/**
	 * Joins only when the chat is not already joined, using userId as nickname and Smack's packet
	 * reply timeout.
	 */
	public void enterRoom() {
		try {
			if (multiUserChat != null && !"".equals(roomJid)) {
				if (!multiUserChat.isJoined()) {
					DiscussionHistory discussionHistory = new DiscussionHistory();
					// Zero history stanzas asks the room to replay no past messages on each join
					// or rejoin.
					discussionHistory.setMaxStanzas(0);
					multiUserChat.join(userId + "", null,
							discussionHistory, SmackConfiguration.getPacketReplyTimeout());
					Log.i("TEST", "join in char room!");

					// The Handler is bound to the main Looper, so enterRoom may run on any
					// thread. The 3000 ms delay lets join presences update
					// occupantCount before it is reported.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							if (LuckCityActivity.getInstance() != null) {
								LuckCityActivity.getInstance().updateOccupantCount(occupantCount);
							}
						}
					}, 3000);
				}
			}
		} catch (XMPPException ex) {
			ex.printStackTrace();
		}
	}

}
