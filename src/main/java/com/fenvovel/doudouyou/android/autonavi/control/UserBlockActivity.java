/*
 * Shows the current user's blocked users as a paged list and lets each one be unblocked. Pages of
 * 15 are fetched off the main thread by BlockListTask, and updateView turns each User into a row
 * map in listData, which MyAdapter binds to the item_person layout. pageNum and totalCount are
 * shared by the task, the refresh and load-more listeners and the unblock path. pageNum advances
 * only after a page with a non-zero total, and the load-more footer is attached only while fewer
 * rows are held than totalCount. Pressing back sets bStopUpdate so that results still in flight
 * are dropped.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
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

/**
 * 获取屏蔽用户好友列表
 */
public class UserBlockActivity extends AbstractCommonActivity
{
    /**
     * Holds the delayed cache clear posted in onStop, so that onResume can cancel it.
     */
    private Handler handler;
    private long userId;
    /**
     * Passed as the last argument of each getBlockUsers call in BlockListTask.
     */
    private final String fields = "&fields=id,nickname,gender,birthday,url,loginTime,location_city" + ",isLoveFateAuthenticate,vip";
    /**
     * Next page to request, starting at 1; it is reset by a refresh and by transactionFinished
     * when the shown list empties.
     */
    private int pageNum = 1;
    /**
     * Server total taken from the first page; it is compared with the size of listData to decide
     * on the load-more footer, and lowered by one per unblock.
     */
    private int totalCount = 0;
    private LayoutInflater mLaoutInflater;
    private View mFooterView;
    private RelativeLayout noResultLayout;
    /**
     * Row index of the pending unblock, kept so transactionFinished knows which row to remove; -1
     * means no unblock has started.
     */
    private int unblockIndex = -1;
    private int screenWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.block, R.string.more_block_text, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        initView();
    }

    private void initView()
    {
        this.handler = new Handler();
        this.screenWidth = DouDouYouApp.getInstance().getScreenWidth();
        this.mLaoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer shown while more pages remain; updateFootViewStatus toggles its progress bar.
        this.mFooterView = this.mLaoutInflater.inflate(R.layout.item_loading, null, false);
        this.mFooterView.setTag("load_more_tag");
        this.noResultLayout = (RelativeLayout) this.mLaoutInflater.inflate(R.layout.item_noresult, null);
        ((TextView) this.noResultLayout.findViewById(R.id.noresult)).setText(R.string.block_list_empty);
        // The task's result is delivered on the main thread after initView returns, by which time
        // listView and listAdapter below are set.
        this.userId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
        startTask(true);
        this.listView = (MyListView) this.findViewById(R.id.list_show);
        // Each from key fills the view id at the same index, e.g. Key_Name fills text_name and
        // Key_VipFlag fills vip_flag.
        this.listAdapter =
            new MyAdapter(this, listData, R.layout.item_person, new String[]
            { "Key_HeadIcon", "Key_Time", "Key_LoveFlag", "Key_Name", "Key_Sex", "Key_Bottom", "Key_VipFlag" }, new int[]
            { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.text_name, R.id.img_sex, R.id.text_bottom, R.id.vip_flag }, this.listView);
        this.listView.setDivider(this.getResources().getDrawable(R.color.find_page_separate_line));
        this.listView.setDividerHeight(1);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setonRefreshListener(this.mRefreshListener);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setDataLoader(new DataLoader());
        findViewById(R.id.title_layout).setOnClickListener(this);
    }

    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private MyAdapter listAdapter = null;
    private MyListView listView = null;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows are offset by header views: with one header, tapping position 1 opens listData
            // row 0.
            HashMap<String, Object> map = listData.get(position - UserBlockActivity.this.listView.getHeaderViewsCount());
            if (map != null)
            {
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(UserBlockActivity.this, UserProfileActivity.class);
                // The profile screen receives the tapped user's id as a string.
                mBundle.putString("key_userid", String.valueOf(map.get("Key_UserId")));
                intent.putExtras(mBundle);
                UserBlockActivity.this.startActivity(intent);
            }
        }
    };
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            bStopUpdate = false;// 复位停止更新的标志
            // A pull-to-refresh restarts paging from page 1, and updateView replaces the rows when
            // that page arrives.
            pageNum = 1;
            totalCount = 0;
            startTask(false);
        }
    };

    private class DataLoader implements IDataLoader
    {
        @Override
        public void loadMore()
        {
            // Loads the next page only while the load-more footer is attached, which updateView
            // does only while rows remain to be fetched.
            if (UserBlockActivity.this.listView.getFooterViewsCount() > 0)
            {
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    }

    class MyAdapter extends ListAdapter
    {
        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
            ListView listView)
        {
            super(context, data, resource, from, to, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);
            TextView textV = (TextView) v.findViewById(R.id.text_name);
            if (textV != null)
            {
                // Screens reported 600 or wider allow a 140 dp name, and others allow 115 dp.
                if (UserBlockActivity.this.screenWidth >= 600)
                {
                    textV.setMaxWidth(Utils.dip2px(140));
                }
                else
                {
                    textV.setMaxWidth(Utils.dip2px(115));
                }
            }
            View addBtn = v.findViewById(R.id.btn_add);
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setBackgroundResource(R.drawable.btn_unblock);
            // The row position travels in the tag, so the click handler can pass it to
            // unblockUser.
            addBtn.setTag(position);
            addBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UserBlockActivity.this.unblockUser(Integer.parseInt(v.getTag().toString()));
                }
            });
            // KeyTimeValue holds the raw login time stored by updateView; a missing value is
            // coloured as time 0.
            Object loginTimeObj = listData.get(position).get("KeyTimeValue");
            long l = loginTimeObj == null ? 0 : Long.valueOf(loginTimeObj.toString());
            ((TextView) v.findViewById(R.id.text_top)).setTextColor(Utils.getTimeColor(l));
            v.findViewById(R.id.fateView).setVisibility(View.GONE);
            return v;
        }
    }

    private void startTask(boolean bShowLoadingView)
    {
        if (bShowLoadingView)
        {
            setLoadingView();
        }
        // The arguments are user id, page number and page size 15, passed as strings and parsed
        // back in doInBackground.
        String[] sesstion = new String[]
        { String.valueOf(userId), String.valueOf(pageNum), String.valueOf(15) };
        new BlockListTask(this).execute(sesstion);
    }

    private void updateView(Users users)
    {
        // A first page replaces the list, so rows from an earlier refresh are dropped before new
        // ones are added. A failed request while offline keeps them.
        if (pageNum == 1 && (users != null || DouDouYouApp.getInstance().getCurrentConnectState()))
        {
            listData.clear();
            listAdapter.setCurrentAllItem(0);
        }
        // For a null or zero-total result while online, both footers are cleared and the empty
        // notice is shown only if no rows remain; while offline, a failure toast is shown and the
        // rows are kept.
        if (users == null || users.getTotalCount() == 0)
        {
            if (DouDouYouApp.getInstance().getCurrentConnectState())
            {
                try
                {
                    this.listView.removeFooterView(mFooterView);
                    this.listView.removeFooterView(noResultLayout);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (listData.size() == 0)
                {
                    totalCount = 0;
                    this.listView.addFooterView(noResultLayout, null, false);
                    this.findViewById(R.id.text_num).setVisibility(View.GONE);
                }
            }
            else
            {
                Utils.showToast(this, this.getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
            }
        }
        else
        {
            // totalCount and the count label come only from the first page.
            if (pageNum == 1)
            {
                totalCount = users.getTotalCount();
                this.findViewById(R.id.text_num).setVisibility(View.VISIBLE);
                ((TextView) this.findViewById(R.id.text_num)).setText(this.getString(R.string.more_block_text) + ": " + totalCount);
            }
            // Advanced only after a usable page, so a failed load retries the same page number.
            pageNum++;
            List<User> userList = users.getUsers();
            int iUserCount = userList.size();
            SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
            // Offset from the system settings, added to each login time; it is 0 when the settings
            // are missing.
            long timeOffset = setting == null ? 0 : setting.getDatetime();
            for (int i = 0; i < iUserCount; i++)
            {
                User user = userList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                String text = user.getUrl();
                // An empty url uses the gender avatar directly; otherwise the url with "origin"
                // replaced by "100" is the image, and the gender avatar is stored as its default.
                if ("".equals(text))
                {
                    map.put("Key_HeadIcon", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                }
                else
                {
                    map.put("Key_HeadIcon_default", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                    map.put("Key_HeadIcon", text.replace("origin", String.valueOf(100)));
                }
                if (user.getIsLoveFateAuthenticate() == 1)
                {
                    map.put("Key_LoveFlag", R.drawable.s450_ico022);
                }
                if (user.getVip() == 1)
                {
                    map.put("Key_VipFlag", R.drawable.vip_flag);
                    map.put("Key_Name", Utils.getVipNameColor(user.getNickname()));
                }
                else
                {
                    map.put("Key_Name", user.getNickname());
                }
                long loginTime = user.getLoginTime() + timeOffset;
                map.put("Key_Time", Utils.TimeToShow(loginTime) + this.getString(R.string.fri_login));
                map.put("KeyTimeValue", loginTime);
                Location location = user.getLocation();
                // The bottom line is the age plus the city when a non-empty city exists, and the
                // age alone otherwise.
                if (location != null && location.getCity().length() > 0)
                {
                    map.put("Key_Bottom", Utils.getAge(user.getBirthday()) + " " + location.getCity());
                }
                else
                {
                    map.put("Key_Bottom", Utils.getAge(user.getBirthday()));
                }
                map.put("Key_Sex", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);
                map.put("Key_UserId", user.getId());
                listData.add(map);
            }
            listAdapter.setCurrentAllItem(listData.size());
            try
            {
                // Both footers are removed first, so at most one is attached afterwards; removal
                // failures are only logged.
                this.listView.removeFooterView(mFooterView);
                this.listView.removeFooterView(noResultLayout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // For example, with totalCount 40 and 15 rows held after page 1, the footer is added;
            // after page 3 brings the rows to 40, it is not.
            if (listData.size() < totalCount)
            {
                this.listView.addFooterView(mFooterView, null, false);
            }
        }
        hideLoadingView();
        this.listView.onRefreshComplete();
    }

    class BlockListTask extends AsyncTask<String, Void, Users>
    {
        private Context context = null;

        public BlockListTask(Context context)
        {
            this.context = context;
            System.gc();
        }

        @Override
        protected Users doInBackground(String... paramInfo)
        {
            // Skips the network request and yields null once back has set bStopUpdate.
            return UserBlockActivity.this == null || bStopUpdate ? null :
                new UserDao(context).getBlockUsers(Long.parseLong(paramInfo[0]), Integer.parseInt(paramInfo[1]), Integer
                    .parseInt(paramInfo[2]), fields);
        }

        @Override
        public void onPostExecute(Users users)
        {
            // Results that arrive after the activity has begun finishing are discarded.
            if (UserBlockActivity.this == null || UserBlockActivity.this.isFinishing())
            {
                return;
            }
            // Hides the footer spinner and ends load-more for every kept result, before any early
            // return.
            updateFootViewStatus(false);
            // After back was pressed, the existing rows are left untouched; with no rows, the
            // result is treated as null so the empty or failure state shows.
            if (UserBlockActivity.this.bStopUpdate)
            {
                if (listData.size() > 0)
                {
                    hideLoadingView();
                    listView.onRefreshComplete();
                    return;
                }
                else
                {
                    users = null;
                }
            }
            UserBlockActivity.this.updateView(users);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cancels any cache clear posted by onStop that has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (null != listAdapter)
        {
            listAdapter.setIsNeedLoad(true);
            listAdapter.setCurrentAllItem(-1);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Clears the adapter's cached list data 100 ms after the activity stops, unless onResume
        // cancels it first.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (listAdapter != null)
                {
                    listAdapter.clearListMap();
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy()
    {
        if (listAdapter != null)
        {
            listAdapter.clearMemory();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        bStopUpdate = false;// 复位停止更新的标志
        switch (v.getId())
        {
        case R.id.text_titile:
            // Tapping the title scrolls the list back to its first row.
            listView.setSelection(0);
            break;
        case R.id.btn_left:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Makes pending and later list loads be dropped while the screen is being left.
            bStopUpdate = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void unblockUser(int index)
    {
        // The index comes from a row tag and is checked against listData before use.
        if (index >= 0 && index < listData.size())
        {
            setLoadingView();
            unblockIndex = index;
            long unblockUserId = Long.parseLong(listData.get(index).get("Key_UserId").toString());
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            // Passes the activity itself along with the current user's id, the target id and the
            // session token.
            new UserDao(this).unblockUser(this, profile.getUser().getId(), unblockUserId, profile.getSessionToken());
        }
    }

    /**
     * Handles the end of the unblock request: the row at unblockIndex is removed and totalCount
     * drops by one, e.g. from 3 to 2, with the label updated to match.
     */
    @Override
    public void transactionFinished(Object result)
    {
        hideLoadingView();
        if (unblockIndex >= 0 && unblockIndex < listData.size())
        {
            listData.remove(unblockIndex);
        }
        totalCount--;
        if (totalCount > 0)
        {
            // If the last shown row is gone but the server count is still above 0, the first page
            // is fetched again with the loading view.
            if (listData.size() == 0)
            {
                pageNum = 1;
                startTask(true);
                return;
            }
            else
            {
                ((TextView) this.findViewById(R.id.text_num)).setText(this.getString(R.string.more_block_text) + ": " + totalCount);
            }
        }
        else
        {
            // When the count reaches zero, the count label is hidden and the empty notice is added
            // as a footer.
            this.findViewById(R.id.text_num).setVisibility(View.GONE);
            this.listView.addFooterView(noResultLayout, null, false);
        }
        // The adapter cache is cleared and its item count is set to the rows that remain.
        listAdapter.clearListMap();
        listAdapter.setCurrentAllItem(listData.size());
    }

    /**
     * Shows the footer spinner during a load-more; when hiding it, this also tells the list that
     * loading has finished.
     */
    private void updateFootViewStatus(boolean bLoadingVisible)
    {
        this.mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
        if (!bLoadingVisible)
        {
            this.listView.onLoadingFinish();
        }
    }
}
