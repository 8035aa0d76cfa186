package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;

class SearchRoomActivity$SearchTask  extends AsyncTask<String, Void, Rooms>
{
    final SearchRoomActivity activity;
    private Context context;

    public SearchRoomActivity$SearchTask(final SearchRoomActivity activity, Context context)
    {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected Rooms doInBackground(String... params)
    {
        return searchRooms(params);
    }

    @Override
    public void onPostExecute(Rooms result)
    {
        applyResult(result);
    }

    protected Rooms searchRooms(String... params)
    {
        // searchRooms takes pageSize first and page second, the reverse of the params order.
        return (new LoveFateDao(context)).searchRooms(Integer.parseInt(params[1]), Integer.parseInt(params[0]), params[2], params[3]);
    }

    public void applyResult(Rooms result)
    {
        // Results arriving after the activity is finishing are dropped without touching any views.
        if(activity == null || activity.isFinishing())
            return;
        activity.hideLoadingDialog();
        // The refresh indicator is always stopped, even when the result is discarded.
        activity.listView.onRefreshComplete();
        // A pending cancel is consumed once. Its result is treated as empty, so showRooms takes
        // the no-rooms path.
        if(activity.isCanceled)
        {
            activity.isCanceled = false;
            result = null;
        }
        SearchRoomActivity.access$3200(activity, result);
    }
}
