/*
 * Holds one queued request (a type code, timing values and string parameters) and converts it to
 * and from a JSON object whose keys match the field names. getJSON and parseJSON use the same
 * layout, so a request written by one reads back through the other with the same fields.
 */
package kz.tv7.boom.models;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UARequest {
    public final static int REQUEST_TYPE_ANSWER = 0;
    public final static int REQUEST_TYPE_SHARE = 1;

    public long m_td;
    public long m_td_when_start;
    public boolean m_timeZone;

    /**
     * Default used here and also by parseJSON when the stored object lacks this key.
     */
    public int m_time_interval_user_answer_send = 180;

    public int m_request_type;
    public Map<String, String> m_params = new ArrayMap<>();

    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("m_td", m_td);
        json.put("m_td_when_start", m_td_when_start);
        json.put("m_timeZone", m_timeZone);
        json.put("m_time_interval_user_answer_send", m_time_interval_user_answer_send);
        json.put("m_request_type", m_request_type);

        // The parameter map is written as an array of {key, value} objects rather than a nested
        // object, and parseJSON reads that same shape back.
        JSONArray jarray_params = new JSONArray();

        for (Map.Entry<String, String> entry : m_params.entrySet()) {
            JSONObject jparam = new JSONObject();

            jparam.put("key", entry.getKey());
            jparam.put("value", entry.getValue());

            jarray_params.put(jparam);
        }

        json.put("m_params", jarray_params);

        return json;
    }

    /**
     * Fills this object in place. Every field except the interval must be present, or a
     * JSONException is thrown. m_params is added to rather than cleared, so a repeated key
     * overwrites its value and earlier keys stay. Returns true once every field has been read.
     */
    public boolean parseJSON(JSONObject json) throws JSONException {
        m_td = json.getLong("m_td");
        m_td_when_start = json.getLong("m_td_when_start");
        m_timeZone = json.getBoolean("m_timeZone");
        m_time_interval_user_answer_send = json.optInt("m_time_interval_user_answer_send", 180);

        m_request_type = json.getInt("m_request_type");

        JSONArray jarray_params = json.getJSONArray("m_params");

        for (int i = 0; i < jarray_params.length(); i++) {
            JSONObject json_param = jarray_params.getJSONObject(i);

            String key = json_param.getString("key");
            String value = json_param.getString("value");

            m_params.put(key, value);
        }

        return true;
    }
}
