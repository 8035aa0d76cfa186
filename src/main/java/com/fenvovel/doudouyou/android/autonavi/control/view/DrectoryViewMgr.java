/*
 * Runs the app's slide-out navigation menu: a header for the profile, chat, notifications,
 * visitors and gifts, followed by rows for vip, follow, integral, setting and love, each row
 * tagged with its EnumDre ordinal. A tap goes through clickListener to selectItem, which redraws
 * the highlight, calls onLeave on the current page's activity and posts the ordinal to handler,
 * and handler then asks MainActivity to switch to the named screen. Activities register themselves
 * through open, which stores them by ordinal, and show, refreshCurrent and getCurrentActivity look
 * them up by currentDre. The opened flag gates open, show, hide and selectItem.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MainLinearLayout;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.HashMap;

public class DrectoryViewMgr {
    /**
     * Tracks whether the menu is showing; open and selectItem only act in one state, show and hide
     * only flip it when it differs.
     */
    private boolean opened = false;
    
	/**
	 * Each count caches the last value shown in its badge, so updateBadges only touches a view
	 * when the value from MainActivity changes; starting at 0 means a first count of 0 leaves the
	 * view as inflated.
	 */
	private int followCount = 0;
	private int noticeCount = 0;
	private int giftCount = 0;
	private int visitorCount = 0;
	private int chatCount = 0;
	
	/**
	 * Profile user last drawn in the header; updateUserInfo compares by reference to decide
	 * whether to redraw.
	 */
	User user = null;
	
    private View meView = null;
    private View meHighlight = null;
    private View chatView = null;
    private View notificationView = null;
    private View visitorView = null;
    private View giftView = null;
    
    private MainLinearLayout drawerLayout = null;
    private View container = null;
    /**
     * Maps an EnumDre ordinal to the activity passed to open for it; a later open for the same
     * ordinal replaces the entry.
     */
    HashMap<Integer, AbstractCommonActivity> activities = new HashMap<Integer, AbstractCommonActivity>();
    
    private LayoutInflater inflater = null;
    private LinearLayout itemContainer = null;
    private View headerView = null;
    
	private TextView nicknameView = null;
	private TextView noticeCountView = null;
	private TextView chatCountView = null;
	private TextView visitorCountView = null;
	private TextView giftCountView = null;
	ImageView avatarView = null;
	private View vipBadge = null;
	
	/**
	 * Ordinals double as view tags, message codes and, for DreVip through DreLove (1 to 5), child
	 * indexes in itemContainer, so reordering constants breaks all three.
	 */
	public static enum EnumDre {
		DreMe,
		DreVip,
		DreFollow,
		DreIntegral,
		DreSetting,
		DreLove,
		DreChat,
		DreNotification,
		DreVisitor,
		DreGift
	};
	
	/**
	 * Changed only by open, reset and handler, not by selectItem, so during a switch it still
	 * names the page being left.
	 */
	EnumDre currentDre  = null;
	
    /**
     * Indexed by EnumDre ordinal; slot 0 stands for the header row and is skipped by the build
     * loop.
     */
    private int[] iconResIds = new int[] {
    		0,
    		R.drawable.ic_drectory_vip,
    		R.drawable.ic_drectory_follow,
    		R.drawable.ic_drectory_integral,
    		R.drawable.ic_drectory_setting,
    		R.drawable.ic_drectory_love
            };
    
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates this manager; it also runs the delayed refresh.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
            	
        		// The message code is an EnumDre ordinal; a code that matches no branch only
        		// reaches the superclass call.
        		int dre = msg.what;
        		if (dre == EnumDre.DreMe.ordinal()) {
        			
                	currentDre = EnumDre.DreMe;
        			
                    // Screens are picked by string name, so each name must match what
                    // MainActivity's switchActivity accepts.
                    MainActivity.getInstance().switchActivity("myActivity", null);
                    
        		} else if (dre == EnumDre.DreFollow.ordinal()) {
        			
                	currentDre = EnumDre.DreFollow;
        			
        			MainActivity.getInstance().switchActivity("followActivity", null);
        			
        		} else if (dre == EnumDre.DreIntegral.ordinal()) {
        			
                	currentDre = EnumDre.DreIntegral;
        			
        			// Integral, visitor, gift and vip screens get key_from set to true.
        			Bundle bundle = new Bundle();
                    bundle.putBoolean("key_from", true);
                    
        			MainActivity.getInstance().switchActivity("integralActivity", bundle);
        			
        		} else if (dre == EnumDre.DreSetting.ordinal()) {
        			
                	currentDre = EnumDre.DreSetting;
        			
        			MainActivity.getInstance().switchActivity("settingActivity", null);
        			
        		} else if (dre == EnumDre.DreLove.ordinal()) {
                	
                	currentDre = EnumDre.DreLove;
                	
        			MainActivity.getInstance().switchActivity("autoLuckActivity", null);
        			
        		} else if (dre == EnumDre.DreChat.ordinal()) {
                	
                	currentDre = EnumDre.DreChat;
                	
        			MainActivity.getInstance().switchActivity("messageActivity", null);
        			
        		} else if (dre == EnumDre.DreNotification.ordinal()) {
                	
                	currentDre = EnumDre.DreNotification;
                	
        			MainActivity.getInstance().switchActivity("notificationActivity", null);
        			
        		} else if (dre == EnumDre.DreVisitor.ordinal()) {
                	
                	currentDre = EnumDre.DreVisitor;
                	
        			Bundle bundle = new Bundle();
                    // Needs user to be set by updateUserInfo; if it is null the exception is
                    // caught below and no switch happens.
                    bundle.putLong("key_userid", user.getId());
                    bundle.putBoolean("key_from", true);
                    
        			MainActivity.getInstance().switchActivity("visitorActivity", bundle);
        			
        		} else if (dre == EnumDre.DreGift.ordinal()) {
                	
                	currentDre = EnumDre.DreGift;
                	
        			Bundle bundle = new Bundle();
                    bundle.putBoolean("key_from", true);
                    
        			MainActivity.getInstance().switchActivity("giftActivity", bundle);
        			
        		} else if (dre == EnumDre.DreVip.ordinal()) {
        			
                	currentDre = EnumDre.DreVip;
                	
        			Bundle bundle = new Bundle();
                    bundle.putBoolean("key_from", true);
                    
        			MainActivity.getInstance().switchActivity("vipActivity", bundle);
        			
        		}
        		
                super.handleMessage(msg);
        		
        	} catch (Exception e) {
        		// Any failure while switching is printed and swallowed, leaving currentDre
        		// possibly already updated.
        		e.printStackTrace();
        	}
        }
    };

	/**
	 * Shared by the header views and every row; views without a tag are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				// Tags are set as Integer, so the string round trip yields the same ordinal.
				int position = Integer.valueOf(String.valueOf(v.getTag()));
				selectItem(position);
			}
		}
	};

    /**
     * Expects a MainLinearLayout root holding lay_container and faded_layout; initWidth must run
     * before initViews because both use container.
     */
    public DrectoryViewMgr(View layout) {
        inflater = (LayoutInflater) DouDouYouApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drawerLayout = (MainLinearLayout)layout;
        container = layout.findViewById(R.id.lay_container);
        
        // Tapping the dimmed area beside the menu closes it.
        layout.findViewById(R.id.faded_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
        	
        });
        
        initWidth();
        
        initViews();
    }
    
    /**
     * Clears every highlight, then marks only the item at position: header views use their own
     * backgrounds, rows 1 to 5 use the selected background, and the love row swaps its icon
     * instead.
     */
    private void updateSelection(int position) {
    	
        // The header item and its highlight get their own default backgrounds, unlike the other
        // header views.
        meView.setBackgroundResource(0);
        meHighlight.setBackgroundResource(R.drawable.bg_drectory_item);
        chatView.setBackgroundResource(R.drawable.bg_drectory_item_default);
        notificationView.setBackgroundResource(R.drawable.bg_drectory_item_default);
        visitorView.setBackgroundResource(R.drawable.bg_drectory_item_default);
        giftView.setBackgroundResource(R.drawable.bg_drectory_item_default);
        
        // Child 0 is the header, so with five rows the count is 6.
        int itemCount = itemContainer.getChildCount();
        Ioc.getIoc().getLogger().d("item count : " + itemCount);
        // child 0 is the header, the menu items start at index 1
        for (int i = 1; i < itemCount; i++) {
        	itemContainer.getChildAt(i).setBackgroundResource(0);
        	// The love row marks selection by icon, so its icon is reset to the unselected one on
        	// every pass.
        	if (i == EnumDre.DreLove.ordinal()) {
	        	Ioc.getIoc().getLogger().d("reset return home button status");
        		itemContainer.getChildAt(i).findViewById(R.id.image).setBackgroundResource(R.drawable.ic_drectory_love);
        	}
        }
        
        if (position == EnumDre.DreMe.ordinal()) {
        	meView.setBackgroundResource(R.drawable.bg_drectory_head_selected);
        	meHighlight.setBackgroundResource(R.drawable.bg_drectory_head_item_selected);
        	
        } else if (position >= EnumDre.DreVip.ordinal() && position <= EnumDre.DreSetting.ordinal()) {
        	// For rows, position doubles as child index, e.g. DreFollow (2) is the second row
        	// after the header.
        	itemContainer.getChildAt(position).setBackgroundResource(R.drawable.bg_drectory_head_selected);
        	
        } else if (position == EnumDre.DreLove.ordinal()) {
        	itemContainer.getChildAt(position).findViewById(R.id.image).setBackgroundResource(R.drawable.ic_drectory_love_selected);
        	
        } else if (position == EnumDre.DreChat.ordinal()) {
        	chatView.setBackgroundResource(R.drawable.bg_drectory_item_selected);
        	
        } else if (position == EnumDre.DreNotification.ordinal()) {
        	notificationView.setBackgroundResource(R.drawable.bg_drectory_item_selected);
        	
        } else if (position == EnumDre.DreVisitor.ordinal()) {
        	visitorView.setBackgroundResource(R.drawable.bg_drectory_item_selected);
        	
        } else if (position == EnumDre.DreGift.ordinal()) {
        	giftView.setBackgroundResource(R.drawable.bg_drectory_item_selected);
    	}
    }

    /**
     * Only works while the menu is open; tapping the current item just closes the menu. For
     * another item the order matters: onLeave reaches the old page because currentDre is updated
     * only later in handler.
     */
    final void selectItem(int position) {
    	if (opened) {
			// Assumes currentDre was set by open before show made the menu openable.
			if (currentDre.ordinal() == position) {
				hide();
				
			} else {
				
				// Clearing opened here, before any hide, lets the next open call from the new
				// screen register its activity.
				opened = false;
				updateSelection(position);
				if (activities.containsKey(currentDre.ordinal())) {
					activities.get(currentDre.ordinal()).onLeave();
				}
		        // The switch runs in a later handler pass, after this click returns.
		        handler.sendEmptyMessage(position);
				
			}
		}
    }

	/**
	 * Width is the shorter screen side less 55dp, so it stays the same in both orientations.
	 */
	private void initWidth() {
		// For example, on a 720 by 1280 screen where 55dp comes to 110px, the width is 720 - 110 =
		// 610.
		int diff = Utils.dip2px(55F);
    	setWidth(Math.min(DouDouYouApp.getInstance().getScreenWidth(), DouDouYouApp.getInstance().getScreenHeight()) - diff);
		
	}

	/**
	 * Builds the menu in a fixed order: header first as child 0, then one row per iconResIds slot,
	 * so child indexes match EnumDre ordinals.
	 */
	private void initViews() {
        itemContainer = (LinearLayout)container.findViewById(R.id.lv_drectory)
                            .findViewById(R.id.lay_item_container);
        
        headerView = inflater.inflate(R.layout.item_drectory_head, null);
		meView = headerView.findViewById(R.id.item_layout);
		// Header parts carry their own ordinals as tags so clickListener can route them like rows.
		meView.setTag(EnumDre.DreMe.ordinal());
		meView.setOnClickListener(clickListener);
		avatarView = (ImageView)headerView.findViewById(R.id.image_head);
		meHighlight = headerView.findViewById(R.id.image_highlight);
		vipBadge = headerView.findViewById(R.id.vip_badge);
		nicknameView = (TextView) headerView.findViewById(R.id.nickname);
		nicknameView.getPaint().setFakeBoldText(true);
		// Forced, since the user field still holds null at this point.
		updateUserInfo(true);

		chatView = headerView.findViewById(R.id.chat_layout);
		chatView.setTag(EnumDre.DreChat.ordinal());
		chatView.setOnClickListener(clickListener);
		noticeCountView = (TextView) headerView.findViewById(R.id.count_notice);
		notificationView = headerView.findViewById(R.id.notification_layout);
		notificationView.setTag(EnumDre.DreNotification.ordinal());
		notificationView.setOnClickListener(clickListener);
		chatCountView = (TextView) headerView.findViewById(R.id.count_chat);
		visitorView = headerView.findViewById(R.id.visitor_layout);
		visitorView.setTag(EnumDre.DreVisitor.ordinal());
		visitorView.setOnClickListener(clickListener);
		visitorCountView = (TextView) headerView.findViewById(R.id.count_visitor);
		giftView = headerView.findViewById(R.id.gift_layout);
		giftView.setTag(EnumDre.DreGift.ordinal());
		giftView.setOnClickListener(clickListener);
		giftCountView = (TextView) headerView.findViewById(R.id.count_gift);
		
		// Must be added before the rows so it takes index 0.
		itemContainer.addView(headerView);
		
		// the tag of each item is its index, which matches the EnumDre ordinal
		View itemView = null;
		// Builds rows 1 to 5 (vip, follow, integral, setting, love); love uses its own layout.
		for (int i = 1; i < iconResIds.length; i++) {
			if (i == EnumDre.DreLove.ordinal()) {
				itemView = inflater.inflate(R.layout.item_drectory_love, null);
			} else {
				itemView = inflater.inflate(R.layout.item_drectory, null);
			}
			itemView.findViewById(R.id.image).setBackgroundResource(iconResIds[i]);
			// The Integer index becomes the tag clickListener reads back.
			itemView.setTag(i);
			itemView.setOnClickListener(clickListener);

	        itemContainer.addView(itemView);
		}
		
		// Fills badges right away if MainActivity already exists.
		updateBadges();
	}

	/**
	 * Redraws the header and badges and moves the selection to the love item; failures are printed
	 * and skipped.
	 */
	public void reset() {
		try {
			updateUserInfo(true);
			updateBadges();
			
			// currentDre is set directly here, so no screen switch or onLeave happens.
			currentDre = EnumDre.DreLove;
			updateSelection(currentDre.ordinal());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Creates layout params with match-parent height if the container has none; otherwise only
     * edits the width of the existing ones.
     */
    public void setWidth(int width) {
        if (container.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(layoutParams);
        } else {
            container.getLayoutParams().width = width;
        }
    }

    /**
     * Ignored while the menu is open. Otherwise it makes dre current, caches the calling activity
     * under its ordinal and highlights it, and the activity must extend AbstractCommonActivity or
     * the cast throws.
     */
    public void open(Context activity, EnumDre dre) {
    	if (!opened) {
    		
        	currentDre = dre;
        	
        	// Not forced, so the header only redraws if the profile's user object changed.
        	updateUserInfo(false);
        	
	        activities.put(dre.ordinal(), (AbstractCommonActivity)activity);
        
	        if (dre != null) {
	        	updateSelection(dre.ordinal());
	        }
    	}
    }
    
    /**
     * Does nothing without a current profile; with force false it also skips when the profile
     * still holds the same user object. Any exception is printed and dropped.
     */
    public void updateUserInfo(boolean force) {
    	try {
			if (DouDouYouApp.getInstance().getCurrentProfile() != null) {
		    	if (DouDouYouApp.getInstance().getCurrentProfile().getUser() != user || force) {
		    		user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
					// A placeholder picked by gender (1 uses the male image) shows until the
					// avatar loads.
					avatarView.setImageResource(user.getGender() == 1 ? R.drawable.bg_photo_male_top_small : R.drawable.bg_photo_famale_top_small);
					String avaterPath = user.getUrl();
					// Null or empty URLs leave the placeholder in place.
					if (avaterPath != null && !"".equals(avaterPath)) {
						// request the 100px thumbnail instead of the original image
		                Bitmap bitmap = ImageLoader.getInstance().loadBitmap(avaterPath.replace("origin", String.valueOf(100)), new ImageLoader.ImageCallback() {
		
		                    @Override
		                    public void imageLoaded(Bitmap bitmap, String path) {
		                    	if (bitmap != null) {
		                    		avatarView.setImageBitmap(bitmap);
		                    	}
		                    }
		                }, false);
		                // A non-null return is drawn at once, unless recycled; otherwise the
		                // callback sets the image when loading finishes.
		                if (bitmap != null && !bitmap.isRecycled()) {
		                	avatarView.setImageBitmap(bitmap);
		                }
					}
					
					nicknameView.setText(user.getNickname());
					// The badge shows only when getVip() returns exactly 1.
					vipBadge.setVisibility(user.getVip() == 1 ? View.VISIBLE : View.GONE);
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

	/**
	 * Returns null when nothing is current or no activity was registered for it.
	 */
	public AbstractCommonActivity getCurrentActivity() {
		if (currentDre != null && activities.containsKey(currentDre.ordinal())) {
			return activities.get(currentDre.ordinal());
		}
		return null;
	}
	
	/**
	 * Pulls each count from MainActivity and updates its badge; positive counts show the number
	 * and zero or less hides it. Does nothing before MainActivity exists.
	 */
	public void updateBadges() {
		if (MainActivity.getInstance() != null) {
			int temp = MainActivity.getInstance().getNoticeCount();
			if (temp != noticeCount) {
				noticeCount = temp;
				if (noticeCount > 0) {
					noticeCountView.setText(String.valueOf(noticeCount));
					noticeCountView.setVisibility(View.VISIBLE);
				} else {
					noticeCountView.setVisibility(View.GONE);
				}
			}

			temp = MainActivity.getInstance().getChatCount();
			if (temp != chatCount) {
				chatCount = temp;
				if (chatCount > 0) {
					chatCountView.setText(String.valueOf(chatCount));
					chatCountView.setVisibility(View.VISIBLE);
				} else {
					chatCountView.setVisibility(View.GONE);
				}
			}
			

			temp = MainActivity.getInstance().getVisitorCount();
			if (temp != visitorCount) {
				visitorCount = temp;
				if (visitorCount > 0) {
					visitorCountView.setText(String.valueOf(visitorCount));
					visitorCountView.setVisibility(View.VISIBLE);
				} else {
					visitorCountView.setVisibility(View.GONE);
				}
			}

			temp = MainActivity.getInstance().getGiftCount();
			if (temp != giftCount) {
				giftCount = temp;
				if (giftCount > 0) {
					giftCountView.setText(String.valueOf(giftCount));
					giftCountView.setVisibility(View.VISIBLE);
				} else {
					giftCountView.setVisibility(View.GONE);
				}
			}
			
			// The follow badge sits in the follow row, reached by its ordinal as child index (2).
			temp = MainActivity.getInstance().getFollowCount();
			if (temp != followCount) {
				followCount = temp;
				if (followCount > 0) {
					((TextView)itemContainer.getChildAt(EnumDre.DreFollow.ordinal()).findViewById(R.id.tv_badge)).setText(String.valueOf(followCount));
					((TextView)itemContainer.getChildAt(EnumDre.DreFollow.ordinal()).findViewById(R.id.tv_badge)).setVisibility(View.VISIBLE);
				} else {
					((TextView)itemContainer.getChildAt(EnumDre.DreFollow.ordinal()).findViewById(R.id.tv_badge)).setVisibility(View.GONE);
				}
			}
		}
	}

    /**
     * Dims the background, tells the current activity the menu is showing, refreshes badges and
     * slides the menu in; an activity must already be registered for currentDre.
     */
    public void show() {
    	if (!opened) {
	    	opened = true;
	    	drawerLayout.findViewById(R.id.faded_layout).setVisibility(View.VISIBLE);
	    	activities.get(currentDre.ordinal()).onMenuShow();
	    	
	    	updateBadges();
	    	
	    	drawerLayout.showMenu();
    	}
    }
    
    /**
     * Only flips state and hides the dim layer and menu; currentDre and the selection stay as they
     * were.
     */
    public void hide() {
    	if (opened) {
    		
    		opened = false;
    		
	    	drawerLayout.findViewById(R.id.faded_layout).setVisibility(View.GONE);
	    	drawerLayout.hideMenu();
	    	
    	}
    }

    public void toggle() {
    	if (opened) {
    		hide();
    	} else {
    		show();
    	}
    }
    
    public boolean isOpened() {
    	return opened;
    }

	/**
	 * Calls onBeforeRefresh now and onRefresh 300 ms later on handler's looper.
	 */
	public void refreshCurrent() {
		activities.get(currentDre.ordinal()).onBeforeRefresh();
        handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// currentDre is read again when the delay ends, so if the page changed meanwhile
				// the new page's activity gets onRefresh.
				if (activities.containsKey(currentDre.ordinal())) {
					activities.get(currentDre.ordinal()).onRefresh();
				}
			}
        	
        }, 300L);
	}

	public EnumDre getCurrentDre() {
		return currentDre;
	}

	/**
	 * Goes to the me page with the menu closed, as choosing it in the open menu does.
	 */
	public void goToMe() {
		// Skips when already on the me page; unlike selectItem it neither checks nor changes
		// opened.
		if (currentDre != EnumDre.DreMe) {
			updateSelection(EnumDre.DreMe.ordinal());
			// onLeave runs before the message is posted, while currentDre still names the old
			// page.
			if (activities.containsKey(currentDre.ordinal())) {
				activities.get(currentDre.ordinal()).onLeave();
			}
			handler.sendEmptyMessage(EnumDre.DreMe.ordinal());
		}
	}
    
}
