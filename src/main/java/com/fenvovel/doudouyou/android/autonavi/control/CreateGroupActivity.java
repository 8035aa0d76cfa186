/*
 * Collects the basic details of a new group: a name, a notice, and a location picked in
 * PoiSearchActivity under one of three place types chosen with radio buttons. The title's right
 * button validates the inputs and passes them to SetGroupIconActivity. When that screen returns
 * RESULT_OK, this one returns RESULT_OK and closes as well. The left button closes at once when
 * name and notice are empty, and asks first otherwise.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * 创建群(一)，填写基本信息
 */
public class CreateGroupActivity extends AbstractCommonActivity
{
    private EditText nameView;

    private EditText noticeView;

    private TextView locationView;

    /**
     * Label of the picked location, which doNextStep requires to be non-empty; the fields below
     * come from the same result.
     */
    private String street;

    private String country;

    private String city;

    private String province;

    private String lat;

    private String lon;

    // 表示本次搜索类型的显示名
    private String displayType;

    // 实际用于搜索的type
    private String locationType;

    /**
     * Request code for PoiSearchActivity; the next step uses 20014.
     */
    private final int REQUEST_SET_LOCATION = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initCustomerTitleView(R.layout.create_group_basic_info, R.string.create_group_title,
                TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_next_step);

        initView();
    }

    private void initView()
    {
        nameView = (EditText)findViewById(R.id.name_edit);
        noticeView = (EditText)findViewById(R.id.notice_edit);
        locationView = (TextView)findViewById(R.id.text_location);

        RadioGroup group = (RadioGroup)findViewById(R.id.group_location_type);
        // The listener is attached before group.check below fires it, so displayType and
        // locationType are set before any tap on the location row. Each choice sets a shown name
        // and a search type from string resources, and any other id keeps the previous pair.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                DouDouYouApp.getInstance().hideSoftKeyBoard(CreateGroupActivity.this);
                switch (checkedId)
                {
                case R.id.location_type1:
                    displayType = getString(R.string.create_group_location_type1);
                    locationType = getString(R.string.create_group_location_search_type1);
                    break;
                case R.id.location_type2:
                    displayType = getString(R.string.create_group_location_type2);
                    locationType = getString(R.string.create_group_location_search_type2);
                    break;
                case R.id.location_type3:
                    displayType = getString(R.string.create_group_location_type3);
                    locationType = getString(R.string.create_group_location_search_type3);
                    break;
                default:
                    break;
                }
            }
        });
        // 初始化为第一个
        group.check(R.id.location_type1);

        findViewById(R.id.layout_location).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden on every click, before the base handler runs.
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.layout_location:
            // Sends the current search type and its display name; the pick comes back in
            // onActivityResult under REQUEST_SET_LOCATION.
            Intent intent = new Intent(this, PoiSearchActivity.class);
            intent.putExtra("type", locationType);
            intent.putExtra("displayType", displayType);
            startActivityForResult(intent, REQUEST_SET_LOCATION);
            break;
        case R.id.btn_right:
            doNextStep();
            break;
        case R.id.btn_left:
            if (isChanged())
            {
                showBackDialog();
            }
            else
            {
                finish();
            }
            break;
        }
    }

    private boolean isChanged()
    {
        // The name is trimmed but the notice is not, so a notice of only spaces counts as a
        // change. The location is not checked, so a form with only a location closes without
        // asking.
        String name = nameView.getEditableText().toString().trim();
        String notice = noticeView.getEditableText().toString();
        return !"".equals(name) || !"".equals(notice);
    }

    private void doNextStep()
    {
        // 名称验证
        String name = nameView.getEditableText().toString().trim();
        // The trimmed name must be 1 to 10 characters; checks stop at the first failure and show
        // its hint toast.
        if (name.length() == 0 || name.length() > 10)
        {
            Utils.showToast(this, R.string.create_group_name_hint, Toast.LENGTH_SHORT, -1);
            return;
        }

        // 公告验证
        String notice = noticeView.getEditableText().toString().trim();
        int length = notice.length();
        // The trimmed notice must be 15 to 100 characters; 14 characters fails and 15 passes.
        if ("".equals(notice) || length < 15
                || length > 100)
        {
            Utils.showToast(this, R.string.create_group_notice_hint, Toast.LENGTH_SHORT, -1);
            return;
        }
        // 位置验证
        if (street == null || "".equals(street))
        {
            Utils.showToast(this, R.string.create_group_select_location, Toast.LENGTH_SHORT, -1);
            return;
        }

        Intent intent = new Intent(this, SetGroupIconActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("notice", notice);
        // Location extras reuse the keys that PoiSearchActivity returns, copied as stored in
        // onActivityResult.
        intent.putExtra("Key_Label", street);
        intent.putExtra("Key_Country", country);
        intent.putExtra("Key_City", city);
        intent.putExtra("Key_Province", province);
        intent.putExtra("Key_Lat", lat);
        intent.putExtra("Key_Lon", lon);

        startActivityForResult(intent, 20014);
    }

    private void showBackDialog()
    {
        new MyDialog.Builder(this)
                .setTitle(R.string.cancel_dialog_title)
                .setMessage(R.string.comment_cancel_message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Only the OK button leaves; the cancel listener does nothing, so
                                // the form is kept.
                                finish();
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // User clicked Cancel button
                            }
                        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-OK result is ignored, so backing out of the search keeps the previous location,
        // and leaving the icon step without OK keeps this form open.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
        case REQUEST_SET_LOCATION:
            street = data.getStringExtra("Key_Label");
            country = data.getStringExtra("Key_Country");
            city = data.getStringExtra("Key_City");
            province = data.getStringExtra("Key_Province");
            lat = data.getStringExtra("Key_Lat");
            lon = data.getStringExtra("Key_Lon");
            locationView.setText(street);
            break;
        // 向上一级返回
        case 20014:
            // Passes success up to the caller, so the whole creation flow closes.
            setResult(RESULT_OK);
            finish();
            break;
        }
    }
}
