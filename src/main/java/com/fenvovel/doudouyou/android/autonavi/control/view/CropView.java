/*
 * Draws a crop selector over an image: the image is scaled into its own rectangle, everything
 * outside the crop rectangle is dimmed with a color resource, and the crop rectangle gets a
 * 2-pixel border and four corner handles. Callers set the image and crop type through setCropType,
 * the image area through setBitmapRect and the crop area through setRect, then must invalidate the
 * view themselves, because none of the setters triggers a redraw. getRect returns the same Rect
 * instance that was last set.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.CropImageActivity;

public class CropView extends View {
	
	private Rect   mRect = null;
	private Rect   mBitmapRect = null;
	private Bitmap mbitmapH = null;
	private Bitmap mbitmapV = null;
	private Bitmap mBitmap = null;
	private CropImageActivity.CropType mCropType = CropImageActivity.CropType.cropno;
	/**
	 * Width limit for the crop rectangle; a width at or below it recolors the border for the
	 * background and head crop types.
	 */
	private int mMinWidth = 0;
	private final int resultColor;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		resultColor = context.getResources().getColor(R.color.result_view);
		mbitmapH = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_9433);
		mbitmapV = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_9434);
	}
	
	public void setRect(Rect rect){
		mRect = rect;
	}
	
	public void setBitmapRect(Rect rect){
		mBitmapRect = rect;
	}
	public Rect getRect(){
		return mRect;
	}
	
	public void setCropType(CropImageActivity.CropType type, int widthMin, Bitmap bitmap){
		mCropType = type;
		mMinWidth = widthMin;
		mBitmap = bitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		if(mBitmap != null && mBitmapRect != null && !mBitmap.isRecycled()){
			// A null source rectangle draws the whole bitmap, scaled to fill mBitmapRect.
			canvas.drawBitmap(mBitmap, null, mBitmapRect, paint);
		}
		
		if(mRect != null){
			final int width = canvas.getWidth();
			final int height = canvas.getHeight();
			
			paint.setColor(resultColor);
			// Four bands dim the area around mRect: above it at full width, left of it, right of
			// it, and below it at full width; the side and bottom bands start one pixel past right
			// and bottom.
			canvas.drawRect(0,            0,     width,                      mRect.top,  paint);
			canvas.drawRect(0,            mRect.top, mRect.left,                     mRect.bottom + 1, paint);
			canvas.drawRect(mRect.right + 1,   mRect.top, width,                      mRect.bottom + 1, paint);
			canvas.drawRect(0,            mRect.bottom + 1, width,                    height, paint);
			
			// For example, with mMinWidth 200 a crop 200 pixels wide is drawn red and one 201
			// pixels wide is drawn in the grey-toned color; the other crop types always use the
			// second color.
			if((mCropType == CropImageActivity.CropType.cropbackground || mCropType == CropImageActivity.CropType.crophead)
					&& mRect.width() <= mMinWidth){
				paint.setColor(0xFFFF0000);
			}else{
				paint.setColor(0xFFC6C5C6);
			}
			paint.setTextSize(1.0f);
			// These four rectangles form a border 2 pixels thick that lies inside mRect.
			canvas.drawRect(mRect.left, mRect.top, mRect.right, mRect.top + 2, paint);
			canvas.drawRect(mRect.left,  mRect.top, mRect.left + 2, mRect.bottom, paint);
			canvas.drawRect(mRect.right-2, mRect.top,  mRect.right,  mRect.bottom, paint);
			canvas.drawRect(mRect.left,  mRect.bottom - 2, mRect.right,  mRect.bottom, paint);
			// Each handle is centred on a corner by offsetting half its size; for example, a
			// 30-pixel-wide handle at left 100 is drawn from x 85. The first bitmap marks top-left
			// and bottom-right, the second marks bottom-left and top-right.
			canvas.drawBitmap(mbitmapH, mRect.left - mbitmapH.getWidth() / 2, mRect.top - mbitmapH.getHeight() / 2, paint); 
			canvas.drawBitmap(mbitmapV, mRect.left - mbitmapV.getWidth() / 2, mRect.bottom - mbitmapV.getHeight() / 2, paint); 
			canvas.drawBitmap(mbitmapV, mRect.right - mbitmapV.getWidth() / 2, mRect.top - mbitmapV.getHeight() / 2, paint); 
			canvas.drawBitmap(mbitmapH, mRect.right - mbitmapH.getWidth() / 2, mRect.bottom - mbitmapH.getHeight() / 2, paint); 
		}
	}

}
