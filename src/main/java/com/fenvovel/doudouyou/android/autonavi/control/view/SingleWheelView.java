/*
 * Wraps an inflated single-wheel picker. Callers set cyclic mode, the string items and a default
 * index, then call update to bind them to the WheelView and read the selection back afterwards.
 * Settings take effect only on the next update, and the getters use the wheel looked up there, so
 * update must run before getCurrentValue or getCurrentIndex.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.view.LayoutInflater;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.ArrayWheelAdapter;

public class SingleWheelView {

	/** wheel是否循环 */
	private boolean isCyclic = false;
	/** 默认显示索引 */
	private int defaultIndex = 0;
	/** wheel数据源 */
	private String[] wheelData = { "" };

	/** 滚轮panel容器 */
	private View mExpView = null;
	/** 父View句柄 */
	private AbstractCommonActivity mParent = null;
	/** 布局加载器 */
	private LayoutInflater mLaoutInflater = null;

	/** 滚轮按钮 */
	private WheelView wheelControl = null;

	public SingleWheelView(AbstractCommonActivity parentActivity) {
		mParent = parentActivity;
		mLaoutInflater = (LayoutInflater) mParent
				.getSystemService(mParent.LAYOUT_INFLATER_SERVICE);
		// 创建滚轮panel
		this.mExpView = mLaoutInflater.inflate(R.layout.single_wheel, null);
	}

	/**
	 * 设置wheel是否循环
	 * 
	 * @param isCyclic
	 *            是否循环
	 * */
	public void setIsCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	/**
	 * 设置wheel的数据
	 * 
	 * @param wheelData
	 *            wheel数据
	 * */
	public void setWheelData(String[] wheelData) {
		// A null array is ignored and the previous data is kept.
		if (wheelData != null) {
			this.wheelData = wheelData;
		}
	}

	/**
	 * 设置wheel默认选中索引
	 * 
	 * @param index
	 *            默认选中索引
	 * */
	public void setDefaultIndex(int index) {
		// The index is checked against the data set at the time of the call, so call setWheelData
		// first; an out-of-range index is ignored and the old default is kept.
		if (index >= 0 && index < wheelData.length) {
			defaultIndex = index;
		}
	}

	/**
	 * 更新显示
	 * */
	public void update() {
		// Builds a new adapter on each call, so changed data replaces what the wheel showed
		// before.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mParent, wheelData);
		adapter.setTextSize(20);
		wheelControl = (WheelView) mExpView.findViewById(R.id.wheel);
		wheelControl.setVisibleItems(7);
		wheelControl.setCyclic(isCyclic);
		wheelControl.setViewAdapter(adapter);
		wheelControl.setCurrentItem(defaultIndex);
	}

	/**
	 * 获取滚轮容器
	 * 
	 * @return View
	 * */
	public View getExpView() {
		return mExpView;
	}

	/**
	 * 设置显示状态
	 * 
	 * @param isVisible
	 *            是否显示
	 * */
	public void setVisibility(boolean isVisible) {
		mExpView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取当前选中值
	 * 
	 * @return 当前选中值
	 * */
	public String getCurrentValue() {
		// The wheel position indexes straight into the same array that was given to the adapter.
		return wheelData[wheelControl.getCurrentItem()];
	}

	/**
	 * 获取当前选中索引
	 * 
	 * @return 当前选中索引
	 * */
	public int getCurrentIndex() {
		return wheelControl.getCurrentItem();
	}
}
