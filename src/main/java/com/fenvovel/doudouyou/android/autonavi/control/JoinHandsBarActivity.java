/*
 * Shows a paged list of nearby rooms of room type 1, ordered by popularity, with a header that
 * opens a room menu or a random-room lookup. loadRooms builds the filter from the user's
 * coordinates and starts a RoomTask for the current page and pageSize. The task's result comes
 * back through onRoomsLoaded to showRooms, which appends rows to roomData, advances page and picks
 * which footer the list shows. Pull-to-refresh resets page to 1 through reloadFromFirstPage, and
 * the list's DataLoader asks for the next page only while a footer is attached.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.adapter.RoomListAdapter;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.model.RoomConstants;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近房间列表，支持下拉刷新和分页加载，有QuickRoom和创建房间菜单
 */
public class JoinHandsBarActivity extends AbstractCommonActivity {
    MyListView roomListView;

    /**
     * Built over roomData itself; setCurrentAllItem sets how many of its rows are shown.
     */
    private RoomListAdapter roomAdapter;

    /**
     * Holds the menu opened by showCreateRoomMenu; null again after dismissPopup.
     */
    private PopupWindow popupWindow;

    /**
     * Stays true until the first onResume ends, so that resume skips the adapter refresh.
     */
    private boolean firstResume = true;

    /**
     * One-based number of the next page to request; it advances only when a non-empty page is
     * shown and returns to 1 in reloadFromFirstPage.
     */
    private int page = 1;

    /**
     * Rooms asked for per request; a page returning at least this many is taken to mean more may
     * follow.
     */
    private int pageSize = 24;

    /**
     * Increased by reloadFromFirstPage. A RoomTask started before the latest reload drops its result.
     */
    private int loadGeneration = 0;

    /**
     * Formatted rows appended by RoomListUtil.addRooms2List, in display order across all loaded
     * pages.
     */
    private ArrayList<HashMap<String, Object>> roomData = new ArrayList<HashMap<String, Object>>();

    private LayoutInflater inflater;

    /**
     * While attached as a footer it lets DataLoader load more; its progress bar is also toggled by
     * setLoadingVisible.
     */
    private View loadMoreView;

    /**
     * Placeholder footer shown only when the connection is up and the whole list is empty.
     */
    private View emptyFooterView;

    private View headerView;

    private View.OnClickListener popupClickListener = new PopupClickListener();

    private View.OnClickListener roomClickListener = new RoomClickListener();

    private MyListView.OnRefreshListener refreshListener = new RoomListRefreshListener();

    /**
     * ****************解析并显示房间数据 ************************
     */
    void showRooms(final Rooms rooms) {

        // A first-page result replaces the list, so rows from before a refresh are cleared and the
        // count set to 0 even if this page turns out empty.
        if (page == 1) {
            //如果是第一页，显示之前清空数据
            roomData.clear();
            roomAdapter.setCurrentAllItem(0);
        }

        // A null result covers a failed request, a task that found the activity finishing, and a
        // result dropped through bStopUpdate; page stays the same, so the next load asks for that
        // page again.
        if (rooms == null || rooms.getRoom() == null || rooms.getRoom().size() == 0) {
            // 没有加载到数据：网络正常时，如果列表为空就展示空数据placeholder，否则提示连接异常
            if (DouDouYouApp.getInstance().getCurrentConnectState()) {
                // Both footers come off before deciding which to show; any exception while
                // removing is printed and ignored, so the decision below still runs.
                try {
                    roomListView.removeFooterView(loadMoreView);
                    roomListView.removeFooterView(emptyFooterView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a wholly empty list gets the placeholder; an empty later page just leaves
                // no load-more footer.
                if (roomData.size() == 0) {
                    roomListView.addFooterView(emptyFooterView, null, false);
                }
            } else {
                // Offline, the footers are left as they were, so an attached load-more footer
                // still lets a later scroll retry the same page.
                Toast toast = Toast.makeText(this, R.string.server_conect_exception, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            // 分页请求成功数据并且解析不为空
            List<Room> list = rooms.getRoom();
            // Counted before formatting, since this is what gets compared with pageSize below.
            int currentRoomSize = list.size();

            // 格式化每个房间的数据
            RoomListUtil.addRooms2List(list, roomData, RoomListUtil.RoomType.JoinHandsBar);

            // 当数据加载成功后，才对page自增
            page++;
            // The count is the number of formatted rows in roomData, not the number of rooms
            // received.
            roomAdapter.setCurrentAllItem(roomData.size());
            try {
                roomListView.removeFooterView(loadMoreView);
                roomListView.removeFooterView(emptyFooterView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 加载到的条数不小于分页总数时，才能继续加载
            if (currentRoomSize >= pageSize) {
                roomListView.addFooterView(loadMoreView);
            }
        }
        // Both the full-screen loading view and the pull-to-refresh state end here on every path.
        hideLoadingView();
        roomListView.onRefreshComplete();
    }

    /**
     * ****************请求网络数据************************
     */
    void loadRooms(boolean isShowProgress) {
        // Only initViews passes true; refresh and load-more rely on the list's own indicators.
        if (isShowProgress) {
            setLoadingView();
        }

        User mainUser = DouDouYouApp.getInstance().getCurrentProfile().getUser();
        Location location = mainUser.getLocation();
        // Filter without coordinates, kept when the location is unknown; the request is still sent
        // with it.
        String options = "&pageOrder=popular==desc&pageFilter=nearby==true;roomType==1";
        // Without coordinates, the user gets dialog 0 if GPS is off, or the GPS service is started
        // if it is on; this request still goes out without coordinates.
        if (location == null || location.getCoordinate() == null) {
            if (!Utils.getGPSStatus()) {
                showDialog(0);
            } else {
                DouDouYouApp.getInstance().startGpsService();
            }
        } else {

            // The doubles are passed as strings so MessageFormat inserts them as they are instead
            // of formatting them as locale numbers with grouping separators.
            options = MessageFormat.format(
                    "&pageOrder=popular==desc&pageFilter=nearby==true;longitude=={0};latitude=={1};roomType==1",
                    String.valueOf(location.getCoordinate().getLongitude()),
                    String.valueOf(location.getCoordinate().getLatitude()));
        }
        // The task captures loadGeneration when constructed here, so a reload must increase it
        // before this call; the three string arguments are parsed back in doInBackground.
        RoomTask rt = new RoomTask();
        rt.execute(String.valueOf(pageSize), String.valueOf(page), String.valueOf(options));
    }

    /**
     * ****************进入事件房间************************
     */
    void openEventRoom(String eventId) {
        // Static field on LuckCityActivity, set before it is started.
        LuckCityActivity.roomType = RoomListUtil.RoomType.JoinHandsBar;
        Bundle bundle = new Bundle();
        // The id must be decimal text for a long, or Long.parseLong throws NumberFormatException.
        bundle.putLong("key_eventid", Long.parseLong(eventId));
        MainActivity.getInstance().startActivity(bundle, LuckCityActivity.class);
    }

    /**
     * 加载等待框，只对本页面适用
     *
     * @param visible 是否显示
     */
    void setLoadingVisible(boolean visible) {
        // The bar lives in loadMoreView, so this works whether or not that footer is attached.
        View progressBar = loadMoreView.findViewById(R.id.pullup_progbar);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Hiding also ends the list's pull-to-refresh state.
        if (!visible) {
            if (roomListView != null) {
                roomListView.onRefreshComplete();
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.channel_list_header, null);
        // Both header buttons are routed to this activity's onClick.
        headerView.findViewById(R.id.btn_quickroom).setOnClickListener(this);
        headerView.findViewById(R.id.btn_createrroom).setOnClickListener(this);

        loadMoreView = inflater.inflate(R.layout.autoload_footer, null);
        loadMoreView.setTag("load_more_tag");

        // Parallel to roomListViewids: the value under key i of a row is bound to view id i, so
        // both arrays must keep the same length and order; each row has two slot sets, suffixes 0
        // and 1.
        String[] roomListItemKeys = {
                "Key_Image0",           // 0
                "Key_Hoster_Flag0",
                "Key_Image_Shadow0",
                "Key_Location0",
                "Key_Name0",
                "Key_Female_Count0",
                "Key_Male_Count0",    // 6
                "Key_Image1",            // 7
                "Key_Image_Shadow1",
                "Key_Hoster_Flag1",
                "Key_Location1",        // 10
                "Key_Name1",
                "Key_Female_Count1",
                "Key_Male_Count1",
        };

        int[] roomListViewids = {
                R.id.room_image0,           // 0
                R.id.room_hoster_flag0,
                R.id.room_image_shadow0,
                R.id.user_location0,
                R.id.room_name0,
                R.id.female_count0,
                R.id.male_count0,           // 6
                R.id.room_image1,           // 7
                R.id.room_image_shadow1,
                R.id.room_hoster_flag1,
                R.id.user_location1,         // 10
                R.id.room_name1,
                R.id.female_count1,
                R.id.male_count1
        };
        emptyFooterView = inflater.inflate(R.layout.emtpy_common_layout, null);
        TextView messageText = (TextView) emptyFooterView.findViewById(R.id.empty_text);
        messageText.setText(R.string.lucky_event_empty_message);

        // initViews runs after initCustomerTitleView in onCreate, which is given the layout
        // holding this list.
        roomListView = (MyListView) findViewById(R.id.channel_listview);

        // The adapter works on roomData itself, so later changes to that list appear after
        // setCurrentAllItem.
        roomAdapter = new RoomListAdapter(this, roomData, R.layout.roomlist_item, roomListItemKeys, roomListViewids,
                roomListView);

        // Headers are added before setAdapter, which older ListView versions require.
        roomListView.addHeaderView(headerView);
        roomListView.setAdapter(roomAdapter);
        roomListView.setonRefreshListener(refreshListener);
        roomListView.setDataLoader(new DataLoader());
        roomAdapter.setClickListener(roomClickListener);
        roomAdapter.setIsNeedLoad(true);
        roomAdapter.setImageProperty(true, false, false);
        // First load, for page 1, with the full-screen loading view.
        loadRooms(true);
    }

    final void openRecentlyVisited() {
        Bundle bundle = new Bundle();
        // The request type travels as its enum ordinal.
        bundle.putInt("type", RoomConstants.RequestType.RECENTLY_VISIT_TYPE.ordinal());
        MainActivity.getInstance().startActivity(bundle, AutoLuckRoomActivity.class);
    }

    /**
     * Branches on roomApplyStatus: NO_QUALIFICATION opens a web feedback page with the session
     * token in its query, NOT_APPLY opens ResetRoomInfoActivity, and every other status opens
     * ViewRoomInfoActivity for this user's id.
     */
    final void openCreateRoomEntry() {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        User user = profile.getUser();
        // 没有资格申请大厅
        if (user.getRoomApplyStatus() == CreateRoomStatus.NO_QUALIFICATION.ordinal()) {
            StringBuilder url = new StringBuilder(DouDouYouApp.getInstance().getSystemSettings().getWebDomain());
            url.append("/wap/createRoom/feedback").append("?session=").append(profile.getSessionToken());
            Utils.showWebView(this, null, url.toString(), 0);
        } else if (user.getRoomApplyStatus() == CreateRoomStatus.NOT_APPLY.ordinal()) {
            MainActivity.getInstance().startActivity(null, ResetRoomInfoActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("key_userid", user.getId());
            MainActivity.getInstance().startActivity(bundle, ViewRoomInfoActivity.class);
        }
    }

    @Override
    public void clearResource() {
        if (roomAdapter != null) {
            roomAdapter.setIsNeedLoad(false);
            roomAdapter.clearListMap();
        }
    }

    public void onClick(View v) {
        // The base handler runs first on every click, including those forwarded from
        // RoomClickListener and PopupClickListener.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.titlebtn_left:
                finish();
                break;

            // The quickroom button opens the menu; the createrroom button below starts the random
            // lookup.
            case R.id.btn_quickroom:
                showCreateRoomMenu();
                break;

            // 到处乱转（lucky流程）
            case R.id.btn_createrroom:
                // 请求网络数据去随机查找房间
                setLoadingView();
                // onQuickRoomResult hides the loading view started just above.
                new QuickRoomTask().execute();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);

        // Called before initViews, which looks up views in the layout given here.
        initCustomerTitleView(R.layout.join_handsbar, R.string.joinhands, TitleBtnEnum.Show_left, R.drawable.title_botton_back, -1);
        initViews();
    }

    protected void onDestroy() {
        if (roomAdapter != null) {
            // Adapter memory is freed and the activity unregistered before super.onDestroy.
            roomAdapter.clearMemory();
        }
        DouDouYouApp.getInstance().removeCurrentActivity(JoinHandsBarActivity.class.getSimpleName());
        super.onDestroy();
        System.gc();
    }

    protected void onResume() {
        super.onResume();

        // Registered under its simple class name on every resume; onDestroy removes the same key.
        DouDouYouApp.getInstance().registerCurrentActivity(JoinHandsBarActivity.class.getSimpleName(), this);

        // The first resume follows onCreate, which has already started loading. Later resumes
        // re-enable images paused in onStop or clearResource and call setCurrentAllItem(-1).
        if (!firstResume) {
            if (roomAdapter != null) {
                roomAdapter.setIsNeedLoad(true);
                roomAdapter.setCurrentAllItem(-1);
            }
        }
        firstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (roomAdapter != null) {
            // The map cleared here is refilled on the next resume through setIsNeedLoad and
            // setCurrentAllItem(-1).
            roomAdapter.clearListMap();
        }
    }

    public void showCreateRoomMenu() {
        User mainUser = DouDouYouApp.getInstance().getCurrentProfile().getUser();
        // ----------用户创建房间控件menu start-----------
        View view = inflater.inflate(R.layout.create_room_options_menu, null);
        view.findViewById(R.id.recently_visisted_layout).setOnClickListener(popupClickListener); // 最近访问
        view.findViewById(R.id.createroom_layout).setOnClickListener(popupClickListener);
        TextView createRoom = (TextView) view.findViewById(R.id.createroom_text);
        int status = mainUser.getRoomApplyStatus();
        // The two not-yet-approved statuses show the apply label; all others show manage room.
        if (status == CreateRoomStatus.NO_QUALIFICATION.ordinal()
                || status == CreateRoomStatus.NOT_APPLY.ordinal()) {
            createRoom.setText(R.string.helper_menu_apply);
        } else {
            createRoom.setText(R.string.manage_room);
        }
        createRoom.setOnClickListener(popupClickListener);

        // 是否是主人,只有主人才能管理房间
        TextView title2 = (TextView) view.findViewById(R.id.roommanageTitle);
        TextView title3 = (TextView) view.findViewById(R.id.roommanage_text);
        // The manage entries are visible only when getIsHost returns 1.
        if (mainUser.getIsHost() == 1) {
            title2.setVisibility(View.VISIBLE);
            title3.setVisibility(View.VISIBLE);
        } else {
            title2.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
        }
        title3.setOnClickListener(popupClickListener); // 管理房间

        // Full-screen popup centred over the list; popupWindow now points to this one.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.update();
        popupWindow.showAtLocation(roomListView, Gravity.CENTER, 0, 0);
    }

    public void dismissPopup() {
        // Safe to call without a popup; the reference is cleared either way.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public void openHostRoom() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", RoomConstants.RequestType.Host_Type.ordinal());
        MainActivity.getInstance().startActivity(bundle, AutoLuckRoomActivity.class);
    }

    /**
     * A load-more for page 3 running under generation 0 and a pull-to-refresh then make generation
     * 1 and page 1, so when the page 3 result arrives it is dropped and not appended after the
     * fresh first page.
     */
    public void reloadFromFirstPage() {
        page = 1;
        loadGeneration++;
        loadRooms(false);
    }

    private class DataLoader implements IDataLoader {
        @Override
        public void loadMore() {
            // Loads only while the list reports a footer; showRooms decides which footer, if any,
            // stays attached.
            if (roomListView != null && roomListView.getFooterViewsCount() > 0) {
                loadRooms(false);
            }
        }
    }

    private class QuickRoomTask extends AsyncTask<String, Void, LoveCityRound> {
        @Override
        protected LoveCityRound doInBackground(String... params) {
            // Skips the request once the activity is finishing; the null result is then ignored in
            // onQuickRoomResult.
            if (isFinishing()) {
                return null;
            }
            return new LoveFateDao().getRecommendRound(DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
        }

        @Override
        public void onPostExecute(LoveCityRound result) {
            onQuickRoomResult(result);
        }

        /**
         * A round is stored as the app's temp data before LuckCityActivity starts; a null result
         * shows the empty-event toast.
         */
        public void onQuickRoomResult(LoveCityRound cityRound) {
            // Once the activity is finishing nothing is touched, hideLoadingView included.
            if (isFinishing()) {
                return;
            }
            hideLoadingView();
            if (cityRound != null) {
                DouDouYouApp.getInstance().setTempData(cityRound);
                Intent intent = new Intent(JoinHandsBarActivity.this, LuckCityActivity.class);
                startActivity(intent);
            } else {
                Utils.showToast(JoinHandsBarActivity.this, R.string.lucky_event_empty_message, Toast.LENGTH_SHORT, -1);
            }
        }
    }

    private class RoomTask extends AsyncTask<String, Void, Rooms> {
        /**
         * Read on the UI thread when loadRooms constructs the task, not when it runs.
         */
        private final int generation = loadGeneration;

        @Override
        protected Rooms doInBackground(String... params) {
            if (isFinishing()) {
                return null;
            }
            String sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
            // Arguments arrive in the order loadRooms passes them: pageSize, page, filter options.
            Rooms roomProvinceData = new LoveFateDao().getRooms(Integer.parseInt(params[0]),
                Integer.parseInt(params[1]), params[2], sessionToken);
            return roomProvinceData;
        }

        @Override
        public void onPostExecute(Rooms result) {
            onRoomsLoaded(result);
        }

        public void onRoomsLoaded(Rooms rooms) {
            // A finishing activity or a task from before the latest reload leaves the list
            // untouched.
            if (isFinishing() || generation != loadGeneration) {
                return;
            }
            // Ends the load-more bar and refresh state before the result is applied.
            setLoadingVisible(false);
            // When bStopUpdate is set, the result is dropped and handled like an
            // empty page, so page does not advance.
            if (bStopUpdate) {
                rooms = null;
            }
            showRooms(rooms);
        }
    }

    private class RoomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // After the shared handler runs, the view tag holds the event id text that
            // openEventRoom parses; an untagged view opens nothing.
            JoinHandsBarActivity.this.onClick(v);
            Object toOpenRoomId = v.getTag();

            if (toOpenRoomId != null) {
                openEventRoom(toOpenRoomId.toString());
            }
        }
    }

    private class RoomListRefreshListener implements MyListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            reloadFromFirstPage();
        }
    }

    private class PopupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            JoinHandsBarActivity.this.onClick(v);
            // The popup is dismissed after any click forwarded here, including views not in this
            // switch.
            switch (v.getId()) {
                case R.id.recently_visisted_layout:
                    openRecentlyVisited();
                    break;
                case R.id.createroom_text:
                    openCreateRoomEntry();
                    break;
                case R.id.roommanage_text:
                    openHostRoom();
                    break;
                default:
                    break;
            }
            dismissPopup();
        }
    }

    /**
     * Compared by ordinal with getRoomApplyStatus, so order defines meaning: APPLYING is 0 and
     * NOT_APPLY is 5; reordering these changes which screen and label a user gets.
     */
    enum CreateRoomStatus {
        APPLYING,        // 正在申请中
        AGREE,           // 已经同意
        REFUSE,          // 被拒绝
        DISABLED,        // 房间被禁用
        NO_QUALIFICATION,// 申请者没有资格
        NOT_APPLY;       // 房间没有申请
    }
}
