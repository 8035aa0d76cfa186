/*
 * Shows the signed-in user's followers as a paged list with pull-to-refresh, load-more and
 * long-press removal. onCreate must be called first: it stores the host activity, builds the
 * views, and starts the first load. Each FriendTask fetches one page in the background, and
 * updatelistView turns the returned users into row maps in listData, which MyAdapter renders.
 * pageNum and totalCount are shared by refresh, paging and deletion, and every path that changes
 * them ends by starting a new task. The title and new-message code cast the host to
 * FollowerActivity, so the host must be one.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.control.FollowerActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserProfileActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.UserUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowerView 
{	
	/**
	 * Query suffix sent as the fifth argument of every follower request; it selects the user
	 * fields the row maps are built from.
	 */
	private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,userRelation,interestLevel,vip";

	private AbstractCommonActivity parentActivity;
	private View containerView;
	private Handler handler;
	private int totalCount = 0;
	/**
	 * Next page to request. It is incremented after each page that returns users, and reset to 1
	 * by refresh and by deleting a row.
	 */
	private int pageNum = 1; // 当前索引
	/**
	 * Position of the row last long-pressed; -1 until a long press happens, and delFriItem does
	 * nothing while it is -1.
	 */
	private int selectedIndex = -1;
	private final int pageSize = 15;
	private long selfUserId;
	private LayoutInflater layoutInflater;
	private long timeOffset;
	private View footerView = null;

	private MyListView listView = null;
	private MyAdapter listAdapter = null;
	private RelativeLayout noResultLayout = null;
    /**
     * Backing list shared by reference with listAdapter, so rows added or removed here must be
     * followed by setCurrentAllItem to take effect.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private String sessionToken;
	/**
	 * Only the newest task is kept, so a superseded request can be cancelled before its result
	 * arrives.
	 */
	private FriendTask runningTask;
	
	public void onCreate(AbstractCommonActivity context)
	{
		parentActivity = context;
		
		initView();
	}

	private void initView()
	{
		handler = new Handler();
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		selfUserId = profile.getUser().getId();
		sessionToken = profile.getSessionToken();
		SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
		// Server time setting, passed to UserUtils for each row's time text; 0 when no settings
		// are loaded.
		timeOffset = (setting == null ? 0 : setting.getDatetime());
        
        layoutInflater = LayoutInflater.from(parentActivity);
        
        footerView = layoutInflater.inflate(R.layout.item_loading, null);
    	// Tags the footer so it can be told apart from the list's other footers.
    	footerView.setTag("load_more_tag");
        noResultLayout = (RelativeLayout)layoutInflater.inflate(R.layout.item_noresult, null);
        
        containerView = layoutInflater.inflate(R.layout.common_listview_no_title, null);
        
        listView = (MyListView)containerView.findViewById(R.id.list_view);
		// The from keys and to view ids pair by index; "KeyFate" maps to R.id.fateView and
		// "KeyNew" to R.id.img_new.
		listAdapter = new MyAdapter(
				parentActivity, 
				listData,
				R.layout.item_person, 
				new String[]{ "Key_HeadIcon", "Key_Sex", "Key_Time", "Key_LoveFlag", "Key_Name", "Key_Bottom", "KeyFate", "KeyNew", "Key_VipFlag" },
				new int[] { R.id.img_head, R.id.img_sex, R.id.text_top, R.id.love_flag, R.id.text_name, R.id.text_bottom, R.id.fateView, R.id.img_new,R.id.vip_flag }, listView);
		listAdapter.setIsNeedLoad(true);
		listView.setDivider(parentActivity.getResources().getDrawable(R.color.find_page_separate_line));
		listView.setDividerHeight(1);
    	listView.setAdapter(listAdapter);		
    	listView.setonRefreshListener(mRefreshListener);
    	listView.setDataLoader(new DataLoader());
    	
    	// The first load shows the activity's loading view; later loads from refresh and paging do
    	// not.
    	startTask(true);
	}

	public void startTask(boolean bShowLoadingView)
	{
		if(bShowLoadingView)
		{
			parentActivity.setLoadingView();
		}
		// The six strings are passed by position to getFollowUsers: user id, page number, page
		// size, path piece, fields, then sort by login time descending.
		String id = String.valueOf(selfUserId);
		String from = String.valueOf(pageNum);
		String count = String.valueOf(pageSize);
		String urlPiece = "/follower";
		String param1 = fields;
		String param2 = "&pageOrder=loginTime==desc";
		
		String[] argus = new String[]{id, from, count, urlPiece, param1, param2};
		// A cancelled AsyncTask does not run onPostExecute, so an older page cannot be appended
		// after a newer request has started.
		if (runningTask != null) {
			runningTask.cancel(false);
		}
		runningTask = new FriendTask(parentActivity);
		runningTask.execute(argus);
	}
	
	public View getView()
	{
		return containerView;
	}
	
	/**
	 * Turns image loading back on and passes -1 to setCurrentAllItem, undoing what clearResource
	 * switches off.
	 */
	public void reloadResource()
	{
		if (listAdapter != null)
		{
			listAdapter.setIsNeedLoad(true);
			listAdapter.setCurrentAllItem(-1);
		}
	}

	public void clearResource(boolean isExit)
	{
		// Adapter cleanup runs 200 ms later on the handler. An exit frees all memory with
		// clearMemory, while a plain clear only calls clearListMap.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listAdapter != null) {
					listAdapter.setIsNeedLoad(false);
					if (isExit) {
						listAdapter.clearMemory();
					} else {
						listAdapter.clearListMap();
					}
				}
			}
		}, 200);
		System.gc();
	}

	public void onRefresh()
	{
		mRefreshListener.onRefresh();
	}
	
	public void gotoTop()
	{
		listView.setSelection(0);
	}
	
	// 设置标题栏
	private void updateActivityTitle() {
		String title = parentActivity.getString(R.string.fri_tab2)
				+ ((totalCount > 0) ? ("(" + totalCount + ")") : "");
		((FollowerActivity) parentActivity).showTitleView(title);
	}

    /**
     * Refresh restarts from page 1 with a zero count, so updatelistView clears the old rows before
     * adding the new ones.
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener()
    {
		@Override
		public void onRefresh()
		{
			parentActivity.bStopUpdate = false;
			pageNum = 1;
			totalCount = 0;
			startTask(false);
		}
	};	
    
    /**
     * Three outcomes: users returned (rows appended), no users while online (the empty hint may
     * show), or no users while offline (a failure toast).
     */
    private void updatelistView(Users res)
    {
    	// Page 1 replaces the list. Clearing it first keeps a refresh from duplicating rows.
    	if (pageNum == 1)
    	{
    		listData.clear();
    		listAdapter.setCurrentAllItem(0);
    	}
    	if (res != null && res.getUsers() != null)
    	{
    		if (pageNum == 1)
    		{
    			totalCount = res.getTotalCount();
    			updateActivityTitle();
    			
    			// When there are pending follower notices, the first page counts as having seen
    			// them, so the app counter is reset and the activity's signal updated.
    			if (DouDouYouApp.getInstance().getNoticeInviteNewMsg() > 0)
    			{
    				DouDouYouApp.getInstance().setNewMsgCount(-1, 0, -1);
    				((FollowerActivity) parentActivity).setNewMsgSignal();
    			}
    		}
    		
    		List<User> friends = res.getUsers();
    		int iSize = friends.size();
    		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
    		for (int i=0; i<iSize; i++)
    		{
    			User user = friends.get(i);
    			HashMap<String, Object> map = UserUtils.getBasicUserItemMap(parentActivity, user, timeOffset); 
    			if(map != null)
    			{
    				// Users stored in the profile's favorite set get the new-badge icon once. They
    				// are removed from the set right away, so a later reload shows them without
    				// the badge.
    				if (profile.containUserIdInFavorite(String.valueOf(user.getId())))
    				{
    					map.put("KeyNew", R.drawable.v433_gift_0004);
    					profile.removeUserIdFromFavorite(String.valueOf(user.getId()));
    				}
    				map.put("KeyFate",  Utils.getInterestingLevel(user.getInterestLevel(), true));
    				listData.add(map);
    			}
    			else
    			{
    				// A user that yields no row map is left out of the count, so later title
    				// updates do not count rows that cannot be shown.
    				totalCount--;
    			}
    		}
    		
    		listAdapter.setIsNeedLoad(true);
    		listAdapter.setCurrentAllItem(listData.size());
    		
    		try
    		{
                // Footers are removed before deciding again whether one is needed, so they do not
                // pile up over several pages.
                listView.removeFooterView(footerView);
    		    listView.removeFooterView(noResultLayout);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		
    		// A full page suggests more data. Fifteen users add the load-more footer, while nine
    		// do not, so paging stops there.
    		if (iSize >= pageSize)
    		{
        		listView.addFooterView(footerView);
    		}
    		pageNum++;
    	}
    	else if (DouDouYouApp.getInstance().getCurrentConnectState())
    	{
    		// The same footer reset as above, before the empty hint may be added.
    		try
    		{
                listView.removeFooterView(footerView);
                listView.removeFooterView(noResultLayout);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
			
    		// The no-result hint is added as a non-selectable footer only when no rows are loaded;
    		// an empty later page keeps the existing rows.
    		if(listData.size() == 0)
    		{
    			totalCount = 0;
    			listView.addFooterView(noResultLayout, null, false);
    			((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.follower_null_hint);
    			updateActivityTitle();
    		}
    	}
		else
		{
			Utils.showToast(parentActivity, parentActivity.getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
		}
		// Every outcome hides the loading view and ends the pull-to-refresh state.
		parentActivity.hideLoadingView();
		listView.onRefreshComplete();
    }
    
    /**
     * Adds per-row visibility, click handling and time colour to the base ListAdapter binding.
     */
    class MyAdapter extends ListAdapter 
    {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to, ListView imageLoader) 
		{
			super(context, data, resource, from, to, imageLoader);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = super.getView(position, convertView, parent);
			Object fateObj = mData.get(position).get("KeyFate");
			Object newObj = mData.get(position).get("KeyNew");
			// The fate view is hidden when the level is missing or 0. It is also hidden when the
			// row has the new badge, so the two never show together.
			if (fateObj == null || (Integer.parseInt(String.valueOf(fateObj)) == 0))
			{
				v.findViewById(R.id.fateView).setVisibility(View.GONE);
			}
			else
			{
				v.findViewById(R.id.fateView).setVisibility((newObj == null) ? View.VISIBLE : View.GONE);
			}
			//点击头像，进入用户详细信息
			View clickView = v.findViewById(R.id.layout_headicon);
			// The row position is stored as the tag, and the click listeners read it back.
			clickView.setTag(position);
			clickView.setOnClickListener(itemClickListener);
			//点击空余处，进入用户详细信息
			clickView = v.findViewById(R.id.layout_inside);
			clickView.setTag(position);
			clickView.setOnLongClickListener(itemLongClickListener);
			clickView.setOnClickListener(itemClickListener);
			Object obj = mData.get(position).get("Key_TimeValue");
			// A row with no time value is coloured as time 0.
			long time = ((obj == null) ? 0 : Long.valueOf(obj.toString()));
			((TextView)v.findViewById(R.id.text_top)).setTextColor(Utils.getTimeColor(time));
			return v;
		}
	}
  
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener()
    {
		@Override
		public boolean onLongClick(View v)
		{
			// Stores the pressed row for delFriItem. Returning true consumes the long press, so no
			// click follows it.
			selectedIndex = Integer.valueOf(String.valueOf(v.getTag()));
			showDelItemPopup();
			return true;
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int pos = Integer.valueOf(String.valueOf(v.getTag()));
			// The position is checked against listData because the tag may refer to a row removed
			// since binding.
			if (listData != null && pos >= 0 && pos < listData.size())
			{
				String userId = listData.get(pos).get("KeyUserId").toString();
				Bundle mBundle = new Bundle();
				mBundle.putString("key_userid", userId);
				mBundle.putBoolean("key_from", true);
				Intent intent = new Intent(parentActivity, UserProfileActivity.class);
				intent.putExtras(mBundle);
				parentActivity.startActivity(intent);
			}
		}
	};
	
    /**
     * Fetches one follower page off the UI thread and passes it to updatelistView on the UI
     * thread.
     */
    class FriendTask extends AsyncTask<String, Void, Users>
    {
    	private Context context;
    	public FriendTask(Context context)
    	{
    		this.context = context;
    	}
		@Override
		protected Users doInBackground(String... params)
		{
			// When the activity has asked to skip an update, the flag is cleared and null is
			// returned. updatelistView then treats this as an empty or failed response.
			if (parentActivity.bStopUpdate)
			{
				parentActivity.bStopUpdate = false;
				return null;
			}
		
			FriendDao ds = new FriendDao(context);
			Users res = ds.getFollowUsers(params[0], params[1], params[2], params[3], params[4], params[5]);
			
			return res;
		}

		@Override
		public void onPostExecute(Users res)
		{
			// The result is dropped once the activity is finishing, so no views are touched after
			// it closes.
			if(parentActivity == null || parentActivity.isFinishing())
			{
				return;
			}
			updateFootViewStatus(false);
			updatelistView(res);
		}
	}
    
	private class DataLoader implements IDataLoader{
		
		@Override
		public void loadMore() {
			// More is requested only when the list reports at least one footer, which ties paging
			// to the footer rule in updatelistView.
			if ( listView.getFooterViewsCount() > 0) {
				FollowerView.this.startTask(false);
				updateFootViewStatus(true);
			}
		}
	}
	
    private void updateFootViewStatus(boolean bLoadingVisible)
    {
    	// Shows or hides the footer spinner. Hiding it also tells the list that loading has
    	// finished.
    	footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
    	if (!bLoadingVisible)
    	{
    		listView.onLoadingFinish();
    	}
    }
    
    /**
     * Confirming the dialog deletes the row at selectedIndex. Cancelling only closes the dialog.
     */
    private void showDelItemPopup()
    {
    	int title = R.string.user_deleteFollow_alert_title;
    	int content = R.string.user_deleteFollow_alert_message;
		MyDialog.Builder builder = new MyDialog.Builder(parentActivity);
		builder.setTitle(title).setMessage(content).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				delFriItem();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		}).create().show();
    }
	
	private void delFriItem()
	{
		if(selectedIndex != -1)
		{
			parentActivity.setLoadingView();
			// The follower id comes from the row's "KeyUserId". The server call gets the session
			// token and both ids, and its result is not awaited here.
			String followerId = listData.get(selectedIndex).get("KeyUserId").toString();
			UserDao ds = new UserDao(parentActivity);
			ds.deleteFollower(parentActivity, sessionToken,String.valueOf(selfUserId), followerId);
		}
	}
	
	public boolean showDelResponseInfo(int code, String errorCode)
	{
		// Codes 200, 202 and 3 show the success toast and remove the row, then fall through and
		// return true like 404 and 401. Any other code returns false.
		boolean bResFlag = false;
		parentActivity.hideLoadingView();
		switch(code)
		{
			case 200:
			case 202:
			case 3:
			{
				Utils.showToast(parentActivity, parentActivity.getString(R.string.show_delete_successful), Toast.LENGTH_SHORT, -1);
				deleteLocalItem();
			}
			case 404:
			case 401:
			{
				bResFlag = true;
				break;
			}
		}
		return bResFlag;
	}
	
	private void deleteLocalItem()
	{
		// Drops the row at selectedIndex and lowers the count by one before reloading.
		totalCount--;
		listData.remove(selectedIndex);
		// When the last row goes, a full reload with the loading view runs. This lets
		// updatelistView show the empty hint.
		if (listData.size() == 0 )
		{
			pageNum = 1;
			startTask(true);
		}
		else
		{
			updateActivityTitle();
			// Passing 0 and then the new size mirrors the reset-then-fill order used in
			// updatelistView.
			listAdapter.setCurrentAllItem(0);
			listAdapter.setCurrentAllItem(listData.size());
			// Server pages shift after a removal, so paging restarts from page 1.
			pageNum = 1;
			startTask(false);
		}
	}
	
	public int getTotalCount(){
		return totalCount;
	}
}
