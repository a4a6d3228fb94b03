/*
 * Sends queued answer and share requests to the server from the worker thread until the stored
 * UARequestQueue is empty. Each second the loop picks the first request whose start time has
 * passed and sends it through BMHTTPSync, with a handler that remembers the request's m_td. On a
 * reply it can parse, the handler removes that request and saves the queue. On a failure, or a
 * reply without the expected fields, it moves the request's start time to a random point within
 * its interval. m_isSending is set in the handler's onStart and cleared in onFinish, and it keeps
 * the loop from picking a new request while one is in flight.
 */
package kz.tv7.boom;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.Random;

import kz.tv7.boom.models.UARequest;
import kz.tv7.boom.models.UARequestQueue;
import kz.tv7.boom.net.BMHTTP;
import kz.tv7.boom.net.BMHTTPSync;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAnswerIntentService extends IntentService {
	private static final String TAG = "UserAnswerIntentService";
		
	private static final String ACTION_USER_ANSWER = "kz.tv7.boom.action.ACTION_USER_ANSWER";	
	
	private static final int SLEEP_TIMEOUT = 1000;
	
	/**
	 * Shared by the loop and both handlers; the loop picks a request only while it is false.
	 */
	private boolean m_isSending = false;
	
	public UserAnswerIntentService() {
		super("UserAnswerIntentService");
	}

	/**
	 * Each call adds an intent for the worker thread. An extra intent handled after the queue has
	 * emptied finds nothing and ends at once.
	 */
	public static void startActionUserAnswer(Context context) {
		Intent intent = new Intent(context, UserAnswerIntentService.class);
		intent.setAction(ACTION_USER_ANSWER);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			try{
				UARequestQueue q = UARequestQueue.getInstance(this);
				// Poll the queue until every request has been sent
				while (!q.isEmpty()) {
					if ( !m_isSending ) {
						// Takes the first due request in list order: with now at 5000 and start
						// times 6000 and 4000, index 1 is sent. If none is due, the loop only
						// sleeps.
						int request_to_send = -1;
						for (int i = 0; i < q.m_requests.size(); i++) {
							UARequest uar = q.m_requests.get(i);
							long current_time = System.currentTimeMillis();
							if (current_time > uar.m_td_when_start) {
								request_to_send = i;
								break;
							}
						}
						if (request_to_send != -1) {
							sendRequest( request_to_send );
						}
					}
					// The sleep runs after a send too, so at most about one request starts per
					// second.
					Thread.sleep(SLEEP_TIMEOUT);	
				}	
			} catch(Exception e) {
				Log.e(TAG,"UARequestQueue Exception " + e.getMessage());
			} 
		}
	}  

	/**
	 * Nothing is sent while offline: the request keeps its start time and is tried on a later
	 * round. m_timeZone picks between the two answer endpoints.
	 */
	private void sendRequest(int index) {
		UARequestQueue q = UARequestQueue.getInstance(this);
		if ( !q.isEmpty()) {
			UARequest uar = q.m_requests.get(index);
			if ( BMHTTP.isOnline(this) ) {
				RequestParams params = new RequestParams();
				for (Map.Entry<String, String> entry : uar.m_params.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
				if ( uar.m_request_type == UARequest.REQUEST_TYPE_ANSWER )
				{
					UserAnswerResponser r = new UserAnswerResponser();
					r.m_td_toremember = uar.m_td;
					if ( uar.m_timeZone )
						BMHTTPSync.getJSONNoParams(this, "UserAnswerTimeZoneCache", params, r);
					else
						BMHTTPSync.getJSONNoParams(this, "UserAnswerCache", params, r);
				}
				else if ( uar.m_request_type == UARequest.REQUEST_TYPE_SHARE )
				{
					SocialShareAnswerSendResponser r =  new SocialShareAnswerSendResponser();
					r.m_td_toremember = uar.m_td;
					BMHTTPSync.getJSONNoParams(this, "ShareAnswer", params, r);
				}
			}	
		}
	}
    
	/**
	 * Requests are matched by m_td; the first match is removed and the queue is saved at once.
	 */
	private void deleteRequest(long time_to_remember) {
		UARequestQueue q = UARequestQueue.getInstance(this);
		for (int i = 0; i < q.m_requests.size(); i++) {
			UARequest uar = q.m_requests.get(i);
			if (uar.m_td == time_to_remember) {
				q.m_requests.remove(i);
				UARequestQueue.save(this, q);
				break;
			}
		}
	}
	
	/**
	 * Moves the matched request's start to a random point up to m_time_interval_user_answer_send
	 * seconds from now. For example, an interval of 30 gives a delay of 0 to 29999 ms. The
	 * interval must be positive, since nextInt rejects a bound of 0 or less.
	 */
	private void addExtraTime(long time_to_remember) {
		UARequestQueue q = UARequestQueue.getInstance(this);
		for (int i = 0; i < q.m_requests.size(); i++) {
			UARequest uar = q.m_requests.get(i);
			if (uar.m_td == time_to_remember) {	
				Random r = new Random();
				uar.m_td_when_start = System.currentTimeMillis() + r.nextInt(uar.m_time_interval_user_answer_send * 1000);					
				UARequestQueue.save(this, q);
				break;
			}
		}
	}
	  
	private class SocialShareAnswerSendResponser extends JsonHttpResponseHandler {
		  
		public long m_td_toremember;
	    SocialShareAnswerSendResponser() {
	    	super();
	    }

	   	@Override
	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	   		try {
	   			JSONObject result = response.getJSONObject("result")
							.getJSONObject("data");
				int response_status = result.getInt("response_status");
				if (response_status == 1) {

				}
				// The request is removed whatever response_status holds; only a missing field
				// counts as failure.
				deleteRequest(m_td_toremember);
	   		} catch (JSONException e) {
	   			// an answer without its fields is a failure: the request waits its new delay
	   			doOnFailure();
			}
	    }
	
	   	@Override
	   	public void onStart() {   		
	   		m_isSending = true;
	   	}
	   	
	   	@Override
	   	public void onFinish() {   		
	   		m_isSending = false;
	   	}
	   	
		@Override
	    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	   		doOnFailure();
	    }
	
		@Override
	    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
	   		doOnFailure();
	    }
	    
	    @Override
	    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	    	doOnFailure();
	    }
	
		private void doOnFailure() {
			addExtraTime(m_td_toremember);
		}
	  }

	/**
	 * Handles answer requests the same way the share handler handles share requests.
	 */
	private class UserAnswerResponser extends JsonHttpResponseHandler {

		public long m_td_toremember;

		UserAnswerResponser() {
			super();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				JSONObject result = response.getJSONObject("result")
						.getJSONObject("data");
				int response_status = result.getInt("response_status");
				if (response_status == 1) {

				}
				deleteRequest(m_td_toremember);
			} catch (JSONException e) {
				// an answer without its fields is a failure: the request waits its new delay
				doOnFailure();
			}
		}

		@Override
		public void onStart() {
			m_isSending = true;
		}

		@Override
		public void onFinish() {
			m_isSending = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			doOnFailure();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			doOnFailure();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			doOnFailure();
		}

		private void doOnFailure() {
			addExtraTime(m_td_toremember);
		}
	}
}
