/*
 * Checks the URL and signature that MyMailClient builds for a stream.post against an md5 computed
 * here over the same sorted parameters. The singleton's client id, private key, token and user id
 * are set first, as the expected signature is built from them.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

import ru.evdaro.mymailru_sdk.MyMailClient;

/**
 * Mail.ru's request signing: md5 of uid + the sorted raw parameters + the private key; the
 * query carries the encoded values and that signature.
 */
public class MyMailClientTest extends AppTest {

	@Test
	public void streamPostIsSignedOverTheSortedRawParametersAndEncodedInTheQuery() throws Exception {
		MyMailClient client = MyMailClient.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		client.m_client_id = "700";
		client.m_private_key = "secret";
		client.m_access_token = "tok";
		client.m_mailru_id = "4242";

		String url = client.make_request_stream_post_url1("Игра http://boom.example/app", "Текст & ещё", "BOOM!", null, "http://boom.example/app", null);
		// Parameters are sorted by name and joined as name=value with no separator and no
		// encoding; arguments passed as null do not appear.
		String sorted = "app_id=700link1_href=http://boom.example/appmethod=stream.postsession_key=toktext=Текст & ещё"
				+ "title=BOOM!user_text=Игра http://boom.example/app";
		Uri uri = Uri.parse(url);
		// The base URL, up to the '?', comes from the system property boom.mymail.url.
		assertEquals(System.getProperty("boom.mymail.url"), url.substring(0, url.indexOf('?')));
		assertEquals(md5("4242" + sorted + "secret"), uri.getQueryParameter("sig"));
		assertEquals("Текст & ещё", uri.getQueryParameter("text"));
		assertEquals("Игра http://boom.example/app", uri.getQueryParameter("user_text"));
		// A null image argument leaves img_url out of the query.
		assertEquals(null, uri.getQueryParameter("img_url"));

		String withoutUserText = "app_id=700method=stream.postsession_key=toktext=Текст & ещёtitle=BOOM!";
		// The no-params builder returns only the signature, here over a set without user_text and
		// link1_href.
		assertEquals(md5("4242" + withoutUserText + "secret"),
				client.make_request_stream_post_url1_no_params("Текст & ещё", "BOOM!", null, null, null));
	}

	private static String md5(String text) throws Exception {
		// BigInteger drops leading zero bits, so %032x pads the digest back to 32 lowercase hex
		// digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
