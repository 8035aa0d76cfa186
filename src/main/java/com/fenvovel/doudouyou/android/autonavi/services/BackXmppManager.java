/*
 * Keeps a background XMPP connection that turns server messages into pushes through the owning
 * service's onPushMessage. The constructor reads server settings and builds the connection
 * configuration; connect queues a ConnectTask that calls login, and a successful login registers
 * parsers, drains offline messages and installs a filter that queues incoming messages as
 * SingleTask objects. Queued work is serialized by taskRunning under the pendingTasks lock, and
 * each task ends by calling processNextTask. The shared key "first_start_back_service" reading "0"
 * marks a first start, when stored messages are deleted and delayed ones skipped.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.datastore.DataStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.NetWorkUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;

public class BackXmppManager extends AbstractConnectManager {

	/**
	 * Replaced in login when not connected and set to null by disconnectQuietly, so readers such
	 * as isOnline check it for null.
	 */
	XMPPConnection connection;
	private ChatManager chatManager;
	private MessageEventManager messageEventManager;
	private NotificationPushService service;
	private ConnectionConfiguration connectionConfig;
	private ReconnectionThread reconnectionThread;
	ConnectionListener connectionListener;
	private Handler mainHandler;
	private Handler uiHandler;
	/**
	 * Tasks waiting to run, oldest first; created, like executor, only when a profile was found.
	 */
	private List<BasicRunnable> pendingTasks;
	private List<Message> offlineMessages;
	ExecutorService executor;
	/**
	 * Set from outside via setReconnecting; reconnect acts only while it is true, isOnline reports
	 * false while it is true, and login's finally block clears it on every exit.
	 */
	private boolean reconnecting = false;
	private Profile profile = null;
	private IDataStore dataStore = null;
	/**
	 * True while a task is executing or has been handed to the executor or mainHandler;
	 * processNextTask clears it first.
	 */
	private boolean taskRunning = false;
	private boolean reconnectAllowed = true;
	private boolean paused = false;
	private String extraConfig = "";
	private long userId;
	private String pushServerHost = "";
	private String pushServerDomain = "";
	private String domainSuffix = "";
	private int pushServerPort;
	private int maxRetries = 3;
	/**
	 * Element names compared with message extensions in shouldDeliver; the first five are the
	 * standard chat-state names.
	 */
	public static enum MyChatState {
		active, composing, paused, inactive, gone, request, received, tsmedia
	}
	private long lastReconnectTime = 0L;
	public BackXmppManager(NotificationPushService service) {
		this.service = service;
		// With no saved settings this is null and the configuration, handlers, task list and
		// executor all stay null.
		SystemSettings sysInfo = this.loadSettings();
		if (sysInfo != null) {
			pushServerHost = sysInfo.getPushServerHost();
			pushServerDomain = sysInfo.getPushServerDomain();
			domainSuffix = "@" + pushServerDomain;
			pushServerPort = sysInfo.getPushServerPort();
			
			initConnectionConfig();
		}

	}

	/**
	 * Returns 1 to deliver and 0 to drop, judged by extension names. An extension named request
	 * delivers at once; active delivers when the XML has a body and no request end tag; received
	 * and the other chat states set flag, and an extension met while flag is still false delivers.
	 * flag stays set for the rest of the loop, so an unknown extension after a chat-state one does
	 * not deliver.
	 */
	private int shouldDeliver(Message message) {
		Collection<PacketExtension> extensions = message.getExtensions();
		if (extensions == null) {
			return 0;
		} else {
			String senderId = message.getFrom();
			senderId = senderId.substring(0, senderId.indexOf("@"));
			boolean flag = false;
			for (PacketExtension extension : extensions) {
				if (null != extension) {
				
					if(MyChatState.request.name().equals(extension.getElementName())){
						return 1;
					}
					
					if (MyChatState.received.name().equals(extension.getElementName())) {
						flag = true;
					}

					if (MyChatState.active.name().equals(extension.getElementName())) {
						if ( message.toXML().contains("<body>") && !message.toXML().contains("</request>")) {
							return 1;
						} else {
							flag = true;
						}
					} else if (MyChatState.composing.name().equals(extension.getElementName())) {
						flag = true;
					} else if (MyChatState.paused.name().equals(extension.getElementName())) {
						flag = true;
					} else if (MyChatState.inactive.name().equals(extension.getElementName())) {
						flag = true;
					} else if (MyChatState.gone.name().equals(extension.getElementName())) {
						flag = true;
					}

					if (!flag) {
						return 1;
					}
				}
			}
			// Example: a chat message with body "hi" and no extensions returns 1; one whose only
			// extension is composing returns 0.
			if (null != extensions && extensions.size() == 0 && message.getType().compareTo(Message.Type.chat) == 0 && message.getBody() != null) {

				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Returns the text between the first <body type="string"> and the first </body>; callers pass
	 * the message body, so the pushed payload carries this inner markup. Example: <body
	 * type="string">42</body> yields "42".
	 */
	private String extractBody(String xml) {
		String temp = "<body type=\"string\">";
		int beginIndex = xml.indexOf(temp);
		int endIndex = xml.indexOf("</body>");
		xml = xml.substring(beginIndex + temp.length(), endIndex);
		return xml;
	}

	/**
	 * Returns null without running anything once disconnect has shut the executor down, or for a
	 * null runnable.
	 */
	private Future submitTask(Runnable runnable) {
		if (executor.isTerminated() || executor.isShutdown() || runnable == null) {
			return null;
		}
		return executor.submit(runnable);
	}

	/**
	 * With nothing queued or running the task goes straight to the executor; otherwise it is
	 * appended. If tasks wait but none runs, the head is posted first so the new task lines up
	 * behind it. Example: queue [A], taskRunning false, adding B posts A and leaves [B].
	 */
	private void enqueueTask(BasicRunnable task) {
		synchronized (this.pendingTasks) {
			if (this.pendingTasks.isEmpty() && !this.taskRunning) {
				this.taskRunning = true;
				submitTask(task);
			} else {
				if (!this.pendingTasks.isEmpty() && !this.taskRunning) {
					this.processNextTask();
				}
				this.pendingTasks.add(task);
			}
		}
	}

	/**
	 * Called in each task's finally block; posts the next queued task to mainHandler, so every
	 * task after the first runs on mainHandler's looper rather than the executor.
	 */
	public void processNextTask() {
		synchronized (this.pendingTasks) {
			this.taskRunning = false;
			if (!this.pendingTasks.isEmpty()) {
				Runnable task = this.pendingTasks.get(0);
				this.pendingTasks.remove(0);
				this.taskRunning = true;
				mainHandler.post(task);
			}
		}
	}

	/**
	 * Non-chat messages without a </received> element are pushed only when of type normal, with no
	 * further checks; chat messages and receipts go through shouldDeliver. Example: a headline
	 * message is dropped, a normal one is pushed.
	 */
	final void handleMessage(Message message) {
		if ((message.getType().compareTo(Message.Type.chat) != 0) && (!message.toXML().contains("</received>"))) {

			if (message.getType().compareTo(Message.Type.normal) == 0) {
				service.onPushMessage(extractBody(message.getBody()));
			}
		} else if (shouldDeliver(message) != 0) {
			service.onPushMessage(extractBody(message.getBody()));
		}
	}

	private void initConnectionConfig() {
		// Synchronous requests, such as the offline-message queries, fail after 8000 ms without a
		// reply.
		SmackConfiguration.setPacketReplyTimeout(8000);
		connectionConfig = new ConnectionConfiguration(pushServerHost,pushServerPort, pushServerDomain);
		connectionConfig.setCompressionEnabled(false);
		connectionConfig.setSASLAuthenticationEnabled(true);
		connectionConfig.setReconnectionAllowed(true);
		// No initial presence on login; fetchOfflineMessages sends presence itself so stored
		// messages can be read before the server starts sending them.
		connectionConfig.setSendPresence(false);
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		reconnectionThread = new ReconnectionThread(this);
		// Bound to the looper of the constructing thread, which therefore must have one.
		mainHandler = new Handler();
		uiHandler = new Handler(Looper.getMainLooper());
		dataStore = DataStoreProcess.getDataStoreInstance();
		getProfile();
		if (profile != null) {
			userId = profile.getUser().getId();
			pendingTasks = new ArrayList<BasicRunnable>();
			offlineMessages = new ArrayList<Message>();
			executor = Executors.newSingleThreadExecutor();
		}
	}

	@Override
	public void connect() {
		// Login runs as a queued task, not on the caller's thread.
		enqueueTask(new ConnectTask(this, "connect"));
	}

	/**
	 * Registers parsers globally so the offline extension read in fetchOfflineMessages parses as
	 * OfflineMessageInfo and its casts hold; must run after connection is set, since the event
	 * manager wraps it.
	 */
	private void registerProviders() {
		ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
		ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		ProviderManager.getInstance().addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		ProviderManager.getInstance().addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		messageEventManager = new MessageEventManager(connection);
	}

	private void addPacketListeners() {
		
		// The marker can still read "0" here after a service-unavailable error in
		// fetchOfflineMessages; it is then cleared three seconds later, ending the window in which
		// the filter skips delayed messages.
		if ("0".equals(ShareStoreProcess.getInstance().getDataByKey("first_start_back_service"))) {

			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.i("TEST","SET FIRST_START_BACK_SERVICE");
					ShareStoreProcess.getInstance().setKeyAndValue("first_start_back_service","");
				}
			}, 3000);
		}
		
		
		
		
		chatManager = connection.getChatManager();
		// The listener body is empty because the filter queues each message itself and returns
		// false, so no packet reaches the listener.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {

			}

		}, new PacketFilter() {
			// Queues live messages; offline and delayed ones during the first start are skipped
			@Override
			public boolean accept(Packet packet) {
				try {
					if (packet instanceof Message) {
						Log.i("TEST", "Back message xml= " + packet.toXML() );

						PacketExtension packetOffline = packet.getExtension("offline", "http://jabber.org/protocol/offline");
						PacketExtension packetDelay = packet.getExtension("delay", "urn:xmpp:delay");
						// Example: outside a first start, a message with a delay element is still
						// queued; any message carrying the offline element is not.
						if (packetOffline == null && (!"0".equals(ShareStoreProcess.getInstance().getDataByKey("first_start_back_service")) || packetDelay == null)) {
							enqueueTask(new SingleTask((Message) packet));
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
	 * Presence goes unavailable and, after 500 ms, stored messages are read; on a first start they
	 * are all deleted instead. Otherwise each is counted, its node kept and its body stored in
	 * lastMsg; presence then turns available, one more chat message is awaited for a second, and
	 * the kept nodes are deleted.
	 */
	private void fetchOfflineMessages() {
		boolean notifyOfflineMessage = false;
		int offlineMsgNumber = 0;
		String lastMsg = "";
		String first = ShareStoreProcess.getInstance().getDataByKey("first_start_back_service");
		try {
			connection.sendPacket(new Presence(Presence.Type.unavailable));
			Thread.sleep(500L);
			List<Message> offlineMessages = new ArrayList<Message>();
			OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
			if (first.equals("0")) {
				offlineMessageManager.deleteMessages();
				connection.sendPacket(new Presence(Presence.Type.available));
				return;
			}
			Iterator<Message> it = offlineMessageManager.getMessages();
			List<String> offLineNodes = new ArrayList<String>();

			while (it.hasNext()) {
				Message message = (Message) it.next();
				offlineMsgNumber++;
				OfflineMessageInfo offlineMsgInfo = (OfflineMessageInfo) message.getExtension("offline", "http://jabber.org/protocol/offline");
				Log.i("TEST", offlineMsgInfo.toXML() + " " + message.getBody());
				offLineNodes.add(offlineMsgInfo.getNode());
				lastMsg = message.getBody();
			}
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			// The collector exists before presence turns available, so a chat message sent in
			// response is caught; it is cancelled after the one-second wait.
			PacketCollector collector = connection.createPacketCollector(filter);
			connection.sendPacket(new Presence(Presence.Type.available));
			Message message = (Message) collector.nextResult(1000L);
			collector.cancel();
			if (message != null) {
				offlineMsgNumber++;
				OfflineMessageInfo offlineMsgInfo = (OfflineMessageInfo) message.getExtension("offline", "http://jabber.org/protocol/offline");
				if (offlineMsgInfo != null) {
					offLineNodes.add(offlineMsgInfo.getNode());
				}
				lastMsg = message.getBody();
			}
			
			// Example: three stored messages plus one collected give a count of four, and only the
			// fourth body is pushed.
			offlineMessageManager.deleteMessages(offLineNodes);
		} catch (Exception localException) {
			localException.printStackTrace();

			connection.sendPacket(new Presence(Presence.Type.available));
			// A message containing service-unavailable(503) sets notifyOfflineMessage, and the
			// finally block then neither pushes nor clears the first-start marker.
			notifyOfflineMessage = (localException.getMessage() != null && localException.getMessage().contains("service-unavailable(503)")) ? true : false;
		} finally {

			Log.i("TEST", "FIRST_START_BACK_SERVICE" + first);
			if (notifyOfflineMessage) {
			} else {
				// A push needs at least one message and a marker other than "0"; without a 503
				// error the marker is cleared either way.
				if (offlineMsgNumber != 0) {
					if (!first.equals("0")) {
						service.onPushMessage(extractBody(lastMsg));
					}
				}
				ShareStoreProcess.getInstance().setKeyAndValue("first_start_back_service","");
			}
		}
	}

	private void clearPendingTasks() {
		synchronized (this.pendingTasks) {
			this.pendingTasks.clear();
		}
	}

	private boolean isConnectedNow() {
		return (connection != null) && (connection.isConnected());
	}

	/**
	 * Reads the settings JSON under "system_setting" in the "profile" preferences. A trailing
	 * "System_time=<millis>" part is cut at its last occurrence and parsed; datetime becomes that
	 * time minus the server time. Example: "{...}System_time=1000" with server time 400 stores
	 * 600. An empty value returns null.
	 */
	private SystemSettings loadSettings() {
		SystemSettings settings = null;
		SharedPreferences prefs = service.getSharedPreferences("profile", 0);
		String json = prefs.getString("system_setting", "");
		if (!"".equals(json)) {
			String stpStr = "System_time=";
			int stp = json.lastIndexOf(stpStr);
			long localTime = 0L;
			if (stp != -1) {
				String t = json.substring(stp);
				json = json.substring(0, stp);
				localTime = Long.parseLong(t.substring(stpStr.length()));
			}
			Gson gs = new Gson();
			settings = (SystemSettings) gs.fromJson(json, SystemSettings.class);
			settings.setDatetime(localTime - settings.getServerTime());
		}
		return settings;
	}

	/**
	 * Holds the instance lock, as reconnect does. Returns early when login is suspended, there is
	 * no network or already online; a connected connection is reused, otherwise a new one is
	 * opened.
	 */
	public synchronized void login() {
		boolean error = false;
		try {
			if (DouDouYouApp.getInstance().isLoginSuspended()) {
				return;
			}
			if (!NetWorkUtil.isNetworkAvailable(service)) {
				return;
			}
			if(!NetWorkUtil.isNetworkConnected(service)){
				return;
			}
			if (isOnline()) {
				return;
			}
			try {
				if(!isConnectedNow()){
					connection = new XMPPConnection(this.connectionConfig);
					connection.connect();
				}
				String type = ShareStoreProcess.getInstance().getDataByKey("login_type");
				// Values other than 0 and 4 use the profile's OAuth MD5 password; a missing value,
				// 0 or 4 use the MD5 of the password saved in "profile_info". A non-numeric value
				// throws into the outer catch.
				if ((type != null) && (Integer.parseInt(type)!= 0) && (Integer.parseInt(type) != 4)) {
					
						connection.login("" + userId, profile.getOauthMD5Password(), "ddy");
				} else {
					SharedPreferences setting = DouDouYouApp.getInstance().getSharedPreferences("profile_info", 0);
					connection.login("" + userId, Utils.encoderByMd5(setting.getString("password", "")), "ddy");
					
					
				}
			}  catch (XMPPException e1) {
				e1.printStackTrace();
				error = true;
				if(e1.getXMPPError()!= null){
				String tempError = e1.getXMPPError().toString();
					// These two errors leave without stopping the reconnection thread, clearing
					// tasks or reporting failure.
					if(tempError != null && (tempError.contains("remote-server-error") || tempError.contains("remote-server-timeout(504)"))){
						return;
					}
				}
			}
			if(reconnectionThread != null){
				reconnectionThread.setDone(true);
			}
			this.reconnecting = false;
			clearPendingTasks();
			if (error) {
				DouDouYouApp.getInstance().onLoginFailed();
			} else {
				Log.i("TEST", "back xmpp sign in sucessfully!");
				// Providers are registered before fetchOfflineMessages casts the offline
				// extension; the packet filter is added only after the offline fetch.
				connectionListener = new PersistentConnectionListener(this, service.getPushCallback());
				this.connection.addConnectionListener(connectionListener);
				registerProviders();
				fetchOfflineMessages();
				addPacketListeners();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.reconnecting = false;
		}

	}

	/**
	 * Closing the connection and shutting the executor happen on a new thread, off the caller's;
	 * afterwards submitTask accepts nothing.
	 */
	public void disconnect() {
		try{
			if(reconnectionThread != null){
				reconnectionThread.setDone(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		final Runnable r = new Runnable() {

			public void run() {
				if ((connection != null) && (connection.isConnected())) {
					connection.removeConnectionListener(connectionListener);
					connection.disconnect();
				}
				if(executor != null){
					executor.shutdownNow();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * The finally call to processNextTask starts the next queued task even when handleMessage
	 * throws.
	 */
	class SingleTask extends BasicRunnable {
		final BackXmppManager managerRef;
		final Message message;

		SingleTask(Message message) {
			super("");
			this.managerRef = BackXmppManager.this;
			this.message = message;
		}

		public void run() {
			try {
				super.run();
				if (message != null) {
					handleMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				managerRef.processNextTask();
			}
		}
	}

	/**
	 * Rechecks isOnline when it finally runs, since a login may have succeeded while it waited.
	 */
	class ConnectTask extends BasicRunnable {
		final BackXmppManager managerRef;

		public ConnectTask(BackXmppManager manager, String name) {
			super(name);
			this.managerRef = manager;
		}

		public void run() {
			Log.i("TEST", "ConnectTask");
			try {
				super.run();
				if (!managerRef.isOnline()) {
					BackXmppManager.this.login();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				managerRef.processNextTask();
			}
		}
	}

	/**
	 * Extends Thread, yet instances are only submitted to the executor or posted to mainHandler,
	 * which call run on their own thread.
	 */
	class BasicRunnable extends Thread {
		protected String taskName = "";

		public BasicRunnable(String name) {
			taskName = name;
		}

		public void run() {
		}
	}

	public boolean isReconnecting() {
		return reconnecting;
	}

	/**
	 * Dropping the reference makes isConnectedNow false, so the next login opens a fresh
	 * connection.
	 */
	public void disconnectQuietly() {
		try {
			if (this.isOnline()) {
				connection.sendPacket(new Presence(Presence.Type.unavailable));
			}
			connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches the profile once loaded; a failed load is logged, returns null, and the next call
	 * retries.
	 */
	public Profile getProfile() {
		if (profile == null) {
			try {
				profile = DouDouYouApp.getInstance().getCurrentProfile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return profile;
	}

	/**
	 * A running thread, or one not yet marked done, means a reconnection is under way and the call
	 * returns; otherwise the connection is dropped quietly and the thread started.
	 */
	@Override
	public synchronized void reconnect() {
		if (!reconnecting) {
			return;
		}
		try {
			lastReconnectTime = System.currentTimeMillis();
			if(reconnectionThread == null){
				reconnectionThread = new ReconnectionThread(this);
			}
			
			synchronized(reconnectionThread){
				Log.i("TEST",reconnectionThread.toString()+" startReconnection");
				if(reconnectionThread.isAlive()){
					return;
				}else if(!reconnectionThread.getDone()){
					return;
				}else{
					reconnectionThread.setDone(false);
					Log.i("TEST", "Xmpp Reconnection Thread");
					disconnectQuietly();
					reconnectionThread.start();
				}
			}
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
			try {
				Log.i("TEST",reconnectionThread.toString()+" RestartReconnection");	
				reconnectionThread.setDone(true);
				reconnectionThread.stop();
				reconnectionThread = new ReconnectionThread(this);
				reconnectionThread.setDone(false);
				reconnectionThread.start();
			} catch (Exception e2) {
				Log.i("TEST",reconnectionThread.toString()+" null");	
				reconnectionThread = null;
				reconnect();
				e2.printStackTrace();
			}
		}catch (Exception e) {
			// Marking the thread done lets the next reconnect call pass the done check.
			reconnectionThread.setDone(true);
			e.printStackTrace();
		}
	}

	@Override
	public boolean isOnline() {
		return (connection != null) && (connection.isConnected()) && (connection.isAuthenticated()) && Utils.checkNetWorkState()&& (!reconnecting);
	}

	@Override
	public void setReconnecting(boolean isFocused) {
		this.reconnecting = isFocused;

	}

	@Override
	public Handler getHandler() {
		return mainHandler;
	}

	@Override
	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	@Override
	public Connection getConnection() {
		
		return connection;
	}

}
