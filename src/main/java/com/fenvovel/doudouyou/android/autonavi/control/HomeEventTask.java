package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.http.dao.HomeEventDao;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage.HideMomentFlag;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelties;

/**
 * Params in order: page number, page size, filter, session token. lastCreateTime is read from the
 * activity when the task runs, not passed in.
 */
class HomeEventTask extends AsyncTask<String, Integer, Novelties> {
  private Context context;
  final HomeActivity activity;

  public HomeEventTask(HomeActivity activity,Context context) {
    super();
    this.activity = activity;
    this.context = context;
  }

  @Override
  protected Novelties doInBackground(String... params) {
    Novelties novelties = null;
    if (activity.b) {
      if (activity.followList != null) {
        activity.followList.a();
      }
      if (activity.nearbyList != null) {
        activity.nearbyList.a();
      }
      if (activity.allList != null) {
        activity.allList.a();
      }
      return novelties;
    }

    String pageNumber = params[0];
    String pageRows = params[1];
    long createDateTime = activity.lastCreateTime;
    String filter = params[2];
    String token = params[3];
    // Page number and size must be numeric strings; otherwise parsing throws on the worker thread.
    novelties = new HomeEventDao(context).a(Integer.parseInt(pageNumber), Integer.valueOf(pageRows), createDateTime,
        filter, token);
    return novelties;
  }

  @Override
  public void onPostExecute(Novelties novelties) {
    deliverNovelties(novelties);
  }

  public void deliverNovelties(Novelties novelties) {

    // Results for a finishing activity are dropped. The waiting view is hidden before the response
    // is applied.
    if(null != activity && !activity.isFinishing()) {
      MainActivity.a().a(0);
  
      activity.o.post(HideMomentFlag.Hide);
      activity.setLoadMoreVisible(false);
      activity.handleNovelties(novelties);  
    }
  }
}
