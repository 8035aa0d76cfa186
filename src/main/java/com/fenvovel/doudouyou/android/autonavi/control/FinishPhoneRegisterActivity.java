/*
 * Collects a password for a phone number that arrives in the launching intent, checks it, and
 * hands both values to EmailRegisterActivity in phone mode. onCreate builds the titled layout,
 * then initView reads the "phone" extra and closes the screen when it is missing or empty. The
 * right title button runs nextStep, which reads and trims the password through checkInput and
 * checkPasswordInput before starting the next screen for a result. An OK result is passed back to
 * the caller and closes this screen. The left button and the back key both raise the confirmation
 * dialog built in onCreateDialog.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class FinishPhoneRegisterActivity extends AbstractCommonActivity {
    /**
     * Request code for the next registration screen; onActivityResult here looks only at the
     * result code, not at this value.
     */
    private final int REQUEST_REGISTER = 10000;
    public static final String KEY_PHONE_NUM = "key_phone_num";
    public static final String KEY_PASSWORD = "key_phone_account_pw";
    /**
     * Filled from the "phone" extra in initView and forwarded by nextStep under KEY_PHONE_NUM.
     */
    private String phoneNum = "";
    /**
     * Last trimmed password read by checkInput; it is forwarded only after it passes
     * checkPasswordInput.
     */
    private String password = "";
    private EditText passwordControl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCustomerTitleView(R.layout.finish_phone_register, R.string.title_signup, TitleBtnEnum.Show_all,
                                    R.drawable.bg_btn_back, R.drawable.translucent_probackground);

        initView();
    }

    private void initView() {
        phoneNum = getIntent().getStringExtra("phone");

        // With no phone number there is nothing to register, so the screen closes and
        // passwordControl stays null.
        if (phoneNum == null || "".equals(phoneNum)) {
            finish();
        } else {
            Button btnRight = (Button) findViewById(R.id.btn_right);
            btnRight.setText(getResources().getString(R.string.register_active_next));
            btnRight.setTextColor(Color.WHITE);
            btnRight.setVisibility(View.VISIBLE);

            passwordControl = (EditText) findViewById(R.id.password_edit_text);

            ToggleButton toggleButton = (ToggleButton) findViewById(R.id.btn_toggle);
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text; unchecked masks it.
                    passwordControl.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                            : PasswordTransformationMethod.getInstance());
                    passwordControl.postInvalidate();

                    // Places the cursor after the last character so typing goes on at the end
                    // after the switch.
                    passwordControl.setSelection(passwordControl.getEditableText().toString().length());
                }
            });
            // Starts with the password shown; if this changes the checked state, the listener
            // above applies the plain-text transformation.
            toggleButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any click is handled.
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);

        switch (v.getId()) {
            case R.id.btn_left:
                showDialog(DIALOG_BACK_PROMPT);
                break;
            case R.id.btn_right:
                nextStep();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the same cancel prompt as the left title button; returning true keeps
        // the default back handling from closing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_BACK_PROMPT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void nextStep() {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);

        if (checkInput()) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PHONE_NUM, phoneNum);
            bundle.putString(KEY_PASSWORD, password);

            Intent it = new Intent(this, EmailRegisterActivity.class);
            // The registration mode travels as an enum ordinal, so the receiver must map it back
            // with the same enum order.
            it.putExtra("registe_account_type", EmailRegisterActivity.RegisteType.Phone.ordinal());
            it.putExtras(bundle);

            // Started for a result so that a finished registration can also close this screen, as
            // onActivityResult shows.
            startActivityForResult(it, REQUEST_REGISTER);
        }
    }

    private boolean checkInput() {
        password = passwordControl.getText().toString().trim();

        return checkPasswordInput(password);
    }

    /**
     * Checks run in order: blank, then length, then the two character checks in Utils. Only the
     * first failing check shows its toast, and true is returned only when all pass.
     */
    public boolean checkPasswordInput(String temp) {
        boolean flag = false;
        if (Utils.isBlank(temp)) {
            Utils.showToast(this, getString(R.string.register_passwrod_null_error), Toast.LENGTH_SHORT, -1);

        } else {
            int length = temp.length();
            // The bounds are inclusive: 3 characters fails, 4 and 20 pass the length check, and 21
            // fails.
            if (length < 4 || length > 20) {
                Utils.showToast(this, getString(R.string.register_password_length_error), Toast.LENGTH_SHORT, -1);
            } else {
                if (!Utils.isLetterNumberAndUnderline(temp) || Utils.isContainsChinese(temp)) {
                    Utils.showToast(this, getString(R.string.register_password_constant), Toast.LENGTH_SHORT, -1);
                } else {
                    flag = true;
                }
            }
        }

        return flag;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_BACK_PROMPT:
                // The positive button closes the screen without setting a result, and the negative
                // handler is empty.
                dialog = new MyDialog.Builder(this).setTitle(R.string.comment_cancel_prompt)
                        .setMessage(R.string.register_cancel_message)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is passed on to this screen's caller and the screen closes; other results
        // leave the user on the password screen.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
