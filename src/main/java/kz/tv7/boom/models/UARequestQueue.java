/*
 * Keeps a list of pending UARequest objects and stores it in preferences as one JSON array string.
 * getInstance builds a single shared queue from the stored string on first use, and serialize and
 * deserialize do the conversion. save writes any queue back, while load builds a separate,
 * unshared queue from the same stored value. Callers change m_requests directly and must call save
 * for the change to persist.
 */
package kz.tv7.boom.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kz.tv7.boom.back.BMPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UARequestQueue {

    public List<UARequest> m_requests = new ArrayList<>();
    private Context mContext;

    private static final String TAG = "UARequestQueue";

    private static UARequestQueue instance = null;

    private UARequestQueue() {
    }

    /**
     * On the first call, if the stored string is null, empty or not a JSON array, the new empty
     * queue is written back, so preferences then hold "[]".
     */
    public static UARequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new UARequestQueue();

            if (!instance.deserialize(BMPreferences.getRequestQueue(context))) {
                BMPreferences.setRequestQueue(context, instance.serialize());
            }
        }

        return instance;
    }

    /**
     * Returns null rather than a partial array if any request fails to convert.
     */
    public String serialize() {
        String sResult = null;

        try {
            JSONArray json_array = new JSONArray();

            for (int i = 0; i < m_requests.size(); i++) {
                UARequest uar = m_requests.get(i);

                JSONObject json = uar.getJSON();

                json_array.put(json);
            }

            sResult = json_array.toString();
        } catch (JSONException exc) {
        }

        return sResult;
    }

    /**
     * Returns true when the top-level array parses, even if some or all items were skipped, and
     * false for null, empty or malformed input. Parsed requests are appended to m_requests rather
     * than replacing it.
     */
    public boolean deserialize(String _sObject) {
        boolean bResult = false;

        if (_sObject != null && !_sObject.isEmpty()) {
            try {
                JSONArray json_array = new JSONArray(_sObject);

                for (int i = 0; i < json_array.length(); i++) {
                    // a stored request that can't be read is skipped; the others stay
                    try {
                        JSONObject json = json_array.getJSONObject(i);

                        UARequest uar = new UARequest();

                        uar.parseJSON(json);

                        m_requests.add(uar);
                    } catch (JSONException exc) {
                    }
                }

                bResult = true;

            } catch (JSONException exc) {
            }
        }

        return bResult;
    }

    public static void save(Context context, UARequestQueue queue) {
        BMPreferences.setRequestQueue(context, queue.serialize());
    }

    public static UARequestQueue load(Context context) {
        UARequestQueue queue = new UARequestQueue();
        queue.deserialize(BMPreferences.getRequestQueue(context));

        return queue;
    }

    public boolean isEmpty() {
        return m_requests.isEmpty();
    }
}
