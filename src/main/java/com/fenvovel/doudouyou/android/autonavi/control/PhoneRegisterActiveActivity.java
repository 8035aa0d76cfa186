/*
 * Checks the six-character code sent to a phone, in registration (type 0) or password recovery
 * (type 1). The phone number comes as an intent extra, and without one the activity closes at
 * once. The next button checks the code length, shows loading and posts the mobile number and
 * code, with the anonymous session token, through RequestHttp and a FeedbackHandler.
 * transactionFinished then opens the next step for a result, and a RESULT_OK from that step is
 * passed back as this activity finishes.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.FeedbackHandler;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * 改类用于注册和找回密码时手机验证
 */
public class PhoneRegisterActiveActivity extends AbstractCommonActivity {
    /**
     * Read from the "type" extra, default 0; the title uses registration only for 0, while
     * transactionFinished takes the recovery path only for 1.
     */
    private int registerType = 0;

    private TextView phoneTextView = null;

    private EditText codeEditText = null;

    private String phone = "";

    /**
     * Text last read by checkAuthCodeInput; it is posted to the server and, in recovery, passed to
     * the next step.
     */
    private String authCode = "";

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // A missing or empty "phone" extra finishes the activity without setting up any views.
        phone = getIntent().getStringExtra("phone");

        if ((phone == null) || ("".equals(phone))) {
            finish();
        } else {
            // 电话号码栏
            phoneTextView = (TextView) findViewById(R.id.current_phone);

            phoneTextView.setText(getString(R.string.current_regphone) + " " + phone);

            // 校验码栏
            codeEditText = (EditText) findViewById(R.id.active_code);
            // Editor actions are consumed, so submitting happens only through the next button.
            codeEditText.setOnEditorActionListener(new EditorActionListener());
            codeEditText.setOnKeyListener(new KeyListener());

            // 下一步按钮
            final View regNextBtn = findViewById(R.id.next);
            regNextBtn.setOnClickListener(this);
        }
    }

    /**
     * 提交验证码
     */
    private void onSubmitClick() {
        // 检查输入
        if (checkAuthCodeInput()) {
            // 显示进度条
            setLoadingView();

            // 初始化处理器
            if (myHandle == null) {
                // Created once and reused by later submits.
                myHandle = new FeedbackHandler(this);
            }
            // 执行提交操作
            submitAuthCode();
        }
    }

    /**
     * 检查验证码输入
     * @return true 输入正确 false 输入错误
     */
    private boolean checkAuthCodeInput() {
        // 初始化变量
        boolean codeCheckResult = false;

        // 获取验证码字符串
        authCode = codeEditText.getEditableText().toString();

        // 空判断
        if (("".equals(authCode)) || (authCode.length() != 6)) {
            // Only the length is checked: "12345" fails, while any six characters pass.
            Utils.showToast(this, getString(R.string.msg_input_right_autocode), Toast.LENGTH_SHORT, -1);
        } else {
            codeCheckResult = true;
        }

        return codeCheckResult;
    }

    /**
     * 提交验证码 提交服务器请求 获取请求结果
     */
    private void submitAuthCode() {

        // 构造请求字符串
        StringBuffer queryBf = new StringBuffer("{authcode:{\"mobile\":").append(phone);
        // Produces {authcode:{"mobile":<phone>,"randomCode":<code>}}, with both values inserted as
        // they are, without quotes.
        queryBf.append(",\"randomCode\":").append(authCode).append("}}");

        // The anonymous session token goes in the query string.
        String url = "/accounts/authcode.cn.json?anonymitySession="
            + DouDouYouApp.getInstance().getAnonymitySessionToken();

        IRequestHttpInterface httpInterface = new RequestHttp(myHandle);
        httpInterface.post(url, queryBf.toString());
        // The runnable is constructed with this activity and the request; nothing else is done
        // with the instance here.
        new HttpConnectionRunnable(this, httpInterface.getRequestInterface());
    }

    @Override
    public void transactionFinished(Object data) {
        hideLoadingView();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);

        Intent intent = null;
        // Recovery passes the code on as "authCode" with the phone; registration passes only the
        // phone.
        if (registerType == 1) {
            bundle.putString("authCode", authCode);

            intent = new Intent(PhoneRegisterActiveActivity.this, FindPasswordPhoneActivity.class);
        } else {
            intent = new Intent(PhoneRegisterActiveActivity.this, FinishPhoneRegisterActivity.class);
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves the user on this screen to enter a code again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        DouDouYouApp.getInstance().hideSoftKeyBoard(PhoneRegisterActiveActivity.this);
        switch (v.getId()) {
        // 返回按钮
            case R.id.titlebtn_left:
                this.finish();
                break;
            case R.id.next:
                onSubmitClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the title is chosen, since the title depends on it.
        registerType = getIntent().getIntExtra("type", 0);
        int titleId = (registerType == 0) ? R.string.regist_title_phone : R.string.find_pwd;
        initCustomerTitleView(R.layout.phone_register_active, titleId, TitleBtnEnum.Show_left, R.drawable.title_botton_back, -1);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DouDouYouApp.getInstance().removeCurrentActivity(PhoneRegisterActiveActivity.class.getSimpleName());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DouDouYouApp.getInstance().registerCurrentActivity(PhoneRegisterActiveActivity.class.getSimpleName(), this);
    }

    /**
     * 按键监听
     */
    private class KeyListener implements View.OnKeyListener {
        /**
         * 回车键不做处理，不拦截任何按键
         */
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The branch is empty and the method returns false, so every key, Enter included,
            // keeps its normal handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            }

            return false;
        }
    }

    /**
     * edittext监听
     * Consumes every editor action, so Done or Next on the soft keyboard does nothing on the code
     * field. Submitting happens only through the next button.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {
        /**
         * 拦截软键盘的编辑器动作
         * @return true 拦截此事件
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 表示拦截不处理 只适用于TextView上面的软键盘
            return true;
        }
    }
}
