/*
 * Keeps the app in one multi-user chat room over a Smack XMPP connection. A constructor or
 * joinRoom points the shared static room JID at a room, init binds a MultiUserChat to it and
 * attaches status and presence listeners, and join enters it under the user's id as nickname.
 * Incoming presences are queued and handled one at a time: this keeps an online count, notifies
 * the IPresenceListener, and rejoins when the user's own presence goes unavailable. The two send
 * methods turn GroupMessage or ChatMessage objects into groupchat stanzas with custom extensions;
 * when the connection is not authenticated they ask the connection manager to reconnect instead.
 * The static _instance, mRoom and status listeners are shared by all instances, so getInstance
 * returns whichever instance was built last.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IChatRoom;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IPresenceListener;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.UserStatusListener;

/**
 * 聊天室操作类
 */
public class ChatRoomManager implements IChatRoom {

    /**
     * Presence listener on the current MultiUserChat; it is replaced on each addPensenceListener
     * call and removed on leave.
     */
    private PresenceListener mPacketListener;
    /**
     * Static, so an instance removes the listener that a previous instance registered before it
     * adds its own.
     */
    private static UserStatusListener mUserStatusListener;
    private static ParticipantStatusListener mParticipantStatusListener;
    private long mUserid;
    private AbstractConnectManager mXmppManager;
    private String mServerName = "", mDomain = "";
    /**
     * Set by both constructors, so it always refers to the most recently built manager.
     */
    static ChatRoomManager _instance;
    private MultiUserChat muc = null;
    private static String mRoom = "";
    /**
     * Goes up on each available presence and down on each unavailable one; init resets it to 0.
     */
    private int mOnlineCount = 0;

    /**
     * FIFO queue of presences that arrived but have not been handled yet.
     */
    private List<Presence> mPresenceList = new ArrayList<Presence>();
    /**
     * Reentrancy guard, so a presence arriving while another is being handled is only queued and
     * gets picked up by the drain in handlePresence's finally block.
     */
    private boolean mDoing = false;

    private IPresenceListener mIPensenceListener;

    /**
     * This constructor does not set mRoom, so init and join only act if the static room was
     * already set, for example by setRoom or an earlier instance. mIPensenceListener is null here,
     * so no listeners are attached.
     */
    public ChatRoomManager(AbstractConnectManager xmppManager, String serverName) {
        this.mXmppManager = xmppManager;
        this.mServerName = serverName;
        this.mDomain = "@" + this.mServerName;
        initBasicMagager();
    }

    public ChatRoomManager(AbstractConnectManager xmppManager, String serverName, String mucId, final IPresenceListener ps) {
        // Only the same room id counts as the same room, so the previous instance is then not
        // left. Leaving clears the static mRoom before it is set again below.
        if ((!"".equals(mRoom)) && (!mRoom.startsWith(mucId + "@"))) {
            if (_instance != null) {
                _instance.leave();
            }
        }
        this.mXmppManager = xmppManager;
        this.mServerName = serverName;
        this.mDomain = "@" + this.mServerName;

        // _instance must point here before init and join run, so getInstance already returns this
        // instance during joining.
        _instance = this;
        mIPensenceListener = ps;
        mRoom = mucId + mDomain;
        init();
        join();

        // Tells the activity, if it exists, with the value 1 that the room was entered from a
        // constructor; reJoin passes 0 instead.
        if (LuckCityActivity.getInstance() != null) {
            LuckCityActivity.getInstance().xmppConnectListener(1);
        }
    }

    /**
     * May return null before any instance is built.
     */
    public static IChatRoom getInstance() {
        return _instance;
    }

    private void initBasicMagager() {
        _instance = this;
        init();
        join();
        if (LuckCityActivity.getInstance() != null) {
            LuckCityActivity.getInstance().xmppConnectListener(1);
        }
    }
    
    /**
     * Resets the per-room state and then binds a MultiUserChat for mRoom. Any failure, for example
     * a missing profile, is only printed, and muc then keeps its previous value.
     */
    private void init() {
        try {
            // With no room set, nothing is reset or bound.
            if ((!"".equals(mRoom))) {
                this.mOnlineCount = 0;
                this.mDoing = false;
                this.mPresenceList.clear();
                // This id later becomes the nickname on join and is compared with the nickname of
                // incoming presences.
                this.mUserid = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
                MultiUserChatManager mucChatManager = MultiUserChatManager.getInstanceFor(mXmppManager.getConnection());
                this.muc = mucChatManager.getMultiUserChat(mRoom);
                addPensenceListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches three listeners to muc: a user status listener, a participant status listener and a
     * presence listener. It needs a non-null muc, so it runs only from init after muc is assigned.
     */
    public void addPensenceListener() {

        // Without an IPresenceListener no listener at all is attached, so presences are neither
        // counted nor queued.
        if (mIPensenceListener != null) {
            // The status listeners from an earlier call are removed before new ones are added.
            if (mUserStatusListener != null) {
                muc.removeUserStatusListener(mUserStatusListener);
            }
            if (mParticipantStatusListener != null) {
                muc.removeParticipantStatusListener(mParticipantStatusListener);
            }
            // Overrides only log role and voice changes for the current user and then defer to the
            // default behavior.
            mUserStatusListener = new DefaultUserStatusListener() {
                @Override
                public void voiceRevoked() {
                    super.voiceRevoked();
                    Log.i("TEST", "你被禁言\ufffd?");
                };

                @Override
                public void voiceGranted() {
                    super.voiceGranted();
                    Log.i("TEST", "你被批准发言\ufffd?");
                };

                @Override
                public void membershipGranted() {
                    super.membershipGranted();
                    Log.i("TEST", "你被赋予了Member权限");
                };

                @Override
                public void membershipRevoked() {
                    super.membershipRevoked();
                    Log.i("TEST", "你被解除了Member权限");
                };

                @Override
                public void adminGranted() {
                    super.adminGranted();
                    Log.i("TEST", "你被赋予了管理员权限");
                };

                @Override
                public void adminRevoked() {
                    super.adminRevoked();
                    Log.i("TEST", "你被解除了管理员权限");
                };

            };
            muc.addUserStatusListener(mUserStatusListener);

            // Same as above, but for other participants; the participant argument is their full
            // occupant JID.
            mParticipantStatusListener = new DefaultParticipantStatusListener() {

                @Override
                public void voiceGranted(String participant) {
                    super.voiceGranted(participant);
                    System.out.println(participant + "被批准发言\ufffd?");
                    Log.i("TEST", participant + "被批准发言\ufffd?");

                }

                @Override
                public void voiceRevoked(String participant) {
                    super.voiceRevoked(participant);
                    System.out.println(participant + "被禁言\ufffd?");
                    Log.i("TEST", participant + "被禁言\ufffd?");
                }

                @Override
                public void membershipRevoked(String participant) {
                    super.membershipRevoked(participant + "被赋予了Member权限");
                    Log.i("TEST", participant + "被赋予了Member权限!");
                }

                @Override
                public void adminGranted(String participant) {
                    super.adminGranted(participant + "被赋予了管理员权");
                    Log.i("TEST", participant + "被赋予了管理员权\ufffd?");
                }

                @Override
                public void adminRevoked(String participant) {
                    super.adminRevoked(participant + "被解除了管理员权");
                    Log.i("TEST", participant + "被解除了管理员权\ufffd?");
                }

            };
            muc.addParticipantStatusListener(mParticipantStatusListener);
            // Removing the old presence listener first keeps a single listener per room, so each
            // presence is queued only once.
            if (mPacketListener != null) {
                muc.removeParticipantListener(mPacketListener);
                mPacketListener = null;
            }
            mPacketListener = new PresenceListener() {
                @Override
                public void processPresence(Presence presence) {

                    
                    // Every presence is queued first, so presences that arrive while mDoing is
                    // true are not lost.
                    mPresenceList.add(presence);
                    handlePresence();
                }
            };

            muc.addParticipantListener(mPacketListener);
        }
    }

    /**
     * Removes and handles one queued presence per call, and the finally block calls itself again
     * until the queue is empty or another call is already running. For example, with three queued
     * presences one call handles all three in order, nesting one level deeper per presence.
     */
    private void handlePresence() {
        if (mDoing) {
            return;
        }
        if (mPresenceList.size() == 0) {
            return;
        }
        try {
            // Takes the head of the queue under the list's lock, because presences are added from
            // the listener callback.
            synchronized (mPresenceList) {
                mDoing = true;
                Presence presence = mPresenceList.remove(0);

                // Error presences are dropped without changing the count or notifying, but finally
                // still resets mDoing and moves on to the next presence.
                if (presence.getError() != null) {

                    return;

                }

                // The nickname part of the occupant JID, which for members joined through this
                // class is their user id.
                String from = parseJid(presence.getFrom());

                if (presence.getType().equals(Presence.Type.unavailable)) {
                    mOnlineCount--;
                    if (mIPensenceListener != null) {
                        mIPensenceListener.statusChange(from, ConstantUtil.PersenceStatus.offline);
                    }
                    // If the user's own nickname goes unavailable, the room is joined again
                    // without rebuilding listeners.
                    if (String.valueOf(mUserid).equals(from)) {
                        reJoin();
                    }
                } else {
                    mOnlineCount++;
                    if (mIPensenceListener != null) {
                        mIPensenceListener.statusChange(from, ConstantUtil.PersenceStatus.online);
                    }
                }
            }
        } finally {
            // Must be reset before the recursive call, or that call would return at once and leave
            // the rest of the queue unhandled.
            mDoing = false;
            handlePresence();
        }
    }

    /**
     * Returns the list of conference services hosted in the specified server.
     * @param server the domain of the server to search.
     * @param connection the connection used for service discovery.
     * @return the list of conference services found; empty if none was found.
     */
    public static List<String> getConferenceServices(String server, XMPPConnection connection) {
        // Collects the items that the server's disco#items lists as conference services; the list
        // is empty when nothing is found or discovery fails.
        List<String> answer = new ArrayList<String>();
        try {
            ServiceDiscoveryManager discoManager = ServiceDiscoveryManager.getInstanceFor(connection);
            DiscoverItems items = discoManager.discoverItems(server);
            if (items != null) {
                List<DiscoverItems.Item> itemList = items.getItems();
                for (DiscoverItems.Item item : itemList) {
                    // Items whose JID starts with "conference" or "private" are accepted without a
                    // check. Others, such as "search.host", are added only if their disco#info
                    // lists the MUC feature; an item whose check fails is skipped.
                    if (!(item.getEntityID().startsWith("conference") || item.getEntityID().startsWith("private"))) {
                        try {
                            DiscoverInfo info = discoManager.discoverInfo(item.getEntityID());
                            if (info.containsFeature("http://jabber.org/protocol/muc"))
                                answer.add(item.getEntityID());
                        } catch (Exception e) {
                            // skip this item and check the rest
                        }
                    } else {
                        answer.add(item.getEntityID());
                    }
                }
            }
        } catch (Exception e) {
            // keep the services collected so far
        }
        return answer;
    }

    @Override
    public void leave() {
        // Drops the presence callback and clears the static room before leaving, so later join or
        // reJoin calls do nothing until a room is set again. Only the room JID is cleared when muc
        // is null.
        try {
            this.mIPensenceListener = null;
            if (muc != null) {
                mRoom = "";
                if (mPacketListener != null) {
                    muc.removeParticipantListener(mPacketListener);
                    mPacketListener = null;
                }
                if (mUserStatusListener != null) {
                    muc.removeUserStatusListener(mUserStatusListener);
                    mUserStatusListener = null;
                }
                if (mParticipantStatusListener != null) {
                    muc.removeParticipantStatusListener(mParticipantStatusListener);
                    mParticipantStatusListener = null;
                }
                // Runs last, after all listeners are removed, so the user's own unavailable
                // presence from leaving reaches no listener and does not trigger reJoin.
                muc.leave();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the constructors and joinRoom, this takes the domain from the system settings rather
     * than from serverName, and it binds nothing; init must run afterwards to use it.
     */
    public static void setRoom(String mucId) {
        mRoom = mucId + "@" + DouDouYouApp.getInstance().getSystemSettings().getMucDomain();
    }

    /**
     * Switches this instance to another room, or refreshes the same one. It rebinds muc and its
     * listeners through init, then joins; join does nothing if the new muc reports itself already
     * joined.
     */
    @Override
    public void joinRoom(String mucId, final IPresenceListener ps) {
        // Same room rule as the constructor, but here this instance leaves, not _instance.
        if ((!"".equals(mRoom)) && (!mRoom.startsWith(mucId + "@"))) {
            this.leave();
        }
        this.mIPensenceListener = ps;
        mRoom = mucId + mDomain;
        init();
        join();

    }

    /**
     * 连接再一次的进入房间，不需要再一次添加用户连接监听器
     */
    public void reJoin() {
        // Needs a bound muc and a room; after leave, mRoom is empty, so no rejoin happens.
        if (this.muc == null) {
            return;
        }
        if ("".equals(mRoom)) {
            return;
        }
        Log.i("TEST", "join in room again!");
        // init is not called here, so the existing listeners and online count are kept.
        join();                                
        if (LuckCityActivity.getInstance() != null) {
            LuckCityActivity.getInstance().xmppConnectListener(0);
        }
    }

    @Override
    public void join() {
        try {
            if ((this.muc != null) && (!"".equals(mRoom))) {
                if (!muc.isJoined()) {

                    DiscussionHistory history = new DiscussionHistory();
                    // Zero stanzas means the room sends no past messages on entry.
                    history.setMaxStanzas(0);
                    // The nickname is the user id as text, with no password, waiting up to Smack's
                    // default reply timeout.
                    muc.join(mUserid + "", null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
                    Log.i("TEST", "join in char room!");
                    if (LuckCityActivity.getInstance() != null) {
                        // Passes the online count as counted from presences so far, to the
                        // activity if it exists.
                        LuckCityActivity.getInstance().showCanNotEnter(mOnlineCount);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRoomOccupants() {
        String onlinesIds = "";
        try {
            ServiceDiscoveryManager discoManager = ServiceDiscoveryManager.getInstanceFor(mXmppManager.getConnection());
            DiscoverItems items = discoManager.discoverItems(mRoom);
            if (items != null) {
                List<DiscoverItems.Item> itemList = items.getItems();

                if (itemList != null) {
                    if (itemList.size() > 0) {
                        for (DiscoverItems.Item item : itemList) {
                            String entityId = item.getEntityID();
                            if (!("".equals(entityId)) && (entityId != null)) {
                                // Each item adds a leading space and its nickname, so items
                                // "42@conf/101" and "42@conf/202" build " 101 202", which the trim
                                // at the end turns into "101 202".
                                onlinesIds += " " + parseJid(entityId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onlinesIds.trim();
    }

    @Override
    public void sendMessage(GroupMessage groupMessage) {
        try {
            // The message is not sent or queued when unauthenticated; only a reconnection is
            // started.
            if (!mXmppManager.isAuthenticated()) {
                mXmppManager.setServiceStateChange(true);
                mXmppManager.startReconnectionThread();
            } else {
                // Binds muc lazily if needed; if init fails, muc stays null and nothing is sent.
                if (this.muc == null) {
                    init();
                }

                if (this.muc != null) {
                    Message message = new Message(mDomain, Message.Type.groupchat);
                    // Text messages carry each entry of the optional map as a key and value pair
                    // on a "ddyEvent" element, both turned into strings with String.valueOf.
                    if (groupMessage.getMessageType() == ConstantUtil.MessageType.text.ordinal()) {

                        if (groupMessage.getMap() != null) {
                            DefaultExtensionElement ex = new DefaultExtensionElement("ddyEvent", "jabber:client");
                            for (Iterator it = groupMessage.getMap().entrySet().iterator(); it.hasNext();) {
                                Map.Entry entry = (Map.Entry) it.next();
                                ex.setValue(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                            message.addExtension(ex);
                        }
                        String body = groupMessage.getMessage();
                        if (body != null && !"".equals(body)) {
                            message.setBody(body);
                        }
                    } else if (groupMessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal()
                            || groupMessage.getMessageType() == ConstantUtil.MessageType.video.ordinal()) {
                        // Audio and video share one branch: the body is a localized placeholder
                        // text, and the media details travel in the "tsmedia" element.
                        String content = "";
                        if (groupMessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal()) {
                            content = DouDouYouApp.getInstance().getString(R.string.chat_audio_body);
                        } else {
                            content = DouDouYouApp.getInstance().getString(R.string.chat_video_body);
                        }
                        message.setBody(content);

                        DefaultExtensionElement media = new DefaultExtensionElement("tsmedia", "");
                        media.setValue("url", groupMessage.getMessageRemark());
                        media.setValue("type", groupMessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal() ? ConstantUtil.MessageType.audio
                                .name() : ConstantUtil.MessageType.video.name());
                        media.setValue("duration", groupMessage.getDuration() + "");
                        if (!"".equals(groupMessage.getImgUrl())) {
                            media.setValue("imgurl", groupMessage.getImgUrl() + "");
                        }
                        message.addExtension(media);

                    } else if (groupMessage.getMessageType() == ConstantUtil.MessageType.discuss.ordinal()) {
                        String body = groupMessage.getMessage();
                        if (body != null && !"".equals(body)) {
                            message.setBody(body);
                        }
                        // Discussion messages keep their own body and add the sender's nickname
                        // and vip value to "tsmedia".
                        DefaultExtensionElement media = new DefaultExtensionElement("tsmedia", "");
                        media.setValue("url", groupMessage.getMessageRemark());
                        media.setValue("type", ConstantUtil.MessageType.discuss.name());
                        media.setValue("nickname", groupMessage.getNickName());
                        media.setValue("vip", String.valueOf(groupMessage.getVip()));
                        message.addExtension(media);
                    }

                    // A loveFate id of 0 means none, so the loveFate and round element is added
                    // only for a non-zero id, whatever the message type.
                    if (groupMessage.getLoveFateId() != 0) {
                        DefaultExtensionElement ex = new DefaultExtensionElement("loveFate", "jabber:client");
                        ex.setValue("loveFateId", groupMessage.getLoveFateId() + "");
                        ex.setValue("roundId", groupMessage.getRoundId() + "");
                        message.addExtension(ex);
                    }
                    // The recipient given when the Message was built is replaced here by the full
                    // room JID.
                    message.setTo(mRoom);

                    muc.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(ChatMessage chatMessage) {
        try {
            if (!mXmppManager.isAuthenticated()) {
                mXmppManager.setServiceStateChange(true);
                mXmppManager.startReconnectionThread();
            } else {
                if (this.muc == null) {
                    init();
                }

                if (this.muc != null) {
                    
                    DefaultExtensionElement media = new DefaultExtensionElement("groupChat", "jabber:client");
                    media.setValue("groupId", String.valueOf(chatMessage.getUserId()));
                    
                    Message message = new Message(mDomain, Message.Type.groupchat);
                    message.addExtension(media);
                    
                    media.setValue("senderNickname", chatMessage.getSenderNickName());
                    
                    int messageType = chatMessage.getMessageType();
                    
                    // Photo, audio and video bodies are localized placeholder texts, while text
                    // bodies are sent only when they are not empty.
                    if (messageType == ConstantUtil.MessageType.text.ordinal()) {
                        media.setValue("type", ConstantUtil.MessageType.text.name());
                        String body = chatMessage.getMessage();
                        if (body != null && !"".equals(body)) {
                            message.setBody(body);
                        }
                    } else if (messageType == ConstantUtil.MessageType.photo.ordinal()) {
                        
                        media.setValue("url", chatMessage.getMessageRemark());
                        media.setValue("type", ConstantUtil.MessageType.photo.name());
                        media.setValue("imgurl", chatMessage.getImageUrl());
                        
                        String content = DouDouYouApp.getInstance().getString(R.string.chat_photo_body);
                        message.setBody(content);
                    } else if(messageType == ConstantUtil.MessageType.audio.ordinal() || messageType == ConstantUtil.MessageType.video.ordinal()) {
                        String type = "";
                        if (messageType == ConstantUtil.MessageType.audio.ordinal()) {
                            type = ConstantUtil.MessageType.audio.name();
                        } else {
                            type = ConstantUtil.MessageType.video.name();
                        }
                        String content = DouDouYouApp.getInstance().getString(messageType == ConstantUtil.MessageType.audio.ordinal() ? R.string.chat_audio_body : R.string.chat_video_body);
                        message.setBody(content);
                        
                        media.setValue("url", chatMessage.getMessageRemark());
                        media.setValue("type", type);
                        media.setValue("duration", String.valueOf(chatMessage.getDuration()));
                        // Only video messages with a non-empty image URL get imgurl; audio never
                        // does.
                        if (type == ConstantUtil.MessageType.video.name() && !"".equals(chatMessage.getImageUrl())) {
                            media.setValue("imgurl", chatMessage.getImageUrl());
                        }
                    } else if(messageType == ConstantUtil.MessageType.text_at.ordinal()) {
                        media.setValue("type", ConstantUtil.MessageType.text.name());
                        String body = chatMessage.getMessage();
                        if (body != null && !"".equals(body)) {
                            message.setBody(body);
                        }
                        if (chatMessage.getEventId() != null && !"".equals(chatMessage.getEventId())) {
                            media.setValue("contentType", String.valueOf(ConstantUtil.MessageContentType.contentTextAt.ordinal()));
                            media.setValue("contentId", String.valueOf(chatMessage.getEventId()));
                        }
                    }
                    
                    message.setTo(mRoom);

                    muc.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String parseJid(String jid) {
        if (!"".equals(jid) && jid != null) {
            return jid.substring(jid.indexOf("/") + 1);
        }
        return "";
    }

}
