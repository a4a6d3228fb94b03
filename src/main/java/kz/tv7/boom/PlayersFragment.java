/*
 * Shows the list of teams in a drawer section, fetched from the server's Teams endpoint and
 * refreshed by pulling down. The first onResume after a view is created starts the fetch, and each
 * fetch runs requestTeams and posts a 30-second timeout. TeamsRequestResponser parses a successful
 * reply into a PlayersModel for PlayersAdapter and drives the refresh spinner from the request's
 * start and finish. Tapping a team opens PlayersActivity with the team's name and its players JSON
 * array as a string.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.back.BMToast;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.PlayersModel;
import kz.tv7.boom.net.BMHTTP;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersFragment extends Fragment {
	private static final String TAG = "PlayersFragment";
	private ListView m_listView;
	private PlayersAdapter m_adapter;
	private FixedSwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Set in onCreateView and cleared in onResume, so a fetch happens once per view creation, not
	 * on every resume.
	 */
	private boolean m_hasJustCreated = false;
	private RequestHandle m_teamsRequest;
	
	public static PlayersFragment newInstance() {
		PlayersFragment fragment = new PlayersFragment();
		return fragment;
	}

	public PlayersFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.fragment_players, container, false);
		m_listView = (ListView) v.findViewById(R.id.team_list);
		m_adapter = new PlayersAdapter(getActivity(), getActivity().getLayoutInflater());
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTeamClicked(position);
            }
        });
		mSwipeRefreshLayout = (FixedSwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyFragmentForRefresh();
            }
        });
		
		m_hasJustCreated = true;
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((DrawerActivity) activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_PLAYERS);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh view starts with an empty adapter, so it needs its first fetch here; later
		// resumes keep the loaded rows.
		if (m_hasJustCreated) {
			m_hasJustCreated = false;
			notifyFragmentForRefresh();
		}
	}
	
	private void notifyFragmentForRefresh() {
		requestTeams();
		final RequestHandle request = m_teamsRequest;
		// stop the spinner and cancel the request if it is still running after 30 seconds
		new Handler().postDelayed(new Runnable() {
            // Every refresh posts its own timer. It acts only while its refresh's request is still
            // the latest stored one, and only while the spinner is still on.
            @Override public void run() {
            	// When offline no request starts, so onStart and onFinish never run; a spinner
            	// turned on by the pull then stays on until this timer stops it.
            	if(m_teamsRequest == request && mSwipeRefreshLayout.isRefreshing()) {
            		mSwipeRefreshLayout.setRefreshing(false);
            		// m_teamsRequest stays null if no request was ever started, e.g. when the
            		// first refresh happened offline.
            		if (m_teamsRequest != null)
            			m_teamsRequest.cancel(true);
            	}
            }
        }, 30000L);
	}
	
	private void requestTeams() {
		// Offline, the fetch is skipped with a toast and m_teamsRequest keeps its earlier handle.
		if (BMHTTP.isOnline(getActivity())) {
			RequestParams pms = new RequestParams();
			// Signed-in users send their stored hash as the h parameter; requests made while
			// signed out leave it out.
			if (BMLoginHelper.isLoggined(getActivity())) 
				pms.put("h", LoginModel.deserialized(BMPreferences.getLogin(getActivity())).m_bmHash);
			m_teamsRequest = BMHTTP.getJSON(getActivity(), "Teams", pms, new TeamsRequestResponser(getActivity()));
		} else
			BMToast.show(getActivity(), R.string.error_no_network);
	}
	
	/**
	 * The position maps straight to m_teams because this list has no header row. A JSONArray is
	 * not an Intent extra type, so the players travel as a string that PlayersActivity parses
	 * back.
	 */
	private void onTeamClicked(int position) {
		Intent i = new Intent(getActivity(), PlayersActivity.class);
		i.putExtra("name", m_adapter.m_data.m_teams.get(position).m_team_name);
		i.putExtra("players", m_adapter.m_data.m_teams.get(position).m_jarray.toString());
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
	}

	//****** request responses ******//
	private class TeamsRequestResponser extends JsonHttpResponseHandler {
		private Context m_context;

        /**
         * Keeps the context captured when the request was made, used for the toasts.
         */
        TeamsRequestResponser(Context context) {
        	m_context = context;
		}

    	@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// Expects the shape result.data holding response_status and teams; any missing key
				// throws JSONException and shows the JSON error toast. A status other than 1 shows
				// the status error and keeps the current rows.
				JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
				if (j_data.getInt("response_status") == 1) {
					PlayersModel m = new PlayersModel();
					m.parseJSON(j_data.getJSONArray("teams"));
					m_adapter.setData(m);
	            } else
					BMToast.show(m_context, R.string.error_update_teams_response_status_error);
	        } catch (JSONException e) {
				BMToast.show(m_context, R.string.error_update_teams_json_error);
			}
        }
    	
    	@Override
        public void onStart() { // Initiated the request
        	// A pull has already turned the spinner on, so here it is set only for fetches started
        	// from onResume.
        	if(!mSwipeRefreshLayout.isRefreshing())
        		mSwipeRefreshLayout.setRefreshing(true);
        }

		@Override
        public void onFinish() { // Completed the request (either success or failure)
			// Stops the spinner whichever way the request ended; the timeout then finds it off and
			// does nothing.
			if(mSwipeRefreshLayout.isRefreshing())
				mSwipeRefreshLayout.setRefreshing(false);
        }
		
		/**
		 * All three failure forms end in the same toast, whatever body the server sent.
		 */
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
			// Failures reuse the JSON error message, so network and parse errors look the same to
			// the user.
			BMToast.show(m_context, R.string.error_update_teams_json_error);
		}
	}
}
