/*
 * Shows a paged list of gifts a user has received, loaded 15 at a time through GiftDao in a
 * background task. onResume, pull-to-refresh, push notices and the load-more footer all go through
 * setRequestParam, which starts a GiftTask; its onPostExecute turns each Gift into a row map with
 * getItemMap and appends it to mItems, the list behind the adapter. isNeedRefresh and
 * mCurrentPageNumber decide whether a result replaces the list or extends it. Clicks on row parts
 * reach onClick through view tags set in getView. The back key sets bStopUpdate so that a result
 * still in flight is dropped.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Creator;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftDetailActivity extends AbstractCommonActivity {
    /**
     * When true, the next non-empty result replaces mItems instead of being appended, and the list
     * scrolls to the top; it is cleared after that result is shown.
     */
    private boolean isNeedRefresh = false;
    /**
     * The first onResume always reloads page 1; later ones reload only when new gifts are
     * reported.
     */
    private boolean mIsFirst = true;
    /**
     * Page the next request asks for. It starts at 1, goes up by one after each non-empty page,
     * and is forced back to 1 when isNeedRefresh is set.
     */
    private int mCurrentPageNumber = 1;
    private String mUserId = "";
    private LayoutInflater mLaoutInflater = null;
    private MyListView mList = null;
    /**
     * Row maps built by getItemMap. getView reads them by position, so this must stay the same
     * list object that was passed to mAdapter.
     */
    private ArrayList<HashMap<String, Object>> mItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Stays null until the first non-empty page arrives, and is set back to null whenever the
     * empty-state adapter is installed, so the next non-empty page builds a fresh one.
     */
    private MyAdapter mAdapter = null;
    /**
     * Footer shown under an empty adapter when there are no gifts to list.
     */
    private RelativeLayout noResult = null;
    /**
     * Load-more footer. DataLoader.loadMore asks for a page only while the list has footers, so
     * adding or removing this view turns paging on and off.
     */
    private View mFooterView = null;

    private Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initCustomerTitleView(R.layout.common_listview, R.string.title_gift_detail,TitleBtnEnum.Show_left,R.drawable.bg_btn_back,-1);
        
        init();
    }
    
    private void init(){
        handler = new Handler();
        
        // key_userid shows another user's gifts; without it the current user's.
        mUserId = String.valueOf(getIntent().getLongExtra("key_userid", DouDouYouApp.getInstance().getCurrentProfile().getUser().getId()));
        
        mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noResult = (RelativeLayout) mLaoutInflater.inflate(R.layout.item_noresult, null);
        ((TextView)noResult.findViewById(R.id.noresult)).setText(R.string.gift_no);
        mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null);
        mFooterView.setTag("load_more_tag");
        
        mList = (MyListView) findViewById(R.id.list_view);
        mList.setFocusable(true);
        // Pull-to-refresh reloads page 1.
        mList.setonRefreshListener(mRefreshListener);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mIsFirst) {
                resetData();
                setRequestParam(true);
            } else {
                if (DouDouYouApp.getInstance().getGiftNewMsg() > 0) {
                    resetData();
                    setRequestParam(true);
                    return;
                } else {
                    if (mAdapter != null) {
                        mAdapter.setIsNeedLoad(true);
                        mAdapter.setCurrentAllItem(-1);
                    }
                }
            }
            mIsFirst = false;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs 100 ms later on the main thread. It stops the adapter from loading and clears its map
     * while the activity is stopped, and onResume turns loading back on.
     */
    public void clearResource(){
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mAdapter != null) {
                    mAdapter.setIsNeedLoad(false);
                    mAdapter.clearListMap();
                }
            }
        }, 100);
        System.gc();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        clearResource();
    }
    
    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.clearMemory();
        }
        super.onDestroy();
    }
    
    /**
     * Empties the rows and removes the load-more footer, so paging cannot start again until a full
     * page of 15 adds the footer back.
     */
    private void resetData() {
        isNeedRefresh = true;
        mCurrentPageNumber = 1;
        mItems.clear();
        if (mAdapter != null) {
            mAdapter.setCurrentAllItem(0);
        }
        mList.removeFooterView(mFooterView);
    }
    
    /**
     * Binds each row through ListAdapter, then gives it a framed photo, click targets and the
     * new-gift badge.
     */
    class MyAdapter extends ListAdapter {
        Context mContext = null;
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to, ListView mListView) {
            super(context, data, resource, from, to, mListView);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            View photo = v.findViewById(R.id.img_photo);
            photo.setBackgroundColor(0xFFDADADA);
            photo.setPadding(1, 1, 1, 1);
            // The head and return buttons carry the sender id string, and the chat button carries
            // the Creator object; onClick reads these tags back.
            Object userId = mItems.get(position).get("KeyUserId");
            v.findViewById(R.id.layout_imghead).setTag(userId);
            v.findViewById(R.id.layout_imghead).setOnClickListener(GiftDetailActivity.this);
            v.findViewById(R.id.return_text).setTag(userId);
            v.findViewById(R.id.return_text).setOnClickListener(GiftDetailActivity.this);
            v.findViewById(R.id.chat_text).setTag(mItems.get(position).get("Key_User"));
            v.findViewById(R.id.chat_text).setOnClickListener(GiftDetailActivity.this);
            // Key_New is set only on rows whose position is below the app's new-gift count, so
            // only those rows show the badge.
            if (mItems.get(position).get("Key_New") != null) {
                v.findViewById(R.id.new_view).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.new_view).setVisibility(View.GONE);
            }
            return v;
        }
    }

    /**
     * Takes the page number, page size and a source label as strings and returns one page of
     * received gifts for mUserId.
     */
    private class GiftTask extends AsyncTask<String, Void, Gifts> {
        private Context context;

        public GiftTask(Context context) {
            this.context = context;
        }

        @Override
        protected Gifts doInBackground(String... params) {
            return new GiftDao(context).getReceiveGifts(mUserId,
                    Integer.valueOf(params[0]), Integer.valueOf(params[1]),
                    params[2]);
        }

        public void onPostExecute(Gifts gifts) {
            // Results that arrive after the activity has started finishing are ignored.
            if (GiftDetailActivity.this == null || GiftDetailActivity.this.isFinishing()) {
                return;
            }
            // The footer spinner and the pull-to-refresh state are closed whatever the result is.
            updateFootViewStatus(false);
            mList.onRefreshComplete();
            // bStopUpdate is set by the back key in onKeyDown. The result is then thrown away, and
            // the empty-state footer is shown only if no rows were loaded before.
            if(bStopUpdate){
                bStopUpdate = false;
                if (mItems.size() == 0) {
                    MyAdapter temp = new MyAdapter(GiftDetailActivity.this,null, R.layout.item_noresult,null, null, mList);
                    mList.removeFooterView(mFooterView);
                    mList.removeFooterView(noResult);
                    mList.addFooterView(noResult, null, false);
                    mList.setAdapter(temp);
                    temp.notifyDataSetChanged();
                    mAdapter = null;
                }
                hideLoadingView();
                return;
            }
            if (gifts != null && gifts.getGifts() != null && gifts.getGifts().size() > 0) {
                // On a refresh the old rows are dropped first, so page 1 replaces the list rather
                // than being added after it.
                if (isNeedRefresh) {
                    if (mAdapter != null) {
                        mAdapter.setCurrentAllItem(0);
                    }
                    mItems.clear();
                    System.gc();
                }
                HashMap<String, Object> map = null;
                SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
                // Offset added to each gift's create time before it is formatted; it is 0 when
                // there are no system settings.
                long timeOffset = systemSetting == null ? 0l : systemSetting.getDatetime();

                for (int i = 0; i < gifts.getGifts().size(); i++) {
                    // The index is mItems.size() before the add, which is the row's position in
                    // the whole list. With a new-gift count of 3, rows 0, 1 and 2 get the badge
                    // even when they arrive in separate pages.
                    map = getItemMap(mItems.size(), gifts.getGifts().get(i),
                            timeOffset);
                    if (map != null) {
                        mItems.add(map);
                    }
                }
                // Only the first non-empty page creates the adapter and registers DataLoader, so
                // later pages just add to mItems.
                if(mAdapter == null){
                    mAdapter = new MyAdapter(GiftDetailActivity.this, mItems, R.layout.item_user_gift,
                            new String[] { "KeyHeadUrl", "KeyTitle", "KeyImgPhoto", "KeyTextPhoto", "KeyForm" },
                            new int[] { R.id.image_head, R.id.text_titile, R.id.img_photo, R.id.text_photo, R.id.text_from },mList);
                    mList.addFooterView(mFooterView, null, false);
                    mList.setAdapter(mAdapter);
                    mList.setDataLoader(new DataLoader());
                }
                try {
                    // Both footers are removed, and the load-more footer comes back only for a
                    // full page. A page of 15 keeps paging on; a page of 9 ends it.
                    mList.removeFooterView(noResult);
                    mList.removeFooterView(mFooterView);
                    if(gifts.getGifts().size() >= 15){
                        mList.addFooterView(mFooterView, null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.setIsNeedLoad(true);
                mAdapter.setCurrentAllItem(mItems.size());

                // Once page 1 is shown, the app's new-message count is set to zero through
                // setNewMsgCount.
                if (mCurrentPageNumber == 1) {
                    DouDouYouApp.getInstance().setNewMsgCount(0, -1);
                }
                mCurrentPageNumber++;

                if (isNeedRefresh) {
                    isNeedRefresh = false;
                    mList.setSelection(0);
                }
                hideLoadingView();
            } else {
                hideLoadingView();

                // When offline with rows already shown, the list and its footer are left
                // unchanged.
                if (mItems.size() > 0
                        && DouDouYouApp.getInstance().getCurrentConnectState() == false) {
                    return;
                }

                // An empty page after earlier rows marks the end of the list, so the load-more
                // footer is removed.
                if (mItems.size() > 0 && gifts != null && gifts.getGifts() != null && gifts.getGifts().size() == 0) {
                    mList.removeFooterView(mFooterView);
                } else {
                    // The empty state is shown only when online with no rows. If offline with no
                    // rows, only the loading view is hidden.
                    if (DouDouYouApp.getInstance().getCurrentConnectState() && mItems.size() == 0) {
                        MyAdapter temp = new MyAdapter(GiftDetailActivity.this, null,R.layout.item_noresult, null, null, mList);
                        mList.removeFooterView(mFooterView);
                        mList.removeFooterView(noResult);
                        ((TextView)noResult.findViewById(R.id.noresult)).setText(R.string.gift_no);
                        mList.addFooterView(noResult, null, false);
                        mList.setAdapter(temp);
                        mAdapter = null;
                        temp.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The page size of 15 sent here must match the >= 15 check in onPostExecute that decides
     * whether paging continues. The loading view is shown only when asked for.
     */
    private void setRequestParam(boolean bShowLoading) {
        if(bShowLoading) {
            setLoadingView();
        }
        
        String[] session = new String[4];
        if (isNeedRefresh) {
            mCurrentPageNumber = 1;
        }
        session[0] = String.valueOf(mCurrentPageNumber);
        session[1] = String.valueOf(15);
        session[2] = "fromMenue";
        new GiftTask(this).execute(session);
    }

    /**
     * Builds the map for one row. Any exception is caught and the map filled so far is still
     * returned. For example, a gift with no sender throws at the first step and yields an empty
     * map, which is still added as a row.
     */
    private HashMap<String, Object> getItemMap(int index, Gift gift,
            long timeOffset) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        try {
            String headIcon = gift.getSender().getUrl();
            // With no head URL, the row uses a drawable chosen by gender (1 gives avatar_m,
            // anything else avatar_f). Otherwise that drawable is only the fallback, and "origin"
            // in the URL is replaced with "64".
            if ("".equals(headIcon)) {
                map.put("KeyHeadUrl", gift.getSender().getGender() == 1 ? R.drawable.avatar_m
                        : R.drawable.avatar_f);
            } else {
                map.put("KeyHeadUrl_default", gift.getSender().getGender() == 1 ? R.drawable.avatar_m
                                : R.drawable.avatar_f);
                map.put("KeyHeadUrl", headIcon.replace("origin", String.valueOf(64)));
            }
            long createTime = gift.getCreateTime();
            // The time label is set only when createTime is positive, and it is shifted by
            // timeOffset first.
            if (createTime > 0) {
                String time = Utils.TimeToShow(createTime + timeOffset);
                map.put("KeyForm", time);
            }
            // The {sender} placeholder gets either the VIP-coloured nickname plus the VIP flag, or
            // the nickname wrapped in a font tag.
            String temp = getString(R.string.temp_msg_type_present_gift);
            if(gift.getSender().getVip() == 1) {
                temp = temp.replace("{sender}",Utils.getVipNameColor(gift.getSender().getNickame()) + ConstantUtil.VIP_FLAG + " ");
            } else {
                temp = temp.replace("{sender}","<font color=\"0x2C2C2C\">" + gift.getSender().getNickame() + "</font>");
            }
            if(gift.getSender().getIsLoveFateAuthenticate() == 1){
                temp = "(mark2130837852)" + temp;
            }
            map.put("KeyTitle",temp);
            // A null icon becomes an empty string so the image binding always gets a String.
            map.put("KeyImgPhoto", gift.getIcon() == null ? "" : gift.getIcon());
            map.put("KeyImgPhoto_default",R.drawable.v433_loading_gift);
            if (gift.getMessage() != null && !"".equals(gift.getMessage())) {
                map.put("KeyTextPhoto", gift.getMessage());
            }
            
            map.put("KeyId", gift.getId());
            map.put("KeyUserId", String.valueOf(gift.getSender().getId()));
            map.put("Key_User", gift.getSender());
            if (index < DouDouYouApp.getInstance().getGiftNewMsg()) {
                map.put("Key_New", R.drawable.v433_gift_0004);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return map;
    }

    /**
     * Clearing bStopUpdate lets later results be applied again. The row buttons reach here through
     * the listeners and tags set in MyAdapter.getView.
     */
    public void onClick(View v) {
        super.onClick(v);
        bStopUpdate = false;
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.layout_imghead:
        case R.id.text_titile:
            Object userId = v.getTag();
            if (userId != null) {
                showProDetail(userId.toString());
            }
            break;
        case R.id.return_text:
            Object userId2 = v.getTag();
            if (userId2 != null) {
                sendPresent(userId2.toString());
            }
            break;
        case R.id.chat_text:
            Object tag = v.getTag();
            if (tag != null) {
                // The chat button's tag is the Creator stored under Key_User in getItemMap.
                Creator sender = (Creator) tag;
                showChatActivity(sender);
            }
            break;
        }
    }

    /**
     * The id arrives as the decimal string made in getItemMap and is parsed back to a long; the
     * event id is passed as -1.
     */
    private void sendPresent(String userId) {
        Intent intent = new Intent(GiftDetailActivity.this,SelectGiftActivity.class);
        intent.putExtra("key_eventid", (long) -1);
        intent.putExtra("key_userid", Long.parseLong(userId));
        GiftDetailActivity.this.startActivity(intent);
    }

    /**
     * Builds a ChatMessage for the sender and opens the chat screen. The flags bring an existing
     * chat screen to the front and clear any activities above it.
     */
    private void showChatActivity(Creator sender) {
        ChatMessage currentUser = new ChatMessage();
        currentUser.setUserId(sender.getId());
        currentUser.setImageUrl(sender.getUrl());
        currentUser.setNickName(sender.getNickame());
        currentUser.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
        Intent newDetail = new Intent(GiftDetailActivity.this,ChatDetailActivity.class);
        newDetail.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CURRENTUSER", currentUser);
        newDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newDetail.putExtras(mBundle);
        GiftDetailActivity.this.startActivity(newDetail);
    }

    /**
     * A refresh forces page 1 and passes false, so setRequestParam does not show the loading view.
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
        public void onRefresh() {
            isNeedRefresh = true;
            setRequestParam(false);
        }
    };

    /**
     * Requests the next page only while a footer is attached, and shows the footer spinner until
     * onPostExecute hides it.
     */
    private class DataLoader implements IDataLoader {
        public void loadMore() {
            if (mList.getFooterViewsCount() > 0) {
                setRequestParam(false);
                updateFootViewStatus(true);
            }
        }
    }

    private void showProDetail(String userId) {
        Intent intent = new Intent(GiftDetailActivity.this,UserProfileActivity.class);
        intent.putExtra("key_userid", userId);
        startActivity(intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            hideLoadingView();
            bStopUpdate = true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Hiding the spinner also tells the list that loading has finished, so it can ask for more
     * later.
     */
    private void updateFootViewStatus(boolean bLoadingVisible) {
        mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
        if(!bLoadingVisible){
           mList.onLoadingFinish(); 
        }
    }
    
    public void syncPushFresh(int type,int noticeType,ChatMessage chatmessage) {
        // 16: push notification type for received gifts
        if(type == 16){
            // Reloads page 1 without the loading view, then passes the notice on to the
            // superclass.
            isNeedRefresh = true;
            setRequestParam(false);
        }
        super.syncPushFresh(type, noticeType, chatmessage);
    }
}
