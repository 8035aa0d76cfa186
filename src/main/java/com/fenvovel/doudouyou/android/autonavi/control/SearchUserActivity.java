/*
 * Searches other users by nickname, or by account number when Utils.isDDYNo accepts the text, and
 * shows the matches in a paged, pull-to-refresh list. A search builds a filter string,
 * SearchUserTask fetches a Users page in the background through UserDao, and showList turns each
 * User into a HashMap of display keys appended to mItemsSearch, which MyAdapter renders. Paging
 * state is shared through mCurrentPageNumber and isNeedRefresh. A new search or a pull-down resets
 * to page 1 and clears the old rows when the reply arrives, while DataLoader asks for the next
 * page only while the loading footer is attached. The add button sends a follow request, and row
 * taps open a profile or, when started with chat_view, a chat screen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends AbstractCommonActivity {
    /**
     * Query fragment sent with every page request; it names the user attributes that showList
     * later reads, such as gender, url, loginTime, userRelation and vip.
     */
    private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,userRelation,vip";
    private LayoutInflater mLaoutInflater;

    private MyListView mListSearch;
    private MyAdapter mAdapterSearch;
    private RelativeLayout noResult;
    private EditText mEditSearch;

    /**
     * When true, setRequestParam sends -1 as both page number and page size instead of real paging
     * values.
     */
    private boolean isDDYNo = false;// 是否豆豆友号查找
    /**
     * Set by startSearch and by pull-to-refresh. It makes setRequestParam ask for page 1 and makes
     * showList drop the old rows and scroll to the top, after which showList resets it to false.
     */
    private boolean isNeedRefresh = false;
    /**
     * Read from the chat_view extra; it switches the body tap of a row from opening a profile to
     * opening a chat.
     */
    private boolean isChatView = false;
    
    /**
     * Created in init. onStop posts a delayed cleanup on it, and onResume removes every pending
     * callback so that a quick return cancels that cleanup.
     */
    private Handler handler;

    private int screenWidth = 0; // 设备的分辨率

    /**
     * Row whose follow request is outstanding; showResponseInfo uses it on codes 201 and 202 to
     * hide that row's add button.
     */
    private int mSelectIndex = -1; // 选中的index
    /**
     * Page the next request asks for. It is raised only after a page is shown: a search sets 1,
     * showing the result makes it 2, and the next loadMore requests page 2.
     */
    private int mCurrentPageNumber = 0; // 当前页

    private String sessionToken; // token
    private long selfUserId; // 当前登录的用户ID
    /**
     * pageFilter fragment built by startSearch and reused unchanged by pull-to-refresh and
     * loadMore.
     */
    private String mStrFilter = "";

    /**
     * Row model shared with MyAdapter and the click listeners; each map holds the Key* entries
     * built in showList, indexed by list position.
     */
    private ArrayList<HashMap<String, Object>> mItemsSearch;
    /**
     * Loading footer; whether it is attached decides if DataLoader.loadMore fetches another page.
     */
    private View mFooterView; // footView

    public SearchUserActivity() {
        mItemsSearch = new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initCustomerTitleView(R.layout.search, R.string.fri_search,
                AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.bg_btn_back,
                -1);

        init(); // 初始化
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancel the cleanup posted in onStop if it has not run yet, then re-enable adapter
        // loading and pass -1 to setCurrentAllItem, the same value showResponseInfo uses after
        // editing a row.
        handler.removeCallbacksAndMessages(null);
        if (mAdapterSearch != null) {
            mAdapterSearch.setIsNeedLoad(true);
            mAdapterSearch.setCurrentAllItem(-1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping adapter loading and clearing its map is delayed by 100 ms; onResume removes
        // this Runnable if the activity comes back first.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (mAdapterSearch != null) {
                    mAdapterSearch.setIsNeedLoad(false);
                    mAdapterSearch.clearListMap();
                }               
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        // Stop the adapter's loading and release its memory before the activity is torn down.
        if (mAdapterSearch != null) {
            mAdapterSearch.setIsNeedLoad(false);
            mAdapterSearch.clearMemory();
        }
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {
        // Must exist before onResume or onStop touch it; init runs from onCreate, so it does.
        handler = new Handler();
        // 获取设备的分辨率
        screenWidth = DouDouYouApp.getInstance().getScreenWidth();

        // The current profile is expected to hold a user; its id and session token are sent with
        // every search and follow request.
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        selfUserId = profile.getUser().getId();
        sessionToken = profile.getSessionToken();
        mLaoutInflater = LayoutInflater.from(this);
        
        isChatView = getIntent().getBooleanExtra("chat_view", false);

        noResult = (RelativeLayout) mLaoutInflater.inflate(
                R.layout.item_noresult, null);
        ((TextView) noResult.findViewById(R.id.noresult)).setText(R.string.search_no_result);
        
        mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null);
        mFooterView.setTag("load_more_tag");

        // 全部UserList
        mListSearch = (MyListView) findViewById(R.id.list_search);
        mListSearch.setDividerHeight(0);
        mListSearch.setHeaderDividersEnabled(false);
        mListSearch.setFooterDividersEnabled(false);
        mListSearch.setScrollContainer(false); // need set false
        
        // A pull-down runs mRefreshListener, which reloads page 1 with the current filter.
        mListSearch.setonRefreshListener(mRefreshListener);// 刷新

        View v = findViewById(R.id.search_button);
        v.setOnClickListener(this);

        mEditSearch = (EditText) findViewById(R.id.edit_nickname);
        mEditSearch.setHint(R.string.fri_hint_search);
        mEditSearch
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Only the keyboard's search action starts a search, but returning true
                        // consumes every editor action.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            startSearch();
                        }
                        return true;
                    }
                });
    }

    /**
     * 设置请求参数
     * 
     * @param bShowLoading
     */
    private void setRequestParam(boolean bShowLoading) {
        if (bShowLoading) {
            super.setLoadingView();
        }

        // A refresh forces page 1; otherwise the page left by the last successful showList is
        // requested.
        if (isNeedRefresh) {
            mCurrentPageNumber = 1; // 下拉刷新
        }
        SearchUserTask getSearchMatchedUserTask = new SearchUserTask(
                SearchUserActivity.this);
        String strPageNumber = String.valueOf(mCurrentPageNumber);
        // Page size 15 matches the threshold in showList: a full page of 15 attaches the footer
        // that allows loading more.
        String strPageSize = String.valueOf(15);
        // The values stay strings here and are parsed back to int in doInBackground, so -1 reaches
        // UserDao as a number.
        if (isDDYNo) {
            strPageNumber = "-1";
            strPageSize = "-1";
        }

        // Argument order filter, page number, page size must match params[0], params[1] and
        // params[2] in doInBackground.
        getSearchMatchedUserTask.execute(mStrFilter, strPageNumber, strPageSize);
    }

    // 控制点击
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the title scrolls the list back to the first row.
            case R.id.text_titile:
                // 返回一次顶部
                mListSearch.setSelection(0);
                break; // 滑动到顶部
            case R.id.search_button:
                startSearch();
                break;
            case R.id.btn_left:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Hides the keyboard, rejects blank input with a toast, and does nothing while bSendingRequest
     * is set.
     */
    private void startSearch() {
        // 隐藏键盘
        DouDouYouApp.getInstance().hideSoftKeyBoard(SearchUserActivity.this);
        String nickname = mEditSearch.getText().toString().trim();
        if ("".equals(nickname)) {
            Utils.showToast(this, getString(R.string.search_nickname_hint),
                    Toast.LENGTH_SHORT, -1);
        } else if (!bSendingRequest) {
        	setLoadingView();
            // When a previous result exists, its rows and footer are removed at once so they don't
            // stay on screen during the new request.
            if (mAdapterSearch != null) {
	            mAdapterSearch.setCurrentAllItem(0);
	            mItemsSearch.clear();
	            try {
                    mListSearch.removeFooterView(mFooterView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            isNeedRefresh = true;
            // A new search always starts at page 1.
            mCurrentPageNumber = 1;

            // The input decides the filter: for example "abc" gives "&pageFilter=nickname==abc",
            // while input accepted by Utils.isDDYNo is sent as number==.
            isDDYNo = Utils.isDDYNo(nickname);
            
            if (!isDDYNo) {
                mStrFilter = "&pageFilter=nickname==" + nickname;
            } else {
                mStrFilter = "&pageFilter=number==" + nickname;
            }
            // false because the loading view was already shown above.
            setRequestParam(false);
        }
    }

    private void showList(Users users) {
        try {
            // The pull-down indicator is stopped first, whatever the result.
            mListSearch.onRefreshComplete();
            // A null Users or null list goes to the else branch, which hides the list and toasts
            // no result when connected.
            if (users != null && users.getUsers() != null) {
            	mListSearch.setVisibility(View.VISIBLE);
                // On a refresh the old rows are dropped before appending; otherwise the new page
                // is appended after the existing rows.
                if (isNeedRefresh) {
                    if (mAdapterSearch != null) {
                        mAdapterSearch.setCurrentAllItem(0);
                    }
                    mItemsSearch.clear();
                    System.gc();
                }

                java.util.List<User> userList = users.getUsers();
                int iUserCount = userList.size();
                SystemSettings systemSetting = DouDouYouApp.getInstance()
                        .getSystemSettings();
                // Server time offset from the system settings is added to each login time; with no
                // settings the offset is 0.
                long timeOffset = systemSetting == null ? 0 : systemSetting
                        .getDatetime();
                for (int iRegI = 0; iRegI < iUserCount; iRegI++) {

                    // If the app is exiting, stop midway: rows added so far stay in mItemsSearch
                    // but the adapter is not updated.
                    if (DouDouYouApp.getInstance().getExit()) {
                        hideLoadingView(); // 隐藏进度条
                        mListSearch.onRefreshComplete(); // 恢复下拉刷新
                        return;
                    }

                    User user = userList.get(iRegI);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    String url = user.getUrl();
                    // An empty url stores the gender drawable id as an Integer under KeyHead.
                    // Otherwise KeyHead holds the URL with "origin" replaced by "100", for example
                    // ".../origin/a.jpg" becomes ".../100/a.jpg", and the drawable is kept as
                    // KeyHead_default. The click listener tells these cases apart with instanceof
                    // String.
                    if ("".equals(url)) {
                        map.put("KeyHead",
                                (user.getGender() == 1) ? R.drawable.avatar_m
                                        : R.drawable.avatar_f);
                    } else {
                        map.put("KeyHead_default",
                                (user.getGender() == 1) ? R.drawable.avatar_m
                                        : R.drawable.avatar_f);
                        map.put("KeyHead", url.replace("origin", String.valueOf(100)));
                    }
                    
                    if(user.getIsLoveFateAuthenticate() == 1){
                    	map.put("Key_LoveFlag", R.drawable.s450_ico022);
                    }
                    
                    if (user.getVip() == 1) {
                        map.put("Key_VipFlag", R.drawable.vip_flag);
                        // VIP rows get a colored name from Utils.getVipNameColor instead of the
                        // plain nickname.
                        map.put("KeyName", Utils.getVipNameColor(user.getNickname()));
                    } else {
                        map.put("KeyName", user.getNickname());
                    }

                    long loginTime = user.getLoginTime() + timeOffset ;
                    map.put("KeyTop",
                            Utils.TimeToShow(loginTime)
                                    + getString(R.string.fri_login));
                    //用于判断颜色
                    map.put("KeyTimeValue", loginTime);

                    Location location = user.getLocation();
                    // When a location is present its city is expected to be non-null; only a
                    // non-empty city is appended after the age.
                    if (location != null && location.getCity().length() > 0) {
                        map.put("KeyBottom",
                                Utils.getAge(user.getBirthday()) + " "
                                        + location.getCity());
                    } else {
                        map.put("KeyBottom", Utils.getAge(user.getBirthday()));
                    }

                    map.put("KeySex",
                            (user.getGender() == 1) ? R.drawable.ico_9006
                                    : R.drawable.ico_9005);
                    // Stored as a String; showChatActivity parses it back to long and the follow
                    // request sends it as is.
                    map.put("KeyUserId", "" + user.getId());

                    // 已经是好友/互为好友/自己 不显示"加为好友"
                    if (user.getUserRelation() == ConstantUtil.Relation.Follow
                            .ordinal()
                            || user.getUserRelation() == ConstantUtil.Relation.EachOtherFollow
                                    .ordinal()
                            || selfUserId == user.getId()) {
                        // Stored as the strings "true"/"false"; MyAdapter shows the add button
                        // only for "true".
                        map.put("KeyShowAdd", "false");
                    } else {
                        map.put("KeyShowAdd", "true");
                    }

                    mItemsSearch.add(map);
                }

                // The adapter is built once, on the first non-null result; later pages reuse it
                // and only update its item count.
                if (mAdapterSearch == null) {
                    mAdapterSearch = new MyAdapter(this,
                            mItemsSearch, // listitem的数据
                            R.layout.item_person, // list显示的布局
                            new String[] {"KeyHead", "KeySex",
                                    "KeyTop", "Key_LoveFlag", "KeyName", "KeyBottom", "Key_VipFlag" }, // 设置属性组
                            new int[] {R.id.img_head, R.id.img_sex,
                                    R.id.text_top, R.id.love_flag,R.id.text_name, R.id.text_bottom, R.id.vip_flag }, // 设置属性对应的Id
                                    mListSearch);
                    mListSearch.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
                    mListSearch.setDividerHeight(1);
                    mListSearch.setAdapter(mAdapterSearch);
                    mListSearch.setDataLoader(new DataLoader());
                }
                // The footer is removed and re-added only for a full page: 15 users attach it so
                // loadMore can run, while 9 users leave it off and loadMore does nothing.
                try {
                    mListSearch.removeFooterView(mFooterView);
                    
                    mListSearch.removeFooterView(noResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iUserCount >= 15) {
                    mListSearch.addFooterView(mFooterView);
                }
                
                mAdapterSearch.setCurrentAllItem(mItemsSearch.size());
                // 赋值成功后，才自增加
                mCurrentPageNumber++;
                if (isNeedRefresh) {
                    mListSearch.setSelection(0);
                    isNeedRefresh = false;
                }
                // Once results exist, the search layout is stretched to fill its parent.
                findViewById(R.id.layout_search).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                hideLoadingView();
                return;
            } else {            	
            	hideLoadingView();

        		if(DouDouYouApp.getInstance().getCurrentConnectState()) {
        			// 隐藏列表视图
		        	mListSearch.setVisibility(View.GONE);
		        	
		        	Utils.showToast(this, getString(R.string.search_no_result), Toast.LENGTH_LONG, -1);
        		}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到个人资料页
     */
    private void showProfileActivity(String userId) {
        // key_from is set to true here; the non-chat row tap opens the same profile screen without
        // it.
        Bundle mBundle = new Bundle();
        mBundle.putString("key_userid", userId);
        mBundle.putBoolean("key_from", true);

        Intent intent = new Intent(SearchUserActivity.this,
                UserProfileActivity.class);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
    
    private void showChatActivity(String userId, String headImageUrl, String nickname) {
		ChatMessage message = new ChatMessage();
		// userId comes from KeyUserId, which showList builds from a long id, so parsing it back is
		// expected to succeed.
		message.setUserId(Long.parseLong(userId));
		message.setImageUrl(headImageUrl);
		message.setNickName(nickname);
		message.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
		
		// 跳转
		Intent intent = new Intent(SearchUserActivity.this, ChatDetailActivity.class);
	    // Brings an existing chat screen forward and, with CLEAR_TOP below, drops screens stacked
	    // above it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	    Bundle mBundle = new Bundle();
	    mBundle.putSerializable("CURRENTUSER", message);
        intent.putExtras(mBundle);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }

    /**
     * 发送加 为好友的申请
     * 
     * @param index
     */
    private void sendAddFriendRequest(int index) {
        // Remembers the row so showResponseInfo can hide its add button on codes 201 and 202.
        super.setLoadingView();
        mSelectIndex = index;

        HashMap<String, Object> item = mItemsSearch.get(index);
        UserDao userDao = new UserDao(this);
        userDao.followUser(SearchUserActivity.this, sessionToken,
                String.valueOf(selfUserId), item.get("KeyUserId").toString());
    }

    /**
     * Runs one page request off the UI thread and hands the Users result to showList on the UI
     * thread.
     */
    class SearchUserTask extends AsyncTask<String, Void, Users> {
        private Context context;

        public SearchUserTask(Context context) {
            this.context = context;
            System.gc();
        }

        @Override
        protected Users doInBackground(String... params) {
            Users users = null;
            // When bStopUpdate is set, no request is made and null is returned.
            if (!bStopUpdate) {

                UserDao userDao = new UserDao(context);
                users = userDao.getUsers(Integer.parseInt(params[1]),
                        Integer.parseInt(params[2]), params[0], fields,
                        sessionToken);
            }
            return users;
        }

        @Override
        public void onPostExecute(Users users) {
            if (SearchUserActivity.this != null
                    && !SearchUserActivity.this.isFinishing()) {
                // 消失进度条
                updateFootViewStatus(false);

                // When updates are stopped, rows already shown are kept; with no rows the call is
                // treated as an empty result.
                if (bStopUpdate) {
                    if (mItemsSearch.size() > 0) {
                        hideLoadingView();
                        return;
                    }
                    users = null;
                }

                // 显示列表数据
                showList(users);
            }
        }
    }

    /**
     * Shows or hides the footer spinner; hiding it also calls onLoadingFinish on the list, which
     * ends the current load-more.
     */
    private void updateFootViewStatus(boolean bLoadingVisible) {
    	mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
        if (!bLoadingVisible) {
            mListSearch.onLoadingFinish();
        }
    }

    @Override
    public boolean showResponseInfo(int responseCode, String methodName) {
        super.showResponseInfo(responseCode, methodName);
        boolean bShowToas = false;
        switch (responseCode) {
            case 3: // 网络服务异常
                bShowToas = true;
                break;
            case 401: // 未登录
                bShowToas = true;
                break;
            // 201 and 202 mark the selected row as added and redraw it, then fall through to the
            // 403/404 case so a toast is shown too.
            case 201:
            case 202:
                if (mSelectIndex < mItemsSearch.size()) {
                    HashMap<String, Object> item = mItemsSearch
                            .get(mSelectIndex);
                    item.put("KeyShowAdd", "false");
                    mAdapterSearch.setCurrentAllItem(-1);
                }
            case 403: // 非法操作
            case 404: // 找不到指定的数据
                bShowToas = true;
                break;
            default:
                break;
        }
        return bShowToas;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in MyAdapter.getView.
            Object index = v.getTag();
            if (index != null) {
                int i = Integer.parseInt(index.toString());
                HashMap<String, Object> item = mItemsSearch
                        .get(i);
                String userId = item.get("KeyUserId").toString();
                // In chat mode the head opens the profile and the row body opens a chat; the head
                // URL is passed only when KeyHead is a String, otherwise an empty string.
                if (isChatView) {
	                if (v.getId() == R.id.layout_headicon) {
	                    showProfileActivity(userId);
	                } else {
	                    Object headImageUrl = item.get("KeyHead");
	                    if (headImageUrl instanceof String) {
	                    	showChatActivity(userId, headImageUrl.toString(), item.get("KeyName").toString());
	                    } else {
	                    	showChatActivity(userId, "", item.get("KeyName").toString());
	                    }
	                }
                } else {
                	// Outside chat mode every tap opens the profile screen.
                	Bundle mBundle = new Bundle(); 
                    Intent intent=new Intent(SearchUserActivity.this,UserProfileActivity.class); 
                    mBundle.putString("key_userid", userId);
                    intent.putExtras(mBundle); 
                    startActivity(intent); 
                }
            }
        }
    };

    /**
     * 下拉刷新监听
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-down reloads page 1 with the current filter without the full-screen loading
            // view.
            isNeedRefresh = true;
            setRequestParam(false);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same fade transition as the title's left button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adds per-row setup that the base list adapter's key-to-view mapping doesn't cover: click
     * tags, the add button and the login-time color.
     */
    class MyAdapter extends ListAdapter
    {
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to, ListView listview)
        {
            super(context, data, resource, from, to, listview);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);
            TextView textV = (TextView) v.findViewById(R.id.text_name);
            if (textV != null)
            {
                textV.setTag("position");
                // Screens 600 wide or more get a 140 dp name width limit, smaller screens 115 dp.
                if (screenWidth >= 600)
                {
                    textV.setMaxWidth(Utils.dip2px(140));
                }
                else
                {
                    textV.setMaxWidth(Utils.dip2px(115));
                }
            }

            View headView = v.findViewById(R.id.layout_headicon);
            // Head and body carry the position as tag so the shared itemClickListener can find the
            // row.
            headView.setTag(position);
            headView.setOnClickListener(itemClickListener);

            View insideView = v.findViewById(R.id.layout_inside);
            insideView.setTag(position);
            insideView.setOnClickListener(itemClickListener);

            HashMap<String, Object> item = mItemsSearch.get(position);
            // The fate view is hidden on every row.
            v.findViewById(R.id.fateView).setVisibility(View.GONE);
            // String.valueOf turns a missing key into "null", which hides the button.
            if ("true".equals(String.valueOf(item.get("KeyShowAdd"))))
            {
                v.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
                // The button's tag holds the position, and a new listener is set on each bind to
                // read it back.
                v.findViewById(R.id.btn_add).setTag(position);
                v.findViewById(R.id.btn_add).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendAddFriendRequest(Integer.valueOf(String
                                .valueOf(v.getTag())));
                    }
                });
            }
            else
            {
                v.findViewById(R.id.btn_add).setVisibility(View.GONE);
            }

            Object loginTimeObj = item.get("KeyTimeValue");
            // Rows without KeyTimeValue use 0 when the text color is chosen.
            long loginTime = loginTimeObj == null ? 0 : Long.valueOf(loginTimeObj.toString());
            TextView textTop = (TextView)v.findViewById(R.id.text_top);
            textTop.setTextColor(Utils.getTimeColor(loginTime));

            return v;
        }
    }

    /** 自定义的IDataLoader加载更多 */
    private class DataLoader implements IDataLoader
    {

        /**
         * Loads only while the footer is attached, which means the last page was full; the spinner
         * is shown after the next task starts.
         */
        @Override
        public void loadMore()
        {
            if (mListSearch.getFooterViewsCount() > 0){
                setRequestParam(false);
                updateFootViewStatus(true);
            }
        }
    }
}
