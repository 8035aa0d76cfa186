/*
 * Lets the user pick or receive an image, shows it scaled to fit the screen above a button bar,
 * and then either crops it to a square (crophead) or a 1.61:1 frame (cropbackground), or passes it
 * through whole (cropno). onCreate reads the crop type and path, then either opens the gallery
 * picker, whose answer arrives in onActivityResult, or calls init directly. init decodes with
 * getBitmap, and initFrameView fits the image and places the frame in CropView. drogRect moves or
 * resizes mRect within the displayed image. Submit runs pickupBitmap, which maps mRect back to
 * bitmap pixels; saveImage writes the JPEG, reports the result and finishes.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.CropView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

public class CropImageActivity extends AbstractCommonActivity implements View.OnTouchListener {

    /**
     * Chosen by its ordinal from the "key_type" extra and stored back as an ordinal in
     * onSaveInstanceState, so the order of the constants is part of what callers pass.
     */
    public enum CropType {
        cropno, crophead, cropbackground
    }

    private CropType mCropType;
    private CropView mFrameView = null;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Last touch point accepted by drogRect; each move is measured from it, so a rejected move
     * leaves it unchanged and the next delta keeps growing from the same point.
     */
    private PointF mStart = new PointF();
    /**
     * Midpoint between the two fingers when a pinch begins.
     */
    private PointF mid = new PointF();
    /**
     * Finger spacing at pinch start; the zoom scale is the current spacing divided by this.
     */
    private float oldDist;

    /**
     * Crop frame in CropView screen pixels, shared with the view through setRect, so drogRect's
     * edits show after postInvalidate. It stays null for cropno, which makes drogRect do nothing.
     */
    private Rect mRect = null;
    /**
     * Decoded, EXIF-rotated source image; pickupBitmap and onDestroy recycle it.
     */
    private Bitmap mBitmap = null;
    /**
     * Bitmap that saveImage writes and then recycles.
     */
    private Bitmap mCropBitmap = null;

    private int NONE = 0;// 初始状态
    private int DRAG = 1;// 拖动
    private int ZOOM = 2;// 缩放
    private int mode = NONE;

    /**
     * Screen size read once when the activity object is built; initFrameView later lowers mHeight
     * by the button bar height.
     */
    private int mWidth = DouDouYouApp.getInstance().getScreenWidth();
    private int mHeight = DouDouYouApp.getInstance().getScreenHeight();

    /**
     * Bounds of the displayed image in screen pixels, set by initFrameView; drogRect keeps mRect
     * inside them.
     */
    private int mMinX = 0;
    private int mMaxX = 0;
    private int mMinY = 0;
    private int mMaxY = 0;
    /**
     * Crop frame width in screen pixels; for crophead it is also the height, for cropbackground
     * the height is getHInterval of it.
     */
    private int mInterval = mWidth;
    /**
     * Hold the displayed image size after initFrameView, then the output pixel size after
     * pickupBitmap.
     */
    private int mOutputX, mOutputY;
    private int mQuality = 80;
    /**
     * Button bar height, taken off the screen height to get the area the image is fitted into.
     */
    private int mTitleH = 90;

    /**
     * Comes in as "key_jumpto" and is handed back unchanged in the result or to UploadShowActivity
     * when it is 0 or more.
     */
    private int mIjmup = -1;

    /**
     * Smallest crop side allowed in drogRect, and smallest shorter image side that initFrameView
     * accepts.
     */
    private int mMinWidth = 0;
    /**
     * Width-to-height ratio of the crop frame.
     */
    private float mRate = 1.0f;
    /**
     * Bitmap pixels per screen pixel of the displayed image; 1 when the bitmap already fits.
     */
    private float mRateBS = 1.0f;

    /**
     * When true, saveImage opens UploadShowActivity instead of only returning a result.
     */
    private boolean isFromDialog = false;

    /**
     * Lets onResume skip its empty-path check on the first resume after creation.
     */
    private boolean mIsFrist = true;

    private String imagePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cropimage);
        try {
            boolean selectPhoto = false;
            Bundle bData;
            // After recreation while the picker is open, Select_Photo is true, so neither the picker
            // nor init runs again; the image arrives through onActivityResult instead.
            if (savedInstanceState != null) {
                bData = savedInstanceState;
                selectPhoto = savedInstanceState.getBoolean("Select_Photo");
            } else {
                bData = getIntent().getExtras();
            }
            // With no extras bData is null; the NullPointerException is caught below and only
            // printed, leaving the activity open with no image.
            mIjmup = bData.getInt("key_jumpto", -1);
            isFromDialog = bData.getBoolean("key_from", false);
            int type = bData.getInt("key_type");
            // Bundle.getInt returns 0 for a missing key, which selects cropno; an out-of-range
            // value throws and is caught below.
            mCropType = CropType.values()[type];
            // crophead keeps a square frame of at least 100 px and cropbackground a 1.61:1 frame
            // of at least 300 px; cropno keeps rate 1 and minimum 0.
            if (mCropType == CropType.crophead) {
                mRate = 1.0f;
                mMinWidth = 100;
            } else if (mCropType == CropType.cropbackground) {
                mRate = 1.61f;
                mMinWidth = 300;
            }
            if (!selectPhoto) {
                String path = bData.getString("key_url");
                // An empty or missing path means the user must choose an image first.
                if (path == null || "".equals(path)) {
                    selectImage();
                } else {
                    imagePath = path;
                    init();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so if the user backs out of the
        // picker, imagePath is still empty on this later resume and the activity closes. The first
        // resume, right after onCreate launches the picker, is skipped.
        if ((imagePath == null || "".equals((imagePath))) && !mIsFrist) {
            finish();
        } else if (mIsFrist) {
            mIsFrist = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check is needed because pickupBitmap may already have recycled mBitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        System.gc();
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these keys survive recreation. With an image loaded its path is kept and onCreate
        // loads it again; without one the picker's answer is awaited.
        outState.putBoolean("Select_Photo", imagePath == null || "".equals(imagePath));
        outState.putString("key_url", imagePath);
        outState.putBoolean("key_from", isFromDialog);
        outState.putInt("key_jumpto", mIjmup);
        outState.putInt("key_type", mCropType.ordinal());
        super.onSaveInstanceState(outState);
    }

    private void selectImage() {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("image/*");
        // Request code 20004 is the one onActivityResult checks for.
        startActivityForResult(getAlbum, 20004);
    }

    private void init() {
        // Listeners are attached only once an image path is known.
        findViewById(R.id.btnCancel).setOnClickListener(mClickListener);
        findViewById(R.id.btnSubmit).setOnClickListener(mClickListener);
        findViewById(R.id.btnRotate).setOnClickListener(mClickListener);
        mBitmap = getBitmap();
        // getBitmap returns null when the file can't be decoded or decoding runs out of memory.
        if (mBitmap == null) {
            Utils.showToast(this, getString(R.string.is_image_format), Toast.LENGTH_LONG, -1);
            finish();
        } else {
            mFrameView = (CropView) findViewById(R.id.viewfinder_view);
            // cropno gets no touch listener, so the image is only shown.
            if (mCropType != CropType.cropno) {
                mFrameView.setOnTouchListener(this);
            }
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_btns);
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            // Displays shorter than 960 px get the 35 dp bar, others 45 dp.
            if (display.getHeight() < 960) {
                layout.getLayoutParams().height = Utils.dip2px(35);
            } else {
                layout.getLayoutParams().height = Utils.dip2px(45);
            }
            mTitleH = layout.getLayoutParams().height;
            initFrameView();
        }
    }

    private void initFrameView() {
        mOutputX = mBitmap.getWidth();
        mOutputY = mBitmap.getHeight();
        // Rejects images whose shorter side is below mMinWidth; for cropno mMinWidth is 0, so
        // every decoded image passes.
        int minWidth = mOutputX > mOutputY ? mOutputY : mOutputX;
        if (minWidth < mMinWidth) {
            String temp = MessageFormat.format(getString(R.string.image_head_size_small), mMinWidth, mMinWidth);
            Utils.showToast(this, temp, Toast.LENGTH_LONG, -1);
            mBitmap.recycle();
            System.gc();
            finish();
        } else {
            // Recomputed from the full screen height on each call, so running again after a
            // rotation does not subtract the bar twice.
            mHeight = DouDouYouApp.getInstance().getScreenHeight() - mTitleH;
            mMinX = 0;
            mMaxX = mWidth;
            mMinY = 0;
            mMaxY = mHeight;
            // The scale is only computed when the bitmap exceeds the area in at least one
            // dimension; otherwise mOutputX/Y keep the bitmap size and the scale is 1.
            mRateBS = 1.0f;
            if (mOutputX > mWidth || mOutputY > mHeight) {
                float rx = (float) mOutputX / mWidth;
                float ry = (float) mOutputY / mHeight;
                // Takes the larger ratio so both sides fit. Example: a 720x1280 screen with a 90
                // px bar gives a 720x1190 area; a 960x1280 bitmap gives rx 1.333 and ry 1.076, so
                // mRateBS is 1.333 and the image shows as 720x960.
                mRateBS = rx * 10000.0 > ry * 10000.0 ? rx : ry;
                mOutputX = (int) (mOutputX / mRateBS);
                mOutputY = (int) (mOutputY / mRateBS);
            }
            // Centres the image in the area; in the example above mMinX is 0, mMinY is (1190 -
            // 960) / 2 = 115 and mMaxY is 1075.
            mMinX = (mWidth - mOutputX) / 2;
            mMaxX = mMinX + mOutputX;
            mMinY = (mHeight - mOutputY) / 2;
            mMaxY = mMinY + mOutputY;
            Rect rect = new Rect(mMinX, mMinY, mMaxX, mMaxY);
            mFrameView.setBitmapRect(rect);
            if (mCropType == CropType.crophead) {
                // The square's side is the shorter displayed side, centred in the area; in the
                // example a 720 square with top (1190 - 720) / 2 = 235.
                mInterval = mOutputX > mOutputY ? mOutputY : mOutputX;
                int left = (mWidth - mInterval) / 2;
                int top = (mHeight - mInterval) / 2;
                mRect = new Rect(left, top, left + mInterval, top + mInterval);
                mFrameView.setRect(mRect);
                mFrameView.setCropType(CropType.crophead, mMinWidth, mBitmap);
            } else if (mCropType == CropType.cropbackground) {
                // The width is the shorter displayed side and the height that width over mRate, so
                // 720 wide gives 447 high.
                mInterval = mOutputX > mOutputY ? mOutputY : mOutputX;
                int left = (mWidth - mInterval) / 2;
                int top = (mHeight - getHInterval(mInterval)) / 2;
                mRect = new Rect(left, top, left + mInterval, top + getHInterval(mInterval));
                mFrameView.setRect(mRect);
                mFrameView.setCropType(CropType.cropbackground, mMinWidth, mBitmap);
            } else {
                mFrameView.setCropType(CropType.cropno, 0, mBitmap);
            }
            mFrameView.invalidate();
        }
    }

    private int getHInterval(int interval) {
        // Truncates toward zero: 720 / 1.61 = 447.2 gives 447.
        return (int) (interval / mRate);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mCropType == CropType.cropno) {
            return false;
        }
        // Masking strips the pointer index so second-finger down and up events match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                mStart.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch switches to ZOOM only when the fingers are more than 10 px apart.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; dragging resumes only with a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    drogRect(event);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // Each move rescales from savedMatrix, so successive moves don't compound.
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }
        // Consuming the event keeps the following move and up events coming to this listener.
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Distance between the first two pointers.
        return FloatMath.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Midpoint of the first two pointers.
        point.set(x / 2, y / 2);
    }

    private void drogRect(MotionEvent event) {
        if (mRect == null) {
            return;
        }
        // Movement since the last accepted point.
        int difX = (int) (event.getX() - mStart.x);
        int difY = (int) (event.getY() - mStart.y);
        int dif;
        // Corner resizing uses only the dominant axis so the frame keeps its shape.
        if (Math.abs(difX) > Math.abs(difY)) {
            dif = difX;
        } else {
            dif = difY;
        }
        // The grabbed corner is chosen from the start point, which must lie within a quarter of
        // the frame width of that corner on both axes.
        int x = (int) mStart.x;
        int y = (int) mStart.y;
        if (mCropType == CropType.crophead) {
            int interval = mInterval;
            int cRange = interval / 4;
            // Top-left corner: right and bottom stay fixed while left and top both move by dif.
            // Example: interval 400, right 600, bottom 800, dif 20 gives x 220, y 420 and interval
            // 380.
            if (Math.abs(mRect.left - x) <= cRange && Math.abs(mRect.top - y) <= cRange) {
                x = mRect.right - interval + dif;
                y = mRect.bottom - interval + dif;
                interval = interval - dif;
                // A rejected move leaves mRect, mInterval and mStart untouched.
                if (x < mMinX || y < mMinY || interval < mMinWidth) {
                    return;
                }
                mRect.set(x, y, mRect.right, mRect.bottom);
            } else if (Math.abs(mRect.left - x) <= cRange && Math.abs(mRect.bottom - y) <= cRange) {

                // Bottom-left corner, right and top fixed: a rightward drag shrinks, a downward
                // drag grows. Example: interval 400, right 600, top 400, vertical dif 20 gives x
                // 180, y 820, interval 420.
                if (Math.abs(difX) > Math.abs(difY)) {
                    x = mRect.right - interval + dif;
                    y = mRect.top + interval - dif;
                } else {
                    x = mRect.right - interval - dif;
                    y = mRect.top + interval + dif;
                }
                interval = mRect.right - x;
                if (x < mMinX || y > mMaxY || interval < mMinWidth) {
                    return;
                }
                mRect.set(x, mRect.top, mRect.right, y);
            } else if (Math.abs(mRect.right - x) <= cRange && Math.abs(mRect.top - y) <= cRange) {
                // Top-right corner, left and bottom fixed: a rightward drag grows, a downward drag
                // shrinks; the new side is bottom minus y.
                if (Math.abs(difX) > Math.abs(difY)) {
                    x = mRect.left + interval + dif;
                    y = mRect.bottom - interval - dif;
                } else {
                    x = mRect.left + interval - dif;
                    y = mRect.bottom - interval + dif;
                }
                interval = mRect.bottom - y;
                if (x > mMaxX || y < mMinY || interval < mMinWidth) {
                    return;
                }
                mRect.set(mRect.left, y, x, mRect.bottom);
            } else if (Math.abs(mRect.right - x) <= cRange && Math.abs(mRect.bottom - y) <= cRange) {
                // Bottom-right corner: left and top fixed, and both the width and the height
                // change by dif.
                x = mRect.left + interval + dif;
                y = mRect.top + interval + dif;
                interval = interval + dif;
                if (x > mMaxX || y > mMaxY || interval < mMinWidth) {
                    return;
                }
                mRect.set(mRect.left, mRect.top, x, y);
            } else {
                // Elsewhere the whole frame moves by difX and difY, clamped first to the minimum
                // and then to the maximum bounds, keeping its size.
                x = mRect.left + difX < mMinX ? mMinX : mRect.left + difX;
                y = mRect.top + difY < mMinY ? mMinY : mRect.top + difY;
                x = x + interval > mMaxX ? mMaxX - interval : x;
                y = y + interval > mMaxY ? mMaxY - interval : y;
                if (interval < mMinWidth) {
                    return;
                }
                mRect.set(x, y, x + interval, y + interval);
            }
            // Carries the new side to the next move and to pickupBitmap.
            mInterval = interval;
            Log.i("TEST", "mInterval= " + mInterval);
        } else if (mCropType == CropType.cropbackground) {
            // Same corner logic as crophead, but the height is always getHInterval of the width
            // and no minimum size is checked.
            int interval = mInterval;
            int cRange = interval / 4;
            if (Math.abs(mRect.left - x) <= cRange && Math.abs(mRect.top - y) <= cRange) {
                // Top-left corner: the width changes by dif, and top is then recomputed from the
                // fixed bottom and the new height.
                x = mRect.right - interval + dif;
                interval = interval - dif;
                y = mRect.bottom - getHInterval(interval);
                if (x < mMinX || y < mMinY) {
                    return;
                }
                mRect.set(x, y, mRect.right, mRect.bottom);
            } else if (Math.abs(mRect.left - x) <= cRange && Math.abs(mRect.bottom - y) <= cRange) {

                if (Math.abs(difX) > Math.abs(difY)) {
                    x = mRect.right - interval + dif;
                } else {
                    x = mRect.right - interval - dif;
                }
                interval = mRect.right - x;
                y = mRect.top + getHInterval(interval);
                if (x < mMinX || y > mMaxY) {
                    return;
                }
                mRect.set(x, mRect.top, mRect.right, y);
            } else if (Math.abs(mRect.right - x) <= cRange && Math.abs(mRect.top - y) <= cRange) {
                if (Math.abs(difX) > Math.abs(difY)) {
                    x = mRect.left + interval + dif;
                } else {
                    x = mRect.left + interval - dif;
                }
                interval = x - mRect.left;
                y = mRect.bottom - getHInterval(interval);
                if (x > mMaxX || y < mMinY) {
                    return;
                }
                mRect.set(mRect.left, y, x, mRect.bottom);
            } else if (Math.abs(mRect.right - x) <= cRange && Math.abs(mRect.bottom - y) <= cRange) {
                x = mRect.left + interval + dif;
                interval = interval + dif;
                y = mRect.top + getHInterval(interval);
                if (x > mMaxX || y > mMaxY) {
                    return;
                }
                mRect.set(mRect.left, mRect.top, x, y);
            } else {
                x = mRect.left + difX < mMinX ? mMinX : mRect.left + difX;
                y = mRect.top + difY < mMinY ? mMinY : mRect.top + difY;
                x = x + interval > mMaxX ? mMaxX - interval : x;
                // The frame height comes from the width, so the vertical clamp uses getHInterval.
                y = y + getHInterval(interval) > mMaxY ? mMaxY - getHInterval(interval) : y;
                mRect.set(x, y, x + interval, y + getHInterval(interval));
            }
            mInterval = interval;
            Log.i("TEST", "mInterval= " + mInterval);
        }
        // postInvalidate redraws CropView with the changed mRect.
        mFrameView.postInvalidate();
        // The next move is measured from this point.
        mStart.set(event.getX(), event.getY());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 20004) {
            try {
                // Asks the content resolver for the file path column of the chosen image.
                Uri originalUri = data.getData();
                String[] proj = {
                    MediaStore.Images.Media.DATA
                };
                Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                // A null cursor falls back to the path part of the URI.
                if (cursor == null) {
                    imagePath = originalUri.getPath();
                } else {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // On an empty cursor getString throws, and the outer catch shows the format
                    // toast and finishes.
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                    // With no file path, the bitmap is loaded through the resolver and written to
                    // tempuri.jpg, whose path is used instead; an OutOfMemoryError leaves
                    // imagePath null, which the check below handles.
                    if (imagePath == null) {
                        try {

                            Bitmap bitm = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
                            imagePath = saveTempBitmap(bitm);

                        }
                        catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            System.gc();
                        }

                    }
                    cursor.close();
                }
                if (imagePath == null || "".equals(imagePath)) {
                    Utils.showToast(this, getString(R.string.is_image_format), Toast.LENGTH_LONG, -1);
                    finish();
                } else {
                    // cropno skips the crop screen and saves the full decoded image at once.
                    if (mCropType == CropType.cropno) {
                        mCropBitmap = getBitmap();
                        saveImage();
                    } else {
                        init();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(this, getString(R.string.is_image_format), Toast.LENGTH_LONG, -1);
                finish();
            }
        }
    }

    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            int degree = 0;
            // Read failures leave degree 0 and the image is used as stored; flip orientations also
            // give 0.
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (tag) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The bounds-only decode fills outWidth and outHeight without allocating pixels, for
            // computeSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // The limit is 640 on screens wider than 320 px, otherwise 320.
            int limit = mWidth > 320 ? 640 : 320;
            int sz = Utils.computeSampleSize(options, limit);
            options.inSampleSize = sz;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap != null && degree > 0) {
                Bitmap roateBitmap = rotateImage(bitmap, degree);
                // createBitmap can return the same object, so the source is recycled only when a
                // new bitmap was made.
                if (roateBitmap != null && roateBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                    bitmap = roateBitmap;
                }
            }
            System.gc();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            System.gc();
        }
        return bitmap;
    }

    private Bitmap getBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resizedBitmap = bitmap;
        // Caps the width at 640 and keeps the aspect ratio, so 1280x720 becomes 640x360; narrower
        // bitmaps come back as they are.
        if (width > 640) {
            float scaleWidth = 640f / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // The input is recycled once a new bitmap exists, so callers must use only the return
            // value.
            if (resizedBitmap != null && resizedBitmap != bitmap) {
                bitmap.recycle();
            }
            System.gc();
            System.gc();
        }
        return resizedBitmap;
    }

    private void pickupBitmap() {
        try {
            if (mCropType == CropType.crophead || mCropType == CropType.cropbackground) {
                // Converts the frame back to bitmap pixels. In the earlier example 720 × 1.333
                // gives 960, so crophead yields 960x960; top is (235 - 115) × 1.333 = 160, so rows
                // 160 to 1119 of the 960x1280 bitmap are copied.
                mOutputX = (int) (mInterval * mRateBS);
                mOutputY = (int) (mOutputX / mRate);
                mCropBitmap = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                int left = (int) ((mRect.left - mMinX) * mRateBS);
                int top = (int) ((mRect.top - mMinY) * mRateBS);
                Canvas canvas = new Canvas(mCropBitmap);
                Rect srcRect = new Rect(left, top, left + mOutputX, top + mOutputY);
                final Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);
                int xDiff = (srcRect.width() - dstRect.width()) / 2;
                int yDiff = (srcRect.height() - dstRect.height()) / 2;
                srcRect.inset(Math.max(0, xDiff), Math.max(0, yDiff));
                dstRect.inset(Math.max(0, -xDiff), Math.max(0, -yDiff));
                canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
                // The source is recycled right after the copy; onDestroy checks isRecycled because
                // of this.
                mBitmap.recycle();
                System.gc();
            } else {
                // cropno saves the whole image with its width capped at 640.
                mCropBitmap = getBitmap(mBitmap);
            }
            saveImage();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImage() {
        // Both temp files are removed before writing; tempuri.jpg is no longer needed because the
        // image is already decoded in memory.
        File fUriExist = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/tempuri.jpg");
        if (fUriExist.exists()) {
            fUriExist.delete();
        }
        File fExist = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
        if (fExist.exists()) {
            fExist.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fExist.getPath());
            BufferedOutputStream os = new BufferedOutputStream(fileOutputStream);
            // JPEG quality is 80 for cropno and 90 for cropped images.
            int quality = mQuality;
            if (mCropType == CropType.cropno) {
                quality = mQuality;
            } else {
                quality = 90;
            }
            mCropBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            // mCropBitmap is recycled right after compress, before the stream is flushed and
            // closed.
            mCropBitmap.recycle();
            os.flush();
            os.close();
            System.gc();
            // Cropped images always return RESULT_OK, even when UploadShowActivity is also opened.
            if (mCropType == CropType.cropbackground || mCropType == CropType.crophead) {
                Intent intent = new Intent();
                if (mIjmup >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_jumpto", mIjmup);
                    intent.putExtras(bundle);
                }
                setResult(RESULT_OK, intent);
            }
            if (!isFromDialog) {
                if (mCropType == CropType.cropno) {
                    Intent intent = new Intent();
                    if (mIjmup >= 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_jumpto", mIjmup);
                        intent.putExtras(bundle);
                    }
                    setResult(RESULT_OK, intent);
                }
            } else {
                // Coming from the dialog, the saved image goes on to UploadShowActivity with
                // show_type 0.
                Bundle bundle = new Bundle();
                bundle.putInt("show_type", 0);
                if (mIjmup >= 0) {
                    bundle.putInt("key_jumpto", mIjmup);
                }
                Intent intent = new Intent(this, UploadShowActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        catch (FileNotFoundException e) {
            // On a write failure setResult is skipped, so the caller sees the default canceled
            // result, and the activity still finishes.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    private String saveTempBitmap(Bitmap bitmap) {
        File fExist = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/tempuri.jpg");
        if (fExist.exists()) {
            fExist.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fExist.getPath());
            BufferedOutputStream os = new BufferedOutputStream(fileOutputStream);
            // Temp copies use quality 60 for cropno and 70 otherwise.
            int quality = mCropType == CropType.cropno ? 60 : 70;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            // The input bitmap is recycled after writing.
            bitmap.recycle();
            os.flush();
            os.close();
            System.gc();
            return fExist.getAbsolutePath();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // null signals failure; onActivityResult then shows the format toast and finishes.
        return null;
    }

    private Bitmap rotateImage(Bitmap oldImage, int rotate) {
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        // Rotates by the given degrees with filtering into a new bitmap of the rotated size.
        return Bitmap.createBitmap(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), mtx, true);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnCancel:
                        finish();
                        break;
                    case R.id.btnSubmit:
                        pickupBitmap();
                        break;
                    case R.id.btnRotate:
                        Matrix mtx = new Matrix();
                        // Rotates by -90 degrees, which turns the image counterclockwise.
                        mtx.postRotate(-90);
                        System.gc();
                        Bitmap temp = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mtx, true);
                        if (temp != null && temp != mBitmap) {
                            mBitmap.recycle();
                            mBitmap = null;
                            System.gc();
                        }
                        mBitmap = temp;
                        System.gc();
                        System.gc();
                        // Recomputes the fit for the new shape and resets the frame, so any
                        // earlier frame position is dropped.
                        initFrameView();
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
