/*
 * Shows a pull-to-refresh, paged list in one of two modes chosen by the "key_type" intent extra: 0
 * loads an event feed, and any other value loads a photo list. Each mode runs its own background
 * task (HomeEventTask or PhotoTask), then hands the result to its own builder (showList or
 * showHomePhotoList), which turns items into row maps in mItemsAll and attaches the shared
 * MyAdapter. Pull-to-refresh sets isNeedRefresh so the next result replaces the rows. Scrolling to
 * the footer calls DataLoader.loadMore, which appends the next page. currentPageNumber, mCreatTime
 * and the two footer views are shared state across those calls, and the inherited bStopUpdate flag
 * cancels a request in flight.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.HomeEventDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Creator;
import com.fenvovel.doudouyou.android.autonavi.utility.LuckRound;
import com.fenvovel.doudouyou.android.autonavi.utility.Medium;
import com.fenvovel.doudouyou.android.autonavi.utility.Mediums;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelties;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView.OnRefreshListener;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan.EnumScreenType;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan.IUrlOnclick;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives link taps from MyURLSpan through displayUrlOnclick; the position carried by a link
 * is the row index that getItemMap wrote into it.
 */
public class GuessFavoriteActivity extends AbstractCommonActivity implements
		IUrlOnclick {
	/**
	 * The single list used by both modes; the footers, the adapter and the refresh callbacks all
	 * go through it.
	 */
	private MyListView mListAll;
	private MyAdapter mAdapterAll;

	private LayoutInflater mLaoutInflater = null;
	/**
	 * 0 selects the event feed and anything else selects the photo list; it is read once in
	 * onCreate and then steers requests, row binding and click handling.
	 */
	private int mType = 1;

	private RelativeLayout noResult;
	private View mFooterView;

	/**
	 * One-based page to request next; reset to 1 on refresh and incremented only after a page has
	 * been shown.
	 */
	private int currentPageNumber = 1;
	/**
	 * Sent with every event-feed page request; taken from the first page's response and zeroed on
	 * refresh.
	 */
	private long mCreatTime = 0;
	/**
	 * When true, the next result clears mItemsAll instead of appending to it; it starts true so
	 * the first load builds the list from scratch.
	 */
	private boolean isNeedRefresh = true;

	/**
	 * Row data shared by the adapter, the click listeners and lookDetail; a row's index here is
	 * the position stored in view tags and link ids.
	 */
	private ArrayList<HashMap<String, Object>> mItemsAll = new ArrayList<HashMap<String, Object>>();

	/**
	 * A pull-down restarts at page 1 without the full-screen loading view, because the list shows
	 * its own refresh header.
	 */
	private OnRefreshListener mRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			isNeedRefresh = true;
			setRequestParam(false);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getExtras().getInt("key_type", 1);
		initCustomerTitleView(R.layout.home_event, R.string.title_guess_you_like, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		// init must run before the first request, because the result handlers use mListAll and
		// both footer views.
		init();
		setRequestParam(true);
	}

	private void init() {
		mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused as a non-selectable footer whenever no rows can be shown.
		noResult = (RelativeLayout) mLaoutInflater.inflate(R.layout.item_noresult, null);
		((TextView) noResult.findViewById(R.id.noresult)).setText(R.string.home_no_event);
		mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null);
		// The load-more footer; its progress bar is toggled by updateFootViewStatus.
		mFooterView.setTag("load_more_tag");

		mListAll = (MyListView) findViewById(R.id.list_show);
		mListAll.setScrollContainer(false);
		mListAll.setonRefreshListener(mRefreshListener);
	}

	/**
	 * Both request paths read isNeedRefresh and currentPageNumber, so callers set isNeedRefresh
	 * before calling here to restart from page 1.
	 */
	private void setRequestParam(boolean showLoading) {
		if (mType == 0) {
			setRequestInterest(showLoading);
		} else {
			setRequestPhoto(showLoading);
		}
	}

	private void setRequestInterest(boolean showLoading) {
		if (showLoading) {
			setLoadingView();
		}
		// A refresh also zeroes mCreatTime, so page 1 is requested without the previous feed's
		// timestamp.
		if (isNeedRefresh) {
			currentPageNumber = 1;
			mCreatTime = 0;
		}
		String[] params = new String[] { "", String.valueOf(currentPageNumber),
				"mainPage", "interest" };// 分页number，type，order
		// params[0] keeps its empty value when no profile is logged in.
		Profile currentProfile = DouDouYouApp.getInstance().getCurrentProfile();
		if (currentProfile != null) {
			params[0] = currentProfile.getSessionToken();
		}
		new HomeEventTask(this).execute(params);
	}

	private void setRequestPhoto(boolean showLoading) {
		if (showLoading) {
			setLoadingView();
		}
		// Layout read by PhotoTask: [0] page number, [1] page size, [2] extra query suffix
		// appended to the request.
		String[] params = new String[3];
		if (isNeedRefresh) {
			currentPageNumber = 1;
		}
		params[0] = String.valueOf(currentPageNumber);
		// Photo pages hold 24 items, while event pages hold 15.
		params[1] = String.valueOf(24);
		params[2] = "&pageOrder=hot==desc";
		new PhotoTask(this).execute(params);
	}

	/**
	 * Handles three outcomes: a cancelled request (bStopUpdate), a usable page, or a null or empty
	 * result, which can end the list or show the no-result footer.
	 */
	private void showList(Novelties novelties) {
		// The stop flag is consumed here. The no-result footer replaces the list only if nothing
		// was loaded before, so existing rows survive a cancelled refresh.
		if (bStopUpdate) {
			bStopUpdate = false;
			if (mItemsAll.size() == 0) {
				MyAdapter adapter = new MyAdapter(this, null, R.layout.item_noresult, null, null, mListAll);
				mListAll.removeFooterView(mFooterView);
				mListAll.removeFooterView(noResult);
				mListAll.addFooterView(noResult, null, false);
				mListAll.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			mListAll.onRefreshComplete();
		} else {
			if (null != novelties && null != novelties.getActivities()) {
				// The adapter's count is dropped to 0 before the rows are cleared, so the list
				// never binds a position that no longer exists.
				if (isNeedRefresh) {
					if (null != mAdapterAll) {
						mAdapterAll.setCurrentAllItem(0);
					}
					mItemsAll.clear();
					System.gc();
				}
				// Only page 1 sets mCreatTime; later pages reuse that value in their requests.
				if (currentPageNumber == 1) {
					mCreatTime = novelties.getCreatTime();
				}
				SystemSettings systemSettings = DouDouYouApp.getInstance().getSystemSettings();
				// Server time from system settings, or 0 when none are loaded; getItemMap adds it
				// to each event's createTime before formatting.
				long now = 0;
				if (systemSettings != null) {
					now = systemSettings.getDatetime();
				}
				// Each item is given the index it will have once added, which is mItemsAll.size().
				// For example, with 30 rows the next item gets 30. Items that getItemMap rejects
				// (null) are skipped and do not use up an index.
				for (int i = 0; i < novelties.getActivities().size(); i++) {
					HashMap<String, Object> item = getItemMap(novelties.getActivities().get(i),
							mItemsAll.size(), now);
					if (item != null) {
						mItemsAll.add(item);
					}
				}
				// The adapter is created only on the first page; later pages only add rows and
				// update the adapter's count.
				if (mAdapterAll == null) {
					mAdapterAll = new MyAdapter(this, mItemsAll, R.layout.item_homeevent, new String[] { "KeyHeadUrl",
							"KeyTitle", "KeyContent", "KeyImgPhoto", "KeyTextPhoto", "KeyForm", "KeyCommentNum",
							"KeyFavoriteNum" },
							new int[] { R.id.image_head, R.id.text_titile, R.id.text_content, R.id.img_photo,
									R.id.text_photo, R.id.text_from, R.id.text_comment_num, R.id.text_favorite_num },
							mListAll);
					mAdapterAll.setCurrentAllItem(5);
					// The footer is added before setAdapter because ListView on older platform
					// versions accepts footers only before an adapter is set.
					mListAll.addFooterView(mFooterView, null, false);
					mListAll.setAdapter(mAdapterAll);
					mListAll.setDataLoader(new DataLoader());
				}
				// Remove both footers, then re-add load-more only if this page had all 15 events
				// that HomeEventTask asks for. A shorter page is taken as the end of the feed.
				try {
					mListAll.removeFooterView(noResult);
					mListAll.removeFooterView(mFooterView);
					if (novelties.getActivities().size() >= 15) {
						mListAll.addFooterView(mFooterView, null, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The count is set to every row now held, so newly appended rows become visible.
				mAdapterAll.setIsNeedLoad(true);
				mAdapterAll.setCurrentAllItem(mItemsAll.size());
				currentPageNumber++;
				// Only the first page after a refresh jumps to the top; appended pages keep the
				// scroll position.
				if (isNeedRefresh) {
					isNeedRefresh = false;
					mListAll.setSelection(0);
				}
				mListAll.onRefreshComplete();

			} else {
				mListAll.onRefreshComplete();
				// Offline with rows already shown: keep the list and its footer unchanged so the
				// user can retry.
				if (mItemsAll.size() > 0 && !DouDouYouApp.getInstance().getCurrentConnectState()) {
					return;
				}
				// Rows exist but the page came back empty, so the end of the feed is treated as
				// reached and the load-more footer is removed.
				if (mItemsAll.size() > 0 && (null == novelties || null == novelties.getActivities() || novelties.getActivities().size() == 0)) {
					mListAll.removeFooterView(mFooterView);
					return;
				}
				// Online with nothing loaded at all gives the no-result footer. Offline with
				// nothing loaded leaves the list empty.
				if (DouDouYouApp.getInstance().getCurrentConnectState() && mItemsAll.size() == 0) {
					MyAdapter adapter = new MyAdapter(this, null, R.layout.item_noresult, null, null, mListAll);
					mListAll.removeFooterView(mFooterView);
					mListAll.removeFooterView(noResult);
					mListAll.addFooterView(noResult, null, false);
					mListAll.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds one row map from an event. The message template for its type has its {sender},
	 * {receiver} and {owner} placeholders replaced with profile links. Type-specific keys are
	 * added, and null is returned for types it does not handle.
	 */
	private HashMap<String, Object> getItemMap(Novelty novelty, int position, long serviceTime) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			int type = novelty.getType();
			String content = Utils.getMessageTemplate(type);
			// Templates with {receiver} may also carry {owner}. Templates with only {owner} get
			// sender and owner. All other templates get just the sender link.
			if (content.contains("{receiver}")) {
				content = content
						.replace(
								"{sender}",
								Utils.scrapeHref("0", String.valueOf(novelty.getSender().getId()),
										EnumScreenType.TypeMain.ordinal(), novelty.getSender().getNickname()))
						.replace(
								"{receiver}",
								Utils.scrapeHref("0", String.valueOf(novelty.getReceiver().getId()),
										EnumScreenType.TypeMain.ordinal(), novelty.getReceiver().getNickname()));
				if(content.contains("{owner}")) {
					content = content.replace(
							"{owner}",
							Utils.scrapeHref("0", String.valueOf(novelty.getOwner().getId()),
									EnumScreenType.TypeMain.ordinal(), novelty.getOwner().getNickname()));
				}
				map.put("KeyTitle", content);
			} else if (content.contains("{owner}")) {
				content = content
						.replace(
								"{sender}",
								Utils.scrapeHref("0", String.valueOf(novelty.getSender().getId()),
										EnumScreenType.TypeMain.ordinal(), novelty.getSender().getNickname()))
						.replace(
								"{owner}",
								Utils.scrapeHref("0", String.valueOf(novelty.getOwner().getId()),
										EnumScreenType.TypeMain.ordinal(), novelty.getOwner().getNickname()));
				map.put("KeyTitle", content);
				
			} else {
				content = content.replace(
						"{sender}",
						Utils.scrapeHref("0", String.valueOf(novelty.getSender().getId()),
								EnumScreenType.TypeMain.ordinal(), novelty.getSender().getNickname()));
				map.put("KeyTitle", content);
			}
			// Used by the avatar click in MyAdapter to open the sender's profile.
			map.put("KeyUserId", novelty.getSender().getId());
			String headUrl = novelty.getSender().getUrl();
			// An empty avatar URL falls back to a bundled drawable: gender 1 gets avatar_m and any
			// other value gets avatar_f.
			if ("".equals(headUrl)) {
				if (novelty.getSender().getGender() == 1) {
					map.put("KeyHeadUrl", R.drawable.avatar_m);
				} else {
					map.put("KeyHeadUrl", R.drawable.avatar_f);
				}
			} else {
				// Changes the "origin" path segment to "64", for example ".../origin/a.jpg"
				// becomes ".../64/a.jpg".
				map.put("KeyHeadUrl", headUrl.replace("origin", String.valueOf(64)));
			}
			long time = novelty.getCreateTime();
			// The time/platform/city line is added only for a positive createTime; otherwise
			// KeyForm is absent and that view gets no value.
			if (time > 0) {
				String data = Utils.TimeToShow(time + serviceTime);
				String city = "";
				if (novelty.getLocation() != null && novelty.getLocation().getCity() != null) {
					city = novelty.getLocation().getCity();
				}
				data += " " + Utils.getPlatformType(novelty.getFromClient()) + " " + city;
				map.put("KeyForm", data);
			}
			// setViewVisibility and lookDetail both switch on this stored type.
			map.put("KeyType", type);
			// Types 4, 5, 8, 9 and 24 are built from the attached medium. Comment and favourite
			// counts are added only when non-zero, except for 8 and 9, whose comment count is
			// always set, even at 0.
			if (type == 4) {
				String url = novelty.getMedium().getUrl();
				if (url == null) {
					url = "";
				}
				// A null medium URL becomes empty before the "origin" to "200" size change.
				map.put("KeyImgPhoto", url.replace("origin", String.valueOf(200)));
				map.put("KeyTextPhoto", novelty.getMedium().getDescription());
				map.put("KeyId", novelty.getMedium().getId());
				if (novelty.getMedium().getCommentsSize() != 0) {
					String commentText = MessageFormat.format(getString(R.string.event_comment_number),
							String.valueOf(novelty.getMedium().getCommentsSize()));
					map.put("KeyCommentNum", commentText);
				}
				if (novelty.getMedium().getFavorerSize() != 0) {
					String favoriteText = MessageFormat.format(getString(R.string.event_favorite_number),
							String.valueOf(novelty.getMedium().getFavorerSize()));
					map.put("KeyFavoriteNum", favoriteText);
				}
				
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 5) {
				map.put("KeyContent", novelty.getMedium().getDescription());
				map.put("KeyId", novelty.getMedium().getId());
				if (novelty.getMedium().getCommentsSize() != 0) {
					String commentText = MessageFormat.format(getString(R.string.event_comment_number),
							String.valueOf(novelty.getMedium().getCommentsSize()));
					map.put("KeyCommentNum", commentText);
				}
				if (novelty.getMedium().getFavorerSize() != 0) {
					String favoriteText = MessageFormat.format(getString(R.string.event_favorite_number),
							String.valueOf(novelty.getMedium().getFavorerSize()));
					map.put("KeyFavoriteNum", favoriteText);
				}
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 7) {
				// Type 7 stores the sender id as KeyId, which lookDetail passes on as the user id.
				map.put("KeyId", novelty.getSender().getId());
			} else if (type == 8) {
				// Appends the comment body as a link whose id is this row's position, so tapping
				// it reaches displayUrlOnclick and then lookDetail for this row.
				map.put("KeyTitle", content
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", position + "",
								EnumScreenType.TypeMain.ordinal(), " " + novelty.getComment().getBody())); 
				String url = novelty.getMedium().getUrl();
				if (url == null) {
					url = "";
				}
				map.put("KeyImgPhoto", url.replace("origin", String.valueOf(200)));
				map.put("KeyId", novelty.getMedium().getId());
				String commentText = MessageFormat.format(getString(R.string.event_comment_number),
						String.valueOf(novelty.getMedium().getCommentsSize()));
				map.put("KeyCommentNum", commentText);
				if (novelty.getMedium().getFavorerSize() != 0) {
					String favoriteText = MessageFormat.format(getString(R.string.event_favorite_number),
							String.valueOf(novelty.getMedium().getFavorerSize()));
					map.put("KeyFavoriteNum", favoriteText);
				}
				map.put("KeyObject", novelty.getMedium());
			}else if (type == 9) {
				map.put("KeyTitle", content
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", position + "",
								EnumScreenType.TypeMain.ordinal(), " " + novelty.getComment().getBody())); 
				map.put("KeyContent", novelty.getMedium().getDescription()); 
				map.put("KeyId", novelty.getMedium().getId());
				String commentText = MessageFormat.format(getString(R.string.event_comment_number),
						String.valueOf(novelty.getMedium().getCommentsSize()));
				map.put("KeyCommentNum", commentText);
				if (novelty.getMedium().getFavorerSize() != 0) {
					String favoriteText = MessageFormat.format(getString(R.string.event_favorite_number),
							String.valueOf(novelty.getMedium().getFavorerSize()));
					map.put("KeyFavoriteNum", favoriteText);
				}
				map.put("KeyObject", novelty.getMedium());
			}else if (type == 24) {
				map.put("KeyTitle", content
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", position + "",
								EnumScreenType.TypeMain.ordinal(), " " + novelty.getMedium().getDescription()));
				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyObject", novelty.getMedium());
				if (novelty.getMedium().getCommentsSize() != 0) {
					String commentText = MessageFormat.format(getString(R.string.event_comment_number),
							String.valueOf(novelty.getMedium().getCommentsSize()));
					map.put("KeyCommentNum", commentText);
				}
			} else {
				// Any other type gives null, which showList skips, so those events never become
				// rows.
				return null;
			}
			// A prefix is chosen from two sender flags: both set, only the authenticate flag, or
			// only the impression flag. Neither set leaves the title as is.
			String temp = String.valueOf(map.get("KeyTitle"));
			if(novelty.getSender().getIsLoveFateAuthenticate() == 1){
				if(novelty.getSender().getIsHasFriendImpression() == 1) {
					temp = "(mark2130838238)" + temp;
					
				}else {
					temp = "(mark2130838236)" + temp;
				}
				
			}else {
				if(novelty.getSender().getIsHasFriendImpression() == 1) {
					temp = "(mark2130838237)" + temp;
				}
			}
			map.put("KeyTitle", temp);
		} catch (Exception e) {
			// If any step throws, the map built so far is still returned and added as a row.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Builds photo rows like showList, but without the stop flag and empty-result handling, which
	 * PhotoTask.onPostExecute does before calling here; mediums.getMediums() is known to be
	 * non-null.
	 */
	private void showHomePhotoList(Mediums mediums) {
		if (isNeedRefresh) {
			if (null != mAdapterAll) {
				mAdapterAll.setCurrentAllItem(0);
			}
			mItemsAll.clear();
			// The flag is cleared right after clearing, so any later page appends.
			isNeedRefresh = false;
			System.gc();
		}
		SystemSettings systemSettings = DouDouYouApp.getInstance().getSystemSettings();
		long now = 0;
		if (systemSettings != null) {
			now = systemSettings.getDatetime();
		}
		for (int i = 0; i < mediums.getMediums().size(); i++) {
			HashMap<String, Object> item = initListViewItemData(mediums.getMediums().get(i), now);
			if (null != item) {
				mItemsAll.add(item);
			}
		}
		if (null == mAdapterAll) {
			mAdapterAll = new MyAdapter(this, mItemsAll, R.layout.item_show, new String[] { "Key_HeadIcon_Date",
					"Key_Name", "Key_Url", "Key_Image_Description", "Key_Description", "Key_Location", "Key_Comment",
					"KeyFavoriteNum" }, 
					new int[] { R.id.image_head, R.id.text_name, R.id.img_photo, R.id.text_photo,
							R.id.text_emotion, R.id.text_from, R.id.text_comment_num, R.id.text_favorite_num},
					mListAll);
			mListAll.setAdapter(mAdapterAll);
			mListAll.setDataLoader(new DataLoader());
		}
		try {
			mListAll.removeFooterView(noResult);
			mListAll.removeFooterView(mFooterView);
			// The load-more footer stays while the server reports more items than are loaded. With
			// a total of 50 and pages of 24, it stays after 24 and 48 rows and goes after 50.
			if (mediums.getTotalCount() > mItemsAll.size()) {
				mListAll.addFooterView(mFooterView, null, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAdapterAll.setIsNeedLoad(true);
		mAdapterAll.setCurrentAllItem(mItemsAll.size());
		currentPageNumber++;
	}

	/**
	 * Turns one photo into a row map: avatar, linked creator name with a flag-based prefix, a
	 * resized image URL, description, a location line, counts and the Medium itself for click
	 * handling.
	 */
	private HashMap<String, Object> initListViewItemData(Medium medium, long serverTime) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Creator creator = medium.getCreator();
		String url = creator.getUrl();
		if ("".equals(url)) {
			if (creator.getGender() == 1) {
				map.put("Key_HeadIcon_Date", R.drawable.avatar_m);
			} else {
				map.put("Key_HeadIcon_Date", R.drawable.avatar_f);
			}
		} else {
			map.put("Key_HeadIcon_Date", url.replace("origin", String.valueOf(64)));
		}
		// Links the name with the TypeChild screen type, whereas the event rows use TypeMain.
		String name = Utils.scrapeHref("0", String.valueOf(creator.getId()), EnumScreenType.TypeChild.ordinal(), creator.getNickame());
		if(creator.getIsLoveFateAuthenticate() == 1){
			if(creator.getIsHasFriendImpression() == 1) {
				name = "(mark2130838238)" + name;
			}else {
				name = "(mark2130838236)" + name;
			}
			
		}else {
			if(creator.getIsHasFriendImpression() == 1) {
				name = "(mark2130838237)" + name;
			}
		}
		
		map.put("Key_Name",name);
		String mediumUrl = medium.getUrl();
		// A null or empty photo URL leaves Key_Url out of the map altogether.
		if (mediumUrl != null && !"".equals(mediumUrl)) {
			map.put("Key_Url", mediumUrl.replace("origin", String.valueOf(200)));
		}
		map.put("Key_Image_Description", Utils.StringToCharSequence(medium.getDescription()));
		// The show_location pattern gets three arguments: formatted time (medium time plus server
		// time), platform name and city.
		map.put("Key_Location", MessageFormat.format(getString(R.string.show_location), Utils.TimeToShow(medium.getCreateTime()+serverTime),
				Utils.getPlatformType(medium.getFromClient()), Utils.getDuchyCity(medium.getLocation())));
		// The comment count is always set here, even at 0; MyAdapter also rewrites it from the
		// Medium at bind time.
		map.put("Key_Comment", MessageFormat.format(getString(R.string.event_comment_number),
				String.valueOf(medium.getCommentsSize())));
		if(medium.getFavorerSize() != 0) {
			map.put("KeyFavoriteNum", MessageFormat.format(getString(R.string.event_favorite_number),String.valueOf(medium.getFavorerSize())));
		}
		map.put("KeyId", medium.getId());
		map.put("Medium", medium);
		return map;
	}

	// 更新底部view状态
	private void updateFootViewStatus(boolean flag) {
		// Only the footer's progress bar changes; the footer stays attached.
		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// A footer is attached only while more data may exist, so loadMore does nothing once
			// it has been removed.
			if (mListAll.getFooterViewsCount() > 0) {
				setRequestParam(false);
				updateFootViewStatus(true);
			}
		}
	}

	/**
	 * Adds the click wiring and view toggles that the base adapter's key-to-view binding does not
	 * cover; rows can be recycled, so every bind resets tags and listeners.
	 */
	class MyAdapter extends ListAdapter {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				ListView listView) {
			super(context, data, resource, from, to, listView);
			mContext = context;
		}

		public View getView(final int position1, View convertView, ViewGroup parent) {
			final int position = position1;
			View v = super.getView(position, convertView, parent);
			// In event mode the row position goes into view tags, so the listeners read the
			// current row when clicked rather than the position captured when the view was first
			// made.
			if (mType == 0){
				setViewVisibility(v, position);
				v.findViewById(R.id.layout_imghead).setTag(position);
				v.findViewById(R.id.layout_imghead).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the Integer set above; it is turned into a string and back
						// into an index into mItemsAll.
						Map<String, Object> listData = mItemsAll.get(Integer.valueOf(String.valueOf(v.getTag()))
								.intValue());
						String UserId = String.valueOf(listData.get("KeyUserId"));
						Intent intent = new Intent(GuessFavoriteActivity.this, UserProfileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("key_userid", UserId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				v.findViewById(R.id.layout_top).setTag(position);
				v.findViewById(R.id.layout_top).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int position2 = Integer.valueOf(String.valueOf(v.getTag()));
						lookDetail(position2, mItemsAll);
					}
				});
			} else {
				View image = v.findViewById(R.id.layout_top);
				// Rows that lack layout_top, such as the no-result layout, get no click wiring.
				if (image != null) {
					image.setTag(position);
					// The Medium is captured per bind, so the avatar click opens the creator of
					// the row currently shown.
					final Object medium = mItemsAll.get(position).get("Medium");
					if(medium != null) {
						TextView textView = (TextView) v.findViewById(R.id.text_comment_num);
						textView.setText(MessageFormat.format(getString(R.string.event_comment_number),
								String.valueOf(((Medium)medium).getCommentsSize())));
					}
					v.findViewById(R.id.head_layout).setTag(position);
					v.findViewById(R.id.head_layout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() != null && medium != null) {
								Medium mMedium = (Medium) medium;
								Intent intent = new Intent(GuessFavoriteActivity.this, UserProfileActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("key_userid", String.valueOf(mMedium.getCreator().getId()));
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
					// A whole-row tap reads the position from layout_top's tag and opens the photo
					// detail, using show_type 0 and the row's KeyId.
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							View image = v.findViewById(R.id.layout_top);
							if (null != image) {
								int mCurrentPos = Integer.parseInt(image.getTag().toString());
								if (mItemsAll.size() > 0) {
									Bundle b = new Bundle();
									b.putInt("show_type", 0);
									b.putLong("medium_id",
											Long.parseLong(mItemsAll.get(mCurrentPos).get("KeyId").toString()));
									Intent in = new Intent(GuessFavoriteActivity.this, ShowDetailActivity.class);
									in.putExtras(b);
									startActivity(in);
								}
							}
						}
					});
				}
			}
			return v;
		}
	}

	/**
	 * Shows one of four optional sub-layouts based on the row's KeyType and resets the content
	 * text's look. Any failure is logged and the view keeps its previous state.
	 */
	private void setViewVisibility(View v, int position) {
		try {
			if (mItemsAll.size() != 0) {
				int type = Integer.valueOf(String.valueOf(mItemsAll.get(position).get("KeyType")));
				if (type == 4) {
					v.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layout_luck).setVisibility(View.GONE);
					v.findViewById(R.id.layout_guess).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck_apply).setVisibility(View.GONE);
				} else if (type == 8) {
					v.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layout_luck).setVisibility(View.GONE);
					v.findViewById(R.id.layout_guess).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck_apply).setVisibility(View.GONE);
				} else if (type == 39) {
					v.findViewById(R.id.layout_photo).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layout_guess).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck_apply).setVisibility(View.GONE);
				}else if (type == 37) {
					v.findViewById(R.id.layout_photo).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck).setVisibility(View.GONE);
					v.findViewById(R.id.layout_guess).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck_apply).setVisibility(View.VISIBLE);
				} else if (type == 100) {
					v.findViewById(R.id.layout_photo).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck).setVisibility(View.GONE);
					v.findViewById(R.id.layout_guess).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layout_luck_apply).setVisibility(View.GONE);
					((TextView) v.findViewById(R.id.text_content)).setBackgroundResource(0);
					((TextView) v.findViewById(R.id.text_content)).setTextColor(0xff969696);
				} else {
					v.findViewById(R.id.layout_photo).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck).setVisibility(View.GONE);
					v.findViewById(R.id.layout_guess).setVisibility(View.GONE);
					v.findViewById(R.id.layout_luck_apply).setVisibility(View.GONE);
					((TextView) v.findViewById(R.id.text_content)).setBackgroundResource(0);
					((TextView) v.findViewById(R.id.text_content)).setTextColor(0xff000000);
				}
				// This runs after the chain above, so types 8 and 9 end up with the bordered grey
				// content styling.
				if(type == 8 || type == 9) {
					((TextView) v.findViewById(R.id.text_content)).setBackgroundResource(R.drawable.bg_9307);
					((TextView) v.findViewById(R.id.text_content)).setPadding(3, 3, 3, 3);
					((TextView) v.findViewById(R.id.text_content)).setTextColor(0xff969696);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base handler runs first; back closes the screen and tapping the title scrolls the list
	 * to the top.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.text_titile:
			mListAll.setSelection(0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry made in onResume under the same simple class name.
		DouDouYouApp.getInstance().removeCurrentActivity(GuessFavoriteActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp.getInstance().registerCurrentActivity(GuessFavoriteActivity.class.getSimpleName(), this);
		if(mAdapterAll != null) {
			mAdapterAll.setIsNeedLoad(true);
			// Marks the adapter as needing a reload after the screen returns;
			// setCurrentAllItem(-1) is the value used on resume.
			mAdapterAll.setCurrentAllItem(-1);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mAdapterAll != null) {
			// Clears the adapter's map when the screen is no longer visible.
			mAdapterAll.clearListMap();
		}
		System.gc();
	}

	@Override
	public void displayUrlOnclick(int position, String url) {
		int mCurrentPos = position;
		lookDetail(mCurrentPos, mItemsAll);
	}

	/**
	 * Opens the screen matching a row's KeyType. The casts expect KeyType to be an Integer and
	 * KeyId a Long, and any exception, such as a wrong cast or a bad index, is logged and nothing
	 * opens.
	 */
	private void lookDetail(int position, ArrayList<HashMap<String, Object>> mItems) {
		try {
			int tempType = (Integer) mItems.get(position).get("KeyType");
			HashMap<String, Object> listData = mItems.get(position);
			Intent in;
			// Types 4 and 8 open the detail with show_type 0; types 5 and 9 use show_type 1.
			if (tempType == 4 || tempType == 8) {
				Bundle b = new Bundle();
				b.putInt("show_type", 0);
				b.putLong("medium_id", (Long) listData.get("KeyId"));
				in = new Intent(this, ShowDetailActivity.class);
				in.putExtras(b);
				startActivity(in);
			} else if (tempType == 5 || tempType == 9) {
				Bundle b = new Bundle();
				b.putInt("show_type", 1);
				b.putLong("medium_id", (Long) listData.get("KeyId"));
				in = new Intent(this, ShowDetailActivity.class);
				in.putExtras(b);
				startActivity(in);
			} else if (tempType == 7) {
				Bundle b = new Bundle();
				b.putLong("key_userid", (Long) listData.get("KeyId"));
				in = new Intent(this, FootprintActivity.class);
				in.putExtras(b);
				startActivity(in);
			}else if(tempType == 39) {
				LuckRound round = (LuckRound) mItems.get(position).get("KeyObject");
				DouDouYouApp.getInstance().setTempData(round.getRoomEvent());
				Bundle bundle = new Bundle();
				bundle.putLong("key_roundid", round.getId());
				MainActivity.getInstance().startActivity(bundle, PreviousLuckCityRoundActivity.class);
			} else if(tempType == 37) {
				RoomEvent roomEvent = (RoomEvent) mItems.get(position).get("KeyObject");
				// Status 0 or 1 goes to the apply screen, 2 to the city screen and 3 to the
				// previous-round screen keyed by event id; other statuses open nothing.
				if (roomEvent.getStatus() == 0 || roomEvent.getStatus() == 1) {
					DouDouYouApp.getInstance().setTempData(roomEvent);
					MainActivity.getInstance().startActivity(null, AutoLuckApplyActivity.class);
				} else if (roomEvent.getStatus() == 2) {
					DouDouYouApp.getInstance().setTempData(roomEvent);
					MainActivity.getInstance().startActivity(null, LuckCityActivity.class);
				} else  if (roomEvent.getStatus() == 3) {
					Bundle bundle = new Bundle();
					bundle.putLong("key_eventid", roomEvent.getId());
					MainActivity.getInstance().startActivity(bundle, PreviousLuckCityRoundActivity.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one event page off the main thread and hands it to showList on the main thread.
	 */
	class HomeEventTask extends AsyncTask<String, Void, Novelties> {
		private Context context;

		public HomeEventTask(Context context) {
			this.context = context;
		}

		@Override
		protected Novelties doInBackground(String... params) {
			Novelties novelties = null;
			// A pending stop skips the request and returns null. The refresh header is closed on
			// the UI thread, because doInBackground runs on a worker thread.
			if (bStopUpdate) {
				if (mListAll != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListAll.onRefreshComplete();
						}
					});
				}
			} else {
				// Requests page params[1] with 15 items, using the filter
				// "&pageFilter=type==mainPage;scope==interest" from params[2] and params[3], and
				// the session token params[0].
				novelties = new HomeEventDao(this.context).getNovelties(Integer.valueOf(params[1]), 15, mCreatTime,
						"&pageFilter=type==" + params[2] + ";scope==" + params[3], params[0]);
			}
			return novelties;
		}

		@Override
		public void onPostExecute(Novelties novelties) {
			// Stops if the activity is finishing, so the list is not updated after the screen has
			// closed.
			if (null == GuessFavoriteActivity.this || GuessFavoriteActivity.this.isFinishing()) {
				return;
			}
			// The footer spinner is stopped before showList decides whether the footer stays.
			updateFootViewStatus(false);
			showList(novelties);
			hideLoadingView();
		}
	}

	/**
	 * Fetches one photo page and handles cancellation and empty results itself before calling
	 * showHomePhotoList.
	 */
	class PhotoTask extends AsyncTask<String, Void, Mediums> {
		private Context context;

		public PhotoTask(Context context) {
			this.context = context;
		}

		@Override
		protected Mediums doInBackground(String... params) {
			Mediums mediums = null;
			// When the stop flag is set, no request is made and null is returned.
			if (!bStopUpdate) {
				mediums = new MediumDao(this.context).getMediums("/photos", Integer.valueOf(params[0]),
						Integer.valueOf(params[1]), params[2]);
			}
			return mediums;
		}

		@Override
		public void onPostExecute(Mediums mediums) {
			try {
				if (null == GuessFavoriteActivity.this || GuessFavoriteActivity.this.isFinishing()) {
					return;
				}
				updateFootViewStatus(false);
				mListAll.onRefreshComplete();
				// The stop flag is consumed here. With rows already shown the list is left as is;
				// with none, the result is treated like an empty response, so the no-result footer
				// appears.
				if (bStopUpdate) {
					bStopUpdate = false;
					if (mItemsAll.size() > 0) {
						hideLoadingView();
						return;
					}
					mediums = null;
				}
				// A null response or list removes both footers and shows no-result, but only when
				// no rows exist; otherwise the current rows stay.
				if (mediums == null || null == mediums.getMediums()) {
					hideLoadingView();
					if (mItemsAll.size() == 0) {
						try {
							mListAll.removeFooterView(mFooterView);
							mListAll.removeFooterView(noResult);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mListAll.addFooterView(noResult, null, false);
					}
					return;
				}
				showHomePhotoList(mediums);
				hideLoadingView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
