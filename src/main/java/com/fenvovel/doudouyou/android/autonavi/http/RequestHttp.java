package com.fenvovel.doudouyou.android.autonavi.http;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpDataInterface;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;

/**
 * Holds one request at a time. Each verb method overwrites method, url and data, and the object
 * serves as its own request data.
 */
public class RequestHttp extends RequestHttpBase implements
        IRequestHttpInterface {

    public RequestHttp(MyAbstractHandler _handler) {
        super(_handler);
        // The base constructor ignores the handler, so it is stored here. Without this, getHandler
        // returns null.
        this.handler = _handler;
    }

    /**
     * set up the get request info
     */
    public void get(String _url) {
        create(RequestHttpBase.GET, _url, null);
    }

    /**
     * set up the post request info
     * 
     * @param _url
     * @param _params
     */
    public void post(String _url, String _params) {
        create(RequestHttpBase.POST, _url, _params);
    }

    /**
     * set up the put request info
     * 
     * @param _url
     * @param _params
     */
    public void put(String _url, String _params) {
        create(RequestHttpBase.PUT, _url, _params);
    }

    /**
     * set up the delete request info
     * 
     * @param _url
     */
    public void delete(String _url) {
        create(RequestHttpBase.DELETE, _url, null);
    }

    /**
     * download the image
     * 
     * @param _url
     */
    public void bitmap(String _url) {
        create(RequestHttpBase.BITMAP, _url, null);
    }

    /**
     * get the request data
     * 
     * @return
     */
    public IRequestHttpDataInterface getRequestInterface() {
        return this;
    }

    /**
     * create the request entity
     * 
     * @param _method
     * @param _url
     * @param _params
     */
    private void create(int _method, String _url, String _params) {
        this.method = _method;
        // The server base URL is prepended, so _url is a path such as "/gifts.cn.json".
        this.url = DouDouYouApp.getInstance().getServerUrl() + _url;
        this.data = _params;
    }
}
