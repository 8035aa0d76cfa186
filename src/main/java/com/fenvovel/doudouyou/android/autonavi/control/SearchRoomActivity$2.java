package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class SearchRoomActivity$2 implements android.widget.AdapterView.OnItemClickListener
{
    final SearchRoomActivity activity;
    
    SearchRoomActivity$2(SearchRoomActivity searchRoomActivity)
    {
        activity = searchRoomActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if(activity.listView != null)
        {
            // Positions count header rows, so those are subtracted first to index roomList.
            int index = position - activity.listView.getHeaderViewsCount();
            // Footer rows have no room behind them
            if(index < 0 || index >= activity.roomList.size())
                return;
            // Key_Id is parsed through toString as a long. Rows without one do nothing on click.
            Object eventIdObj = ((HashMap)activity.roomList.get(index)).get("Key_Id");
            if(eventIdObj != null)
            {
                Intent intent = new Intent(activity, LuckCityActivity.class);
                intent.putExtra("key_eventid", Long.parseLong(eventIdObj.toString()));
                activity.startActivity(intent);
            }
        }
    }
}
