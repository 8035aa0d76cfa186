/*
 * Lets the user create a group with a chosen image, or change an existing group's image and name,
 * and sends the result to the server through GroupDao. The mode is fixed in onCreate: a Group
 * handed over through the app's temp data means modify, and its absence means create. tempFile is
 * the shared image path. It is cleared at start and before each camera shot, passed to the camera
 * intent, the crop activity and the album helper, and read back by setPhotoImage into imageData.
 * sendRequest validates the input and posts a delayed request built by getRequestString. The
 * server's answer arrives in transactionFinished, which updates the group and its cached copy,
 * sets RESULT_OK and finishes.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义社区图标
 */
public class SetGroupIconActivity extends AbstractCommonActivity
{
	/**
	 * True when no Group was passed in. It selects the title, the visible fields, the validation,
	 * the request body and the handling of the result.
	 */
	private boolean isCreate = false;

	private Group group;

	private ImageView logView;

	private EditText nameEditView;

	/**
	 * Base64 text of the chosen image. The empty string means no image has been picked yet, which
	 * sendRequest, isChanged and getRequestString all test for.
	 */
	private String imageData = "";

	/** 创建临时图片文件 */
	private File tempFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The same path literal is repeated in onActivityResult for the crop step, so the two must
		// change together. Deleting a leftover file stops setPhotoImage from reading an image from
		// an earlier session.
		tempFile = new File(Environment.getExternalStorageDirectory()
						+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");

		if (tempFile.exists())
		{
			tempFile.delete();
		}

		// The handed-over object is read once and then cleared, so the handoff works only for this
		// launch.
		final Object obj = DouDouYouApp.getInstance().getTempData();
		if (obj != null && obj instanceof Group)
		{
			group = (Group) obj;

			DouDouYouApp.getInstance().setTempData(null);
		}

		if (group == null)
			isCreate = true;
		else
			isCreate = false;

		initCustomerTitleView(R.layout.create_group_icon, isCreate ? R.string.create_group_title
						: R.string.group_modify_title, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);

		initView();

	}

	/**
	 * Create mode shows the default head image and two hints. Modify mode shows the name field
	 * pre-filled with the cursor at its end, and a default image that is replaced by the group's
	 * URL image when that URL is non-empty.
	 */
	private void initView()
	{
		logView = (ImageView) findViewById(R.id.icon_view);
		logView.setOnClickListener(this);

		final View iconHintView = findViewById(R.id.icon_hint);

		final TextView memberHintView = (TextView) findViewById(R.id.group_member_hint);
		
		nameEditView = (EditText) findViewById(R.id.name_edit);
		
		final View nameHintView = findViewById(R.id.name_hint);

		if (isCreate)
		{
			logView.setImageResource(R.drawable.v468_head);
			iconHintView.setVisibility(View.VISIBLE);
			// getVip() == 1 marks a VIP user. For example, a VIP sees 50 in the member hint and
			// anyone else sees 30.
			final boolean isVip = DouDouYouApp.getInstance().getCurrentProfile().getUser().getVip() == 1 ? true : false;
			memberHintView.setText(MessageFormat.format(
							getString( R.string.create_group_hint),
							isVip ? "50" : "30"));
			memberHintView.setVisibility(View.VISIBLE);
		}
		else
		{
			nameHintView.setVisibility(View.VISIBLE);
			nameEditView.setVisibility(View.VISIBLE);
			nameEditView.setText(group.getName());
			nameEditView.setSelection(nameEditView.getEditableText().toString().length());
			logView.setImageResource(R.drawable.v470_mr_tou);

			final String url = group == null ? "" : group.getUrl();
			if (!"".equals(url))
				Utils.loadImage(logView, url, 100, false, false);
		}

		// 验证
		findViewById(R.id.submit_view).setOnClickListener(this);
	}

	/**
	 * The keyboard is hidden before any button is handled. The back title button asks for
	 * confirmation only when isChanged reports an edit.
	 */
	public void onClick(View v)
	{

		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.icon_view:
				showUploadPhotoDialog();
				break;

			case R.id.submit_view:
				sendRequest();
				break;

			case R.id.btn_left:
				if (isChanged())
					showBackDialog();
				else
					finish();
				break;
		}

	}

	/**
	 * Create mode needs an image. Modify mode needs a trimmed name of 1 to 10 characters: "  abc "
	 * becomes "abc" (3) and passes, while 11 characters are rejected. The request is built and
	 * sent 200 ms later on the main-thread Handler, and the reply comes back through
	 * transactionFinished.
	 */
	private void sendRequest()
	{
		if (isCreate)
		{
			if (imageData == null || "".equals(imageData))
			{
				Utils.showToast(this, R.string.create_group_icon_null, Toast.LENGTH_SHORT, -1);
				return;
			}
		}
		else
		{
			final String name = nameEditView.getEditableText().toString().trim();

			if (name.length() == 0 || name.length() > 10)
			{
				Utils.showToast(this, R.string.create_group_name_hint, Toast.LENGTH_SHORT, -1);
				return;
			}
		}

		final Handler handler = new Handler();

		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				setLoadingView();

				final String requestContent = getRequestString();
				// An empty string means building the JSON failed, so the loading view is removed
				// and nothing is sent.
				if ("".equals(requestContent))
				{
					hideLoadingView();
					return;
				}

				final String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();

				if (isCreate)
					new GroupDao().createGroup(SetGroupIconActivity.this, requestContent, session);
				else
				{
					new GroupDao().modifyGroup(SetGroupIconActivity.this, requestContent, group.getGroupId(), session);
				}

			}
		}, 200);
	}

	/**
	 * Returns true whenever an image was picked. Without an image, modify mode reports a change
	 * only if the trimmed name differs from the group's name, and create mode reports none.
	 */
	private boolean isChanged()
	{
		if (imageData == null || "".equals(imageData))
		{
			if (!isCreate)
			{
				final String name = nameEditView.getEditableText().toString().trim();
				if (!name.equals(group.getName()))
					return true;
			}

			return false;
		}

		return true;
	}

	/**
	 * The create body takes the location, coordinate, name and notice from the launching intent's
	 * extras, plus the image data. The modify body carries the trimmed name, plus the image only
	 * if one was picked. Both are wrapped under "groupApplication", and a JSONException yields "",
	 * which sendRequest treats as abort.
	 */
	private String getRequestString()
	{
		try
		{
			JSONObject jsonBody = new JSONObject();

			if (isCreate)
			{
				Intent intent = getIntent();

				JSONObject locationObj = new JSONObject();
				locationObj.put("country", intent.getStringExtra("Key_Country"));
				locationObj.put("state", intent.getStringExtra("Key_Province"));
				locationObj.put("city", intent.getStringExtra("Key_City"));
				locationObj.put("street", intent.getStringExtra("Key_Label"));

				JSONObject coordinateObj = new JSONObject();
				// Latitude and longitude are sent as the string extras, not as numbers.
				coordinateObj.put("latitude", intent.getStringExtra("Key_Lat"));
				coordinateObj.put("longitude", intent.getStringExtra("Key_Lon"));

				locationObj.put("coordinate", coordinateObj);

				jsonBody.put("location", locationObj);
				jsonBody.put("name", intent.getStringExtra("name"));
				jsonBody.put("notice", intent.getStringExtra("notice"));
				jsonBody.put("data", imageData);
				jsonBody.put("mimeType", "jpg");
			}
			else
			{

				if (imageData != null && !"".equals(imageData))
				{
					jsonBody.put("data", imageData);
					jsonBody.put("mimeType", "jpg");
				}

				jsonBody.put("name", nameEditView.getEditableText().toString().trim());
			}

			String str = "";
			if (!"".equals(jsonBody.toString()))
			{
				JSONObject requestObj = new JSONObject();
				requestObj.put("groupApplication", jsonBody);

				str = requestObj.toString();
			}

			return str;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 处理头像
	 */
	private void setPhotoImage()
	{
		// Does nothing if the temp file is absent. Otherwise it reads the whole file in 1024-byte
		// chunks, stores its Base64 in imageData, and decodes the same bytes into the preview
		// bitmap. If an OutOfMemoryError occurs after encoding, imageData is already set while the
		// preview stays unchanged.
		if (tempFile.exists())
		{

			try
			{
				final FileInputStream fis = new FileInputStream(tempFile.getAbsolutePath());

				final ByteArrayOutputStream baos = new ByteArrayOutputStream();

				final byte[] buffer = new byte[1024];
				int count = 0;

				// read returns -1 only at end of stream. A return of 0 just writes nothing and
				// loops again.
				while ((count = fis.read(buffer)) >= 0)
				{
					baos.write(buffer, 0, count);
				}
				imageData = Base64.encode(baos.toByteArray());

				final byte[] imagedata = baos.toByteArray();

				baos.close();
				fis.close();

				final Bitmap bmp = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
				logView.setImageBitmap(bmp);

			}
			catch (OutOfMemoryError e)
			{
				System.gc();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * OK finishes the screen and drops the edits. Cancel only dismisses the dialog.
	 */
	private void showBackDialog()
	{
		new MyDialog.Builder(SetGroupIconActivity.this).setTitle(R.string.cancel_dialog_title)
						.setMessage(R.string.comment_cancel_message).setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												SetGroupIconActivity.this.finish();
											}

										}).setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												// ignore, just dismiss
											}

										}).create().show();
	}

	/**
	 * Item 0 deletes the old temp file and starts the camera with tempFile as its output under
	 * request code 20003. Item 1 starts album selection with the crophead crop type, writing into
	 * the same file.
	 */
	private void showUploadPhotoDialog()
	{
		new AlertDialog.Builder(SetGroupIconActivity.this).setTitle(R.string.upload_photos).setItems(
						R.array.set_headIcon_items, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{

								if (which == 0)
								{

									if (tempFile.exists())
									{
										tempFile.delete();
									}

									Uri u = Uri.fromFile(tempFile);
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
									intent.putExtra("orientation", 0);
									intent.putExtra("output", u);

									startActivityForResult(intent, 20003);

								}
								else if (which == 1)
								{
									Utils.selectFromAlbumWithCrop(SetGroupIconActivity.this, tempFile,
													CropImageActivity.CropType.crophead, false, -1);
								}

							}
						}).create().show();

	}

	/**
	 * Results other than RESULT_OK are ignored. A camera result (20003) saves the bitmap, then
	 * opens CropImageActivity on the same temp path under 20008. A result of 20004 or 20008 loads
	 * the final file through setPhotoImage.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 20003:
				{
					Utils.saveBitmpaFromCamera(this);

					// 拍照后进入裁剪
					Bundle bundle = new Bundle();
					bundle.putInt("key_type", CropImageActivity.CropType.crophead.ordinal());
					bundle.putString("key_url", Environment.getExternalStorageDirectory()
									+ "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 20008);
					break;
				}

				case 20004:
				case 20008:
					setPhotoImage();
					break;
			}
		}
	}

	/**
	 * In create mode the current user is marked as a group owner and a success popup is shown. In
	 * modify mode the response's non-empty url and name are copied into the group and into any
	 * cached group with the same id. Both modes then set RESULT_OK and finish, even after a JSON
	 * parse error.
	 */
	public void transactionFinished(Object result)
	{

		super.transactionFinished(result);
		hideLoadingView();

		if (isCreate)
		{
			DouDouYouApp.getInstance().getCurrentProfile().getUser().setIsGroupOwner(1);
			Utils.showPopToast(this, getString(R.string.create_group_ok_title),
							getString(R.string.create_group_ok_message));
		}
		else
		{
			if (result != null)
			{
				String json = result.toString();

				if (!"".equals(json))
					try
					{
						// Renames "@count" keys before parsing; for example {"@count":2} becomes
						// {"count":2}.
						json = json.replaceAll("@count", "count");

						final JSONObject object = new JSONObject(json);

						if (object != null)
						{
							String value = object.optString("url");
							if (!"".equals(value))
							{
								group.setUrl(value);
							}

							value = object.optString("name");
							if (!"".equals(value))
							{
								group.setName(value);
							}

							final Group chacheGroup = DouDouYouApp.getInstance().getGroupFromCachMap(group.getGroupId());
							if (chacheGroup != null)
							{
								chacheGroup.setUrl(group.getUrl());
								chacheGroup.setName(group.getName());
							}
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

			}
		}

		SetGroupIconActivity.this.setResult(RESULT_OK);
		SetGroupIconActivity.this.finish();

	}

	/**
	 * Reacts only when from is 6, the message is non-null and a group exists, so create mode never
	 * reacts here. For types 15, 17 and 18 whose sender id equals the group id, it shows a popup
	 * only while mIsTop, finishes, and skips the superclass handling. All other cases go to the
	 * superclass.
	 */
	@Override
	public void syncPushFresh(int from, int type, ChatMessage chatMessage)
	{
		if (from == 6 && chatMessage != null && group != null)
		{
			if (type == 15)
			{
				final long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId())
				{
					if (mIsTop)
						Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
					finish();
					return;
				}

			}
			else if (type == 17)
			{
				final long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId())
				{
					if (mIsTop)
						Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
					finish();
					return;
				}

			}
			else if (type == 18)
			{
				final long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId())
				{
					if (mIsTop)
						Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
					finish();
					return;
				}

			}
		}

		super.syncPushFresh(from, type, chatMessage);
	}

}
