/*
 * Process-wide singleton that holds the app credentials and OAuth session for the REST API and
 * keeps them in private SharedPreferences. getInstance binds the first context and reloads the
 * saved state. auth stores the credentials and starts MyMailAuthActivity for a result, and the
 * host activity must forward its onActivityResult here so the tokens and user id are stored, saved
 * and reported through Callback. The make_request_* methods build signed stream.post calls. They
 * sort the raw key=value pairs, join them, wrap them in the user id and private key, and take the
 * md5 hash.
 */
package ru.evdaro.mymailru_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

public class MyMailClient {

	/**
	 * Created eagerly, and the private constructor keeps this the only instance.
	 */
	private static MyMailClient instance = new MyMailClient();

	private Context m_context;

	public String m_client_id;
	public String m_private_key;

	public String m_access_token;
	public String m_refresh_token;

	public String m_mailru_id;

	private boolean m_isLoggined = false;

	public interface Callback {
		public void onSuccess();

		public void onFailure();
	}

	/**
	 * Read once when the class loads; the literal URL is used unless that system property is set.
	 */
	public static final String API_ADDRESS = System.getProperty("boom.mymail.url", "https://www.appsmail.ru/platform/api");

	private static final String PREFERENCE_NAME = "MyMailClient_data";

	/**
	 * Lets onActivityResult pick out the result of the login activity from other results the host
	 * receives.
	 */
	private static final int REQUEST_ID = 47841;

	private Callback m_callback;

	private MyMailClient() {
	}

	/**
	 * Only the first context is kept and state is restored only then, so later calls ignore their
	 * context argument.
	 */
	public static MyMailClient getInstance(Context context) {
		if (instance.m_context == null) {
			instance.m_context = context;
			instance.restore_data();
		}
		return instance;
	}

	public void setCallBack(Callback c) {
		m_callback = c;
	}

	private void restore_data() {
		if (m_context != null) {
			SharedPreferences sp = m_context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);

			// Preference keys match the field names that save_data writes.
			m_client_id = sp.getString("m_client_id", null);
			m_private_key = sp.getString("m_private_key", null);

			m_access_token = sp.getString("m_access_token", null);
			m_refresh_token = sp.getString("m_refresh_token", null);

			m_mailru_id = sp.getString("m_mailru_id", null);

			m_isLoggined = sp.getBoolean("m_isLoggined", false);
		}
	}

	private void save_data() {
		if (m_context != null) {
			SharedPreferences sp = m_context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();

			editor.putString("m_client_id", m_client_id);
			editor.putString("m_private_key", m_private_key);

			editor.putString("m_access_token", m_access_token);
			editor.putString("m_refresh_token", m_refresh_token);

			editor.putString("m_mailru_id", m_mailru_id);

			editor.putBoolean("m_isLoggined", m_isLoggined);

			// commit writes synchronously, so the data is on disk when this returns.
			editor.commit();
		}
	}

	/**
	 * The credentials stay in memory only until a later save_data, run on a successful login or on
	 * logout, persists them.
	 */
	public void auth(Activity activity, String client_id, String private_key) {
		m_client_id = client_id;
		m_private_key = private_key;

		Intent i = new Intent(activity, MyMailAuthActivity.class);

		i.putExtra("client_id", m_client_id);
		i.putExtra("private_key", m_private_key);

		activity.startActivityForResult(i, REQUEST_ID);
	}

	/**
	 * A result with any other request code is left untouched, so the host can pass every result
	 * through here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ID) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();

					if (bundle != null) {
						m_access_token = bundle.getString("access_token");
						m_refresh_token = bundle.getString("refresh_token");

						m_mailru_id = bundle.getString("x_mailru_vid");

						m_isLoggined = true;
						save_data();
						if (m_callback != null) {
							m_callback.onSuccess();
						}
					}
				} else {
					if (m_callback != null) {
						m_callback.onFailure();
					}
				}
			} else {
				if (m_callback != null) {
					m_callback.onFailure();
				}
			}
		}
	}

	public boolean isLoginned() {
		return m_isLoggined;
	}

	public String getId() {
		return m_mailru_id;
	}

	/**
	 * reset_data keeps client_id and private_key, so they remain saved after logout.
	 */
	public void logout() {
		reset_data();
		save_data();
	}

	private void reset_data() {
		m_access_token = null;
		m_refresh_token = null;

		m_mailru_id = null;

		m_isLoggined = false;
	}

	/**
	 * The signature for a user id of "7" and a key of "K" is the md5 of
	 * "7app_id=1method=stream.postsession_key=stext=ttitle=Tuser_text=uK", with the pairs in
	 * String order.
	 */
	public String make_request_stream_post(String user_text, String text,
			String title) {
		String sig = null;
		ArrayList<String> params = new ArrayList<String>();
		// sParams carries URL-encoded values for the query, while params keeps the raw values that
		// the signature is computed from.
		String sParams = "";
		String sigParams = "";
		try {
			params.add("method=stream.post");
			sParams += "method=stream.post";
			params.add("app_id=" + m_client_id);
			sParams += "&app_id=" + m_client_id;
			params.add("session_key=" + m_access_token);
			sParams += "&session_key=" + m_access_token;
			params.add("user_text=" + user_text);
			sParams += "&user_text=" + URLEncoder.encode(user_text, "UTF-8");
			params.add("text=" + text);
			sParams += "&text=" + URLEncoder.encode(text, "UTF-8");
			params.add("title=" + title);
			sParams += "&title=" + URLEncoder.encode(title, "UTF-8");
			// подпись считается по отсортированным незакодированным параметрам
			Collections.sort(params);
			for (int i = 0; i < params.size(); i++) {
				sigParams += params.get(i);
			}
		} catch (UnsupportedEncodingException e) {
		}
		sig = md5(m_mailru_id + sigParams + m_private_key);
		// sig goes on last and is not itself part of the signed string.
		sParams += "&sig=" + sig;
		return API_ADDRESS + "?" + sParams;
	}

	public String make_request_stream_post_url1(String user_text, String text,
			String title, String url1_text, String url1, String img_url) {
		String sig = null;
		ArrayList<String> params = new ArrayList<String>();
		String sParams = "";
		String sigParams = "";
		try {
			params.add("method=stream.post");
			sParams += "method=stream.post";
			params.add("app_id=" + m_client_id);
			sParams += "&app_id=" + m_client_id;
			params.add("session_key=" + m_access_token);
			sParams += "&session_key=" + m_access_token;
			params.add("user_text=" + user_text);
			sParams += "&user_text=" + URLEncoder.encode(user_text, "UTF-8");
			params.add("text=" + text);
			sParams += "&text=" + URLEncoder.encode(text, "UTF-8");
			params.add("title=" + title);
			sParams += "&title=" + URLEncoder.encode(title, "UTF-8");
			// A null link or image argument is left out of both the query and the signature.
			if (url1_text != null) {
				params.add("link1_text=" + url1_text);
				sParams += "&link1_text=" + URLEncoder.encode(url1_text, "UTF-8");
			}
			if (url1 != null) {
				params.add("link1_href=" + url1);
				sParams += "&link1_href=" + URLEncoder.encode(url1, "UTF-8");
			}
			if (img_url != null) {
				params.add("img_url=" + img_url);
				sParams += "&img_url=" + URLEncoder.encode(img_url, "UTF-8");
			}
			Collections.sort(params);
			for (int i = 0; i < params.size(); i++) {
				sigParams += params.get(i);
			}
		} catch (UnsupportedEncodingException e) {
		}
		sig = md5(m_mailru_id + sigParams + m_private_key);
		sParams += "&sig=" + sig;
		return API_ADDRESS + "?" + sParams;
	}
	/**
	 * Returns only the signature, not a URL, and signs no user_text pair.
	 */
	public String make_request_stream_post_url1_no_params(String text,
			String title, String url1_text, String url1, String img_url) {
		String sig = null;
		ArrayList<String> params = new ArrayList<String>();
		String sigParams = "";
		params.add("method=stream.post");
		params.add("app_id=" + m_client_id);
		params.add("session_key=" + m_access_token);
		params.add("text=" + text);
		params.add("title=" + title);
		if (url1_text != null) {
			params.add("link1_text=" + url1_text);
		}
		if (url1 != null) {
			params.add("link1_href=" + url1);			 
		}
		if (img_url != null) {
			params.add("img_url=" + img_url);
		}
		Collections.sort(params);
		for (int i = 0; i < params.size(); i++) {
			sigParams += params.get(i);
		}
		sig = md5(m_mailru_id + sigParams + m_private_key);
		return sig;
	}
	public void parse_request_stream_post(String response) {

	}

	public static final String md5(final String toEncrypt) {
		String s = "";
		try {
			final MessageDigest digest = MessageDigest.getInstance("md5");
			digest.update(toEncrypt.getBytes());
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Each byte becomes two hex digits, so the 16-byte digest gives 32 characters,
				// lowercased below.
				sb.append(String.format("%02X", bytes[i]));
			}
			s = sb.toString().toLowerCase();
		} catch (Exception exc) {
		}
		return s;
	}
}
