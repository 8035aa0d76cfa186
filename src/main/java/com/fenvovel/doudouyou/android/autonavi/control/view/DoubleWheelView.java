package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.ArrayWheelAdapter;

//@目的: 双选择器,用于省市的选择
public class DoubleWheelView {

	private int firstSelection = 0; //第一级选择的索引位置
	private int secondSelection = 0;//第二级选中的索引位置

	private View mExpView = null; //对应的视图
	private AbstractCommonActivity mParent = null; //父页面
	private LayoutInflater mLaoutInflater = null;
	private WheelView firstWheel = null; //第一级选择器
	private WheelView secondWheel = null; //第二级选择器

	private String[] firstWheelData = null; //第一级数据
	private String[] secondWheelData = null; //第二级数据

	private OnWheelChangedListener firstWheelChangeListener = null;
	private OnWheelChangedListener secondWheelChangeListener = null;

	/**
	 * The layout is inflated once here; the wheels are only looked up when their data is set.
	 */
	public DoubleWheelView(AbstractCommonActivity context) {
		mParent = context;
		mLaoutInflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mExpView = mLaoutInflater.inflate(R.layout.select_city, null);
	}

	/**
	 * set WheelData
	 * @param firstWheelData first WheelData
	 * @param secondWheelData second WheelData
	 */
	public void setWheelData(String[] firstWheelData, String[] secondWheelData){
		this.firstWheelData = firstWheelData;
		this.secondWheelData = secondWheelData;
		setFirstWheelData(firstWheelData);
		setSecondWheelData(secondWheelData);
	}

	/**
	 * set first Wheel Data
	 * @param firstWheelData
	 */
	public void setFirstWheelData(String[] firstWheelData){
		this.firstWheelData = firstWheelData;
		ArrayWheelAdapter<String> firstWheelAdapter = new ArrayWheelAdapter<String>(
				mParent, this.firstWheelData);

		//界面上设置
		firstWheelAdapter.setTextSize(20);
		firstWheel = (WheelView) mExpView.findViewById(R.id.state);
		firstWheel.setVisibleItems(7);
		firstWheel.setCyclic(false);
		firstWheel.setViewAdapter(firstWheelAdapter);
		// Restores the last index given to setSelection, 0 by default, even when the new data is a
		// different list.
		firstWheel.setCurrentItem(firstSelection);
	}

	/**
	 * set second wheel data
	 * @param secondWheelData
	 */
	public void setSecondWheelData(String[] secondWheelData){
		this.secondWheelData = secondWheelData;
		ArrayWheelAdapter<String> secondWheelAdapter = new ArrayWheelAdapter<String>(
				mParent, this.secondWheelData );

		secondWheelAdapter.setTextSize(20);
		secondWheel = (WheelView) mExpView.findViewById(R.id.city);
		secondWheel.setVisibleItems(7);
		secondWheel.setCyclic(false);
		secondWheel.setViewAdapter(secondWheelAdapter);
		secondWheel.setCurrentItem(secondSelection);
	}

	/**
	 * set Selection
	 * @param first first Selection index
	 * @param second second Selection index
	 */
	public void setSelection(int first, int second){
		this.firstSelection = first;
		this.secondSelection = second;
		firstWheel.setCurrentItem(firstSelection);
		secondWheel.setCurrentItem(secondSelection);
	}

	/**
	 * add the first wheel listener
	 * @param listener for first wheel
	 */
	public void addFirstWheelChangeListener(OnWheelChangedListener listener){
		this.firstWheelChangeListener =  listener;
		firstWheel.addChangingListener(firstWheelChangeListener);
	}

	/**
	 * add the second wheel listener
	 * @param listener for second wheel
	 */
	public void addSecondWheelChangeListener(OnWheelChangedListener listener){
		this.secondWheelChangeListener =  listener;
		secondWheel.addChangingListener(secondWheelChangeListener);
	}

	/**
	 * get the ExpView
	 * @return the ExpView
	 */
	public View getExpView() {
		return mExpView;
	}

	/**
	 * set the view visibility
	 * @param visibility true visible,false gone
	 */
	public void setVisibility(boolean visibility) {
		mExpView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * get current first Wheel selection
	 * @return current first Wheel item index
	 */
	public int getFirstCurrentSelection(){
		return firstWheel.getCurrentItem();
	}

	/**
	 * get current Second Wheel selection
	 * @return current second Wheel item index
	 */
	public int getSecondCurrentSelection(){
		return secondWheel.getCurrentItem();
	}
}
