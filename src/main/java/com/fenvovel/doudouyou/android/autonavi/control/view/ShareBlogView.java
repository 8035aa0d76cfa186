/*
 * Builds a panel of toggle icons for sharing to two services, laid out in rows that fit the screen
 * width. init measures the checked icon to work out how many icons fit per row and the gap between
 * them, inflates the panel, and then calls initWeibo. initWeibo fills weiboListData with one map
 * per service and adds one row view for each group of columnCount entries. Each icon view is
 * tagged with its list index. A tap sends the opposite of the stored state and the service type to
 * the activity, and setCheckState finds the icon by that tag to swap its background and record the
 * new state.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUploadShow;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareBlogView extends CustomerView {

	/**
	 * Icons per row and, on the next field, the pixel gap between icons; both are computed once in
	 * init and must be set before initWeibo lays out rows.
	 */
	private int columnCount = 0;
	private int sep = 0;

	/**
	 * 布局加载器
	 */
	private LayoutInflater mLaoutInflater = null;

	/** 微博内容展示父View */
	private LinearLayout weiboLayout = null;

	/**
	 * 微博好友选项列表数据
	 */
	ArrayList<HashMap<String, Object>> weiboListData = new ArrayList<HashMap<String, Object>>();

	public ShareBlogView(AbstractCommonActivity context, ShareBlogCallback call) {
		super();
		mParent = context;
		init();
	}

	private void init() {
		int width = mParent.getWindowManager().getDefaultDisplay().getWidth();
		Bitmap bitmap = BitmapFactory.decodeResource(mParent.getResources(),
				R.drawable.v433_post_023);
		// Allows 10 px per icon for spacing and 20 px for the row edges; for example a 480 px
		// screen and a 100 px icon give (480 - 20) / 110 = 4 columns, and then sep = 460 / 4 - 100
		// = 15 px spare per column, used as the left margin.
		columnCount = (width - 20) / (bitmap.getWidth() + 10);
		sep = (width - 20) / columnCount - bitmap.getWidth();

		mLaoutInflater = (LayoutInflater) mParent
				.getSystemService(mParent.LAYOUT_INFLATER_SERVICE);
		// 创建绑定微博panel
		this.mExpView = mLaoutInflater.inflate(R.layout.bind_blog, null);
		View scrollView = mExpView.findViewById(R.id.scroll_view);
		android.view.ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
		lp.width = width;

		weiboLayout = (LinearLayout) mExpView.findViewById(R.id.layout_content);

		// Clicks on this button go straight to the activity, so AbstractCommonActivity has to
		// implement View.OnClickListener for this call to compile.
		mExpView.findViewById(R.id.at_weibo_frd_btn).setOnClickListener(mParent);
		
		// Must run after the column metrics and weiboLayout are set, since it uses both.
		initWeibo();
	}

	/**
	 * 设置指定微博的登录状态
	 * 
	 * @param iPosition
	 *            微博类型（weiboType）
	 * @param bChecked
	 *            微博登录状态
	 * */
	public void setCheckState(int iPosition, boolean bChecked) {
		int size = weiboListData.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> weiboItemData = weiboListData.get(i);
			// Matches on the stored service type rather than the list position, so iPosition is a
			// type value such as 0 or 1.
			if (iPosition == Integer
					.parseInt(weiboItemData.get("weiboType").toString())) {
				// Icon views carry their list index as an Integer tag; findChildView compares
				// string forms, so String.valueOf(i) finds the icon added for entry i.
				View weiboView = findChildView(weiboLayout, String.valueOf(i));
				if (weiboView != null) {
					weiboView.setBackgroundResource(bChecked ? Integer
							.parseInt(weiboItemData.get("icon_true").toString())
							: Integer.parseInt(weiboItemData.get("icon_false")
									.toString()));
					// The stored state changes only when the icon is found, keeping the map and
					// the background in step; the click handler reads this value back to decide
					// what to request next.
					weiboItemData.put("isCheck", bChecked);
				}
				break;
			}
		}
	}

	/**
	 * 初始化微博内容展示
	 * */
	private void initWeibo() {
		// Drawable ids are stored as Integer objects and each state as a Boolean; readers convert
		// them back through toString and parseInt or parseBoolean, so these value types must stay
		// parseable.
		HashMap<String, Object> weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("icon_true", R.drawable.v433_post_023);
		weiboItemData.put("icon_false", R.drawable.v433_post_024);
		weiboItemData.put("isCheck", DouDouYouApp.getInstance()
				.getCurrentProfile().isSinaAuthorized());
		weiboItemData.put("weiboType", 0);
		weiboListData.add(weiboItemData);

		weiboItemData = new HashMap<String, Object>();
		weiboItemData.put("icon_true", R.drawable.v433_post_025);
		weiboItemData.put("icon_false", R.drawable.v433_post_026);
		weiboItemData.put("isCheck", DouDouYouApp.getInstance()
				.getCurrentProfile().isTencentAuthorized());
		weiboItemData.put("weiboType", 1);
		weiboListData.add(weiboItemData);

		int lineCount = 0;
		// Rounds the row count up; with 2 entries and 4 columns, 2 % 4 is 2, so 2 / 4 + 1 = 1 row.
		if (weiboListData.size() % columnCount == 0) {
			lineCount = weiboListData.size() / columnCount;
		} else {
			lineCount = weiboListData.size() / columnCount + 1;
		}

		for (int i = 0; i < lineCount; i++) {
			LinearLayout lineView = getLineTagView(i, weiboListData);
			if (lineView != null) {
				weiboLayout.addView(lineView);
			}
		}
	}

	/**
	 * 获取一行标签内容组件
	 * 
	 * @param lineNum
	 *            行号（从0开始）
	 * @param weiboListData
	 *            微博数据集合
	 * */
	private LinearLayout getLineTagView(int lineNum,
			ArrayList<HashMap<String, Object>> weiboListData) {
		LinearLayout lineView = new LinearLayout(mParent);
		lineView.setPadding(0, 10, 10, 10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lineView.setLayoutParams(layoutParams);
		lineView.setOrientation(LinearLayout.HORIZONTAL);

		final int count = weiboListData.size();
		// Row lineNum holds entries offset to offset + columnCount - 1, and the last row stops
		// early when the list runs out; for example 5 entries in 4 columns leave one icon in row
		// 1.
		final int offset = lineNum * columnCount;
		for (int i = 0; i < columnCount; i++) {
			if (offset + i < count) {
				View itemView = getItemWeiboView(weiboListData.get(offset + i),
						offset + i, i == 0);
				lineView.addView(itemView);
			} else {
				break;
			}
		}

		return lineView;
	}

	/**
	 * 获取微博选项内容组件
	 * 
	 * @param dataMap
	 *            微博选项数据
	 * @param index
	 *            微博选项在列表中的索引
	 * @param isLineStart
	 *            是否行首
	 * @return 微博选项组件
	 * */
	private View getItemWeiboView(HashMap<String, Object> dataMap, int index,
			boolean isLineStart) {
		boolean bChecked = Boolean.parseBoolean(dataMap.get("isCheck")
				.toString());
		View itemView = new ImageView(mParent);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The first icon of a row gets no left margin, so it starts at the row's left edge; the
		// other icons are spaced by sep.
		layoutParams.leftMargin = isLineStart ? 0 : sep;
		layoutParams.topMargin = 5;
		itemView.setLayoutParams(layoutParams);
		// The tag is the global list index, which both the click handler and setCheckState rely
		// on.
		itemView.setTag(index);
		itemView.setBackgroundResource(bChecked ? Integer.parseInt(dataMap.get(
				"icon_true").toString()) : Integer.parseInt(dataMap.get(
				"icon_false").toString()));
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler leaves the icon as it is and asks the activity to bind or unbind the
				// opposite of the stored state; mParent must implement IUploadShow or the cast
				// throws ClassCastException.
				int index = Integer.parseInt(v.getTag().toString());
				if (index >= 0 && index < weiboListData.size()) {
					HashMap<String, Object> itemData = weiboListData
							.get(index);
					boolean isCheck = Boolean.parseBoolean(itemData
							.get("isCheck").toString());
					((IUploadShow) mParent).judgeBindBlog(
							!isCheck,
							Integer.parseInt(itemData.get(
									"weiboType").toString()));
				}
			}
		});

		return itemView;
	}
	
	/**
	 * Searches depth first for the first non-group view whose tag, as a string, equals tag; groups
	 * themselves are never matched, and the method returns null when nothing matches.
	 */
	private View findChildView(View view, String tag) {
		View findView = null;
		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = ((ViewGroup) view).getChildAt(i);
				findView = findChildView(childView, tag);
				if (findView != null) {
					view = findView;
					break;
				}
			}
		} else {
			Object tagObj = view.getTag();
			if (tagObj != null && tag.equals(tagObj.toString())) {
				return view;
			}
		}
		return findView;
	}

	/** 回调接口 */
	public interface ShareBlogCallback{}
}
