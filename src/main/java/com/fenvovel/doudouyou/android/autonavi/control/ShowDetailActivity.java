/*
 * Displays one posted medium (a picture, a text-only post, or a video with a play button) together
 * with its like avatars and a paged, replyable comment list, and lets the signed-in user like,
 * comment, report, delete, follow and share it. Startup fetches the medium on a MediumTask; its
 * result then starts a CommentsTask for comment pages of 15, and the comment list fills through
 * updateComments and addComment. User actions fire requests through the DAO classes, and their
 * results come back through transactionFinished, which branches on the requestType field set just
 * before each request. The fields medium, commentListData, pageNum, commentsNum, clickedIndex,
 * replyIndex and sendCommentId are shared by the list adapter, the click handlers and the result
 * callbacks, so each of these must update them in step.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.Comments;
import com.fenvovel.doudouyou.android.autonavi.utility.Creator;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Medium;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IQQCallback so that the QQ authorization and share flows can report back through
 * updateQQAccessToken and qqShareComplete.
 */
public class ShowDetailActivity extends AbstractCommonActivity implements IQQCallback { 
	/**
	 * What codes for the Handler built in initHandler; the dialog ids below go to showDialog and
	 * are matched in onCreateDialog.
	 */
	private final int MESSAGE_LOADING_URL_FINISH = 1000;
	private final int DELETE_CONFIRM_COMMENT_DIALOG = 10004;
	private final int SIGNIN_DIALOG = 10005;
	private final int FIRST_FAVOR_DIALOG = 10007;
	/**
	 * Request code for the sign-up screen; onActivityResult finishes this activity with RESULT_OK
	 * when it comes back.
	 */
	private final int REQUEST_SIGN_IN = 2;
	private final int SHOW_LOADING_VIEW_MESSAGE = 100;
	private final int SEND_REQUEST_MESSAGE = 103;
	/**
	 * Request codes for ShareShowActivity and InviteContactFrdActivity; onActivityResult uses them
	 * to show a score popup or to log a contact share.
	 */
	private final int SHARE_MEDIUM = 100020;
	private final int SHARE_TO_CONTACT = 100021;
	/**
	 * Stays true until the first comment page has been handled; onResume skips its reload while it
	 * is true, because medium is still null before MediumTask finishes.
	 */
	private boolean mIsFirst = true;
	private boolean isQQLogin = false;
	private boolean isSinaLogin = false;
	private boolean isShareToWxFrd = false;
	/**
	 * Display mode from the "show_type" extra: 0 and 2 show the picture, 2 also shows a play
	 * button and plays a video on tap, and 1 hides the picture and shows only the text.
	 */
	private int showType = 0;
	/**
	 * Next comment page to request, starting at 1; updateComments raises it after every non-empty
	 * page, and a refresh or a reload resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * Total comment count: taken from the server with page 1, then raised or lowered locally when
	 * a comment is posted or deleted; it decides whether the load-more footer stays.
	 */
	private int commentsNum = 0;
	/**
	 * Adapter position of the comment row whose tool bar is expanded, or -1; replyIndex is the row
	 * being replied to, or -1 when the comment goes to the medium.
	 */
	private int clickedIndex = -1;
	private int replyIndex = -1;
	private int screenWidth;
	/**
	 * Share-dialog grid metrics, worked out once in onCreate from the screen width and the width
	 * of one share icon.
	 */
	private int weiboItemWidth = 0;
	private int weiboDlgColumnCount = 0;
	private int weiboDlgSep = 0;
	/**
	 * Tells transactionFinished which request a result belongs to: 0 like, 1 contact sync, 2 and 3
	 * Sina and Tencent binding, 5 new comment, 6 share log, 7 delete medium, 8 delete comment. It
	 * goes back to -1 after each result.
	 */
	private int requestType = -1;
	/**
	 * 0 while the soft keyboard is the input method, 1 while the expression panel is shown;
	 * switchExpSoft applies it.
	 */
	private int inputType = 0;
	/**
	 * Target id for the next comment: the medium id normally, or the id of the comment being
	 * replied to, set by initReplyLabel.
	 */
	private long sendCommentId = -1;
	/**
	 * Id of the comment waiting for delete confirmation; the dialog's positive button reads it and
	 * transactionFinished compares rows against it.
	 */
	private String commentId = "";
	private String shareMediumTemplete = "";
	private Medium medium = null;
	private Profile profile = null;
	/**
	 * Scaled header bitmap owned by this activity; onStop recycles it after detaching it from the
	 * ImageView.
	 */
	private Bitmap mBmpBackGroud = null;
	/**
	 * Phone contacts, read once on a worker thread by synchronousContact and kept for later
	 * shares.
	 */
	private JSONArray contactArray = null;
	private SystemSettings systemSettings = null;

	//view
	private ImageView splitLine = null;
	private ImageView authorHeadIconControl = null;
	private ImageView imageViewControl = null;
	private ImageView ivPlayVideoButton = null;
	private TextView nicknameControl = null;
	private TextView levelControl = null;
	private TextView createTimeControl = null;
	private TextView locationView = null;
	private TextView commentNumControl = null;
	private TextView discriptionControl = null;
	private MyEditText commentView = null;
	private Button likeView = null;
	private Button  inputTypeBtn = null;
	private View upView = null;
	private View forwardView = null;
	private View mFooterView = null;
	private LinearLayout weiboLayout = null;
	private Dialog shareDlg = null;
	private Handler handler = null;
	private MyListView listView = null;
	private ExpListManager  mExpManager  = null;
	private LinearLayout showDetailAssist = null;
	private LayoutInflater mLaoutInflater = null;
	private CommentsAdapter commentsAdapter = null;
	/**
	 * One map per comment row, built by addComment. Keys include the avatar (an Integer resource
	 * id or a URL string), HTML name text, reply body, raw body, nickname, time text, comment id
	 * and creator id.
	 */
	private ArrayList<HashMap<String, Object>> commentListData = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 1, which hides the picture.
		showType = getIntent().getIntExtra("show_type", 1);
		long mediumId = getIntent().getLongExtra("medium_id", -1);
		// Without a medium id there is nothing to load, so the activity closes at once.
		if (mediumId != -1){
			// The task starts before the views are built. Its onPostExecute runs on the UI thread
			// only after onCreate returns, so initView has already set up every view it touches.
			new MediumTask(this).execute(mediumId);
			screenWidth = DouDouYouApp.getInstance().getScreenWidth();;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.v433_post_023);
			weiboItemWidth = bitmap.getWidth();
			// Columns that fit in the width minus 10 px padding on each side, with 10 px between
			// icons. For example, with a 720 px screen and 100 px icons: 700 / 110 = 6 columns,
			// and the gap is 700 / 6 - 100 = 16 px.
			weiboDlgColumnCount =  (screenWidth - 10 * 2) / (weiboItemWidth + 10);
			weiboDlgSep =  (screenWidth - 10 * 2) / weiboDlgColumnCount - weiboItemWidth;
			// The bitmap was decoded only to measure its width.
			bitmap.recycle();
			systemSettings = DouDouYouApp.getInstance().getSystemSettings();
			mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			profile = DouDouYouApp.getInstance().getCurrentProfile();
			initView();
		}else{
			finish();
		}
	}

	private void initView(){
		int titleId =  getTitleId();
		initCustomerTitleView(R.layout.show_detail, titleId, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.bg_title_more);
		// The header must be inflated before initListView, which adds it to the list;
		// initContentView later fills its views.
		showDetailAssist = (LinearLayout)mLaoutInflater.inflate(R.layout.show_detail_assist, null);
		initListView();
		forwardView = findViewById(R.id.forward_btn);
		forwardView.setOnClickListener(this);
		inputTypeBtn = (Button) findViewById(R.id.emj_btn);
		inputTypeBtn.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		// commentView has to exist before ExpListManager is built, because the manager is handed
		// the edit box it inserts expressions into.
		initCommentView();
		initHandler();
		mExpManager = new ExpListManager(this, mImageCallback, commentView);
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_addview);
		layout.addView(mExpManager.getExpView(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	private void initHandler(){
		// Created on the UI thread, so messages sent from synchronousContact's worker thread are
		// handled on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == MESSAGE_LOADING_URL_FINISH){
					 synchronousContact();
				}else if(msg.what == SHOW_LOADING_VIEW_MESSAGE){
					setLoadingView();
				}else if(msg.what == SEND_REQUEST_MESSAGE){
					if(contactArray == null || contactArray.length() <= 0){
						Utils.showToast(ShowDetailActivity.this, getString(R.string.contact_null_prompt), Toast.LENGTH_SHORT, -1);
						hideLoadingView();
					}else{
						// Marks the request so that transactionFinished passes the matched friends
						// on to InviteContactFrdActivity.
						requestType = 1;
						new UserDao(ShowDetailActivity.this).synchronousContact(ShowDetailActivity.this,  contactArray, "&fields=id", DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
					}
				}
			}
		};
	}
	
	private void initCommentView(){
		commentView = (MyEditText) findViewById(R.id.comment_edit);
		commentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the edit box while the expression panel is up switches back to the
				// keyboard; returning false still lets the EditText take focus and move the
				// cursor.
				if(v.getId() == R.id.comment_edit){
					if(inputType != 0){
						inputType = 0;
						switchExpSoft();
					}
				}else{
					inputType = 1;
					if(v.getId() == R.id.keyboard_btn){
						if(inputType != 0){
							DouDouYouApp.getInstance().hideSoftKeyBoard(ShowDetailActivity.this);
						}
					}else{
						mExpManager.setVisibility(false);
						DouDouYouApp.getInstance().hideSoftKeyBoard(ShowDetailActivity.this);
					}
				}
				return false;
			}
		});
		commentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME send action posts the comment; returning true consumes every editor
				// action, send or not.
				if(actionId == EditorInfo.IME_ACTION_SEND){
					sendComment();
				}
				return true;
			}
		});

		commentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					sendComment();
				}
				return commentView.getOnKeyListener().onKey(v, keyCode, event);
			}
		});
	}

	/**
	 * Expression picker callback: the key is inserted at the cursor, the text is re-rendered with
	 * Utils.toExpress, and the cursor moves past the key. For example, with the cursor at 3 and a
	 * 4-character key, the selection ends at 7.
	 */
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback(){
		 public void setImage(Drawable imageDrawable, String imageKey) {
			 int cursor = commentView.getSelectionStart();
			 commentView.getText().insert(cursor, imageKey);
			 commentView.setText(Utils.toExpress(cursor, commentView.getText(), imageKey));
             //设置光标位置
			 commentView.setSelection(cursor + imageKey.length());
        }
	};
	
	private void initListView(){
		listView = (MyListView) findViewById(R.id.list_view);
		// The from/to arrays bind the basic row fields; CommentsAdapter.getView then rebinds and
		// adds the per-row buttons.
		commentsAdapter = new CommentsAdapter(
				this,
				commentListData,
				R.layout.item_activity_comment,
				new String[] { "Image_CreatorHeadIcon", "Text_CreatorName",
						"Text_Comment", "Text_CreateTime" }, new int[] {
						R.id.image_head, R.id.textview_name, R.id.comment,
						R.id.comment_time },listView);
		// The medium header is added as a non-selectable header, so adapter positions in
		// CommentsAdapter count comment rows only.
		listView.addHeaderView(showDetailAssist, null, false);
		listView.setAdapter(commentsAdapter);
		listView.setDividerHeight(1);
		// Pull-to-refresh reloads the medium and comments from page 1; the data loader asks for
		// the next page when the list reaches its end.
		listView.setonRefreshListener(refreshListener);
		listView.setDataLoader(new DataLoader());
	}
	
	private int getTitleId(){
		// Any showType other than 0, 1 or 2 keeps the picture title.
		int titleId = R.string.show_image_detail_title;
		if (showType == 1) {
			titleId = R.string.show_emotion_detail_title;
		} else if (showType == 0) {
			titleId = R.string.show_image_detail_title;
		} else if (showType == 2) {
			titleId = R.string.show_video_detail_title;
		}
		return titleId;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		// On a later resume, onStop has cleared the header picture, the author avatar and the
		// adapter's data, so they are loaded again here.
		if (!mIsFirst) {
			if (showType == 0 || showType == 2) {
				loadImage();
			}
			Creator creator = medium.getCreator();
			authorHeadIconControl.setImageResource(creator.getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
			String headIcon = creator.getUrl();
			if (!"".equals(headIcon)) {
				Utils.loadImage(authorHeadIconControl, headIcon, 100, false, false);
			}
			if (commentListData.size() > 0) {
				// The adapter is told to reload its rows, because onStop called clearListMap on
				// it.
				commentsAdapter.setIsNeedLoad(true);
				commentsAdapter.setCurrentAllItem(-1);
			}
			// An app-wide WeChat success flag is consumed once and logged as a share: type 1 when
			// the last WeChat share went to the timeline, 0 otherwise.
			if (DouDouYouApp.getInstance().getWxShareSuccess()) {
				DouDouYouApp.getInstance().setWxShareSuccess(false);
				countShareLog(isShareToWxFrd?1:0);
				isShareToWxFrd = false;
			}
		}
	}
	
	@Override
	protected void onStop() {
		if(imageViewControl != null){
			// Each bitmap is detached from its view before it is recycled, so the view never draws
			// a recycled bitmap; onResume loads them again.
			imageViewControl.setImageBitmap(null);
            if (mBmpBackGroud != null && mBmpBackGroud.isRecycled() == false) {
            	mBmpBackGroud.recycle(); 
            }
		}
		if(authorHeadIconControl != null){
			authorHeadIconControl.setImageBitmap(null);
		}
		if(commentsAdapter != null){
			commentsAdapter.clearListMap();
		}
		super.onStop();
		System.gc();
	}
	
	private void loadImage(){
		String url = medium.getUrl();
		if(url == null){
			imageViewControl.setVisibility(View.GONE);
		}else{
			// Every "origin" in the URL is replaced with "400" before loading; avatars use 100 and
			// comment heads 64 in the same way.
			ImageLoader.getInstance().loadBitmap(
					url.replace("origin", String.valueOf(400)), new ImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imagePath) {
							if (bitmap != null && !bitmap.isRecycled()) {
								imageViewControl.setScaleType(ImageView.ScaleType.CENTER_CROP);
								mBmpBackGroud = Utils.getScaleBitmap(bitmap);
								imageViewControl.setImageBitmap(mBmpBackGroud);
								// The header area takes the scaled bitmap's height, replacing the
								// square size that initContentView set.
								upView.getLayoutParams().height = mBmpBackGroud.getHeight();
							}
						}
					}, false, false);	
		}
	}
	
	private void initContentView(){
		// The author sees a delete button and anyone else a report button; the btn_right branch in
		// onClick uses the same id comparison.
		if(profile != null && medium.getCreator().getId() == profile.getUser().getId()){
			showRightTitleImageBtn(R.drawable.title_delete);
		}else{
			showRightTitleImageBtn(R.drawable.btn_nav_abuse);
		}
		// Forwarding is offered only when the current user follows at least one user.
		if(profile != null && profile.getUser().getFollowingSize() > 0){
			forwardView.setVisibility(View.VISIBLE);
		}else{
			forwardView.setVisibility(View.GONE);
		}
		
		// These null checks let a pull-to-refresh call initContentView again without finding views
		// or attaching listeners twice.
		if(authorHeadIconControl == null){
			authorHeadIconControl = (ImageView) showDetailAssist.findViewById(R.id.user_icon);
        	authorHeadIconControl.setOnClickListener(this);
		}
		Creator creator = medium.getCreator();
		String headIcon = creator.getUrl();
		if ("".equals(headIcon)) {
			authorHeadIconControl.setImageResource(creator.getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
		} else {
			Utils.loadImage(authorHeadIconControl, headIcon, 100, false, false);
		}
		showDetailAssist.findViewById(R.id.image_love_flag).setVisibility(
				creator.getIsLoveFateAuthenticate() == 1 ? View.VISIBLE : View.GONE);
		if(nicknameControl == null){
			nicknameControl = (TextView) showDetailAssist.findViewById(R.id.user_name);
		}
		nicknameControl.setText(creator.getNickame());
		
		if(creator.getVip() == 1){
			showDetailAssist.findViewById(R.id.vip_flag).setVisibility(View.VISIBLE);
			// A fixed ARGB colour marks VIP names; other names use the page text colour.
			nicknameControl.setTextColor(0xFFAB4658);
		}else{
			showDetailAssist.findViewById(R.id.vip_flag).setVisibility(View.GONE);
			nicknameControl.setTextColor(getResources().getColor(R.color.find_page_text_color));
		}
		levelControl = (TextView) showDetailAssist.findViewById(R.id.text_level);
		levelControl.setText(Utils.getUserDescription(creator.getScore(), creator.getBirthday(), creator.getConstellation()));
		levelControl.setCompoundDrawablesWithIntrinsicBounds(creator.getGender() == 1?R.drawable.s450_ico006:R.drawable.s450_ico005, 0, 0, 0);
		showDetailAssist.findViewById(R.id.share_btn).setOnClickListener(this);
		if(imageViewControl == null){
			imageViewControl = (ImageView) showDetailAssist.findViewById(R.id.image);
			imageViewControl.setOnClickListener(this);
			upView = showDetailAssist.findViewById(R.id.layout_up);
            // The header is a square whose side is the smaller screen dimension minus 20 px, e.g.
            // 700 px on a 720 x 1280 portrait screen.
            int height =  DouDouYouApp.getInstance().getScreenHeight();;
            if(screenWidth > height){
	            upView.getLayoutParams().width = height - 20;
	            upView.getLayoutParams().height = height - 20;
            }else{
	            upView.getLayoutParams().width = screenWidth - 20;
	            upView.getLayoutParams().height = screenWidth - 20;
            }
		}
		ivPlayVideoButton = (ImageView) showDetailAssist.findViewById(R.id.iv_play_button);
		if(discriptionControl == null){
			discriptionControl = (TextView) showDetailAssist.findViewById(R.id.show_discription);
			discriptionControl.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					String content = ((TextView)v).getText().toString();
					if(content != null && !"".equals(content)){
						showCopyConfirmDlg(R.string.copy_title, R.array.copy_detail, content);
					}
					return true;
				}
			});
		}
		// Per-mode layout: 0 and 2 load the picture and hide the fake background, 2 adds the play
		// button, and 1 shrinks the header to 80 px of text.
		if (showType == 0) {
			imageViewControl.setVisibility(View.VISIBLE);
			loadImage();
			discriptionControl.setBackgroundResource(0);
			discriptionControl.setVisibility(View.VISIBLE);
			findViewById(R.id.fakebg).setVisibility(View.GONE);
		} else if (showType == 1) {
			imageViewControl.setVisibility(View.GONE);
			upView.getLayoutParams().height = 80;
			discriptionControl.setVisibility(View.VISIBLE);
		} else if (showType == 2) {
			imageViewControl.setVisibility(View.VISIBLE);
			ivPlayVideoButton.setVisibility(View.VISIBLE);
			loadImage();
			discriptionControl.setBackgroundResource(0);
			discriptionControl.setVisibility(View.VISIBLE);
			findViewById(R.id.fakebg).setVisibility(View.GONE);
		}
		// The description check runs after the mode branch and can hide the text the branch just
		// showed.
		String description = medium.getDescription();
		if (description != null && description.length() > 0) {
			discriptionControl.setText(Utils.StringToCharSequence(medium.getDescription()));
			discriptionControl.setVisibility(View.VISIBLE);
			showDetailAssist.findViewById(R.id.show_dis_line).setVisibility(View.VISIBLE);
		} else {
			discriptionControl.setVisibility(View.GONE);
			showDetailAssist.findViewById(R.id.show_dis_line).setVisibility(View.GONE);
		}
		if(createTimeControl == null){
			createTimeControl = (TextView) showDetailAssist.findViewById(R.id.create_time);
		}
		StringBuilder strBuf = new StringBuilder();
        String string = getString(R.string.show_detail_publish_date);
        Object[] os = new Object[1];
        long createTime = medium.getCreateTime();
        // The creation time is shifted by the offset in the system settings, or by 0 when there
        // are no settings, and the platform name is added after it.
        os[0] = Utils.TimeToShow(createTime + (systemSettings==null ? 0 : systemSettings.getDatetime()));
        strBuf.append(MessageFormat.format(string, os));
        strBuf.append(" ").append(Utils.getPlatformType(medium.getFromClient()));
        createTimeControl.setText(strBuf.toString());
        // The builder is emptied so it can be reused for the location text.
        strBuf.delete(0, strBuf.length());
		Location location = medium.getLocation();
		// Location text is city plus street, followed by a formatted distance only when the
		// distance is positive; an empty result hides the row.
		if(location != null && !"".equals(location.getCity())){
			strBuf.append(location.getCity()).append(location.getStreet());
			if(medium.getDistance() > 0.0){
				strBuf.append(" ").append(MessageFormat.format(getString(R.string.show_distance), Utils.getDistance(medium.getDistance())));
			}
		}
		View locationLayout = findViewById(R.id.location_layout);
		locationLayout.setOnClickListener(this);
		if(locationView == null){
			locationView = (TextView) showDetailAssist.findViewById(R.id.location);
		}
		if(strBuf.length() > 0){
			locationView.setText(strBuf.toString());
			locationLayout.setVisibility(View.VISIBLE);
		}else{
			locationLayout.setVisibility(View.GONE);
		}
		if(commentNumControl == null){
			commentNumControl = (TextView)showDetailAssist.findViewById(R.id.visitor_count);
			splitLine = (ImageView)showDetailAssist.findViewById(R.id.split_line);
		}
		int commentSize = medium.getCommentsSize();
		 // The format gets the comment count and the view count; updateComments and
		 // transactionFinished rewrite it with the same format.
		 commentNumControl.setText(MessageFormat.format(getString(R.string.show_view_size), String.valueOf(commentSize), String.valueOf(medium.getViewSize())));
		splitLine.setVisibility(commentSize > 0? View.VISIBLE:View.GONE);
		if(likeView == null){
			likeView = (Button) showDetailAssist.findViewById(R.id.like_view);
			likeView.setVisibility(View.VISIBLE);
			likeView.setOnClickListener(this);
		}
		// Once the current user has favoured the medium, the like button turns into a disabled
		// counter.
		if(medium.getIsFavorer() == 0){
			likeView.setBackgroundResource(R.drawable.btn_show_like_medium);
			likeView.setText(String.valueOf(medium.getFavorerSize()));
			likeView.setEnabled(true);
		}else{
			likeView.setBackgroundResource(R.drawable.v433_media_003);
			likeView.setText(String.valueOf(medium.getFavorerSize()));
			likeView.setEnabled(false);
		}
		initFavorerView();
		// The load-more footer is inflated once; updateComments adds it or removes it as pages
		// arrive.
		if(mFooterView == null){
			mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null); 
			mFooterView.setTag("load_more_tag");
		 }
		// Share text names the author and a media word picked by showType; shareShow and the QQ
		// share send it.
		if(showType == 0){
			shareMediumTemplete = MessageFormat.format(getString(R.string.show_show_template), medium.getCreator().getNickame(), getString(R.string.wx_share_image));
		}else if(showType == 2){
			shareMediumTemplete = MessageFormat.format(getString(R.string.show_show_template), medium.getCreator().getNickame(), getString(R.string.luck_room_type_video));
		}else{
			shareMediumTemplete = MessageFormat.format(getString(R.string.show_show_template), medium.getCreator().getNickame(), getString(R.string.show_emotion_title));
		}
		// Resetting to the medium id means the next comment goes to the medium, not to a reply.
		sendCommentId = medium.getId();
	}
	
	/**
	 * Fills six avatar slots from the favourer list that came with the medium. Each slot's tag
	 * holds a user id, null for an empty slot, or Long.MAX_VALUE for the "more" slot, and onClick
	 * uses that tag.
	 */
	private void initFavorerView(){
		int favorerListSize = 0;
		long count = medium.getFavorerSize();
		List<User> favorerList = null;
		Users favorers = medium.getFavorer();
		if(favorers != null){
			favorerList = favorers.getUsers();
			favorerListSize = favorerList.size();
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.v433_media_003);
		int likeBtnWidth = bitmap.getWidth();
		// Six equal square slots share the width left after the like button and 50 px. For
		// example: (720 - 50 - 100) / 6 = 95 px each.
		int itemWidth = (screenWidth - 50 - likeBtnWidth) / 6;
		ImageView headView = (ImageView)findViewById(R.id.img_head0);
		ImageView iconView = (ImageView)findViewById(R.id.img_icon0);
		View userLayout = findViewById(R.id.layout_headicon0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)userLayout.getLayoutParams();
		lp.width = itemWidth;
		lp.height = itemWidth;
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		// A slot shows a user only when the list has that many entries; otherwise it gets the
		// empty image and a null tag, and onClick ignores null tags.
		if(favorerListSize > 0){
			headView.setBackgroundResource(favorerList.get(0).getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			String headIcon = favorerList.get(0).getUrl();
			if(!"".equals(headIcon)){
				ImageLoader.getInstance().displayImage(headIcon.replace("origin", String.valueOf(100)), headView, true, false, false, false);
			}
			userLayout.setTag(favorerList.get(0).getId());
			iconView.setVisibility(View.VISIBLE);
		}else{
			headView.setBackgroundResource(R.drawable.v433_media_001);
			userLayout.setTag(null);
			iconView.setVisibility(View.INVISIBLE);
		}
		

		headView = (ImageView)findViewById(R.id.img_head1);
		iconView = (ImageView)findViewById(R.id.img_icon1);
		userLayout = findViewById(R.id.layout_headicon1);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)userLayout.getLayoutParams();
		lp1.width = itemWidth;
		lp1.height = itemWidth;
		lp1.leftMargin = 5;
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		if(favorerListSize > 1){
			headView.setBackgroundResource(favorerList.get(1).getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			String headIcon = favorerList.get(1).getUrl();
			if(!"".equals(headIcon)){
				ImageLoader.getInstance().displayImage(headIcon.replace("origin", String.valueOf(100)), headView, true, false, false, false);
			}
			userLayout.setTag(favorerList.get(1).getId());
			iconView.setVisibility(View.VISIBLE);
		}else{
			headView.setBackgroundResource(R.drawable.v433_media_001);
			userLayout.setTag(null);
			iconView.setVisibility(View.INVISIBLE);
		}
		

		headView = (ImageView)findViewById(R.id.img_head2);
		iconView = (ImageView)findViewById(R.id.img_icon2);
		userLayout = findViewById(R.id.layout_headicon2);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)userLayout.getLayoutParams();
		lp2.width = itemWidth;
		lp2.height = itemWidth;
		lp2.leftMargin = 5;
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		if(favorerListSize > 2){
			headView.setBackgroundResource(favorerList.get(2).getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			String headIcon = favorerList.get(2).getUrl();
			if(!"".equals(headIcon)){
				ImageLoader.getInstance().displayImage(headIcon.replace("origin", String.valueOf(100)), headView, true, false, false, false);
			}
			userLayout.setTag(favorerList.get(2).getId());
			iconView.setVisibility(View.VISIBLE);
		}else{
			headView.setBackgroundResource(R.drawable.v433_media_001);
			userLayout.setTag(null);
			iconView.setVisibility(View.INVISIBLE);
		}
		

		headView = (ImageView)findViewById(R.id.img_head3);
		iconView = (ImageView)findViewById(R.id.img_icon3);
		userLayout = findViewById(R.id.layout_headicon3);
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)userLayout.getLayoutParams();
		lp3.width = itemWidth;
		lp3.height = itemWidth;
		lp3.leftMargin = 5;
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		if(favorerListSize > 3){
			headView.setBackgroundResource(favorerList.get(3).getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			String headIcon = favorerList.get(3).getUrl();
			if(!"".equals(headIcon)){
				ImageLoader.getInstance().displayImage(headIcon.replace("origin", String.valueOf(100)), headView, true, false, false, false);
			}
			userLayout.setTag(favorerList.get(3).getId());
			iconView.setVisibility(View.VISIBLE);
		}else{
			headView.setBackgroundResource(R.drawable.v433_media_001);
			userLayout.setTag(null);
			iconView.setVisibility(View.INVISIBLE);
		}
		
		
		headView = (ImageView)findViewById(R.id.img_head4);
		iconView = (ImageView)findViewById(R.id.img_icon4);
		userLayout = findViewById(R.id.layout_headicon4);
		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams)userLayout.getLayoutParams();
		lp4.width = itemWidth;
		lp4.height = itemWidth;
		lp4.leftMargin = 5;
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		if(favorerListSize > 4){
			headView.setBackgroundResource(favorerList.get(4).getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			String headIcon = favorerList.get(4).getUrl();
			if(!"".equals(headIcon)){
				ImageLoader.getInstance().displayImage(headIcon.replace("origin", String.valueOf(100)), headView, true, false, false, false);
			}
			userLayout.setTag(favorerList.get(4).getId());
			iconView.setVisibility(View.VISIBLE);
		}else{
			headView.setBackgroundResource(R.drawable.v433_media_001);
			userLayout.setTag(null);
			iconView.setVisibility(View.INVISIBLE);
		}
		

		headView = (ImageView)findViewById(R.id.img_head5);
		iconView = (ImageView)findViewById(R.id.img_icon5);
		userLayout = findViewById(R.id.layout_headicon5);
		LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams)userLayout.getLayoutParams();
		lp5.width = itemWidth;
		lp5.height = itemWidth;
		lp5.leftMargin = 5;
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		// The sixth slot shows the sixth user only when the total is exactly 6. Above 6 it becomes
		// a "more" slot: with 9 favourers, slots 0 to 4 show users and slot 5 opens the full list.
		if(favorerListSize > 5 && count == 6){
			headView.setBackgroundResource(favorerList.get(5).getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			String headIcon = favorerList.get(5).getUrl();
			if(!"".equals(headIcon)){
				ImageLoader.getInstance().displayImage(headIcon.replace("origin", String.valueOf(100)), headView, true, false, false, false);
			}
			userLayout.setTag(favorerList.get(5).getId());
			iconView.setVisibility(View.VISIBLE);
		}else if(count > 6){
			headView.setBackgroundResource(R.drawable.v433_media_005);
			userLayout.setTag(Long.MAX_VALUE);
			iconView.setVisibility(View.INVISIBLE);
		}else{
			headView.setBackgroundResource(R.drawable.v433_media_001);
			userLayout.setTag(null);
			iconView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows the author's avatar as a follow prompt after a like; a tap on it calls followUser.
	 */
	private void showLikeView(){
		View likeViewLayout = findViewById(R.id.layout_like_user);
		likeViewLayout.setOnClickListener(this);
		likeViewLayout.setVisibility(View.VISIBLE);
		ImageView iconView = (ImageView)findViewById(R.id.like_user_head);
		Creator creator = medium.getCreator();
		String headIcon = creator.getUrl();
		if("".equals(headIcon)){
			iconView.setImageResource(creator.getGender() == 1 ?R.drawable.avatar_m:R.drawable.avatar_f);
		}else{
			Utils.loadImage(iconView, headIcon, 64, true, false);
		}
	}
	
	/**
	 * Requests page pageNum of 15 comments. The values go as strings and CommentsTask parses them
	 * back.
	 */
	public void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView)
			setLoadingView();

		String[] session = {String.valueOf(medium.getId()),
				String.valueOf(pageNum), String.valueOf(15) };
		new CommentsTask(this).execute(session);
	}
	
	private void updateComments(Comments comments) {
		try{
			// Page 1 means a fresh load or a refresh, so earlier rows are dropped.
			if (pageNum == 1) {
				commentListData.clear();
			}
			if (mIsFirst) {
				mIsFirst = false;
			}
			if (comments != null && comments.getComment() != null && comments.getComment().size() != 0) {
				findViewById(R.id.no_comment).setVisibility(View.GONE);
				List<Comment> listData = comments.getComment();
				if (pageNum == 1) {
					// The server's total is a string; a bad value throws, and the outer catch
					// still lets the cleanup at the end run.
					commentsNum = Integer.parseInt(comments.getTotalCount());
		            commentNumControl.setText(MessageFormat.format(getString(R.string.show_view_size), String.valueOf(commentsNum), String.valueOf(medium.getViewSize())));
				}
				pageNum++;
				long timeOffset = (systemSettings==null?0:systemSettings.getDatetime());
			    for(Comment comment:listData){
			    	addComment(comment, false, timeOffset);
			    }
			    // The footer is removed and added again only while rows remain. With 40 comments,
			    // pages 1 and 2 (15 and 30 rows) keep it, and page 3 (40 rows) drops it.
			    listView.removeFooterView(mFooterView);
			    if(commentListData.size() < commentsNum){
			    	listView.addFooterView(mFooterView);
			    }
			} else if(DouDouYouApp.getInstance().getCurrentConnectState()){
				try{
		    		listView.removeFooterView(mFooterView);
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
				if (pageNum == 1) {
					commentsNum = 0;
					commentNumControl.setText(MessageFormat.format(getString(R.string.show_view_size), String.valueOf(commentsNum), String.valueOf(medium.getViewSize())));
					findViewById(R.id.no_comment).setVisibility(View.VISIBLE);
				}
			}else{
				Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// This runs after every outcome, including a caught exception, so the loading view and the
		// pull-to-refresh state are always cleared.
		commentsAdapter.notifyDataSetChanged();
		hideLoadingView();
		listView.onRefreshComplete();
	}
	
	private void addComment(Comment comment, boolean isReverseOrder, long timeOffset){
		HashMap<String, Object> map = new HashMap<String, Object>();
		String creatorHeadIcon = comment.getCreator().getUrl();
		// With no avatar URL the row keeps an Integer drawable id; otherwise it keeps the URL with
		// the "64" size, and readers tell the two apart with instanceof Integer.
		if ("".equals(creatorHeadIcon)) {
			map.put("Image_CreatorHeadIcon", comment.getCreator().getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
		}else{
			map.put("Image_CreatorHeadIcon_default", comment.getCreator().getGender() == 1?R.drawable.avatar_m:R.drawable.avatar_f);
			map.put("Image_CreatorHeadIcon", creatorHeadIcon.replace("origin", String.valueOf(64)));
		}
		Creator replyUser = comment.getReplyUser();
		String nameDesc = "";
		// A reply's first line comes from activity_comment_format with the author, the replied
		// user and the body, and its second line shows the reply body. A plain comment puts the
		// name and the body on two lines and has no Text_Comment.
		if(replyUser != null){
			String name1 = "<font color='#2C2C2C'>" + htmlText(comment.getCreator().getNickame()) +"</font>";
			String name2 = "<font color='#2C2C2C'>" + htmlText(replyUser.getNickame()) +"</font>";
			nameDesc = MessageFormat.format(
			getString(R.string.activity_comment_format),
			name1, name2, ": <font color='#2C2C2C'>" + htmlText(comment.getBody()) +"</font>");
			map.put("Text_Comment", comment.getReplyBody());
		}else{
			String name1 = "<font color='#2C2C2C'>" + htmlText(comment.getCreator().getNickame()) +"</font>";
			nameDesc = name1 + "<br>" + "<font color='#2C2C2C'>" + htmlText(comment.getBody()) +"</font>";
		}
		map.put("Text_CreatorName", nameDesc);
		map.put("Text_NickName", comment.getCreator().getNickame());
		map.put("Text_Title", comment.getBody());
		map.put("Text_CreateTime", Utils.TimeToShow(comment.getCreateTime()+timeOffset) + " " +Utils.getPlatformType(comment.getFromClient()));
		map.put("Comment_Id", comment.getId());
		map.put("Comment_CreatorId", comment.getCreator().getId());
		// A freshly posted comment goes to the top; loaded pages are appended in server order.
		if(isReverseOrder){
			commentListData.add(0, map);
		}else{
			commentListData.add(map);
		}
	}
	
	/**
	 * Escapes text before it is put into the HTML rendered by Html.fromHtml; null becomes the
	 * literal text "null", as plain string concatenation would give.
	 */
	private static String htmlText(String text){
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * List adapter for the comment rows that reads commentListData directly, so rows and count
	 * always follow the activity's list.
	 */
	class CommentsAdapter extends ListAdapter{
		Context mContext = null;
		public CommentsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			initCommentView(v, position);
			return v;
		}
		
		private void initCommentView(View v, int position){
			Map<String, Object> map = commentListData.get(position);
			// Positions match commentListData indexes because the header is outside the adapter's
			// positions.
			if(position == clickedIndex){
				v.setBackgroundColor(Color.WHITE);
				v.findViewById(R.id.layout_tools).setVisibility(View.VISIBLE);
			}else{
				v.setBackgroundColor(0xFFF2F2F2);
				v.findViewById(R.id.layout_tools).setVisibility(View.GONE);
			}
			((ImageView)v.findViewById(R.id.prompt_view)).setImageResource(position == replyIndex?R.drawable.s450_btn007:R.drawable.s450_btn006);
		    initData(map, v);
			v.findViewById(R.id.img_comment).setVisibility(View.GONE);
			// The index is final so the long-click closures can use it; the tags let
			// mOnclickListener find the row.
			final int index = position;
			v.findViewById(R.id.textview_name).setTag(index);
			v.findViewById(R.id.textview_name).setOnClickListener(mOnclickListener);
			v.findViewById(R.id.comment).setTag(index);
			v.findViewById(R.id.comment).setOnClickListener(mOnclickListener);
			v.findViewById(R.id.comment_time).setTag(index);
			v.findViewById(R.id.comment_time).setOnClickListener(mOnclickListener);
			v.findViewById(R.id.layout_right).setTag(index);
			v.findViewById(R.id.layout_right).setOnClickListener(mOnclickListener);
			v.findViewById(R.id.layout_parent).setTag(index);
			v.findViewById(R.id.prompt_view).setTag(index);
			v.findViewById(R.id.prompt_view).setOnClickListener(mOnclickListener);
			v.findViewById(R.id.top_layout).setTag(index);
			v.findViewById(R.id.top_layout).setOnClickListener(mOnclickListener);
			v.setOnClickListener(mOnclickListener);
			v.findViewById(R.id.textview_name).setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// A long press on the name line copies the raw comment body, not the
					// HTML-formatted line.
					String content = commentListData.get(index).get("Text_Title").toString();
					if(content != null && !"".equals(content)){
						showCopyConfirmDlg(R.string.copy_title, R.array.copy_comment, content);
					}
					return false;
				}
			});
			v.findViewById(R.id.comment).setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					String content = commentListData.get(index).get("Text_Comment").toString();
					if(content != null && !"".equals(content)){
						showCopyConfirmDlg(R.string.copy_title, R.array.copy_comment, content);
					}
					return false;
				}
			});
			View headIconBtn = v.findViewById(R.id.layout_imghead);
			if(headIconBtn != null){
				// Tags carry what onClick needs: the creator id for the profile, the comment id
				// for delete, and the whole row map for chat and report.
				headIconBtn.setTag(map.get("Comment_CreatorId"));
				headIconBtn.setOnClickListener(ShowDetailActivity.this);
			}
			TextView deleteCommentBtn = (TextView)v.findViewById(R.id.delete_comment_text);
			if(deleteCommentBtn != null){
				deleteCommentBtn.setTag(map.get("Comment_Id"));
				deleteCommentBtn.setOnClickListener(ShowDetailActivity.this);
			}
			long commentCreatorId = Long.parseLong(map.get("Comment_CreatorId").toString());
			TextView chatBtn = (TextView)v.findViewById(R.id.chat_comment_text);
			if(chatBtn != null){
				chatBtn.setTag(map);
				chatBtn.setOnClickListener(ShowDetailActivity.this);
				// Users cannot chat with themselves, so chat is hidden on their own comments.
				if(profile != null && commentCreatorId == profile.getUser().getId()){
					chatBtn.setVisibility(View.GONE);
				}else{
					chatBtn.setVisibility(View.VISIBLE);
				}
			}
			
			TextView reportBtn = (TextView)v.findViewById(R.id.report_comment_text);
			if(reportBtn != null){
				reportBtn.setTag(commentListData.get(position));
				reportBtn.setOnClickListener(ShowDetailActivity.this);
				// Report is hidden when the current user owns the medium or wrote the comment;
				// delete uses the same rule the other way round.
				if(profile != null && (medium.getCreator().getId() == profile.getUser().getId() || commentCreatorId == profile.getUser().getId())){
					reportBtn.setVisibility(View.GONE);
				}else{
					reportBtn.setVisibility(View.VISIBLE);
				}
			}
			
			if(profile != null && (medium.getCreator().getId() == profile.getUser().getId() || Long.parseLong(map.get("Comment_CreatorId").toString()) == profile.getUser().getId())){
				deleteCommentBtn.setVisibility(View.VISIBLE);
			}else{
				deleteCommentBtn.setVisibility(View.GONE);
			}
		}
		
		private void initData(Map<String, Object> map, View v) {
			Object headIcon = map.get("Image_CreatorHeadIcon");
			// An Integer is a default avatar resource; a URL first shows the female default, then
			// loads the real avatar over it.
			if (headIcon instanceof Integer) {
				((ImageView) v.findViewById(R.id.image_head)).setImageResource(Integer.parseInt(headIcon.toString()));
			} else {
				((ImageView) v.findViewById(R.id.image_head)).setImageResource(R.drawable.avatar_f);
				Utils.loadImage((ImageView) v.findViewById(R.id.image_head), headIcon.toString(), false, false);		
			}
			((TextView) v.findViewById(R.id.textview_name)).setText(Html.fromHtml(map.get("Text_CreatorName").toString()));
			((TextView)v.findViewById(R.id.textview_name)).setFocusable(true);
			((TextView)v.findViewById(R.id.textview_name)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView)v.findViewById(R.id.textview_name)).setText(Utils.StringToCharSequence(((TextView)v.findViewById(R.id.textview_name)).getText(), mContext));
			Object commentObj = map.get("Text_Comment");
			// Rows without a reply body hide the second text view.
			if(commentObj != null && commentObj.toString().length()>0){
				((TextView) v.findViewById(R.id.comment)).setText(Utils.StringToCharSequence(commentObj.toString()));
				v.findViewById(R.id.comment).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.comment).setVisibility(View.GONE);
			}
			((TextView) v.findViewById(R.id.comment_time)).setText(map.get("Text_CreateTime").toString());
		}

		@Override
		public int getCount() {
			return commentListData.size();
		}
	}
	
	/**
	 * Keyboard and expression panel are closed first; a blank or all-whitespace input only gives a
	 * toast.
	 */
	private void sendComment(){
		DouDouYouApp.getInstance().hideSoftKeyBoard(ShowDetailActivity.this);
		 mExpManager.setVisibility(false);
		String comment = commentView.getEditableText().toString().trim();
		if(comment.length() == 0){
			Utils.showToast(this, getString(R.string.comment_null_message), Toast.LENGTH_SHORT, -1);
		}else{
			sendComment(comment, sendCommentId);
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing the stop flag lets background tasks started by this click deliver their
		// results; onKeyDown sets it when Back is pressed.
		bStopUpdate = false;
		super.onClick(v);
		final long viewId = v.getId();
		// Home and scroll-to-top work while signed out; every other click needs a login and
		// otherwise opens the sign-in dialog.
		if(R.id.goto_top_home == viewId){
			finish();
		}else if(R.id.main_right_to_top == viewId){
			listView.setSelection(0);
		}else if(!DouDouYouApp.getInstance().getLoginState()){
			showDialog(SIGNIN_DIALOG);
		}else{
			switch(v.getId()){
				case R.id.btn_send :{
					sendComment();
				}
				break;
				case R.id.image :{
					clickImage();
				}
				break;
				case R.id.forward_btn :{
					Intent intent = new Intent(this, InviteFriendActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("comment_enable", true);
					b.putInt("key_type", showType);
					b.putLong("key_userid", profile.getUser().getId());
					b.putLong("key_eventid", medium.getId());
					intent.putExtras(b);
					startActivity(intent);
				}
				break;
				case R.id.emj_btn:{
					// Toggles between keyboard and expression panel.
					if(inputType == 0){
						inputType = 1;
					}else{
						inputType = 0;
					}
					switchExpSoft();
				}
				break;
				case R.id.layout_imghead:{
					Object tag = v.getTag();
					Bundle mBundle = new Bundle();
					Intent intent = new Intent(this, UserProfileActivity.class);
					mBundle.putString("key_userid", tag.toString());
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				break;
				case R.id.chat_comment_text:{
					final HashMap<String, Object> map = (HashMap<String, Object>)v.getTag();
					ChatMessage message = new ChatMessage();
					message.setUserId((Long)map.get("Comment_CreatorId"));
					Object headIcon = map.get("Image_CreatorHeadIcon");
					// A default-avatar row passes an empty image URL to the chat screen.
					if(headIcon instanceof Integer){
						message.setImageUrl("");
					}else{
						message.setImageUrl(headIcon.toString());
					}
					message.setNickName(((String)map.get("Text_NickName")));
					message.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());
					Intent intent = new Intent(this, ChatDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("CURRENTUSER", message);
					intent.putExtras(mBundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
				case R.id.report_comment_text:{
					final HashMap<String, Object> map = (HashMap<String, Object>)v.getTag();
					// Comment reports are sent with medium_type 4; medium reports send showType
					// instead.
					if(profile != null && ((Long)map.get("Comment_CreatorId")).longValue() != profile.getUser().getId()){
						Bundle params = new Bundle();
						params.putLong("id", (Long)map.get("Comment_Id"));
						params.putInt("medium_type", 4);
						Intent intent = new Intent(ShowDetailActivity.this, ReportActivity.class);
						intent.putExtras(params);
						startActivity(intent);
						overridePendingTransition(R.anim.slideindown, R.anim.slideno);
					}	
				}
				break;
				case R.id.delete_comment_text:{
					// The id is kept in a field because the managed confirm dialog reads it when
					// OK is tapped.
					Object tag = v.getTag();
					commentId = tag.toString();
					showDialog(DELETE_CONFIRM_COMMENT_DIALOG);
				}
				break;
				case R.id.btn_right :{
					if(profile != null && medium.getCreator().getId() == profile.getUser().getId()){
						showDeleteConfirmDialog();
					}else{
						Bundle params = new Bundle();
						params.putLong("id", medium.getId());
						params.putInt("medium_type", showType);
						Intent intent = new Intent(ShowDetailActivity.this, ReportActivity.class);
						intent.putExtras(params);
						startActivity(intent);
						overridePendingTransition(R.anim.slideindown, R.anim.slideno);
					}
				}
				break;
				case R.id.cancel_btn:{
					if(shareDlg != null){
						shareDlg.dismiss();
					}
				}
				break;
				case R.id.user_icon:{
					Bundle mBundle = new Bundle();
					Intent intent = new Intent(this, UserProfileActivity.class);
					mBundle.putString("key_userid", String.valueOf(medium.getCreator().getId()));
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				break;
				case R.id.share_btn:{
					showShareDialog();
				}
				break;
				case R.id.layout_headicon0:
				case R.id.layout_headicon1:
				case R.id.layout_headicon2:
				case R.id.layout_headicon3:
				case R.id.layout_headicon4:
				case R.id.layout_headicon5:{
					Object tag = v.getTag();
					if(tag != null){
						// The Long.MAX_VALUE tag set by initFavorerView opens the full favourer
						// list; any other tag is a user id.
						if(Long.MAX_VALUE == Long.parseLong(tag.toString())){
							Intent intent = new Intent(this, MediumFavorerActivity.class);
							intent.putExtra("medium_id", medium.getId());
							startActivity(intent);
						}else{
							Bundle mBundle = new Bundle();
							Intent intent = new Intent(this, UserProfileActivity.class);
							mBundle.putString("key_userid", tag.toString());
							intent.putExtras(mBundle);
							startActivity(intent);
						}
					}
				}
				break;
				case R.id.like_view:{
					if(medium.getIsFavorer() == 0){
						// requestType is set before the request so the result reaches the like
						// branch of transactionFinished. The first-favour prompt appears while its
						// stored value is still empty.
						requestType = 0;
						setLoadingView();
						new MediumDao(this).likeMedium(this, medium.getId(), profile.getSessionToken());
						String firstFavorPrompt = ShareStoreProcess.getInstance().getCommonDataByKey("first_favor_prmpt");
						if("".equals(firstFavorPrompt)){
							showDialog(FIRST_FAVOR_DIALOG);
						}
					}
				}
				break;
				case R.id.layout_like_user:{
					followUser();
				}
				break;
		        case R.id.location_layout:{
				    Bundle param = new Bundle();
				    // Coordinates are multiplied by 1e6 and truncated to int, e.g. 31.2304 becomes
				    // 31230400.
				    param.putInt("lat", (int) (medium.getLocation().getCoordinate().getLatitude() * 1e6));
				    param.putInt("lon", (int) (medium.getLocation().getCoordinate().getLongitude() * 1e6));
				    Intent intent = new Intent(this, FootprintActivity.class);
				    intent.putExtras(param);
				    startActivity(intent);
				}
				break;
		    } 
		}
	}
	
	/**
	 * Only mode 0 opens the full picture and mode 2 plays the video; mode 1 does nothing.
	 */
	private void clickImage() {
		// if the show type is emotion,do nothing
		if (showType == 0) {
			showPhotoDetail();
		} else if (showType == 2) {
			downloadVideoFile();
		}
	}
	
	private void downloadVideoFile() {
		IAppResource resource = DouDouYouApp.getInstance().getResourceCommon();
		final String videoDownUrl = medium.getVideoUrl();
		setLoadingView();
		// A cached file plays at once; otherwise it is downloaded first. Either way, playMedia
		// hides the loading view shown here.
		if(resource.isExistMediaResurce(videoDownUrl)){
			playVideoOnSurfaceView();
		}else{
			new AsyncMediaLoader().loadMedia(videoDownUrl, new AsyncMediaLoader.MediaCallback() {
				@Override
				public void mediaLoaded(String mediaPath) {
					playVideoOnSurfaceView();
				}
			}, false );
		}
	}
	

	private void playVideoOnSurfaceView( ){
		// Posting through handler runs playMedia on the UI thread, whichever thread called this.
		handler.post(new Runnable() {
			@Override
			public void run() {
				playMedia();
			}
		});
	}
	
    private void playMedia(){
        hideLoadingView();
        if(medium != null){
        	String videoDownUrl = medium.getVideoUrl();
    		// The local file path is derived from the video URL.
    		String videoFilePath = Utils.getMediaSDpath(videoDownUrl); 
            Intent intent = new Intent(ShowDetailActivity.this, VideoPreviewActivity.class);
            intent.putExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH, videoFilePath);
            startActivity(intent);
        }else{
            Utils.showToast(this, R.string.loading_failure, Toast.LENGTH_SHORT, -1);
        }
    }
	
	private void showPhotoDetail(){
		Intent intent = new Intent(this, ImagePageActivity.class);
		Bundle bData = new Bundle();
		bData.putString("key_url", medium.getUrl());
		intent.putExtras(bData);
		startActivity(intent);
	}
	
	private void sendComment(String comment, long id) {
		// Set before the request so transactionFinished parses the reply as the new Comment.
		requestType = 5;
        setLoadingView();
		try {
			// Request body is {"comment":{"body":text}}, with the text trimmed again by
			// Utils.trimString.
			JSONObject jsonBody = new JSONObject();
			JSONObject jsonComment = new JSONObject();
			jsonBody.put("body", Utils.trimString(comment));
			jsonComment.put("comment", jsonBody);
			String json = jsonComment.toString();
			myHandle = new CommonHandler(this);
			StringBuffer strBuf = new StringBuffer();
			// In reply mode, id is a comment id and the path ends in /reply; otherwise it is the
			// medium id. For medium 42 the path is "/media/42/comments.cn.json?session=" followed
			// by the token.
			if(replyIndex != -1){
				strBuf.append("/comments").append("/").append(id).append("/reply");
			}else{
				strBuf.append("/media").append("/").append(id).append("/comments");
			}
			strBuf.append(".cn.json").append("?session=").append(DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
			IRequestHttpInterface request = new RequestHttp(myHandle);
			request.post(strBuf.toString(), json);
			new HttpConnectionRunnable(this, request.getRequestInterface());
		} catch (JSONException e) {
			hideLoadingView();
			e.printStackTrace();
	    	Utils.showToast(this, getString(R.string.send_failure_text), Toast.LENGTH_SHORT, -1);
		}
	}

	private void switchExpSoft(){
		// The panel appears 100 ms after the keyboard is asked to hide, through runExp.
		if(inputType == 1){
			handler.postDelayed(runExp, 100);
			inputTypeBtn.setBackgroundResource(R.drawable.btn_reply_keyboard);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		}else if(inputType == 0){
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			mExpManager.setVisibility(false);
			inputTypeBtn.setBackgroundResource(R.drawable.btn_reply_emoji);
		}

	}
	
	private Runnable runExp = new Runnable(){
		@Override
		public void run() {
			mExpManager.setVisibility(true);
			handler.postDelayed(this, 0L);
			handler.removeCallbacks(this);
		}
	};

	/**
	 * Any exception, such as a missing profile, closes the activity; the follow result arrives
	 * through showResponseInfo.
	 */
	private void followUser() {
		try {
			setLoadingView();
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			new UserDao(this).followUser(this, profile.getSessionToken(), String.valueOf(profile.getUser().getId()), String.valueOf(medium.getCreator().getId()));
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Returns true for codes handled here. 3, 201 and 202 hide the follow prompt, 401 and 404 are
	 * silent, 403 gives a toast, and anything else returns false.
	 */
	@Override
	public boolean showResponseInfo(int code, String msg) {
		hideLoadingView();
		switch (code) {
			case 3:
			case 201:
			case 202://follow success
				findViewById(R.id.layout_like_user).setVisibility(View.GONE);
				return true;
			case 404:
			case 401:
				return true;
			case 403:{
				Utils.showToast(this, getString(R.string.network_forbidden), Toast.LENGTH_SHORT, -1);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops pending work: the tasks skip their fetch and their onPostExecute drop results
		// when this flag is set.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			bStopUpdate = true;
        }
        return super.onKeyDown(keyCode, event);
	}

	/**
	 * Managed dialogs are built once per id on the first showDialog; the delete dialog reads
	 * commentId when tapped, so a reused dialog still acts on the current value.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DELETE_CONFIRM_COMMENT_DIALOG:{
			return new MyDialog.Builder(this)
			        .setTitle(R.string.show_detail_delete_comment_title)
			        .setMessage(R.string.show_detail_delete_comment_message)
			        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	if(commentId != null && !"".equals(commentId))
			            		deleteComment(commentId);
			            }
			        })
			        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            }
			        }).create();
		}
		case SIGNIN_DIALOG:{
			return new MyDialog.Builder(this)
	        .setTitle(R.string.signin_dialog_title)
	        .setMessage(R.string.signin_dialog_message)
	        .setPositiveButton(R.string.title_signup, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	startActivityForResult(new Intent(ShowDetailActivity.this, PhoneRegisterActivity.class), REQUEST_SIGN_IN);
	            }
	        }).create();
		}
		case FIRST_FAVOR_DIALOG:{
			return new MyDialog.Builder(this)
	        .setMessage(R.string.favor_prompt)
	        .setPositiveButton(R.string.favor_prompt_yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	 // Storing a non-empty value stops the like click from showing this prompt
	            	 // again.
	            	 ShareStoreProcess.getInstance().setCommonKeyAndValue("first_favor_prmpt", "don't show again");   
	            }
	        }).create();
		}
		}
		return super.onCreateDialog(id);
	}

	private void showDeleteConfirmDialog() {
		int titleId = 0;
		int messageId = 0;
		// For an unknown showType no dialog is shown.
		if(showType == 0){
			titleId = R.string.show_delete_image_title;
			messageId = R.string.show_delete_image_prompt;;
		}else if(showType == 1){
			titleId = R.string.show_delete_emotion_title;
			messageId = R.string.show_delete_emotion_prompt;
		}else if(showType == 2){
			titleId = R.string.show_delete_video_title;
			messageId = R.string.show_delete_video_prompt;
		}else{
			return;
		}
		MyDialog deleteDialog = new MyDialog.Builder(this).setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.dialog_yes_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteMedium();
							}
						})
				.setNegativeButton(R.string.dialog_no_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		deleteDialog.show();
	}

	public void deleteMedium() {
		setLoadingView();
		// On success the activity finishes with RESULT_OK.
		requestType = 7;
		new MediumDao(this).deleteImage(this, String.valueOf(medium.getId()), profile.getSessionToken());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A pending QQ or Sina login gets the result first,
		// and its flag is cleared so the next result reaches the switch.
		if(resultCode == RESULT_OK){
			if(isQQLogin){
				 QQAgent.getInstance().onComplete(requestCode, resultCode, data);
				 isQQLogin = false;
			}else if(isSinaLogin){
				SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
				isSinaLogin = false;
			}else{
				switch(requestCode){
					case REQUEST_SIGN_IN:{
						setResult(RESULT_OK);
						finish();
					}
					break;
					case SHARE_MEDIUM:{
						if(data != null){
							int score = data.getIntExtra("score", -1);
							if(score > 0){
								Utils.showPopToast(this, getString(R.string.integral_success_title), Utils.getScoreString(R.string.integral_share_success, score));
							}
						}
					}
					break;
					case SHARE_TO_CONTACT:{
						// A returned contact share is logged as type 2.
						countShareLog(2);
					}
					break;
				}
			}
		}
	}
	
	private void deleteComment(String commentId){
		setLoadingView();
		requestType = 8;
		new MediumDao(this).deleteComment(this, commentId, profile.getSessionToken());
	}
	
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		if (requestType == 0) {
			// The like is applied locally: the flag is set, the count goes up, and the current
			// user is put first so they fill the first avatar slot without a refetch.
			medium.setIsFavorer(1);
			medium.setFavorerSize(medium.getFavorerSize()+1);
			likeView.setBackgroundResource(R.drawable.v433_media_003);
			likeView.setText(String.valueOf(medium.getFavorerSize()));
			likeView.setEnabled(false);
			Users users = medium.getFavorer();
			if(users == null){
				users = new Users();
				medium.setFavorer(users);
			}
			users.addUser(0, profile.getUser());
			initFavorerView();
			// The follow prompt appears only when the liker is not the author, their genders
			// differ, and the liker does not already follow the author.
			if(profile.getUser().getId() != medium.getCreator().getId() 
					&& profile.getUser().getGender() != medium.getCreator().getGender() 
					&& medium.getCreator().getUserRelation() != ConstantUtil.Relation.Follow.ordinal()
					&& medium.getCreator().getUserRelation() != ConstantUtil.Relation.EachOtherFollow.ordinal()){
				showLikeView();
			}
		}else if(requestType == 1){
			Bundle params = new Bundle();
			// The matched friends pass on as raw response text, together with a share text built
			// from the description and the web URL tagged ddy_from=6.
			params.putString("friends", obj.toString());
			if(showType == 0){
				if(medium.getDescription().length() > 0){
					params.putString("content_template", MessageFormat.format(getString(R.string.share_message_image_tail), Utils.StringToCharSequence(medium.getDescription())+"\n", medium.getWebUrl()+ "?ddy_from=6"));
				}else{
					params.putString("content_template", MessageFormat.format(getString(R.string.share_message_image_tail), "", medium.getWebUrl()+ "?ddy_from=6"));
				}
			}else if(showType == 2){
				if(medium.getDescription().length() > 0){
					params.putString("content_template", MessageFormat.format(getString(R.string.share_message_video_tail), Utils.StringToCharSequence(medium.getDescription())+"\n", medium.getWebUrl()+ "?ddy_from=6"));
				}else{
					params.putString("content_template", MessageFormat.format(getString(R.string.share_message_video_tail), "", medium.getWebUrl()+ "?ddy_from=6"));
				}
			}else{
				params.putString("content_template", MessageFormat.format(getString(R.string.share_message_emotion_tail), medium.getDescription(), medium.getWebUrl()+ "?ddy_from=6"));
			}
			Intent intent = new Intent(this, InviteContactFrdActivity.class);
			intent.putExtras(params);
			startActivityForResult(intent, SHARE_TO_CONTACT);
		}else if(requestType == 2 || requestType == 3 || requestType == 4){
			// Results of the Sina (2) and Tencent (3) binding lead straight to the share screen.
			shareShow();
		}else if(requestType == 5){
			try{
				String result = obj.toString();
				Gson gson = new Gson();
				// The reply is parsed as the new Comment. Reply state is reset, the count goes up,
				// the row is put on top, the list scrolls to the first row below the header, and
				// the input clears.
				Comment comment = gson.fromJson(result, Comment.class);
				if(comment != null){
					replyIndex = -1;
					clickedIndex = -1;
					commentsNum++;
					medium.setCommentsSize(commentsNum);
		            commentNumControl.setText(MessageFormat.format(getString(R.string.show_view_size), String.valueOf(commentsNum), String.valueOf(medium.getViewSize())));
					splitLine.setVisibility(View.VISIBLE);
					findViewById(R.id.no_comment).setVisibility(View.GONE);
					addComment(comment, true, (systemSettings==null?0:systemSettings.getDatetime()));
					commentsAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getHeaderViewsCount());
					commentView.setText("");
					findViewById(R.id.layout_reply).setVisibility(View.GONE);
					sendCommentId = medium.getId();
				}
			}catch(Exception e){
				e.printStackTrace();
				Utils.showToast(this, getString(R.string.send_failure_text), Toast.LENGTH_SHORT, -1);
			}
		}else if(requestType == 6){//count share log.
			bSendingRequest = false;
			if(obj != null){
				try {
					JSONObject objJson = new JSONObject(obj.toString());
					// optInt gives 0 when "score" is missing, so only a positive score shows the
					// popup.
					int i = objJson == null ? -1 : objJson.optInt("score");
					if (i > 0) {
						Utils.showPopToast(this, getString(R.string.integral_success_title), Utils.getScoreString(R.string.integral_share_success, i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(requestType == 7){
			Utils.showToast(this, getString(R.string.show_delete_successful), Toast.LENGTH_SHORT, -1);
			setResult(RESULT_OK, new Intent());
			finish();
		}else if(requestType == 8){
			clickedIndex = -1;
			hideLoadingView();
			commentsNum--;
			medium.setCommentsSize(commentsNum);
			commentNumControl.setText(MessageFormat.format(getString(R.string.show_view_size), String.valueOf(commentsNum), String.valueOf(medium.getViewSize())));
			Utils.showToast(this, getString(R.string.show_detail_delete_comment_successful), Toast.LENGTH_SHORT, -1);
			// The deleted row is found by comparing comment ids as strings. If the loaded rows run
			// out while commentsNum is still positive, e.g. 3, the list reloads from page 1; at 0
			// the split line hides.
			int size = commentListData.size();
		      for(int i=0; i<size; i++){
		    	  HashMap<String, Object> map = commentListData.get(i);
		    	  String str = map.get("Comment_Id").toString();
		    	  if(commentId.equals(str)){
		    		  commentListData.remove(i);
		    		  commentsAdapter.notifyDataSetChanged();
		    		  break;
		    	  }
		      }
		      if(commentsNum > 0 && commentListData.size() == 0){
		    	  pageNum = 1;
		    	  startTask(true);
		      }else if(commentsNum == 0){
		    	  splitLine.setVisibility(View.GONE);
		      }
		}
		// Reset so a later result without a matching request falls through every branch.
		requestType = -1;
	}
	
	private void initReplyLabel(int commentIndex){
		HashMap<String, Object> item = commentListData.get(commentIndex);
		findViewById(R.id.layout_reply).setVisibility(View.VISIBLE);
		// Later comments target this comment id, and sendComment switches to the reply path
		// because replyIndex is set.
		sendCommentId = Long.parseLong(item.get("Comment_Id").toString());
		((TextView)findViewById(R.id.reply_user)).setText(getString(R.string.show_detail_reply) + item.get("Text_NickName").toString());
		findViewById(R.id.close_reply).setOnClickListener(mOnclickListener);
	}
	
	View.OnClickListener mOnclickListener = new View.OnClickListener(){
		@Override
		public void onClick(View clickedView) {
			switch(clickedView.getId()){
				case R.id.layout_right:
				case R.id.top_layout:
				case R.id.textview_name:
				case R.id.comment:
				// A tap on a row toggles its tool bar and cancels any reply, sending later
				// comments back to the medium.
				case R.id.comment_time:{
					Object tagObj = clickedView.getTag();
					if(tagObj != null){
						int index = Integer.parseInt(tagObj.toString());
						if(clickedIndex == index){
							clickedIndex = -1;
						}else{
							clickedIndex = index;
						}
						replyIndex = -1;
						commentsAdapter.notifyDataSetChanged();
						sendCommentId = medium.getId();
						findViewById(R.id.layout_reply).setVisibility(View.GONE);
					}
				}
				break;
				case R.id.prompt_view:{
					Object tagObj = clickedView.getTag();
					if(tagObj != null){
						// Enters reply mode for the tapped row, collapses tool bars and focuses
						// the input with the keyboard shown.
						replyIndex = Integer.parseInt(tagObj.toString());
						initReplyLabel(replyIndex);
						clickedIndex = -1;
						commentsAdapter.notifyDataSetChanged();
						DouDouYouApp.getInstance().showSoftKeyBoard(ShowDetailActivity.this);
						commentView.requestFocus();
					}
				}
				break;
				case R.id.close_reply:{
					replyIndex = -1;
					findViewById(R.id.layout_reply).setVisibility(View.GONE);
					sendCommentId = medium.getId();
					DouDouYouApp.getInstance().hideSoftKeyBoard(ShowDetailActivity.this);
					mExpManager.setVisibility(false);
					commentsAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	public void showShareDialog(){
		shareDlg = new Dialog(this, R.style.dialog_backgroud_theme);
		View dialogView = mLaoutInflater.inflate(R.layout.select_weibo_popup, null);
		// A minimum width far above any screen gives the content the widest size the window
		// allows.
		dialogView.setMinimumWidth(10000);
		weiboLayout = (LinearLayout)dialogView.findViewById(R.id.layout_content);
		dialogView.findViewById(R.id.cancel_btn).setOnClickListener(this);
		initWeibo();
		Window w = shareDlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// The window sits at the bottom of the screen.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		shareDlg.onWindowAttributesChanged(lp);
		shareDlg.setContentView(dialogView);
		shareDlg.show();
	}
	
	private void initWeibo(){
		weiboLayout.removeAllViews();
		// Six share targets; each "index" value selects the matching case in getItemWeiboView's
		// click switch.
		ArrayList<HashMap<String, Object>> weiboListData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("label", getString(R.string.blog_wx_frd_text));
		weiboItemData.put("icon", R.drawable.v433_post_041);
		weiboItemData.put("index", 4);
		weiboListData.add(weiboItemData);
		
		weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("label", getString(R.string.integral_invite_wx));
		weiboItemData.put("icon", R.drawable.v433_post_039);
		weiboItemData.put("index", 2);
		weiboListData.add(weiboItemData);
		
		weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("label", getString(R.string.blog_qq_text));
		weiboItemData.put("icon", R.drawable.v433_post_037);
		weiboItemData.put("index", 3);
		weiboListData.add(weiboItemData);
		
		weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("label", getString(R.string.blog_sina_text));
		weiboItemData.put("icon", R.drawable.v433_post_023);
		weiboItemData.put("index", 0);
		weiboListData.add(weiboItemData);
		
		weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("label", getString(R.string.blog_tencent_text));
		weiboItemData.put("icon", R.drawable.v433_post_025);
		weiboItemData.put("index", 1);
		weiboListData.add(weiboItemData);
		
		weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("label", getString(R.string.share_message));
		weiboItemData.put("icon", R.drawable.v433_post_040);
		weiboItemData.put("index", 5);
		weiboListData.add(weiboItemData);
		
		int lineCount = 0;
		// Rows are the item count divided by the column count, rounded up: 6 items in 4 columns
		// give 2 rows, in 6 columns 1 row.
		if(weiboListData.size()%weiboDlgColumnCount == 0){
			lineCount = weiboListData.size()/weiboDlgColumnCount;
		}else{
			lineCount = weiboListData.size()/weiboDlgColumnCount + 1;
		}
		for(int i=0; i<lineCount; i++){
			LinearLayout lineView = getLineWeiboView(i, weiboListData);
			if(lineView != null){
				weiboLayout.addView(lineView);
			}
		}
	}
	
	private LinearLayout getLineWeiboView(int lineNum, ArrayList<HashMap<String, Object>> weiboListData){
		LinearLayout lineView = new LinearLayout(this);
		lineView.setPadding(0, 10, 10, 10);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lineView.setLayoutParams(layoutParams);
		lineView.setOrientation(LinearLayout.HORIZONTAL);
		int count = weiboListData.size();
		// Row n starts at item n times the column count; with 4 columns, row 1 takes items 4 and 5
		// and then breaks.
		int offset = lineNum*weiboDlgColumnCount;
		for(int i=0; i<weiboDlgColumnCount; i++){
			if(offset + i >= count){
				break;
			}
			View itemView = getItemWeiboView(weiboListData.get(offset+i), i==0);
			lineView.addView(itemView);
		}
		return lineView;
	}
	
	private View getItemWeiboView(HashMap<String, Object> dataMap, boolean isLineStart){
		View itemView = mLaoutInflater.inflate(R.layout.item_select_weibo, null);
		LayoutParams layoutParams = new LayoutParams(weiboItemWidth, LayoutParams.WRAP_CONTENT);
		itemView.setLayoutParams(layoutParams);
		// The margin is set on the same params object already attached to the view, so every item,
		// the first in a row included, gets the computed gap.
		layoutParams.leftMargin = weiboDlgSep;
		itemView.setTag(dataMap.get("index"));
		TextView textView = (TextView)itemView.findViewById(R.id.textView);
		textView.setText(dataMap.get("label").toString());
		ImageView iconView = (ImageView)itemView.findViewById(R.id.img);
		iconView.setBackgroundResource(Integer.parseInt(dataMap.get("icon").toString()));
		itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				int type = Integer.parseInt(view.getTag().toString());
				switch(type){
					case 0:{
						clickSinaShareBtn();
					}
					break;
					case 1:{
						clickTencentShareBtn();
					}
					break;
					case 2:{
						if(Utils.isWXInstalled()){
							shareToWX(false);
						}else{
							 Utils.showToast(ShowDetailActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
						}
					}
					break;
					case 3:{
						// A medium with no picture URL falls back to the configured invite image
						// for the QQ share; the web link is tagged ddy_from=3.
						String url = medium.getUrl();
						if(url == null || "".equals(url)){
							url = Utils.getDestUrl(systemSettings.getInviteFriendShareImgUrl());
							Utils.loadImageFromUrl(systemSettings.getInviteFriendShareImgUrl());
						}
						QQAgent.getInstance().doShare(ShowDetailActivity.this,shareMediumTemplete, medium.getDescription(), url, medium.getWebUrl()+ "?ddy_from=3");
					}
					break;
					case 4:{
						if(Utils.isWXInstalled()){
							shareToWX(true);
						}else{
							 Utils.showToast(ShowDetailActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
						}
					}
					break;
					case 5:{
						synchronousContact();
					}
					break;
				}
				// The dialog closes after any choice.
				shareDlg.dismiss();
			}
		});
		return itemView;
	}
	
	private void shareToWX(boolean isTimeLine){
		// Remembered so onResume logs a finished WeChat share as timeline (1) or friend (0).
		isShareToWxFrd = isTimeLine;
		Bundle param = new Bundle();
		param.putBoolean("isTimeLine", isTimeLine);
		param.putString("description", medium.getDescription());
		// Picture and video shares use the medium's own image; text posts use the configured
		// invite image.
		if(showType == 0 || showType == 2){
			param.putString("url", medium.getUrl());
			param.putString("title", MessageFormat.format(getString(R.string.show_wx_share_title), medium.getCreator().getNickame(), showType == 0?getString(R.string.wx_share_image):getString(R.string.luck_room_type_video)));;
		}else{
			param.putString("title", MessageFormat.format(getString(R.string.show_wx_share_title), medium.getCreator().getNickame(), getString(R.string.show_emotion_title)));;
			Utils.loadImageFromUrl(systemSettings.getInviteFriendShareImgUrl());
			param.putString("url", systemSettings.getInviteFriendShareImgUrl());
		}
		// The web link is tagged ddy_from=4 for the timeline and 5 otherwise.
		param.putString("webpage", medium.getWebUrl()+ (isTimeLine?"?ddy_from=4":"?ddy_from=5"));
		Intent intent = new Intent(ShowDetailActivity.this, WXEntryActivity.class);
		intent.putExtras(param);
		startActivity(intent);
	}

	private void synchronousContact(){
		// Contacts are read off the UI thread and cached after the first read. The thread only
		// sends messages, and the handler shows the loading view and then makes the request on the
		// UI thread.
		new Thread(){
		   @Override
		public void run() {
				Message startMsg = new Message();
				startMsg.what = SHOW_LOADING_VIEW_MESSAGE;
				handler.sendMessage(startMsg);
				
		   		if(contactArray == null){
		   			contactArray = Utils.getContacts();
		   		}
		   		
		   		Message MessageWrapper = new Message();
		        MessageWrapper.what = SEND_REQUEST_MESSAGE;
		        handler.sendMessage(MessageWrapper);
				return;
		   	}
		}.start();
	}
	
	private class DataLoader implements IDataLoader {
		
		@Override
		public void loadMore() {
			// The footer is present only while more comments remain, so this starts no fetch after
			// the last page.
			if(listView.getFooterViewsCount() > 0){
				startTask(false);
				updateFootViewStatus(true);
			} 
		}
	}
	
	private void updateFootViewStatus(boolean bLoadingVisible){
		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);;
        // Hiding the progress also tells the list that loading has finished.
        if(bLoadingVisible == false){
		     listView.onLoadingFinish();
        }
    }
	
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			bStopUpdate = false;
			// Resetting the page and count makes the reload replace the list; the MediumTask
			// result then calls startTask and initContentView again.
			pageNum = 1;
			commentsNum = 0;
			new MediumTask(ShowDetailActivity.this).execute(medium.getId());
		}
	};
	
	private class MediumTask extends AsyncTask<Long, Void, Medium> {
		public MediumTask(Context context) {
			// The constructor runs on the calling UI thread, so the loading view appears before
			// the background fetch starts.
			setLoadingView();
		}
		
		@Override
		protected Medium doInBackground(Long... params) {
		     return bStopUpdate?null:new MediumDao(ShowDetailActivity.this).getMedium(params[0]);
		}

		@Override
		public void onPostExecute(Medium tempMedium) {
			if(ShowDetailActivity.this == null || ShowDetailActivity.this.isFinishing()){
				return;
			}
			// A null result ends the screen; the "deleted" toast appears only while online, since
			// offline a null likely means no connection.
			if(bStopUpdate || tempMedium == null){
				 if (DouDouYouApp.getInstance().getCurrentConnectState()){
					 Utils.showToast(ShowDetailActivity.this, R.string.show_has_deleted, Toast.LENGTH_SHORT, -1);
				 }
				hideLoadingView();
				finish();
			}else{
				medium = tempMedium;
				// Comments are requested before the header is filled. CommentsTask.onPostExecute
				// runs only after this method returns, so commentNumControl and the other header
				// views exist by then.
				startTask(true);
				initContentView();
			}
		}
	}
	
	private class CommentsTask extends AsyncTask<String, Void, Comments> {
		private Context context = null;
		
		public CommentsTask(Context context) {
			this.context = context;
		}

		@Override
		protected Comments doInBackground(String... params) {
			return bStopUpdate?null:new MediumDao(context).getComments(
					Long.parseLong(params[0]),
					Integer.parseInt(params[1]),
					Integer.parseInt(params[2]));
		}

		@Override
		public void onPostExecute(Comments comments) {
			if(ShowDetailActivity.this == null || ShowDetailActivity.this.isFinishing()){
				return;
			}
			updateFootViewStatus(false);
			// After a stop request, rows already shown are kept; with no rows the result counts as
			// empty, so updateComments takes its no-data path.
			if(bStopUpdate){
				if(commentListData.size() > 0){
					hideLoadingView();
					listView.onRefreshComplete();
					return;
				}else{
					comments = null; 
				}
			}
			updateComments(comments);
		}
	}
	
	private void shareShow(){
		Intent intent = new Intent(ShowDetailActivity.this, ShareShowActivity.class);
		// Only picture and video modes pass an image URL; the result comes back as SHARE_MEDIUM
		// for the score popup.
		if(showType == 0 || showType == 2){
			intent.putExtra("url", medium.getUrl());
		}
		intent.putExtra("share_type", 0);
		intent.putExtra("mediumId", medium.getId());
		intent.putExtra("content", shareMediumTemplete);
		startActivityForResult(intent, SHARE_MEDIUM);
	}
	
	private void countShareLog(int type){
		try{
			requestType = 6;
			bSendingRequest = true;
		    JSONObject jsonConnect = new JSONObject();
			// Each share type sets one status flag inside {"connect":{...}}; the result goes to
			// the requestType 6 branch.
			switch(type){
				case 0:{//wx contacts
					jsonConnect.put("weiXinFriendsStatus", 1);
				}
				break;
				case 1:{//wx timeline
					jsonConnect.put("weiXinFriendsCircleStatus", 1);
				}
				break;
				case 2:{//contact
					jsonConnect.put("mobileAddressStatus", 1);
				}
				break;
				case 3:{//share qq success
					jsonConnect.put("qqSpaceStatus", 1);
				}
				break;
				default:{
					return;
				}
			}
		    JSONObject jsonRequest = new JSONObject();
	        jsonRequest.put("connect", jsonConnect);
	        new MediumDao(this).shareMedium(this, medium.getId(), jsonRequest, profile.getSessionToken());
		}catch(JSONException e){
			e.printStackTrace();
			bSendingRequest = false;
		}
	}
	
	///////////////////////////////////////////////weibo/////////////////////////////// 
	
	private void clickSinaShareBtn(){
		 // An unauthorized account logs in first, and the binding result then opens the share
		 // screen through transactionFinished.
		 if(!profile.isSinaAuthorized()){
			 sinaLogin();
		 }else{
			 shareShow();
		 }
	 }
	 
	 private void clickTencentShareBtn(){
		 if(!profile.isTencentAuthorized()){
			 tencentLogin();
		 }else{
			 shareShow();
		 }
	 }

	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken accessToken) {
		setLoadingView();
		// Binds the Sina account with platform code 1; QQ binding in updateQQAccessToken uses 4.
		new UserDao(this).bindBlog(this, 1, accessToken.getUid(), accessToken.getToken(), null, null,  accessToken.getExpiresTime());
	}
	
	private void sinaLogin(){
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		// requestType 2 makes the binding result open the share screen, and isSinaLogin routes the
		// next activity result to SinaAgent.
		requestType = 2;
		isQQLogin = false;
		isSinaLogin = true;
		SinaAgent.getInstance().auth(this);
	}

	private void tencentLogin(){
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
    	// requestType 3 makes the binding result open the share screen, and isQQLogin routes the
    	// next activity result to QQAgent.
    	requestType = 3;
    	isQQLogin = true;
		QQAgent.getInstance().doAuthorize(this, this);
	}
	
	@Override
	public void updateQQAccessToken(String openId, String token, String expires) { 
		isQQLogin = false;	
		setLoadingView();
		// The expiry arrives as a string and is parsed to a long; a value that is not a number
		// throws.
		new UserDao(this).bindBlog(this, 4, openId, token, null, null, Long.parseLong(expires));
	}

	@Override
	public void qqShareComplete() {
		// A finished QQ share is logged as type 3.
		countShareLog(3);
	}
}
