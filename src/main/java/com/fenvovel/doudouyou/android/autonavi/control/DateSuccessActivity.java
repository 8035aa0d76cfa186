/*
 * Shows a paged list of paired users, each row holding a female and a male user, loaded from the
 * server, with pull-to-refresh and a load-more footer. onResume triggers showDateHistory, which
 * builds the adapter and list on the first load and otherwise restarts from page 1.
 * requestDateHistoryInfo sends an async GET whose reply, matched by the key
 * INTERNET_KEY_PAGE_INFO, reaches successResponseOfDateInfo or failResponseOfDateInfo. On success,
 * parseInHandUsers, configListData and showDateHistoryList turn the JSON into row maps in
 * dateHistoryListData, which the adapter shares. pageNumber, totalCount and the footer's presence
 * together decide whether more pages can load; onStop schedules a delayed list clear that onResume
 * cancels.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.adapter.DateSuccessListAdapter;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.InHandUser;
import com.fenvovel.doudouyou.android.autonavi.utility.InHandUsers;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.HttpRequestUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.qiniu.utils.ParseJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the list state; the list widget, footer and adapter are created once and reused
 * for every page.
 */
public class DateSuccessActivity extends AbstractCommonActivity
{

    public static final String TAG = "DateSuccessActivity";
    /**
     * Row-map keys under which showDateHistoryList stores the two user ids of each pair.
     */
    public static String femaleUserId = "female_user_id";
    public static String maleUserId = "male_user_id";
    /**
     * Passed to getNetConfig and named in the InjectHttpOk/InjectHttpErr annotations, so replies
     * to requestDateHistoryInfo reach the two handlers below.
     */
    private final int INTERNET_KEY_PAGE_INFO = 0;

    private Profile profile;
    private LayoutInflater layoutInflater;
    private View footerView;
    private MyListView dateSuccessList;
    /**
     * Makes the first onResume load data even when the session has not changed.
     */
    private boolean isFirst = true;
    /**
     * Next page to request, starting at 1; reset to 1 on refresh and raised by one after each
     * non-empty page is shown.
     */
    private int pageNumber = 1;
    /**
     * Taken from the server count only on page 1; the footer stays attached while fewer rows than
     * this are loaded.
     */
    private int totalCount = 0;
    private DateSuccessListAdapter dateSuccessListAdapter;
    /**
     * Replaces "origin" in avatar URLs, so ".../origin/a.jpg" becomes ".../100/a.jpg".
     */
    private int imageSize = 100;
    /**
     * Session token seen at the last load; onResume compares it to detect a user change.
     */
    private String currentSession = "";
    /**
     * Backing list shared with the adapter: cleared when page 1 arrives, appended to for later
     * pages.
     */
    private ArrayList<HashMap<String, Object>> dateHistoryListData = new ArrayList<HashMap<String, Object>>();
    /**
     * These keys match, by position, the first five entries of the adapter's from-array.
     */
    private String ivFemaleHead = "iv_female_head";
    private String ivMaleHead = "iv_male_head";
    private String tvFemaleName = "tv_female_name";
    private String tvMaleName = "tv_male_name";
    private String tvTime = "tv_time";

    /**
     * Delays the list clear after onStop; onResume removes its pending callbacks.
     */
    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets the content layout, which must happen before initControl looks up R.id.list_view.
        initCustomerTitleView(R.layout.common_listview, R.string.v463_date_success_title,
                TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        initControl();
    }


    private void initControl()
    {
        // Created in onCreate, so it posts to the main thread's looper.
        handler = new Handler();
        profile = DouDouYouApp.getInstance().getCurrentProfile();
        layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // No data is requested here; loading starts in onResume.
        dateSuccessList = (MyListView) this.findViewById(R.id.list_view);
        initFooterView();
    }


    private void initFooterView()
    {
        // Inflated once and added to or removed from the list as pages arrive.
        footerView = layoutInflater.inflate(R.layout.item_loading, null);
        footerView.setTag("load_more_tag");

    }


    private void showDateHistory()
    {
        profile = DouDouYouApp.getInstance().getCurrentProfile();

        // A null adapter means nothing is loaded yet. The adapter is built before the list view
        // because initDateSuccessListView installs it. Only this first request shows the full
        // loading view.
        if (dateSuccessListAdapter == null)
        {
            initDateSuccessListAdapter();
            initDateSuccessListView();
            requestDateHistoryInfo(true);
        }
        else
        {
            // Later calls reload from page 1 without the loading view.
            refreshDateList();
        }

    }


    private void initDateSuccessListView()
    {
        dateSuccessList.setDivider(getResources().getDrawable(R.drawable.label_0016));
        dateSuccessList.setDividerHeight(1);
        dateSuccessList.setAdapter(dateSuccessListAdapter);
        dateSuccessList.setonRefreshListener(mRefreshListener);
        // Scrolling to the footer calls DataLoader.loadMore.
        dateSuccessList.setDataLoader(new DataLoader());
    }


    private void initDateSuccessListAdapter()
    {
        // The from-keys and view ids pair by index: ivFemaleHead with R.id.iv_female_head, and so
        // on through the nine pairs.
        dateSuccessListAdapter = new DateSuccessListAdapter(this, dateHistoryListData,
                R.layout.item_date_success_history, new String[] { ivFemaleHead, ivMaleHead,
                        tvFemaleName, tvMaleName, tvTime, "Key_Female_Gender", "Key_Female_VIP",
                        "Key_Male_Gender", "Key_Male_VIP" }, new int[] { R.id.iv_female_head,
                        R.id.iv_male_head, R.id.tv_female_name, R.id.tv_male_name, R.id.tv_time,
                        R.id.gender_female_flag, R.id.vip_female_flag, R.id.gender_male_flag,
                        R.id.vip_male_flag }, dateSuccessList);
        dateSuccessListAdapter.setHeadIconClickListener(headIconClickListener);
        dateSuccessListAdapter.setIsNeedLoad(true);
        dateSuccessListAdapter.setImageProperty(true, false, false);
    }

    private void requestDateHistoryInfo(boolean showLoadingView)
    {
        // Only the first load shows the full loading view; refresh and load-more use the list's
        // own indicators.
        if (showLoadingView)
        {
            setLoadingView();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("/inLove").append(".cn.json");
        // The path "/inLove.cn.json" is combined with "/lovemagic" by getFinalUrl before the
        // paging parameters are added.
        String url = AppInfoUtils.getFinalUrl("/lovemagic", sb.toString());
        StringBuilder realUrl = new StringBuilder();
        realUrl.append(url);
        realUrl.append("&pageNumber=").append(pageNumber);
        // Page size is fixed at 24, and pageNumber selects which page the server returns.
        realUrl.append("&pageSize=").append(24);
        realUrl.append("&pageFilter=").append("degree==0").append(";isSimple==true");
        InternetConfig config = AppInfoUtils.getNetConfig(true, INTERNET_KEY_PAGE_INFO);
        // Returns at once; the reply is routed by the key in config to the annotated handlers.
        HttpRequestUtil.ajaxGet(realUrl.toString(), config, this);
    }


    @InjectHttpOk(INTERNET_KEY_PAGE_INFO)
    public void successResponseOfDateInfo(ResponseEntity responseEntity)
    {
        // The body is parsed before the UI is reset, but the reset below runs whatever
        // parseInHandUsers returns, including null.
        String rsp = responseEntity.getContentAsString();
        Ioc.getIoc().getLogger().d(rsp);
        InHandUsers inHandUsers = parseInHandUsers(rsp);

        hideLoadingView();

        dateSuccessList.onRefreshComplete();
        // Hides the footer spinner and tells the list the load is over, so refresh and load-more
        // indicators stop.
        updateFootViewStatus(false);
        configListData(inHandUsers);
    }


    @InjectHttpErr(INTERNET_KEY_PAGE_INFO)
    public void failResponseOfDateInfo(ResponseEntity responseEntity)
    {

        // Resets the same indicators as the success path but leaves the data and pageNumber
        // untouched, so the next load-more asks for the same page again.
        hideLoadingView();
        dateSuccessList.onRefreshComplete();
        updateFootViewStatus(false);
    }


    private void configListData(InHandUsers inHandUsers)
    {
        // A null or empty result while connected is treated as the end of the data and drops the
        // footer. While offline, a toast is shown instead and the footer stays for another
        // attempt.
        if (isInHandNull(inHandUsers))
        {
            if (DouDouYouApp.getInstance().getCurrentConnectState())
            {
                removeFooterView();
            }
            else
            {
                Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
            }
        }
        else
        {
            showDateHistoryList(inHandUsers);
        }
    }


    private void showDateHistoryList(InHandUsers inHandUsers)
    {
        // Non-null here because isInHandNull already rejected a missing list.
        List<InHandUser> inHandUserList = inHandUsers.getInLoveRound();

        SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
        long timeOffset;
        // Without system settings the offset is 0, so the start times are shown unadjusted.
        if (systemSetting == null)
        {
            timeOffset = 0;
        }
        else
        {
            timeOffset = systemSetting.getDatetime();
        }

        int size = inHandUserList.size();
        // Page 1 replaces the data, as on the first load or a refresh, and resets the adapter's
        // item count before rebuilding.
        if (pageNumber == 1)
        {
            totalCount = inHandUsers.getCount();

            dateHistoryListData.clear();
            if (dateSuccessListAdapter != null)
            {
                dateSuccessListAdapter.setCurrentAllItem(0);
            }
        }

        for (int i = 0; i < size; i++)
        {
            // Each row is built in its own try, so an exception skips only that row and the rest
            // of the page still loads.
            try
            {
                HashMap<String, Object> map = new HashMap<String, Object>();
                InHandUser handUserItem = inHandUserList.get(i);

                ApplyLoveUserInfo maleApplication = handUserItem.getMale().getApplicant();
                ApplyLoveUserInfo femaleApplication = handUserItem.getFemale().getApplicant();

                // An empty avatar uses a local drawable. Otherwise the sized URL is stored along
                // with a "_default" drawable key for the adapter.
                if ("".equals(femaleApplication.getAvatar()))
                {
                    map.put(ivFemaleHead, R.drawable.v450_landing_0006);
                }
                else
                {
                    map.put(ivFemaleHead + "_default", R.drawable.avatar_f);
                    map.put(ivFemaleHead, femaleApplication.getAvatar().replace("origin",
                            String.valueOf(imageSize)));
                }

                if ("".equals(maleApplication.getAvatar()))
                {
                    map.put(ivMaleHead, R.drawable.v450_landing_0006);
                }
                else
                {
                    map.put(ivMaleHead + "_default", R.drawable.avatar_m);
                    map.put(ivMaleHead, maleApplication.getAvatar().replace("origin",
                            String.valueOf(imageSize)));
                }
                // Gender icons are fixed per side, not read from the data.
                map.put("Key_Female_Gender", R.drawable.ico_9005);
                map.put("Key_Male_Gender", R.drawable.ico_9006);

                // 分开显示VIP效果
                if (femaleApplication.getVip() == 1)
                {
                    map.put(tvFemaleName, Utils.getVipNameColor(femaleApplication.getNickName()));
                    map.put("Key_Female_VIP", R.drawable.vip_flag);
                }
                else
                {
                    map.put(tvFemaleName, "<font color='#2C2C2C'>" + femaleApplication.getNickName()
                            + "</font>");
                }

                if (maleApplication.getVip() == 1)
                {
                    map.put(tvMaleName, Utils.getVipNameColor(maleApplication.getNickName()));
                    map.put("Key_Male_VIP", R.drawable.vip_flag);
                }
                else
                {
                    map.put(tvMaleName, "<font color='#2C2C2C'>" + maleApplication.getNickName()
                            + "</font>");
                }

                // The ids let a row identify both users.
                map.put(tvTime, getJoinHandsTime(handUserItem, timeOffset));
                map.put(femaleUserId, femaleApplication.getId());
                map.put(maleUserId, maleApplication.getId());
                dateHistoryListData.add(map);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The footer is removed and then re-added only while rows remain. With totalCount 50 it
        // comes back after 24 and 48 rows, but not after 50. Skipped rows count against this.
        removeFooterView();
        if (dateHistoryListData.size() < totalCount)
        {
            // The false flag makes the footer row not selectable.
            dateSuccessList.addFooterView(footerView, null, false);
        }
        dateSuccessListAdapter.setIsNeedLoad(true);
        dateSuccessListAdapter.setCurrentAllItem(dateHistoryListData.size());
        // Advanced only after a page is shown, so empty or failed replies do not skip pages.
        pageNumber++;
    }


    private String getJoinHandsTime(InHandUser inHandUser, long timeOffset)
    {
        // Adds the system-settings offset to the start time, then formats it as year-month-day
        // with no zero padding.
        long time = inHandUser.getRound().getStartTime() + timeOffset;
        String datetime = Utils.longTimeToDatetime(time, "yyyy-M-d");

        return "" + datetime;
    }


    private boolean isInHandNull(InHandUsers inHandUsers)
    {
        // True for a null result, a missing list or an empty list.
        return inHandUsers == null || inHandUsers.getInLoveRound() == null
                || inHandUsers.getInLoveRound().size() == 0;
    }

    private View.OnClickListener headIconClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Views without a tag are ignored; the tag's text is sent as "key_userid" to
            // UserProfileActivity.
            Object userId = v.getTag();
            if (userId != null)
            {
                Bundle data = new Bundle();
                data.putString("key_userid", userId.toString());
                Intent intent = new Intent(DateSuccessActivity.this, UserProfileActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
        }
    };

    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener()
    {

        @Override
        public void onRefresh()
        {
            // Clears the inherited bStopUpdate flag, then reloads from page 1.
            bStopUpdate = false;
            refreshDateList();
        }
    };
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cancels a clearList still pending from onStop, so returning within 100 ms keeps the list
        // maps.
        handler.removeCallbacksAndMessages(null);

        // Reloads only on the first resume or after a user change; otherwise reloadResource just
        // re-enables the adapter.
        if (isFirst || DouDouYouApp.getInstance().isUserChanged(currentSession))
        {
            isFirst = false;
            profile = DouDouYouApp.getInstance().getCurrentProfile();
            currentSession = profile.getSessionToken();
            showDateHistory();
        }

        reloadResource();

    }

    private InHandUsers parseInHandUsers(String response)
    {
        InHandUsers inHandUserRounds = null;
        if (response != null && !"".equals(response))
        {
            try
            {
                // Drops every "@" that directly follows a double quote, so a key written "@x"
                // parses as "x".
                response = response.replace("\"@", "\"");
                JSONObject jsonObj = new JSONObject(response);
                // inLoveRound is removed before Gson maps the remaining fields. The rounds are
                // then added by hand because the reply holds either a single object or an array.
                Object obj = jsonObj.remove("inLoveRound");
                if (obj instanceof JSONObject)
                {
                    InHandUser inHandUser = ParseJsonUtil.parseHandUserObj((JSONObject) obj);
                    inHandUserRounds = new Gson().fromJson(jsonObj.toString(), InHandUsers.class);
                    inHandUserRounds.addInLoveRoundItem(inHandUser);
                    // A single-object reply forces the count to 1, so no footer is added
                    // afterwards.
                    inHandUserRounds.setCount(1);
                }
                else if (obj instanceof JSONArray)
                {
                    // For an array, the count comes from the Gson-mapped fields.
                    inHandUserRounds = new Gson().fromJson(jsonObj.toString(), InHandUsers.class);

                    JSONArray jsonArray = (JSONArray) obj;
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++)
                    {
                        InHandUser inHandUser = ParseJsonUtil.parseHandUserObj(jsonArray
                                .optJSONObject(i));
                        inHandUserRounds.addInLoveRoundItem(inHandUser);
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return inHandUserRounds;
    }
    
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Clears the adapter's list maps 100 ms after the activity stops, unless onResume cancels
        // the clear first.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                clearList(false);
            }

        }, 100);
    }
    
    
    private void reloadResource()
    {
        if (dateSuccessListAdapter != null)
        {
            dateSuccessListAdapter.setIsNeedLoad(true);
            dateSuccessListAdapter.setCurrentAllItem(-1);
        }
    }


    /**
     * isExit true calls clearMemory, as onDestroy does; false calls only clearListMap. Both first
     * stop the adapter from loading.
     */
    private void clearList(boolean isExit)
    {
        if (dateSuccessListAdapter != null)
        {
            dateSuccessListAdapter.setIsNeedLoad(false);
            if (isExit)
            {
                dateSuccessListAdapter.clearMemory();
            }
            else
            {
                dateSuccessListAdapter.clearListMap();
            }
        }
    }
    
    
    @Override
    protected void onDestroy()
    {
        // Releases adapter resources before the superclass tears the activity down.
        clearList(true);
        Log.d(TAG, "destroy and release resource");
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Resets the inherited flag for any click; only the left title button is handled, and it
        // finishes the activity.
        bStopUpdate = false;
        switch (v.getId())
        {
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }


    private void updateFootViewStatus(boolean bLoadingVisible)
    {
        // Toggles only the footer's progress bar. When hiding it, the list is also told that
        // loading has finished.
        footerView.findViewById(R.id.foot_progressBar).setVisibility(
                bLoadingVisible ? View.VISIBLE : View.GONE);

        if (!bLoadingVisible)
        {
            if (dateSuccessList != null)
            {
                dateSuccessList.onLoadingFinish();
            }
        }
    }

    private class DataLoader implements IDataLoader
    {

        @Override
        public void loadMore()
        {
            // Loads more only while the footer is attached, which showDateHistoryList ties to
            // having fewer rows than totalCount.
            if (dateSuccessList != null && dateSuccessList.getFooterViewsCount() > 0)
            {
                updateFootViewStatus(true);
                requestDateHistoryInfo(false);
            }
        }

    }
    
    private void refreshDateList()
    {
        // With pageNumber 1, showDateHistoryList replaces the data instead of appending.
        pageNumber = 1;
        requestDateHistoryInfo(false);
    }

    private void removeFooterView()
    {
        // Exceptions from removing the footer are caught and printed, so callers go on.
        try
        {
            if (dateSuccessList.getFooterViewsCount() > 0)
            {
                dateSuccessList.removeFooterView(footerView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
