/*
 * Stores the sign-in state (signed-in flag, login type, tokens for each network, VK id and hash)
 * with a JSON round-trip through SerializableModel. Type codes 1 to 4 also act as the network ids
 * in SocialShareRemember.
 */
package kz.tv7.boom.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel implements SerializableModel {
	public final static int LOGIN_TYPE_UNDEFINED = 0;
	public final static int LOGIN_TYPE_FB        = 1;
	public final static int LOGIN_TYPE_VK        = 2;
	public final static int LOGIN_TYPE_TW        = 3;
    public final static int LOGIN_TYPE_MM        = 4;
	
	public boolean m_isLoginned;
	public int     m_loginType;
	public String  m_fbToken;
	public String  m_vkToken;
	public String  m_twToken;

    public long m_vkId;

    public String m_bmHash;

	@Override
	public String serialize() {
		// Null fields leave their keys out, because JSONObject.put with a null value removes the
		// mapping; deserialize turns missing keys back into null.
		String sResult = null;
		try{
			JSONObject jbase = new JSONObject();
			jbase
				.put("isLoginned", m_isLoginned)
				.put("loginType", m_loginType)
				.put("fbToken", m_fbToken)
				.put("vkToken", m_vkToken)
				.put("twToken", m_twToken)

                .put("vkId", m_vkId)

                .put("bmHash", m_bmHash);

			sResult = jbase.toString();
		} catch (JSONException _jex){}
		return sResult;
	}

	@Override
	public boolean deserialize(String _sObject) {
		boolean lSuccess = false;
		try{
			// isLoginned and loginType are required: if either is missing, getBoolean or getInt
			// throws and the result is false, while the tokens, vkId and bmHash fall back to null
			// or 0.
			JSONObject jbase = new JSONObject(_sObject);			
			m_isLoginned = jbase.getBoolean("isLoginned");
			m_loginType  = jbase.getInt("loginType");
			m_fbToken    = jbase.optString("fbToken", null);
			m_vkToken    = jbase.optString("vkToken", null);
			m_twToken    = jbase.optString("twToken", null);

            m_vkId       = jbase.optLong("vkId", 0L);

            m_bmHash     = jbase.optString("bmHash", null);

			lSuccess = true;
		} catch (JSONException _jex){}
		return lSuccess;
	}
	
	/**
	 * Ignores whether deserialize succeeded; on bad input the model keeps its defaults (false, 0,
	 * nulls) or the fields set before the failure.
	 */
	public static LoginModel deserialized(String _sObject){
		LoginModel m = new LoginModel();
		m.deserialize(_sObject);
		return m;
	}
	
}
