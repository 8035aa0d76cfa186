/*
 * Lets the user pick a broadcast city and returns it to the caller. onCreate sets up a sectioned
 * list and starts a CityTask that fetches cities with the session token, retrying while the result
 * is null. categoryCity sorts the cities by type into areaList and cityList; for users who are not
 * hosts, it also rebuilds the app-wide applyable area list in the order local city or capital,
 * matching areas, then nations. initListData then lays out separator rows followed by item rows in
 * three sections. Clicking a row that carries a City stores it through setTempData and finishes
 * with RESULT_OK and the city id.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Citys;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends AbstractCommonActivity {

    private MyListView listView = null;
    private MyAdapter listAdapter = null;
    /**
     * NATION and AREA cities, with the nation entries placed first; cityList holds every other
     * type.
     */
    private ArrayList<City> areaList = new ArrayList<City>();
    private ArrayList<City> cityList = new ArrayList<City>();
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    /**
     * 联播的城市分类处理.
     * 
     */
    private void categoryCity(int isHost, Citys result) {
        if (null == result) {
            return;
        }
        // Hosts only sort the cities; the applyable area list is left as it is.
        if (isHost == 1) {
            List<City> list = result.getCity();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                City city = list.get(i);
                int cityType = city.getCityType();
                if (cityType == City.CITY_TYPE.NATION.ordinal()) {
                    // add(0, ...) places each nation entry at the front, so two nations end up in
                    // reverse of their server order, ahead of all areas.
                    areaList.add(0, city);
                } else if (cityType == City.CITY_TYPE.AREA.ordinal()) {
                    areaList.add(city);
                } else {
                    cityList.add(city);
                }
            }
        } else {
            ArrayList<City> listCity = new ArrayList<City>();
            ArrayList<City> listProv = new ArrayList<City>();
            ArrayList<City> listNation = new ArrayList<City>();
            User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
            Location local = user.getLocation();
            String localPro = "", localCity = "";
            if (null != local) {
                // Both stay empty when the profile has no location, and then no city or area
                // matches the user's place.
                localPro = Utils.formatProvince(local.getState());
                localCity = Utils.formatCity(local.getCity());
            }

            List<City> list = result.getCity();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                City city = list.get(i);
                int cityType = city.getCityType();
                if (cityType == City.CITY_TYPE.NATION.ordinal()) {
                    listNation.add(city);
                    areaList.add(0, city);
                } else if (cityType == City.CITY_TYPE.AREA.ordinal()) {
                    areaList.add(city);

                    String strProv = city.getArea();
                    // The area string is a comma-separated list of provinces; the break adds the
                    // area at most once, e.g. for "A,B" with local province B it is added once, at
                    // B.
                    if (strProv.length() > 0) {
                        String[] provs = strProv.split(",");
                        for (int j = 0; j < provs.length; j++) {
                            if (Utils.formatProvince(provs[j]).equals(localPro)
                                    || Utils.formatProvince(provs[j]).equals(localCity)) {
                                listProv.add(city);
                                break;
                            }
                        }
                    }
                } else {
                    cityList.add(city);
                    // Cities that do not match the local city are kept only as the provincial
                    // capital of the user's province; a city that matches the local city goes to
                    // the front of listCity.
                    if ("".equals(localCity) || !Utils.formatCity(city.getName()).equals(localCity)) {
                        // 不是当前城市的话，看看是否是省府
                        if (!"".equals(localPro) && Utils.formatProvince(city.getProvinceName()).equals(localPro)
                                && city.getIsProviceCapital() == 1) {
                            listCity.add(city);
                        }
                    } else {
                        listCity.add(0, city);
                    }
                }
            }

            // The app-wide list is cleared and refilled each time, in the order city, area,
            // nation.
            ArrayList<City> applyList = DouDouYouApp.getInstance().getApplyableAreaList();
            applyList.clear();
            applyList.addAll(listCity);
            applyList.addAll(listProv);
            applyList.addAll(listNation);
        }
    }

    /**
     * 获取联播城市表项.
     * 
     * @param city
     * @return
     */
    private HashMap<String, Object> getItemMap(City city) {
        // A null City gives a null map, and each caller skips it; Key_Object carries the City for
        // the click handler, while separator maps have no Key_Object.
        HashMap<String, Object> map = null;
        if (null == city) {
            return map;
        }
        map = new HashMap<String, Object>();
        map.put("Key_Outer", city.getName());
        map.put("Key_Object", city);
        return map;
    }

    private void initListData(Citys result) {
        int isHost = DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsHost();
        int zoneForbid = DouDouYouApp.getInstance().getSystemSettings().getZoneForbid();
        categoryCity(isHost, result);
        HashMap<String, Object> sepMap = null;
        {// 申请项
            sepMap = new HashMap<String, Object>();
            sepMap.put("KeyIsSep", true);
            if (isHost == 1) {
                sepMap.put("Key_Outer", getString(R.string.luck_hall_hostable));
            } else {
                if (zoneForbid == 0) {
                    sepMap.put("Key_Outer", getString(R.string.can_apply_city_label_prompt));
                } else {
                    sepMap.put("Key_Outer", getString(R.string.luck_status_0));
                }
            }
            listData.add(sepMap);
            City city = new City();
            if (isHost == 1) {
                city.setName(getString(R.string.luck_hall_hostable_room));
            } else {
                if (zoneForbid == 0) {
                    city.setName(getString(R.string.can_apply_city_item_prompt));
                } else {
                    city.setName(getString(R.string.can_apply_city_label));
                }
            }
            sepMap = getItemMap(city);
            if (null != sepMap) {
                listData.add(sepMap);
            }
        }
        { // 区域联播项
            int size = areaList.size();
            // The area and city sections, each with its own separator, are added only when they
            // hold at least one entry.
            if (size > 0) {
                sepMap = new HashMap<String, Object>();
                sepMap.put("KeyIsSep", true);
                sepMap.put("Key_Outer", getString(R.string.default_city_label));
                listData.add(sepMap);
                for (int i = 0; i < size; i++) {
                    City city = areaList.get(i);
                    sepMap = getItemMap(city);
                    if (null != sepMap) {
                        listData.add(sepMap);
                    }
                }
            }
        }
        { // 城市联播项
            int size = cityList.size();
            if (size > 0) {
                sepMap = new HashMap<String, Object>();
                sepMap.put("KeyIsSep", true);
                sepMap.put("Key_Outer", getString(R.string.preview_city));
                listData.add(sepMap);
                for (int i = 0; i < size; i++) {
                    City city = cityList.get(i);
                    sepMap = getItemMap(city);
                    if (null != sepMap) {
                        listData.add(sepMap);
                    }
                }
            }
        }
        // Tells the adapter the full row count; the loading indicator is hidden only here, after a
        // successful load.
        listAdapter.setCurrentAllItem(listData.size());// 显示所有项
        hideLoadingView();
    }

    /**
     * Set listener for button click
     * 
     * @param view
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.btn_left: {
            this.finish();
            break;
        }
        default:
            break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.home_event, R.string.select_city_title, TitleBtnEnum.Show_left,
                R.drawable.bg_btn_back, -1);
        listView = (MyListView) findViewById(R.id.list_show);

        String[] col = { "Key_Outer" };
        int[] res = { R.id.text_view };
        // res maps Key_Outer for item rows in item_city; res_sep does the same for separator rows
        // in item_event_sep.
        int[] res_sep = { R.id.textView };
        listAdapter = new MyAdapter(this, listData, R.layout.item_city, col, res, R.layout.item_event_sep, res_sep,
                listView);
        listView.setDivider(new ColorDrawable(0xffbfbfbf));
        listView.setDividerHeight(1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        startCityTask(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DouDouYouApp.getInstance().removeCurrentActivity(SelectCityActivity.class.getSimpleName());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        DouDouYouApp.getInstance().registerCurrentActivity(SelectCityActivity.class.getSimpleName(), this);
    }

    class CityTask extends AsyncTask<String, Void, Citys> {
        private Context mContext = null;

        public CityTask(Context context) {
            mContext = context;
        }

        @Override
        protected Citys doInBackground(String... params) {
            // While bStopUpdate is set, no request is made and null is returned.
            if (bStopUpdate)
                return null;

            return new LoveFateDao().getCitys(params[0]);
        }

        @Override
        public void onPostExecute(Citys result) {
            if (SelectCityActivity.this == null || SelectCityActivity.this.isFinishing()) {
                return;
            }
            // A set stop flag hides the loader and ends loading without any retry.
            if (bStopUpdate) {
                hideLoadingView();
                return; // 停止刷新.
            }
            // A null result starts a new task without re-showing the indicator, so the loading
            // view stays until a result arrives.
            if (null == result) {
                startCityTask(false);
                return;
            }

            initListData(result);
        }
    }

    /**
     * 启动异步任务
     * 
     * @param clsLoader
     *            是否需要显示加载指示图标
     */
    public void startCityTask(boolean clsLoader) {
        if (clsLoader) {
            setLoadingView();
        }
        String Session_Token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
        String[] params = { Session_Token };
        new CityTask(this).execute(params);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posion, long id) {
            // 去掉了List head的view.
            int position = posion - listView.getHeaderViewsCount();
            // A negative position is a header click and is ignored.
            if (position < 0) {
                return;
            }
            HashMap<String, Object> map = listData.get(position);
            City city = (City) map.get("Key_Object");
            // Separator rows have no Key_Object, so clicking them does nothing.
            if (null != city) {// 选择的有联播城市
                DouDouYouApp.getInstance().setTempData(city);
                Bundle extras = new Bundle();
                extras.putLong("city_id", city.getCityId());
                Intent data = new Intent();
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                SelectCityActivity.this.finish();
            }
        }
    };

    class MyAdapter extends ListAdapterSep {

        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                int resourceSep, int[] toSep, ListView listView) {
            super(context, data, resource, from, to, resourceSep, toSep, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // position indexes listData directly; rows flagged with KeyIsSep get the separator
            // background.
            HashMap<String, Object> map = listData.get(position);
            Object temp = map.get("KeyIsSep");
            if (null != temp) {
                view.setBackgroundResource(R.drawable.v450_city_1);
            }
            return view;
        }

    }
}
