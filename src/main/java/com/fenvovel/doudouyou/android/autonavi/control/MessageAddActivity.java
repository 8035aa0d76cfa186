/*
 * Lets the user pick people or groups to add to a chat, with two tabs that share one content
 * container. onCreate builds the title bar and the tab headers. The first onResume selects the
 * followed-users tab, and later resumes reload whichever tab is showing. Each tab's view
 * (FollowingView or UserGroupView) is built the first time its tab opens, then reused through
 * reloadResource and released through clearResource. The filter field and the title react to the
 * current tab: the field opens the matching search screen, and the title scrolls the current list
 * to the top.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.FollowingView;
import com.fenvovel.doudouyou.android.autonavi.control.view.UserGroupView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class MessageAddActivity extends AbstractCommonActivity {

	private FollowingView followingView;
	private UserGroupView userGroupView;
	private RelativeLayout contentViewContainer;
	private TextView editText;
	private View layoutHeadTabs;
	private TextView userChatLabel;
	private TextView groupChatLabel;
	private ImageView userChatSep;
	private ImageView groupChatSep;
	/**
	 * Tells onResume whether the first tab still has to be selected or whether the current tab
	 * only needs reloading.
	 */
	private boolean isFirst = true;

	private View userChatTab = null;
	private View groupChatTab = null;

	/**
	 * Starts as null, so the first switchTab call never matches it and always builds a view.
	 */
	private ViewType viewType;

	private enum ViewType {
		FOLLOWING_USER, GROUP
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.message_add,
				R.string.fri_add_frd_title, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		initView();
	}

	private void initView() {
		initTabs();
		contentViewContainer = (RelativeLayout) this.findViewById(R.id.view_container);

	}

	/**
	 * Reuses a shared three-tab header: tab 0 becomes the users tab, tab 1 is hidden, and tab 2
	 * becomes the groups tab. Clicks on both tabs and on the filter field go to onClick.
	 */
	private void initTabs() {
		editText = (TextView)this.findViewById(R.id.filter_edit);
		editText.setOnClickListener(this);	
		
		layoutHeadTabs = findViewById(R.id.layout_tabs);
		
		userChatTab = layoutHeadTabs.findViewById(R.id.layout_tab0);
		userChatTab.setVisibility(View.VISIBLE);
		userChatTab.setOnClickListener(this);
		userChatLabel = (TextView) userChatTab.findViewById(R.id.btn_tab0);
		userChatLabel.setText(R.string.chat_add_user_label);
		
		userChatSep = (ImageView) userChatTab.findViewById(R.id.sep_line0);
		
		layoutHeadTabs.findViewById(R.id.layout_tab1).setVisibility(View.GONE);
		
		groupChatTab = layoutHeadTabs.findViewById(R.id.layout_tab2);
		groupChatTab.setVisibility(View.VISIBLE);
		groupChatTab.setOnClickListener(this);
		groupChatLabel = (TextView) groupChatTab.findViewById(R.id.btn_tab2);
		groupChatLabel.setText(R.string.chat_add_group_label);
		
		groupChatSep = (ImageView) groupChatTab.findViewById(R.id.sep_line2);
	}
	/**
	 * Does nothing when the requested tab is already showing. Otherwise it restyles the labels and
	 * separators, creates or reloads the incoming view, releases the outgoing view with false, and
	 * puts the incoming view in the container as its only child.
	 */
	private void switchTab(ViewType type) {
		if(type != viewType){
			viewType = type;
			RelativeLayout.LayoutParams layoutParam= new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			if(viewType == ViewType.FOLLOWING_USER){
				editText.setText(Utils.StringToCharSequence("(mark2130838749)" + 
						getString(R.string.fri_hint_search)));
				userChatLabel.setTextColor(-2606518);
				// The selected tab's label and separator share one color value, while the other
				// tab's separator gets 0.
				userChatSep.setBackgroundColor(-2606518);
				
				groupChatLabel.setTextColor(-6974059);
				groupChatSep.setBackgroundColor(0);
				// The view is built on first use and kept afterwards; on later switches it is
				// reloaded instead of rebuilt.
				if(followingView == null){
					followingView = new FollowingView(false, true);
					followingView.onCreate(MessageAddActivity.this);
				}
				else{
					followingView.reloadResource();
				}
				if(userGroupView != null){
					userGroupView.clearResource(false);
				}
				// Empties the container first so that only one tab's view is attached at a time.
				if(contentViewContainer.getChildCount() > 0){
					contentViewContainer.removeAllViews();
				}
				contentViewContainer.addView(followingView.getView(), layoutParam);
				contentViewContainer.setVisibility(View.VISIBLE);
			}
			else{
				editText.setText(Utils.StringToCharSequence("(mark2130838749)" + 
						getString(R.string.nearby_group_search_hint)));
			    
				userChatLabel.setTextColor(-6974059);
				userChatSep.setBackgroundColor(0);
				
				groupChatLabel.setTextColor(-2606518);
				groupChatSep.setBackgroundColor(-2606518);
				
				if(userGroupView == null){
					userGroupView = new UserGroupView();
					// The group list is loaded for the id of the user in the current profile.
					long userId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
					userGroupView.onCreate(MessageAddActivity.this, userId);
				}
				else{
					userGroupView.reloadResource();
				}
				if(followingView != null){
					followingView.clearResource(false);
				}
				if(contentViewContainer.getChildCount() > 0){
					contentViewContainer.removeAllViews();
				}
				contentViewContainer.addView(userGroupView.getView(), layoutParam);
				contentViewContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * On later resumes this relies on switchTab having already built the view for viewType,
	 * because only that view is reloaded. The reload restores what onStop released.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.text_titile).setVisibility(View.VISIBLE);
		if(isFirst){
			switchTab(ViewType.FOLLOWING_USER);
		}
		else{
			if(viewType == ViewType.FOLLOWING_USER){
				followingView.reloadResource();
			}
			else{
				userGroupView.reloadResource();
			}
		}
		
		isFirst = false;
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		// Passes true here, where onStop passes false, so each view is told the activity is
		// exiting rather than just stopping.
		clearResource(true);
		super.onDestroy();
	}
	
	public void clearResource(boolean isExit){
		if(followingView != null){
			followingView.clearResource(isExit);
		}
		if(userGroupView != null){
			userGroupView.clearResource(isExit);
		}
		System.gc();
		
	}
	
	@Override  
	protected void onStop() {
		super.onStop();
		// Releases both tab views with false, and the next onResume reloads the view that is
		// showing.
		clearResource(false);
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		bStopUpdate = false;
		switch(v.getId()){
			case R.id.btn_left:
				finish();
			break;
			case R.id.layout_tab0:
				switchTab(ViewType.FOLLOWING_USER);
			break;
			case R.id.layout_tab2:
				switchTab(ViewType.GROUP);
			break;
			// The search screen depends on the tab. The user search gets a chat_view flag, and the
			// group search gets the title and hint resource ids to display.
			case R.id.filter_edit:{
				if(viewType == ViewType.FOLLOWING_USER){
					Intent intent = new Intent(this,SearchUserActivity.class);
					intent.putExtra("chat_view", true);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				else{
					Intent intent = new Intent(this,SearchGroupActivity.class);
					intent.putExtra("title", R.string.fri_add_frd_title);
					intent.putExtra("search_hint", R.string.nearby_group_search_hint);
					
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
			break;
			case R.id.text_titile:{
				if(viewType == ViewType.FOLLOWING_USER){
					followingView.gotoTop();
				}
				else{
					userGroupView.gotoTop();
				}
			}
			break;
		}
		
	}
}
