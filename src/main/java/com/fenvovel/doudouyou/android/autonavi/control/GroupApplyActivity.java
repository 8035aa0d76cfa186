/*
 * Collects a join request message for one group and sends it to the server. The group id comes
 * from the intent extra "group_id", and without it the activity closes at once. The text is sent
 * from the commit button or the keyboard Go action, is limited to 245 characters, and the server
 * reply arrives in one of the two transactionFinished callbacks. Leaving with unsent text, by the
 * back key or the title button, asks for confirmation first.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class GroupApplyActivity extends AbstractCommonActivity
{
    private MyEditText contentEdit = null;
    private long groupId;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // -1 marks a missing extra.
        groupId = getIntent().getLongExtra("group_id", -1);
        if(groupId == -1)
        {
            finish();
            return;
        }
        
        initView();
    }

    private void initView()
    {
        initCustomerTitleView(R.layout.apply_join_group, R.string.group_apply_title,
            AbstractCommonActivity.TitleBtnEnum.Show_left,
            R.drawable.bg_btn_back, -1);

        contentEdit = (MyEditText)findViewById(R.id.edit);
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Go sends the trimmed text as it is; unlike the commit button, empty text is not
                // replaced by the hint. Returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_GO) 
                {
                    String content = v.getText().toString().trim();
                    sendRequest(content);
                }
                
                return true;
            }
        });
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    public void onClick(View v)
    {
        super.onClick(v);

        switch(v.getId())
        {
            case R.id.commit_btn:
            {
                String content = contentEdit.getText().toString().trim();
                // Empty input falls back to the hint string as the default message.
                if("".equals(content)) content = getString(R.string.group_apply_hint);
                
                sendRequest(content);
            }
            break;
            
            case R.id.btn_left:
            {
                DouDouYouApp.getInstance().hideSoftKeyBoard(this);
                
                if(isNeedExitPrompt())
                {
                    showBackDialog();
                }
                else
                {
                    finish();
                }
            }
            break;
        }
    }
    
    private void sendRequest(String content)
    {
        DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        
        // Text longer than 245 characters is rejected with a toast; exactly 245 is sent.
        if(content.length() > 245)
        {
            Utils.showToast(this, getString(R.string.share_show_max_length), Toast.LENGTH_SHORT, -1);
        }
        else
        {
            setLoadingView();
            
            String sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
            // The server reply comes back through transactionFinished.
            new GroupDao().applyGroup(this, groupId, content, sessionToken);
        }
    }
    
    private void showBackDialog()
    {
        new MyDialog.Builder(this)
        .setTitle(R.string.cancel_dialog_title)
        .setMessage(R.string.comment_cancel_message)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                finish();
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        })
        .create()
        .show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Checks the event's key code rather than the keyCode parameter; only back with text
        // present is held for the prompt, and everything else gets default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            DouDouYouApp.getInstance().hideSoftKeyBoard(this);
            
            if(isNeedExitPrompt())
            {
                showBackDialog();
                return true;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    private boolean isNeedExitPrompt()
    {
        // Whitespace-only text counts as empty, so no prompt is shown.
        String description = contentEdit.getText().toString().trim();

        return description.length() > 0;
    }
    
    public void transactionFinished(int httpStatus, int errorcode, String errorMsg)
    {
        super.transactionFinished(httpStatus, errorcode, errorMsg);
        
        // These two error codes get their own pop-up messages; other errors are left to the
        // superclass.
        if(errorcode == 2128)
        {
          Utils.showPopToast(this, "", getString(R.string.group_member_over_limit));
        }
        else if(errorcode == 2129)
        {
            Utils.showPopToast(this, "", getString(R.string.apply_group_no_reply_24hour));
        } 
    }
    
    /**
     * On success, shows a toast, returns RESULT_OK to the caller and closes.
     */
    public void transactionFinished(Object obj)
    {     
        super.transactionFinished(obj);
             
        Utils.showToast(this, R.string.group_apply_success, Toast.LENGTH_SHORT, -1);
        setResult(RESULT_OK);
        finish();
    }
}
