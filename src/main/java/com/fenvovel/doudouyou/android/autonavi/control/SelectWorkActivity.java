/*
 * Lets the user type a work description and pick one industry group from a radio list, then hands
 * both back to the caller. The caller's intent extras "defaultId", "defaultValue" and "workType"
 * seed the text box, the initial selection and the returned type. The industry groups come from
 * the app's system settings and are turned into label/id maps that MyAdapter renders. The
 * adapter's radio taps and the submit and back handlers share newId and workType. Submit returns
 * RESULT_OK with the id, the trimmed text and the label of the chosen group, while back asks for
 * confirmation only when something changed.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.IndustryGroup;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectWorkActivity extends AbstractCommonActivity {
	/**
	 * defaultId keeps the id the caller passed and newId tracks the current radio selection; -1
	 * means nothing is selected, and checkInput refuses to submit in that state.
	 */
	private int defaultId = -1;
	private int newId = -1;
	private String defaultValue = null;
	private String workType = null;
	private EditText workView = null;
	private LayoutInflater mLaoutInflater = null;
	private MyAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * A touch on any view except the edit box hides the soft keyboard; returning false lets the
	 * touched view still handle the event normally.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.work_edit:
				break;
			default:
				DouDouYouApp.getInstance().hideSoftKeyBoard(SelectWorkActivity.this);
				break;
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.select_work, R.string.preview_work,
				TitleBtnEnum.Show_all, R.drawable.bg_btn_back,
				R.drawable.title_submit);
		mLaoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both ids start equal, so isChanged reports no change until a radio button is tapped.
		defaultId = newId = getIntent().getIntExtra("defaultId", -1);
		defaultValue = getIntent().getStringExtra("defaultValue");
		workType = getIntent().getStringExtra("workType");
		// A missing default becomes an empty string, so the later length() and equals() calls need
		// no null check.
		if (defaultValue == null) {
			defaultValue = "";
		}

		workView = (EditText) findViewById(R.id.work_edit);
		if (defaultValue.length() > 0) {
			workView.setText(defaultValue);
			// Places the cursor after the pre-filled text.
			workView.setSelection(workView.getEditableText().toString()
					.length());
		}

		SystemSettings systemSetting = DouDouYouApp.getInstance()
				.getSystemSettings();
		// Each group becomes a map with its name under "Key_Label" and its id under "Key_Id"; if
		// the settings or the group list are missing or empty, listData stays empty and the list
		// shows no rows.
		if (systemSetting != null && systemSetting.getIndustryGroups() != null) {
			List<IndustryGroup> groupList = systemSetting.getIndustryGroups()
					.getIndustry();
			if (groupList != null && groupList.size() > 0) {
				int size = groupList.size();
				for (int i = 0; i < size; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					IndustryGroup groupItem = groupList.get(i);
					item.put("Key_Label", groupItem.getName());
					item.put("Key_Id", groupItem.getId());
					listData.add(item);
				}
			}
		}

		View parentView = findViewById(R.id.item_list);
		// The same view is looked up again below as the ListView, so touching the list hides the
		// keyboard.
		parentView.setOnTouchListener(touchListener);

		ListView listView = (ListView) findViewById(R.id.item_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Manually hide softkey board if on screen
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);

		switch (v.getId()) {
		case R.id.btn_right:
			// workType is the label of the last tapped group, or the caller's value if no radio
			// was tapped.
			if (checkInput()) {
				Bundle bun = new Bundle();
				bun.putInt("id", newId);
				bun.putString("work", workView.getEditableText().toString()
						.trim());
				bun.putString("workType", workType);
				Intent it = new Intent().putExtras(bun);
				setResult(RESULT_OK, it);
				finish();
			}
			break;
		case R.id.btn_left:
			// The confirmation dialog appears only when the selection or the trimmed text differs
			// from the starting values.
			if (isChanged()) {
				showDialog(DIALOG_BACK_PROMPT);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private boolean isChanged() {
		// Both sides are compared after trimming, e.g. a default of "Teacher" and typed text
		// "Teacher  " count as unchanged.
		return (defaultId != newId || !defaultValue.equals(workView
				.getEditableText().toString().trim()));
	}

	private boolean checkInput() {
		boolean valid = false;

		String work = workView.getEditableText().toString().trim();
		// The empty-text check comes first, so with no text and no selection only the text prompt
		// is shown.
		if (work.length() == 0) {
			Utils.showToast(this, getString(R.string.work_null_prompt)
					+ getString(R.string.preview_work), Toast.LENGTH_SHORT, -1);
		} else if (newId == -1) {
			Utils.showToast(this,
					getString(R.string.upload_select_image_title)
							+ getString(R.string.work_label),
					Toast.LENGTH_SHORT, -1);
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;

		switch (id) {
		case DIALOG_BACK_PROMPT: // Ask before discarding unsaved changes
			MyDialog.Builder MyDialogBuilder = new MyDialog.Builder(this);
			alertDialog = MyDialogBuilder
					.setTitle(R.string.reset_profile_cancel_title)
					.setMessage(R.string.reset_profile_cancel_prompt_text)
					.setPositiveButton(R.string.dialog_yes_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Yes closes without setting a result; the No listener is
									// empty, so that choice only dismisses the dialog.
									SelectWorkActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.dialog_no_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}

		return alertDialog;
	}

	/**
	 * Renders one radio row per group, with the checked state derived from newId. A tap stores the
	 * row's id and redraws every row, which unchecks the others, so at most one row appears
	 * selected.
	 */
	private class MyAdapter extends BaseAdapter {

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row is reused; a new one is inflated only when none is given.
				view = mLaoutInflater.inflate(R.layout.item_radio, null);
			}
			if (position < listData.size()) {
				HashMap<String, Object> item = listData.get(position);

				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(item.get("Key_Label").toString());
				view.findViewById(R.id.label_hint).setVisibility(View.GONE);

				RadioButton radioBtn = ((RadioButton) view
						.findViewById(R.id.radio_btn));
				// The row's map is re-attached on every bind, so a recycled button reports the
				// item it currently shows and not an earlier one.
				radioBtn.setTag(item);
				// The id goes through toString and parseInt, so it matches newId whether the group
				// stores it as a number or as numeric text.
				radioBtn.setChecked(newId == Integer.parseInt(item
						.get("Key_Id").toString()));
				radioBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, Object> item = (HashMap<String, Object>) v
								.getTag();
						newId = Integer.parseInt(item.get("Key_Id").toString());
						// The label is saved together with the id so that submit can return it as
						// workType.
						workType = item.get("Key_Label").toString();
						adapter.notifyDataSetChanged();
					}
				});
			}

			return view;
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
