/*
 * Lets the user edit the current profile's tag selection. The chosen tags are listed two per row
 * at the top, and below them a looping ViewPager shows one page per tag group, four tags per row,
 * where a tap toggles a tag. All selection state lives in newTag, which starts as a copy of the
 * profile's tags, and both areas redraw or re-mark their views from it. Picking a tag drops any
 * chosen tag from the same group. On submit, isChanged fills tagIds, the runnable sends them
 * through UserDao, and transactionFinished stores newTag back on the profile and closes the
 * screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.Tag;
import com.fenvovel.doudouyou.android.autonavi.utility.TagGroup;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ResetTagActivity extends AbstractCommonActivity{

        /**
         * Starts at 20, but initDefaultTagControl overwrites it with the number of tag groups. It
         * is only shown as the maximum in the counter label; the cap enforced on selection is the
         * literal 20 in the tag click handler.
         */
        private int MAX_TAG = 20;//最大的标签数
	/**
	 * Number of tags per row on each pager page; getPageView and getLineTagView use it to split a
	 * group into rows.
	 */
	private final int COLUMN_COUNT = 4;
        /**
         * Backgrounds for the chosen-tag list, picked by list position modulo 8, so the ninth
         * chosen tag reuses the first drawable.
         */
        private final int TAG_BACKGROUND[] = new int[]{
        R.drawable.label_0001, R.drawable.label_0002,
        R.drawable.label_0003, R.drawable.label_0004,
        R.drawable.label_0005, R.drawable.label_0006,
        R.drawable.label_0007, R.drawable.label_0008
    };
	/**
	 * True from updateTags until transactionFinished(int,int,String) clears it; while set, submit
	 * is ignored and back only raises bStopUpdate.
	 */
	private boolean bSaving = false;
        /**
         * Pixel sizes for pager tags (default) and chosen tags (own); adjustViewSize must fill
         * them before any tag view is built, or the views get zero width and height.
         */
        private int defaultItemWidth = 0;
        private int ownItemWidth = 0;
        private int defaultItemHeight = 0;
        private int ownItemHeight = 0;
        /**
         * Top and bottom padding of each tag row; only the narrowest screen bucket changes it from
         * 5 to 3.
         */
        private int itemSep = 5;
        /**
         * Comma-separated tag ids, rebuilt by isChanged only when the selection differs, and read
         * by the runnable that sends the update.
         */
        private StringBuilder tagIds = new StringBuilder();
        private TextView ownTagLabel = null, defaultTagLabel = null;
        private LinearLayout tagsLayout = null;
        private ScrollView scrollView = null;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
            super.onCreate( savedInstanceState );
            initCustomerTitleView(R.layout.select_tag, R.string.reset_tag_title,
                        TitleBtnEnum.Show_all,R.drawable.bg_btn_back, R.drawable.title_submit);
            initView();
	}

        /**
         * Picks item sizes by screen width in pixels. For example, width 480 gives pager tags
         * (480-50)/4 = 107 wide and chosen tags (480-70)/2 = 205 wide, both 50 high, while width
         * 1080 gives 257 and (1080-110)/2 = 485, both 90 high. The 481–640 and 641–720 buckets
         * compute the same values.
         */
        private void adjustViewSize(){
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            if ( width <= 320 ){
                // The pager-tag width formula is the same in every bucket, fitting four tags in a
                // row after 50 pixels of margins; only the chosen-tag width and the heights vary.
                defaultItemWidth = (width - 50) / 4;
                ownItemWidth = (width - 70)/2;
                defaultItemHeight = 30;
                ownItemHeight = 32;
                itemSep = 3;
            }else if ( width <= 480 ){
                defaultItemWidth = (width - 50) / 4;
                ownItemWidth = (width - 70)/2;
                defaultItemHeight = 50;
                ownItemHeight = 50;
            }else if ( width > 480 && width <= 640 ){
                defaultItemWidth = (width - 50) / 4;
                ownItemWidth = (width- 85)/2;
                defaultItemHeight = 60;
                ownItemHeight = 70;
            }else if ( width > 640 && width <= 720 ){
                defaultItemWidth = (width - 50) / 4;
                ownItemWidth = (width- 85)/2;
                defaultItemHeight = 60;
                ownItemHeight = 70;
            }else if ( width > 720 && width < 1080 ){
                defaultItemWidth = (width - 50) / 4;
                ownItemWidth = (width- 85)/2;
                defaultItemHeight = 60;
                ownItemHeight = 80;
            }else if ( width >= 1080 ){
                defaultItemWidth = (width - 50) / 4;
                ownItemWidth = (width- 110)/2;
                defaultItemHeight = 90;
                ownItemHeight = 90;
            }
        }
        
        /**
         * The profile's tag list at open time, kept only for comparison in isChanged. newTag is a
         * separate list, so adding to or removing from it leaves this one unchanged.
         */
        private List<Tag>               originTag = null;
	private List<Tag>		newTag = new ArrayList<Tag>();
        /**
         * One view per non-empty tag group, in group order; each index matches the dot at the same
         * index in imageViews.
         */
        private ArrayList<View>		pageViews = new ArrayList<View>();// 用来存放展示页面的集合
	private ImageView[]		imageViews = null;//用来存放点点的图片

	/**
	 * The order here is required. Sizes are set before views are built, newTag is filled before
	 * the chosen list is drawn, and ownTagLabel is assigned before initDefaultTagControl writes
	 * the counter into it.
	 */
	private void initView()
	{
            adjustViewSize();
            originTag = DouDouYouApp.getInstance().getCurrentProfile().getUser().getTag();
            if ( originTag != null ){
                newTag.addAll(originTag);
            }else{
                // An empty list stands in for a missing one so that isChanged can call toString on
                // originTag without a null check.
                originTag = new ArrayList<Tag>();
            }
            View firstLayout = findViewById( R.id.first_sep_layout );
            ownTagLabel = (TextView)firstLayout.findViewById( R.id.textView );
            // The first counter text uses the starting MAX_TAG of 20; initDefaultTagControl
            // replaces it once the tag groups are known.
            initSepLine( firstLayout, MessageFormat.format( getString( R.string.reset_tag_first_label ),
                            originTag == null ? 0 : originTag.size(), MAX_TAG ));
            
            View secondLayout = findViewById( R.id.second_sep_layout );
            defaultTagLabel = (TextView)secondLayout.findViewById( R.id.textView );
            initSepLine( secondLayout, getString( R.string.reset_tag_second_label ) );
            
            scrollView = (ScrollView)findViewById( R.id.scroll_view );
            tagsLayout = (LinearLayout)findViewById( R.id.layout_tags );
            
            showSelectTagControl( false );
            initDefaultTagControl();
	}

        private void initSepLine( View sepLayout, String text ){
            ImageView imageView = (ImageView)sepLayout.findViewById( R.id.line_view );
            imageView.setBackgroundResource( R.drawable.label_0016);
            
            TextView textView = (TextView)sepLayout.findViewById( R.id.textView );
            textView.setText( text );
            textView.setTextColor( 0xFF2C2C2C );
            textView.setBackgroundColor( 0xFFF2F2F2 );
        }
        
        /**
         * Rebuilds the whole chosen-tag area from newTag on every call, two tags per row. For
         * example, 5 tags give rows (0,1), (2,3) and (4). With bScroll set, a delayed scroll is
         * posted so a tag just appended at the end comes into view after layout.
         */
        private void showSelectTagControl( boolean bScroll ){
            tagsLayout.removeAllViews();
            if ( newTag != null && newTag.size() > 0 ){
                int count = newTag.size();
                for ( int i = 0; i < count; i++  ){
                    LinearLayout lineLayout = new LinearLayout( this );
                    lineLayout.setPadding(0, itemSep, 0, itemSep );
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
                                    LayoutParams.WRAP_CONTENT );
                    lineLayout.setLayoutParams( layoutParams );
                    lineLayout.setOrientation( LinearLayout.HORIZONTAL );
                    tagsLayout.addView( lineLayout );
                    lineLayout.addView( getOwnTextView( newTag.get( i ), TAG_BACKGROUND[ i % TAG_BACKGROUND.length ] ) );
                    // The pre-increment uses up the second slot of the row, so the loop's own i++
                    // moves on to the next pair.
                    if ( ++i < count ){
                        lineLayout.addView( getOwnTextView( newTag.get( i ), TAG_BACKGROUND[ i % TAG_BACKGROUND.length ] ) );
                    }
                }
                
                if ( bScroll ){
                    scrollView.postDelayed( mScrollToBottom, 100);
                }
            }else{
                TextView textView = new TextView(this);
                textView.setText( R.string.reset_tag_null_hint );
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
                                    LayoutParams.WRAP_CONTENT );
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                layoutParams.topMargin = 5;
                
                textView.setLayoutParams( layoutParams );
                tagsLayout.addView( textView );
            }
        }
        
        /**
         * Builds one chosen-tag view that carries its Tag as the view tag. Tapping it removes that
         * tag from newTag by id, resets the matching pager tag to the unchecked look, updates the
         * counter and redraws the list.
         */
        private TextView getOwnTextView( Tag tag, int bg  ){
            TextView textView = new TextView( this );
            textView.setText( tag.getName() );
            textView.setTextColor( Color.WHITE );
            textView.setTextSize( 14.0f );
            textView.setBackgroundResource( bg );
            textView.setTag( tag );
            textView.setPadding( 10, 0, 0, 0 );
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ownItemWidth, ownItemHeight );
            layoutParams.leftMargin = 15;
            layoutParams.topMargin = 8;
            textView.setLayoutParams( layoutParams );
            textView.setGravity( Gravity.CENTER_VERTICAL );
            
            textView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tag tag = (Tag)view.getTag();
                    int tagIndex = getTagIndex( newTag, tag );
                    // A -1 result means the tag is no longer in newTag, and the tap does nothing.
                    if ( tagIndex != -1 ){
                        deleteDefaultTag( tag );
                        newTag.remove( tagIndex );
                        ownTagLabel.setText( MessageFormat.format( getString( R.string.reset_tag_first_label ), newTag.size(), MAX_TAG ) );
                        showSelectTagControl( false );
                    }
                }
            });
            
            return textView;
        }
        
        /**
         * Depth-first search for a non-group view whose Tag's name equals text. Only leaf views
         * are tested, so the group-name String set on page layouts is never cast to Tag. Because
         * names are compared rather than ids, the first leaf with that name in child order wins,
         * and null is returned when none matches.
         */
        private View findChildView( View parentView, String text ){
            View view = null;
            if ( parentView instanceof ViewGroup )
            {
                int childCount = ((ViewGroup) parentView).getChildCount();
                for ( int i = 0; i < childCount; i++ )
                {
                    view = ((ViewGroup) parentView).getChildAt( i );
                    view = findChildView( view, text );
                    if ( view != null )
                    {
                        return view;
                    }
                }
            }
            else
            {
                Tag tag = (Tag)parentView.getTag();
                if ( tag != null ){
                    if ( text.equals( tag.getName() ) ){
                        return parentView;
                    }
                }
                return null;
            }

            // This is reached after all children were searched without a match, so view holds the
            // last null result, or null if there were no children.
            return view;
        }
        
        /**
         * Does nothing unless the system settings have tag groups. Otherwise it builds the pages
         * and one indicator dot per page, then gives the pager an almost endless item count and
         * starts in the middle so the user can swipe either way. With 3 pages the start item is
         * 300, and 300 % 3 = 0 shows the first group.
         */
        private void initDefaultTagControl(){
            ViewPager viewPager = null;
            
            SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
            if ( systemSetting != null && systemSetting.getTagGroups() != null ){
                List<TagGroup> tagGroupList = systemSetting.getTagGroups().getTagGroup();
                int count = tagGroupList.size();
                // This counts every group, including any that getPageView skips because it has no
                // tags.
                MAX_TAG = count;
                
                ownTagLabel.setText( MessageFormat.format( getString( R.string.reset_tag_first_label ), newTag.size(), MAX_TAG ) );
                for ( int i = 0; i < count; i++ ){
                    View view = getPageView( tagGroupList.get( i ) );
                    if ( view != null )
                        pageViews.add( view );
                }
                
                
                imageViews = new ImageView[pageViews.size()];
                ViewGroup group = (ViewGroup)findViewById( R.id.viewGroup );
                LayoutParams layoutParams = group.getLayoutParams();
                // The dot container is made to wrap its dots instead of keeping its layout size.
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.width  = LayoutParams.WRAP_CONTENT;
                group.setBackgroundResource( R.drawable.label_0011);
                
                viewPager = (ViewPager)findViewById( R.id.viewPages );
                count = pageViews.size();
                for ( int i = 0; i < count; i++ ){
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams( new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
                    // Only the last dot gets right padding, so the row of dots has the same
                    // 10-pixel padding at both ends.
                    if ( i == (count - 1) ) {
                        imageView.setPadding( 10, 10, 10, 10);
                    }else{
                        imageView.setPadding( 10, 10, 0, 10);
                    }

                    imageViews[i] = imageView;
			if (i == 0) // 默认选中第一张图片
			{
				imageViews[i]
						.setImageResource(R.drawable.label_0012);
			} else {
				imageViews[i]
						.setImageResource(R.drawable.label_0013);
			}
			group.addView(imageViews[i]);
                }
                
                viewPager.setAdapter(new GuidePageAdapter());
                // 设置一个监听器，当ViewPager中的页面改变时调用
                viewPager.setOnPageChangeListener(new GuidePageChangeListener());
                // With no pages, the adapter count is 0, so this moves to item 0.
                viewPager.setCurrentItem(pageViews.size() * 100);
            }
        }
	
        /**
         * Returns null for a null or empty group, so initDefaultTagControl adds no page for it.
         * The page keeps the group name as its view tag for onPageSelected. The row count rounds
         * up: 10 tags give 10/4 = 2 plus one row for the remainder, so 3 rows.
         */
        private View getPageView( TagGroup tagGroup ){
            LinearLayout pageLayout = null;
            if ( tagGroup != null &&
                    tagGroup.getTag() != null && tagGroup.getTag().size() != 0 ){
                pageLayout = new LinearLayout( this );
                pageLayout.setTag( tagGroup.getName() );
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                LayoutParams.WRAP_CONTENT);
                pageLayout.setLayoutParams( layoutParams );
                pageLayout.setOrientation( LinearLayout.VERTICAL);
                
                List<Tag> tagArray = tagGroup.getTag();
                if ( tagArray != null && tagArray.size() > 0 ){
                    int count = tagArray.size() / COLUMN_COUNT;
                    if ( tagArray.size() % COLUMN_COUNT != 0 )
                        count++;
                    for ( int i = 0; i < count; i++ ){
                        View view =  getLineTagView( i, tagArray );
                        if ( view != null )
                            pageLayout.addView( view );
                    }
                }
            }

            return pageLayout;
        }
        /**
         * Builds row lineNum from tags lineNum*4 up to three after it, stopping at the list end.
         * For example, row 2 of 10 tags holds tags 8 and 9. A tag starts with the checked look
         * when its id is already in newTag.
         */
        private View getLineTagView( int lineNum, List<Tag> tagArray ){
            LinearLayout lineLayout = null;
            if ( tagArray != null && tagArray.size() != 0 ){
                lineLayout = new LinearLayout( this );
                lineLayout.setPadding(0, itemSep, 10, itemSep );
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
                                LayoutParams.WRAP_CONTENT );
                lineLayout.setLayoutParams( layoutParams );
                lineLayout.setOrientation( LinearLayout.HORIZONTAL );
                int count = tagArray.size();
                int startIndex = lineNum * COLUMN_COUNT;
                for ( int i = 0; i < COLUMN_COUNT && (startIndex + i) < count; i++ ){
                    TextView textView = new TextView(this);
                    textView.setText( tagArray.get( startIndex + i ).getName() );
                    textView.setTextColor( 0xFF2C2C2C );
                    textView.setTextSize( 12.0f);
                    int index = getTagIndex( newTag, tagArray.get( startIndex + i ) );
                    textView.setBackgroundResource( index != -1 ? 
                                    R.drawable.label_0015/*checked*/ : R.drawable.label_0014/*unchecked*/ );
                    textView.setTag( tagArray.get( startIndex + i ) );
                    
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams( defaultItemWidth, defaultItemHeight );
                    layoutParams1.leftMargin = 10;
                    layoutParams1.topMargin = 5;
                    textView.setLayoutParams( layoutParams1 );
                    textView.setGravity( Gravity.CENTER );
                    
                    // Toggles a pager tag. A chosen tag is removed and redrawn unchecked. An
                    // unchosen one is added, but the 20-tag limit applies only when no chosen tag
                    // shares its group, because then addTag swaps one out and the count does not
                    // grow. With 20 chosen, a tag from a represented group replaces that group's
                    // tag, while one from a new group only shows the toast.
                    textView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tag tag = (Tag)view.getTag();
                            int index  = getTagIndex( newTag, tag );
                            if ( index != -1 ){
                                newTag.remove( index );
                                view.setBackgroundResource( R.drawable.label_0014/*unchecked*/ );
                                showSelectTagControl( false );
                            }else{
                                boolean bReplace = false;
                                for ( Tag one : newTag ){
                                    bReplace |= one.getGroupId() == tag.getGroupId();
                                }
                                if ( newTag.size() >= 20 && !bReplace ){
                                    Utils.showToast(ResetTagActivity.this,
                                        MessageFormat.format(getString(R.string.reset_tag_max_count),
                                        20), Toast.LENGTH_SHORT, -1);
                                    return;
                                }
                                // addTag also resets the pager look of any same-group tag it
                                // removes, before this view is marked checked.
                                addTag( tag );
                                view.setBackgroundResource( R.drawable.label_0015/*checked*/ );
                                // The new tag was appended at the end, so the list is scrolled
                                // toward the bottom.
                                showSelectTagControl( true );
                            }
                            ownTagLabel.setText( MessageFormat.format( getString( 
                                            R.string.reset_tag_first_label ), newTag.size(), MAX_TAG ) );
                        }
                    });
                    lineLayout.addView( textView );
                }
            }
            return lineLayout;
        }
        
        /**
         * Linear search that matches by getId() rather than by object, so a Tag from the pager
         * finds the profile's Tag with the same id. Returns -1 when there is no match, including
         * for an empty list.
         */
        private int getTagIndex( List<Tag> tagArray, Tag tag ){
            int count = tagArray.size();
            for ( int i = 0; i < count; i++ ){
		if ( tag.getId() == tagArray.get( i ).getId() ){
                    return i;
		}
            }
            return -1;
        }
        
        /**
         * Removes every chosen tag in the new tag's group, then appends it. i advances only when
         * nothing was removed, because removal shifts the next element into slot i. Example:
         * [A(g1), B(g2), C(g1)] plus D(g1) removes A, keeps B, removes C and leaves [B, D].
         */
        private void addTag( Tag tag ){
            for ( int i = 0; i < newTag.size(); ){
                if ( tag.getGroupId() == newTag.get( i ).getGroupId() ){
                    deleteDefaultTag( newTag.get( i ) );
                    newTag.remove( i );
                    continue;
                }
                i++;
            }
            newTag.add( tag );
        }
        
        /**
         * Resets the first pager view found with this tag's name to the unchecked look and stops,
         * so at most one view changes per call.
         */
        private void deleteDefaultTag( Tag tag ){
            int count = pageViews.size();
            for ( int i = 0; i < count; i++ ){
                View view = findChildView( pageViews.get( i ), tag.getName() );
		if ( view != null ){
                    view.setBackgroundResource( R.drawable.label_0014/*unchecked*/ );
                    break;
                }
            }
        }
        
	/**
	 * bStopUpdate is cleared before the base handler runs. Back while saving sets it and stays on
	 * the screen; otherwise back asks for confirmation only when the selection changed. Submit
	 * sends the update only when not saving and changed, and simply closes when nothing changed.
	 */
	@Override
	public void onClick( View view )
	{
		bStopUpdate = false;
		super.onClick( view );
		switch ( view.getId() )
		{
		case R.id.btn_left:
                    if ( bSaving ){
                        bStopUpdate = true;
                        return;
                    }else if ( isChanged() ){
                        showDialog(DIALOG_BACK_PROMPT);
                    }else{
                        finish();
                    }
                    break;
		case R.id.btn_right:

                    if ( !bStopUpdate && !bSaving ){
                        if ( isChanged() ){
                            updateTags();
                        }else{
                            finish();
                       }
                    }
                    break;
		default:
                    break;
		}
	}
        
        /**
         * Shows the loading view and marks the save as running, then posts the request through a
         * Handler on the current thread instead of running it inline.
         */
        private void updateTags(){
            setLoadingView();
            bStopUpdate = false;
            bSaving = true;

            Handler handler = new Handler();
            handler.postDelayed(runnable, 2);
        }

	/**
	 * Sends the ids that isChanged put in tagIds, for example "3,7", or "-1" when every tag was
	 * removed and the string is empty.
	 */
	private Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
                   Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
                    new UserDao(ResetTagActivity.this).updateUserTag( ResetTagActivity.this, 
                            profile.getUser().getId(), tagIds.length() > 0 ? tagIds.toString() : "-1", 
                            profile.getSessionToken());
		}
	};
        
    /**
     * Builds the leave-without-saving prompt. Yes finishes and drops the edits; the No listener
     * does nothing.
     */
    @Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog = null;
		switch ( id )
		{
    	case DIALOG_BACK_PROMPT:
			dialog = new MyDialog.Builder(this)
            .setTitle(R.string.reset_profile_cancel_title)
			.setMessage(R.string.reset_profile_cancel_prompt_text)
			.setPositiveButton(R.string.dialog_yes_text,
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int whichButton)
						{
                            finish();
						}
					}).setNegativeButton(R.string.dialog_no_text,
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog( id );
		}
		return dialog;
	}

	/**
	 * Compares the two lists through their toString forms, so this relies on Tag.toString, and the
	 * same tags in a different order count as a change. As a side effect it rebuilds tagIds, which
	 * updateTags needs; ids 3 and 7 give "3," then "3,7,", trimmed to "3,7". tagIds is left as it
	 * was when the lists match.
	 */
	private boolean isChanged()
	{
            boolean bChanged = false;
            if ( !newTag.toString().equals( originTag.toString() ) ){
                bChanged = true;
                tagIds.setLength( 0 );
                int count = newTag.size();
                for ( int i = 0; i < count; i++ ){
                    tagIds.append( newTag.get( i ).getId() )
				.append( "," );
                }
                if ( tagIds.length() > 0 ){
                    tagIds.deleteCharAt( tagIds.length() - 1 );
                }
            }
            return bChanged;
	}
        
        /**
         * Joins the chosen tag names with commas, returning an empty string when none are chosen.
         */
        public String getTags(){
            StringBuilder buffer = new StringBuilder();
            int count = newTag.size();
            for ( int i = 0; i < count; i++ ){
                buffer.append( newTag.get( i ).getName() ).append( "," );
            }
            if ( buffer.length() > 0 ){
                buffer.deleteCharAt( buffer.length() - 1 );
            }
            return buffer.toString();
        }

	/**
	 * Back while saving only raises bStopUpdate and still goes to the base handler. With unsaved
	 * changes it shows the prompt and consumes the key; otherwise the base handler runs.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{
			if ( bSaving )
			{
				bStopUpdate = true;
			}else if ( isChanged() ){
                            showDialog(DIALOG_BACK_PROMPT);
                            return true;
                        }
		}
		return super.onKeyDown( keyCode, event );
	}

    // 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{

		public void onPageScrollStateChanged( int arg0 )
		{
		}

		public void onPageScrolled( int arg0, float arg1, int arg2 )
		{
		}

		/**
		 * Maps the virtual position onto a real page with modulo, highlights that page's dot, dims
		 * the others and shows the page's group name in the second separator label.
		 */
		public void onPageSelected( int arg0 )
		{
			for ( int i = 0; i < imageViews.length; i++ )
			{
				if ( arg0 % pageViews.size() == i )
				{
					// 将ViewPager关联的ImageView设为选中图片
					imageViews[( arg0 % pageViews.size() )]
							.setImageResource(R.drawable.label_0012);
                                        defaultTagLabel.setText( pageViews.get( arg0 % pageViews.size() ).getTag().toString());
				}
                                else
                                {
                                    imageViews[i].setImageResource(R.drawable.label_0013);
                                }
			}

        }
	}

    // 管理viewpager显示的适配器
	class GuidePageAdapter extends PagerAdapter
	{

		/**
		 * Integer.MAX_VALUE pages make the pager loop, since positions are mapped back with
		 * modulo; with no pages it reports none.
		 */
		@Override
		public int getCount()
		{
			return pageViews.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject( View arg0, Object arg1 )
		{
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition( Object object )
		{
			return super.getItemPosition( object );
		}

		/**
		 * Only normalizes the index; no view is removed from the pager.
		 */
		@Override
		public void destroyItem( View arg0, int arg1, Object arg2 )
		{
			if( arg1 >= pageViews.size())
		    {    
		        int k = arg1 % pageViews.size() ;       
		        arg1 = k;
		    }
			if ( arg1 < 0 )
			{
				arg1 = -arg1;
			}

		}


		/**
		 * Maps a virtual position onto a real page, for example position 301 with 3 pages gives
		 * 301 % 3 = 1. Any exception from addView, such as the view already having a parent, is
		 * ignored, and the same page view is still returned.
		 */
		@Override
		public Object instantiateItem( View arg0, int arg1 )
		{
			if ( arg1 >= pageViews.size() )
			{
				int k = arg1 % pageViews.size();
				arg1 = k;
			}
			if ( arg1 < 0 )
			{
				arg1 = -arg1;
			}

			try
			{
				( (ViewPager) arg0 ).addView( pageViews.get( arg1 ), 0 );
            }
            catch (Exception e)
            {
            }

			return pageViews.get( arg1 );
		}

		@Override
		public void restoreState( Parcelable arg0, ClassLoader arg1 )
		{
		}

		/**
		 * No pager state is saved, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate( View arg0 )
		{
		}

		@Override
		public void finishUpdate( View arg0 )
		{
		}
	}
        
	/**
	 * Clears bSaving so that submit and back work again, then lets the base class handle the
	 * result.
	 */
	@Override
	public void transactionFinished( int httpStatus, int errorcode, String errorMsg )
	{
            bSaving = false;
            super.transactionFinished( httpStatus, errorcode, errorMsg );
	}

	/**
	 * On success the edited list becomes the profile's tag list in memory, the loading view is
	 * hidden and the screen closes.
	 */
	@Override
	public void transactionFinished( Object transaction )
	{
            Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
            profile.getUser().setTag( newTag );
            hideLoadingView();
            finish();
	}
        
        /**
         * Scrolls 80 pixels down from the current offset rather than to the absolute bottom.
         */
        private Runnable mScrollToBottom = new Runnable() {
            public void run() {
                scrollView.scrollTo( scrollView.getScrollX(), scrollView.getScrollY() + 80 );
            }
        };

}
