/*
 * Binds list rows from maps to views in the manner of SimpleAdapter: each key in mFrom fills the
 * view whose id sits at the same index in mTo. createViewFromResource inflates mResource once per
 * new row, caches the looked-up child views in a View array tag, and then bindView writes values
 * by view kind, with an optional ViewBinder taking precedence. Network images go through
 * ImageLoader only while mIsNeedLoad is true, which setIsNeedLoad controls. The row count is set
 * apart from the data through setCurrentAllItem, and clearListMap and clearMemory release images
 * from visible rows.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class DiscussListAdapter extends BaseAdapter implements IAdapter {
	static String Tag = DiscussListAdapter.class.getSimpleName();
	public List<? extends Map<String, ?>> mData;
	/**
	 * Row count reported to the list. It changes only through the constructor and
	 * setCurrentAllItem, never when the data changes.
	 */
	private int mCurrentAllItem = 0;
	private int mResource;
	private LayoutInflater mInflater;
	private String[] mFrom;
	private int[] mTo;
	private SimpleAdapter.ViewBinder mViewBinder;
	private ListView mListView = null;
	/**
	 * Count before the last non-negative setCurrentAllItem; runnable starts inflating from it.
	 */
	private int mPreConut = 0;
	Handler handler = new Handler();
	/**
	 * Pre-inflated rows keyed by position as a string, filled by runnable.
	 */
	private HashMap<String, View> mListTempMap = new HashMap<String, View>();

	private boolean mIsNeedLoad = true;

	boolean mSetBackground = false;
	boolean mNeedRoundedCorner = false;
	boolean mNeedCircinal = false;

	private Context mContext;
	/**
	 * constructor
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 * @param from
	 * @param to
	 * @param listView
	 */
	public DiscussListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ListView listView) {
		mData = data;
		if (data != null) {
			mCurrentAllItem = data.size();
		}
		mResource = resource;
		mFrom = from;
		mTo = to;
		mListView = listView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	/**
	 * recycle resource
	 */
	public void clearMemory() {
		if (mData != null) {
			mData.clear();
			System.gc();
		}
		mInflater = null;
		clearListMap();
		mListView = null;
	}

	/**
	 * clear resource
	 */
	public void clearListMap() {
		// Images are cleared only while mIsNeedLoad is false. When it is true both loops exit at
		// once and only the gc request runs.
		if (mListView != null && mTo != null) {
			View child = null, v = null;
			for (int j = 0; j < mListView.getChildCount(); j++) {
				if(mIsNeedLoad)	break;
				
				child = mListView.getChildAt(j);
				for (int i = 0; i < mTo.length; i++) {
					if(mIsNeedLoad)	break;

					// Only views found by the bound ids are cleared, so images outside mTo keep
					// their bitmaps.
					v = child.findViewById(mTo[i]);
					if (v != null && v instanceof ImageView) {
						((ImageView) v).setImageBitmap(null);
						((ImageView) v).setBackgroundResource(0);
					}
				}
			}
			System.gc();
		}
	}

	/**
	 * reset list items number
	 * 
	 * @param all
	 */
	public void setCurrentAllItem(int all) {
		if (all >= 0) {
			// Remembers the old count so runnable inflates just the added rows: going from 10 to
			// 15 covers positions 10 through 14.
			mPreConut = mCurrentAllItem;
			mCurrentAllItem = all;
			if (all == 0) {
				clearListMap();
				System.gc();
			}
		} else {
			if (mData == null) {
				mCurrentAllItem = 0;
			} else {
				mCurrentAllItem = mData.size();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Not capped by the data size, so callers must keep the count in step with mData.
		return mCurrentAllItem;
	}

	public Object getItem(int position) {
		// An empty or missing list gives null, while other out-of-range positions throw from
		// List.get.
		if (mData == null || mData.size() == 0)
			return null;
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view = null;
		try {
			if (convertView == null) {
				// Inflated against parent without attaching, so the layout's own parameters apply.
				convertView = mInflater.inflate(resource, parent, false);
				int[] to = mTo;
				int count = to.length;
				// Child views are cached in mTo order, so index i pairs with mFrom[i] in bindView.
				View[] holder = new View[count];

				for (int i = 0; i < count; i++) {
					holder[i] = convertView.findViewById(to[i]);
				}
				convertView.setTag(holder);
			}
			bindView(position, convertView);
			view = convertView;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	private void bindView(int position, View view) {
		try {
			final Map dataSet = (Map) mData.get(position);
			if (dataSet == null) {
				return;
			}

			final SimpleAdapter.ViewBinder binder = mViewBinder;
			final View[] holder = (View[]) view.getTag();
			final String[] from = mFrom;
			final int[] to = mTo;

			final int count = to.length;
			for (int i = 0; i < count; i++) {
				final View v = holder[i];
				if (v != null) {
					try {
					final Object data = dataSet.get(from[i]);
					String text = data == null ? null : data.toString();
					boolean bound = false;

					// A ViewBinder that returns true takes over the value, and it receives an
					// empty string in place of null text.
					if (binder != null) {
						if (text == null) text = "";
						bound = binder.setViewValue(v, data, text);
					}
					if (!bound) {
						// Checkable is tested before TextView because a CheckBox is both, and it
						// must get setChecked rather than text.
						if (v instanceof Checkable) {
							if (data instanceof Boolean) {
								((Checkable) v).setChecked((Boolean) data);
							} else {
								// A null or non-Boolean value throws here. The per-view catch below
								// absorbs it, so the rest of this row is still bound.
								throw new IllegalStateException(v.getClass()
										.getName()
										+ " should be bound to a Boolean, not a "
										+ String.valueOf(data.getClass()));
							}
						} else if (v instanceof TextView) {
							setViewText((TextView) v, text);
						} else if (v instanceof ImageView) {
							text = text == null ? "" : text;
							if (data instanceof Integer) {
								setViewImage((ImageView) v,
										((Integer) data).intValue());
							} else {
								// A non-Integer value is treated as an image address, with a
								// placeholder id looked up under the key plus _default, for
								// example avatar_default for key avatar. Without one the
								// placeholder is 0.
								String tag = from[i] + "_default";
								Object obj = dataSet.get(tag);
								int defaultNormal = 0;
								if (null != obj) {
									defaultNormal = ((Integer) obj)
											.intValue();
								}
								setViewImage((ImageView) v, text, defaultNormal);
							}
						}

						else if (v instanceof LinearLayout) {
							if (data instanceof Integer) {
								((LinearLayout) v)
										.setBackgroundResource(((Integer) data)
												.intValue());
							}
						} else if (v instanceof RelativeLayout) {
							if (data instanceof Integer) {
								((RelativeLayout) v)
										.setBackgroundResource(((Integer) data)
												.intValue());
							}
						}

						else if (v instanceof ProgressBar) {
							((ProgressBar) v).setProgress(((Integer) data)
									.intValue());
						} else {
							throw new IllegalStateException(
									v.getClass().getName()
											+ " is not a "
											+ " view that can be bounds by this SimpleAdapter");
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch(IndexOutOfBoundsException ie){
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SimpleAdapter.ViewBinder getViewBinder() {
		return mViewBinder;
	}

	public void setViewBinder(SimpleAdapter.ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	/**
	 * display resource image
	 * 
	 * @param v
	 * @param value
	 */
	public void setViewImage(ImageView v, int value) {
		// The id is stored as the tag. A value of -1 keeps the current image but still makes the
		// view visible.
		v.setTag(value);
		if (value != -1)
			v.setImageResource(value);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * display network image
	 * 
	 * @param v
	 * @param value
	 * @param defaultValue
	 */
	public void setViewImage(ImageView v, String value, int defaultValue) {
		v.setTag(value);
		// A null or blank address hides the view; the address is stored as the tag either way.
		if (value == null || value != null && value.trim().length() == 0) {
			v.setVisibility(View.GONE);
			return;
		}
		try {
			v.setVisibility(View.VISIBLE);
			// While loading is off, the view is shown without resetting its background or
			// requesting the image.
			if (mIsNeedLoad) {
				v.setBackgroundDrawable(null);
				v.setBackgroundResource(defaultValue);
				ImageLoader.getInstance().displayImage(value, v, true, false,
						false);
			}

		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * display character
	 * 
	 * @param v
	 * @param text
	 */
	public void setViewText(TextView v, CharSequence text) {
		// Cleared first so a reused view shows no stale text. Null text then hides the view, while
		// empty text leaves it blank with its visibility unchanged.
		v.setText("");

		if (text == null || "".equals(text)) {
			if (text == null) {
				(v).setVisibility(View.GONE);
			}
		} else {
			// Text containing href or a closing font tag is parsed as HTML first and then passed,
			// with the context, through Utils.StringToCharSequence. Other text takes the overload
			// without a context.
			if (text.toString().contains("href")
					|| text.toString().contains("</font>")) {
				v.setText(Html.fromHtml(text.toString()));
				v.setText((Utils.StringToCharSequence(v.getText(), mContext)));
			} else {
				v.setText(Utils.StringToCharSequence(text.toString()));
			}
			(v).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setIsNeedLoad(boolean isNeed) {
		mIsNeedLoad = isNeed;
	}

	public void loadCurrentPageImage(int firstVisibleItem) {

	}

	public void setImageProperty(boolean bSetBackground,
			boolean bNeedRoundedCorner, boolean bNeedCircinal) {
		mSetBackground = bSetBackground;
		mNeedRoundedCorner = bNeedRoundedCorner;
		mNeedCircinal = bNeedCircinal;
	}

	/**
	 * Builds row views ahead of time for positions mPreConut up to mCurrentAllItem, each tagged
	 * with a View array in the same way as createViewFromResource. The map is emptied first.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mListTempMap.clear();
			for (int j = mPreConut; j < mCurrentAllItem; j++) {
				View v = mInflater.inflate(mResource, null, false);
				mListTempMap.put("" + j, v);
				int[] to = mTo;
				int count = to.length;
				View[] holder = new View[count];
				for (int i = 0; i < count; i++) {
					holder[i] = v.findViewById(to[i]);
				}
				v.setTag(holder);
			}
		}
	};
}
