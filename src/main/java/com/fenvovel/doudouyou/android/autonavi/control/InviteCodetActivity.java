/*
 * Lets the user enter an invite code and submit it through GiftDao with the session token and user
 * id. The reward amount passed in the extras is shown on the submit button. A 404 or 403 failure
 * shows a specific toast, and any failure clears the input. Success updates the profile's credit
 * score from the JSON reply and closes the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.utility.IntegralStatus;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class InviteCodetActivity extends AbstractCommonActivity {

    private EditText mEditCode;
    String mStrCode;
    /**
     * Read from the "key_object" extra, or 0 when there are no extras, and used only in the button
     * label.
     */
    int integral = 0;

    public InviteCodetActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomerTitleView(R.layout.integral_invite_code, R.string.title_invite_code,
                TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            integral = bundle.getInt("key_object", 0);
        }

        findViewById(R.id.btn_get).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_get)).setText(getString(R.string.integral_signin_get) + " " + integral );
        mEditCode = (EditText)findViewById(R.id.edit_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_get) {
            if (checkCode()) {
                Profile pro = DouDouYouApp.getInstance().getCurrentProfile();
                // mStrCode was just set by checkCode, so the trimmed input is what gets posted.
                new GiftDao(InviteCodetActivity.this).postInviteCode(this, pro.getSessionToken(), mStrCode, pro.getUser().getId());
            }
        } else if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    private boolean checkCode() {
        boolean bRet = true;
        String message = mEditCode.getText().toString().trim();
        // Input that is empty or only whitespace is rejected with a toast, and no request is sent.
        if (message.length() == 0) {
            Utils.showToast(this, getString(R.string.integral_hint_code), Toast.LENGTH_LONG, -1);
            bRet = false;
        } else {
            mStrCode = message;
        }
        return bRet;
    }

    @Override
    public void transactionFinished(int status, int errorcode, String errorMessage) {
        super.transactionFinished(status, errorcode, errorMessage);
        // 404 and 403 get their own messages; any other status relies only on the superclass
        // handling.
        if (status == 404) {
            Utils.showToast(this, getString(R.string.integral_invalid_invite_code), Toast.LENGTH_LONG,
                    -1);
        } else if (status == 403) {
            Utils.showToast(this, getString(R.string.integral_yourself_invite_code), Toast.LENGTH_LONG,
                    -1);
        }
        // The field is cleared on every failure, including the specific ones above.
        mEditCode.setText("");
    }

    @Override
    public void transactionFinished(Object result) {
        super.transactionFinished(result);
        Utils.showToast(this, getString(R.string.integral_success_invite_code), Toast.LENGTH_LONG, -1);
        // The reply's string form is parsed as IntegralStatus, and the credit score is updated
        // only if parsing yields an object; the screen closes either way.
        IntegralStatus integral = new Gson().fromJson(String.valueOf(result), IntegralStatus.class);
        if (integral != null) {
            DouDouYouApp.getInstance().getCurrentProfile().setCreditScore(integral.getCrediteScore());
        }
        finish();
    }

}
