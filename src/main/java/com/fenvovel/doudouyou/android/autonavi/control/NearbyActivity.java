/*
 * Shows users near the current user's location, fetched page by page from the server and drawn
 * either as a list with one user per row or as a grid with up to four users per row. Filter
 * settings are loaded per account from the shared store at start, handed to the filter activity,
 * replaced from its result and saved back. startTask reads the location and runs UserTask in the
 * background, which builds the filter string from the activity's fields. updateListView then
 * appends each page to listData (one map per user) and gridData (one map per four users); both
 * adapters read these lists. A full page adds a load-more footer whose loader fetches the next
 * page, while pull-to-refresh and filter changes restart from page 1.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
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
 * 附近的人
 */
public class NearbyActivity extends AbstractCommonActivity
{
    /**
     * Request code that onActivityResult matches to recognise the filter screen's result.
     */
    private final int REQUEST_FILTER = 10000;//过滤搜索
    /**
     * Appended to every request so the server returns only these properties for each user.
     */
    private final String fields = "&fields=id,nickname,gender,height,birthday,url," +
            "distance,loginTime,constellation,isLoveFateAuthenticate,declaration,vip";//获取字段
    /**
     * True only until the first onResume completes, so the first show skips re-enabling the
     * adapters that onStop has not yet disabled.
     */
    private boolean isFrist = true;
    /**
     * Age and height bounds use 0 for no bound, and UserTask leaves a zero bound out of the
     * filter.
     */
    private int minAge = 0;//最小年龄
    private int maxAge = 0;//最大年龄
    private int minHeight = 0;//最小身高
    private int maxHeight = 0;//最大身高
    /**
     * -1 is never sent to the server; 0 or 1 is sent as gender==value.
     */
    private int gender = -1;//性别，-1 全部，0 女，1 男
    /**
     * Page requested next, starting at 1; it rises after each non-empty page and is reset to 1 by
     * refresh and filter changes.
     */
    private int pageNum = 1;//页码
    /**
     * Used until a stored value is found; any value except -1 is sent as loginDays.
     */
    private int loginDays = 7;//最近N天登录
    /**
     * Must match the four slot keys and the layout0..layout3 views of the grid row, because
     * GridAdapter maps row r to listData indices columnNum*r to columnNum*r+3.
     */
    private int columnNum = 4;//gridView每行显示图片的列数
    /**
     * Side of each square grid cell in pixels, computed once in init from the screen width.
     */
    private int gridWidth = 0;//每个gridview的宽度
    /**
     * Also the full-page threshold: a page with at least this many users gets the load-more
     * footer. Because 32 is divisible by columnNum, each full page fills whole grid rows and keeps
     * row-to-user indexing aligned.
     */
    private int pageSize = 32;//每页容量

    /**
     * -1 means any value and is not sent to the server.
     */
    private int loveFateAuthenticate = -1;//是否认证
    /**
     * 0 means all; 1 to 12 are sent to the server as 0 to 11.
     */
    private int constellation = 0;//星座,0全部 1-12
    /**
     * Holds a KeyViewType ordinal, which is also the integer persisted under nearby_viewType.
     */
    private int viewType = KeyViewType.ListViewKey.ordinal();//0,listview  1,gridview
    private int screenWidth = 0;//屏幕宽度
    /**
     * Created in init and used to delay work in onStop, onActivityResult and runExp.
     */
    private Handler handler = null;
    /**
     * Single load-more footer shared by both views; updateListView adds it to both or removes it
     * from both.
     */
    private View mFooterView = null;
    /**
     * Footer that shows the no-result or no-location message when the first page comes back empty.
     */
    private View noResultLayout = null;
    private MyListView listView = null;//用户列表
    private MyListView gridView = null;
    private ListAdapter listAdapter = null;
    private ListAdapter gridAdapter = null;
    private LayoutInflater mLaoutInflater = null;

    /**
     * Coordinates read from the profile on each successful startTask; they also choose the
     * empty-result message.
     */
    private double meLat;
    private double meLon;
    /**
     * Read once in init and passed with every user request.
     */
    private String sessionToken;
    private ShareStoreProcess shareStoreProcess;
    /**
     * One map per user, in server order; both click listeners index into it and GridAdapter uses
     * its size to hide empty slots.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * One map per group of up to four users, with slot keys suffixed 0 to 3.
     */
    private ArrayList<HashMap<String, Object>> gridData = new ArrayList<HashMap<String, Object>>();

    //--------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The title/layout call must come before init, because init looks up listview and gridView
        // by id.
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.nearby, R.string.find_activity_nearby_user, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.bg_title_nearby_filter);
        init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On later resumes, re-enable image loading on both adapters, reversing the
        // clearListMap(false) that onStop schedules.
        if (!isFrist)
        {
            if (gridAdapter != null)
            {
                gridAdapter.setIsNeedLoad(true);
                gridAdapter.setCurrentAllItem(-1);
            }
            if (listAdapter != null)
            {
                listAdapter.setIsNeedLoad(true);
                listAdapter.setCurrentAllItem(-1);
            }
        }
        isFrist = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Clears the adapters' cached maps 100 ms after stopping, without freeing all their memory
        // as onDestroy does.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                clearListMap(false);
            }
        }, 100);
    }

    /**
     * isExit selects the adapter call: true calls clearMemory (on destroy), false calls
     * clearListMap (on stop). In both cases loading is disabled first, and a null adapter is
     * skipped.
     */
    private void clearListMap(boolean isExit)
    {
        if (gridAdapter != null)
        {
            gridAdapter.setIsNeedLoad(false);
            if (isExit)
            {
                gridAdapter.clearMemory();
            } else
            {
                gridAdapter.clearListMap();
            }
        }
        if (listAdapter != null)
        {
            listAdapter.setIsNeedLoad(false);
            if (isExit)
            {
                listAdapter.clearMemory();
            } else
            {
                listAdapter.clearListMap();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Adapter memory is released before the superclass tears the activity down.
        clearListMap(true);
        super.onDestroy();
    }

    private void init()
    {
        handler = new Handler();
        sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
        screenWidth = DouDouYouApp.getInstance().getScreenWidth();
        // Screen width minus columnNum+1 gaps of 10 dp, shared among columnNum cells. If
        // screenWidth is 720 and dip2px(10) is 20, the result is (720 - 20*5) / 4 = 155 px.
        gridWidth = (screenWidth - (Utils.dip2px(10) * (columnNum + 1))) / columnNum;
        mLaoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //用户列表
        listView = (MyListView) this.findViewById(R.id.listview);
        // Both views share one refresh listener, so pulling either one restarts from page 1.
        listView.setonRefreshListener(mRefreshListener);
        gridView = (MyListView) this.findViewById(R.id.gridView);
        gridView.setonRefreshListener(mRefreshListener);

        //表尾
        mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null);
        // Clicks on the footer go to this activity's onClick, which handles only the title buttons
        // itself and passes the rest to the superclass.
        mFooterView.setTag("load_more_tag");
        mFooterView.setOnClickListener(this);

        //无数据
        noResultLayout = (RelativeLayout) mLaoutInflater.inflate(R.layout.item_noresult, null);

        shareStoreProcess = ShareStoreProcess.getInstance();
        // Must run before the adapters are set up and before the view-type check and first
        // request, since it may replace viewType and every filter field.
        getConfiguration();
        if (gridAdapter == null)
        {
            // The from and to arrays pair by index: four slots, each binding head icon, VIP flag,
            // gender icon and distance to that slot's views.
            gridAdapter = new GridAdapter(this, gridData,
                    R.layout.item_nearby_grid,
                    new String[]
                            {"Key_HeadIcon0", "Key_VIP0", "Key_Sex0", "Key_Distance0", "Key_HeadIcon1", "Key_VIP1", "Key_Sex1", "Key_Distance1", "Key_HeadIcon2", "Key_VIP2", "Key_Sex2", "Key_Distance2", "Key_HeadIcon3", "Key_VIP3", "Key_Sex3", "Key_Distance3"},
                    new int[]
                            {R.id.img0, R.id.img0_vip, R.id.image_gender0, R.id.text_distance0, R.id.img1, R.id.img1_vip, R.id.image_gender1, R.id.text_distance1, R.id.img2, R.id.img2_vip, R.id.image_gender2, R.id.text_distance2, R.id.img3, R.id.img3_vip, R.id.image_gender3, R.id.text_distance3},
                    gridView);
            gridAdapter.setImageProperty(true, false, false);
            gridView.setAdapter(gridAdapter);
            // Each view gets its own DataLoader, but both loaders read listView's footer count.
            gridView.setDataLoader(new DataLoader());
        }
        if (listAdapter == null)
        {
            // Each of the eight list-row keys built in addToListData is bound to the view id at
            // the same index.
            listAdapter = new MyAdapter(this, listData, R.layout.item_nearby_person,
                    new String[]{"Key_HeadIcon", "Key_LoveFlag", "Key_Nickname", "Key_Top", "Key_Sex", "Key_Mid", "Key_Bottom", "Key_VipFlag"}, new int[]{R.id.img_head, R.id.love_flag, R.id.text_name, R.id.text_top, R.id.img_sex, R.id.text_mid, R.id.text_bottom, R.id.vip_flag}, listView);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setDataLoader(new DataLoader());
        }

        // Only the grid mode changes visibility here; list mode keeps the layout's initial
        // visibility.
        if (viewType == KeyViewType.GridViewKey.ordinal())
        {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        // First fetch of page 1, with the loading view shown.
        startTask(true);
    }

    /**
     * Keys are a prefix followed by the account id (user 42 reads nearby_gender42), so each
     * account keeps its own filters. An empty string means not stored, and the field keeps its
     * default; a stored non-numeric value would make parseInt throw.
     */
    private void getConfiguration()
    {
        long userId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
        String keyValue = shareStoreProcess.getCommonDataByKey("nearby_gender" + userId);
        if (!"".equals(keyValue))
        {
            gender = Integer.parseInt(keyValue);
        }

        keyValue = shareStoreProcess.getCommonDataByKey("nearby_loginDays" + userId);
        if (!"".equals(keyValue))
        {
            loginDays = Integer.parseInt(keyValue);
        }
        keyValue = shareStoreProcess.getCommonDataByKey("nearby_loveFateAuthenticate" + userId);
        if (!"".equals(keyValue))
        {
            loveFateAuthenticate = Integer.parseInt(keyValue);
        }

        keyValue = shareStoreProcess.getCommonDataByKey("nearby_minHeight" + userId);
        if (!"".equals(keyValue))
        {
            minHeight = Integer.parseInt(keyValue);
        }
        keyValue = shareStoreProcess.getCommonDataByKey("nearby_maxHeight" + userId);
        if (!"".equals(keyValue))
        {
            maxHeight = Integer.parseInt(keyValue);
        }
        keyValue = shareStoreProcess.getCommonDataByKey("nearby_minAge" + userId);
        if (!"".equals(keyValue))
        {
            minAge = Integer.parseInt(keyValue);
        }
        keyValue = shareStoreProcess.getCommonDataByKey("nearby_maxAge" + userId);
        if (!"".equals(keyValue))
        {
            maxAge = Integer.parseInt(keyValue);
        }

        keyValue = shareStoreProcess.getCommonDataByKey("nearby_constellation" + userId);
        if (!"".equals(keyValue))
        {
            constellation = Integer.parseInt(keyValue);
        }
        keyValue = shareStoreProcess.getCommonDataByKey("nearby_viewType" + userId);
        if (!"".equals(keyValue))
        {
            viewType = Integer.parseInt(keyValue);
        }
    }

    /**
     * Writes all nine settings under the same keys getConfiguration reads, whether they changed or
     * not.
     */
    private void saveConfiguration()
    {
        long userId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
        shareStoreProcess.setCommonKeyAndValue("nearby_gender" + userId, String.valueOf(gender));
        shareStoreProcess.setCommonKeyAndValue("nearby_loginDays" + userId, String.valueOf(loginDays));
        shareStoreProcess.setCommonKeyAndValue("nearby_loveFateAuthenticate" + userId, String.valueOf(loveFateAuthenticate));
        shareStoreProcess.setCommonKeyAndValue("nearby_minHeight" + userId, String.valueOf(minHeight));
        shareStoreProcess.setCommonKeyAndValue("nearby_maxHeight" + userId, String.valueOf(maxHeight));
        shareStoreProcess.setCommonKeyAndValue("nearby_minAge" + userId, String.valueOf(minAge));
        shareStoreProcess.setCommonKeyAndValue("nearby_maxAge" + userId, String.valueOf(maxAge));
        shareStoreProcess.setCommonKeyAndValue("nearby_constellation" + userId, String.valueOf(constellation));
        shareStoreProcess.setCommonKeyAndValue("nearby_viewType" + userId, String.valueOf(viewType));
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // bStopUpdate comes from the base class; clearing it lets the next UserTask actually send
        // its request.
        bStopUpdate = false;
        switch (v.getId())
        {
            case R.id.btn_left://返回
                finish();
                break;
            case R.id.btn_right://过滤搜索
                // Current filters are passed so the filter screen opens with them; its result
                // comes back to onActivityResult under REQUEST_FILTER.
                Intent intent = new Intent(this, NearbyFilterActivity.class);
                intent.putExtra("minAge", minAge);
                intent.putExtra("maxAge", maxAge);
                intent.putExtra("gender", gender);
                intent.putExtra("minHeight", minHeight);
                intent.putExtra("maxHeight", maxHeight);
                intent.putExtra("loginDays", loginDays);
                intent.putExtra("loveFateAuthenticate", loveFateAuthenticate);
                intent.putExtra("constellation", constellation);
                intent.putExtra("viewType", viewType);
                this.startActivityForResult(intent, REQUEST_FILTER);
                break;
            default:
                break;
        }
    }

    public int getShowViewMode()
    {
        // Returns a KeyViewType ordinal: 0 for list, 1 for grid.
        return viewType;
    }

    //切换视图
    public void switchView(int type)
    {
        // Does nothing when the requested mode is already shown; an unknown type also changes
        // nothing. On a switch it plays the enter and exit animations and records the new mode.
        if (viewType != type)
        {
            if (type == KeyViewType.ListViewKey.ordinal())
            {
                listView.setVisibility(View.VISIBLE);
                listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
                gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
                gridView.setVisibility(View.GONE);
                viewType = KeyViewType.ListViewKey.ordinal();
            } else if (type == KeyViewType.GridViewKey.ordinal())
            {
                listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                viewType = KeyViewType.GridViewKey.ordinal();
            }
        }
    }

    //列表点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id)
        {
            try
            {
                Bundle bundle = new Bundle();
                // Acts only in list mode, because the grid handles clicks per cell through
                // onClickListener.
                if (listData != null && viewType == KeyViewType.ListViewKey.ordinal())
                {
                    // Positions count the list's header rows, so they are subtracted to get the
                    // listData index; with one header, position 1 is listData[0]. A position
                    // outside listData throws and is caught below.
                    int p = position - listView.getHeaderViewsCount();
                    bundle.putString("key_userid", listData.get(p).get("Key_Id").toString());
                    Intent intent = new Intent(NearbyActivity.this, UserProfileActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    //GridView点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is the listData index that GridAdapter.getView stored on the cell; cells
            // without a tag are ignored.
            Object oPosition = v.getTag();
            if (oPosition != null)
            {
                int p = Integer.parseInt(oPosition.toString());
                if (p < listData.size())
                {
                    HashMap<String, Object> hashMap = listData.get(p);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_userid", hashMap.get("Key_Id").toString());
                    Intent intent = new Intent(NearbyActivity.this, UserProfileActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    };


    public void startTask(boolean bShowLoadingView)
    {
        if (bShowLoadingView)
        {
            setLoadingView();
        }

        // The location is read again on every call, so a position that arrives later is used by
        // the next refresh or page.
        Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
        if (location != null && location.getCoordinate() != null)
        {
            meLat = location.getCoordinate().getLatitude();
            meLon = location.getCoordinate().getLongitude();
        } else
        {
            // Without coordinates, ask the user to turn on GPS or start the GPS service.
            // updateListView(null) then ends the loading and refresh state and may show the
            // no-location footer, and no request is sent.
            if (!Utils.getGPSStatus())
            {
                showOpenGpsDialog();
            } else
            {
                DouDouYouApp.getInstance().startGpsService();
            }
            updateListView(null);
            return;
        }
        // UserTask reads these by index: 0 to 3 are the map and real coordinates (the same values
        // twice), 4 is the distance 100, 5 is the page and 6 is the page size.
        String[] strArray = new String[]{String.valueOf(meLat), String.valueOf(meLon), String.valueOf(meLat), String.valueOf(meLon), String.valueOf(100), String.valueOf(pageNum), String.valueOf(pageSize)};
        new UserTask(this).execute(strArray);
    }

    private void updateListView(Users users)
    {
        boolean bGotoTop = false;
        // Page 1 is a fresh load, so both data sets and the adapters' item counts start again from
        // zero, unless it failed with no connection.
        if (pageNum == 1 && ((users != null && users.getUsers() != null && users.getUsers().size() != 0)
                || DouDouYouApp.getInstance().getCurrentConnectState()))
        {
            listData.clear();
            gridData.clear();
            listAdapter.setCurrentAllItem(0);
            if (gridAdapter != null)
            {
                gridAdapter.setCurrentAllItem(0);
            }

            bGotoTop = true;
        }
        // Only a non-empty page adds data and advances pageNum.
        if (users != null && users.getUsers() != null && users.getUsers().size() != 0)
        {
            pageNum++;
            SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
            // The system settings' datetime is added to each user's login time, or 0 when there
            // are no settings.
            long timeOffset = 0;
            if (setting == null)
            {
                timeOffset = 0;
            } else
            {
                timeOffset = setting.getDatetime();
            }
            List<User> userList = users.getUsers();
            int count = userList.size();
            // Each outer pass uses up to four users through the inner ++i steps and makes one grid
            // map, while addToListData adds each user to listData. For 10 users the passes cover
            // 0-3, 4-7 and 8-9, giving three grid rows, the last one filling slots 0 and 1 only.
            for (int i = 0; i < count; ++i)
            {
                User user = userList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String text = user.getUrl();
                // With no photo URL, the gender avatar goes in the icon key. Otherwise the avatar
                // is kept under the _default key, and the URL is stored with "origin" replaced by
                // "100".
                if ("".equals(text))
                {
                    map.put("Key_HeadIcon0", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                } else
                {
                    map.put("Key_HeadIcon0_default", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                    map.put("Key_HeadIcon0", text.replace("origin", String.valueOf(100)));
                }
                if (user.getVip() == 1)
                {
                    map.put("Key_VIP0", R.drawable.vip_flag_head);
                }
                map.put("Key_Distance0", Utils.getDistance(user.getDistance()));
                map.put("Key_Sex0", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);
                addToListData(user, timeOffset);

                // The pre-increment both moves to the next user and stops the slot when the page
                // runs out.
                if (++i < count)
                {
                    user = userList.get(i);
                    text = user.getUrl();
                    if ("".equals(text))
                    {
                        map.put("Key_HeadIcon1", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                    } else
                    {
                        map.put("Key_HeadIcon1_default", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                        map.put("Key_HeadIcon1", text.replace("origin", String.valueOf(100)));
                    }
                    if (user.getVip() == 1)
                    {
                        map.put("Key_VIP1", R.drawable.vip_flag_head);
                    }
                    map.put("Key_Distance1", Utils.getDistance(user.getDistance()));
                    map.put("Key_Sex1", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);
                    addToListData(user, timeOffset);
                }
                if (++i < count)
                {
                    user = userList.get(i);
                    text = user.getUrl();
                    if ("".equals(text))
                    {
                        map.put("Key_HeadIcon2", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                    } else
                    {
                        map.put("Key_HeadIcon2_default", user.getGender() == 1 ? R.drawable
                                .avatar_m : R.drawable.avatar_f);
                        map.put("Key_HeadIcon2", text.replace("origin", String.valueOf(100)));
                    }
                    if (user.getVip() == 1)
                    {
                        map.put("Key_VIP2", R.drawable.vip_flag_head);
                    }
                    map.put("Key_Distance2", Utils.getDistance(user.getDistance()));
                    map.put("Key_Sex2", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);
                    addToListData(user, timeOffset);
                }
                if (++i < count)
                {
                    user = userList.get(i);
                    text = user.getUrl();
                    if ("".equals(text))
                    {
                        map.put("Key_HeadIcon3", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                    } else
                    {
                        map.put("Key_HeadIcon3_default", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
                        map.put("Key_HeadIcon3", text.replace("origin", String.valueOf(100)));
                    }
                    if (user.getVip() == 1)
                    {
                        map.put("Key_VIP3", R.drawable.vip_flag_head);
                    }
                    map.put("Key_Distance3", Utils.getDistance(user.getDistance()));
                    map.put("Key_Sex3", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);

                    addToListData(user, timeOffset);
                }
                // Added once per outer pass, even when only slot 0 was filled.
                gridData.add(map);
            }

            //listview
            if (listAdapter != null)
            {
                listAdapter.setIsNeedLoad(true);
                // Total counts are passed as they stand after appending, so the adapters cover
                // every page loaded so far.
                listAdapter.setCurrentAllItem(listData.size());
            }
            if (listView != null)
            {
                try
                {
                    // Both footers are removed first; removing one that is not attached may throw,
                    // and that is caught and logged.
                    listView.removeFooterView(mFooterView);
                    listView.removeFooterView(noResultLayout);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The load-more footer returns only after a full page: 32 users add it, while 20
                // users mean the last page and leave it off.
                if (count >= pageSize)
                {
                    listView.addFooterView(mFooterView);
                }

            }
            //gridview
            if (gridAdapter != null)
            {
                gridAdapter.setIsNeedLoad(true);
                gridAdapter.setCurrentAllItem(gridData.size());
            }
            if (gridView != null)
            {
                try
                {
                    gridView.removeFooterView(mFooterView);
                    gridView.removeFooterView(noResultLayout);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (count >= pageSize)
                {
                    gridView.addFooterView(mFooterView);
                }
            }
        } else
        {
            // An empty or failed page: when connected, footers are cleared, and if nothing has
            // loaded yet a non-selectable no-result footer is added to both views. When offline, a
            // toast appears and the existing data stays.
            if (DouDouYouApp.getInstance().getCurrentConnectState())
            {
                try
                {
                    listView.removeFooterView(mFooterView);
                    listView.removeFooterView(noResultLayout);
                    gridView.removeFooterView(mFooterView);
                    gridView.removeFooterView(noResultLayout);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (listData.size() == 0)
                {
                    listView.addFooterView(noResultLayout, null, false);
                    gridView.addFooterView(noResultLayout, null, false);
                    // Both saved coordinates above zero give the no-nearby-users text; otherwise
                    // the no-location text is shown.
                    if (meLat > 0 && meLon > 0)
                    {
                        ((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.nearby_no_user);
                    } else
                    {
                        ((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.nearby_no_location);
                    }
                }
            } else
            {
                Utils.showToast(NearbyActivity.this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
            }
        }
        // Runs on every outcome so the loading view and pull-to-refresh indicator always end; the
        // jump to the top happens only when page 1 replaced the data.
        hideLoadingView();
        if (listView != null)
        {
            listView.onRefreshComplete();
            if (bGotoTop)
            {
                listView.setSelection(0);
            }
        }
        if (gridView != null)
        {
            gridView.onRefreshComplete();
            if (bGotoTop)
            {
                gridView.setSelection(0);
            }
        }
    }

    //存入列表
    private void addToListData(User user, long timeOffset)
    {
        // Builds one list row for the user; its keys match the from array given to MyAdapter in
        // init.
        HashMap<String, Object> map = new HashMap<String, Object>();
        String text = user.getUrl();
        if ("".equals(text))
        {
            map.put("Key_HeadIcon", user.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
        } else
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
            map.put("Key_Nickname", Utils.getVipNameColor(user.getNickname()));
        } else
        {
            map.put("Key_Nickname", user.getNickname());
        }
        // The offset from updateListView is added before both the color and the relative-time text
        // are derived.
        long loginTime = user.getLoginTime() + timeOffset;
        StringBuilder shower = new StringBuilder();
        // The row text starts with the login-time color prefix and is closed by the </font>
        // appended after the distance, so that prefix must open the matching tag.
        shower.append(Utils.getLoginTimeColor(loginTime));
        shower.append(Utils.TimeToShow(loginTime)).append(" ");
        shower.append(Utils.getDistance(user.getDistance())).append("</font>");

        map.put("Key_Top", shower.toString());
        // The builder is emptied and reused for the age and height line.
        shower.delete(0, shower.length());
        shower.append(Utils.getAge(user.getBirthday())).append(" ").append(Utils.getHeight(user.getHeight()));
        map.put("Key_Mid", shower.toString());
        map.put("Key_Sex", user.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);

        map.put("Key_Bottom", user.getDeclaration());
        // Stores the raw id; both click listeners read it back with toString for the profile
        // screen.
        map.put("Key_Id", user.getId());
        listData.add(map);
    }

    //清空数据
    public void clearData()
    {
        // Resets the page and both data sets and removes the footers from listView only; adapter
        // counts are left unchanged.
        pageNum = 1;
        listData.clear();
        gridData.clear();
        try
        {
            if (listView != null && mFooterView != null)
            {
                listView.removeFooterView(mFooterView);
            }
            if (listView != null && noResultLayout != null)
            {
                listView.removeFooterView(noResultLayout);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void refreshListView(boolean bShowLoadingView)
    {
        // Always restarts from page 1; whether the loading view shows depends on the caller (false
        // for pull-to-refresh).
        pageNum = 1;
        startTask(bShowLoadingView);
    }

    public void gotoTop()
    {
        // Scrolls only the view shown for the current mode.
        if (viewType == KeyViewType.ListViewKey.ordinal())
        {
            listView.setSelection(0);
        } else if (viewType == KeyViewType.GridViewKey.ordinal())
        {
            gridView.setSelection(0);
        }
    }

    //更新表尾状态
    private void updateFootViewStatus(boolean bLoadingVisible)
    {
        // Shows the footer spinner while a page loads; when loading ends it also tells both views,
        // so each can accept another load-more.
        mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
        if (!bLoadingVisible)
        {
            listView.onLoadingFinish();
            gridView.onLoadingFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or empty results change nothing.
        if (resultCode == RESULT_OK && data != null)
        {
            switch (requestCode)
            {
                case REQUEST_FILTER://筛选
                    boolean configureChanged = false;
                    // A missing viewType extra means list mode.
                    int type = data.getIntExtra("viewType", KeyViewType.ListViewKey.ordinal());
                    // A view change on its own is saved but does not reload, since both views
                    // already share the same data.
                    if (type != viewType)
                    {
                        configureChanged = true;
                        switchView(type);
                    }

                    // Defaults fill in missing extras; they differ from the field defaults for
                    // loveFateAuthenticate (0 here against -1) and constellation (-1 here against
                    // 0).
                    int newMinAge = data.getIntExtra("minAge", 0);//最小年龄
                    int newMaxAge = data.getIntExtra("maxAge", 0);//最大年龄
                    int newGender = data.getIntExtra("gender", -1);//性别
                    int newMinHeight = data.getIntExtra("minHeight", 0);//最小身高
                    int newMaxHeight = data.getIntExtra("maxHeight", 0);//最大身高
                    int newLoginDays = data.getIntExtra("loginDays", 7);//最近N天登录
                    int newLoveFateAuthenticate = data.getIntExtra("loveFateAuthenticate", 0);//是否认证
                    int newConstellation = data.getIntExtra("constellation", -1);//月份（星座）
                    // Any filter difference copies all the new values and schedules a page-1
                    // reload 700 ms later through runExp.
                    if (newMinAge != minAge
                            || newMaxAge != maxAge
                            || newMinHeight != minHeight
                            || newMaxHeight != maxHeight
                            || newGender != gender
                            || newLoginDays != loginDays
                            || newLoveFateAuthenticate != loveFateAuthenticate
                            || newConstellation != constellation)
                    {
                        minAge = newMinAge;
                        maxAge = newMaxAge;
                        minHeight = newMinHeight;
                        maxHeight = newMaxHeight;
                        gender = newGender;
                        loginDays = newLoginDays;
                        loveFateAuthenticate = newLoveFateAuthenticate;
                        constellation = newConstellation;
                        configureChanged = true;
                        handler.postDelayed(runExp, 700);
                    }
                    // Saves when the view mode or any filter changed; when nothing changed,
                    // nothing is written.
                    if (configureChanged)
                    {
                        saveConfiguration();
                    }
                    break;
            }
        }
    }

    private Runnable runExp = new Runnable()
    {
        @Override
        public void run()
        {
            // Reloads from page 1 with the loading view, using the filter fields just copied.
            pageNum = 1;
            startTask(true);
            // removeCallbacks drops every pending post of this runnable, including the one just
            // made, so nothing stays queued afterwards.
            handler.postDelayed(this, 0);
            handler.removeCallbacks(this);
        }
    };

    //刷新事件
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Clears the base-class stop flag so the refresh's request is not skipped.
            bStopUpdate = false;
            refreshListView(false);
        }
    };

    //继承即时加载接口
    private class DataLoader implements IDataLoader
    {
        public void loadMore()
        {
            // The list view's footer count gates loading for both views, because updateListView
            // adds and removes footers on both together. startTask(false) fetches the page pageNum
            // already points to, and the spinner shows until onPostExecute.
            if (listView.getFooterViewsCount() > 0)
            {
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    }

    //视图
    public enum KeyViewType
    {
        /**
         * The ordinals 0 and 1 are stored as viewType and persisted, so reordering these constants
         * would change how saved values are read.
         */
        ListViewKey,
        GridViewKey
    }

    //后台任务,下载用户
    private class UserTask extends AsyncTask<String, Void, Users>
    {
        /**
         * Passed to UserDao for the request.
         */
        private Context context;

        public UserTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected Users doInBackground(String... params)
        {
            Users users;
            // When the base-class stop flag is set, no request is made and null comes back.
            if (bStopUpdate)
            {
                users = null;
            } else
            {
                // Filter fields are read when the task runs, not from params. With lat 30.5, lon
                // 114.3, minAge 20, gender 0 and the other fields at defaults, this gives
                // "&pageFilter=map_latitude==30.5;map_longitude==114.3;real_latitude==30.5;real_longitude==114.3;distance==100;minAge==20;gender==0;loginDays==7&pageOrder=distance==asc".
                StringBuilder filter = new StringBuilder();
                filter.append("&pageFilter=");
                filter.append("map_latitude==").append(params[0]).append(";").append("map_longitude==").append(params[1]).append(";");
                filter.append("real_latitude==").append(params[2]).append(";").append("real_longitude==").append(params[3]).append(";");
                filter.append("distance==").append(params[4]);
                if (minAge != 0)
                {
                    filter.append(";minAge==").append(minAge);
                }
                if (maxAge != 0)
                {
                    filter.append(";maxAge==").append(maxAge);
                }
                if (minHeight != 0)
                {
                    filter.append(";minHeight==").append(minHeight);
                }
                if (maxHeight != 0)
                {
                    filter.append(";maxHeight==").append(maxHeight);
                }
                if (gender != -1)
                {
                    filter.append(";gender==").append(gender);
                }
                if (loginDays != -1)
                {
                    filter.append(";loginDays==").append(loginDays);
                }
                if (loveFateAuthenticate != -1)
                {
                    filter.append(";loveFateAuthenticate==").append(loveFateAuthenticate);
                }
                if (constellation > 0)
                {
                    // Stored values 1 to 12 are sent as 0 to 11.
                    filter.append(";constellation==").append(constellation - 1);
                }
                filter.append("&pageOrder=distance==asc");
                // Page and page size are parsed back from params 5 and 6 set in startTask.
                users = new UserDao(context).getUsers(Integer.parseInt(params[5]), Integer.parseInt(params[6]), filter.toString(), fields, sessionToken);
            }
            return users;
        }

        @Override
        public void onPostExecute(Users users)
        {
            // No UI work once the activity is finishing.
            if ((NearbyActivity.this != null) && (!NearbyActivity.this.isFinishing()))
            {
                // The footer spinner is hidden first on every result.
                updateFootViewStatus(false);
                // When stopped, only the loading state ends and the data stays as it was.
                if (bStopUpdate)
                {
                    hideLoadingView();
                    listView.onRefreshComplete();
                } else
                {
                    updateListView(users);
                }
            }
        }
    }

    //列表
    private class MyAdapter extends ListAdapter
    {
        public MyAdapter(Context context,
                         List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to, ListView listView)
        {
            super(context, data, resource, from, to, listView);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);
            try
            {
                TextView textV = (TextView) v.findViewById(R.id.text_name);
                if (textV != null)
                {
                    // The name is capped at 115 dp on screens at least 600 px wide, and at 80 dp
                    // on narrower ones.
                    if (screenWidth >= 600)
                    {
                        textV.setMaxWidth(Utils.dip2px(115));
                    } else
                    {
                        textV.setMaxWidth(Utils.dip2px(80));
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return v;
        }
    }

    //宫格
    private class GridAdapter extends ListAdapter
    {
        public GridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ListView listView)
        {
            super(context, data, resource, from, to, listView);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);

            // Grid row at position p shows listData[4p] to [4p+3]; each cell's tag is that index,
            // which onClickListener reads. Slot 0 is always set up, and later slots are hidden
            // past the end of listData. With 10 users, row 2 shows index 8 and 9 and hides slots 2
            // and 3.
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout0);
            // Cells are square, gridWidth on each side.
            layout.getLayoutParams().height = gridWidth;
            layout.getLayoutParams().width = gridWidth;
            layout.setOnClickListener(onClickListener);
            layout.setTag(columnNum * position);

            RelativeLayout layout2 = (RelativeLayout) v.findViewById(R.id.layout1);
            if (columnNum * position + 1 >= listData.size())
            {
                layout2.setVisibility(View.GONE);
            } else
            {
                layout2.getLayoutParams().height = gridWidth;
                layout2.getLayoutParams().width = gridWidth;
                layout2.setOnClickListener(onClickListener);
                layout2.setTag(columnNum * position + 1);
                // Rows are recycled, so a slot hidden earlier must be made visible again.
                layout2.setVisibility(View.VISIBLE);
            }

            layout2 = (RelativeLayout) v.findViewById(R.id.layout2);
            if (columnNum * position + 2 >= listData.size())
            {
                layout2.setVisibility(View.GONE);
            } else
            {
                layout2.getLayoutParams().height = gridWidth;
                layout2.getLayoutParams().width = gridWidth;
                layout2.setOnClickListener(onClickListener);
                layout2.setTag(columnNum * position + 2);
                layout2.setVisibility(View.VISIBLE);
            }

            layout2 = (RelativeLayout) v.findViewById(R.id.layout3);
            if (columnNum * position + 3 >= listData.size())
            {
                layout2.setVisibility(View.GONE);
            } else
            {
                layout2.getLayoutParams().height = gridWidth;
                layout2.getLayoutParams().width = gridWidth;
                layout2.setOnClickListener(onClickListener);
                layout2.setTag(columnNum * position + 3);
                layout2.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }
}
