/*
 * Shows a list of Weibo targets, with row 0 Sina and row 1 Tencent, taken from the app's temp list
 * data. On each row the user picks friends to mention, and the submit button closes with
 * RESULT_OK. Tapping a row first authorizes and binds the account if needed; transactionFinished
 * then opens the friend picker for the remembered row. The chosen accounts and nicknames come back
 * through onActivityResult and are written into that row's map. The adapter then redraws the rows
 * and hides empty hints.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择新浪和腾讯好友页面
 */
public class InviteThirdpartEntryActivity extends AbstractCommonActivity implements AdapterView.OnItemClickListener, IQQCallback{
	
	private boolean isQQLogin = false;
	private boolean isSinaLogin = false;	
	private final int SELECT_FRIEND = 10000;
	/**
	 * Row index without list headers. It is kept across authorization so that transactionFinished
	 * and onActivityResult act on the tapped row.
	 */
	private int clickIndex = 0;
	private ListView listView = null;
	private MyAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> listData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initCustomerTitleView(R.layout.single_choice, R.string.at_weibo_frd, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		initContentView();
	}
	
	private void initContentView(){
		// Without list data the screen closes at once.
		listData = DouDouYouApp.getInstance().getTempListData();
		if(listData == null){
			finish();
			return;
		}
		listView = (ListView)findViewById(R.id.item_list);
		// Each row map gives the icon, label and hint under these keys.
		adapter = new MyAdapter(this, listData, R.layout.item_impression_channel, new String[]{"key_icon","Key_Label", "Key_Hint"},
				new int[]{R.id.icon_view,R.id.label_view,R.id.hint_view}, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		bStopUpdate = false;
		switch (v.getId()) {	
		case R.id.btn_right://点击右上角提交按钮
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.btn_left:	
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// Header rows are subtracted so that 0 means the first data row.
		clickIndex = position - listView.getHeaderViewsCount(); 
		// Nothing happens on an empty list, and only indexes 0 and 1 react.
		if(listData.size()>0){
			switch (clickIndex) {
			case 0:
				if(!DouDouYouApp.getInstance().getCurrentProfile().isSinaAuthorized()){
					isSinaLogin =true;
					SinaAgent.getInstance().auth(this);				
				}else selectWeiboFriend(clickIndex);
				break;
			case 1:
				if(!DouDouYouApp.getInstance().getCurrentProfile().isTencentAuthorized()){
					isQQLogin =true;
					QQAgent.getInstance().doAuthorize(this, this);
				}else selectWeiboFriend(clickIndex);
				break;
			}
		}
	}
	
	private void selectWeiboFriend(int position){
		Object type, temp;
		HashMap<String, Object> itemData = listData.get(position);
		type = itemData.get("Key_Type");
		// Rows without "Key_Type" do not open the picker.
		if(type != null){
			Intent intent = new Intent(this, SelectThirdpartFriendActivity.class);
			intent.putExtra("invite", false);
			intent.putExtra("distinguish_ddy_user", false);
			intent.putExtra("thirdpartType", type.toString());
			temp = itemData.get("Key_Accounts");
			// A non-empty value gets a trailing comma ("a,b" becomes "a,b,"), and an empty one
			// stays "".
			if(temp != null)intent.putExtra("at_frd_account", temp.toString().length()>0?temp.toString()+",":"");
			temp = itemData.get("Key_Hint");
			if(temp != null)intent.putExtra("at_frd_nickname", temp.toString().length()>0?temp.toString()+",":"");
			// Both flags are cleared so that the picker's result reaches the SELECT_FRIEND branch.
			isQQLogin = isSinaLogin = false;
			startActivityForResult(intent, SELECT_FRIEND);	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void transactionFinished(Object temp) {
		hideLoadingView();
		// Runs after a bind completes and continues to the picker for the row tapped before
		// authorizing.
		selectWeiboFriend(clickIndex);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one without data clears the login flags and is dropped.
		if(resultCode != Activity.RESULT_OK || data == null){
			isQQLogin = false;
			isSinaLogin = false;
			return;
		}
		// The flags decide whether the result belongs to QQ login, Sina login or the friend
		// picker.
		if(isQQLogin){
			QQAgent.getInstance().onComplete(requestCode, resultCode, data);
			isQQLogin = false;
		}else if(isSinaLogin){
			SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
			isSinaLogin = false;
		}else{
			switch(requestCode){
			case SELECT_FRIEND:
				String accounts = data.getStringExtra("at_frd_account");
				String nicknames = data.getStringExtra("at_frd_nickname");
				HashMap<String, Object> itemData = listData.get(clickIndex);
				// Both extras must be present. The trailing comma is dropped before storing
				// ("a,b," becomes "a,b").
				itemData.put("Key_Accounts", accounts.length()>0?accounts.substring(0, accounts.length()-1):"");
				itemData.put("Key_Hint", nicknames.length()>0?nicknames.substring(0, nicknames.length()-1):"");
				adapter.setCurrentAllItem(-1);
				adapter.setCurrentAllItem(listData.size());
				break;
			}
		}
	}
	
	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken oat) {
		setLoadingView();
		// Binds the Sina account as type 1. transactionFinished then continues to the picker.
		new UserDao(this).bindBlog(InviteThirdpartEntryActivity.this, 1, oat.getUid(), oat.getToken(),null, null, oat.getExpiresTime());
	}

	@Override
	public void updateQQAccessToken(String openid, String token, String tokeEexpires) {
		isQQLogin = false;
		setLoadingView();
		// tokeEexpires must parse as a long, or Long.parseLong throws NumberFormatException.
		new UserDao(InviteThirdpartEntryActivity.this).bindBlog(InviteThirdpartEntryActivity.this, 4, openid, token,null, null, Long.parseLong(tokeEexpires));
	}
	
	/**
	 * Adapter that hides the hint view on rows whose hint text is null or empty, and shows it
	 * otherwise.
	 */
	class MyAdapter extends ListAdapter {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so visibility is set in both branches each time.
			View v = super.getView(position, convertView, parent);
			TextView textV = (TextView) v.findViewById(R.id.hint_view);
			CharSequence textCh = textV.getText();
			if (textCh == null || textCh.toString().length() == 0) {
				textV.setVisibility(View.GONE);
			} else {
				textV.setVisibility(View.VISIBLE);
			}
			return v;
		}
	}
}
