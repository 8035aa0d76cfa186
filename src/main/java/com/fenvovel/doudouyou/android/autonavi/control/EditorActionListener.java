package com.fenvovel.doudouyou.android.autonavi.control;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * edittext监听
 */
class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Consumes every editor action, so Done or Next on the soft keyboard does nothing on the code
     * field. Submitting happens only through the next button.
     */
    private final PhoneRegisterActiveActivity activity;

    /**
     * 初始化编辑器动作监听
     * @param activity 手机注册对象
     */
    EditorActionListener(final PhoneRegisterActiveActivity activity) {
        this.activity = activity;
    }

    /**
     * 拦截软键盘的编辑器动作
     * @return true 拦截此事件
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 表示拦截不处理 只适用于TextView上面的软键盘
        return true;
    }
}
