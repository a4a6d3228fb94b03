/*
 * Wraps one shared asynchronous loopj client for GET requests that return JSON, plus helpers that
 * report network state. Relative URLs are joined to BASE_URL. The variants without "NoParams" also
 * merge the shared key/value pairs from BMHTTPRequestData into the caller's params before sending.
 * Results arrive through the caller's handler, not the return value.
 */
package kz.tv7.boom.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class BMHTTP {
    public final static int TYPE_NOTYPE = 0;
    public final static int TYPE_WIFI = 1;
    public final static int TYPE_MOBILE = 2;

    /**
     * Taken from the JVM system property when it is set, else the default. The default ends in a
     * slash and getAbsoluteUrl inserts nothing between base and path.
     */
    public static final String BASE_URL = System.getProperty("boom.backend.url", "http://backend.example/1.0/");

    private static AsyncHttpClient client = new AsyncHttpClient();

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Mutates and returns the passed params object, so it must not be null.
     */
    private static RequestParams setRequestData(RequestParams params) {
        Map<String, String> m = BMHTTPRequestData.getInstance().getData();

        for (Map.Entry<String, String> entry : m.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        return params;
    }

    public static RequestHandle getJSON(Context cnt, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        return client.get(cnt, getAbsoluteUrl(url), setRequestData(params), responseHandler);
    }

    /**
     * Same as getJSON, but sends only the caller's params without the shared data.
     */
    public static RequestHandle getJSONNoParams(Context cnt, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        return client.get(cnt, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Takes a full URL, unlike getJSON. No handle is returned, so the request can be stopped
     * through deleteRequests with the same context.
     */
    public static void getAbsoluteJSON(Context cnt, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(cnt, url, setRequestData(params), responseHandler);
    }

    public static void getAbsoluteJSONNoParams(Context cnt, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(cnt, url, params, responseHandler);
    }

    /**
     * Sends no parameters at all, neither shared ones nor the caller's.
     */
    public static void getGeneral(Context cnt, String url, JsonHttpResponseHandler responseHandler) {
        client.get(cnt, url, responseHandler);
    }

    /**
     * Also true while a connection is still being set up, not only once it is established.
     */
    public static boolean isOnline(Context cnt) {
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static int getConnectionType(Context cnt) {
        ConnectivityManager connMgr = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wi-Fi is checked first, so when both are connected the result is TYPE_WIFI.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // a device may lack either radio (no info then), and a radio may be on without a connection
        if (wifi != null && wifi.isConnected()) {
            return TYPE_WIFI;
        } else if (mobile != null && mobile.isConnected()) {
            return TYPE_MOBILE;
        } else {
            return TYPE_NOTYPE;
        }
    }

    /**
     * Cancels the requests this client started with the given context.
     */
    public static void deleteRequests(Context cnt){
        client.cancelRequests(cnt, true);
    }
}
