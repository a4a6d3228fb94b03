package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.InputStream;
import java.net.URL;

import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.UARequest;
import kz.tv7.boom.models.UARequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * UserAnswerIntentService sends the queued answers and shares whose time has come, drops what
 * it sent, and gives a failed request a new random delay; the queue survives a restart.
 */
public class AnswerQueueTest extends AppTest {

	@Test
	public void dueRequestsAreSentAndRemoved() throws Exception {
		DrawerActivity drawer = loggedInDrawer().get();
		// The h of the login that loggedInDrawer just stored, so the requests carry the user's
		// real hash.
		String h = LoginModel.deserialized(BMPreferences.getLogin(drawer)).m_bmHash;
		UARequestQueue queue = UARequestQueue.getInstance(drawer);
		queue.m_requests.add(request(UARequest.REQUEST_TYPE_ANSWER, true, h, "answer", "1"));
		queue.m_requests.add(request(UARequest.REQUEST_TYPE_SHARE, false, h, "social", "vk"));
		UARequestQueue.save(drawer, queue);

		// handleIntent runs the service's work on the test thread and returns when it ends.
		Robolectric.buildIntentService(UserAnswerIntentService.class, new Intent()).create().handleIntent();
		// queue is the same instance the service works on, so its being empty shows both requests
		// went out.
		assertTrue(queue.isEmpty());
		assertEquals("[]", BMPreferences.getRequestQueue(drawer));
		try (InputStream in = new URL(STUB + "/1.0/UserProfile?h=" + h).openStream()) {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("result").getJSONObject("data");
			assertEquals("26", data.getString("user_points"));
		}
	}

	@Test
	public void aFailedRequestStaysWithANewDelayAndSurvivesARestart() throws Exception {
		DrawerActivity drawer = loggedInDrawer().get();
		UARequestQueue queue = UARequestQueue.getInstance(drawer);
		UARequest answer = request(UARequest.REQUEST_TYPE_ANSWER, false, "h", "answer", "1");
		queue.m_requests.add(answer);
		UARequestQueue.save(drawer, queue);
		stub("down?on=1");

		// the service works its queue on its own worker thread, as IntentService does
		UserAnswerIntentService created = Robolectric.buildIntentService(UserAnswerIntentService.class, new Intent()).create().get();
		// onHandleIntent is protected, so reflection calls it on a thread the test owns and can
		// interrupt.
		java.lang.reflect.Method work = UserAnswerIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		work.setAccessible(true);
		Thread service = new Thread(() -> {
			try {
				work.invoke(created, new Intent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		service.start();
		long deadline = System.currentTimeMillis() + 20000;
		// The answer's start moving past now marks its new delay; the loop gives up after 20 s.
		while (answer.m_td_when_start < System.currentTimeMillis() && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		// saving the queue commits the preferences, and a commit swallows an interrupt; so repeat it
		while (service.isAlive()) {
			service.interrupt();
			service.join(100);
		}
		// The failed answer stays queued, with its start between now and 180 s ahead.
		assertEquals(1, queue.m_requests.size());
		assertTrue(answer.m_td_when_start > System.currentTimeMillis());
		assertTrue(answer.m_td_when_start <= System.currentTimeMillis() + 180 * 1000);

		// a stored request that can't be read costs none of the others
		BMPreferences.setRequestQueue(drawer, BMPreferences.getRequestQueue(drawer).replaceFirst("\\[", "[{\"m_td\":1},"));
		// Clearing the singleton makes getInstance read the queue again from preferences.
		setStatic(UARequestQueue.class, "instance", null);
		UARequest restored = UARequestQueue.getInstance(drawer).m_requests.get(0);
		// Index 0 holds the real answer with its start and parameters, so the unreadable entry was
		// dropped.
		assertEquals(answer.m_td_when_start, restored.m_td_when_start);
		assertEquals("101", restored.m_params.get("content_id"));
	}

	private static UARequest request(int type, boolean timeZone, String h, String key, String value) {
		UARequest r = new UARequest();
		r.m_request_type = type;
		r.m_td = System.nanoTime();
		// One second in the past, so the request is due at once.
		r.m_td_when_start = System.currentTimeMillis() - 1000;
		r.m_timeZone = timeZone;
		r.m_params.put("content_id", "101");
		r.m_params.put("h", h);
		r.m_params.put(key, value);
		return r;
	}
}
