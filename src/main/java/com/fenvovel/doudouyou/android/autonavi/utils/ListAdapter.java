package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Adapter that binds row maps to views the way SimpleAdapter does. getCount reports
 * mCurrentAllItem, not mData.size(), so the list can show fewer rows than the data holds. A row
 * past the end of mData still gets a view, but nothing is bound to it, because bindView swallows
 * the IndexOutOfBoundsException.
 */
public class ListAdapter extends BaseAdapter implements IAdapter {

    static String Tag = ListAdapter.class.getSimpleName();

    /**
     * Row count reported to the ListView. It starts at the data size and changes only through
     * setCurrentAllItem.
     */
    private int mCurrentAllItem = 0;
    private ViewGroup mListView = null;

    /**
     * Count before the last non-negative setCurrentAllItem call; the runnable pre-inflates rows
     * from here up to mCurrentAllItem.
     */
    private int mPreConut = 0;
    Handler handler = new Handler();
    private HashMap<String, View> mListTempMap = new HashMap<String, View>();
    /**
     * When false, setViewImage starts no image loads, and clearListMap is allowed to release
     * bitmaps.
     */
    private boolean mIsNeedLoad = true;

    public List<? extends Map<String, ?>> mData;

    private int mDropDownResource;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;

    private LayoutInflater mInflater;
    private Context mContext;

    private SimpleAdapter.ViewBinder mViewBinder;

    /**
     * Empties the caller's own list, because mData is that same object. Afterwards mInflater and
     * mListView are null, so no new row can be inflated; call this only when the list is being
     * discarded.
     */
    public void clearMemory() {
        if (mData != null) {
            mData.clear();
            System.gc();
        }
        if (mListView != null) {
            int listChildCount = mListView.getChildCount();
            for (int j = 0; j < listChildCount; ++j) {
                // Assumes every row root is a ViewGroup. Only its direct children are reset;
                // nested views are not visited.
                ViewGroup child = (ViewGroup)mListView.getChildAt(j);
                int viewchildCount = child.getChildCount();
                for (int i = 0; i < viewchildCount; ++i) {
                    View view = child.getChildAt(i);
                    if (view instanceof ImageView) {
                        ((ImageView)view).setImageBitmap(null);
                        ((ImageView)view).setBackgroundResource(0);
                        // Clearing the bitmap and background resource can leave a drawable that
                        // was set directly, so drop that as well.
                        view.setBackgroundDrawable(null);
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        }
        mInflater = null;
        mListView = null;
    }

    /**
     * Releases images in the visible rows' mapped ImageViews, but only while loading is off. Both
     * loops re-check mIsNeedLoad, so turning loading back on stops the pass midway.
     */
    public void clearListMap() {
        if (mListView != null && mTo != null) {
            for (int j = 0; j < mListView.getChildCount() && !mIsNeedLoad; ++j) {
                View child = mListView.getChildAt(j);
                for (int i = 0; i < mTo.length && !mIsNeedLoad; ++i) {
                    View v = child.findViewById(mTo[i]);
                    if (v != null && v instanceof ImageView) {
                        ((ImageView)v).setImageBitmap(null);
                        ((ImageView)v).setBackgroundResource(0);
                        ((ImageView)v).setBackgroundDrawable(null);
                    }
                }
            }
            System.gc();
        }
    }

    /**
     * A negative count means "show all data": mData.size(), or 0 with no data. Zero also releases
     * row images. Only a non-negative value updates mPreConut; for example, calling with 20 after
     * 10 gives mPreConut 10 and mCurrentAllItem 20.
     */
    public void setCurrentAllItem(int currentAllItem) {
        if (currentAllItem >= 0) {
            mPreConut = mCurrentAllItem;
            mCurrentAllItem = currentAllItem;
            if (currentAllItem == 0) {
                clearListMap();
                System.gc();
            }
        } else if (mData == null) {
            mCurrentAllItem = 0;
        } else {
            mCurrentAllItem = mData.size();
        }
        // Always notify, so the ListView queries getCount again.
        notifyDataSetChanged();
    }

    /**
     * Constructor
     * 
     * @param context The context where the View associated with this
     *            SimpleAdapter is running
     * @param data A List of Maps. Each entry in the List corresponds to one row
     *            in the list.The Maps contain the data for each row, and should
     *            include all the entries specified in "from"
     * @param resource Resource identifier of a view layout that defines the
     *            views for this list item. The layout file should include at
     *            least those named views defined in "to"
     * @param from A list of column names that will be added to the Map
     *            associated with each item.
     * @param to The views that should display column in the "from" parameter.
     *            These should all be TextViews. The first N views in this list
     *            are given the values of the first N columns in the from
     *            parameter.
     */
    public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ViewGroup listView) {
        mData = data;
        if (data != null) {
            // With null data the count stays 0.
            mCurrentAllItem = data.size();
        }
        // Drop-down views use the row layout until setDropDownViewResource is called.
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mListView = listView;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mCurrentAllItem;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // A negative or out-of-range position returns null instead of throwing.
        if (position >= 0) {
            return mData == null ? null : (position < mData.size() ? mData.get(position) : null);
        }

        return null;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    /**
     * Holder pattern: the row's tag holds its mapped child views in mTo order. A recycled
     * convertView must come from this adapter, because its tag is cast to View[]. An
     * OutOfMemoryError returns null.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View v = null;
        try {
            if (convertView == null) {
                v = mInflater.inflate(resource, parent, false);

                final int[] to = mTo;
                final int count = to.length;
                final View[] holder = new View[count];

                for (int i = 0; i < count; i++) {
                    holder[i] = v.findViewById(to[i]);
                }

                v.setTag(holder);
            } else {
                v = convertView;
            }

            final View[] holder = (View[])v.getTag();
            // Binding runs for fresh and recycled views alike, so a reused row shows the new
            // position's data.
            bindView(position, holder);
            return v;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>
     * Set the drop down view resource to be used by the adapter.
     * </p>
     * 
     * @param resource The layout resource defining the drop down views.
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        mDropDownResource = resource;
    }

    /**
     * @see android.widget.Adapter#getDropDownView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    /**
     * from[i] is paired with to[i] and holder[i], so mFrom must be at least as long as mTo. A
     * custom ViewBinder is tried first; type dispatch applies only when it returns false. Any
     * exception ends binding for the rest of the row and is only logged.
     */
    private void bindView(int position, View[] holder) {
        try {
            final Map dataSet = mData.get(position);

            if (dataSet == null) {
                return;
            }

            final SimpleAdapter.ViewBinder binder = mViewBinder;
            final String[] from = mFrom;
            final int[] to = mTo;
            final int count = to.length;

            for (int i = 0; i < count; i++) {
                final View v = holder[i];

                if (v != null) {
                    boolean bound = false;
                    final Object data = dataSet.get(from[i]);
                    String text = data == null ? null : data.toString();

                    if (binder != null) {
                        if (text == null) {
                            // The binder receives "" rather than null for a missing value.
                            text = "";
                        }
                        bound = binder.setViewValue(v, data, text);
                    }

                    if (!bound) {
                        // Checkable is tested before TextView because CheckBox and CheckedTextView
                        // are TextViews too.
                        if (v instanceof Checkable) {
                            if (data instanceof Boolean) {
                                if (isAutoSetCheckedStatus()) {
                                    ((Checkable)v).setChecked((Boolean)data);
                                }
                            } else if (data != null) {
                                // Null data leaves the check state unchanged. Any other
                                // non-Boolean value throws, is caught below, and leaves the
                                // remaining views in the row unbound.
                                throw new IllegalStateException(v.getClass().getName()
                                        + " should be bound to a Boolean, not a "
                                        + data.getClass());
                            }
                        } else if (v instanceof TextView) {
                            // Null text makes setViewText hide the view.
                            setViewText((TextView)v, text);
                        } else if (v instanceof ImageView) {
                            if (text == null) {
                                text = "";
                            }
                            // An Integer is a drawable resource id. Anything else is treated as an
                            // image URL, with an optional placeholder resource id under from[i] +
                            // "_default" (for "avatar" that is "avatar_default"). That placeholder
                            // must be an Integer.
                            if (data instanceof Integer) {
                                this.setViewImage((ImageView)v, (Integer)data);
                            } else {
                                final Object defaultData = dataSet.get(from[i] + "_default");
                                this.setViewImage((ImageView)v, text,
                                        defaultData == null ? 0 : (Integer)defaultData);
                            }
                        } else if (v instanceof ViewGroup) {
                            // A ViewGroup with non-Integer data is left untouched.
                            if (data instanceof Integer) {
                                v.setBackgroundResource((Integer)data);
                            }
                        } else if (v instanceof ProgressBar) {
                            ((ProgressBar)v).setProgress((Integer)data);
                        } else {
                            throw new IllegalStateException(
                                    v.getClass().getName()
                                            + " is not a "
                                            + " view that can be bounds by this SimpleAdapter");
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Failures are logged only. The row stays partly bound, and no exception reaches the
            // ListView.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook: a subclass returns false to manage Checkable state itself.
     */
    protected boolean isAutoSetCheckedStatus() {
        return true;
    }

    /**
     * Returns the {@link android.widget.SimpleAdapter.ViewBinder} used to bind
     * data to views.
     * 
     * @return a ViewBinder or null if the binder does not exist
     * @see #setViewBinder(android.widget.SimpleAdapter.ViewBinder)
     */
    public SimpleAdapter.ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Sets the binder used to bind data to views.
     * 
     * @param viewBinder the binder used to bind data to views, can be null to
     *            remove the existing binder
     * @see #getViewBinder()
     */
    public void setViewBinder(SimpleAdapter.ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Chooses background or foreground image for every ImageView. All three flags are passed
     * through to ImageLoader.
     */
    boolean mSetBackground = false;
    boolean mNeedRoundedCorner = false;
    boolean mNeedCircinal = false;

    /**
     * -1 leaves the current image, but the view is still tagged with the value and made visible.
     */
    public void setViewImage(ImageView v, int value) {
        v.setTag(value); // for tag

        if (value != -1) {
            if (mSetBackground) {
                v.setBackgroundResource(value);
            } else {
                v.setImageResource(value);
            }
        }
        v.setVisibility(View.VISIBLE);
    }

    public void setViewImage(ImageView v, String imageUrl, int defaultResId) {
        v.setTag(imageUrl); // for tag
        // A blank URL clears both image slots and removes the view from layout.
        if (imageUrl == null || imageUrl.trim().length() == 0) {
            if (mSetBackground) {
                v.setBackgroundResource(0);
            } else {
                v.setImageResource(0);
            }
            v.setVisibility(View.GONE);
            return;
        }

        try {
            v.setVisibility(View.VISIBLE);
            // With loading off, the view is shown but keeps whatever image it already had, which
            // may belong to an earlier row.
            if (mIsNeedLoad) {
                if (mSetBackground) {
                    // Drop the old drawable before the placeholder, so a recycled row does not
                    // show the previous row's picture while the new one loads.
                    v.setBackgroundDrawable(null);
                    v.setBackgroundResource(defaultResId);
                } else {
                    v.setImageBitmap(null);
                    v.setImageResource(defaultResId);
                }
                ImageLoader.getInstance().displayImage(imageUrl, v, mSetBackground, mNeedRoundedCorner, mNeedCircinal);
            }
        } catch (RejectedExecutionException e) {
            // If the load is rejected, the placeholder stays.
            e.printStackTrace();
        }
    }

    /**
     * Called by bindView() to set the text for a TextView (but only if there is
     * no existing ViewBinder or if the existing ViewBinder cannot handle
     * binding to a TextView).
     * 
     * @param v The TextView to receive text
     * @param text The text to be set for the TextView
     */
    public void setViewText(TextView v, CharSequence text) {
        // Cleared first so a recycled view never keeps old text. An empty string leaves the view
        // blank but does not change its visibility.
        v.setText("");
        if (text == null) {
            v.setVisibility(View.GONE);
        } else if ("".equals(text)) {

        } else {
            v.setVisibility(View.VISIBLE);
            // Only text containing "href" or "</font>" is parsed as HTML. Links also get
            // LinkMovementMethod so that tapping them works.
            if (text.toString().contains("href") || text.toString().contains("</font>")) {
                v.setText(Html.fromHtml(text.toString()));
                if (text.toString().contains("href")) {
                    v.setFocusable(true);
                    v.setMovementMethod(LinkMovementMethod.getInstance());
                }
                v.setText(Utils.StringToCharSequence(v.getText(), mContext));
            } else {
                v.setText(Utils.StringToCharSequence(text.toString()));
            }
        }

    }

    @Override
    public void setIsNeedLoad(boolean isNeed) {
        mIsNeedLoad = isNeed;
    }

    public void setImageProperty(boolean bSetBackground, boolean bNeedRoundCorner, boolean bNeedCircinal) {
        mSetBackground = bSetBackground;
        mNeedRoundedCorner = bNeedRoundCorner;
        mNeedCircinal = bNeedCircinal;
    }

    // Pre-inflates row views for the items added since the last count change
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mListTempMap.clear();
            for (int j = mPreConut; j < mCurrentAllItem; ++j) {
                View v = mInflater.inflate(mResource, null, false);
                mListTempMap.put("" + j, v);

                final int[] to = mTo;
                final int count = to.length;
                final View[] holder = new View[count];

                for (int i = 0; i < count; i++) {
                    holder[i] = v.findViewById(to[i]);
                }

                v.setTag(holder);
            }
        }
    };
}
