/*
 * Exercises the group screens through one signed-in app, with other users as Phones calling the
 * server over HTTP. The fixtures at the end create groups and memberships straight at the server
 * with JSON posts. withGroup loads a group's info through GroupDao into the app's temp data before
 * it starts a screen. Results of child screens are handed back by hand with receiveResult, in the
 * order the app would return them. texts flattens a list into one line per row of its visible
 * texts, and most assertions search that string.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The groups ("clubs"): creating, finding, joining and running one. The app is one phone, signed
 * in; other users are other phones that talk to the server stand-in over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/** Under native graphics, as on a device: the crop screen decodes the album's picture file. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void createdGroupIsListedInMyGroups() throws Exception {
		Phone me = app("Owner");
		Activity mine = Host.start(intent(MyGroupActivity.class));
		// Waits for the screen's answer before tapping, so layout_inside is present.
		Host.answered(mine);
		// layout_inside leads to the create screen. Its intent is kept so create's result can be
		// fed back at the end.
		mine.findViewById(R.id.layout_inside).performClick();
		Intent toCreate = Host.nextStarted(0);
		Activity create = Host.start(toCreate);
		((EditText) create.findViewById(R.id.name_edit)).setText("Hikers");
		((EditText) create.findViewById(R.id.notice_edit)).setText("We walk the hills every Sunday morning.");
		// the place search looks around the phone's position, in Hangzhou: first for office buildings,
		// then, the user changing their mind, for where they live
		DouDouYouApp.getInstance().setCurrentGPS(new double[] { 30.25, 120.16 });
		// location_type2 picks the office search, so the started search should list 'Wulin Plaza
		// Office Tower'.
		create.findViewById(R.id.location_type2).performClick();
		create.findViewById(R.id.layout_location).performClick();
		Activity offices = Host.start(Host.nextStarted(0));
		assertTrue(Host.waitFor(() -> texts(offices.findViewById(R.id.list_view)).contains("Wulin Plaza Office Tower"), 3000));
		// btn_left leaves the office search without a result, so only the home search's choice
		// reaches create.
		offices.findViewById(R.id.btn_left).performClick();
		create.findViewById(R.id.location_type1).performClick();
		create.findViewById(R.id.layout_location).performClick();
		Intent search = Host.nextStarted(0);
		Activity homes = Host.start(search);
		ListView places = (ListView) homes.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> texts(places).contains("Hubin Garden"), 3000));
		// The home search must not mix in the office results.
		assertFalse(texts(places).contains("Office Tower"));
		View home = PeopleTest.row(places, "Hubin Garden");
		// Passing the row's own view and position chooses Hubin Garden. The search screen then
		// holds its result code and intent for the caller.
		places.performItemClick(home, places.getPositionForView(home), 0);
		// Robolectric does not pass results between activities on its own, so the search's result
		// is handed to create by hand.
		shadowOf(create).receiveResult(search, shadowOf(homes).getResultCode(), shadowOf(homes).getResultIntent());
		// With name, notice and place set, btn_right goes on to the icon screen.
		create.findViewById(R.id.btn_right).performClick();
		Intent toIcon = Host.nextStarted(0);
		Activity icon = Host.start(toIcon);
		icon.findViewById(R.id.icon_view).performClick();
		// Needs the native graphics mode set on this test, so the crop step can decode the picture
		// file.
		Host.pictureFromAlbum(icon);
		icon.findViewById(R.id.submit_view).performClick();
		assertTrue(Host.waitFor(icon::isFinishing, 5000));
		// The icon screen's result carries no data. create finishes on receiving it, and its own
		// result then goes to MyGroupActivity.
		shadowOf(create).receiveResult(toIcon, shadowOf(icon).getResultCode(), null);
		assertTrue(create.isFinishing());
		shadowOf(mine).receiveResult(toCreate, shadowOf(create).getResultCode(), null);
		View list = mine.findViewById(R.id.list_view);
		// '1/30' is members out of the limit of 30, the owner alone here. The full-group test
		// fills all 30.
		assertTrue(Host.waitFor(() -> texts(list).contains("Hikers | 1/30"), 10000));
		String rows = texts(list);
		assertTrue(rows, rows.contains("We walk the hills every Sunday morning."));
		JSONObject held = me.call("GET", "/group/" + me.id + "/groups.cn.json", null).getJSONObject("ownGroup");
		// The server keeps the chosen place as the street and Hangzhou as the city, and the
		// uploaded icon as a .jpg url.
		assertEquals("Hubin Garden", held.getJSONObject("location").getString("street"));
		assertEquals("Hangzhou", held.getJSONObject("location").getString("city"));
		assertTrue(held.getString("url"), held.getString("url").endsWith(".jpg"));
	}

	@Test
	public void placeSearchThatFindsNothingLeavesAnEmptyListToGoBackFrom() throws Exception {
		Intent intent = intent(PoiSearchActivity.class).putExtra("type", "Park")
				.putExtra("displayType", "Parks");
		Activity search = Host.start(intent);
		assertEquals("Parks", ((TextView) search.findViewById(R.id.text_titile)).getText().toString());
		// the search's loading dialog, shown until the search answers: no place lies near an unknown position
		assertNotNull(ShadowDialog.getLatestDialog());
		// Waits up to 20000 ms for the search to answer and the dialog to close.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
		ListView list = (ListView) search.findViewById(R.id.list_view);
		// An adapter count equal to the header count means no place rows.
		assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
		search.findViewById(R.id.btn_left).performClick();
		assertTrue(search.isFinishing());
		// Backing out of an empty search returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	@Test
	public void myGroupsListsJoinedGroupAndOpensItsChat() throws Exception {
		Phone me = app("Joiner"), owner = new Phone("Olga", 1);
		long gid = group(owner, "Anglers");
		join(me, owner, gid);
		Activity mine = Host.start(intent(MyGroupActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// '2/30' counts the owner plus the joined user.
		assertTrue(Host.waitFor(() -> texts(list).contains("Anglers | 2/30"), 10000));
		String rows = texts(list);
		assertTrue(rows, rows.contains(mine.getString(R.string.my_group_joined_title)));
		// The user owns no group, so only the 'joined' section heading appears.
		assertFalse(rows, rows.contains(mine.getString(R.string.my_group_created_title)));
		// Clicks the row one past the headers, the group below the list's first row.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent chat = Host.nextStarted(3000);
		assertEquals(GroupChatDetailActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void nonMemberSeesTheCardAndAsksToJoin() throws Exception {
		app("Visitor");
		Phone owner = new Phone("Olga", 1);
		long gid = group(owner, "Bakers");
		Activity card = withGroup(gid, GroupCardActivity.class);
		assertEquals("Bakers", text(card, R.id.text_top));
		assertEquals("A group for people who like Bakers.", text(card, R.id.text_notice));
		assertEquals("Olga", text(card, R.id.text_owner_name));
		assertEquals("Street of Bakers", text(card, R.id.text_location));
		// The card is seen by a non-member, so the group_info_icon is hidden.
		assertEquals(View.GONE, card.findViewById(R.id.group_info_icon).getVisibility());
		card.findViewById(R.id.operate_view).performClick();
		Intent apply = Host.nextStarted(0);
		assertEquals(GroupApplyActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(gid, apply.getLongExtra("group_id", -1));
		// A RESULT_OK from the apply screen makes the card finish.
		shadowOf(card).receiveResult(apply, Activity.RESULT_OK, null);
		assertTrue(card.isFinishing());
	}

	@Test
	public void applicationReachesTheOwner() throws Exception {
		app("Applicant");
		Phone owner = new Phone("Olga", 1);
		long gid = group(owner, "Chess");
		Activity apply = Host.start(intent(GroupApplyActivity.class).putExtra("group_id", gid));
		((EditText) apply.findViewById(R.id.edit)).setText("I play every evening");
		apply.findViewById(R.id.commit_btn).performClick();
		assertTrue(Host.waitFor(apply::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		assertEquals(apply.getString(R.string.group_apply_success), ShadowToast.getTextOfLatestToast());
		// The owner's feed filtered to 'toMe' must carry the applicant's text.
		String news = owner.call("GET", "/activitiesV3_1.cn.json?pageFilter=type==toMe", null).toString();
		assertTrue(news, news.contains("I play every evening"));
	}

	@Test
	public void ownerAgreesFromTheNoticesWhereAFollowOffersNoActions() throws Exception {
		Phone owner = app("Olga");
		long gid = group(owner, "Chess");
		Phone ann = new Phone("Ann", 0);
		// Ann's follow gives the owner a second notice beside the application, one that must offer
		// no actions.
		ann.call("POST", "/users/" + ann.id + "/following/" + owner.id + ".cn.json", "");
		ann.call("POST", "/group/" + gid + "/applyToGroup.cn.json", "{\"member\":{\"applyContent\":\"I play every evening\"}}");

		Activity notices = Host.start(intent(NotificationActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.list_view);
		// At least two drawn rows are needed: the application and the follow.
		assertTrue(Host.waitFor(() -> list.getChildCount() >= 2, 5000));
		View application = PeopleTest.row(list, "I play every evening"), follow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Keeps the last drawn child that is not the application row and has an agree_text
			// view, since later matches overwrite earlier ones.
			follow = list.getChildAt(i) != application && list.getChildAt(i).findViewById(R.id.agree_text) != null ? list.getChildAt(i) : follow;
		}
		// The follow row must show Ann's name and never the literal text 'null'.
		assertTrue(PeopleTest.shows(follow, "Ann") && !PeopleTest.shows(follow, "null"));
		assertFalse(follow.findViewById(R.id.agree_text).isShown() || follow.findViewById(R.id.reject_text).isShown());
		assertTrue(application.findViewById(R.id.agree_text).isShown());
		application.findViewById(R.id.agree_text).performClick();
		// Agreeing admits Ann, so the group counts 2 at the server.
		assertTrue(Host.waitFor(() -> info(owner, gid).getInt("memberCount") == 2, 5000));
	}

	@Test
	public void ownerEditsTheNoticeFromTheCard() throws Exception {
		Phone me = app("Owner");
		long gid = group(me, "Divers");
		Activity card = withGroup(gid, GroupCardActivity.class);
		card.findViewById(R.id.text_notice).performClick();
		Intent toNotice = Host.nextStarted(0);
		Activity notice = Host.start(toNotice);
		EditText edit = (EditText) notice.findViewById(R.id.notice_edit);
		assertEquals("A group for people who like Divers.", edit.getText().toString());
		edit.setText("Too short");
		notice.findViewById(R.id.btn_right).performClick();
		// 'Too short' has 9 characters and is refused with the notice hint toast, leaving the
		// screen open. The create-screen test shows 14 refused and 15 accepted.
		assertEquals(notice.getString(R.string.create_group_notice_hint), ShadowToast.getTextOfLatestToast());
		edit.setText("We dive at the lake on Saturdays.");
		notice.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(notice::isFinishing, 5000));
		// The notice screen's result makes the card show the new notice, which the server also
		// holds.
		shadowOf(card).receiveResult(toNotice, shadowOf(notice).getResultCode(), null);
		assertEquals("We dive at the lake on Saturdays.", text(card, R.id.text_notice));
		assertEquals("We dive at the lake on Saturdays.", info(me, gid).getString("notice"));
	}

	@Test
	public void ownerRenamesTheGroupFromTheCard() throws Exception {
		Phone me = app("Owner");
		long gid = group(me, "Runners");
		Activity card = withGroup(gid, GroupCardActivity.class);
		// group_info opens the icon screen, which also holds the group's name.
		card.findViewById(R.id.group_info).performClick();
		Intent toIcon = Host.nextStarted(0);
		Activity icon = Host.start(toIcon);
		EditText name = (EditText) icon.findViewById(R.id.name_edit);
		assertEquals("Runners", name.getText().toString());
		name.setText("Sprinters");
		// Submitting finishes the icon screen. Its result is handed back so the card's title
		// updates.
		icon.findViewById(R.id.submit_view).performClick();
		assertTrue(Host.waitFor(icon::isFinishing, 5000));
		shadowOf(card).receiveResult(toIcon, shadowOf(icon).getResultCode(), null);
		assertEquals("Sprinters", text(card, R.id.text_top));
		assertEquals("Sprinters", info(me, gid).getString("name"));
	}

	@Test
	public void memberSetsTheGroupOnTopThenLeavesIt() throws Exception {
		Phone me = app("Member"), owner = new Phone("Olga", 1);
		long gid = group(owner, "Readers");
		join(me, owner, gid);
		Activity menu = withGroup(gid, GroupMenuActivity.class);
		// A plain member sees no member management, does see the report entry, and gets a button
		// that reads quit.
		assertEquals(View.GONE, menu.findViewById(R.id.manage_member).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.report_view).getVisibility());
		assertEquals(menu.getString(R.string.group_menu_quit), text(menu, R.id.operate_btn));
		menu.findViewById(R.id.set_top_switch_button).performClick();
		// The switch shows a dialog while it saves. When the dialog closes, the server must hold
		// isTop 1.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		assertEquals(1, info(me, gid).getInt("isTop"));
		menu.findViewById(R.id.operate_btn).performClick();
		// Leaving is confirmed through the app's dialog.
		press(ShadowDialog.getLatestDialog(), menu.getString(R.string.alert_dialog_ok));
		assertTrue(Host.waitFor(menu::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		// After leaving, the server gives memberType -1, and the app records the group as quit.
		assertEquals(-1, info(me, gid).getInt("memberType"));
		assertTrue(DouDouYouApp.getInstance().isQuiteFromGroup(gid));
	}

	@Test
	public void ownerRemovesAMemberAndTheCardCountsOneLess() throws Exception {
		Phone me = app("Owner"), member = new Phone("Max", 1);
		long gid = group(me, "Painters");
		join(member, me, gid);
		Activity card = withGroup(gid, GroupCardActivity.class);
		// Gives the card time to finish loading before the members entry is tapped.
		Host.run(600);
		card.findViewById(R.id.layout_member).performClick();
		Intent toMembers = Host.nextStarted(0);
		Activity members = Host.start(toMembers);
		android.widget.GridView grid = (android.widget.GridView) members.findViewById(R.id.grid_view);
		// Two cells: the owner and Max.
		assertEquals(2, grid.getAdapter().getCount());
		members.findViewById(R.id.btn_right).performClick();
		// Cell 1 is Max, which the name check confirms before his box is ticked.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Max", ((TextView) cell.findViewById(R.id.name_view)).getText().toString());
		((android.widget.CheckBox) cell.findViewById(R.id.check_view)).performClick();
		members.findViewById(R.id.delete_view).performClick();
		// Removal needs the dialog's OK. The grid then drops to one cell and the server to
		// memberCount 1.
		press(ShadowDialog.getLatestDialog(), members.getString(R.string.alert_dialog_ok));
		assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 1, 5000));
		assertEquals(1, info(me, gid).getInt("memberCount"));
		shadowOf(card).receiveResult(toMembers, shadowOf(members).getResultCode(), null);
		// After the members screen's result, the card's count text starts with '1/30'.
		assertTrue(text(card, R.id.text_mid), text(card, R.id.text_mid).startsWith("1/30"));
	}

	@Test
	public void inviteMenuHandsTheGroupToTheFriendPicker() throws Exception {
		Phone me = app("Owner");
		long gid = group(me, "Cyclists");
		Activity invite = withGroup(gid, GroupMenuInviteActivity.class);
		assertEquals("Cyclists", text(invite, R.id.text_top));
		// layout_ddy opens the friend picker. The group id goes as a long and its number as a
		// string.
		invite.findViewById(R.id.layout_ddy).performClick();
		Intent friends = Host.nextStarted(0);
		assertEquals(GroupInviteFriendActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(gid, friends.getLongExtra("group_id", -1));
		assertEquals(String.valueOf(gid), friends.getStringExtra("group_number"));
	}

	@Test
	public void friendPickerSendsTheInviteByChat() throws Exception {
		Phone me = app("Host");
		// The chat service runs before the friend comes online, so the invite can go by chat.
		Host.startChatService();
		Phone friend = new Phone("Fay", 1);
		// The two follow each other, so Fay is listed in the picker.
		me.call("POST", "/users/" + me.id + "/following/" + friend.id + ".cn.json", "");
		friend.call("POST", "/users/" + friend.id + "/following/" + me.id + ".cn.json", "");
		long gid = group(me, "Climbers");
		// The friend's connection is closed in finally, even when an assertion fails.
		try {
			friend.online();
			Activity invite = Host.start(intent(GroupInviteFriendActivity.class)
					.putExtra("group_id", gid).putExtra("group_number", String.valueOf(gid)).putExtra("group_url", ""));
			ListView list = (ListView) invite.findViewById(R.id.list_view);
			assertTrue(Host.waitFor(() -> texts(list).contains("Fay"), 5000));
			// Picks the first data row, Fay, through its layout_content view.
			list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.layout_content).performClick();
			invite.findViewById(R.id.btn_right).performClick();
			assertTrue(Host.waitFor(invite::isFinishing, 3000));
			assertEquals(invite.getString(R.string.invite_member_successful), ShadowToast.getTextOfLatestToast());
			// The invite Fay receives must hold the group's id inside a groupId element.
			assertTrue(friend.next(null, "<groupId>" + gid + "</groupId>") != null);
		} finally {
			friend.close();
		}
	}

	@Test
	public void userReportsTheGroup() throws Exception {
		Phone me = app("Reporter");
		long gid = group(new Phone("Olga", 1), "Spammers");
		// reasonType 2 goes into the report unchanged, as the final check shows.
		Activity report = Host.start(intent(GroupReportActivity.class).putExtra("group_id", gid)
				.putExtra("reasonType", 2));
		((EditText) report.findViewById(R.id.edit)).setText("They sell things");
		View camera = report.findViewById(R.id.image_camera);
		camera.performClick();
		View photo = report.findViewById(R.id.uploadImage_layout);
		// The picker offers photos only, so the video button stays hidden.
		assertFalse(report.findViewById(R.id.bt_shoot_video).isShown());
		report.findViewById(R.id.album_btn).performClick();
		Host.cropFromAlbum(report);
		assertTrue(photo.isShown());
		// Once a photo is picked, the camera icon's drawable is ico_42_1. After the photo is
		// removed it goes back to ico_42.
		assertEquals(R.drawable.ico_42_1, shadowOf(camera.getBackground()).getCreatedFromResId());
		report.findViewById(R.id.close_uploadImage_btn).performClick();
		// Removing the photo needs the dialog's OK.
		assertTrue(Host.clickText(ProfileTest.latestDialog(), report.getString(R.string.alert_dialog_ok)));
		assertFalse(photo.isShown());
		assertEquals(R.drawable.ico_42, shadowOf(camera.getBackground()).getCreatedFromResId());
		report.findViewById(R.id.album_btn).performClick();
		// A photo is picked again so that the report sent below carries one.
		Host.cropFromAlbum(report);
		report.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(report::isFinishing, 5000));
		String held = Host.server().reports().toString();
		// The stored report names the group and reporter and carries the reason, the text, a jpg
		// type and a '/files/' url.
		assertTrue(held, held.contains("\"id\":\"" + gid + "\",\"from\":" + me.id
				+ ",\"review\":{\"reasonType\":2,\"description\":\"They sell things\",\"mimeType\":\"jpg\",\"url\":\"/files/"));
	}

	@Test
	public void nearbyGroupsAreGatheredByStreet() throws Exception {
		Phone me = app("Nearby");
		// Puts the user at latitude 30, longitude 120, the same point as the three groups below.
		me.call("PUT", "/users/" + me.id + ".cn.json",
				"{\"user\":{\"location\":{\"city\":\"Hangzhou\",\"street\":\"Here\",\"coordinate\":{\"latitude\":30.0,\"longitude\":120.0}}}}");
		group(new Phone("Ann", 1), "Swimmers", "Lake Road", 30.0, 120.0);
		group(new Phone("Bob", 1), "Sailors", "Lake Road", 30.0, 120.0);
		// Two groups on Lake Road and one on Hill Road, so the list forms two street headings.
		group(new Phone("Cid", 1), "Skaters", "Hill Road", 30.0, 120.0);
		Activity nearby = Host.start(intent(NearbyGroupActivity.class));
		ListView list = (ListView) nearby.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> texts(list).contains("Skaters"), 10000));
		String rows = texts(list);
		// Starts from the Lake Road heading and splits by row. If the heading is missing, indexOf
		// gives -1, Math.max makes it 0, and the whole text is checked and fails with the rows as
		// the message.
		String[] next = rows.substring(Math.max(0, rows.indexOf("[Hangzhou] Lake Road (2) |"))).split("\n");
		// Each heading shows the city in brackets, the street and its group count, with its groups
		// on the rows after it.
		assertTrue(rows, next[0].startsWith("[Hangzhou] Lake Road (2) |") && next[1].startsWith("Swimmers") && next[2].startsWith("Sailors")
				&& next[3].startsWith("[Hangzhou] Hill Road (1) |") && next[4].startsWith("Skaters"));
		// One past the headers is a group row under the first heading, which must open a
		// GroupCardActivity.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent card = Host.nextStarted(3000);
		assertEquals(GroupCardActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void searchFindsAGroupByName() throws Exception {
		app("Seeker");
		group(new Phone("Olga", 1), "Potters");
		Activity search = Host.start(intent(SearchGroupActivity.class)
				.putExtra("title", R.string.nearby_group_title).putExtra("search_hint", R.string.nearby_group_search_hint));
		search.findViewById(R.id.search_button).performClick();
		// Searching with an empty field only shows the filter_null toast.
		assertEquals(search.getString(R.string.nearby_group_search_filter_null), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_nickname)).setText("Potters");
		search.findViewById(R.id.search_button).performClick();
		ListView list = (ListView) search.findViewById(R.id.list_search);
		// A match shows its name with '1/30', its owner alone.
		assertTrue(Host.waitFor(() -> texts(list).contains("Potters | 1/30"), 10000));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent card = Host.nextStarted(3000);
		assertEquals(GroupCardActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void anotherUsersGroupsAreListed() throws Exception {
		app("Viewer");
		Phone other = new Phone("Olga", 1);
		group(other, "Gardeners");
		Activity groups = Host.start(intent(UserGroupActivity.class).putExtra("key_userid", other.id));
		assertEquals(groups.getString(R.string.user_group_title), text(groups, R.id.text_titile));
		assertTrue(Host.waitFor(() -> texts(groups.findViewById(R.id.list_view)).contains("Gardeners | 1/30"), 10000));
	}

	@Test
	public void atMemberPickerFiltersAndReturnsTheChosenMember() throws Exception {
		Phone me = app("Talker"), owner = new Phone("Olga", 1);
		long gid = group(owner, "Knitters");
		join(me, owner, gid);
		Activity at = withGroup(gid, AtGroupMemberActivity.class);
		ListView list = (ListView) at.findViewById(R.id.list_search);
		// Waits for the members to load before filtering.
		assertTrue(Host.waitFor(() -> texts(list).contains("Olga"), 10000));
		((EditText) at.findViewById(R.id.filter_edit)).setText("Olg");
		// The rows are read right after setText, so filtering has to take effect without a wait.
		String rows = texts(list);
		assertTrue(rows, rows.contains("Olga") && !rows.contains("Talker"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Picking finishes the screen with the member's id as a string extra and their name.
		assertTrue(at.isFinishing());
		Intent chosen = shadowOf(at).getResultIntent();
		assertEquals(String.valueOf(owner.id), chosen.getStringExtra("key_userid"));
		assertEquals("Olga", chosen.getStringExtra("name"));
	}

	@Test
	public void createScreenChecksNameNoticeAndPlaceBeforeTheIcon() throws Exception {
		app("Owner");
		Activity create = Host.start(intent(CreateGroupActivity.class));
		EditText name = (EditText) create.findViewById(R.id.name_edit), notice = (EditText) create.findViewById(R.id.notice_edit);
		name.setText("Eleven char");
		// 'Eleven char' has 11 characters and is refused first, so the name is checked before the
		// notice.
		notice.setText("Fifteen letters");
		create.findViewById(R.id.btn_right).performClick();
		assertEquals(create.getString(R.string.create_group_name_hint), ShadowToast.getTextOfLatestToast());
		// The trimmed name 'Ten chars' has 9 characters and passes. The trimmed notice has 14 and
		// is refused.
		name.setText("  Ten chars ");
		notice.setText("  Fourteen chars  ");
		create.findViewById(R.id.btn_right).performClick();
		assertEquals(create.getString(R.string.create_group_notice_hint), ShadowToast.getTextOfLatestToast());
		// The trimmed notice 'Fifteen letters' has 15 characters and passes, so the missing place
		// is reported next.
		notice.setText("  Fifteen letters  ");
		create.findViewById(R.id.btn_right).performClick();
		assertEquals(create.getString(R.string.create_group_select_location), ShadowToast.getTextOfLatestToast());
		// No screen starts while the place is missing.
		assertEquals(null, Host.nextStarted(0));
		create.findViewById(R.id.layout_location).performClick();
		// The place screen's answer is fed in by hand through Key_Label.
		shadowOf(create).receiveResult(Host.nextStarted(0), Activity.RESULT_OK, new Intent().putExtra("Key_Label", "Park Road 1"));
		assertEquals("Park Road 1", text(create, R.id.text_location));
		create.findViewById(R.id.btn_right).performClick();
		Intent icon = Host.nextStarted(0);
		// The icon screen receives the trimmed name and notice and the chosen label.
		assertEquals("Ten chars", icon.getStringExtra("name"));
		assertEquals("Fifteen letters", icon.getStringExtra("notice"));
		assertEquals("Park Road 1", icon.getStringExtra("Key_Label"));
	}

	@Test
	public void applicationIsRefusedWhileOneWaitsAndWhenTheGroupIsFull() throws Exception {
		Phone me = app("Applicant"), owner = new Phone("Olga", 1);
		long waiting = group(owner, "Tennis");
		// The first application is left waiting on purpose.
		me.call("POST", "/group/" + waiting + "/applyToGroup.cn.json", "{\"member\":{\"applyContent\":\"first\"}}");
		refused(waiting, R.string.apply_group_no_reply_24hour);
		// owner is reassigned, so the joins below go through Fred.
		long full = group(owner = new Phone("Fred", 1), "Football");
		// Joins 29 fans, which with Fred makes 30 members, the limit shown as '/30'.
		for (int i = 1; i < 30; i++) {
			join(new Phone("Fan", 1), owner, full);
		}
		refused(full, R.string.group_member_over_limit);
	}

	/** Asks to join through GroupApplyActivity and sees it refused with the text, the screen left open. */
	private static void refused(long gid, int text) throws Exception {
		Activity apply = Host.start(intent(GroupApplyActivity.class).putExtra("group_id", gid));
		apply.findViewById(R.id.commit_btn).performClick();
		// Waits for the refusal toast. The screen must then still be open.
		assertTrue(Host.waitFor(() -> apply.getString(text).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(apply.isFinishing());
	}

	// ---- fixtures ----

	/** Signs the app in as a new user; returns that user's phone, to call the server as them. */
	private static Phone app(String nickname) throws Exception {
		Phone me = new Phone(nickname, 1);
		me.signIn();
		return me;
	}

	/** A group the user creates, far from the nearby test's place; returns its id. */
	private static long group(Phone owner, String name) throws Exception {
		// Places the group at latitude 10, longitude 10, well away from the nearby test's point.
		return group(owner, name, "Street of " + name, 10, 10);
	}

	/** A group the user creates on a street of Hangzhou; returns its id. */
	private static long group(Phone owner, String name, String street, double lat, double lon) throws Exception {
		// The JSON is built by concatenation with name and street put in as they are, so they must
		// hold no quote marks. groupId is read from the answer.
		return owner.call("POST", "/group/groupApplication.cn.json", "{\"groupApplication\":{\"name\":\"" + name
				+ "\",\"notice\":\"A group for people who like " + name + ".\",\"location\":{\"country\":\"China\",\"state\":\"Zhejiang\","
				+ "\"city\":\"Hangzhou\",\"street\":\"" + street + "\",\"coordinate\":{\"latitude\":" + lat + ",\"longitude\":" + lon
				+ "}}}}").getLong("groupId");
	}

	/** The user asks to join and the owner takes them in. */
	private static void join(Phone user, Phone owner, long gid) throws Exception {
		// The user applies first, then the pending memberId is read from the group as the user
		// sees it.
		user.call("POST", "/group/" + gid + "/applyToGroup.cn.json", "{\"member\":{\"applyContent\":\"hello\"}}");
		long memberId = info(user, gid).getLong("memberId");
		// The owner audits that member with memberStatus=3, which admits them.
		owner.call("POST", "/group/-1/auditMember/" + memberId + ".cn.json?memberStatus=3&activityId=0", "");
	}

	/** The group as the user sees it at the server. */
	private static JSONObject info(Phone user, long gid) throws Exception {
		return user.call("GET", "/group/groupInfo/" + gid + ".cn.json", null);
	}

	/** Opens a screen that takes its group as the group screens hand it on: the app's temp slot. */
	private static Activity withGroup(long gid, Class<? extends Activity> screen) throws Exception {
		return withGroup(gid, screen, -1);
	}

	private static Activity withGroup(long gid, Class<? extends Activity> screen, int title) throws Exception {
		DouDouYouApp app = DouDouYouApp.getInstance();
		// Fetches the group with the signed-in profile's session token and stores it before the
		// screen starts, since the screen reads its group from there.
		app.setTempData(new GroupDao().getGroupInfo(String.valueOf(gid), app.getCurrentProfile().getSessionToken()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// A title of -1 leaves the title extra out.
		if (title != -1) {
			intent.putExtra("title", title);
		}
		return Host.start(intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the button of a dialog of the app (MyDialog) that shows the text. */
	private static void press(Dialog dialog, String label) {
		// Fails if no view in the dialog shows the label. Host.run(100) then lets the click's work
		// run.
		assertTrue(Host.clickText(dialog.getWindow().getDecorView(), label));
		Host.run(100);
	}

	/** The texts of every row of a list as its adapter draws them, " | " between texts, a row a line. */
	private static String texts(View list) {
		// Every row is drawn anew with a null convert view, headers and footers included.
		android.widget.Adapter adapter = ((android.widget.AdapterView<?>) list).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, (ViewGroup) list), b);
			b.append('\n');
		}
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Only visible, non-empty TextViews count. A row with 'Hikers' and '1/30' gives 'Hikers |
		// 1/30 | '.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			// Walks children in order, depth first, so texts appear as the view tree lays them
			// out.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
		}
	}
}
