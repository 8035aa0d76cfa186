/*
 * Binds a two-column room grid on top of ListAdapter. Each data row is a HashMap that either marks
 * a separator (key "KeyIsSep") or describes up to two seats keyed by "Key_Id0" and "Key_Id1".
 * getView takes the row view from the superclass, sizes each seat from the screen width computed
 * once in the constructor, tags the seat with its id and attaches the shared click listener. A
 * seat 0 with id -2 becomes a counter tile whose five digit views show "key_date_success". Other
 * seats show text and icons chosen by roomType, plus a lock icon in Date mode. Listeners must be
 * set before rows are bound, because bindSeatItem copies the current field at bind time.
 */
package com.fenvovel.doudouyou.android.autonavi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil.RoomType;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomListAdapter extends ListAdapter {

    private final int columnCount = 2;
    /**
     * Gap in pixels used three times per row (left, middle, right), matching the three gaps
     * computeItemSizes subtracts from the screen width.
     */
    private int itemMargin = 10;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private View.OnClickListener clickListener;
    private View.OnClickListener separatorClickListener;
    /**
     * Same list handed to the superclass, kept so getView can read the row map at each position.
     */
    private ArrayList<HashMap<String, Object>> data;
    private Typeface typeface = Typeface.create("roboto", Typeface.NORMAL);
    /**
     * Chooses the text/icon layout in applyRoomTypeVisibility and whether showStatusIcon shows a
     * lock at all.
     */
    private RoomType roomType = RoomType.JoinHandsBar;

    public RoomListAdapter(Context context, ArrayList<HashMap<String, Object>> data,
            int resource, String[] from, int[] to, ListView listView) {
        super(context, data, resource, from, to, listView);
        this.data = data;

        // Sizes are computed once here, and getView reuses them for every row.
        computeItemSizes();
    }

    /**
     * In JoinHandsBar mode the first text keeps the typeface and stays visible, the second is
     * hidden and the icon is shown; any other type hides all three. The ids are looked up on the
     * whole row, so each seat passes its own _0 or _1 ids.
     */
    private void applyRoomTypeVisibility(View itemView, int idForTxv1, int idForTxv2, int idForImage) {

        if (roomType == RoomType.JoinHandsBar) {
            ((TextView) itemView.findViewById(idForTxv1)).setTypeface(typeface);
            ((TextView) itemView.findViewById(idForTxv2)).setTypeface(typeface);
            ((TextView) itemView.findViewById(idForTxv2)).setVisibility(View.GONE);
            itemView.findViewById(idForImage).setVisibility(View.VISIBLE);
        } else {
            ((TextView) itemView.findViewById(idForTxv1)).setVisibility(View.GONE);
            ((TextView) itemView.findViewById(idForTxv2)).setVisibility(View.GONE);
            itemView.findViewById(idForImage).setVisibility(View.GONE);

        }
    }

    /**
     * Renders the value as exactly five digits across item_number_0 to item_number_4; a null value
     * leaves the digit views as they are, and any exception is swallowed.
     */
    private void showNumber(View view, Object number) {
        if (number != null) {
            try {
                String numberStr = number.toString();
                Ioc.getIoc().getLogger().d("total number:" + numberStr);
                int length = numberStr.length();
                int[] itemId = {R.id.item_number_0, R.id.item_number_1, R.id.item_number_2,
                        R.id.item_number_3, R.id.item_number_4};
                StringBuilder strBuilder = new StringBuilder();
                // pad with leading zeros, or keep only the last digits when too long
                int offset = itemId.length - length;
                for (int i = 0; i < offset; i++) {
                    strBuilder.append("0");
                }
                String realStr = strBuilder
                        .append(numberStr.substring(offset < 0 ? Math.abs(offset) : 0, length))
                        .toString();
                Ioc.getIoc().getLogger().d("real show number:" + realStr);
                // realStr is always five characters long here, so i never passes the end of
                // itemId.
                for (int i = 0; i < realStr.length(); i++) {
                    String currentStr = realStr.substring(i, i + 1);
                    TextView numberItem = (TextView) view.findViewById(itemId[i]);
                    numberItem.setText(currentStr);
                }
            } catch (Exception e) {

            }

        }

    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSeparatorClickListener(View.OnClickListener listener) {
        this.separatorClickListener = listener;
    }

    /**
     * Visibility is forced back on because getView hides item1 when its id is missing. The tag
     * carries the user id so the single shared listener can tell seats apart. Width and photo size
     * come from computeItemSizes.
     */
    private void bindSeatItem(View seatItem, Object userId, int idOfImage) {
        seatItem.setVisibility(View.VISIBLE);
        seatItem.setTag(userId);
        seatItem.setOnClickListener(clickListener);
        seatItem.getLayoutParams().width = itemWidth;
        seatItem.findViewById(idOfImage).getLayoutParams().width = itemWidth;
        seatItem.findViewById(idOfImage).getLayoutParams().height = itemHeight;
    }

    @SuppressWarnings("deprecation")
    private void showStatusIcon(View view, HashMap<String, Object> item, String suffix, int iconId) {
        try {
            Object status = item.get("key_of_date_status" + suffix);
            Ioc.getIoc().getLogger().d("roomType:" + roomType.name());
            if (roomType == RoomType.Date) {
                if (status == null) {
                    Ioc.getIoc().getLogger().d("can not get room status from map");
                } else {
                    Ioc.getIoc().getLogger().d("status:" + status);
                    int state = Integer.parseInt(status.toString());
                    ImageView locked = (ImageView) view.findViewById(iconId);
                    locked.setVisibility(View.VISIBLE);
                    if (state == 2) {
                        locked.setImageResource(R.drawable.my_room_lock);
                    } else {
                        locked.setImageResource(R.drawable.my_room_unlock);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void computeItemSizes() {
        WindowManager wm = (WindowManager) DouDouYouApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Two columns share the width left after three margins. For example, 1080 px gives (1080 -
        // 30) / 2 = 525 px wide.
        this.itemWidth = (screenWidth - itemMargin * 3) / 2;
        // Height is 62% of the width, rounded to nearest by the +0.5. For example, 525 * 0.62 =
        // 325.5, plus 0.5 is 326.0, so the height is 326.
        this.itemHeight = (int) (this.itemWidth * 0.62 + 0.5);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = super.getView(position, convertView, parent);
        HashMap<String, Object> item = data.get(position);

        // A separator row carries only its type as the tag and skips all seat binding.
        Object isSep = item.get("KeyIsSep");

        if (isSep != null) {
            // 如果当前显示的是个间隔符
            rootView.setTag(item.get("Key_Type"));
            rootView.setOnClickListener(separatorClickListener);

        } else {
            /***** item0 ****/
            View item0 = rootView.findViewById(R.id.item0);
            Object userId0 = data.get(position).get("Key_Id0");
            bindSeatItem(item0, userId0, R.id.item_photo0);
            // 默认隐藏掉 数字 必联币
            rootView.findViewById(R.id.date_number_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.item_icon_2).setVisibility(View.GONE);

            // Seat 0's id must be present and numeric, since parseInt runs unguarded; -2 marks the
            // counter tile.
            if (Integer.parseInt(userId0.toString()) == -2) {
                rootView.findViewById(R.id.date_mask_image0).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.date_mask_image0)).setImageBitmap(null);

                DouDouYouApp app = DouDouYouApp.getInstance();
                rootView.findViewById(R.id.date_mask_image0).setBackgroundColor(
                        app.getResources().getColor(R.color.date_number_bg));

                rootView.findViewById(R.id.date_number_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.item_icon_2).setVisibility(View.VISIBLE);
                Object userIdDateSuccess = data.get(position).get("key_date_success");
                showNumber(rootView.findViewById(R.id.date_number_layout), userIdDateSuccess);

                // The counter tile never shows the seat-0 lock icon.
                rootView.findViewById(R.id.item_icon_3).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.date_mask_image0).setVisibility(View.GONE);
                int textView1Id = R.id.item_user_name_0;
                int textView2Id = R.id.item_coinstotal_0;
                int imageViewId = R.id.item_icon_0;
                applyRoomTypeVisibility(rootView, textView1Id, textView2Id, imageViewId);
                int lockImageId = R.id.item_icon_3;
                showStatusIcon(rootView, item, "0", lockImageId);
            }

            /***** item1 ****/
            View item1 = rootView.findViewById(R.id.item1);
            Object userId1 = data.get(position).get("Key_Id1");
            // Without a second id, the right half of the row is hidden.
            if (userId1 == null) {
                item1.setVisibility(View.GONE);
            } else {
                bindSeatItem(item1, userId1, R.id.item_photo1);
                int textView1Id = R.id.item_user_name_1;
                int textView2Id = R.id.item_coinstotal_1;
                int imageViewId = R.id.item_icon_1;
                applyRoomTypeVisibility(rootView, textView1Id, textView2Id, imageViewId);
                int lockImageId = R.id.item_icon_4;
                showStatusIcon(rootView, item, "1", lockImageId);
            }

            /**** margin *****/
            rootView.findViewById(R.id.item_margin_left).getLayoutParams().width = itemMargin;
            rootView.findViewById(R.id.item_margin_middle).getLayoutParams().width = itemMargin;
            rootView.findViewById(R.id.item_margin_right).getLayoutParams().width = itemMargin;

        }
        return rootView;
    }
}
