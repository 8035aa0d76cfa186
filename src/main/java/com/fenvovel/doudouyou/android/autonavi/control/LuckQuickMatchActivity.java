/*
 * Lets the user pick guests for an event's round. GuestTask loads the applicants of the other
 * gender into a multiple-choice list. OK sends the ticked applicants' ids to RoundTask, and a
 * round that comes back is handed to LuckCityActivity through the app's temp data.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplication;
import com.fenvovel.doudouyou.android.autonavi.utility.EventApplications;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick match for the event in "eventId": lists the applicants of the other gender, and OK starts
 * the event's round with the ones ticked as invited guests, then opens the live room.
 */
public class LuckQuickMatchActivity extends AbstractCommonActivity {

	private long eventId = -1;
	private Profile profile;
	private ListView listView;
	private List<EventApplication> guests = new ArrayList<EventApplication>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventId = getIntent().getLongExtra("eventId", -1);
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		// Both an event and a signed-in profile are needed; without either one, the screen closes.
		if (eventId == -1 || profile == null) {
			finish();
			return;
		}
		initCustomerTitleView(R.layout.luck_quick_match, R.string.title_quick_match, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		listView = (ListView) findViewById(R.id.guest_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		setLoadingView();
		new GuestTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_ok:
			StringBuilder ids = new StringBuilder();
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			// For example, ticks on rows 0 and 2 of applicants with application ids 12, 30 and 40
			// give "12,40"; with none ticked the string is empty.
			for (int i = 0; i < guests.size(); i++) {
				if (checked != null && checked.get(i)) {
					ids.append(ids.length() > 0 ? "," : "").append(guests.get(i).getApplication().getId());
				}
			}
			setLoadingView();
			new RoundTask().execute(ids.toString());
			break;
		}
	}

	/** Applicants of the other gender: a user of gender 0 sees gender 1 and the other way round. */
	class GuestTask extends AsyncTask<String, Void, EventApplications> {
		@Override
		protected EventApplications doInBackground(String... params) {
			int gender = profile.getUser().getGender() == 0 ? 1 : 0;
			// The gender goes into the request as a query part, e.g. "&pageFilter=gender==1" for a
			// user of gender 0.
			return new LoveFateDao().getRoomEventGuest(eventId, 50, 1, "&pageFilter=gender==" + gender,
					profile.getSessionToken());
		}

		@Override
		public void onPostExecute(EventApplications result) {
			if (isFinishing()) {
				return;
			}
			hideLoadingView();
			List<String> names = new ArrayList<String>();
			if (result != null && result.getEventApplication() != null) {
				for (EventApplication guest : result.getEventApplication()) {
					// guests is filled in the same order as names, so row i of the list is
					// guests.get(i), which is how the ticks in onClick map back to applicants.
					guests.add(guest);
					names.add(guest.getApplication().getNickName());
				}
			}
			listView.setAdapter(new ArrayAdapter<String>(LuckQuickMatchActivity.this,
					android.R.layout.simple_list_item_multiple_choice, names));
		}
	}

	/** The round comes back with the guests; the live room takes it from the app's temp data. */
	class RoundTask extends AsyncTask<String, Void, LoveCityRound> {
		@Override
		protected LoveCityRound doInBackground(String... ids) {
			return new LoveFateDao().getCurrentRound(eventId, ids[0]);
		}

		@Override
		public void onPostExecute(LoveCityRound round) {
			if (isFinishing()) {
				return;
			}
			hideLoadingView();
			// A null round only hides the loading view and leaves this screen open for another
			// try.
			if (round != null) {
				// LuckCityActivity gets no intent extras, so it reads this round from the temp
				// data; roomType is set before that activity starts.
				DouDouYouApp.getInstance().setTempData(round);
				LuckCityActivity.roomType = RoomListUtil.RoomType.Date;
				startActivity(new Intent(LuckQuickMatchActivity.this, LuckCityActivity.class));
				finish();
			}
		}
	}
}
