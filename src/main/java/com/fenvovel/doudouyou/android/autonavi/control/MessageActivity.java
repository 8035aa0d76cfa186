/*
 * Builds the conversation list from the local chat store and keeps it current: onResume and each
 * pushed message call loadChats, which rebuilds listData from chats in the same order, so a row's
 * position is also its index into chats. Names missing from a stored chat are fetched in the
 * background by nameOf, and each name that arrives triggers one more loadChats. Taps and long
 * presses read the ChatMessage at the row's position; a delete goes to the store and the list is
 * rebuilt. The activity registers itself with the app on each resume and removes that entry when
 * destroyed.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.ChatMessageDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息列表: one row per person or group the current user has chatted with, newest first, with the
 * unread count. A tap opens the chat; a long press offers to delete the conversation.
 */
public class MessageActivity extends AbstractCommonActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ChatMessageDao chatMessageDao = new ChatMessageDao();
	/**
	 * Runs parallel to listData: entry i of one is row i of the other, and both are replaced on
	 * every loadChats.
	 */
	private ArrayList<ChatMessage> chats = new ArrayList<ChatMessage>();
	/**
	 * Rows for the SimpleAdapter: Key_Name is the title line and Key_Message the second line.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	private ListView listView;
	private Profile profile;
	/** The names of the people and groups whose chats carry none, by id, as the server answered ("" while asked). */
	private HashMap<String, String> names = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview, R.string.title_message, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new SimpleAdapter(this, listData, android.R.layout.simple_list_item_2,
				new String[] { "Key_Name", "Key_Message" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/** Reads the conversations and their unread counts from the local store. */
	private void loadChats() {
		long loginUserId = profile.getUser().getId();
		chats = chatMessageDao.getChatUserList(loginUserId, -1, -1);
		HashMap<String, Integer> userCounts = chatMessageDao.getUserNewMsgCount(loginUserId);
		HashMap<String, Integer> groupCounts = chatMessageDao.getGroupNewMsgCount(loginUserId);
		// Cleared in place rather than replaced, because the adapter keeps a reference to this
		// same list.
		listData.clear();
		for (ChatMessage chat : chats) {
			// A group's unread count is looked up in the group counts and anyone else's in the
			// user counts, both keyed by the id as a string.
			boolean isGroup = chat.getUserType() == ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal();
			Integer count = (isGroup ? groupCounts : userCounts).get(String.valueOf(chat.getUserId()));
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A missing or zero count shows the bare name; for example, name Tom with count 3
			// gives "Tom (3)".
			map.put("Key_Name", nameOf(chat, isGroup) + (count != null && count > 0 ? " (" + count + ")" : ""));
			map.put("Key_Message", chat.getMessage());
			listData.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The row's name: the nickname stored with the chat; a received chat has none, so the user's
	 * nickname (or the group's name) is asked of the server once, as the chat screens ask it.
	 */
	private String nameOf(ChatMessage chat, final boolean isGroup) {
		final String id = String.valueOf(chat.getUserId());
		if (chat.getNickName() != null && !"".equals(chat.getNickName())) {
			return chat.getNickName();
		}
		// The "" placeholder goes in before the request, so loadChats calls made during the
		// request neither send it again nor show anything but an empty name.
		if (!names.containsKey(id)) {
			names.put(id, "");
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					if (isGroup) {
						Group group = new GroupDao().getGroupInfo(id, profile.getSessionToken());
						return group == null ? null : group.getName();
					}
					String json = new UserDao(MessageActivity.this).getRelationWithUser(profile.getSessionToken(), id);
					// The relation answer is the JSON of a User; a null or empty answer gives no
					// name.
					return json == null || "".equals(json) ? null : new Gson().fromJson(json, User.class).getNickname();
				}

				public void onPostExecute(String name) {
					// A null answer leaves the "" placeholder, so that id is not asked again while
					// this screen lives; a finishing screen is not redrawn.
					if (name != null && !isFinishing()) {
						names.put(id, name);
						loadChats();
					}
				}
			}.execute();
		}
		return names.get(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so the position matches the index in chats.
		ChatMessage chat = chats.get(position - listView.getHeaderViewsCount());
		if (chat.getUserType() == ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal()) {
			// Groups go through the inherited getGroupInfo with the group's id and the session
			// token; people open ChatDetailActivity with the chat passed as CURRENTUSER.
			getGroupInfo(String.valueOf(chat.getUserId()), profile.getSessionToken());
		} else {
			Intent intent = new Intent(this, ChatDetailActivity.class);
			intent.putExtra("CURRENTUSER", chat);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ChatMessage chat = chats.get(position - listView.getHeaderViewsCount());
		// Whichever entry of the dialog is chosen, the chat with that user or group is deleted for
		// the logged-in user and the list is rebuilt.
		new AlertDialog.Builder(this).setItems(R.array.chat_history_select_single, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatMessageDao.deleteChatUser(profile.getUser().getId(), chat.getUserId(), chat.getUserType());
				loadChats();
			}
		}).show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void syncPushFresh(int msgType, int count, ChatMessage message) {
		super.syncPushFresh(msgType, count, message);
		// Reloads after the inherited handling so a pushed message shows at once with its new
		// count.
		loadChats();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered under the class's simple name; the loadChats here also refreshes the counts
		// after returning from a chat.
		DouDouYouApp.getInstance().registerCurrentActivity(MessageActivity.class.getSimpleName(), this);
		loadChats();
	}

	@Override
	protected void onDestroy() {
		DouDouYouApp.getInstance().removeCurrentActivity(MessageActivity.class.getSimpleName());
		super.onDestroy();
	}
}
