package com.fenvovel.doudouyou.android.autonavi.control;

import android.view.KeyEvent;
import android.view.View;

/**
 * 按键监听
 */
class KeyListener implements View.OnKeyListener {
    private final PhoneRegisterActiveActivity activity;

    /**
     * 初始化
     * @param activity 手机注册对象
     */
    KeyListener(final PhoneRegisterActiveActivity activity) {
        this.activity = activity;
    }

    /**
     * 回车键不做处理，不拦截任何按键
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
        }

        // Always returns false, so every key, Enter included, still reaches the EditText.
        return false;
    }
}
