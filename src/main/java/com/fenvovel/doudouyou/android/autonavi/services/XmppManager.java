/*
 * Keeps one authenticated XMPP session over Smack for the logged-in profile. It turns incoming
 * stanzas into stored chat records, group and room messages and notices, and pushes each to the
 * registered activities. Construction reads server settings and credentials, then queues a connect
 * task that logs in, drains offline messages and installs a stanza filter that queues each live
 * message as another task. Tasks run one at a time through mTaskList and mRunning: the first goes
 * to a single-thread executor, and each finished task posts the next one to mHandler. Sending
 * methods need an authenticated session; otherwise they set mStateChange and start
 * ReconnectionThread, and further sends fail until login or setServiceStateChange clears the flag.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.pc.ioc.app.Ioc;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAbstractActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IPubsub;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.DataStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.NetWorkUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.offline.packet.OfflineMessageInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmppManager extends AbstractConnectManager implements IPubsub {
	
    /**
     * Created on the constructing thread in init, so that thread needs a Looper; runTask posts
     * every queued task after the first here, and updateUser posts its user refresh here.
     */
    private Handler mHandler;
    /**
     * Bound to the main looper so that notificationActivity always calls activities on the UI
     * thread.
     */
    private Handler mMainHandler;
	private ReconnectionThread mReconnection;
	/**
	 * Tasks waiting behind the one currently running; the list is also the lock that guards itself
	 * and mRunning.
	 */
	private List<BasicRunnable> mTaskList;
	/**
	 * Set when a send or state call finds the session unusable; while it is true isAuthenticated
	 * returns false and startReconnectionThread may act, and loginXmppService resets it in its
	 * finally block.
	 */
	private boolean mStateChange=false;
	private NotificationService mService;
	// xmpp domain
	private String mServerName="";
	private String mXmppHost="";
    // this is the pubsub server
	private String mPubsubServerName="";
    private XMPPTCPConnectionConfiguration.Builder mConfig;
    private XMPPTCPConnection mConnection;
	private ConnectionListener mConnectionListener;
    private ChatManager mChatMgr;
    private Profile mProfile=null;
    private IDataStore mDataStore=null;
	private long mUserId;
	private DouDouYouApp app;
	private ExecutorService mExecutorService;
	/**
	 * True from the moment a task is handed to the executor or the handler until that task's
	 * finally block calls runTask.
	 */
	private boolean mRunning = false;
	private String mDomain="";
	/**
	 * Recomputed by saveMessage for every incoming message; it is false while the offline backlog
	 * is being processed, so no alert sound plays.
	 */
	private boolean mBCanPlay = true;
	/**
	 * Set only by onErrorConflict; afterwards loginXmppService returns early and saveMessage drops
	 * every message.
	 */
	private boolean mConflict = false;
	private int mPort;
	/**
	 * How many times the repeating alert runnable plays the message sound.
	 */
	private int mPlayCount = 3;
	/**
	 * Number of offline messages with a non-empty body that have not yet passed through
	 * saveMessage; each pass decrements it.
	 */
	private int offlineCount = 0;
	/**
	 * Time of the last played alert, -1 before any; playNoticeAudio uses it to allow at most one
	 * sound per second.
	 */
	private long lastNoticeTime = -1;
	/**
	 * Static, so inserts in saveReceiveToSQLit are serialized across every XmppManager instance.
	 */
	private static Object objSynch = new Object();
  //增加服务器时间
    private long dateTime=0;
	/**
	 * The constant names are compared with extension element names in handleChatState, so each
	 * name must equal its XML element name exactly.
	 */
	public enum MyChatState {
		active, composing, paused, inactive, gone, request, received, tsmedia
	}
	
	/**
	 * Calls init only when both the settings and a current profile exist; otherwise the handlers,
	 * executor and task list stay null and no connection is attempted.
	 */
	public XmppManager(NotificationService service) {
		mService = service;
		app = DouDouYouApp.getInstance();
		SystemSettings setting=app.getSystemSettings();
		if(setting!=null){
			dateTime=setting.getDatetime();
			 mXmppHost=setting.getXmppHost();
			 mServerName=setting.getXmppDomain();
			 // Suffix appended to numeric user ids to build addresses, so user 42 on domain d
			 // becomes 42@d.
			 mDomain="@"+mServerName;
			 mPort=setting.getXmppPort();
			 mPubsubServerName=setting.getXmppPubsubService();

			mProfile=DouDouYouApp.getInstance().getCurrentProfile();
			if(mProfile!=null){
				mUserId=mProfile.getUser().getId();
				init();
			}
		}
	}

	private void init() {

		// Sets the global reply timeout to 10 s for every Smack connection created afterwards;
		// loginXmppService also sets the same value on each connection.
		SmackConfiguration.setDefaultPacketReplyTimeout(10000);
		// receipts carry their id as a child (sendDelivered); Smack's receipt provider would fail on them
		ProviderManager.removeExtensionProvider("received", "urn:xmpp:receipts");
		mConfig = XMPPTCPConnectionConfiguration.builder();
		// TLS is required, so connect fails against a server that cannot offer it.
		mConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		mConfig.setServiceName(mServerName);
		mConfig.setHost(mXmppHost);
		mConfig.setPort(mPort);
		
		// A non-empty login type other than 0 or 4 uses the profile's OAuth MD5 password; an empty
		// value, 0 or 4 uses the MD5 of the stored password. A non-numeric value makes parseInt
		// throw out of the constructor.
		String loginType=ShareStoreProcess.getInstance().getDataByKey("login_type");
		if(!"".equals(loginType)&&Integer.parseInt(loginType)!=0 && Integer.parseInt(loginType)!=4){
			mConfig.setUsernameAndPassword(""+mUserId, mProfile.getOauthMD5Password());
		}else{
			SharedPreferences sharePreferences=app.getSharedPreferences("profile_info", Activity.MODE_PRIVATE);
			mConfig.setUsernameAndPassword(""+mUserId, Utils.encoderByMd5(sharePreferences.getString("password", "")));
		}
		// Login does not announce presence by itself; getOfflineMsg sends unavailable and then
		// available presence explicitly.
		mConfig.setSendPresence(false);
		// The reconnection thread is only created here; startReconnectionThread is what starts it.
		mReconnection = new ReconnectionThread(this);
		mHandler=new Handler();
		mMainHandler = new Handler(Looper.getMainLooper());
		mDataStore=DataStoreProcess.getDataStoreInstance();
        mProfile=app.getCurrentProfile();
		this.mTaskList = new ArrayList<BasicRunnable>();
		// Only the first task of an idle queue runs on this single-thread executor; later tasks
		// are posted to mHandler.
		mExecutorService = Executors.newSingleThreadExecutor();
		// Connect task
		connect();
	}
	
	/**
	 * handle delivery message
	 * @param message
	 */
	private void handleChatState(Message message){
		
		// Walks every extension. Receipt requests and receipt responses are handled by the first
		// chain, chat states by the second, and needJump records that the message has been dealt
		// with.
		Collection<ExtensionElement> collection=message.getExtensions();
		
		boolean needJump=false;
		if(collection!=null){
			// The bare user id is the local part before '@'.
			String from=message.getFrom();
			from=from.substring(0, from.indexOf("@"));
	        for (ExtensionElement ext : collection) {
	        	if(ext!=null){
	            	// A request element means the sender wants a receipt, so the message is
	            	// acknowledged and then stored.
	            	if(MyChatState.request.name().equals(ext.getElementName())){
	            	   sendDelivered(from,message.getStanzaId());
	            	   saveChatMessage(message);
	                   needJump=true;
	            	}else if(MyChatState.received.name().equals(ext.getElementName())){
	                   // The acknowledged id is the text between <id> and </id> in the element's
	                   // XML. Type 11 tells activities that the peer received it, and the store
	                   // marks it delivered.
	                   String xml=ext.toXML().toString();
	                   String messageId=xml.substring(xml.indexOf("<id>")+("<id>".length()), xml.indexOf("</id>"));
	                   ChatMessage tempmsg=new ChatMessage(); 
					   tempmsg.setSenderUserId(Long.valueOf(from));
					   tempmsg.setMessageId(messageId);
					   notificationActivity(11, -1, tempmsg);
	                   mDataStore.updateMessageState(mUserId, Long.valueOf(from),messageId);
	                   needJump=true;
	            	}

	        		// An active state that has a body and no request element is a real message and
	        		// is stored; a bare active state is pushed as type 8 with the current time.
	        		if(MyChatState.active.name().equals(ext.getElementName())){
	        		   if(message.toString().contains("<body>")&&!message.toString().contains("</request>")){
	        			   saveChatMessage(message);
	        		   }else{
	        			   ChatMessage tempmsg=new ChatMessage();
					       tempmsg.setSenderUserId(Long.valueOf(from));
					       tempmsg.setChatDatetime(System.currentTimeMillis());
  					       notificationActivity(8, -1, tempmsg);
	        		   }		
	                   needJump=true;
	                }else if(MyChatState.composing.name().equals(ext.getElementName())){
	                	// A composing state is pushed as type 7 with the current time and is not
	                	// stored.
	                	ChatMessage tempmsg=new ChatMessage();
					    tempmsg.setSenderUserId(Long.valueOf(from));
	        			tempmsg.setChatDatetime(System.currentTimeMillis());
	                	notificationActivity(7, -1, tempmsg);
	                	needJump=true;	
	                }else if(MyChatState.paused.name().equals(ext.getElementName())){
	                	needJump=true;	
	                }else if(MyChatState.inactive.name().equals(ext.getElementName())){
	                	needJump=true;	
	                }else if(MyChatState.gone.name().equals(ext.getElementName())){
	                	needJump=true;	
	                }
		        	// An extension matched by neither chain makes the message be acknowledged and
		        	// stored once; needJump is never reset, so later unmatched extensions of the
		        	// same message do not repeat this.
		        	if(!needJump){
		        		needJump=true;
		                sendDelivered(from,message.getPacketID());
		                saveChatMessage(message);
		        	}
	        	}
	        }
	        
	        // plain chat message without any extension
		        if(collection!=null&&collection.size()==0&&message.getType().compareTo(Message.Type.chat)==0&&message.getBody()!=null){
		        	saveChatMessage(message);
		        }
		}
	}
	
	/**
	 * Stores one incoming one-to-one message unless the store already holds its stanza id for this
	 * sender, increments the unread counter, pushes it to activities as type 5 and may play the
	 * alert.
	 */
	private void saveChatMessage(Message message){
    		String id=message.getFrom();
			id=id.substring(0, id.indexOf("@"));
	    	if(!mDataStore.existChatById(mUserId,Long.valueOf(id),message.getStanzaId())){
				String msg=message.getBody();
	    		// An empty body is ignored; a null body still passes this check.
	    		if(!"".equals(msg)){
				    // The counter grows only for messages not yet stored, so a resent stanza with
				    // the same id is not counted twice.
				    int iCount = app.getChatNewMsg();
					app.setNewMsgCount(iCount+1, -1, -1);
					long time=0;
					DelayInformation inf = null;
					try{
				      inf = (DelayInformation) message.getExtension(
					        "delay", "urn:xmpp:delay");
					}catch(Exception e){
						e.printStackTrace();
				    }
				    // The server delay stamp plus the dateTime offset is used when present;
				    // otherwise the local receive time is used.
				    if(inf!=null){
				    time=inf.getStamp().getTime()+dateTime;
				    }else{
					 time=System.currentTimeMillis();
				    }
					int msgType=0;
					String title="",description="";
					int duration=0;
					String eventId="",groupId="";
					String msgUrl="";
					// The tsmedia element describes media or invites, and each of its fields is
					// read as the text between an opening and a closing tag in its XML.
					ExtensionElement ex = message.getExtension("tsmedia","jabber:client");
					if(ex!=null){	
						String temp=ex.toXML().toString();
						Log.d("LuckCityActivity", "receive message xml string:"+temp);
						String keyword= "<type>";
						String type=temp.substring(temp.indexOf(keyword)+keyword.length(), temp.indexOf("</type>"));
						// Photo needs only the url. Audio and video also need a numeric duration.
						// Any other type may carry title, description and an event or group id,
						// and a group id overrides an event id when both are present.
						if(ConstantUtil.MessageType.photo.name().equals(type)){
							msgType=ConstantUtil.MessageType.photo.ordinal();
						}else if(ConstantUtil.MessageType.audio.name().equals(type)||ConstantUtil.MessageType.video.name().equals(type)){
							if(ConstantUtil.MessageType.audio.name().equals(type)){
								msgType=ConstantUtil.MessageType.audio.ordinal();
							}else{
								msgType=ConstantUtil.MessageType.video.ordinal();
							}
							keyword= "<duration>";
							duration=Integer.valueOf(temp.substring(temp.indexOf(keyword)+keyword.length(), temp.indexOf("</duration>")));
						}else{
							if(temp.indexOf("<title>")!=-1){
							title=temp.substring(temp.indexOf("<title>")+("<title>".length()), temp.indexOf("</title>"));
							}
							if(temp.indexOf("<description>")!=-1){
							description=temp.substring(temp.indexOf("<description>")+("<description>".length()), temp.indexOf("</description>"));
							}
							if(temp.indexOf("<eventId>")!=-1){
								msgType=ConstantUtil.MessageType.luck_invite.ordinal();
								eventId=temp.substring(temp.indexOf("<eventId>")+("<eventId>".length()), temp.indexOf("</eventId>"));
							}
							if(temp.indexOf("<groupId>")!=-1){
								msgType=ConstantUtil.MessageType.group_invite.ordinal();
								groupId=temp.substring(temp.indexOf("<groupId>")+("<groupId>".length()), temp.indexOf("</groupId>"));
							}
						}
						// The url is read for every tsmedia type and kept as the message remark.
						keyword= "<url>";
						msgUrl=temp.substring(temp.indexOf(keyword)+keyword.length(), temp.indexOf("</url>"));
					}
					ChatMessage tempmsg=new ChatMessage(); 
					long senderId=Long.valueOf(id);
					tempmsg.setSenderUserId(senderId);
					tempmsg.setLoginUserId(mUserId);
					tempmsg.setUserId(senderId);
					// Read state 5 and message state 0 are the values this class gives every
					// received message.
					tempmsg.setMessageReadState(5);
					tempmsg.setMessageId(message.getPacketID());
					tempmsg.setMessageState(0);
					tempmsg.setMessageType(msgType);
					tempmsg.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
					tempmsg.setChatDatetime(time);
					tempmsg.setMessageRemark(msgUrl);
					tempmsg.setDuration(duration);
					// Media messages show a localized placeholder text; other messages show the
					// title when there is one, else the body.
					if(msgType==ConstantUtil.MessageType.photo.ordinal()){
						tempmsg.setMessage(app.getString(R.string.chat_photo));
					}else if(msgType==ConstantUtil.MessageType.audio.ordinal()){
						tempmsg.setMessage(app.getString(R.string.chat_audio));
					}else if(msgType==ConstantUtil.MessageType.video.ordinal()){
						tempmsg.setMessage(app.getString(R.string.chat_video));
					}else{
						if(!"".equals(title)){
							tempmsg.setMessage(title);
						}else{
						tempmsg.setMessage(msg);
						}
						tempmsg.setDescription(description);
						if(!"".equals(eventId)){
							tempmsg.setEventId(eventId);
							tempmsg.setMessageType(ConstantUtil.MessageType.luck_invite.ordinal());
						}
						if(!"".equals(groupId)){
							tempmsg.setEventId(groupId);
							tempmsg.setMessageType(ConstantUtil.MessageType.group_invite.ordinal());
						}
					}
				    saveReceiveToSQLit(tempmsg);
 		    	   notificationActivity(5, -1, tempmsg);
				    // No sound plays for the chat that is currently open or while the offline
				    // backlog is being processed.
				    if(mBCanPlay&&app.getCurrentChatUserid()!=Long.valueOf(id)){
		 		    playNoticeAudio(R.raw.msg);
				    }
	    		}
	    	}
	}
	
	/**
	 * save success message status
	 * @param message
	 */
	private void saveMessage(Message message){
		// After a login conflict no message is processed any more.
		if(mConflict){
			return;
		}
		//获取离线消息时不播放提示音
		if(offlineCount>0){
			// With offlineCount 2, the next two messages that pass here are silent, and the third
			// sets mBCanPlay back to true.
			offlineCount--;
			mBCanPlay=false;
		}else{
			mBCanPlay=true;
		}
        Log.d("LuckCityActivity", "receive message type: "+message.getType());
        // Groupchat messages, and chat messages from a conference address, go to room handling;
        // those that carry a groupChat element are dropped here.
        if(message.getType()==Message.Type.groupchat||(message.getType().compareTo(Message.Type.chat)==0&&message.getFrom().contains("@conference"))){
//      消息中包含群聊标识时直接忽略
        	ExtensionElement ex = message.getExtension("groupChat","jabber:client");
        	if(ex==null){
            handleRoomMessage(message);
        	}
        }else if(message.getType().compareTo(Message.Type.chat)!=0&&!message.toString().contains("</received>")){
        	// A normal message with a groupChat element is a group message. One from the pubsub
        	// service addressed to a /Smack resource is a pubsub event. Any other normal message
        	// is a notice whose body is XML, and other message types are ignored.
        	if(message.getType().compareTo(Message.Type.normal)==0){
        	ExtensionElement ex = message.getExtension("groupChat","jabber:client");
		        	if(ex!=null){
               	handleGroupChatMessage(message);
				}else{
			    if(message.getFrom().equals(mPubsubServerName)){
		        	if(message.getTo().endsWith("/Smack")){
		        		handlePubsub(message);
	        	}
			    }else{
				   handleNotification(message.getBody());
		    	}
        	}
        	}
        }else{
        	// Chat messages, and any message whose XML contains a receipt response, end up here.
        	handleChatState(message);
        }
	}

	/**
	 * 处理Pubsub的消息体
	 * @param message
	 */
	private void handlePubsub(Message message){
       // Cuts the ddyData fragment out of the full stanza XML and takes the sender from the last
       // path segment of its <from> element.
       try{
		  GroupMessage tempmsg=new GroupMessage();
	      String xml=message.toString();			
	      int start = xml.indexOf("<ddyData");
	      if(start!=-1){
		  int end = xml.indexOf("</ddyData>");
		  xml = xml.substring(start, end+"</ddyData>".length());
		  start = xml.indexOf("<from>");
		  end = xml.indexOf("</from>");
		  String sbuser =xml.substring(start+"<from>".length(), end);
		  String s ;
		  int index=sbuser.lastIndexOf("/");
		  // A ddyEvent element makes the fragment a type 14 event that is passed on whole;
		  // otherwise it is a type 5 chat with the body text and optional audio or video details.
		  if(xml.contains("<ddyEvent")){
		   // Nothing is pushed when the from value has no '/'; a non-numeric segment leaves the
		   // sender id unset, but the message is still pushed.
		   if(index!=-1){
		    s = sbuser.substring(index+1,sbuser.length());
		    try
			{
				tempmsg.setFromUserId(Long.parseLong(s));
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			tempmsg.setMap(xml);
			tempmsg.setType(14);
			notificationActivity(tempmsg);
		  }
		 }else{   
		   if(index!=-1){
		    s = sbuser.substring(index+1,sbuser.length());
		    try
			{
				tempmsg.setFromUserId(Long.parseLong(s));
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		    start = xml.indexOf("<body>");
		    end = xml.indexOf("</body>");
		    String body = xml.substring(start+"<body>".length(), end);
		    tempmsg.setMessage(body);
		    tempmsg.setType(5);
		    if(xml.contains("<tsmedia")){
		    	// Type, duration and url are searched only inside the text of the tsmedia element.
		    	start = xml.indexOf("<tsmedia>");
		    	end = xml.indexOf("</tsmedia>");
		    	xml = xml.substring(start+"<tsmedia>".length(), end);
		    	String temp=xml;
		    	String keyword= "<type>";
				String type=temp.substring(temp.indexOf(keyword)+keyword.length(), temp.indexOf("</type>"));
		    	if(ConstantUtil.MessageType.audio.name().equals(type)||ConstantUtil.MessageType.video.name().equals(type)){
				    int msgType;
				    String msgUrl;
					if(ConstantUtil.MessageType.audio.name().equals(type)){
						msgType=ConstantUtil.MessageType.audio.ordinal();
					}else{
						msgType=ConstantUtil.MessageType.video.ordinal();
					}
					keyword= "<duration>";
					int duration=Integer.valueOf(temp.substring(temp.indexOf(keyword)+keyword.length(), temp.indexOf("</duration>")));
				    keyword= "<url>";
					msgUrl=temp.substring(temp.indexOf(keyword)+keyword.length(), temp.indexOf("</url>"));
				    tempmsg.setMessageType(msgType);
				    tempmsg.setDuration(duration);
				    tempmsg.setMessageRemark(msgUrl);
		      }
		    }
		    notificationActivity(tempmsg);
		   }
		  }
		 }
	   }catch(Exception e){
	       // Any parsing failure is logged and the message is dropped.
	       e.printStackTrace();
	   }
	}
	
	
	/**
	 * 处理加入房间中的消息<br/>
	 * <pre>
	 * 
	 * 发送给room所有人的消息
	 * 
	 * </pre>
	 * @param message
	 */
	private void handleRoomMessage(Message message){
	   try{
	   	  GroupMessage tempmsg=new GroupMessage();
	      String xml=message.toString();			
		  String sbuser =message.getFrom();
		  String s ;
		  // The sender id is the part after the last '/' of the room address, so
		  // room@conference/123 gives 123.
		  int index=sbuser.lastIndexOf("/");
		  // A ddyEvent is pushed as type 14 with the whole stanza XML as its map.
		  if(xml.contains("<ddyEvent")){
		   if(index!=-1){
		    s = sbuser.substring(index+1,sbuser.length());
		    try
			{
				tempmsg.setFromUserId(Long.parseLong(s));
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			tempmsg.setMap(xml);
			tempmsg.setType(14);
			notificationActivity(tempmsg);
		  }
		  }else{   
		   if(index!=-1){
		    s = sbuser.substring(index+1,sbuser.length());
		    try
			{
				tempmsg.setFromUserId(Long.parseLong(s));
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		    tempmsg.setMessage(message.getBody());
		    tempmsg.setType(5);
			// Room text without tsmedia is pushed with only its body. Audio and video add
			// duration, url and an optional image url, and discuss adds url, nickname and an
			// optional vip level. Any other media type is dropped without a push.
			ExtensionElement ex = message.getExtension("tsmedia","jabber:client");
			if(ex!=null){	
				String temp=ex.toXML().toString();
				String type=temp.substring(temp.indexOf("<type>")+("<type>".length()), temp.indexOf("</type>"));
		    	if(ConstantUtil.MessageType.audio.name().equals(type)||ConstantUtil.MessageType.video.name().equals(type)){
				    int msgType;
				    String msgUrl;
					if(ConstantUtil.MessageType.audio.name().equals(type)){
						msgType=ConstantUtil.MessageType.audio.ordinal();
					}else{
						msgType=ConstantUtil.MessageType.video.ordinal();
					}
					int duration=Integer.valueOf(temp.substring(temp.indexOf("<duration>")+("<duration>".length()), temp.indexOf("</duration>")));
					msgUrl=temp.substring(temp.indexOf("<url>")+("<url>".length()), temp.indexOf("</url>"));
					if(temp.contains("<imgurl>")){
						String imgUrl =temp.substring(temp.indexOf("<imgurl>")+("<imgurl>".length()), temp.indexOf("</imgurl>"));
						tempmsg.setImgUrl(imgUrl);	
					}
				    tempmsg.setMessageType(msgType);
				    tempmsg.setDuration(duration);
				    tempmsg.setMessageRemark(msgUrl);
				}else if(ConstantUtil.MessageType.discuss.name().equals(type)){
					tempmsg.setMessageType(ConstantUtil.MessageType.discuss.ordinal());
					String msgUrl = temp.substring(temp.indexOf("<url>")+("<url>".length()), temp.indexOf("</url>"));
					tempmsg.setMessageRemark(msgUrl);
					String key = "<nickname>";
					String nickname=temp.substring(temp.indexOf(key)+key.length(), temp.indexOf("</nickname>"));
					tempmsg.setNickName(nickname);
					key="<vip>";
					if(temp.indexOf(key)!=-1){
					String vip =temp.substring(temp.indexOf(key)+key.length(), temp.indexOf("</vip>"));
					if(vip!=null){
					tempmsg.setVip(Integer.parseInt(vip));
						}
					}
			    }
				else{
					return;
				}
			}
		    notificationActivity(tempmsg);
		  }
		  }
		  }catch(NumberFormatException e){
		    // Only NumberFormatException is caught here, such as a non-numeric duration or vip;
		    // other exceptions reach the task that called saveMessage.
		    e.printStackTrace();
	    }
	  }
	
	/**
	 * 处理群组中的消息<br/>
	 * <pre>
	 * 
	 * body为空时表示有成员加入群组
	 * 
	 * </pre>
	 * @param message
	 */
	private void handleGroupChatMessage(Message message){
		try{
		boolean isJoinMessage=false;
		// An empty body marks a member-join notice; the real member id then comes from the
		// groupChat element.
		final String msg=message.getBody();
		if("".equals(msg)){
			isJoinMessage=true;
		}
		String senderId=message.getFrom();
		ChatMessage tempMsg = new ChatMessage();
		// Without a '/' in the sender address nothing is stored.
		int index=senderId.lastIndexOf("/");
		if(index!=-1){
			senderId=senderId.substring(index+1, senderId.length());
			try{
			tempMsg.setSenderUserId(Long.parseLong(senderId));
			// Echoes of the user's own messages are skipped; a non-numeric resource is logged and
			// processing continues.
			if(tempMsg.getSenderUserId()==mUserId){
				return; 
			}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			// The current time is used unless a delay stamp exists, in which case the server
			// offset is added as in saveChatMessage.
			long time=System.currentTimeMillis();
			try{
		      DelayInformation inf = (DelayInformation) message.getExtension(
			          "delay", "urn:xmpp:delay");
		      if(inf!=null){
			      time=inf.getStamp().getTime()+dateTime;
		      }
			}catch(Exception e){
				e.printStackTrace();
		    }
			tempMsg.setChatDatetime(time);
			tempMsg.setMessageReadState(5);
			tempMsg.setMessage(msg);
			
			ExtensionElement ex = message.getExtension("groupChat","jabber:client");
			// saveMessage routes here only with a groupChat element present, so the group id is
			// parsed from it and stored as the chat's user id.
			long groupId=-1;
			if(ex!=null){	
			   String temp=ex.toXML().toString();
			   String key="<groupId>";
			   groupId=Long.parseLong(temp.substring(temp.indexOf(key)+key.length(), temp.indexOf("</groupId>")));
			   tempMsg.setUserId(groupId);
			   
			   // Join notices take the member id and an optional nickname from the userId and
			   // nickname elements and get the memberJoin type.
			   if(isJoinMessage){
				  key="<userId>";
				  senderId=temp.substring(temp.indexOf(key)+key.length(), temp.indexOf("</userId>"));
				  tempMsg.setSenderUserId(Long.parseLong(senderId));
				  key="<nickname>";
				  if(temp.indexOf(key)!=-1){
					  String senderNickname=temp.substring(temp.indexOf(key)+key.length(), temp.indexOf("</nickname>"));
					  tempMsg.setSenderNickName(senderNickname);
				  }
				  tempMsg.setMessageType(ConstantUtil.MessageType.memberJoin.ordinal());
			   }else{
				  // A senderId element overrides the sender taken from the resource, and again
				  // skips the user's own messages.
				  String openTag="<senderId>";
				  if(temp.indexOf(openTag)!=-1){
					  senderId=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</senderId>"));
					  if(Long.parseLong(senderId)==mUserId){
						  return;
					  }
					  tempMsg.setSenderUserId(Long.parseLong(senderId));
				  }
				  openTag="<senderNickname>";
				  if(temp.indexOf(openTag)!=-1){
					  String senderNickname=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</senderNickname>"));
					  tempMsg.setSenderNickName(senderNickname);
				  }
				  openTag="<type>";
				  String type=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</type>"));
				  String msgUrl;
				  // Photo needs url and imgurl; audio and video need duration and url, with an
				  // optional imgurl. Anything else is text, upgraded to text_at when contentType
				  // equals contentTextAt and to luck_invite when roomEventId is present; the later
				  // check wins.
				  if(ConstantUtil.MessageType.photo.name().equals(type)){
					  tempMsg.setMessageType(ConstantUtil.MessageType.photo.ordinal());
					  openTag="<url>";
					  msgUrl=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</url>"));
					  tempMsg.setMessageRemark(msgUrl);
					  openTag="<imgurl>";
					  String imgUrl=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</imgurl>"));
					  tempMsg.setImageUrl(imgUrl);
					  tempMsg.setMessage(app.getString(R.string.chat_photo));
				  }else if(ConstantUtil.MessageType.audio.name().equals(type)||ConstantUtil.MessageType.video.name().equals(type)){
					  int msgType;
					  if(ConstantUtil.MessageType.audio.name().equals(type)){
						  msgType=ConstantUtil.MessageType.audio.ordinal();
					  }else{
						  msgType=ConstantUtil.MessageType.video.ordinal();
					  }
					  tempMsg.setMessageType(msgType);
					  if(msgType==ConstantUtil.MessageType.audio.ordinal()){
						  tempMsg.setMessage(app.getString(R.string.chat_audio));
					  }else if(msgType==ConstantUtil.MessageType.video.ordinal()){
						  tempMsg.setMessage(app.getString(R.string.chat_video));
					  }
					  openTag="<duration>";
					  tempMsg.setDuration(Integer.valueOf(temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</duration>"))));
					  openTag="<url>";
					  msgUrl=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</url>"));
					  tempMsg.setMessageRemark(msgUrl);
					  openTag="<imgurl>";
					  if(temp.contains(openTag)){
						  String imgUrl=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</imgurl>"));
						  tempMsg.setImageUrl(imgUrl);
					  }
				  }else{
					  tempMsg.setMessageType(ConstantUtil.MessageType.text.ordinal());
					  String contentType="";
					  openTag="<contentType>";
					  if(temp.indexOf(openTag)!=-1){
						  contentType=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</contentType>"));
					  }
					  String contentId="";
					  openTag="<contentId>";
					  if(temp.indexOf(openTag)!=-1){
						  contentId=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</contentId>"));
					  }
					  // When contentType is present it must be numeric, else parseInt throws and
					  // the outer catch drops the message.
					  if(!"".equals(contentType)&&ConstantUtil.MessageContentType.contentTextAt.ordinal()==Integer.parseInt(contentType)){
						  tempMsg.setEventId(contentId);
						  tempMsg.setMessageType(ConstantUtil.MessageType.text_at.ordinal());
					  }
					  openTag="<roomEventId>";
					  if(temp.indexOf(openTag)!=-1){
						  tempMsg.setMessageType(ConstantUtil.MessageType.luck_invite.ordinal());
						  String roomId=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</roomEventId>"));
						  tempMsg.setEventId(roomId);
					  }
					  openTag="<desc>";
					  if(temp.indexOf(openTag)!=-1){
						  String description=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</desc>"));
						  tempMsg.setDescription(description);
					  }
					  openTag="<logo>";
					  if(temp.indexOf(openTag)!=-1){
						  String logo=temp.substring(temp.indexOf(openTag)+openTag.length(), temp.indexOf("</logo>"));
						  tempMsg.setMessageRemark(logo);
					  }
				  }
			   }
			}
			tempMsg.setLoginUserId(mUserId);
			tempMsg.setMessageReadState(5);
			tempMsg.setMessageId(message.getPacketID());
			tempMsg.setMessageState(0);
			tempMsg.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal());
			// The duplicate check uses the resolved senderId, so a join notice is checked against
			// the member id.
			if(!mDataStore.existChatById(mUserId,Long.valueOf(senderId),message.getPacketID())){
				//免打扰的群组不计数也不播放提示音
				if(!mProfile.containDisturbGroup(String.valueOf(groupId))){
					int iCount = app.getChatNewMsg();
					app.setNewMsgCount(iCount+1, -1, -1);
					// The alert is also skipped when this group's chat is the one currently open.
					if(mBCanPlay&&app.getCurrentChatUserid()!=groupId){
						playNoticeAudio(R.raw.msg);
					}
				}
				// Messages from muted groups are still stored and pushed.
				saveReceiveToSQLit(tempMsg);
				notificationActivity(5, -1, tempMsg);
			}
		}
    	}
    	catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void handleNotification(String content){
		try{
		// Null or empty bodies are ignored.
		if(content!=null&&!"".equals(content)){
			int type=-1, noticeType=-1;
			long userId=-1;
			String name="";
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(content)); 	
			int eventtype=parser.getEventType();
			Ioc.getIoc().getLogger().d("notification content:"+content);
			// name keeps the last start tag seen, so each text node is assigned to the element it
			// sits in. eventId and groupId are also written to userId, so whichever of userId,
			// eventId or groupId comes last wins.
			while(eventtype!=XmlPullParser.END_DOCUMENT){
				if(eventtype==XmlPullParser.START_TAG){
					name=parser.getName();
				}else if(eventtype==XmlPullParser.TEXT){
					if(name.equals("type")){
						type=Integer.valueOf(parser.getText());
					}else if(name.equals("userId")){
						userId=Long.valueOf(parser.getText());
					}else if(name.equals("noticeType")){
						noticeType=Integer.valueOf(parser.getText());
					}else if(name.equals("eventId")){
						userId=Long.valueOf(parser.getText());
					}else if(name.equals("groupId")){
						userId=Long.valueOf(parser.getText());
					}
				}
				eventtype=parser.next();
			}
			// Type 16 increments the gift counter; 15 records the visitor and increments the
			// visitor counter; 2 increments the invite counter. Types 6 and 16 may also play the
			// alert.
			if(type>=1){
			if(type==16){
				int iCount = app.getGiftNewMsg();
				app.setNewMsgCount(iCount+1, -1);
			}else if(type==15){
				mProfile.addUserIdInVisitor(String.valueOf(userId));
				int iCount = app.getVisiteNewMsg();
				app.setNewMsgCount(-1, iCount+1);
			}else if(type==2){
				int iCount = app.getNoticeInviteNewMsg();
				app.setNewMsgCount(-1, iCount+1, -1);
			}
			if(mBCanPlay){
			if(type==6 || type==16){
			    playNoticeAudio(R.raw.msg);
			 }
			}
		    }
			// Every parsed type is passed on, including values below 1 other than -1.
			if(type!=-1){
	    		Log.i("TEST", "notice type = "+type+" "+userId);
				saveNotification(type,noticeType ,userId);
			}
		}
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Acts only on type 6. Notice types 4, 8, 9 and 12 refetch the user's details; 7 clears the
	 * host flag and 6 sets it.
	 */
	private void updateUser(int type,int noticeType){
		if(type==6){
			if(noticeType==4||noticeType==8||noticeType==9||noticeType==12){
				// The fetch is posted to mHandler, so it runs on the thread that created this
				// manager; only room apply status, authentication, score and VIP fields are copied
				// into the profile user.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					UserDao mUserDao=new UserDao(app);
			    	User user=mUserDao.getUserDetail(mProfile.getSessionToken(), String.valueOf(mProfile.getUser().getId()));
			    	if(user!=null){
			    	User loginUser=mProfile.getUser();
			    	loginUser.setRoomApplyStatus(user.getRoomApplyStatus());
					loginUser.setIsLoveFateAuthenticate(user.getIsLoveFateAuthenticate());
					loginUser.setScore(user.getScore());
					loginUser.setVip(user.getVip());
					loginUser.setVipEndTime(user.getVipEndTime());
			    	}
				}
				});
			}else if(noticeType==7){
			   mProfile.getUser().setIsHost(0);
			}else if(noticeType==6){
				mProfile.getUser().setIsHost(1);
			}
		}
	}
	
	private void saveNotification(int type,int noticeType ,long senderUserId){
		switch(type){
			case 1:
				// Type 1 is counted and pushed only the first time a sender is added to
				// favourites; repeats are ignored.
				if(!mProfile.containUserIdInFavorite(""+senderUserId)){
				   mProfile.addUserIdInFavorite(""+senderUserId);
				   int iCount = app.getNoticeInviteNewMsg();
				   app.setNewMsgCount(-1, iCount+1, -1);
				   ChatMessage tempmsg=new ChatMessage();
				   tempmsg.setSenderUserId(senderUserId);
		 		   notificationActivity(type,noticeType,tempmsg);
				}
				break;
			// Type 6 increments the third counter, pushes the notice and then updates the cached
			// user.
			case 6:
			{
				int iCount = app.getAtmeeNewMsg();
				app.setNewMsgCount(-1, -1, iCount+1);
				ChatMessage tempmsg=new ChatMessage();
				tempmsg.setSenderUserId(senderUserId);
 		 	    notificationActivity(type,noticeType,tempmsg);
			    updateUser(type,noticeType);
				break;
			}
			// Type 18 increments the moments count and pushes without a message object.
			case 18:
				app.addNewMonmentsNum();
				notificationActivity(type,noticeType,null);
				break;
			// Every other type is pushed with only the sender id.
			default:
			{
				ChatMessage tempmsg=new ChatMessage();
				tempmsg.setSenderUserId(senderUserId);
 		 	    notificationActivity(type,noticeType,tempmsg);
				break;
			}
		}
	}
	
	
	/**
	 * set receive chat message listener
	 */
	private void setChatListener(){
	   // Get the ChatManager instance for this connection.
	   mChatMgr = ChatManager.getInstanceFor(mConnection);
       // The listener body is empty and the work happens in the filter, which queues each live
       // message as a SingleTask and returns false, so the listener is never invoked.
       mConnection.addAsyncStanzaListener(new StanzaListener(){        	
			@Override
			public void processPacket(Stanza arg0) throws SmackException.NotConnectedException {
			}
       },new StanzaFilter() {			
			@Override
			public boolean accept(Stanza stanza) {
				try {
					
					if (stanza instanceof Message) {
						String xml=stanza.toString();
						Log.i("TEST", "Message xml= "+ xml);
						
						ExtensionElement ext=stanza.getExtension("offline","http://jabber.org/protocol/offline");
						ExtensionElement delay = stanza.getExtension(
						          "delay", "urn:xmpp:delay");
						// Messages with an offline or delay element are not queued here;
						// getOfflineMsg queues offline messages itself.
						if(ext==null&&delay==null)
							addTask(new SingleTask((Message)stanza));	
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return false;
			}
		});
	}
	
	/**
	 * Runs one message through saveMessage and always advances the queue in finally, even when
	 * handling throws.
	 */
	private class SingleTask extends BasicRunnable{
		final XmppManager xmppManager=XmppManager.this;
		final Message message;
		
		private SingleTask(Message message) {
			super("");
			this.message = message;
		}
		
		@Override
		public void run() {
			try {
				super.run();
				if(message!=null){
					saveMessage(message);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				xmppManager.runTask();
			}	
		}
	};
	
	/**
	 * 连续播放三次
	 */
	private Runnable runnable = new Runnable(){  
	    @Override  
	    public void run() {  
	        	// Plays the message sound mPlayCount times, sleeping one second after each play,
	        	// which blocks the thread of mHandler it is posted to.
	        	for(int i=0;i<mPlayCount;i++){
	        		playNoticeAudio(R.raw.msg);
	        		try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
	    }  
	};  
	
	private void getOfflineMsg(){
      try{			
		// Sends unavailable presence and waits 500 ms before fetching stored messages. Available
		// presence is sent at the end, and also after any failure.
		mConnection.sendStanza(new Presence(Presence.Type.unavailable));
		Thread.sleep(500);
		OfflineMessageManager offlineManager= new OfflineMessageManager(mConnection);
		List<Message>messages=offlineManager.getMessages();
		if(messages!=null&&messages.size()>0){
			List<String>stamps=new ArrayList<String>();
			
    		for(Message message:messages){   
    			String body = message.getBody();
				// Only messages with a non-empty body count toward offlineCount, which silences
				// sounds in saveMessage.
				if(body!=null&&!"".endsWith(body)){
					offlineCount++;
				}
    			// Each offline message is queued like a live one, and its node id is collected so
    			// the whole batch can be deleted from the server afterwards.
    			addTask(new SingleTask(message));
    			OfflineMessageInfo info=(OfflineMessageInfo)message.getExtension("offline","http://jabber.org/protocol/offline");
    			Log.i("TEST",info.toXML()+" "+message.getBody());
    			//Delete offline message
    			stamps.add(info.getNode());
			}
    		// With offlineCount 3 or more, runnable plays the sound three times for the batch.
    		if(offlineCount>=3){
    			mPlayCount=3;
    	        mHandler.postDelayed(runnable, 0);  
    		}
    		//Last packet
			PacketCollector collector = mConnection.createPacketCollector(new StanzaFilter() {
				@Override
				public boolean accept(Stanza stanza) {
					return false;
				}
			});
			Message message = collector.nextResult(1000);
			collector.cancel();
			if(message!=null){
				addTask(new SingleTask(message));
                OfflineMessageInfo info=(OfflineMessageInfo)message.getExtension("offline","http://jabber.org/protocol/offline");
    			stamps.add(info.getNode());
			}
			
    		// Deleting by the collected node ids removes exactly the messages queued above.
    		offlineManager.deleteMessages(stamps);
		}
		mConnection.sendStanza(new Presence(Presence.Type.available));
      }catch(Exception e){
    	 e.printStackTrace(); 	  
    	 try {
			mConnection.sendStanza(new Presence(Presence.Type.available));
		} catch (SmackException.NotConnectedException e1) {
			e1.printStackTrace();
		}
      }	
	}
	

	/**
	 * Synchronized so that concurrent callers cannot build two connections. It returns without
	 * effect in airplane mode, without network, after a conflict, or when already connected.
	 */
	public synchronized void loginXmppService(){
		boolean success=true;
		try {
//			login airplane mode return
			if(app.isAirplaneModeOn()||!NetWorkUtil.isNetworkEnabled(mService)||mConflict){
				return;
			}
			//if already login then return
			if(isConnected()){
				return;
			}
			if(!NetWorkUtil.isNetworkConnected(mService)){
				return;
			}
			if(isAuthenticated()){
				return;
			}
			try {
				if(!isConnected()){	
					success=true;
					// A fresh connection is built from the shared builder each time, with stream
					// management and resumption enabled.
					mConnection = new XMPPTCPConnection(mConfig.build());
		        	mConnection.setUseStreamManagement(true);
		        	mConnection.setUseStreamManagementResumption(true);
		        	mConnection.setPacketReplyTimeout(10*1000);
		        	
					mConnection.connect();
				    mConnection.login();
					Log.i("TEST", "xmpp connect sucessfully!");
				}
			} catch (XMPPException e) {
				// Only XMPPException marks failure here; other exceptions from connect or login
				// jump to the outer catch, so neither branch below runs.
				e.printStackTrace();
				success=false;
			}

			// Marks the reconnection thread done and empties the task queue, so tasks still
			// waiting before this login are dropped.
			if(mReconnection!=null)
				mReconnection.setDone(true);
			mStateChange=false;
			clearTask();
			if(success){
				// On success a listener is attached, offline messages are drained before the live
				// message filter is installed, a chat room manager may be created, and the pubsub
				// subscription is requested.
				mConnectionListener=new PersistentConnectionListener(this,mService.getService());
				mConnection.addConnectionListener(mConnectionListener);
				Log.i("TEST", "xmpp sign in sucessfully!");
				getOfflineMsg();
				setChatListener();
				if(app.isInChatRoom()&&LuckService.getInstance()==null){
					Log.i("TEST", "xmpp chat room new old!");
					new ChatRoomManager(this,mServerName);
				}
				subscribePubsub();
			}else{
				// On failure the app is asked to rebind the server.
				app.reBindServer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// mStateChange is cleared on every exit path, including the early returns.
			mStateChange=false;
		}
	}
	
	/**
	 * 通知activity通知消息变更时间
	 * <br>
	 * explain:
	 * <pre>
	 * 
	 * </pre>
	 *
	 * @param type:消息类型
	 * <br><br>
	 * @param  noticeType:子消息类型
	 * <br><br>
	 */
	private void notificationActivity(final int type, final int noticeType,final ChatMessage chatmessage) {

		// Posts to the main thread and calls syncPushFresh on each registered activity; an
		// exception from any activity is swallowed and ends the loop for the remaining ones.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, IAbstractActivity> arlActivity = app.getRegisterActivtity();
					if (arlActivity != null) {
						Iterator<String> iKey = arlActivity.keySet().iterator();
						while (iKey.hasNext()) {
							IAbstractActivity currentActivity = arlActivity.get(iKey.next());
							currentActivity.syncPushFresh(type, noticeType,chatmessage);
						}
					}
				} catch (Exception e) {
				}
			}
		});	
	}
	
	/**
	 * Delivers in the same way as the method above, but through syncPushChatRoomFresh with a
	 * GroupMessage.
	 */
	private void notificationActivity(final  GroupMessage groupMessage){

			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, IAbstractActivity> arlActivity = app.getRegisterActivtity();
						if (arlActivity != null) {
							Iterator<String> iKey = arlActivity.keySet().iterator();
							while (iKey.hasNext()) {
								IAbstractActivity currentActivity = arlActivity.get(iKey.next());
			 		    	    currentActivity.syncPushChatRoomFresh(groupMessage);
							}
						}
					} catch (Exception e) {
					}
				}
			});	
		
	}
	
	
	/**
	 * Sends a normal-type receipt to receiveId at the domain through a throwaway chat that is
	 * closed even if sending fails; errors are only logged.
	 */
	private void sendDelivered(String receiveId,String packetId){
		try{
		 Chat chat = mChatMgr.createChat(receiveId+mDomain,  new ChatMessageListener() {
		     @Override
		     public void processMessage(Chat chat, Message message) {
		     }
         });
	     Message message = new Message();
	     MessageExtension ex=new MessageExtension("received", "urn:xmpp:receipts");
	     ex.setId("id", packetId);
         message.addExtension(ex);
         message.setType(Message.Type.normal);
	     try {
	    	 chat.sendMessage(message);
	     } finally {
	    	 chat.close();
	     }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The public entry always sends as a first attempt, so an unsent text message is stored for a
	 * later retry.
	 */
	public boolean sendChat(ChatMessage chatmsg){
		return sendChat(chatmsg,false);
	}
	
	/**
	 * 发送消息
	 * 1.判断是否通讯用户登陆状态
	 * 2.根据消息类型根据不同消息属性设置消息的属性
	 * 3.设置接收方为消息的回执客户端
	 * 4.根据消息状态将文本消息塞入数据库
	 * <br>
	 * explain:
	 * <pre>
	 * 
	 * </pre>
	 *
	 * @param chatmsg
	 * @param isRsend
	 * <br><br>
	 * @return
	 * <br><br>
	 */
	private boolean sendChat(ChatMessage chatmsg,boolean isRsend){
		try{
		    boolean flag=true;
		    // Sending needs a chat manager and an authenticated connection with no pending state
		    // change; the sent sound plays before the stanza is built.
		    if(mChatMgr!=null&&isAuthenticated()){
			playNoticeAudio(R.raw.sentchat);
			Chat chat = mChatMgr.createChat(chatmsg.getUserId()+mDomain,  new ChatMessageListener() {
			    @Override
			    public void processMessage(Chat chat, Message message) {
			    }
            });
            int messageType=chatmsg.getMessageType();
		    //Create a Message
		    Message message = new Message();
		    
		    // A message without an id takes the new stanza's id; a resent one reuses its stored
		    // id, so receipts and store updates refer to the same record.
		    if(chatmsg.getMessageId()==null){
		    	chatmsg.setMessageId(message.getPacketID());
		    }else{
		    	message.setPacketID(chatmsg.getMessageId());
		    }
		    
		    // Every outgoing message asks the peer for a receipt; the peer's handleChatState
		    // answers it, and the answer updates the stored state here.
		    DefaultExtensionElement ex= new DefaultExtensionElement("request", "urn:xmpp:receipts");
//			<request xmlns='urn:xmpp:receipts'/>
            message.addExtension(ex);  
                         
            // Photo, audio and video send a localized body plus a tsmedia element with url and
            // type, and duration for audio and video; these branches do not touch the store.
            if(messageType==ConstantUtil.MessageType.photo.ordinal()){
                message.setBody(app.getString(R.string.chat_photo_body));
                DefaultExtensionElement media= new DefaultExtensionElement("tsmedia","");
				media.setValue("url", chatmsg.getMessageRemark());
			    media.setValue("type",ConstantUtil.MessageType.photo.name());
                message.addExtension(media); 
            } else if(messageType==ConstantUtil.MessageType.audio.ordinal()){
                message.setBody(app.getString(R.string.chat_audio_body));
                DefaultExtensionElement media= new DefaultExtensionElement("tsmedia","");
				media.setValue("url", chatmsg.getMessageRemark());
			    media.setValue("type", ConstantUtil.MessageType.audio.name());
			    media.setValue("duration", ""+chatmsg.getDuration());
                message.addExtension(media);   
            }else if(messageType==ConstantUtil.MessageType.video.ordinal()){
            	message.setBody(app.getString(R.string.chat_video_body));
                DefaultExtensionElement media= new DefaultExtensionElement("tsmedia","");
				media.setValue("url",chatmsg.getMessageRemark());
			    media.setValue("type", ConstantUtil.MessageType.video.name());
			    media.setValue("duration", ""+chatmsg.getDuration());
                message.addExtension(media); 	
            }else{
                message.setBody(chatmsg.getMessage());
                // Text with both a description and an event id becomes an invite. Its tsmedia
                // carries url, title, type text, groupId for group invites or eventId otherwise,
                // and the description, and the stored text becomes the title.
                if(!"".equals(chatmsg.getDescription())&&!"".equals(chatmsg.getEventId())){
	                DefaultExtensionElement media= new DefaultExtensionElement("tsmedia","");
		                media.setValue("url", chatmsg.getMessageRemark());
                        media.setValue("title", chatmsg.getTitle());
                        media.setValue("type", ConstantUtil.MessageType.text.name());
					if(messageType == ConstantUtil.MessageType.group_invite.ordinal()){
						media.setValue("groupId", chatmsg.getEventId());
					}else{
		                media.setValue("eventId", chatmsg.getEventId());
					}
	                media.setValue("description",chatmsg.getDescription());
                    message.addExtension(media);
	                chatmsg.setMessage(chatmsg.getTitle());
                }
               // State -1 marks a message saved earlier while unsent; resending it updates that
               // record to state 0 instead of inserting a duplicate.
               if(chatmsg.getMessageState()!=-1){
	              mDataStore.insertNewMessage(chatmsg);
	              
               }else{
      		      mDataStore.updateMessageState(chatmsg.getSenderUserId(), chatmsg.getUserId(), chatmsg.getMessageId(),0,chatmsg.getMessageRemark());
                }
            }
            Log.d("LuckCityActivity", "send message:"+message.getBody());
            try {
                chat.sendMessage(message);
            } finally {
                chat.close();
            }
		}else{
			// Only the first failed call starts reconnection; mStateChange then stays true until a
			// login clears it.
			if(!mStateChange){
       		mStateChange=true;
       		startReconnectionThread();
			}
			// On a first attempt, a text message that is not already pending is stored with a
			// fresh id and state -1 so that it can be resent; media messages are not stored here.
			if(chatmsg!=null&&!isRsend&&chatmsg.getMessageState()!=-1&&chatmsg.getMessageType()==ConstantUtil.MessageType.text.ordinal())
			{
				Message message = new Message();
				chatmsg.setMessageId(message.getPacketID());
				chatmsg.setMessageState(-1);
			    mDataStore.insertNewMessage(chatmsg);
			}
			flag=false;
		}
		return flag;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Any exception returns false without storing anything or reconnecting.
		return false;
	}

	
	/**
	 * No sound plays while LuckCityActivity has an instance.
	 */
	private void playNoticeAudio(int soundResId){
		if(LuckCityActivity.getInstance()!=null){
			return;
		}
		// Allows at most one sound per second: with calls at 0, 600 and 1200 ms after the first,
		// only the calls at 0 and 1200 play.
		if(System.currentTimeMillis()-lastNoticeTime>1000){
			lastNoticeTime = System.currentTimeMillis();
			app.playNoticeMedia(soundResId);
	   }
	}
	
	/**
	 * send the user's behavior status to peer<br>
	 * explain:<br>
	 * <pre>
	 * 7:the user is composing
	 * 8:the user is active
	 * </pre>
	 *
	 * @param receiveUserId
	 * @param chatType
	 */
	public boolean sendState(long receiveUserId,int chatType){
		// chatType 7 sends a composing chat state and 8 an active one. Any other value sends
		// nothing but returns true, as does a null chat manager. An unauthenticated session sets
		// mStateChange, starts reconnection and returns false.
		try{
			boolean flag = true;
			if(mChatMgr!=null){	
 			if(!isAuthenticated()){
 				mStateChange=true;
 	    		startReconnectionThread();
 	    		return false;
 	    	}
		switch(chatType){
		case 7:
			Chat chat = mChatMgr.createChat(receiveUserId+mDomain,  new ChatMessageListener() {
		         @Override
		         public void processMessage(Chat chat, Message message) {
		         }
		     });
			    //Create a Message
			    Message message = new Message();
				ChatStateExtension extension = new ChatStateExtension(
						ChatState.composing);
				message.addExtension(extension);
				try {
					chat.sendMessage(message);
				} finally {
					chat.close();
				}
				break;
		case 8:
			chat = mChatMgr.createChat(receiveUserId+mDomain,  new ChatMessageListener() {
		         @Override
		         public void processMessage(Chat chat, Message message) {
		         }
		     });
			    //Create a Message
			    message = new Message();
				 extension = new ChatStateExtension(
						ChatState.active);
				message.addExtension(extension);
				try {
					chat.sendMessage(message);
				} finally {
					chat.close();
				}
				break;
		}
			}
			return flag;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This method is subscribe&&unsubscribe the certain user's online status<br>
	 * explain:<br>
	 * <pre>
	 * 
	 * </pre>
	 *
	 * @param isTrue
	 * <br><br>
	 */
	public void subscribePresence(long userId,boolean isTrue){
		// Sends subscribe or unsubscribe presence to userId at the domain; a null connection or a
		// send failure is only logged.
		try{
		Presence p=new Presence(isTrue?Presence.Type.subscribe:Presence.Type.unsubscribe);
		p.setTo(userId+mDomain);
		mConnection.sendPacket(p);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 把数据保存到CHAT数据库中（聊天记录）<br>
	 * explain:<br>
	 * <pre>
	 * 向CHAT数据库中插入数据，主要是插入和我对话的用户，转发过来的，或者我发出的数据<br>
	 * </pre>
	 *
	 * @param chatMessage
	 *            CHAT表的数据结构
	 */
	private long saveReceiveToSQLit(ChatMessage chatMessage){
		// Returns the insert result, or -1 for a null message or a failing insert.
		long rowid = -1;
		if(chatMessage != null ){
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
	 * 清空mTaskList列表<br>
	 * explain:<br>
	 * <pre>
	 * clearTask()
	 * </pre>
	 */
	
	private void clearTask() {
		// Drops waiting tasks but leaves mRunning unchanged, so a task that is already running
		// still calls runTask when it ends.
		synchronized (mTaskList) {
			mTaskList.clear();
		}
	}
	
	/**
	 * 添加任务，空闲时直接提交执行，否则加入任务列表<br>
	 * explain:<br>
	 * <pre>
	 * addTask(BasicRunnable task)
	 * </pre>
	 */
	
	private void addTask(BasicRunnable task) {
		// An idle, empty queue sends the task straight to the executor. Otherwise, if tasks are
		// waiting while nothing runs, the head is started through runTask before the new task is
		// appended, so order stays first in, first out.
		synchronized (mTaskList) {
			if(mTaskList.isEmpty() && !mRunning) {
				mRunning = true;
				submit(task);
			}else {
				if(!mTaskList.isEmpty()&&!mRunning){
					runTask();
				}
				mTaskList.add(task);		
			}
		}		
	}
	
	
	/**
	 * 取出任务列表中的第一个任务并执行<br>
	 * explain:<br>
	 * <pre>
	 * runTask()
	 * </pre>
	 */
	public void runTask() {
        // Called from each task's finally block. It clears mRunning, then, if work remains,
        // removes the head and posts it to mHandler, so every later task runs on mHandler's thread
        // rather than on the executor.
        synchronized(mTaskList){
			mRunning = false;
			if(!mTaskList.isEmpty()){
				Runnable runnable=(Runnable)mTaskList.get(0);
				mTaskList.remove(0);
				mRunning = true;
				mHandler.post(runnable);
			}
        }
	}
	
	/**
	 * Extends Thread but is only used as a Runnable by the executor and the handler; id is a
	 * label, and the run here does nothing, so subclasses calling super.run get no effect from it.
	 */
	private class BasicRunnable extends Thread{
		protected String id = "";
		public BasicRunnable(String id) {
			this.id = id;
		}
		
		@Override
		public void run() {
			
		}
	}
	/**
	 * Returns null without running anything once the executor is shut down or the task is null.
	 */
	private Future submit(Runnable task) {
		Future result = null;
		if (!mExecutorService.isTerminated() && !mExecutorService.isShutdown()&& task != null) 
			result = mExecutorService.submit(task);
		return result;
	}
	
	/**
	 * Stops reconnection at once. A new thread then detaches the listener, disconnects and shuts
	 * the executor down, after which submit runs nothing; mConnection itself is kept.
	 */
	public void closeConnect(){
		try {
			if (mReconnection != null) mReconnection.setDone(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {				
				if (mConnection!=null && mConnection.isConnected()) {
					mConnection.removeConnectionListener(mConnectionListener);
					mConnection.disconnect();
				}
				mExecutorService.shutdownNow();
				Log.i("TEST", "xmpp connection close");
			}
		});
		mThread.start();
	}
	
	@Override
	public boolean isAuthenticated() {
		// Also requires the device network check and no pending state change, so a live session
		// still reads as unauthenticated while mStateChange is true.
		return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated() && Utils.checkNetWorkState() && !mStateChange;
	}
	
	private boolean isConnected(){
		return mConnection!= null && mConnection.isConnected();
	}
	@Override
	public void connect() {
		// Queues a login attempt behind any running task instead of connecting on the caller's
		// thread.
		addTask(new ConnectTask("connect"));	
	}
	
	private class ConnectTask extends BasicRunnable{
		final XmppManager xmppManager=XmppManager.this;
		public ConnectTask(String id) {
			super(id);
		}

		@Override
		public void run() {
			Log.i("TEST", "ConnectTask start");
			try {
				super.run();
				// Logs in only when not already authenticated and always advances the queue
				// afterwards.
				if(!xmppManager.isAuthenticated()){
					loginXmppService();
				}
           }catch(Exception e){
        	   e.printStackTrace(); 	  
           }finally{
			   Log.i("TEST", "ConnectTask end");
			   xmppManager.runTask();
		   }	
		}
	};
	
	@Override
	public XMPPConnection getConnection() {
		// Can be null before the first login or after disConnect.
		return mConnection;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public ConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	@Override
	public synchronized void startReconnectionThread() {
		// Acts only while mStateChange is true. A thread is started only if it is not alive and
		// was marked done, and the current connection is dropped first.
		if (mStateChange) {
			try {
				if(mReconnection==null){
					mReconnection=new ReconnectionThread(this);
				}
				synchronized (mReconnection) {
					Log.i("TEST", mReconnection.toString()+" startReconnection");
					if (!mReconnection.isAlive()&&mReconnection.getDone()) {
						mReconnection.setDone(false);
						Log.i("TEST", "Xmpp Reconnection Thread");
						disConnect();
						mReconnection.start();
					}
				}
			} catch (IllegalThreadStateException e) {
				// Starting a thread object that has already run throws this exception, so the old
				// object is replaced by a new ReconnectionThread, which is started.
				e.printStackTrace();	
				try {
					Log.i("TEST", mReconnection.toString()+" RestartReconnection");
					mReconnection.setDone(true);					
					mReconnection.stop();
					mReconnection = new ReconnectionThread(this);
					mReconnection.setDone(false);
					mReconnection.start();
				}catch(Exception ex){
					// If that also fails, the field is nulled and the method calls itself, which
					// builds a fresh thread at the top.
					Log.i("TEST", mReconnection.toString()+" null");
					mReconnection = null;
					startReconnectionThread();
					ex.printStackTrace();
				}
			}catch(Exception e){
				// Other failures mark the thread done, which the start condition above requires
				// for a later attempt.
				mReconnection.setDone(true);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void setServiceStateChange(boolean isChange){
		// Lets other components raise or clear the flag that disables isAuthenticated and gates
		// reconnection.
		mStateChange = isChange;
	}
	
	@Override
	public boolean getServiceStateChange(){
		return mStateChange;
	}

	
	/**
	 * 发生注销 
	 * */
	public void disConnect() {
		// Announces unavailable only when fully authenticated. The listener is detached before
		// disconnecting so it is not notified of this close, and mConnection is nulled so the next
		// login builds a new connection.
		try {
			if(isAuthenticated()){
				mConnection.sendPacket(new Presence(Presence.Type.unavailable));
			}
			if(mConnection!=null){
				mConnection.removeConnectionListener(mConnectionListener);
				mConnection.disconnect();
			}
			mConnection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void subscribePubsub() {
	}

	@Override
	public void unsubscribePubsub() {
	}
	
	@Override
	public void onErrorConflict(){
		try {
			// mConflict is set first so that further logins and message handling stop before
			// activities are told with type -5 and the connection is closed.
			mConflict=true;
			notificationActivity(-5, -1, null);
			closeConnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
}
