/*
 * Searches groups by a typed name and shows the results page by page in a sectioned list.
 * startSearch turns the keyword into a filter and resets paging, then startTask packs the page
 * number, page size, filter and session token into a GroupTask. The task calls GroupDao in the
 * background and hands the result to updateView, which appends rows and decides which footer to
 * attach. Scrolling to the end calls DataLoader.loadMore for the next page. pageNum, filter,
 * listData and the inherited bStopUpdate flag are shared by these steps.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.GroupUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGroupActivity extends AbstractCommonActivity {
    
    private EditText filterEdit;
    private LayoutInflater layoutInflater;
    private MyListView listView;
    private MyAdapter listAdapter;
    private View footerView;
    private Handler handler;
    /**
     * Cleared in the first onStop, so onResume resets the adapter only when the screen is being
     * returned to.
     */
    private boolean isFirst = true;
    /**
     * Next page to request; updateView raises it only when a page returns rows, so an empty or
     * failed page is asked for again with the same number.
     */
    private int pageNum = 1;
    /**
     * A page with at least this many rows is taken to mean more may follow, which is what adds the
     * loading footer.
     */
    private int pageSize = 15;
    /**
     * Query fragment sent with each request; stays empty until a search is made.
     */
    private String filter = "";
    private String sessionToken;
    /**
     * Row maps shared with the adapter, so adding or clearing them changes what the list shows
     * once the adapter's item count is updated.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private RelativeLayout noResultLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra("title", R.string.fri_add_frd_title);
        initCustomerTitleView(R.layout.search, title, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        initView();
    }
    
    private void initView() {
        handler = new Handler();
        layoutInflater = LayoutInflater.from(this);
        int hint = getIntent().getIntExtra("search_hint", R.string.nearby_group_search_hint);
        filterEdit = (EditText) findViewById(R.id.edit_nickname);
        filterEdit.setHint(hint);
        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                // Returning true for every action consumes all editor actions, not only search.
                return true;
            }
        });
        findViewById(R.id.search_button).setOnClickListener(this);
        // Inflated once and reused as the load-more footer; its progress bar is toggled by
        // updateFootViewStatus.
        footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
        footerView.setTag("load_more_tag");
        // Attached as a footer only when a search finds nothing at all.
        noResultLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_noresult, null);
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        // Read once here, then sent with every page request and every group lookup.
        sessionToken = profile.getSessionToken();
        listView = (MyListView) findViewById(R.id.list_search);
        // Keys map in order to views: Key_Icon to icon_view, Key_Name to text_top, Key_Number to
        // text_mid, Key_Notice to text_bottom.
        listAdapter = new MyAdapter(this,
                listData,
                R.layout.item_group,
                new String[] {
                        "Key_Icon", "Key_Name", "Key_Number", "Key_Notice"
                },
                new int[] {
                        R.id.icon_view, R.id.text_top, R.id.text_mid, R.id.text_bottom
                },
                R.layout.item_nearby_group_sep,
                new int[] {
                        R.id.textView_left, R.id.textView_right
                }, listView);
        listView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
        listView.setDividerHeight(1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setDataLoader(new DataLoader());
        findViewById(R.id.title_layout).setOnClickListener(this);
    }
    
    private void startSearch() {
        String keyword = filterEdit.getEditableText().toString().trim();
        if (!"".equals(keyword)) {
            // For example, the keyword "run" gives "&pageFilter=name==run".
            filter = "&pageFilter=name==" + keyword;
            // Starting again at page 1 makes updateView drop the previous results.
            pageNum = 1;
            startTask(true);
        } else {
            Utils.showToast(this, R.string.nearby_group_search_filter_null, Toast.LENGTH_SHORT, -1);
        }
        
    }
    
    private void startTask(boolean bShowLoadingView) {
        if (bShowLoadingView) {
            setLoadingView();
        }
        // The order must match params[0] to params[3] in doInBackground: page, size, filter,
        // token.
        String[] session = {
                String.valueOf(pageNum), String.valueOf(pageSize), filter, sessionToken
        };
        // A new task is built for each call because an AsyncTask instance can run only once.
        new GroupTask().execute(session);
    }
    
    private void updateView(Groups groups) {
        // Page 1 means a new search, so old rows and the adapter count are reset before the new
        // rows are added.
        if (pageNum == 1) {
            listData.clear();
            listAdapter.setCurrentAllItem(0);
        }
        if (groups != null && groups.getGroups() != null && groups.getGroups().size() != 0) {
            listView.setVisibility(View.VISIBLE);
            pageNum++;
            List<Group> groupList = groups.getGroups();
            for (Group group : groupList) {
                HashMap<String, Object> map = GroupUtils.getGroupItemMap(this, group, false);
                listData.add(map);
            }
            listAdapter.setCurrentAllItem(listData.size());
            // Both footers are removed first, so at most one is attached after this step.
            try {
                listView.removeFooterView(footerView);
                listView.removeFooterView(noResultLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With pageSize 15, a page of 15 rows adds the loading footer and permits loadMore; a
            // page of 7 adds none, so paging stops.
            if (groupList.size() >= pageSize) {
                listView.addFooterView(footerView, null, false);
            }
            findViewById(R.id.layout_search).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // With a connection, an empty page means there are no more results; the no-result
            // footer shows only if the list holds no rows at all.
            if (DouDouYouApp.getInstance().getCurrentConnectState()) {
                try {
                    listView.removeFooterView(footerView);
                    listView.removeFooterView(noResultLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listData.size() == 0) {
                    listView.addFooterView(noResultLayout, null, false);
                    ((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.search_no_result);
                    listView.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_search).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                // Offline, the footers are left as they were, so an attached loading footer still
                // lets loadMore try again.
                Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
                if (listData.size() == 0) {
                    listView.setVisibility(View.GONE);
                }
            }
        }
        // Each path ends by hiding the loading view and ending the list's refresh state.
        hideLoadingView();
        listView.onRefreshComplete();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the clearList still pending from onStop when the screen returns within 100 ms.
        handler.removeCallbacksAndMessages(null);
        if (!isFirst) {
            if (listAdapter != null) {
                listAdapter.setCurrentAllItem(-1);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Exit frees the adapter's memory, while onStop only clears its list map.
        clearList(true);
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        isFirst = false;
        super.onStop();
        // The 100 ms delay gives onResume a chance to cancel this clear.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                clearList(false);
            }
        }, 100);
        // 空闲时清除
        System.gc();
    }
    
    private void clearList(boolean isExit) {
        if (listAdapter != null) {
            if (isExit)
                listAdapter.clearMemory();
            else
                listAdapter.clearListMap();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bDone = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            bDone = true;
        } else {
            bDone = super.onKeyDown(keyCode, event);
        }
        return bDone;
    }
    
    @Override
    public void onClick(View v) {
        // Cleared before handling the click so that a task started by this click is not skipped in
        // doInBackground.
        bStopUpdate = false;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_titile:
                // Tapping the title scrolls the list back to its first row.
                listView.setSelection(0);
                break;
            case R.id.search_button:
                startSearch();
                break;
            case R.id.btn_left: {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
                break;
        }
    }
    
    @Override
    public void transactionFinished(Object value) {
        // Shows a success message, hides the loading view and closes the screen.
        Utils.showToast(this, getString(R.string.send_success_text), Toast.LENGTH_SHORT, -1);
        hideLoadingView();
        finish();
    }
    
    private void updateFootViewStatus(boolean bLoadingVisible) {
        // Hiding the spinner also tells the list loading is done, so it can ask for more again.
        footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
        if (!bLoadingVisible) {
            listView.onLoadingFinish();
        }
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Headers come before the data rows, so their count is subtracted; the bounds check
            // skips taps on footers.
            int iPos = position - listView.getHeaderViewsCount();
            if (iPos >= 0 && iPos < listData.size()) {
                // Rows without Key_Id are ignored.
                Object idObj = listData.get(iPos).get("Key_Id");
                if (idObj != null) {
                    getGroupInfo(String.valueOf(idObj.toString()), sessionToken);
                }
            }
        }
        
    };
    
    class MyAdapter extends ListAdapterSep {
        
        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                int sepResource, int[] sepTo, ListView listView) {
            super(context, data, resource, from, to, sepResource, sepTo, listView);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
    
    private class DataLoader implements IDataLoader {
        @Override
        public void loadMore() {
            // A footer is present after a full page, so its count acts as the has-more flag.
            if (listView.getFooterViewsCount() > 0) {
                // false skips the full-screen loading view; the footer spinner shows instead.
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    }
    
    // 查询小组
    class GroupTask extends AsyncTask<String, Void, Groups> {
        
        @Override
        protected Groups doInBackground(String... params) {
            // When updates are stopped, no request is made and null is returned.
            if (SearchGroupActivity.this != null && !bStopUpdate) {
                GroupDao dao = new GroupDao();
                return dao.getNearbyGroups(params[0], params[1], params[2], params[3]);
            }
            return null;
        }
        
        @Override
        public void onPostExecute(Groups groups) {
            // Results that arrive after the screen began finishing are dropped.
            if (SearchGroupActivity.this != null && !SearchGroupActivity.this.isFinishing()) {
                // The footer spinner is hidden in every case before the result is handled.
                updateFootViewStatus(false);
                if (bStopUpdate) {
                    // When updates are stopped, rows already shown are kept and only the loading
                    // state ends.
                    if (listData.size() > 0) {
                        hideLoadingView();
                        listView.onRefreshComplete();
                        return;
                    } else {
                        // With no rows yet, the result is treated as empty, so updateView shows
                        // the no-result or offline state.
                        groups = null;
                    }
                }
                updateView(groups);
            }
        }
    }
}
