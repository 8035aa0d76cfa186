/*
 * Lets the user type part of a nickname and narrows the signed-in user's follow list to the
 * matching entries. A tapped row then acts according to the mode passed in the "key_type" extra:
 * it opens a profile, opens a chat, or returns the chosen user to the caller. The follow list
 * comes from the cache in DouDouYouApp, or from a background SearchUserTask that fills that cache
 * when it is null. Each keystroke filters mUsers into mTempUsers, and showList turns each match
 * into a row map in mItemsSearch for MyAdapter to render. A row's position is used as an index
 * into both mTempUsers and mItemsSearch.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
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

public class FilterActivity extends AbstractCommonActivity {
    private EditText mEditSearch;
    /**
     * Query suffix listing the user fields to fetch; it is passed as the fifth of the six request
     * strings built in setRequestParam.
     */
    private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,userRelation,vip";
    private MyListView mListSearch = null;
    private LayoutInflater mLaoutInflater;
    private RelativeLayout noResult;
    private MyAdapter mAdapterSearch = null;
    /**
     * Full follow list, taken from the app cache or from the last successful request; it stays
     * null until one of these is available.
     */
    private Users mUsers = null;
    /**
     * Users whose nickname matches the current text; it is rebuilt on each filter, and
     * responseJump reads the tapped user from it.
     */
    private Users mTempUsers = null;
    /**
     * Row index and user id of the last follow request, compared again in showResponseInfo when
     * its reply arrives.
     */
    private int mSelectIndex = -1;
    private String mOneUserId = "";
    /**
     * Set by a new search so that showList clears the old rows and scrolls to the top; showList
     * resets it afterwards.
     */
    private boolean isNeedRefresh = false;
    /**
     * False while the follow-list request runs; true once it ends, whether it succeeded or not, or
     * when the cached list was used instead.
     */
    private boolean isRequesetFinished = false;
    /**
     * Row data for the adapter, one map per shown user, keyed by the strings written in showList
     * and read in getView.
     */
    private ArrayList<HashMap<String, Object>> mItemsSearch = new ArrayList<HashMap<String, Object>>();
    private Profile mProfile;
    /**
     * Mode chosen from the launching intent; it decides what a tapped row does in responseJump.
     */
    private TypeKey mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.search, R.string.fri_search,
                              TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        // The extra holds a TypeKey ordinal, for example 1 for TypeChat, and -1 when it is absent.
        // An ordinal outside 0 to 2 leaves mType null, so a tapped row then matches no branch in
        // responseJump.
        int type = this.getIntent().getExtras().getInt("key_type", -1);
        if (type == -1) {
            this.finish();
        }
        if (type == TypeKey.TypeFollow.ordinal()) {
            mType = TypeKey.TypeFollow;
        }
        else if (type == TypeKey.TypeChat.ordinal()) {
            mType = TypeKey.TypeChat;
        }
        else if (type == TypeKey.TypeAt.ordinal()) {
            mType = TypeKey.TypeAt;
        }
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapterSearch != null) {
            mAdapterSearch.setIsNeedLoad(true);
            mAdapterSearch.setCurrentAllItem(-1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapterSearch != null) {
            // While the screen is hidden the adapter's load flag is turned off and its map
            // cleared; onResume turns the flag back on.
            mAdapterSearch.setIsNeedLoad(false);
            mAdapterSearch.clearListMap();
        }

    }

    @Override
    protected void onDestroy() {
        // The adapter is told to stop loading and clear its memory before the activity is torn
        // down.
        if (mAdapterSearch != null) {
            mAdapterSearch.setIsNeedLoad(false);
            mAdapterSearch.clearMemory();
        }
        super.onDestroy();
    }

    private void init() {
        mProfile = DouDouYouApp.getInstance().getCurrentProfile();
        mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The no-result footer is inflated once here; showList tries to remove it from the list
        // each time results are shown.
        noResult = (RelativeLayout) mLaoutInflater.inflate(
                R.layout.item_noresult, null);
        ((TextView) noResult.findViewById(R.id.noresult))
                .setText(R.string.search_no_result);
        mListSearch = (MyListView) findViewById(R.id.list_search);
        mListSearch.setDividerHeight(0);
        mListSearch.setHeaderDividersEnabled(false);
        mListSearch.setFooterDividersEnabled(false);
        mListSearch.setScrollContainer(false);
        mListSearch.setCanRefresh(false);
        mListSearch.setOnItemClickListener(itemClickListener);
        // The search button is hidden because filtering runs on every text change.
        findViewById(R.id.search_button).setVisibility(View.GONE);
        mEditSearch = (EditText) findViewById(R.id.edit_nickname);
        mEditSearch.setHint(R.string.fri_hint_filter);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Every change, deletions included, re-runs the search with the whole untrimmed text
            // in the box.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("TEST", "onTextChanged " + s);
                searchUsers(s.toString());
            }
        });
        // The follow list starts loading as soon as the screen is built, so it can be ready for
        // the first keystroke.
        setRequestParam();

    }

    private void setRequestParam() {
        // The cached list is used when present. Otherwise the six strings go, in this order, as
        // the six arguments of getFollowUsers in doInBackground, and the last one asks for
        // loginTime descending.
        if (DouDouYouApp.getInstance().getFollowUsers() == null) {
            String[] sesstion = new String[] {
                    String.valueOf(DouDouYouApp.getInstance().getCurrentProfile().getUser().getId()),
                    "1", "300", "/following", fields,
                    "&pageOrder=loginTime==desc"};
            new SearchUserTask(this).execute(sesstion);
        }
        else {
            // With cached data the request counts as finished, so searchUsers can filter at once.
            isRequesetFinished = true;
            mUsers = DouDouYouApp.getInstance().getFollowUsers();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_titile:
                // Tapping the title scrolls the list back to the top.
                mListSearch.setSelection(0);
                break;
            case R.id.btn_left:
                this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    private void searchUsers(final String content) {
        // Empty text hides the list without clearing its rows; INVISIBLE keeps the layout space.
        if ("".equals(content)) {
            mListSearch.setVisibility(View.INVISIBLE);
        }
        else {
            // Before the follow list arrives, typing only shows the loading view. onPostExecute
            // then filters with whatever text is in the box at that moment. A failed request is
            // made again here.
            if (mUsers == null && isRequesetFinished) {
                isRequesetFinished = false;
                setRequestParam();
            }
            if (mUsers == null || !isRequesetFinished) {
                setLoadingView();
            }
            else {
                if (mAdapterSearch != null) {
                    // The adapter's count is set to zero before the row data is cleared; showList
                    // later sets it to the new row count.
                    mAdapterSearch.setCurrentAllItem(0);
                    mItemsSearch.clear();
                }
                isNeedRefresh = true;
                filterUsers(content);
                showList(mTempUsers);
            }
        }
    }

    /**
     * Case-insensitive substring match on nickname. For example, typed "An" matches "Joanna"
     * because "joanna" contains "an". mTempUsers is replaced on every call, even when mUsers is
     * null.
     */
    private void filterUsers(final String content) {
        mTempUsers = new Users();
        if (mUsers != null && mUsers.getUsers() != null) {
            for (int i = 0; i < mUsers.getUsers().size(); i++) {
                String name = mUsers.getUsers().get(i).getNickname().toLowerCase();
                if (name.contains(content.toLowerCase())) {
                    mTempUsers.addUser(mUsers.getUsers().get(i));
                }
            }
        }
    }

    /**
     * The whole body sits inside a try; any exception is printed and the list keeps whatever state
     * it had reached.
     */
    private void showList(Users users) {
        try {
            if (users != null && users.getUsers() != null) {
                mListSearch.setVisibility(View.VISIBLE);
                if (isNeedRefresh) {
                    if (mAdapterSearch != null) {
                        mAdapterSearch.setCurrentAllItem(0);
                    }
                    mItemsSearch.clear();
                    System.gc();
                }
                List<User> userList = users.getUsers();
                int iUserCount = userList.size();
                SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
                long timeOffset;
                // The system setting's datetime is added to every login time, and 0 is used when
                // the settings are unavailable. For example, loginTime 1000 with offset 50 is
                // shown as 1050.
                if (systemSetting == null) {
                    timeOffset = 0;
                }
                else {
                    timeOffset = systemSetting.getDatetime();
                }
                for (int iRegI = 0; iRegI < iUserCount; iRegI++) {
                    // If the app is exiting, row building stops. Rows added so far stay in
                    // mItemsSearch, but the adapter count is not updated.
                    if (DouDouYouApp.getInstance().getExit()) {
                        hideLoadingView();
                        mListSearch.onRefreshComplete();
                        return;
                    }
                    User user = userList.get(iRegI);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    final String url = user.getUrl();
                    // An empty url gives a gender-based default avatar in KeyHead, with gender 1
                    // giving avatar_m and any other value avatar_f. Otherwise KeyHead is the url
                    // with "origin" replaced by "100", and the default is kept under
                    // KeyHead_default.
                    if ("".equals(url)) {
                        map.put("KeyHead", user.getGender() == 1 ? R.drawable.avatar_m
                                                                 : R.drawable.avatar_f);
                    }
                    else {
                        map.put("KeyHead_default",
                                user.getGender() == 1 ? R.drawable.avatar_m
                                                      : R.drawable.avatar_f);
                        map.put("KeyHead",
                                url.replace("origin", String.valueOf(100)));
                    }
                    if (user.getIsLoveFateAuthenticate() == 1) {
                        map.put("Key_LoveFlag", R.drawable.s450_ico022);
                    }
                    if (user.getVip() == 1) {
                        map.put("Key_VipFlag", R.drawable.vip_flag);
                        map.put("KeyName", Utils.getVipNameColor(user.getNickname()));
                    }
                    else {
                        map.put("KeyName", user.getNickname());
                    }
                    // KeyTop holds the formatted text, and KeyTimeValue holds the raw number that
                    // getView uses to pick the text colour.
                    long loginTime = user.getLoginTime() + timeOffset;
                    map.put("KeyTop", Utils.TimeToShow(loginTime) + getString(R.string.fri_login));
                    map.put("KeyTimeValue", loginTime);
                    Location location = user.getLocation();
                    // The city follows the age, after a space, only when the location exists and
                    // its city is not empty.
                    if (location != null && location.getCity().length() > 0) {
                        map.put("KeyBottom", Utils.getAge(user.getBirthday()) + " " + location.getCity());
                    }
                    else {
                        map.put("KeyBottom", Utils.getAge(user.getBirthday()));
                    }
                    map.put("KeySex", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);
                    map.put("KeyUserId", user.getId() + "");
                    // The add button is shown only for users the current profile neither follows
                    // nor mutually follows, and never for the current profile itself. The flag is
                    // stored as a string because getView compares it through String.valueOf.
                    if (user.getUserRelation() != ConstantUtil.Relation.Follow.ordinal()
                        && user.getUserRelation() != ConstantUtil.Relation.EachOtherFollow.ordinal()
                        && mProfile.getUser().getId() != user.getId()) {
                        map.put("KeyShowAdd", "true");
                    }
                    else {
                        map.put("KeyShowAdd", "false");
                    }
                    this.mItemsSearch.add(map);
                }
                // The adapter is created on the first results and binds the listed keys to the row
                // views; later calls reuse it and only change mItemsSearch and the count.
                if (mAdapterSearch == null) {
                    mAdapterSearch = new MyAdapter(this,
                                                   mItemsSearch,
                                                   R.layout.item_person,
                                                   new String[] { "KeyHead", "KeySex", "KeyTop", "Key_LoveFlag",
                                                           "KeyName", "KeyBottom", "Key_VipFlag"},
                                                   new int[] { R.id.img_head, R.id.img_sex, R.id.text_top,
                                                           R.id.love_flag, R.id.text_name, R.id.text_bottom,
                                                           R.id.vip_flag},
                                                   mListSearch);
                    // Dividers are turned on only once results exist; init set their height to
                    // zero.
                    mListSearch.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
                    mListSearch.setDividerHeight(1);
                    mListSearch.setAdapter(mAdapterSearch);
                }
                // Any exception from removing the footer is printed and ignored, so the rest of
                // the update still runs.
                try {
                    mListSearch.removeFooterView(noResult);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The count given to the adapter equals the number of rows built.
                mAdapterSearch.setCurrentAllItem(mItemsSearch.size());
                if (isNeedRefresh) {
                    mListSearch.setSelection(0);
                    isNeedRefresh = false;
                }
                mListSearch.setVisibility(View.VISIBLE);
                // The search area is stretched to full height once results are shown.
                findViewById(R.id.layout_search).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                hideLoadingView();

            }
            else {
                // With no user data the loading view is hidden; the list is removed from the
                // layout only when the app reports a connection.
                hideLoadingView();
                if (DouDouYouApp.getInstance().getCurrentConnectState()) {
                    mListSearch.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds to the base binding the per-row add button and a login-time colour, reading row data
     * from mItemsSearch by position.
     */
    class MyAdapter extends ListAdapter {

        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to, ListView listView) {
            super(context, data, resource, from, to, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView textV = (TextView) v.findViewById(R.id.text_name);
            // Row views are recycled, so this block sets up the view for its current row on every
            // pass through getView.
            if (textV != null) {
                textV.setTag("position");
                // Read by position from mItemsSearch, so the adapter's count must not exceed that
                // list's size.
                HashMap<String, Object> item = mItemsSearch.get(position);
                v.findViewById(R.id.fateView).setVisibility(View.GONE);
                if ("true".equals(String.valueOf(item.get("KeyShowAdd")))) {
                    v.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
                    // The row position is stored in the button's tag. The click handler reads it
                    // back, so a recycled button always uses its latest row.
                    v.findViewById(R.id.btn_add).setTag(position);
                    v.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sendAddFriendRequest(Integer.valueOf(String.valueOf(v.getTag())));
                        }
                    });

                }
                else {
                    v.findViewById(R.id.btn_add).setVisibility(View.GONE);
                }

                Object objLoginTime = item.get("KeyTimeValue");
                // A missing KeyTimeValue gives 0, which is passed to getTimeColor.
                long lLoginTime = objLoginTime == null ? 0 : Long.valueOf(objLoginTime.toString());
                ((TextView) v.findViewById(R.id.text_top)).setTextColor(Utils.getTimeColor(lLoginTime));
            }
            return v;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListSearch != null) {
                // Header rows are subtracted so the position indexes mTempUsers. For example, with
                // one header, a tap at position 3 gives index 2.
                int pos = position - mListSearch.getHeaderViewsCount();
                responseJump(pos);
            }
        }
    };

    private void responseJump(final int index) {

        User user = mTempUsers.getUsers().get(index);
        // Follow mode opens the profile by id string. Chat mode opens a chat. At mode hands the
        // user back as "key_object" with RESULT_OK and closes.
        if (mType == TypeKey.TypeFollow) {
            Bundle mBundle = new Bundle();
            Intent intent = new Intent(this, UserProfileActivity.class);
            mBundle.putString("key_userid", user.getId() + "");
            intent.putExtras(mBundle);
            startActivity(intent);
        }
        else if (mType == TypeKey.TypeChat) {
            toChat(user);
        }
        else if (mType == TypeKey.TypeAt) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("key_object", user);
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            this.setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a fade and consumes the event; other keys get the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void toChat(User user) {
        // The ChatMessage describes the other user. FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // ChatDetailActivity in the task forward and clears the activities above it.
        Intent intent = new Intent(this, ChatDetailActivity.class);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUserId(user.getId());
        chatMessage.setNickName(user.getNickname());
        chatMessage.setImageUrl(user.getUrl());
        chatMessage.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CURRENTUSER", chatMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    private void sendAddFriendRequest(int index) {
        setLoadingView();
        // The index and user id are kept so that showResponseInfo can match the reply to the row
        // it came from.
        mSelectIndex = index;
        HashMap<String, Object> item = mItemsSearch.get(index);
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        mOneUserId = item.get("KeyUserId").toString();
        new UserDao(this).followUser(this, profile.getSessionToken(), String.valueOf(profile.getUser().getId()),
                                     mOneUserId);
    }

    /**
     * Calls the base handler first, then returns true for ids 201, 3, 202, 401, 403 and 404, and
     * false for any other id.
     */
    public boolean showResponseInfo(int interfaceId, String erroCode) {
        super.showResponseInfo(interfaceId, erroCode);
        boolean isReturn = false;
        switch (interfaceId) {
            case 201:
                isReturn = true;
                // The range and user id checks guard against the list having been rebuilt by typing
                // while the follow request was in flight, leaving an index that no longer exists or
                // now belongs to another user.
                if (mSelectIndex >= 0 && mSelectIndex < mItemsSearch.size()
                    && mOneUserId.equals(String.valueOf(mItemsSearch.get(mSelectIndex).get("KeyUserId")))) {
                    // The row's add button is hidden, and the count is set again to the same size
                    // so the adapter refreshes its rows.
                    mItemsSearch.get(mSelectIndex).put("KeyShowAdd", "false");
                    mAdapterSearch.setCurrentAllItem(mItemsSearch.size());
                }
                break;
            case 3:
            case 202:
            case 401:
            case 403:
            case 404:
                isReturn = true;
                break;
            default:
                isReturn = false;
                break;
        }
        return isReturn;
    }

    /**
     * Fetches the follow list off the main thread; onPostExecute runs on the main thread and
     * updates the screen.
     */
    class SearchUserTask extends AsyncTask<String, Void, Users> {
        private Context context;

        public SearchUserTask(Context context) {
            this.context = context;
            System.gc();
        }

        @Override
        protected Users doInBackground(String... params) {
            // Parameters are positional, in the order setRequestParam builds them.
            return new FriendDao(context).getFollowUsers(params[0],
                                                         params[1],
                                                         params[2],
                                                         params[3],
                                                         params[4],
                                                         params[5]);
        }

        @Override
        public void onPostExecute(Users users) {
            // Results are ignored once the activity is finishing, which leaves isRequesetFinished
            // false.
            if (FilterActivity.this != null && !isFinishing()) {
                if (users == null) {
                    // A null result leaves the cached list empty. The next non-empty search
                    // requests the list again.
                    hideLoadingView();
                    isRequesetFinished = true;
                    return;
                }
                // The list is stored in the app cache so that later visits skip the request.
                DouDouYouApp.getInstance().setFollowUsers(users);
                mUsers = users;
                // Filters with the current trimmed text; if the box is empty, nothing is shown
                // until the user types.
                String content = mEditSearch.getText().toString().trim();
                if (!"".equals(content)) {
                    filterUsers(content);
                    showList(mTempUsers);
                }
                isRequesetFinished = true;
            }
        }
    }

    /**
     * The ordinals 0, 1 and 2 are matched against the "key_type" extra, so reordering these
     * constants changes what callers select.
     */
    private enum TypeKey {
        TypeFollow, TypeChat, TypeAt
    }
}
