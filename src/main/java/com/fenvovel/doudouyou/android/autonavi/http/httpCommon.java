package com.fenvovel.doudouyou.android.autonavi.http;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The HTTP transport of the app: one shared client for all requests. A 2xx answer with a body is
 * reported as status 3 and its body returned; any other answer returns null and leaves its HTTP
 * status in mHttpStatus and its body in mErrorMsg.
 */
public class httpCommon {
    /** status of a successful answer that has a body */
    public static final int STATUS_SUCCESS = 3;

    private static httpCommon instance;

    private static HttpClient client;

    /** the handler that gets the result message of a queued request */
    protected Handler handler;

    /** status of the last answer */
    protected int mHttpStatus = STATUS_SUCCESS;

    /** body of the last failed answer */
    protected String mErrorMsg = "";

    /** the request in progress, aborted after its answer has been read */
    protected HttpRequestBase mHttpRequest;

    public static synchronized httpCommon getInstance() {
        if (instance == null) {
            instance = new httpCommon();
        }
        return instance;
    }

    private static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }

    /**
     * Closes the shared connections; the next request opens new ones.
     */
    public void colseConnect() {
        synchronized (httpCommon.class) {
            if (client != null) {
                client.getConnectionManager().shutdown();
                client = null;
            }
        }
    }

    /**
     * Query values are sent as the screens build them; characters a URI may not hold are
     * percent-encoded as UTF-8.
     */
    private static String escape(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c < 127 && " \"<>\\^`{|}".indexOf(c) < 0) {
                sb.append(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                    sb.append('%').append(String.format("%02X", b & 0xFF));
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }

    private HttpResponse execute(HttpRequestBase request, String data) throws IOException {
        request.setHeader("Accept", "application/json");
        if (data != null && request instanceof HttpEntityEnclosingRequestBase) {
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        }
        mHttpRequest = request;
        mErrorMsg = "";
        return getClient().execute(request);
    }

    /**
     * The body of a 2xx answer that has one (status 3), else null with the status and error body
     * stored. The body is read whole, so the connection is free again for the next request.
     */
    private InputStream getContent(HttpResponse response) throws IOException {
        mHttpStatus = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        if (mHttpStatus >= 200 && mHttpStatus < 300) {
            if (body.length > 0) {
                mHttpStatus = STATUS_SUCCESS;
                return new ByteArrayInputStream(body);
            }
            return null;
        }
        mErrorMsg = new String(body, "UTF-8");
        return null;
    }

    protected InputStream doHttpGetRequest(String url) throws ClientProtocolException, IOException {
        return getContent(execute(new HttpGet(escape(url)), null));
    }

    protected InputStream doHttpPostRequest(String url, String data) throws ClientProtocolException, IOException {
        return getContent(execute(new HttpPost(escape(url)), data == null ? "" : data));
    }

    protected InputStream doHttpPutRequest(String url, String data) throws ClientProtocolException, IOException {
        return getContent(execute(new HttpPut(escape(url)), data == null ? "" : data));
    }

    protected InputStream doHttpDeleteRequest(String url) throws ClientProtocolException, IOException {
        return getContent(execute(new HttpDelete(escape(url)), null));
    }

    protected InputStream doHttpImageRequest(String url) throws ClientProtocolException, IOException {
        return doHttpTestImageRequest(url);
    }

    /**
     * Downloads a picture or medium from a full url; null unless the answer is 2xx.
     */
    public InputStream doHttpTestImageRequest(String url) throws ClientProtocolException, IOException {
        HttpResponse response = execute(new HttpGet(escape(url)), null);
        mHttpStatus = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
        return mHttpStatus >= 200 && mHttpStatus < 300 && body != null ? new ByteArrayInputStream(body) : null;
    }

    /**
     * The body of a GET as text: "" for a 2xx answer without one, null for any other status.
     */
    public String doHttpGetDaoRequest(String url) throws ClientProtocolException, IOException {
        InputStream content = getContent(execute(new HttpGet(escape(url)), null));
        if (content == null) {
            return mHttpStatus >= 200 && mHttpStatus < 300 ? "" : null;
        }
        byte[] body = new byte[content.available()];
        content.read(body);
        return new String(body, "UTF-8");
    }
}
