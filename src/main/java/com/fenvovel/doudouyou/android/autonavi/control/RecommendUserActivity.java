/*
 * Shows a paged list of recommended users, fetched page by page in the background. onCreate builds
 * the title bar and then initContentView, which wires the list, its adapter and listeners, and
 * starts a RecommendTask for page 1 with a page size of 25. The task returns a Users result to
 * showList on the UI thread; showList turns each User into a row map whose keys are bound to row
 * views and then advances pageNum. Pull-to-refresh sets pageNum back to 1, so the next showList
 * replaces the old rows instead of appending to them. Loading more starts from DataLoader, and
 * only while a footer is attached; the loading footer is attached only after a page comes back
 * with a full 25 users.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.HomeEventDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUserActivity extends AbstractCommonActivity {
    // 填充第一屏的数据
    private int pageNum = 1;
    // 是否是第一次进入界面.
    private boolean mIsFirst = true;

    /**
     * Loading footer; while it is attached, the list can ask DataLoader for another page.
     */
    private View footerView = null;
    private MyListView listView = null;
    private RecommendAdapter listAdapter = null;
    /**
     * Footer holding the "no recommendation" text, attached only when a non-empty response was
     * expected but no rows exist at all.
     */
    private RelativeLayout noResultLayout = null;
    private LayoutInflater laoutInflater = null;
    /**
     * Row maps shared with the adapter; every append or clear here must be followed by
     * setCurrentAllItem so the adapter's count matches.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    /**
     * 清空用于存放图片的hashtable
     * 
     */
    private void clearListMap() {
        if (listAdapter != null) {
            listAdapter.clearListMap();
        }
    }

    /**
     * Builds one row map for a user. Optional keys (love flag, impression flag, login time,
     * favorer values) are left out rather than set to empty values when their condition fails.
     */
    private HashMap<String, Object> getItemData(User user, long currentTime) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        String icon = user.getUrl();
        if ("".equals(icon)) {
            // Without an icon URL, Key_HeadIcon holds a drawable resource id (Integer), so the
            // adapter receives either an Integer or a URL String under this key; gender 1 picks
            // avatar_m, any other value avatar_f.
            item.put("Key_HeadIcon", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
        } else {
            // Rewrites the image path to the 100 size, e.g. ".../origin/a.jpg" becomes
            // ".../100/a.jpg".
            icon = icon.replace("origin", String.valueOf(100));
            item.put("Key_HeadIcon", icon);
        }

        // 爱的档案认证.
        int isLoveFate = user.getIsLoveFateAuthenticate();
        if (1 == isLoveFate) {
            item.put("Key_LoveFlag", R.drawable.s450_ico022);
        }

        // 好感标记.
        int isExistFeel = user.getIsHasFriendImpression();
        if (1 == isExistFeel) {
            item.put("Key_ImpressionFlag", R.drawable.s450_ico023);
        }

        item.put("Key_Name", user.getNickname());

        // The login time is offset by the server datetime from the system settings (0 when
        // settings are missing) before formatting; values of 0 or below add no Key_Top.
        if (user.getLoginTime() > 0) {
            item.put("Key_Top", Utils.TimeToShow(user.getLoginTime() + currentTime) + getString(R.string.fri_login));
        }

        item.put("Key_Sex", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);

        Location local = user.getLocation();
        // Age is always shown; the formatted city follows after one space only when a location
        // with a non-empty city exists.
        if (local != null && local.getCity().length() > 0) {
            item.put("Key_Bottom", String.valueOf(Utils.getAge(user.getBirthday())) + " "
                    + Utils.formatCity(user.getLocation().getCity()));
        } else {
            item.put("Key_Bottom", String.valueOf(Utils.getAge(user.getBirthday())));
        }

        // Values below 400 set none of the three favorer keys; the count is wrapped in a font tag
        // so it renders grey as HTML.
        if (user.getFavorerValue() >= 400) {
            String strFlag = Utils.getFavorerFlag(user.getFavorerValue(), false);
            if (null != strFlag && strFlag.length() > 0) {
                item.put("Key_FavorerBlank", " ");
                item.put("Key_FavorerFlag", strFlag);
            }
            item.put("Key_FavorerCnt", "<font color='#7D787F'>" + String.valueOf(user.getFavorerValue()) + "</font>");
        }
        // Key_UserId is not among the bound columns; only the item click listener reads it.
        item.put("Key_UserId", user.getId());
        return item;
    }

    /**
     * 界面初始化.
     * 
     */
    private void initContentView() {
        laoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = laoutInflater.inflate(R.layout.item_loading, null);
        footerView.setTag("load_more_tag");
        noResultLayout = (RelativeLayout) laoutInflater.inflate(R.layout.item_noresult, null);
        TextView empty = (TextView) noResultLayout.findViewById(R.id.noresult);
        empty.setText(R.string.search_no_recommend);

        listView = (MyListView) findViewById(R.id.list_show);
        // col and res pair by index (Key_HeadIcon goes to img_head, Key_Top to text_top, and so
        // on), so both arrays must keep the same order and length.
        String[] col = { "Key_HeadIcon", "Key_Top", "Key_LoveFlag", "Key_ImpressionFlag", "Key_Name", "Key_Sex",
                "Key_Bottom", "Key_FavorerBlank", "Key_FavorerFlag", "Key_FavorerCnt" };
        int[] res = { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.impression_flag, R.id.text_name,
                R.id.img_sex, R.id.text_bottom, R.id.text_blank, R.id.text_favorer_flag, R.id.text_favorer };
        listAdapter = new RecommendAdapter(this, listData, R.layout.item_recommend_person, col, res, listView);
        listAdapter.setIsNeedLoad(true);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setonRefreshListener(mRefreshListener);
        listView.setDataLoader(new DataLoader());

        listView.setonRefreshListener(mRefreshListener);

        // First load of page 1, with the full-screen loading indicator.
        startTask(true);
    }

    /**
     * 根据服务器返回的内容填充好友列表.
     * 
     * @param result
     *            服务器返回的信息
     */
    private void showList(Users result) {
        try {
            // The loading view and the pull-refresh state are closed first, so each result path,
            // including the early return, ends them.
            hideLoadingView();
            listView.onRefreshComplete();
            if (null == result || null == result.getUsers() || 0 == result.getUsers().size()) {
                // When offline, only a toast is shown and the footers stay as they were, so the
                // user can retry.
                if (!DouDouYouApp.getInstance().getCurrentConnectState()) {
                    Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
                } else {
                    try {
                        listView.removeFooterView(footerView);
                        listView.removeFooterView(noResultLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The empty-result footer appears only when nothing is listed; an empty page
                    // after earlier pages just drops the loading footer and ends paging.
                    if (listData.size() == 0) {
                        listView.addFooterView(noResultLayout, null, false);
                    }
                }

                return;
            }

            // 刷新
            if (pageNum == 1) {
                listData.clear();
            }

            List<User> list = result.getUsers();
            int len = list.size();
            long currentTime = 0;
            SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
            if (null != setting) {
                currentTime = setting.getDatetime();
            }

            for (int i = 0; i < len; i++) {
                User user = list.get(i);
                HashMap<String, Object> item = getItemData(user, currentTime);
                if (null != item) {
                    listData.add(item);
                }
            }

            try {
                listView.removeFooterView(footerView);
                listView.removeFooterView(noResultLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int pageSize = 25;
            // A full page suggests more data exists: 25 users re-attach the loading footer, while
            // 12 users leave it off and stop further loadMore calls.
            if (len >= pageSize) {
                listView.addFooterView(footerView, null, false);
            }

            listAdapter.setIsNeedLoad(true);
            listAdapter.setCurrentAllItem(listData.size());

            // pageNum advances only after a non-empty page, so an empty or failed reply requests
            // the same page again next time.
            pageNum++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动填充好友数据的异步任务.
     * 
     * @param clsLoader
     *            是否需要显示加载指示图标
     */
    private void startTask(boolean clsLoader) {
        if (clsLoader)
            setLoadingView();

        int pageSize = 25;
        String token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
        // Parameter order (token, page, size) must match the indices read in doInBackground;
        // pageSize must match the 25 checked in showList.
        String[] params = new String[] { token, String.valueOf(pageNum), String.valueOf(pageSize) };
        new RecommendTask(this).execute(params);
    }

    class RecommendTask extends AsyncTask<String, Void, Users> {
        private Context context = null;

        public RecommendTask(Context context) {
            this.context = context;
        }

        @Override
        protected Users doInBackground(String... params) {
            return new HomeEventDao(context).getRecommendUsers(params[0], params[1], params[2]);
        }

        @Override
        public void onPostExecute(Users result) {
            // Results that arrive after the activity starts finishing are dropped.
            if (RecommendUserActivity.this == null || RecommendUserActivity.this.isFinishing()) {
                return;
            }
            // Hides the footer spinner and tells the list the load has ended before the result is
            // handled.
            updateFootViewStatus(false);
            // While the inherited bStopUpdate flag is set, existing rows are kept as they are and
            // pageNum is unchanged; with no rows, the result is treated as empty so the empty
            // footer can appear.
            if (bStopUpdate) {
                if (listData.size() > 0) {
                    hideLoadingView();
                    listView.onRefreshComplete();
                    return;
                } else {
                    result = null;
                }
            }
            showList(result);
        }
    }

    /**
     * 更新“加载更多”的状态.
     * 
     * @param isBar
     *            是否展示进度条
     */
    private void updateFootViewStatus(boolean isBar) {
        View pb = footerView.findViewById(R.id.foot_progressBar);
        if (isBar) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
            listView.onLoadingFinish();
        }
    }

    /**
     * 滑动到列表头部.
     * 
     */
    public void gotoTop() {
        listView.setSelection(0);
    }

    /**
     * Set listener for button click
     * 
     * @param view
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        bStopUpdate = false;
        switch (view.getId()) {
        case R.id.btn_left: {
            this.finish();
            break;
        }
        case R.id.text_titile: {
            gotoTop();
            break;
        }
        default:
            break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.home_event, R.string.fri_recommend_title, TitleBtnEnum.Show_left,
                R.drawable.bg_btn_back, -1);

        initContentView(); // 显示内容
    }

    /**
     * 加载更多
     *
     */
    private class DataLoader implements IDataLoader {

        @Override
        public void loadMore() {
            // A footer count above 0 is the signal that another page may exist.
            if (listView.getFooterViewsCount() > 0) {
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    }

    /**
     * 点击处理
     * 
     * 
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posion, long id) {
            // 去掉了List head的view.
            int position = posion - listView.getHeaderViewsCount();
            HashMap<String, Object> map = listData.get(position);
            if (null == map) {
                return;
            }

            Bundle bunlde = new Bundle();
            // The user id is passed as a String under key_userid, whatever type the User id has.
            bunlde.putString("key_userid", String.valueOf(map.get("Key_UserId")));
            Intent intent = new Intent(RecommendUserActivity.this, UserProfileActivity.class);
            intent.putExtras(bunlde);
            startActivity(intent);
        }
    };

    /**
     * 监听下拉刷新.
     * 
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            bStopUpdate = false;
            // Resetting pageNum makes showList clear the old rows when this reply arrives.
            pageNum = 1;
            startTask(false);
        }
    };

    class RecommendAdapter extends ListAdapter {

        public RecommendAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to, ListView listView) {
            super(context, data, resource, from, to, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView tv = (TextView) view.findViewById(R.id.text_top);
            // The colour is set on every call because row views are recycled.
            tv.setTextColor(0xFF7EA97B);

            TextView name = (TextView) view.findViewById(R.id.text_name);
            if (null != name) {
                name.getPaint().setFakeBoldText(true);
            }
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        DouDouYouApp.getInstance().removeCurrentActivity(RecommendUserActivity.class.getSimpleName());
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DouDouYouApp.getInstance().registerCurrentActivity(RecommendUserActivity.class.getSimpleName(), this);
        // 刷新数据.，但是不是第一次进入界面的时候允许更新.。
        if (!mIsFirst && null != listAdapter) {
            listAdapter.setIsNeedLoad(true);
            listAdapter.setCurrentAllItem(-1);
        }
        mIsFirst = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the adapter's image map while the activity is not visible; onResume marks it to
        // load again.
        clearListMap();
        System.gc();
    }
}
