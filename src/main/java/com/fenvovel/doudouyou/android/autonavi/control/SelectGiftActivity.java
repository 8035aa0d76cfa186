/*
 * Shows the gifts that can be given to one user as a grid of three square cells per row, and
 * starts the giving flow for the gift the user taps. onCreate reads the target user id, and init
 * sizes the cells and builds the adapter. GiftTask loads a GiftGroup in the background.
 * showGiftsList then fills the rows, or onPostExecute shows an empty-result footer. A tapped cell
 * yields a flat gift index, which getGift maps into group 0 (priced in points) or group 1 (priced
 * in money). checkBuy either opens a dialog or calls toBuy. mSelectIndex and mBuyType carry the
 * choice from checkBuy through the dialogs to onActivityResult, which lowers the matching balance
 * and writes it back to the shared Profile.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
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
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGiftActivity extends AbstractCommonActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public final int DIALOG_TO_RECHARGE = 20002;
	public final int DIALOG_BUY_BY_MENOY = 20003;
	/**
	 * Request code for GiveGiftActivity, checked again in onActivityResult.
	 */
	private final int LUCK_TO_GIFT = 1001;

	private RelativeLayout noResult;
	private GiftGroup mGiftGroup;
	private boolean mIsFirst = true;
	private boolean isNeedRefresh = false;
	private boolean isSendedPresent = false;
	/**
	 * Total gift count across all groups; taps on cells whose index is not below it are ignored.
	 */
	private int mCount = 0;
	/**
	 * 0 means the selected gift is paid with points and 1 means it is paid with money;
	 * onActivityResult uses it to pick which balance to reduce.
	 */
	private int mBuyType = 0;
	private int columnCount = 3;
	private int giftWidth = 0;
	/**
	 * Flat index of the chosen gift across the concatenated groups, -1 when nothing is selected.
	 */
	private int mSelectIndex = -1;
	private long mUserId = -1;
	private long mMyIntegral = 0;
	private double mMyMoney = 0;
	private Handler handler;
	private Profile profile;
	private LayoutInflater mLaoutInflater;
	/**
	 * One map per grid row, holding up to three gifts under keys ending in 0, 1 and 2.
	 */
	private ArrayList<HashMap<String,Object>> gridData = new ArrayList<HashMap<String,Object>>();
	private MyListView mGridView;
	private MyAdapter mGridAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mUserId = getIntent().getLongExtra("key_userid", -1);
		// finish() only schedules the close; the rest of onCreate, including init and the gift
		// request, still runs.
		if(mUserId == -1) {
			finish();
		}
		initCustomerTitleView(R.layout.select_gift, R.string.title_select_gift, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		init();
	}	

	@Override
	protected void onDestroy() {
		if(mGridAdapter != null){
			mGridAdapter.setIsNeedLoad(false);
			mGridAdapter.clearMemory();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels the delayed clearListMap posted by onStop, so returning quickly keeps the
		// adapter's current data.
		handler.removeCallbacksAndMessages(null);
		// After the first successful load, balances are re-read from the shared profile so changes
		// made while away are shown.
		if(!mIsFirst){
			mMyMoney = profile.getUser().getBalance();
			((TextView)findViewById(R.id.text_money)).setText(""+ Utils.toInteger(mMyMoney));
			mMyIntegral = profile.getCreditScore();
			((TextView)findViewById(R.id.text_integral)).setText(""+mMyIntegral);
			
			if(mGridAdapter != null){
				mGridAdapter.setIsNeedLoad(true);
				mGridAdapter.setCurrentAllItem(-1);
			}	
		}
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		// The adapter is disabled and cleared 100 ms after stopping; onResume cancels this if the
		// activity comes back first.
		handler.postDelayed(new Runnable() {
			public void run() {
				if(mGridAdapter != null){
					mGridAdapter.setIsNeedLoad(false);
					mGridAdapter.clearListMap();
				}
			}
		}, 100);
	}

	private void init(){
		handler = new Handler();
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		int width = DouDouYouApp.getInstance().getScreenWidth();
		// Three columns have four 5dp gaps (both edges plus two between), e.g. a 1080px width with
		// 15px gaps gives (1080 - 60) / 3 = 340px per cell.
		giftWidth = (width - Utils.dip2px(5) * (columnCount + 1)) / columnCount;
		initView();
		setRequestParam();	
	}

	private void initView() {
		mLaoutInflater = LayoutInflater.from(this);
		noResult = (RelativeLayout) mLaoutInflater.inflate(R.layout.item_noresult, null);
		findViewById(R.id.btn_to_integral).setOnClickListener(this);
		mGridView = (MyListView)findViewById(R.id.gridView);
		mGridView.setDividerHeight(0);
		mGridView.setHeaderDividersEnabled(false);
		mGridView.setFooterDividersEnabled(false);
		mGridView.setScrollContainer(false);
		mGridView.setonRefreshListener(mRefreshListener);
		mGridView.setCanRefresh(false);
		// The nine keys map by position onto the nine view ids: image, VIP badge and new badge for
		// each of the three cells in a row.
		mGridAdapter = new MyAdapter(this, gridData, R.layout.item_gift, new String[]{"KeyImage0", "KeyFlag0_VIP", "KeyFlag0", "KeyImage1", "KeyFlag1_VIP", "KeyFlag1", "KeyImage2", "KeyFlag2_VIP", "KeyFlag2"}, new int[]{R.id.img0, R.id.img0_vip_flag, R.id.img0_flag, R.id.img1, R.id.img1_vip_flag, R.id.img1_flag, R.id.img2, R.id.img2_vip_flag, R.id.img2_flag}, mGridView);
		mGridAdapter.setImageProperty(true, false, false);
		mGridView.setAdapter(mGridAdapter);	
	}

	private void setRequestParam(){
		// The loading view is shown only for the first load or a pull-to-refresh.
		if(mIsFirst || isNeedRefresh){
			setLoadingView();	
		}
		new GiftTask(this).execute();
	}


	/**
	 * Binds rows through ListAdapter, then tags each of the three cells with its flat gift index
	 * and forces it to a square of giftWidth.
	 */
	class MyAdapter extends ListAdapter{

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			View giftLayout = v.findViewById(R.id.layout0);
			 // Row 2 gets tags 6, 7 and 8, which are the indexes the click listener passes to
			 // getGift.
			 giftLayout.setTag(columnCount * position);
			 giftLayout.setOnClickListener(onClickListener);
			 ViewGroup.LayoutParams lp = giftLayout.getLayoutParams();
			 lp.width = giftWidth;
			 lp.height = giftWidth;
			 giftLayout = v.findViewById(R.id.layout1);
			 giftLayout.setTag(columnCount * position + 1);
			 giftLayout.setOnClickListener(onClickListener);
			 lp = giftLayout.getLayoutParams();
			 lp.width = giftWidth;
			 lp.height = giftWidth;
			 giftLayout = v.findViewById(R.id.layout2);
			 giftLayout.setTag(columnCount * position + 2);
			 giftLayout.setOnClickListener(onClickListener);
			 lp = giftLayout.getLayoutParams();
			 lp.width = giftWidth;
			 lp.height = giftWidth;
			return v;
		}
	}

	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {	

			// Makes showGiftsList clear the old rows before adding the new ones.
			isNeedRefresh = true;
			setRequestParam();
		}
	};

	class GiftTask extends AsyncTask<String, Void, GiftGroup> {
		private Context context;
		public GiftTask(Context c) {
			context = c;
		}

		@Override
		protected GiftGroup doInBackground(String... params) {
			// When the inherited bStopUpdate flag is set, the network call is skipped and null is
			// returned.
			return bStopUpdate ? null : new GiftDao(context).getGifts();
		}

		@Override
		public void onPostExecute(GiftGroup result) {
			try{
				if (SelectGiftActivity.this != null && !SelectGiftActivity.this.isFinishing()) {
					mGridView.onRefreshComplete();
					// A pending stop flag is consumed here and the result is discarded, so the
					// empty footer is shown.
					if(bStopUpdate) {
						bStopUpdate = false;
						result = null;
					}
					if(result != null && result.getGiftGroup() != null) {
						showGiftsList(result);
						hideLoadingView();
					}else {
						hideLoadingView();
						// Removing the footer first keeps it from being added twice on repeated
						// empty loads; a failure to remove is only logged.
						try{
							mGridView.removeFooterView(noResult);
						}
						catch(Exception e){
							e.printStackTrace();
						}
						mGridView.addFooterView(noResult, null, false);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void showGiftsList(GiftGroup result) {

		try {
			// Clearing the flag switches onResume to refreshing balances from the profile.
			mIsFirst = false;
			mMyIntegral = result.getCreditScore();
			mMyMoney = result.getBalance();
			profile.setCreditScore(mMyIntegral);
			profile.getUser().setBalance(mMyMoney);
			((TextView)findViewById(R.id.text_money)).setText(String.valueOf(Utils.toInteger(mMyMoney)));
			((TextView)findViewById(R.id.text_integral)).setText(String.valueOf(mMyIntegral));
			// On refresh, old rows are dropped; otherwise new rows are appended to gridData.
			if(isNeedRefresh) {
				if(mGridAdapter != null){
					mGridAdapter.setCurrentAllItem(0);
				}
				gridData.clear();
				isNeedRefresh = false;
			}
			mGiftGroup = result;
			mCount = 0;
			List<Gifts> groups = result.getGiftGroup();
			int groupSize = groups.size();
			List<Gift> giftList = new ArrayList<Gift>();
			// Groups are concatenated in order, so a flat index counts through group 0 first and
			// then into later groups, matching getGift's mapping.
			for(int j = 0; j < groupSize; ++j) {
				giftList.addAll(groups.get(j).getGifts());
			}
			mCount = giftList.size();
			// Each pass packs up to three gifts into one row map, advancing i inside the body.
			// With 7 gifts the rows are [0,1,2], [3,4,5] and [6].
			for(int i = 0; i < mCount; ++i) {
				Gift m = giftList.get(i);
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("KeyImage0", m.getIcon());
				map.put("KeyImage0_default", R.drawable.v433_loading_gift);
				if(m.getIsNew() == 1){
					map.put("KeyFlag0", R.drawable.v466_icon_new);
				}
				if(m.getGiftType() == 1){
					map.put("KeyFlag0_VIP", R.drawable.v466_jiaobiao_vip);
				}
				if(++i < mCount){
					m = giftList.get(i);
					map.put("KeyImage1", m.getIcon());
					map.put("KeyImage1_default", R.drawable.v433_loading_gift);
					if(m.getIsNew() == 1){
						map.put("KeyFlag1", R.drawable.v466_icon_new);
					}
					if(m.getGiftType() == 1){
						map.put("KeyFlag1_VIP", R.drawable.v466_jiaobiao_vip);
					}
				}else {
					// Pushing i to mCount leaves the remaining slots of the last row empty and
					// ends the loop after this row.
					i = mCount;
				}
				if(++i < mCount){
					m = giftList.get(i);
					map.put("KeyImage2", m.getIcon());
					map.put("KeyImage2_default", R.drawable.v433_loading_gift);
					if(m.getIsNew() == 1){
						map.put("KeyFlag2", R.drawable.v466_icon_new);
					}
					if(m.getGiftType() == 1){
						map.put("KeyFlag2_VIP", R.drawable.v466_jiaobiao_vip);
					}
				}
				else {
					i = mCount;
				}
				gridData.add(map);
			}
			giftList.clear();
			mGridView.removeFooterView(noResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try, so the adapter is re-enabled with the current row count even if
		// building rows failed.
		mGridAdapter.setIsNeedLoad(true);
		mGridAdapter.setCurrentAllItem(gridData.size());
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()) {
		// Tapping the title scrolls back to the first row.
		case R.id.text_titile:
			mGridView.setSelection(0);
			break;
		case R.id.btn_to_integral:
			jumpToIntegral();
			break;			
		case R.id.btn_left:
			// The caller receives RESULT_OK only if at least one gift was sent during this visit.
			if(isSendedPresent){
				setResult(RESULT_OK);	
			}
			finish();
			break;
		}
	}

	private void jumpToIntegral(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_from", false);
		Intent intent = new Intent(this, IntegralActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);	
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				// The tag is the Integer set in MyAdapter.getView, parsed back through its string
				// form.
				mSelectIndex = Integer.valueOf(String.valueOf(v.getTag()));
				// Empty trailing cells in the last row carry indexes at or above mCount, so they
				// do nothing.
				if(mSelectIndex < mCount) {
					checkBuy();	
				}
			}
		}
	};

	/**
	 * Uses group 0's getCount as the split point, e.g. with a count of 5, index 7 becomes position
	 * 2 of group 1; only the first two groups are reachable.
	 */
	private Gift getGift(int index){

		Gift gift;
		if(mGiftGroup.getGiftGroup().get(0).getCount() > index){

			gift = mGiftGroup.getGiftGroup().get(0).getGifts().get(index);
		}else{

			int positon = index - mGiftGroup.getGiftGroup().get(0).getCount();
			gift = mGiftGroup.getGiftGroup().get(1).getGifts().get(positon);	
		}
		return gift;

	}
	private void checkBuy(){
		Gift gift = getGift(mSelectIndex);
		// A gift of type 1 needs VIP; non-VIP users get the VIP prompt instead of a purchase.
		if(gift.getGiftType() == 1 && DouDouYouApp.getInstance().getCurrentProfile().getUser().getVip() != 1){
			showVipLimiteDialog();
		}else{
			// Group 0 gifts cost points. If points fall short, mBuyType becomes 1 and a dialog
			// offers to pay the converted price with money.
			if(mGiftGroup.getGiftGroup().get(0).getCount() > mSelectIndex) {	

				if(mMyIntegral < getGift(mSelectIndex).getPrice()) {
					mBuyType = 1;
					showDialog(DIALOG_BUY_BY_MENOY);	
					return;
				}
				mBuyType = 0;
			}
			else{			
				mBuyType = 1;

				// Both sides are scaled by 1000 and the balance is truncated, e.g. a balance of
				// 12.9999 becomes 12999, below 13000 for a price of 13, so the recharge dialog
				// opens.
				if((int)(mMyMoney * 1000) < getGift(mSelectIndex).getPrice() * 1000) {

					showDialog(DIALOG_TO_RECHARGE);
					return;
				}
			}
			toBuy();

		}
	}
	/**
	 * Passes the event id from this activity's own intent (-1 if absent), the target user, and the
	 * gift id and icon. The outcome returns to onActivityResult under LUCK_TO_GIFT.
	 */
	private void toBuy(){
		Bundle param = new Bundle();
		param.putInt("key_type", 1);
		param.putLong("key_eventid",getIntent().getLongExtra("key_eventid", -1));
		param.putLong("key_userid", mUserId);
		param.putLong("key_object", getGift(mSelectIndex).getId());
		param.putString("key_url", getGift(mSelectIndex).getIcon());
		Intent intent = new Intent(this, GiveGiftActivity.class);
		intent.putExtras(param);
		startActivityForResult(intent, LUCK_TO_GIFT);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) { 

		// Drops the dialog from the managed cache, so every showDialog builds a fresh one and the
		// money dialog's price matches the current selection.
		removeDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_TO_RECHARGE) {
			dialog = new MyDialog.Builder(this).setTitle(R.string.user_pop_title)
			.setMessage(R.string.message_insufficient_balance)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					jumpToIntegral();
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		} else if(id == DIALOG_BUY_BY_MENOY){
			
			// Converts the points price into money by dividing by the exchange rate, e.g. 500
			// points at a rate of 100 shows 5.
			String message = MessageFormat.format(getString(R.string.message_buy_by_menoy), getGift(mSelectIndex).getPrice() / mGiftGroup.getExchange());
			dialog = new MyDialog.Builder(this).setTitle(R.string.user_pop_title)
			.setMessage(message)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Re-checks the money balance in points: the balance times the rate must cover
					// the gift's points price, otherwise the recharge dialog opens.
					if(mMyMoney * mGiftGroup.getExchange() < getGift(mSelectIndex).getPrice()) {

						showDialog(DIALOG_TO_RECHARGE);
					}
					else{

						toBuy();
					}
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Balances change only when GiveGiftActivity reports success and returns data.
		if(resultCode == RESULT_OK && data != null) {
			if(requestCode == LUCK_TO_GIFT) {
				
				if(mBuyType == 0){	
					
					mMyIntegral -= getGift(mSelectIndex).getPrice();
					((TextView)findViewById(R.id.text_integral)).setText(""+mMyIntegral);
					profile.setCreditScore(mMyIntegral);	
				}
				else{	
					
					int index;
					double amount;
					// A group 0 gift paid with money costs its price divided by the exchange rate;
					// a group 1 price is already in money.
					if(mGiftGroup.getGiftGroup().get(0).getCount() > mSelectIndex) {
						
						amount = mGiftGroup.getGiftGroup().get(0).getGifts().get(mSelectIndex).getPrice() / mGiftGroup.getExchange();
					}
					else{
						
						index = mSelectIndex - mGiftGroup.getGiftGroup().get(0).getCount();						
						amount = mGiftGroup.getGiftGroup().get(1).getGifts().get(index).getPrice();						
					}
					// Subtracts in thousandths, e.g. 12.5 minus 5 gives (12500 - 5000) / 1000 =
					// 7.5.
					mMyMoney = ((int)(mMyMoney * 1000) - (int)(amount * 1000)) / 1000D;
					
					((TextView)findViewById(R.id.text_money)).setText(""+Utils.toInteger(mMyMoney));
					profile.getUser().setBalance(mMyMoney);	
				}
				Utils.showToast(this, getString(R.string.buy_gift_success), Toast.LENGTH_LONG, -1);
				// Clears the selection and marks a gift as sent, so the back button returns
				// RESULT_OK.
				mSelectIndex = -1;
				isSendedPresent = true;
				mBuyType = 0;
			}
		}
	}
	
	/**
	 * Built and shown directly rather than through showDialog, so onPrepareDialog does not apply
	 * to it.
	 */
	private void showVipLimiteDialog(){
        Dialog mPromptDialog = new MyDialog.Builder(this).setTitle(R.string.vip_center_open)
                .setMessage(R.string.luck_city_vip_limited)
                .setPositiveButton(R.string.luck_city_open_vip_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	gotoOpenVip();
                    }
                }).setNegativeButton(R.string.luck_city_open_vip_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        mPromptDialog.show();
	}
	private void gotoOpenVip(){
		Intent intent = new Intent(this, OpenVipActivity.class);
		startActivity(intent);
	}
}
