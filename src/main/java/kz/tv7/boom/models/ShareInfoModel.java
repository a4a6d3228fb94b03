/*
 * Holds share content (text, title, subtitle, image, link name and URL) with a JSON round-trip
 * through SerializableModel that uses the field names as keys.
 */
package kz.tv7.boom.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoModel implements SerializableModel {

    public String mText;
    public String mTitle;
    public String mSubTitle;
    public String mImage;
    public String mUrlName;
    public String mUrl;

    @Override
    public String serialize() {
        String sResult = null;
        try{
            JSONObject jbase = new JSONObject();
            // Null fields are dropped by put, and deserialize restores them as null through
            // optString's null fallback.
            jbase.put("mText", mText)
                 .put("mTitle", mTitle)
                 .put("mSubTitle", mSubTitle)
                 .put("mImage", mImage)
                 .put("mUrlName", mUrlName)
                 .put("mUrl", mUrl);
            sResult = jbase.toString();
        }catch(JSONException _ex){
        }
        return sResult;
    }

    @Override
    public boolean deserialize(String _sObject) {
        boolean bresult = false;
        try{
            // Only malformed JSON makes this return false; every key is optional, so "{}" returns
            // true with all fields null.
            JSONObject jbase = new JSONObject(_sObject);
            mText = jbase.optString("mText", null);
            mTitle = jbase.optString("mTitle", null);
            mSubTitle = jbase.optString("mSubTitle", null);
            mImage = jbase.optString("mImage", null);
            mUrl = jbase.optString("mUrl", null);
            mUrlName = jbase.optString("mUrlName", null);
            bresult = true;
        }catch(JSONException _ex){
        }
        return bresult;
    }
}
