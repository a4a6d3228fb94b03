/*
 * User profile fields filled from two sources: server JSON through parseProfile and parseScore,
 * and a stored JSON round-trip through SerializableModel, saved under the profile preference key
 * by save and load. The stored form uses the field names as keys, while server JSON uses different
 * key names. A live flag in the server data stops parseProfile from overwriting the score.
 */
package kz.tv7.boom.models;

import android.content.Context;

import kz.tv7.boom.back.BMPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel implements SerializableModel{

	public String m_userId           = null;
	public String m_userFirstName    = null;
	public String m_userLastName     = null; 
	public String m_userBigAvatar    = null;
	public String m_userSmallAvatar  = null;
	public String m_userScore        = null;
    public String m_userPhone        = null;
    public String m_userEmail        = null;
    /**
     * Only serialized and deserialized here; neither server parser sets it.
     */
    public long   m_td_notice        = 0;
	
	@Override
	public String serialize() {
		String sResult = null;
		try{
			JSONObject jbase = new JSONObject();
			jbase 					
				.put("m_userId", m_userId)
				.put("m_userFirstName", m_userFirstName)
				.put("m_userLastName", m_userLastName)
				.put("m_userBigAvatar", m_userBigAvatar)
				.put("m_userSmallAvatar", m_userSmallAvatar)
				.put("m_userScore", m_userScore)
                .put("m_userPhone", m_userPhone)
                .put("m_userEmail", m_userEmail)
                .put("m_td_notice", m_td_notice);
			// Null fields are left out, because put with null removes the key, and come back as
			// null on deserialize.
			sResult = jbase.toString();
		} catch (JSONException _jex){}
		return sResult;
	}

	@Override
	public boolean deserialize(String _sObject) {
		boolean lSuccess = false;
		try{
			JSONObject jbase = new JSONObject(_sObject);			
			m_userId         = jbase.optString("m_userId", null);
			m_userFirstName  = jbase.optString("m_userFirstName", null);
			m_userLastName   = jbase.optString("m_userLastName", null);
			m_userBigAvatar  = jbase.optString("m_userBigAvatar", null);
			m_userSmallAvatar= jbase.optString("m_userSmallAvatar", null);
			m_userScore      = jbase.optString("m_userScore", null);
            m_userPhone      = jbase.optString("m_userPhone", null);
            m_userEmail      = jbase.optString("m_userEmail", null);
            // Every key is optional, so a stored "{}" deserializes as true with null strings and
            // m_td_notice 0.
            m_td_notice      = jbase.optLong("m_td_notice", 0);
			lSuccess = true;
		} catch (JSONException _jex){}
		return lSuccess;
	}
	
	/**
	 * Ignores the deserialize result; an empty or malformed string returns a model with its
	 * initial nulls and 0.
	 */
	public static ProfileModel deserialized(String _sObject){
		ProfileModel m = new ProfileModel();
		m.deserialize(_sObject);
		return m;
	}
	
	public static void save(Context context, ProfileModel pm){
		BMPreferences.setProfile(context, pm.serialize());
	}
	
	/**
	 * On first run getProfile returns an empty string, so this returns an empty-field model rather
	 * than null.
	 */
	public static ProfileModel load(Context context){
		return ProfileModel.deserialized(BMPreferences.getProfile(context));
	}

    // if is_live - no user score
    public boolean parseProfile(JSONObject data){ 
        m_userId 			= data.optString("user_id", null);
        m_userFirstName 	= data.optString("user_first_name", null);
        m_userLastName 		= data.optString("user_last_name", null);
        m_userBigAvatar 	= data.optString("user_avatar_big", null);
        m_userSmallAvatar 	= data.optString("user_avatar", null);

        // Only the string "1" marks the profile as live; optString converts the number 1 to "1",
        // but true or "true" do not match.
        boolean is_live = false;
        if(data.has("is_live") && 
           data.optString("is_live", "0").equals("1"))
        {
            is_live = true;
        }
        // When live, m_userScore keeps its previous value, possibly null.
        if(!is_live){
                m_userScore		= data.optString("user_points", null);
        }
        // Missing or JSON-null phone and email become empty strings, whereas missing name and
        // avatar fields become null.
        if(data.isNull("user_phone")){
                m_userPhone = "";
        } else {
            m_userPhone = data.optString("user_phone", "");
        }
        if(data.isNull("user_email")){
                m_userEmail = "";
        } else {
            m_userEmail = data.optString("user_email", "");
        }
        // Returning is_live tells the caller whether m_userScore was left unchanged.
        return is_live;
    }

    public void parseScore(JSONObject data){
        // A missing user_points gives "0" here, while parseProfile gives null in that case.
        m_userScore		= data.optString("user_points", "0");
    }
	
}
