/*
 * Maintains a Smack XMPP TCP connection for the luck chat room and turns incoming Message stanzas
 * into app notifications and stored group-chat records. The constructor builds the connection
 * configuration from its arguments and the stored credentials, then queues a ConnectTask that logs
 * in and registers a stanza filter. Connecting and handling each live message run as tasks in one
 * queue: the first runs on a single-thread executor, and each one calls runTask when it finishes
 * to post the next to mHandler, so tasks run one at a time. Room messages and group messages are
 * parsed from the extension XML by tag substrings, and results reach registered activities on the
 * main thread. The mStateChange flag makes isAuthenticated report false and lets
 * startReconnectionThread replace the connection.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAbstractActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IPubsub;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.DataStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

public class XmppLuckManager extends AbstractConnectManager implements IPubsub {
    private LuckService mService;
	private XMPPTCPConnection mConnection;
	private ConnectionListener mConnectionListener;
	private XMPPTCPConnectionConfiguration.Builder mConfig;
	/**
	 * While true, isAuthenticated reports false and startReconnectionThread is allowed to act;
	 * loginXmppService clears it on every path through its finally block.
	 */
	private boolean mStateChange = false;			//网络状态是否变化

	private ReconnectionThread mReconnection;
	private Handler mHandler;
	private Profile mProfile = null;

	/**
	 * Tasks waiting to run, guarded by synchronizing on the list itself; mRunning records whether
	 * a task has been handed off and has not yet called runTask.
	 */
	private List<Thread> mTaskList;
	private ExecutorService mExecutorService;
	private boolean mRunning = false;
	private Handler mMainHandler;
	private String mXmppHost = "";
	private String mXmppServerName = "";
	private String mMucServerName = "";
	private String mMucId = "";

	private IDataStore mDataStore = null;
	private long mUserId;//douID
    /**
     * Offset taken from SystemSettings and added to delayed-delivery timestamps in
     * handleGroupChatMessage.
     */
    private long dateTime=0;

	/**
	 * Static, so inserts into the data store are serialized across every instance of this manager.
	 */
	private static Object objSynch = new Object();

    private DouDouYouApp app;
    
    private int mPort;

	public enum MyChatState {
		active, composing, paused, inactive, gone, request, received,tsmedia
	}

	/**
	 * 构造函数。
	 */
	public XmppLuckManager(LuckService service,final String host,final String xmppServerName,final String mucServerName,final int port,final String mucid) {
		mService = service;
		mXmppHost = host;
		mXmppServerName = xmppServerName;
		mMucServerName = mucServerName;
		mPort = port;
		mMucId = mucid;
        app = DouDouYouApp.getInstance();
        mProfile = app.getCurrentProfile();
        mUserId=mProfile.getUser().getId();
		init();
	}

	/**
	 * Builds the configuration but creates no connection; one is only created in loginXmppService.
	 * The task list, executor and data store exist only when SystemSettings is present, and
	 * connect is only called in that case.
	 */
	private void init() {
		// Eight seconds, applied process-wide through SmackConfiguration rather than to this
		// connection alone.
		SmackConfiguration.setDefaultPacketReplyTimeout(8000);
		
		mConfig = XMPPTCPConnectionConfiguration.builder();
		mConfig.setServiceName(mXmppServerName);
		mConfig.setHost(mXmppHost);
        mConfig.setPort(mPort);
        //获取用户登录方式，0手机，1QQ，2微信，3新浪微博，4邮件
        String login_type=ShareStoreProcess.getInstance().getDataByKey("login_type");
        //手机号、邮箱登录通过本地获取password,third方式通过Oauth获取password
        if(login_type==null||Integer.parseInt(login_type)==0||Integer
				.parseInt(login_type)==4)
        {
        	// The username is the numeric user id as text. For this login path the password is the
        	// MD5 of the locally saved password, or of "" when none is stored. A non-numeric
        	// login_type makes parseInt throw from the constructor.
        	final SharedPreferences sharePreferences = app.getSharedPreferences("profile_info",Context.MODE_PRIVATE);
    		mConfig.setUsernameAndPassword(mUserId + "",
    				Utils.encoderByMd5(sharePreferences.getString("password", "")));
        }
        else
        {
        	  // Any other login_type value uses the MD5 password held on the current profile.
        	  mConfig.setUsernameAndPassword(mUserId + "", mProfile
                      .getOauthMD5Password());
        }
        mConfig.setCompressionEnabled(false);
        // No presence is sent automatically on login; presence in the room is left to
        // ChatRoomManager.
        mConfig.setSendPresence(false);
        mConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        
        mReconnection = new ReconnectionThread(this);
        
        mHandler = new Handler();
		mMainHandler = new Handler(Looper.getMainLooper());
		SystemSettings setting = app.getSystemSettings();
		if(setting != null){
            dateTime = setting.getDatetime();
			mTaskList = new ArrayList<Thread>();
			mExecutorService = Executors.newSingleThreadExecutor();
			mDataStore = DataStoreProcess.getDataStoreInstance();
			
			connect();
		}
	}

	/**
	 * 处理消息
	 *
	 * @param message
	 */
	private void saveMessage(final Message message) {
        // Routes each message by type. Groupchat messages, or chat messages from a JID containing
        // "@conference", go to handleRoomMessage only when they lack the groupChat extension.
        // Normal messages go to handleGroupChatMessage only when they carry it. Every other
        // message is dropped.
        if(message.getType() == Message.Type.groupchat
				|| (message.getType().compareTo(Message.Type.chat) == 0 && message
						.getFrom().contains("@conference"))) {
			PacketExtension ex = message
                    .getExtension("groupChat", "jabber:client");
			if (ex == null) {
                handleRoomMessage(message);
			}
		} else if (message.getType().compareTo(Message.Type.normal) == 0) {
			PacketExtension ex = message
                    .getExtension("groupChat", "jabber:client");
			if (ex != null) {
                handleGroupChatMessage(message);
			}
		}
	}

    private void handleRoomMessage(Message message) {
        try {
            GroupMessage tempmsg = new GroupMessage();
            String xml=message.toString();
            String from=message.getFrom();
            int index = from.lastIndexOf("/");
            //群发了一条自定义通知
            if(xml.contains("<ddyEvent")){
                // Without a "/" in the sender, neither branch notifies. A custom event is passed
                // on as its full raw XML with type 14.
                if (index != -1) {
                    String s = from.substring(index + 1, from.length());
                    try {
                        tempmsg.setFromUserId(Long.parseLong(s));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tempmsg.setMap(xml);
                    //type:14,自定义消息，其他的需要客户端再做区分
                    tempmsg.setType(14);
                    notificationActivity(tempmsg);
                }
            }
            //聊天通知
            else{
                if (index != -1) {
                    String s = from.substring(index + 1, from.length());
                    try {
                        tempmsg.setFromUserId(Long.parseLong(s));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tempmsg.setMessage(message.getBody());
                    tempmsg.setType(5);
                    PacketExtension ex = message
                            .getExtension("tsmedia", "jabber:client");
                    if (ex != null) {
                        String temp=ex.toXML().toString();
                        // The tag text is cut out by offsets: for "<type>audio</type>",
                        // indexOf("<type>")+6 lands on the "a" of "audio". This assumes both tags
                        // are present, so a missing tag makes substring throw.
                        String type=temp.substring(temp.indexOf("<type>")+6,temp.indexOf("</type>"));
                        //语音、视频消息
                        if(ConstantUtil.MessageType.audio.name().equals(type)||ConstantUtil.MessageType.video.name().equals(type))
                        {
                            int msgType;
                            if(ConstantUtil.MessageType.audio.name().equals(type))
                            {
                                msgType=ConstantUtil.MessageType.audio.ordinal();
                            }
                            else
                            {
                                msgType=ConstantUtil.MessageType.video.ordinal();
                            }
                            // An audio or video media element must contain duration and url;
                            // imgurl is optional.
                            int duration=Integer.valueOf(temp.substring(temp.indexOf("<duration>")+10,temp.indexOf("</duration>")));
                            String msgUrl=temp.substring(temp.indexOf("<url>")+5,temp.indexOf("</url>"));
                            if(temp.contains("<imgurl>"))
                            {
                                String imgUrl=temp.substring(temp.indexOf("<imgurl>")+8,temp.indexOf("</imgurl>"));
                                tempmsg.setImgUrl(imgUrl);
                            }
                            tempmsg.setMessageType(msgType);
                            tempmsg.setDuration(duration);
                            tempmsg.setMessageRemark(msgUrl);
                        }
                        //@消息
                        else if(ConstantUtil.MessageType.discuss.name().equals(type)){
                            tempmsg.setMessageType(ConstantUtil.MessageType.discuss.ordinal());
                            String msgUrl=temp.substring(temp.indexOf("<url>")+5,temp.indexOf("</url>"));
                            tempmsg.setMessageRemark(msgUrl);
                            String key="<nickname>";
                            String nickname=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</nickname>"));
                            tempmsg.setNickName(nickname);
                        }
                        //其他类型不通知
                        else
                        {
                            // A tsmedia type other than audio, video or discuss suppresses the
                            // notification completely. A message without tsmedia is still notified
                            // as plain text of type 5.
                            return;
                        }
                    }
                    notificationActivity(tempmsg);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a normal message carrying the groupChat extension into a ChatMessage. It stores the
     * message only if no record with the same packet id already exists, then notifies activities
     * and may play a sound. Any exception from parsing drops the message silently.
     */
    private void handleGroupChatMessage(Message message) {
        try {
            String msg=message.getBody();
            if (!"".equals(msg))
            {
                ChatMessage tempMsg = new ChatMessage();
                String senderId = message.getFrom();
                int index = senderId.lastIndexOf("/");
                if (index != -1) {
                    senderId=senderId.substring(index + 1, senderId.length());
                    try {
                        tempMsg.setSenderUserId(Long.parseLong(senderId));
                        // Messages whose resource equals the logged-in user's id are this user's
                        // own echoes and are ignored. The senderId tag is checked again below for
                        // the same reason.
                        if (tempMsg.getSenderUserId() == mUserId)
                            return;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    //消息发送时间
                    long time=System.currentTimeMillis();
                    // Defaults to the time of arrival. A legacy jabber:x:delay stamp replaces it,
                    // shifted by dateTime: a stamp of 1000 ms with dateTime 500 gives 1500. The
                    // stanza filter only drops the urn:xmpp:delay form, so this form can still
                    // arrive.
                    try {
                        DelayInformation inf = (DelayInformation) message.getExtension(
                                "x", "jabber:x:delay");
                        if (inf != null) {
                            Date date = inf.getStamp();
                            time=date.getTime()+dateTime;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    tempMsg.setChatDatetime(time);
                    tempMsg.setMessageReadState(5);
                    tempMsg.setMessage(message.getBody());
                    PacketExtension ex = message
                            .getExtension("groupChat", "jabber:client");
                    long groupId=-1;//用户所在群组ID
                    if (ex != null) {
                        String temp=ex.toXML().toString();
                        String key="<senderId>";
                        if(temp.indexOf(key)!=-1)
                        {
                            // When present, the senderId tag overrides the id taken from the
                            // resource. It is also the id later passed to the duplicate check.
                            senderId=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</senderId>"));
                            if(Long.parseLong(senderId)==mUserId)
                                return;
                            tempMsg.setSenderUserId(Long.parseLong(senderId));
                        }
                        key="<senderNickname>";
                        if(temp.indexOf(key)!=-1)
                        {
                            String senderNickname=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</senderNickname>"));
                            tempMsg.setSenderNickName(senderNickname);
                        }
                        key="<groupId>";
                        // groupId is required. If the tag is missing or not numeric, substring or
                        // parseLong throws and the outer catch drops the message.
                        groupId = Long.parseLong(temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</groupId>")));
                        tempMsg.setUserId(groupId);
                        key="<type>";
                        // Photo messages need url and imgurl. Audio and video need duration and
                        // url. Any other type value is stored as text.
                        String type=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</type>"));
                        //图片消息
                        if(ConstantUtil.MessageType.photo.name().equals(type))
                        {
                            tempMsg.setMessageType(ConstantUtil.MessageType.photo.ordinal());
                            key="<url>";
                            String msgUrl=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</url>"));
                            tempMsg.setMessageRemark(msgUrl);
                            key="<imgurl>";
                            String imgUrl=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</imgurl>"));
                            tempMsg.setImageUrl(imgUrl);
                            tempMsg.setMessage(app.getString(R.string.chat_photo));
                        }
                        else
                        {
                            if(ConstantUtil.MessageType.audio.name().equals(type)||ConstantUtil.MessageType.video.name().equals(type))
                            {
                                int msgType;
                                if(ConstantUtil.MessageType.audio.name().equals(type))
                                {
                                    msgType=ConstantUtil.MessageType.audio.ordinal();
                                }
                                else
                                {
                                    msgType=ConstantUtil.MessageType.video.ordinal();
                                }
                                tempMsg.setMessageType(msgType);
                                if(msgType==ConstantUtil.MessageType.audio.ordinal())
                                    tempMsg.setMessage(app.getString(R.string.chat_audio));
                                else if(msgType==ConstantUtil.MessageType.video.ordinal())
                                    tempMsg.setMessage(app.getString(R.string.chat_video));
                                key="<duration>";
                                tempMsg.setDuration(Integer.valueOf(temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</duration>"))));
                                key="<url>";
                                String msgUrl=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</url>"));
                                tempMsg.setMessageRemark(msgUrl);
                                key="<imgurl>";
                                if(temp.contains(key))
                                {
                                    String imgUrl=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</imgurl>"));
                                    tempMsg.setImageUrl(imgUrl);
                                }
                            }
                            //文本消息
                            else
                            {
                                tempMsg.setMessageType(ConstantUtil.MessageType.text.ordinal());
                            	String contentType = "";
                            	key="<contentType>";
                                if(temp.indexOf(key)!=-1)
                                {
                                    contentType=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</contentType>"));
                                }
                            	String contentId = "";
                            	key="<contentId>";
                                if(temp.indexOf(key)!=-1)
                                {
                                	contentId=temp.substring(temp.indexOf(key)+key.length(),temp.indexOf("</contentId>"));
                                }

                                //需要区分出@消息
                                if(!"".equals(contentType)) {
                                	// A numeric contentType equal to contentTextAt marks a
                                	// mention, and contentId is stored as the event id. A
                                	// non-numeric contentType throws and drops the message.
                                	if(ConstantUtil.MessageContentType.contentTextAt.ordinal() == Integer.parseInt(contentType)){
                                		tempMsg.setEventId(contentId);
                                	}
                                }
                            }
                        }
                    }
                    tempMsg.setLoginUserId(mUserId);
                    tempMsg.setMessageReadState(5);
                    tempMsg.setMessageId(message.getPacketID());
                    tempMsg.setMessageState(0);
                    tempMsg.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
                    //如果没有重复信息，则添加到数据库
                    if (!mDataStore.existChatById(mUserId, Long.valueOf(senderId), message.getPacketID())){
                    	int iCount = app.getChatNewMsg();
                        app.setNewMsgCount(iCount+1, -1, -1);
                        saveReceiveToSQLit(tempMsg);
                        notificationActivity(5, -1, tempMsg);
                        if(!mProfile.containDisturbGroup(String.valueOf(groupId)))//不包含在免打扰列表中，播放消息声音
                        {
                            playNoticeAudio(R.raw.msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * 音频播放
	 * @param resId
	 */
	private void playNoticeAudio(int resId){
		//在显示聊天室页面的时候，不播放音频
		if(LuckCityActivity.getInstance() == null){
			app.playNoticeMedia(resId);
		}
	}

	/**
	 * 保存消息数据到SQLit.
	 */
	private long saveReceiveToSQLit(final ChatMessage chatMessage) {
		// Returns the id produced by insertNewMessage, or -1 when the message is null or the
		// insert throws.
		long rowid = -1;
		if (chatMessage != null) {
			synchronized (objSynch) {
				try {
					rowid = mDataStore.insertNewMessage(chatMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rowid;
	}

	/**
	 * Runs on the main looper. An exception from any activity's syncPushFresh is swallowed but
	 * ends the loop, so activities later in the map are not notified for this message.
	 */
	private void notificationActivity(final int type, final int noticeType,
			final ChatMessage chatmessage) {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, IAbstractActivity> arlActivity = app
							.getRegisterActivtity();
					if (arlActivity != null) {
						Iterator<String> iKey = arlActivity.keySet().iterator();
						while (iKey.hasNext()) {
							IAbstractActivity currentActivity = arlActivity
									.get(iKey.next());
							currentActivity.syncPushFresh(type, noticeType,
									chatmessage);
						}
					}
				} catch (Exception e) {

				}
			}

		});

	}

	private void setChatListener() {

		// All the work happens inside the filter. It always returns false, so the empty listener
		// is never invoked.
		mConnection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {

			}
		},new StanzaFilter(){

				@Override
				public boolean accept(Stanza packet) {
                    try {

                        if (packet instanceof Message) {
                            String xml=packet.toString();
                            Log.i("TEST","Message xml= "+xml);
                            // Messages tagged as offline or urn:xmpp:delay are skipped, so only
                            // live messages are queued. Each one is queued as a SingleTask to keep
                            // processing in order.
                            ExtensionElement ext = packet.getExtension("offline", "http://jabber.org/protocol/offline");
                            ExtensionElement delay = packet.getExtension("delay", "urn:xmpp:delay");
                            if (ext == null && delay == null) {
                                addTask(new SingleTask((Message) packet));
                            }
                        }
                    } catch (Exception e) {
					    e.printStackTrace();
				    }
					return false;
				}

		});
	}

	/**
	 * 连接XMPP服务器.三种情况 1、没有登入
	 * 2、已经登入，复用connection，同时检查登录状态，防止session过期 3、任意状态下重新登录
	 */
	public synchronized void loginXmppService() {
		// Synchronized, so only one login runs at a time. It returns early in airplane mode or
		// when already fully authenticated.
		try {
			if (app.isAirplaneModeOn()) {
				return;
			}
			if (isAuthenticated()) {
				return ;
			}
			boolean success = true;
			boolean loggedIn = false;
			try {
				// A new XMPPTCPConnection is built only when none is connected. An existing
				// connected one is reused and only logged in if needed.
				if (!isConnected()) {
                    mConnection = new XMPPTCPConnection(mConfig.build());
					mConnection.connect();
				}
				// loggedIn becomes true only after a fresh login. Listeners are therefore
				// registered once per new session and are not stacked on a reused connection.
				if (!mConnection.isAuthenticated()) {
					mConnection.login();
					loggedIn = true;
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				success = false;
			}
			// Any pending reconnection loop is told to stop once a login attempt has finished,
			// whether or not it succeeded.
			if (mReconnection != null) {
				mReconnection.setDone(true);
			}
			mStateChange = false;
			// Discards every task still queued, including live messages waiting to be processed.
			clearTask();
			if (success) {
				Log.i("TEST","luck xmpp sign in sucessfully!");
				if (loggedIn) {
					mConnectionListener = new PersistentConnectionListener(this,mService.getService());
					mConnection.addConnectionListener(mConnectionListener);
					setChatListener();
				}

				//加入聊天室
				if(app.isInChatRoom()){
					// The room presence listener is attached only while LuckCityActivity has an
					// instance.
					if(LuckCityActivity.getInstance() == null){
						new ChatRoomManager(this, mMucServerName, mMucId, null);
					}else{
						new ChatRoomManager(this, mMucServerName, mMucId,
								LuckCityActivity.getInstance().getPensenceListener());       //添加在线状态监听
					}
				}
			} else {
				// An XMPPException from connect or login asks the app to rebind the server. Other
				// exceptions go straight to the outer catch and skip these steps.
				app.reBindServer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			mStateChange = false;
		}
	}

    /**
     * Same main-thread broadcast as the ChatMessage overload, but it calls syncPushChatRoomFresh.
     * Again, an exception stops the remaining activities in the map from being notified.
     */
    private void notificationActivity(final GroupMessage groupMessage) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, IAbstractActivity> arlActivity = app
                            .getRegisterActivtity();
                    if (arlActivity != null) {
                        Iterator<String> iKey = arlActivity.keySet().iterator();
                        while (iKey.hasNext()) {
                            IAbstractActivity currentActivity = arlActivity
                                    .get(iKey.next());
                            currentActivity.syncPushChatRoomFresh(groupMessage);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

	/**
	 * A queue task, so run is called directly by the executor or by mHandler, not started as a
	 * thread. It logs in only if not authenticated and always releases the queue in finally.
	 */
	private class ConnectTask extends Thread {

		@Override
		public void run() {
			try {
				super.run();
				if (!isAuthenticated()) {
					loginXmppService();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runTask();
			}
		}

    }

    private void clearTask() {
		synchronized (mTaskList) {
			mTaskList.clear();
		}
	}

	/**
	 * The first task is submitted to the executor only when the queue is empty and idle. When
	 * tasks are waiting but none is running, the head is started before the new task is appended.
	 * Otherwise the task waits for the running one to call runTask.
	 */
	private void addTask(Thread task) {
		synchronized (mTaskList) {
			if (mTaskList.isEmpty() && !mRunning) {
				mRunning = true;
				submit(task);
			} else if (!mTaskList.isEmpty() && !mRunning) {
				runTask();
				mTaskList.add(task);
			} else {
				mTaskList.add(task);
			}
		}
	}

    /**
     * Called by each task when it finishes. It clears mRunning, then pops the head of the queue
     * and posts it to mHandler, which runs it on the looper of the thread that built this manager.
     */
    public void runTask() {
        synchronized (mTaskList) {
            mRunning = false;
            if (!mTaskList.isEmpty()) {
                Runnable runnable = mTaskList.get(0);
                mTaskList.remove(0);
                mRunning = true;
                mHandler.post(runnable);
            }
        }
    }

	/**
	 * Returns null without submitting when the task is null or the executor has been shut down,
	 * for example after closeConnect.
	 */
	private Future submit(Runnable task) {
		Future result = null;
		if (!mExecutorService.isTerminated()
				&& !mExecutorService.isShutdown() && task != null) {
			result = mExecutorService.submit(task);
		}
		return result;
	}

	/**
	 * 关闭连接.
	 */
	public void closeConnect() {
		try {
			if (mReconnection != null) {
				mReconnection.setDone(true);
				mReconnection.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Removing the listener, disconnecting and shutting down the executor happen on a new
        // thread, so the caller does not wait on the network.
        Thread serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mConnection != null && mConnection.isConnected()) {
                    mConnection.removeConnectionListener(mConnectionListener);
                    mConnection.disconnect();
                }
                mExecutorService.shutdownNow();

            }
        });
        serviceThread.start();
	}

	@Override
	public boolean isAuthenticated() {
		// Requires a live connection, an authenticated session and a working network, and requires
		// that no state change is pending. Setting mStateChange therefore forces callers to treat
		// the session as lost.
		return mConnection != null && mConnection.isConnected()
				&& mConnection.isAuthenticated()
				&& Utils.checkNetWorkState() && !mStateChange;
	}

	private boolean isConnected() {
		return mConnection != null && mConnection.isConnected();
	}

	@Override
	public void connect() {
		addTask(new ConnectTask());
	}

	@Override
	public XMPPConnection getConnection() {
		return mConnection;
	}
	
	@Override
	public Handler getHandler(){
		return mHandler;
	}

	@Override
	public ConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	@Override
	public synchronized void startReconnectionThread() {
		// Does nothing unless a state change has been flagged. A thread that is idle and marked
		// done is restarted after the current connection is dropped.
		if (mStateChange) {
			try {
				if(mReconnection == null){
					mReconnection =new ReconnectionThread(this);
				}
				synchronized (mReconnection) {
					if (!mReconnection.isAlive()&&mReconnection.getDone()) {
						mReconnection.setDone(false);
						disConnect();
						mReconnection.start();
					}
				}
			} catch (java.lang.IllegalThreadStateException illegal) {
				// A Java Thread cannot be started twice. Starting a finished ReconnectionThread
				// again lands here, and the code replaces it with a fresh instance.
				illegal.printStackTrace();
				try {
					Log.i("TEST",mReconnection.toString()+" RestartReconnection");
					mReconnection.setDone(true);
					mReconnection.stop();
					mReconnection = new ReconnectionThread(this);
					mReconnection.setDone(false);
					mReconnection.start();
				} catch (Exception e) {
					Log.i("TEST",mReconnection.toString()+" null");
					mReconnection = null;
					// If the replacement also fails, the field is cleared and the method calls
					// itself. The synchronized lock is reentrant, and the null check builds a new
					// thread on that call.
					startReconnectionThread();
					e.printStackTrace();
				}
			} catch (Exception e) {
				mReconnection.setDone(true);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setServiceStateChange(boolean isChange) {
		mStateChange = isChange;
	}

	@Override
	public boolean getServiceStateChange() {
		return mStateChange;
	}

	/**
	 * An unavailable presence is sent only while fully authenticated. Clearing mConnection makes
	 * the next loginXmppService build a new connection.
	 */
	public void disConnect() {
		try {
			if(isAuthenticated()){
				mConnection.sendPacket(new Presence(Presence.Type.unavailable));
			}
			if (mConnection != null) {
				mConnection.removeConnectionListener(mConnectionListener);
				mConnection.disconnect();
			}
			mConnection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queue task for one incoming message. It calls runTask even when handling throws, so one bad
	 * message does not stall the queue.
	 */
	private class SingleTask extends Thread {
		final Message message;

		private SingleTask(Message message) {
			this.message = message;
		}

		@Override
		public void run() {
			try {
				super.run();
				if (message!=null) {
					saveMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runTask();
			}
		}
	}

	@Override
	public void subscribePubsub() {
	}

	@Override
	public void unsubscribePubsub() {
	}

	@Override
	public void onErrorConflict() {
	}
}
