/*
 * Hosts two switchable tabs, a room tab backed by LuckView and a find tab backed by FindView, in
 * one RelativeLayout container below a custom title whose right button opens room search. onCreate
 * registers with the directory manager and builds the tabs. onResume refreshes only when that
 * manager is missing or its current section is DreLove. onRefresh selects the room tab on its
 * first call and afterwards refreshes the luck view. Tab tags hold ViewType ordinals, and
 * currentType records the one shown so selectTab ignores a repeat click. onStop clears the luck
 * view's resources, onRefresh reloads them, and push messages update the find badge or schedule a
 * refresh.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.DrectoryViewMgr.EnumDre;
import com.fenvovel.doudouyou.android.autonavi.control.view.FindView;
import com.fenvovel.doudouyou.android.autonavi.control.view.LuckView;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class AutoLuckActivity extends AbstractCommonActivity {

    /**
     * Only the Room_Type and FIND_TYPE ordinals are stored as tab tags and handled by selectTab.
     */
    enum ViewType {
        On_Stage_Guest_Type,// 在豆台嘉宾
        Follow_Type,// 想豆
        On_Stage_Hoster_type, Room_Type,// 房间
        FIND_TYPE//寻豆
    };

    public static boolean luckShowing = false;

    private RelativeLayout container;
    private TextView titleView;
    private View tabBar;
    private LuckView luckView;
    private boolean firstLaunch = true;
    private Handler handler;

    /**
     * Starts at -1, which matches no ordinal, so the first selectTab call always builds a view.
     */
    private int currentType = -1;
    private FindView findView;

    @SuppressWarnings("deprecation")
    private void addTab(int layoutId, ViewType viewType, int textResId) {
        // tab button
        RelativeLayout tabBtn = (RelativeLayout) this.tabBar.findViewById(layoutId);

        tabBtn.setTag(viewType.ordinal());
        tabBtn.setVisibility(View.VISIBLE);
        tabBtn.setOnClickListener(this);

        // text view
        if (tabBtn.getChildCount() > 0) {
            TextView textView = (TextView) tabBtn.getChildAt(0);
            textView.setText(textResId);
            // 设置文本大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        }
    }

    @SuppressWarnings("deprecation")
    private void selectTab(int tabType) {
        TextView tabOnStage = (TextView) this.tabBar.findViewById(R.id.room_tab_onstage);
        TextView tabLuck = (TextView) this.tabBar.findViewById(R.id.room_tab_luck);
        TextView tabFind = (TextView) this.tabBar.findViewById(R.id.room_tab_find);
        // ARGB colours for the active tab label and for the inactive ones.
        int selectedColor = 0xFFD83A4A;
        int unSelectedColor = 0xFF959595;
        // Selecting the tab already shown does nothing, so repeated clicks do not rebuild the
        // view.
        if (currentType != tabType) {
            this.clearContainer();
            if (tabType == ViewType.Room_Type.ordinal()) {
                this.titleView.setText(R.string.menu_room);
                this.refreshTitleBar();

                tabOnStage.setTextColor(selectedColor);
                tabLuck.setTextColor(unSelectedColor);
                tabFind.setTextColor(unSelectedColor);

                tabOnStage.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.selected_onstage_tab, 0, 0);
                tabLuck.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.selected_luck_tab, 0, 0);
                tabFind.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.unselected_find_tab, 0, 0);
                this.showLuckView();
            } else if (tabType == ViewType.FIND_TYPE.ordinal()) {
                this.titleView.setText(R.string.view_titile_find_tab);
                this.refreshTitleBar();

                tabOnStage.setTextColor(unSelectedColor);
                tabLuck.setTextColor(unSelectedColor);
                tabFind.setTextColor(selectedColor);

                tabOnStage.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.unselected_onstage_tab, 0, 0);
                tabLuck.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.selected_luck_tab, 0, 0);
                tabFind.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.selected_find_tab, 0, 0);
                this.showFindView();
            }
        }
    }

    /**
     * Shows the title's search button; onClick answers it with the room search.
     */
    private void refreshTitleBar() {
        View searchBtn = this.findViewById(R.id.title_right_btn1);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(this);
    }

    private void initViews() {
        this.container = (RelativeLayout) this.findViewById(R.id.room_container);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.initTabs();
    }

    @SuppressWarnings("deprecation")
    private void initTabs() {
        // 10 dp of vertical padding, converted to pixels for setPadding.
        int padding = Utils.dip2px(10);
        this.tabBar = this.findViewById(R.id.room_tabs);
        this.tabBar.setPadding(0, padding, 0, padding);
        this.tabBar.setBackgroundColor(Color.WHITE);

        // Only tab1 (room) and tab5 (find) are added, so this separator is hidden.
        this.tabBar.findViewById(R.id.room_separator_2).setVisibility(View.GONE);
        this.addTab(R.id.tab1, ViewType.Room_Type, R.string.menu_room);
        this.addTab(R.id.tab5, ViewType.FIND_TYPE, R.string.view_titile_find_tab);
    }

    private void clearContainer() {
        // Also hides the container; the show methods make it visible again after adding their
        // view.
        if (this.container != null && this.container.getChildCount() > 0) {
            this.container.removeAllViews();
            this.container.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    private void showLuckView() {

        // Set before any view work, so selectTab and onRefresh see the room tab as current.
        this.currentType = ViewType.Room_Type.ordinal();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        // The luck view is created and initialised only once. Later showings refresh and restart
        // the existing instance.
        if (this.luckView == null) {
            this.luckView = new LuckView();
            this.luckView.onCreate(this);
        } else {
            this.luckView.updateViewData();
            this.luckView.reloadResource();
        }

        if (this.container.getChildCount() > 0) {
            // The same luckView instance's view is added again on every showing. Removing children
            // first detaches it, because Android rejects adding a view that still has a parent.
            this.container.removeAllViews();
        }

        this.container.addView(this.luckView.getView(), params);
        this.container.setVisibility(View.VISIBLE);

    }

    @SuppressWarnings("deprecation")
    private void showFindView() {
        this.currentType = ViewType.FIND_TYPE.ordinal();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        // FindView is created once and then reused; unlike the luck view, it is not refreshed on
        // later showings.
        if (this.findView == null) {
            this.findView = new FindView();
            this.findView.onCreate(this);
        }

        if (this.luckView != null) {
            // Leaving the room tab clears the luck view's resources; showLuckView reloads them
            // when the room tab comes back.
            this.luckView.clearResource(false);
        }

        if (this.container.getChildCount() > 0) {
            this.container.removeAllViews();
        }

        this.container.addView(this.findView.getView(), params);
        this.container.setVisibility(View.VISIBLE);
    }

    private void refreshBadge() {
        // finddouers tips
        this.tabBar.findViewById(R.id.tab_find_douer_flag)
                .setVisibility(
                        MainActivity.getInstance().getFindCount() > 0 ? View.VISIBLE : View.GONE);
        if (findView != null) {
            findView.getView().invalidate();
        }
    }

    // ----------------------------------------------------------
    // message
    // ----------------------------------------------------------
    @Override
    public void syncPushFresh(int what, int arg1, ChatMessage msg) {
        super.syncPushFresh(what, arg1, msg);
        // Message 18 refreshes the moments flag and the find badge. Message 6 with arg1 12
        // schedules onRefresh and a user-info update 200 ms later.
        if (what == 18) {
            MainActivity.getInstance().updateNewMomentsFlag();
            this.refreshBadge();
        } else if (what == 6) {
            if (arg1 == 12) {
                // The handler is created lazily and tied to the looper of the thread that first
                // reaches this line.
                if (this.handler == null) {
                    this.handler = new Handler();
                }
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AutoLuckActivity.this.onRefresh();
                        MainActivity.getInstance().getDirectoryViewMgr().updateUserInfo(true);
                    }
                }, 200L);
            }
        }
    }

    public void setLuckEnabled(boolean enabled) {
        // Requires the room tab to have been shown once, since luckView is created only in
        // showLuckView.
        this.luckView.getView().setEnabled(enabled);
    }

    // ----------------------------------------------------------
    // life cycle
    // ----------------------------------------------------------
    @Override
    public void onRefresh() {
        super.onRefresh();
        DouDouYouApp.getInstance().registerCurrentActivity(AutoLuckActivity.class.getSimpleName(), this);
        // The first call builds the room tab. Later calls refresh and restart the existing luck
        // view while the room tab is shown, pairing with the stop in onStop.
        if (this.firstLaunch) {
            this.selectTab(ViewType.Room_Type.ordinal());
        } else if (this.luckView != null && this.currentType == ViewType.Room_Type.ordinal()) {
            this.luckView.updateViewData();
            this.luckView.reloadResource();
        }
        // Cleared after the first call so later refreshes take the reload path.
        this.firstLaunch = false;

        this.refreshBadge();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        bStopUpdate = false;
        switch (v.getId()) {
            case R.id.tab1:
            case R.id.tab5: {
                // The tag holds the ViewType ordinal set in addTab; it is parsed through toString.
                Object tabType = v.getTag();
                if (tabType != null) {
                    this.selectTab(Integer.parseInt(tabType.toString()));
                }
                break;
            }
            case R.id.tab_go_to_me_btn:
                MainActivity.getInstance().getDirectoryViewMgr().goToMe();
                break;
            case R.id.btn_left:
                MainActivity.getInstance().getDirectoryViewMgr().toggle();
                break;
            case R.id.title_right_btn1:
                MainActivity.getInstance().startActivity(null, SearchRoomActivity.class);
                break;
        }
    }

    // ----------------------------------------------------------
    // life cycle
    // ----------------------------------------------------------
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0, true);

        bHomePage = true;

        // Bound before initCustomerTitleView, which onResume relies on when it checks the current section.
        MainActivity.getInstance().getDirectoryViewMgr().open(this, EnumDre.DreLove);

        // initViews comes after this call, which is given the fragment_room layout whose container
        // and tab bar views it looks up.
        this.initCustomerTitleView(R.layout.fragment_room, R.string.menu_room, TitleBtnEnum.Show_left, R.drawable.left_call_ic, -1);
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes the registration under the same simple-name key that onRefresh registers.
        DouDouYouApp.getInstance().removeCurrentActivity(AutoLuckActivity.class.getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A full resume with refresh happens only when no directory manager exists or it is on the
        // DreLove section; otherwise only onOnlyResume runs.
        if (MainActivity.getInstance().getDirectoryViewMgr() == null
                || MainActivity.getInstance().getDirectoryViewMgr().getCurrentDre() == EnumDre.DreLove) {
            super.onResume();
            onRefresh();
        } else {
            onOnlyResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the luck view while the activity is not visible; onRefresh restarts it.
        if (this.luckView != null) {
            this.luckView.clearResource(false);
        }
    }
}
