/*
 * Runs password recovery in one of two modes picked by the "type" intent extra: 0 means phone, any
 * other value means email. In phone mode the user picks a country, asks for a verification code,
 * which starts a 60-second cooldown, and then submits the number and code to the authcode
 * endpoint. On success, FindPasswordPhoneActivity is opened, and its RESULT_OK closes this screen
 * too. In email mode the address is posted to the password endpoint, and the screen closes on
 * success. The validation methods fill strInput, dialCode and activeCode, which the request
 * builders and result handlers read later.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends AbstractCommonActivity {
    // 进入选择国家页面标志
    private final int REQUEST_SELECT_COUNTRY_CODE = 10001;

    // 找回密码成功，跳转到修改密码页面标志
    private final int REQUEST_FIND_PASSWORD_FINISH = 10002;

    /**
     * 邮箱是用户账号
     */
    private static final String ACCOUNT_KEY = "account";

    /**
     * 表示邮箱地址
     */
    private static final String EMAIL = "email";

    /**
     * 手机号或电子邮箱输入框
     */
    private EditText emailOrPhone = null;

    /**
     * 电话国家码控件（页面中作上方显示文本控件）
     */
    private TextView countryCodeView;

    /**
     * 随机码编辑框
     */
    private EditText activeCodeEdit;

    /**
     * 提交按钮
     */
    private Button sendBtn;

    /**
     * 获取激活码
     */
    private Button getActiveCodeBtn;

    /**
     * 判断当前是手机还是邮箱找回密码 默认为手机
     */
    private int type = 0;

    /**
     * 手机号 邮箱
     */
    private String strInput = "";

    /**
     * 电话号码国家码
     */
    private String dialCode = "";

    /**
     * 电话号码国家名称
     */
    private String countryName = "";

    /**
     * 验证码
     */
    private String activeCode = "";

    /**
     * Created only after a code request succeeds, and kept so onDestroy can cancel it; without
     * that, ticks would keep rewriting the button of a destroyed screen.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniContentView();
    }

    @Override
    protected void onDestroy() {
        // Stops the cooldown before teardown and drops the reference, so no onTick or onFinish
        // touches the views afterwards.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    @SuppressWarnings("unchecked")
    public void iniContentView() {
        initCustomerTitleView(R.layout.find_password, R.string.find_password_text,
                TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);

        // 默认是根据手机号找回密码
        countryCodeView = (TextView) findViewById(R.id.country_code_text);
        View activeCodeView = findViewById(R.id.layout_active_code);
        // Only 0 selects the phone flow; every other value, including a missing extra read as some
        // other number, takes the email branch.
        type = getIntent().getIntExtra("type", 0);

        if (type == 0) {
            // Seeds the dial code and country name from the current location before the user opens
            // the picker.
            HashMap<String, Object> mapObj = Utils.getCurrentCountry();

            // 如果定位没有获取到国家码与国家名称，提示不能注册；
            if (mapObj == null) {
                // Phone recovery needs a country code, so the screen closes; the return stops the
                // remaining view setup from running on a finishing activity.
                Utils.showPopToast(this, "", getString(R.string.register_phone_not_support_toast));
                finish();
                return;
            }

            // The label reads as "Name(Code)" and is tappable to open the country picker.
            dialCode = mapObj.get("Key_DialCode").toString();
            countryName = mapObj.get("Key_DisplayName").toString();
            countryCodeView.setText(countryName + "(" + dialCode + ")");
            countryCodeView.setOnClickListener(this);

            // activeCodeEdit and getActiveCodeBtn are only looked up here, so in email mode they
            // stay null; every method that uses them is reached only when type is 0.
            activeCodeView.setVisibility(View.VISIBLE);
            activeCodeEdit = (EditText) findViewById(R.id.activity_code);
            getActiveCodeBtn = (Button) findViewById(R.id.get_activity_code);
            getActiveCodeBtn.setOnClickListener(this);
        } else {
            // 根据邮箱找回密码
            countryCodeView.setVisibility(View.GONE);
            activeCodeView.setVisibility(View.GONE);
        }

        // 手机号或电子邮箱
        emailOrPhone = (EditText) findViewById(R.id.edit_text);
        // Hint and keyboard follow the mode: a phone keypad for type 0, an email-address text
        // keyboard otherwise.
        emailOrPhone.setHint(type == 0 ? R.string.find_password_phone_hint
                : R.string.find_password_email_hint);
        emailOrPhone.setInputType(type == 0 ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // 体验预定键盘的回车按钮提交
        emailOrPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "Go" action fires the same path as tapping submit, including its
                // bSendingRequest guard.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // sendBtn is assigned at the end of iniContentView, which runs before any
                    // editor action can arrive.
                    sendBtn.performClick();
                }
                // Returning true consumes every editor action, not only "Go".
                return true;
            }
        });

        // 体验预定键盘的回车按钮提交
        emailOrPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter submits, so one press does not submit twice;
                // returning false still passes the key on to default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendBtn.performClick();
                }
                return false;
            }
        });

        // 提交按钮控件
        sendBtn = (Button) findViewById(R.id.commit_btn);
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the click is dispatched.
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);

        switch (v.getId()) {
        // Submit is ignored while bSendingRequest is true, which keeps a second request from
        // starting while one is pending.
        case R.id.commit_btn:
            // 如果没有在发送信息 :根据type值来确定根据手机号还是邮箱
            if (!bSendingRequest)
                doCommit();
            break;

        case R.id.country_code_text:
            // The picked country comes back through onActivityResult under
            // REQUEST_SELECT_COUNTRY_CODE.
            startActivityForResult(new Intent(this, SelectCountryActivity.class),
                    REQUEST_SELECT_COUNTRY_CODE);
            break;

        case R.id.get_activity_code:
            // Same pending-request guard as submit, so codes cannot be requested in parallel.
            if (!bSendingRequest)
                getActiveCode();
            break;

        case R.id.btn_left:
            if (isNeedExitPrompt()) {
                showDialog(DIALOG_BACK_PROMPT);
            } else {
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is pending, the first Back press only clears bSendingRequest and is
        // consumed. A later press either shows the discard prompt, when there is input, or falls
        // through to the default Back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 如果在发送请求，则取消本次请求
            if (bSendingRequest) {
                bSendingRequest = false;
            } else {
                if (isNeedExitPrompt()) {
                    showDialog(DIALOG_BACK_PROMPT);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 获取激活码
     */
    private void getActiveCode() {
        // Validates the number, then sends it with the dial code joined by a hyphen: dialCode "X"
        // and input "123" give "X-123"; an empty dialCode sends "123" alone.
        boolean bValid = checkPhone();
        if (bValid) {
            setLoadingView();
            String phoneNumber;
            if ("".equals(dialCode)) {
                phoneNumber = strInput;
            } else {
                phoneNumber = dialCode + "-" + strInput;
            }

            new ActiveCodeTask().execute(phoneNumber);
        }
    }

    /**
     * 获取激活码任务
     */
    private class ActiveCodeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Kept as a field so onPostExecute, on the UI thread, can read the error code recorded
         * during doInBackground.
         */
        private SystemDao systemDao;

        @Override
        protected Boolean doInBackground(String... params) {
            systemDao = new SystemDao();
            // Runs off the UI thread; the Boolean result decides between starting the cooldown and
            // showing an error.
            return systemDao.getPhoneActiveCode(FindPasswordActivity.this, params[0], false);
        }

        @Override
        public void onPostExecute(Boolean result) {
            hideLoadingView();
            // 申请成功后开始倒计时
            if (result) {
                // The button is disabled and shows 60 first; then the timer ticks every 1000 ms,
                // and with 42,500 ms left the label shows 42, since integer division truncates.
                changeActiveCodeBtnStatus(false);
                mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        getActiveCodeBtn.setText(MessageFormat.format(
                                getString(R.string.register_get_active_disable),
                                millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // After 60 seconds the button returns to its normal text, colour and
                        // background and accepts clicks again.
                        changeActiveCodeBtnStatus(true);
                    }
                }.start();

            } else {
                // Two specific server error codes each get their own message; any other failure
                // closes the loading view without a toast.
                if (systemDao.getErrorCode() == 2003) {
                    Utils.showToast(FindPasswordActivity.this,
                            getString(R.string.account_phone_exist), Toast.LENGTH_SHORT, -1);
                } else if (systemDao.getErrorCode() == 2057) {
                    Utils.showToast(FindPasswordActivity.this,
                            getString(R.string.account_phone_not_exist), Toast.LENGTH_SHORT, -1);
                }
            }
        }
    }

    /**
     * 通过邮箱发送找回密码请求
     */
    private void sendEmail() {
        // The URL is "/accounts/password.cn.json", with "?anonymitySession=<token>" appended only
        // when the app holds a non-empty anonymous session token.
        boolean bValid = checkEmail();
        if (bValid) {
            setLoadingView();
            String strRequestUrl = null;
            StringBuffer requestString = new StringBuffer();
            requestString.append("/accounts/password");
            requestString.append(".cn.json");

            String strSessionKeyParam = "anonymitySession";
            String anonymitySessionToken = DouDouYouApp.getInstance().getAnonymitySessionToken();
            if (anonymitySessionToken != null && !"".equals(anonymitySessionToken)) {
                requestString.append("?");
                requestString.append(strSessionKeyParam);
                requestString.append("=");
                requestString.append(anonymitySessionToken);
            }

            strRequestUrl = requestString.toString();
            // The handler is built with this activity, whose transactionFinished overrides react
            // to the outcome; toJsonString reads the strInput that checkEmail just set.
            IRequestHttpInterface request = new RequestHttp(new CommonHandler(this));
            request.post(strRequestUrl, toJsonString());
            new HttpConnectionRunnable(this, request.getRequestInterface());
        }
    }

    /**
     * 提交找回密码
     */
    private void doCommit() {
        // Phone mode needs the code check before moving on to the new-password screen; email mode
        // only sends the address.
        if (type == 0) {
            // 校验通过输入设置密码界面
            doCheckActiveCodeRequest();
        } else {
            // 根据邮箱找回密码
            sendEmail();
        }
    }

    /**
     * 校验邮件地址合法性
     * 
     * @return 邮件地址合法性
     */
    private boolean checkEmail() {
        boolean bValid = false;
        // strInput is overwritten with the trimmed text even when validation fails.
        strInput = emailOrPhone.getText().toString().trim();
        if (Utils.isBlank(strInput)) {
            Utils.showToast(this, getString(R.string.register_email_null_error), Toast.LENGTH_SHORT, -1);
        } else if (!Utils.isValidateEmail(strInput)) {
            Utils.showToast(this, getString(R.string.email_invalidate_text),
                    Toast.LENGTH_SHORT, -1);
        } else {
            bValid = true;
        }

        return bValid;
    }

    /**
     * 校验手机号码合法性
     * 
     * @return boolean
     */
    private boolean checkPhone() {
        boolean bValid = false;
        // Validation uses the current dialCode, so changing the country can change whether the
        // same digits pass.
        strInput = emailOrPhone.getText().toString().trim();
        if (Utils.isBlank(strInput)) {
            Utils.showToast(this, getString(R.string.find_password_phone_hint), Toast.LENGTH_SHORT,
                    -1);
        } else if (!Utils.isMobileNO(dialCode, strInput)) {
            Utils.showToast(this, getString(R.string.phone_invalidate_text),
                    Toast.LENGTH_SHORT, -1);
        } else {
            bValid = true;
        }
        return bValid;
    }

    /**
     * 合成http请求参数串
     * 
     */
    public String toJsonString() {
        // Produces {"account":{"email":strInput}}; on a JSONException the body holds whatever was
        // added before it.
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonAccount = new JSONObject();
        try {
            jsonAccount.put(EMAIL, strInput);
            jsonBody.put(ACCOUNT_KEY, jsonAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody.toString();
    }

    /**
     * 是否需要弹出退出提示
     * 
     * @return true 需要提示 false 不需要提示
     */
    private boolean isNeedExitPrompt() {
        String strEmail = emailOrPhone.getText().toString().trim();
        boolean bNeedPrompt = false;
        // Any non-blank input means Back or the left button asks for confirmation through dialog
        // DIALOG_BACK_PROMPT instead of closing.
        if (!"".equals(strEmail))
            bNeedPrompt = true;

        return bNeedPrompt;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog = null;
        switch (id) {
        // Only DIALOG_BACK_PROMPT is built here; every other id goes to the superclass.
        case DIALOG_BACK_PROMPT:
            // 退出页面对话框
            Dialog exitDialog = new MyDialog.Builder(this)
                    .setTitle(R.string.cancel_dialog_title)
                    .setMessage(R.string.find_password_cancel_message)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Confirming discards the input and closes the screen; the
                                    // cancel listener does nothing extra.
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create();

            alertDialog = exitDialog;
            break;
        default: {
            alertDialog = super.onCreateDialog(id);
        }
        }
        return alertDialog;
    }

    @Override
    public void transactionFinished(int iReqID, int iStatusCode, String strStatusData) {
        // The superclass handles the failure first; the extra toast appears only in email mode.
        super.transactionFinished(iReqID, iStatusCode, strStatusData);
        if (type != 0) {
            Utils.showToast(this, getString(R.string.cannot_find_email), Toast.LENGTH_SHORT, -1);
        }
    }

    @Override
    public void transactionFinished(Object responseObj) {
        // Success handler for both flows; type tells which request returned.
        hideLoadingView();
        // 根据手机号找回密码
        if (type == 0) {
            Bundle bundle = new Bundle();
            String phoneNumber;
            // Rebuilds the number in the same "dialCode-number" form used when requesting the
            // code, so the next screen sends the number the code was issued for.
            if ("".equals(dialCode)) {
                phoneNumber = strInput;
            } else {
                phoneNumber = dialCode + "-" + strInput;
            }

            bundle.putString("phone", phoneNumber);

            Intent intent = new Intent(this, FindPasswordPhoneActivity.class);
            // activeCode was set by checkInput before the authcode request went out.
            bundle.putString("authCode", activeCode);
            intent.putExtras(bundle);
            // The request code lets onActivityResult close this screen once the password reset
            // reports RESULT_OK.
            startActivityForResult(intent, REQUEST_FIND_PASSWORD_FINISH);
        } else {
            // 根据邮箱找回密码
            Utils.showToast(this, getString(R.string.certify_active_email), Toast.LENGTH_SHORT, -1);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so cancelling the picker or the reset screen
        // leaves this screen as it was.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
            // 返回国家电话号码信息
            case REQUEST_SELECT_COUNTRY_CODE:
                // Without data the previous country stays in place.
                if (data != null) {
                    dialCode = data.getStringExtra("Key_DialCode");
                    countryName = data.getStringExtra("Key_DisplayName");
                    countryCodeView.setText(countryName + "(" + dialCode + ")");
                }
                break;
            // 重置密码成功页面关闭该页面
            case REQUEST_FIND_PASSWORD_FINISH:
                // Passes success back to this screen's own caller before closing.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                // 关闭页面
                setResult(Activity.RESULT_OK);
                finish();
            }
    }

    /**
     * 校验手机号和验证码后向服务器发送验证请求
     */
    private void doCheckActiveCodeRequest() {
        // The loading view is shown only once the number and code have passed checks.
        boolean bValid = checkInput();
        if (bValid) {
            setLoadingView();
            sendActiveCode();
        }
    }

    /**
     * 判断输入的手机和激活码合法性
     */
    private boolean checkInput() {
        // The code must be exactly 6 characters, untrimmed and not checked for digits: "12345"
        // fails, while "12 345" and "abcdef" pass.
        boolean bValid = checkPhone();
        if (bValid) {
            activeCode = activeCodeEdit.getEditableText().toString();
            if ("".equals(activeCode) || activeCode.length() != 6) {
                Utils.showToast(this, getString(R.string.auth_code_error), Toast.LENGTH_SHORT, -1);
                bValid = false;
            } else {
                bValid = true;
            }
        }
        return bValid;
    }

    /**
     * 向服务器发送验证码
     */
    private void sendActiveCode() {
        // The body is built by hand; JSONObject.quote escapes quotes in the values. For number
        // "123" and code "654321" it reads {authcode:{"mobile":"123","randomCode":"654321"}},
        // without the dial code.
        StringBuffer temp = new StringBuffer("{authcode:{\"mobile\":").append(JSONObject.quote(strInput));
        temp.append(",\"randomCode\":").append(JSONObject.quote(activeCode)).append("}}");

        // Same optional anonymous-session query parameter as the email request.
        String longinUrlHead = "/accounts/authcode" + ".cn.json";
        String strSessionKeyParam = "anonymitySession";
        String anonymitySessionToken = DouDouYouApp.getInstance().getAnonymitySessionToken();
        String url = longinUrlHead;
        if (anonymitySessionToken != null && !"".equals(anonymitySessionToken)) {
            url = longinUrlHead + "?" + strSessionKeyParam + "=" + anonymitySessionToken;
        }

        IRequestHttpInterface request = new RequestHttp(new CommonHandler(this));
        request.post(url, temp.toString());
        new HttpConnectionRunnable(this, request.getRequestInterface());
    }

    /**
     * 根据不同的状态，设置当前"获取验证码"的颜色和状态
     * 
     * @param isEnable
     *            true:可用，false：不可用
     */
    @SuppressWarnings("deprecation")
    private void changeActiveCodeBtnStatus(boolean isEnable) {
        // Enabled: clickable, normal colour, text and background. Disabled: grey colour, cooldown
        // text and another background.
        if (isEnable) {
            getActiveCodeBtn.setEnabled(true);
            getActiveCodeBtn.setTextColor(getResources().getColor(R.color.active_code_color));
            getActiveCodeBtn.setText(R.string.register_get_active_code);
            getActiveCodeBtn.setBackgroundResource(R.drawable.bg_get_active_code);
        } else {
            getActiveCodeBtn.setEnabled(false);
            getActiveCodeBtn.setTextColor(getResources()
                    .getColor(R.color.active_code_disable_color));
            // 倒计时以秒显示
            getActiveCodeBtn.setText(MessageFormat.format(
                    getString(R.string.register_get_active_disable), 60));
            getActiveCodeBtn.setBackgroundResource(R.drawable.ipt_001);
        }
    }
}
