/*
 * Shows four user leaderboards in one screen: a host board ordered by experience, female and male
 * guest boards ordered by favorer value, and a board ordered by consumption. Each board has its
 * own list view, and only the selected one is visible. A board button goes through switchView,
 * which builds that board's adapter and header on first use, then through switchTopTab, which
 * fills the bound list from a per-period cache or, when that cache is empty, calls startTask.
 * startTask packs page, size, filter, session and tab keys into an AsyncTask whose reply lands in
 * updateUserListView, which appends rows to the list and cache, advances the page counter and
 * redraws the user's own card through initSelf. Page counters, caches and stored header positions
 * are shared fields, and every path reads the current board from bottomTabIndex and the period
 * from that board's tab index.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Moderator;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingActivity extends AbstractCommonActivity
{
    /**
     * Rank cutoff. Positions above 200 render as "200+" in the header card and as the
     * not-in-ranking text in rows. It is also the starting value of every stored header position.
     */
    private final int RANK_UP_LINE = 200;

    /**
     * Period keys used as top-tab indexes: City_Rank 0, Week_Rank 1, All_Rank 2. The host and
     * consumption boards have no city list and keep their weekly list under index 0, so the same
     * ordinal names a different period depending on the board.
     */
    private enum TopTabKey
    {
        City_Rank, Week_Rank, All_Rank
    }

    /**
     * Board keys used as bottom-tab indexes and as the type passed to startTask: Female 0, Male 1,
     * Richer 2, Hoster 3. The ordinal also arrives as an int intent extra, so reordering the
     * constants changes which board a passed int selects.
     */
    public enum BottomTabKey
    {
        Female_Guest_Tab, Male_Guest_Tab, Richer_Tab, Hoster_Tab
    }

    /**
     * Field list passed as the fields argument of every ranking request.
     */
    private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,favorerValue,weekFavorerValue,"
            + "favorerGrade,consumption,consumptionGrade,vip";

    /**
     * True until the first onResume has run. That resume resets all paging state and opens the
     * requested board; later resumes only call reloadResource.
     */
    private boolean mIsFirst = true;

    /**
     * Next page to request for each board and period, starting at 1. updateUserListView increments
     * the matching counter only after a non-empty reply, and refreshCurrentTab resets it to 1. A
     * value of 1 when a reply arrives makes that reply replace the list instead of extending it.
     */
    private int allHosterPageNum = 1;
    private int weekHosterPageNum = 1;
    private int allFemalePageNum = 1;
    private int weekFemalePageNum = 1;
    private int cityFemalePageNum = 1;
    private int allMalePageNum = 1;
    private int weekMalePageNum = 1;
    private int cityMalePageNum = 1;
    private int allRicherPageNum = 1;
    private int weekRicherPageNum = 1;
    
    /**
     * Board now shown; -1 means none, which lets the first switchView pass its changed-board
     * check. The four indexes below remember each board's selected period across board switches.
     */
    private int bottomTabIndex = -1;
    private int hosterTabIndex = 0;
    private int richerTabIndex = 0;
    private int maleTabIndex = 0;
    private int femaleTabIndex = 0;
    
    /**
     * Last known rank of the signed-in user per board and period, used to redraw the header card
     * without a request. The male and female boards share the three guest fields.
     */
    private int allGuestPosition = RANK_UP_LINE;
    private int weekGuestPosition = RANK_UP_LINE;
    private int cityGuestPosition = RANK_UP_LINE;
    private int allHosterPosition = RANK_UP_LINE;
    private int weekHosterPosition = RANK_UP_LINE;
    private int allRicherPosition = RANK_UP_LINE;
    private int weekRicherPosition = RANK_UP_LINE;
    

    /**
     * Screen width from the app object; initSelf widens the header nickname when it is at least
     * 600.
     */
    private int screenWidth = 0;
    private String currentSession = "";
    private Profile profile = null;
    
    private View topTab0 = null;
    private View topTab1 = null;
    private View topTab2 = null;

    /**
     * Shared load-more footer. A single instance is moved between lists, and having a footer is
     * what lets DataLoader.loadMore request the next page.
     */
    private View footerView = null;

    private View layoutHeadTabs = null;

    /**
     * Header views are inflated once per board when its adapter is first built. Each holds the
     * user's own card (layout_inside) and a hint link (text_hint).
     */
    private View hosterHeadView = null;
    private View femaleGuestHeadView = null;
    private View maleGuestHeadView = null;
    private View richerHeadView = null;
    private TextView hosterView = null;
    private TextView richerView = null;
    private TextView maleGuestView = null;
    private TextView femaleGuestView = null;

    /**
     * Found in initView but left without adapters until their board is first shown.
     */
    private MyListView hosterListView = null;
    private MyListView femaleGuestListView = null;
    private MyListView maleGuestListView = null;
    private MyListView richerListView = null;

    private DataLoader dataLoader = null;
    /**
     * Adapters stay null until their board is first shown; reloadResource and clearList skip null
     * ones.
     */
    private UserAdapter hosterListAdapter = null;
    private UserAdapter femaleGuestListAdapter = null;
    private UserAdapter maleGuestListAdapter = null;
    private UserAdapter richerListAdapter = null;
    /**
     * Footer shown when a connected request returns no rows for an empty list. Like footerView, it
     * is a single instance moved between lists.
     */
    private RelativeLayout noResultLayout = null;
    private LayoutInflater layoutInflater = null;
    
    private int bottomTabId = 0;

    /**
     * Each board has one list bound to its adapter plus one cache per period. switchTopTab copies
     * a cache into the bound list, and updateUserListView adds each new row to both, so a period
     * already loaded can be shown again without a request.
     */
    private ArrayList<HashMap<String, Object>> hosterListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> allHosterListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> weekHosterListData = new ArrayList<HashMap<String, Object>>();
    
    private ArrayList<HashMap<String, Object>> femaleGuestListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> allFemaleGuestListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> weekFemaleGuestListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> cityFemaleGuestListData = new ArrayList<HashMap<String, Object>>();
    
    private ArrayList<HashMap<String, Object>> maleGuestListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> allMaleGuestListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> weekMaleGuestListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> cityMaleGuestListData = new ArrayList<HashMap<String, Object>>();
    
    private ArrayList<HashMap<String, Object>> richerListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> allRicherListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> weekRicherListData = new ArrayList<HashMap<String, Object>>();
    
    private ArrayList<HashMap<String, Object>> roomListData = new ArrayList<HashMap<String, Object>>();

    /**
     * Runs the delayed list cleanup posted by onStop; onResume cancels it if the screen comes back
     * first.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Extras are read before super.onCreate. Without extras bottomTabId stays 0, which is also
        // the female board's ordinal, so both paths default to the female board.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            bottomTabId = bundle.getInt("key_rank_target_tab", BottomTabKey.Female_Guest_Tab.ordinal());
        }

        int leftResId = R.drawable.bg_btn_back;

        super.onCreate(savedInstanceState);

        // Sets the content layout and title with only the left button shown, using the back
        // background.
        initCustomerTitleView(R.layout.ranking, R.string.dre_rankinglist, TitleBtnEnum.Show_left, leftResId, -1);

        // Only builds views; no board is shown until onResume calls switchView.
        initView();
    }

    /**
     * Caches the profile and session token used by requests, inflates the shared footer and
     * empty-result views, and looks up the four list views.
     */
    private void initView()
    {
        handler = new Handler();
        screenWidth = DouDouYouApp.getInstance().getScreenWidth();
        // The profile is kept so updateUserListView and initSelf can read and update the signed-in
        // user's values.
        profile = DouDouYouApp.getInstance().getCurrentProfile();
        // currentSession goes into each request and into web pages opened from the hint; only the
        // first resume reads it again.
        currentSession = profile.getSessionToken();
        
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footerView = layoutInflater.inflate(R.layout.item_loading, null);
        footerView.setTag("load_more_tag");

        noResultLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_noresult, null);
        ((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.user_ranking_empty);

        // One loader serves all four lists; it reads bottomTabIndex to decide which list to page.
        dataLoader = new DataLoader();

        hosterListView = (MyListView) findViewById(R.id.listView1);
        femaleGuestListView = (MyListView) findViewById(R.id.listView2);
        maleGuestListView = (MyListView) findViewById(R.id.listView3);
        richerListView = (MyListView) findViewById(R.id.listView4);

        initTabs();

    }

    /**
     * Registers this activity as click listener for the three period tabs and four board buttons;
     * onClick routes all of them by view id.
     */
    private void initTabs()
    {
        layoutHeadTabs = findViewById(R.id.layout_tabs);

        topTab0 = layoutHeadTabs.findViewById(R.id.layout_tab0);
        topTab0.setOnClickListener(this);
        topTab1 = layoutHeadTabs.findViewById(R.id.layout_tab1);
        topTab1.setOnClickListener(this);
        topTab2 = layoutHeadTabs.findViewById(R.id.layout_tab2);
        topTab2.setOnClickListener(this);

        hosterView = (TextView) findViewById(R.id.btn_hoster);
        hosterView.setOnClickListener(this);

        femaleGuestView = (TextView) findViewById(R.id.btn_female_guest);
        femaleGuestView.setOnClickListener(this);

        maleGuestView = (TextView) findViewById(R.id.btn_male_guest);
        maleGuestView.setOnClickListener(this);

        richerView = (TextView) findViewById(R.id.btn_richer);
        richerView.setOnClickListener(this);

    }

    /**
     * Opens a board only if it differs from the current one, so tapping the shown board does
     * nothing. After the show method has set bottomTabIndex, reloadResource turns image loading on
     * for that board and calls clearListMap on the other built adapters.
     */
    private void switchView(int nTabIndex)
    {
        if (bottomTabIndex != nTabIndex)
        {
            if (nTabIndex == BottomTabKey.Hoster_Tab.ordinal())
            {
                showHosterView();
            }
            else if (nTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
            {
                showFemaleGuestView();
            }
            else if (nTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
            {
                showMaleGuestView();
            }
            else if (nTabIndex == BottomTabKey.Richer_Tab.ordinal())
            {
                showRicherView();
            }

            reloadResource();
        }

    }

    /**
     * Makes the host board current and, on first use, builds its header, adapter and listeners.
     * The header is added before setAdapter, as ListView expects.
     */
    private void showHosterView()
    {
        bottomTabIndex = BottomTabKey.Hoster_Tab.ordinal();

        if (hosterListAdapter == null)
        {
            hosterHeadView = layoutInflater.inflate(R.layout.item_ranking_head, null);

            hosterHeadView.findViewById(R.id.layout_inside).setOnClickListener(this);
            // The own-rank card stays hidden until a reply or reloadResource shows it through
            // initSelf.
            hosterHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

            // onClick opens the tagged page in WebViewActivity with the session appended. The
            // female and male headers carry no tag, so their hint opens PromptRankingActivity
            // instead.
            hosterHeadView.findViewById(R.id.text_hint).setTag("https://pages.example/raiseup_exp");
            hosterHeadView.findViewById(R.id.text_hint).setOnClickListener(this);

            // The from keys and to ids are paired by index: the row map's Key_HeadIcon fills
            // img_head, Key_Top fills text_top, and so on. These keys match those written by
            // getUserItemMap.
            hosterListAdapter = new UserAdapter(this, hosterListData, R.layout.item_ranking_hoster, new String[] { "Key_HeadIcon",
                    "Key_Top", "Key_LoveFlag", "Key_Name", "Key_Sex", "Key_Bottom",
                    "Key_FavorerFlag", "Key_FavorerCnt", "Key_VipFlag" }, new int[] { R.id.img_head, R.id.text_top,
                    R.id.love_flag, R.id.text_name, R.id.img_sex, R.id.text_bottom, R.id.text_favorer_flag, R.id.text_favorer, R.id.vip_flag }, hosterListView);
            hosterListAdapter.setIsNeedLoad(true);
            hosterListAdapter.setImageProperty(true, false, false);

            hosterListView.addHeaderView(hosterHeadView);
            hosterListView.setDividerHeight(1);
            hosterListView.setAdapter(hosterListAdapter);

            hosterListView.setDataLoader(dataLoader);

            hosterListView.setonRefreshListener(mRefreshListener);
            hosterListView.setOnItemClickListener(itemClickListener);
        }

        // switchBottomTab must run after bottomTabIndex is set, because switchTopTab reads
        // bottomTabIndex to pick which board's period list to fill.
        switchBottomTab(bottomTabIndex);
        switchTopTab(hosterTabIndex);
    }

    /**
     * Same steps as showHosterView for the female board, with its own header, adapter and person
     * row layout. It then blanks the shared empty-result text that initView set; no other code
     * sets that text again.
     */
    private void showFemaleGuestView()
    {
        bottomTabIndex = BottomTabKey.Female_Guest_Tab.ordinal();

        if (femaleGuestListAdapter == null)
        {
            femaleGuestHeadView = layoutInflater.inflate(R.layout.item_ranking_head, null);

            femaleGuestHeadView.findViewById(R.id.layout_inside).setOnClickListener(this);
            femaleGuestHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

            // No tag is set here, so onClick opens PromptRankingActivity for this hint.
            femaleGuestHeadView.findViewById(R.id.text_hint).setOnClickListener(this);

            femaleGuestListAdapter = new UserAdapter(this, femaleGuestListData, R.layout.item_ranking_person, new String[] { "Key_HeadIcon",
                    "Key_Top", "Key_LoveFlag", "Key_Name", "Key_Sex", "Key_Bottom",
                    "Key_FavorerFlag", "Key_FavorerCnt", "Key_VipFlag" }, new int[] { R.id.img_head, R.id.text_top,
                    R.id.love_flag, R.id.text_name, R.id.img_sex, R.id.text_bottom, R.id.text_favorer_flag, R.id.text_favorer, R.id.vip_flag }, femaleGuestListView);
            femaleGuestListAdapter.setIsNeedLoad(true);
            femaleGuestListAdapter.setImageProperty(true, false, false);

            femaleGuestListView.addHeaderView(femaleGuestHeadView);
            femaleGuestListView.setDividerHeight(1);
            femaleGuestListView.setAdapter(femaleGuestListAdapter);

            femaleGuestListView.setonRefreshListener(mRefreshListener);
            femaleGuestListView.setDataLoader(dataLoader);
            femaleGuestListView.setOnItemClickListener(itemClickListener);
        }

        switchBottomTab(bottomTabIndex);
        switchTopTab(femaleTabIndex);
        ((TextView) noResultLayout.findViewById(R.id.noresult)).setText("");
    }

    /**
     * Male-board counterpart of showFemaleGuestView, including blanking the shared empty-result
     * text.
     */
    private void showMaleGuestView()
    {
        bottomTabIndex = BottomTabKey.Male_Guest_Tab.ordinal();

        if (maleGuestListAdapter == null)
        {
            maleGuestHeadView = layoutInflater.inflate(R.layout.item_ranking_head, null);

            maleGuestHeadView.findViewById(R.id.layout_inside).setOnClickListener(this);
            maleGuestHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

            maleGuestHeadView.findViewById(R.id.text_hint).setOnClickListener(this);

            maleGuestListAdapter = new UserAdapter(this, maleGuestListData, R.layout.item_ranking_person, new String[] { "Key_HeadIcon",
                    "Key_Top", "Key_LoveFlag", "Key_Name", "Key_Sex", "Key_Bottom",
                    "Key_FavorerFlag", "Key_FavorerCnt", "Key_VipFlag" }, new int[] { R.id.img_head, R.id.text_top,
                    R.id.love_flag, R.id.text_name, R.id.img_sex, R.id.text_bottom, R.id.text_favorer_flag, R.id.text_favorer, R.id.vip_flag }, maleGuestListView);
            maleGuestListAdapter.setIsNeedLoad(true);
            maleGuestListAdapter.setImageProperty(true, false, false);

            maleGuestListView.addHeaderView(maleGuestHeadView);
            maleGuestListView.setDividerHeight(1);
            maleGuestListView.setAdapter(maleGuestListAdapter);

            maleGuestListView.setonRefreshListener(mRefreshListener);
            maleGuestListView.setDataLoader(dataLoader);
            maleGuestListView.setOnItemClickListener(itemClickListener);
        }

        switchBottomTab(bottomTabIndex);
        switchTopTab(maleTabIndex);
        ((TextView) noResultLayout.findViewById(R.id.noresult)).setText("");
    }

    /**
     * Consumption-board counterpart of showHosterView, with the person row layout and its own hint
     * page.
     */
    private void showRicherView()
    {
        bottomTabIndex = BottomTabKey.Richer_Tab.ordinal();

        if (richerListAdapter == null)
        {
            richerHeadView = layoutInflater.inflate(R.layout.item_ranking_head, null);

            richerHeadView.findViewById(R.id.layout_inside).setOnClickListener(this);
            richerHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

            // Tag read by onClick and opened in WebViewActivity, the same way as the host header's
            // hint.
            richerHeadView.findViewById(R.id.text_hint).setTag("https://pages.example/raiseup_ranking");
            richerHeadView.findViewById(R.id.text_hint).setOnClickListener(this);

            richerListAdapter = new UserAdapter(this, richerListData, R.layout.item_ranking_person, new String[] { "Key_HeadIcon",
                    "Key_Top", "Key_LoveFlag", "Key_Name", "Key_Sex", "Key_Bottom",
                    "Key_FavorerFlag", "Key_FavorerCnt", "Key_VipFlag" }, new int[] { R.id.img_head, R.id.text_top,
                    R.id.love_flag, R.id.text_name, R.id.img_sex, R.id.text_bottom, R.id.text_favorer_flag, R.id.text_favorer, R.id.vip_flag }, richerListView);
            richerListAdapter.setIsNeedLoad(true);
            richerListAdapter.setImageProperty(true, false, false);

            richerListView.addHeaderView(richerHeadView);
            richerListView.setDividerHeight(1);
            richerListView.setAdapter(richerListAdapter);

            richerListView.setonRefreshListener(mRefreshListener);
            richerListView.setDataLoader(dataLoader);
            richerListView.setOnItemClickListener(itemClickListener);
        }

        switchBottomTab(bottomTabIndex);
        switchTopTab(richerTabIndex);
    }

    /**
     * Shows only the given board's list. Its button gets the selected text color and the second
     * icon variant; the others get the normal color and the first icon.
     */
    private void switchBottomTab(int index)
    {
        hosterListView.setVisibility(index == BottomTabKey.Hoster_Tab.ordinal() ? View.VISIBLE : View.GONE);
        femaleGuestListView.setVisibility(index == BottomTabKey.Female_Guest_Tab.ordinal() ? View.VISIBLE : View.GONE);
        maleGuestListView.setVisibility(index == BottomTabKey.Male_Guest_Tab.ordinal() ? View.VISIBLE : View.GONE);
        richerListView.setVisibility(index == BottomTabKey.Richer_Tab.ordinal() ? View.VISIBLE : View.GONE);

        // The two color ints here match selectColor and normalColor in switchTopTab.
        hosterView.setTextColor(index == BottomTabKey.Hoster_Tab.ordinal() ? -2606518 : -6974059);
        hosterView.setCompoundDrawablesWithIntrinsicBounds(0, index == BottomTabKey.Hoster_Tab.ordinal() ? R.drawable.v460_ranking_icon_11
                : R.drawable.v460_ranking_icon_01, 0, 0);

        femaleGuestView.setTextColor(index == BottomTabKey.Female_Guest_Tab.ordinal() ? -2606518 : -6974059);
        femaleGuestView.setCompoundDrawablesWithIntrinsicBounds(0, index == BottomTabKey.Female_Guest_Tab.ordinal() ? R.drawable.v460_ranking_icon_12
                : R.drawable.v460_ranking_icon_02, 0, 0);

        maleGuestView.setTextColor(index == BottomTabKey.Male_Guest_Tab.ordinal() ? -2606518 : -6974059);
        maleGuestView.setCompoundDrawablesWithIntrinsicBounds(0, index == BottomTabKey.Male_Guest_Tab.ordinal() ? R.drawable.v460_ranking_icon_13
                : R.drawable.v460_ranking_icon_03, 0, 0);

        richerView.setTextColor(index == BottomTabKey.Richer_Tab.ordinal() ? -2606518 : -6974059);
        richerView.setCompoundDrawablesWithIntrinsicBounds(0, index == BottomTabKey.Richer_Tab.ordinal() ? R.drawable.v460_ranking_icon_14
                : R.drawable.v460_ranking_icon_04, 0, 0);
    }

    /**
     * Draws the period tabs for the current board, records index as that board's period, and fills
     * the bound list from the matching cache. Host and consumption boards show tabs 0 and 2 only,
     * with tab 0 labelled weekly and mapped to City_Rank. Guest boards show all three: tab 0
     * weekly as Week_Rank, tab 1 same-city as City_Rank. An empty cache starts a first-page
     * request with the loading view; a filled one is shown at once.
     */
    private void switchTopTab(int index)
    {
        int normalColor = -6974059;
        int selectColor = -2606518;

        // Tab texts and underline images are looked up on every call. A selected tab gets
        // selectColor text and underline; the others get normal text and a transparent underline.
        TextView text0 = (TextView) layoutHeadTabs.findViewById(R.id.btn_tab0);
        TextView text1 = (TextView) layoutHeadTabs.findViewById(R.id.btn_tab1);
        TextView text2 = (TextView) layoutHeadTabs.findViewById(R.id.btn_tab2);

        ImageView imgModel0 = (ImageView) layoutHeadTabs.findViewById(R.id.sep_line0);
        ImageView imgModel1 = (ImageView) layoutHeadTabs.findViewById(R.id.sep_line1);
        ImageView imgModel2 = (ImageView) layoutHeadTabs.findViewById(R.id.sep_line2);

        if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
        {
            hosterTabIndex = index;

            topTab0.setVisibility(View.VISIBLE);
            text0.setText(R.string.week_ranking);
            text0.setTextColor(hosterTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : normalColor);
            imgModel0.setBackgroundColor(hosterTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            topTab1.setVisibility(View.GONE);

            topTab2.setVisibility(View.VISIBLE);
            text2.setText(R.string.total_ranking);
            text2.setTextColor(hosterTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : normalColor);
            imgModel2.setBackgroundColor(hosterTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            // The bound list is cleared before refilling so rows of the previous period never mix
            // in.
            hosterListData.clear();

            if (hosterTabIndex == TopTabKey.All_Rank.ordinal())
            {
                hosterListData.addAll(allHosterListData);
            }
            else if (hosterTabIndex == TopTabKey.City_Rank.ordinal())
            {
                hosterListData.addAll(weekHosterListData);
            }

            // The load-more footer is removed first; it comes back only for a cache whose size is
            // a multiple of the page size. The empty-result footer is removed once rows exist.
            hosterListView.removeFooterView(footerView);
            if (hosterListData.size() == 0)
            {
                hosterHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

                // With no cached rows the header card is hidden and a request starts; its reply
                // redraws the header.
                startTask(BottomTabKey.Hoster_Tab.ordinal(), hosterTabIndex, true);
            }
            else
            {
                hosterListAdapter.setCurrentAllItem(-1);
                hosterListAdapter.setCurrentAllItem(hosterListData.size());

                hosterListView.removeFooterView(noResultLayout);

                // A cache whose size is a positive multiple of 15, the page size, may have more
                // pages, so load-more is offered: 30 rows show the footer, 27 rows do not.
                if (hosterListData.size() >= 15 && hosterListData.size() % 15 == 0)
                {
                    hosterListView.addFooterView(footerView);
                }

                if (hosterTabIndex == TopTabKey.All_Rank.ordinal())
                {
                    // Restores the header card from the position stored for this period, without a
                    // request.
                    initSelf(hosterHeadView, profile.getUser(), allHosterPosition, bottomTabIndex, hosterTabIndex);
                }
                else if (hosterTabIndex == TopTabKey.City_Rank.ordinal())
                {
                    initSelf(hosterHeadView, profile.getUser(), weekHosterPosition, bottomTabIndex, hosterTabIndex);
                }
            }
        }
        else if (bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
        {
            femaleTabIndex = index;

            topTab1.setVisibility(View.VISIBLE);
            text1.setText(R.string.same_city_ranking);
            text1.setTextColor(femaleTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : normalColor);
            imgModel1.setBackgroundColor(femaleTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            topTab0.setVisibility(View.VISIBLE);
            text0.setText(R.string.week_ranking);
            text0.setTextColor(femaleTabIndex == TopTabKey.Week_Rank.ordinal() ? selectColor : normalColor);
            imgModel0.setBackgroundColor(femaleTabIndex == TopTabKey.Week_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            topTab2.setVisibility(View.VISIBLE);
            text2.setText(R.string.total_ranking);
            text2.setTextColor(femaleTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : normalColor);
            imgModel2.setBackgroundColor(femaleTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            layoutHeadTabs.setVisibility(View.VISIBLE);

            femaleGuestListData.clear();

            // Guest boards have three caches; All_Rank, Week_Rank and City_Rank each keep their
            // own list and page counter.
            if (femaleTabIndex == TopTabKey.All_Rank.ordinal())
            {
                femaleGuestListData.addAll(allFemaleGuestListData);
            }
            else if (femaleTabIndex == TopTabKey.Week_Rank.ordinal())
            {
                femaleGuestListData.addAll(weekFemaleGuestListData);
            }
            else if (femaleTabIndex == TopTabKey.City_Rank.ordinal())
            {
                femaleGuestListData.addAll(cityFemaleGuestListData);
            }

            femaleGuestListView.removeFooterView(footerView);
            if (femaleGuestListData.size() == 0)
            {
                femaleGuestHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

                startTask(BottomTabKey.Female_Guest_Tab.ordinal(), femaleTabIndex, true);
            }
            else
            {
                femaleGuestListAdapter.setCurrentAllItem(-1);
                femaleGuestListAdapter.setCurrentAllItem(femaleGuestListData.size());

                femaleGuestListView.removeFooterView(noResultLayout);

                if (femaleGuestListData.size() >= 15 && femaleGuestListData.size() % 15 == 0)
                {
                    femaleGuestListView.addFooterView(footerView);
                }

                if (femaleTabIndex == TopTabKey.All_Rank.ordinal())
                {
                    // Guest positions are shared by both guest boards, so whichever board wrote
                    // last supplies the rank shown here.
                    initSelf(femaleGuestHeadView, profile.getUser(), allGuestPosition, bottomTabIndex, femaleTabIndex);
                }
                else if (femaleTabIndex == TopTabKey.Week_Rank.ordinal())
                {
                    initSelf(femaleGuestHeadView, profile.getUser(), weekGuestPosition, bottomTabIndex, femaleTabIndex);
                }
                else if (femaleTabIndex == TopTabKey.City_Rank.ordinal())
                {
                    initSelf(femaleGuestHeadView, profile.getUser(), cityGuestPosition, bottomTabIndex, femaleTabIndex);
                }
            }
        }
        else if (bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
        {
            maleTabIndex = index;

            topTab1.setVisibility(View.VISIBLE);
            text1.setText(R.string.same_city_ranking);
            text1.setTextColor(maleTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : normalColor);
            imgModel1.setBackgroundColor(maleTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            topTab0.setVisibility(View.VISIBLE);
            text0.setText(R.string.week_ranking);
            text0.setTextColor(maleTabIndex == TopTabKey.Week_Rank.ordinal() ? selectColor : normalColor);
            imgModel0.setBackgroundColor(maleTabIndex == TopTabKey.Week_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            topTab2.setVisibility(View.VISIBLE);
            text2.setText(R.string.total_ranking);
            text2.setTextColor(maleTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : normalColor);
            imgModel2.setBackgroundColor(maleTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            layoutHeadTabs.setVisibility(View.VISIBLE);

            maleGuestListData.clear();

            if (maleTabIndex == TopTabKey.All_Rank.ordinal())
            {
                maleGuestListData.addAll(allMaleGuestListData);
            }
            else if (maleTabIndex == TopTabKey.Week_Rank.ordinal())
            {
                maleGuestListData.addAll(weekMaleGuestListData);
            }
            else if (maleTabIndex == TopTabKey.City_Rank.ordinal())
            {
                maleGuestListData.addAll(cityMaleGuestListData);
            }

            maleGuestListView.removeFooterView(footerView);
            if (maleGuestListData.size() == 0)
            {
                maleGuestHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

                startTask(BottomTabKey.Male_Guest_Tab.ordinal(), maleTabIndex, true);
            }
            else
            {
                maleGuestListAdapter.setCurrentAllItem(-1);
                maleGuestListAdapter.setCurrentAllItem(maleGuestListData.size());

                maleGuestListView.removeFooterView(noResultLayout);

                if (maleGuestListData.size() >= 15 && maleGuestListData.size() % 15 == 0)
                {
                    maleGuestListView.addFooterView(footerView);
                }

                if (maleTabIndex == TopTabKey.All_Rank.ordinal())
                {
                    initSelf(maleGuestHeadView, profile.getUser(), allGuestPosition, bottomTabIndex, maleTabIndex);
                }
                else if (maleTabIndex == TopTabKey.Week_Rank.ordinal())
                {
                    initSelf(maleGuestHeadView, profile.getUser(), weekGuestPosition, bottomTabIndex, maleTabIndex);
                }
                else if (maleTabIndex == TopTabKey.City_Rank.ordinal())
                {
                    initSelf(maleGuestHeadView, profile.getUser(), cityGuestPosition, bottomTabIndex, maleTabIndex);
                }
            }
        }
        else if (bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
        {
            // Mirrors the host board: tab 0 is the weekly list under City_Rank and tab 1 is
            // hidden.
            richerTabIndex = index;

            topTab0.setVisibility(View.VISIBLE);
            text0.setText(R.string.week_ranking);
            text0.setTextColor(richerTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : normalColor);
            imgModel0.setBackgroundColor(richerTabIndex == TopTabKey.City_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            topTab1.setVisibility(View.GONE);

            topTab2.setVisibility(View.VISIBLE);
            text2.setText(R.string.total_ranking);
            text2.setTextColor(richerTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : normalColor);
            imgModel2.setBackgroundColor(richerTabIndex == TopTabKey.All_Rank.ordinal() ? selectColor : Color.TRANSPARENT);

            richerListData.clear();

            if (richerTabIndex == TopTabKey.All_Rank.ordinal())
            {
                richerListData.addAll(allRicherListData);
            }
            else if (richerTabIndex == TopTabKey.City_Rank.ordinal())
            {
                richerListData.addAll(weekRicherListData);
            }

            richerListView.removeFooterView(footerView);
            if (richerListData.size() == 0)
            {
                richerHeadView.findViewById(R.id.layout_inside).setVisibility(View.GONE);

                startTask(BottomTabKey.Richer_Tab.ordinal(), richerTabIndex, true);
            }
            else
            {
                richerListAdapter.setCurrentAllItem(-1);
                richerListAdapter.setCurrentAllItem(richerListData.size());

                richerListView.removeFooterView(noResultLayout);

                if (richerListData.size() >= 15 && richerListData.size() % 15 == 0)
                {
                    richerListView.addFooterView(footerView);
                }

                if (richerTabIndex == TopTabKey.All_Rank.ordinal())
                {
                    initSelf(richerHeadView, profile.getUser(), allRicherPosition, bottomTabIndex, richerTabIndex);
                }
                else if (richerTabIndex == TopTabKey.City_Rank.ordinal())
                {
                    initSelf(richerHeadView, profile.getUser(), weekRicherPosition, bottomTabIndex, richerTabIndex);
                }
            }
        }

    }

    /**
     * Builds one ranking request for board type and period tabIndex and runs it on a
     * UserRankingTask. Params: 0 page number, 1 page size, 2 order and filter query, 3 session, 4
     * board, 5 period; the task reads 4 and 5 back to route the reply. Weekly tabs send 1 in the
     * first filter term, the overall and same-city tabs send 0.
     */
    public void startTask(int type, int tabIndex, boolean bShowLoading)
    {
        if (bShowLoading)
        {
            setLoadingView();
        }

        String[] strParams = new String[6];

        strParams[3] = currentSession;

        if (type == BottomTabKey.Hoster_Tab.ordinal())
        {
            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                strParams[0] = String.valueOf(allHosterPageNum);
                strParams[2] = "&pageOrder=experience==desc&pageFilter=experience==0";
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                strParams[0] = String.valueOf(weekHosterPageNum);
                strParams[2] = "&pageOrder=experience==desc&pageFilter=experience==1";
            }
            else
            {
                hideLoadingView();
            }
        }
        else if (type == BottomTabKey.Female_Guest_Tab.ordinal())
        {
            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                strParams[0] = String.valueOf(allFemalePageNum);
                strParams[2] = "&pageOrder=favorer==desc&pageFilter=favorer==0;gender==0";
            }
            else if (tabIndex == TopTabKey.Week_Rank.ordinal())
            {
                strParams[0] = String.valueOf(weekFemalePageNum);
                strParams[2] = "&pageOrder=favorer==desc&pageFilter=favorer==1;gender==0";
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                // Same-city lists take the city from the stored CURRENT_CITY value, falling back
                // to the user's profile location. With neither, the GPS prompt is shown, a null
                // reply goes through updateUserListView so the list draws its empty or failure
                // state, and no request is sent.
                String currentCityName = ShareStoreProcess.getInstance().getCommonDataByKey("CURRENT_CITY");

                if ("".equals(currentCityName))
                {
                    Location location = profile.getUser().getLocation();
                    if (location == null || "".equals(location.getCity()))
                    {
                        showOpenGpsDialog();
                        updateUserListView(null, type, tabIndex);
                        return;
                    }
                    else
                    {
                        currentCityName = location.getCity();
                    }
                }

                strParams[0] = String.valueOf(cityFemalePageNum);
                // The city name is appended as the last filter term after the gender term.
                strParams[2] = "&pageOrder=favorer==desc&pageFilter=favorer==0;gender==0;city==" + currentCityName;
            }

        }
        else if (type == BottomTabKey.Male_Guest_Tab.ordinal())
        {
            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                strParams[0] = String.valueOf(allMalePageNum);
                strParams[2] = "&pageOrder=favorer==desc&pageFilter=favorer==0;gender==1";
            }
            else if (tabIndex == TopTabKey.Week_Rank.ordinal())
            {
                strParams[0] = String.valueOf(weekMalePageNum);
                strParams[2] = "&pageOrder=favorer==desc&pageFilter=favorer==1;gender==1";
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                String currentCityName = ShareStoreProcess.getInstance().getCommonDataByKey("CURRENT_CITY");

                if ("".equals(currentCityName))
                {
                    Location location = profile.getUser().getLocation();
                    if (location == null || "".equals(location.getCity()))
                    {
                        showOpenGpsDialog();
                        updateUserListView(null, type, tabIndex);
                        return;
                    }
                    else
                    {
                        currentCityName = location.getCity();
                    }
                }

                strParams[0] = String.valueOf(cityMalePageNum);
                strParams[2] = "&pageOrder=favorer==desc&pageFilter=favorer==0;gender==1;city==" + currentCityName;
            }
        }
        else if (type == BottomTabKey.Richer_Tab.ordinal())
        {
            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                strParams[0] = String.valueOf(allRicherPageNum);
                strParams[2] = "&pageOrder=consumption==desc&pageFilter=consumption==0";
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                strParams[0] = String.valueOf(weekRicherPageNum);
                strParams[2] = "&pageOrder=consumption==desc&pageFilter=consumption==1";
            }
            else
            {
                hideLoadingView();
            }
        }

        // The page size is fixed at 15; the footer checks in switchTopTab and updateUserListView
        // rely on the same number.
        strParams[1] = String.valueOf(15);
        strParams[4] = String.valueOf(type);
        strParams[5] = String.valueOf(tabIndex);

        // A new task is started per request, so several may run at once. updateUserListView checks
        // each reply against the currently selected period.
        UserRankingTask userTask = new UserRankingTask(this);
        userTask.execute(strParams);

    }

    /**
     * The first resume resets every counter, cache and position. It sets guest boards to their
     * weekly tab and host and consumption boards to index 0 (their weekly list), then opens the
     * board from the intent. Later resumes only call reloadResource to restart image loading on
     * the shown board.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cancels a cleanup posted by onStop, so returning within its 100 ms delay keeps the
        // adapters' image maps.
        handler.removeCallbacksAndMessages(null);

        if (mIsFirst)
        {
            profile = DouDouYouApp.getInstance().getCurrentProfile();
            currentSession = profile.getSessionToken();
            
            allHosterPageNum = 1;
            weekHosterPageNum = 1;
            allFemalePageNum = 1;
            weekFemalePageNum = 1;
            cityFemalePageNum = 1;
            allMalePageNum = 1;
            weekMalePageNum = 1;
            cityMalePageNum = 1;
            allRicherPageNum = 1;
            weekRicherPageNum = 1;
            
            // bottomTabIndex -1 makes switchView treat bottomTabId as a new board, even if that
            // board was shown before.
            bottomTabIndex = -1;
            hosterTabIndex = 0;
            maleTabIndex = TopTabKey.Week_Rank.ordinal();
            femaleTabIndex = TopTabKey.Week_Rank.ordinal();
            richerTabIndex = 0;
            
            allHosterPosition = RANK_UP_LINE;
            weekHosterPosition = RANK_UP_LINE;
            allGuestPosition = RANK_UP_LINE;
            weekGuestPosition = RANK_UP_LINE;
            cityGuestPosition = RANK_UP_LINE;
            allRicherPosition = RANK_UP_LINE;
            weekRicherPosition = RANK_UP_LINE;
            
            hosterListData.clear();
            allHosterListData.clear();
            weekHosterListData.clear();
            
            femaleGuestListData.clear();
            allFemaleGuestListData.clear();
            weekFemaleGuestListData.clear();
            cityFemaleGuestListData.clear();
            
            maleGuestListData.clear();
            allMaleGuestListData.clear();
            weekMaleGuestListData.clear();
            cityMaleGuestListData.clear();
            
            richerListData.clear();
            allRicherListData.clear();
            weekRicherListData.clear();
            
            roomListData.clear();
            
            switchView(bottomTabId);
        }
        else
        {
            reloadResource();
        }

        mIsFirst = false;
    }

    /**
     * Releases adapter memory with clearList(true) before the base destroy.
     */
    @Override
    protected void onDestroy()
    {
        clearList(true);

        super.onDestroy();
    }

    /**
     * For the shown board, turns image loading on and redraws the header card from the stored
     * position. This happens only when the user belongs on that board (host flag 1, gender 0 for
     * female, gender 1 for male, anyone for consumption) and its list has rows. Every other built
     * adapter stops loading and calls clearListMap.
     */
    private void reloadResource()
    {
        if (hosterListAdapter != null)
        {
            if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
            {
                hosterListAdapter.setIsNeedLoad(true);
                hosterListAdapter.setCurrentAllItem(-1);

                if (profile.getUser().getIsHost() == 1 && hosterListData.size() > 0)
                {
                    if (hosterTabIndex == TopTabKey.All_Rank.ordinal())
                    {
                        initSelf(hosterHeadView, profile.getUser(), allHosterPosition, bottomTabIndex, hosterTabIndex);
                    }
                    else if (hosterTabIndex == TopTabKey.City_Rank.ordinal())
                    {
                        initSelf(hosterHeadView, profile.getUser(), weekHosterPosition, bottomTabIndex, hosterTabIndex);
                    }
                }
            }
            else
            {
                hosterListAdapter.setIsNeedLoad(false);
                hosterListAdapter.clearListMap();
            }
        }

        if (femaleGuestListAdapter != null)
        {
            if (bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
            {
                femaleGuestListAdapter.setIsNeedLoad(true);
                femaleGuestListAdapter.setCurrentAllItem(-1);

                if (profile.getUser().getGender() == 0 && femaleGuestListData.size() > 0)
                {
                    if (femaleTabIndex == TopTabKey.All_Rank.ordinal())
                    {
                        initSelf(femaleGuestHeadView, profile.getUser(), allGuestPosition, bottomTabIndex, femaleTabIndex);
                    }
                    else if (femaleTabIndex == TopTabKey.Week_Rank.ordinal())
                    {
                        initSelf(femaleGuestHeadView, profile.getUser(), weekGuestPosition, bottomTabIndex, femaleTabIndex);
                    }
                    else if (femaleTabIndex == TopTabKey.City_Rank.ordinal())
                    {
                        initSelf(femaleGuestHeadView, profile.getUser(), cityGuestPosition, bottomTabIndex, femaleTabIndex);
                    }
                }
            }
            else
            {
                femaleGuestListAdapter.setIsNeedLoad(false);
                femaleGuestListAdapter.clearListMap();
            }
        }

        if (maleGuestListAdapter != null)
        {
            if (bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
            {
                maleGuestListAdapter.setIsNeedLoad(true);
                maleGuestListAdapter.setCurrentAllItem(-1);

                if (profile.getUser().getGender() == 1 && maleGuestListData.size() > 0)
                {
                    if (maleTabIndex == TopTabKey.All_Rank.ordinal())
                    {
                        initSelf(maleGuestHeadView, profile.getUser(), allGuestPosition, bottomTabIndex, maleTabIndex);
                    }
                    else if (maleTabIndex == TopTabKey.Week_Rank.ordinal())
                    {
                        initSelf(maleGuestHeadView, profile.getUser(), weekGuestPosition, bottomTabIndex, maleTabIndex);
                    }
                    else if (maleTabIndex == TopTabKey.City_Rank.ordinal())
                    {
                        initSelf(maleGuestHeadView, profile.getUser(), cityGuestPosition, bottomTabIndex, maleTabIndex);
                    }
                }
            }
            else
            {
                maleGuestListAdapter.setIsNeedLoad(false);
                maleGuestListAdapter.clearListMap();
            }
        }

        if (richerListAdapter != null)
        {
            if (bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
            {
                richerListAdapter.setIsNeedLoad(true);
                richerListAdapter.setCurrentAllItem(-1);

                if (richerListData.size() > 0)
                {
                    if (richerTabIndex == TopTabKey.All_Rank.ordinal())
                    {
                        initSelf(richerHeadView, profile.getUser(), allRicherPosition, bottomTabIndex, richerTabIndex);
                    }
                    else if (richerTabIndex == TopTabKey.City_Rank.ordinal())
                    {
                        initSelf(richerHeadView, profile.getUser(), weekRicherPosition, bottomTabIndex, richerTabIndex);
                    }
                }
            }
            else
            {
                richerListAdapter.setIsNeedLoad(false);
                richerListAdapter.clearListMap();
            }
        }
    }

    /**
     * Stops image loading on every built adapter. bExit true (from onDestroy) calls clearMemory;
     * false (from onStop) calls clearListMap, and reloadResource turns loading back on at the next
     * resume.
     */
    public void clearList(boolean bExit)
    {
        if (hosterListAdapter != null)
        {
            hosterListAdapter.setIsNeedLoad(false);
            if (bExit)
                hosterListAdapter.clearMemory();
            else
                hosterListAdapter.clearListMap();
        }

        if (femaleGuestListAdapter != null)
        {
            femaleGuestListAdapter.setIsNeedLoad(false);
            if (bExit)
                femaleGuestListAdapter.clearMemory();
            else
                femaleGuestListAdapter.clearListMap();
        }

        if (maleGuestListAdapter != null)
        {
            maleGuestListAdapter.setIsNeedLoad(false);
            if (bExit)
                maleGuestListAdapter.clearMemory();
            else
                maleGuestListAdapter.clearListMap();
        }

        if (richerListAdapter != null)
        {
            richerListAdapter.setIsNeedLoad(false);
            if (bExit)
                richerListAdapter.clearMemory();
            else
                richerListAdapter.clearListMap();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Cleanup is delayed 100 ms and posted on handler so onResume can cancel it.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                clearList(false);
            }
        }, 100);
    }

    /**
     * Routes every click registered by this activity. bStopUpdate is cleared first so a request
     * started by this click runs and its reply is kept.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        bStopUpdate = false;

        switch (v.getId())
        {
            // The own-rank card in any header opens MeActivity.
            case R.id.layout_inside:
            {
                Intent intent = new Intent(RankingActivity.this, MeActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.text_titile:
            {
                gotoTop();
            }
                break;
            // A tagged hint (host and consumption headers) opens the tagged page in
            // WebViewActivity. An untagged hint (guest headers) opens PromptRankingActivity.
            case R.id.text_hint:
            {
                Object uri = v.getTag();

                if (uri != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_type", 0);
                    // The session is appended after a question mark, so the tag must be a URL with
                    // no query string of its own.
                    bundle.putString("key_url", uri.toString() + "?session=" + currentSession);
                    bundle.putString("key_name", "");

                    Intent intent = new Intent(RankingActivity.this, WebViewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(RankingActivity.this, PromptRankingActivity.class);
                    startActivity(intent);
                }

            }
                break;
            // Tab 0 is the weekly tab: City_Rank on host and consumption boards, Week_Rank on
            // guest boards. A tap on the tab already selected returns early, and before any board
            // is shown (bottomTabIndex -1) the tap is ignored.
            case R.id.layout_tab0:
            {
                int tabIndex;
                
                if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
                {
                    if (hosterTabIndex == TopTabKey.City_Rank.ordinal())
                        return;
                    
                    hosterTabIndex = TopTabKey.City_Rank.ordinal();
                    tabIndex = hosterTabIndex;
                }
                else if(bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
                {
                    if (femaleTabIndex == TopTabKey.Week_Rank.ordinal())
                        return;
                    
                    femaleTabIndex = TopTabKey.Week_Rank.ordinal();
                    tabIndex = femaleTabIndex;
                }
                else if(bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
                {
                    if (maleTabIndex == TopTabKey.Week_Rank.ordinal())
                        return;
                    
                    maleTabIndex = TopTabKey.Week_Rank.ordinal();
                    tabIndex = maleTabIndex;
                }
                else if(bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
                {
                    if (richerTabIndex == TopTabKey.City_Rank.ordinal())
                        return;
                    
                    richerTabIndex = TopTabKey.City_Rank.ordinal();
                    tabIndex = richerTabIndex;
                }
                else
                {
                    return;
                }

                // switchTopTab fills the list from cache or requests it; reloadResource then
                // redraws the header and restarts image loading.
                switchTopTab(tabIndex);
                reloadResource();
            }
                break;
            // Tab 1 exists only on guest boards, so on other boards a tap returns. Unlike tabs 0
            // and 2 there is no already-selected check, so a repeat tap rebuilds the list from its
            // cache.
            case R.id.layout_tab1:
            {
                if (bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
                {
                    femaleTabIndex = TopTabKey.City_Rank.ordinal();
                }
                else if (bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
                {
                    maleTabIndex = TopTabKey.City_Rank.ordinal();
                }
                else
                {
                    return;
                }

                switchTopTab(TopTabKey.City_Rank.ordinal());
                reloadResource();
            }
                break;
            // Tab 2 is the overall list, All_Rank on every board.
            case R.id.layout_tab2:
            {
                int tabIndex;

                if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
                {
                    if (hosterTabIndex == TopTabKey.All_Rank.ordinal())
                        return;
                    
                    hosterTabIndex = TopTabKey.All_Rank.ordinal();
                    tabIndex = hosterTabIndex;
                }
                else if(bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
                {
                    if (femaleTabIndex == TopTabKey.All_Rank.ordinal())
                        return;
                    
                    femaleTabIndex = TopTabKey.All_Rank.ordinal();
                    tabIndex = femaleTabIndex;
                }
                else if(bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
                {
                    if (maleTabIndex == TopTabKey.All_Rank.ordinal())
                        return;
                    
                    maleTabIndex = TopTabKey.All_Rank.ordinal();
                    tabIndex = maleTabIndex;
                }
                else if(bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
                {
                    if (richerTabIndex == TopTabKey.All_Rank.ordinal())
                        return;
                    
                    richerTabIndex = TopTabKey.All_Rank.ordinal();
                    tabIndex = richerTabIndex;
                }
                else
                {
                    return;
                }

                switchTopTab(tabIndex);
                reloadResource();
            }
                break;
            // Board buttons go through switchView, which ignores a tap on the board already shown.
            case R.id.btn_female_guest:
                switchView(BottomTabKey.Female_Guest_Tab.ordinal());
                break;
            case R.id.btn_male_guest:
                switchView(BottomTabKey.Male_Guest_Tab.ordinal());
                break;
            case R.id.btn_richer:
                switchView(BottomTabKey.Richer_Tab.ordinal());
                break;
            case R.id.btn_hoster:
                switchView(BottomTabKey.Hoster_Tab.ordinal());
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh resets the shown period to page 1 and requests it without the full loading
     * view. The page-1 reply then replaces both cache and list.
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
     * Header and footer positions carry no item data here, so the null check skips them; rows hold
     * the user id under Key_UserId.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);

            if (map != null)
            {
                Bundle bundle = new Bundle();
                // The stored id is converted with String.valueOf and passed as the key_userid
                // extra.
                bundle.putString("key_userid", String.valueOf(map.get("Key_UserId")));

                Intent intent = new Intent(RankingActivity.this, UserProfileActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    /**
     * Applies a ranking reply, or null for none, to board type and period tabIndex. It picks that
     * board's bound list, adapter, header and list view, plus the period's cache and current page
     * counter; a counter of 1 means this reply starts the list over. Non-empty replies append
     * rows, advance the counter and set the footers. An empty reply while connected shows the
     * empty-result footer if nothing is listed; while offline it shows a failure toast.
     */
    private void updateUserListView(Users users, int type, int tabIndex)
    {
        int pagekey = 1;
        ArrayList<HashMap<String, Object>> listData = null;
        ArrayList<HashMap<String, Object>> backupData = null;
        User user = profile.getUser();
        UserAdapter adapter = null;
        View headView = null;
        MyListView listView = null;
        int currentTab = -1;

        if (type == BottomTabKey.Hoster_Tab.ordinal())
        {
            listData = hosterListData;

            adapter = hosterListAdapter;
            headView = hosterHeadView;
            listView = hosterListView;
            currentTab = hosterTabIndex;

            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                backupData = allHosterListData;
                pagekey = allHosterPageNum;
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                backupData = weekHosterListData;
                pagekey = weekHosterPageNum;
            }
        }
        else if (type == BottomTabKey.Female_Guest_Tab.ordinal())
        {
            listData = femaleGuestListData;

            adapter = femaleGuestListAdapter;
            headView = femaleGuestHeadView;
            listView = femaleGuestListView;
            currentTab = femaleTabIndex;

            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                backupData = allFemaleGuestListData;
                pagekey = allFemalePageNum;
            }
            else if (tabIndex == TopTabKey.Week_Rank.ordinal())
            {
                backupData = weekFemaleGuestListData;
                pagekey = weekFemalePageNum;
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                backupData = cityFemaleGuestListData;
                pagekey = cityFemalePageNum;
            }
        }
        else if (type == BottomTabKey.Male_Guest_Tab.ordinal())
        {
            listData = maleGuestListData;

            adapter = maleGuestListAdapter;
            headView = maleGuestHeadView;
            listView = maleGuestListView;
            currentTab = maleTabIndex;

            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                backupData = allMaleGuestListData;
                pagekey = allMalePageNum;
            }
            else if (tabIndex == TopTabKey.Week_Rank.ordinal())
            {
                backupData = weekMaleGuestListData;
                pagekey = weekMalePageNum;
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                backupData = cityMaleGuestListData;
                pagekey = cityMalePageNum;
            }
        }
        else if (type == BottomTabKey.Richer_Tab.ordinal())
        {
            listData = richerListData;

            adapter = richerListAdapter;
            headView = richerHeadView;
            listView = richerListView;
            currentTab = richerTabIndex;

            if (tabIndex == TopTabKey.All_Rank.ordinal())
            {
                backupData = allRicherListData;
                pagekey = allRicherPageNum;
            }
            else if (tabIndex == TopTabKey.City_Rank.ordinal())
            {
                backupData = weekRicherListData;
                pagekey = weekRicherPageNum;
            }
        }
        else
        {
            // An unknown board type returns without touching the loading view or footers.
            return;
        }

        // A reply for a top tab that is no longer selected is dropped; a first page empties its
        // cache, so selecting that tab again requests it anew.
        if (tabIndex != currentTab)
        {
            if (pagekey == 1 && backupData != null)
            {
                backupData.clear();
            }

            // A dropped reply still stops both spinners so the screen does not stay in a loading
            // state.
            hideLoadingView();
            updateFootViewStatus(listView, false);
            return;
        }

        // Page 1 starts over: the cache and bound list are emptied and the adapter count set to 0
        // before rows are added. A refresh that gets an empty reply therefore leaves the list
        // empty.
        if (pagekey == 1)
        {
            if (backupData != null)
            {
                backupData.clear();
            }

            listData.clear();
            adapter.setCurrentAllItem(0);
        }

        if (users != null && users.getUsers() != null && users.getUsers().size() != 0)
        {
            if (pagekey == 1)
            {
                if (type == BottomTabKey.Hoster_Tab.ordinal())
                {
                    // On the host board the reply's moderator experience is copied to the
                    // signed-in user so initSelf can draw the host flag.
                    user.setModerator_exp(users.getModerator_exp());
                }

                // -1 from the server means the current user is outside the ranking
                initSelf(headView, user, users.getPosition() == -1 ? (RANK_UP_LINE + 1) : users.getPosition(), type, tabIndex);
            }

            List<User> listTemp = users.getUsers();
            int newSize = listTemp.size();

            SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();

            // Server time offset from system settings, 0 when none are loaded; it is added to each
            // row's login time.
            long currentUtcTime = settings == null ? 0 : settings.getDatetime();

            // Rank numbers continue from the rows already listed: with 15 rows shown, a second
            // page of 15 is numbered 16 to 30.
            int current = listData.size();
            for (int i = 0; i < newSize; i++)
            {
                User oneUser = listTemp.get(i);
                current++;

                HashMap<String, Object> map = getUserItemMap(current, oneUser, currentUtcTime, type, tabIndex);

                if (map != null)
                {
                    listData.add(map);
                    
                    if (backupData != null)
                    {
                        backupData.add(map);
                    }
                }

                // If the signed-in user appears in this page, the matching value is copied to the
                // profile user. The header card is then redrawn with this row's rank, replacing
                // the position sent in the reply.
                if (oneUser.getId() == profile.getUser().getId())
                {
                    if (type == BottomTabKey.Hoster_Tab.ordinal())
                    {
                        user.setModerator_exp(users.getModerator_exp());
                    }
                    else if(type == BottomTabKey.Female_Guest_Tab.ordinal() || type == BottomTabKey.Male_Guest_Tab.ordinal())
                    {
                        user.setFavorerValue(oneUser.getFavorerValue());
                    }
                    else if(type == BottomTabKey.Richer_Tab.ordinal())
                    {
                        user.setConsumption(oneUser.getConsumption());
                    }

                    initSelf(headView, user, current, type, tabIndex);
                }
            }

            // The counter advances only for non-empty replies, so an empty or failed request asks
            // for the same page next time.
            if (type == BottomTabKey.Hoster_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allHosterPageNum++;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    weekHosterPageNum++;
                }
            }
            else if (type == BottomTabKey.Female_Guest_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allFemalePageNum++;
                }
                else if (tabIndex == TopTabKey.Week_Rank.ordinal())
                {
                    weekFemalePageNum++;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    cityFemalePageNum++;
                }
            }
            else if (type == BottomTabKey.Male_Guest_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allMalePageNum++;
                }
                else if (tabIndex == TopTabKey.Week_Rank.ordinal())
                {
                    weekMalePageNum++;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    cityMalePageNum++;
                }
            }
            else if (type == BottomTabKey.Richer_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allRicherPageNum++;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    weekRicherPageNum++;
                }
            }

            adapter.setIsNeedLoad(true);
            adapter.setCurrentAllItem(listData.size());

            // Footer removal is guarded, so a failure is logged and the re-add below still runs.
            try
            {
                listView.removeFooterView(footerView);

                listView.removeFooterView(noResultLayout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A page of 15 or more offers load-more; a shorter page ends paging until a refresh.
            if (newSize >= 15)
            {
                listView.addFooterView(footerView);
            }
        }
        else if (DouDouYouApp.getInstance().getCurrentConnectState())
        {
            try
            {
                listView.removeFooterView(footerView);

                listView.removeFooterView(noResultLayout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(listData.size() == 0)
            {
                listView.addFooterView(noResultLayout, null, false);
            }
        }
        else
        {
            // No rows and no connection: rows already shown stay, and a short toast reports the
            // failure.
            Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
        }

        // Both spinners are stopped once any reply for the selected period has been handled.
        hideLoadingView();
        updateFootViewStatus(listView, false);
    }

    /**
     * Runs one ranking request off the UI thread and passes the result to updateUserListView on
     * the UI thread. The result is tagged with the board and period read from params 4 and 5.
     */
    class UserRankingTask extends AsyncTask<String, Void, Users>
    {
        private int bottomTabKey;
        private int topTabKey;
        private Context context = null;

        public UserRankingTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected Users doInBackground(String... params)
        {
            Users users = null;

            bottomTabKey = Integer.parseInt(params[4]);
            topTabKey = Integer.parseInt(params[5]);

            // When bStopUpdate is set, no request is made, the flag is cleared and null is
            // returned, so the reply is handled as no rows.
            if (bStopUpdate)
            {
                bStopUpdate = false;
            }
            else
            {
                if (bottomTabKey == BottomTabKey.Hoster_Tab.ordinal())
                {
                    UserDao userDao = new UserDao(context);
                    // The host board uses getTopModerator with the session from params[3]; all
                    // other boards use getUsers with the currentSession field.
                    users = userDao.getTopModerator(Integer.parseInt(params[0]), Integer.parseInt(params[1]), params[2], fields, params[3]);
                }
                else
                {
                    UserDao userDao = new UserDao(context);
                    users = userDao.getUsers(Integer.parseInt(params[0]), Integer.parseInt(params[1]), params[2], fields, currentSession);
                }
            }

            return users;
        }

        @Override
        public void onPostExecute(Users users)
        {

            if (RankingActivity.this != null)
            {
                // A reply arriving while the activity is finishing is discarded.
                if (RankingActivity.this.isFinishing())
                    return;

                // If bStopUpdate was set while the request ran, its rows are discarded and the
                // reply is handled as empty.
                if (bStopUpdate)
                {
                    users = null;
                }

                updateUserListView(users, bottomTabKey, topTabKey);
            }
        }
    }

    /**
     * Row adapter that, after the base binding, colors the login-time text, sets the rank badge
     * background and writes the rank number.
     */
    class UserAdapter extends ListAdapter
    {
        Context mContext = null;

        public UserAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ListView listView)
        {
            super(context, data, resource, from, to, listView);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);

            // Positions beyond the adapter's data list keep the base binding only.
            if (mData != null && position < mData.size())
            {
                HashMap<String, Object> map = (HashMap) mData.get(position);

                Object objLoginTime = map.get("KeyTimeValue");

                // KeyTimeValue holds the login time plus the server time offset; a missing value
                // counts as 0.
                long utctime = objLoginTime == null ? 0 : Long.valueOf(objLoginTime.toString());

                ((TextView) v.findViewById(R.id.text_top)).setTextColor(Utils.getTimeColor(utctime));

                // Key_Ranking_Background and Key_Ranking are always written by getUserItemMap, so
                // every row map here must come from it.
                int textBkId = Integer.parseInt(map.get("Key_Ranking_Background").toString());

                TextView ranking = (TextView) v.findViewById(R.id.text_ranking);

                ranking.setBackgroundResource(textBkId);

                int position1 = Integer.parseInt(map.get("Key_Ranking").toString());
                // Ranks 1 to 3 show only their badge drawable. From 4 on, the number is drawn in
                // white, and ranks above RANK_UP_LINE show the not-in-ranking string: rank 57
                // shows 57, rank 201 shows that string.
                if (position1 < 4)
                {
                    ranking.setText("");
                }
                else
                {
                    ranking.setText(position1 > RANK_UP_LINE ? getString(R.string.not_in_ranking) : String.valueOf(position1));
                    ranking.setTextColor(Color.WHITE);
                }
            }

            return v;
        }
    }

    /**
     * Builds one row map, keyed by the adapter's from keys, for a user at display rank position.
     * The value column depends on board and period, and a user whose value is 0 or below gets no
     * value or flag keys.
     */
    private HashMap<String, Object> getUserItemMap(int position, User oneUser, long currentUtcTime, int type, int tabIndex)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String headIconUrl = oneUser.getUrl();
        // An empty avatar URL uses the gender default drawable (gender 1 gets the male one).
        // Otherwise the URL is stored with each "origin" replaced by "100", and the default
        // drawable is kept under Key_HeadIcon_default.
        if ("".equals(headIconUrl))
        {
            map.put("Key_HeadIcon", oneUser.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
        }
        else
        {
            map.put("Key_HeadIcon_default", oneUser.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
            map.put("Key_HeadIcon", headIconUrl.replace("origin", String.valueOf(100)));
        }

        if (oneUser.getIsLoveFateAuthenticate() == 1)
        {
            map.put("Key_LoveFlag", R.drawable.s450_ico022);
        }

        // VIP users get the badge and a nickname passed through getVipNameColor; others keep the
        // plain nickname.
        if (oneUser.getVip() == 1)
        {
            map.put("Key_VipFlag", R.drawable.vip_flag_head);
            map.put("Key_Name", Utils.getVipNameColor(oneUser.getNickname()));
        }
        else
        {
            map.put("Key_Name", oneUser.getNickname());
        }

        // The row's login time plus the server offset gives the time shown and the value
        // UserAdapter colors by.
        String top = Utils.TimeToShow(oneUser.getLoginTime() + currentUtcTime) + getString(R.string.fri_login);
        map.put("Key_Top", top);

        map.put("KeyTimeValue", oneUser.getLoginTime() + currentUtcTime);

        map.put("Key_Sex", oneUser.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);

        // The bottom line is the age, plus a space and the city when the location has a non-empty
        // city.
        Location location = oneUser.getLocation();
        if (location != null && location.getCity().length() > 0)
        {
            String bottom = Utils.getAge(oneUser.getBirthday()) + " " + location.getCity();
            map.put("Key_Bottom", bottom);
        }
        else
        {
            map.put("Key_Bottom", Utils.getAge(oneUser.getBirthday()));
        }

        // Consumption board: index City_Rank is its weekly list and uses the weekly label; the
        // overall list formats the value into ranking_richer_value. Both add the consumption grade
        // flag when it is non-empty.
        if (type == BottomTabKey.Richer_Tab.ordinal())
        {
            if (oneUser.getConsumption() > 0)
            {
                if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    String richerFlag = Utils.getRicherFlag(oneUser.getConsumptionGrade());
                    if (richerFlag.length() > 0)
                    {
                        map.put("Key_FavorerFlag", richerFlag);
                    }

                    map.put("Key_FavorerCnt", getString(R.string.v463_week_money) + " " + String.valueOf(oneUser.getConsumption()));
                }
                else
                {
                    String richerFlag = Utils.getRicherFlag(oneUser.getConsumptionGrade());
                    if (richerFlag.length() > 0)
                    {
                        map.put("Key_FavorerFlag", richerFlag);
                    }

                    map.put("Key_FavorerCnt", MessageFormat.format(getString(R.string.ranking_richer_value), String.valueOf(oneUser.getConsumption())));
                }
            }
        }
        else if (type == BottomTabKey.Female_Guest_Tab.ordinal() || type == BottomTabKey.Male_Guest_Tab.ordinal())
        {
            // Guest boards: the weekly tab shows weekFavorerValue, and the overall and same-city
            // tabs show favorerValue. The favor grade flag is added the same way for all three.
            if (tabIndex == TopTabKey.Week_Rank.ordinal())
            {
                if (oneUser.getWeekFavorerValue() > 0)
                {
                    String favorerFlag = Utils.getFavorerFlag(oneUser.getFavorerGrade(), ConstantUtil.FlagSize.large);
                    if (favorerFlag.length() > 0)
                    {
                        map.put("Key_FavorerFlag", favorerFlag);
                    }

                    map.put("Key_FavorerCnt", getString(R.string.v463_week_popularity) + " " + String.valueOf(oneUser.getWeekFavorerValue()));
                }
            }
            else
            {
                if (oneUser.getFavorerValue() > 0)
                {
                    String favorerFlag = Utils.getFavorerFlag(oneUser.getFavorerGrade(), ConstantUtil.FlagSize.large);
                    if (favorerFlag.length() > 0)
                    {
                        map.put("Key_FavorerFlag", favorerFlag);
                    }

                    map.put("Key_FavorerCnt", getString(R.string.ranking_favor_value) + " " + String.valueOf(oneUser.getFavorerValue()));
                }
            }
        }
        else if (type == BottomTabKey.Hoster_Tab.ordinal())
        {
            // Host board: only a moderator with positive experience gets a value. The weekly list
            // wraps label and value in separate font tags; the overall list wraps both in one.
            Moderator moderator = oneUser.getModerator();
            if (moderator != null)
            {
                if (moderator.getExp() > 0)
                {
                    if (tabIndex == TopTabKey.City_Rank.ordinal())
                    {
                        String hostFlag = Utils.getHostFlag(moderator.getExp());
                        if (hostFlag != null && hostFlag.length() > 0)
                        {
                            map.put("Key_FavorerFlag", hostFlag);
                        }

                        map.put("Key_FavorerCnt", "<font color='#7D787F'>" + getString(R.string.v463_week_experience) + "</font> <font color='#FFBB33'>"
                                + String.valueOf(moderator.getExp()) + "</font>");
                    }
                    else
                    {
                        String hostFlag = Utils.getHostFlag(moderator.getExp());
                        if (hostFlag != null && hostFlag.length() > 0)
                        {
                            map.put("Key_FavorerFlag", hostFlag);
                        }

                        map.put("Key_FavorerCnt", "<font color='#7D787F'>" + getString(R.string.luck_experince_value) + " "
                                + String.valueOf(moderator.getExp()) + "</font>");
                    }
                }
            }
        }

        // Key_Ranking drives UserAdapter's badge text, and the item click listener reads
        // Key_UserId.
        map.put("Key_Ranking", position);
        map.put("Key_UserId", oneUser.getId());

        // Ranks 1, 2 and 3 get their own badge backgrounds; all other ranks share one.
        if (position == 1)
        {
            map.put("Key_Ranking_Background", R.drawable.v450_ranking_0001);
        }
        else if (position == 2)
        {
            map.put("Key_Ranking_Background", R.drawable.v450_ranking_0002);
        }
        else if (position == 3)
        {
            map.put("Key_Ranking_Background", R.drawable.v450_ranking_0003);
        }
        else
        {
            map.put("Key_Ranking_Background", R.drawable.v450_room_0011);
        }

        return map;
    }

    /**
     * Fills the own-rank card in headView for board type and period tabIndex, and stores position
     * as that period's header position for reloadResource and switchTopTab. The card is hidden,
     * and nothing is stored, when the user does not belong on the board: host board with host flag
     * 0, female board with gender 1, male board with gender 0. A null headView does nothing.
     */
    private void initSelf(View headView, User oneUser, int position, int type, int tabIndex)
    {
        if (headView != null)
        {
            if ((type == BottomTabKey.Hoster_Tab.ordinal() && oneUser.getIsHost() == 0)
                    || (type == BottomTabKey.Female_Guest_Tab.ordinal() && oneUser.getGender() == 1)
                    || (type == BottomTabKey.Male_Guest_Tab.ordinal() && oneUser.getGender() == 0))
            {
                headView.findViewById(R.id.layout_inside).setVisibility(View.GONE);
                return;
            }
            else
            {
                headView.findViewById(R.id.layout_inside).setVisibility(View.VISIBLE);
            }

            if (type == BottomTabKey.Female_Guest_Tab.ordinal() || type == BottomTabKey.Male_Guest_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allGuestPosition = position;
                }
                else if (tabIndex == TopTabKey.Week_Rank.ordinal())
                {
                    weekGuestPosition = position;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    cityGuestPosition = position;
                }
            }
            else if (type == BottomTabKey.Hoster_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allHosterPosition = position;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    weekHosterPosition = position;
                }
            }
            else if (type == BottomTabKey.Richer_Tab.ordinal())
            {
                if (tabIndex == TopTabKey.All_Rank.ordinal())
                {
                    allRicherPosition = position;
                }
                else if (tabIndex == TopTabKey.City_Rank.ordinal())
                {
                    weekRicherPosition = position;
                }
            }

            // An empty avatar URL uses a default drawable chosen by the profile user's gender (0
            // female), not by oneUser; otherwise the image loads at size 100.
            String headIconUrl = oneUser.getUrl();
            if ("".equals(headIconUrl))
            {
                headView.findViewById(R.id.img_head).setBackgroundResource(
                        profile.getUser().getGender() == 0 ? R.drawable.avatar_f : R.drawable.avatar_m);
            }
            else
            {
                Utils.loadImage((ImageView) headView.findViewById(R.id.img_head), headIconUrl, 100,
                        true, false);
            }

            // The nickname is built as HTML, colored when vip is 1, and parsed with Html.fromHtml.
            // Non-VIP users get the badge cleared with resource 0.
            StringBuilder builder = new StringBuilder();
            if (oneUser.getVip() == 1)
            {
                builder.append(Utils.getVipNameColor(oneUser.getNickname()));
                headView.findViewById(R.id.img_vip_flag).setBackgroundResource(R.drawable.vip_flag_head);
            }
            else
            {
                builder.append(oneUser.getNickname());
                headView.findViewById(R.id.img_vip_flag).setBackgroundResource(0);
            }

            TextView selfNickName = (TextView) headView.findViewById(R.id.text_top);
            selfNickName.setText(Utils.StringToCharSequence(Html.fromHtml(builder.toString()), this));
            // The nickname's maximum width is 160 dp on screens at least 600 wide, otherwise 130
            // dp.
            if (screenWidth >= 600)
            {
                selfNickName.setMaxWidth(Utils.dip2px(160));
            }
            else
            {
                selfNickName.setMaxWidth(Utils.dip2px(130));
            }
            // Love-fate authenticated users get the authentication icon left of the nickname; 0
            // clears it.
            selfNickName.setCompoundDrawablesWithIntrinsicBounds(oneUser.getIsLoveFateAuthenticate() == 1 ? R.drawable.s450_ico022 : 0, 0, 0, 0);

            // The builder is reused for the bottom line: rank text, with positions above 200
            // written as 200+, followed by the board's grade flag. A -1 reply stored as 201
            // becomes 200+.
            builder.delete(0, builder.length());
            if (type == BottomTabKey.Hoster_Tab.ordinal())
            {
                builder.append(MessageFormat.format(getString(R.string.ranking_position), position > RANK_UP_LINE ? "200+" : String.valueOf(position)));
                // The host flag comes from the moderator experience copied in updateUserListView.
                String hostFlag = Utils.getHostFlag(oneUser.getModerator_exp());
                if (hostFlag.length() > 0)
                {
                    builder.append(hostFlag);
                }

                ((TextView) headView.findViewById(R.id.text_bottom)).setText(Utils.StringToCharSequence(builder.toString()));
                ((TextView) headView.findViewById(R.id.text_hint)).setText(R.string.ranking_hoster_favor_up);
            }
            else if (type == BottomTabKey.Female_Guest_Tab.ordinal() || type == BottomTabKey.Male_Guest_Tab.ordinal())
            {
                builder.append(MessageFormat.format(getString(R.string.ranking_position), position > RANK_UP_LINE ? "200+" : String.valueOf(position)));
                String favorerFlag = Utils.getFavorerFlag(oneUser.getFavorerGrade(), ConstantUtil.FlagSize.large);
                if (favorerFlag.length() > 0)
                {
                    builder.append(favorerFlag);
                }

                ((TextView) headView.findViewById(R.id.text_bottom)).setText(Utils.StringToCharSequence(builder.toString()));
                ((TextView) headView.findViewById(R.id.text_hint)).setText(R.string.ranking_guest_favor_up);
            }
            else if (type == BottomTabKey.Richer_Tab.ordinal())
            {
                builder.append(MessageFormat.format(getString(R.string.ranking_position), position > RANK_UP_LINE ? "200+" : String.valueOf(position)));
                String richerFlag = Utils.getRicherFlag(oneUser.getConsumptionGrade());
                if (richerFlag.length() > 0)
                {
                    builder.append(richerFlag);
                }

                ((TextView) headView.findViewById(R.id.text_bottom)).setText(Utils.StringToCharSequence(builder.toString()));
                ((TextView) headView.findViewById(R.id.text_hint)).setText(R.string.ranking_richer_favor_up);
            }

        }
    }

    /**
     * Scrolls the shown board's list to position 0, the header card; does nothing before a board
     * is shown.
     */
    public void gotoTop()
    {
        if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
        {
            hosterListView.setSelection(0);
        }
        else if (bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
        {
            femaleGuestListView.setSelection(0);
        }
        else if (bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
        {
            maleGuestListView.setSelection(0);
        }
        else if (bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
        {
            richerListView.setSelection(0);
        }
    }

    /**
     * Resets the shown period's page counter to 1 and requests it, so the reply replaces the list.
     * bStopUpdate is cleared so that request is not suppressed.
     */
    private void refreshCurrentTab(boolean bShowLoadingView)
    {
        bStopUpdate = false;

        int currentTabIndex = -1;

        if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
        {
            if (hosterTabIndex == TopTabKey.All_Rank.ordinal())
            {
                allHosterPageNum = 1;
            }
            else if (hosterTabIndex == TopTabKey.City_Rank.ordinal())
            {
                weekHosterPageNum = 1;
            }

            currentTabIndex = hosterTabIndex;
        }
        else if (bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
        {
            if (femaleTabIndex == TopTabKey.All_Rank.ordinal())
            {
                allFemalePageNum = 1;
            }
            else if (femaleTabIndex == TopTabKey.Week_Rank.ordinal())
            {
                weekFemalePageNum = 1;
            }
            else if (femaleTabIndex == TopTabKey.City_Rank.ordinal())
            {
                cityFemalePageNum = 1;
            }

            currentTabIndex = femaleTabIndex;
        }
        else if (bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
        {
            if (maleTabIndex == TopTabKey.All_Rank.ordinal())
            {
                allMalePageNum = 1;
            }
            else if (maleTabIndex == TopTabKey.Week_Rank.ordinal())
            {
                weekMalePageNum = 1;
            }
            else if (maleTabIndex == TopTabKey.City_Rank.ordinal())
            {
                cityMalePageNum = 1;
            }

            currentTabIndex = maleTabIndex;
        }
        else if (bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
        {
            if (richerTabIndex == TopTabKey.All_Rank.ordinal())
            {
                allRicherPageNum = 1;
            }
            else if (richerTabIndex == TopTabKey.City_Rank.ordinal())
            {
                weekRicherPageNum = 1;
            }

            currentTabIndex = richerTabIndex;
        }

        startTask(bottomTabIndex, currentTabIndex, bShowLoadingView);
    }

    /**
     * Load-more callback shared by all four lists; it pages whichever board is current.
     */
    private class DataLoader implements IDataLoader
    {

        public DataLoader()
        {
        }

        @Override
        public void loadMore()
        {
            int currentTabIndex = -1;
            MyListView listView = null;

            if (bottomTabIndex == BottomTabKey.Hoster_Tab.ordinal())
            {
                listView = hosterListView;
                currentTabIndex = hosterTabIndex;
            }
            else if (bottomTabIndex == BottomTabKey.Female_Guest_Tab.ordinal())
            {
                listView = femaleGuestListView;
                currentTabIndex = femaleTabIndex;
            }
            else if (bottomTabIndex == BottomTabKey.Male_Guest_Tab.ordinal())
            {
                listView = maleGuestListView;
                currentTabIndex = maleTabIndex;
            }
            else if (bottomTabIndex == BottomTabKey.Richer_Tab.ordinal())
            {
                listView = richerListView;
                currentTabIndex = richerTabIndex;
            }

            // Requests the next page only while the list has at least one footer view, and turns
            // the footer spinner on; updateUserListView turns it off when the reply arrives.
            if (listView != null && listView.getFooterViewsCount() > 0)
            {
                startTask(bottomTabIndex, currentTabIndex, false);

                updateFootViewStatus(listView, true);
            }
        }
    }

    /**
     * Shows or hides the spinner in the shared load-more footer; hiding it also ends any
     * pull-to-refresh on listView.
     */
    private void updateFootViewStatus(MyListView listView, boolean bVisible)
    {
        footerView.findViewById(R.id.foot_progressBar).setVisibility(bVisible ? View.VISIBLE : View.GONE);

        if (!bVisible && listView != null)
        {
            listView.onRefreshComplete();
        }
    }
}
