/*
 * Shows two paged rankings of users of one gender, both ordered by favorer value descending, under
 * tab headers that switch between them; the second tab also shows each user's weekly addition. A
 * tab's first showing calls startTask, which packs page number, page size, filter and tab index
 * into a UserRankingTask; its background call to UserDao returns a Users page, and onPostExecute
 * hands it to updateFirstListView or updateSecondListView. Those turn each User into a
 * key-to-value row with getItemMap, may pin the current user above the list, and let MyAdapter
 * draw the rows. The tabs share pageNum, tabIndex, strFilter, curCity and the bStopUpdate flag,
 * and strFilter must be set before any fetch starts.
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
import android.widget.ImageView;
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

public class UserRankingActivity extends AbstractCommonActivity
{
    /**
     * The ordinals 0 and 1 index pageNum, pick the list and data for a tab, and travel to
     * UserRankingTask as the tab number, so a third constant would also need a third pageNum slot.
     */
    private enum TabKey
    {
        FirstTabKey, SecondTabKey
    }

    /**
     * Request code that startActivityForResult sends to the city picker; onActivityResult acts
     * only on this code.
     */
    private final int REQUEST_SELECT_CITY = 10000;

    /**
     * Query fragment added to every getUsers request; it asks for the user attributes that
     * getItemMap reads.
     */
    private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,isHasFriendImpression,favorerValue,weekFavorerValue";
    
    /**
     * Lets onResume skip the reload on the first resume after onCreate, because creating the
     * activity has already started the first fetch.
     */
    private boolean mIsFirst = true;

    /**
     * Set once a tab's adapter setup and first fetch have run; onActivityResult sets both back to
     * false so the next showing of each tab fetches page one again, while the existing adapter is
     * kept.
     */
    private boolean bFirstListInited = false;
    private boolean bSecondListInited = false;

    /**
     * Gender taken from the "gender" extra; it goes into the gender filter, chooses the title and
     * some backgrounds (0 versus other), and is compared with the current user's gender before
     * pinning.
     */
    private int userGender = 0;
    /**
     * Next page to request for each tab, indexed by TabKey ordinal; it starts at 1, goes back to 1
     * on refresh or city change, and rises by one after each non-empty page, and a value of 1
     * makes the update methods clear the old rows.
     */
    private int[] pageNum =
            { 1, 1 };
    private int tabIndex = TabKey.FirstTabKey.ordinal();
    /**
     * Starts as the default_city string; while it equals that string, startTask adds no city
     * filter, so all cities are ranked.
     */
    private String curCity = null;
    /**
     * Order and filter part of the query, rebuilt by showFirstTabList or showSecondTabList;
     * startTask always reads the latest value, so the one set by the last shown tab applies.
     */
    private String strFilter = "";

    private Profile profile = null;
    private View tab1Layout = null;
    private View tab2Layout = null;
    private View footerView = null;
    private TextView tab1TextView = null;
    private TextView tab2TextView = null;
    private ImageView tab1LineView = null;
    private ImageView tab2LineView = null;
    private MyListView firstListView = null;
    private MyListView secondListView = null;
    private MyAdapter firstListAdapter = null;
    private MyAdapter secondListAdapter = null;
    private RelativeLayout noResultLayout = null;

    private LayoutInflater laoutInflater = null;
    /**
     * Rows of the first tab, one map per user with Key_ strings as keys; the list is handed to
     * firstListAdapter as its data, so changes show after setCurrentAllItem.
     */
    private ArrayList<HashMap<String, Object>> firstListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> secondListData = new ArrayList<HashMap<String, Object>>();

    /**
     * Pull-to-refresh reloads page one of whichever tab is current, without the full-screen
     * loading view.
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener()
    {

        @Override
        public void onRefresh()
        {
            refreshCurrentTab(false);
        }
    };

    /**
     * Opens the profile of the tapped user, taking the row from the data of the tab that is
     * showing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ArrayList<HashMap<String, Object>> curListData = null;
            MyListView curListView = null;

            if (tabIndex == TabKey.FirstTabKey.ordinal())
            {
                curListView = firstListView;
                curListData = firstListData;
            }
            else if (tabIndex == TabKey.SecondTabKey.ordinal())
            {
                curListView = secondListView;
                curListData = secondListData;
            }
            else
            {
                return;
            }

            // List positions count header views, so they are removed first; with one header,
            // position 1 maps to row 0.
            int index = position - curListView.getHeaderViewsCount();
            // header and footer rows have no data entry
            if (index < 0 || index >= curListData.size())
            {
                return;
            }

            HashMap<String, Object> hashmap = curListData.get(index);
            if (hashmap != null)
            {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(UserRankingActivity.this, UserProfileActivity.class);
                // Key_UserId holds the long id from User.getId, passed on as a string extra under
                // key_userid.
                bundle.putString("key_userid", String.valueOf(hashmap.get("Key_UserId")));
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }

    };

    /**
     * Both adapters need null checks because each one is built only when its tab is first shown.
     */
    private void clearListMap()
    {
        if (firstListAdapter != null)
        {
            firstListAdapter.clearListMap();
        }
        if (secondListAdapter != null)
        {
            secondListAdapter.clearListMap();
        }
    }

    /**
     * Shows or hides the first list and restyles its tab header: icon, text color and the
     * underline, which is 0xFFFFBB33 when active and white otherwise.
     */
    private void enableFirstListView(boolean flag)
    {
        firstListView.setVisibility(flag ? View.VISIBLE : View.GONE);
        tab1TextView.setCompoundDrawablesWithIntrinsicBounds(flag ? R.drawable.v450_ranking_0004
                : R.drawable.v450_ranking_0005, 0, 0, 0);
        tab1TextView.setTextColor(flag ? 0xFF7D787F : 0xFF7C787F);
        tab1LineView.setBackgroundColor(flag ? 0xFFFFBB33 : 0xFFFFFFFF);
    }

    private void enableSecondListView(boolean flag)
    {
        secondListView.setVisibility(flag ? View.VISIBLE : View.GONE);
        tab2TextView.setCompoundDrawablesWithIntrinsicBounds(flag ? R.drawable.v450_ranking_0004
                : R.drawable.v450_ranking_0005, 0, 0, 0);
        tab2TextView.setTextColor(flag ? 0xFF7D787F : 0xFF7C787F);
        tab2LineView.setBackgroundColor(flag ? 0xFFFFBB33 : 0xFFFFFFFF);
    }

    /**
     * Builds one display row for user, where num is the rank number shown, systemTime is added to
     * the login time, and index is the tab ordinal. The adapter binds the keys in its from array
     * to views, and getView also reads Key_Ranking, Key_UserId, Key_Ranking_Background and
     * KeyTimeValue.
     */
    private HashMap<String, Object> getItemMap(int num, User users, long systemTime, int index)
    {
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        String urlStr = users.getUrl();
        // An empty url gives a default avatar by gender (1 gives avatar_m); otherwise "origin" in
        // the url becomes "100", so ".../origin/a.jpg" becomes ".../100/a.jpg".
        if ("".equals(urlStr))
        {
            hashmap.put("Key_HeadIcon", users.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
        }
        else
        {
            hashmap.put("Key_HeadIcon", (urlStr.replace("origin", String.valueOf(100))));
        }
        hashmap.put("Key_LoveFlag", R.drawable.s450_ico022);// 红娘资质信息
        // Key_ImpressionFlag is put only when the flag is 1, so other rows have no entry for that
        // view.
        if (users.getIsHasFriendImpression() == 1)// 有好友印象
        {
            hashmap.put("Key_ImpressionFlag", R.drawable.s450_ico023);// 显示有好友印象icon
        }

        hashmap.put("Key_Name", users.getNickname());

        // Login time plus systemTime is formatted by Utils.TimeToShow and followed by the
        // fri_login string; the raw sum is also kept under KeyTimeValue so getView can choose the
        // text color.
        hashmap.put("Key_Top", Utils.TimeToShow(users.getLoginTime() + systemTime) + getString(R.string.fri_login));
        hashmap.put("KeyTimeValue", users.getLoginTime() + systemTime);
        hashmap.put("Key_Sex", users.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);

        // Key_Bottom is the age from the birthday, followed by a space and the city only when a
        // non-empty city is known.
        Location location = users.getLocation();
        if (location != null && location.getCity().length() > 0)
        {
            hashmap.put("Key_Bottom", (String.valueOf(Utils.getAge(users.getBirthday()))) + " " + location.getCity());
        }
        else
        {
            hashmap.put("Key_Bottom", (String.valueOf(Utils.getAge(users.getBirthday()))));
        }
        // A favorer value below 400 puts no flag and no count; from 400 up, the count is put as
        // font-tagged text and the flag only when Utils.getFavorerFlag returns a non-empty string.
        if (users.getFavorerValue() >= 400)
        {
            String favorerFlag = Utils.getFavorerFlag(users.getFavorerValue(),false);
            if (favorerFlag != null && favorerFlag.length() > 0)
            {
                hashmap.put("Key_FavorerFlag", favorerFlag);
            }

            hashmap.put("Key_FavorerCnt", "<font color='#7D787F'>"+String.valueOf(users.getFavorerValue())+"</font>");
        }

        // On the second tab Key_FavorerCnt is always replaced by the week_addition label plus the
        // weekly value, whatever the total favorer value is.
        if (index == TabKey.SecondTabKey.ordinal())
        {
            hashmap.put("Key_FavorerCnt", "<font color='#7D787F'>"+getString(R.string.week_addition)+"</font> <font color='#FFBB33'>"+String.valueOf(users.getWeekFavorerValue())+"</font>");
        }
        hashmap.put("Key_Ranking", num);
        hashmap.put("Key_UserId", users.getId());
        // Ranks 1 to 3 get their own badge backgrounds; any other rank gets a background chosen by
        // userGender.
        if (num == 1)
        {
            hashmap.put("Key_Ranking_Background", R.drawable.v450_ranking_0001);
        }
        else if (num == 2)
        {
            hashmap.put("Key_Ranking_Background", R.drawable.v450_ranking_0002);
        }
        else if (num == 3)
        {
            hashmap.put("Key_Ranking_Background", R.drawable.v450_ranking_0003);
        }
        else
        {
            hashmap.put("Key_Ranking_Background", userGender == 0 ? R.drawable.v450_room_0011
                    : R.drawable.v450_room_0013);
        }

        // When this row is the current user and row 0 of the tab already holds the current user
        // (the pinned row), the pinned row takes this row's flag, count and rank, and the
        // profile's cached value is updated. For example, a pin built with position 42 that later
        // meets the user listed as num 40 then shows 40.
        if (users.getId() == profile.getUser().getId())
        {
            if (index == TabKey.FirstTabKey.ordinal() && firstListData.size() > 0
                   && profile.getUser().getId() == Long.parseLong(firstListData.get(0).get("Key_UserId").toString()))
            {
                firstListData.get(0).put("Key_FavorerFlag", hashmap.get("Key_FavorerFlag"));
                firstListData.get(0).put("Key_FavorerCnt", hashmap.get("Key_FavorerCnt"));
                firstListData.get(0).put("Key_Ranking", hashmap.get("Key_Ranking"));
                profile.getUser().setFavorerValue(users.getFavorerValue());
            }
            else if (index == TabKey.SecondTabKey.ordinal() && secondListData.size() > 0
                    && profile.getUser().getId() == Long.parseLong(secondListData.get(0).get("Key_UserId").toString()))
            {
                secondListData.get(0).put("Key_FavorerFlag", hashmap.get("Key_FavorerFlag"));
                secondListData.get(0).put("Key_FavorerCnt", hashmap.get("Key_FavorerCnt"));
                secondListData.get(0).put("Key_Ranking", hashmap.get("Key_Ranking"));
                profile.getUser().setWeekFavorerValue(users.getWeekFavorerValue());
            }
        }

        return hashmap;
    }

    /**
     * Builds the load-more footer and the empty-result view, sets the default city on the right
     * title button, finds both lists and loads the profile. The profile must be set before
     * initListView, because that call starts the first fetch and getItemMap and doInBackground
     * read it.
     */
    private void initContentView()
    {
        laoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = laoutInflater.inflate(R.layout.item_loading, null);
        footerView.setTag("load_more_tag");

        noResultLayout = (RelativeLayout) laoutInflater.inflate(R.layout.item_noresult, null);
        TextView txtEmpty = (TextView) noResultLayout.findViewById(R.id.noresult);
        txtEmpty.setText(R.string.user_ranking_empty);

        // The right title button shows the current city and opens the city picker through onClick.
        curCity = getString(R.string.default_city);
        imageBtn_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v450_city, 0);
        imageBtn_right.setText(curCity);
        
        firstListView = (MyListView) findViewById(R.id.listView1);
        secondListView = (MyListView) findViewById(R.id.listView2);
        profile = DouDouYouApp.getInstance().getCurrentProfile();
        initListView();
    }

    /**
     * Scrolls to the top, starts a page fetch with the loading view, and builds the adapter only
     * once. The fetch is started before the adapter exists, but AsyncTask delivers onPostExecute
     * on the main thread after this method returns, so updateFirstListView finds the adapter set.
     * The from and to arrays pair by position, so Key_Name binds to R.id.text_name.
     */
    private void initFirstListView()
    {
        firstListView.setSelection(0);
        startTask(TabKey.FirstTabKey.ordinal(), true);
        if (firstListAdapter == null)
        {
            firstListAdapter = new MyAdapter(this, firstListData, R.layout.item_ranking_person, new String[]
            { "Key_HeadIcon", "Key_Top", "Key_LoveFlag", "Key_ImpressionFlag", "Key_Name", "Key_Sex", "Key_Bottom",
                    "Key_FavorerBlank", "Key_FavorerFlag", "Key_FavorerCnt" }, new int[]
            { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.impression_flag, R.id.text_name, R.id.img_sex,
                    R.id.text_bottom, R.id.prompt_favor, R.id.text_favorer_flag, R.id.text_favorer }, firstListView);
            firstListAdapter.setIsNeedLoad(true);
            firstListView.setAdapter(firstListAdapter);
            firstListView.setDividerHeight(1);
            firstListView.setonRefreshListener(mRefreshListener);
            // The loader carries this tab's ordinal, so load-more fetches the next page of this
            // tab.
            firstListView.setDataLoader(new DataLoader(TabKey.FirstTabKey.ordinal()));
            firstListView.setOnItemClickListener(itemClickListener);
        }
        bFirstListInited = true;
    }

    /**
     * Binds both tab headers with this activity as their click listener, so taps reach onClick by
     * view id, then selects the first tab, which starts its first fetch.
     */
    private void initListView()
    {
        tab1Layout = findViewById(R.id.layout_tab_one);
        tab1TextView = (TextView) findViewById(R.id.text_tab_one);
        tab1LineView = (ImageView) findViewById(R.id.tab_one_line);
        tab1TextView.getPaint().setFakeBoldText(true);
        tab1Layout.setOnClickListener(this);

        tab2Layout = findViewById(R.id.layout_tab_two);
        tab2TextView = (TextView) findViewById(R.id.text_tab_two);
        tab2LineView = (ImageView) findViewById(R.id.tab_two_line);
        tab2TextView.getPaint().setFakeBoldText(true);
        tab2Layout.setOnClickListener(this);
        
        tabIndex = TabKey.FirstTabKey.ordinal();
        showFirstTabList();
    }

    private void initSecondListView()
    {
        secondListView.setSelection(0);
        startTask(TabKey.SecondTabKey.ordinal(), true);
        if (secondListAdapter == null)
        {
            secondListAdapter = new MyAdapter(this, secondListData, R.layout.item_ranking_person, new String[]
            { "Key_HeadIcon", "Key_Top", "Key_LoveFlag", "Key_ImpressionFlag", "Key_Name", "Key_Sex", "Key_Bottom",
                    "Key_FavorerBlank", "Key_FavorerFlag", "Key_FavorerCnt" }, new int[]
            { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.impression_flag, R.id.text_name, R.id.img_sex,
                    R.id.text_bottom, R.id.prompt_favor, R.id.text_favorer_flag, R.id.text_favorer }, firstListView);
            secondListAdapter.setIsNeedLoad(true);
            secondListView.setAdapter(secondListAdapter);
            secondListView.setDividerHeight(1);
            secondListView.setonRefreshListener(mRefreshListener);
            secondListView.setDataLoader(new DataLoader(TabKey.SecondTabKey.ordinal()));
            secondListView.setOnItemClickListener(itemClickListener);
        }
        bSecondListInited = true;
    }

    /**
     * Clears bStopUpdate so the new task is not dropped, and sets the page to 1 so the update
     * method replaces the rows instead of appending.
     */
    private void refreshCurrentTab(boolean showLoading)
    {
        bStopUpdate = false;
        pageNum[tabIndex] = 1;
        startTask(tabIndex, showLoading);
    }

    /**
     * For userGender 1 the filter becomes
     * "&pageOrder=favorer==desc&pageFilter=favorer==0;gender==1". It is set before
     * initFirstListView so the first fetch uses it. A tab that was already set up is not fetched
     * again here; its adapter is only told to reload, and the other tab's row maps are cleared.
     */
    private void showFirstTabList()
    {
        strFilter = "&pageOrder=favorer==desc&pageFilter=favorer==0" + ";gender==" + String.valueOf(userGender);
        enableFirstListView(true);
        enableSecondListView(false);

        if (!bFirstListInited)
        {
            initFirstListView();
        }

        if (secondListAdapter != null)
        {
            secondListAdapter.clearListMap();
        }

        firstListView.setVisibility(View.VISIBLE);
        secondListView.setVisibility(View.GONE);

        if (firstListAdapter != null)
        {
            firstListAdapter.setIsNeedLoad(true);
            firstListAdapter.setCurrentAllItem(-1);
        }

    }

    /**
     * True only when the current user has isLoveFateAuthenticate equal to 1 and either all cities
     * are shown or the user's city equals curCity after Utils.formatCity on both sides; a user
     * without a location is not shown for a named city.
     */
    private boolean showMe()
    {
        boolean bShow = false;
        if (profile.getUser().getIsLoveFateAuthenticate() == 1)
        {
            if (curCity.equalsIgnoreCase(getString(R.string.default_city)))
            {
                bShow = true;
            }
            else
            {
                Location location = profile.getUser().getLocation();
                if (null != location && Utils.formatCity(curCity).equals(Utils.formatCity(location.getCity())))
                {
                    bShow = true;
                }
            }
        }
        return bShow;
    }
    
    /**
     * Same as showFirstTabList but filters favorer==1, which selects the weekly ranking rows.
     */
    private void showSecondTabList()
    {
        strFilter = "&pageOrder=favorer==desc&pageFilter=favorer==1" + ";gender==" + String.valueOf(userGender);
        enableFirstListView(false);
        enableSecondListView(true);

        if (!bSecondListInited)
        {
            initSecondListView();
        }

        if (firstListAdapter != null)
        {
            firstListAdapter.clearListMap();
        }

        firstListView.setVisibility(View.GONE);
        secondListView.setVisibility(View.VISIBLE);

        if (secondListAdapter != null)
        {
            secondListAdapter.setIsNeedLoad(true);
            secondListAdapter.setCurrentAllItem(-1);
        }
    }

    /**
     * Runs on the main thread from onPostExecute, and also gets null when a task was stopped. A
     * non-empty page may add the pinned row, appends numbered rows and manages the footers, while
     * an empty page shows the no-result view or a toast.
     */
    private void updateFirstListView(Users userList)
    {
        if(pageNum[TabKey.FirstTabKey.ordinal()] == 1)
        {
            firstListData.clear();
            firstListAdapter.setCurrentAllItem(0);
        }
        
        if (userList != null && userList.getUsers() != null && userList.getUsers().size() != 0)
        {

            List<User> list = userList.getUsers();
            int nSize = list.size();
            SystemSettings systemSettings = DouDouYouApp.getInstance().getSystemSettings();
            long systemTime = 0;
            if (systemSettings != null)
            {
                systemTime = systemSettings.getDatetime();
            }
            
            // on the first page, pin the current user at the top when ranked below the top three
            if (pageNum[TabKey.FirstTabKey.ordinal()] == 1 && profile.getUser().getGender() == userGender && showMe()
                    && userList.getPosition() > 3)
            {
                // The rank comes from Users.getPosition; the pinned row then gets its own badge
                // background and the Key_FavorerBlank marker, which the numbering below looks for.
                HashMap<String, Object> hashmap = getItemMap(userList.getPosition(), profile.getUser(),
                        systemTime, TabKey.FirstTabKey.ordinal());
                if (hashmap != null)
                {
                    hashmap.put("Key_Ranking_Background", R.drawable.v450_room_0010);
                    hashmap.put("Key_FavorerBlank", R.drawable.v453_ranking_001);
                    firstListData.add(hashmap);
                }
            }
            
            // The first rank is the number of rows already held, plus one unless row 0 is the
            // pinned row. For page one with a pin, size 1 gives rank 1; without a pin, size 0
            // gives 1; for page two with a pin, size 26 gives 26; without one, size 25 gives 26.
            int nNum = firstListData.size();
            if (nNum == 0 || !firstListData.get(0).containsKey("Key_FavorerBlank"))
            {
                nNum = nNum + 1;
            }

            for (int i = 0; i < nSize; i++)
            {
                HashMap<String, Object> hashmap = getItemMap(nNum++, list.get(i), systemTime,
                        TabKey.FirstTabKey.ordinal());
                if (hashmap != null)
                {
                    firstListData.add(hashmap);
                }
            }

            firstListAdapter.setCurrentAllItem(firstListData.size());

            // Both footers come off before deciding which to add, so neither is attached twice;
            // removal errors are printed and ignored.
            try
            {
                firstListView.removeFooterView(footerView);
                firstListView.removeFooterView(noResultLayout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // 25 is the page size sent by startTask, so a full page means more may follow; only
            // then is the loading footer added, which DataLoader.loadMore needs before it fetches
            // again.
            if (nSize >= 25)
            {
                firstListView.addFooterView(footerView);
            }
            // The page number moves on only when rows arrived.
            pageNum[TabKey.FirstTabKey.ordinal()]++;
        }
        else
        {
            // With a connection, an empty result removes both footers and adds the no-result view,
            // not selectable, only when the tab has no rows at all; without a connection only a
            // loading_failure toast is shown and the footers stay as they were.
            if (DouDouYouApp.getInstance().getCurrentConnectState())
            {
                try
                {
                    firstListView.removeFooterView(footerView);
                    firstListView.removeFooterView(noResultLayout);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (firstListData.size() == 0)
                {
                    firstListView.addFooterView(noResultLayout, null, false);
                }
            }
            else
            {
                Utils.showToast(UserRankingActivity.this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
            }
        }
        // Both outcomes hide the loading view and end the pull-to-refresh state.
        hideLoadingView();
        firstListView.onRefreshComplete();
    }

    /**
     * The progress bar lives in the single footerView that both lists use; hiding it also tells
     * the matching list that loading has finished, and any flag other than the second tab maps to
     * the first list.
     */
    private void updateFootViewStatus(int nFlag, boolean bStatus)
    {
        View progressBar = footerView.findViewById(R.id.foot_progressBar);
        progressBar.setVisibility(bStatus ? View.VISIBLE : View.GONE);

        if (!bStatus)
        {
            MyListView tmpListView = firstListView;
            if (nFlag == TabKey.SecondTabKey.ordinal())
            {
                tmpListView = secondListView;
            }
            tmpListView.onLoadingFinish();
        }
    }

    /**
     * Mirrors updateFirstListView for the weekly tab, with its own page counter, data and list;
     * the pin here also needs a weekly value above zero.
     */
    private void updateSecondListView(Users userList)
    {
        if(pageNum[TabKey.SecondTabKey.ordinal()] == 1)
        {
            secondListData.clear();
            secondListAdapter.setCurrentAllItem(0);
        }
        if (userList != null && userList.getUsers() != null && userList.getUsers().size() != 0)
        {

            List<User> list = userList.getUsers();

            int nSize = list.size();
            // Fetches the profile again from the app; this local variable hides the field in this
            // method.
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            SystemSettings systemSettings = DouDouYouApp.getInstance().getSystemSettings();
            long systemTime = 0;
            if (systemSettings != null)
            {
                systemTime = systemSettings.getDatetime();
            }
            if (pageNum[TabKey.SecondTabKey.ordinal()] == 1 && profile.getUser().getGender() == userGender && showMe())
            {
                if (userList.getPosition() > 3 && profile.getUser().getWeekFavorerValue() > 0)
                {
                    HashMap<String, Object> hashmap = getItemMap(userList.getPosition(), profile.getUser(),
                            systemTime,TabKey.SecondTabKey.ordinal());
                    if (hashmap != null)
                    {
                        hashmap.put("Key_Ranking_Background", R.drawable.v450_room_0010);
                        hashmap.put("Key_FavorerBlank", R.drawable.v453_ranking_001);
                        secondListData.add(hashmap);
                    }
                }
            }
            

            // Same start-rank rule as the first tab: rows held, plus one unless row 0 carries
            // Key_FavorerBlank.
            int nNum = secondListData.size();
            if (nNum == 0 || !secondListData.get(0).containsKey("Key_FavorerBlank"))
            {
                nNum = nNum + 1;
            }

            for (int i = 0; i < nSize; i++)
            {
                HashMap<String, Object> hashmap = getItemMap(nNum++, list.get(i), systemTime,
                        TabKey.SecondTabKey.ordinal());
                if (hashmap != null)
                {
                    secondListData.add(hashmap);
                }
            }

            secondListAdapter.setCurrentAllItem(secondListData.size());

            try
            {
                secondListView.removeFooterView(footerView);
                secondListView.removeFooterView(noResultLayout);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (nSize >= 25)
            {
                secondListView.addFooterView(footerView);
            }
            pageNum[TabKey.SecondTabKey.ordinal()]++;
        }
        else
        {
            if (DouDouYouApp.getInstance().getCurrentConnectState())
            {
                try
                {
                    secondListView.removeFooterView(footerView);
                    secondListView.removeFooterView(noResultLayout);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (secondListData.size() == 0)
                {
                    secondListView.addFooterView(noResultLayout, null, false);
                }
            }
            else
            {
                Utils
                        .showToast(UserRankingActivity.this, getString(R.string.loading_failure), Toast.LENGTH_SHORT,
                                -1);
            }
        }
        hideLoadingView();
        secondListView.onRefreshComplete();
    }

    /**
     * Runs from onStop: frees the row maps held by both adapters and asks for garbage collection;
     * onResume and resumeResource mark the current adapter to reload.
     */
    @Override
    public void clearResource()
    {
        super.clearResource();
        clearListMap();
        System.gc();
    }

    /**
     * Tapping the title scrolls the current tab back to its first row.
     */
    public void gotoTop()
    {
        if (tabIndex == TabKey.FirstTabKey.ordinal())
        {
            firstListView.setSelection(0);
        }
        else if (tabIndex == TabKey.SecondTabKey.ordinal())
        {
            secondListView.setSelection(0);
        }
    }

    /**
     * Acts only on a successful city pick that returns data. A new city resets both page counters
     * and setup flags, then shows the current tab again, which fetches page one with the new city
     * filter; the other tab fetches when it is next shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && data != null)
        {
            switch (requestCode)
            {
            case REQUEST_SELECT_CITY:
                String city = data.getStringExtra("city");
                if (!curCity.equals(city))
                {
                    pageNum[TabKey.FirstTabKey.ordinal()] = 1;
                    pageNum[TabKey.SecondTabKey.ordinal()] = 1;
                    bFirstListInited = false;
                    bSecondListInited = false;
                    curCity = city;
                    imageBtn_right.setText(curCity);
                    if (tabIndex == TabKey.FirstTabKey.ordinal())
                    {
                        showFirstTabList();
                    }
                    else
                    {
                        showSecondTabList();
                    }
                }
                break;
            }
        }
    }

    /**
     * bStopUpdate is cleared on every click. prompt_favor clicks come from the row views wired in
     * getView, and the tab clicks come from the headers wired in initListView.
     */
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        bStopUpdate = false;
        switch (view.getId())
        {
        case R.id.prompt_favor:
            Intent intent = new Intent(this, PromptRankingActivity.class);
            startActivity(intent);
            break;
            case R.id.text_titile:
                gotoTop();
                break;
            case R.id.btn_left:// 返回按钮
                finish();
                break;
            case R.id.btn_right:// 城市按钮
                intent = new Intent(this, SelectRankingCityActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_CITY);
                break;
            case R.id.layout_tab_one:
                tabIndex = TabKey.FirstTabKey.ordinal();
                showFirstTabList();
                break;
            case R.id.layout_tab_two:
                tabIndex = TabKey.SecondTabKey.ordinal();
                showSecondTabList();
                break;
            default:
                break;
        }

    }

    /**
     * The "gender" extra is required: when it is missing, the default -1 finishes the activity
     * before any view is built; 0 picks the female_ranking title and any other value the male one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        userGender = getIntent().getIntExtra("gender", -1);
        if (userGender == -1)
        {
            finish();
        }
        else
        {
            initCustomerTitleView(R.layout.user_ranking, userGender == 0 ? R.string.female_ranking
                    : R.string.male_ranking, AbstractCommonActivity.TitleBtnEnum.Show_all, R.drawable.bg_btn_back,
                    R.drawable.btn_blank_title);

            initContentView();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters under the same simple class name that onResume registers.
        DouDouYouApp.getInstance().removeCurrentActivity(UserRankingActivity.class.getSimpleName());
        super.onDestroy();
        System.gc();
    }

    /**
     * Registers this activity with the app on every resume; on later resumes, the current tab's
     * adapter is told to reload and its list redrawn, which undoes the map clearing that onStop
     * did through clearResource.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        DouDouYouApp.getInstance().registerCurrentActivity(UserRankingActivity.class.getSimpleName(), this);
        if(!mIsFirst)
        {
            if (firstListAdapter != null && tabIndex == TabKey.FirstTabKey.ordinal())
            {
                firstListAdapter.setIsNeedLoad(true);
                firstListAdapter.setCurrentAllItem(-1);
                firstListView.invalidate();
            }
            if (secondListAdapter != null && tabIndex == TabKey.SecondTabKey.ordinal())
            {
                secondListAdapter.setIsNeedLoad(true);
                secondListAdapter.setCurrentAllItem(-1);
                secondListView.invalidate();
            }
        }
        mIsFirst = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        clearResource();
    }

    /**
     * Same reload marking as onResume for the current tab's adapter, without redrawing the list.
     */
    @Override
    public void resumeResource()
    {
        super.resumeResource();
        if (firstListAdapter != null && tabIndex == TabKey.FirstTabKey.ordinal())
        {
            firstListAdapter.setIsNeedLoad(true);
            firstListAdapter.setCurrentAllItem(-1);
        }
        if (secondListAdapter != null && tabIndex == TabKey.SecondTabKey.ordinal())
        {
            secondListAdapter.setIsNeedLoad(true);
            secondListAdapter.setCurrentAllItem(-1);
        }
    }

    /**
     * Packs four strings read by position in doInBackground: page, page size 25, filter plus city,
     * and tab index. For page 2 on tab 0 with userGender 0 and city X this gives {"2", "25",
     * "&pageOrder=favorer==desc&pageFilter=favorer==0;gender==0;city==X", "0"}. A new task is made
     * each time because an AsyncTask can execute only once.
     */
    public void startTask(int nFlag, boolean showLoading)
    {
        if (showLoading)
        {
            setLoadingView();
        }

        String filterCity = curCity.equals(getString(R.string.default_city)) ? "" : ";city==" + curCity;
        String[] infos =
                { String.valueOf(pageNum[nFlag]), String.valueOf(25),
                        String.valueOf(strFilter + filterCity), String.valueOf(nFlag) };

        UserRankingTask userRankingTask = new UserRankingTask(this);
        userRankingTask.execute(infos);
    }

    /**
     * Load-more callback tied to one tab; MyListView calls loadMore when it wants the next page.
     */
    private class DataLoader implements IDataLoader
    {
        private int tabKey;

        public DataLoader(int flag)
        {
            tabKey = flag;
        }

        @Override
        public void loadMore()
        {
            MyListView tmpListView = firstListView;
            if (tabKey == TabKey.SecondTabKey.ordinal())
            {
                tmpListView = secondListView;
            }

            // Fetches only while the list has a footer, which updateFirstListView and
            // updateSecondListView attach after a full page; the task runs without the full-screen
            // loading view while the footer spinner is shown.
            if (tmpListView.getFooterViewsCount() > 0)
            {
                startTask(tabKey, false);
                updateFootViewStatus(tabKey, true);
            }
        }

    }

    /**
     * Adds per-row styling to ListAdapter from the row map: row background, login-time color, bold
     * name, rank badge and the prompt_favor click.
     */
    class MyAdapter extends ListAdapter
    {
        Context mContext = null;

        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                ListView listView)
        {
            super(context, data, resource, from, to, listView);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cView = null;

            // Only positions inside mData are styled; any other position gets no view from here.
            if (mData != null && position < mData.size())
            {
                cView = super.getView(position, convertView, parent);
                @SuppressWarnings("unchecked")
                HashMap<String, Object> hashmap = (HashMap<String, Object>) mData.get(position);
                int rankOfCurrentItem = Integer.parseInt(hashmap.get("Key_Ranking").toString());

                // Row 0 is highlighted when it belongs to the current user and is not ranked 1,
                // which matches the pinned row. Each row sets its background in one branch or the
                // other, so the view from super.getView always ends with the current row's style.
                if (position == 0 && rankOfCurrentItem != 1
                        && profile.getUser().getId() == Long.parseLong(hashmap.get("Key_UserId").toString()))
                {
                    cView.setBackgroundResource(userGender == 0 ? R.drawable.v450_room_0009 : R.drawable.v450_room_0012);
                }
                else
                {
                    cView.setBackgroundResource(0);
                    cView.setBackgroundColor(0xFFF2F2F2);
                }
                // Routes taps on prompt_favor to onClick, which opens PromptRankingActivity.
                cView.findViewById(R.id.prompt_favor).setOnClickListener(UserRankingActivity.this);

                // KeyTimeValue is the login time plus systemTime; Utils.getTimeColor picks the
                // color of the top text from it.
                Object obj = hashmap.get("KeyTimeValue");
                if (obj != null)
                {
                    long timevalue = Long.valueOf(obj.toString());
                    ((TextView) cView.findViewById(R.id.text_top)).setTextColor(Utils.getTimeColor(timevalue));
                }

                TextView txtName = (TextView) cView.findViewById(R.id.text_name);
                if (txtName != null)
                {
                    txtName.getPaint().setFakeBoldText(true);
                }

                // Ranks 1 to 3 show only their badge background. A higher rank in row 0 shows its
                // number, or not_in_ranking above 999, and switches to a gray badge above 99: rank
                // 150 shows "150" on v450_ranking_0016 in 0xFF858585, and rank 1200 shows
                // not_in_ranking on the same badge. Other rows show the number in white.
                int res = Integer.parseInt(hashmap.get("Key_Ranking_Background").toString());
                TextView txtR = (TextView) cView.findViewById(R.id.text_ranking);
                txtR.setBackgroundResource(res);

                if (rankOfCurrentItem < 4)
                {
                    txtR.setText("");
                }
                else
                {
                    if (position == 0)
                    {
                        txtR.setText(rankOfCurrentItem > 999 ? getString(R.string.not_in_ranking) : String
                                .valueOf(rankOfCurrentItem));
                        txtR.setTextColor(userGender == 0 ? 0xFFF6B9BE : 0xFFA8D5F2);
                        if (rankOfCurrentItem > 99)
                        {
                            txtR.setBackgroundResource(R.drawable.v450_ranking_0016);
                            txtR.setTextColor(0xFF858585);
                        }
                    }
                    else
                    {
                        txtR.setText(String.valueOf(rankOfCurrentItem));
                        txtR.setTextColor(0xFFFFFFFF);
                    }
                }
            }

            return cView;
        }
    }

    /**
     * tabKey is set from the fourth parameter in doInBackground and read back in onPostExecute to
     * route the result to the right tab.
     */
    class UserRankingTask extends AsyncTask<String, Void, Users>
    {
        private Context context = null;

        private int tabKey = TabKey.FirstTabKey.ordinal();

        public UserRankingTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected Users doInBackground(String... arg0)
        {
            tabKey = Integer.parseInt(arg0[3]);
            // A pending stop is used up here: the flag goes back to false and no request is made,
            // so the tab receives null and takes the empty-result path.
            if (bStopUpdate)
            {
                bStopUpdate = false;
                return null;
            }
            UserDao userDao = new UserDao(context);
            // Arguments are page, page size, filter with city, the fields fragment and the
            // profile's session token.
            return userDao.getUsers(Integer.parseInt(arg0[0]), Integer.parseInt(arg0[1]), arg0[2], fields,
                    profile.getSessionToken());
        }

        @Override
        public void onPostExecute(Users users)
        {

            // Results that arrive after the activity has started finishing are dropped.
            if (UserRankingActivity.this != null && !UserRankingActivity.this.isFinishing())
            {
                // 隐藏底加载旋转
                updateFootViewStatus(tabKey, false);
                if (tabKey == TabKey.FirstTabKey.ordinal())
                {
                    // If bStopUpdate is set by the time the result arrives, a tab that already has
                    // rows keeps them and only ends the loading states, while an empty tab treats
                    // the result as null.
                    if (bStopUpdate)
                    {
                        if (firstListData.size() > 0)
                        {
                            hideLoadingView();
                            firstListView.onRefreshComplete();
                            return;
                        }
                        users = null;
                    }
                    updateFirstListView(users);
                }
                else if (tabKey == TabKey.SecondTabKey.ordinal())
                {
                    if (bStopUpdate)
                    {
                        if (secondListData.size() > 0)
                        {
                            hideLoadingView();
                            secondListView.onRefreshComplete();
                            return;
                        }
                        users = null;
                    }
                    updateSecondListView(users);
                }
            }
        }
    }
}
