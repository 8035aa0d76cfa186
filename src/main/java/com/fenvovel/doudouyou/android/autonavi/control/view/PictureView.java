/*
 * Panel for attaching one picture. It inflates a layout holding either a preview of the chosen
 * image or the buttons to take or pick one, and shows exactly one of the two. The image itself is
 * held by the PictureCallback, so the panel reads and clears it there. The host's onClick receives
 * the close, camera and album taps, and switchPicturePage then shows the result. The host is
 * either a generic activity stored in mParent or a FeedbackActivity, and each step checks mParent
 * first.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUploadShow;
import com.fenvovel.doudouyou.android.autonavi.control.FeedbackActivity;

	public class PictureView extends CustomerView { 

	    private LayoutInflater mLaoutInflater = null;
	    
		private RelativeLayout pictureLayout = null;
		private RelativeLayout takePicture_layout = null;
		private PictureCallback pictureCallback;
		
		private FeedbackActivity feedbackActivity = null;
		private Button closePictureBtn = null;
		private Button takePictureBtn = null;
		private Button selectPictureFromAlbumBtn = null;
		private ImageView tempPicture = null;
		
		public PictureView(AbstractCommonActivity context, PictureCallback call){
			mParent = context;
			pictureCallback = call;
			init();
		}
		
		/**
		 * The feedback variant hides the video-shooting button after inflation, leaving a picture
		 * as the only choice there.
		 */
		public PictureView(FeedbackActivity context, PictureCallback call){
			feedbackActivity = context;
			pictureCallback = call;
			init();
			
			mExpView.findViewById(R.id.bt_shoot_video).setVisibility(View.GONE);
		}
		
		private void init()
		{
			// The inflater comes from whichever host is set; with neither, init returns before
			// inflating and every view field stays null.
			if(mParent!=null)
			{
				mLaoutInflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			else if(feedbackActivity!=null)
			{
				mLaoutInflater = (LayoutInflater)feedbackActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			else
			{
				return;
			}
			
			mExpView = mLaoutInflater.inflate(R.layout.bind_picture, null);
			
			 //选择相片显示后的布局
			pictureLayout = (RelativeLayout)mExpView.findViewById(R.id.uploadImage_layout);
			// The starting state follows the callback: a non-null image shows the preview, and
			// null shows the picking buttons.
			pictureLayout.setVisibility(pictureCallback.getImage() == null ? View.GONE : View.VISIBLE);
			tempPicture = (ImageView)mExpView.findViewById(R.id.upload_img);
			
			//选择照片的按钮布局
			takePicture_layout = (RelativeLayout)mExpView.findViewById(R.id.takePicture_layout);
			takePicture_layout.setVisibility(pictureCallback.getImage() != null ? View.GONE : View.VISIBLE);

			//关闭照片
			closePictureBtn = (Button)mExpView.findViewById(R.id.close_uploadImage_btn);
			closePictureBtn.setOnClickListener(mButtonClickListener);
			
			//拍摄照片
			takePictureBtn = (Button)mExpView.findViewById(R.id.takepicture_btn);
			takePictureBtn.setOnClickListener(mButtonClickListener);
			
			//从相册选择
			selectPictureFromAlbumBtn = (Button)mExpView.findViewById(R.id.album_btn);
			selectPictureFromAlbumBtn.setOnClickListener(mButtonClickListener);
		}
		
		public void clearPicture()
		{
			// Hides the play overlay and blanks the preview, but leaves the callback's image and
			// the layout visibility unchanged.
			pictureLayout.findViewById(R.id.iv_play_button).setVisibility(View.GONE);
			
			if(tempPicture != null)
				tempPicture.setImageBitmap(null);
		}
		
		public void switchPicturePage(boolean isShowPicture, boolean isShowVideo)
		{
			pictureLayout.setVisibility(isShowPicture ? View.VISIBLE : View.GONE);
			
			// Hiding the preview also drops the image held by the callback, so the next getImage
			// returns null.
			if(!isShowPicture)
			{
				tempPicture.setImageBitmap(null);
				pictureCallback.setImage(null);
				pictureLayout.findViewById(R.id.iv_play_button).setVisibility(View.GONE);
			}
			else
			{
				tempPicture.setImageBitmap(pictureCallback.getImage());
				// The play overlay is only turned on here; with isShowVideo false it keeps
				// whatever visibility it had.
				if(isShowVideo)
					pictureLayout.findViewById(R.id.iv_play_button).setVisibility(View.VISIBLE);
			}
			
			takePicture_layout.setVisibility(isShowPicture ? View.GONE : View.VISIBLE);			
			
			// Every screen that builds the panel with mParent implements IUploadShow.
			if(mParent!=null){
				((IUploadShow)mParent).setPhotoFlag(isShowPicture);
			}
			else{
				// The photo flag mirrors isShowPicture and is reported to whichever host owns the
				// panel.
				if(feedbackActivity!=null){
					feedbackActivity.setPhotoFlag(isShowPicture);
				}
			}
			System.gc();
		}
		
	    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// Only the three panel buttons are forwarded, to mParent when it is set and
				// otherwise to the feedback host; the host decides what each one does.
				switch(arg0.getId())
				{
					case R.id.close_uploadImage_btn:
					case R.id.takepicture_btn:
					case R.id.album_btn:
					{
						if(mParent!=null){
							mParent.onClick(arg0);
						}
						else{
							if(feedbackActivity!=null){
								feedbackActivity.onClick(arg0);
							}
						}
						
					}
					break;
					default:
					break;
				}				
			}
		};
		
		public void switchPicturePage(boolean isShowPicture)
		{
			// Picture-only form, which never turns on the play overlay.
			switchPicturePage(isShowPicture, false);
		}
		
		public interface PictureCallback
		{
			/**
			 * 获取图片
			 * @return
			 */
			Bitmap getImage();
			
			/**
			 * 设置图片
			 * @param image
			 */
			void setImage(Bitmap image);
		}
	}
