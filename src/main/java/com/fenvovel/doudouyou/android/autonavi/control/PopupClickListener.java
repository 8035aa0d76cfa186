package com.fenvovel.doudouyou.android.autonavi.control;

import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.R;

class PopupClickListener implements View.OnClickListener {
    private final JoinHandsBarActivity activity;

    PopupClickListener(final JoinHandsBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity's onClick runs first for every item, and the popup is dismissed afterwards
        // even for unmatched ids.
        activity.onClick(v);
        switch (v.getId()) {
            case R.id.recently_visisted_layout:
                activity.openRecentlyVisited();
                break;
            case R.id.createroom_text:
                activity.openCreateRoomEntry();
                break;
            case R.id.roommanage_text:
                activity.openHostRoom();
                break;
            default:
                break;
        }
        activity.dismissPopup();
    }
}
