/*
 * Blocking counterpart of BMHTTP. A shared SyncHttpClient runs each GET on the calling thread, so
 * the handler has finished before the call returns, and on Android calls belong on a background
 * thread.
 */
package kz.tv7.boom.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Map;

/*
*  Http Sync class
* */

public class BMHTTPSync {
    /**
     * Read from the same system property, with the same default, as BMHTTP.
     */
    private static final String BASE_URL = System.getProperty("boom.backend.url", "http://backend.example/1.0/");

    private static AsyncHttpClient client = new SyncHttpClient();

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    private static RequestParams setRequestData(RequestParams params) {
        Map<String, String> m = BMHTTPRequestData.getInstance().getData();

        for (Map.Entry<String, String> entry : m.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        return params;
    }

    public static RequestHandle getJSON(Context cnt, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        // Settings are reapplied on every call because the client is shared: a 30 s timeout, no
        // retries, and 10 s between retries (unused while retries are zero).
        client.setTimeout(30 * 1000);
        client.setMaxRetriesAndTimeout(0, 10 * 1000);

        return client.get(cnt, getAbsoluteUrl(url), setRequestData(params), responseHandler);
    }

    /**
     * Unlike getJSON, the shared BMHTTPRequestData pairs are not added.
     */
    public static RequestHandle getJSONNoParams(Context cnt, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.setTimeout(30 * 1000);
        client.setMaxRetriesAndTimeout(0, 10 * 1000);

        return client.get(cnt, getAbsoluteUrl(url), params, responseHandler);
    }
}
