/*
 * Shows the impressions other users left about one user in a paged, pull-to-refresh list, and,
 * when the viewer is that user, lets them delete entries by long-press and invite friends by
 * sharing. An AsyncTask fetches 15 impressions per page for userId and pageNum, and
 * initContentView appends them to listData and decides whether the loading footer stays. Contact
 * sync, weibo account binding and deletion go through UserDao with this activity passed in. Before
 * each such call requestType is set, so that transactionFinished knows which follow-up to run; it
 * then resets requestType to -1. Contacts are read on a worker thread and passed back to the main
 * thread as Handler messages.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.FriendImpressions;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FriendsImpressionActivity extends AbstractCommonActivity implements IQQCallback{

	/**
	 * Message codes that the contact-reading thread posts to handler.
	 */
	private final int SHOW_LOADING_VIEW_MESSAGE = 100;
	private final int SEND_REQUEST_MESSAGE = 103;	
	private boolean isQQLogin = false;
	private boolean isSinaLogin = false;	
	private boolean bSelf = false;
	/**
	 * -1 means no request is pending; transactionFinished sends any value outside 0 to 3 to its
	 * final branch, which shows a toast and finishes with RESULT_OK.
	 */
	private int requestType = -1; // 0--synchronous contact  1--sina login authorize  2--QQ login authorize 3--delete impression
	/**
	 * Next 1-based page to request; it only moves forward after a non-empty page has arrived.
	 */
	private int pageNum = 1;
	/**
	 * Taken from the server on page 1 and lowered by one on each successful delete; it decides
	 * whether more pages remain.
	 */
	private int totalCount = 0;
	/**
	 * Index into listData of the row last long-pressed; it is read from the row's tag.
	 */
	private int selectedIndex = -1;
	/**
	 * getIcon indexes this array by relation type; note that index 3 holds pic_005 and index 5
	 * holds pic_004.
	 */
	private int[] iconArray = new int[]{R.drawable.v434_pic_001,R.drawable.v434_pic_002,R.drawable.v434_pic_003,R.drawable.v434_pic_005,
			R.drawable.v434_pic_006,R.drawable.v434_pic_004};
	private long userId = -1;
	private String impressionTemplate = "";		
	private FriendImpressions friendImpression = null;
	/**
	 * Contacts are read only once per activity; later taps on the address button reuse this array.
	 */
	private JSONArray contactArray = null;	
	private Handler handler = new Handler();
	private View headerView = null;
	private View footerView;	
	private MyAdapter adapter = null;
	private MyListView listView = null;
	private LayoutInflater laoutInflater = null;
	/**
	 * Backing rows for the adapter, keyed left_icon, first_line, second_line, plus Key_Id holding
	 * the impression id used for deletion.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview, R.string.prompt_label2, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		
		// Without a user id the activity finishes, and initView is never run, so listView, adapter
		// and headerView stay null.
		userId = this.getIntent().getLongExtra("key_userid", -1);
		if (userId == -1)
		{
			this.finish();
		}
		else
		{			
			// bSelf decides whether the invite section is shown and whether rows accept long-press
			// deletion.
			if (DouDouYouApp.getInstance().getCurrentProfile() != null && userId == DouDouYouApp.getInstance().getCurrentProfile().getUser().getId()) {
				bSelf = true;
			}
			else
			{
				bSelf = false;
			}
			
			/*只会在第一次，取到联系人信息*/
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == SHOW_LOADING_VIEW_MESSAGE) {
						setLoadingView();
					}
					else if (msg.what == SEND_REQUEST_MESSAGE) {
						if (contactArray != null && contactArray.length() > 0) {
							// requestType 0 makes transactionFinished open the contact invite
							// screen with the server's reply.
							requestType = 0;
							UserDao userDao = new UserDao(FriendsImpressionActivity.this);
							userDao.synchronousContact(FriendsImpressionActivity.this, contactArray, "&fields=id",DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());									
						}
						else
						{
							Utils.showToast(FriendsImpressionActivity.this, getString(R.string.contact_null_prompt), Toast.LENGTH_SHORT, -1);
							hideLoadingView();
						}
					}
				}
			};
			Utils.loadImageFromUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
			initView();	
			impressionTemplate = DouDouYouApp.getInstance().getSystemSettings().getRecommendShareDesc();
		}		
	}

	/**
	 * Builds the header with the share buttons and the comment_label count, plus a footer used as
	 * the load-more indicator, then starts the first page load with the full loading view.
	 */
	private void initView(){
		laoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		headerView = laoutInflater.inflate(R.layout.send_friends_impress, null);
		headerView.findViewById(R.id.text_wx_friend).setOnClickListener(this);
		headerView.findViewById(R.id.text_wx).setOnClickListener(this);
		headerView.findViewById(R.id.text_qq).setOnClickListener(this);
		headerView.findViewById(R.id.text_address).setOnClickListener(this);
		headerView.findViewById(R.id.text_sina).setOnClickListener(this);
		headerView.findViewById(R.id.text_tencent).setOnClickListener(this);
		// For other users the invite layout and its intro are hidden.
		if(!bSelf){
			headerView.findViewById(R.id.invite_frd_layout).setVisibility(View.GONE);
			headerView.findViewById(R.id.invite_frd_intro).setVisibility(View.GONE);
		}	
		footerView = laoutInflater.inflate(R.layout.item_loading, null);
		footerView.setTag("load_more_tag");
		
		listView = (MyListView)findViewById(R.id.list_view);
		adapter = new  MyAdapter(this, listData, R.layout.item_frd_impression, 
				new String[]{"left_icon", "first_line", "second_line"}, 
				new int[]{R.id.imageView, R.id.textView0, R.id.textView1}, listView);
		adapter.setIsNeedLoad(true);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(mRefreshListener);
		listView.setDataLoader(new DataLoader());
		// Loads the first page with the full-screen loading view; later loads use the refresh
		// header or the footer instead.
		startTask(true);
	}

	/**
	 * loadMore only fetches when the footer is attached, and initContentView attaches it only
	 * while listData holds fewer rows than totalCount.
	 */
	private class DataLoader implements IDataLoader {
		
		public void loadMore() 
		{
			if(listView.getFooterViewsCount() > 0){
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}	
	
	/**
	 * Pull-to-refresh restarts paging at page 1; the old rows are cleared when a non-empty first
	 * page comes back.
	 */
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() 
	{
        public void onRefresh() 
        {
        	pageNum = 1;
			totalCount = 0;
            startTask(false);
        };
    };    
	
	/**
	 * Merges a fetched page into listData. For example, with totalCount 40: page 1 gives 15 rows,
	 * 15 < 40 so the footer is added and pageNum becomes 2; page 2 gives 30 rows; page 3 gives 40,
	 * so no footer is added and loading stops.
	 */
	private void initContentView(){
		if (friendImpression != null && friendImpression.getImpression() != null && friendImpression.getImpression().size() > 0) {		
			if(pageNum == 1)
			{
				listData.clear();
				// The server's total is read only from page 1 and drives both the header label and
				// the footer decision.
				totalCount = friendImpression.getTotalCount();
				headerView.findViewById(R.id.comment_label).setVisibility(View.VISIBLE);		
				((TextView)headerView.findViewById(R.id.comment_label)).setText(MessageFormat.format(getString(R.string.impress_received_label), String.valueOf(totalCount)));
				if (listData.size() == 0) {
					try {
						listView.removeFooterView(footerView);						
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}					
			}	
			List<Impression> impressionList = friendImpression.getImpression();
			int size = impressionList.size();
			Impression itemImpression;
			HashMap<String, Object> itemMap;
			for (int i = 0; i < size; i++) 
			{
				itemMap = new HashMap<String, Object>();
				itemImpression = impressionList.get(i);
				itemMap.put("left_icon", getIcon(itemImpression.getRelationType()));
				itemMap.put("first_line", MessageFormat.format(getString(R.string.friends_impression_first_label_format), itemImpression.getRelation(), itemImpression.getCreator()));
				itemMap.put("second_line", itemImpression.getDescription());
				itemMap.put("Key_Id", itemImpression.getId());
				listData.add(itemMap);
			}
			adapter.setCurrentAllItem(-1);
			adapter.setCurrentAllItem(listData.size());
			// The footer is removed and then added back only when rows remain, so it is never
			// attached twice.
			try {
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listData.size() < totalCount) {
				listView.addFooterView(footerView);				
			}	
            // pageNum advances only on a non-empty result, so an empty or failed fetch asks for
            // the same page next time.
            pageNum++;
		}
		else
		{
			// An empty first page hides the count label.
			if(pageNum == 1)
			{
				headerView.findViewById(R.id.comment_label).setVisibility(View.GONE);
			}			
		}
		
	}
	
	/**
	 * Out-of-range relation types fall back to the first icon: relation 2 gives v434_pic_003,
	 * while 7 or -1 gives v434_pic_001.
	 */
	private int getIcon(int relation) {
		return (relation >= 0 && relation < iconArray.length) ? iconArray[relation] : iconArray[0];
	}	
	
	/**
	 * Routes header button taps to the share or invite flows; the WeChat entries check first that
	 * the app is installed.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.text_address:	// Microfriend from contact
				synchronousContact();
				break;
			case R.id.text_wx_friend:	// Microfriend from WXTimeLine	
				if(Utils.isWXInstalled()) {
					inviteWXFriend(true);
				}
				else
				{
					Utils.showToast(FriendsImpressionActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
				}
				 
				break;
			case R.id.text_wx:	// Microfriend from WX
				if(Utils.isWXInstalled()) {
					inviteWXFriend(false);
				}
				else
				{
					Utils.showToast(FriendsImpressionActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
				}				
				break;
			case R.id.text_qq:	// Microfriend from qq space
				// Shares the recommend text with the invite image, using a friend-impression URL
				// tagged qqSpace.
				QQAgent.getInstance().doShare(this, getString(R.string.app_name), impressionTemplate, Utils.getDestUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl()), Utils.getFriendImpressionUrl("qqSpace"));					
				break;
			case R.id.text_sina:	// Microfriend from sina weibo
				clickSinaBtn();
				break;
			case R.id.text_tencent:	// Microfriend from tencent weibo
				clickTencentBtn();
				break;	
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Packs userId, pageNum and a page size of 15 as strings; doInBackground parses them back into
	 * numbers.
	 */
	public void startTask(boolean bShowLoadingView){
		if(bShowLoadingView){
			setLoadingView();
		}
		
		String session[] = new String[]
        {
			String.valueOf(userId),
			String.valueOf(pageNum),
			String.valueOf(15)
        };
		Task task = new Task();
		task.execute(session);		
	}
	
	/**
	 * Runs the impression fetch off the UI thread and hands the result to initContentView on the
	 * UI thread.
	 */
	private class Task extends AsyncTask<String, Void, FriendImpressions>{

		@Override
		protected FriendImpressions doInBackground(String... params) 
		{
			UserDao userDao = new UserDao(FriendsImpressionActivity.this);
			FriendImpressions result = userDao.getFriendImpression(Long.parseLong(params[0]), 
					Integer.parseInt(params[1]), Integer.parseInt(params[2]));
			return result;
		}

		@Override
		public void onPostExecute(FriendImpressions result) 
		{
			// A result that arrives after the activity has started finishing is dropped, so no
			// views are touched.
			if(FriendsImpressionActivity.this != null && !FriendsImpressionActivity.this.isFinishing())
			{
				hideLoadingView();
				listView.onRefreshComplete();
				// Hides the footer spinner and tells the list that loading has ended, so another
				// loadMore can fire.
				updateFootViewStatus(false);
				friendImpression = result;
				initContentView();
			}
		}
	}
	
	/**
	 * Contact reading runs on a new thread so it stays off the UI thread; the spinner and the
	 * upload are posted to handler, which runs them on the main thread.
	 */
	private void synchronousContact(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message showLoadingViewMsg = new Message();
				showLoadingViewMsg.what = SHOW_LOADING_VIEW_MESSAGE;
				handler.sendMessage(showLoadingViewMsg);			
				
				// The null check is what makes contacts load only once.
				if (contactArray == null) {
					contactArray = Utils.getContacts();
				}
				Message message = new Message();
				message.what = SEND_REQUEST_MESSAGE;
				handler.sendMessage(message);															
			}
		};
		thread.start();
	}

	/**
	 * isTimeLine picks between sharing to the WeChat circle and to a chat, and tags the landing
	 * URL wxCircle or wx to match.
	 */
	private void inviteWXFriend(boolean isTimeLine){
		Bundle bundlePar = new Bundle();
		bundlePar.putBoolean("isTimeLine", isTimeLine);
		bundlePar.putString("title", impressionTemplate);
		bundlePar.putString("url", DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
		bundlePar.putString("description", this.getString(R.string.impress_wx_template_add));
		bundlePar.putString("webpage", Utils.getFriendImpressionUrl(isTimeLine  ? "wxCircle" : "wx"));			
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtras(bundlePar);
		startActivity(intent);		
	}
	
	private void clickSinaBtn()
	{
		// When the user has not authorized, this sets requestType 1 and isSinaLogin so that
		// onActivityResult routes to SinaAgent and, once binding completes, transactionFinished
		// opens the Sina friend picker.
		if (!DouDouYouApp.getInstance().getCurrentProfile().isSinaAuthorized()) {						
			requestType = 1;
			isQQLogin = false;
			isSinaLogin = true;
			SinaAgent.getInstance().auth(this);
		}		
		else
		{					
			selectThirdpartFrd("sina");
		}
	}
	
	private void clickTencentBtn()
	{									
		// Tencent weibo authorization goes through QQAgent; requestType 2 opens the tencentWeibo
		// picker once it completes.
		if (!DouDouYouApp.getInstance().getCurrentProfile().isTencentAuthorized()) {
			requestType = 2;
			isQQLogin = true;
			QQAgent.getInstance().doAuthorize(this, this);						
		}		
		else
		{
			selectThirdpartFrd("tencentWeibo");
		}
	}
	
	/**
	 * Opens the third-party friend picker in invite mode, passing the share text and a type-tagged
	 * impression URL as appended content.
	 */
	private void selectThirdpartFrd(String weiboType){
		Intent intent = new Intent(this, SelectThirdpartFriendActivity.class);
		intent.putExtra("invite", true);
		intent.putExtra("distinguish_ddy_user", false);
		intent.putExtra("thirdpartType", weiboType);
		intent.putExtra("content_template", impressionTemplate);
		intent.putExtra("added_content", MessageFormat.format(this.getString(R.string.impress_template_add), Utils.getFriendImpressionUrl(weiboType)));		
		startActivity(intent);	
	}
	
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		if (requestType == 0) { 
			Intent intent = new Intent(this, InviteContactFrdActivity.class);			
			Bundle bundle = new Bundle();
			// obj is passed on as text, so the contact invite screen receives the server reply as
			// a string.
			bundle.putString("friends", obj.toString());
			bundle.putString("content_template", impressionTemplate + MessageFormat.format(this.getString(R.string.impress_template_add), Utils.getFriendImpressionUrl("contact")));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(requestType == 1)
		{
			selectThirdpartFrd("sina");			
		}
		else if (requestType == 2)
		{						
			selectThirdpartFrd("tencentWeibo");			
		}
		else if(requestType == 3)
		{
			hideLoadingView();
			Utils.showToast(FriendsImpressionActivity.this, getString(R.string.show_delete_successful), Toast.LENGTH_SHORT, -1);
			// Removes the row locally instead of refetching. For example, with one row left and
			// totalCount 16, totalCount becomes 15 and listData is empty, so page 1 is refetched;
			// with totalCount 1 it reaches 0 and the label is hidden.
			listData.remove(selectedIndex);
			totalCount--;
			if(listData.size() == 0)
			{
				if(totalCount > 0)
				{
					pageNum = 1;
					startTask(true);
					// The early return skips the reset of requestType to -1; the task that follows
					// does not read requestType.
					return;
				}
				headerView.findViewById(R.id.comment_label).setVisibility(View.GONE);
			}
			else
			{
				headerView.findViewById(R.id.comment_label).setVisibility(View.VISIBLE);		
				((TextView)headerView.findViewById(R.id.comment_label)).setText(MessageFormat.format(getString(R.string.impress_received_label), String.valueOf(totalCount)));
			}
			// The adapter count is set again so the list matches the shortened listData.
			adapter.setCurrentAllItem(0);
			adapter.setCurrentAllItem(listData.size());			
		}
		else
		{	
			Utils.showToast(FriendsImpressionActivity.this, getString(R.string.upload_info_finish_toast), Toast.LENGTH_SHORT, -1);
			setResult(RESULT_OK);		
			finish();
		}
		requestType = -1;
	}

	/**
	 * Binds the Sina account as type 1; requestType is still 1 while this runs, so its completion
	 * opens the Sina friend picker.
	 */
	public void refreshSinaAccessToken(Oauth2AccessToken token){
		setLoadingView();			
		try {
			UserDao userDao = new UserDao(this);
			userDao.bindBlog(this, 1, token.getUid(),
					token.getToken(), null, null, token.getExpiresTime());
		} catch (Exception e) {

		}
	}
	
	/**
	 * Binds the QQ account as type 4; tokeEexpires must be a decimal number or Long.parseLong
	 * throws.
	 */
	public void updateQQAccessToken(String openId, String accessToken, String tokeEexpires) {
		isQQLogin = false;
		setLoadingView();
		UserDao userDao = new UserDao(this);
		userDao.bindBlog(this, 4, openId, accessToken, null, null, Long.parseLong(tokeEexpires));
	}
	
	/**
	 * Only RESULT_OK is forwarded, and the flags make sure just one of the two agents receives it;
	 * on other results the flags stay set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) 
		{
			if(isQQLogin)
			{
				QQAgent.getInstance().onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			}
			else if(isSinaLogin)
			{
				SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
				isSinaLogin = false;				
			}			
		}
	}
	
	/**
	 * Shows or hides the footer spinner; hiding it also tells the list that loading has ended.
	 */
	private void updateFootViewStatus(boolean bLoadingVisible)
	{
		footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible) 
        {
			listView.onLoadingFinish();
        }
	}
	
	/**
	 * Tags each row's inner layout with its position, which also indexes listData, and only the
	 * owner's rows get a long-press delete handler.
	 */
	class MyAdapter extends ListAdapter {
        Context mContext = null;
       
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
        		int resource, String[] from, int[] to,ListView list) {
            super(context, data, resource, from, to, list);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = super.getView(position, convertView, parent);
            v.findViewById(R.id.layout_inside).setTag(position);
            if(bSelf)
            {
            	v.findViewById(R.id.layout_inside).setOnLongClickListener(new View.OnLongClickListener() {						
    				@Override
    				public boolean onLongClick(View v) {
    					// The tag is stored as an Integer and read back by way of its string form.
    					selectedIndex = Integer.valueOf(String.valueOf(v.getTag()));
    					showDelItemPopup();						
    					return true;
    				}
    			});
            }            
            return v;
        }
    }
	
	/**
	 * Asks for confirmation; only the positive button leads to deletion.
	 */
	private void showDelItemPopup(){
		new MyDialog.Builder(this)
			.setTitle(R.string.delete_impression_title)
			.setMessage(R.string.delete_impression_message)
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {					
					delItem();
					dialog.dismiss();
				}	
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
			}).create().show();		
	}
	
	/**
	 * Sends the delete for the row's Key_Id with requestType 3, so transactionFinished removes
	 * that row; a selectedIndex of -1 sends nothing.
	 */
	private void delItem(){
		if(selectedIndex != -1){
			setLoadingView();
			requestType = 3;
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			long impressionId = Long.parseLong(listData.get(selectedIndex).get("Key_Id").toString());
			UserDao userDao = new UserDao(FriendsImpressionActivity.this);
			userDao.deleteFriendImpression(FriendsImpressionActivity.this, profile.getUser().getId(), impressionId, profile.getSessionToken());
		}
	}
}
