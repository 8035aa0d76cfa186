/*
 * Final step of phone password recovery: it receives the phone number and verification code from
 * the previous screen and asks for a new password. After a length check, it sends a PUT to
 * "/accounts/password.cn.json" carrying the number, the Base64-encoded password and the code.
 * Success shows a toast and returns RESULT_OK, which the caller uses to close itself. Failure
 * shows a toast after the superclass has handled the error.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号找回密码
 * 
 */
public class FindPasswordPhoneActivity extends AbstractCommonActivity {
    /**
     * 密码
     */
    private String password = "";

    /**
     * 确认密码
     */
    private String confirmPassword = "";

    /**
     * 手机号
     */
    private String phone = "";

    /**
     * 验证码
     */
    private String authCode = "";

    /**
     * 新密码输入框控件
     */
    private EditText passwordView = null;

    /**
     * 提交按钮
     */
    private Button sendBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 校验进入此页面需携带的参数
        phone = getIntent().getStringExtra("phone");
        authCode = getIntent().getStringExtra("authCode");
        if ("".equals(phone) || "".equals(authCode)) {
            finish();
        } else {
            iniContentView();
        }
    }

    /**
     * 初始化界面
     */
    public void iniContentView() {
        initCustomerTitleView(R.layout.find_password_phone, R.string.find_password_text,
                TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        // 密码控件
        passwordView = (EditText) findViewById(R.id.edit_set_password);
        sendBtn = (Button) findViewById(R.id.commit_btn);
        // Only the submit and title-bar back buttons are handled in onClick.
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);

        switch (v.getId()) {
        case R.id.commit_btn:
            // 如果没有在发送信息
            // 提交重置密码http请求
            if (!bSendingRequest)
                doFindPassword();
            break;

        case R.id.btn_left:
            // Asks before discarding a typed password; with the field empty it closes at once.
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
        // A pending request makes the first Back press only clear bSendingRequest; otherwise Back
        // prompts when a password is typed, or behaves normally.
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
     * http请求 修改密码
     */
    private void doFindPassword() {
        boolean bValid = checkInput();
        if (bValid) {
            setLoadingView();
            // The inherited handler is created on first use and then reused by later submits.
            if (myHandle == null) {
                myHandle = new CommonHandler(this);
            }

            StringBuffer requestString = new StringBuffer();
            requestString.append("/accounts/password");
            requestString.append(".cn.json");
            String strSessionKeyParam = "anonymitySession";
            String anonymitySessionToken = DouDouYouApp.getInstance().getAnonymitySessionToken();
            // Same optional "?anonymitySession=<token>" suffix as the other recovery requests,
            // added only for a non-empty token.
            if (anonymitySessionToken != null && !"".equals(anonymitySessionToken)) {
                requestString.append("?");
                requestString.append(strSessionKeyParam);
                requestString.append("=");
                requestString.append(anonymitySessionToken);
            }
            IRequestHttpInterface request = new RequestHttp(myHandle);
            // PUT, not POST, is used for the reset, with the body from toJsonString.
            request.put(requestString.toString(), toJsonString());
            new HttpConnectionRunnable(this, request.getRequestInterface());
        }
    }

    /**
     * 校验新密码合法性
     * 
     */
    private boolean checkInput() {
        boolean bValid = false;

        // Leading and trailing spaces are dropped, so the stored password is the trimmed text.
        password = passwordView.getText().toString().trim();

        if (Utils.isBlank(password)) {
            Utils.showToast(this, getString(R.string.register_passwrod_null_error),
                    Toast.LENGTH_SHORT, -1);
        } else {
            int length = password.length();

            // Accepts 4 to 20 characters inclusive: "abc" fails, "abcd" passes, and 21 characters
            // fail.
            if (length < 4 || length > 20) {
                Utils.showToast(this, getString(R.string.register_username_length_error),
                        Toast.LENGTH_SHORT, -1);
            } else {
                bValid = true;
            }
        }

        return bValid;
    }

    /**
     * 合成http请求参数串
     * 
     */
    public String toJsonString() {
        String strJsonBody = "";
        try {
            JSONObject jsonRequest = new JSONObject();

            JSONObject accountObj = new JSONObject();

            // Builds
            // {"account":{"mobile":phone,"newPassword":Base64(password),"authCode":authCode}}; the
            // phone keeps the "dialCode-number" form the previous screen built.
            accountObj.put("mobile", phone);
            // 新密码以Base64编码传输
            accountObj.put("newPassword", Base64.encode((password.getBytes())));

            accountObj.put("authCode", authCode);

            jsonRequest.put("account", accountObj);

            strJsonBody = jsonRequest.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns an empty string if building the JSON throws.
        return strJsonBody;
    }

    /**
     * 是否需要弹出警告窗口提示用户
     * 
     * @return true 需要提示 false 不需要提示
     */
    private boolean isNeedExitPrompt() {
        // Also overwrites the password field with the trimmed input; doFindPassword re-reads it
        // before sending.
        password = passwordView.getText().toString().trim();
        boolean bNeedPrompt = false;
        if (!"".equals(password)) {
            bNeedPrompt = true;
        }

        return bNeedPrompt;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog = null;
        switch (id) {
        case DIALOG_BACK_PROMPT:
            Dialog cancelDialog = new MyDialog.Builder(this)
                    .setTitle(R.string.cancel_dialog_title)
                    .setMessage(R.string.find_password_cancel_message)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Confirming leaves without RESULT_OK, so the previous screen
                                    // stays open.
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create();
            alertDialog = cancelDialog;
            break;
        default: {
            alertDialog = super.onCreateDialog(id);
        }
        }
        return alertDialog;
    }

    @Override
    public void transactionFinished(int iReqID, int iStatusCode, String strStatusData) {
        super.transactionFinished(iReqID, iStatusCode, strStatusData);
        // The failure toast appears after the superclass has processed the error.
        Utils.showToast(this, getString(R.string.reset_password_failure), Toast.LENGTH_SHORT, -1);
    }

    @Override
    public void transactionFinished(Object responseObj) {
        hideLoadingView();
        Utils.showToast(this, getString(R.string.reset_password_success), Toast.LENGTH_SHORT, -1);
        // RESULT_OK makes FindPasswordActivity close as well, ending the recovery flow.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
