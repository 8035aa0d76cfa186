package com.fenvovel.doudouyou.android.autonavi.host;

import android.app.Activity;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;

import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;

import stubserver.XmppBridge;

/**
 * Another user's phone: a new account signed in at the server stand-in, calling it as its app
 * would, and on demand its chat connection to the XMPP server (signed in with the user's XMPP
 * password, Base64(MD5(password)), as the app makes it).
 */
public final class Phone {

	public static final String PASSWORD = "secret12";

	public final String account, token;
	public final long id;
	/** What reached the chat connection. */
	private final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();
	private XMPPTCPConnection xmpp;

	public Phone(String nickname, int gender) throws Exception {
		account = Host.newAccount(nickname, gender, PASSWORD);
		JSONObject session = Host.session(account, PASSWORD);
		token = session.getString("sessionToken");
		id = session.getJSONObject("user").getLong("id");
	}

	/** An API call with this phone's session (path under the API root); returns the answer. */
	public JSONObject call(String method, String path, String body) throws Exception {
		return Host.call(method, path + (path.contains("?") ? "&" : "?") + "session=" + token, body);
	}

	/** Signs this user in on the phone under test; returns the MainActivity reached. */
	public Activity signIn() throws Exception {
		return Host.signIn(account, PASSWORD);
	}

	/** The chat connection, signed in at the XMPP server. */
	public XMPPTCPConnection xmpp() throws Exception {
		if (xmpp == null) {
			xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
					.setServiceName("localhost").setSecurityMode(ConnectionConfiguration.SecurityMode.required)
					.setUsernameAndPassword(String.valueOf(id), XmppBridge.password(PASSWORD)).build());
			xmpp.addAsyncStanzaListener(s -> inbox.add((Message) s), s -> s instanceof Message);
			xmpp.connect();
			xmpp.login();
		}
		return xmpp;
	}

	public void close() {
		if (xmpp != null) {
			xmpp.disconnect();
		}
	}

	/** A text as the app sends it, with a receipt request. */
	public void say(long to, String text) throws Exception {
		Message m = new Message(to + "@localhost", Message.Type.chat);
		m.setBody(text);
		m.addExtension(new DefaultExtensionElement("request", "urn:xmpp:receipts"));
		xmpp().sendStanza(m);
	}

	/**
	 * Waits until the signed-in app takes chats (its service has logged in, fetched what came while
	 * it was away and set its listener): a ping that the app acknowledges.
	 */
	public Phone online() throws Exception {
		for (int i = 0; i < 3; i++) {
			say(DouDouYouApp.getInstance().getCurrentProfile().getUser().getId(), "ping");
			if (next(Message.Type.chat, "<received") != null) {
				return this;
			}
		}
		throw new AssertionError("the app does not take messages");
	}

	/** The next message (of the type, if given) with the text in its body or XML, while the app runs; null if none comes. */
	public Message next(Message.Type type, String text) throws Exception {
		xmpp();
		Message[] found = new Message[1];
		Host.waitFor(() -> {
			for (Message m; found[0] == null && (m = inbox.poll()) != null;) {
				found[0] = (type == null || m.getType() == type) && (m.getBody() + m.toXML()).contains(text) ? m : null;
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	static String location(String city) {
		return "{\"city\":\"" + city + "\",\"state\":\"" + city + "\",\"countryCode\":\"CN\",\"coordinate\":{\"latitude\":30.25,\"longitude\":120.16}}";
	}

	/** Opens this user's room (a join-hands bar) in the city; returns the room. */
	public JSONObject openRoom(String name, String city) throws Exception {
		return call("POST", "/lovemagic/" + id + "/roomApplication.cn.json", "{\"roomApplication\":{\"roomName\":\"" + name
				+ "\",\"roomNotice\":\"Welcome\",\"roomTopics\":\"Music\",\"data\":\"AAAA\",\"mimeType\":\"jpg\",\"location\":" + location(city) + "}}");
	}

	/** Lives in the city and has a checked dating profile, as an applicant must. */
	public Phone applicant(String city) throws Exception {
		call("PUT", "/users/" + id + ".cn.json", "{\"user\":{\"location\":" + location(city) + "}}");
		call("PUT", "/lovefate/applicant/" + id + ".cn.json", "{\"applicant\":{\"lifeHistory\":\"Grew up by the lake\","
				+ "\"emotionalHistory\":\"One long story\",\"idealMate\":\"Kind\",\"declaration\":\"Hello\"}}");
		call("POST", "/lovefate/applicant/" + id + "/photos/1.cn.json", "{\"medium\":{\"mimeType\":\"jpg\",\"data\":\"AAAA\"}}");
		return this;
	}

	/** The current round of the room's event. */
	public JSONObject round(JSONObject room) throws Exception {
		return call("GET", "/lovemagic/events/" + room.getLong("currentEventId") + "/currentRound.cn.json", null);
	}

	/** Goes on the stage of the room's current round as a guest; returns the round. */
	public JSONObject onStage(JSONObject room) throws Exception {
		JSONObject round = round(room);
		call("POST", "/lovemagic/rounds/" + round.getLong("id") + "/guest.cn.json", "");
		return round;
	}

	/** As the room's host: the two go on stage and are picked as a couple; returns the round's id. */
	public long couple(JSONObject room, Phone he, Phone she) throws Exception {
		long round = he.onStage(room).getLong("id");
		she.onStage(room);
		for (Phone guest : new Phone[] { he, she }) {
			call("PUT", "/lovemagic/rounds/" + round + "/guests/" + guest.id + ".cn.json", "{\"guest\":{\"isSelect\":1}}");
		}
		return round;
	}

	/** Applies for the room's current event. */
	public void apply(JSONObject room) throws Exception {
		call("POST", "/lovemagic/events/" + room.getLong("currentEventId") + "/apply.cn.json", "");
	}

	/** Joins the room's chat as its app would (the user's id as nickname). */
	public MultiUserChat join(JSONObject room) throws Exception {
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(xmpp()).getMultiUserChat(room.getString("mucId") + "@" + room.getString("mucDomain"));
		muc.join(String.valueOf(id));
		return muc;
	}
}
