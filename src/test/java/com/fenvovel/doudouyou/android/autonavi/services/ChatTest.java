/*
 * Runs the app under Robolectric against a live XMPP server and the HTTP server that Host points
 * it at. In each test the app signs in as one user, and a second user is driven from the test
 * through Phone to send and read stanzas and make HTTP calls. The test then checks what the app's
 * screens show or what reaches the other side. The helpers find text in view trees (shows, row),
 * or open screens and follow the intents they start through Host (openChat, menu). tearDown closes
 * the test's client and the app's chat service, so each test begins with both phones off line.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenvovel.doudouyou.android.autonavi.host.Host.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.control.ChatDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.ChatHistoryActivity;
import com.fenvovel.doudouyou.android.autonavi.control.ForwardActivity;
import com.fenvovel.doudouyou.android.autonavi.control.GroupChatDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MessageActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MessageAddActivity;
import com.fenvovel.doudouyou.android.autonavi.control.NotificationActivity;
import com.fenvovel.doudouyou.android.autonavi.control.SystemNoticeActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserProfileActivity;
import com.fenvovel.doudouyou.android.autonavi.control.view.DrectoryViewMgr;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Chat over XMPP: the app is one phone, signed in; the other phone is a plain Smack
 * client of this test, signed in to the XMPP server with that user's XMPP password
 * (Base64(MD5(password)), as Utils.encoderByMd5 makes it), and to the server stand-in over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The second user of a test, kept here so that tearDown can close it; a test that makes a
	 * further Phone, as the conversation-list test does with Cid, closes that one itself.
	 */
	private Phone phone;

	/** Both phones go off line: the test's client, and the app's chat service as the app closes it. */
	@After
	public void tearDown() {
		// JUnit makes a new instance for each test, so phone is still null in tests that never
		// assign it, such as the push receiver and system notice tests.
		if (phone != null) {
			phone.close();
		}
		// The service can be absent: tests that sign in through Phone.signIn alone never call
		// Host.startChatService.
		if (DouDouYouApp.getInstance().getService() != null) {
			DouDouYouApp.getInstance().getService().closeConnectService();
		}
	}

	/** Signs the app in and lets the host start the chat service that the sign-in asked for. */
	static Activity signIn(String nickname) throws Exception {
		Activity main = new Phone(nickname, 0).signIn();
		// Must come after the sign-in. Only tests that need the app's own XMPP traffic go through
		// here; the tests that need HTTP alone call Phone.signIn directly.
		Host.startChatService();
		return main;
	}

	/**
	 * Valid only after a sign-in. The id builds the app's bare JID (id@localhost) and the server
	 * paths in the tests.
	 */
	static long me() {
		return DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
	}

	/** Whether a text view under the view shows the text (blanks around it aside). */
	static boolean shows(View view, String text) {
		// The whole trimmed text must match, not a part of it, so "Bob (1)" does not match "Bob
		// (12)". A match counts only if isShown holds, so a hidden view with the text gives false.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view.isShown();
		}
		// Depth-first, and the first shown match ends the search. A ListView's children are only
		// the rows laid out, so a row scrolled out of view is not found.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the chat with the phone's user from that user's profile, as the user would. */
	static Activity openChat(Phone with) throws Exception {
		Activity profile = Host.start(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
				.putExtra("key_userid", String.valueOf(with.id)));
		Host.answered(profile);
		profile.findViewById(R.id.chat_layout).performClick();
		// Under Robolectric the click only records the intent, and no screen is created.
		// Host.nextStarted picks up that intent and Host.start brings the activity up, so the test
		// can use its views.
		Activity chat = Host.start(Host.nextStarted(3000));
		assertTrue(chat instanceof ChatDetailActivity);
		return chat;
	}

	@Test
	public void twoUsersExchangeTextInChatDetail() throws Exception {
		signIn("Ann");
		phone = new Phone("Bob", 1).online();
		Activity chat = openChat(phone);

		((EditText) chat.findViewById(R.id.chat_edit)).setText("hello Bob");
		chat.findViewById(R.id.btn_send).performClick();
		// Waits for a chat-type message whose XML holds the fragment; the test treats null as
		// nothing arriving.
		Message got = phone.next(Message.Type.chat, "<body>");
		assertNotNull("the other phone gets the text", got);
		assertEquals("hello Bob", got.getBody());
		// Only the bare-JID prefix is checked, because the resource part of the app's full JID is
		// not fixed.
		assertTrue(got.getFrom().startsWith(me() + "@localhost"));

		phone.say(me(), "hi Ann");
		ListView list = (ListView) chat.findViewById(R.id.list_view);
		// Host.waitFor tells whether the condition came true within the limit in milliseconds; the
		// assert fails on false.
		assertTrue("the app shows the reply", Host.waitFor(() -> shows(list, "hi Ann"), 10000));
		assertTrue("and its own text", shows(list, "hello Bob"));
		// The app answers each incoming chat with a stanza holding a received element, the
		// delivery receipt the test waits for.
		assertNotNull("the app acknowledges the reply", phone.next(Message.Type.chat, "<received"));
	}

	/** A group made by the phone, which the signed-in user has joined (applied, and the owner approved). */
	static long groupWithMember(Phone owner, String token) throws Exception {
		// The owner creates the group, and the answer carries its groupId.
		long group = call("POST", "/group/groupApplication.cn.json?session=" + owner.token,
				"{\"groupApplication\":{\"name\":\"Hikers\",\"notice\":\"\",\"description\":\"\"}}").getLong("groupId");
		call("POST", "/group/" + group + "/applyToGroup.cn.json?session=" + token, "{\"member\":{\"applyContent\":\"hi\"}}");
		// The member id exists only once the application above is made, so this read must follow
		// it and must use the member's own session.
		long member = call("GET", "/group/groupInfo/" + group + ".cn.json?session=" + token, null).getLong("memberId");
		// The owner's audit call on that member id, with memberStatus=3, completes the join; the
		// owner's token is needed because only the group's owner audits.
		call("POST", "/group/" + group + "/auditMember/" + member + ".cn.json?memberStatus=3&session=" + owner.token, "{}");
		return group;
	}

	@Test
	public void groupPostReachesTheOtherMember() throws Exception {
		AbstractCommonActivity main = (AbstractCommonActivity) signIn("Ann");
		phone = new Phone("Bob", 1).online();
		String token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		long group = groupWithMember(phone, token);
		// Calls the page's own method instead of tapping through the screens; it starts
		// GroupChatDetailActivity, and the next line picks up that intent.
		main.getGroupInfo(String.valueOf(group), token);
		Activity chat = Host.start(Host.nextStarted(5000));
		assertTrue(chat instanceof GroupChatDetailActivity);
		Host.run(1000);

		((EditText) chat.findViewById(R.id.chat_edit)).setText("who comes Sunday?");
		chat.findViewById(R.id.btn_send).performClick();
		// The member gets the post as a normal-type message, not a groupchat one. It is picked out
		// by a senderId element carrying the app user's id, and the next lines check its body and
		// its groupId element.
		Message got = phone.next(Message.Type.normal, "<senderId>" + me() + "</senderId>");
		assertNotNull("the other member gets the post", got);
		assertEquals("who comes Sunday?", got.getBody());
		assertTrue(got.toXML().toString().contains("<groupId>" + group + "</groupId>"));

		// The room JID is "group" plus the group id, at the conference domain that the server's
		// client settings hand out as mucDomain.
		MultiUserChat room = MultiUserChatManager.getInstanceFor(phone.xmpp()).getMultiUserChat("group" + group + "@conference.localhost");
		// Joins with the user's id as nickname before posting, because a room takes messages only
		// from occupants.
		room.join(String.valueOf(phone.id));
		Message post = room.createMessage();
		post.setBody("me!");
		// The extension carries the group id, the sender's nickname and the type "text"; the app
		// shows the post in its list, as the wait below checks.
		DefaultExtensionElement groupChat = new DefaultExtensionElement("groupChat", "jabber:client");
		groupChat.setValue("groupId", String.valueOf(group));
		groupChat.setValue("senderNickname", "Bob");
		groupChat.setValue("type", "text");
		post.addExtension(groupChat);
		room.sendMessage(post);
		ListView list = (ListView) chat.findViewById(R.id.list_view);
		assertTrue("the app shows the other member's post", Host.waitFor(() -> shows(list, "me!"), 10000));
	}

	@Test
	public void aFollowShowsItsNoticeInTheMenu() throws Exception {
		MainActivity main = (MainActivity) signIn("Ann");
		phone = new Phone("Bob", 1).online();
		// Bob follows Ann over HTTP, and the server then sends Ann an XMPP notice. The wait passes
		// once the app has counted it as a new follower notice.
		call("POST", "/users/" + phone.id + "/following/" + me() + ".cn.json?session=" + phone.token, "{}");
		assertTrue("the notice arrives", Host.waitFor(() -> DouDouYouApp.getInstance().getNoticeInviteNewMsg() > 0, 10000));
		// MainActivity hosts its pages as local activities: the title button belongs to the
		// current page, while the menu items are looked up from the main window.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_left).performClick();
		Host.run(500);
		// Menu items are tagged with the ordinal of their EnumDre value; the badge view inside the
		// item holds the count.
		View follow = main.getWindow().getDecorView().findViewWithTag(DrectoryViewMgr.EnumDre.DreFollow.ordinal());
		assertTrue("the menu's follow item shows one new follower", shows(follow.findViewById(R.id.tv_badge), "1"));
	}

	/** Opens the main screen's menu from its page's title button and picks the item. */
	static Activity menu(MainActivity main, DrectoryViewMgr.EnumDre item) {
		// The same path as a user takes: title button, pause, item, pause; the pauses of 300 and
		// 500 ms give the menu and the page switch time to happen.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_left).performClick();
		Host.run(300);
		main.getWindow().getDecorView().findViewWithTag(item.ordinal()).performClick();
		Host.run(500);
		// The page shown after the item's click, which the callers check for its class.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void theConversationListShowsANewMessageAndOpensItsChat() throws Exception {
		MainActivity main = (MainActivity) signIn("Ann");
		phone = new Phone("Bob", 1).online();
		Activity conversations = menu(main, DrectoryViewMgr.EnumDre.DreChat);
		assertTrue(conversations instanceof MessageActivity);
		ListView list = (ListView) conversations.findViewById(R.id.list_view);
		// Bob has said nothing yet, yet his row already counts one unread message, so after his
		// first say below it reads "Bob (2)".
		assertTrue("the conversation is listed with its unread message", Host.waitFor(() -> shows(list, "Bob (1)"), 5000));
		phone.say(me(), "are you there?");
		Phone cid = new Phone("Cid", 1);
		// Cid is never brought online with online(), and sends only through say.
		cid.say(me(), "hi Ann");
		// the row keeps the message its query picks and counts the new one; each row names who wrote
		assertTrue("a new message raises its unread count", Host.waitFor(() -> shows(list, "Bob (2)") && shows(list, "Cid (1)"), 10000));
		// ListView counts header views among its children, so the first row sits at the header
		// count: with one header the first row is child 1.
		int row = list.getHeaderViewsCount();
		// The order of the two rows is not fixed. If the first row is not Bob's, then Cid's comes
		// first and Bob's is the next one: with one header, row goes from 1 to 2.
		row += shows(list.getChildAt(row), "Bob (2)") ? 0 : 1;
		// The position passed includes the headers, the same index as the child; the id is 0.
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent chat = Host.nextStarted(1000);
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen learns its partner from the CURRENTUSER extra, a ChatMessage whose
		// userId must be Bob's.
		assertEquals(phone.id, ((ChatMessage) chat.getSerializableExtra("CURRENTUSER")).getUserId());
		cid.close();
	}

	@Test
	public void aChatOpenedFromTheConversationListSendsTheReply() throws Exception {
		MainActivity main = (MainActivity) signIn("Ann");
		phone = new Phone("Bob", 1).online();
		phone.say(me(), "are you there?");
		ListView list = (ListView) menu(main, DrectoryViewMgr.EnumDre.DreChat).findViewById(R.id.list_view);
		// "Bob (2)" after a single say, for the reason given in the test above.
		assertTrue(Host.waitFor(() -> shows(list, "Bob (2)"), 10000));
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, 0);
		Activity chat = Host.start(Host.nextStarted(1000));
		// The new chat screen loads the stored message; the wait allows 3 s for it to appear.
		assertTrue("the chat shows the message", Host.waitFor(() -> shows(chat.findViewById(R.id.list_view), "are you there?"), 3000));
		((EditText) chat.findViewById(R.id.chat_edit)).setText("yes, here");
		chat.findViewById(R.id.btn_send).performClick();
		// The fragment includes the start of the body, so an empty body or another text does not
		// match.
		Message got = phone.next(Message.Type.chat, "<body>yes, here");
		assertNotNull("the other phone gets the reply", got);
	}

	@Test
	public void chatHistoryShowsTheStoredConversation() throws Exception {
		signIn("Ann");
		phone = new Phone("Bob", 1).online();
		phone.say(me(), "see you at eight");
		// and a photo, as the app sends one
		Message photo = new Message(me() + "@localhost", Message.Type.chat);
		photo.setBody("[photo]");
		DefaultExtensionElement media = new DefaultExtensionElement("tsmedia", "");
		media.setValue("type", "photo");
		media.setValue("url", com.fenvovel.doudouyou.android.autonavi.control.PeopleTest.withPicture(phone));
		photo.addExtension(media);
		phone.xmpp().sendStanza(photo);
		// More than one new message means both the text and the photo were counted before the
		// history screen opens.
		assertTrue(Host.waitFor(() -> DouDouYouApp.getInstance().getChatNewMsg() > 1, 10000));
		Host.run(500);
		// The screen is given an empty HEADURL and the partner id as a long USERID extra.
		Activity history = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChatHistoryActivity.class)
				.putExtra("HEADURL", "").putExtra("USERID", phone.id));
		assertTrue(Host.waitFor(() -> shows(history.findViewById(R.id.combo_scrollerview), "see you at eight"), 3000));
		// The direct children of the scroller are the message rows, which the loop below searches.
		ViewGroup rows = (ViewGroup) history.findViewById(R.id.combo_scrollerview);
		assertTrue("the photo replaces its loading animation", Host.waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				// The photo row's image view first holds its loading animation; the check passes
				// once any row's view holds a BitmapDrawable, that is, once the download has put
				// the picture there.
				View picture = rows.getChildAt(i).findViewById(R.id.chatmessage_layout_photo_xml_pbar_img);
				if (picture != null && ((android.widget.ImageView) picture).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
					return true;
				}
			}
			return false;
		}, 5000));
	}

	@Test
	public void aCommentNoticeRefreshesTheAtMeList() throws Exception {
		MainActivity main = (MainActivity) signIn("Ann");
		phone = new Phone("Bob", 1).online();
		String token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		// Ann posts a medium with a description; its id is what Bob comments on below.
		long medium = call("POST", "/users/" + me() + "/emotions.cn.json?session=" + token, "{\"medium\":{\"description\":\"Sunny day\"}}").getLong("id");
		Activity atMe = menu(main, DrectoryViewMgr.EnumDre.DreNotification);
		assertTrue(atMe instanceof NotificationActivity);
		ListView list = (ListView) atMe.findViewById(R.id.list_view);
		// Before the comment the list must not show the post, so the later pass proves the notice
		// brought it in.
		assertFalse(shows(list, "Sunny day"));
		call("POST", "/media/" + medium + "/comments.cn.json?session=" + phone.token, "{\"comment\":{\"body\":\"nice!\"}}");
		assertTrue("the notice brings the comment into the list", Host.waitFor(() -> shows(list, "Sunny day"), 10000));
	}

	/** The list row that shows the text. */
	static View row(ListView list, String text) {
		// Returns the first laid-out row that shows the text, or null, which the callers poll on.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void newChatListsTheFollowedUsersAndOpensAChat() throws Exception {
		new Phone("Ann", 0).signIn();
		phone = new Phone("Bob", 1);
		// Ann follows Bob over HTTP. Bob is never brought online here; his Phone gives only the id
		// and the nickname.
		call("POST", "/users/" + me() + "/following/" + phone.id + ".cn.json?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), "{}");
		Activity add = Host.start(new Intent(RuntimeEnvironment.getApplication(), MessageAddActivity.class));
		ListView list = (ListView) add.findViewById(R.id.list_view);
		assertTrue("the followed user is listed", Host.waitFor(() -> row(list, "Bob") != null, 5000));
		// The click goes to the row's inner layout, which starts the chat, and not to the row
		// itself.
		row(list, "Bob").findViewById(R.id.layout_inside).performClick();
		Intent chat = Host.nextStarted(1000);
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		ChatMessage with = (ChatMessage) chat.getSerializableExtra("CURRENTUSER");
		assertEquals(phone.id, with.getUserId());
		assertEquals("Bob", with.getNickName());
	}

	@Test
	public void forwardSendsTheNoteToTheChosenUsers() throws Exception {
		new Phone("Ann", 0).signIn();
		phone = new Phone("Bob", 1);
		String token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		long medium = call("POST", "/users/" + me() + "/emotions.cn.json?session=" + token, "{\"medium\":{\"description\":\"Sunny day\"}}").getLong("id");
		Activity forward = Host.start(new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class).putExtra("key_userid", phone.id + " ")
				.putExtra("key_eventid", medium).putExtra("key_type", 0).putExtra("comment_enable", true));
		((EditText) forward.findViewById(R.id.edit)).setText("look at this");
		forward.findViewById(R.id.btn_right).performClick();
		// The screen finishes only after the server's answer, so isFinishing going true marks the
		// send as done.
		assertTrue("the screen closes when the server took it", Host.waitFor(forward::isFinishing, 5000));
		// The chosen user gets a normal-type notice whose type element is 6; the check on the
		// comment list below needs no session.
		assertNotNull("the chosen user gets the notice", phone.next(Message.Type.normal, "<type>6</type>"));
		assertTrue("and the note became a comment", call("GET", "/media/" + medium + "/comments.cn.json", null).toString().contains("look at this"));
	}

	@Test
	public void systemNoticeShowsItsSenderAndOpensTheSendersProfile() throws Exception {
		new Phone("Ann", 0).signIn();
		Novelty novelty = new Gson().fromJson("{\"type\":18,\"fromClient\":5,\"createTime\":1700000000000,"
				+ "\"sender\":{\"id\":77,\"nickname\":\"Team\",\"url\":\"\",\"gender\":1},\"notice\":{\"type\":1,\"body\":\"Your photo passed review\"}}", Novelty.class);
		// The JSON gives the notice no sender or createTime of its own, and the screen is handed
		// the whole Novelty. The test copies both from the Novelty so that the name and time come
		// out on the screen.
		novelty.getNotice().setSender(novelty.getSender());
		novelty.getNotice().setCreateTime(novelty.getCreateTime());
		Activity notice = Host.start(new Intent(RuntimeEnvironment.getApplication(), SystemNoticeActivity.class)
				.putExtra("key_object", novelty).putExtra("message_type", 18));
		View screen = notice.getWindow().getDecorView();
		assertTrue(shows(screen, "Team"));
		assertTrue(shows(screen, "Your photo passed review"));
		// This notice has no quoted comment, so the reply button stays hidden.
		assertFalse("no quoted comment, no reply", notice.findViewById(R.id.reply_btn).isShown());
		notice.findViewById(R.id.headView).performClick();
		Intent profile = Host.nextStarted(1000);
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("77", profile.getStringExtra("key_userid"));
	}

	@Test
	public void pushReceiverKeepsTheClientIdAndShowsPayloadsWhileTheAppIsClosed() throws Exception {
		// The push SDK's broadcast with action 10002 carries the client id, which the app keeps on
		// its application object.
		Intent cid = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10002).putExtra("clientid", "cid-42");
		RuntimeEnvironment.getApplication().sendBroadcast(cid);
		Host.run(100);
		assertEquals("cid-42", DouDouYouApp.getInstance().getPushClientId());

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent payload = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("payload", "Bob sent you a message".getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "t").putExtra("messageid", "m");
		RuntimeEnvironment.getApplication().sendBroadcast(payload);
		Host.run(500);
		// The app counts as running in front here, so the payload broadcast is dropped without a
		// notification.
		assertEquals("dropped while the app runs in front", 0, shadowOf(notifications).size());

		// With this stored flag set to "false" the receiver treats the app as closed, and the same
		// payload broadcast now posts a notification whose text is the payload decoded as UTF-8.
		ShareStoreProcess.getInstance().setKeyAndValue("xmpp_is_fore_service", "false");
		RuntimeEnvironment.getApplication().sendBroadcast(payload);
		assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification(998087) != null, 3000));
		assertEquals("Bob sent you a message", shadowOf(shadowOf(notifications).getNotification(998087)).getContentText().toString());
	}

	/** The device's network, as the host reports it: Wi-Fi up or nothing. */
	static void wifi(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is made the active network even when it is disconnected, and mobile is always
		// disconnected, so the app sees either Wi-Fi up or no connection at all.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(wifi).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The app reacts only to this broadcast, not to the shadow state alone, and the 500 ms run
		// lets its receiver work.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.run(500);
	}

	@Test
	public void theReturnOfTheNetworkReconnectsTheChatService() throws Exception {
		// Wi-Fi must be up before the sign-in, or the chat service would start with no network.
		wifi(true);
		signIn("Ann");
		phone = new Phone("Bob", 1).online();
		IService service = DouDouYouApp.getInstance().getService();
		// The old connection object is kept, so the wait below can tell a new connection from the
		// one that was there before.
		Object before = service.getXmppManager().getConnection();
		wifi(false);
		wifi(true);
		// Passes only when a different connection object is there and signed in; reconnection is
		// allowed up to 60 s.
		assertTrue("a new connection logs in", Host.waitFor(() -> service.getXmppManager().getConnection() != before && service.isAuthenticated(), 60000));
		phone.say(me(), "still there?");
		assertNotNull("and receives: the app acknowledges", phone.next(Message.Type.chat, "<received"));
	}

	@Test
	public void aPhotoIsUploadedAndSentAsMedia() throws Exception {
		signIn("Ann");
		phone = new Phone("Bob", 1).online();
		Activity chat = openChat(phone);
		chat.findViewById(R.id.btn_photo).performClick();
		// Item 0 of the photo dialog starts the camera, as the next assert checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera app takes the picture into the file it was given
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns RESULT_OK with null data: the picture is in the file that the app named, so no
		// result intent is needed.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Message got = phone.next(Message.Type.chat, "<tsmedia");
		assertNotNull("the other phone gets the photo message", got);
		String xml = got.toXML().toString();
		assertTrue(xml, xml.contains("<type>photo</type>"));
		// Takes the text between <url> and </url>; 5 is the length of "<url>". The path is then
		// resolved against the server's base URL.
		String path = xml.substring(xml.indexOf("<url>") + 5, xml.indexOf("</url>"));
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(Host.serverUrl()), path).openConnection();
		assertEquals("the uploaded photo is served", 200, c.getResponseCode());
	}
}
