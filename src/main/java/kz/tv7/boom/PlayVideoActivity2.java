/*
 * Plays an episode's YouTube video and, at times given by episode data fetched from the server,
 * pauses it to show a timed multiple-choice card, sends the player's answer, shows a result card
 * with share buttons and then resumes the video. onResume fetches the episode data when none is
 * held, and the response handler parses it into m_ssdata and reveals the player. While the video
 * plays, a background thread wakes about once a second and posts checkForEvents to the main
 * thread, which compares playback time with the event list and calls showQuestion. Taps and the
 * count-down timer end a card through handleSelectGood or handleSelectBad, which lead to
 * answerQuestion; its response shows the result card, and closeAnswer clears m_currentEvent and
 * restarts playback. Shares finished by the base class report back through the on…PostDone
 * callbacks, which send the pending content id to the server and update the shown score.
 */
package kz.tv7.boom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.back.BMSettings;
import kz.tv7.boom.back.BMToast;
import ru.evdaro.mymailru_sdk.MyMailClient;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.ProfileModel;
import kz.tv7.boom.models.SecondScreenConst;
import kz.tv7.boom.models.SecondScreenData;
import kz.tv7.boom.models.SecondScreenModel;
import kz.tv7.boom.models.SecondScreenModelQ;
import kz.tv7.boom.models.ShareInfoModel;
import kz.tv7.boom.net.BMHTTP;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoActivity2 extends AbstractDirectShareActivity implements OnFullscreenListener, PlaybackEventListener, OnInitializedListener{
    private static final String TAG = "PlayVideoActivity";

	/**
	 * Sensor-driven portrait (either way up) exists only from Gingerbread on, so older devices
	 * fall back to fixed portrait.
	 */
	private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	/**
	 * Video id passed to cueVideo once the player is ready; it comes from the intent extras or the
	 * saved state.
	 */
	private String m_ytId = "";
    private String m_episode_id;

	/**
	 * Null until onInitializationSuccess; every method that uses it except closeAnswer checks for
	 * null first.
	 */
	private YouTubePlayer player;
	private boolean fullscreen; 

	private View m_uiYoutube_video; //youtube
	private YouTubePlayerFragment m_uiYouTubePlayerFragment; //youtube
    private View m_uiSearchProgressPanel;
	private View m_uiError_panel;
	private FrameLayout m_cards_container;
	
    private Handler m_timeControllHandler;
    /**
     * Shared by the tick thread and the main thread, hence volatile. True means no ticking; it is
     * set by onPause, onPaused and onStopped and cleared when ticking starts or resumes.
     */
    private volatile boolean m_stopTimeControllThread = true;
    private Thread m_tickThread;
    private final int CONTROLL_TIME_THREAD_INTERVAL = 1000;
    /**
     * Width in seconds of the window after an event's start time in which checkForEvents still
     * shows it; it also scales the tick sleep (1 × 1000 ms).
     */
    private final int QUESTION_INTERVAL_ACCURACY = 1;
    
    /**
     * Keeps checkForEvents from opening a second card while one is up; cleared when the answer
     * request ends or is skipped.
     */
    private boolean m_isQuestionShowingNow = false;
    
    private SecondScreenData m_ssdata = null;
    /**
     * Raw JSON of the episode data as received, kept only so onSaveInstanceState can store it;
     * parsed data cannot be saved directly.
     */
    private String m_ssdata_string = null;
    
    /**
     * Index into m_ssdata.m_dataList of the question on screen, or -1 when the video is showing.
     * onResume uses it to choose between the player and the cards view.
     */
    private int m_currentEvent = -1;
    private View m_currentEventView;
    private View m_countDownTimerView;
    
    private final static int RECOVERY_DIALOG_REQUEST = 1;

    BoomButtonListener m_boomButtonListener = new BoomButtonListener();
    
    private ProgressDialog m_progressDialog = null;
    private TextView m_your_score_in_answer = null;
    
    private BoomCountDownTimer m_countDownTimer;
    
    private ShareButtonClickListener m_shareButtonClickListener = new ShareButtonClickListener();
    
    /**
     * Content id of the answer being shared, set in socialShare and read when a post-done callback
     * arrives.
     */
    private String m_pending_content_id = null;
    
    /**
     * Extra seconds added to the next tick sleep only; the tick thread sets it back to 0 after
     * that sleep.
     */
    private Integer m_additionSleepTime = 0;
    
    /**
     * True between onStart and onStop; answers are sent only while it holds.
     */
    private boolean m_isActivityActive = false;
    
    /**
     * Wire views for the answers, indexed like the answer tags (0 for the first answer), so
     * setButtonUnactiveBackground can hide the wire of a disabled answer.
     */
    private List<View> m_wires;
    
    /**
     * One entry per answer of the current card; set to null once the card has an outcome, so
     * further taps do nothing.
     */
    private List<ButtonState> m_currentGameButtonState;
    
    private Handler m_afterVibrateHandler;
    
	/**
	 * User-recoverable errors get the YouTube library's own dialog; any other error is shown as a
	 * toast that includes the error name.
	 */
	@Override
	public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            BMToast.show(this, errorMessage);
		}
	}

    /**
     * Restores or reads the video and episode ids, binds the views and starts YouTube player
     * initialization. Panels stay hidden until onResume picks which one to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the screen on while the video and question cards are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_play_video_activity2);
        
        if (savedInstanceState != null && savedInstanceState.containsKey("data")){
        	// If parsing fails, the catch leaves m_ssdata null and onResume then requests the
        	// episode again.
        	try {
				JSONObject jdata = new JSONObject(savedInstanceState.getString("data"));
				m_ssdata = SecondScreenData.parseJSONQuestions(jdata);
			} catch (Exception e) {
				m_ssdata = null;
			}
        	m_ytId = savedInstanceState.getString("yt_id");
        	m_episode_id = savedInstanceState.getString("episode_id");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("yt_id")) {
                m_ytId = extras.getString("yt_id");
                m_episode_id = extras.getString("episode_id");
            } else {
                // finish() only asks for the activity to close; the setup below still runs in this
                // call.
                finish();
            }
        }
        
        m_cards_container = (FrameLayout) findViewById(R.id.cards_container);
        
        m_uiYoutube_video  = findViewById(R.id.youtube_video); //youtube
        m_uiYouTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment); //youtube
        // Initialization is asynchronous and reports back through onInitializationSuccess or
        // onInitializationFailure.
        m_uiYouTubePlayerFragment.initialize(BMSettings.YOUTUBE_API_KEY, this); //youtube
        
        m_uiSearchProgressPanel = findViewById(R.id.search_progress_panel);
        m_uiError_panel = findViewById(R.id.error_panel);
        
        m_timeControllHandler = new Handler();
        // Separate handler for the delayed answer sent after the "wrong" vibration in
        // handleSelectBad.
        m_afterVibrateHandler = new Handler();
        
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setTitle(null);
        m_progressDialog.setMessage(null);
        
        // Everything stays hidden until onResume shows the player, the cards or the search panel.
        showNoneView();
    }
    
    @Override  
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // m_ssdata_string is set only from a fresh server response, so this may store null; on
        // restore that fails to parse and leads to a new request.
        outState.putString("data", m_ssdata_string);
        outState.putString("yt_id", m_ytId);
        outState.putString("episode_id", m_episode_id);
    }
    
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, and only fills state that onCreate could not rebuild from the same
        // bundle.
        super.onRestoreInstanceState(savedInstanceState);
        if (m_ssdata == null){
	        if (savedInstanceState != null && savedInstanceState.containsKey("data")){
	        	try {
					JSONObject jdata = new JSONObject(savedInstanceState.getString("data"));
					m_ssdata = SecondScreenData.parseJSONQuestions(jdata);
				} catch (Exception e) {
					m_ssdata = null;
				}
	        	m_ytId = savedInstanceState.getString("yt_id");
	        	m_episode_id = savedInstanceState.getString("episode_id");
	        }       	
        }
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	m_isActivityActive = true;
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	m_isActivityActive = false;
    	EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onResume(){
    	// Without episode data the request is sent, and its handler shows the searching panel and
    	// then the player or error panel. With data, the cards view is restored if a question was
    	// open.
    	super.onResume();
    	
    	if (m_ssdata == null){
    		doEpisodeRequest();
    	} else {
    		if (m_currentEvent == -1) {
    			showPlayerView();
    		} else {
    			showCardsView();
    		}
    	}
    	// onPause stopped the ticking; a video that played on through the pause is checked again
    	if (player != null && player.isPlaying()) {
    		onPlaying();
    	}
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	// The tick thread leaves its loop after its current sleep, so no event check runs while
    	// the activity is paused.
    	m_stopTimeControllThread = true;
    }

	/**
	 * Stores the player and wires this activity as its fullscreen and playback listener. With a
	 * custom fullscreen layout, the activity resizes the player itself in doLayout. Portrait is
	 * requested, and the player goes fullscreen whenever the device turns to landscape.
	 */
	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;

		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		player.setOnFullscreenListener(this);
		player.setPlaybackEventListener(this);
		
		setRequestedOrientation(PORTRAIT_ORIENTATION);
		int controlFlags = player.getFullscreenControlFlags();
		controlFlags |= YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
		player.setFullscreenControlFlags(controlFlags);
		
		// A restored player keeps its own video and position, so the video is cued only on a fresh
		// start; cueing loads it without playing it.
		if (!wasRestored) {
            player.cueVideo(m_ytId);
        }
	}

	/**
	 * Fullscreen fills the container; otherwise the player keeps full width and its natural
	 * height. The fullscreen field is kept current by onFullscreen.
	 */
	private void doLayout() {
		LayoutParams playerParams = (LayoutParams) m_uiYouTubePlayerFragment.getView().getLayoutParams();
		if (fullscreen) {
			playerParams.width = LayoutParams.MATCH_PARENT;
			playerParams.height = LayoutParams.MATCH_PARENT;
		} else {
			playerParams.width = LayoutParams.MATCH_PARENT;
			playerParams.height = LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		fullscreen = isFullscreen;
		doLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		doLayout();
	}

	/**
	 * Called by the player each time playback starts, and by onResume and closeAnswer. A dead or
	 * missing thread is replaced; a live one is woken instead, so at most one tick thread runs.
	 */
	@Override
	public void onPlaying() {
		if (m_tickThread == null || (m_tickThread != null && !m_tickThread.isAlive())) {
			startTimeControllThread();
		} else {
			// the old thread still sleeps: it goes on ticking, and starts its sleep anew to sleep any added time
			m_stopTimeControllThread = false;
			m_tickThread.interrupt();
		}
	}

	@Override
	public void onPaused() {
		// Stops ticking. This also fires when showQuestion pauses the video, so no checks run
		// while a card is open.
		m_stopTimeControllThread = true;
	}

	@Override
	public void onStopped() {
		m_stopTimeControllThread = true;
	}

	@Override
	public void onBuffering(boolean b) {
        Log.d(TAG, "YouTubePlayer.onBuffering " + b);
	}

	@Override
	public void onSeekTo(int i) {
	}
	
    /**
     * Guarded by the stop flag, so this does nothing while a thread is ticking.
     */
    private void startTimeControllThread() {
        if (m_stopTimeControllThread) {
            m_stopTimeControllThread = false;
            m_tickThread = getTimeControllThread();
            m_tickThread.start();
        }
    }

    private Thread getTimeControllThread() {
        return new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // One tick is: sleep 1000 ms plus any added seconds, then post checkForEvents
                    // to the main-thread handler. With m_additionSleepTime = 2 the sleep is 1000 +
                    // 2000 = 3000 ms. The flag is read again only after each sleep.
                    while (!m_stopTimeControllThread) {
                        try {
                            synchronized (m_additionSleepTime) {
                                Thread.sleep(QUESTION_INTERVAL_ACCURACY*CONTROLL_TIME_THREAD_INTERVAL + m_additionSleepTime*1000);
                                if (m_additionSleepTime != 0){
                                    m_additionSleepTime = 0;
                                }
                                m_timeControllHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkForEvents();
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
    }
    
    // ---------------------------- Работа с событиями и вопросами -----------------------------------------------------------
    private void checkForEvents() {
        // Runs on the main thread, so reading the player and m_ssdata here needs no locking. The
        // loop stops at the first event still ahead of the playback time, so the list is expected
        // in ascending time order.
        if (!m_stopTimeControllThread && player != null && player.isPlaying()){
            int current_video_time = player.getCurrentTimeMillis() / 1000;
            
            // only a question whose start time has just been reached counts
            int found_event = -1;
            // Because found_event is reset for each reached event, only the last event already
            // reached can count, and only if it is a question type still inside its window.
            // Example: Q4 at 10 s and Q5 at 20 s, playback at 21 s: event 0 fails 21 <= 11, event
            // 1 passes 21 <= 21, so found_event = 1; at 22 s nothing is found.
            int event_type;

            for (int i = 0; i < m_ssdata.m_dataList.size(); i++){
                SecondScreenModel m = m_ssdata.m_dataList.get(i);
                if (current_video_time < m.m_time){
                    break;
                }
                found_event = -1;
                event_type = m.m_type;
                if ((event_type == SecondScreenConst.EVENT_Q4 || event_type == SecondScreenConst.EVENT_Q5 || event_type == SecondScreenConst.EVENT_Q8) && current_video_time <= m.m_time + QUESTION_INTERVAL_ACCURACY) {
                    found_event = i;
                }
            }

            if (found_event != -1) {
            	if (!m_isQuestionShowingNow) {
                    showQuestion(found_event);
            	}
            }            
        } else {
            return;
        }
    }
    
    /**
     * Records the event as current before building the card, because the timer and the answer
     * handlers read it back by m_currentEvent.
     */
    private void showQuestion(int event_number){
        m_currentEvent = event_number;
        SecondScreenModel m = m_ssdata.m_dataList.get(m_currentEvent);
        if (m.m_type == SecondScreenConst.EVENT_Q4 || m.m_type == SecondScreenConst.EVENT_Q5 || m.m_type == SecondScreenConst.EVENT_Q8){
            showEventView_q((SecondScreenModelQ)m);
            // Pausing triggers onPaused, which stops the tick thread for as long as the card is
            // shown.
            if (player != null && player.isPlaying()){
	            player.pause();
            }
            // Locks the screen to portrait while the card is up; closeAnswer undoes this through
            // releasePortrait.
            setPortrait();
        }
    }
    
    // ----------------------------------------- GV ------------------------------------------------
    private void showEventView_q(SecondScreenModelQ m){
        // Builds the card for a Q4, Q5 or Q8 question inside m_cards_container, replacing any
        // earlier card. The answer list must hold at least 4, 5 or 8 entries for those types. Any
        // other type inflates nothing, and then no state changes.
        removeCurrentEventView();

    	View v = null;
        switch (m.m_type){
        case SecondScreenConst.EVENT_Q4:
            v = getLayoutInflater().inflate(R.layout.gv_q4, m_cards_container, false);
            break;
        case SecondScreenConst.EVENT_Q5:
        	v = getLayoutInflater().inflate(R.layout.gv_q5, m_cards_container, false);
            break;
        case SecondScreenConst.EVENT_Q8:
        	v = getLayoutInflater().inflate(R.layout.gv_q8, m_cards_container, false);
            break;
        default:
        	break;
        }
        
        if (v != null){
        	m_cards_container.addView(v);
        	
            // object
            TextView q_question  = (TextView) v.findViewById(R.id.q_question);
            // Kept in a field because BoomCountDownTimer writes the remaining time into this view
            // on every tick.
            m_countDownTimerView = v.findViewById(R.id.q_clock);
            TextView q_answ1     = (TextView) v.findViewById(R.id.q_answ1);
            TextView q_answ2     = (TextView) v.findViewById(R.id.q_answ2);
            TextView q_answ3     = (TextView) v.findViewById(R.id.q_answ3);
            TextView q_answ4     = (TextView) v.findViewById(R.id.q_answ4);            
            
            m_wires = new ArrayList<View>();
            
            m_wires.add(v.findViewById(R.id.q_wire_answ1));
            m_wires.add(v.findViewById(R.id.q_wire_answ2));
            m_wires.add(v.findViewById(R.id.q_wire_answ3));
            m_wires.add(v.findViewById(R.id.q_wire_answ4));
            
            // fill
            q_question.setText(m.m_question);
            // Answers map to views by position: list index 0 fills q_answ1, and so on.
            q_answ1.setText(m.m_answers.get(0).m_answer);
            q_answ2.setText(m.m_answers.get(1).m_answer);
            q_answ3.setText(m.m_answers.get(2).m_answer);
            q_answ4.setText(m.m_answers.get(3).m_answer);
            
            // listeners
            q_answ1.setTag(0);
            // Each tag is the answer's index; BoomButtonListener uses it to find the ButtonState,
            // which in turn holds the wire index.
            q_answ1.setOnClickListener(m_boomButtonListener);
            q_answ2.setTag(1);
            q_answ2.setOnClickListener(m_boomButtonListener);
            q_answ3.setTag(2);
            q_answ3.setOnClickListener(m_boomButtonListener);
            q_answ4.setTag(3);
            q_answ4.setOnClickListener(m_boomButtonListener);
            
            // Q5 and Q8 cards add the fifth answer, and Q8 goes on to answers six to eight through
            // the next helper.
            if (m.m_type != SecondScreenConst.EVENT_Q4){
                showEventView_inflate_by_5(v, m);
            }
            
            m_currentEventView = v;
            m_isQuestionShowingNow = true;
            
            // Q8 cards allow 60 s and all others 30 s; the timer ticks every 30 ms so the
            // hundredths on the clock run smoothly.
            int timeout;
            if (m.m_type == SecondScreenConst.EVENT_Q8) {
                timeout = 1000*60;
            } else {
                timeout = 1000*30;
            }
            m_countDownTimer = new BoomCountDownTimer(timeout, 30);
            
            m_countDownTimer.start();
            
            m_currentGameButtonState = new ArrayList<ButtonState>();
            
            // Each answer starts enabled, is flagged correct when its index equals m_correct, and
            // takes its own index as wire index.
            for (int i=0; i<m.m_answers.size(); i++){
                m_currentGameButtonState.add(new ButtonState(true, m.m_correct == i ,i));
            }
            
            // vibra
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // In the Android vibrate pattern the first value is a delay, then on and off times
            // alternate: wait 100 ms, buzz 300, pause 100, buzz 300, pause 300. The -1 means the
            // pattern does not repeat.
            long [] pattern = {100, 300, 100, 300, 300};
            
            vibe.vibrate(pattern, -1);
            
            // The card becomes visible only after it is fully built and the timer has started.
            showCardsView();
        }
    }
    
    /**
     * Adds the fifth answer at index 4, and its wire as m_wires index 4, which matches that
     * answer's tag.
     */
    private void showEventView_inflate_by_5(View v, SecondScreenModelQ m){
        TextView q_answ5 = (TextView) v.findViewById(R.id.q_answ5);
        q_answ5.setText(m.m_answers.get(4).m_answer);
        q_answ5.setTag(4);
        q_answ5.setOnClickListener(m_boomButtonListener);
        m_wires.add(v.findViewById(R.id.q_wire_answ5));
        
        if (m.m_type != SecondScreenConst.EVENT_Q5){
            showEventView_inflate_by_8(v, m);
        }
    }
    
    /**
     * Adds answers six to eight with tags 5 to 7; their wires are appended after the fifth, so
     * m_wires indices keep matching the tags.
     */
    private void showEventView_inflate_by_8(View v, SecondScreenModelQ m){
        TextView q_answ6 = (TextView) v.findViewById(R.id.q_answ6);
        TextView q_answ7 = (TextView) v.findViewById(R.id.q_answ7);
        TextView q_answ8 = (TextView) v.findViewById(R.id.q_answ8);

        q_answ6.setTag(5);
        q_answ6.setOnClickListener(m_boomButtonListener);
        q_answ7.setTag(6);
        q_answ7.setOnClickListener(m_boomButtonListener);
        q_answ8.setTag(7);
        q_answ8.setOnClickListener(m_boomButtonListener);

        q_answ6.setText(m.m_answers.get(5).m_answer);
        q_answ7.setText(m.m_answers.get(6).m_answer);
        q_answ8.setText(m.m_answers.get(7).m_answer);
        
        m_wires.add(v.findViewById(R.id.q_wire_answ6));
        m_wires.add(v.findViewById(R.id.q_wire_answ7));
        m_wires.add(v.findViewById(R.id.q_wire_answ8));
    }
    
    // --------------------------------------------Запрос инфы об эпизоде--------------------------------------------
    private void doEpisodeRequest(){
        // Nothing is sent while offline, so the panels stay as they are. The login hash is added
        // only for a logged-in user.
        if (BMHTTP.isOnline(this)){
            RequestParams params = new RequestParams();
            params.put("episode_id", m_episode_id);
            if (BMLoginHelper.isLoggined(this)){
                params.put("h", LoginModel.deserialized(BMPreferences.getLogin(this)).m_bmHash);
            }
            BMHTTP.getJSON(this, "SecondScreen", params, new GetEpisodeInfoResponser());
        }
    }
    
    /**
     * Handles the SecondScreen reply. Only response_status 1 stores the data and shows the player;
     * any other status, a missing field or a parse error goes to the error panel.
     */
    private class GetEpisodeInfoResponser extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
            try {
                final JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
                int response_status = j_data.getInt("response_status");
                if (response_status == 1){
                	// The raw JSON is kept beside the parsed form so it can be written to the
                	// saved state.
                	m_ssdata_string = j_data.toString();
                	m_ssdata = SecondScreenData.parseJSONQuestions(j_data);
                	showPlayerView();
                } else {
                	doOnFailure();
                }
            } catch (JSONException e) {
                doOnFailure();
            } catch (Exception e) {
                doOnFailure();
            }
        }
        
        @Override
        public void onStart(){
        	// Shows the search panel while the request is in flight.
        	showSearchingView();
        }
        
        @Override
        public void onFinish(){
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
            doOnFailure();
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
            doOnFailure();
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            doOnFailure();
        }
        
        /**
         * Clearing m_ssdata makes the next onResume send the request again.
         */
        private void doOnFailure() {
        	m_ssdata = null;
        	showErrorView();
        }
    }
    
    /**
     * Shows the time left on the current card and, when time runs out, ends the card as a bomb
     * loss.
     */
    private class BoomCountDownTimer extends CountDownTimer{
        public BoomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // the time left is a duration: in UTC no zone's half-hour offset shifts its minutes
            SimpleDateFormat clock = new SimpleDateFormat("mm:ss");
            clock.setTimeZone(TimeZone.getTimeZone("UTC"));
            ((TextView)m_countDownTimerView).setText(clock.format(millisUntilFinished) + String.format(":%02d", (millisUntilFinished % 1000)/10));
        }

        @Override
        public void onFinish() {
            ((TextView)m_countDownTimerView).setText("");
            // Picks an answer number to report as the player's choice: the first value of i + 1
            // that differs from m_correct. With m_correct = 1, i = 0 gives 1, which is skipped,
            // and i = 1 gives 2, so 2 is sent.
            if (m_currentEvent != -1){
                SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_currentEvent);
                int len = mq.m_answers.size();
                int answer = 0;
                for (int i=0; i<len; i++){
                	if (i+1 != mq.m_correct) {
                		answer = i+1;
                		break;
                	}
                }
                handleSelectBad(true, answer, true);
            }
        }
     }
    
    // ------------------------------------- Работа с шарингом и т..п.  ---------------------------------------
    private String make_request_ss_md5(String user_id, String social, String content_id){
    	// Request signature: the MD5 of user id, the fixed text, the social code and content id
    	// joined in that order, e.g. user "7", social "vk", content "15" hash
    	// "7GameMePlease-vk-15".
    	return MyMailClient.md5(user_id + "GameMePlease-" + social + "-" + content_id);
    }
    
    // ---------------------------------- Переключение панелей -------------------------------------------------
    private void showErrorView(){
    	// Each panel switcher sets all four areas, so exactly one of them is visible (none for
    	// showNoneView).
    	m_uiYoutube_video.setVisibility(View.GONE);
    	m_uiSearchProgressPanel.setVisibility(View.GONE);
    	m_uiError_panel.setVisibility(View.VISIBLE);
    	m_cards_container.setVisibility(View.GONE);
    }
    
    private void showPlayerView(){
    	m_uiYoutube_video.setVisibility(View.VISIBLE);
    	m_uiSearchProgressPanel.setVisibility(View.GONE);
    	m_uiError_panel.setVisibility(View.GONE);
    	m_cards_container.setVisibility(View.GONE);
    	// Reapplies the player size, since fullscreen may have changed while the player was
    	// hidden.
    	doLayout();
    }
    
    private void showSearchingView(){
    	m_uiYoutube_video.setVisibility(View.GONE);
    	m_uiSearchProgressPanel.setVisibility(View.VISIBLE);
    	m_uiError_panel.setVisibility(View.GONE);
    	m_cards_container.setVisibility(View.GONE);
    }
    
    private void showCardsView(){
    	m_uiYoutube_video.setVisibility(View.GONE);
    	m_uiSearchProgressPanel.setVisibility(View.GONE);
    	m_uiError_panel.setVisibility(View.GONE);
    	m_cards_container.setVisibility(View.VISIBLE);
    }
    
    private void showNoneView(){
    	m_uiYoutube_video.setVisibility(View.GONE);
    	m_uiSearchProgressPanel.setVisibility(View.GONE);
    	m_uiError_panel.setVisibility(View.GONE);
    	m_cards_container.setVisibility(View.GONE);
    }
    
	// ----------------------------------------- helpers for GV ----------------------------------------
	private void removeCurrentEventView(){
	    // Also drops the score label reference, so a late share response does not write into a
	    // card that has been removed.
	    if (m_currentEventView != null){
	    	m_your_score_in_answer = null;

	        ViewGroup parent = (ViewGroup)m_currentEventView.getParent();
	        if (parent != null) {
	            parent.removeView(m_currentEventView);
	        }
	        m_currentEventView = null;
	    }
	}
	
	private void setButtonErrorBackground(View v){
        v.setBackgroundResource(R.drawable.gb_error);
	}
	
	/**
	 * Turns a ruled-out answer grey and hides its wire; the wire is looked up by the answer's
	 * index in m_wires.
	 */
	private void setButtonUnactiveBackground(View v, int wire){
		if (m_wires != null){
			View v_wire = m_wires.get(wire);
			if (v_wire != null){
	        	v_wire.setVisibility(View.INVISIBLE);
			}
		}
		v.setBackgroundResource(R.drawable.gb_disabled);
	}
	
	
    /**
     * Carries the arguments of a delayed answerQuestion call, so the request is sent only after
     * the 500 ms vibration has finished.
     */
    private class AfterVibrateRunnable implements Runnable {
    	public int m_answer_num;
    	public boolean m_bomb;
    	public SecondScreenModelQ m_mq;
    	
		@Override
		public void run() {
			answerQuestion(false, m_mq, m_answer_num, m_bomb);
		}
    }
    
    /**
     * Ends the card as lost: stops the clock, then either buzzes and sends the answer 500 ms
     * later, or closes the card at once without sending anything. Nothing happens when no question
     * is current.
     */
    private void handleSelectBad(boolean doVibro, int answer_num, boolean bomb){
    	if (m_currentEvent != -1){
            SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_currentEvent);
            
            m_countDownTimer.cancel();
            
            if (doVibro) {
                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(500);
                
                AfterVibrateRunnable r = new AfterVibrateRunnable();
                r.m_mq = mq;
                r.m_answer_num = answer_num;
                r.m_bomb = bomb;
                m_afterVibrateHandler.postDelayed(r, 500);
            } else {
            	removeCurrentEventView();
                m_isQuestionShowingNow = false;
            }
    	}
    }
    
    /**
     * Ends the card as won and sends the correct answer's index at once, with no vibration.
     */
    private void handleSelectGood(){
        if (m_currentEvent != -1){
            SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_currentEvent);
            
            m_countDownTimer.cancel();
            
            answerQuestion(true, mq, mq.m_correct, false);
        }
    }
    
    /**
     * The card is an elimination game: tapping a wrong answer rules it out, and the card is won
     * once every enabled answer left is the correct one. Tapping the correct answer itself loses
     * it.
     */
    private class BoomButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (m_currentGameButtonState != null){
				// The tag set on each answer view is its index in m_currentGameButtonState;
				// disabled answers ignore taps.
				ButtonState bs = m_currentGameButtonState.get((Integer)v.getTag());
				if (bs.enabled){
					if (!bs.correct){
						setButtonUnactiveBackground(v, bs.wire_index);
						bs.enabled = false;
						
						// Example: with the correct answer at index 2 of four, tapping 0, 1 and 3
						// disables them; after the third tap no enabled wrong answer remains, so
						// the card is won.
						boolean hasWon = true;
						for (int i=0; i<m_currentGameButtonState.size(); i++){
							if (m_currentGameButtonState.get(i).enabled && !(m_currentGameButtonState.get(i).correct)){
								hasWon = false;
								break;
							}
						}
						if (hasWon) {
							m_currentGameButtonState = null; // answered: the card takes no more taps
							handleSelectGood();
						}
					} else {
						// The correct answer is marked with the error background, and the report
						// sent is its one-based number (tag + 1) with bomb false.
						setButtonErrorBackground(v);
						m_currentGameButtonState = null; // answered: the card takes no more taps
						// RIGHT ANSWER - handleSelectBad
                        handleSelectBad(true, (Integer)v.getTag()+1, false);						
					}
				}
			}
		}
    	
    }
    
    /**
     * Tap state of one answer on the current card; wire_index is also the answer's position in
     * m_wires.
     */
    private class ButtonState{
    	public boolean enabled;
    	public boolean correct;
    	public int wire_index; 

    	ButtonState(){}
    	ButtonState(boolean e, boolean c){
    		enabled = e;
    		correct = c;
    	}
    	ButtonState(boolean e, boolean c, int w){
    		enabled = e;
    		correct = c;
    		wire_index = w;
    	}
    }
    
    // ------------------------------ помощники по отсылке ответа на вопрос (подготовка UserAnswerData) ----------------------------------
    private void answerQuestion(boolean correct, SecondScreenModelQ m, int answer, boolean bomb){
        // The answer goes to the server only for a logged-in user while the activity is started;
        // otherwise, or when offline, the card closes and the video resumes at once.
        if (BMLoginHelper.isLoggined(this) && m_isActivityActive){
            if (BMHTTP.isOnline(this)){
                RequestParams params = new RequestParams();
                LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
                // The answer index is sent as given by the caller.
                params.put("content_id", m.m_id);
                params.put("h", ml.m_bmHash);
                params.put("answer", answer);
                UserAnswerResponser r = new UserAnswerResponser(this);
                r.m_mq = m;
                r.m_correct = correct;
                r.m_bomb = bomb;
                BMHTTP.getJSON(this, "UserAnswer", params, r);
            } else {
                BMToast.show(this, R.string.error_no_network);
                // no answer goes out: back to the video, as after a failed one
                m_isQuestionShowingNow = false;
                closeAnswer();
            }
        } else {
            // no answer goes out: back to the video, as after a failed one
            m_isQuestionShowingNow = false;
            closeAnswer();
        }
    }
    
    /**
     * Values shown on the result card: the answer's outcome, the total score, the points won for
     * this question and the points offered for sharing.
     */
    private class UserAnswerData{
    	public boolean m_correct;
    	public int m_currentScore;
    	public int m_howMuchYouGot;
    	public int m_howMuchCanGetForShare;
    	public boolean m_bomb;
    }
    
    /**
     * Handles the UserAnswer reply. A parse error just removes the card, and a request failure
     * shows a toast and resumes the video; only the success path shows the result card.
     */
    private class UserAnswerResponser extends JsonHttpResponseHandler {
        public SecondScreenModelQ m_mq;
        public boolean m_correct = false;
        public boolean m_bomb;
        private Context m_context;
        
        UserAnswerResponser(Context context){
            m_context = context;
        }

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
            try {
                JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
                int i_response_status = j_data.getInt("response_status");
                UserAnswerData data = new UserAnswerData();
                data.m_correct = m_correct;
                // The share reward is fixed at 5 points on this screen, so the share text always
                // uses the answer_share3 wording.
                data.m_howMuchCanGetForShare = 5;
                ProfileModel m =  ProfileModel.load(PlayVideoActivity2.this);
                // With status 1 the server's new total is saved to the stored profile. Any other
                // status shows the stored score and zero points won; parseInt assumes that stored
                // score is numeric.
                if (i_response_status == 1){
                    data.m_currentScore = j_data.getInt("points_total");
                    data.m_howMuchYouGot = j_data.getInt("points_per_question");
                    m.m_userScore = "" + data.m_currentScore;
                    ProfileModel.save(PlayVideoActivity2.this, m);
                } else {
                    data.m_currentScore = Integer.parseInt(m.m_userScore);
                    data.m_howMuchYouGot = 0;
                    
                }
                m_isQuestionShowingNow = false;
                showEventView_answer(m_mq, data, m_bomb);
            } catch (JSONException e) {
                m_isQuestionShowingNow = false;
                removeCurrentEventView();
            }
        }
        
        @Override
        public void onStart(){
            m_progressDialog.show();
            // Set after show(), because the dialog builds its own layout the first time it is
            // shown and would replace content set earlier; this leaves only a bare spinner.
            m_progressDialog.setContentView(new ProgressBar(m_context));
        }
        
        @Override
        public void onFinish(){
            // Called after success and after failure alike, so the spinner is always dismissed.
            if (m_progressDialog != null && m_progressDialog.isShowing()) {
                m_progressDialog.dismiss();
            }
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
            doOnFailure();
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
            doOnFailure();
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            doOnFailure();
        }
        
        private void doOnFailure() {
            BMToast.show(m_context, R.string.error_answer_error);
            m_isQuestionShowingNow = false;
            closeAnswer();
        }
    }
    
    // ---------------------------------------------------- GV ANSWER --------------------------------------------------------
    private void showEventView_answer(SecondScreenModelQ m, UserAnswerData data, boolean bomb){
        // Replaces the question card with the result card. m_currentEvent stays set, so onResume
        // keeps the cards view until closeAnswer.
        removeCurrentEventView();
        
        View v = getLayoutInflater().inflate(R.layout.gv_a_yt, m_cards_container, false);
        m_cards_container.addView(v);

        m_your_score_in_answer = (TextView) v.findViewById(R.id.your_score);
        TextView answer_your_balance_ending = (TextView) v.findViewById(R.id.answer_your_balance_ending);
        TextView answer_result = (TextView) v.findViewById(R.id.answer_result);
        TextView answer_congrats = (TextView) v.findViewById(R.id.answer_congrats);
        TextView answer_share = (TextView) v.findViewById(R.id.answer_share);
        View button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                closeAnswer();
            }
        });
        
        View button_share_fb = v.findViewById(R.id.button_share_fb);
        View button_share_vk = v.findViewById(R.id.button_share_vk);
        View button_share_tw = v.findViewById(R.id.button_share_tw);
        View button_share_mm = v.findViewById(R.id.button_share_mm);
        
        // Each share button carries its own UserShareData with the social network type, the
        // question and the outcome, which ShareButtonClickListener reads back.
        UserShareData d_fb = new UserShareData();
        d_fb.m_correct = data.m_correct;
        d_fb.m_mq = m;
        d_fb.m_type = LoginModel.LOGIN_TYPE_FB;
        button_share_fb.setTag(d_fb);
        
        UserShareData d_vk = new UserShareData();
        d_vk.m_correct = data.m_correct;
        d_vk.m_mq = m;
        d_vk.m_type = LoginModel.LOGIN_TYPE_VK;
        button_share_vk.setTag(d_vk);
        
        UserShareData d_tw = new UserShareData();
        d_tw.m_correct = data.m_correct;
        d_tw.m_mq = m;
        d_tw.m_type = LoginModel.LOGIN_TYPE_TW;
        button_share_tw.setTag(d_tw);
        
        UserShareData d_mm = new UserShareData();
        d_mm.m_correct = data.m_correct;
        d_mm.m_mq = m;
        d_mm.m_type = LoginModel.LOGIN_TYPE_MM;
        button_share_mm.setTag(d_mm);
        
        button_share_fb.setOnClickListener(m_shareButtonClickListener);
        button_share_vk.setOnClickListener(m_shareButtonClickListener);
        button_share_tw.setOnClickListener(m_shareButtonClickListener);
        button_share_mm.setOnClickListener(m_shareButtonClickListener);
        
        m_your_score_in_answer.setText("" + data.m_currentScore);
        // The ending text is chosen by the score's last digit: 21 ends in 1 and uses
        // answer_scores1, 12 ends in 2 and uses answer_scores2, and 10 uses answer_scores3.
        int last_digit = data.m_currentScore % 10;
        if (last_digit == 1){
            answer_your_balance_ending.setText(R.string.answer_scores1);
        } else if (last_digit == 2 || last_digit == 3 || last_digit == 4) {
            answer_your_balance_ending.setText(R.string.answer_scores2);
        } else {
            answer_your_balance_ending.setText(R.string.answer_scores3);
        }
        // result info
        if (data.m_correct) {
            // Correct answers show the points won, with 0 handled by its own text; wrong ones name
            // the correct answer, or show the bomb text when time ran out.
            answer_result.setText(R.string.answer_correct);
            answer_result.setBackgroundResource(R.drawable.green_sign);
            if (data.m_howMuchYouGot == 0){
                answer_congrats.setText(getString(R.string.answer_congrats4));
            } else {
                last_digit = data.m_howMuchYouGot % 10;
                if (last_digit == 1){
                    answer_congrats.setText(getString(R.string.answer_congrats1, data.m_howMuchYouGot));
                } else if (last_digit == 2 || last_digit == 3 || last_digit == 4) {
                	answer_congrats.setText(getString(R.string.answer_congrats2, data.m_howMuchYouGot));
                } else {
                	answer_congrats.setText(getString(R.string.answer_congrats3, data.m_howMuchYouGot));
                }
            }
        } else {
            answer_result.setText(R.string.answer_error);
            answer_result.setBackgroundResource(R.drawable.red_sign);
            if (bomb){
            	answer_congrats.setText(getString(R.string.answer_sorry_bomb_answer));
            } else {
            	answer_congrats.setText(getString(R.string.answer_sorry_right_answer, m.m_answers.get(m.m_correct).m_answer));
            }
        }
        // sharing info
        last_digit = data.m_howMuchCanGetForShare % 10;
        // The same last-digit rule picks the share text: 5 ends in 5, so answer_share3 is used.
        if (last_digit == 1){
            answer_share.setText(getString(R.string.answer_share1, data.m_howMuchCanGetForShare));
        } else if (last_digit == 2 || last_digit == 3 || last_digit == 4) {
        	answer_share.setText(getString(R.string.answer_share2, data.m_howMuchCanGetForShare));
        } else {
        	answer_share.setText(getString(R.string.answer_share3, data.m_howMuchCanGetForShare));
        }
        
        m_currentEventView = v;
    }
    
    /**
     * Builds the post text from the question and the outcome, then hands it to the base class's
     * share method for the network. The content id is remembered first, so the post-done callback
     * can report it; unknown types post nothing.
     */
    private void socialShare(int type, SecondScreenModelQ m, boolean correct) {
        ShareInfoModel i = new ShareInfoModel();
        if (correct) {
            i.mText = getString(R.string.share_preanswer_text) + " \"" + m.m_question + "\" " + getString(R.string.share_answergood_end);
        } else {
            i.mText = getString(R.string.share_answerbad_text) + " " + m.m_question + " " + getString(R.string.share_answerbad_end);
        }
        i.mTitle = getString(R.string.share_answer_title);
        i.mUrl = getString(R.string.app_link);
        i.mUrlName = getString(R.string.app_link_text);
        i.mSubTitle = getString(R.string.share_answer_subtitile);
        
        m_pending_content_id = "" + m.m_id;
        switch (type){
            case LoginModel.LOGIN_TYPE_FB:
                socialShareFB(i, 2001);
                break;
            case LoginModel.LOGIN_TYPE_VK:
                socialShareVK(i, 2002);
                break;
            case LoginModel.LOGIN_TYPE_TW:
                socialShareTW(i, 2003);
                break;
            case LoginModel.LOGIN_TYPE_MM:
                socialShareMM(i, 2004);
                break;
        }
    }
    
    /**
     * Locks portrait and clears the always-fullscreen-in-landscape flag while a card is shown.
     */
    private void setPortrait() {
        if (player != null) {
            setRequestedOrientation(PORTRAIT_ORIENTATION);
            int controlFlags = player.getFullscreenControlFlags();
            controlFlags = controlFlags & ~YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
            player.setFullscreenControlFlags(controlFlags);
        }
    }
    
    /**
     * Lets the sensor choose the orientation again and restores fullscreen in landscape for the
     * video.
     */
    private void releasePortrait() {
        if (player != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            int controlFlags = player.getFullscreenControlFlags();
            controlFlags |= YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
            player.setFullscreenControlFlags(controlFlags);
        }
    }
    
    /**
     * Clears the current question, removes the card, restores orientation and the player view,
     * then restarts playback. The player must already be initialized here, since play() is called
     * without a null check.
     */
    private void closeAnswer(){
    	m_currentEvent = -1;
        removeCurrentEventView();
        releasePortrait();
        showPlayerView();
    	// play() triggers onPlaying, so the next tick sleeps 1000 + 2 × 1000 = 3000 ms. By then
    	// playback should be past the one-second window of the question just closed, so it is not
    	// shown again.
    	m_additionSleepTime = 2; //2 секунды на разгон
        player.play();
    }
    
    /**
     * Reads the UserShareData tag that showEventView_answer set on the button; a button without a
     * tag does nothing.
     */
    private class ShareButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	UserShareData d = (UserShareData)v.getTag();
        	if (d != null){
        		socialShare(d.m_type, d.m_mq, d.m_correct);
        	}
        }
    }
    
    
    private class UserShareData{
    	public boolean m_correct;
    	public SecondScreenModelQ m_mq;
    	public int m_type;
    	public View m_score_update_view;
    }
    
    /**
     * Each post-done callback reports the share under its network code: "fb", "vk", "twi" or "mm";
     * the code value is not used.
     */
    @Override
    public void onFBPostDone(int code){
    	doSocialShareAnswer("fb");
    }
    
    @Override
    public void onVKPostDone(int code){
    	doSocialShareAnswer("vk");
    }
    
    @Override
    public void onTWPostDone(int code){
    	doSocialShareAnswer("twi");
    }
    
    @Override
    public void onMMPostDone(int code){
    	doSocialShareAnswer("mm");
    }
    
    /**
     * Reports a finished share for a logged-in user, with the content id kept by socialShare and a
     * signature from make_request_ss_md5. The pending id is cleared after sending or when offline;
     * when not logged in it stays set.
     */
    private void doSocialShareAnswer(String social){
        if (BMLoginHelper.isLoggined(this)){
	        if (BMHTTP.isOnline(this)) {
	            RequestParams params = new RequestParams();
	            LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
	            
	            params.put("social", social);
	            params.put("content_id", m_pending_content_id);
	            params.put("h", ml.m_bmHash);
	            params.put("sig", make_request_ss_md5(ProfileModel.load(this).m_userId, social, m_pending_content_id));
	            
	            BMHTTP.getJSON(this, "ShareAnswer", params, new SocialShareAnswerSendResponser(this));
	            m_pending_content_id = null;
	        } else {
	            BMToast.show(this, R.string.error_no_network);
	            m_pending_content_id = null;
	        }
        }
    }
    
    /**
     * Handles the ShareAnswer reply. Status 1 saves the new total and, if a result card is still
     * showing, updates its score label; other statuses change nothing. Errors show a toast.
     */
    private class SocialShareAnswerSendResponser extends com.loopj.android.http.JsonHttpResponseHandler {
        private Context m_context;
        
        SocialShareAnswerSendResponser(Context context){
            m_context = context;
        }
        
        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
            try {
                JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
                int i_response_status = j_data.getInt("response_status");
                if (i_response_status == 1){
                	ProfileModel m = ProfileModel.load(PlayVideoActivity2.this);
                	m.m_userScore = "" + j_data.getInt("points_total");
					if (m_your_score_in_answer != null) {
						m_your_score_in_answer.setText(m.m_userScore);
					}
					ProfileModel.save(PlayVideoActivity2.this, m);
                }
            } catch (JSONException e) {
                doOnFailure();
            }
        }
        
        @Override
        public void onStart(){
            m_progressDialog.show();
            m_progressDialog.setContentView(new ProgressBar(m_context));
        }
        
        @Override
        public void onFinish(){
            if (m_progressDialog != null && m_progressDialog.isShowing()) {
                m_progressDialog.dismiss();
            }
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
            doOnFailure();
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
            doOnFailure();
        }
        
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            doOnFailure();
        }
        
        private void doOnFailure() {
            BMToast.show(m_context, R.string.error_update_profile_json_error);
        }
    }
}
