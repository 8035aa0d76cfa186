/*
 * Shows three tab pages (following, followers and invites) one at a time in a single container.
 * initView sets the tab labels, then opens the followers tab when the app reports unread invite
 * notices and the following tab otherwise. switchTab restyles all tabs, highlights the chosen one
 * and calls a show method. That method creates its page only on the first visit, records tabIndex
 * and places the page's view alone in the container. tabIndex is the shared state: resume reloads,
 * title taps, push refreshes and delete responses all go to the page it names, while onStop and
 * onDestroy tell the two list pages to release resources.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.FollowInviteView;
import com.fenvovel.doudouyou.android.autonavi.control.view.FollowerView;
import com.fenvovel.doudouyou.android.autonavi.control.view.FollowingView;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * @desc 粉丝列表
 */
public class FollowerActivity extends AbstractCommonActivity {
    private View layoutTab0 = null;
    private View layoutTab1 = null;
    private View layoutTab2 = null;
    private TextView tabView0 = null;
    private TextView tabView1 = null;
    private TextView tabView2 = null;
    private FollowingView followingView = null;
    private FollowerView followerView = null;
    private FollowInviteView followInviteView = null;
    private RelativeLayout contentViewContainer = null;

    private TextView titleView = null;
    /**
     * True until the first onResume ends, so the reload work in onResume is skipped on the first
     * start, when the pages have just been built.
     */
    private boolean mIsFirst = true;
    /**
     * Ordinal of the shown TabKey; it starts at -1 so the first switchTab call always goes ahead.
     */
    private int tabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCustomerTitleView(R.layout.user_follower, R.string.dre_fri, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);

        initView();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.text_titile);
        contentViewContainer = (RelativeLayout) findViewById(R.id.view_container);

        // Three labels are needed, because initTabsView reads indices 0 to 2 for the three tabs.
        initTabsView(new int[] { R.string.fri_tab1, R.string.fri_tab2, R.string.fri_add_frd_title });
        // When unread invite notices exist, the followers tab opens first.
        if (DouDouYouApp.getInstance().getNoticeInviteNewMsg() > 0) {
            switchTab(TabKey.Follower.ordinal());
        } else {
            switchTab(TabKey.Following.ordinal());
        }
    }

    protected void initTabsView(int[] tabsKey) {
        // With a null array nothing is set up, and every tab field stays null.
        if(tabsKey != null) {
            layoutTab0 = findViewById(R.id.layout_tab0);
            layoutTab0.setVisibility(View.VISIBLE);
            layoutTab0.setOnClickListener(this);
            layoutTab0.setBackgroundResource(R.drawable.btn_9003_1);
            layoutTab1 = findViewById(R.id.layout_tab1);
            layoutTab1.setVisibility(View.VISIBLE);
            layoutTab1.setOnClickListener(this);
            layoutTab1.setBackgroundResource(R.drawable.btn_9006);
            layoutTab2 = findViewById(R.id.layout_tab2);
            layoutTab2.setVisibility(View.VISIBLE);
            layoutTab2.setOnClickListener(this);
            layoutTab2.setBackgroundResource(R.drawable.btn_9005);

            tabView0 = (TextView) findViewById(R.id.btn_tab0);
            tabView0.setText(getString(tabsKey[0]));
            tabView1 = (TextView) findViewById(R.id.btn_tab1);
            tabView1.setText(getString(tabsKey[1]));
            tabView2 = (TextView) findViewById(R.id.btn_tab2);
            tabView2.setText(getString(tabsKey[2]));
            // The tab row gets 55 dp of side padding, converted to pixels.
            int pagePadding = Utils.dip2px(55);
            findViewById(R.id.layout_tabs).setPadding(pagePadding, 0, pagePadding, 0);
        }
    }

    public void showTitleView(String title) {
        titleView.setText(title);
    }

    /**
     * Order matters: the ordinals are the ints passed to switchTab and stored in tabIndex,
     * matching tab0, tab1 and tab2.
     */
    private enum TabKey {
        Following,
        Follower,
        FollowInvite
    }

    private void switchTab(int type) {
        // Tapping the tab that is already shown does nothing, so its page is not detached and
        // re-added.
        if (tabIndex != type) {
            // Every tab is first reset to the inactive text colour and background, and then only
            // the chosen tab is highlighted below.
            tabView0.setTextColor(Color.RED);
            tabView1.setTextColor(Color.RED);
            tabView2.setTextColor(Color.RED);
            layoutTab0.setBackgroundResource(R.drawable.btn_9003);
            layoutTab1.setBackgroundResource(R.drawable.btn_9006);
            layoutTab2.setBackgroundResource(R.drawable.btn_9005);

            // Removes the old page and hides the container; each show method adds the new page and
            // makes the container visible again.
            clearActivityContainerView();

            if (type == TabKey.Following.ordinal()) {
                tabView0.setTextColor(Color.WHITE);
                layoutTab0.setBackgroundResource(R.drawable.btn_9003_1);
                showFollowingView();
            } else if (type == TabKey.Follower.ordinal()) {
                tabView1.setTextColor(Color.WHITE);
                layoutTab1.setBackgroundResource(R.drawable.btn_9006_1);
                showFollowerView();
            } else if (type == TabKey.FollowInvite.ordinal()) {
                tabView2.setTextColor(Color.WHITE);
                layoutTab2.setBackgroundResource(R.drawable.btn_9005_1);
                showFollowInviteView();
            }
        }
    }

    private void clearActivityContainerView() {
        if (contentViewContainer != null && contentViewContainer.getChildCount() > 0) {
            contentViewContainer.removeAllViews();
            contentViewContainer.setVisibility(View.GONE);
        }
    }

    private void showFollowingView() {
        tabIndex = TabKey.Following.ordinal();
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // The page is built on the first visit only, and its onCreate receives this activity. On
        // later visits the title is set here with the count, so 12 gives "label(12)" and 0 gives
        // the bare label.
        if (followingView == null) {
            followingView = new FollowingView(true, false);
            followingView.onCreate(this);
        } else {
            int count = followingView.getTotalCount();
            String title = getString(R.string.fri_tab1) + (count > 0 ? ("(" + count + ")") : "");
            showTitleView(title);
        }

        // Keeps the container holding only this page before it is added.
        if (contentViewContainer.getChildCount() > 0)
            contentViewContainer.removeAllViews();

        contentViewContainer.addView(followingView.getView(), layoutParam);
        contentViewContainer.setVisibility(View.VISIBLE);
    }

    private void showFollowerView() {
        tabIndex = TabKey.Follower.ordinal();
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // Same lazy creation as the following page, with the title count taken from followerView.
        if (followerView == null) {
            followerView = new FollowerView();
            followerView.onCreate(this);
        } else {
            int count = followerView.getTotalCount();
            String title = getString(R.string.fri_tab2) + (count > 0 ? ("(" + count + ")") : "");
            showTitleView(title);
        }

        if (contentViewContainer.getChildCount() > 0)
            contentViewContainer.removeAllViews();

        contentViewContainer.addView(followerView.getView(), layoutParam);
        contentViewContainer.setVisibility(View.VISIBLE);
    }

    private void showFollowInviteView() {
        tabIndex = TabKey.FollowInvite.ordinal();
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        if (followInviteView == null) {
            followInviteView = new FollowInviteView();
            followInviteView.onCreate(this);
        }
        // The invite page always gets a fixed title with no count, on every visit.
        showTitleView(getString(R.string.fri_add_frd));

        if (contentViewContainer.getChildCount() > 0)
            contentViewContainer.removeAllViews();

        contentViewContainer.addView(followInviteView.getView(), layoutParam);
        contentViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DouDouYouApp app = DouDouYouApp.getInstance();
        // Runs only when returning to the screen, and reloads only the list page that is currently
        // shown.
        if (!mIsFirst) {
            if (followingView != null && tabIndex == TabKey.Following.ordinal())
                followingView.reloadResource();

            if (followerView != null && tabIndex == TabKey.Follower.ordinal())
                followerView.reloadResource();

            // When new invite notices exist, the followers tab refreshes its list, while any other
            // tab shows the badge count instead.
            if (DouDouYouApp.getInstance().getNoticeInviteNewMsg() > 0) {
                if (tabIndex == TabKey.Follower.ordinal())
                    followerView.onRefresh();
                else
                    setNewMsgSignal();
            }

            // The flag is cleared before the call, so each set flag leads to one countInviteLog
            // request with the current session token.
            if (app.getWxShareSuccess()) {
                app.setWxShareSuccess(false);
                new SystemDao().countInviteLog(this, 1, 1, app.getCurrentProfile().getSessionToken());
            }
        }

        mIsFirst = false;
    }

    @Override
    protected void onDestroy() {
        // Pages are cleared with isExit true before the base teardown; onStop clears them with
        // false after the base stop.
        clearResource(true);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearResource(false);
    }

    private void clearResource(boolean isExit) {
        if (followingView != null)
            followingView.clearResource(isExit);

        if (followerView != null)
            followerView.clearResource(isExit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The inherited bStopUpdate flag is cleared on every click, before the click is handled by
        // the switch.
        bStopUpdate = false;
        switch (v.getId()) {
            // Tapping the title scrolls the shown list page to its top; the invite tab has no
            // action for this.
            case R.id.text_titile:
                if (followingView != null && tabIndex == TabKey.Following.ordinal())
                    followingView.gotoTop();

                if (followerView != null && tabIndex == TabKey.Follower.ordinal())
                    followerView.gotoTop();
                break;
            case R.id.layout_tab0:
                switchTab(TabKey.Following.ordinal());
                break;
            case R.id.layout_tab1:
                switchTab(TabKey.Follower.ordinal());
                break;
            case R.id.layout_tab2:
                switchTab(TabKey.FollowInvite.ordinal());
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * The badge shows the unread invite count, or is hidden when the count is zero or less.
     */
    public void setNewMsgSignal() {
        int messageCount = DouDouYouApp.getInstance().getNoticeInviteNewMsg();
        TextView newMsgView = (TextView) findViewById(R.id.text_newnum1);
        if (messageCount > 0) {
            newMsgView.setText(String.valueOf(messageCount));
            newMsgView.setVisibility(View.VISIBLE);
        } else {
            newMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void syncPushFresh(int uid, int adapterType, ChatMessage chatmessage) {
        // Pushes with uid 1 or 2 update the invite display here, and every other uid goes to the
        // base class. If this screen is on top and the followers tab is shown, the list refreshes;
        // otherwise the badge is updated.
        if (uid == 1 || uid == 2) {
            if (mIsTopPage) {
                if (tabIndex == TabKey.Follower.ordinal())
                    followerView.onRefresh();
                else
                    setNewMsgSignal();
            } else {
                setNewMsgSignal();
            }
        } else {
            super.syncPushFresh(uid, adapterType, chatmessage);
        }
    }

    @Override
    public void transactionFinished(Object obj) {
        if (followInviteView != null)
            followInviteView.transactionFinished(obj);
    }

    @Override
    public boolean showDelResponseInfo(int opType, String id) {
        // The delete response goes to the page of the current tab. On the invite tab, or when no
        // tab is set, the base class handles it.
        return tabIndex == TabKey.Following.ordinal() ? followingView.showDelResponseInfo(opType, id)
                : (tabIndex == TabKey.Follower.ordinal() ? followerView.showDelResponseInfo(opType, id) : super.showDelResponseInfo(opType, id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are forwarded, and only to the invite page, if it has been built.
        if (resultCode == Activity.RESULT_OK) {
            if (followInviteView != null)
                followInviteView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
