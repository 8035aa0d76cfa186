/*
 * Lets the user pick one member of a group and returns that member's user id and nickname to the
 * caller through setResult. The Group arrives through the app's temp data. Its member list is
 * shown straight from the group when complete; otherwise MemberTask fetches it in one page and
 * stores it back into the group. allData keeps the full list, while listData, which the adapter
 * displays, is rebuilt from it on every change of the search text. The bStopUpdate flag is set on
 * BACK and cleared on any click, and while set it makes a pending fetch drop its result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMembers;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AtGroupMemberActivity extends AbstractCommonActivity{
	
	/**
	 * Skips the adapter reset on the first onResume, which directly follows onCreate.
	 */
	private boolean isFrist = true;
	private EditText editText;
	private boolean isSearchView=false;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private MyListView listView;
	private ListAdapter listAdapter;
	private int pageNum = 1;
	/**
	 * Together with page 1, this asks for all members in a single page.
	 */
	private int pageSize = Integer.MAX_VALUE;
	private String filter;
	private String sessionToken;
	private Handler handler;
	private Group group;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a Group there is nothing to list, so the screen closes. The temp data slot is
		// cleared once read so no later screen picks up this Group.
		Object tempData = DouDouYouApp.getInstance().getTempData();
		if (tempData != null && tempData instanceof Group) {
			group = (Group) tempData;
		} else {
			finish();
			return;
		}
		DouDouYouApp.getInstance().setTempData(null);
		initCustomerTitleView(R.layout.search_list, R.string.at_group_member_title, AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		initView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cancels a bitmap clear still pending from onStop, so returning within 100 ms keeps the
		// loaded images.
		handler.removeCallbacksAndMessages(null);
		if (!isFrist) {
			if (listAdapter != null) {
				listAdapter.setIsNeedLoad(true);
				listAdapter.setCurrentAllItem(-1);
			}
		}
		isFrist = false;
	}
	
	@Override
	protected void onStop() {
		/*执行清除Map中Bitmap的操作*/
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listAdapter != null) {
					listAdapter.setIsNeedLoad(false);
					listAdapter.clearListMap();
				}
			}
		}, 100);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (listAdapter != null) {
			listAdapter.setIsNeedLoad(false); 
			listAdapter.clearMemory();
		}
		super.onDestroy();
	}
	
	/**
	 * filter is built from the group id passed as a string so MessageFormat does not group its
	 * digits. For example, 12345 stays "12345" rather than "12,345".
	 */
	private void initView(){
		handler = new Handler();
		// 原始分页数据
		filter = MessageFormat.format("&pageFilter=groupId=={0}", String.valueOf(group.getGroupId()));

		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		sessionToken = profile.getSessionToken();
		editText=(EditText)findViewById(R.id.filter_edit);
		editText.setGravity(Gravity.CENTER);
		editText.setHint(Utils.StringToCharSequence("(mark2130838749)"+getString(R.string.reset_profile_nickname_text)));
		editText.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Matching is a case-sensitive substring test on the nickname, and clearing the
				// text matches every name and restores the full list. Before members load, allData
				// is empty, so any typed text leaves the list empty.
				listData.clear();
				for (HashMap<String,Object> map : allData) {
					if (map.get("Key_Name").toString().contains(s)) {
						listData.add(map);
					}
				}
				listAdapter.setCurrentAllItem(listData.size());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 列表
		listView = (MyListView)findViewById(R.id.list_search);
		listAdapter = new ListAdapter(this, listData, R.layout.item_at_group_member, new String[] { "Key_Image", "Key_Name" },
						new int[] { R.id.img_head, R.id.text_name },listView);

		listView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));  
		listView.setDividerHeight(1);  
		
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(itemClickListener);
		
		GroupMembers groupMembers = group.getMembers();
		// Fetches when the group has no members yet or holds fewer than its member count, for
		// example 20 members reported but 8 cached.
		if (groupMembers == null || groupMembers.getMembers() == null || group.getMemberCount() > groupMembers.getMembers().size()) {
			startTask(true);
		} else {
			updateListView(groupMembers);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click re-enables result handling after a BACK press set bStopUpdate.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.filter_edit:
			if(!isSearchView){
				editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				editText.setSelection(editText.getEditableText().toString().length());
				isSearchView=true;
			}
			break;
		case R.id.btn_left:
			if(isSearchView){
				isSearchView = false;
				editText.setGravity(Gravity.CENTER);
				editText.setText("");
			}else{
				finish();
				overridePendingTransition(R.anim.push_up_in,R.anim.push_down_out);
			}
			break;
		default:
			break;
		}
	}
	
	private ArrayList<HashMap<String, Object>> allData = new ArrayList<HashMap<String, Object>>();
	public void startSearchTask(boolean isShowLoadingView){
		if (isShowLoadingView) {	
			setLoadingView();
		}
		
		MemberTask task = new MemberTask();
		task.execute(String.valueOf(group.getGroupId()), String.valueOf(pageNum), String.valueOf(pageSize), String.valueOf(filter), String.valueOf(sessionToken));
	}

	
	public void startTask(boolean isShowLoadingView){
		if (isShowLoadingView) {	
			setLoadingView();
		}
		
		MemberTask task = new MemberTask();
		task.execute(String.valueOf(group.getGroupId()), String.valueOf(pageNum), String.valueOf(pageSize), String.valueOf(filter), String.valueOf(sessionToken));
	}
	
	private class MemberTask extends AsyncTask<String, Void, GroupMembers> {

		@Override
		protected GroupMembers doInBackground(String... params) {
			// A BACK press before the task starts skips the network call.
			if (bStopUpdate) {
				return null;
			} else {
				return new GroupDao().getGroupMembers(params[0], params[1], params[2], params[3], params[4]);
			}
		}

		@Override
		public void onPostExecute(GroupMembers result) {
			if (AtGroupMemberActivity.this == null || AtGroupMemberActivity.this.isFinishing()) {
				return;
			}
			// When BACK was pressed meanwhile, the result is discarded and not cached into the
			// group.
			if (bStopUpdate) {
				hideLoadingView();
			} else {
				// Stored into the group so a later opening with this Group object can show the
				// members without fetching.
				group.setMembers(result);
				updateListView(result);
			}
		}
	}
	
	private void updateListView(GroupMembers groupMembers){
		listData.clear();
		// A null or empty list counts as a failed load: a toast is shown and the screen closes.
		if(groupMembers == null || groupMembers.getMembers() == null || groupMembers.getMembers().size() == 0){
			Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
			finish();
			return;
		}
		ArrayList<GroupMember> members = (ArrayList<GroupMember>)groupMembers.getMembers();
		for(GroupMember member : members){
			HashMap<String, Object> map = new HashMap<String, Object>();
			String url = member.getUrl();
			if(!"".equals(url)){
				// Gender 1 picks the male avatar, anything else the female one; with a photo url
				// that avatar is the fallback. "origin" in the url is replaced by "100", so
				// ".../origin/a.jpg" becomes ".../100/a.jpg".
				map.put("Key_Image_default", member.getGender() == 1 ? R.drawable.avatar_m: R.drawable.avatar_f);
				map.put("Key_Image", url.replace("origin", String.valueOf(100)));
			}else{
				map.put("Key_Image", member.getGender() == 1 ? R.drawable.avatar_m: R.drawable.avatar_f);
			}
			map.put("Key_Name", member.getMemberNickname());
			map.put("Key_MemberId", member.getMemberId());
			map.put("Key_Id", member.getUserId());
			listData.add(map);
		}
		// 备份正常数据
		allData.clear();
		allData.addAll(listData);
		
		hideLoadingView();
		listAdapter.setIsNeedLoad(true);
		listAdapter.setCurrentAllItem(listData.size());
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
 
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			try {
				// Header rows shift list positions, so the index is taken relative to listData,
				// and clicks outside it are ignored.
				int start=position-listView.getHeaderViewsCount();
				if (start<0 || start>=listData.size()) {
					return;
				}
				HashMap<String, Object> map=listData.get(start);
				
				Bundle bundle = new Bundle();
				// The result carries the member's user id under "key_userid" and the nickname
				// under "name".
				bundle.putString("key_userid", map.get("Key_Id").toString());
				bundle.putString("name", map.get("Key_Name").toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// BACK first leaves search mode and clears the text; only a second press closes the
		// screen. Either way bStopUpdate is set, so a running fetch's result is dropped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			bStopUpdate = true;
			if (isSearchView) {
				isSearchView = false;
				editText.setGravity(Gravity.CENTER);
				editText.setText("");
			} else {
				finish();
				overridePendingTransition(R.anim.push_up_in,R.anim.push_down_out);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
