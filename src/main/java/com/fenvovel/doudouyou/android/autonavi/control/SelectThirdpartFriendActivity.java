/*
 * Shows a paged list of the user's friends from a third-party account type named in the launching
 * intent. Rows with an in-app user id can be followed; other rows can be ticked, up to ten.
 * onCreate reads the mode flags, initView builds the list and starts the first Task, and each Task
 * result passes through onPostExecute into updateView. The list's DataLoader then fetches later
 * pages while the loading footer is attached. The selection is kept as two strings of "@value,"
 * tokens, shared by the checkbox listener, onClick and onActivityResult. The right title button
 * either passes the accounts to InviteThirdpartFriendActivity (invite mode) or returns them, with
 * nicknames, as the activity result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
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

public class SelectThirdpartFriendActivity extends AbstractCommonActivity {
    /**
     * Request code for the invite screen; onActivityResult clears the selection only when this
     * screen returns RESULT_OK.
     */
    private final int SELECT_FRIEND = 1000;
    /**
     * Field list sent in invite mode; only it asks for id and userRelation, which updateView needs
     * to tell app users from others and to skip users already followed.
     */
    private final String inviteFields = "&fields=id,nickname,account,url,userRelation";
    private final String shareFields = "&fields=nickname,account,url";
    /**
     * Becomes false at the first onStop, so onResume changes the adapter only when the screen is
     * shown again, not on first display.
     */
    private boolean mIsFirst = true;
    private boolean bInvite = false;
    private boolean bDestringuishDDY = false;// 是否区分出去你的好友
    /**
     * Next page to fetch, starting at 1; updateView treats page 1 as a reset and increments this
     * after every non-empty page.
     */
    private int pageNum = 1;
    /**
     * Expected number of listed rows: the server total from page 1, minus one for each followed
     * user that is skipped; the loading footer stays while fewer rows than this are shown.
     */
    private int mFriendsCount = 0;// 好友总数
    /**
     * Number of ticked accounts, raised and lowered with selectedAccounts and capped at
     * MAX_SELECT.
     */
    private int selectedFrdCount = 0;
    private int pageSize = 100;
    private final int MAX_SELECT = 10; // 限制最多选择10个好友

    private RelativeLayout noResultLayout;
    private View mFooterView;
    private LayoutInflater mLaoutInflater;
    private String thirdpart = "";// 第三方类型 (sina, tencentWeibo)
    private String selectedAccounts = ""; // 所有的被选中的第三方好友账号
    private String selectedName = "";// 所有被选中的第三方的微博昵称
    private MyListView listFriend = null;
    private MyAdapter friendsAdapter = null;
    /**
     * Backing rows for the adapter; each map holds the keys bound in initView plus Key_Account, a
     * default avatar and, for app users only, Key_UserId.
     */
    private ArrayList<HashMap<String, Object>> mListFriendsItem = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invite flag picks the fields requested, the right button's image and what that
        // button does in onClick.
        bInvite = getIntent().getBooleanExtra("invite", false);
        bDestringuishDDY = getIntent().getBooleanExtra("distinguish_ddy_user", false);
        initCustomerTitleView(R.layout.common_listview, R.string.dre_fri, TitleBtnEnum.Show_all,
                R.drawable.bg_btn_back, bInvite ? R.drawable.bg_title_invite : R.drawable.title_submit);
        initView();
    }

    private void initView() {
        thirdpart = getIntent().getStringExtra("thirdpartType");// 选中第三方账号类别
        // Only the two known types change the title text; any other value keeps the layout's text.
        if (thirdpart != null && thirdpart.length() > 0) {
            final TextView tv = (TextView) findViewById(R.id.text_titile);
            if ("sina".equals(thirdpart)) {// 新浪微博
                tv.setText(R.string.integral_invite_sina);
            } else if ("tencentWeibo".equals(thirdpart)) {// 腾讯微博
                tv.setText(R.string.integral_invite_tencent);
            }
        }

        // Picks passed in by the caller are restored so their boxes show as ticked, and null
        // becomes "" so later indexOf and += calls work.
        selectedAccounts = getIntent().getStringExtra("at_frd_account");
        if (selectedAccounts == null) {
            selectedAccounts = "";
        }
        selectedName = getIntent().getStringExtra("at_frd_nickname");
        if (selectedName == null) {
            selectedName = "";
        }

        mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null, false);
        mFooterView.setTag("load_more_tag");
        noResultLayout = (RelativeLayout) mLaoutInflater.inflate(R.layout.item_noresult, null);

        // The first fetch starts before the list and adapter are created; its result is handled on
        // the main thread only after this method has returned, by which time both exist.
        startTask(true);

        if (listFriend == null) {
            listFriend = (MyListView) findViewById(R.id.list_view);
            friendsAdapter = new MyAdapter(this // 上下文
                    , mListFriendsItem // 数据源
                    , R.layout.item_invite // list值布局文件的id
                    , new String[]{"Key_HeadIcon", "Key_Confrim", "Key_Top", "Key_Name", "Key_Sex", "Key_Bottom"} // 动态数组中的数据源的键对应到定义在xml中的view的id
                    , new int[]{R.id.img_head, R.id.img_confrim, R.id.text_top, R.id.text_name, R.id.img_sex, R.id.text_bottom}, listFriend);
            listFriend.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
            listFriend.setDividerHeight(1);
            listFriend.setAdapter(friendsAdapter);
            listFriend.setOnItemClickListener(itemClickListener);
            // The loader is called by the list when more rows are wanted and starts the next page.
            listFriend.setDataLoader(new DataLoader());
        }

        findViewById(R.id.title_layout).setOnClickListener(this);// 标题栏点击事件
    }

    private void startTask(boolean bShowLoadingView) {
        if (bShowLoadingView) {
            setLoadingView();
        }
        // Parameters travel as strings in the order type, page, page size, and doInBackground
        // parses the last two back to ints.
        String[] sesstion = {thirdpart, String.valueOf(pageNum), String.valueOf(pageSize)};
        new Task(this).execute(sesstion);
    }

    /**
     * Merges one fetched page into the list. Example: distinguish mode with a total of 120, page
     * size 100 and 5 followed users skipped gives mFriendsCount 115 and 95 rows. pageNum then
     * becomes 2, and the loading footer is added because 95 < 115.
     */
    private void updateView(final Users users) {
        if (pageNum == 1) {
            mListFriendsItem.clear();
            friendsAdapter.setCurrentAllItem(0);
        }

        // A null result or a zero total falls to the branches below: with a connection it means no
        // (more) friends, without one a failure toast.
        if (users != null && users.getUsers() != null && users.getTotalCount() != 0) {
            if (pageNum == 1) {
                mFriendsCount = users.getTotalCount();
            }

            ++pageNum;
            // App users go to the first group and others to the second, so within each page app
            // users come first.
            ArrayList<HashMap<String, Object>> firstData = new ArrayList<HashMap<String, Object>>();//分组数据1
            ArrayList<HashMap<String, Object>> secondData = new ArrayList<HashMap<String, Object>>();//分组数据2

            final List<User> userList = users.getUsers();
            final int iUserCount = userList.size();
            for (int i = 0; i < iUserCount; i++) {
                final User user = userList.get(i);
                //区分ddy好友
                if (bDestringuishDDY
                        && user.getId() != -1
                        && (user.getUserRelation() == ConstantUtil.Relation.Follow.ordinal()
                        || user.getUserRelation() == ConstantUtil.Relation.EachOtherFollow.ordinal())) {
                    --mFriendsCount;// 显示列表不包括已经关注的好友
                } else {
                    final HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("Key_HeadIcon", "[fullurl]" + user.getUrl());
                    map.put("Key_HeadIcon_default", R.drawable.avatar_f);
                    map.put("Key_Name", user.getNickname());
                    map.put("Key_Account", user.getAccount());
                    if (bDestringuishDDY) {
                        // An id of -1 marks a user with no app account; only the others get
                        // Key_UserId, which makes the adapter show the follow button instead of a
                        // checkbox.
                        if (user.getId() == -1) {
                            map.put("Key_Top", getString(R.string.invite_outside_ddy));
                            secondData.add(map);
                        } else {
                            map.put("Key_UserId", user.getId());
                            map.put("Key_Top", getString(R.string.invite_inside_ddy));
                            firstData.add(map);
                        }
                    } else {
                        secondData.add(map);
                    }
                }
            }

            //添加数据
            mListFriendsItem.addAll(firstData);
            mListFriendsItem.addAll(secondData);
            friendsAdapter.setCurrentAllItem(mListFriendsItem.size());

            // Both footers are removed before one may be added back, so at most one is attached;
            // errors from removal are only printed.
            try {
                listFriend.removeFooterView(mFooterView);
                listFriend.removeFooterView(noResultLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // DataLoader.loadMore acts only while a footer is attached, so leaving this one off
            // stops paging.
            if (mListFriendsItem.size() < mFriendsCount) {
                listFriend.addFooterView(mFooterView, null, false);
            }
        } else if (DouDouYouApp.getInstance().getCurrentConnectState()) {
            try {
                listFriend.removeFooterView(mFooterView);
                listFriend.removeFooterView(noResultLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The empty-result footer appears only when no rows are listed at all; an empty later
            // page just removes the loading footer.
            if (mListFriendsItem.size() == 0) {
                mFriendsCount = 0;
                listFriend.addFooterView(noResultLayout, null, false);
                ((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.friend_no_friend_tip);
            }
        } else {
            Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
        }
        // The loading view is hidden after every branch, including the failure toast.
        hideLoadingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFirst && friendsAdapter != null) {
            friendsAdapter.setCurrentAllItem(-1);
        }
    }

    @Override
    protected void onDestroy() {
        if (friendsAdapter != null) {
            friendsAdapter.clearMemory();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Marks that the screen has been shown once, for the check in onResume.
        mIsFirst = false;
        super.onStop();
        System.gc();
    }

    //页面UI事件
    @Override
    public void onClick(View v) {
        // Any click clears the stop flag set by onKeyDown, so later page results are applied
        // again.
        bStopUpdate = false;//重置
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.text_titile: // 标题事件
                listFriend.setSelection(0);
                break;
            case R.id.btn_add:
                // MyAdapter.getView stores the row position as the button's tag. The row is
                // removed locally as soon as the follow request is sent, without waiting for its
                // reply.
                final int iPos = Integer.parseInt(v.getTag().toString());
                final HashMap<String, Object> itemData = mListFriendsItem.get(iPos);
                if (itemData != null && itemData.get("Key_UserId") != null) {
                    sendAddFriendRequest(itemData.get("Key_UserId").toString());
                    mListFriendsItem.remove(iPos);
                    // 强制让列表重新绘制
                    friendsAdapter.setCurrentAllItem(-1);
                    friendsAdapter.setCurrentAllItem(mListFriendsItem.size());
                }
                break;
            case R.id.btn_right:// 邀请事件
                if (bInvite) { // 邀请
                    // A length above 1 means at least one "@x," token is stored.
                    if (selectedAccounts.length() > 1) {
                        Intent intent = new Intent(this, InviteThirdpartFriendActivity.class);
                        intent.putExtra("thirdpartType", thirdpart);
                        intent.putExtra("account", selectedAccounts);
                        // The template and added content are passed through unchanged from this
                        // screen's own intent.
                        intent.putExtra("content_template", getIntent().getStringExtra("content_template"));
                        intent.putExtra("added_content", getIntent().getStringExtra("added_content"));
                        startActivityForResult(intent, SELECT_FRIEND);
                    } else {
                        Utils.showToast(this, getString(R.string.no_select_friend), Toast.LENGTH_SHORT, -1);
                    }
                } else {
                    // Share mode returns both strings to the caller under the same keys initView
                    // read them from.
                    Bundle result = new Bundle();
                    result.putString("at_frd_account", selectedAccounts);
                    result.putString("at_frd_nickname", selectedName);
                    final Intent intent = new Intent();
                    intent.putExtras(result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btn_left:// 返回事件
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void transactionFinished(final Object value) {
        // Whatever value arrives, the success toast is shown, the loading view hidden and the
        // screen closed.
        Utils.showToast(this, getString(R.string.send_success_text), Toast.LENGTH_SHORT, -1);
        hideLoadingView();
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back sets the stop flag, so a pending fetch returns null in doInBackground or its
            // result is set aside in onPostExecute.
            bStopUpdate = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendAddFriendRequest(final String userId) {
        setLoadingView();
        final Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        final UserDao userDao = new UserDao(this);
        // Asks to follow userId as the current profile's user, sending its session token; the
        // loading view set above stays on until a result comes back.
        userDao.followUser(this, profile.getSessionToken(), String.valueOf(profile.getUser().getId()), userId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode)// 处理返回码
        {
            case RESULT_OK:
                switch (requestCode)// 处理请求码
                {
                    case SELECT_FRIEND:
                        // After the invite screen succeeds, the picks and count are cleared and
                        // rows redrawn, so every box shows unticked.
                        selectedAccounts = "";
                        selectedName = "";
                        selectedFrdCount = 0;
                        friendsAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //更新页脚的状态
    private void updateFootViewStatus(final boolean bLoadingVisible) {
        mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
        if (!bLoadingVisible) {
            // When loading ends the list is told so, letting it call loadMore again later.
            listFriend.onLoadingFinish();
        }
    }

    //事件监听处理
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions count header views, so they are shifted. A footer row gives an index
            // past the data and is ignored, and only rows with Key_UserId open a profile.
            int i = position - listFriend.getHeaderViewsCount();
            if (i < mListFriendsItem.size()) {
                final Object userId = mListFriendsItem.get(i).get("Key_UserId");
                if (userId != null) {
                    final Bundle mBundle = new Bundle();
                    final Intent intent = new Intent(SelectThirdpartFriendActivity.this, UserProfileActivity.class);
                    mBundle.putString("key_userid", userId.toString());
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        }
    };

    //自定义 DataLoader
    private class DataLoader implements IDataLoader {
        @Override
        public void loadMore() {
            // An attached footer means more pages may exist. The fetch runs without the full
            // loading view, and the footer spinner is shown instead.
            if (listFriend.getFooterViewsCount() > 0) {
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    }

    //自定义 ListAdapter
    class MyAdapter extends ListAdapter {
        public MyAdapter(Context context
                , List<? extends Map<String, ?>> data
                , int resource
                , String[] from
                , int[] to
                , ListView listView) {
            super(context, data, resource, from, to, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v = super.getView(position, convertView, parent);

            final Button requestBtn = (Button) v.findViewById(R.id.btn_add);
            final CheckBox img_check = (CheckBox) v.findViewById(R.id.checkBox);

            // Rows with a user id get the follow button, tagged with the row position and sent to
            // onClick's btn_add case; other rows get a checkbox.
            if (mListFriendsItem.get(position).get("Key_UserId") != null) {// 未关注, 可以加关注
                img_check.setVisibility(View.GONE);

                requestBtn.setBackgroundResource(R.drawable.btn_add_friend);
                requestBtn.setVisibility(View.VISIBLE);
                requestBtn.setTag(position);
                requestBtn.setOnClickListener(SelectThirdpartFriendActivity.this);
            } else {// 非豆豆友用户，显示选择框
                requestBtn.setVisibility(View.GONE);
                img_check.setVisibility(View.VISIBLE);
                img_check.setTag(position);
                // A fresh listener is attached each time the row is bound, and the position tag
                // decides which row's data it reads.
                img_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                        final int iPos = Integer.parseInt(checkBox.getTag().toString());
                        final HashMap<String, Object> itemData = mListFriendsItem.get(iPos);
                        //选择第三方微博好友
                        final String account = "@" + itemData.get("Key_Account").toString() + ",";
                        final String name = "@" + itemData.get("Key_Name").toString() + ",";
                        // Toggles on whether "@account," already occurs. Selecting a then b gives
                        // "@a,@b,", and unselecting a replaces "@a," to leave "@b,". The name
                        // string is edited the same way.
                        final int index = selectedAccounts.indexOf(account);
                        if (index == -1)// 未选中，则选中
                        {
                            // At the cap of ten nothing is stored, and the box is unticked again
                            // after the toast.
                            if (selectedFrdCount < MAX_SELECT) {
                                ++selectedFrdCount;
                                selectedAccounts += account;
                                selectedName += name;
                                checkBox.setButtonDrawable(R.drawable.btn_9098);
                            } else {
                                Utils.showToast(SelectThirdpartFriendActivity.this, getString(R.string.select_friend_max), Toast.LENGTH_SHORT, -1);
                                checkBox.setChecked(false);
                            }
                        } else// 已经选中，则取消选中
                        {
                            --selectedFrdCount;
                            selectedAccounts = selectedAccounts.replace(account, "").trim();
                            selectedName = selectedName.replace(name, "").trim();
                            checkBox.setButtonDrawable(R.drawable.btn_9097);
                        }
                    }
                });

                // The mark is set from the stored string, not from the view's own state, so
                // recycled row views show the right drawable.
                final String account = mListFriendsItem.get(position).get("Key_Account").toString();
                final String tempStr = "@" + account + ",";
                if (selectedAccounts.indexOf(tempStr) == -1) {
                    img_check.setButtonDrawable(R.drawable.btn_9097);
                } else {
                    img_check.setButtonDrawable(R.drawable.btn_9098);
                }
            }
            return v;
        }
    }

    //后台任务线程
    class Task extends AsyncTask<String, Void, Users> {
        /**
         * Context handed to FriendDao for the request.
         */
        private Context context = null;

        public Task(Context context) {
            this.context = context;
            System.gc();
        }

        @Override
        protected Users doInBackground(String... params)// 在子线程中执行，不能更新UI
        {
            // When the stop flag is set no request is made, and null is returned.
            if (SelectThirdpartFriendActivity.this != null && !bStopUpdate) {
                final FriendDao friendDao = new FriendDao(context);
                //params[0] 信任的第三方(sina, tencentWeibo)
                //params[1] 页数
                //params[2] 每页数量
                return friendDao.getThirdpartFriends(params[0], Integer.parseInt(params[1]),
                        Integer.parseInt(params[2]), bInvite ? inviteFields : shareFields);
            }
            return null;
        }

        @Override
        public void onPostExecute(Users users)// 在主线程中执行
        {
            // Results arriving while the screen is finishing are dropped.
            if (SelectThirdpartFriendActivity.this != null && !SelectThirdpartFriendActivity.this.isFinishing()) {
                updateFootViewStatus(false);
                // After back was pressed, a list that already has rows is kept as it is, and an
                // empty one gets null so updateView shows the empty or failure state.
                if (bStopUpdate) {
                    if (mListFriendsItem.size() > 0) {
                        hideLoadingView();
                        return;
                    } else {
                        users = null;
                    }
                }
                updateView(users);
            }
        }
    }
}
