package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import java.util.ArrayList;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

    View.OnClickListener mInfoOnClickListener;

    private long mWatchUserId;
    private long mUserId;

    private enum TypeInfo {
        none, proInfo, live, feeling, fri
    }

    private int mScreenHeight;
    private RelativeLayout mLayoutMasterInfo;
    private RelativeLayout mLayoutGuestInfo;
    private LinearLayout mLayoutMaleGuestInfo;
    private LinearLayout mLayoutFemaleGuestInfo;
    private int mGuestInfoW;
    private int mGuestInfoH;
    private int mMasterInfoH;
    private int mGuestInfo_PhotoW;
    private int mGuestInfo_PhotoH;

    private enum TypeBigPopView {
        credibility, favorite, none
    }

    private View mBottomPhotoView;
    private TypeBigPopView mTypeBigPop;
    private View mLayoutBigPopView;
    private View mLayoutBottom;
    private LoveCityRound mLoveRound;
    private double mMyMoney;
    private long mMyIntegral;
    private RelativeLayout mlayoutGuests;
    private MyAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    private ImageView[] mImageViews;
    private ArrayList<View> mPageViews;
    private ViewPager mViewPager;// 承载引导页

    private ImageView[] mImageViewsFemale;
    private ArrayList<View> mPageViewsFemale;
    private ViewPager mViewPagerFemale;// 承载引导页

    /**
     * 得到分享后将获得总的信用值
     */
    private int getShareTotalView(boolean checkWeiXin, boolean checkSina, boolean checkQQSpace) {
        // With no channel checked the total is 0. Otherwise it is the sum of the per-channel
        // credit scores from the system settings.
        int total = 0;
        if (checkWeiXin) {
            total += DouDouYouApp.getInstance().getSystemSettings().getShareWeiXinCircleCreditScore();
        }
        if (checkSina) {
            total += DouDouYouApp.getInstance().getSystemSettings().getShareSinaCreditScore();
        }
        if (checkQQSpace) {
            total += DouDouYouApp.getInstance().getSystemSettings().getShareQQSpaceCreditScore();
        }
        return total;
    }

    private void init() {

        initCustomerTitleView(R.layout.previous_luck_round_city, R.string.title_home, TitleBtnEnum.None, -1, -1);
        // The title bar is hidden right after the custom title view is inflated. This screen shows
        // no title.
        findViewById(R.id.title_layout).setVisibility(View.GONE);

        // When not logged in, the user id, credit score and balance keep their defaults of 0.
        if (DouDouYouApp.getInstance().getLoginState()) {
            mUserId = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
            mMyIntegral = DouDouYouApp.getInstance().getCurrentProfile().getCreditScore();
            mMyMoney = DouDouYouApp.getInstance().getCurrentProfile().getUser().getBalance();
        }

        // initViews runs after the profile values are read, so views built there can already use
        // them.
        initViews();
    }

    private void handleBigPoPYes() {
        // Both confirm branches dereference getCurrentProfile() with no login check, unlike
        // init(). Only the credibility branch hides the pop view. The favorite branch leaves it
        // showing.
        if (mTypeBigPop == TypeBigPopView.credibility) {
            DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
            Intent intent = new Intent(PreviousLuckCityRoundActivity.this, PreviewProfileLoveInfoActivity.class);
            // Request code 20007 identifies this launch when its result comes back to the
            // activity.
            startActivityForResult(intent, 20007);
            mLayoutBigPopView.setVisibility(View.GONE);
        } else if (mTypeBigPop == TypeBigPopView.favorite) {
            sendAddFriendRequest(mWatchUserId);
        }
        // The type is reset to none after either branch, so a repeated confirm does nothing until
        // a new pop type is set.
        mTypeBigPop = TypeBigPopView.none;
    }

    private void handleBigPopNo() {
        mTypeBigPop = TypeBigPopView.none;
        hideBigPopView();
    }

    /**
     * 隐藏弹出层
     */
    private void hideBigPopView() {
        mLayoutBigPopView.setVisibility(View.GONE);
    }

    /**
     * 隐藏嘉宾信息布局
     */
    private void hideLayoutGuestInfo() {
        // Clears bitmaps and backgrounds (resource 0 removes the background) so the hidden layout
        // keeps no images.
        if (mLayoutGuestInfo != null) {
            mLayoutGuestInfo.setVisibility(View.GONE);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_head))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo0))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo1))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo2))).setImageBitmap(null);
            ((ImageView) (mLayoutGuestInfo.findViewById(R.id.img_photo3))).setImageBitmap(null);
            (mLayoutGuestInfo.findViewById(R.id.img_head)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo0)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo1)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo2)).setBackgroundResource(0);
            (mLayoutGuestInfo.findViewById(R.id.img_photo3)).setBackgroundResource(0);
        }
    }

    /**
     * 隐藏主持人信息信息布局
     */
    private void hideLayoutMedoratorInfo() {
        // Same clearing as for the guest layout, but the master layout has only the head image.
        if (mLayoutMasterInfo != null) {
            mLayoutMasterInfo.setVisibility(View.GONE);
            ((ImageView) (mLayoutMasterInfo.findViewById(R.id.img_head))).setImageBitmap(null);
            (mLayoutMasterInfo.findViewById(R.id.img_head)).setBackgroundResource(0);
        }
    }

    /**
     * 隐藏嘉宾遮罩层
     */
    private void hideGuestsView() {
        if (mlayoutGuests != null) {
            mlayoutGuests.setVisibility(View.GONE);
            // The adapter's data is cleared only when the guests layout exists.
            if (mAdapter != null) {
                mAdapter.clearListMap();
            }
        }
    }

    private void initBottomFor640() {
    	// Only screens exactly 640 or 320 high are adjusted. Any other height keeps the sizes from
    	// the layout XML. The values are raw pixels set on the layout params.
    	if (mScreenHeight == 640) {
        	mLayoutBottom.findViewById(R.id.luck_city_bottom_inside).setBackgroundResource(R.drawable.v450_toolbar_d640);
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().width = 70;
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().height = 70;
        	mLayoutBottom.findViewById(R.id.progress_audio).getLayoutParams().width =100;
        	mLayoutBottom.findViewById(R.id.text_msg).getLayoutParams().width =200;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().width = 200;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().height = 240 ;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).setPadding(1, 2, 6, 2);
        } else if (mScreenHeight == 320) {
        	mLayoutBottom.findViewById(R.id.luck_city_bottom_inside).setBackgroundResource(R.drawable.v450_toolbar_d640);
        	((RelativeLayout.LayoutParams)mLayoutBottom.findViewById(R.id.item_receive_inside).getLayoutParams()).setMargins(5, 0, 0, 0);
        	((RelativeLayout.LayoutParams)mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams()).setMargins(5, 0, 0, 0);
        	((LinearLayout.LayoutParams)mLayoutBottom.findViewById(R.id.layout_audio).getLayoutParams()).setMargins(5, 0, 0, 0);
        	mLayoutBottom.findViewById(R.id.img_identity).getLayoutParams().width = 70;
        	mLayoutBottom.findViewById(R.id.img_identity).getLayoutParams().height = 40;
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().width = 40;
        	mLayoutBottom.findViewById(R.id.layout_left).getLayoutParams().height = 40;
        	mLayoutBottom.findViewById(R.id.progress_audio).getLayoutParams().width =80;
        	mLayoutBottom.findViewById(R.id.text_msg).getLayoutParams().width =120;
        	((RelativeLayout.LayoutParams)mLayoutBottom.findViewById(R.id.text_msg).getLayoutParams()).setMargins(85, 0, 0, 0);
        	((SeekBar) mLayoutBottom.findViewById(R.id.progress_audio)).setThumbOffset(1);
        	((RelativeLayout.LayoutParams)mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams()).setMargins(83, 0, 0, 0);
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().width = 127;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).getLayoutParams().height = 140 ;
        	mBottomPhotoView.findViewById(R.id.layout_item_photo).setPadding(1, 2, 6, 2);
        }
    }
    
    private void initFemaleInfoView() {
		mLayoutFemaleGuestInfo = (LinearLayout) findViewById(R.id.layout_luck_female_guest_info);
		// Two pages: index 0 is the full guest info with click handlers, index 1 is the commend
		// page. The hide methods rely on index 0 being the full page.
		for (int i = 0; i < 2; i++) {
			View view = null;
			if (i == 0) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info, null);
        		// Needs mGuestInfoH, mGuestInfoW and the photo sizes set first, and
        		// mLayoutInflater and mPageViewsFemale created before this method runs.
        		initGuestInfoSize(view);
        		view.findViewById(R.id.btn_follow).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_profile).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_gift).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_head).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo0).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo1).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo2).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo3).setOnClickListener(mInfoOnClickListener);
			} else if (i == 1) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info_commend, null);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
	        	// The commend page only gets the outer size; it has none of the head or photo
	        	// containers that initGuestInfoSize resizes.
	        	params.height = mGuestInfoH;
	        	params.width = mGuestInfoW;
			} 
			
			mPageViewsFemale.add(view);
		}

		ViewGroup group = (ViewGroup) mLayoutFemaleGuestInfo.findViewById(R.id.viewGroup);
		group.setBackgroundResource(R.drawable.v450_bg_015a);
		// The indicator array is sized from the page list, so dot i always stands for page i.
		mImageViewsFemale = new ImageView[mPageViewsFemale.size()];
		mViewPagerFemale = (ViewPager) mLayoutFemaleGuestInfo.findViewById(R.id.viewPages);
		for (int i = 0; i < mPageViewsFemale.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			if(i == mPageViewsFemale.size() - 1)
				imageView.setPadding(10, 0, 10, 0);
			else 
				imageView.setPadding(10, 0, 10, 0);
			mImageViewsFemale[i] = imageView;
			// The first dot starts selected, matching setCurrentItem(0) below.
			if (i == 0) {
				mImageViewsFemale[i].setImageResource(R.drawable.v450_bg_016);
			} else {
				mImageViewsFemale[i].setImageResource(R.drawable.v450_bg_017);
			}
			group.addView(mImageViewsFemale[i]);
		}

		mViewPagerFemale.setAdapter(new MyPagerAdapter(false));
		mViewPagerFemale.setOnPageChangeListener(new MyOnPageChangeListener(false));
		mViewPagerFemale.setCurrentItem(0);
	}

    private void initGuestInfoSize(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
        params.height = mGuestInfoH;
        params.width = mGuestInfoW;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_head).getLayoutParams();
        // The head uses the photo width for both sides, so it is always square.
        params2.height = mGuestInfo_PhotoW;
        params2.width = mGuestInfo_PhotoW;

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo0).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;

        params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo1).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;

        params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo2).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;

        params3 = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_photo3).getLayoutParams();
        params3.height = mGuestInfo_PhotoH;
        params3.width = mGuestInfo_PhotoW;
    }
    
    private void initMaleInfoView() {
		mLayoutMaleGuestInfo = (LinearLayout) findViewById(R.id.layout_luck_male_guest_info);
		// Three pages: 0 is the full guest info, 1 the "more" page with the certify button, 2 the
		// commend page. Page 0 must stay first for hideManGuestInfo.
		for (int i = 0; i < 3; i++) {
			View view = null;
			if (i == 0) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info, null);
        		initGuestInfoSize(view);
        		view.findViewById(R.id.btn_follow).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_profile).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.btn_gift).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_head).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo0).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo1).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo2).setOnClickListener(mInfoOnClickListener);
        		view.findViewById(R.id.img_photo3).setOnClickListener(mInfoOnClickListener);
			} else if (i == 1) {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info_more, null);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
	        	params.height = mGuestInfoH;
	        	params.width = mGuestInfoW;
				view.findViewById(R.id.btn_get_certifity).setOnClickListener(mInfoOnClickListener);
			} else {
				view = mLayoutInflater.inflate(R.layout.luck_city_guest_info_commend, null);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_guest_info_inside).getLayoutParams();
	        	params.height = mGuestInfoH;
	        	params.width = mGuestInfoW;
				view.findViewById(R.id.btn_get_jian).setOnClickListener(mInfoOnClickListener);
			} 
			
			mPageViews.add(view);
		}

		ViewGroup group = (ViewGroup) mLayoutMaleGuestInfo.findViewById(R.id.viewGroup);
		mImageViews = new ImageView[mPageViews.size()];
		mViewPager = (ViewPager) mLayoutMaleGuestInfo.findViewById(R.id.viewPages);
		for (int i = 0; i < mPageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			if(i == mPageViews.size() - 1)
				imageView.setPadding(10, 0, 10, 0);
			else 
				imageView.setPadding(10, 0, 10, 0);
			mImageViews[i] = imageView;
			if (i == 0) {
				mImageViews[i].setImageResource(R.drawable.v450_bg_016);
			} else {
				mImageViews[i].setImageResource(R.drawable.v450_bg_017);
			}
			group.addView(mImageViews[i]);
		}

		mViewPager.setAdapter(new MyPagerAdapter(true));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener(true));
		mViewPager.setCurrentItem(0);
	}

    private void initMasterInfoSize(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_master_info_inside).getLayoutParams();
        params.height = mMasterInfoH;
        // The master panel shares the guest width so both panels line up. Only its height is
        // separate.
        params.width = mGuestInfoW;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_head).getLayoutParams();
        params2.height = mGuestInfo_PhotoW;
        params2.width = mGuestInfo_PhotoW;
    }

    /**
     * 隐藏嘉宾信息信息布局
     */
    private void hideFemaleGuestInfo() {
        if (mLayoutFemaleGuestInfo != null) {
        	mLayoutFemaleGuestInfo.setVisibility(View.GONE);
        	try {
	        	// Index 0 is always the full guest page inflated from luck_city_guest_info, the
	        	// only page with img_head and img_photo0-3. The catch covers an empty page list or
	        	// a page without those views.
	        	View view0 =  mPageViewsFemale.get(TypeInfo.values()[0].ordinal());
	        	((ImageView) (view0.findViewById(R.id.img_head))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo0))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo1))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo2))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo3))).setImageBitmap(null);
	        	(view0.findViewById(R.id.img_head)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo0)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo1)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo2)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo3)).setBackgroundResource(0);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * 隐藏嘉宾信息信息布局
     */
    private void hideManGuestInfo() {
        if (mLayoutMaleGuestInfo != null) {
        	mLayoutMaleGuestInfo.setVisibility(View.GONE);
        	try {
	        	// Index 0 is always the full guest page from luck_city_guest_info, the only page
	        	// carrying the head and photo views cleared below. Reordering the pages in
	        	// initMaleInfoView would point this at a page without them.
	        	View view0 =  mPageViews.get(TypeInfo.values()[0].ordinal());
	        	((ImageView) (view0.findViewById(R.id.img_head))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo0))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo1))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo2))).setImageBitmap(null);
	        	((ImageView) (view0.findViewById(R.id.img_photo3))).setImageBitmap(null);
	        	(view0.findViewById(R.id.img_head)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo0)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo1)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo2)).setBackgroundResource(0);
	        	(view0.findViewById(R.id.img_photo3)).setBackgroundResource(0);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    

    /**
     * 得到剩余进度条的时间
     *
     * @param totalTime 总时间
     * @return 剩余的时间
     */
    private long getResidualProgrssTime(long totalTime) {
        // Elapsed time is the current time minus the settings datetime minus the phase update
        // time. Example: 10000 - 2000 - 5000 gives 3000, so a totalTime of 8000 leaves 5000. When
        // the difference is zero or negative the result is 0. When it is larger than totalTime the
        // result is negative.
        long diff = System.currentTimeMillis() - DouDouYouApp.getInstance().getSystemSettings().getDatetime() - mLoveRound.getPhaseUpdateTime();
        if (diff > 0) {
            return totalTime - diff;
        } else {
            return 0;
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
    	/**
    	 * Chooses between the male and the female indicator arrays, which are filled by
    	 * initMaleInfoView and initFemaleInfoView.
    	 */
    	boolean isMale;
    	public MyOnPageChangeListener(boolean isMale) {
    		this.isMale = isMale;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Takes the male or female indicators depending on the pager. Each dot index matches a
			// page index, so position must be below the array length. After the loop only the dot
			// at position shows v450_bg_016 and every other dot shows v450_bg_017.
			int length = isMale ? mImageViews.length : mImageViewsFemale.length;
			ImageView[] imagViews = isMale ? mImageViews : mImageViewsFemale;
			for (int i = 0; i < length; i++) {
				imagViews[position].setImageResource(R.drawable.v450_bg_016);
				if (position != i) {
					imagViews[i].setImageResource(R.drawable.v450_bg_017);
				}
			}
		}
    	
    }
}
