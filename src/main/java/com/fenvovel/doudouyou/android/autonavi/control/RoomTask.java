package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;

class RoomTask extends AsyncTask<String, Void, Rooms> {
    private final JoinHandsBarActivity activity;

    RoomTask(final JoinHandsBarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Rooms doInBackground(String... params) {
        // A null return reaches showRooms as "no rooms" unless the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        String sessionToken = DouDouYouApp.getInstance().getProfile().getSessionToken();
        // params hold pageSize, page and the options string, in that order.
        Rooms roomProvinceData = new LoveFateDao(activity).getRooms(Integer.parseInt(params[0]),
            Integer.parseInt(params[1]), params[2], sessionToken);
        return roomProvinceData;
    }
    
    @Override
    public void onPostExecute(Rooms result) {
        onRoomsLoaded(result);
    }

    public void onRoomsLoaded(Rooms rooms) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.setLoadingVisible(false);
        // When ignoreResponse is set on the activity, the result is dropped and handled like an
        // empty page, so page does not advance.
        if (activity.ignoreResponse) {
            rooms = null;
        }
        activity.showRooms(rooms);
    }
}
