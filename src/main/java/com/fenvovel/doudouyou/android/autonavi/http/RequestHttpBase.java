package com.fenvovel.doudouyou.android.autonavi.http;

import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpDataInterface;

/**
 * request data.
 */
public abstract class RequestHttpBase implements IRequestHttpDataInterface {
    /** get request */
    public final static int GET = 0;

    /** post request */
    public final static int POST = 1;

    /** put request */
    public final static int PUT = 2;
    
    /** delete request */
    public final static int DELETE = 3;

    /** image request */
    public final static int BITMAP = 4;
    /** url */
    protected String url;

    /** method */
    protected int method;

    /** param */
    protected String data;
    /** handler */
    protected MyAbstractHandler handler;

    /**
     * Does not store _handler, so subclasses must assign handler themselves.
     */
    RequestHttpBase(MyAbstractHandler _handler) {

    }

    /**
     * get url
     */
    public String getUrl() {
        return url;
    }

    /**
     * get action method
     */
    public int getMethod() {
        // HttpConnectionRunnable treats any method below BITMAP as a text request, so BITMAP must
        // stay the highest constant.
        return method;
    }

    /**
     * get param when action method
     */
    public String getData() {
        return data;
    }

    /**
     * get handler.
     */
    @Override
    public MyAbstractHandler getHandler() {
        return handler;
    }
}
