/*
 * Collects a new account's profile (nickname, birthday, gender and head photo) and submits it
 * through a chain of server requests. The requestType field orders that chain. A phone
 * registration first posts the account (BASIC_INFO). Each success reported to
 * transactionFinished(Object) then triggers the user info update (UPDATE_BIRTH_DAY), then a photo
 * upload when no remote icon URL is held (UPLOAD_PHOTO), and finishRegister opens the main screen.
 * Third-party accounts skip the account post and start at the info update. Birthday and photo come
 * from managed dialogs, a date picker callback and camera, album and crop results that share one
 * temp JPEG, and WeChat token and open id extras start a background fetch that prefills the form.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.RegisterUerInfoHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the radio group's checked-change listener and as the click listener handed to
 * setOnClickListener for the photo, birthday and terms views.
 */
public class EmailRegisterActivity extends AbstractCommonActivity implements RadioGroup.OnCheckedChangeListener{
   
    /**
     * Intent extra key whose value is a RegisteType ordinal; onCreate falls back to Phone when the
     * extra is absent.
     */
    public static final String KEY_REGISTE_ACCOUNT_TYPE = "registe_account_type";
    /**
     * Dialog ids for showDialog; the other two are offsets from this base so the three stay
     * distinct, while DIALOG_BACK_PROMPT comes from the base class.
     */
    private static final int DIALOG_CHANGE_GENDER = 100001;
    private static final int DIALOG_SET_BIRTHDAY = DIALOG_CHANGE_GENDER + 1;
    private static final int DIALOG_UPLOAD_PHOTOS = DIALOG_CHANGE_GENDER + 2;
    
    /**
     * Limits the gender dialog to one showing per activity instance, on the first gender
     * selection.
     */
    private boolean showedPrompt = false;
    
    /**
     * -1 means no choice yet, and checkInput rejects it; 1 is male and 0 is female, as set by
     * onCheckedChanged and by the WeChat sex mapping.
     */
    private int gender = -1;
    /**
     * Date picker state. birthMonth is zero-based as in Calendar, and a birthYear of 0 means no
     * date has been picked, which makes onPrepareDialog preset 1990-01-01.
     */
    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;

    /**
     * yyyy-MM-dd string built by updateDateDisplay and sent to the server; it stays empty until a
     * date inside the accepted range is picked.
     */
    private String birthday = "";
    private String phoneNum = "";
    private String accountPw = "";
    private String nickName = "";
    /**
     * Remote head icon URL taken from WeChat. When non-empty, it is sent with the user update and
     * the photo upload stage is skipped. generateHeadIconData clears it once a local photo is
     * read.
     */
    private String headicon = "";
    
    private EditText nickNameControl = null;
    private TextView birthdayControl = null;
    private ImageView ivUserHeadIcon = null;
    private RadioGroup rgGenderModule = null;
    
    /**
     * Built anew by sendRegisterUserInfoRequest and saved as login info once the account post
     * succeeds.
     */
    private RegisterUserInfoData registerInfo = null;
    
    /**
     * Stage of the registration chain whose response the transactionFinished callbacks are waiting
     * for; NONE after finishing, so later callbacks match no branch.
     */
    private enum RequestType
    {
        NONE,
        BASIC_INFO,
        UPDATE_BIRTH_DAY,
        UPLOAD_PHOTO;
    };
    
    private RequestType requestType = RequestType.BASIC_INFO;
    
    /**
     * Base64 text of the chosen photo file; empty means no local photo, which checkInput accepts
     * only when headicon is set.
     */
    private String imageData = "";
    /**
     * Temp JPEG shared by camera capture, album crop and the crop activity; the same path is
     * spelled out literally in onCreateDialog and onActivityResult.
     */
    private File tempFile = null;

    /**
     * Account origin passed in by ordinal. Only Phone builds a request body in
     * sendRegisterUserInfoRequest; ThirdPartyAccount goes straight to the user update in
     * doRegister.
     */
    public enum RegisteType
    {
        Phone,
        ThirdPartyAccount,
        Email;
    };
    
    private int registeType = RegisteType.Phone.ordinal();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registeType = getIntent().getIntExtra(
                KEY_REGISTE_ACCOUNT_TYPE, RegisteType.Phone.ordinal());
        initBodyDetail();
    }
    
    /**
     * Binds the form views and prefills them from the current profile for third-party accounts. It
     * also fixes the temp photo path and starts the WeChat profile fetch when both extras are
     * present.
     */
    private void initBodyDetail(){
        initCustomerTitleView(R.layout.email_register_layout,
                R.string.title_signup, TitleBtnEnum.Show_all,
                R.drawable.bg_btn_back, R.drawable.title_submit);
        
        ivUserHeadIcon = (ImageView)findViewById(R.id.iv_user_photo);
        ivUserHeadIcon.setOnClickListener(this);
        
        nickNameControl = (EditText)findViewById(R.id.et_nick_name);
        birthdayControl = (TextView)findViewById(R.id.tv_birthday);
        birthdayControl.setOnClickListener(this);
        rgGenderModule = (RadioGroup)findViewById(R.id.rg_gender_module);
        rgGenderModule.setOnCheckedChangeListener(this);
        
        // Third-party sign-in already has a profile, so its stored nickname, birthday and gender
        // seed the controls.
        if (registeType == RegisteType.ThirdPartyAccount.ordinal())
            initViewStatus();
        
        findViewById(R.id.register_terms_text).setOnClickListener(this);
        
        // Built from the same directory and file name as the camera output and crop input paths,
        // so all of them refer to one file.
        File sdDir = Environment.getExternalStorageDirectory();
        tempFile = new File(sdDir.getPath() + "/Android/data/"
                + "com.fenvovel.doudouyou.android.autonavi" + "/cache/image/DDY-TEMP.jpg");
        
        // For WeChat Account
        String wxAccessToken = getIntent().getStringExtra("Key_AccessToken");
        String wxOpenid = getIntent().getStringExtra("Key_OpenId");
        // Both extras are required; with either missing no fetch starts. The loading view shown
        // here is hidden in onPostExecute.
        if (wxAccessToken != null && wxOpenid != null) {
            setLoadingView();
            new WeChatUserInfoTask().execute(wxAccessToken, wxOpenid);             
        }
    }
    
    /**
     * Copies profile values into the controls and skips empty strings. Gender 0 checks female and
     * 1 checks male; any other value leaves both radios unchecked. Checking a radio fires
     * onCheckedChanged, which sets the gender field and may show the gender dialog.
     */
    private void initViewStatus()
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        User user = profile.getUser();
        String nickName = user.getNickname();
        int gender = user.getGender();
        String birthday = user.getBirthday();
        // The locals shadow the fields of the same names, so only the controls change here, not
        // the nickName or birthday fields.
        if (!"".equals(nickName))
            nickNameControl.setText(nickName);
        if (!"".equals(birthday))
            birthdayControl.setText(birthday);
        
       if (gender == 0)
        {
            rgGenderModule.check(R.id.rb_gender_female);
        }
        else if (gender == 1)
        {
            rgGenderModule.check(R.id.rb_gender_male);
        }
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, whichever view sent it.
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        switch (v.getId()) {
        case R.id.btn_left:
            dealWithBack();
            break;
            
        case R.id.btn_right:
            doRegister();
            break;

        case R.id.register_terms_text:
            Utils.showWebView(this, getString(R.string.register_terms), "http://terms.example/abouts/agreement", 0);
            break;
            
        case R.id.iv_user_photo:
            showDialog(DIALOG_UPLOAD_PHOTOS);
            break;          
            
        case R.id.tv_birthday:
            showDateDialog();
            break;  
            
        default:
            break;
        }
    }
    
    /**
     * Restores picker state from the birthday string by splitting at its two dashes. For example,
     * "1988-07-05" gives year 1988, month 6 (zero-based) and day 5. With no birthday yet, the
     * fields keep their values and onPrepareDialog picks the default date.
     */
    private void showDateDialog()
    {
        if (!birthday.equals("")) {
            int yearEndIndex = birthday.indexOf('-');
            int monthEndIndex = birthday.indexOf('-', yearEndIndex + 1);
            birthYear = Integer.parseInt(birthday.substring(0, yearEndIndex));
            Calendar calendar = Calendar.getInstance();
            // Setting time 0 puts the calendar at the epoch, so year holds the epoch's year in the
            // local zone. A parsed year below it or above the calendar maximum is replaced with
            // that year.
            calendar.setTimeInMillis(0);
            int year = calendar.get(Calendar.YEAR);
            if (birthYear < year || birthYear > calendar.getMaximum(Calendar.YEAR)) {
                birthYear = year;
            }
            // Subtracting one converts the stored 1-based month to the zero-based month
            // DatePickerDialog expects.
            birthMonth = Integer.parseInt(birthday.substring(yearEndIndex + 1, monthEndIndex)) - 1;
            birthDay = Integer.parseInt(birthday.substring(monthEndIndex + 1));
        }
        showDialog(DIALOG_SET_BIRTHDAY);
    }
    
    
    /**
     * The flag is set after every call, so the gender dialog appears only on the first selection,
     * even if that selection came from prefilling.
     */
    private void showPrompt()
    {
        if (!showedPrompt)
        {
            showDialog(DIALOG_CHANGE_GENDER);
        }
        showedPrompt = true;
    }
    /**
     * Deal with back button
     */
    private void dealWithBack() {
        // An untouched form closes at once. Any nickname, birthday text or photo data first asks
        // for confirmation through the base class's back prompt dialog.
        if (checkUserInputIsBlank()) {
            finish();
        } else {
            // ask whether to cancel the registration
            showDialog(DIALOG_BACK_PROMPT);
        }
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the framework never finishes the activity on
        // its own.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dealWithBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Make sure the information user entered is valid
     */
    private void doRegister()
    {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        if (checkInput())
        {
            setLoadingView();
            // Third-party accounts already exist, so only the profile update is sent. Its stage is
            // set to UPDATE_BIRTH_DAY so the response continues to the photo step.
            if (registeType == RegisteType.ThirdPartyAccount.ordinal())
            {
                updateUserInformation();
                requestType = RequestType.UPDATE_BIRTH_DAY;
            }
            else
            {
                // The handler is created once and reused; it receives the account post's result.
                if(myHandle == null)
                {
                    myHandle = new RegisterUerInfoHandler(this);
                }
                sendRegisterUserInfoRequest();
            }
        }
    }
    
    /**
     * check user input whether is blank
     */
    private boolean checkUserInputIsBlank()
    {
        // Returns false as soon as the nickname, the birthday text or the photo data is non-empty;
        // all three empty gives true.
        boolean isBlank = true;
        String input = nickNameControl.getText().toString().trim();
        if (!Utils.isBlank(input))
        {
            isBlank = false;
            return isBlank;
        }
        
        if (!Utils.isBlank(birthdayControl.getText().toString().trim()))
        {
            isBlank = false;
            return isBlank;
        }
        
        if (!"".equals(imageData))
        {
            isBlank = false;
            return isBlank;
        }
        
        return isBlank;
    }
    
    /**
     * Verify the information that the user has provided
     */
    private boolean checkInput()
    {
        // Checks run in a fixed order, and the first failure shows its toast and returns false:
        // photo, empty nickname, nickname over 10 characters, nickname characters, birthday,
        // gender. For example, a 12-character nickname with a photo present fails at the length
        // check.
        boolean result = false;
        if ("".equals(imageData) && "".equals(headicon)){
            Utils.showToast(EmailRegisterActivity.this,
                    getString(R.string.v465_toast_need_upload_head_icon), Toast.LENGTH_SHORT, -1);
            return result;
        }
        
        // Stores the trimmed nickname in the field that both the account request and the profile
        // update read.
        nickName = nickNameControl.getText().toString().trim();
        
        if (Utils.isBlank(nickName))
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_nickname_null_prompt), Toast.LENGTH_SHORT, -1);
            return result;
        }
        if (nickName.length() > 10)
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_nickname_length_error), Toast.LENGTH_SHORT, -1);
            return result;
        }
        if (!Utils.isValidateNickname(nickName))
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_nickname_constant), Toast.LENGTH_SHORT, -1);
            return result;
        }
        if ("".equals(birthday)) {
            Utils.showToast(EmailRegisterActivity.this,
                    getString(R.string.reset_profile_birthday_hint_text), Toast.LENGTH_SHORT, -1);
            return result;
        }
        if (-1 == gender)
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_sex_null), Toast.LENGTH_SHORT, -1);
            return result;
        }
        result = true;
        return result;
    }
    
    
    /**
     * Accepts a password that is not blank, is 4 to 20 characters long inclusive, passes the
     * letter/number/underline test and has no Chinese characters. For example, "abc" fails on
     * length and shows the length toast.
     */
    public boolean checkPasswordInput(String temp)
    {        
        boolean result = false;
        if (Utils.isBlank(temp))
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_passwrod_null_error), Toast.LENGTH_SHORT, -1);
            return result;
        }
        int length = temp.length();
        if (length < 4 || length > 20)
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_password_length_error), Toast.LENGTH_SHORT, -1);
            return result;
        }
        if (!Utils.isLetterNumberAndUnderline(temp)
                || Utils.isContainsChinese(temp))
        {
            Utils.showToast(EmailRegisterActivity.this, getString(R.string.register_password_constant), Toast.LENGTH_SHORT, -1);
            return result;
        }
        result = true;
        return result;
    }
    
    /**
     * Resets the stage to BASIC_INFO and builds fresh register data on every attempt.
     */
    private void sendRegisterUserInfoRequest()
    {
        requestType = RequestType.BASIC_INFO;
        registerInfo = new RegisterUserInfoData();
        String str = "";
        if (registeType == RegisteType.Phone.ordinal())
            str = getPhoneRegisteString();
        
        // An empty body hides the loading view and returns without sending anything, so the user
        // can try again.
        if (str == null || "".equals(str))
        {
            hideLoadingView();
            return;
        }
        
        // The response goes to myHandle, which doRegister creates before calling this method.
        IRequestHttpInterface request = new RequestHttp(myHandle);
        request.post("/accounts.cn.json", str);
        
        new HttpConnectionRunnable(this, request.getRequestInterface());
    }
    
    /**
     * Reads phone number and password from the intent extras and fills the register data,
     * including the gender chosen on the form.
     */
    private String getPhoneRegisteString()
    {
        String str = "";
        Bundle bundle = getIntent().getExtras();
        phoneNum = bundle.getString("key_phone_num");
        accountPw = bundle.getString("key_phone_account_pw");
        
        registerInfo.setUserName(phoneNum);
        registerInfo.setNickName(nickName);
        registerInfo.setPassword(accountPw);
        registerInfo.setGender(gender);
        // phone login type
        registerInfo.setLoginType(4);
        // Serialized before the user name is trimmed, so the request body carries the full number,
        // dial code prefix included.
        str = registerInfo.toPhoneRegisterJSonString();
        // Only the saved login info gets the trimmed name: everything after the first dash. For
        // example, "1-5550100" is sent in full but stored as "5550100"; a number without a dash is
        // stored unchanged.
        int dialCodeIndex = phoneNum.indexOf("-");
        if (dialCodeIndex != -1)
        {
            registerInfo.setUserName(phoneNum.substring(dialCodeIndex + 1));
        }
        return str;
    }
    
    /* (non-Javadoc)
     * @see com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity#transactionFinished(int, int, java.lang.String)
     */
    @Override
    public void transactionFinished(int status, int responseCode, String message) {
        // During the upload stage this status callback also ends registration, whatever status it
        // reports, besides the object callback doing the same.
        super.transactionFinished(status, responseCode, message);
        if (requestType == RequestType.UPLOAD_PHOTO)
        {           
            finishRegister();
        }
    }
    
    @Override
    public void transactionFinished(Object obj)
    {
        // Each successful response advances the chain one stage: account post, then profile
        // update, then optional photo upload.
        if (requestType == RequestType.BASIC_INFO)
        {
            String strPromptMsg = getString(R.string.register_successful);
            Utils.showToast(EmailRegisterActivity.this, strPromptMsg, Toast.LENGTH_LONG, -1);
            if (null != registerInfo)
            {
                ShareStoreProcess.getInstance().setUserLoginInfo(registerInfo);
            }
            updateUserInformation();
            requestType = RequestType.UPDATE_BIRTH_DAY;
                  
        }
        else if (requestType == RequestType.UPDATE_BIRTH_DAY)
        {
            // Mirrors the submitted values into the cached profile and stores a per-user flag
            // keyed by the user id.
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            User user = profile.getUser();
            user.setBirthday(birthday);
            user.setNickname(nickName);
            user.setGender(gender);
            ShareStoreProcess
                    .getInstance()
                    .setCommonKeyAndValue(
                            "birthday_changed"
                                    + user.getId(), "true");
            
            // An empty headicon means checkInput must have found local imageData, so there is a
            // photo to upload; otherwise the remote URL is kept and the chain ends here.
            if ("".equals(headicon))
            {
                uploadHeadIcon();
                requestType = RequestType.UPLOAD_PHOTO;
            }
            else
            {
                user.setUrl(headicon);
                finishRegister();
            }
        }
        else if (requestType == RequestType.UPLOAD_PHOTO)
        {
            finishRegister();
        }
        
    }
    
    /**
     * Setting NONE first means any further callbacks advance nothing. It then signs in, opens the
     * main screen, reports RESULT_OK to the caller and closes this screen.
     */
    private void finishRegister()
    {
        requestType = RequestType.NONE;
        hideLoadingView();
        DouDouYouApp.getInstance().handleSignIn(true);
        startActivity(new Intent(this, MainActivity.class));
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Sends {"user":{"birthday","nickname","gender"}} with the user id and session token, adding
     * "url" only when a remote icon exists. With no current profile it only hides the loading
     * view, and the chain stops waiting for a response that never comes.
     */
    private void updateUserInformation()
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        if (profile == null)
        {
            hideLoadingView();
        }
        else
        {
            try
            {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("birthday", birthday);
                jsonObj.put("nickname", nickName);
                jsonObj.put("gender", gender);
                if (!"".equals(headicon))
                    jsonObj.put("url", headicon);
                
                JSONObject userObj = new JSONObject();
                userObj.put("user", jsonObj);
                new UserDao(this).updateUserInfo(this, profile.getUser().getId(),
                        userObj, profile.getSessionToken());
            } catch (JSONException e)
            {
                // A JSON failure is only printed: no request is sent and the loading view stays
                // up.
                e.printStackTrace();
            }
            
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before each showing of a managed dialog, so the picker date is refreshed every
        // time.
        switch(id) {
            case DIALOG_SET_BIRTHDAY:
                // With no date picked, the picker opens at 1 January 1990, where month 0 is
                // January.
                if (birthYear == 0) {
                    ((DatePickerDialog)dialog).updateDate(1990, 0, 1);
                } else {
                    ((DatePickerDialog)dialog).updateDate(birthYear, birthMonth, birthDay);
                }
                break;
                
            case DIALOG_UPLOAD_PHOTOS:
                // Dropping the cached dialog makes the next showDialog rebuild it, so its item
                // list reflects whether a photo is held.
                removeDialog(id);
                break;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
            case DIALOG_BACK_PROMPT:
                dialog = new MyDialog.Builder(this)
                .setTitle(R.string.comment_cancel_prompt)
                .setMessage(R.string.register_cancel_message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EmailRegisterActivity.this.finish();
                            }
                     })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) { }
                     }).create();
                break;
                
            // Informational only: its single button just dismisses.
            case DIALOG_CHANGE_GENDER:
                dialog = new MyDialog.Builder(this)
                .setTitle(R.string.upgrade_detect)
                .setMessage(R.string.register_sex_cannot_changed)
                .setNegativeButton(R.string.reset_profile_uncomplete_button2,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) { }
                     }).create();
                break;
                
            case DIALOG_SET_BIRTHDAY:
                // Month 1 here is February in zero-based terms, but onPrepareDialog resets the
                // date before every showing.
                dialog = new DatePickerDialog(this, mDateSetListener, 1990, 1, 1);
                break;
                
            case DIALOG_UPLOAD_PHOTOS:
                // Uses the reselect list once a photo is held. The handler maps index 0 to camera,
                // 1 to album with crop and 2 to delete.
                int itemId = R.array.set_headIcon_items;
                if (!imageData.equals("")) {
                    itemId = R.array.reselect_image_items;
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.upload_photos)
                        .setItems(itemId,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Any old temp file is deleted so the camera writes a
                                        // fresh image at the shared path.
                                        if (which == 0) {
                                            String mFilePath = Environment
                                                    .getExternalStorageDirectory()
                                                    + "/Android/data/"
                                                    + "com.fenvovel.doudouyou.android.autonavi"
                                                    + "/cache/image/DDY-TEMP.jpg";
                                            File fExist = new File(mFilePath);
                                            if (fExist.exists()) {
                                                fExist.delete();
                                            }
                                            Uri u = Uri.fromFile(fExist);
                                            Intent intent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(
                                                    "orientation", 0);
                                            intent.putExtra(
                                                    MediaStore.EXTRA_OUTPUT, u);
                                            // request code for taking a photo with the camera
                                            startActivityForResult(
                                                    intent,
                                                    20003);
                                        } else if (which == 1) {
                                            // The album flow crops into tempFile; its result is
                                            // read back through onActivityResult.
                                            Utils.selectFromAlbumWithCrop(
                                                    EmailRegisterActivity.this,
                                                    tempFile,
                                                    CropImageActivity.CropType.crophead, false,
                                                    -1);
                                        } else if (which == 2) {
                                            deletePhoto();
                                        }
                                    }
                                }).create();
                break;
                
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * Clears imageData only when the temp file existed, but resets the image view to the
     * placeholder in every case.
     */
    private void deletePhoto()
    {
        if ((tempFile != null) && tempFile.exists())
        {
            imageData = "";
            tempFile.delete();
        }
        ivUserHeadIcon
                .setImageResource(R.drawable.v465_match_026);
    }
    
    /**
     * Refresh display
     */
    private void updateDateDisplay() {
        // Zero-pads month and day, so year 1992, month index 2 and day 7 produce "1992-03-07". The
        // control then shows the age computed by Utils.getAge instead of the date.
        StringBuffer buffer = new StringBuffer();
        if (birthYear == 0) {
            buffer.append(getString(R.string.reset_profile_birthday_hint_text));
        } else {
            int month = birthMonth + 1;
            
            if (month > 9) {
                buffer.append(birthYear).append("-").append(month);
            } else {
                buffer.append(birthYear).append("-0").append(month);
            }
            
            if (birthDay > 9) {
                buffer.append("-").append(birthDay);
            } else {
                buffer.append("-0").append(birthDay);
            }
        }
        
        birthday = buffer.toString();
        birthdayControl.setText(String.valueOf(Utils.getAge(birthday)));
    }
    
    /**
     * The callback method for DatePickerDialog
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Accepts dates from 1 February 1950 inclusive up to, but not including, today's
            // midnight; today itself and 1950-01-31 are both rejected. Setting time 0 first clears
            // milliseconds, so both bounds compare on whole days.
            Calendar selCalendar = Calendar.getInstance();
            selCalendar.setTimeInMillis(0);
            selCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            Calendar upsideCalendar = Calendar.getInstance();
            upsideCalendar.setTimeInMillis(System.currentTimeMillis());
            upsideCalendar.set(upsideCalendar.get(Calendar.YEAR), upsideCalendar.get(Calendar.MONTH),
                    upsideCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            Calendar downsideCalendar = Calendar.getInstance();
            downsideCalendar.setTimeInMillis(0);
            downsideCalendar.set(1950, Calendar.FEBRUARY, 1, 0, 0, 0);
            if (selCalendar.getTimeInMillis() < upsideCalendar.getTimeInMillis()
                    && selCalendar.getTimeInMillis() >= downsideCalendar.getTimeInMillis()) {
                birthYear = year;
                birthMonth = monthOfYear;
                birthDay = dayOfMonth;

                updateDateDisplay();
            } else {
                // The stored date is kept unchanged when the pick falls outside the range.
                Utils.showToast(EmailRegisterActivity.this,
                        getString(R.string.reset_profile_birthday_limitation), Toast.LENGTH_SHORT, -1);
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored, leaving any earlier photo in place.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            // photo taken with the camera
            case 20003:
            {
                // The camera image at the shared path is passed to the crop activity, whose result
                // comes back as 20008.
                Utils.saveBitmpaFromCamera(this);
                Bundle bdate = new Bundle();
                bdate.putInt("key_type", CropImageActivity.CropType.crophead.ordinal());
                bdate.putString("key_url",  Environment
                        .getExternalStorageDirectory()
                        + "/Android/data/"
                        + "com.fenvovel.doudouyou.android.autonavi"
                        + "/cache/image/DDY-TEMP.jpg");
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtras(bdate);
                startActivityForResult(
                        intent,
                        20008);
            }
            break;
            
            // cropped image is ready
            case 20008:
            // Both codes mean the cropped image sits in the temp file, so the same reader handles
            // them.
            case 20004:
            {
                generateHeadIconData();
                
            }
            break;
           
            default:
                break;
        }
        
    }
    
    /**
     * Reads the whole temp file in 1 KB chunks, Base64-encodes it into imageData and shows it. It
     * clears headicon so the local photo is uploaded instead of the remote URL. A missing file
     * changes nothing, and exceptions are only printed.
     */
    private void generateHeadIconData()
    {
        try
        {
            if (tempFile.exists())
            {
                FileInputStream fis = new FileInputStream(tempFile
                        .getAbsolutePath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                try
                {
                    // read returns -1 at end of stream; zero-length reads just write nothing and
                    // loop again.
                    while ((count = fis.read(buffer)) >= 0)
                    {
                        baos.write(buffer, 0, count);
                    }
                }
                finally
                {
                    // Closed in finally so the stream is released even when a read fails.
                    fis.close();
                }
                
                imageData = Base64.encode(baos.toByteArray());
                
                baos.close();
                
                ivUserHeadIcon.setImageDrawable(Drawable
                        .createFromPath(tempFile.getPath()));
                headicon = "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Uploads {"medium":{"mimeType":"jpg","data":imageData}} with the user id and session token;
     * the reply lands in transactionFinished during the UPLOAD_PHOTO stage.
     */
    private void uploadHeadIcon()
    {
        try
        {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("mimeType", "jpg");
            jsonRequest.put("data", imageData);
            JSONObject jMediumRequest = new JSONObject();
            jMediumRequest.put("medium", jsonRequest);
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            new LoveFateDao().postLoveFatePhoto(this, jMediumRequest,
                    profile.getUser().getId(), 1, profile.getSessionToken());
        }
        catch (JSONException e)
        {
            // A JSON failure sends nothing, so the chain waits in UPLOAD_PHOTO.
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the chosen gender and darkens the selected label while setting the other to a
        // fixed color. It then calls showPrompt for any change, including checks made while
        // prefilling.
        switch (checkedId) {
        case R.id.rb_gender_male:
            gender = 1;
            ((RadioButton)findViewById(R.id.rb_gender_male)).setTextColor(Color.BLACK);
            ((RadioButton)findViewById(R.id.rb_gender_female)).setTextColor(0xFFBFBFBF);
            break;
        case R.id.rb_gender_female:
            gender = 0;
            ((RadioButton)findViewById(R.id.rb_gender_female)).setTextColor(Color.BLACK);
            ((RadioButton)findViewById(R.id.rb_gender_male)).setTextColor(0xFFBFBFBF);
            break;

        default:
            break;
        }
        showPrompt();
    }
    
    /**
     * Fetches the WeChat profile off the main thread and applies it to the form on the main
     * thread.
     */
    class WeChatUserInfoTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            return (EmailRegisterActivity.this == null || bStopUpdate)? null : getUserInfo(params[0], params[1]);
        }
        
        @Override
        public void onPostExecute(String ret)
        {
            // Skips all view updates once the activity is finishing.
            if (EmailRegisterActivity.this == null || isFinishing())
                return;
            
            hideLoadingView();
            if (ret != null) {
                try {
                    if (!"".equals(ret))
                    {
                        JSONObject userObj = new JSONObject(ret);
                        
                        if (userObj != null) {
                            String nickname = userObj.optString("nickname");
                            // WeChat sex 1 maps to 1 (male) and 2 to 0 (female); other values
                            // leave gender unchanged, and the matching radio is checked only for 0
                            // or 1.
                            if (!userObj.isNull("sex"))
                            {
                                int sex = userObj.optInt("sex");
                                if (sex == 1)
                                    gender = 1;
                                else if (sex == 2)
                                    gender = 0;
                                if (gender == 0)
                                    rgGenderModule.check(R.id.rb_gender_female);
                                else if (gender == 1)
                                    rgGenderModule.check(R.id.rb_gender_male);
                            }

                            if (!"".equals(nickname))
                                nickNameControl.setText(nickname);
                            
                            // headicon keeps the unmodified URL, which lets checkInput pass
                            // without a local photo and skips the upload stage; only the display
                            // request uses the altered size.
                            String headimgurl = userObj.optString("headimgurl"); 
                            if (!"".equals(headimgurl))
                            {
                                headicon = headimgurl;
                                
                                //get 64x64 photo for register activity, get 0 for mine
                                if (headimgurl.endsWith("0"))
                                    headimgurl = headimgurl.substring(0, headimgurl.length() - 1) + "64";
                                
                                ImageLoader.getInstance().loadBitmap(headimgurl, new ImageLoader.ImageCallback() {                                  
                                    @Override
                                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                        // The bitmap is applied only when present and not
                                        // recycled, so a failed load leaves the placeholder.
                                        if (bitmap != null && !bitmap.isRecycled()) 
                                            ivUserHeadIcon.setImageBitmap(bitmap);
                                    }
                                }, false, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Issues a GET with 5-second connect and read timeouts and joins the body lines without
         * line breaks. Any exception yields null, which onPostExecute ignores.
         */
        private String getUserInfo(String accessToken, String openId)
        {
            String result = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                String url = MessageFormat.format(Utils.weChatApi() + "/sns/userinfo?access_token={0}&openid={1}", 
                            accessToken, openId);
                HttpGet httpGet = new HttpGet(url);
                
                HttpResponse resp = httpClient.execute(httpGet);
                HttpEntity entity = resp.getEntity();
                BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
                StringBuffer sb = new StringBuffer();
                try {
                    String tmp = br.readLine();
                    while (tmp != null) {
                        sb.append(tmp);
                        tmp = br.readLine();
                    }
                } finally {
                    br.close();
                }
                result = sb.toString();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Shutting down the connection manager in finally releases connections on success
                // and on failure.
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }
        
    }
}
