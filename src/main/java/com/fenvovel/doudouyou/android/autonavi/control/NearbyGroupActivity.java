/*
 * Shows a paged list of nearby groups, arranged under street separator rows. onCreate picks the
 * title buttons based on whether the user owns a group, then initView builds the adapter and
 * starts GroupTask for page 1 with the nearby filter. GroupTask fetches a page off the UI thread,
 * and its onPostExecute passes the result to updateView. updateView appends separator and group
 * maps to list_data, shares currentSepMap across pages and advances pageNum. Pull-to-refresh
 * resets pageNum to 1. DataLoader requests the next page only while the loading footer is
 * attached, and that footer is added only after a full page. Tapping a row looks up its Key_Id and
 * fetches that group's details.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.GroupUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyGroupActivity extends AbstractCommonActivity
{
    /**
     * Created in initView. onStop posts a delayed list clear on it, and onResume cancels any clear
     * that is still pending.
     */
    private Handler handler = null;

    /**
     * Becomes false at the first onStop, so onResume refreshes the adapter and restores the create
     * button only when the user comes back to the screen.
     */
    private boolean isFirst   = true;
    private String  sessionToken;

    /**
     * Next page to request, starting at 1. updateView increments it only when a page has rows, and
     * pull-to-refresh resets it to 1.
     */
    private int     pageNum           = 1;
    /**
     * Also the full-page threshold: 15 groups returned attaches the load-more footer, while 9
     * returned attaches none and paging stops.
     */
    private int     pageSize          = 15;
    /**
     * Query fragment sent as the third task parameter; initView sets it to defaultFilter before
     * the first request.
     */
    private String  filter            = "";
    private String  defaultFilter     = "";
    private LayoutInflater  layoutInflater;
    private View                    footerView;
    private RelativeLayout          noResultLayout;

    /**
     * The separator row that is currently collecting groups. Its Key_Count and Key_Icon are
     * rewritten as each group is added under it, and null means the next group opens a new
     * separator.
     */
    private HashMap<String, Object> currentSepMap;

    private MyAdapter               listAdapter = null;
    private MyListView              listView    = null;
    /**
     * Adapter rows in display order, mixing separator maps (marked with KeyIsSep "true") and group
     * maps.
     */
    private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The session token is cached here and reused for every page request and group lookup.
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        sessionToken = profile.getSessionToken();
        // Group owners get only the back button. Other users also get a right-hand create button,
        // which onClick wires to CreateGroupActivity.
        if (profile.getUser().getIsGroupOwner() == 1)
        {
            initCustomerTitleView(R.layout.common_listview_with_search,
                            R.string.nearby_group_title,
                            TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        }
        else
        {
            initCustomerTitleView(R.layout.common_listview_with_search,
                        R.string.nearby_group_title,
                        TitleBtnEnum.Show_all, R.drawable.bg_btn_back,
                        R.drawable.bg_title_create);
        }

        initView();
    }

    /** Initializes view widgets. */
    private void initView()
    {
        this.handler = new Handler();
        layoutInflater = LayoutInflater.from(this);

        TextView editName = (TextView) this.findViewById(R.id.filter_edit);
        editName.setText(Utils.StringToCharSequence("(mark2130838749)" + this.getString(R.string.nearby_group_search_hint)));
        editName.setGravity(Gravity.CENTER);
        editName.setOnClickListener(this);

        // Loading row used for load-more. Whether it is attached is what DataLoader checks before
        // requesting another page.
        footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
        footerView.setTag("load_more_tag");

        noResultLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_noresult, null);
        
        listView = (MyListView) this.findViewById(R.id.list_view);
        // Group rows bind the four keys to item_group's views. item_nearby_group_sep and its two
        // text view ids are handed over for the separator rows that updateView inserts.
        this.listAdapter = new MyAdapter(this, list_data, R.layout.item_group,
                                         new String[]
                                         {
                                          "Key_Icon",
                                          "Key_Name",
                                          "Key_Number",
                                          "Key_Notice"
                                         },
                                         new int[]
                                         {
                                          R.id.icon_view, 
                                          R.id.text_top,
                                          R.id.text_mid,
                                          R.id.text_bottom
                                         },
                                         R.layout.item_nearby_group_sep,
                                         new int[]
                                         {
                                          R.id.textView_left,
                                          R.id.textView_right
                                         },
                                         listView);
        listView.setDivider(this.getResources().getDrawable(R.color.find_page_separate_line));
        listView.setDividerHeight(1);
        listView.setAdapter(this.listAdapter);
        listView.setonRefreshListener(this.refreshListener);
        listView.setOnItemClickListener(this.itemClickListener);
        // Supplies loadMore, which the list uses to fetch the next page.
        listView.setDataLoader(new DataLoader());

        this.findViewById(R.id.title_layout).setOnClickListener(this);

        defaultFilter = "&pageFilter=nearby==true";
        Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
        // With no known coordinate, the user is asked to turn on GPS if it is off; otherwise the
        // GPS service is started. The first request below goes out either way.
        if(location == null || location.getCoordinate() == null)
        {
            if (!Utils.getGPSStatus())
            {
                showOpenGpsDialog();
            }
            else
            {
                DouDouYouApp.getInstance().startGpsService();
            }
        }
        this.filter = defaultFilter;
        startTask(true);
    }

    /** Starts task thread. */
    private void startTask(boolean bShowLoadingView)
    {
        // Only the first load shows the full loading view. Refresh and load-more pass false
        // because the list shows its own indicators.
        if (bShowLoadingView)
        {
            this.setLoadingView();
        }

        // Order must match GroupTask's params indices: page, size, filter, token. The values are
        // captured now, so a later change to pageNum does not alter this request.
        String[] session = new String[] {
                String.valueOf(pageNum), String.valueOf(pageSize),
                filter, sessionToken };
        new GroupTask().execute(session);
    }
    /** Updates view after a task. */
    private void updateView(Groups groups)
    {
        // Page 1 means a fresh load, either the first one or pull-to-refresh. Old rows and the
        // open separator are dropped, unless the request failed with no connection. On later pages
        // currentSepMap is kept, so a page that starts on the same street keeps adding to the
        // previous page's separator.
        if(pageNum == 1 && (groups != null || DouDouYouApp.getInstance().getCurrentConnectState()))
        {
            list_data.clear();
            this.currentSepMap = null;
            listAdapter.setCurrentAllItem(0);
        }
        if(groups == null
           || groups.getGroups() == null
           || groups.getGroups().size() == 0)
        {
            if (DouDouYouApp.getInstance().getCurrentConnectState()) // 连接正常但没有数据
            {
                try
                {
                    // Any earlier footer is detached first, so at most one footer is attached
                    // afterwards. A failure here is only logged.
                    listView.removeFooterView(footerView);
                    listView.removeFooterView(noResultLayout);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The no-result footer appears only when the whole list is empty. An empty later
                // page just ends paging with no footer.
                if (list_data.size() == 0)
                {
                    listView.addFooterView(noResultLayout, null, false);
                    ((TextView)noResultLayout.findViewById(R.id.noresult)).setText(R.string.search_no_result);
                }
            }
            else
            {
                // Without a connection only a toast is shown. On page 1 the old rows are kept, and
                // after a failed load-more the footer stays, so the same page can be requested
                // again.
                Utils.showToast(this, this.getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
            }
        }
        else
        {
            // Advanced only for non-empty pages, so an empty or failed page is requested again
            // next time.
            pageNum++;

            List<Group> groupList = groups.getGroups();
            Location location;
            for (Group group : groupList)
            {
                // A group with no location joins the open separator. For streets A, A, null, B the
                // result is a separator A holding 3 groups and a separator B holding 1.
                location = group.getLocation();
                // A new separator starts only when the street differs from the open separator's
                // street. A street that comes back after a different one gets a second separator.
                if(this.currentSepMap == null
                   || (location != null && !location.getStreet().equals(this.currentSepMap.get("Key_Street"))))
                {
                    this.currentSepMap = new HashMap<String, Object>();
                    this.currentSepMap.put("Key_Street", location == null ? "" : location.getStreet());
                    // Key_Address is "[city] street" when a city is given (city X, street Y gives
                    // "[X] Y"), otherwise the street alone, or "" with no location.
                    if(location == null || "".equals(location.getCity()))
                    {
                        this.currentSepMap.put("Key_Address", location == null ? "" : location.getStreet());
                    }
                    else
                    {
                        this.currentSepMap.put("Key_Address", "[" + location.getCity() + "] " + location.getStreet());
                    }
                    this.currentSepMap.put("Key_Count", 0);
                    // The separator's distance text comes from the group that opened it.
                    this.currentSepMap.put("Key_Name", ConstantUtil.GROUP_LOCATION_FLAG
                                                       + Utils.getDistance(group.getDistance()));
                    this.currentSepMap.put("KeyIsSep", "true");
                    this.list_data.add(this.currentSepMap);
                }
                HashMap<String, Object> map = GroupUtils.getGroupItemMap(this, group, true);
                this.list_data.add(map);
                // The count is read back from the Object value, incremented, and the label is
                // rebuilt from the address and the new count. The label therefore always shows how
                // many groups sit under it, including groups added from earlier pages.
                int count = Integer.parseInt(this.currentSepMap.get("Key_Count").toString()) + 1;
                this.currentSepMap.put("Key_Count", count);
                this.currentSepMap.put("Key_Icon", MessageFormat.format(this.getString(R.string.nearby_group_sep_left), 
                                                                        this.currentSepMap.get("Key_Address").toString(),
                                                                        Integer.valueOf(count)));
            }
            // The total passed in includes the separator rows as well as the groups.
            this.listAdapter.setCurrentAllItem(this.list_data.size());

            try
            {
                listView.removeFooterView(footerView);
                listView.removeFooterView(noResultLayout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A full page means more may exist, so the footer is attached. A shorter page leaves
            // none, which stops DataLoader.
            if (groupList.size() >= pageSize)
            {
                listView.addFooterView(footerView, null, false);
            }
        }

        this.hideLoadingView();

        listView.onRefreshComplete();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cancels the clear that onStop posted if it has not run within its 100 ms.
        this.handler.removeCallbacksAndMessages(null);

        if(!this.isFirst)
        {
            if(this.listAdapter != null)
            {
                // Runs on every return after the first stop: the adapter is reset with -1, and
                // non-owners get the create button back.
                this.listAdapter.setCurrentAllItem(-1);
            }
            if (DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsGroupOwner() != 1)
            {
                this.showRightTitleImageBtn(R.drawable.bg_title_create);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Leaving for good calls clearMemory; onStop uses the lighter clearListMap instead.
        this.clearList(true);
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {

        this.isFirst = false;
        super.onStop();
        
        // Delayed by 100 ms so that an immediate onResume can still cancel it through
        // removeCallbacksAndMessages.
        this.handler.postDelayed(new Runnable()
        {
            public void run()
            {
                clearList(false);
            }
        }, 100);

        System.gc();
    }

    private void clearList(boolean isExit)
    {
        if (listAdapter != null)
        {
            if (isExit)
            {
                this.listAdapter.clearMemory();
            }
            else
            {
                this.listAdapter.clearListMap();
            }            
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clears the inherited bStopUpdate flag, which GroupTask checks to skip its fetch, before
        // the base class handles the click.
        this.bStopUpdate = false;
        super.onClick(v);
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.btn_right:
                intent = new Intent(this, CreateGroupActivity.class);
                // 20014 is the request code that onActivityResult matches. A RESULT_OK from it
                // hides the create button.
                this.startActivityForResult(intent, 20014);
                break;
            case R.id.text_titile:
                // Tapping the title scrolls back to the first row.
                this.listView.setSelection(0);
                break;
            case R.id.filter_edit:
                intent = new Intent(this, SearchGroupActivity.class);
                // Resource ids, not strings, are passed for the search screen's title and hint.
                intent.putExtra("title", R.string.nearby_group_title);
                intent.putExtra("search_hint", R.string.nearby_group_search_hint);
                this.startActivity(intent);
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void transactionFinished(Object value)
    {
        // Shows the success toast, removes the loading view and closes the screen.
        Utils.showToast(this, this.getString(R.string.send_success_text),
                        Toast.LENGTH_SHORT, -1);
        this.hideLoadingView();
        
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 20014:
                {
                    this.hideRightImageBtn();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** 操作加载更多页面状态. */
    private void updateFootViewStatus(boolean bLoadingVisible)
    {
        // Hiding the progress bar also tells the list that loading finished, so a later scroll can
        // trigger loadMore again.
        footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);

        if(!bLoadingVisible)
        {
            this.listView.onLoadingFinish();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The clicked position counts header views, so they are subtracted to index list_data.
            // Separator maps carry no Key_Id, so tapping a separator does nothing.
            position = position - listView.getHeaderViewsCount() ;
            if(position>=0 && position<list_data.size())
            {
                HashMap<String, Object> map = list_data.get(position);
                Object ob = map.get("Key_Id");
                if (ob != null)
                {
                    String groupId = ob.toString();
                    getGroupInfo(String.valueOf(groupId), sessionToken);
                }
            }
        }
    };

    private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener()
    {
        public void onRefresh()
        {
            // Restarting at page 1 makes updateView replace the rows instead of appending to them.
            pageNum = 1;
            startTask(false);
        }
    };

    //加载更多
    private class DataLoader implements IDataLoader
    {
        @Override
        public void loadMore()
        {
            // A footer is present only after a full page. Without one nothing is requested and the
            // progress bar stays hidden.
            if(listView.getFooterViewsCount() > 0)
            {
                startTask(false);
                NearbyGroupActivity.this.updateFootViewStatus(true);
            }
        }
    }
    
    class MyAdapter extends ListAdapterSep
    {
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to, int sepResource, int[] sepTo,
                ListView listView)
        {
            super(context, data, resource, from, to, sepResource, sepTo,
                    listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * 获取群列表参数列表:
     * 0:当前页码<br>
     * 1:每页显示记录条数<br>
     * 2:筛选条件<br>
     * 3:session token<br>
     */
    class GroupTask extends AsyncTask<String, Void, Groups>
    {
        @Override
        protected Groups doInBackground(String... params)
        {
            // Returns null without a network call when bStopUpdate is set; onPostExecute then
            // decides what to show.
            return (NearbyGroupActivity.this != null && (!NearbyGroupActivity.this.bStopUpdate)) ? new GroupDao().getNearbyGroups(params[0],
                                                                                                                                        params[1],
                                                                                                                                        params[2],
                                                                                                                                        params[3])
                                                                                                       : null;
            
        }
        
        @Override
        public void onPostExecute(Groups groups)
        {
            // Results that arrive after the screen started finishing are dropped.
            if (NearbyGroupActivity.this != null
                && !NearbyGroupActivity.this.isFinishing())
            {
                // The footer progress is hidden first, whatever the outcome.
                NearbyGroupActivity.this.updateFootViewStatus(false);

                // With the stop flag set and rows already shown, the current list is kept and only
                // the indicators are ended. With an empty list the result is treated as a failure,
                // so updateView shows the empty state or a toast.
                if (NearbyGroupActivity.this.bStopUpdate )
                {
                    if (NearbyGroupActivity.this.list_data.size() > 0)
                    {
                        NearbyGroupActivity.this.hideLoadingView();
                        NearbyGroupActivity.this.listView.onRefreshComplete();
                        return;
                    }
                    else
                    {
                        groups = null;
                    }
                }

                NearbyGroupActivity.this.updateView(groups);
            }
        }
    }
}
