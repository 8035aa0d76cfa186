/*
 * Shows the group view for the user id passed in the intent, titled either as the viewer's own
 * groups or as another user's. A single UserGroupView is created and its view fills the
 * replaceable container. Its resources are released with clearResource(false) on stop and
 * clearResource(true) on destroy, and reloadResource restores them on every resume except the
 * first. Without a user id, the activity finishes at once.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.UserGroupView;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

public class UserGroupActivity extends AbstractCommonActivity
{
    private boolean isFirst = true;
    private long userId;
    private RelativeLayout contentViewContainer;
    private UserGroupView groupView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // -1 marks a missing key_userid extra, and the activity then closes without building its
        // view.
        userId = getIntent().getLongExtra("key_userid", -1);
        if (userId == -1)
        {
            this.finish();
        }
        else
        {
            initCustomerTitleView(R.layout.replaceable_view, -1, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
            this.initView();
        }
    }

    private void initView()
    {
        Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
        TextView titleView = (TextView) this.findViewById(R.id.text_titile);
        // The title depends on whether the id belongs to the logged-in user.
        if (this.userId == profile.getUser().getId())
        {
            titleView.setText(R.string.my_group_title);
        }
        else
        {
            titleView.setText(R.string.user_group_title);
        }
        contentViewContainer = (RelativeLayout) this.findViewById(R.id.view_container);
        // The group view is built once and bound to this activity and user id.
        if (groupView == null)
        {
            groupView = new UserGroupView();
            groupView.onCreate(this, this.userId);
        }
        // Old children are cleared, so only the group view fills the container.
        if (contentViewContainer.getChildCount() > 0)
        {
            contentViewContainer.removeAllViews();
        }
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentViewContainer.addView(groupView.getView(), layoutParam);
        contentViewContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.title_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first resume follows onCreate, which already built the view, so only later resumes
        // reload what onStop cleared.
        if (!isFirst && groupView != null)
        {
            groupView.reloadResource();
        }
        this.isFirst = false;
    }

    @Override
    protected void onDestroy()
    {
        if (groupView != null)
        {
            groupView.clearResource(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (groupView != null)
        {
            groupView.clearResource(false);
        }
        System.gc();
    }

    @Override
    public void onClick(View v)
    {
        bStopUpdate = false;// 复位停止更新的标志
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.text_titile:
            // A tap on the title scrolls the group view to the top.
            if (groupView != null)
            {
                groupView.gotoTop();
            }
            break;
        case R.id.btn_left:
            this.finish();
            break;
        default:
            break;
        }
    }
}
