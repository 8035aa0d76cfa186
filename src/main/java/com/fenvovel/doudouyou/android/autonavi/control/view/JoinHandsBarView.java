/*
 * Shows a paged list of nearby rooms, with a header of ranking tabs, a "more" popup and a
 * quick-match button. attachActivity must run first: it inflates the root layout and calls
 * initViews, which wires the listeners and requests the first page. Each page request runs a
 * RoomTask in the background, and its reply reaches onRoomsLoaded on the UI thread. There it is
 * appended to the shared roomItems list, pageIndex advances, and either the load-more footer or
 * the empty footer is chosen. Pull-to-refresh goes through resetAndLoad and restarts at page one,
 * while the list's DataLoader asks for the next page.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.adapter.RoomListAdapter;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.control.AutoLuckRoomActivity;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.control.RankingActivity;
import com.fenvovel.doudouyou.android.autonavi.control.ResetRoomInfoActivity;
import com.fenvovel.doudouyou.android.autonavi.control.ViewRoomInfoActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.model.RoomConstants;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JoinHandsBarView {
    /**
     * Set by attachActivity and null until then, so both background tasks check it before using
     * it.
     */
    AbstractCommonActivity activity;
    private PopupWindow popupWindow;
    private View tabHeaderView;
    private RoomListAdapter roomListAdapter;
    MyListView roomListView;
    private View rootView;
    private View loadMoreView;
    private View emptyFooterView;
    private LayoutInflater layoutInflater;
    /**
     * One-based number of the next page to request. While it is 1, the next reply replaces the
     * list instead of adding to it. It grows only when a non-empty page arrives.
     */
    private int pageIndex = 1;
    /**
     * Rows asked for per request, and also the threshold that decides whether a load-more footer
     * is added after a page.
     */
    private int pageSize = 24;
    // Bumped on every reset, so replies to requests sent before it are ignored.
    private int loadGeneration = 0;
    /**
     * Backing rows shared by reference with roomListAdapter, so changes to this list are what the
     * adapter shows.
     */
    private ArrayList<HashMap<String, Object>> roomItems = new ArrayList<HashMap<String, Object>>();

    /**
     * Each click is first forwarded to the activity's own onClick and then dispatched by view id.
     */
    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            activity.onClick(v);
            switch (v.getId()) {
            case R.id.female_ranking_btn:
            case R.id.male_ranking_btn:
            case R.id.richer_ranking_btn:
            case R.id.room_ranking_btn:
                // Each ranking button carries the ordinal tag set in initViews, and the tag is
                // parsed back through its string form. For example, the Integer tag 2 becomes "2"
                // and then 2.
                Object tagObj = v.getTag();
                if (tagObj != null) {
                    openRankingTab(Integer.parseInt(tagObj.toString()));
                }

                break;
            case R.id.more_btn:
                showPopup();
                break;
            case R.id.speedy_btn: {
                // The loading view shown here is hidden again in QuickRoomTask.onPostExecute,
                // unless the activity is finishing by then.
                activity.setLoadingView();
                new QuickRoomTask().execute();
                break;
            }
            }
        }

    };

    /**
     * Statuses are matched by ordinal against the int the user object reports, so the order of the
     * constants matters: NO_QUALIFICATION is 4 and NOT_APPLY is 5. Reordering them would change
     * which status each number means.
     */
    enum CreateRoomStatus {
        APPLYING, AGREE, REFUSE, DISABLED, NO_QUALIFICATION, NOT_APPLY
    }

    private void openRankingTab(int rankName) {
        Bundle extra = new Bundle();
        extra.putInt("key_rank_target_tab", rankName);
        AppInfoUtils.startActivity(activity, extra, RankingActivity.class);
    }
    /**
     * Runs on the UI thread with each accepted reply. On page 1 the list is cleared before the
     * reply is inspected, so an empty first page after a refresh also wipes the old rows. It
     * always ends by hiding the loading view and ending the list's refresh state.
     */
    private void onRoomsLoaded(Rooms rooms){
        if (pageIndex == 1) {
            roomItems.clear();
            roomListAdapter.setCurrentAllItem(0);
        }
        if (rooms == null || rooms.getRoom() == null
                || rooms.getRoom().size() == 0) {
            // An empty or null reply is handled differently by connection state. When online, the
            // footers are reset and the empty footer is shown only if no rows remain. When
            // offline, only a toast appears and the footers are left as they were.
            if (DouDouYouApp.getInstance().getCurrentConnectState()) {
                // Both footers are removed before one is re-added, so at most one of them stays
                // attached. Any exception from removal is printed and the method carries on.
                try {
                    roomListView.removeFooterView(loadMoreView);
                    roomListView.removeFooterView(emptyFooterView);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if (roomItems.size() == 0) {
                    // Added with isSelectable false, so the empty tip can't be selected as a list
                    // item.
                    roomListView.addFooterView(emptyFooterView, null, false);
                }
            } else {
                Toast.makeText(activity, R.string.network_tip_text,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            List<Room> roomList = rooms.getRoom();
            int totalCount = roomList.size();
            // Converts the reply's rooms into adapter rows and appends them, so page 2 adds to
            // page 1 instead of replacing it.
            RoomListUtil.addRooms2List(roomList, roomItems,
                    RoomListUtil.RoomType.JoinHandsBar);
            pageIndex++;
            // The adapter gets the new total row count here, after it was reset to 0 when page 1
            // began.
            roomListAdapter.setCurrentAllItem(roomItems.size());
            try{
                roomListView.removeFooterView(loadMoreView);
                roomListView.removeFooterView(emptyFooterView);
            }catch(Exception e){
                e.printStackTrace();
            }
            // a full page means more rooms may follow
            if (totalCount >= pageSize) {
                roomListView.addFooterView(loadMoreView);
            }
        }
        activity.hideLoadingView();
        roomListView.onRefreshComplete();
    }

    /**
     * Every popup click, including the cancel button that has no case of its own, ends by
     * dismissing the popup.
     */
    private OnClickListener popupClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            activity.onClick(v);
            switch (v.getId()) {
            case R.id.go_myface_txv:
                openRecentlyVisitRooms();
                break;
            case R.id.go_apply_txv:
                openRoomApply();
                break;
            case R.id.ontheway_room_num:
                openHostRooms();
                break;
            }
            dismissPopup();
        }
    };
    private OnClickListener roomClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.onClick(v);
            // The room view's tag holds an event id that openLuckCityEvent parses as a long, so a
            // non-numeric tag throws NumberFormatException there.
            Object obj = v.getTag();
            if (obj != null) {
                openLuckCityEvent(obj.toString());
            }
        }
    };

    private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            resetAndLoad();
        }
    };

    private void openLuckCityEvent(String eventId) {
        // This static field is set before the activity starts, so LuckCityActivity can read which
        // list opened it.
        LuckCityActivity.roomType = RoomListUtil.RoomType.JoinHandsBar;
        Bundle extras = new Bundle();
        extras.putLong("key_eventid",
                Long.parseLong(eventId));
        MainActivity.getInstance().startActivity(extras, LuckCityActivity.class);
    }

    /**
     * Builds the filter string from the user's stored location and starts a RoomTask for the
     * current pageIndex. The page number is captured as a string at call time, so a later change
     * to pageIndex does not alter a request already made.
     */
    private void loadRooms(boolean showProgress) {
        if (showProgress) {
            activity.setLoadingView();
        }
        String longitude = "";
        String latitude = "";
        Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
        String conditon = "";
        // The coordinates are turned into strings before MessageFormat sees them, so no locale
        // number grouping is applied. For example, longitude 116.4 and latitude 39.9 give
        // "…nearby==true;longitude==116.4;latitude==39.9;roomType==1".
        if (location != null && location.getCoordinate() != null) {
            longitude = String.valueOf(location.getCoordinate().getLongitude());
            latitude = String.valueOf(location.getCoordinate().getLatitude());

            conditon = MessageFormat
                    .format("&pageOrder=popular==desc&pageFilter=nearby==true;longitude=={0};latitude=={1};roomType==1",
                            longitude, latitude);
        } else {
            // Without a location the request is still sent, just without coordinates. The user is
            // then prompted through dialog 0 if GPS is off, or the GPS service is started if it is
            // on.
            conditon = "&pageOrder=popular==desc&pageFilter=nearby==true;roomType==1";
            if (!Utils.getGPSStatus()) {
                activity.showDialog(0);
            } else {
                DouDouYouApp.getInstance().startGpsService();
            }
        }
        new RoomTask().execute(String.valueOf(pageSize),
                String.valueOf(pageIndex), String.valueOf(conditon));
    }

    // Loads the next page while the load-more footer is attached.
    private class DataLoader implements IDataLoader {
        @Override
        public void loadMore() {
            // The guard counts every footer, so it passes whenever the load-more footer or the
            // empty footer is attached. The request is made without the loading view.
            if (roomListView != null
                    && roomListView.getFooterViewsCount() > 0) {
                loadRooms(false);
            }
        }
    }

    /**
     * Toggles only the progress spinner inside the load-more footer, not the footer itself. Hiding
     * it also ends the list's refresh state, and every accepted RoomTask reply calls it with
     * false.
     */
    final void setLoadMoreVisible(boolean isShown) {
        loadMoreView.findViewById(R.id.load_more_progress).setVisibility(
                isShown ? View.VISIBLE : View.GONE);
        if (!isShown) {
            if (roomListView != null) {
                roomListView.onRefreshComplete();
            }
        }
    }

    /**
     * Sets up the header, footers and adapter in order, then asks for page 1 with the loading view
     * shown. The footers are only inflated here; onRoomsLoaded decides which one to attach.
     */
    private void initViews() {
        tabHeaderView = layoutInflater.inflate(R.layout.fate_ranklist_tabs_atl,
                null);
        View femaleBtn = tabHeaderView.findViewById(R.id.female_ranking_btn);
        femaleBtn
                .setTag(RankingActivity.BottomTabKey.Female_Guest_Tab.ordinal());
        femaleBtn.setOnClickListener(tabClickListener);
        View maleBtn = tabHeaderView.findViewById(R.id.male_ranking_btn);
        maleBtn
                .setTag(RankingActivity.BottomTabKey.Male_Guest_Tab.ordinal());
        maleBtn.setOnClickListener(tabClickListener);
        View richerBtn = tabHeaderView.findViewById(R.id.richer_ranking_btn);
        richerBtn.setTag(RankingActivity.BottomTabKey.Richer_Tab.ordinal());
        richerBtn.setOnClickListener(tabClickListener);
        View roomBtn = tabHeaderView.findViewById(R.id.room_ranking_btn);
        roomBtn.setTag(RankingActivity.BottomTabKey.Hoster_Tab.ordinal());
        roomBtn.setOnClickListener(tabClickListener);
        tabHeaderView.findViewById(R.id.more_btn).setOnClickListener(
                tabClickListener);
        tabHeaderView.findViewById(R.id.speedy_btn).setOnClickListener(
                tabClickListener);

        loadMoreView = layoutInflater.inflate(R.layout.load_more, null);
        loadMoreView.setTag("load_more_tag");
        emptyFooterView = layoutInflater.inflate(R.layout.empty_footer_view_atl, null);
       
        ((TextView)emptyFooterView.findViewById(R.id.empty_tip) ).setText(R.string.no_rooms);
        
        roomListView = (MyListView) rootView.findViewById(R.id.listview);
        // Each list row shows two rooms: the keys ending in 0 fill the left half and those ending
        // in 1 the right half. Keys and view ids pair by position, so both arrays must keep the
        // same length (14) and order.
        roomListAdapter = new RoomListAdapter(activity, roomItems,
                R.layout.room_info, new String[] { "Key_Image0",
                        "Key_Hoster_Flag0",
                        "Key_Image_Shadow0",
                        "Key_Location0",
                        "Key_Name0",
                        "Key_Female_Count0",
                        "Key_Male_Count0",
                        "Key_Image1",
                        "Key_Image_Shadow1",
                        "Key_Hoster_Flag1",
                        "Key_Location1",
                        "Key_Name1",
                        "Key_Female_Count1",
                        "Key_Male_Count1" }, new int[] {
                        R.id.room_img_left, R.id.hoster_flag0,
                        R.id.room_img_shadow_left, R.id.place_img0,
                        R.id.room_name0, R.id.female_count0, R.id.male_count0,
                        R.id.room_img_right, R.id.room_img_shadow_right,
                        R.id.hoster_flag1, R.id.place_img1, R.id.room_name1,
                        R.id.female_count1, R.id.male_count1 }, roomListView);
        // The header is added before the adapter is set, and the refresh listener and data loader
        // are wired before the first load begins.
        roomListView.addHeaderView(tabHeaderView);
        roomListView.setAdapter(roomListAdapter);
        roomListView.setonRefreshListener(refreshListener);
        roomListView.setDataLoader(new DataLoader());
        roomListAdapter.setClickListener(roomClickListener);
        roomListAdapter.setIsNeedLoad(true);
        roomListAdapter.setImageProperty(true, false, false);

        loadRooms(true);
    }

    final void openRecentlyVisitRooms() {
        Bundle bundle = new Bundle();
        // The target screen reads the list type from the "type" extra as an ordinal.
        bundle.putInt("type",
                RoomConstants.RequestType.RECENTLY_VISIT_TYPE.ordinal());
        MainActivity.getInstance().startActivity(bundle, AutoLuckRoomActivity.class);
    }

    /**
     * Picks the screen by the user's apply status. NO_QUALIFICATION opens a web page at the web
     * domain plus "/wap/createRoom/feedback?session=" and the session token. NOT_APPLY opens
     * ResetRoomInfoActivity with no extras. Any other value, including APPLYING, AGREE, REFUSE and
     * DISABLED, opens the room info screen for the user's id.
     */
    final void openRoomApply() {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        User user = profile.getUser();
        if (user.getRoomApplyStatus() == CreateRoomStatus.NO_QUALIFICATION
                .ordinal()) {
            StringBuilder url = new StringBuilder(DouDouYouApp.getInstance().getSystemSettings()
                    .getWebDomain());
            url.append("/wap/createRoom/feedback").append("?session=")
                    .append(profile.getSessionToken());
            Utils.showWebView(activity, null, url.toString(), 0);
        } else if (user.getRoomApplyStatus() == CreateRoomStatus.NOT_APPLY
                .ordinal()) {
            MainActivity.getInstance().startActivity(null, ResetRoomInfoActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("key_userid", user.getId());
            MainActivity.getInstance().startActivity(bundle, ViewRoomInfoActivity.class);
        }
    }

    
    /**
     * Asks the server for one recommended round and opens it directly. The request is skipped if
     * the activity is already finishing, and a null result shows the no-rooms toast instead.
     */
    private class QuickRoomTask extends AsyncTask<String, Void, LoveCityRound> {
        @Override
        protected LoveCityRound doInBackground(String... param) {
            LoveCityRound loveCityRound = null;
            if (activity != null && !activity.isFinishing()) {
                LoveFateDao loveDao = new LoveFateDao();
                loveCityRound = loveDao.getRecommendRound(DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
            }
            return loveCityRound;
        }

        @Override
        protected void onPostExecute(LoveCityRound loveCityRound) {
            if (activity != null && !activity.isFinishing()) {
                activity.hideLoadingView();
                if (loveCityRound != null) {
                    // The round is stored in the app's temp data before the activity starts, so it
                    // is already there for LuckCityActivity to read.
                    DouDouYouApp.getInstance().setTempData(loveCityRound);
                    Intent intent = new Intent(
                            activity,
                            LuckCityActivity.class);
                    activity.startActivity(intent);
                } else {
                    Utils.showToast(activity, R.string.no_rooms,
                            Toast.LENGTH_SHORT, -1);
                }
            }
        }
    }
    /**
     * Parameters arrive in the order pageSize, pageIndex, filter, all as strings, and are parsed
     * back to ints here.
     */
    private class RoomTask extends AsyncTask<String, Void, Rooms> {
        /**
         * Captured when loadRooms constructs the task on the UI thread, so it records the
         * generation the request belongs to.
         */
        private final int generation = loadGeneration;

        @Override
        protected Rooms doInBackground(String... param) {
            Rooms rooms = null;
            if (activity != null && !activity.isFinishing()) {
                String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
                int roomSize = Integer.parseInt(param[0]);
                int pageIndex = Integer.parseInt(param[1]);
                LoveFateDao loveDao = new LoveFateDao();
                rooms = loveDao.getRooms(roomSize, pageIndex, param[2], session);

            }
            return rooms;
        }

        @Override
        protected void onPostExecute(Rooms rooms) {
            // Replies to requests sent before the last reset belong to the old list.
            if (generation != loadGeneration) {
                return;
            }
            if (activity != null && !activity.isFinishing()) {
                // The spinner is hidden for every accepted reply, even one that is then discarded
                // as empty.
                setLoadMoreVisible(false);
                // When the activity has stopped updates, the reply is treated as empty. On page 1
                // the list is still cleared and the empty-state rules apply.
                if (activity.bStopUpdate) {
                    rooms = null;
                }
                onRoomsLoaded(rooms);
            }
        }
    }
    /**
     * Returns null until attachActivity has inflated the root layout.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Must be called once before any other public method, because it creates the inflater, the
     * root view and the list that the rest of the class uses.
     */
    public void attachActivity(AbstractCommonActivity activity) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        rootView = layoutInflater.inflate(R.layout.join_hands_bar_atl, null);
        initViews();
    }

    /**
     * Inflates a fresh full-screen popup on each call and centres it over the root view. The apply
     * label reads as "apply" for NO_QUALIFICATION and NOT_APPLY and as "check status" otherwise.
     * The host rooms row is visible only when isHost is 1.
     */
    public void showPopup() {
        User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
        View popupView = layoutInflater.inflate(R.layout.popupwindow_atl, null);
        View cancelBtn = popupView.findViewById(R.id.go_cancle);
        cancelBtn.setOnClickListener(popupClickListener);
        View visitedRoomTxv = popupView.findViewById(R.id.go_myface_txv);
        visitedRoomTxv.setOnClickListener(popupClickListener);
        TextView applyRoomTxv = (TextView) popupView
                .findViewById(R.id.go_apply_txv);
        int flag = user.getRoomApplyStatus();
        if (flag == CreateRoomStatus.NO_QUALIFICATION.ordinal()
                || flag == CreateRoomStatus.NOT_APPLY.ordinal()) {
            applyRoomTxv.setText(R.string.popup_applyroom_text);
        } else {
            applyRoomTxv.setText(R.string.popup_applystatus_check);
        }
        applyRoomTxv.setOnClickListener(popupClickListener);
        TextView ontheRoomTxv = (TextView) popupView
                .findViewById(R.id.ontheway_room_tag);
        TextView ontheRoomNum = (TextView) popupView
                .findViewById(R.id.ontheway_room_num);
        if (user.getIsHost() == 1) {
            ontheRoomTxv.setVisibility(View.VISIBLE);
            ontheRoomNum.setVisibility(View.VISIBLE);
        } else {
            ontheRoomTxv.setVisibility(View.GONE);
            ontheRoomNum.setVisibility(View.GONE);
        }
        ontheRoomNum.setOnClickListener(popupClickListener);
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        popupWindow.update();
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Safe to call repeatedly or with no popup open, and it always clears the reference.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Turns the adapter's load flag back on and passes -1 as its item count. Both calls are
     * skipped if attachActivity never ran.
     */
    public void onResume(){
        if (roomListAdapter != null) {
            roomListAdapter.setIsNeedLoad(true);
            roomListAdapter.setCurrentAllItem(-1);
        }
    }
    /**
     * Turns the adapter's load flag off and calls its clearListMap, but leaves roomItems
     * untouched.
     */
    public void onPause(){
        if (roomListAdapter != null) {
            roomListAdapter.setIsNeedLoad(false);
            roomListAdapter.clearListMap();
        }
    }
    public void openHostRooms(){
        Bundle extra = new Bundle();
        extra.putInt("type",
                RoomConstants.RequestType.Host_Type.ordinal());
        MainActivity.getInstance().startActivity(extra, AutoLuckRoomActivity.class);
    }
    /**
     * The generation is bumped before the request so that any RoomTask still in flight is ignored.
     * Resetting pageIndex to 1 makes the new reply replace the list, and no loading view is shown.
     */
    public void resetAndLoad(){
        loadGeneration++;
        pageIndex = 1;
        loadRooms(false);
    }
}
