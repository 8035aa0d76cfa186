/*
 * Shows a full-screen camera preview, takes a photo after autofocus, and either lets the user
 * review it or hands it straight to a crop screen. surfaceCreated opens the camera, surfaceChanged
 * loads its parameters into mParameters, sizes the preview from the screen and starts it, and
 * surfaceDestroyed stops and releases it. The shutter button starts autofocus, whose callback
 * calls takePicture, and the picture callback decodes and downscales the JPEG into mBitmap. In
 * cropno mode the photo is shown with rotate, cancel and submit buttons, and submit writes it to
 * mFilePath. In the crop modes the file is written at once, and CropImageActivity's OK result for
 * request 20004 ends this activity with OK.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class MyCameraActivity extends Activity implements
		View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * Splits the camera's comma-separated list of preview sizes, such as "640x480,320x240".
	 */
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	private SurfaceHolder holder = null;
	private Camera mCamera = null;
	private Bitmap mBitmap = null;
	private Camera.Parameters mParameters = null;
	private Button mBtnFlash = null;
	private ImageView mImage = null;
	/**
	 * Cycles 0 -> 1 -> 2 -> 0 on each flash press: 1 means ON was last set, 2 means OFF, and 0
	 * means AUTO or no press yet; surfaceChanged relies on this mapping when it reapplies the
	 * flash.
	 */
	private int modeFlash = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private int offsetW = 0;
	private int offsetH = 0;
	/**
	 * Set while a captured picture is processed so a second callback returns at once; it is
	 * cleared in the callback's finally.
	 */
	private boolean isDoing = false;
	/**
	 * From the "key_from" extra; on submit, true opens UploadShowActivity, and false returns a
	 * result to the caller.
	 */
	private boolean isShow = false;
	private int mWidth;
	private int mHeight;
	/**
	 * The "key_jumpto" extra; it is forwarded only when it is 0 or more.
	 */
	private int mIjmup = -1;
	/**
	 * Time of the last accepted shutter press, used for the 3-second debounce in onClick.
	 */
	private long mclickTime = 0;
	/**
	 * True shows the live preview and camera buttons, false shows the captured image and review
	 * buttons; changeView reads it.
	 */
	private boolean isCameraMode = true;
	private boolean bUpdateUserIcon = true;
	private CropImageActivity.CropType mType = CropImageActivity.CropType.cropno;
	private String imagePath = "";
	/**
	 * Single temp file shared by the crop handoff and submit; each write deletes it first, so only
	 * the latest photo is kept.
	 */
	private final String mFilePath = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP";

	public Camera.PictureCallback pic = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {

				if (isDoing)
					return;
				isDoing = true;
				mBitmap = getBitmap(data);
				// Without cropping, the photo is only shown for review; saving waits for the
				// submit button.
				if (mType == CropImageActivity.CropType.cropno) {
					isCameraMode = false;
					mImage.setImageBitmap(mBitmap);
					changeView();
				} else {
					File file = new File(mFilePath);
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file.getPath());
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					try {
					int w = mBitmap.getWidth();
					int h = mBitmap.getHeight();
					final Matrix matrix = new Matrix();
					// The bitmap is rotated 90 degrees clockwise and then encoded as JPEG at
					// quality 90 into the temp file.
					matrix.postRotate(90f);
					Bitmap temp = Bitmap.createBitmap(mBitmap, 0, 0, w, h,
							matrix, true);
					temp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					temp.recycle();
					bos.flush();
					bos.close();
					} finally {
						fos.close();
					}
					// The crop screen is given the file path, not this bitmap, so the bitmap can
					// be recycled before it starts.
					mBitmap.recycle();
					System.gc();
					Bundle bundle = new Bundle();
					// The crop type is passed as an ordinal; any type other than crophead is sent
					// as cropbackground.
					if(mType == CropImageActivity.CropType.crophead)
					{
						bundle.putInt("key_type", CropImageActivity.CropType.crophead.ordinal());
					}
					else
					{
						bundle.putInt("key_type", CropImageActivity.CropType.cropbackground.ordinal());
					}
					bundle.putBoolean("need_update_user_icon", bUpdateUserIcon);
					bundle.putString("key_url", mFilePath);
					Intent intent = new Intent(MyCameraActivity.this,
							CropImageActivity.class);
					intent.putExtras(bundle);
					// Request code 20004 is the one onActivityResult checks before finishing with
					// OK.
					startActivityForResult(intent, 20004);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleared even after an I/O failure, so the next picture is not blocked.
				isDoing = false;
			}
		}
	};

	private void changeView() {
		if (isCameraMode) {
			findViewById(R.id.preview_view).setVisibility(View.VISIBLE);
			mImage.setVisibility(View.GONE);
			findViewById(R.id.layout_setcamera).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_setimage).setVisibility(View.GONE);
		} else {
			findViewById(R.id.preview_view).setVisibility(View.GONE);
			mImage.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_setcamera).setVisibility(View.GONE);
			findViewById(R.id.layout_setimage).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the camera preview size from the list that is closest to the
	 * screen resolution; an exact match is taken at once.
	 */
	private static Point findBestPreviewSizeValue(
			CharSequence previewSizeValueString, Point screenResolution) {
		int bestX = 0;
		int bestY = 0;
		int diff = Integer.MAX_VALUE;
		// Example with screen 800x480 and list "176x144, 640x480": 176x144 scores 624+336=960 and
		// 640x480 scores 160+0=160, so 640x480 is picked.
		for (String previewSize : COMMA_PATTERN.split(previewSizeValueString)) {
			previewSize = previewSize.trim();
			int dimPosition = previewSize.indexOf('x');
			// Entries without an 'x', like entries whose numbers fail to parse, are skipped.
			if (dimPosition < 0) {
				continue;
			}

			try {
				int newX = Integer.parseInt(previewSize.substring(0,
						dimPosition));
				int newY = Integer
						.parseInt(previewSize.substring(dimPosition + 1));
				int newDiff = Math.abs(newX - screenResolution.x)
						+ Math.abs(newY - screenResolution.y);
				if (newDiff == 0) {
					bestX = newX;
					bestY = newY;
					break;
				} else if (newDiff < diff) {
					bestX = newX;
					bestY = newY;
					diff = newDiff;
				}
			} catch (NumberFormatException nfe) {
				continue;
			}
		}
		// Null when no entry parsed, which makes the caller fall back to the screen size.
		if (bestX > 0 && bestY > 0) {
			return new Point(bestX, bestY);
		}
		return null;
	}

	/**
	 * Scales the bitmap so its height is at most 640, keeping the aspect ratio; for example,
	 * 1280x960 gets scale 0.667 and becomes about 853x640. When a new bitmap is made, the input is
	 * recycled, so callers must not use it afterwards. A null input or any other failure is
	 * caught, finishes the activity and returns null.
	 */
	private Bitmap getBitmap(Bitmap temp) {
		Bitmap preBitmap = null;
		try {
			int sWidth = temp.getWidth();
			int sHeight = temp.getHeight();
			if (sHeight > 640) {
				float scale = (float) 640 / (float) sHeight;
				Matrix m = new Matrix();
				m.postScale(scale, scale);
				preBitmap = Bitmap.createBitmap(temp, 0, 0, sWidth, sHeight, m,
						true);
				temp.recycle();
				System.gc();
				System.gc();
			} else {
				preBitmap = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			preBitmap = null;
		}
		return preBitmap;
	}

	/**
	 * Decodes in two passes, first reading only the bounds and then decoding with the sample size
	 * from Utils.computeSampleSize. The target is 320 on screens up to 320 pixels wide and 640 on
	 * wider ones. On OutOfMemoryError the activity finishes and temp stays null, so the final
	 * scaling step returns null.
	 */
	private Bitmap getBitmap(byte[] data) {
		Bitmap temp = null, bmp = null;
		int maxSize = 320;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (DouDouYouApp.getInstance().getResources().getDisplayMetrics().widthPixels > maxSize) {
				maxSize = 640;
			}
			opts.inSampleSize = Utils.computeSampleSize(opts, maxSize);
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			temp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			System.gc();
			System.gc();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
			finish();
		}

		bmp = getBitmap(temp);
		return bmp;
	}

	/**
	 * Uses the same two-pass decode on imagePath, with mHeight * 4 / 3 as the target; it returns
	 * null on OutOfMemoryError.
	 */
	private Bitmap getBitmapFromFile() {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);

			opts.inSampleSize = Utils.computeSampleSize(opts, mHeight * 4 / 3);
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
			System.gc();
			System.gc();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
		}

		return bitmap;
	}

	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			try {
				// The picture is taken whether or not focusing succeeded.
				mCamera.takePicture(null, null, pic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private static Point getCameraResolution(Camera.Parameters parameters,
			Point screenResolution) {

		// The sizes are read from the raw parameter string, using the "preview-size-value" key
		// when "preview-size-values" is absent.
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		Point cameraResolution = null;

		if (previewSizeValueString != null) {
			cameraResolution = findBestPreviewSizeValue(previewSizeValueString,
					screenResolution);
		}

		// This also covers a missing list or one with no usable entry; for example, 854x480 rounds
		// down to 848x480.
		if (cameraResolution == null) {
			// Ensure that the camera resolution is a multiple of 8, as the
			// screen may not be.
			cameraResolution = new Point((screenResolution.x >> 3) << 3,
					(screenResolution.y >> 3) << 3);
		}

		return cameraResolution;
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		isShow = bundle.getBoolean("key_from", false);
		bUpdateUserIcon = bundle.getBoolean("need_update_user_icon", true);
		mIjmup = bundle.getInt("key_jumpto", -1);
		int type = bundle.getInt("key_type");
		// "key_type" must be a valid CropType ordinal; a missing key reads as 0.
		mType = CropImageActivity.CropType.values()[type];
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		LinearLayout view = (LinearLayout) findViewById(R.id.layout_view);
		RelativeLayout viewBtn = (RelativeLayout) findViewById(R.id.layout_camerabtns);
		// The button column gets 60, 70, 80 or 90 pixels by screen width. The preview area is
		// always mHeight * 4 / 3 wide, so a 480-pixel height gives 640.
		if (mWidth > 0 && mWidth < 480) {
			viewBtn.getLayoutParams().width = 60;
			view.getLayoutParams().width = mHeight * 4 / 3;
		} else if (mWidth >= 480 && mWidth < 800) {
			viewBtn.getLayoutParams().width = 70;
			view.getLayoutParams().width = mHeight * 4 / 3;
		} else if (mWidth >= 800 && mWidth < 960) {
			viewBtn.getLayoutParams().width = 80;
			view.getLayoutParams().width = mHeight * 4 / 3;
		} else {
			viewBtn.getLayoutParams().width = 90;
			view.getLayoutParams().width = mHeight * 4 / 3;
		}
		mImage = (ImageView) findViewById(R.id.img_photo);

		SurfaceView mPreview = (SurfaceView) findViewById(R.id.preview_view);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		// This surface type is required for camera preview on older platform levels and ignored on
		// newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mBtnFlash = (Button) findViewById(R.id.btnFlash);
		mBtnFlash.setOnClickListener(this);
		((Button) findViewById(R.id.btnClick)).setOnClickListener(this);
		((Button) findViewById(R.id.btnClose)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);
		((Button) findViewById(R.id.btnRotate)).setOnClickListener(this);
		// With no SD card, the shutter and flash buttons are disabled and the hint image is shown.
		if (!DouDouYouApp.getInstance().getResourceCommon()
				.checkSDCard()) {
			((ImageView) findViewById(R.id.word)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnClick)).setEnabled(false);
			((Button) findViewById(R.id.btnFlash)).setEnabled(false);
		}
	}

	/**
	 * To set the camera image size according to the screen resolution
	 */
	private void setViewSize() {
		try {
			Display display = ((WindowManager) (MyCameraActivity.this)
					.getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			Point screenResolution = new Point(display.getWidth(),
					display.getHeight());
			Point cameraResolution = getCameraResolution(mParameters,
					screenResolution);
			// Preview and picture get the same size. mParameters must already be loaded by
			// surfaceChanged, and any exception leaves them unchanged.
			mParameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
			mParameters.setPictureSize(cameraResolution.x, cameraResolution.y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only an OK result for request 20004 in a crop mode closes this screen, passing OK with an
	 * empty intent back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 20004) {
				if(mType != CropImageActivity.CropType.cropno)
				{
					if(mBitmap != null && !mBitmap.isRecycled())
					{
						mBitmap.recycle();
					}
					System.gc();
					setResult(RESULT_OK,new Intent());
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Every exception is caught here, so a press before the camera or mParameters exists only
		// prints a stack trace.
		try {
			switch (view.getId()) {
			case R.id.btnFlash:
				if (modeFlash == 0) {
					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mBtnFlash.setBackgroundResource(R.drawable.bg_btn_flash);
					modeFlash++;
				} else if (modeFlash == 1) {
					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mBtnFlash
							.setBackgroundResource(R.drawable.bg_btn_flash_close);
					modeFlash++;
				} else if (modeFlash == 2) {
					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mBtnFlash
							.setBackgroundResource(R.drawable.bg_btn_flash_auto);
					modeFlash = 0;
				}
				// Flash changes are applied to the camera right away.
				mCamera.setParameters(mParameters);
				break;
			case R.id.btnClick:
				if (mCamera != null) {
					// Presses within 3000 ms of the last accepted one are ignored, so autofocus
					// and capture are not started twice.
					if (System.currentTimeMillis() - mclickTime > 3000) {
						mclickTime = System.currentTimeMillis();
						mCamera.autoFocus(mAutoFocusCallBack);
					}
				}
				break;
			case R.id.btnClose:
				finish();
				break;
			case R.id.btnRotate: {
				final Matrix matrix = new Matrix();
				// Rotates the reviewed photo 90 degrees counter-clockwise; the view is cleared
				// first, then given the new bitmap.
				matrix.postRotate(-90f);
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				mImage.setImageBitmap(null);
				mImage.setImageBitmap(mBitmap);
				System.gc();
				System.gc();
				break;
			}
			case R.id.btnSubmit:
				// Submit acts only in cropno mode, the only mode that shows the review buttons.
				if (mType == CropImageActivity.CropType.cropno) {
					File file = new File(mFilePath);
					if (file.exists()) {
						file.delete();
					}

					FileOutputStream fos = new FileOutputStream(file.getPath());
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					try {
					int w = mBitmap.getWidth();
					int h = mBitmap.getHeight();
					final Matrix matrix = new Matrix();
					matrix.postRotate(90f);
					Bitmap temp = Bitmap.createBitmap(mBitmap, 0, 0, w, h,
							matrix, true);

					// Submit encodes at quality 85, lower than the 90 used for the crop handoff.
					temp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
					temp.recycle();
					bos.flush();
					bos.close();
					} finally {
						fos.close();
					}
					mBitmap.recycle();
					System.gc();
					if (!isShow) {
						Intent intent = new Intent();
						if (mIjmup >= 0) {
							Bundle bundle = new Bundle();
							bundle.putInt("key_jumpto", mIjmup);
							intent.putExtras(bundle);
						}
						setResult(RESULT_OK, intent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("show_type", 0);
						if(mIjmup >= 0)
						{
							bundle.putInt("key_jumpto", mIjmup);
						}
						
						Intent intent = new Intent(MyCameraActivity.this,UploadShowActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					finish();
				}
				break;
			case R.id.btnCancel:
				mImage.setImageBitmap(null);
				// Cancel drops the photo and returns to the live preview.
				mBitmap.recycle();
				System.gc();
				mBitmap = null;
				isCameraMode = true;
				changeView();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);
		init();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The camera is released before finishing. A later surfaceDestroyed call then finds
			// mCamera null, and the resulting exception is caught and printed.
			this.surfaceDestroyed(holder);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
			int h) {
		if (mCamera == null) {
			return;
		}
		mParameters = mCamera.getParameters();
		// The current preview size is saved before setViewSize, so it can be restored if the
		// camera rejects the screen-based size.
		Camera.Size size = mParameters.getPreviewSize();
		setViewSize();
		mParameters.set("jpeg-quality", 90);
		try {
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			if (size != null) {
				try {
					mParameters.setPreviewSize(size.width, size.height);
					mParameters.setPictureSize(size.width, size.height);
					// The fallback reapplies the flash mode that matches modeFlash and updates the
					// button image to match.
					if (modeFlash == 1) {
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						mBtnFlash
								.setBackgroundResource(R.drawable.bg_btn_flash);
					} else if (modeFlash == 2) {
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mBtnFlash
								.setBackgroundResource(R.drawable.bg_btn_flash_close);
					} else if (modeFlash == 0) {
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						mBtnFlash
								.setBackgroundResource(R.drawable.bg_btn_flash_auto);
					}
					mCamera.setParameters(mParameters);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Preview starts in finally, even when both parameter attempts fail.
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// Camera.open() returns null when the device has no back-facing camera.
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(surfaceholder);
		} catch (IOException exception) {
			// If the surface cannot be attached, the camera is released and left null, so
			// surfaceChanged returns early.
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		try {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
