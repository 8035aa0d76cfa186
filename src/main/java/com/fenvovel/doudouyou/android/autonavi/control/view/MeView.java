/*
 * Builds the "me" panel that a host activity embeds. onCreate inflates the layout, fills it from
 * the current profile's user, wires eight entry rows to one click listener and sets three unread
 * badges from counters kept on the app singleton. The host must call onCreate before getView or
 * any update method, since they all use views looked up from containerView. updateUserInfo and the
 * three badge updaters are public, so the host can refresh the panel after the profile or the
 * counters change without inflating it again.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.FollowerActivity;
import com.fenvovel.doudouyou.android.autonavi.control.GiftDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.IntegralActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MeActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MyGroupActivity;
import com.fenvovel.doudouyou.android.autonavi.control.SettingActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserVisitorActivity;
import com.fenvovel.doudouyou.android.autonavi.control.VipCenterActivity;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class MeView {

	private View containerView;
	private AbstractCommonActivity parentActivity;
	private LayoutInflater layoutInflater;
	private TextView newGiftFlag;
	private TextView newFriendFlag;
	private TextView newVisitorFlag;

	public void onCreate(AbstractCommonActivity parentActivity) {

		this.parentActivity = parentActivity;
		layoutInflater = LayoutInflater.from(parentActivity);
		// Inflated with no parent root; the host attaches the view returned by getView.
		containerView = layoutInflater.inflate(R.layout.me_view, null);

		initView();
	}

	private void initView() {

		// Can run before the badge fields are set because it looks up its own views from
		// containerView on each call.
		updateUserInfo();

		newGiftFlag = (TextView) containerView.findViewById(R.id.gift_count_view);
		newFriendFlag = (TextView) containerView.findViewById(R.id.friend_count_view);
		newVisitorFlag = (TextView) containerView.findViewById(R.id.visitor_count_view);

		containerView.findViewById(R.id.layout_me).setOnClickListener(clickListener);
		containerView.findViewById(R.id.vip_center_view).setOnClickListener(clickListener);
		containerView.findViewById(R.id.wallet_view).setOnClickListener(clickListener);
		containerView.findViewById(R.id.gift_view).setOnClickListener(clickListener);
		containerView.findViewById(R.id.friend_view).setOnClickListener(clickListener);
		containerView.findViewById(R.id.group_view).setOnClickListener(clickListener);
		containerView.findViewById(R.id.visitor_view).setOnClickListener(clickListener);
		containerView.findViewById(R.id.more_view).setOnClickListener(clickListener);

		// Badge updates must come after the three lookups above, since they write to those fields.
		updateNewGiftFlag();
		updateNewFriendFlag();
		updateNewVisitorFlag();
	}

	public void updateUserInfo() {

		User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();

		ImageView headiconView = (ImageView) containerView.findViewById(R.id.headicon_view);
		// Gender 0 picks the female placeholder avatar and any other value the male one; it is set
		// as the background, so it stays when there is no URL.
		headiconView.setBackgroundResource((user.getGender() == 0) ? R.drawable.avatar_f : R.drawable.avatar_m);
		String imageUrl = user.getUrl();
		// A remote load is only attempted for a non-null, non-empty URL; otherwise only the
		// placeholder shows.
		if (imageUrl != null && !"".equals(imageUrl)) {
			Utils.loadImage(headiconView, imageUrl, 100, true, false);
		}

		TextView nameView = (TextView) containerView.findViewById(R.id.text_name);
		nameView.setText(user.getNickname());
		// Only vip == 1 adds the flag at the right end; passing 0 as the drawable id removes a
		// flag left from an earlier call.
		nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, user.getVip() == 1 ? R.drawable.vip_flag : 0, 0);

		TextView ageView = (TextView) containerView.findViewById(R.id.text_age);
		// This tests gender against 1, while the avatar tests against 0, so a gender of 2 gets the
		// male avatar but the ico005 icon.
		ageView.setCompoundDrawablesWithIntrinsicBounds((user.getGender() == 1) ? R.drawable.s450_ico006
				: R.drawable.s450_ico005, 0, 0, 0);
		// The text is the age description, then a space, then the favorer-grade flag, passed
		// through StringToCharSequence before display.
		ageView.setText(Utils.StringToCharSequence(Utils.getUserAgeDescription(user.getBirthday(), -1, user.getConstellation(), null) + " "
				+ Utils.getFavorerFlag(user.getFavorerGrade(), ConstantUtil.FlagSize.middle)));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Every click is first handed to the host activity's own onClick, then the matching
			// screen, if any, is started; ids not listed only reach the host.
			parentActivity.onClick(view);

			switch (view.getId()) {
			case R.id.layout_me:
				parentActivity.startActivity(new Intent(parentActivity, MeActivity.class));
				break;
			case R.id.vip_center_view:
				parentActivity.startActivity(new Intent(parentActivity, VipCenterActivity.class));
				break;
			case R.id.wallet_view:
				parentActivity.startActivity(new Intent(parentActivity, IntegralActivity.class));
				break;
			case R.id.gift_view:
				parentActivity.startActivity(new Intent(parentActivity, GiftDetailActivity.class));
				break;
			case R.id.friend_view:
				parentActivity.startActivity(new Intent(parentActivity, FollowerActivity.class));
				break;
			case R.id.group_view:
				parentActivity.startActivity(new Intent(parentActivity, MyGroupActivity.class));
				break;
			case R.id.visitor_view:
				Intent intent = new Intent(parentActivity, UserVisitorActivity.class);
				// The visitor screen receives the current user's id under "key_userid", read from
				// the profile at click time.
				intent.putExtra("key_userid", DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
				parentActivity.startActivity(intent);
				break;
			case R.id.more_view:
				parentActivity.startActivity(new Intent(parentActivity, SettingActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null until onCreate has run.
	 */
	public View getView() {
		return containerView;
	}

	public void updateNewGiftFlag() {

		// Counts above 99 show the more_99 string, 1 to 99 show the number, and zero or negative
		// hide the badge with GONE; e.g. 150 shows more_99, 7 shows "7" and 0 hides it.
		int value = DouDouYouApp.getInstance().getGiftNewMsg();

		if (value > 0) {
			if (value > 99)
				newGiftFlag.setText(R.string.more_99);
			else
				newGiftFlag.setText(String.valueOf(value));

			newGiftFlag.setVisibility(View.VISIBLE);
		} else {
			newGiftFlag.setVisibility(View.GONE);
		}

	}

	public void updateNewFriendFlag() {

		// Same rule as the gift badge, driven by the invite-notice counter.
		int value = DouDouYouApp.getInstance().getNoticeInviteNewMsg();

		if (value > 0) {
			if (value > 99)
				newFriendFlag.setText(R.string.more_99);
			else
				newFriendFlag.setText(String.valueOf(value));

			newFriendFlag.setVisibility(View.VISIBLE);
		} else {
			newFriendFlag.setVisibility(View.GONE);
		}
	}

	public void updateNewVisitorFlag() {

		// Same rule again, driven by the visitor counter.
		int value = DouDouYouApp.getInstance().getVisiteNewMsg();

		if (value > 0) {
			if (value > 99)
				newVisitorFlag.setText(R.string.more_99);
			else
				newVisitorFlag.setText(String.valueOf(value));

			newVisitorFlag.setVisibility(View.VISIBLE);
		} else {
			newVisitorFlag.setVisibility(View.GONE);
		}

	}
}
