/*
 * Shows a list of countries from the app's country data, ordered as that data is, with a letter
 * separator row before each change of first letter, and returns the tapped country's dial code and
 * display name to the calling activity. onCreate builds the title bar, then initView fills
 * listData through getAllCountries before it creates ListAdapterSep over that same list. It then
 * wires the list to the alphabet index, whose positionListener maps a letter to a row. The click
 * handler, the index lookup and the adapter all read the one listData.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.AlphabetListView;
import com.fenvovel.doudouyou.android.autonavi.utils.AlphabetPositionListener;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCountryActivity extends AbstractCommonActivity
{

	private ListView					listView;
	/**
	 * Separator rows hold KeyIsSep "true" and the letter as both name and display name; country
	 * rows hold dial code, name and display name.
	 */
	private ArrayList<HashMap<String, Object>>	listData	   = new ArrayList<HashMap<String, Object>>();

	private ListAdapterSep						listAdapter;

	private Handler								handler;
	private String								filter;
	@SuppressWarnings("unused")
	private String								sessionToken;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.select_country, R.string.register_select_country, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);

		initView();
	}

	@Override
	protected void onDestroy()
	{
		if (listAdapter != null)
		{
			// Loading is switched off before the adapter's memory is cleared, then the base
			// teardown runs.
			listAdapter.setIsNeedLoad(false);
			listAdapter.clearMemory();
		}
		super.onDestroy();
	}

	private void initView()
	{
		handler = new Handler();
		// Runs before the adapter is built, so the adapter gets the complete row list.
		getAllCountries();
		
		AlphabetListView alphaListView = (AlphabetListView) findViewById(R.id.list_view);
		listView = alphaListView.getListView();
		listView.setId(-1);
		
		listAdapter = new ListAdapterSep(this, listData, R.layout.item_country, new String[] { "Key_DisplayName" },
				new int[] { R.id.text_label }, R.layout.item_nearby_group_sep, new int[] { R.id.textView_left }, listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> adapterViewParent, View view, int position, long offset)
			{
				try
				{
					
					// Header views shift the positions the list reports; subtracting them gives
					// the listData index, and any position outside the list is ignored.
					int index = position - listView.getHeaderViewsCount();
					if (index < 0 || index >= listData.size())
					{
						return;
					}
					HashMap<String, Object> itemData = listData.get(index);

					Bundle param = new Bundle();
					// A separator row has no Key_DialCode, so tapping one throws here, the catch
					// only logs it, and the activity stays open without a result.
					param.putString("Key_DialCode", itemData.get("Key_DialCode").toString());					
					param.putString("Key_DisplayName", itemData.get("Key_DisplayName").toString());

					Intent intent = new Intent();
					intent.putExtras(param);
					setResult(RESULT_OK, intent);
					SelectCountryActivity.this.finish();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		listView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
		listView.setDividerHeight(1);
		alphaListView.setAdapter(listAdapter, positionListener);
	}

	private AlphabetPositionListener	positionListener	= new AlphabetPositionListener()
															{

																// Scans from the top and returns the first row whose
																// name starts with key, or -1 if there is none. The
																// separator for a letter comes before that letter's
																// countries, so key "B" lands on the B separator
																// row.
																public int getPosition(String key)
																{
																	int count = listData.size();
																	for (int i = 0; i < count; i++)
																	{
																		Object innerObj = listData.get(i).get("Key_Name");
																		if (innerObj != null)
																		{
																			Character firstLetter = innerObj
																					.toString().charAt(0);
																			if (firstLetter.toString().equals(key))
																				return i;
																		}
																	}

																	return -1;
																}
															};

	public void onClick(View v)
	{
		super.onClick(v);
		bStopUpdate = false;
		switch (v.getId())
		{
			// The left title button set up in onCreate closes the screen without setting a result.
			case R.id.btn_left:
			{
				this.finish();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void updateListView(ArrayList<HashMap<String, Object>> countryList)
	{

		listData.clear();		
		listAdapter.setIsNeedLoad(true);
		listAdapter.setCurrentAllItem(listData.size());

	}

	private void getAllCountries()
	{
		try
		{		
			ArrayList<HashMap<String, Object>> allCountry = DouDouYouApp.getInstance().getAllCountry();
			// Zero matches no real first letter, so the first country always gets a separator.
			// Albania, Algeria, Belgium gives A, Albania, Algeria, B, Belgium. An unsorted list
			// gives repeated separators.
			char curKey = 0;
			for (HashMap<String, Object> itemObj : allCountry)
			{
				// Insert a separator row whenever the first letter of the name changes
				if (curKey != itemObj.get("Key_Name").toString().charAt(0))
				{
					curKey = itemObj.get("Key_Name").toString().charAt(0);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("KeyIsSep", "true");
					map.put("Key_Name", curKey);
					map.put("Key_DisplayName", curKey);					
					listData.add(map);
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Key_DialCode", itemObj.get("Key_DialCode"));
				map.put("Key_Name", itemObj.get("Key_Name"));
				map.put("Key_DisplayName", itemObj.get("Key_DisplayName"));				
				listData.add(map);				
			}
		}
		catch (Exception e)
		{
			// A failure, for example a country without Key_Name, ends the loop and keeps only the
			// rows added before it.
			e.printStackTrace();
		}
	}
}
