/*
 * Edits a short comment of at most 40 characters and returns it to the caller through setResult
 * with RESULT_OK. With "key_type" 0 the trimmed text comes back directly as "comment". With 1 it
 * is also checked for sensitive words and posted to the server, and the reply text comes back as
 * "comment". Cancel or back with non-blank text asks for confirmation first; leaving without
 * submitting returns an empty "content". mIsPublishing blocks double submits, and the sensitive
 * word list is fetched in the background when the app does not hold one yet.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.SensitiveWords;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖详细页的吐槽编辑页
 * */
public class LuckCommentActivity extends AbstractCommonActivity
{
    /**
     * One limit used for the hint, the live counter and the submit check.
     */
    private final int MAX_INPUT_LENGTH = 40;

    private MyEditText mEditText;

    private TextView mTextNum;

    /**
     * 0 returns the text to the caller; 1 posts it to the server first.
     */
    private int mType = 0;

    /**
     * MAX_INPUT_LENGTH minus the current untrimmed length. It goes negative once the text is too
     * long.
     */
    private int mRestNum = MAX_INPUT_LENGTH;

    /**
     * Trend id when replying, otherwise event id; in both cases it becomes a path segment of the
     * post URL.
     */
    private long mId;

    private String mName = "";

    /**
     * Set at the start of a submit and cleared on each rejected input, by transactionFinished(int,
     * int, String), or by a back press while it is set.
     */
    private boolean mIsPublishing = false; // 防止多次发布状态

    /**
     * True only for type 1 with a "key_name" extra. It makes sendComment post to the reply URL
     * instead of the event one.
     */
    private boolean mIsReply = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luck_comment);

        // Assumes the intent carries extras; the type defaults to 0 when the key is absent.
        mType = getIntent().getExtras().getInt("key_type", 0);

        // 回复
        if (mType == 1)
        {
            mId = getIntent().getExtras().getLong("key_object");
            mName = getIntent().getExtras().getString("key_name");
            // No name means a discussion posted on the event. A name means a reply to that
            // person's trend.
            if (mName == null)
            {
                // 讨论
                mName = getString(R.string.luck_label_discuss);
            }
            else
            {
                mIsReply = true;
                // 有回复的对象
                mName = "@" + mName;
            }
            ((TextView) findViewById(R.id.text_label)).setText(mName);
        }
        init();

        // The list is stored app-wide, so later openings skip the fetch once one has been saved.
        if (DouDouYouApp.getInstance().getSensitiveWords() == null)
        {
            // 敏感字内容
            new SensitiveWordsTask(this).execute();
        }
    }

    private void init()
    {
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);
        Button okBtn = (Button) this.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        mEditText = (MyEditText) findViewById(R.id.edit);
        mTextNum = (TextView) findViewById(R.id.rest_text);

        // Formats luck_discuss_max_length with MAX_INPUT_LENGTH as its argument. The same text is
        // reused as the over-limit toast.
        mEditText.setHint(MessageFormat.format(
                this.getString(R.string.luck_discuss_max_length),
                MAX_INPUT_LENGTH));
        mTextNum.setText("" + mRestNum);
        mTextNum.setVisibility(View.VISIBLE);

        // The send action hides the keyboard and submits. Returning true consumes every editor
        // action, not only send.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    // 隐藏软键盘
                    DouDouYouApp.getInstance().hideSoftKeyBoard(
                            LuckCommentActivity.this);
                    responseBtnOk();
                }
                return true;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Counts the whole untrimmed text. Example: 45 characters gives 40 − 45 = −5,
                // shown in red.
                int resetLength = mEditText.getText().toString().length();
                mRestNum = MAX_INPUT_LENGTH - resetLength;
                mTextNum.setText("" + mRestNum);

                // 显示超出限制的字数
                if (mRestNum < 0)
                {
                    mTextNum.setTextColor(Color.RED);
                }
                else
                {
                    // Opaque grey for counts within the limit.
                    mTextNum.setTextColor(0xFFBFBFBF);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * With non-blank text it asks first through DIALOG_BACK_PROMPT. Otherwise it returns RESULT_OK with
     * an empty "content", while a submit returns "comment" instead.
     */
    private void exitActivity()
    {
        // Whitespace-only text counts as empty, so it exits without a prompt.
        if (isNeedExitPrompt())
        {
            showDialog(DIALOG_BACK_PROMPT);
        }
        else
        {
            // Same result as confirming the exit prompt: an empty "content" plus the type.
            Bundle b = new Bundle();
            b.putString("content", "");
            b.putInt("key_type", mType);
            Intent intent = new Intent();
            intent.putExtras(b);

            LuckCommentActivity.this.setResult(Activity.RESULT_OK, intent);
            LuckCommentActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                exitActivity();
                break;
            case R.id.btn_ok:
                responseBtnOk();
                break;
        }
    }

    private void responseBtnOk()
    {
        // While a submit is in progress, further taps and send actions are ignored.
        if (!mIsPublishing)
        {
            mIsPublishing = true;
            // Type 0 returns the text directly, with no sensitive-word check and no network call.
            if (mType == 0)
            {
                String comment = mEditText.getText().toString().trim();
                // Emptiness is judged on trimmed text, but the length limit on the untrimmed count
                // kept by the text watcher.
                if ("".equals(comment))
                {
                    Utils.showToast(this,
                            getString(R.string.comment_null_message),
                            Toast.LENGTH_SHORT, -1);
                    mIsPublishing = false;
                }
                else if (mRestNum < 0)
                {
                    Utils.showToast(this, MessageFormat.format(
                            this.getString(R.string.luck_discuss_max_length),
                            MAX_INPUT_LENGTH), Toast.LENGTH_SHORT, -1);
                    mIsPublishing = false;
                }
                else
                {
                    Bundle b = new Bundle();
                    b.putString("comment", comment);
                    b.putInt("key_type", mType);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    LuckCommentActivity.this.setResult(Activity.RESULT_OK,
                            intent);
                    LuckCommentActivity.this.finish();
                }
            }
            else
            {
                String comment = mEditText.getText().toString().trim();
                if ("".equals(comment))
                {
                    Utils.showToast(this,
                            getString(R.string.comment_null_message),
                            Toast.LENGTH_SHORT, -1);
                    mIsPublishing = false;
                }
                else if (mRestNum < 0)
                {
                    Utils.showToast(this, MessageFormat.format(
                            this.getString(R.string.luck_discuss_max_length),
                            MAX_INPUT_LENGTH), Toast.LENGTH_SHORT, -1);
                    mIsPublishing = false;
                }
                else if (Utils.containSensitiveWord(comment))
                {
                    Utils.showToast(this,
                            getString(R.string.include_sensitive_word),
                            Toast.LENGTH_SHORT, -1);
                    mIsPublishing = false;
                }
                else
                {
                    sendComment(comment);
                }
            }
        }
    }

    /**
     * Example URLs for id 12: a reply goes to
     * "/lovemagic/trends/12/reply.cn.json?session=<token>", a discussion to
     * "/lovemagic/events/12/trends.cn.json?session=<token>". The body is
     * {"guestTrend":{"body":…}}.
     */
    private void sendComment(String comment)
    {
        setLoadingView();
        try
        {
            JSONObject jsonBody = new JSONObject();
            JSONObject jsonComment = new JSONObject();

            jsonBody.put("body", Utils.trimString(comment));

            jsonComment.put("guestTrend", jsonBody);

            String json = jsonComment.toString();

            // The handler is created once and kept for later submits.
            if (myHandle == null)
                myHandle = new CommonHandler(this);

            StringBuffer strBuf = new StringBuffer("/lovemagic");

            if (mIsReply)
            {
                strBuf.append("/trends/").append(mId).append("/reply");
            }
            else
            {
                strBuf.append("/events").append("/")
                        .append(mId).append("/trends");
            }
            strBuf.append(".cn.json").append("?session=")
                    .append(DouDouYouApp.getInstance().getCurrentProfile()
                            .getSessionToken());

            IRequestHttpInterface request = new RequestHttp(myHandle);
            request.post(strBuf.toString(), json);
            new HttpConnectionRunnable(this, request.getRequestInterface());
        }
        catch (JSONException e)
        {
            // On a JSON error the loading view is hidden and a failure toast shown.
            hideLoadingView();
            e.printStackTrace();
            Utils.showToast(this, getString(R.string.send_failure_text),
                    Toast.LENGTH_SHORT, -1);
        }
    }

    @Override
    public void transactionFinished(int operaId, int status, String msg)
    {
        super.transactionFinished(operaId, status, msg);
        // Clears the flag so that another submit is accepted after this callback.
        mIsPublishing = false;
    }

    @Override
    public void transactionFinished(Object obj)
    {
        // The server reply's text is returned as "comment" and the activity closes.
        super.transactionFinished(obj);
        hideLoadingView();

        Bundle b = new Bundle();
        b.putString("comment", obj.toString());
        b.putInt("key_type", mType);
        Intent intent = new Intent();
        intent.putExtras(b);
        LuckCommentActivity.this.setResult(Activity.RESULT_OK, intent);
        LuckCommentActivity.this.finish();
    }

    private boolean isNeedExitPrompt()
    {
        String description = mEditText.getText().toString().trim();
        if (description.length() > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            // This id matches showDialog(DIALOG_BACK_PROMPT) in exitActivity.
            case DIALOG_BACK_PROMPT:
                dialog = new MyDialog.Builder(this)
                        .setTitle(R.string.luck_cancel_title)
                        .setMessage(R.string.comment_cancel_message)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
                                        // Confirming discards the text and returns an empty
                                        // "content".
                                        Bundle b = new Bundle();
                                        b.putString("content", "");
                                        b.putInt("key_type", mType);
                                        Intent intent = new Intent();
                                        intent.putExtras(b);

                                        LuckCommentActivity.this.setResult(
                                                Activity.RESULT_OK, intent);
                                        LuckCommentActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    // Cancel only closes the prompt, so editing continues.
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton)
                                    {
                                    }
                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is handled here. It is always consumed: during a submit it just clears
        // mIsPublishing, otherwise it goes through exitActivity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (mIsPublishing)
            {
                mIsPublishing = false;
            }
            else
            {
                exitActivity();
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Fetches the sensitive word list off the main thread and stores it in DouDouYouApp.
     */
    class SensitiveWordsTask extends AsyncTask<String, Void, SensitiveWords>
    {
        private Context context;

        public SensitiveWordsTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected SensitiveWords doInBackground(String... arg0)
        {
            // Runs on a background thread, so the network call does not block the UI.
            return new SystemDao().getSensitiveWords();
        }

        @Override
        public void onPostExecute(SensitiveWords data)
        {
            // 如果activity已经stop就做丢弃处理
            if (!LuckCommentActivity.this.isFinishing())
            {
                // Only a non-null list with at least one entry is stored, so a failed or empty
                // fetch is retried on the next opening.
                if (data != null && data.getCount() > 0)
                {
                    DouDouYouApp.getInstance().setSensitiveWords(data);
                }
            }
        }
    }
}
