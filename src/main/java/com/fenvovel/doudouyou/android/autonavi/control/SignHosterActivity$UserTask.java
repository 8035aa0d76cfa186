package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;

/**
 * Loads one page of users off the main thread and hands it to the activity.
 */
class SignHosterActivity$UserTask extends AsyncTask {
	final SignHosterActivity activity;
	
	private Context context;
	
	public SignHosterActivity$UserTask(SignHosterActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}
	
	protected Users fetchUsers(String... params) {
		Users users = null;
		// A pending back press skips the request and consumes the flag. The null result is then
		// shown as empty.
		if (activity.backPressed) {
			activity.backPressed = false;
		} else {
			FriendDao dao = new FriendDao(context);
			users = dao.getUserList(params[0], params[1], params[2], params[3], params[4], params[5]);
		}
		return users;
	}
	
	public void deliverUsers(Users users) {
		// results arriving while the activity is finishing are dropped
		if(activity!=null && !activity.isFinishing()){
			// The load-more spinner is hidden before the rows are added.
			SignHosterActivity.showLoadMore(activity, false);
			SignHosterActivity.onUsersLoaded(activity, users);
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// execute receives the String[] as its varargs array, so the cast holds.
		return fetchUsers((String[])params);
	}
	
	@Override
	public void onPostExecute(Object params) {
		deliverUsers((Users)params);
	}
};
