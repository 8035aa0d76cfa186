/*
 * Builds and drives a pull-to-refresh, paged list of the users the current profile follows, hosted
 * inside an AbstractCommonActivity. onCreate must run first: initView reads the session, inflates
 * the layout, wires MyAdapter and the listeners, then starts the first FriendTask. Each FriendTask
 * fetches one page on a background thread and hands the Users result to updatelistView on the UI
 * thread, which appends rows to the shared listData, updates totalCount and pageNum, and decides
 * which footer is attached. Refresh, load-more and deletion all re-enter through startTask, and
 * item taps open either a profile or a chat screen depending on the constructor flag.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.control.ChatDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.FilterActivity;
import com.fenvovel.doudouyou.android.autonavi.control.FollowerActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserProfileActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.UserUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowingView {
    private AbstractCommonActivity parentActivity = null;
    private long selfUserId;
    private String sessionToken;
    private long timeOffset;

    /**
     * Query suffix passed as the fifth request argument; it names the user fields the server
     * returns for each followed user.
     */
    private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,userRelation,interestLevel,vip";
    /**
     * Set once in the constructor; when true, taps on the row body open the chat screen while taps
     * on the head icon still open the profile.
     */
    private boolean toChatView = false;

    private LayoutInflater layoutInflater;
    private View containerView;
    private Handler handler;

    //search View and it's properties
    private View searchView;
    private boolean showSearch = false;

    /**
     * Server count of followed users, read only from the first page and decremented for rows that
     * fail to map or are deleted; it drives the title suffix and whether the load-more footer is
     * shown.
     */
    private int totalCount = 0;
    /**
     * Page to request next, starting at 1; updatelistView increments it after each non-null page,
     * and refresh and delete reset it to 1.
     */
    private int pageNum = 1;
    /**
     * Row position captured by the long-click listener and used by the later delete; -1 means
     * nothing has been selected yet.
     */
    private int selectedIndex = -1;

    private int pageSize = 15;
    private View footerView = null;

    //list View and it's adapter
    private MyListView listView = null;
    private MyAdapter listAdapter = null;
    private RelativeLayout noResultLayout = null;
    /**
     * Backing rows for the adapter, one map per user keyed by the same strings MyAdapter binds; it
     * is cleared whenever a page-1 response arrives.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    /**
     * constructor
     *
     * @param showSearch true means show the search view
     * @param chatView true means clicking an item opens the chat view instead of the profile
     */
    public FollowingView(boolean showSearch, boolean chatView){
        toChatView = chatView;
        this.showSearch = showSearch;
    }

    /**
     * onCreate method,initialize parent activity,initialize view
     *
     * @param parentActivity
     */
    public void onCreate(AbstractCommonActivity parentActivity) {
        this.parentActivity = parentActivity;
        initView(showSearch);
    }

    /**
     * top view on click event listener
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Bundle boudle = new Bundle();
            boudle.putInt("key_type", 0);
            Intent intent = new Intent(parentActivity, FilterActivity.class);
            parentActivity.startActivity(intent.putExtras(boudle));
            parentActivity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    };

    /**
     * on refresh listener,when user finished refresh the list view
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
        public void onRefresh() {
            //reload from the first page
            parentActivity.bStopUpdate = false;
            pageNum = 1;
            // With pageNum back at 1, updatelistView clears listData and re-reads totalCount when
            // the response arrives.
            totalCount = 0;
            startTask(false);
        }
    };

    /**
     * attention the listener ,long click on current item,will get the position
     * of current position's index
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tag is the row position set in MyAdapter.getView, converted back to an int
            // through its string form.
            selectedIndex = Integer.valueOf(String.valueOf(v.getTag()));
            showDelItemPopup();
            return true;
        }
    };

    /**
     * on item click listener,when user click the list view item,should call the detail activity
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            // Ignores a position outside the current rows, e.g. a tag of 5 when only 5 rows remain
            // after a deletion.
            if (listData != null && pos>= 0 && pos < listData.size()) {
                HashMap<String, Object> map = listData.get(pos);
                String userId = map.get("KeyUserId").toString();
                if (toChatView) {
                    // In chat mode the head icon still leads to the profile; only the row body
                    // opens the chat.
                    if(v.getId() == R.id.layout_headicon) {
                        showProfileActivity(userId);
                    } else {
                        Object urlObj = map.get("Key_HeadIcon");
                        // The head-icon entry may hold a non-String value, so only a String is
                        // passed on as the image URL and anything else becomes an empty URL.
                        if(urlObj instanceof String) {
                            showChatActivity(userId, urlObj.toString(), map.get("Key_Nickname").toString());
                        } else {
                            showChatActivity(userId, "", map.get("Key_Nickname").toString());
                        }
                    }
                } else {
                    showProfileActivity(userId);
                }
            }
        }
    };

    /**
     * initialize the parent activity's view,initialize the search view and list view
     * and the initialize data
     *
     */
    private void initView(boolean showSearch) {
        handler = new Handler();
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        // The user id and token are read once here and reused for every page request and for the
        // unfollow call.
        selfUserId = profile.getUser().getId();
        sessionToken = profile.getSessionToken();

        SystemSettings setting = DouDouYouApp.getInstance()
                .getSystemSettings();
        // Falls back to 0 when no settings are loaded; the offset is handed to UserUtils when each
        // row map is built.
        timeOffset = setting == null ? 0 : setting.getDatetime();

        layoutInflater = LayoutInflater.from(parentActivity);
        footerView = layoutInflater.inflate(R.layout.item_loading, null);
        // DataLoader fetches only while some footer is attached to the list, so attaching this
        // view is what allows the next page to load.
        footerView.setTag("load_more_tag");

        noResultLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_noresult, null);

        containerView = layoutInflater.inflate(R.layout.common_listview_with_search_no_title, null);
        searchView = containerView.findViewById(R.id.layout_search);

        listView = (MyListView) containerView.findViewById(R.id.list_view);

        // The key array and the view id array are paired by position, so Key_HeadIcon binds to
        // img_head, Key_Sex to img_sex and so on; both must keep the same length and order.
        listAdapter = new MyAdapter(parentActivity, listData, R.layout.item_person,
                new String[] {"Key_HeadIcon", "Key_Sex",
                        "Key_Time", "Key_LoveFlag",
                        "Key_Name", "Key_Bottom",
                        "KeyFate","KeyNew","Key_VipFlag"},
                new int[] { R.id.img_head, R.id.img_sex, R.id.text_top,
                        R.id.love_flag, R.id.text_name, R.id.text_bottom,
                        R.id.fateView, R.id.img_new,R.id.vip_flag },listView);
        listAdapter.setIsNeedLoad(true);

        if (showSearch) {
            searchView.setVisibility(View.VISIBLE);
            TextView editName = (TextView) searchView.findViewById(R.id.filter_edit);
            editName.setText(Utils.StringToCharSequence("(mark2130838749)"
                            + parentActivity.getString(R.string.fri_hint_filter)));
            editName.setOnClickListener(editClickListener);
        } else {
            searchView.setVisibility(View.GONE);
        }
        listView.setDivider(parentActivity.getResources().getDrawable(R.color.find_page_separate_line));
        listView.setDividerHeight(1);
        listView.setAdapter(listAdapter);
        listView.setonRefreshListener(mRefreshListener);
        listView.setDataLoader(new DataLoader());

        //start work thread to load the page,and show the result
        startTask(true);
    }

    /**
     * according to page num and page size, start work thread to load the followed users
     *
     * @param bShowLoadingView true means show loading page,else false
     */
    private void startTask(boolean bShowLoadingView) {
        if (bShowLoadingView) {
            parentActivity.setLoadingView();
        }
        // Positional arguments read by FriendTask in this order: user id, page, page size, path,
        // field list and sort order, with the most recently logged-in users first.
        String[] session = new String[] { String.valueOf(selfUserId),
                String.valueOf(pageNum), String.valueOf(pageSize),
                "/following", fields, "&pageOrder=loginTime==desc" };
        new FriendTask(parentActivity).execute(session);
    }

    /**
     * get current view
     *
     * @return the current view
     */
    public View getView() {
        return containerView;
    }

    /**
     * goto the top of current selected page
     */
    public void gotoTop() {
        listView.setSelection(0);
    }

    /**
     * reload current view
     */
    public void reloadResource() {
        if (listAdapter != null){
            listAdapter.setIsNeedLoad(true);
            // Re-enables image loading in the adapter, passing -1 as the item count.
            listAdapter.setCurrentAllItem(-1);
        }
    }

    /**
     * clear current view resource
     *
     * @param isExit true come from back button click event
     */
    public void clearResource(final  boolean isExit){
        // The cleanup runs 200 ms later on the UI thread; on exit the adapter's memory is cleared,
        // otherwise only its list map.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listAdapter != null) {
                    listAdapter.setIsNeedLoad(false);
                    if(isExit){
                        listAdapter.clearMemory();
                    }else{
                        listAdapter.clearListMap();
                    }
                }
            }
        }, 200);
        System.gc();
    }

    /**
     * update the activity's title
     */
    private void updateActivityTitle(){
        if(parentActivity instanceof FollowerActivity) {
            // For example a totalCount of 12 gives the tab text followed by (12); at 0 or below no
            // count is appended.
            String title = parentActivity.getString(R.string.fri_tab1)+(totalCount > 0?"("+totalCount+")":"");
            ((FollowerActivity)parentActivity).showTitleView(title);
        }
    }

    /**
     * update current listview's status
     * 
     * @param users user list object
     */
    private void updatelistView(Users users) {
        // Page 1 means a fresh load, so old rows are dropped and the adapter count zeroed before
        // new rows are added.
        if (pageNum == 1) {
            listData.clear();
            listAdapter.setCurrentAllItem(0);
        }
        if (users != null && users.getUsers() != null) {
            if (pageNum == 1) {
                // Only the first page's total is taken from the server; later pages keep the count
                // as adjusted locally.
                totalCount = users.getTotalCount();
                updateActivityTitle();
            }
            List<User> userList = users.getUsers();
            for(User user: userList) {
                HashMap<String, Object> map = UserUtils.getBasicUserItemMap(parentActivity, user, timeOffset);
                if(map != null) {
                    //extra values for the item map
                    map.put("Key_Nickname", user.getNickname());
                    map.put("KeyFate", Utils.getInterestingLevel(user.getInterestLevel(), true));
                    listData.add(map);
                } else {
                    // A user that UserUtils cannot map is skipped and taken off totalCount so the
                    // footer check below compares like with like, e.g. 15 users with one skipped
                    // add 14 rows against a total lowered by one.
                    totalCount--;
                }
            }
            listAdapter.setIsNeedLoad(true);
            listAdapter.setCurrentAllItem(listData.size());
            try {
                // Both footers are removed first so neither is attached twice; the loading footer
                // comes back only while rows remain to fetch, e.g. 30 rows of a total of 42.
                listView.removeFooterView(footerView);
                listView.removeFooterView(noResultLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(listData.size() < totalCount) {
                listView.addFooterView(footerView);
            }
            // Advances only after a non-null page, so a failed load requests the same page again
            // next time.
            pageNum++;
        } else {
            // A null result or null user list: when connected it is treated as an empty answer,
            // otherwise a failure toast is shown and the rows stay as they are.
            boolean state = DouDouYouApp.getInstance()
                    .getCurrentConnectState();
            if (state) {
                try {
                    listView.removeFooterView(footerView);
                    listView.removeFooterView(noResultLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                 if(listData.size() == 0) {
                     totalCount = 0;
                     // The empty-state footer is added as non-selectable, and the title loses its
                     // count because totalCount is now 0.
                     listView.addFooterView(noResultLayout, null, false);
                     ((TextView)noResultLayout.findViewById(R.id.noresult)).setText(R.string.follower_null_hint);
                     updateActivityTitle();
                 }
            } else {
                Utils.showToast(parentActivity, parentActivity
                        .getString(R.string.loading_failure),
                        Toast.LENGTH_SHORT, -1);
            }
        }
        // Runs on every outcome so both the loading view and the pull-to-refresh header are
        // dismissed.
        parentActivity.hideLoadingView();
        listView.onRefreshComplete();
    }

    /**
     * custom foot view's show status
     * 
     * @param bLoadingVisible true means loading
     */
    private void updateFootViewStatus(boolean bLoadingVisible) {
        // Shows or hides the footer spinner; hiding it also tells MyListView that a load-more
        // cycle has finished.
        footerView.findViewById(R.id.foot_progressBar).setVisibility(
                bLoadingVisible ? View.VISIBLE : View.GONE);
        if(!bLoadingVisible){
            listView.onLoadingFinish();
        }
    }

    /**
     * show the profile activity
     * 
     * @param userId current clicked user's id
     */
    private void showProfileActivity(String userId) {
        Bundle mBundle = new Bundle();
        mBundle.putString("key_userid", userId);
        // key_from is true for every profile opened from this list.
        mBundle.putBoolean("key_from", true);
        Intent intent = new Intent(parentActivity, UserProfileActivity.class);
        intent.putExtras(mBundle);
        parentActivity.startActivity(intent);
    }

    private void showChatActivity(String userId, String url, String nickname) {
         ChatMessage message = new ChatMessage();
         // The id is stored in the row map as a string and parsed back to a long here; a
         // non-numeric id would throw NumberFormatException.
         message.setUserId(Long.parseLong(userId));
         message.setImageUrl(url);
         message.setNickName(nickname);
         message.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
         Intent intent = new Intent(parentActivity, ChatDetailActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
         Bundle mBundle = new Bundle();
         mBundle.putSerializable("CURRENTUSER", message);
         intent.putExtras(mBundle);
         // With CLEAR_TOP, an existing chat screen in the task receives the intent and the
         // activities above it are closed instead of a new one stacking.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         parentActivity.startActivity(intent);
    }
    /**
     * show a popup to tip the user,whether want to delete the current user from these friends,
     * if ok then delete ,else not
     */
    private void showDelItemPopup() {
        int title = R.string.user_deletefri_alert_title;
        int content = R.string.user_deletefri_alert_message;

        new MyDialog.Builder(parentActivity)
               .setTitle(title)
               .setMessage(content)
               .setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                      // Confirming sends the unfollow request; the dialog closes at once without
                      // waiting for the response.
                      delFriItem();
                      dialog.dismiss();
                  }
              }).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                      dialog.dismiss();
                  }
              }).create().show();
   }

    /**
     * delete the selected friend item
     */
    private void delFriItem() {
        if (selectedIndex != -1) {
            parentActivity.setLoadingView();
            // Only sends the request and shows the loading view; the local row is removed later in
            // deleteLocalItem, reached through showDelResponseInfo.
            String userId = listData.get(selectedIndex).get("KeyUserId").toString();
            UserDao userDao = new UserDao(parentActivity);
            userDao.cancelFollowRequest(parentActivity, sessionToken,
                    String.valueOf(selfUserId), userId);
        }
    }

    /**
     * update current UI according to the reponse code,
     * if delete success then prompt message to user
     *
     * @param code current response code
     * @param userId the current selected friend id
     * @return true means the response code was handled, else false
     */
    public boolean showDelResponseInfo(int code, String userId) {
        boolean result = false;
        // The loading view is hidden for every code, handled or not.
        parentActivity.hideLoadingView();
        switch (code) {
            case 200:
            case 202:
            // Codes 200, 202 and 3 count as success: they toast and remove the row, then fall
            // through to share result = true with 401 and 404, which change nothing locally.
            case 3:
                Utils.showToast(parentActivity, parentActivity.getString(R.string.show_delete_successful), Toast.LENGTH_SHORT, -1);
                deleteLocalItem();
            case 401:
            case 404:
                result = true;
                break;
            // Any other code returns false.
            default:
                break;
        }
        return result;
    }

    /**
     * delete from local list map
     */
    private void deleteLocalItem() {
        // Relies on selectedIndex from the last long click still pointing at the removed row.
        totalCount--;
        listData.remove(selectedIndex);
        // When the last row goes, page 1 is reloaded with the loading view so the empty-state
        // footer can appear.
        if(listData.size() == 0) {
            pageNum=1;
            startTask(true);
        } else {
            updateActivityTitle();
            // Setting the count to 0 and then to the new size makes the adapter take the shorter
            // list, e.g. 15 rows become 14.
            listAdapter.setCurrentAllItem(0);
            listAdapter.setCurrentAllItem(listData.size());
            // Server pages shift after a removal, so paging restarts from page 1.
            pageNum = 1;
            // Reloads without the loading view; the page-1 response replaces listData and resets
            // totalCount from the server.
            startTask(false);
        }
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * list adapter that binds the item click listeners
     *
     */
    class MyAdapter extends ListAdapter {
        Context mContext = null;
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to,ListView listView) {
            super(context, data, resource, from, to, listView);
            mContext = context;
        }

        /**
         * Extends the base binding: the fate marker is hidden when KeyFate is missing or 0, and
         * otherwise shown only when the row has no KeyNew entry, e.g. KeyFate 2 without KeyNew
         * shows it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Object fateObj = mData.get(position).get("KeyFate");
            Object newObj = mData.get(position).get("KeyNew");
            if (fateObj == null || Integer.parseInt(String.valueOf(fateObj)) == 0) {
                v.findViewById(R.id.fateView).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.fateView).setVisibility(newObj==null?View.VISIBLE:View.GONE);
            }
            View headView = v.findViewById(R.id.layout_headicon);
            // The position is stored as a tag on both clickable areas on each bind, which is how
            // the shared listeners recover the row.
            headView.setTag(position);
            headView.setOnClickListener(itemClickListener);

            View insideView = v.findViewById(R.id.layout_inside);
            insideView.setTag(position);
            insideView.setOnLongClickListener(itemLongClickListener);
            insideView.setOnClickListener(itemClickListener);

            Object loginTimeObj = mData.get(position).get(
                    "Key_TimeValue");
            // A missing login time counts as 0 when choosing the time text colour.
            long l = loginTimeObj==null?0:Long.valueOf(loginTimeObj.toString());
            ((TextView) v.findViewById(R.id.text_top)).setTextColor(Utils
                    .getTimeColor(l));

            return v;
        }
    }

    /**
     * task to load the followed users from network
     *
     */
    class FriendTask extends AsyncTask<String, Void, Users> {
        private Context context;

        public FriendTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread; params arrive in the order built by startTask.
         */
        protected Users doInBackground(String... params) {
            Users list = null;
            // When the activity has set bStopUpdate, one request is skipped and the flag cleared,
            // so the next task fetches normally; the null result goes through the null branch of
            // updatelistView.
            if (parentActivity.bStopUpdate) {
                parentActivity.bStopUpdate = false;
            } else {
                FriendDao friendDao = new FriendDao(context);
                list = friendDao.getFollowUsers(params[0], params[1],
                        params[2], params[3], params[4], params[5]);
            }
            return list;
        }

        public void onPostExecute(Users users) {
            // Results that arrive after the activity started finishing are dropped and its views
            // left untouched.
            if (parentActivity != null && !parentActivity.isFinishing()) {
                updateFootViewStatus(false);
                updatelistView(users);
            }
        }
    }

    /**
     * custom data loader,implements the IDataLoader
     *
     */
    private class DataLoader implements IDataLoader {
        public void loadMore() {
            // A footer is attached only while more rows remain or the empty state shows, so this
            // check stops fetching past the end of the list.
            if (listView.getFooterViewsCount() > 0) {
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    }
}
