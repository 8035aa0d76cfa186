/*
 * Lets the user write a short comment and share it to Sina and/or Tencent Weibo. It shares either
 * an existing medium (share type 0, sent with mediumId and an optional preview URL) or a screen
 * capture read from a cache file and Base64-encoded (share type 1). The shareToSina/shareToTencent
 * flags start from the profile's authorization state. The platform buttons toggle them, and
 * choosing friends to @-mention forces them on; an unauthorized platform starts a SinaAgent or
 * QQAgent login instead. Sending validates the text, then posts a runnable that builds JSON in
 * getShowData and calls MediumDao. Replies arrive in the two transactionFinished methods, which
 * branch on the requestType set before each request.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareShowActivity extends AbstractCommonActivity implements
        IQQCallback {
    /**
     * Request code for the friend picker; onActivityResult only handles it when neither login flag
     * is set.
     */
    private final int SELECT_THIRDPART_FRD = 10000;
    /**
     * Limit shown by the remaining-characters counter; the text may exceed it, but uploadOperate
     * then refuses to send.
     */
    private final int SHARE_DESCRIPTION_MAX_LENGTH = 40;
    /**
     * Both platform flags decide which status keys getShowData writes and which button icon
     * setSinaFlag/setTencentFlag shows.
     */
    private boolean shareToSina = false;
    private boolean shareToTencent = false;
    /**
     * True from sendRequest until an error callback or a null payload; it blocks resubmission and
     * suppresses the exit prompt.
     */
    private boolean bPublishing = false;
    /**
     * Login flags mark the next RESULT_OK in onActivityResult as belonging to that platform's
     * agent rather than to the friend picker.
     */
    private boolean isQQLogin = false;
    private boolean isSinaLogin = false;

    /**
     * 0 shares an existing medium, 1 shares the screen capture; read from the intent with 0 as the
     * default.
     */
    private int shareType = -1;
    /**
     * 0 = Sina binding, 1 = Tencent binding, 3 = share request; onClick resets it to -1 so a stale
     * value cannot misroute transactionFinished(Object).
     */
    private int requestType = -1;
    /**
     * Recomputed on every edit: 45 typed characters give 40 - 45 = -5, which turns the counter red
     * and blocks sending.
     */
    private int restNum = SHARE_DESCRIPTION_MAX_LENGTH;

    /**
     * -1 means the intent carried no mediumId; with share type 0 that closes the screen at once.
     */
    private long mediumId = -1;
    /**
     * Base64 of the capture file, set only by setPhotoImage; non-null also makes leaving the
     * screen prompt.
     */
    private String imgData = null;
    /**
     * Trimmed editor text captured by uploadOperate just before the request is built.
     */
    private String comment = "";

    private Profile profile = null;
    private Handler handler = null;

    private MyEditText contentEdit = null;
    private Button atWeiboBtn = null;
    private Button sinaBtn = null;
    private Button tencentBtn = null;
    private TextView promptText = null;
    private ImageView imageView = null;
    /**
     * One map per platform, with keys key_icon, Key_Label and Key_Type; Key_Accounts is read back
     * after the friend picker returns.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    // 初始化页面
    private void initView() {
        // A missing share_type defaults to 0, so a medium share without mediumId finishes; the
        // return keeps the views from being set up.
        shareType = this.getIntent().getIntExtra("share_type", 0);
        mediumId = this.getIntent().getLongExtra("mediumId", -1);
        if (shareType == 0 && mediumId == -1) {
            this.finish();
            return;
        }
        profile = DouDouYouApp.getInstance().getCurrentProfile();
        // Platforms the profile is already authorized for start selected.
        if (profile.isSinaAuthorized()) {
            shareToSina = true;
        }
        if (profile.isTencentAuthorized()) {
            shareToTencent = true;
        }
        // Sets up the share_show layout and title; the findViewById calls below depend on it.
        this.initCustomerTitleView(R.layout.share_show,
                R.string.share_show_title, TitleBtnEnum.Show_all,
                R.drawable.bg_btn_back, R.drawable.bg_title_send);

        imageView = (ImageView) this.findViewById(R.id.image_view);
        if (shareType == 0) {
            String url = this.getIntent().getStringExtra("url");
            // A missing or empty URL hides the preview; otherwise a loading background shows until
            // Utils.loadImage fills it.
            if (url == null || url.length() == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView
                        .setBackgroundResource(R.drawable.v433_loading_sharing);
                Utils.loadImage(imageView, url, 100, true, false);
            }
        } else {
            // setPhotoImage may call finish(), but initView still continues to wire the remaining
            // views.
            setPhotoImage();
        }

        promptText = (TextView) findViewById(R.id.rest_text);
        promptText.setText(String.valueOf(SHARE_DESCRIPTION_MAX_LENGTH));
        contentEdit = (MyEditText) this.findViewById(R.id.edit);
        contentEdit.setHint(R.string.comment_null_message);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Counts the whole current text, not the change: with the limit 40 and 12
                // characters, restNum is 28.
                int resetLength = contentEdit.getText().toString().length();
                restNum = SHARE_DESCRIPTION_MAX_LENGTH - resetLength;
                promptText.setText("" + restNum);
                if (restNum < 0) {
                    // Red while over the limit, grey otherwise.
                    promptText.setTextColor(0xFFFF0000);
                } else {
                    promptText.setTextColor(0xFFBFBFBF);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        String content = this.getIntent().getStringExtra("content");
        if (content != null) {
            // setText fires the watcher, so the counter already reflects prefilled text; the
            // cursor is then moved to the end.
            contentEdit.setText(content);
            contentEdit.setSelection(contentEdit.getEditableText().toString()
                    .length());
        }

        atWeiboBtn = (Button) findViewById(R.id.at_weibo_frd_btn);
        // The @-friends button exists only for medium shares; capture shares cannot mention
        // friends.
        if (shareType == 0) {
            atWeiboBtn.setVisibility(View.VISIBLE);
            atWeiboBtn.setOnClickListener(this);
        } else {
            atWeiboBtn.setVisibility(View.GONE);
        }

        sinaBtn = (Button) this.findViewById(R.id.sina_weibo_btn);
        sinaBtn.setOnClickListener(this);
        // Button icons must match the initial flags chosen above.
        setSinaFlag(shareToSina);
        tencentBtn = (Button) this.findViewById(R.id.tencent_weibo_btn);
        tencentBtn.setOnClickListener(this);
        setTencentFlag(shareToTencent);
        initWeiboData();
    }

    /**
     * Builds the Sina entry, then the Tencent entry; the Key_Type strings "sina" and
     * "tencentWeibo" are the ones getShowData, onActivityResult and isCancelable compare against.
     */
    private void initWeiboData() {
        /* Sina */
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("key_icon", R.drawable.v433_share_003);
        item.put("Key_Label", getString(R.string.show_by_sina));
        item.put("Key_Type", "sina");
        listData.add(item);

        /* Tencent */
        item = new HashMap<String, Object>();
        item.put("key_icon", R.drawable.v433_share_005);
        item.put("Key_Label", getString(R.string.show_by_tencent));
        item.put("Key_Type", "tencentWeibo");
        listData.add(item);
    }

    /**
     * Reads the fixed capture file into memory, keeps its Base64 for upload, and decodes a
     * subsampled copy only for the preview.
     */
    private void setPhotoImage() {
        File sdDir = Environment.getExternalStorageDirectory();
        File tempFile = new File(sdDir.getPath()
                + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/"
                + "DDY-TEMP.jpg");
        if (tempFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(
                        tempFile.getAbsolutePath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                // read returns -1 at end of stream; a 0-byte read writes nothing and loops again.
                while ((count = fis.read(buffer)) >= 0) {
                    baos.write(buffer, 0, count);
                }
                byte[] bytes = baos.toByteArray();
                baos.close();
                fis.close();
                // Encoded before decoding, so a later decode failure still leaves imgData set.
                imgData = Base64.encode(bytes);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Preview only, so a reduced-size decode keeps memory down while the full bytes
                // are uploaded.
                options.inSampleSize = 3;
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap image = BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length, options);
                imageView.setBackgroundDrawable(new BitmapDrawable(image));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no file, or a failure before encoding, there is nothing to share and the screen
        // closes.
        if (imgData == null) {
            finish();
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // Cleared on every click so only a login or share started afterwards decides the
        // transactionFinished(Object) branch.
        requestType = -1;
        switch (v.getId()) {
        case R.id.btn_left:
            DouDouYouApp.getInstance().hideSoftKeyBoard(this);
            // Asks before discarding typed text or a capture, unless a publish is in progress;
            // then it just leaves.
            if (!bPublishing && isNeedExitPrompt()) {
                showDialog(DIALOG_BACK_PROMPT);
            } else {
                bPublishing = false;
                finish();
            }
            break;
        case R.id.at_weibo_frd_btn:
            // listData is handed to the app before the picker starts; login flags are cleared so
            // the result is treated as a friend pick.
            DouDouYouApp.getInstance().setTempListData(listData);
            isSinaLogin = false;
            isQQLogin = false;
            Intent intent = new Intent(this,
                    InviteThirdpartEntryActivity.class);
            startActivityForResult(intent, SELECT_THIRDPART_FRD);
            break;
        case R.id.btn_right:
            uploadOperate();
            break;
        case R.id.sina_weibo_btn:
            clickSinaShareBtn();
            break;
        case R.id.tencent_weibo_btn:
            clickTencentShareBtn();
            break;
        }
    }

    /**
     * Checks run in order: not already publishing, within the length limit, non-empty after trim,
     * at least one platform selected.
     */
    private void uploadOperate() {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        if (!bPublishing) {
            if (restNum < 0) {
                Utils.showToast(this,
                        getString(R.string.share_show_max_length),
                        Toast.LENGTH_SHORT, -1);
            } else {
                comment = contentEdit.getText().toString().trim();
                if ("".equals(comment)) {
                    Utils.showToast(this,
                            getString(R.string.comment_null_message),
                            Toast.LENGTH_SHORT, -1);
                } else {
                    if (shareToSina || shareToTencent) {
                        // Cleared here and set again by sendRequest.
                        bPublishing = false;
                        sendRequest();
                    } else {
                        Utils.showToast(
                                this,
                                getString(R.string.show_show_select_thirdpart_hint),
                                Toast.LENGTH_SHORT, -1);
                    }
                }
            }
        }
    }

    protected void onDestroy() {
        // Drops the preview bitmap reference and clears the shared list handed out in onClick.
        if (imageView != null) {
            imageView.setBackgroundDrawable(null);
        }
        DouDouYouApp.getInstance().setTempListData(null);
        super.onDestroy();
    }

    /**
     * The Handler is created on the UI thread, so the runnable runs there about 2 ms later, after
     * the loading view is shown.
     */
    private void sendRequest() {
        this.setLoadingView();
        bStopUpdate = false;
        bPublishing = true;
        handler = new Handler();
        handler.postDelayed(runnable, 2);
    }

    // 组装上传数据
    private JSONObject getShowData() {
        // Type 0 returns {"connect":{...}}; type 1 returns
        // {"medium":{"connect":{...},"screenCaptureType":0,...}}; any other type or a
        // JSONException gives null.
        try {
            JSONObject jConnect = new JSONObject();
            JSONObject jMedium = new JSONObject();
            jMedium.put("connect", jConnect);
            // Status keys are present only for selected platforms; absent means not shared there.
            if (shareToSina) {
                jConnect.put("sinaStatus", 1);
            }
            if (shareToTencent) {
                jConnect.put("tencentWeiboStatus", 1);
            }
            if (shareType == 0) {
                // For medium shares the comment sits inside connect; for captures it goes to
                // medium.description instead.
                if (!"".equals(comment)) {
                    jConnect.put("comment", Utils.trimString(comment));
                }
                int thirdpartSize = listData.size();
                for (int i = 0; i < thirdpartSize; ++i) {
                    HashMap<String, Object> itemData = listData.get(i);
                    Object typeObj = itemData.get("Key_Type");
                    Object frdIdsObj = null;
                    if (typeObj != null) {
                        // Each platform's selected friend accounts are passed unchanged as that
                        // platform's @ list.
                        if ("sina".equals(typeObj.toString())) {
                            frdIdsObj = itemData.get("Key_Accounts");
                            if (frdIdsObj != null) {
                                jConnect.put("sinaAT", frdIdsObj);
                            }
                        }
                        if ("tencentWeibo".equals(typeObj.toString())) {
                            frdIdsObj = itemData.get("Key_Accounts");
                            if (frdIdsObj != null) {
                                jConnect.put("tencentWeiboAT", frdIdsObj);
                            }
                        }
                    }
                }
                return jMedium;
            } else if (shareType == 1) {
                JSONObject jMediumRequest = new JSONObject();
                jMediumRequest.put("medium", jMedium);
                jMedium.put("screenCaptureType", 0);
                // Image fields are added only when a capture was loaded; the wrapper is returned
                // either way.
                if (imgData != null && !"".equals(imgData)) {
                    jMedium.put("mimeType", "jpg");
                    jMedium.put("data", imgData);
                    if (!"".equals(comment)) {
                        jMedium.put("description", Utils.trimString(comment));
                    }
                }
                return jMediumRequest;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Confirming discards the draft by finishing; the negative button does nothing itself.
        case DIALOG_BACK_PROMPT:
            dialog = new MyDialog.Builder(this)
                    .setTitle(R.string.cancel_dialog_title)
                    .setMessage(R.string.comment_cancel_message)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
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
        // Only successful results are handled, and a pending login takes precedence over the
        // friend picker.
        if (resultCode == Activity.RESULT_OK) {
            if (isQQLogin) {
                QQAgent.getInstance().onComplete(requestCode, resultCode, data);
                isQQLogin = false;
            } else if (isSinaLogin) {
                SinaAgent.getInstance().authorizeCallBack(requestCode,
                        resultCode, data);
                isSinaLogin = false;
            } else {
                switch (requestCode) {
                case SELECT_THIRDPART_FRD:
                    Object typeObj = null;
                    Object frdIdsObj = null;
                    int frdCount = 0;
                    // Counts chosen friends per platform and forces on any platform that has some.
                    int thirdpartSize = listData.size();
                    for (int i = 0; i < thirdpartSize; ++i) {
                        HashMap<String, Object> itemData = listData.get(i);
                        typeObj = itemData.get("Key_Type");
                        frdIdsObj = itemData.get("Key_Accounts");
                        if (frdIdsObj != null
                                && frdIdsObj.toString().length() > 0) {
                            // Accounts appear to be "@"-prefixed and "@"-joined: "@a@b" becomes
                            // "a@b", which splits into 2.
                            frdCount += frdIdsObj.toString().substring(1)
                                    .split("@").length;
                            if ("sina".equals(typeObj.toString())) {
                                shareToSina = true;
                                setSinaFlag(true);
                            } else if (("tencentWeibo").equals(typeObj
                                    .toString())) {
                                shareToTencent = true;
                                setTencentFlag(true);
                            }
                        }
                    }
                    // With 3 friends chosen the label becomes at_weibo_frd2 formatted with 3; with
                    // none it returns to the plain label.
                    atWeiboBtn.setText(frdCount > 0 ? MessageFormat.format(
                            getString(R.string.at_weibo_frd2), frdCount)
                            : getString(R.string.at_weibo_frd));
                    break;
                }
            }
        }
    }

    /**
     * A selected platform can be turned off only if no friends are chosen on it; an unselected one
     * needs authorization first, via sinaLogin.
     */
    private void clickSinaShareBtn() {
        if (shareToSina) {
            if (isCancelable("sina")) {
                shareToSina = false;
                setSinaFlag(shareToSina);
            } else {
                Utils.showToast(
                        this,
                        MessageFormat.format(
                                getString(R.string.show_show_cancel_hint),
                                getString(R.string.blog_sina_text)),
                        Toast.LENGTH_SHORT, -1);
            }
        } else {
            if (!profile.isSinaAuthorized()) {
                sinaLogin();
            } else {
                shareToSina = true;
                setSinaFlag(shareToSina);
            }
        }
    }

    /**
     * Same rules as the Sina button, using QQAgent's login for Tencent.
     */
    private void clickTencentShareBtn() {
        if (shareToTencent) {
            if (isCancelable("tencentWeibo")) {
                shareToTencent = false;
                setTencentFlag(shareToTencent);
            } else {
                Utils.showToast(
                        this,
                        MessageFormat.format(
                                getString(R.string.show_show_cancel_hint),
                                getString(R.string.blog_tencent_text)),
                        Toast.LENGTH_SHORT, -1);
            }
        } else {
            if (!profile.isTencentAuthorized()) {
                tencentLogin();
            } else {
                shareToTencent = true;
                setTencentFlag(shareToTencent);
            }
        }
    }

    /**
     * Error callback: code 2047 starts a fresh Sina login, and publishing is re-enabled so the
     * user can retry.
     */
    public void transactionFinished(int httpStatus, int errorcode,
            String errorMsg) {
        super.transactionFinished(httpStatus, errorcode, errorMsg);
        if (errorcode == 2047) {
            sinaLogin();
        }
        bPublishing = false;
    }

    /**
     * Success callback: after a binding (0 or 1) it selects that platform; after a share (3) it
     * reports the score and closes.
     */
    public void transactionFinished(Object obj) {
        this.hideLoadingView();
        if (requestType == 0) {
            shareToSina = true;
            setSinaFlag(shareToSina);
        } else if (requestType == 1) {
            shareToTencent = true;
            setTencentFlag(shareToTencent);
        } else if (requestType == 3) {
            Utils.showToast(this, getString(R.string.show_detail_share_successful),
                    Toast.LENGTH_SHORT, -1);
            if (obj != null) {
                try {
                    JSONObject objJson = new JSONObject(obj.toString());
                    Bundle result = new Bundle();
                    // optInt gives 0 when "score" is absent; an unparsable reply skips setResult
                    // but still finishes.
                    result.putInt("score",
                            objJson != null ? objJson.optInt("score") : -1);
                    Intent intent = new Intent();
                    intent.putExtras(result);
                    setResult(Activity.RESULT_OK, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // requestType is set to 3 before the call so its success callback is handled as a
            // share.
            String sessionToken = profile.getSessionToken();
            JSONObject jsonObj = getShowData();
            if (jsonObj != null) {
                requestType = 3;
                if (shareType == 0) {
                    MediumDao dao = new MediumDao(ShareShowActivity.this);
                    dao.shareMedium(ShareShowActivity.this, mediumId, jsonObj,
                            sessionToken);
                } else if (shareType == 1) {
                    MediumDao dao = new MediumDao(ShareShowActivity.this);
                    // Capture shares post to the "/screenCapture" path instead of sharing a medium
                    // by id.
                    dao.postShareThirdpart(ShareShowActivity.this,
                            "/screenCapture", jsonObj, sessionToken);
                }
            } else {
                // No payload: loading and publishing state are reset so send can be pressed again.
                hideLoadingView();
                bStopUpdate = false;
                bPublishing = false;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title back button: prompt when there is content and no publish is running;
        // otherwise the key goes on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            DouDouYouApp.getInstance().hideSoftKeyBoard(this);
            if (!bPublishing && isNeedExitPrompt()) {
                showDialog(DIALOG_BACK_PROMPT);
                return true;
            } else if (bPublishing) {
                bPublishing = false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True for any non-blank text or a loaded capture, e.g. "  " alone with no image gives false.
     */
    private boolean isNeedExitPrompt() {
        String description = contentEdit.getText().toString().trim();
        return ((description.length() > 0) || (imgData != null && !"".equals(imgData)));
    }

    /**
     * true shows v433_share_003, false shows v433_share_004.
     */
    public void setSinaFlag(boolean bBlur) {
        sinaBtn.setBackgroundResource(bBlur ? R.drawable.v433_share_003
                : R.drawable.v433_share_004);
    }

    public void setTencentFlag(boolean bBlur) {
        tencentBtn.setBackgroundResource(bBlur ? R.drawable.v433_share_005
                : R.drawable.v433_share_006);
    }

    /**
     * requestType 0 makes the later binding success select Sina; isSinaLogin routes the activity
     * result to SinaAgent.
     */
    private void sinaLogin() {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        requestType = 0;
        isQQLogin = false;
        isSinaLogin = true;
        SinaAgent.getInstance().auth(this);
    }

    /**
     * requestType 1 and isQQLogin route the result to QQAgent; this activity is passed as the
     * IQQCallback.
     */
    private void tencentLogin() {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        requestType = 1;
        isQQLogin = true;
        QQAgent.getInstance().doAuthorize(this, this);
    }

    /**
     * Binds the Sina token on the server as blog type 1; success reaches
     * transactionFinished(Object).
     */
    public void refreshSinaAccessToken(Oauth2AccessToken token) {
        setLoadingView();
        UserDao userDao = new UserDao(this);
        userDao.bindBlog(this, 1, token.getUid(), token.getToken(), null, null,
                token.getExpiresTime());
    }

    /**
     * Binds the QQ token as blog type 4; a non-numeric expiry throws NumberFormatException from
     * parseLong.
     */
    public void updateQQAccessToken(String openId, String accessToken,
            String tokeEexpires) {
        isQQLogin = false;
        setLoadingView();
        UserDao userDao = new UserDao(this);
        userDao.bindBlog(this, 4, openId, accessToken, null, null,
                Long.parseLong(tokeEexpires));
    }

    /**
     * False when the given platform's entry has a non-empty Key_Accounts, so mentioned friends
     * keep the platform selected.
     */
    private boolean isCancelable(String weiboType) {
        boolean cancelable = true;
        Object typeObj = null;
        Object frdIdsObj = null;
        int thirdpartSize = listData.size();
        for (int i = 0; i < thirdpartSize; ++i) {
            HashMap<String, Object> itemData = listData.get(i);
            typeObj = itemData.get("Key_Type");
            if (typeObj != null && weiboType.equals(typeObj.toString())) {
                frdIdsObj = itemData.get("Key_Accounts");
                if (frdIdsObj != null && frdIdsObj.toString().length() > 0) {
                    cancelable = false;
                }
            }
        }
        return cancelable;
    }
}
