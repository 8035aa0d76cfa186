/*
 * Carries out one queued HTTP request described by an IRequestHttpDataInterface and reports the
 * outcome to that request's handler as Android Messages. The constructor copies the handler and
 * registers the runnable with ConnectionManager. run() checks the network, picks one of the
 * inherited doHttp*Request helpers by method code, and hands the returned stream to
 * processResponse, which reads it as text or decodes it as an image. The handler receives message
 * code 1 for no network, 408 for an exception, the inherited mHttpStatus for text or a null
 * stream, and RequestHttpBase.BITMAP for a decoded image. Each exit from run() ends with
 * didComplete.
 */
package com.fenvovel.doudouyou.android.autonavi.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpDataInterface;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *  http请求运行类,通过request--取得请求信息、handler --获取发送response的信息
 */
public class HttpConnectionRunnable extends httpCommon implements Runnable {
    static String Tag = HttpConnectionRunnable.class.getSimpleName();
    /**输入输出信息*/
    private IRequestHttpDataInterface requestData;

    public HttpConnectionRunnable(Context context) {
    }

    /**
     * Constructing the object is enough to queue the request, and GiftDao creates instances
     * without keeping a reference. The handler is copied before the push so that it is already set
     * when run() uses it.
     */
    public HttpConnectionRunnable(Context context, IRequestHttpDataInterface _request) {
        this.requestData = _request;
        this.handler = requestData.getHandler();
        // 将请求数据加入处理队列
        ConnectionManager.getInstance().push(this);
    }

    public void run() {
        try {
            InputStream entity = null;
            // Without a network no request is made and the handler gets what=1 with an empty
            // string. didComplete is called here because the early return skips the call at the
            // end of run().
            if (!Utils.checkNetWorkState()) {
                handler.sendMessage(Message.obtain(handler, 1, ""));
                ConnectionManager.getInstance().didComplete(this);
                return;
            }

            switch (requestData.getMethod()) {
                case RequestHttpBase.GET:
                    // Connect request data
                    entity = doHttpGetRequest(requestData.getUrl());
                    break;

                case RequestHttpBase.POST:
                    // Connect request data
                    entity = doHttpPostRequest(requestData.getUrl(), requestData.getData());
                    break;

                case RequestHttpBase.PUT:
                    // Connect request data
                    entity = doHttpPutRequest(requestData.getUrl(), requestData.getData());
                    break;

                case RequestHttpBase.DELETE:
                    // Connect request data
                    entity = doHttpDeleteRequest(requestData.getUrl());
                    break;
                case RequestHttpBase.BITMAP:
                    entity = doHttpImageRequest(requestData.getUrl());
                    break;

                // An unknown method code leaves entity null, so processResponse forwards
                // mHttpStatus and mErrorMsg instead of reading a body.
                default:
                    break;
            }
            // Processing response data
            try {
                processResponse(entity);
            } finally {
                // The request is aborted after processResponse, whether or not reading the stream succeeded.
                if (mHttpRequest != null) {
                    mHttpRequest.abort();
                }
                // The stream is closed even when processing throws. The exception then reaches the
                // outer catch and becomes a 408 message.
                if (entity != null) {
                    entity.close();
                }
            }

        } catch (Exception e) {
            // Any failure, including one thrown by the network helpers, is sent as what=408 with
            // the exception itself as obj. Execution still falls through to didComplete.
            Log.d(Tag, "run() exception ..." + e.getMessage());
            handler.sendMessage(Message.obtain(handler,
                    408, e));
        }

        ConnectionManager.getInstance().didComplete(this);
        Log.d(Tag, "run() end");
    }

    /**
     * 处理response
     * 
     * @param entity
     * @return
     */
    private boolean processResponse(InputStream entity)
            throws IllegalStateException, IOException {
        Log.d(Tag, "processResponse() begin ...");
        boolean bSendMessageFlag = false;
        

        // Method codes 0 to 3 (GET, POST, PUT, DELETE) are read as text, and only BITMAP, code 4,
        // is decoded as an image. A null stream means the helper produced no body, so the
        // inherited status and error message are forwarded instead.
        if (entity != null) {
            if (requestData.getMethod() < RequestHttpBase.BITMAP) {
                bSendMessageFlag = processEntity(entity);
            } else {
                bSendMessageFlag = processBitmapEntity(entity);
            }
        } else {
            handler.sendMessage(Message.obtain(handler, mHttpStatus, mErrorMsg));
        }

        return bSendMessageFlag;
    }

    /**
     * 处理正常response
     * 
     * @param entity
     * @return
     * @throws IllegalStateException
     * @throws IOException
     */
    private boolean processEntity(InputStream entity)
            throws IllegalStateException, IOException {
        Log.d(Tag, "processEntity() begin ...");
        boolean bSendMessageFlag;
        String sEntityValue;

        BufferedReader br = new BufferedReader(new InputStreamReader(entity));
        String sb = "";
        String readLine;
        // Lines are joined with no separator, so a body of "a\nb" reaches the handler as "ab".
        while ((readLine = br.readLine()) != null) {
           
             sb += readLine;
        }

        sEntityValue = sb;
        // An empty body is replaced by "OK", so the receiver always gets a non-empty string.
        if (sEntityValue.length() == 0) {
            sEntityValue = "OK";
        }

        // send result to main thread
        Message msg = Message.obtain(handler, mHttpStatus, sEntityValue);

        Log.d(Tag, "processEntity() end");
        bSendMessageFlag = handler.sendMessage(msg);

        return bSendMessageFlag;
    }

    /**
     * 处理bitmap地址请求获得的response
     * 
     * @param entity
     * @return
     * @throws IOException
     */
    private boolean processBitmapEntity(InputStream entity) throws IOException {
        Log.d(Tag, "processBitmapEntity() begin ...");
        Bitmap bitmap;
        boolean bSendMessageFlag = false;

        // If the stream cannot be decoded, decodeStream returns null. In that case no message is
        // sent at all and the method returns false.
        bitmap = BitmapFactory.decodeStream(entity);

        if (null != handler && null != bitmap) {
            Log.d(Tag, "processBitmapEntity() end");
            bSendMessageFlag = handler.sendMessage(Message.obtain(handler,
                    RequestHttpBase.BITMAP, bitmap));
        }
        return bSendMessageFlag;
    }
}
