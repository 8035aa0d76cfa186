/*
 * Turns a list of maps into list rows, where any row whose map holds a non-null "KeyIsSep" entry
 * is drawn from a separate separator layout and reported as disabled. createViewFromResource picks
 * the layout, reuses or inflates a view, collects child views by the ids in mTo or mSepTo, and
 * hands them to bindView. bindView maps each column named in mFrom onto its view by type: text,
 * checked state, image resource or URL, or background. mSepData records the positions built as
 * separators, and isEnabled reads it, so a row counts as disabled only after its view has been
 * built. getCount reports mCurrentAllItem, which is set from the data size at construction and
 * later only by setCurrentAllItem.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterSep extends BaseAdapter implements IAdapter {

    static String Tag = ListAdapter.class.getSimpleName();

    /**
     * Positions, as decimal strings, whose last built view was a separator; entries are added and
     * removed in createViewFromResource, read by isEnabled, and dropped all at once when the count
     * is set to zero.
     */
    private Map<String, Object> mSepData = new HashMap<String, Object>();

    /**
     * Row count returned by getCount; it can differ from mData.size() until setCurrentAllItem is
     * called.
     */
    private int mCurrentAllItem = 0;

    /**
     * List whose visible children clearMemory and clearListMap walk; clearMemory sets it to null,
     * after which both skip that walk.
     */
    private ListView mListView = null;
    /**
     * When false, setViewImage shows no default and requests no load for URL images, and
     * clearListMap may strip images from visible rows.
     */
    private boolean mIsNeedLoad = true;

    private ArrayList<Map<String, ?>> mUnfilteredData;

    public List<? extends Map<String, ?>> mData;

    private int mDropDownResource;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    /**
     * Layout for separator rows; the ids in mSepTo name the views in it that receive columns.
     */
    private int mSepResource;
    private int[] mSepTo;

    private LayoutInflater mInflater;
    private Context mContext;

    private SimpleAdapter.ViewBinder mViewBinder;

    /**
     * Empties the data and separator map, detaches bitmaps and backgrounds from the direct
     * children of each visible row, and drops the inflater and list reference, so it belongs at
     * the end of the adapter's use because inflating a row later needs mInflater.
     */
    public void clearMemory() {
        if (mUnfilteredData != null) {
            mUnfilteredData.clear();
            System.gc();
        }
        if (mData != null) {
            mData.clear();
            System.gc();
        }
        if (mSepData != null) {
            mSepData.clear();
            System.gc();
        }
        if (mListView != null) {
            int listChildCount = mListView.getChildCount();
            for (int j = 0; j < listChildCount; ++j) {
                // Each visible row's root is cast to ViewGroup; only its direct children are
                // cleared, not nested ones.
                ViewGroup child = (ViewGroup)mListView.getChildAt(j);
                int viewchildCount = child.getChildCount();
                for (int i = 0; i < viewchildCount; ++i) {
                    View view = child.getChildAt(i);
                    if (view instanceof ImageView) {
                        ((ImageView)view).setImageBitmap(null);
                        ((ImageView)view).setBackgroundResource(0);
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
     * Clears the images in the mTo views of visible rows only while loading is off; the
     * mIsNeedLoad test in both loop conditions means nothing is cleared while loading is on.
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
     * A non-negative value becomes the new count; a negative one resynchronizes it to
     * mData.size(), or 0 with no data. Example: after adding 5 items to a list of 20,
     * setCurrentAllItem(-1) gives a count of 25. Either way the list is told to redraw.
     */
    public void setCurrentAllItem(int currentAllItem) {
        if (currentAllItem >= 0) {
            mCurrentAllItem = currentAllItem;
            // A zero count empties the list, so separator positions are forgotten and, if loading
            // is off, visible images are released.
            if (currentAllItem == 0) {
                mSepData.clear();
                clearListMap();
                System.gc();
            }
        } else if (mData == null) {
            mCurrentAllItem = 0;
        } else {
            mCurrentAllItem = mData.size();
        }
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
    public ListAdapterSep(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int sepResouce,
            int[] sepTo, ListView listView) {
        // The list is kept by reference, so the caller's later changes show up in getItem and
        // bindView, but in getCount only after setCurrentAllItem.
        mData = data;
        if (data != null) {
            mCurrentAllItem = data.size();
        }
        // Drop-down views use the row layout until setDropDownViewResource changes it.
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mListView = listView;
        mSepTo = sepTo;
        mSepResource = sepResouce;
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
        // Returns null only when there is no data or it is empty; otherwise the position goes
        // straight to List.get and must be in range.
        return mData == null || mData.size() == 0 ? null : mData.get(position);
    }

    /**
     * Removes from the backing list without changing mCurrentAllItem or notifying the list; later
     * positions shift down while mSepData keeps the old positions until those rows are rebuilt.
     */
    public void removeItem(int position) {
        if (mData != null && position < mData.size()) {
            mData.remove(position);
        }
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions recorded as separators are not clickable; any other position, including one
        // whose view has not been built yet, is enabled.
        if (mSepData.get("" + position) == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View v;
        try {
            // Positions past the data's end, which occur when the count exceeds mData.size(), get
            // the recycled view back unbound, and that view may be null.
            if (position >= mData.size()) {
                v = convertView;
                return v;
            }
            Map dataSet = mData.get(position);
            // A row is a separator when its map holds any non-null value under "KeyIsSep".
            if (dataSet != null && dataSet.get("KeyIsSep") != null) {
                mSepData.put("" + position, true);
                // Separator views carry "KeyIsSep" as a tag keyed by their own id; a recycled view
                // without that mark is a normal row, so a fresh separator is inflated instead.
                if (convertView == null || convertView.getTag(convertView.getId()) == null) {
                    v = mInflater.inflate(mSepResource, parent, false);
                } else {
                    v = convertView;
                }
                v.setTag(v.getId(), "KeyIsSep");
                if (mSepTo != null) {
                    final int[] to = mSepTo;
                    final int count = to.length;
                    final View[] holder = new View[count];

                    for (int i = 0; i < count; i++) {
                        holder[i] = v.findViewById(to[i]);
                    }

                    v.setTag(holder);
                    // Repeats the keyed mark; the plain tag set just before holds the holder array
                    // in a separate slot.
                    v.setTag(v.getId(), "KeyIsSep");
                    // Separator rows read column names from mFrom at the same indexes as mSepTo,
                    // so mSepTo's order must match the first entries of mFrom.
                    bindView(position, v, to, holder);
                }
            } else {
                // Clears any earlier separator mark for this position, since the data at a
                // position can change between builds.
                mSepData.remove("" + position);
                // The test is reversed here: a recycled view carrying the separator mark is
                // discarded and the row layout is inflated fresh.
                if (convertView == null || convertView.getTag(convertView.getId()) != null) {
                    v = mInflater.inflate(resource, parent, false);
                } else {
                    v = convertView;
                }
                // The holder array is rebuilt with findViewById on every call, even for a recycled
                // view, rather than read back from the tag.
                if (mTo != null) {
                    final int[] to = mTo;
                    final int count = to.length;
                    final View[] holder = new View[count];

                    for (int i = 0; i < count; i++) {
                        holder[i] = v.findViewById(to[i]);
                    }

                    v.setTag(holder);
                    bindView(position, v, to, holder);
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while inflating or binding returns null instead of a view.
            v = null;
        }

        return v;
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
     * For each index i, reads column from[i] from the row's map and binds it to holder[i]; a
     * ViewBinder, if set, gets first try with the value's text (empty for null), and the built-in
     * rules run only when it returns false.
     */
    private void bindView(int position, View view, int[] to, View[] holder) {
        try {
            final Map dataSet = mData.get(position);

            if (dataSet == null) {
                return;
            }

            final SimpleAdapter.ViewBinder binder = mViewBinder;
            final String[] from = mFrom;
            final int count = to.length;

            for (int i = 0; i < count; i++) {
                final View v = holder[i];

                // Ids missing from the layout leave a null holder entry, and that column is
                // skipped.
                if (v != null) {
                    boolean bound = false;
                    final Object data = dataSet.get(from[i]);
                    String text = data == null ? null : data.toString();

                    if (binder != null) {
                        if (text == null) {
                            text = "";
                        }
                        bound = binder.setViewValue(v, data, text);
                    }

                    if (!bound) {
                        // Checkable is tested before TextView, so a view that is both, such as a
                        // CheckBox, gets a checked state rather than text.
                        if (v instanceof Checkable) {
                            if (data instanceof Boolean) {
                                ((Checkable)v).setChecked((Boolean)data);
                            } else {
                                // Any exception thrown in the loop, this one included, is caught
                                // below without logging and ends binding for the rest of the row's
                                // columns.
                                throw new IllegalStateException(
                                        v.getClass().getName()
                                                + " should be bound to a Boolean, not a "
                                                + data.getClass());
                            }
                        } else if (v instanceof TextView) {
                            setViewText((TextView)v, text);
                        } else if (v instanceof ImageView) {
                            if (text == null) {
                                text = "";
                            }
                            // An Integer value is taken as a drawable resource id; any other value
                            // is used as an image URL through its text, with an optional Integer
                            // fallback stored under the column name plus "_default", e.g. "icon"
                            // then "icon_default".
                            if (data instanceof Integer) {
                                this.setViewImage((ImageView)v, (Integer)data);
                            } else {
                                final Object defaultData = dataSet.get(from[i] + "_default");
                                this.setViewImage((ImageView)v, text,
                                        defaultData == null ? 0 : (Integer)defaultData);
                            }
                        } else if (v instanceof ViewGroup) {
                            // ViewGroups accept only an Integer, used as a background resource;
                            // other values leave them untouched.
                            if (data instanceof Integer) {
                                v.setBackgroundResource((Integer)data);
                            }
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
        } catch (IndexOutOfBoundsException e) {
        } catch (Exception e) {
        }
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
     * Image options passed to ImageLoader with each URL; rounded corners are on by default, and
     * setImageProperty replaces all three together.
     */
    boolean mSetBackground = false;
    boolean mNeedRoundedCorner = true;
    boolean mNeedCircinal = false;

    /**
     * Tags the view with the resource id; -1 keeps the current image but still makes the view
     * visible.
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

    /**
     * A null or blank URL hides the view without clearing its image. When loading is on, the
     * default resource is shown first, then ImageLoader is given the URL and view, as background
     * or image according to mSetBackground.
     */
    public void setViewImage(ImageView v, String imageUrl, int defaultResId) {
        v.setTag(imageUrl); // for tag

        if (imageUrl == null || imageUrl.trim().length() == 0) {
            v.setVisibility(View.GONE);

            return;
        }

        try {
            v.setVisibility(View.VISIBLE);
            // With loading off the view is shown but keeps whatever image it had, including one
            // left from the row it was recycled from.
            if (this.mIsNeedLoad == true) {
                if (mSetBackground) {
                    v.setBackgroundDrawable(null);
                    v.setBackgroundResource(defaultResId);
                } else {
                    v.setImageBitmap(null);
                    v.setImageResource(defaultResId);
                }
                ImageLoader.getInstance().displayImage(imageUrl, v, mSetBackground, mNeedRoundedCorner, mNeedCircinal);
            }
        } catch (RejectedExecutionException e) {
            // If the load is refused with RejectedExecutionException, the default image set above
            // stays.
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
        // Text is cleared first so a recycled view never shows the previous row's text; null hides
        // the view, while an empty string leaves it blank with its visibility unchanged.
        v.setText("");
        if (text == null) {
            v.setVisibility(View.GONE);
        } else if ("".equals(text)) {

        } else {
            v.setVisibility(View.VISIBLE);
            // Text containing "href" or "</font>" is parsed as HTML; with "href" the links are
            // made clickable through LinkMovementMethod, and the parsed result then passes through
            // Utils.StringToCharSequence with the context.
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
        // Affects only rows bound afterwards and whether clearListMap does anything; visible rows
        // keep their current images until rebound.
        mIsNeedLoad = isNeed;
    }

    public void setImageProperty(boolean bSetBackground, boolean bNeedRoundCorner, boolean bNeedCircinal) {
        mSetBackground = bSetBackground;
        mNeedRoundedCorner = bNeedRoundCorner;
        mNeedCircinal = bNeedCircinal;

    }
}
