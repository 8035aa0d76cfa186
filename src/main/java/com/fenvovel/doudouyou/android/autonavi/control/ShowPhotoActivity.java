/*
 * Shows a scrolling list of matched couples, two to a row, and loads them from the server in pages
 * of 24 through a background task. Each rendered record is kept in mData, and each row map is kept
 * in gridData, where key suffix 0 is the left cell and 1 is the right cell. For a user who is not
 * logged in, a sign-in separator row is inserted at mLoginPosition, and a fixed login bar appears
 * once the list scrolls past it. Pull-to-refresh restarts at page 1 and clears both lists. Tapping
 * a cell opens the round detail screen with that round's id.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IOnScrollCallback;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.InHandUser;
import com.fenvovel.doudouyou.android.autonavi.utility.InHandUsers;
import com.fenvovel.doudouyou.android.autonavi.utility.LuckRound;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 幸运同城活动
 *
 */
public class ShowPhotoActivity extends AbstractCommonActivity implements
		IOnScrollCallback {
	/**
	 * Request code used for sign-in, sign-up and, when not logged in, the round detail screen;
	 * onActivityResult finishes this screen on RESULT_OK whatever the request code.
	 */
	private final int FROM_DDYHOME = 10000; // 从我的同城恋登录
	private final int COLUMN = 2; // 每行的列数

	/**
	 * Login state, read once in onCreate; it selects the session token, the list colours, whether
	 * pull-to-refresh is allowed and whether the separator row and login bar are used.
	 */
	private boolean isLoad = false;
	/**
	 * Stays true until the first page is rendered; while true, an empty result for a user who is
	 * not logged in is retried instead of shown.
	 */
	private boolean mIsFirst = true;
	/**
	 * Set by pull-to-refresh; setRequestParam then resets the page to 1, and showHomePhotoList
	 * clears the old rows before adding the new ones.
	 */
	private boolean isNeedRefresh = false;
	private int mItemSep = 5;
	private int imageSize = 300;
	/**
	 * mTrySendNum caps the first-load retries at 3; mTopWidth and mTopHeight are replaced in init
	 * by the size of the landing bitmap.
	 */
	private int mItemWidth = 0, mTopWidth = 50, mTrySendNum = 3, mTopHeight = 50;
	/**
	 * Row index at which the sign-in separator row is inserted; computed in init from the screen
	 * height.
	 */
	private int mLoginPosition = 5;
	private int inLoveUserCount = 0, applyedUserCount = 0;
	private int mCurrentPageNumber = 1; // 当前页数
	/**
	 * Total record count reported with page 1; the load-more footer stays while fewer records than
	 * this are rendered.
	 */
	private int totalCount = 0;

	private View mLoginView = null;
	private MyListView mGridView = null;
	private View mGridFooterView = null;
	private MyAdapter mGridAdapter = null;
	private RelativeLayout noResult = null;
	private LayoutInflater mLaoutInflater = null;

	/**
	 * Records in display order; an odd size means the last row holds only a left cell.
	 */
	private ArrayList<InHandUser> mData = new ArrayList<InHandUser>();
	/**
	 * One map per list row, holding either two cells' values or a single KeyIsSep=true separator
	 * entry.
	 */
	private ArrayList<HashMap<String, Object>> gridData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Returns an empty string unless both names are non-empty; otherwise it formats the male
	 * name's first character plus its suffix, then the female name's first character plus its
	 * suffix.
	 */
	private String getFirstLine(String female, String male) {
		String lineText = "";
		if (!"".equals(female) && !"".equals(male)) {
			String MaleString =  male.charAt(0) + this.getString(R.string.gender1_type_3);
			String FemaleString = female.charAt(0)+ this.getString(R.string.gender1_type_2);
			Object[] objects = new Object[] {MaleString,FemaleString};
			lineText = MessageFormat.format(this.getString(R.string.photo_item_line1), objects);
		}
		return lineText;
	}
	
	/**
	 * Shifts the event start time by the server offset and formats it as "yyyy.M.d", then appends
	 * the city name and the room name with no separator.
	 */
	private String getSecondLine(InHandUser data,long difTimes){
		String time = Utils.longTimeToDatetime(data.getRound().getRoomEvent().getStartTime()+difTimes, "yyyy.M.d");
		String place = data.getRound().getRoomEvent().getRoom().getCity().getName()+data.getRound().getRoomEvent().getRoom().getName();
		return time+place;
	}

	/**
	 * Needs the content view already set, because it looks up the login layout and, through
	 * initView, the list.
	 */
	private void init() {
		// The badge drawn over each cell is sized to this bitmap.
		BitmapDrawable image = (BitmapDrawable) getResources().getDrawable(R.drawable.v450_landing_0001);
		Bitmap bitmap = image.getBitmap();
		mTopWidth = bitmap.getWidth();
		mTopHeight = bitmap.getHeight();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		//得到显示框宽度
		mItemWidth = (display.getWidth() - mItemSep * 3) / COLUMN;
		// Half the number of rows that fit on screen, plus one, using integer division; e.g. with
		// a 720-wide, 1280-high display, the item width is (720-15)/2 = 352 and 1280/357 = 3, so
		// 3/2 + 1 = 2.
		mLoginPosition = display.getHeight() / (mItemWidth + mItemSep)/2 + 1;
		
		mLaoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noResult = (RelativeLayout) mLaoutInflater.inflate(R.layout.item_noresult, null);
		((TextView) noResult.findViewById(R.id.noresult)).setText(R.string.forward_event_default_content);
		mGridFooterView = mLaoutInflater.inflate(R.layout.item_loading_showphoto, null);
		// The tag marks this footer as the load-more view.
		mGridFooterView.setTag("load_more_tag");
		if(isLoad)
		{
			mGridFooterView.setBackgroundResource(0);
			mGridFooterView.setBackgroundColor(0xfff2f2f2);
		}
		else
		{
			mGridFooterView.setBackgroundResource(R.drawable.bg_9011_2);
		}
		mLoginView = this.findViewById(R.id.layout_login);
		mLoginView.findViewById(R.id.btn_signin).setOnClickListener(this);
		mLoginView.findViewById(R.id.btn_signup).setOnClickListener(this);
		
		// Wider screens request larger avatar images; the size replaces "origin" in each avatar
		// URL.
		if (display.getWidth() > 600) {
			imageSize = 400;
		}
		// The list and adapter must exist before the first request, because onPostExecute writes
		// to them.
		this.initView();
		this.setRequestParam(true);
	}

	/**
	 * Pull-to-refresh reloads page 1 without the full-screen loading view.
	 */
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isNeedRefresh = true;
			setRequestParam(false);
		}
	};

	private void initView() {
		mGridView = (MyListView) findViewById(R.id.gridView);
		// Maps row keys to view ids for both cells, and uses item_login as the separator row
		// layout.
		mGridAdapter = new MyAdapter(this, gridData, R.layout.item_showluck,
				new String[] { "KeyImage0", "KeyImage1", "KeyText0","KeyText1","KeyImageTop0", "KeyImageTop1",
						"KeyTextTime0","KeyTextTime1"},
				new int[] { R.id.img0, R.id.img1, R.id.text0, R.id.text1,R.id.img0_top,
						R.id.img1_top, R.id.text0_time,R.id.text1_time},
						R.layout.item_login,new int[]{},mGridView);
		mGridAdapter.setImageProperty(true, false, false);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setBackgroundColor(isLoad ? 0xFFBFBFBF:0xFF616161);
		mGridView.setDivider(new ColorDrawable(isLoad ? 0xFFBFBFBF : 0xFF616161));
		mGridView.setDividerHeight(mItemSep);
		mGridView.setHeaderDividersEnabled(false);
		mGridView.setFooterDividersEnabled(false);
		mGridView.setScrollContainer(false);

		mGridView.setonRefreshListener(mRefreshListener);
		mGridView.setOnScrollCallback(this);
		// Users who are not logged in cannot pull to refresh.
		if (!isLoad) {
			mGridView.setCanRefresh(false);
		}

		mGridView.setDataLoader(new DataLoader());
	}

	/** 启动查询数据 */
	private void setRequestParam(boolean isLoading) {
		// Only the first load and its retries show the full-screen loading view; paging and
		// refresh use the footer or header instead.
		if (isLoading) {
			setLoadingView();
		}
		String sesstionToken = "";
		if (isNeedRefresh) {
			mCurrentPageNumber = 1;
		}
		// A logged-in user's profile token is sent; otherwise the app's anonymous token is used.
		if (isLoad) {
			sesstionToken = DouDouYouApp.getInstance().getCurrentProfile()
			.getSessionToken();
		} else {
			sesstionToken = DouDouYouApp.getInstance().getAnonymitySessionToken();
		}

		// The arguments are passed by position: page number, page size and token; doInBackground
		// parses the first two as integers.
		new PhotoTask(this).execute(String.valueOf(mCurrentPageNumber),
				String.valueOf(24), sesstionToken);
	}

	
	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// The footer is attached only while records remain, so no request is made after the
			// last page.
			if (mGridView.getFooterViewsCount() > 0) {
				setRequestParam(false);
				updateFootViewStatus(true);
			}
		}

	}

	/** 加载更多进度条 */
	private void updateFootViewStatus(boolean loading) {
		mGridFooterView.findViewById(R.id.foot_progressBar).setVisibility(
				loading ? View.VISIBLE : View.GONE);
		// Ends the list's loading state once the spinner is hidden.
		if (!loading) {
			mGridView.onLoadingFinish();
		}
	}

	/** 显示首页图片列表 */
	private void showHomePhotoList(InHandUsers data) {
		mIsFirst = false;
		// On refresh, old rows are discarded here, after the new page has arrived, so the list is
		// not emptied while waiting.
		if (isNeedRefresh) {
			if (mGridAdapter != null) mGridAdapter.setCurrentAllItem(0);
			gridData.clear();
			mData.clear();
			isNeedRefresh = false;
		}
		// The counts and the total come only with page 1; the login counts are shown only to users
		// who are not logged in.
		if (mCurrentPageNumber == 1) {
			if(!isLoad)
			{
				inLoveUserCount = data.getInLoveSize();
				applyedUserCount = data.getApplyUserSize();
				((TextView)mLoginView.findViewById(R.id.text_success_count)).setText(MessageFormat.format(getString(R.string.photo_item_login_line), String.valueOf(inLoveUserCount),String.valueOf(applyedUserCount)));
			}
			
			totalCount = data.getCount();
		}
		List<InHandUser> listOverData = data.getInLoveRound();
		
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		// Server time offset added to every event start time; it is zero when settings are absent.
		long difTimes =0;
		if(settings == null)
		{
			difTimes = 0;
		}else{
			difTimes = settings.getDatetime();
		}
		//处理上页最后一条数据可能为单条导致的问题
		int lastRemaining = mData.size() % 2;
		if(lastRemaining != 0){
			int length = mData.size();
			listOverData.addAll(0,mData.subList(length-lastRemaining, length));
			mData.removeAll(mData.subList(length-lastRemaining, length));
			Object object = gridData.get(gridData.size()-1).get("KeyIsSep");
			
			// The separator is added right after the row that reaches mLoginPosition, so when it
			// is the last entry, the lone-cell row is the one before it.
			if(object != null && Boolean.parseBoolean(object.toString()))
			{
				gridData.remove(gridData.get(gridData.size()-2));
			}else
			{
				gridData.remove(gridData.get(gridData.size() - 1));
			}
			
			
		}
		
		// 解析list
		int length = listOverData.size();
		// Each pass consumes two records, one through the loop and one through the inner i++, so
		// an odd page ends with a row that has no KeyImage1.
		for (int i = 0; i < length; i++) {
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				InHandUser item = listOverData.get(i);
				ApplyLoveUserInfo male = item.getMale().getApplicant();
				ApplyLoveUserInfo female = item.getFemale().getApplicant();
				// An empty female avatar falls back to a bundled placeholder resource id instead
				// of a URL.
				if ("".equals(female.getAvatar())) {
					map.put("KeyImage0", R.drawable.v450_landing_0006);
				} else {
					map.put("KeyImage0", female.getAvatar().replace("origin",
							String.valueOf(imageSize)));
				}
				map.put("KeyText0",getFirstLine(female.getRealName(), male.getRealName()));
				map.put("KeyImageTop0",male.getAvatar().replace("origin",String.valueOf(100)));
				map.put("KeyTextTime0",getSecondLine(item, difTimes));
				map.put("KeyRound0", item.getRound());
				
				mData.add(item);
				
				i++;
				if(i<length){
					item = listOverData.get(i);
					male = item.getMale().getApplicant();
					female = item.getFemale().getApplicant();
					if ("".equals(female.getAvatar())) {
						map.put("KeyImage1", R.drawable.v450_landing_0006);
					} else {
						map.put("KeyImage1", female.getAvatar().replace("origin",
								String.valueOf(imageSize)));
					}
					map.put("KeyText1",getFirstLine(female.getRealName(), male.getRealName()));
					map.put("KeyImageTop1",male.getAvatar().replace("origin",String.valueOf(100)));
					map.put("KeyTextTime1",getSecondLine(item, difTimes));
					map.put("KeyRound1", item.getRound());
					
					mData.add(item);
				}
				
				gridData.add(map);
				
				// Inserted only when the row count equals mLoginPosition exactly, so it is added
				// once per fill from empty.
				if(gridData.size() == mLoginPosition && !isLoad)
				{
					map = new HashMap<String, Object>();
					map.put("KeyIsSep", true);
					gridData.add(map);
				}
				
			} catch (Exception e) {
			//最后一条数据如果遇到问题为防止下次加载的数据有问题要把刚才添加的数据删除
				int lastRemaining2 = mData.size() % 2;
				if(lastRemaining2 != 0){
					int length2 = mData.size();
					mData.removeAll(mData.subList(length2-lastRemaining2, length2));
				}
				e.printStackTrace();
			}
		}

		try {
			mGridView.removeFooterView(noResult);
			mGridView.removeFooterView(mGridFooterView);
			// The footer is re-added only when more records remain; it is attached after the rows,
			// so the list keeps it at the bottom.
			if (mData.size() < totalCount) {
				mGridView.addFooterView(mGridFooterView, null, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mGridAdapter.setIsNeedLoad(true);
		mGridAdapter.setCurrentAllItem(gridData.size());

		// Advances only after a page is rendered, so an empty or failed response retries the same
		// page.
		mCurrentPageNumber++;
	}

	// 注册点击事件监听器
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the round set from KeyRound0 or KeyRound1; an empty right cell has no tag
			// and does nothing.
			if (v.getTag() != null) {
				LuckRound item = (LuckRound) v.getTag();
				if (item != null) {
					// The room event is handed over through app-wide temp data, and only the round
					// id goes in the intent.
					DouDouYouApp.getInstance()
							.setTempData(item.getRoomEvent());
					Bundle bundle = new Bundle();
					bundle.putLong("key_roundid", item.getId());

					Intent intent = new Intent(ShowPhotoActivity.this,
							PreviousLuckCityRoundActivity.class);
					intent.putExtras(bundle);
					// Users who are not logged in open detail for a result, so RESULT_OK from it
					// also closes this screen.
					if (isLoad) {
						startActivity(intent);
					} else {
						startActivityForResult(intent, FROM_DDYHOME);
					}
				}
			}
		}
	};

	/**
	 * Wraps the separator-aware adapter to size cells, bind clicks and fill the sign-in row.
	 */
	class MyAdapter extends ListAdapterSep {
		Context mContext = null;

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, int separatorId, int[] separatorTo,
				ListView listView) {
			super(context, data, resource, from, to, separatorId, separatorTo,
					listView);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			if(!isLoad)
			{
				// A view without layout0 is the item_login separator, so it gets the live counts
				// and the sign-in and sign-up handlers.
				if (convertView.findViewById(R.id.layout0) == null) {
					TextView show = ((TextView)convertView.findViewById(R.id.text_success_count));
					show.setText(MessageFormat.format(getString(R.string.photo_item_login_line), String.valueOf(inLoveUserCount),String.valueOf(applyedUserCount)));
					convertView.findViewById(R.id.btn_signin).setOnClickListener(
							ShowPhotoActivity.this);
					convertView.findViewById(R.id.btn_signup).setOnClickListener(
							ShowPhotoActivity.this);
					return convertView;
				}else {
					if (gridData.get(position).get("KeyIsSep") != null && "true".equals(gridData.get(position).get("KeyIsSep").toString()))
					{
						return convertView;
					}
				}
			}
			
			final HashMap<String, Object> data = gridData.get(position);
			
			// Rows with one record hide the right cell.
			if(gridData.get(position).get("KeyImage1") == null)
			{
				convertView.findViewById(R.id.layout1).setVisibility(View.GONE);
			}else 
			{
				convertView.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			}
			
			//当为用户列表并且超过用户列表显示位置时判断1原因是这是从0开始的
			if(!isLoad && position > mLoginPosition)
			{
				position --;
			}

			((RelativeLayout) convertView.findViewById(R.id.layout0))
					.getLayoutParams().height = mItemWidth;
			((RelativeLayout) convertView.findViewById(R.id.layout0))
			.getLayoutParams().width = mItemWidth;
			((RelativeLayout) convertView.findViewById(R.id.layout1))
			.getLayoutParams().height = mItemWidth;
			((RelativeLayout) convertView.findViewById(R.id.layout1))
			.getLayoutParams().width = mItemWidth;
			
			((ImageView) convertView.findViewById(R.id.img0_top))
			.getLayoutParams().width = mTopWidth;
			((ImageView) convertView.findViewById(R.id.img0_top))
			.getLayoutParams().height = mTopHeight;
			((ImageView) convertView.findViewById(R.id.img1_top))
			.getLayoutParams().width = mTopWidth;
			((ImageView) convertView.findViewById(R.id.img1_top))
			.getLayoutParams().height = mTopHeight;

			((RelativeLayout) convertView.findViewById(R.id.sep0))
					.getLayoutParams().width = mItemSep;
			((RelativeLayout) convertView.findViewById(R.id.sep1))
			.getLayoutParams().width = mItemSep;
			((RelativeLayout) convertView.findViewById(R.id.sep2))
			.getLayoutParams().width = mItemSep;
			
			((RelativeLayout) convertView.findViewById(R.id.layout0))
			.setOnClickListener(onClickListener);
			((RelativeLayout) convertView.findViewById(R.id.layout1))
			.setOnClickListener(onClickListener);
			((RelativeLayout) convertView.findViewById(R.id.layout0)).setTag(data.get("KeyRound0"));
			((RelativeLayout) convertView.findViewById(R.id.layout1)).setTag(data.get("KeyRound1"));
			return convertView;
		}

	}

	/**
	 * Fetches one page off the main thread and renders it, retries it or reports it on the main
	 * thread.
	 */
	class PhotoTask extends AsyncTask<String, Void, InHandUsers> {
		private Context context;

		public PhotoTask(Context context) {
			this.context = context;
		}

		@Override
		protected InHandUsers doInBackground(String... params) {
			// When bStopUpdate is set, no request is made and the null result is handled in
			// onPostExecute.
			return bStopUpdate ? null : new LoveFateDao()
					.getInHandUsers(Integer.valueOf(params[0]),
							Integer.valueOf(params[1]), params[2], isLoad ? "0" : "1");

		}

		@Override
		public void onPostExecute(InHandUsers data) {
			try {
				if (ShowPhotoActivity.this == null
						|| ShowPhotoActivity.this.isFinishing()) {
					return;
				}
				// An empty first load for a user who is not logged in is re-sent up to mTrySendNum
				// times before the failure is shown.
				if (mIsFirst && (null == data) && mTrySendNum > 0 && !isLoad) {
					mTrySendNum--;
					setRequestParam(true);
					return;
				}
				mGridView.onRefreshComplete();
				updateFootViewStatus(false);
				// Clears the flag; already-rendered records are kept as they are, otherwise the
				// case falls through to empty-result handling.
				if (bStopUpdate) {
					bStopUpdate = false;
					if (mData.size() > 0) {
						hideLoadingView();
						return;
					} else {
						data = null;
					}
				}
				if (data == null || data.getInLoveRound() == null || data.getInLoveRound().size() == 0) {
					hideLoadingView();
					// When connected, an empty result shows the no-result footer only if nothing
					// was rendered before; otherwise a failure toast appears.
					if (DouDouYouApp.getInstance().getCurrentConnectState()) {
						// 服务器请求成功
						try {
							mGridView.removeFooterView(mGridFooterView);
							mGridView.removeFooterView(noResult);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mData.size() == 0) {
							mGridView.addFooterView(noResult, null, false);
						}
						return;
					} else {
						// 服务器请求失败
						Utils.showToast(
								ShowPhotoActivity.this,
								ShowPhotoActivity.this
										.getString(R.string.loading_failure),
								Toast.LENGTH_SHORT, -1);
						return;
					}
				} else {
					showHomePhotoList(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after rendering a page or after a caught exception.
			hideLoadingView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen returning RESULT_OK closes this one.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clears bStopUpdate after the base class handles the click, so later requests reach the
		// server.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_signin: {
			Intent intent = new Intent(this, DDYSignInActivity.class);
			startActivityForResult(intent, FROM_DDYHOME);
		}
			break;
		case R.id.btn_signup: {
			Intent intent = new Intent(this, PhoneRegisterActivity.class);
			startActivityForResult(intent, FROM_DDYHOME);
		}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the two states use different base set-up and title
		// handling.
		isLoad = DouDouYouApp.getInstance().getLoginState();
		if (isLoad) {
			super.onCreate(savedInstanceState);
			initCustomerTitleView(R.layout.showphoto, R.string.photo_label,
					TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		} else {
			super.onCreate(savedInstanceState, true);
			setContentView(R.layout.showphoto);
			this.findViewById(R.id.title_layout).setVisibility(View.GONE);
		}
		// init runs after the layout is set, since it looks up views in it.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the records and stops further adapter loading when the screen is destroyed.
		mData.clear();
		if(mGridAdapter != null)
		{
			mGridAdapter.setIsNeedLoad(false);
			mGridAdapter.clearListMap();
		}
		DouDouYouApp.getInstance().removeCurrentActivity(ShowPhotoActivity.class.getSimpleName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a user who is not logged in, Back shows dialog 1001 and the key event is consumed;
		// otherwise default handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !DouDouYouApp.getInstance().getLoginState()) {
			showDialog(1001);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp.getInstance().registerCurrentActivity(ShowPhotoActivity.class.getSimpleName(), this);
		// Once the first page has been shown, the adapter is given -1 on each resume.
		if(!mIsFirst && mGridAdapter != null)
		{
			mGridAdapter.setCurrentAllItem(-1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(!isLoad)
		{
			// The fixed login bar is shown only after the first visible row, not counting headers,
			// is past the separator row index.
			if(firstVisibleItem - mGridView.getHeaderViewsCount() > mLoginPosition)
			{
				mLoginView.setVisibility(View.VISIBLE);
			}else 
			{
				mLoginView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		// The adapter's list map is cleared on stop, before the base class stops.
		if(mGridAdapter != null)
		{
			mGridAdapter.clearListMap();
		}
		super.onStop();
	}

}
