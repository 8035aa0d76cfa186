package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Gift;
import com.fenvovel.doudouyou.android.autonavi.utility.GiftGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.Gifts;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveUser;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public class PreviousLuckCityRoundActivity extends AbstractCommonActivity {

    private LinearLayout mLayoutMessage = null;
    private LinearLayout mScrollList = null;

    private boolean mIsExpand = false;
    private LoveUser mManGuest = null;

    private final int[] ARRAY_LIGHT_TRUN_OFF_OLD;

    private final int[] ARRAY_LIGHT_TRUN_ON_OLD;

    private final int[] ARRAY_LIGHT_ON_POWER_OLD;

    private final int[] ARRAY_LIGHT_TRUN_OFF;

    private final int[] ARRAY_LIGHT_TRUN_ON;

    private final int[] ARRAY_LIGHT_ON_POWER;

    /**
     * Keyed by the seat number as a decimal string, matching changeGuestLight and changeGuestPose.
     */
    private HashMap<String, View> mMapGuestViews = null;
    /**
     * Keyed by the user id as a decimal string, as looked up in getChatMessageRecord and checkBuy.
     */
    private HashMap<String, LoveUser> mMapGuests = null;
    private LayoutInflater mLayoutInflater;

    private LoveCityRound mLoveRound = null;
    private RoomEvent mRoomEvent = null;
    private RelativeLayout mLayoutGuestInfo;
    private View mLayoutBottom;
    private int mItemLetterWidth;
    private int mItemHeight;
    private int mItemImgHeight;
    private long mWatchUserId;
    private long mUserId;

    private enum TypeLight {
        open, close, gone
    }

    private enum TypeFemale {
        normal, waiting, heart, success, close, none
    }

    private Runnable RunnalbleScroll;

    /**
     * Builds one chat row. The sender is checked first against the man guest, then against the
     * other guests, and otherwise treated as a moderator. The head frame drawable tells the three
     * apart. Any exception is printed, and the row is returned as far as it was built, or null if
     * inflation failed.
     */
    private View getChatMessageRecord(final GroupMessage mGroupMessage) {
        View convertView = null;
        try {
            long fromID = mGroupMessage.getFromUserId();
            convertView = mLayoutInflater.inflate(R.layout.item_chat_luck_city, null, false);
            convertView.setTag(mGroupMessage);
            // The tag is the child count before this row is added, so it matches the row's future
            // position only if rows are appended in order.
            final String _tagID = "" + mScrollList.getChildCount();
            String url = "";
            boolean isSelf = false;
            if (mManGuest != null && fromID == mManGuest.getId()) {
                url = mManGuest.getApplicant().getAvatar();
                isSelf = true;
                ((TextView) convertView.findViewById(R.id.text_male_num)).setText("" + mManGuest.getGuestNo());
                ((ImageView) convertView.findViewById(R.id.img_head_frame)).setBackgroundResource(R.drawable.v450_toolbar_avatar_c);
            } else if (mMapGuests.containsKey("" + fromID)) {
                url = mMapGuests.get("" + fromID).getApplicant().getAvatar();
                isSelf = false;
                ((TextView) convertView.findViewById(R.id.text_male_num)).setText("" + mMapGuests.get("" + fromID).getGuestNo());
                ((ImageView) convertView.findViewById(R.id.img_head_frame)).setBackgroundResource(R.drawable.v450_toolbar_avatar_b);
            } else {
                String modUrl = getModeratorUrl(fromID);
                // getModeratorUrl returns "" when the id is not a listed moderator, and then the
                // round's small moderator image is used.
                url = "".equals(modUrl) ? mLoveRound.getModeratorSmall() : modUrl;
                ((TextView) convertView.findViewById(R.id.text_male_num)).setText(R.string.luck_master_label);
                ((ImageView) convertView.findViewById(R.id.img_head_frame)).setBackgroundResource(R.drawable.v450_toolbar_avatar_a);
            }
            final ImageView mImageView = (ImageView) convertView.findViewById(R.id.img_head);
            mImageView.setTag("" + fromID);
            mImageView.setBackgroundResource(isSelf ? R.drawable.bg_0021 : R.drawable.bg_0020);
            // Every "origin" in the URL is replaced with 64. For example, ".../origin/a.jpg"
            // becomes ".../64/a.jpg".
            loadBitmap(mImageView, url.replace("origin", String.valueOf(64)), -1);

            TextView mTextView = (TextView) convertView.findViewById(R.id.text_msg);
            // Only letter and audio messages are filled in. Other types keep the inflated
            // defaults.
            if (mGroupMessage.getMessageType() == ConstantUtil.MessageType.letter.ordinal()) {
                setChatItemHeightInList(mItemLetterWidth);
                mImageView.setImageResource(0);
                mTextView.setText(Utils.StringToCharSequence(Utils.trimString(mGroupMessage.getMessage())));
                mTextView.setVisibility(View.VISIBLE);
            } else if (mGroupMessage.getMessageType() == ConstantUtil.MessageType.audio.ordinal()) {
                // Default row height for audio, replaced by the image height when the message
                // carries an image URL.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, mItemHeight);

                convertView.findViewById(R.id.layout_audio).setVisibility(View.VISIBLE);
                loadMessageAudio(convertView.findViewById(R.id.img_audio), mGroupMessage.getMessageRemark(),
                        convertView.findViewById(R.id.img_photo), mGroupMessage.getImgUrl(), _tagID);
                if (mGroupMessage.getImgUrl() != null && !"".equals(mGroupMessage.getImgUrl())) {
                    setChatItemHeightInList(mItemImgHeight);
                    lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, mItemImgHeight);
                    convertView.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
                    final ImageView imgV = (ImageView) convertView.findViewById(R.id.img_photo);
                    Bitmap bitmap = null;
                    bitmap = ImageLoader.getInstance().loadBitmap(mGroupMessage.getImgUrl().replace("origin", String.valueOf(300)),
                            new ImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap image, String imageURL) {
                                    imgV.setImageBitmap(image);
                                }
                            }, false);

                    // A bitmap returned at once is shown now. Otherwise the callback sets it when
                    // loading finishes.
                    if (bitmap != null) {
                        imgV.setImageBitmap(bitmap);
                    }
                } else {
                    setChatItemHeightInList(mItemHeight);
                    convertView.findViewById(R.id.layout_photo).setVisibility(View.GONE);
                }
                convertView.setLayoutParams(lp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Sets the visible panels for a female seat. The close and success states leave img_heart as
     * it was, so the previous state can still show through. Errors are printed and ignored.
     */
    private void changeFemaleState(View item, TypeFemale female) {
        try {
            if (female == TypeFemale.normal) {
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);

                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.VISIBLE);

                // Only phase 0 shows the heart in the normal state. Later phases hide it.
                if (mLoveRound.getPhase() == 0) {
                    item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_093x);
                    item.findViewById(R.id.img_heart).setVisibility(View.VISIBLE);
                    item.findViewById(R.id.img_heart).setBackgroundResource(R.drawable.v450_f_box_102x);
                } else {
                    item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_01);
                    item.findViewById(R.id.img_heart).setVisibility(View.GONE);
                }
            } else if (female == TypeFemale.close) {
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_092x);
            } else if (female == TypeFemale.waiting) {
                item.findViewById(R.id.layout_frame).setVisibility(View.GONE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setBackgroundResource(R.drawable.v450_f_box_04);
                ((TextView) item.findViewById(R.id.text_waiting)).setText("");
                ((TextView) item.findViewById(R.id.text_add_hot)).setText("");
                item.findViewById(R.id.layout_hot).setVisibility(View.GONE);
            } else if (female == TypeFemale.none) {
                item.findViewById(R.id.layout_frame).setVisibility(View.GONE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setBackgroundResource(R.drawable.v450_f_box_06);
                ((TextView) item.findViewById(R.id.text_waiting)).setText("");
                item.findViewById(R.id.layout_hot).setVisibility(View.GONE);
            } else if (female == TypeFemale.heart){
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
                item.findViewById(R.id.img_heart).setVisibility(View.VISIBLE);
                item.findViewById(R.id.img_heart).setBackgroundResource(R.drawable.v450_f_box_082x);
                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.VISIBLE);
            } else if (female == TypeFemale.success) {
                item.findViewById(R.id.layout_frame).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_waiting).setVisibility(View.GONE);
                item.findViewById(R.id.layout_frame).setBackgroundResource(R.drawable.v450_f_box_03);
                item.findViewById(R.id.layout_hot).setVisibility(View.VISIBLE);
                item.findViewById(R.id.layout_hot_inside).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeGuestLight(int lightCount, TypeLight type) {
        View view = (View) mMapGuestViews.get("" + lightCount);
        if (type == TypeLight.open) {
            // Exactly 12 guests selects the _OLD image arrays. lightCount is both the seat key
            // into mMapGuestViews and the array index, so it must be within the arrays' bounds. A
            // missing view throws here, since nothing is caught.
            if (mMapGuests.size() == 12) {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_ON_OLD[lightCount]);
            } else {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_ON[lightCount]);
            }
        } else if (type == TypeLight.close) {
            if (mMapGuests.size() == 12) {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_OFF_OLD[lightCount]);
            } else {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_TRUN_OFF[lightCount]);
            }
        } else {
            if (mMapGuests.size() == 12) {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_ON_POWER_OLD[lightCount]);
            } else {
                ((ImageView) view.findViewById(R.id.img_light)).setBackgroundResource(ARRAY_LIGHT_ON_POWER[lightCount]);
            }
        }
    }

    /**
     * Hides the pose image for a seat. A missing seat view is caught and printed rather than
     * thrown.
     */
    private void changeGuestPose(int count, int time) {
        try {
            View view = (View) mMapGuestViews.get("" + count);
            ((ImageView) view.findViewById(R.id.img_pose)).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable RunnalbleSeekBar;

    /**
     * Resets the play button and photo, stops the seek bar updates and rewinds progress to 0.
     */
    private void closeAudioPlay(ImageView view) {
        view.setImageResource(R.drawable.v450_button_03);
        mBottomPhotoView.setVisibility(View.GONE);

        mHandler.removeCallbacks(RunnalbleSeekBar);
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    private void changeMessageScrollView() {
        mIsExpand = !mIsExpand;
        Animation animation = null;
        if (mIsExpand) {
            mLayoutBottom.findViewById(R.id.btn_expand).setBackgroundResource(R.drawable.bg_btn_luck_shrink_msg);
            // Expanding slides the panel up from one full own height below; collapsing slides it
            // back down.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
        } else {
            mLayoutBottom.findViewById(R.id.btn_expand).setBackgroundResource(R.drawable.bg_btn_luck_deploy_msg);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        }
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation drops the fill-after offset so the final visibility takes
                // effect. The panel is hidden only after the collapse ends, and an expand scrolls
                // the list 200 ms later.
                mLayoutMessage.clearAnimation();
                if (!mIsExpand) {
                    mLayoutMessage.setVisibility(View.GONE);
                } else {
                    mHandler.postDelayed(RunnalbleScroll, 200);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // Made visible first so the expand animation can be seen.
        mLayoutMessage.setVisibility(View.VISIBLE);
        mLayoutMessage.startAnimation(animation);
    }

    /**
     * -1 marks an unset field. Income 0 is skipped too. Education and wealth get no trailing
     * space, so the next field follows them directly.
     */
    private String getDescribe(User applicant) {
        String describe = "";
        if (applicant.getHeight() != -1) {
            describe = getString(R.string.height) + applicant.getHeight() + "cm" + " ";
        }
        if (applicant.getEducation() != -1) {
            describe = describe + Utils.getEducational(applicant.getEducation());
        }
        if (applicant.getLocation() != null && !"".equals(applicant.getLocation().getCity())) {
            describe = describe + applicant.getLocation().getCity() + " ";
        }
        // Only an empty string is skipped. A null work value is appended as "null".
        if (!"".equals(applicant.getWork())) {
            describe = describe + applicant.getWork() + " ";
        }
        if (applicant.getIncome() != -1 && applicant.getIncome() != 0) {
            describe = describe + getString(R.string.user_profile_incoming) + Utils.getIncoming(applicant.getIncome()) + " ";
        }
        if (applicant.getWealth() != -1) {
            describe = describe + Utils.getWealth(applicant.getWealth());
        }
        return describe;
    }

    private String getDescribeItem(LoveUser applicant) {
        // Also writes the nickname into the guest info panel as a side effect.
        String name = getString(R.string.reset_profile_nickname_text) + ":" + applicant.getApplicant().getNickName();
        ((TextView) mLayoutGuestInfo.findViewById(R.id.text_nikename)).setText(name);

        String describe = "";
        // Age comes first, then height. For example, height 170 yields "<height label>170cm ".
        describe = Utils.getAge(applicant.getApplicant().getBirthday()) + this.getString(R.string.age_unit) + " "
                + getString(R.string.height) + applicant.getApplicant().getHeight() + "cm" + " ";

        if (!"".equals(applicant.getApplicant().getAddress())) {
            describe = describe + applicant.getApplicant().getAddress() + " ";
        }

        if (!"".equals(applicant.getApplicant().getWork())) {
            describe = describe + applicant.getApplicant().getWork() + " ";
        }
        if (!"".equals(applicant.getApplicant().getEducational())) {
            describe = describe + applicant.getApplicant().getEducational() + " ";
        }
        return describe;
    }

    private String getDescribe(LoveUser applicant) {
        // Writes the nickname into the guest info panel, like getDescribeItem. This version lists
        // fields in a different order and adds income and wealth.
        String name = getString(R.string.reset_profile_nickname_text) + ":" + applicant.getApplicant().getNickName();
        ((TextView) mLayoutGuestInfo.findViewById(R.id.text_nikename)).setText(name);
        String describe = "";
        describe = getString(R.string.height) + applicant.getApplicant().getHeight() + "cm" + " ";
        if (!"".equals(applicant.getApplicant().getEducational())) {
            describe = describe + applicant.getApplicant().getEducational() + " ";
        }
        if (!"".equals(applicant.getApplicant().getAddress())) {
            describe = describe + applicant.getApplicant().getAddress() + " ";
        }

        if (!"".equals(applicant.getApplicant().getWork())) {
            describe = describe + applicant.getApplicant().getWork() + " ";
        }

        if (applicant.getIncome() != -1 && applicant.getIncome() != 0) {
            describe = describe + getString(R.string.user_profile_incoming) + Utils.getIncoming(applicant.getIncome()) + " ";
        }

        if (!"".equals(applicant.getApplicant().getWealth())) {
            describe = describe + applicant.getApplicant().getWealth();
        }
        return describe;
    }

    // The first group holds the integral gifts, the second group the rest.
    private Gift getGift(int index) {
        Gift gift = null;
        // Indexes run across both groups: the first group's gifts come first, then the second
        // group's. For example, with 5 gifts in group 0, index 7 picks gift 2 of group 1.
        if (((Gifts) mGiftGroup.getGiftGroup().get(0)).getCount() > index) {
            gift = (Gift) ((Gifts) mGiftGroup.getGiftGroup().get(0)).getGifts().get(index);
        } else {
            index = index - ((Gifts) mGiftGroup.getGiftGroup().get(0)).getCount();
            gift = (Gift) ((Gifts) mGiftGroup.getGiftGroup().get(1)).getGifts().get(index);
        }
        return gift;
    }

    private void checkBuy() {
        Gift gift = getGift(mSelectGiftIndex);
        int bought = gift.getPrice();
        if (mWatchUserId == -1) {
            // When mWatchUserId is -1 the gift goes to every guest, so the price is multiplied by
            // the guest count, leaving out the user when they are a guest themselves. For example,
            // price 10 with 8 guests including the user gives 70.
            bought = bought * (mMapGuests.containsKey("" + mUserId) ? mMapGuests.size() - 1 : mMapGuests.size());
        }
        // Gifts from the first group are paid with integral and the rest with money times the
        // exchange rate. mBuyType is set to 1 before dialog 20003 even though that branch checks
        // integral.
        if (((Gifts) mGiftGroup.getGiftGroup().get(0)).getCount() > mSelectGiftIndex) {
            if (mMyIntegral < bought) {
                mBuyType = 1;
                showDialog(20003);
                return;
            }
            mBuyType = 0;
        } else {
            mBuyType = 1;
            if ((double) mMyMoney * mGiftGroup.getExchange() < bought) {
                showDialog(20002);
                return;
            }
        }
        toBuy();
    }

    private String getNo(int no) {
        // Pads to two digits: 7 gives "07" and 12 gives "12", followed by the number label.
        return (no < 10 ? "0" + no : "" + no) + getString(R.string.luck_number);
    }

    private long mMyIntegral = 0L;
    private double mMyMoney = 0L;
    private SeekBar mSeekBar = null;

    private View mBottomPhotoView;
    private int mBuyType;
    private int mSelectGiftIndex;

    private GiftGroup mGiftGroup = null;
    private int shareToWxType = 0;

    private Handler mHandler;

    /**
     * The panels close first. img_dimensional appears at 200 ms and the share starts at 250 ms,
     * after it is visible.
     */
    private void clickShareToWeixin(final View view) {

        showLeftShare(false);
        showBottomMore(false);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.img_dimensional).setVisibility(View.VISIBLE);
            }
        }, 200);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The three WeChat buttons give type 0 and every other button gives 1. shareToWX
                // receives true exactly when the type is 1.
                shareToWxType = (view.getId() == R.id.btn_result_shareweixin ||
                        view.getId() == R.id.btn_more_shareweixin ||
                        view.getId() == R.id.btn_left_weixi) ? 0 : 1;
                shareToWX(!(view.getId() == R.id.btn_result_shareweixin ||
                        view.getId() == R.id.btn_more_shareweixin ||
                        view.getId() == R.id.btn_left_weixi));
            }
        }, 250);
    }

    // Saves a screenshot of the window to the temporary share image file.
    private void clicitBitmap() {

        Bitmap bitmap = null;
        try {
            View view = getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
            // Any earlier file is deleted, so each share overwrites one fixed temporary image.
            File file_shot = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP");
            if (file_shot.exists())
                file_shot.delete();
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file_shot.getPath());
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // JPEG quality is 85. The bitmap is recycled once written, so the finally block
                // only recycles it when the write never ran.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bitmap.recycle();
                bos.flush();
                bos.close();
                System.gc();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Releases the drawing cache that buildDrawingCache created.
            view.destroyDrawingCache();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        System.gc();

    }

    private void clickShareToOtherThird() {
        showLeftShare(false);
        showBottomMore(false);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.img_dimensional).setVisibility(View.VISIBLE);
            }
        }, 200);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Runs after img_dimensional was made visible at 200 ms, so the screenshot
                // includes it. Result code 8002 identifies this share on return.
                clicitBitmap();
                Intent intent = new Intent(PreviousLuckCityRoundActivity.this, ShareLoveActivity.class);
                intent.putExtra("roundId", mLoveRound.getId());
                intent.putExtra("shareType", 1);
                intent.putExtra("content", MessageFormat.format(getString(R.string.share_love_temp), mRoomEvent.getLuckTitle()));
                startActivityForResult(intent, 8002);
            }
        }, 250);
    }

    /**
     * Returns the matching moderator's URL, or "" when there is no moderator list or no match.
     */
    private String getModeratorUrl(long id) {
        String url = "";
        boolean find = false;
        if (mRoomEvent.getRoom().getModerators() != null) {
            List<User> modList = mRoomEvent.getRoom().getModerators().getModerators();
            if (modList != null) {
                for (int i = 0; i < modList.size(); i++) {
                    if (modList.get(i).getId() == id) {
                        url = modList.get(i).getUrl();
                        find = true;
                        break;
                    }
                }
            }
        }
        if (!find) {
            url = "";
        }
        return url;
    }

}
