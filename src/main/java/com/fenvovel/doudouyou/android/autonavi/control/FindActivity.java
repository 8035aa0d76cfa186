/*
 * A screen of entry points that hands every navigation to the MainActivity singleton. A title-bar
 * button switches MainActivity to the "autoLuckActivity" view, and item clicks start the
 * guest-ranking, encounter, nearby or home screens. While the window is attached, the activity
 * stays subscribed to the shared event bus. It also registers itself with the application under
 * its simple class name on attach and resume, and removes that entry on detach or destroy.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;

public class FindActivity extends AbstractCommonActivity {
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The subscription is tied to window attachment, not onCreate/onDestroy, because it is
        // undone in onDetachedFromWindow.
        eventBus.register(this);
        // Re-register here, paired with the removal in onDetachedFromWindow, so the entry is restored every time
        // the window attaches, not only on a lifecycle resume.
        DouDouYouApp.getInstance().registerCurrentActivity(FindActivity.class.getSimpleName(), this);
    }

    @Override
    public void onClick( View v )
    {
        super.onClick(v);
        // super.onClick has already run, so only the title-bar button is handled here; other ids
        // fall through with no extra action.
        switch (v.getId())
        {
            case R.id.title_right_location:
                {
                    MainActivity mainActivity = MainActivity.getInstance();
                    // Navigation goes through MainActivity by string key instead of starting a new
                    // activity from here.
                    mainActivity.switchActivity("autoLuckActivity", null);
                }
                break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState, true, false);
        mIsTop = true;
        super.initCustomerTitleView(R.layout.find_activity, R.string.find_upper, TitleBtnEnum.Show_left, R.drawable.home_nearby,
                -1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DouDouYouApp.getInstance().removeCurrentActivity(FindActivity.class.getSimpleName());
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        eventBus.unregister(this);
        // Removal uses the same simple-name key as registerCurrentActivity in onResume. It runs both here and
        // in onDestroy, so the entry is dropped at whichever comes first.
        DouDouYouApp.getInstance().removeCurrentActivity(FindActivity.class.getSimpleName());
    }

    public void onItemClicked( View view )
    {
        Log.d("FindActivity", "onItemClicked now");
        // Each case delegates to MainActivity.startActivity with a null first argument; ids not
        // listed are ignored.
        switch (view.getId())
        {
            // guest ranking
            case R.id.celebrity_rank:
                MainActivity.getInstance().startActivity(null, GuestOnStageActivity.class);
                break;
            // encounter
            case R.id.guess_meet:
                MainActivity.getInstance().startActivity(null, EncounterActivity.class);
                break;
            // people nearby
            case R.id.main_image_nearby:
                MainActivity.getInstance().startActivity(null, NearbyActivity.class);
                break;
            case R.id.nearby:
                MainActivity.getInstance().startActivity(null, HomeActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        // Registration happens before super.onResume, so the entry already exists while the
        // superclass resume logic runs.
        DouDouYouApp.getInstance().registerCurrentActivity(FindActivity.class.getSimpleName(), this);
        super.onResume();
    }
}
