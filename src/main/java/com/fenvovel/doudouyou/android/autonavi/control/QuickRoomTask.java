package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * Fetches one quick room in the background and opens LuckCityActivity with it.
 */
class QuickRoomTask extends AsyncTask<String, Void, LoveCityRound> {
    private final JoinHandsBarActivity activity;

    QuickRoomTask(final JoinHandsBarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected LoveCityRound doInBackground(String... params) {
        // Skips the request when the screen is already closing; onPostExecute then receives null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new LoveFateDao(activity).getQuickRoom();
    }
    
    @Override
    public void onPostExecute(LoveCityRound result) {
        onQuickRoomResult(result);
    }
    
    public void onQuickRoomResult(LoveCityRound cityRound) {
        // Once the activity is finishing nothing is touched, hideProgress included.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.hideProgress();
        if (cityRound != null) {
            // The round is handed over through the app instance, not the Intent, so it must be set
            // before the activity starts. A null result, whether failed or skipped, shows the
            // empty message instead.
            DouDouYouApp.getInstance().setLoveCityRound(cityRound);
            Intent intent = new Intent(activity, LuckCityActivity.class);
            activity.startActivity(intent);
        } else {
            Utils.showToast(activity, R.string.lucky_event_empty_message, 0, -1);
        }
    }
}
