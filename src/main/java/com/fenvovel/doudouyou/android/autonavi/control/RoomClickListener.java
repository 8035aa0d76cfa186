package com.fenvovel.doudouyou.android.autonavi.control;

import android.view.View;

class RoomClickListener implements View.OnClickListener {
    private final JoinHandsBarActivity activity;

    RoomClickListener(final JoinHandsBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);
        // The tag carries the event id. A view without a tag gets only the activity's onClick.
        Object toOpenRoomId = v.getTag();

        if (toOpenRoomId != null) {
            activity.openEventRoom(toOpenRoomId.toString());
        }
    }
}
