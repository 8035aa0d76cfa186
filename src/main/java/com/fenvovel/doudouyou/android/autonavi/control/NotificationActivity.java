/*
 * Shows a paged list of notifications for the current user and opens the matching detail screen
 * when a row is tapped. init requests page 1, and AtMeTask fetches a page in the background using
 * the session token, the page number, a page size of 15 and mCreatTime. Its onPostExecute turns
 * each Novelty into a HashMap through getItemMap and appends it to mItemsAtme, which MyAdapter
 * binds to the list. Pull-to-refresh, push events and resuming with new messages set
 * isNeedRefresh, so paging restarts at page 1 and the list is cleared. The agree, reject and
 * ignore buttons send a group status update through GroupDao, and transactionFinished(Object) then
 * removes the tapped row.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.HomeEventDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Notice;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelties;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends AbstractCommonActivity implements MyURLSpan.IUrlOnclick {

	/**
	 * Query-string prefix naming the user fields to return; it ends with "ids=", so a caller
	 * appends the id list directly after it.
	 */
	public static final String FIELDS = "?fields=status,gender,url,nickname,location_city,isPrimaryAuthenticate,distance,settings,isAdvanceAuthenticate,vip&ids=";
	private Handler handler;
	private LayoutInflater mLayoutInflater;
	private View mFooterView;
	private RelativeLayout noResult;
	private MyListView mListAtme;
	private MyAdapter mAdapterAtme;
	/**
	 * Starts true so the onResume that follows onCreate does not send a second request; onCreate
	 * has already asked for page 1.
	 */
	private boolean isFirst = true;
	/**
	 * When set, the next request goes back to page 1 with mCreatTime 0, and onPostExecute clears
	 * mItemsAtme before appending; it is cleared again after a successful load.
	 */
	private boolean isNeedRefresh = false;
	/**
	 * Passed to every Utils.scrapeHref call together with the row index, so links built into
	 * titles carry this screen's type.
	 */
	private int mScrrenType = 0;
	private String sessionToken;

	/**
	 * Row whose agree, reject or ignore request is in flight; transactionFinished(Object) removes
	 * this row, and its bounds check skips removal while the value is still -1.
	 */
	private int clickIndex = -1;

	/**
	 * Page to request next; it is raised by one after each page loads and reset to 1 on refresh.
	 */
	private int mCurrentPageNumber = 1;
	/**
	 * Taken from the response when page 1 loads and read by AtMeTask for each later page; a
	 * refresh resets it to 0, so the first request sends 0.
	 */
	private long mCreatTime = 0;
	/**
	 * Row data given to MyAdapter. The positions stored in view tags and in link indexes are
	 * indexes into this list.
	 */
	private ArrayList<HashMap<String, Object>> mItemsAtme = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the shared list layout and a title bar that shows only the left (back) button.
		initCustomerTitleView(R.layout.common_listview, R.string.title_atme, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		// Set before init so the value is ready before the first row is built.
		mScrrenType = MyURLSpan.EnumScreenType.TypeChild.ordinal();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume because init has already requested page 1.
		if (!isFirst) {
			// Turns image loading back on after onStop, through clearResource, turned it off.
			reloadResource();
			// Refreshes from page 1 only when the app-level count of new messages for this list is
			// positive; otherwise the rows already loaded stay.
			if (DouDouYouApp.getInstance().getAtmeeNewMsg() > 0) {
				isNeedRefresh = true;
				setRequestParam(true);
			}
		}
		isFirst = false;
	}

	@Override
	protected void onDestroy() {
		// Loading is switched off before memory is cleared, so the adapter is not asked to keep
		// loading into a released cache.
		if (mAdapterAtme != null) {
			mAdapterAtme.setIsNeedLoad(false);
			mAdapterAtme.clearMemory();
		}
		super.onDestroy();
	}

	public void reloadResource() {
		if (mAdapterAtme != null) {
			mAdapterAtme.setIsNeedLoad(true);
			mAdapterAtme.setCurrentAllItem(-1);
		}
	}

	public void clearResource() {
		// The clearing runs 100 ms later on the Handler made in init, so init must have run before
		// this is called.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mAdapterAtme != null) {
					mAdapterAtme.setIsNeedLoad(false);
					mAdapterAtme.clearListMap();
				}
			}
		}, 100);
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearResource();
		System.gc();
	}

	/**
	 * Inflates the empty-result placeholder and the load-more footer once, so they can be added to
	 * and removed from the list many times, then asks for page 1 with the loading view shown.
	 */
	private void init() {
		handler = new Handler();
		this.mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noResult = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_noresult, null);
		((TextView) noResult.findViewById(R.id.noresult)).setText(R.string.home_no_event);
		mFooterView = mLayoutInflater.inflate(R.layout.item_loading, null);
		mFooterView.setTag("load_more_tag");

		mListAtme = (MyListView) findViewById(R.id.list_view);
		mListAtme.setFocusable(true);
		// Pull-to-refresh goes through mRefreshListener, which reloads page 1.
		mListAtme.setonRefreshListener(mRefreshListener);

		// Read once; every page request, group update and web page URL on this screen uses this
		// token, so a current profile must exist when the activity is created.
		sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();

		setRequestParam(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// onPostExecute drops its result while the inherited bStopUpdate flag is set; clearing it
		// on any click lets the next response update the list.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.text_titile:
			scrollToListTop();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * Builds the argument array for AtMeTask: token, page number and page size. mCreatTime is not
	 * passed here; the task reads it from the field on its background thread.
	 */
	private void setRequestParam(boolean bShowLoading) {
		if (bShowLoading)
			setLoadingView();

		String[] session = new String[4];
		// Reset before the array is filled, so a refresh always sends page "1".
		if (isNeedRefresh) {
			mCurrentPageNumber = 1;
			mCreatTime = 0;
		}

		session[0] = String.valueOf(sessionToken);
		session[1] = String.valueOf(mCurrentPageNumber);
		// Page size 15 is also the threshold onPostExecute uses: a page with at least 15 items
		// keeps the load-more footer.
		session[2] = String.valueOf(15);
		new AtMeTask(NotificationActivity.this).execute(session);

	}

	/**
	 * Styles one recycled row from its KeyType. Every branch sets the background, the visibility
	 * of the photo block and the visibility of the prompt view explicitly, so no settings are left
	 * over from the row the view last showed.
	 */
	private void setViewVisibility(View v, int index) {
		HashMap<String, Object> map = mItemsAtme.get(index);
		int type = Integer.valueOf(String.valueOf(map.get("KeyType")));
		TextView contentView = (TextView) v.findViewById(R.id.text_content);
		// Types 18 and 36 show their content as plain text, while every other type gets a grey
		// bubble.
		if (type == 18 || type == 36) {
			contentView.setBackgroundResource(0);
			contentView.setTextColor(getResources().getColor(R.color.find_page_text_color));
		} else {
			int padding = Utils.dip2px(5f);
			contentView.setBackgroundResource(R.drawable.bg_9307);
			// Padding is set after the background because setting a background resource can
			// replace a view's padding.
			contentView.setPadding(padding, padding, padding, padding);
			contentView.setTextColor(0xFF969696);
		}

		View view = v.findViewById(R.id.layout_photo);
		view.setVisibility(View.GONE);

		View prompt_view = v.findViewById(R.id.prompt_view);
		prompt_view.setVisibility(View.GONE);

		// These are the same types for which getItemMap stores KeyImgPhoto, so the photo block
		// shows only when there is a thumbnail for it.
		if (type == 8 || type == 29 || type == 11 || type == 41 || type == 44 || type == 42) {
			view.setVisibility(View.VISIBLE);
		} else {
			// Key_Tools is stored only for type 18 notices that carry a member id, so only those
			// rows get the prompt view.
			if (map.get("Key_Tools") != null)
				prompt_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens cls with optional extras; any exception while starting it, such as a missing activity,
	 * is printed and ignored so a tap never crashes the list.
	 */
	public void startActivity(Bundle bData, Class<?> cls) {
		try {
			Intent intent = new Intent(this, cls);
			if (bData != null)
				intent.putExtras(bData);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProDetail(String userId) {
		Bundle mBundle = new Bundle();
		mBundle.putString("key_userid", userId);
		startActivity(mBundle, UserProfileActivity.class);
	}

	/**
	 * Chooses the target screen from the row's KeyType. Types 17, 8, 29 and 11 open
	 * ShowDetailActivity with show_type 0; types 20, 9, 30 and 12 use show_type 1; types 43, 41,
	 * 44 and 42 use show_type 2 with deletion allowed. Types 24, 25 and 22 only show a toast, and
	 * unlisted types do nothing. A missing key or a wrong cast is caught below, so a bad row does
	 * nothing.
	 */
	private void lookDetail(int index, ListView listview, ArrayList<HashMap<String, Object>> items) {
		try {
			int type = (Integer) items.get(index).get("KeyType");
			HashMap<String, Object> map = items.get(index);
			Bundle param;
			if (type == 17 || type == 8 || type == 29 || type == 11) {

				param = new Bundle();
				param.putInt("show_type", 0);
				// KeyId is parsed through toString, so this works whatever numeric type getId
				// returned.
				param.putLong("medium_id", Long.parseLong(map.get("KeyId").toString()));
				startActivity(param, ShowDetailActivity.class);
			} else if (type == 20 || type == 9 || type == 30 || type == 12) {

				param = new Bundle();
				param.putInt("show_type", 1);
				param.putLong("medium_id", Long.parseLong(map.get("KeyId").toString()));
				startActivity(param, ShowDetailActivity.class);
			}

			else if (type == 24 || type == 25 || type == 22) {
				Utils.showToast(NotificationActivity.this, getString(R.string.message_better_chat), Toast.LENGTH_SHORT, -1);
			} else if (type == 18 || type == 19) {
				param = new Bundle();
				Novelty novelty = (Novelty) map.get("KeyData");
				Notice notice = novelty.getNotice();
				// Notice sub-types 5 and 9 open web pages whose URL carries the session token.
				// Sub-type 13 opens nothing here, because those rows are handled by the agree,
				// reject and ignore buttons.
				if (notice.getType() == 5) {// 跳转规则

					param.putString("key_url", "https://pages.app.example/profile_rule2/?session=" + sessionToken);
					param.putString("key_name", getString(R.string.reset_luck_photo_rule));
					startActivity(param, WebViewActivity.class);
				} else if (notice.getType() == 9) {
					param.putString("key_url", "https://pages.app.example/roomreview?session=" + sessionToken);
					param.putString("key_name", getString(R.string.reset_luck_photo_rule));
					startActivity(param, WebViewActivity.class);
				} else if (notice.getType() != 13) {// 查看系统通知,和房间@信息
					// The sender and time are copied onto the Notice inside this Novelty before
					// the Novelty is serialized, so SystemNoticeActivity receives them with it.
					notice.setSender(novelty.getSender());
					notice.setCreateTime(novelty.getCreateTime());
					param.putSerializable("key_object", ((Novelty) map.get("KeyData")));
					param.putInt("message_type", type);
					startActivity(param, SystemNoticeActivity.class);
				}

			} else if (type == 36 || type == 38) {
				RoomEvent roomevent = (RoomEvent) items.get(index).get("KeyObject");
				// Room events with status 3 are not opened.
				if (roomevent.getStatus() != 3) {
					param = new Bundle();
					param.putLong("key_eventid", roomevent.getRoom().getCurrentEventId());
					startActivity(param, LuckCityActivity.class);
				}
			} else if (type == 13) {
				showProDetail(String.valueOf(map.get("KeyId")));

			} else if (type == 43 || type == 41 || type == 44 || type == 42) {
				param = new Bundle();
				param.putInt("show_type", 2);
				param.putBoolean("need_delete", true);
				// This branch casts instead of parsing, so KeyId must be stored as a Long for
				// these types; otherwise the catch below swallows the ClassCastException.
				param.putLong("medium_id", (Long) map.get("KeyId"));
				startActivity(param, ShowDetailActivity.class);
			} else if (type == 46) {
				param = new Bundle();
				// For type 46, getItemMap stores the room event id as KeyId, and it is passed here
				// as the event to open.
				param.putLong("key_eventid", Long.valueOf(map.get("KeyId").toString()));
				startActivity(param, LuckCityActivity.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh restarts at page 1 without the full loading view, because the list
			// shows its own refresh header.
			isNeedRefresh = true;
			setRequestParam(false);
		}
	};

	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// The footer is present only while the last page had at least 15 items, so this check
			// stops paging once a short page has arrived.
			if (mListAtme.getFooterViewsCount() > 0) {
				setRequestParam(false);

				// Shows the footer spinner; onPostExecute hides it again through
				// updateFootViewStatus(false).
				updateFootViewStatus(true);
			}
		}

	};

	/**
	 * Removes the leading "@nickName:" from a reply or comment body.
	 */
	private String trimReplyString(String nickName, String value) {
		// Returns an empty string when either argument is null or empty, so the body is dropped in
		// that case.
		String s = "";
		if (value != null && !"".equals(value) && nickName != null && !"".equals(nickName)) {
			String constString = "@" + nickName + ":";
			// replaceFirst treats "@nickName:" as a regular expression. For example, nickName
			// "Ann" and value "@Ann:hi" give "hi".
			s = value.replaceFirst(constString, "");
		}
		return s;
	}

	/**
	 * Builds one row map from a Novelty. The KeyTitle template is filled in first, then fields are
	 * added for each type. index is the position the row will take and is embedded in the title
	 * links. Unknown types return null so the caller can skip them. Any exception is printed, and
	 * the map filled so far is still returned.
	 */
	private HashMap<String, Object> getItemMap(Novelty novelty, int index, long timeOffset) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			int type = novelty.getType();
			String temp = Utils.getMessageTemplate(type);
			// The three branches differ only in the placeholders they fill. VIP users get colored
			// markup plus the VIP flag, other names are wrapped in a dark font tag, and {receiver}
			// always becomes the localized word for "you".
			if (temp.contains("{receiver}")) {

				if (novelty.getSender().getVip() == 1)
					temp = temp
							.replace("{sender}", Utils.getVipNameColor(novelty.getSender().getNickname())
									+ ConstantUtil.VIP_FLAG + " ");
				else
					temp = temp.replace("{sender}", "<font color=\"0x2C2C2C\">"
							+ novelty.getSender().getNickname() + "</font>");

				temp = temp.replace("{receiver}", getString(R.string.message_you));

				if (temp.contains("{owner}")) {
					if (novelty.getOwner().getVip() == 1)
						temp = temp
								.replace("{owner}", Utils.getVipNameColor(novelty.getOwner().getNickname())
										+ ConstantUtil.VIP_FLAG + " ");
					else
						temp = temp.replace("{owner}", "<font color=\"0x2C2C2C\">"
								+ novelty.getOwner().getNickname() + "</font>");
				}
				map.put("KeyTitle", temp);
			} else if (temp.contains("{owner}")) {
				if (novelty.getSender().getVip() == 1)
					temp = temp
							.replace("{sender}", Utils.getVipNameColor(novelty.getSender().getNickname())
									+ ConstantUtil.VIP_FLAG + " ");
				else
					temp = temp.replace("{sender}", "<font color=\"0x2C2C2C\">"
							+ novelty.getSender().getNickname() + "</font>");
				if (novelty.getOwner().getVip() == 1)
					temp = temp
							.replace("{owner}", Utils.getVipNameColor(novelty.getOwner().getNickname())
									+ ConstantUtil.VIP_FLAG + " ");
				else
					temp = temp.replace("{owner}", "<font color=\"0x2C2C2C\">"
							+ novelty.getOwner().getNickname() + "</font>");

				map.put("KeyTitle", temp);
			} else {
				if (novelty.getSender().getVip() == 1)
					temp = temp
							.replace("{sender}", Utils.getVipNameColor(novelty.getSender().getNickname())
									+ ConstantUtil.VIP_FLAG + " ");
				else
					temp = temp.replace("{sender}", "<font color=\"0x2C2C2C\">"
							+ novelty.getSender().getNickname() + "</font>");

				map.put("KeyTitle", temp);
			}
			// Read by the avatar click handler to open the sender's profile.
			map.put("KeyUserId", novelty.getSender().getId());

			String headIcon = novelty.getSender().getUrl();
			// With no avatar URL, KeyHeadUrl holds a drawable id chosen by gender (1 gives
			// avatar_m, anything else avatar_f). Otherwise that drawable becomes the placeholder
			// and "origin" in the URL is replaced by 64, for example ".../origin/a.jpg" becomes
			// ".../64/a.jpg".
			if ("".equals(headIcon))
				map.put(
						"KeyHeadUrl",
						novelty.getSender().getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			else {
				map.put(
						"KeyHeadUrl_default",
						novelty.getSender().getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
				map.put("KeyHeadUrl", headIcon.replace("origin", String.valueOf(64)));
			}

			map.put("KeyImgPhoto_default", R.drawable.v433_loading_img);

			long createTime = novelty.getCreateTime();
			// A create time of zero or less leaves out the KeyForm line. Otherwise the line is the
			// offset-adjusted time, the client platform and the city, with an empty city when the
			// location or its city is null.
			if (createTime > 0) {
				String time = Utils.TimeToShow(createTime + timeOffset);
				String s = (novelty.getLocation() == null || novelty.getLocation().getCity() == null) ? "" : novelty
						.getLocation().getCity();
				map.put("KeyForm", time + " " + Utils.getPlatformType(novelty.getFromClient()) + " " + s);
			}

			map.put("KeyType", type);

			// Type 8 appends the comment body as link text, and type 29 appends the note. When the
			// note is null, the template's last character is cut off and the appended link text is
			// empty.
			if (type == 8 || type == 29) {
				if (type == 8)
					temp = temp
							+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
									" " + novelty.getComment().getBody());
				else {
					String note = "";
					if (novelty.getNote() != null)
						note = " " + novelty.getNote();
					else
						temp = temp.substring(0, temp.length() - 1);

					temp = temp + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
							note);
				}

				map.put("KeyTitle", temp);
				map.put("KeyTextPhoto", novelty.getMedium().getDescription());
				// Thumbnail URLs swap "origin" for 200, and a null URL becomes an empty string so
				// the binder gets text.
				map.put("KeyImgPhoto", novelty.getMedium().getUrl() == null ? "" : novelty.getMedium().getUrl()
						.replace("origin", String.valueOf(200)));
				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyCommentNum",
						MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
								.getCommentsSize()
								+ ""));
				// The favorite count is shown only when it is non-zero, while for these types the
				// comment count is always shown.
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));

				map.put("KeyObject", novelty.getMedium());
			} else if (type == 9 || type == 30) {
				if (type == 9)
					temp = temp
							+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
									" " + novelty.getComment().getBody());
				else {
					String note = "";
					if (novelty.getNote() != null)
						note = " " + novelty.getNote();
					else
						temp = temp.substring(0, temp.length() - 1);
					temp = temp + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
							note);
				}

				map.put("KeyTitle", temp);
				map.put("KeyContent", novelty.getMedium().getDescription());
				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyCommentNum",
						MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
								.getCommentsSize()
								+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 17 || type == 20 || type == 43) {
				// Media of type 3 are flagged with KeyIsLuck for this row.
				if (novelty.getMedium().getMediumType() == 3) {
					map.put("KeyIsLuck", "true");
				}

				// The reply body has its leading "@receiverNickname:" removed before it is shown
				// as link text.
				temp = temp
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
								" "
										+ trimReplyString(novelty.getReceiver().getNickname(), novelty.getComment()
												.getBody()));
				map.put("KeyTitle", temp);
				map.put("KeyContent", " " + novelty.getComment().getReplyBody());
				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyCommentNum",
						MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
								.getCommentsSize()
								+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 18) {

				Notice notice = novelty.getNotice();
				// Sub-type 13 bodies carry "memberId=" followed by an id. Example: "Bo asks to
				// join memberId=77" gives KeyContent "Bo asks to join " and Key_MemberId 77, which
				// is read after the last "=". Key_Tools shows the prompt view, and KeyId, the
				// Novelty id, becomes the first argument of the group status update. Without the
				// marker, the row has neither content nor action buttons.
				if (notice.getType() == 13) {
					// the body carries the member id after "memberId="
					String body = novelty.getNotice().getBody();
					int idIndex = body.indexOf("memberId=");
					if (-1 != idIndex) {
						map.put("KeyContent", body.substring(0, idIndex));
						map.put("Key_MemberId", Long.parseLong(body.substring(body.lastIndexOf("=") + 1)));
						map.put("Key_Tools", R.drawable.v468button_red);
						map.put("KeyId", novelty.getId());
					}
				} else {
					map.put("KeyContent", notice.getBody());
					map.put("KeyId", notice.getId());
					map.put("KeyData", novelty);
				}
			} else if (type == 19) {
				Notice notice = novelty.getNotice();
				temp = temp
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
								" " + notice.getBody());
				map.put("KeyTitle", temp);
				map.put("KeyContent", " " + notice.getComment().getBody());
				map.put("KeyId", notice.getId());
				map.put("KeyData", novelty);
			} else if (type == 24) {
				temp = temp
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
								" " + novelty.getMedium().getDescription());
				map.put("KeyTitle", temp);
				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyObject", novelty.getMedium());
				if (novelty.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum",
							MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
									.getCommentsSize()
									+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
			} else if (type == 25 || type == 22) {
				if (novelty.getComment() != null) {
					temp = temp
							+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
									" " + novelty.getComment().getBody());
					map.put("KeyTitle", temp);
				}

				// Type 22 shows the reply body as content, while type 25 shows the media
				// description.
				if (type == 22) {
					map.put("KeyContent", " " + novelty.getComment().getReplyBody());
				} else {
					map.put("KeyContent", " " + novelty.getMedium().getDescription());
				}

				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyCommentNum",
						MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
								.getCommentsSize()
								+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 11) {
				map.put("KeyImgPhoto", novelty.getMedium().getUrl() == null ? "" : novelty.getMedium().getUrl()
						.replace("origin", String.valueOf(200)));
				map.put("KeyTextPhoto", novelty.getMedium().getDescription());
				map.put("KeyId", novelty.getMedium().getId());
				// Unlike types 8 and 29, types 11, 12, 24 and 42 show the comment count only when
				// it is non-zero.
				if (novelty.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum",
							MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
									.getCommentsSize()
									+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 12) {
				map.put("KeyContent", novelty.getMedium().getDescription());
				map.put("KeyId", novelty.getMedium().getId());
				if (novelty.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum",
							MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
									.getCommentsSize()
									+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 13 || type == 35) {
				// Types 13 and 35 keep only the title; KeyId is the sender id, which lookDetail
				// uses to open the profile for type 13.
				map.put("KeyId", novelty.getSender().getId());

			} else if (type == 36) {
				RoomEvent roomevent = novelty.getRoomEvent();
				// The start time is shifted by the server offset and rendered as a relative-day
				// label plus hour and minute; round joins the room's city name and room name.
				String time = Utils.getDayAway(roomevent.getStartTime() + timeOffset)
						+ Utils.longTimeToDatetime(roomevent.getStartTime() + timeOffset,
								getString(R.string.date_format_hour_min_format1));
				String round = roomevent.getRoom().getCityName() + roomevent.getRoom().getName();
				map.put("KeyContent", MessageFormat.format(getString(R.string.luck_apply_temp), time + round));
				map.put("KeyRoundTitle", round);
				map.put("KeyRoundTime", time);
				map.put("KeyApplyBg", R.drawable.v450_fcwr_regist);
				map.put("KeyObject", novelty.getRoomEvent());
			} else if (type == 38) {
				temp = temp
						+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
								" "
										+ trimReplyString(novelty.getReceiver().getNickname(), novelty
												.getGuestTrend().getLuckActivityBody()));
				map.put("KeyTitle", temp);
				map.put("KeyContent", " " + novelty.getGuestTrend().getReplyBody());
				map.put("KeyObject", novelty.getRoomEvent());
			} else if (type == 41 || type == 44) {
				if (type == 41)
					temp = temp
							+ Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
									" "
											+ novelty.getComment().getBody());
				else {
					String note = "";
					if (novelty.getNote() != null)
						note = " " + novelty.getNote();
					else
						temp = temp.substring(0, temp.length() - 1);
					temp = temp + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", mScrrenType,
							note);
				}

				map.put("KeyTitle", temp);
				map.put("KeyTextPhoto", novelty.getMedium().getDescription());
				map.put(
						"KeyImgPhoto",
						novelty.getMedium().getUrl() == null ? "" : novelty.getMedium().getUrl().replace(
								"origin", String.valueOf(200)));
				map.put("KeyId", novelty.getMedium().getId());
				map.put("KeyCommentNum",
						MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
								.getCommentsSize()
								+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				// Video types 41, 44 and 42 add a play-icon overlay to the thumbnail.
				map.put("KeyVideoFlag", R.drawable.v464_video_play_icon);
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 42) {
				map.put("KeyImgPhoto", novelty.getMedium().getUrl() == null ? "" : novelty.getMedium().getUrl()
						.replace("origin", String.valueOf(200)));
				map.put("KeyTextPhoto", novelty.getMedium().getDescription());
				map.put("KeyId", novelty.getMedium().getId());
				if (novelty.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum",
							MessageFormat.format(getString(R.string.event_comment_number), novelty.getMedium()
									.getCommentsSize()
									+ ""));
				if (novelty.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum",
							MessageFormat.format(getString(R.string.event_favorite_number), novelty.getMedium()
									.getFavorerSize()
									+ ""));
				map.put("KeyVideoFlag", R.drawable.v464_video_play_icon);
				map.put("KeyObject", novelty.getMedium());
			} else if (type == 46) {
				String body = novelty.getNotice().getBody();
				map.put("KeyContent", body);
				map.put("KeyId", novelty.getRoomEventId());
			} else
				return null;

			// Authenticated senders get a fixed marker prefix on the title; the map value is
			// replaced, so every row leaves this block with KeyTitle set.
			String title = String.valueOf(map.get("KeyTitle"));
			if (novelty.getSender().getIsLoveFateAuthenticate() == 1) {
				title = "(mark2130837852)" + title;
			}
			map.put("KeyTitle", title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Adds per-row behavior on top of ListAdapter's key-to-view binding. The avatar and the top
	 * area are tagged with the position. The prompt view and the three tool buttons are tagged
	 * with {position, row view}, so the click handler can find that row's tools_layout.
	 */
	class MyAdapter extends ListAdapter {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				ListView listView) {
			super(context, data, resource, from, to, listView);
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Runs after the base binding so the visibility and styling choices override whatever
			// the recycled view held.
			setViewVisibility(v, position);
			View view = v.findViewById(R.id.image_head);
			view.setTag(position);
			view.setOnClickListener(itemViewClickListener);
			view = v.findViewById(R.id.layout_top);
			view.setTag(position);
			view.setOnClickListener(itemViewClickListener);

			Object[] objs = new Object[] { position, v };

			view = v.findViewById(R.id.prompt_view);
			view.setTag(objs);
			view.setOnClickListener(itemViewClickListener);

			HashMap<String, Object> map = mItemsAtme.get(position);
			// The tool buttons show only for rows with a member id that the user has not collapsed
			// through Key_Hide_Tools. Each branch sets visibility because row views are reused.
			if (map.get("Key_MemberId") == null) {
				v.findViewById(R.id.tools_layout).setVisibility(View.GONE);
			} else {
				if (map.get("Key_Hide_Tools") == null) {
					v.findViewById(R.id.tools_layout).setVisibility(View.VISIBLE);

					view = v.findViewById(R.id.agree_text);
					view.setTag(objs);
					view.setOnClickListener(itemViewClickListener);

					view = v.findViewById(R.id.reject_text);
					view.setTag(objs);
					view.setOnClickListener(itemViewClickListener);

					view = v.findViewById(R.id.ignore_text);
					view.setTag(objs);
					view.setOnClickListener(itemViewClickListener);
				} else {
					v.findViewById(R.id.tools_layout).setVisibility(View.GONE);
				}
			}

			return v;
		}
	}

	private View.OnClickListener itemViewClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// Positions come from the tags set in getView, so they index the same mItemsAtme the
			// adapter was bound to.
			switch (v.getId()) {
			case R.id.layout_top:
				lookDetail(Integer.valueOf(String.valueOf(v.getTag())), mListAtme, mItemsAtme);
				break;
			case R.id.image_head:
				String useid = String.valueOf(mItemsAtme.get(Integer.valueOf(String.valueOf(v.getTag()))).get(
						"KeyUserId"));
				showProDetail(useid);
				break;
			// Toggles Key_Hide_Tools in the row map, so the collapsed state lasts when the row is
			// rebound later, and animates the buttons. When this row has no tools view, the
			// adapter is told to rebind instead.
			case R.id.prompt_view: {
				Object[] tagObj = (Object[]) v.getTag();
				if (tagObj != null) {
					View toolsView = ((View) tagObj[1]).findViewById(R.id.tools_layout);
					int position = Integer.parseInt(tagObj[0].toString());
					HashMap<String, Object> map = mItemsAtme.get(position);
					if (map.get("Key_Hide_Tools") == null) {
						map.put("Key_Hide_Tools", "true");
						if (toolsView != null) {
							toolsView.setVisibility(View.GONE);
							toolsView.startAnimation(AnimationUtils.loadAnimation(NotificationActivity.this,
									R.anim.scale_hide));
						}
					} else {
						map.remove("Key_Hide_Tools");
						if (toolsView != null) {
							toolsView.setVisibility(View.VISIBLE);
							toolsView.startAnimation(AnimationUtils.loadAnimation(NotificationActivity.this,
									R.anim.scale_show));
						}
					}

					if (toolsView == null) {
						mAdapterAtme.notifyDataSetChanged();
					}
				}
			}
				break;
			// Agree, reject and ignore differ only in the status sent: 3, 4 and 0. Each one hides
			// the buttons, shows the loading view and stores clickIndex before the request, so
			// that transactionFinished(Object) can remove the row and hide the loading view.
			case R.id.agree_text: {
				Object[] tagObj = (Object[]) v.getTag();
				if (tagObj != null) {
					View toolsView = ((View) tagObj[1]).findViewById(R.id.tools_layout);
					if (toolsView != null) {
						toolsView.setVisibility(View.GONE);
						toolsView.startAnimation(AnimationUtils.loadAnimation(NotificationActivity.this,
								R.anim.scale_hide));
					}

					setLoadingView();
					clickIndex = Integer.parseInt(tagObj[0].toString());
					HashMap<String, Object> map = mItemsAtme.get(clickIndex);
					GroupDao dao = new GroupDao();
					dao.updateStatusInGroup(NotificationActivity.this, map.get("KeyId").toString(),
							map.get("Key_MemberId").toString(), 3, sessionToken);
				}
			}
				break;
			case R.id.reject_text: {
				Object[] tagObj = (Object[]) v.getTag();
				if (tagObj != null) {
					View toolsView = ((View) tagObj[1]).findViewById(R.id.tools_layout);
					if (toolsView != null) {
						toolsView.setVisibility(View.GONE);
						toolsView.startAnimation(AnimationUtils.loadAnimation(NotificationActivity.this,
								R.anim.scale_hide));
					}

					setLoadingView();
					clickIndex = Integer.parseInt(tagObj[0].toString());
					HashMap<String, Object> map = mItemsAtme.get(clickIndex);
					GroupDao dao = new GroupDao();
					dao.updateStatusInGroup(NotificationActivity.this, map.get("KeyId").toString(),
							map.get("Key_MemberId").toString(), 4, sessionToken);
				}
			}
				break;
			case R.id.ignore_text: {
				Object[] tagObj = (Object[]) v.getTag();
				if (tagObj != null) {
					View toolsView = ((View) tagObj[1]).findViewById(R.id.tools_layout);
					if (toolsView != null) {
						toolsView.setVisibility(View.GONE);
						toolsView.startAnimation(AnimationUtils.loadAnimation(NotificationActivity.this,
								R.anim.scale_hide));
					}

					setLoadingView();
					clickIndex = Integer.parseInt(tagObj[0].toString());
					HashMap<String, Object> map = mItemsAtme.get(clickIndex);
					GroupDao dao = new GroupDao();
					dao.updateStatusInGroup(NotificationActivity.this, map.get("KeyId").toString(),
							map.get("Key_MemberId").toString(), 0, sessionToken);
				}
			}
				break;
			}
		}
	};

	/**
	 * Loads one page off the main thread and applies it on the main thread. The params are token,
	 * page and page size, and mCreatTime is read from the activity field when the request runs.
	 */
	private class AtMeTask extends AsyncTask<String, Void, Novelties> {

		private Context context;

		public AtMeTask(Context context) {
			this.context = context;
		}

		@Override
		protected Novelties doInBackground(String... params) {
			HomeEventDao dao = new HomeEventDao(context);
			return dao.getAtMeNovelties(params[0], Integer.valueOf(params[1]), Integer.valueOf(params[2]), mCreatTime);
		}

		@Override
		public void onPostExecute(Novelties novelties) {
			// Results that arrive after the activity starts finishing are dropped.
			if (NotificationActivity.this == null || NotificationActivity.this.isFinishing()) {
				return;
			} else {
				// The footer spinner and the refresh header are stopped before any other branch,
				// so they stop even on the early returns below.
				updateFootViewStatus(false);
				mListAtme.onRefreshComplete();

				// While bStopUpdate is set the result is thrown away. If nothing has been shown
				// yet, the list switches to the placeholder footer with an empty adapter, and
				// mAdapterAtme is nulled so the next successful load builds a new one.
				if (bStopUpdate) {
					bStopUpdate = false;
					if (mItemsAtme.size() == 0) {
						MyAdapter temp = new MyAdapter(NotificationActivity.this, null, R.layout.item_noresult, null,
								null, mListAtme);
						mListAtme.removeFooterView(mFooterView);
						mListAtme.removeFooterView(noResult);
						mListAtme.addFooterView(noResult, null, false);
						mListAtme.setAdapter(temp);
						temp.notifyDataSetChanged();
						mAdapterAtme = null;
					}
					hideLoadingView();
					return;
				}

				if (novelties != null && novelties.getActivities() != null) {
					// A refresh clears the old rows only once new data has arrived, so a failed
					// refresh leaves the current list on screen.
					if (isNeedRefresh) {
						if (mAdapterAtme != null)
							mAdapterAtme.setCurrentAllItem(0);
						mItemsAtme.clear();
						System.gc();
					}

					// Only page 1 sets mCreatTime; later pages reuse that value in their requests.
					if (mCurrentPageNumber == 1)
						mCreatTime = novelties.getCreatTime();

					long timeOffset = 0;
					SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
					if (systemSetting != null)
						timeOffset = systemSetting.getDatetime();

					// Each row's index is the current list size, that is, the position it will
					// take. Skipped null maps do not advance it: with 15 rows, an unknown type and
					// then a type 8 both get index 15, and only the type 8 row is stored there.
					for (int i = 0; i < novelties.getActivities().size(); i++) {
						HashMap<String, Object> map = getItemMap(novelties.getActivities().get(i),
								mItemsAtme.size(), timeOffset);
						if (null != map) {
							mItemsAtme.add(map);
						}
					}

					// On the first successful load the footer is added before setAdapter, since
					// older ListView versions accept footers only before an adapter is set.
					if (mAdapterAtme == null) {
						mAdapterAtme = new MyAdapter(NotificationActivity.this, mItemsAtme, R.layout.item_homeevent,
								new String[] { "KeyHeadUrl", "KeyTitle", "KeyContent", "KeyImgPhoto", "KeyTextPhoto",
										"KeyForm", "KeyCommentNum", "KeyFavoriteNum", "KeyVideoFlag", "Key_Tools" },
								new int[] { R.id.image_head, R.id.text_titile, R.id.text_content, R.id.img_photo,
										R.id.text_photo, R.id.text_from, R.id.text_comment_num,
										R.id.text_favorite_num, R.id.img_video_flag, R.id.prompt_view }, mListAtme);

						mListAtme.addFooterView(mFooterView, null, false);
						mListAtme.setAdapter(mAdapterAtme);
						mListAtme.setDataLoader(new DataLoader());
					}

					try {
						// Both footers are removed, and the load-more footer comes back only for a
						// full page. For example, 15 items keep paging on, while 9 end it and stop
						// DataLoader.loadMore.
						mListAtme.removeFooterView(noResult);
						mListAtme.removeFooterView(mFooterView);
						if (mListAtme.getFooterViewsCount() == 2) {
						}

						if (novelties.getActivities().size() >= 15)
							mListAtme.addFooterView(mFooterView, null, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mAdapterAtme.setIsNeedLoad(true);
					mAdapterAtme.setCurrentAllItem(mItemsAtme.size());
					// The page number advances only after a successful page, so a failed request
					// is retried with the same number.
					mCurrentPageNumber++;

					if (isNeedRefresh) {
						isNeedRefresh = false;
						// After a refresh the list jumps back to the first row.
						mListAtme.setSelection(0);
					}

					DouDouYouApp.getInstance().setNewMsgCount(-1, -1, 0);

					hideLoadingView();
				} else {
					hideLoadingView();
					// With rows shown and no connection, the list is left as it is. With rows and
					// an empty or missing page, the end has been reached, so the load-more footer
					// goes. When connected and nothing was ever loaded, the empty placeholder with
					// message_at_me_empty replaces the list. When offline with no rows, only the
					// loading view is hidden.
					if (mItemsAtme.size() > 0 && !DouDouYouApp.getInstance().getCurrentConnectState()) {

					} else if (mItemsAtme.size() > 0
							&& (novelties == null || novelties.getActivities() == null || novelties.getActivities()
									.size() == 0)) {
						mListAtme.removeFooterView(mFooterView);
					} else if (DouDouYouApp.getInstance().getCurrentConnectState() && mItemsAtme.size() == 0) {
						DouDouYouApp.getInstance().setNewMsgCount(-1, -1, 0);
						MyAdapter temp = new MyAdapter(NotificationActivity.this, null, R.layout.item_noresult, null,
								null, mListAtme);
						mListAtme.removeFooterView(mFooterView);
						mListAtme.removeFooterView(noResult);
						((TextView) noResult.findViewById(R.id.noresult)).setText(R.string.message_at_me_empty);
						mListAtme.addFooterView(noResult, null, false);
						mListAtme.setAdapter(temp);
						mAdapterAtme = null;
						temp.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void scrollToListTop() {
		mListAtme.setSelection(0);
	}

	@Override
	public void displayUrlOnclick(int pos, String resultId) {
		lookDetail(pos, mListAtme, mItemsAtme);
	}

	@Override
	public void syncPushFresh(int groupId, int msgType, ChatMessage chatmsg) {
		// Group 6 pushes reload page 1, but only while this screen is the top page; group -5 is
		// passed to the base class, and any other group is ignored.
		if (groupId == 6) {
			if (mIsTopPage) {
				isNeedRefresh = true;
				mCurrentPageNumber = 1;
				setRequestParam(true);
			}
		} else if (groupId == -5) {
			super.syncPushFresh(groupId, msgType, chatmsg);
		}
	}

	public void refresh() {
		// Calls onResume directly; since isFirst is false by then, this reloads images and
		// refreshes when the new-message count is positive.
		onResume();
	}

	private void updateFootViewStatus(boolean bLoadingVisible) {
		// Hiding the spinner also tells the list that loading has finished, so the list can
		// request another page later.
		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible)
			mListAtme.onLoadingFinish();
	}

	@Override
	public void transactionFinished(int transactionId, int iRetural, String errorMsg) {
		super.transactionFinished(transactionId, iRetural, errorMsg);

		// 加入群人数
		if (iRetural == 2128) {
			Utils.showPopToast(this, "", getString(R.string.group_member_over_limit));
		}
	}

	/**
	 * Completion of a group status update. It removes the row stored in clickIndex. If that
	 * empties the list, it reloads page 1; otherwise it clears the adapter's cached row map and
	 * sets the new item count so the remaining rows are drawn again.
	 */
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		if (clickIndex >= 0 && clickIndex < mItemsAtme.size()) {
			mItemsAtme.remove(clickIndex);
		}

		if(mItemsAtme.size() == 0){
			isNeedRefresh = true;
			setRequestParam(true);
		}else{
			mAdapterAtme.clearListMap();
			mAdapterAtme.setCurrentAllItem(mItemsAtme.size());
		}

	}
}
