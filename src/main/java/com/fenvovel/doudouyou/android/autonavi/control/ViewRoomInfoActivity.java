/*
 * Shows a room's details read-only, together with a grid of its moderators. It has two modes: with
 * no "key_userid" extra it shows the Room handed over through the app's temp data; otherwise it
 * also fetches a Room in the background with RoomTask and shows that. refreshViews fills the form
 * from displayedRoom, and refreshModerators rebuilds the grid items from room. A moderator click
 * that reaches the options dialog records selectedPosition; removing that moderator calls the DAO,
 * and transactionFinished then drops the same position from the grid and from moderatorIds.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Hosts;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.GridAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyGridView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewRoomInfoActivity extends AbstractCommonActivity
{
    /**
     * Dialog id for the moderator options dialog, passed to showDialog and matched in
     * onCreateDialog.
     */
    private final int dialogOptions = 1000;
    /**
     * Request codes for the results of SignHosterActivity and ResetRoomInfoActivity, matched in
     * onActivityResult.
     */
    private final int signHostRequest = 1001;
    private final int resetRoomRequest = 1002;
    
    /**
     * Set once a room edit returns RESULT_OK, so the back button can report RESULT_OK to the
     * caller.
     */
    private boolean roomChanged = false;
    
    private int gridSpacing = 10;
    /**
     * Width and height in pixels of each grid cell; onCreate recomputes it from the screen width
     * before the grid is filled.
     */
    int itemSize = 100;
    private int gridColumns = 4;

    /**
     * Grid position of the last clicked moderator that still had an actionable choice; the dialog
     * and transactionFinished both read it.
     */
    int selectedPosition = -1;
    private long userId = -1;
    // comma separated ids of the current moderators, e.g. ",1,2,"
    private StringBuilder moderatorIds = new StringBuilder();

    /**
     * room is the Room passed in through temp data and owns the moderator list. displayedRoom is
     * what the form shows: room itself, or the fetched copy.
     */
    private Room room = null;
    Room displayedRoom = null;

    private MyGridView moderatorGrid = null;
    private MyGridAdapter gridAdapter = null;
    /**
     * Adapter data for the grid; each map holds "Key_Image" or "Key_Image_Add", "Key_Text" and
     * "Key_UserId".
     */
    ArrayList<HashMap<String, Object>> moderatorItems = new ArrayList<HashMap<String, Object>>();

    private class RoomTask extends AsyncTask<String, Void, Room>
    {
        private Context context = null;

        public RoomTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected Room doInBackground(String... params)
        {
            // When the inherited bStopUpdate flag is set, no request is made, and onRoomLoaded
            // then finishes the activity.
            if (bStopUpdate)
            {
                return null;
            }

            // params[0] is the id as a decimal string and params[1] the session token, in the
            // order loadRoom builds them.
            long roomId = Long.parseLong(params[0]);
            String token = params[1];

            LoveFateDao dao = new LoveFateDao();
            Room room = dao.getRoom(roomId, token);
            return room;
        }

        @Override
        protected void onPostExecute(Room room)
        {
            onRoomLoaded(room);
        }

        protected void onRoomLoaded(Room room)
        {
            if (ViewRoomInfoActivity.this == null || ViewRoomInfoActivity.this.isFinishing())
            {
                return;
            }

            // Hidden before the bStopUpdate and null checks so the loading view never stays up.
            hideLoadingView();

            if (bStopUpdate)
            {
                finish();
                return;
            }

            // A fetched room replaces displayedRoom and the views are rebuilt; a failed fetch
            // (null) closes the screen.
            if (room != null)
            {
                displayedRoom = room;
                refreshViews();
            }
            else
            {
                finish();
            }
        }

    }    
    
    /**
     * Shows the loading view, then starts RoomTask with the id and the current session token;
     * RoomTask hides the loading view again when it finishes.
     */
    private void loadRoom(long id)
    {
        setLoadingView();
        RoomTask task = new RoomTask(this);
        String[] params = new String[2];
        params[0] = String.valueOf(id);
        params[1] = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
        task.execute(params);
    }
    
    public void onItemClicked(View v)
    {
        // The page address is the configured web domain plus a fixed path, with the current
        // session token as the "session" query parameter.
        String url = DouDouYouApp.getInstance().getSystemSettings().getWebDomain() + "/wap/roomOwner/payment?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
        Utils.showWebView(this, getString(2131363452), url, 0);
    }
    
    /**
     * Starts the server-side removal of a moderator from room; the loading view stays up until
     * transactionFinished runs.
     */
    void removeModeratorRemote(long toUserId)
    {
        setLoadingView();
        LoveFateDao dao = new LoveFateDao();
        dao.breakOffHoster(this, room.getRoomId(), toUserId, DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
    }

    /**
     * Needs displayedRoom to be set, since its fields are read without null checks. When userId is
     * -1 the section 2131494174 is hidden, and the status text is also hidden.
     */
    final void refreshViews()
    {
        if (userId == -1)
        {
            findViewById(2131494174).setVisibility(View.GONE);
        }
        else
        {
            findViewById(2131494174).setVisibility(View.VISIBLE);
            ((TextView) findViewById(2131493340)).setText(2131363393);
            ((TextView) findViewById(2131493341)).setText(2131363419);
            findViewById(2131493341).setOnClickListener(this);
        }

        View v = findViewById(2131494175);
        v.setOnClickListener(this);
        // This entry is shown only for a passed-in room whose status is not 0; clicking it opens
        // LuckCityActivity for the room's current event.
        v.setVisibility((room != null && room.getRoomStatus() != 0) ? View.VISIBLE : View.GONE);

        TextView appStatus = (TextView) findViewById(2131494176);
        if (userId != -1)
        {
            // Status text choice: 1 shows a text only while the passed-in room has status 0. Any
            // other value always shows text, chosen by whether room is null and whether the status
            // is 2.
            int applicationStatus = displayedRoom.getRoomApplicationStatus();
            if (applicationStatus == 1)
            {
                if (room != null && room.getRoomStatus() == 0)
                {
                    appStatus.setVisibility(View.VISIBLE);
                    appStatus.setText(2131363394);
                }
                else
                {
                    appStatus.setVisibility(View.GONE);
                }
            }
            else
            {
                appStatus.setVisibility(View.VISIBLE);
                if (room == null)
                {
                    appStatus.setText(applicationStatus == 2 ? 2131363392 : 2131363391);
                }
                else
                {
                    appStatus.setText(applicationStatus == 2 ? 2131363390 : 2131363389);
                }
            }
        }
        else
        {
            appStatus.setVisibility(View.GONE);
        }

        TextView title = (TextView) findViewById(2131494023);
        title.setText(2131363399);

        ImageView imageView = (ImageView) findViewById(2131493270);
        String url = displayedRoom.getLogo();
        // The background resource is set first so something shows while loadImage fetches the
        // logo.
        imageView.setBackgroundResource(2130838065);
        Utils.loadImage(imageView, url, 201, true, false);
        imageView.setOnClickListener(this);

        EditText editRoomName = (EditText) findViewById(2131494027);
        editRoomName.setText(displayedRoom.getName());
        editRoomName.setEnabled(false);

        EditText editRoomNotice = (EditText) findViewById(2131494029);
        editRoomNotice.setText(displayedRoom.getNotice());
        editRoomNotice.setEnabled(false);

        EditText editRoomLabel = (EditText) findViewById(2131494031);
        editRoomLabel.setText(displayedRoom.getTopics());
        editRoomLabel.setEnabled(false);

        TextView editRoomCity = (TextView) findViewById(2131494032);
        editRoomCity.setText(displayedRoom.getCityName());

        // Without a passed-in room there is no moderator list, so the three moderator views are
        // hidden.
        if (room == null)
        {
            findViewById(2131494177).setVisibility(View.GONE);
            findViewById(2131494178).setVisibility(View.GONE);
            findViewById(2131494179).setVisibility(View.GONE);
        }
        else
        {
            refreshModerators();
        }
    }

    /**
     * Rebuilds both moderatorItems and moderatorIds from room. moderatorIds is reset to "," and
     * each id is appended with a trailing comma, so moderators 1 and 2 give ",1,2,".
     */
    private void refreshModerators()
    {
        moderatorItems.clear();
        if (moderatorIds.length() > 0)
        {
            moderatorIds.delete(0, moderatorIds.length());
        }
        moderatorIds.append(",");

        Hosts hosts = room.getModerators();
        if (hosts != null && hosts.getModerators() != null && hosts.getModerators().size() > 0)
        {
            List<User> moderatorList = hosts.getModerators();
            int count = moderatorList.size();
            for (int i = 0; i < count; i++)
            {
                User user = moderatorList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                Object moderatorImage = null;
                String url = user.getUrl();
                // An empty avatar URL falls back to a drawable chosen by gender (0 selects the
                // first). Otherwise "origin" in the URL is replaced with "100".
                if ("".equals(url))
                {
                    moderatorImage = user.getGender() == 0 ? 2130837505 : 2130837506;
                }
                else
                {
                    moderatorImage = url.replace("origin", String.valueOf(100));
                }
                map.put("Key_Image", moderatorImage);
                // Only the owner's cell gets the label text; the others get an empty string.
                map.put("Key_Text", user.getId() == room.getOwnerId() ? getString(2131363413) : "");
                map.put("Key_UserId", user.getId());

                moderatorIds.append(user.getId()).append(",");

                moderatorItems.add(map);
            }
        }

        // the owner gets an extra "add moderator" item
        if (userId == room.getOwnerId())
        {
            // The add cell uses "Key_Image_Add" instead of "Key_Image" and the id -1, which
            // onClick treats as "add moderator".
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Key_Image_Add", 2130838448);
            map.put("Key_UserId", -1);
            moderatorItems.add(map);
        }

        // Must run after the list is rebuilt so the grid redraws with the new items.
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        Object obj = null;
        switch (v.getId())
        {
            case 2131493341:
                String url = "https://pages.roomapp.example/roomreview?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
                Utils.showWebView(this, getString(2131363419), url, 0);
                break;
            case 2131493418:
                obj = v.getTag();
                if (obj != null)
                {
                    // The tag is the grid position set in MyGridAdapter.getView, so it indexes
                    // moderatorItems directly.
                    selectedPosition = Integer.parseInt(obj.toString());
                    obj = moderatorItems.get(selectedPosition).get("Key_UserId");
                    if (Long.parseLong(obj.toString()) == -1)
                    {
                        Intent intent = new Intent(this, SignHosterActivity.class);
                        intent.putExtra("key_eventid", room.getRoomId());
                        // The current moderator ids are passed in their comma-wrapped form, e.g.
                        // ",1,2,".
                        intent.putExtra("hostId", moderatorIds.toString().trim());
                        startActivityForResult(intent, signHostRequest);
                    }
                    else if (userId != Long.parseLong(obj.toString()))
                    {
                        // If userId is not the logged-in user, the click opens the profile. If it
                        // is, the options dialog opens, offering profile or removal.
                        if (userId != DouDouYouApp.getInstance().getCurrentProfile().getUser().getId())
                        {
                            Bundle b = new Bundle();
                            Intent intent = new Intent(this, UserProfileActivity.class);
                            b.putString("key_userid", String.valueOf(obj.toString()));
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else
                        {
                            showDialog(dialogOptions);
                        }
                    }
                }
                break;

            case 2131494146:
                // The caller sees RESULT_OK only if an edit succeeded while this screen was open.
                if (roomChanged == true)
                {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 2131494152:
                // The ResetRoomInfoActivity screen is given the shown room through the app's temp
                // data, in the same way this activity receives its own room.
                DouDouYouApp.getInstance().setTempData(displayedRoom);
                Intent intent = new Intent(this, ResetRoomInfoActivity.class);
                startActivityForResult(intent, resetRoomRequest);
                break;
            case 2131494175:                 
                obj = new Intent(this, LuckCityActivity.class);
                ((Intent) (obj)).putExtra("key_eventid", room.getCurrentEventId());
                startActivity(((Intent) (obj)));
                break;                       
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get user id passed in
        Intent intent = getIntent();
        // -1 means no user id was passed, which selects the passed-in-room mode.
        userId = intent.getLongExtra("key_userid", -1);

        // get room info passed in
        Object obj = DouDouYouApp.getInstance().getTempData();
        // The temp data is cleared right after reading, so a stale Room is never picked up by a
        // later screen.
        DouDouYouApp.getInstance().setTempData((Object) null);
        if (obj != null && (obj instanceof Room))
        {
            room = (Room) obj;
        }

        if (userId != -1)
        {
            initCustomerTitleView(2130903280, 2131363399, TitleBtnEnum.Show_all, 2130837545, 2130838421);
        }
        else
        {
            // In passed-in mode a room is required, so the screen closes before any view lookups.
            if (room == null)
            {
                // error, room info should not be empty
                finish();
                return;
            }
            else
            {
                initCustomerTitleView(2130903280, 2131363399, TitleBtnEnum.Show_left, 2130837545, -1);
            }
        }

        moderatorGrid = (MyGridView) findViewById(2131494178);
        gridAdapter = new MyGridAdapter(this, this, moderatorItems, 2130903160, new String[] { "Key_Image", "Key_Image_Add", "Key_Text" }, new int[] { 2131493393, 2131493419, 2131492896 }, moderatorGrid);

        moderatorGrid.setHorizontalSpacing(gridSpacing);
        moderatorGrid.setVerticalSpacing(gridSpacing);
        moderatorGrid.setNumColumns(gridColumns);
        moderatorGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        moderatorGrid.setAdapter(gridAdapter);

        int leftMargin = ((LinearLayout.LayoutParams) moderatorGrid.getLayoutParams()).leftMargin;
        int rightMargin = ((LinearLayout.LayoutParams) moderatorGrid.getLayoutParams()).rightMargin;
        int gridWidth = getWindowManager().getDefaultDisplay().getWidth() - leftMargin - rightMargin;
        // Splits the grid's inner width evenly over the columns, leaving a spacing on both sides
        // of every column. For example, a width of 720 gives (720 - 5*10) / 4 = 167 with integer
        // division.
        itemSize = (gridWidth - (gridColumns + 1) * gridSpacing) / gridColumns;
        if (userId == -1)
        {
            displayedRoom = room;
            refreshViews();
        }
        else
        {
            // The grid is filled at once from the passed-in room while the fetch runs;
            // refreshViews runs again when the fetch completes.
            loadRoom(userId);
            if (room != null)
            {
                refreshModerators();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onResume.
        DouDouYouApp.getInstance().removeCurrentActivity(ViewRoomInfoActivity.class.getSimpleName());
        if (gridAdapter != null)
        {
            gridAdapter.releaseAll();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DouDouYouApp.getInstance().registerCurrentActivity(ViewRoomInfoActivity.class.getSimpleName(), this);
        if (gridAdapter != null)
        {
            // Forces the grid to rebuild its views, reloading images after onStop released the
            // bitmap cache.
            gridAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onStop()
    {
        if (gridAdapter != null)
        {
            // Frees cached bitmaps while the screen is not visible.
            gridAdapter.releaseBitmapCache();
        }
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case dialogOptions:
                dialog = new AlertDialog.Builder(this).setItems(2131099710, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Reads the item chosen in onClick via selectedPosition. Choice 0
                                // opens the profile and choice 1 starts the removal.
                                HashMap<String, Object> map = moderatorItems.get(selectedPosition);
                                Object obj = map.get("Key_UserId");
                                if (obj == null)
                                {
                                    return;
                                }

                                if (which == 0)
                                {
                                    Bundle b = new Bundle();
                                    Intent intent = new Intent(ViewRoomInfoActivity.this, UserProfileActivity.class);
                                    b.putString("key_userid", String.valueOf(obj.toString()));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                                else if (which == 1)
                                {
                                    removeModeratorRemote(Long.parseLong(obj.toString()));
                                }
                            }

                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case signHostRequest:
                    // After a moderator is added the grid is rebuilt from room.
                    refreshModerators();
                    break;
                case resetRoomRequest:
                    roomChanged = true;
                    // After an edit the room is fetched again with the same id used on creation.
                    loadRoom(userId);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void transactionFinished(Object obj)
    {
        // A null result ends the loading state and leaves the grid as it is; any other result
        // counts as a completed removal.
        if (obj == null)
        {
            hideLoadingView();
            return;
        }
        else
        {
            hideLoadingView();
        }

        // Removes the item at selectedPosition, which must still be the item chosen in the dialog.
        HashMap<String, Object> map = moderatorItems.get(selectedPosition);
        moderatorItems.remove(selectedPosition);

        obj = map.get("Key_UserId");
        if (obj != null)
        {
            String temp = moderatorIds.toString().trim();
            moderatorIds.delete(0, moderatorIds.length());
            // Cuts the id out of the comma-wrapped list, e.g. ",1,2," with id 2 becomes ",1,".
            // room's Hosts is then updated so a later refreshModerators does not restore the
            // entry.
            moderatorIds.append(temp.replace("," + obj.toString() + ",", ","));

            room.getModerators().deleteModerator(Long.parseLong(obj.toString()));
        }

        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Sizes every grid cell to the activity's computed itemSize and routes clicks on its inner
     * view to the activity's onClick.
     */
    class MyGridAdapter extends GridAdapter
    {
        final ViewRoomInfoActivity activity;
        
        public MyGridAdapter(ViewRoomInfoActivity context, Context contextForAsync, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, GridView gridView)
        {
            super(contextForAsync, data, resource, from, to, gridView);
            activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            view.getLayoutParams().width = activity.itemSize;

            View v = view.findViewById(2131493418);
            // The position is stored as the tag so onClick can look up the matching moderatorItems
            // entry.
            v.setTag(position);

            // The clickable view is made square, itemSize by itemSize, so the cell width matches
            // the column width computed in onCreate.
            v.getLayoutParams().width = activity.itemSize;
            v.getLayoutParams().height = activity.itemSize;

            v.setOnClickListener(activity);

            return view;
        }
    }

}
