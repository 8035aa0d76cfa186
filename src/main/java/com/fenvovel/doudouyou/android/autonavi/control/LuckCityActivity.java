/*
 * Shows the live room of one round: its phase, host and guests, an occupant count and a chat list,
 * with buttons to go on stage, to host and to send a line. onCreate settles which round is meant.
 * When only ids are known, RoundTask loads the round, and showRound draws it and, once a room is
 * known, starts LuckService. Chat callbacks update the count, reload the round or add messages on
 * the UI thread, reaching this activity through the static instance.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IPresenceListener;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.services.ChatRoomManager;
import com.fenvovel.doudouyou.android.autonavi.services.LuckService;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;

/**
 * 幸运同城直播间: the live room of the current round. The round comes from "key_eventid" (the
 * event's current round), from "key_userid" (the round that user is in), or from the app's temp
 * data (a LoveCityRound, or the RoomEvent or Room whose current event is meant). The room chat runs
 * through LuckService, whose XmppLuckManager joins the MUC room and calls back here; room messages
 * arrive in syncPushChatRoomFresh.
 */
public class LuckCityActivity extends AbstractCommonActivity {

	/** Set by the caller before the room opens: a date room or a join-hands bar. */
	public static RoomListUtil.RoomType roomType = RoomListUtil.RoomType.Date;

	/**
	 * Set at the end of view setup in onCreate, and cleared in onDestroy only while it still
	 * points at this activity.
	 */
	private static LuckCityActivity instance = null;

	/**
	 * -1 marks an id that was not given; onCreate needs a round or at least one of these two ids.
	 */
	private long eventId = -1;
	private long userId = -1;
	private int onlineCount = 0;
	private Profile profile;
	private LoveCityRound round;
	private Room room;

	private TextView roundInfoView;
	private EditText messageEdit;
	private ArrayAdapter<String> messageAdapter;

	public static LuckCityActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		eventId = getIntent().getLongExtra("key_eventid", -1);
		userId = getIntent().getLongExtra("key_userid", -1);
		Object data = DouDouYouApp.getInstance().getTempData();
		// Temp data is consulted only when neither id came with the intent; if the intent carries
		// an id, the temp data is ignored.
		if (eventId == -1 && userId == -1) {
			if (data instanceof LoveCityRound) {
				round = (LoveCityRound) data;
			} else if (data instanceof RoomEvent) {
				eventId = ((RoomEvent) data).getId();
			} else if (data instanceof Room) {
				eventId = ((Room) data).getCurrentEventId();
			}
		}
		// Without a signed-in profile, or without anything that names a round, there is nothing to
		// show, so the activity closes before any view is set up.
		if (profile == null || (round == null && eventId == -1 && userId == -1)) {
			finish();
			return;
		}
		initCustomerTitleView(R.layout.luck_city, -1, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		roundInfoView = (TextView) findViewById(R.id.text_round_info);
		messageEdit = (EditText) findViewById(R.id.edit_message);
		messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.list_messages)).setAdapter(messageAdapter);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_sign_in).setOnClickListener(this);
		findViewById(R.id.btn_host).setOnClickListener(this);
		instance = this;
		// A round handed over whole is drawn at once; otherwise the loading view stays until
		// RoundTask answers.
		if (round != null) {
			showRound(round);
		} else {
			setLoadingView();
			new RoundTask().execute();
		}
	}

	/** Shows the round, and on the first round joins its room. */
	private void showRound(LoveCityRound loveCityRound) {
		// first stays true until a round carrying a room has been shown, so bindService runs at
		// most once; later rounds only redraw, even if their room differs.
		boolean first = room == null;
		round = loveCityRound;
		if (round.getRoomEvent() != null && round.getRoomEvent().getRoom() != null) {
			room = round.getRoomEvent().getRoom();
			((TextView) findViewById(R.id.text_titile)).setText(room.getName());
		}
		StringBuilder info = new StringBuilder();
		// The text is the phase name, two spaces, the count and the online label, followed by a
		// host line and a guests line when those are present.
		info.append(round.getPhaseName() == null ? "" : round.getPhaseName());
		info.append("  ").append(onlineCount).append(getString(R.string.fri_login));
		if (round.getModerator() != null) {
			info.append("\n").append(getString(R.string.luck_master_label)).append(": ").append(getName(round.getModerator()));
		}
		if (round.getGuests() != null && round.getGuests().getGuests() != null) {
			info.append("\n").append(getString(R.string.luck_on_stage_guest_label)).append(":");
			for (LoveUser guest : round.getGuests().getGuests()) {
				info.append(" ").append(getName(guest));
			}
		}
		roundInfoView.setText(info);
		findViewById(R.id.btn_sign_in).setVisibility(View.VISIBLE);
		// The host button shows only to a user authorised as moderator, and only while the round
		// has no host.
		findViewById(R.id.btn_host).setVisibility(
				profile.getUser().getIsAuthModerator() == 1 && round.getModerator() == null ? View.VISIBLE : View.GONE);
		if (first && room != null) {
			bindService();
		}
	}

	private String getName(LoveUser user) {
		// A user without applicant details is shown by its numeric id.
		return user.getApplicant() == null ? String.valueOf(user.getId()) : user.getApplicant().getNickName();
	}

	/** The nickname of a guest or the host of this round, else the sender's id. */
	private String getName(long id) {
		// Lookup order is the host first, then each guest, then the signed-in user; e.g. a sender
		// id 42 that matches none of them is shown as "42".
		if (round != null && round.getModerator() != null && round.getModerator().getId() == id) {
			return getName(round.getModerator());
		}
		if (round != null && round.getGuests() != null && round.getGuests().getGuests() != null) {
			for (LoveUser guest : round.getGuests().getGuests()) {
				if (guest.getId() == id) {
					return getName(guest);
				}
			}
		}
		return id == profile.getUser().getId() ? profile.getUser().getNickname() : String.valueOf(id);
	}

	/** Starts LuckService on the room's MUC server; its XmppLuckManager joins the room. */
	public void bindService() {
		// There is nothing to join before a room is known; showRound calls this once a round
		// brings one.
		if (room == null) {
			return;
		}
		DouDouYouApp.getInstance().setInChatRoom(true);
		Bundle bundle = new Bundle();
		bundle.putString("Key_Host", room.getMucServer());
		bundle.putString("Key_XmppServerName", room.getXmppDomain());
		bundle.putString("Key_MucServerName", room.getMucDomain());
		bundle.putString("Key_MucId", room.getMucId());
		bundle.putInt("Key_Port", room.getMucServerPort());
		startService(new Intent(this, LuckService.class).putExtras(bundle));
	}

	/** 1 after the first join, 0 after a rejoin: the round may have moved on meanwhile. */
	public void xmppConnectListener(final int state) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Only a rejoin reloads the round, and only while one is shown and the activity is
				// not closing; state 1 changes nothing here.
				if (state == 0 && round != null && !isFinishing()) {
					new RoundTask().execute();
				}
			}
		});
	}

	public void onRoomJoined(int state) {
		xmppConnectListener(state);
	}

	public void updateOccupantCount(final int count) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The count and the redraw are done on the UI thread because showRound touches
				// views; callers may be on any thread.
				onlineCount = count;
				if (round != null) {
					showRound(round);
				}
			}
		});
	}

	/** Told the occupant count on joining; a full room cannot be entered. */
	public void showCanNotEnter(final int count) {
		updateOccupantCount(count);
		// A maximum of 0 or less means no limit; e.g. with a maximum of 8, a count of 8 on joining
		// shows the warning and closes the room.
		if (room != null && room.getMaxUserSize() > 0 && count >= room.getMaxUserSize()) {
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.showToast(LuckCityActivity.this, getString(R.string.enter_room_fail_warning), Toast.LENGTH_SHORT, -1);
					finish();
				}
			});
		}
	}

	/** Counts the occupants as they come and go. */
	public IPresenceListener getPensenceListener() {
		return new IPresenceListener() {
			public void statusChange(String chat, ConstantUtil.PersenceStatus status) {
				// Any status other than online counts as leaving, so the count moves by one either
				// way.
				final int delta = status == ConstantUtil.PersenceStatus.online ? 1 : -1;
				LuckCityActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						updateOccupantCount(onlineCount + delta);
					}
				});
			}
		};
	}

	/** Type 5 is a chat line; type 14 is a game event, after which the round is read again. */
	@Override
	public void syncPushChatRoomFresh(GroupMessage message) {
		// Any other message that has text is added as a chat line, prefixed with the sender's name
		// from getName(long).
		if (message.getType() == 14) {
			new RoundTask().execute();
		} else if (message.getMessage() != null) {
			messageAdapter.add(getName(message.getFromUserId()) + ": " + message.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_send:
			String text = messageEdit.getText().toString().trim();
			// Blank input, no chat manager yet or no round loaded means nothing is sent and the
			// text stays in the box.
			if (!"".equals(text) && ChatRoomManager.getInstance() != null && round != null) {
				GroupMessage message = new GroupMessage();
				message.setMessageType(ConstantUtil.MessageType.text.ordinal());
				message.setMessage(text);
				message.setFromUserId(profile.getUser().getId());
				message.setRoundId(round.getId());
				ChatRoomManager.getInstance().sendMessage(message);
				messageEdit.setText("");
			}
			break;
		case R.id.btn_sign_in:
			setLoadingView();
			// The answer reaches transactionFinished, which reloads the round; the loading view is
			// hidden when that reload ends.
			new LoveFateDao().postSignIn(this, round.getId());
			break;
		case R.id.btn_host:
			setLoadingView();
			new LoveFateDao().postModerator(this, round.getId());
			break;
		}
	}

	/** Going on stage or hosting is done: the round is read again. */
	@Override
	public void transactionFinished(Object obj) {
		super.transactionFinished(obj);
		new RoundTask().execute();
	}

	class RoundTask extends AsyncTask<Void, Void, LoveCityRound> {
		@Override
		protected LoveCityRound doInBackground(Void... params) {
			LoveFateDao dao = new LoveFateDao();
			// Preference order is the event of the round already shown, then the event id, then
			// the user id.
			if (round != null && round.getRoomEvent() != null) {
				return dao.getCurrentRound(round.getRoomEvent().getId(), "");
			}
			return eventId != -1 ? dao.getCurrentRound(eventId, "") : dao.getCurrentRoundByUserId(userId);
		}

		@Override
		public void onPostExecute(LoveCityRound result) {
			if (isFinishing()) {
				return;
			}
			hideLoadingView();
			// A failed reload keeps the current round on screen; a failure closes the activity
			// only when no round was loaded at all.
			if (result != null) {
				showRound(result);
			} else if (round == null) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// An older room destroyed after a newer one has opened must not leave the newer one's
		// room, stop its service or clear the in-room flag.
		if (instance == this) {
			instance = null;
			if (ChatRoomManager.getInstance() != null) {
				ChatRoomManager.getInstance().leave();
			}
			stopService(new Intent(this, LuckService.class));
			DouDouYouApp.getInstance().setInChatRoom(false);
		}
		super.onDestroy();
	}
}
