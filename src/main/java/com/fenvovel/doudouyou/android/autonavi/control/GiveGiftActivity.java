/*
 * Lets the user add an optional short message, of at most 50 characters, to a gift and submit a
 * buy-gift request for another user. onCreate reads the round, user, gift and image URL from the
 * intent extras and picks a landscape or portrait layout. init then wires the text counter and the
 * send actions. The OK button, the title-bar right button and the keyboard Send action all go
 * through responseBtnOk, which guards with mIsPublishing before buyGift posts JSON through
 * GiftDao. The transactionFinished callbacks then either clear that guard or close the screen with
 * RESULT_OK, while Back and cancel go through exitActivity and its confirmation dialog.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveGiftActivity extends AbstractCommonActivity {
    /**
     * A value of -1 selects the "medium" request and its GiftDao overload without a round id; any
     * other value, including the -2 default for a missing extra, takes the "gift" path.
     */
    private long mRoundId;
    private long mUserId;
    private long mGiftId;
    private String mGiftUrl;
    private EditText mEditText;
    private ImageView mImgGift;
    /**
     * Characters still allowed out of 50. It goes negative when the text is too long, and
     * responseBtnOk then refuses to send.
     */
    private int mRestNum = 50;
    private TextView mPromptText;
    private int mType = 0; // 0: landscape layout, otherwise portrait layout
    /**
     * Blocks duplicate submissions. It is set in responseBtnOk and cleared on an over-length
     * refusal, a JSON failure, the three-argument callback, Back while sending, and the dialog's
     * cancel button.
     */
    private boolean mIsPublishing = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        mType = bundle.getInt("key_type", 0);
        if (mType == 0) {
            setContentView(R.layout.give_gift_landscape);
        } else {
            // In this layout onClick handles btn_left and btn_right the same as cancel and OK.
            this.initCustomerTitleView(R.layout.give_gift_portrait,
                    R.string.title_give_gift, TitleBtnEnum.Show_all,
                    R.drawable.bg_btn_back, R.drawable.bg_title_send);
        }

        // The -2 defaults mark absent extras, but only mUserId is checked for it.
        mRoundId = bundle.getLong("key_eventid", -2);
        mUserId = bundle.getLong("key_userid", -2);
        mGiftId = bundle.getLong("key_object", -2);
        mGiftUrl = bundle.getString("key_url");
        if (mUserId == -2) {// 非法参数,关闭界面
            this.finish();
        } else {
            init();
        }
    }

    @Override
    protected void onResume() {
        // Orientation is requested again on every resume to match the layout chosen in onCreate.
        if (mType == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The view is still null if onCreate finished early without calling init.
        if (mImgGift != null) {
            mImgGift.setImageBitmap(null);
        }
        super.onDestroy();
    }

    private void init() {
        // Only the landscape layout has its own cancel and OK buttons.
        if (mType == 0) {
            this.findViewById(R.id.btn_cancel).setOnClickListener(this);
            this.findViewById(R.id.btn_ok).setOnClickListener(this);
        }

        mPromptText = (TextView) findViewById(R.id.rest_text);
        mPromptText.setText("" + mRestNum);
        mEditText = ((EditText) findViewById(R.id.edit));
        mEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            responseBtnOk();
                        }
                        // Returns true for every editor action, so the action is always consumed.
                        return true;
                    }
                });
        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Counts the untrimmed text, so spaces use up the limit. For example, 53
                // characters give mRestNum = -3, shown in red, and sending is refused.
                int len = mEditText.getText().toString().length();
                mRestNum = 50 - len;
                mPromptText.setText("" + mRestNum);
                if (mRestNum < 0) {
                    mPromptText.setTextColor(Color.RED);
                } else {
                    mPromptText.setTextColor(0xFF707070);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
        });
        mImgGift = (ImageView) findViewById(R.id.img_gift);
        // Loads the gift picture from mGiftUrl into the image view.
        ImageLoader.getInstance().displayImage(mGiftUrl, mImgGift);
    }

    private void exitActivity() {
        // Only trimmed, non-empty text asks for confirmation (DIALOG_BACK_PROMPT). Otherwise the screen
        // closes as cancelled without asking.
        if (this.isNeedExitPrompt()) {
            showDialog(DIALOG_BACK_PROMPT);
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            GiveGiftActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
            case R.id.btn_cancel:
                exitActivity();
                break;
            case R.id.btn_right:
            case R.id.btn_ok:
                responseBtnOk();
                break;

            default:
                break;
        }
    }

    private void responseBtnOk() {
        // Taps that arrive while a request is in flight are ignored.
        if (!mIsPublishing) {
            mIsPublishing = true;
            // The flag is reset right away so the user can shorten the text and try again.
            if (mRestNum < 0) {
                Utils.showToast(GiveGiftActivity.this,
                        getString(R.string.luck_max_length), Toast.LENGTH_SHORT,
                        -1);
                mIsPublishing = false;
            } else {
                buyGift();
            }
        }
    }

    /**
     * 购买礼物
     */
    private void buyGift() {
        this.setLoadingView();
        try {
            // Whitespace-only text becomes empty, and the "description" key is then left out,
            // giving a body such as {"gift":{}}.
            String desc = mEditText.getText().toString().trim();
            JSONObject jOpt = new JSONObject();
            JSONObject jobj = new JSONObject();
            if (!"".equals(desc)) {
                jOpt.put("description", Utils.trimString(desc));
            }
            if (mRoundId == -1) {
                jobj.put("medium", jOpt);
            } else {
                jobj.put("gift", jOpt);
            }
            String optStr = jobj.toString();
            Profile pro = DouDouYouApp.getInstance().getCurrentProfile();
            // This repeats the mRoundId == -1 choice above, so the wrapper key and the DAO
            // overload always match.
            if (mRoundId == -1) {
                new GiftDao(this).postBuyGift(this, pro.getSessionToken(),
                        mGiftId, mUserId, optStr);
            } else {
                new GiftDao(this).postBuyGift(this, pro.getSessionToken(),
                        mRoundId, mGiftId, mUserId, optStr);
            }
        } catch (JSONException e) {
            // Only a failure while building the JSON reaches this point, so the loading view and
            // the flag are restored here.
            this.hideLoadingView();
            mIsPublishing = false;
            e.printStackTrace();
            Utils.showToast(GiveGiftActivity.this,
                    getString(R.string.send_failure_text), Toast.LENGTH_SHORT,
                    -1);
        }
    }

    @Override
    public void transactionFinished(int resultCode, int apiCode, String apiData) {
        super.transactionFinished(resultCode, apiCode, apiData);
        // Clears the guard after the request completes through this callback, so another send can
        // be tried.
        mIsPublishing = false;
    }

    @Override
    public void transactionFinished(Object data) {
        super.transactionFinished(data);
        // Hides the loading view and closes the screen with RESULT_OK for the calling activity.
        this.hideLoadingView();
        setResult(Activity.RESULT_OK, new Intent());
        GiveGiftActivity.this.finish();
    }

    /*---------------------------------------------------------------------------------------------------
     * The process before "back" button is pressed.
     ---------------------------------------------------------------------------------------------------*/
    private boolean isNeedExitPrompt() {
        boolean isNeed = false;
        // Text that is only whitespace counts as empty, so it closes the screen without a prompt.
        String desc = mEditText.getText().toString().trim();
        if (desc.length() > 0) {
            isNeed = true;
        }
        return isNeed;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        int id_ok = 0;
        int id_cancel = 0;
        switch (id) {
            // The positive button discards the text and closes the screen as cancelled.
            case DIALOG_BACK_PROMPT:
                id_ok = R.string.alert_dialog_ok;
                id_cancel = R.string.alert_dialog_cancel;
                dialog = new MyDialog.Builder(this)
                        .setTitle(R.string.luck_cancel_gift_title)
                        .setMessage(R.string.comment_cancel_message)
                        .setPositiveButton(id_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        setResult(Activity.RESULT_CANCELED,
                                                new Intent());
                                        GiveGiftActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(id_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // The negative button keeps the screen open.
                                        mIsPublishing = false;
                                    }
                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // While a send is in flight, Back only clears the flag and stays on the screen; a
            // second Back then goes through exitActivity.
            if (mIsPublishing) {
                mIsPublishing = false;
            } else {
                this.exitActivity();
            }
        } else {
            // Returns true for Back, consuming it, while other keys keep the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
