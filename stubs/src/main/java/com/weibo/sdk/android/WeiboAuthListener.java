// Stand-in for the Weibo SDK 1.x (com.weibo.sdk.android) WeiboAuthListener: the outcome of a sign-in attempt.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
