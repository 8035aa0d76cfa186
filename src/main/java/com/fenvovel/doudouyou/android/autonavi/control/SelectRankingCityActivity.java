/*
 * Shows a letter-indexed list of cities and returns the tapped name to the calling activity as the
 * "city" extra with RESULT_OK. onCreate sets up an empty adapter and the scroll listener, queues a
 * floating letter overlay to be added to the window, then starts CityTask, which parses a raw XML
 * resource off the main thread and passes the groups to initListData. Every row is a HashMap in
 * the shared listData: "Key_Outer" is the shown text, "Key_Inner" is the index letter, and
 * "KeyIsSep" marks header rows. While the list scrolls, onScroll shows the first visible row's
 * letter in the overlay, and RemoveWindow hides it three seconds after the last scroll event.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utils.AlphabetListView;
import com.fenvovel.doudouyou.android.autonavi.utils.AlphabetPositionListener;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.XMLPropertyListConfiguration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectRankingCityActivity extends AbstractCommonActivity implements
        AbsListView.OnScrollListener {

    private TextView mDialogText;

    /**
     * Letter shown at the previous scroll event. It starts as the null character, so the first
     * real letter always counts as a change.
     */
    private char mPrevLetter = Character.MIN_VALUE;

    /**
     * True while the overlay is visible. removeWindow checks it, so hiding twice does nothing.
     */
    private boolean mShowing;

    /**
     * Set when the overlay runnable runs and on resume, and cleared on pause and destroy. onScroll
     * does nothing while it is false.
     */
    private boolean mReady;

    private Handler mHandler = new Handler();

    private WindowManager mWindowManager = null;

    private RemoveWindow mRemoveWindow = new RemoveWindow();

    private MyAdapter listAdapter = null;

    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    private AlphabetListView alphabetListView;

    private AlphabetPositionListener positionListener = new AlphabetPositionListener() {

        @Override
        public int getPosition(String letter) {
            // Linear scan that returns the first row whose Key_Inner starts with the letter, or
            // -1. Rows without Key_Inner, such as the default and recommend headers, are skipped.
            int size = listData.size();
            for (int i = 0; i < size; i++) {
                String key = null;
                Object obj = listData.get(i).get("Key_Inner");
                if (null != obj) {
                    key = obj.toString();
                } else {
                    continue;
                }

                // This check is inside the loop, so "#" or "$" yields 0 only once some row has a
                // Key_Inner. With an empty list it yields -1.
                if ("#".equals(letter) || "$".equals(letter)) {
                    return 0;
                }

                // Letter headers carry Key_Inner, so a jump to "B" lands on the "B" header at
                // index k rather than on its first city.
                if (Character.valueOf(key.charAt(0)).toString().equals(letter)) {
                    return i;
                }
            }
            return -1;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {

            // Uses the same index into listData that getView uses, so the tapped row's Key_Outer
            // text becomes the result.
            HashMap<String, Object> map = listData.get(position);
            String cityName = map.get("Key_Outer").toString();

            Bundle bundle = new Bundle();
            bundle.putString("city", cityName);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

    };

    /**
     * Only hides the overlay. The view stays attached to the window manager until onDestroy
     * removes it.
     */
    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        default:
            break;
        }
    }

    class MyAdapter extends ListAdapterSep {

        public MyAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to, int resource_sep, int[] to_sep,
                ListView mainListView) {
            super(context, data, resource, from, to, resource_sep, to_sep,
                    mainListView);
        }

        /**
         * Header rows, marked by KeyIsSep, get the separator background. Other rows keep whatever
         * the base adapter set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Object obj = listData.get(position).get("KeyIsSep");
            if (obj != null) {
                view.setBackgroundResource(R.drawable.v450_city_1);
            }

            return view;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title bar shows only the left button, which onClick handles by finishing with no
        // result.
        initCustomerTitleView(R.layout.select_city_luck,
                R.string.select_city_title, TitleBtnEnum.Show_left,
                R.drawable.bg_btn_back, -1);

        alphabetListView = (AlphabetListView) findViewById(R.id.list_view);

        alphabetListView.getListView().setOnScrollListener(this);

        // The adapter starts over the empty listData. Rows arrive later through initListData, once
        // CityTask finishes.
        if (listAdapter == null) {
            listAdapter = new MyAdapter(this, listData, R.layout.item_city,
                    new String[] { "Key_Outer" }, new int[] { R.id.text_view },
                    R.layout.item_event_sep,
                    new int[] { R.id.textView },
                    alphabetListView.getListView());
            alphabetListView.setAdapter(listAdapter, positionListener);
            alphabetListView.getListView().setOnItemClickListener(
                    itemClickListener);
        }

        // Inflated with no parent, so the view is not part of the layout. It is shown as its own
        // window instead.
        mDialogText = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Posted to the handler so addView runs after onCreate returns, once the activity's window
        // exists.
        mHandler.post(new Runnable() {
            public void run() {
                mReady = true;
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                int type = WindowManager.LayoutParams.TYPE_APPLICATION;
                // Not focusable or touchable, so the overlay never takes taps or keys from the
                // list beneath it.
                int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        width, height, type, flags, PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });

        new CityTask(this).execute();
    }

    private void initListData(ArrayList<HashMap<String, Object>> rankingCities) {

        // When a location exists and formatCity gives a non-empty name, a local header and that
        // city go first. Both are keyed "#", so the "#" index jumps to the top.
        Location location = DouDouYouApp.getInstance().getCurrentProfile()
                .getUser().getLocation();

        if (location != null) {
            String currentCity = Utils.formatCity(location.getCity());
            if (currentCity.length() > 0) {

                HashMap<String, Object> map;
                map = new HashMap<String, Object>();
                map.put("KeyIsSep", true);
                map.put("Key_Inner", "#");
                map.put("Key_Outer", getString(R.string.local_city));
                listData.add(map);

                map = new HashMap<String, Object>();
                map.put("Key_Outer", currentCity);
                map.put("Key_Inner", "#");
                listData.add(map);
            }
        }

        // Each entry maps one letter key to a list of city names. Only the first key of each map
        // is read.
        int size = rankingCities.size();

        for (int i = 0; i < size; i++) {
            HashMap<String, Object> cities = rankingCities.get(i);

            String letter = cities.keySet().iterator().next();

            // 开始加字段说明条目
            if (0 == i) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("KeyIsSep", true);
                map.put("Key_Outer",
                        getString(R.string.default_city_label));
                listData.add(map);
            } else if (1 == i) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("KeyIsSep", true);
                map.put("Key_Outer",
                        getString(R.string.recommend_city));
                listData.add(map);
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("KeyIsSep", true);
                map.put("Key_Inner", letter);
                map.put("Key_Outer", letter);
                listData.add(map);
            }
            // 结束加字段说明条目

            ArrayList<String> cityNameList = (ArrayList) cities.get(letter);

            // The value must be an ArrayList, or the cast above throws.
            int citySize = cityNameList.size();
            for (int j = 0; j < citySize; j++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Key_Outer", cityNameList.get(j).toString());
                // Each city carries its group's letter, so scrolling through the first two groups
                // still shows their letter keys.
                map.put("Key_Inner", letter);
                listData.add(map);
            }
        }
        
        // The count includes header rows. For example, a local city plus three groups of two
        // cities gives 2 + 3 + 6 = 11.
        listAdapter.setCurrentAllItem(listData.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay view that the posted runnable in onCreate attached.
        mWindowManager.removeView(mDialogText);
        mReady = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing hides the overlay at once and stops onScroll updates until onResume.
        removeWindow();
        mReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReady = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mReady) {
            if (listData.size() <= 0) {
                return;
            }
            char firstLetter = ' ';
            // firstVisibleItem indexes listData directly. A header without Key_Inner at the top
            // leaves the overlay unchanged.
            Object obj = listData.get(firstVisibleItem).get("Key_Inner");
            if (null != obj) {
                firstLetter = obj.toString().charAt(0);
            } else {
                return;
            }

            // Visibility only flips when the overlay is hidden and the letter changed. The text is
            // still set on every call, and the hide is rescheduled, so the overlay vanishes 3000
            // ms after the last scroll callback.
            if (!mShowing && firstLetter != mPrevLetter) {
                mShowing = true;
                mDialogText.setVisibility(View.VISIBLE);
            }
            mDialogText.setText(Character.valueOf(firstLetter).toString());
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 3000);
            mPrevLetter = firstLetter;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A single shared instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private final class RemoveWindow implements Runnable {

        public void run() {
            removeWindow();
        }
    }

    class CityTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {

        public CityTask(Context context) {
        }

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground(
                String... params) {
            // Parsing runs on the background thread. getStateResult supplies the letter-to-cities
            // groups that initListData expects.
            InputStream stream = SelectRankingCityActivity.this
                    .getResources().openRawResource(R.raw.user_ranking_cities);

            XMLPropertyListConfiguration xml = new XMLPropertyListConfiguration(
                    stream);
            return xml.getStateResult();
        }

        @Override
        public void onPostExecute(ArrayList<HashMap<String, Object>> result) {
            // Skips filling the list if the activity is already finishing when parsing ends.
            if (SelectRankingCityActivity.this != null
                    && !SelectRankingCityActivity.this.isFinishing()) {
                initListData(result);
            }
        }

    }
}
