/*
 * Shows one medium record, fetched by id, as a header above a paged list of its comments. The
 * header holds the two guests' avatars, the creator, a generated description, time and place, the
 * like count and up to six liker avatars. onCreate starts MediumTask, and its result is stored in
 * medium; only then are page 1 of the comments requested through CommentsTask and the header
 * filled by initContentView. Each comment page goes through updateComments and addComment, which
 * flattens every Comment into a string-keyed map in commentListData for CommentsAdapter to draw.
 * Network actions set requestType before calling a DAO, and transactionFinished branches on it and
 * resets it to -1. clickedIndex and replyIndex are shared by the adapter and the click listeners:
 * they decide which row shows its tool bar and whether the send button targets the medium or a
 * comment.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAdapter;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQAuthorizeListener;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager.ExpCallback;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommentHandler;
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
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAuthorizeAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IQQAuthorizeListener so that QQAuthorizeAgent can hand tokens back through callback.
 * DAO results for likes, logins and posted comments arrive in transactionFinished, which reads
 * requestType to know which request finished.
 */
public class LoveDetailActivity extends AbstractCommonActivity implements
		IQQAuthorizeListener {
	/**
	 * Request code handled in onActivityResult: a result carrying a JSON comment is added at the
	 * top of the list and bumps the counter.
	 */
	private final int ADD_COMMENT = 10000;

	/**
	 * Dialog ids for showDialog and onCreateDialog. SHARE_MEDIUM is the request code
	 * ShareShowActivity is started with, and its result may carry a score.
	 */
	private final int DELETE_CONFIRM_COMMENT_DIALOG = 10004;
	private final int FIRST_FAVOR_DIALOG = 10007;
	private final int SHARE_MEDIUM = 100020;

	/**
	 * Stays true until updateComments handles the first comment page. onResume reloads the header
	 * images only after that, because by then medium and the header views exist.
	 */
	private boolean mIsFirst = true;
	/**
	 * One-based index of the next comment page to fetch. It advances after each non-empty page and
	 * is reset to 1 on pull-to-refresh and when a delete empties the list.
	 */
	private int pageNum = 1;
	/**
	 * Total comment count, taken from the server on page 1 and then adjusted by one locally on
	 * each post or delete. It is compared with the loaded row count to decide whether the
	 * load-more footer stays.
	 */
	private int commentsNum = 0;
	/**
	 * List position whose tool bar is expanded, or -1 for none. Tapping the same row again sets it
	 * back to -1.
	 */
	private int clickedIndex = -1;
	/**
	 * Position of the comment being replied to, or -1. While it is not -1, the send button's tag
	 * holds that comment's id and sendComment posts to the reply path.
	 */
	private int replyIndex = -1;
	/**
	 * Top padding for the guest avatar block, chosen by adjustView from the screen width.
	 */
	private int topPadding = 0;
	private int column_count = 3;

	/**
	 * Share dialog geometry from adjustView: the width of one tile (taken from a share icon
	 * bitmap), the tiles per row, and the left margin that spreads the tiles across the row.
	 */
	private int weiboItemWidth = 0;
	private int weiboDlgColumnCount = 0;
	private int weiboDlgSep = 0;

	/**
	 * Marks which request is pending so transactionFinished knows how to treat its result: 0 is a
	 * like, 2 and 3 are account logins that lead to sharing, 5 is a posted comment, and -1 means
	 * idle.
	 */
	private int requestType = -1;
	/**
	 * Input mode for the comment box: 0 shows the soft keyboard, 1 shows the expression panel.
	 */
	private int inputType = 0;

	/**
	 * Id of the comment picked for deletion. The delete click sets it, the confirm dialog sends
	 * it, and DeleteCommentTask matches it against row ids to drop the deleted row.
	 */
	private String commentId = "";
	private String accountId = "";
	/**
	 * Share text built in initContentView from the two guests' real names and passed to
	 * ShareShowActivity.
	 */
	private String shareMediumTemplete = "";

	private Medium medium = null;
	private Profile profile = null;
	private SystemSettings systemSettings = null;

	// 头像控件
	private ImageView authorHeadIconControl = null;
	// 男性头像控件
	private ImageView maleIconView = null;
	// 女性头像控件
	private ImageView femaleIconView = null;
	// 用户昵称
	private TextView nicknameControl = null;
	// 用户等级
	private TextView levelControl = null;
	// 发布日期控件
	private TextView createTimeControl = null;
	// 地点
	private TextView locationView = null;
	// 评论数
	private TextView commentNumControl = null;
	// 描述
	private TextView discriptionControl = null;

	// 我喜欢控件
	private TextView likeView = null;
	private EditText commentEditView = null;
	private View forwardView = null;
	private ImageView splitLine = null;
	private View mFooterView = null;
	private LinearLayout weiboLayout = null;
	private Dialog shareDlg = null;

	private Button inputTypeBtn = null;
	private Handler handler = new Handler();
	private SsoHandler ssoHandler = null;
	private QQAuthorizeAgent qqAgent = null;
	private MyListView listView = null;

	private ExpListManager mExpManager = null;

	private LinearLayout loveDetailAssist = null;
	private LayoutInflater mLaoutInflater = null;
	private CommentsAdapter commentsAdapter = null;
	/**
	 * One map per comment row, in display order; addComment writes every key.
	 * Image_CreatorHeadIcon holds either an Integer drawable id or a URL string, and Text_Comment
	 * is present only for replies.
	 */
	private ArrayList<HashMap<String, Object>> commentListData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Weak references to the inflated comment rows, keyed by position as a string. onStop uses
	 * them to clear avatar bitmaps without keeping the rows alive; a redraw of the same position
	 * overwrites the entry.
	 */
	private HashMap<String, WeakReference> commentView = new HashMap<String, WeakReference>();

	/**
	 * Flattens a Comment into a row map. An empty avatar URL stores a gendered default drawable
	 * (gender 1 picks avatar_m); otherwise the URL is stored with "origin" replaced by "64", so a
	 * path segment origin/a.jpg becomes 64/a.jpg.
	 */
	private void addComment(Comment comment, boolean addToTop) {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		String icon = comment.getCreator().getUrl();
		if ("".equals(icon)) {
			tempMap.put("Image_CreatorHeadIcon",
					comment.getCreator().getGender() == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
		} else {
			tempMap.put("Image_CreatorHeadIcon",
					icon.replace("origin", String.valueOf(64)));
		}

		String strComment = null;
		Creator replyUser = comment.getReplyUser();
		if (replyUser != null) {
			// For a reply, the nicknames and body are HTML-escaped before being wrapped in font
			// tags, so that angle brackets or ampersands typed by users show literally when
			// initData runs the text through Html.fromHtml.
			strComment = MessageFormat.format(
					getString(R.string.activity_comment_format), "<font color='#ab4658'>"+htmlText(comment.getCreator().getNickame()) + "</font>",
					"<font color='#ab4658'>"+htmlText(replyUser.getNickame())+"</font>",
					": <font color='black'>"+htmlText(comment.getBody())+"</font>");

			 // Only replies set Text_Comment, to the reply body; initData hides the second text
			 // line whenever this key is missing or empty.
			 tempMap.put("Text_Comment", comment.getReplyBody());
		} else {
			// A plain comment renders as "nickname: body" in two colours.
			strComment="<font color='#ab4658'>"+htmlText(comment.getCreator().getNickame()) + "</font>";
			strComment+="<font color='black'>: "+htmlText(comment.getBody())+"</font>";
		}

		tempMap.put("Text_CreatorName", strComment);
		tempMap.put("Text_NickName", comment.getCreator().getNickame());
		tempMap.put("Text_Title", comment.getBody());
		// When system settings are loaded, their datetime value is added to the comment time as an
		// offset before formatting, and the client platform label is appended after a space.
		if (systemSettings == null) {
			tempMap.put("Text_CreateTime",
					Utils.TimeToShow(comment.getCreateTime()) + " "
							+ Utils.getPlatformType(comment.getFromClient()));
		} else {
			tempMap.put("Text_CreateTime",
					Utils.TimeToShow(comment.getCreateTime()
							+ systemSettings.getDatetime()) + " "
							+ Utils.getPlatformType(comment.getFromClient()));
		}

		tempMap.put("Comment_Id", comment.getId());
		tempMap.put("Comment_CreatorId", comment.getCreator().getId());
		// New posts use addToTop so they appear first; paged loads append in server order.
		if (addToTop) {
			commentListData.add(0, tempMap);
		} else {
			commentListData.add(tempMap);
		}
	}

	/**
	 * Returns an empty string for null, so a missing nickname or body never throws during
	 * formatting.
	 */
	private static String htmlText(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	/**
	 * Chooses the padding by width band: up to 480 px gives 0, 481 to 640 gives 10, and above 640
	 * gives 25. For a width of 720 and a tile 80 px wide, column_count is 700/100 = 7,
	 * weiboDlgColumnCount is 700/90 = 7 and weiboDlgSep is 700/7 - 80 = 20.
	 */
	private void adjustView() {
		int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
		if (widthPixels <= 480) {
			topPadding = 0;
		} else if (widthPixels > 480 && widthPixels <= 640) {
			topPadding = 10;
		} else if (widthPixels > 640) {
			topPadding = 25;
		}

		column_count = (widthPixels - 20) / 100;

		Bitmap orinalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.v433_post_023);
		weiboItemWidth = orinalBitmap.getWidth();
		weiboDlgColumnCount = (widthPixels - 20)
				/ (weiboItemWidth + 10);
		weiboDlgSep = (widthPixels - 20) / weiboDlgColumnCount
				- weiboItemWidth;

		// The bitmap is decoded only to read its width and is recycled right away.
		orinalBitmap.recycle();
	}

	/**
	 * Sharing needs a bound account. When none is bound, sinaLogin sets requestType 2, and after
	 * the bind succeeds transactionFinished calls shareShow.
	 */
	private void clickSinaShareBtn() {
		if (!profile.isSinaAuthorized()) {
			sinaLogin();
		} else {
			shareShow();
		}
	}

	/**
	 * Same flow as the Sina button, but the login goes through QQAuthorizeAgent and requestType 3.
	 */
	private void clickTencentShareBtn() {
		if (!profile.isTencentAuthorized()) {
			tencentLogin();
		} else {
			shareShow();
		}
	}

	/**
	 * Parameter order is comment id, then session token, as DeleteCommentTask.doInBackground reads
	 * them.
	 */
	private void deleteComment(String deleteId) {
		setLoadingView();

		String[] params = { deleteId, profile.getSessionToken() };
		new DeleteCommentTask().execute(params);
	}

	/**
	 * Follows the medium's creator with the app's current profile; the local variable shadows the
	 * field. The result comes back through the DAO callbacks, and any exception here closes the
	 * activity.
	 */
	private void followUser() {
		try{
			setLoadingView();

			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			UserDao userDao = new UserDao(this);
			userDao.followUser(this, profile.getSessionToken(), String.valueOf(profile.getUser().getId()),
					String.valueOf(medium.getCreator().getId()));
		}catch(Exception e){
			finish();
		}
	}

	/**
	 * Names the guest who is not the creator: if the creator's nickname equals the female guest's
	 * nickname the male guest's nickname is used, otherwise the female guest's, and the result is
	 * formatted into luck_event_temp.
	 */
	private String getDescription(){
		return MessageFormat.format(DouDouYouApp.getInstance().getString(
				R.string.luck_event_temp),
				medium.getCreator().getNickame()
						.equals(medium.getFemaleGuest()
								.getNickName()) ? medium
						.getMaleGuest().getNickName() : medium
						.getFemaleGuest().getNickName());
	}

	/**
	 * Builds one share tile from a map with label, icon (a drawable id) and index. The index
	 * becomes the tag that routes the click: 0 takes the Sina path, 1 and 3 the QQ login path, and
	 * 2 and 4 a WX share (4 to the timeline). Every tap dismisses the dialog.
	 */
	private View getItemWeiboView(HashMap<String, Object> src) {

		View convertView = mLaoutInflater.inflate(R.layout.item_select_weibo,
				null);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				weiboItemWidth, LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(llp);
		// The margin is set after setLayoutParams, but on the same object the view holds, so it
		// still takes effect when the view is laid out.
		llp.leftMargin = weiboDlgSep;
		convertView.setTag(src.get("index"));

		TextView weiboTxt = (TextView) convertView.findViewById(R.id.textView);
		weiboTxt.setText(src.get("label").toString());

		ImageView weiboImg = (ImageView) convertView.findViewById(R.id.img);
		weiboImg.setBackgroundResource(Integer.parseInt(src.get("icon")
				.toString()));

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (Integer.parseInt(v.getTag().toString())) {
				case 0:
					clickSinaShareBtn();
					break;
				case 1:
				case 3:
					clickTencentShareBtn();
					break;
				case 2:
					if (Utils.isWXInstalled()) {
						shareToWX(false);
					}else{
						Utils.showToast(LoveDetailActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT,
								-1);
					}
					break;
				case 4:
					if (Utils.isWXInstalled()) {
						shareToWX(true);
					}else{
						Utils.showToast(LoveDetailActivity.this, getString(R.string.wx_no_installed), Toast.LENGTH_SHORT,
								-1);
					}
					break;

				default:
					break;
				}
				shareDlg.dismiss();

			}
		});

		return convertView;
	}

	private LinearLayout getLineTagView(int line,
			ArrayList<HashMap<String, Object>> allTags) {
		// Each row is a horizontal strip padded 10 px on top, right and bottom; tiles provide
		// their own left margin, so the first tile is inset by weiboDlgSep.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setPadding(0, 10, 10, 10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		int tagCount = allTags.size();
		// Row "line" takes up to weiboDlgColumnCount entries starting at line * weiboDlgColumnCount.
		// The last row may be shorter.
		int startIndex = line * weiboDlgColumnCount;
		for (int i = 0; i < weiboDlgColumnCount && startIndex + i < tagCount; i++) {
			View insideView = getItemWeiboView(allTags.get(startIndex + i));
			linearLayout.addView(insideView);
		}
		return linearLayout;
	}

	/**
	 * Needs medium to be set. Header views are looked up once and reused on later calls, and each
	 * call rebinds all the data. Any exception is swallowed, which can leave the header only
	 * partly filled.
	 */
	private void initContentView() {
		try {
			if (medium != null) {
				if (authorHeadIconControl == null) {
					authorHeadIconControl = (ImageView) loveDetailAssist
							.findViewById(R.id.user_icon);
					authorHeadIconControl.setOnClickListener(this);
				}
				Creator creator = medium.getCreator();
				String creatIcon_String = creator.getUrl();
				if ("".equals(creatIcon_String)) {
					authorHeadIconControl
							.setImageResource(creator.getGender() == 1 ? R.drawable.avatar_m
									: R.drawable.avatar_f);
				} else {
					// Loads the creator avatar at size 100 over the default set in the other
					// branch.
					Utils.loadImage(authorHeadIconControl, creatIcon_String,
							100, false, false);
				}

				if (nicknameControl == null) {
					nicknameControl = (TextView) loveDetailAssist
							.findViewById(R.id.user_name);
					nicknameControl.getPaint().setFakeBoldText(true);
				}

				nicknameControl.setText(creator.getNickame());

				levelControl = (TextView) loveDetailAssist
						.findViewById(R.id.text_level);
				levelControl
						.setText(Utils.getUserDescription(creator.getScore(),
								creator.getBirthday(),
								creator.getConstellation()));
				levelControl.setCompoundDrawablesWithIntrinsicBounds(
						creator.getGender() == 1 ? R.drawable.s450_ico006
								: R.drawable.s450_ico005, 0, 0, 0);

				// Must run before topPadding is used here and before any share dialog opens,
				// because initWeibo divides by weiboDlgColumnCount.
				adjustView();
				findViewById(R.id.item_love_layout).setBackgroundResource(
						R.drawable.bg_21);
				findViewById(R.id.icon_layout).setPadding(0, topPadding, 0, 0);
				// The gender argument picks the default avatar: 1 for the male guest, 0 for the
				// female guest.
				maleIconView = (ImageView) findViewById(R.id.man_icon);
				loadImage(maleIconView, medium.getMaleGuest().getAvatar(),
						1);

				femaleIconView = (ImageView) findViewById(R.id.female_icon);
				loadImage(femaleIconView, medium.getFemaleGuest().getAvatar(),
						0);

				if (discriptionControl == null) {
					discriptionControl = (TextView) loveDetailAssist
							.findViewById(R.id.show_discription);

					// A long press offers to copy the description, but only when it is non-empty;
					// returning true consumes the press.
					discriptionControl
							.setOnLongClickListener(new OnLongClickListener() {

								public boolean onLongClick(View v) {
									String copyFromStr = ((TextView) v)
											.getText().toString();
									if (copyFromStr != null
											&& !"".equals(copyFromStr)) {
										showCopyConfirmDlg(
												R.string.copy_title,
												R.array.copy_detail,
												copyFromStr);
									}
									return true;
								}
							});
				}

				discriptionControl.setBackgroundResource(0);
				discriptionControl.setPadding(0, 15, 0, 0);
				discriptionControl.setText(getDescription());
				findViewById(R.id.show_discription)
						.setVisibility(View.VISIBLE);

				if (createTimeControl == null) {
					createTimeControl = (TextView) loveDetailAssist
							.findViewById(R.id.create_time);
				}

				// The publish date is the medium's create time plus the server offset (0 when
				// settings are missing), followed by the platform label.
				StringBuffer timeAddrBuffer = new StringBuffer();
				timeAddrBuffer.append(MessageFormat.format(getString(R.string.show_detail_publish_date),
								Utils.TimeToShow((systemSettings == null ? 0L
										: systemSettings.getDatetime()) + medium
												.getCreateTime())));
				timeAddrBuffer.append(" "
						+ Utils.getPlatformType(medium.getFromClient()) + " ");

				createTimeControl.setText(timeAddrBuffer.toString());
				// The buffer is emptied and reused to build the location line.
				timeAddrBuffer.delete(0, timeAddrBuffer.length());

				Location location = medium.getLocation();
				// A location line is built only when the city is non-empty: city and street are
				// joined, and a distance is added when it is positive. If nothing was built, the
				// row is hidden.
				if (location != null
						&& !"".equals(location.getCity())) {
					timeAddrBuffer.append(location.getCity())
							.append(location.getStreet());

					if (medium.getDistance() > 0) {
						timeAddrBuffer.append(" "
								+ MessageFormat.format(
										getString(R.string.show_distance),
										Utils.getDistance(medium.getDistance())));
					}
				}

				View locationLayout = findViewById(R.id.location_layout);
				locationLayout.setOnClickListener(this);

				if (locationView == null) {
					locationView = (TextView) loveDetailAssist
						.findViewById(R.id.location);
				}
				if (timeAddrBuffer.length() > 0) {
					locationView.setText(timeAddrBuffer.toString());
					locationLayout.setVisibility(View.VISIBLE);
				} else {
					locationLayout.setVisibility(View.GONE);
				}

				if (commentNumControl == null) {
					commentNumControl = (TextView) loveDetailAssist
							.findViewById(R.id.visitor_count);
					splitLine = (ImageView) loveDetailAssist
							.findViewById(R.id.split_line);
				}

				// Until page 1 of the comments reports its total, the counter shows the medium's
				// own comment count beside its view count.
				int commentSize = medium.getCommentsSize();
				commentNumControl.setText(MessageFormat.format(
						getString(R.string.show_view_size),
						String.valueOf(commentSize),
						String.valueOf(medium.getViewSize())));
				// The divider under the counter shows only when there is at least one comment.
				splitLine.setVisibility(commentSize > 0 ? View.VISIBLE
						: View.GONE);

				if (likeView == null) {
					likeView = (Button) loveDetailAssist
							.findViewById(R.id.like_view);
					likeView.setVisibility(View.VISIBLE);
					likeView.setOnClickListener(this);
				}

				// isFavorer 0 means the current user has not liked the medium, so the button stays
				// clickable; otherwise it shows the liked background and is disabled. Both states
				// show the like total.
				if (medium.getIsFavorer() == 0) {
					likeView.setBackgroundResource(R.drawable.btn_show_like_medium);
					likeView.setText(String.valueOf(medium.getFavorerSize()));
					likeView.setEnabled(true);
				} else {
					likeView.setBackgroundResource(R.drawable.v433_media_003);
					likeView.setText(String.valueOf(medium.getFavorerSize()));
					likeView.setEnabled(false);
				}

				initFavorerView();

				// The load-more footer is inflated once; updateComments adds or removes it to
				// signal whether more pages remain.
				if (mFooterView == null) {
					mFooterView = mLaoutInflater.inflate(R.layout.item_loading,
							null);
					mFooterView.setTag("load_more_tag");
				}

				shareMediumTemplete = MessageFormat.format(
						getString(R.string.love_share_template),
						medium.getMaleGuest().getRealName(), medium
								.getFemaleGuest().getRealName());

				// The send button's tag defaults to the medium id, so sendComment posts a
				// top-level comment unless initReplyLabel retargets it.
				findViewById(R.id.send_btn)
						.setTag(Long.valueOf(medium.getId()));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills six fixed liker slots, img_head0 to img_head5, each a square of side (screen width -
	 * 50 - icon width)/6; for a 720 px screen and a 60 px icon that is 101 px. Slots 0 to 4 show
	 * the nth liker tagged with their user id, or a placeholder tagged null.
	 */
	@SuppressWarnings("rawtypes")
	private void initFavorerView() {
		long favorSize = medium.getFavorerSize();
		Users users = medium.getFavorer();

		List<User> userList = null;
		int itemSize = 0;
		if (users != null) {
			userList = users.getUsers();
			itemSize = userList.size();
		}

		int iconSize = BitmapFactory.decodeResource(getResources(),
				R.drawable.v433_media_003).getWidth();
		int w = (getWindowManager().getDefaultDisplay().getWidth() - 50 - iconSize) / 6;

		ImageView favorUserIcon = (ImageView) findViewById(R.id.img_head0);
		ImageView isMaleIcon = (ImageView) findViewById(R.id.img_icon0);
		View frameLayout = findViewById(R.id.layout_headicon0);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) frameLayout
				.getLayoutParams();
		llp.width = w;
		llp.height = w;
		frameLayout.setOnClickListener(this);
		frameLayout.setVisibility(View.VISIBLE);

		String iconUrlString = null;
		if (itemSize > 0) {
			iconUrlString = userList.get(0).getUrl();
			if ("".equals(iconUrlString)) {
				favorUserIcon
						.setBackgroundResource(userList.get(0).getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			} else {
				Utils.loadImage(favorUserIcon, iconUrlString, 100, true, false);
			}
			frameLayout.setTag(userList.get(0).getId());
			isMaleIcon.setVisibility(View.VISIBLE);
		} else {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_001);
			frameLayout.setTag(null);
			isMaleIcon.setVisibility(View.INVISIBLE);
		}

		favorUserIcon = (ImageView) findViewById(R.id.img_head1);
		isMaleIcon = (ImageView) findViewById(R.id.img_icon1);
		frameLayout = findViewById(R.id.layout_headicon1);
		llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		llp.width = w;
		llp.height = w;
		llp.leftMargin = 5;
		frameLayout.setOnClickListener(this);
		frameLayout.setVisibility(View.VISIBLE);

		if (itemSize > 1) {
			iconUrlString = userList.get(1).getUrl();
			if ("".equals(iconUrlString)) {
				favorUserIcon
						.setBackgroundResource(userList.get(1).getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			} else {
				Utils.loadImage(favorUserIcon, iconUrlString, 100, true, false);
			}
			frameLayout.setTag(userList.get(1).getId());
			isMaleIcon.setVisibility(View.VISIBLE);

		} else {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_001);
			frameLayout.setTag(null);
			isMaleIcon.setVisibility(View.INVISIBLE);
		}

		favorUserIcon = (ImageView) findViewById(R.id.img_head2);
		isMaleIcon = (ImageView) findViewById(R.id.img_icon2);
		frameLayout = findViewById(R.id.layout_headicon2);
		llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		llp.width = w;
		llp.height = w;
		llp.leftMargin = 5;
		frameLayout.setOnClickListener(this);
		frameLayout.setVisibility(View.VISIBLE);

		if (itemSize > 2) {
			iconUrlString = userList.get(2).getUrl();
			if ("".equals(iconUrlString)) {
				favorUserIcon
						.setBackgroundResource(userList.get(2).getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			} else {
				Utils.loadImage(favorUserIcon, iconUrlString, 100, true, false);
			}
			frameLayout.setTag(userList.get(2).getId());
			isMaleIcon.setVisibility(View.VISIBLE);

		} else {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_001);
			frameLayout.setTag(null);
			isMaleIcon.setVisibility(View.INVISIBLE);
		}

		favorUserIcon = (ImageView) findViewById(R.id.img_head3);
		isMaleIcon = (ImageView) findViewById(R.id.img_icon3);
		frameLayout = findViewById(R.id.layout_headicon3);
		llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		llp.width = w;
		llp.height = w;
		llp.leftMargin = 5;
		frameLayout.setOnClickListener(this);
		frameLayout.setVisibility(View.VISIBLE);

		if (itemSize > 3) {
			iconUrlString = userList.get(3).getUrl();
			if ("".equals(iconUrlString)) {
				favorUserIcon
						.setBackgroundResource(userList.get(3).getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			} else {
				Utils.loadImage(favorUserIcon, iconUrlString, 100, true, false);
			}
			frameLayout.setTag(userList.get(3).getId());
			isMaleIcon.setVisibility(View.VISIBLE);

		} else {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_001);
			frameLayout.setTag(null);
			isMaleIcon.setVisibility(View.INVISIBLE);
		}

		favorUserIcon = (ImageView) findViewById(R.id.img_head4);
		isMaleIcon = (ImageView) findViewById(R.id.img_icon4);
		frameLayout = findViewById(R.id.layout_headicon4);
		llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		llp.width = w;
		llp.height = w;
		llp.leftMargin = 5;
		frameLayout.setOnClickListener(this);
		frameLayout.setVisibility(View.VISIBLE);

		if (itemSize > 4) {
			iconUrlString = userList.get(4).getUrl();
			if ("".equals(iconUrlString)) {
				favorUserIcon
						.setBackgroundResource(userList.get(4).getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			} else {
				Utils.loadImage(favorUserIcon, iconUrlString, 100, true, false);
			}
			frameLayout.setTag(userList.get(4).getId());
			isMaleIcon.setVisibility(View.VISIBLE);

		} else {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_001);
			frameLayout.setTag(null);
			isMaleIcon.setVisibility(View.INVISIBLE);
		}

		favorUserIcon = (ImageView) findViewById(R.id.img_head5);
		isMaleIcon = (ImageView) findViewById(R.id.img_icon5);
		frameLayout = findViewById(R.id.layout_headicon5);
		llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		llp.width = w;
		llp.height = w;
		llp.leftMargin = 5;
		frameLayout.setOnClickListener(this);
		frameLayout.setVisibility(View.VISIBLE);

		// The sixth slot shows a sixth liker only when the total is exactly six. Above six, it
		// becomes a more tile tagged Long.MAX_VALUE, which onClick opens as the full liker list;
		// below six it stays a placeholder.
		if (itemSize > 5 && favorSize == 6) {
			iconUrlString = userList.get(5).getUrl();

			if ("".equals(iconUrlString)) {
				favorUserIcon
						.setBackgroundResource(userList.get(5).getGender() == 1 ? R.drawable.avatar_m
								: R.drawable.avatar_f);
			} else {
				Utils.loadImage(favorUserIcon, iconUrlString, 100, true, false);
			}
			frameLayout.setTag(userList.get(5).getId());
			isMaleIcon.setVisibility(View.VISIBLE);
		} else if (favorSize > 6) {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_005);
			frameLayout.setTag(Long.MAX_VALUE);
			isMaleIcon.setVisibility(View.INVISIBLE);
		} else {
			favorUserIcon.setBackgroundResource(R.drawable.v433_media_001);
			frameLayout.setTag(null);
			isMaleIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Enters reply mode for a row: shows the reply bar, points the send button's tag at that
	 * comment's id, and labels the bar with the reply prefix plus the nickname.
	 */
	private void initReplyLabel(int index) {
		final HashMap<String, Object> curItem = commentListData.get(index);
		findViewById(R.id.layout_reply).setVisibility(View.VISIBLE);
		findViewById(R.id.send_btn).setTag(
				Long.valueOf(Long.parseLong(curItem.get("Comment_Id")
						.toString())));
		((TextView) findViewById(R.id.reply_user))
				.setText(getString(R.string.show_detail_reply)
						+ curItem.get("Text_NickName").toString());
		findViewById(R.id.close_reply).setOnClickListener(mOnclickListener);
	}

	/**
	 * The header must be added before setAdapter, as older ListView versions require. The header
	 * is not selectable, and the list scrolls header and comments as one.
	 */
	private void initView() {
		initCustomerTitleView(R.layout.show_detail, R.string.dre_square,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);

		loveDetailAssist = (LinearLayout) mLaoutInflater.inflate(
				R.layout.luck_detail_assist, null);

		listView = (MyListView) findViewById(R.id.list_view);

		commentsAdapter = new CommentsAdapter(this, commentListData,
				R.layout.item_activity_comment, new String[] {
						"Image_CreatorHeadIcon", "Text_CreatorName",
						"Text_Comment", "Text_CreateTime" }, new int[] {
						R.id.image_head, R.id.textview_name, R.id.comment,
						R.id.comment_time }, listView);

		listView.addHeaderView(loveDetailAssist, null, false);
		listView.setAdapter(commentsAdapter);
		listView.setDividerHeight(1);
		listView.setonRefreshListener(refreshListener);
		// The data loader asks for the next page when the list reaches its end; see DataLoader.
		listView.setDataLoader(new DataLoader());

		loveDetailAssist.findViewById(R.id.share_btn).setOnClickListener(this);
		forwardView = findViewById(R.id.forward_btn);
		forwardView.setOnClickListener(this);

		inputTypeBtn = (Button) findViewById(R.id.emj_btn);
		inputTypeBtn.setOnClickListener(this);

		commentEditView = (EditText) findViewById(R.id.comment_edit);
		// A touch on the comment box while the expression panel is active switches back to the
		// keyboard. Returning false lets the EditText still handle the touch for focus and cursor
		// placement.
		commentEditView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (view.getId() == R.id.comment_edit) {
					if (inputType != 0) {
						inputType = 0;
						switchExpSoft();
					}
				} else {
					inputType = 1;
					if (view.getId() != R.id.keyboard_btn) {
						mExpManager.setVisibility(false);
						DouDouYouApp.getInstance().hideSoftKeyBoard(
								LoveDetailActivity.this);
					} else if (inputType != 0) {
						DouDouYouApp.getInstance().hideSoftKeyBoard(
								LoveDetailActivity.this);
					}
				}
				return false;
			}
		});

		findViewById(R.id.send_btn).setOnClickListener(this);

		// ExpListManager writes into commentEditView through mImageCallback; its panel view goes
		// into layout_addview below the input bar.
		mExpManager = new ExpListManager(this, mImageCallback, commentEditView);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(
				mExpManager.getExpView(), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Rebuilds the share grid from five entries in a fixed display order. Each entry's index, not
	 * its position, decides the click action in getItemWeiboView.
	 */
	private void initWeibo() {
		weiboLayout.removeAllViews();
		ArrayList<HashMap<String, Object>> allTags = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> tmpMap = new HashMap<String, Object>();
		tmpMap.put("label", getString(R.string.blog_wx_frd_text));
		tmpMap.put("icon", R.drawable.v433_post_041);
		tmpMap.put("index", 4);
		allTags.add(tmpMap);

		tmpMap = new HashMap<String, Object>();
		tmpMap.put("label", getString(R.string.integral_invite_wx));
		tmpMap.put("icon", R.drawable.v433_post_039);
		tmpMap.put("index", 2);
		allTags.add(tmpMap);

		tmpMap = new HashMap<String, Object>();
		tmpMap.put("label", getString(R.string.blog_qq_text));
		tmpMap.put("icon", R.drawable.v433_post_037);
		tmpMap.put("index", 3);
		allTags.add(tmpMap);

		tmpMap = new HashMap<String, Object>();
		tmpMap.put("label", getString(R.string.blog_sina_text));
		tmpMap.put("icon", R.drawable.v433_post_023);
		tmpMap.put("index", 0);
		allTags.add(tmpMap);

		tmpMap = new HashMap<String, Object>();
		tmpMap.put("label", getString(R.string.blog_tencent_text));
		tmpMap.put("icon", R.drawable.v433_post_025);
		tmpMap.put("index", 1);
		allTags.add(tmpMap);

		// Ceiling division for the row count: 5 entries with 3 per row gives 2 rows, and with 7
		// per row gives 1.
		int lineCount = allTags.size() % weiboDlgColumnCount == 0 ? allTags
				.size() / weiboDlgColumnCount
				: allTags.size() / weiboDlgColumnCount + 1;
		for (int i = 0; i < lineCount; i++) {
			LinearLayout layout = getLineTagView(i, allTags);
			if (layout != null) {
				weiboLayout.addView(layout);
			}
		}
	}

	/**
	 * First shows a circular default avatar of size 150, then asks ImageLoader for the 200 size
	 * variant of the URL. A bitmap returned at once is cropped at 150; one delivered later through
	 * the callback is cropped at 120. Errors are only printed.
	 */
	private void loadImage(ImageView imageView, String url, int gender) {
		try {
			Resources resource = DouDouYouApp.getInstance().getResources();
			Bitmap defBigAvatar = BitmapFactory.decodeResource(
					resource,
					gender == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
			defBigAvatar = Utils.getCircileBitmap(defBigAvatar, 150);
			imageView.setImageBitmap(defBigAvatar);

			Bitmap avatar = ImageLoader.getInstance().loadBitmap(
					url.replace("origin", String.valueOf(200)),
					new ImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							if (imageBitmap != null) {
								imageBitmap = Utils.getCircileBitmap(
										imageBitmap, 120);
								imageView.setImageBitmap(imageBitmap);
							}
						}
					}, false);

			if (avatar != null) {
				avatar = Utils.getCircileBitmap(avatar, 150);
				imageView.setImageBitmap(avatar);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a bitmap for the URL with a callback that ignores it; onCreate calls it with the
	 * invite share image URL that shareShow and shareToWX pass on later.
	 */
	private void loadImage(String url) {
		ImageLoader.getInstance().loadBitmap(url,
				new ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl) {

					}
				}, false);
	}

	/**
	 * Posts {"comment":{"body":text}} with the trimmed text. With a reply active the path is
	 * /comments/42/reply for comment 42; otherwise it is /media/7/comments for medium 7. Either
	 * way ".cn.json?session=" and the token follow. The response is handled by the shared
	 * CommentHandler, created once, and requestType 5 tells transactionFinished to parse it as a
	 * Comment.
	 */
	private void sendComment(String text, long replyId) {
		requestType = 5;
		setLoadingView();

		try {
			JSONObject data = new JSONObject();
			JSONObject json = new JSONObject();

			data.put("body", Utils.trimString(text));
			json.put("comment", data);
			String content = json.toString();

			if (myHandle == null) {
				myHandle = new CommentHandler(LoveDetailActivity.this);
			}
			StringBuffer urlbBuffer = new StringBuffer();
			if (replyIndex != -1) {
				urlbBuffer.append("/comments")
				.append("/").append(replyId).append("/reply");
			} else {
				urlbBuffer.append("/media")
						.append("/").append(replyId).append("/comments");
			}

			urlbBuffer
					.append(".cn.json")
					.append("?")
					.append("session=")
					.append(DouDouYouApp.getInstance().getCurrentProfile()
							.getSessionToken());
			IRequestHttpInterface reqHttpInterface = new RequestHttp(myHandle);
			reqHttpInterface.post(urlbBuffer.toString(), content);

			new HttpConnectionRunnable(LoveDetailActivity.this,
					reqHttpInterface.getRequestInterface());

		} catch (JSONException e) {
			hideLoadingView();
			e.printStackTrace();
			Utils.showToast(
					LoveDetailActivity.this,
					LoveDetailActivity.this.getString(R.string.send_failure_text),
					Toast.LENGTH_SHORT, -1);
		}
	}

	/**
	 * Opens the share screen with type 0, the share image URL, the medium id and the share text;
	 * onActivityResult handles its result under SHARE_MEDIUM.
	 */
	private void shareShow() {
		Intent intent = new Intent(this, ShareShowActivity.class);
		intent.putExtra("share_type", 0);
		intent.putExtra("url", systemSettings.getInviteFriendShareImgUrl());
		intent.putExtra("mediumId", medium.getId());
		intent.putExtra("content", shareMediumTemplete);
		startActivityForResult(intent, SHARE_MEDIUM);
	}

	/**
	 * withCircle sends the share to the timeline and tags the page link with from=4; a chat share
	 * uses from=5.
	 */
	private void shareToWX(boolean withCircle){
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putBoolean("isTimeLine", withCircle);
		bundle.putString("url", systemSettings.getInviteFriendShareImgUrl());
		bundle.putString("description", getDescription());
		bundle.putString("webpage", medium.getWebUrl() + (withCircle ? "?from=4" : "?from=5"));

		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shows the follow prompt with the creator's avatar; tapping it calls followUser, and
	 * showResponseInfo hides it on some statuses.
	 */
	private void showLikeView() {
		View view = findViewById(R.id.layout_like_user);
		view.setOnClickListener(this);
		view.setVisibility(View.VISIBLE);

		ImageView heator =  (ImageView)findViewById(R.id.like_user_head);
		Creator creator = medium.getCreator();
		String iconUrl = creator.getUrl();
		if("".equals(iconUrl)){
			heator.setImageResource(creator.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
		}else{
			Utils.loadImage(heator,
					iconUrl, 64, true, false);
		}
	}

	/**
	 * Clearing isQQLogin makes onActivityResult send the SSO result to ssoHandler through its
	 * default branch. The token reaches AuthDialogListener.onComplete.
	 */
	private void sinaLogin() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);

		requestType = 2;
		isQQLogin = false;
		Weibo mWeibo = Weibo
				.getInstance("YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
		ssoHandler = new SsoHandler(this, mWeibo);
		ssoHandler.authorize(new AuthDialogListener());
	}

	/**
	 * Mode 1 hides the keyboard and shows the panel after 100 ms through runExp; mode 0 shows the
	 * keyboard and hides the panel at once. Each mode also swaps the toggle button's icon.
	 */
	private void switchExpSoft() {
		if (inputType == 1) {
			handler.postDelayed(runExp, 100L);
			inputTypeBtn.setBackgroundResource(R.drawable.btn_reply_keyboard);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		} else if (inputType == 0) {
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			mExpManager.setVisibility(false);
			inputTypeBtn.setBackgroundResource(R.drawable.btn_reply_emoji);
		}
	}

	/**
	 * Setting isQQLogin routes the next successful activity result to qqAgent, which reports back
	 * through callback.
	 */
	private void tencentLogin() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);

		requestType = 3;
		isQQLogin = true;
		qqAgent = new QQAuthorizeAgent(this, this);
		qqAgent.doAuthorize();
	}

	/**
	 * Page 1 clears the old rows only when new comments arrived or the device is connected, so a
	 * failed refresh while offline keeps the rows already shown. Exceptions are printed and skip
	 * the rest of the update.
	 */
	private void updateComments(Comments comments){
		try{
			if (pageNum == 1
					&& ((comments != null && comments.getComment() != null && comments
							.getComment().size() != 0) || DouDouYouApp
							.getInstance().getCurrentConnectState())) {
				commentListData.clear();
			}

			if (mIsFirst) {
				mIsFirst = false;
			}

			if (comments != null
					&& comments.getComment() != null
					&& comments.getComment().size() != 0) {
				findViewById(R.id.no_comment).setVisibility(View.GONE);

				List<Comment> commentList = comments.getComment();
				if (pageNum == 1) {
					// The total is read only from page 1, and later pages leave commentsNum
					// unchanged.
					commentsNum = Integer.parseInt(comments.getTotalCount());
					commentNumControl.setText(MessageFormat.format(
							getString(R.string.show_view_size),
							String.valueOf(commentsNum),
							String.valueOf(medium.getViewSize())));
				}

				pageNum++;

				int commentSize = commentList.size();
				for (int i = 0; i < commentSize; i++) {
					addComment(commentList.get(i), false);
				}

				// The footer is removed and re-added only while the loaded rows are fewer than the
				// total. With 60 comments and pages of 25, it stays after 25 and 50 rows and goes
				// after 60.
				listView.removeFooterView(mFooterView);
				if (commentListData.size() < commentsNum) {
					listView.addFooterView(mFooterView);
				}

			} else {
				// An empty page while connected means the end of the list; on page 1 it also
				// zeroes the counter and shows the no-comment view. When offline, only a toast is
				// shown.
				if (DouDouYouApp.getInstance().getCurrentConnectState()) {
					try {
						listView.removeFooterView(mFooterView);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (pageNum == 1) {
						commentsNum = 0;
						commentNumControl.setText(MessageFormat.format(
								getString(R.string.show_view_size),
								String.valueOf(commentsNum),
								String.valueOf(medium.getViewSize())));
						findViewById(R.id.no_comment)
								.setVisibility(View.VISIBLE);
					}
				} else {
					Utils.showToast(this,
							getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
				}
			}

			// Runs for every outcome so the adapter, the loading overlay and the pull-to-refresh
			// header all settle.
			commentsAdapter.notifyDataSetChanged();
			hideLoadingView();
			listView.onRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * true shows the footer spinner while a page loads. false hides it and calls onLoadingFinish
	 * so the list can ask for more again.
	 */
	private void updateFootViewStatus(boolean flag) {
		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(
				flag ? View.VISIBLE : View.GONE);
		if (!flag) {
			listView.onLoadingFinish();
		}
	}

	/**
	 * Set only while a QQ login is pending; it is cleared by callback and after routing the
	 * activity result.
	 */
	private boolean isQQLogin = false;

	/**
	 * Binds the QQ token with binding code 4. expiry must be a decimal string, because
	 * Long.parseLong throws otherwise. Success reaches transactionFinished with requestType 3 and
	 * opens shareShow.
	 */
	public void callback(String token, String tokenSecret, String expiry) {
		isQQLogin = false;
		setLoadingView();
		UserDao userDao = new UserDao(this);
		userDao.bindBlog(this, 4, token, tokenSecret, null, null, Long.parseLong(expiry));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled.
		if (resultCode == Activity.RESULT_OK) {
			if (isQQLogin) {
				qqAgent.onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			} else {
				switch (requestCode) {
				// Binds an account from the returned uid, access token, refresh token and expiry
				// (-1 when absent), using binding code 3.
				case 1018: {
					if (data != null) {
						accountId = data.getStringExtra("uid");
						String token = data.getStringExtra("access_token");
						String refreshToken = data.getStringExtra("refresh_token");
						long tokenExpiry = data.getLongExtra("token_expire", -1);
						setLoadingView();
						UserDao userDao = new UserDao(this);
						userDao.bindBlog(this, 3, accountId, token, null,
								refreshToken, tokenExpiry);
					}
				}
					break;
				case SHARE_MEDIUM: {
					if (data != null) {
						int score = data.getIntExtra("score", -1);
						if (score > 0) {
							Utils.showToast(
									this,
									MessageFormat.format(
											getString(R.string.show_score_toast),
											score), Toast.LENGTH_SHORT, -1);
						}
					}
				}
					break;
				// Parses the returned comment with Gson, increments the count and shows it first;
				// parse errors are swallowed and leave the list as it was.
				case ADD_COMMENT: {
					if (data != null) {
						try {
							String comStr = data.getStringExtra("comment");
							Gson gson = new Gson();
							Comment comment = gson.fromJson(comStr,
									Comment.class);
							if (comment != null) {
								clickedIndex = -1;
								++commentsNum;
								medium.setCommentsSize(commentsNum);
								commentNumControl
										.setText(MessageFormat
												.format(getString(R.string.show_view_size),
														String.valueOf(commentsNum),
														String.valueOf(medium
																.getViewSize())));
								splitLine.setVisibility(View.VISIBLE);
								addComment(comment, true);
								commentsAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
				}
					break;
				default:
					// Any other request code is passed once to the pending Weibo SSO handler,
					// which is then dropped.
					if (data != null && ssoHandler != null) {
						ssoHandler.authorizeCallBack(requestCode, resultCode, data);
						ssoHandler = null;
					}
					break;
				}
			}
		}
	}

	public void onClick(View view) {
		// Every click clears bStopUpdate and lets the superclass see the view before this class
		// handles it.
		bStopUpdate = false;

		super.onClick(view);

		long id = view.getId();
		if (R.id.left_btn == id) {
			finish();
		} else if (R.id.spot_top == id) {
			listView.setSelection(0);
		} else {
			switch (view.getId()) {
			case R.id.forward_btn: {
				Intent intent = new Intent(this, InviteFriendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("comment_enable", true);
				bundle.putInt("key_type", 0);
				bundle.putLong("key_userid", profile.getUser().getId());
				bundle.putLong("key_eventid", medium.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;
			case R.id.emj_btn:
				// Toggles between keyboard and expression panel.
				if (inputType == 0)
					inputType = 1;
				else {
					inputType = 0;
				}
				switchExpSoft();
				break;
			case R.id.send_btn:
				DouDouYouApp.getInstance().hideSoftKeyBoard(this);
				mExpManager.setVisibility(false);
				String input = commentEditView.getEditableText().toString()
						.trim();

				if (input.length() == 0) {
					Utils.showToast(this,
							getString(R.string.comment_null_message), Toast.LENGTH_SHORT, -1);
				} else {
					// The target id comes from the send button's tag: the medium id, or a comment
					// id while replying.
					sendComment(input, Long.parseLong(view.getTag().toString()));
				}
				break;

			// The tag is the comment author's id, set in initCommentView.
			case R.id.layout_imghead:
				Object tagObject = view.getTag();
				Bundle bundle = new Bundle();
				Intent intent = new Intent(this, UserProfileActivity.class);
				bundle.putString("key_userid", tagObject.toString());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// The tag is the whole row map. An Integer avatar means a default drawable was used,
			// so the chat gets an empty image URL.
			case R.id.chat_comment_text:
				HashMap<String, Object> item = (HashMap<String, Object>) view.getTag();
				ChatMessage cm = new ChatMessage();
				cm.setUserId((Long) item.get("Comment_CreatorId"));

				Object iconUrl = item.get("Image_CreatorHeadIcon");
				if (iconUrl instanceof Integer) {
					cm.setImageUrl("");
				} else {
					cm.setImageUrl(iconUrl.toString());
				}
				cm.setNickName((String) item.get("Text_NickName"));
				cm.setUserType(0);
				intent = new Intent(this, ChatDetailActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("CURRENTUSER", cm);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.report_comment_text:
				item = (HashMap<String, Object>) view.getTag();
				// Reporting opens only for comments not written by the current user.
				if (profile != null
						&& ((Long) item.get("Comment_CreatorId")).longValue() != profile
								.getUser().getId()) {
					bundle = new Bundle();
					bundle.putLong("id", (Long) item.get("Comment_Id"));
					bundle.putInt("medium_type", 4);
					intent = new Intent(this, ReportActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slideindown,
							R.anim.slideno);
				}
				break;
			case R.id.delete_comment_text:
				// The deleted row is found later by comparing this id with each row's Comment_Id.
				commentId = view.getTag().toString();
				showDialog(DELETE_CONFIRM_COMMENT_DIALOG);
				break;
			case R.id.user_icon: {
				bundle = new Bundle();
				intent = new Intent(this, UserProfileActivity.class);
				bundle.putString("key_userid",
						String.valueOf(medium.getCreator().getId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;
			case R.id.share_btn:
				showShareDialog();
				break;
			case R.id.layout_headicon0:
			case R.id.layout_headicon1:
			case R.id.layout_headicon2:
			case R.id.layout_headicon3:
			case R.id.layout_headicon4:
			case R.id.layout_headicon5:
				Object object = view.getTag();
				// A null tag marks an empty slot and does nothing; Long.MAX_VALUE marks the more
				// tile; any other tag is a liker's user id.
				if (object != null) {
					
					if (Long.MAX_VALUE == Long.parseLong(object.toString())) {
						intent = new Intent(this, MediumFavorerActivity.class);
						intent.putExtra("medium_id", medium.getId());
						startActivity(intent);
					} else {
						bundle = new Bundle();
						intent = new Intent(this, UserProfileActivity.class);
						bundle.putString("key_userid", object.toString());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				break;
			case R.id.like_view:
				// requestType 0 makes transactionFinished update the like locally. The one-time
				// prompt appears while nothing is stored under first_favor_prmpt.
				requestType = 0;
				setLoadingView();
				MediumDao mediumDao = new MediumDao(this);
				mediumDao.likeMedium(this, medium.getId(), profile.getSessionToken());
				String firstFavorPrmpt = ShareStoreProcess.getInstance().getCommonDataByKey("first_favor_prmpt");
				if("".equals(firstFavorPrmpt)){
					showDialog(FIRST_FAVOR_DIALOG);
				}
				break;
			case R.id.layout_like_user:
				followUser();
				break;
			case R.id.location_layout:
				bundle = new Bundle();
				bundle.putInt("map_type", 1);
				// Coordinates are passed as integer millionths of a degree, so 31.2304 becomes
				// 31230400.
				bundle.putInt("lat", (int)(medium.getLocation().getCoordinate().getLatitude() * 1e6));
				bundle.putInt("lon", (int)(medium.getLocation().getCoordinate().getLongitude() * 1e6));

				intent = new Intent(this, FootprintActivity.class);
				intent.putExtras(bundle);

				startActivity(intent);
				break;
			case R.id.cancel_btn:
				if (shareDlg != null) {
					shareDlg.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Without a medium_id extra (-1) the activity closes. MediumTask's result is delivered on the
	 * UI thread after onCreate returns, so the views built by initView exist by then; the inflater
	 * must be obtained before initView runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long mediumId = getIntent().getLongExtra("medium_id", -1);
		if (mediumId == -1) {
			finish();
		} else {
			new MediumTask(this).execute(Long.valueOf(mediumId));

			systemSettings = DouDouYouApp.getInstance().getSystemSettings();
			mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			profile = DouDouYouApp.getInstance().getCurrentProfile();
			initView();
			loadImage(systemSettings.getInviteFriendShareImgUrl());
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DELETE_CONFIRM_COMMENT_DIALOG:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.show_detail_delete_comment_title)
					.setMessage(R.string.show_detail_delete_comment_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only a non-empty id set by the delete click is sent.
									if (commentId != null
											&& !"".equals(commentId)) {
										deleteComment(commentId);
									}
								}
							})

					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

			break;

			// Cannot be dismissed without its button, which stores a value under first_favor_prmpt
			// so later likes skip the prompt.
			case FIRST_FAVOR_DIALOG:
				dialog = new MyDialog.Builder(this).setMessage(R.string.favor_prompt)
						.setPositiveButton(R.string.favor_prompt_yes, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								ShareStoreProcess.getInstance().setCommonKeyAndValue("first_favor_prmpt", "don't show again");
							}
						})
						.create();
				dialog.setCancelable(false);
				break;
			default:
				return super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters under the same simple-name key onResume registers with.
		DouDouYouApp.getInstance().removeCurrentActivity(
				LoveDetailActivity.class.getSimpleName());
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		DouDouYouApp.getInstance().registerCurrentActivity(
				LoveDetailActivity.class.getSimpleName(), this);

		// The profile is read again on each resume so ownership checks and session tokens follow
		// the current login.
		profile = DouDouYouApp.getInstance().getCurrentProfile();

		// After the first load, the header avatars cleared in onStop are loaded again, and the
		// rows are redrawn to reload their avatars.
		if (!mIsFirst) {
			Creator creator = medium.getCreator();
			authorHeadIconControl
					.setImageResource(creator.getGender() == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
			String creatIcon_String = creator.getUrl();
			if (!"".equals(creatIcon_String)) {
				Utils.loadImage(authorHeadIconControl, creatIcon_String, 100,
						false, false);
			}
			loadImage(maleIconView, medium.getMaleGuest().getAvatar(),
					1);
			loadImage(femaleIconView, medium.getFemaleGuest().getAvatar(),
					0);

			if (commentListData.size() > 0) {
				commentsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Releases the header avatar bitmaps and the avatar of every row still reachable through
	 * commentView, then clears the map; getView registers rows again when they are drawn.
	 */
	@Override
	protected void onStop() {
		if (authorHeadIconControl != null) {
			authorHeadIconControl.setImageBitmap(null);
		}

		if (maleIconView != null) {
			maleIconView.setImageBitmap(null);
		}

		if (femaleIconView != null) {
			femaleIconView.setImageBitmap(null);
		}

		WeakReference vs = null;
		View view = null;
		ImageView imgView = null;
		for (Map.Entry<String, WeakReference> item : commentView.entrySet()) {
			vs = item.getValue();
			if (vs != null && vs.get() != null) {
				view = (View) vs.get();
				if (view != null) {
					imgView = (ImageView) view.findViewById(R.id.image_head);
					imgView.setImageBitmap(null);
				}
			}
		}

		commentView.clear();
		super.onStop();

		System.gc();
	}

	/**
	 * Always hides the loading view. It returns true for the statuses handled here: 403 also shows
	 * a forbidden toast, and 3, 201 and 202 hide the follow prompt. Any other status returns
	 * false.
	 */
	public boolean showResponseInfo(int status, String errorMsg) {
		boolean ret = false;
		hideLoadingView();
		switch (status) {
		case 401:		
		case 404:
			ret = true;
			break;
		case 3:
		case 201:
		case 202:
			findViewById(R.id.layout_like_user).setVisibility(View.GONE);
			ret = true;
			break;
		case 403:
			ret = true;
			Utils.showToast(this, getString(R.string.network_forbidden), Toast.LENGTH_SHORT, -1);
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	/**
	 * Builds a fresh bottom-anchored dialog on each call. weiboLayout must be set before initWeibo
	 * fills it, and adjustView must already have run so the column count is known.
	 */
	public void showShareDialog() {
		shareDlg = new Dialog(this, R.style.dialog_backgroud_theme);
		View popupWindow = mLaoutInflater.inflate(R.layout.select_weibo_popup,
				null);
		popupWindow.setMinimumWidth(10000);
		weiboLayout = (LinearLayout) popupWindow.findViewById(R.id.layout_content);
		popupWindow.findViewById(R.id.cancel_btn).setOnClickListener(this);
		initWeibo();

		WindowManager.LayoutParams layoutParams = shareDlg.getWindow()
				.getAttributes();
		layoutParams.x = 0;
		layoutParams.y = -1000;
		layoutParams.gravity = Gravity.BOTTOM;
		shareDlg.onWindowAttributesChanged(layoutParams);
		shareDlg.setContentView(popupWindow);
		shareDlg.show();
	}

	private Runnable runExp = new Runnable() {
		@Override
		public void run() {
			// Shows the expression panel; switchExpSoft posts this with a 100 ms delay after
			// hiding the keyboard.
			mExpManager.setVisibility(true);
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		// Pull-to-refresh resets paging and fetches page 1 without the full-screen loading view.
		public void onRefresh() {
			bStopUpdate = false;
			pageNum = 1;
			commentsNum = 0;
			startTask(false);
		}
	};

	// 评论列表项的点击：展开工具栏、回复、关闭回复
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping a row's body toggles its tool bar and leaves reply mode, so the send button
			// targets the medium again.
			switch (v.getId()) {
			case R.id.layout_content:
			case R.id.layout_right:
			case R.id.top_layout:
			case R.id.textview_name:
			case R.id.comment:
			case R.id.comment_time: {
				Object tag = v.getTag();
				if (tag != null) {
					int index = Integer.parseInt(tag.toString());
					if (clickedIndex == index) {
						clickedIndex = -1;
					} else {
						clickedIndex = index;
					}
					replyIndex = -1;
					commentsAdapter.notifyDataSetChanged();
					findViewById(R.id.send_btn).setTag(
							Long.valueOf(medium.getId()));
					findViewById(R.id.layout_reply).setVisibility(View.GONE);
				}
			}
				break;
			// The reply icon enters reply mode for that row, collapses any tool bar and opens the
			// keyboard on the comment box.
			case R.id.prompt_view: {
				Object tag = v.getTag();
				if (tag != null) {
					replyIndex = Integer.parseInt(tag.toString());
					initReplyLabel(replyIndex);
					clickedIndex = -1;
					commentsAdapter.notifyDataSetChanged();
					DouDouYouApp.getInstance().showSoftKeyBoard(
							LoveDetailActivity.this);
					commentEditView.requestFocus();
				}
			}
				break;
			// Leaves reply mode and points the send button back at the medium.
			case R.id.close_reply:
				replyIndex = -1;
				findViewById(R.id.layout_reply).setVisibility(View.GONE);
				findViewById(R.id.send_btn).setTag(
						Long.valueOf(medium.getId()));
				DouDouYouApp.getInstance().hideSoftKeyBoard(
						LoveDetailActivity.this);
				mExpManager.setVisibility(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parameters are the medium id, the page number and a page size of 25; flag decides whether
	 * the full loading view is shown.
	 */
	public void startTask(boolean flag) {
		if (flag) {
			setLoadingView();
		}

		String[] params = new String[] { new Long(medium.getId()).toString(),
				new Integer(pageNum).toString(),
				new Integer(25).toString() };

		new CommentsTask(LoveDetailActivity.this).execute(params);
	}

	@Override
	public void transactionFinished(Object data) {
		hideLoadingView();

		// A successful like is applied locally: the flag is set, the count goes up by one, the
		// current user becomes the first liker and the six slots are redrawn, with no refetch.
		if (requestType == 0) {
			medium.setIsFavorer(1);
			medium.setFavorerSize(medium.getFavorerSize() + 1);
			likeView.setBackgroundResource(R.drawable.v433_media_003);
			likeView.setText(String.valueOf(medium.getFavorerSize()));
			likeView.setEnabled(false);
			Users users = medium.getFavorer();

			if (users == null) {
				users = new Users();
				medium.setFavorer(users);
			}

			users.addUser(0, profile.getUser());
			initFavorerView();
			// The follow prompt appears only when the viewer is not the creator, differs in
			// gender, and does not already follow or mutually follow the creator.
			if (profile.getUser().getId() != medium.getCreator().getId()
					&& profile.getUser().getGender() != medium.getCreator()
							.getGender()
					&& medium.getCreator().getUserRelation() != ConstantUtil.Relation.Follow
							.ordinal()
					&& medium.getCreator().getUserRelation() != ConstantUtil.Relation.EachOtherFollow
							.ordinal()) {
				showLikeView();
			}
		} else if (requestType == 2
				|| requestType == 4
				|| requestType == 3) {
			shareShow();
		} else if (requestType == 5) {
			try {
				String content = data.toString();
				Gson gson = new Gson();
				Comment comment = gson.fromJson(content, Comment.class);
				if (comment != null) {
					replyIndex = -1;
					clickedIndex = -1;
					++commentsNum;
					medium.setCommentsSize(commentsNum);
					commentNumControl.setText(MessageFormat.format(
							getString(R.string.show_view_size),
							String.valueOf(commentsNum),
							String.valueOf(medium.getViewSize())));

					splitLine.setVisibility(View.VISIBLE);
					findViewById(R.id.no_comment).setVisibility(View.GONE);
					addComment(comment, true);
					commentsAdapter.notifyDataSetChanged();
					// Scrolls to the first comment row, which comes right after the header views.
					listView.setSelection(listView.getHeaderViewsCount());
					commentEditView.setText("");
					findViewById(R.id.layout_reply).setVisibility(View.GONE);
					findViewById(R.id.send_btn).setTag(
							Long.valueOf(medium.getId()));
				}
			} catch (Exception e) {
			}
		}
		// Reset on every result so a later response is not mistaken for this request.
		requestType = -1;
	}

	/**
	 * Every callback forces the soft keyboard hidden. onComplete binds with code 1 and needs a
	 * numeric expires_in, because Long.parseLong throws otherwise.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		public void onComplete(Bundle values) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accountId = values.getString("uid");
			setLoadingView();

			UserDao userDao = new UserDao(LoveDetailActivity.this);
			userDao.bindBlog(LoveDetailActivity.this, 1, accountId, token, null,
					null, Long.parseLong(expires_in));
		}

		public void onError(WeiboDialogError e) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Utils.showToast(LoveDetailActivity.this,
					getString(R.string.fail_author), Toast.LENGTH_LONG, -1);
		}

		public void onCancel() {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		public void onWeiboException(WeiboException e) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Utils.showToast(LoveDetailActivity.this,
					getString(R.string.fail_author), Toast.LENGTH_LONG, -1);
		}
	}

	private ExpCallback mImageCallback = new ExpCallback() {
		// Inserts the image name at the cursor, rebuilds the text through Utils.toExpress, and
		// puts the cursor after the name: with the cursor at 3 and a 5-character name, the
		// selection ends at 8.
		public void setImage(Drawable bmp, String imgName) {
			int start = commentEditView.getSelectionStart();
			commentEditView.getText().insert(start, imgName);
			commentEditView.setText(Utils.toExpress(start, commentEditView
					.getText(), imgName));
			commentEditView.setSelection(start + imgName.length());
		}
	};

	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// The footer is present only while more pages remain, so the list's end triggers a
			// fetch only then.
			if (listView.getFooterViewsCount() > 0) {
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}

	private class CommentsTask extends AsyncTask<String, Void, Comments> {
		private Context context;

		public CommentsTask(Context context) {
			this.context = context;
		}

		@Override
		protected Comments doInBackground(String... params) {
			// Skips the request and returns null while bStopUpdate is set.
			return (bStopUpdate) ? null : new MediumDao(context).getComments(
					Long.parseLong(params[0]), Integer.parseInt(params[1]),
					Integer.parseInt(params[2]));
		}

		@Override
		public void onPostExecute(Comments comments) {
			if (LoveDetailActivity.this == null
					|| LoveDetailActivity.this.isFinishing()) {
				return;
			}

			updateFootViewStatus(false);

			// When updates are stopped and rows already exist, only the loading states are cleared
			// and the list is kept; otherwise the result is treated as empty.
			if (bStopUpdate) {
				if (commentListData.size() > 0) {
					hideLoadingView();
					listView.onRefreshComplete();
					return;
				}
				comments = null;
			}

			updateComments(comments);
		}
	}

	private class DeleteCommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Parameters are the comment id and the session token, in the order deleteComment
			// builds them.
			return new MediumDao(LoveDetailActivity.this).deleteComment(
					params[0], params[1]);
		}

		@Override
		public void onPostExecute(Boolean bValue) {
			if (LoveDetailActivity.this == null
					|| LoveDetailActivity.this.isFinishing()) {
				return;
			}

			hideLoadingView();
			if (bValue) {
				clickedIndex = -1;
				--commentsNum;
				medium.setCommentsSize(commentsNum);
				commentNumControl.setText(MessageFormat.format(
						getString(R.string.show_view_size),
						String.valueOf(commentsNum),
						String.valueOf(medium.getViewSize())));

				Utils.showToast(
						LoveDetailActivity.this,
						getString(R.string.show_detail_delete_comment_successful),
						Toast.LENGTH_SHORT, -1);

				// Removes the first row whose Comment_Id matches the deleted id, compared as
				// strings.
				int commentCount = commentListData.size();
				for (int i = 0; i < commentCount; i++) {
					HashMap<String, Object> temp = commentListData.get(i);
					String _commentId = temp.get("Comment_Id").toString();
					if (commentId.equals(_commentId)) {
						commentListData.remove(i);
						commentsAdapter.notifyDataSetChanged();
						break;
					}
				}

				// If the deleted row was the last one loaded but comments remain on the server,
				// page 1 is fetched again; at zero the divider is hidden.
				if (commentsNum > 0 && commentListData.size() == 0) {
					pageNum = 1;
					startTask(true);
				} else if (commentsNum == 0) {
					splitLine.setVisibility(View.GONE);
				}
			} else {
				Utils.showToast(LoveDetailActivity.this,
						getString(R.string.show_detail_delete_comment_fail), Toast.LENGTH_SHORT,
						-1);
			}
		}
	}

	private class MediumTask extends AsyncTask<Long, Void, Medium> {
		public MediumTask(Context context) {
			// The constructor runs on the UI thread in onCreate, so it can show the loading view
			// before the background fetch starts.
			setLoadingView();
		}

		@Override
		protected Medium doInBackground(Long... params) {
			return (bStopUpdate) ? null : new MediumDao(LoveDetailActivity.this)
					.getMedium(params[0]);
		}

		@Override
		public void onPostExecute(Medium medium) {
			if (LoveDetailActivity.this == null
					|| LoveDetailActivity.this.isFinishing()) {
				return;
			}

			// medium must be stored before startTask, which reads its id. A missing medium or
			// stopped updates close the screen.
			if (!bStopUpdate && medium != null) {
				LoveDetailActivity.this.medium = medium;
				startTask(true);
				initContentView();
			} else {
				hideLoadingView();
				finish();
			}
		}
	}

	/**
	 * Reads commentListData and the activity's state directly; the constructor keeps only the
	 * context, and its other arguments are not used.
	 */
	class CommentsAdapter extends BaseAdapter implements IAdapter {
		Context mContext = null;

		public CommentsAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ListView listView) {
			mContext = context;
		}

		/**
		 * The row at clickedIndex gets a white background and a visible tool bar, and the row at
		 * replyIndex gets the active reply icon. Each clickable part is tagged with its position
		 * for mOnclickListener.
		 */
		private void initCommentView(View comServiceItemView, final int index) {
			final HashMap<String, Object> curItem = commentListData.get(index);
			if (index == clickedIndex) {
				comServiceItemView.setBackgroundColor(Color.WHITE);
				comServiceItemView.findViewById(R.id.layout_tools).setVisibility(
						View.VISIBLE);
			} else {
				comServiceItemView.setBackgroundColor(0xfff2f2f2);
				comServiceItemView.findViewById(R.id.layout_tools).setVisibility(
						View.GONE);
			}

			((ImageView) comServiceItemView.findViewById(R.id.prompt_view))
				.setImageResource(index == replyIndex ? R.drawable.s450_btn007
							: R.drawable.s450_btn006);
			initData(curItem, comServiceItemView);

			comServiceItemView.findViewById(R.id.img_comment).setVisibility(
					View.GONE);
			comServiceItemView.findViewById(R.id.textview_name).setTag(
					Integer.valueOf(index));

			comServiceItemView.findViewById(R.id.textview_name)
					.setOnClickListener(mOnclickListener);
			comServiceItemView.findViewById(R.id.comment).setTag(
					Integer.valueOf(index));
			comServiceItemView.findViewById(R.id.comment).setOnClickListener(
					mOnclickListener);
			comServiceItemView.findViewById(R.id.comment_time).setTag(
					Integer.valueOf(index));
			comServiceItemView.findViewById(R.id.comment_time)
					.setOnClickListener(mOnclickListener);
			comServiceItemView.findViewById(R.id.layout_right).setTag(
					Integer.valueOf(index));
			comServiceItemView.findViewById(R.id.layout_right)
					.setOnClickListener(mOnclickListener);
			comServiceItemView.findViewById(R.id.layout_parent).setTag(
					Integer.valueOf(index));
			comServiceItemView.findViewById(R.id.prompt_view).setTag(
					Integer.valueOf(index));
			comServiceItemView.findViewById(R.id.prompt_view).setOnClickListener(
					mOnclickListener);
			comServiceItemView.findViewById(R.id.top_layout).setTag(
					Integer.valueOf(index));
			comServiceItemView.findViewById(R.id.top_layout).setOnClickListener(
					mOnclickListener);

			comServiceItemView.setOnClickListener(mOnclickListener);

			// Long presses copy the raw comment body from Text_Title, or the reply text from
			// Text_Comment, and return false, leaving the press unconsumed.
			comServiceItemView.findViewById(R.id.textview_name)
					.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View v) {
							String copyStr = commentListData.get(index)
									.get("Text_Title").toString();
							if (copyStr != null && !"".equals(copyStr)) {
								showCopyConfirmDlg(R.string.copy_title,
										R.array.copy_comment, copyStr);
							}
							return false;
						}
					});

			comServiceItemView.findViewById(R.id.comment)
					.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View v) {
							String copyStr = commentListData.get(index)
									.get("Text_Comment").toString();
							if (copyStr != null && !"".equals(copyStr)) {
								showCopyConfirmDlg(R.string.copy_title,
										R.array.copy_comment, copyStr);
							}
							return false;
						}
					});

			View img = comServiceItemView.findViewById(R.id.layout_imghead);
			if (img != null) {
				img.setTag(curItem.get("Comment_CreatorId"));
				img.setOnClickListener(LoveDetailActivity.this);
			}

			TextView deleteView = (TextView) comServiceItemView
					.findViewById(R.id.delete_comment_text);
			if (deleteView != null) {
				deleteView.setTag(curItem.get("Comment_Id"));
				deleteView.setOnClickListener(LoveDetailActivity.this);
			}

			// The author id decides which actions this row shows.
			long creatorId = Long.parseLong(curItem.get("Comment_CreatorId")
					.toString());

			TextView txtView = (TextView) comServiceItemView
					.findViewById(R.id.chat_comment_text);
			if (txtView != null) {
				txtView.setTag(curItem);
				txtView.setOnClickListener(LoveDetailActivity.this);

				// The chat action is hidden on the current user's own comments.
				if (profile != null
						&& creatorId == profile.getUser().getId()) {
					txtView.setVisibility(View.GONE);
				} else {
					txtView.setVisibility(View.VISIBLE);
				}
			}

			txtView = (TextView) comServiceItemView
					.findViewById(R.id.report_comment_text);
			if (txtView != null) {
				txtView.setTag(commentListData.get(index));
				txtView.setOnClickListener(LoveDetailActivity.this);

				// Reporting is hidden when the viewer owns the medium or wrote the comment.
				if (profile != null
						&& (medium.getCreator().getId() == profile.getUser()
								.getId() || creatorId == profile.getUser()
								.getId())) {
					txtView.setVisibility(View.GONE);
				} else {
					txtView.setVisibility(View.VISIBLE);
				}
			}

			// Deleting is offered to the medium's owner and to the comment's author.
			if (profile != null
					&& (medium.getCreator().getId() == profile.getUser()
							.getId() || Long.parseLong(curItem.get(
							"Comment_CreatorId").toString()) == profile
							.getUser().getId())) {
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
			}
		}

		private void initData(Map<String, Object> commentInfo,
				View comServiceItemView) {
			// An Integer is a default drawable id; a URL first shows avatar_f, then loads the real
			// image over it.
			Object icon = commentInfo.get("Image_CreatorHeadIcon");
			if (icon instanceof Integer) {
				((ImageView) comServiceItemView.findViewById(R.id.image_head))
						.setImageResource(Integer.parseInt(icon.toString()));
			} else {
				((ImageView) comServiceItemView.findViewById(R.id.image_head))
						.setImageResource(R.drawable.avatar_f);
				Utils.loadImage(
						(ImageView) comServiceItemView.findViewById(R.id.image_head),
						icon.toString(), false, false);
			}

			((TextView) comServiceItemView.findViewById(R.id.textview_name))
					.setText(Html.fromHtml(commentInfo
							.get("Text_CreatorName").toString()));

			((TextView) comServiceItemView.findViewById(R.id.textview_name))
					.setFocusable(true);
			((TextView) comServiceItemView.findViewById(R.id.textview_name))
					.setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) comServiceItemView.findViewById(R.id.textview_name))
					.setText(Utils.StringToCharSequence(
							((TextView) comServiceItemView
									.findViewById(R.id.textview_name))
									.getText(), mContext));

			Object commentObject = commentInfo.get("Text_Comment");
			if (commentObject != null && commentObject.toString().length() > 0) {
				((TextView) comServiceItemView.findViewById(R.id.comment))
						.setText(Utils.StringToCharSequence(commentObject
								.toString()));
				comServiceItemView.findViewById(R.id.comment).setVisibility(
						View.VISIBLE);
			} else {
				comServiceItemView.findViewById(R.id.comment).setVisibility(
						View.GONE);
			}

			((TextView) comServiceItemView.findViewById(R.id.comment_time))
					.setText(commentInfo.get("Text_CreateTime").toString());
		}

		public int getCount() {
			return commentListData.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row map; callers read commentListData directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled view only has its avatar bitmap cleared, and a fresh row is inflated
			// every time; the new row is recorded in commentView so onStop can release its avatar.
			if (convertView != null) {
				ImageView tmp = (ImageView) convertView
						.findViewById(R.id.image_head);
				tmp.setImageBitmap(null);
			}

			View comServiceItemView = mLaoutInflater.inflate(
					R.layout.item_activity_comment, null, false);

			commentView.put("" + position, new WeakReference(
					comServiceItemView));

			initCommentView(comServiceItemView, position);
			return comServiceItemView;
		}

		public void loadCurrentPageImage(int curPage) {

		}

		@Override
		public void setIsNeedLoad(boolean isNeedLoad) {

		}
	}

}
