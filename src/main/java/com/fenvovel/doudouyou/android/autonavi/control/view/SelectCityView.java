/*
 * Two-wheel province and city picker. Province names and a city list for each province come from
 * app resources. The left wheel picks a province and swaps the right wheel's list, and
 * getCurrentValue joins the two choices into one string. setCity parses a string of that same form
 * to place both wheels, so a value read back can be passed in again as defaultVaule. Rows of
 * cities line up with province by index, so province must not have more entries than the 34 rows
 * here.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.ArrayWheelAdapter;

	public class SelectCityView { 
		
		private String[] province = DouDouYouApp.getInstance().getResources().getStringArray(R.array.province_array);
		
		
		/**
		 * Row i holds the cities of province[i]; the order must match province_array exactly, or
		 * the city wheel shows another province's list.
		 */
		private String[][] cities = {
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.hong_kong), 
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.ao_men),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.bei_jing),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.shang_hai),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.tian_jin),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.chong_qing),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.tai_wan),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.an_hui_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.fu_jian_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.gan_su_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.guang_dong_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.guang_xi_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.gui_zhou_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.hai_nan_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.he_bei_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.he_nan_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.hei_long_jiang_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.hu_bei_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.hu_nan_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.ji_lin_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.jiang_su_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.jiang_xi_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.liao_ning_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.nei_meng_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.ning_xia_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.qing_hai_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.shan_dong_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.shan_xi_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.shaan_xi_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.si_chuan_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.xi_zang_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.xin_jiang_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.yun_nan_array),
				DouDouYouApp.getInstance().getResources().getStringArray(R.array.zhe_jiang_array) };
		

		private View mExpView = null;
		private AbstractCommonActivity mParent = null;
	    private LayoutInflater mLaoutInflater = null;

		private WheelView stateWheel = null;
        private WheelView cityWheel = null;
        
        public SelectCityView(AbstractCommonActivity parentActivity, String defaultVaule)
        {
        	mParent = parentActivity;
        	
        	init(defaultVaule);
        }
        
        private void init(String defaultVaule)
        {
        	mLaoutInflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mExpView = mLaoutInflater.inflate(R.layout.select_city, null);
			
			setCity(defaultVaule);
        }
        
        /*
    	 * 根据当前值设定默认索引
    	 */
    	private int getDefaultIndex(String value, String[] valueArray)
    	{
    		// Linear search with equals; it returns 0 when nothing matches, including for a null
    		// value, so an unknown name falls back to the first entry.
    		for(int index = 0; index < valueArray.length; index++)
    		{
    			if(valueArray[index].equals(value))
    				return index;
    		}
    		
    		return 0;
    	}
        
        private void setCity(String defaultValue)
        {
        	int province_index = 0, city_index = 0;
        	
        	if(defaultValue == null || "".equals(defaultValue))
        	{
        		//如果省市默认值为空，则取省和市的第一个值
        		province_index = 0;
        		city_index = 0;
        	}
        	else
        	{
        		//如果省市最少有一个不为空
        		int splitIndex = defaultValue.indexOf(" ");
        		// Without a space the whole value is tried as a province and then as a city within
        		// that province. This fits a province whose only city has the same name, which is
        		// the form getCurrentValue produces.
        		if(splitIndex == -1)
        		{
        			//如果没有省市之间的空格分隔符，则该默认值中既有市又有省（如香港特别行政区），或者只有省或市
        			province_index = getDefaultIndex(defaultValue, province);
        			// If the value is not a province name, province_index is 0 and the city is
        			// searched for in the first row.
        			city_index = getDefaultIndex(defaultValue, cities[province_index]);
        		}
        		else
        		{
        			//如果有空格分隔符，则是常规省和市的值
        			province_index = getDefaultIndex(defaultValue.substring(0, splitIndex), province);
        			// The value is split at the first space only, so "A B C" gives province "A"
        			// and city "B C"; an unknown province falls back to 0 and the city is looked
        			// up there.
        			city_index = getDefaultIndex(defaultValue.substring(splitIndex + 1), cities[province_index]);
        		}
        	}
        	
        	ArrayWheelAdapter<String> state_adapter = new ArrayWheelAdapter<String>(mParent, province);
        	state_adapter.setTextSize(20);
        	stateWheel = (WheelView) mExpView.findViewById(R.id.state);
        	stateWheel.setVisibleItems(7);
        	// The province wheel wraps around and the city wheel does not; both show seven rows at
        	// text size 20.
        	stateWheel.setCyclic(true);
        	stateWheel.setViewAdapter(state_adapter);
        	stateWheel.setCurrentItem(province_index);
        	
        	ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(mParent, cities[province_index]);
        	city_adapter.setTextSize(20);
        	cityWheel = (WheelView) mExpView.findViewById(R.id.city);
        	cityWheel.setVisibleItems(7);
        	cityWheel.setCyclic(false);
        	cityWheel.setViewAdapter(city_adapter);
        	cityWheel.setCurrentItem(city_index);
        	
        	// Registered only after both wheels are positioned, so the initial setCurrentItem
        	// calls cannot reach it and reset the city taken from the default value.
        	stateWheel.addChangingListener(new OnWheelChangedListener() {

    			@Override
    			public void onChanged(WheelView wheel, int oldValue, int newValue)
    			{
    				// Each province change builds a new adapter over that province's cities and
    				// moves the city wheel to its first entry.
    				ArrayWheelAdapter<String> adapterMode = new ArrayWheelAdapter<String>(mParent, cities[newValue]);
    				adapterMode.setTextSize(20);
    				
    				cityWheel.setViewAdapter(adapterMode);
    				cityWheel.setCurrentItem(0);
    			}
    		});
        }
		
        public View getExpView()
        {
        	return mExpView;
        }
        
        public void setVisibility(boolean b){
        	// Hides with GONE, so the view takes no space in its parent.
        	mExpView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
        
        public String getCurrentValue()
        {
        	// A province whose only city equals its own name is returned alone; otherwise the
        	// result is province, space, city. E.g. a province "P" with cities {"P"} gives "P",
        	// and "Q" with cities {"X","Y"} and the city wheel at 1 gives "Q Y".
        	return (cities[stateWheel.getCurrentItem()].length == 1 && province[stateWheel.getCurrentItem()].equals(cities[stateWheel.getCurrentItem()][0])) ?
        			province[stateWheel.getCurrentItem()] : province[stateWheel.getCurrentItem()] + " " + cities[stateWheel.getCurrentItem()][cityWheel.getCurrentItem()];
        }
	}
