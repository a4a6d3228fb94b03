package kz.tv7.boom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.back.BMToast;
import kz.tv7.boom.back.SocialShareRemember;
import ru.evdaro.mymailru_sdk.MyMailClient;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.ProfileModel;
import kz.tv7.boom.models.SecondScreenConst;
import kz.tv7.boom.models.SecondScreenData;
import kz.tv7.boom.models.SecondScreenModel;
import kz.tv7.boom.models.SecondScreenModelHost;
import kz.tv7.boom.models.SecondScreenModelPlayers;
import kz.tv7.boom.models.SecondScreenModelQ;
import kz.tv7.boom.models.ShareInfoModel;
import kz.tv7.boom.models.UARequest;
import kz.tv7.boom.models.UARequestQueue;
import kz.tv7.boom.net.BMHTTP;
import kz.tv7.boom.utils.BlurDisplayer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evdaro.android.rmafp.RMAFPManager;
import ru.evdaro.android.rmafp.RMAFPRecordListener;

/**
 * Recognition results arrive through the RMAFPRecordListener callback onRecordEnd. The base class
 * supplies the socialShareXX methods and calls back the onXXPostDone methods once a share has been
 * posted.
 */
public class GameActivity extends AbstractDirectShareActivity implements RMAFPRecordListener {
	private final String TAG = GameActivity.class.getSimpleName();
	
	/**
	 * During the first 30 s after the last confirmed sync the non-live tick only checks events.
	 * After that it also starts a fresh recognition on every tick.
	 */
	private final int TIME_INTERVAL_BEFORE_NEXT_REC = 30 * 1000;
	/**
	 * After 180 s without a new confirmation the non-live tick drops the sync (hadRecognition =
	 * false) and removes the shown card.
	 */
	private final int TIME_INTERVAL_BEFORE_STOP_CHECK = 180 * 1000;
	private final int CONTROLL_TIME_THREAD_INTERVAL = 1000;
	/**
	 * Counted in seconds, because checkForEvents compares it with offsets in seconds. A question
	 * qualifies only within 20 s after its start time.
	 */
	private final int QUESTION_INTERVAL_ACCURACY = 20;
	/**
	 * Tolerance in milliseconds for how far the offset gap between two matches may differ from the
	 * wall-clock time between them.
	 */
	private final int REC_CONFIRM_INTERVAL_ACCURACY = 8000;
	private final int TIME_INTERVAL_CHECK_LIVE_TIME = 60*1000;
	/**
	 * Poll interval for live re-sync. A server reply carrying next_update (in seconds) replaces
	 * the 60 s default.
	 */
	private int m_time_interval_check_live_time = TIME_INTERVAL_CHECK_LIVE_TIME;
	
	private FrameLayout m_cards_container;
	
	/**
	 * The sync state shared by the tick thread and the UI thread. The tick thread reads it only
	 * inside synchronized blocks.
	 */
	RecognitionInfo m_recognitionInfo = new RecognitionInfo();
	
	private View m_before_sync_view;
	private View m_after_sync_view;
	
	private RMAFPManager m_rmafpRecorder;
	private Handler m_timeControllHandler;	
	
	private SecondScreenData m_ssdata;
	/**
	 * Volatile so that the tick thread sees a stop request made on the UI thread. The thread ends
	 * only after its current one-second sleep.
	 */
	private volatile boolean m_stopTimeControllThread = false;
	private Thread m_tickThread;
	/**
	 * True while a recording is in flight. It keeps overlapping ticks from starting a second one,
	 * and clearing it makes onRecordEnd ignore a late result.
	 */
	private boolean m_RMAFPProcessing;
	private View m_currentEventView;
	/**
	 * Shown by the responders' onStart, so onCreate must have created it before any answer or
	 * share request runs.
	 */
	private ProgressDialog m_progressDialog = null;
	private boolean m_isLive = false;
	
	private DisplayImageOptions m_hostDisplayOptions;
	private DisplayImageOptions m_playerDisplayOptions;
	private DisplayImageOptions m_displayBlurOptions;
	
	private View m_expl;
	private BoomCountDownTimer m_countDownTimer;
	/**
	 * One entry per answer of the open question, indexed by the button tag. Null when no card
	 * accepts taps.
	 */
	private List<ButtonState> m_currentGameButtonState;
	/**
	 * While true, checkForEvents never replaces the card, and onPause treats leaving the screen as
	 * a lost question.
	 */
	private boolean m_isQuestionShowingNow = false;
	BoomButtonListener m_boomButtonListener = new BoomButtonListener();
	private Handler m_afterVibrateHandler;
	
	private View m_countDownTimerView;
	/**
	 * Score text on the answer card, updated after a share bonus. removeCurrentEventView clears it
	 * so a late response does not write to a detached view.
	 */
	private TextView m_your_score_in_answer = null;
	private View m_all_paint;
	/**
	 * Wire views in answer order, so the index of a wire equals the 0-based tag of its answer
	 * button.
	 */
	private List<View> m_wires;
	
	/**
	 * The question chosen for sharing, held until the matching onXXPostDone callback sends the
	 * share report.
	 */
	private SecondScreenModelQ m_pending_content = null;
	private ShareButtonClickListener m_shareButtonClickListener = new ShareButtonClickListener();

	// -- special for live mode - — start
	private LiveScoreData m_liveScoreData = null;
	
	// -- special for live mode - — end
	
	private class BoomCountDownTimer extends CountDownTimer {
		/**
		 * millisInFuture is the question timeout; countDownInterval sets how often onTick redraws
		 * the clock.
		 */
		public BoomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * Draws the remaining time as minutes, seconds and hundredths. For example, 29,987 ms
		 * gives "00:29" and then (987 / 10) = 98, so the clock shows "00:29:98".
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// the time left is a duration: in UTC no zone's half-hour offset shifts its minutes
			SimpleDateFormat clock = new SimpleDateFormat("mm:ss");
			clock.setTimeZone(TimeZone.getTimeZone("UTC"));
			((TextView)m_countDownTimerView).setText(clock.format(millisUntilFinished) + String.format(":%02d", (millisUntilFinished % 1000L) / 10L));
		}

		/**
		 * Running out of time counts as a bomb loss. The loop reports the first 1-based answer
		 * number that differs from m_correct: with m_correct = 1 it yields 2, and with m_correct =
		 * 0 it yields 1.
		 */
		@Override
		public void onFinish() {
			((TextView)m_countDownTimerView).setText("");
			if (m_recognitionInfo.currentEvent != -1) {
				SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_recognitionInfo.currentEvent);
				int len = mq.m_answers.size();
				int answer = 0;
				for (int i = 0; i < len; ++ i) {
					if (i + 1 != mq.m_correct) {
						answer = i + 1;
						break;
					}
				}
				
				handleSelectBad(true, answer, true);
			}
		}
	};
	
	/**
	 * enabled turns false once the button is tapped. correct marks the button whose index equals
	 * the question's m_correct. wire_index picks the wire view to hide.
	 */
	private class ButtonState {
		public boolean enabled;
		public boolean correct;
		public int wire_index;
		
		ButtonState() {				
		}
		
		ButtonState(boolean e, boolean c) {
			enabled = e;
			correct = c;
		}
		
		ButtonState(boolean e, boolean c, int w) {
			enabled = e;
			correct = c;
			wire_index = w;
		}
	}
	
	/**
	 * confirm_* hold a first match waiting for a second one. id, offset and timestamp hold the
	 * confirmed sync: the show was at offset ms at wall-clock timestamp ms.
	 */
	private class RecognitionInfo {
		public String confirm_id;
		public String confirm_name;
		public int confirm_offset;
		public long confirm_timestamp;
		public String id;
		public String name;
		public int offset;
		public long timestamp;
		/**
		 * Index into m_ssdata.m_dataList of the card last shown, or -1 when none has been shown
		 * for the loaded list.
		 */
		private int currentEvent = -1;
		/**
		 * Empty until an event list has been parsed for the confirmed id. checkForEvents does
		 * nothing while it is empty.
		 */
		private String current_show_id = "";
		/**
		 * True while a show-list or timing request is in flight. The request methods skip sending
		 * while it is set.
		 */
		public boolean webAskingForShow = false;
		/**
		 * Selects the alternate time-zone endpoints for timing and answer requests.
		 */
		public boolean isInTimeZone5 = false;
		public boolean hadRecognition = false;
		public boolean needConfirm = false;
		
		public RecognitionInfo() {
		}
	}
		
	// Handlers
	
	private class BoomButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (m_currentGameButtonState != null) {
				ButtonState bs = m_currentGameButtonState.get((Integer)v.getTag());
				
				// A disabled button ignores repeated taps, so a win is counted only once.
				if (bs.enabled) {
					if (!bs.correct) {
						setButtonUnactiveBackground(v, bs.wire_index);
						bs.enabled = false;
						boolean hasWon = true;
						// The scan looks for any enabled button that is not the marked one;
						// finding one means the game goes on.
						for (int i = 0; i < m_currentGameButtonState.size(); ++ i)
							if (m_currentGameButtonState.get(i).enabled && !m_currentGameButtonState.get(i).correct) {
								hasWon = false;
								break;
							}
						if (hasWon) {
							m_currentGameButtonState = null; // answered: the card takes no more taps
							handleSelectGood();
						}
					}
					else {
						setButtonErrorBackground(v);
						m_currentGameButtonState = null; // answered: the card takes no more taps
						// The reported answer is 1-based, which is why 1 is added to the tag.
						handleSelectBad(true, (Integer)v.getTag() + 1, false);
					}
				}
			}
		}
	};
	
	/**
	 * Carries the arguments for answerQuestion so that it can run 500 ms later, after the loss
	 * vibration ends.
	 */
	private class AfterVibrateRunnable implements Runnable {
		public SecondScreenModelQ m_mq;
		public int m_answer_num;
		public boolean m_bomb;
		
		@Override
		public void run() {
			answerQuestion(false, m_mq, m_answer_num, m_bomb);
		}
	};
	
	/**
	 * Values for the answer card: the total score, the points this question gave, and the bonus a
	 * share would add.
	 */
	private class UserAnswerData {
		public boolean m_correct;
		public int m_currentScore;
		public int m_howMuchYouGot;
		public int m_howMuchCanGetForShare;
	};
	
	private class LiveScoreData {
		public int m_score_for_q4;
		public int m_score_for_q5;
		public int m_score_for_q8;
		public int m_score_for_answer_share;
	};
	
	/**
	 * Each share button's tag is the UserShareData built in showEventView_answer, which names the
	 * network type and the question.
	 */
	private class ShareButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UserShareData d = (UserShareData)v.getTag();
			if (d != null) {
				socialShare(d.m_type, d.m_mq, d.m_correct);
			}
		}
	};

	private class UserShareData {
		public int m_type;
		public boolean m_correct;
		public SecondScreenModelQ m_mq;
		public View m_score_update_view;
	};
	
	/**
	 * Handles the reply to an immediate (non-live) answer request. The caller sets m_mq, m_correct
	 * and m_bomb before sending.
	 */
	private class UserAnswerResponser extends JsonHttpResponseHandler {
		public SecondScreenModelQ m_mq;
		public boolean m_correct = false;
		public boolean m_bomb;
		
		private Context m_context;
		
		UserAnswerResponser(Context context) {
			this.m_context = context;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				JSONObject result = response.getJSONObject("result");
				JSONObject j_data = result.getJSONObject("data");
				
				// When the status is 1, the server's total and per-question points are saved to
				// the profile. Any other status shows the stored score with zero points gained.
				int i_response_status = j_data.getInt("response_status");
				
				UserAnswerData data = new UserAnswerData();
				data.m_correct = m_correct;
				// Fixed at 5 here, while live mode takes the bonus from the intent extras.
				data.m_howMuchCanGetForShare = 5;
				
				ProfileModel m = ProfileModel.load(GameActivity.this);

				if (i_response_status == 1) {
					data.m_currentScore = j_data.getInt("points_total");
					data.m_howMuchYouGot = j_data.getInt("points_per_question");
					m.m_userScore = "" + data.m_currentScore;
					ProfileModel.save(GameActivity.this, m);
				}
				else {
					data.m_currentScore = Integer.parseInt(m.m_userScore);
					data.m_howMuchYouGot = 0;				
				}
				m_isQuestionShowingNow = false;
				// The open-question flag is cleared before the card swap, so the next
				// checkForEvents may again replace cards.
				showEventView_answer(m_mq, data, m_bomb);
			} 
			catch (JSONException e) {
				m_isQuestionShowingNow = false;
				removeCurrentEventView();
			}
		}
		
		@Override
		public void onStart() {
			// setContentView after show() replaces the dialog body with a bare spinner, which is
			// why its title and message were set to null in onCreate.
			m_progressDialog.show();
			m_progressDialog.setContentView(new ProgressBar(m_context));
		}
		
		@Override
	    public void onFinish() {
			// The HTTP library calls onFinish after both success and failure, so the spinner is
			// always dismissed here.
			if (m_progressDialog != null && m_progressDialog.isShowing()) {
				m_progressDialog.dismiss();
            }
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
		
		/**
		 * All three onFailure overloads (object, array and plain-string error bodies) end here: a
		 * toast, then the question card is closed.
		 */
		private void doOnFailure() {
			BMToast.show(m_context, R.string.error_answer_error);
			m_isQuestionShowingNow = false;
			removeCurrentEventView();
		}
	};
	
	/**
	 * Handles the reply to an immediate share report. On status 1 it saves the new total and
	 * refreshes the answer card's score if that card is still shown.
	 */
	private class SocialShareAnswerSendResponser extends JsonHttpResponseHandler {
		private Context m_context;
		
		SocialShareAnswerSendResponser(Context context) {
			this.m_context = context;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
				if (j_data.getInt("response_status") == 1) {
					ProfileModel m = ProfileModel.load(GameActivity.this);
					m.m_userScore = "" + j_data.getInt("points_total");
					if (m_your_score_in_answer != null) {
						m_your_score_in_answer.setText(m.m_userScore);
					}
					ProfileModel.save(GameActivity.this, m);
				}
			}
			catch (JSONException e) {
				doOnFailure();
			}
		}

		@Override
		public void onStart() {
			m_progressDialog.show();
			m_progressDialog.setContentView(new ProgressBar(m_context));
		}

		@Override
		public void onFinish() {
			if(m_progressDialog != null && m_progressDialog.isShowing()) {
				m_progressDialog.dismiss();
            }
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
			// Only a toast is shown; the stored score stays as it was.
			BMToast.show(m_context, R.string.error_update_profile_json_error);
		}
	};
	
	// ---- for live ---- — start
	private class GetNewLiveShowTimingResponser extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				final JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
				if (j_data.getInt("response_status") == 1) {
					String s_current_timestamp = j_data.getString("current_timestamp");
					String s_dt_start = j_data.getString("dt_start");
					long l_current_timestamp = Long.parseLong(s_current_timestamp);
					long l_dt_start = Long.parseLong(s_dt_start);
					int l_next_update = TIME_INTERVAL_CHECK_LIVE_TIME;
					if (j_data.has("next_update")) {
						String s_next_update = j_data.getString("next_update");
						// next_update comes in seconds, so 90 becomes a 90,000 ms poll interval.
						l_next_update = Integer.parseInt(s_next_update) * 1000;
					}
					m_recognitionInfo.offset = (int) ((l_current_timestamp - l_dt_start) * 1000L);
					m_recognitionInfo.timestamp = System.currentTimeMillis();
					m_time_interval_check_live_time = l_next_update;
				}
				else {
					// The timestamp is moved even when the status is not 1. Otherwise the live
					// tick, which compares the time since this timestamp with the interval, would
					// ask again every second.
					m_recognitionInfo.timestamp = System.currentTimeMillis();
					doOnFailure();
				}
			}
			catch (JSONException e) {
				doOnFailure();
			}
			catch (Exception e) {
				doOnFailure();
			}
		}
		
		@Override
		public void onStart() {
			// Setting and clearing the flag around the request keeps getNewLiveShowTiming from
			// sending another one while this one is pending.
			m_recognitionInfo.webAskingForShow = true;
		}
		
		@Override
	    public void onFinish() {
			m_recognitionInfo.webAskingForShow = false;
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
		
		/**
		 * Failures keep the old offset and timestamp, so once the request finishes the next tick
		 * past the interval asks again.
		 */
		private void doOnFailure() {
		}
	};
	
	/**
	 * Loads the event list for the confirmed id. Setting current_show_id only after parsing keeps
	 * checkForEvents away from m_ssdata until the new list is in place.
	 */
	private class GetNewShowInfoResponser extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				final JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
				if (j_data.getInt("response_status") == 1) {
					m_ssdata = SecondScreenData.parseJSON(j_data);
					// The index is reset to -1 so that the first event that qualifies in the new
					// list is shown, even if its index matches the old one.
					m_recognitionInfo.currentEvent = -1;
					m_recognitionInfo.current_show_id = m_recognitionInfo.id;
				}
				else {
					doOnFailure();
				}
			}
			catch (JSONException e) {
				doOnFailure();
			} catch (Exception e) {
				// Any other exception is only printed, and current_show_id stays empty, so no
				// events are checked.
				e.printStackTrace();
			}
		}
		
		@Override
		public void onStart() {
			m_recognitionInfo.webAskingForShow = true;
		}
		
		@Override
	    public void onFinish() {
			m_recognitionInfo.webAskingForShow = false;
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
		}
	};
	
	/**
	 * Live mode only. Its check result for a content id and network decides whether a share is
	 * queued for a bonus.
	 */
	private SocialShareRemember m_socialShareRemember = null;
	// ---- for live ---- — end
	
	// Basic
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on for the whole show, so the tick thread and the countdown stay
		// visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_game);
		
		m_cards_container = (FrameLayout)findViewById(R.id.cards_container);
		
		m_before_sync_view = findViewById(R.id.before_sync);
		m_after_sync_view = findViewById(R.id.after_sync);
		
		// The synced view stays hidden until a sync exists; live mode shows it below, since live
		// mode starts synced.
		m_after_sync_view.setVisibility(View.INVISIBLE);
		
		Bundle bundle = this.getIntent().getExtras();
		// Live extras carry times in seconds. The offset is the server time minus the show start,
		// in ms, and it is anchored at the device time (current_timestamp_mobile × 1000) at which
		// that server time was sampled.
		if (bundle != null && bundle.containsKey("isLive")) {
			m_isLive = bundle.getBoolean("isLive");
			
			try {
				long l_dt_start = bundle.getLong("dt_start");
				long l_current_timestamp = bundle.getLong("current_timestamp");
				long l_current_timestamp_mobile = bundle.getLong("current_timestamp_mobile");
				String s_jsonData = bundle.getString("jsonData");
				boolean isTimeZone5 = bundle.getBoolean("isTimeZone5");
			
				// Live mode sets current_show_id to the same id right away, so checkForEvents
				// works without any audio recognition.
				m_recognitionInfo.id = "0";
				m_recognitionInfo.offset = (int) ((l_current_timestamp - l_dt_start) * 1000L);
				m_recognitionInfo.timestamp = 1000L * l_current_timestamp_mobile;
				m_recognitionInfo.hadRecognition = true;
				m_recognitionInfo.isInTimeZone5 = isTimeZone5;
				
				m_ssdata = SecondScreenData.parseJSON(new JSONObject(s_jsonData));
				
				m_recognitionInfo.currentEvent = -1;
				m_recognitionInfo.current_show_id = m_recognitionInfo.id;
	
				m_after_sync_view.setVisibility(View.VISIBLE);
				m_before_sync_view.setVisibility(View.INVISIBLE);
				
				m_liveScoreData = new LiveScoreData();
				m_liveScoreData.m_score_for_q4 = bundle.getInt("score_for_q4");
				m_liveScoreData.m_score_for_q5 = bundle.getInt("score_for_q5");
				m_liveScoreData.m_score_for_q8 = bundle.getInt("score_for_q8");
				m_liveScoreData.m_score_for_answer_share = bundle.getInt("score_for_answer_share");
			}
			catch (Exception e) {
				// Any missing or malformed extra, including bad event JSON, closes the activity.
				this.finish();
			}
			m_socialShareRemember = new SocialShareRemember();
		}
		
		// Only recognition mode needs the recorder; startRMAFPProcessing creates a fresh one for
		// each recording anyway.
		if (!m_isLive)
			m_rmafpRecorder = new RMAFPManager(this, this);
		
		// Created on the UI thread, so the Runnables that the tick thread and onRecordEnd post
		// here run on the UI thread.
		m_timeControllHandler = new Handler();
		
		m_hostDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build()
		;
		
		// Player avatars use a placeholder while loading, on an empty URL and on failure, and a
		// lower colour depth to save memory for the four images.
		m_playerDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_4444)
			.delayBeforeLoading(200)
			.showImageForEmptyUri(R.drawable.ava_pl)
			.showImageOnFail(R.drawable.ava_pl)
			.showImageOnLoading(R.drawable.ava_pl)
			.build()
		;
		
		// The same player URLs are shown again through BlurDisplayer as blurred card backgrounds.
		m_displayBlurOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new BlurDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565)
			.delayBeforeLoading(500)
			.build();
		
		m_afterVibrateHandler = new Handler();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		
		actionBar.setTitle(R.string.game_title_game);
		
		// The responders show and dismiss this dialog around each request.
		m_progressDialog = new ProgressDialog(GameActivity.this);
		m_progressDialog.setTitle(null);
        m_progressDialog.setMessage(null);
	}

	@Override
	protected void onPause() {
		// Recording stops and the tick thread is asked to end, so nothing syncs while the screen
		// is away.
		super.onPause();
		if (!m_isLive)
			stopRMAFPProcessing();
		stopTimeControllThread();
		// handle out application
		// fake bad answer
		if (this.m_isQuestionShowingNow && this.m_recognitionInfo.currentEvent != -1) {
			SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_recognitionInfo.currentEvent);
			int len = mq.m_answers.size();
			int answer = 0;
			for (int i = 0; i < len; ++ i) {
				if (i != mq.m_correct) {
					answer = i;
					break;
				}
			}
			handleSelectBad(false, answer, false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts or resumes the one-second tick that drives syncing and cards.
		startTimeControllThread();
	}
	
	@Override
    public void onStart() {
        super.onStart();
 
        // Get an Analytics tracker to report app starts & uncaught exceptions etc.
        EasyTracker.getInstance(this).activityStart(this);
    }
 
    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

	// Main stuff
	
    private void startTimeControllThread() {
    	m_stopTimeControllThread = false;
    	// a thread still sleeping since a short pause sees the flag cleared and goes on: no second one
    	if (m_tickThread != null && m_tickThread.isAlive())
    		return;
    	// The live tick only checks events and re-syncs timing, while the other tick also drives
    	// audio recognition and show-list loading.
    	if (m_isLive) {
    		Thread t = getTimeControllThreadLive();
    		t.start();
    		m_tickThread = t;
    	}
    	else {
    		Thread t = getTimeControllThread();
    		t.start();
    		m_tickThread = t;
    	}
	}
	
	private void stopTimeControllThread() {
		// The thread is not interrupted; it sees the flag after waking from its current sleep, at
		// most one second later.
		m_stopTimeControllThread = true;
	}
	
	/**
	 * It is called both from the tick thread, while no sync exists yet, and from a UI-thread post.
	 * The flag keeps these calls from overlapping. Each call builds a new manager and starts one
	 * recording.
	 */
	public void startRMAFPProcessing() {
		if (!m_RMAFPProcessing) {
			m_RMAFPProcessing = true;
			
			m_rmafpRecorder = new RMAFPManager(GameActivity.this, GameActivity.this);
			m_rmafpRecorder.start();
		}
	}
	
	public void stopRMAFPProcessing() {
		if (m_RMAFPProcessing) {
			// The flag is cleared before cancelling, so a result that still arrives for this
			// recording is ignored by onRecordEnd.
			m_RMAFPProcessing = false;
			if (m_rmafpRecorder != null) {
				m_rmafpRecorder.cancelRecognize();
			}
		}
	}

	@Override
	public void onRecordEnd(JSONObject response, long time_delta) {
		if (response == null) { // a failed recognition; the next tick records again
			m_RMAFPProcessing = false;
			return;
		}
		// A result that arrives after stopRMAFPProcessing has cleared the flag is dropped.
		if (m_RMAFPProcessing) {
			try {
				JSONObject jsondata = response.getJSONObject("result").getJSONObject("data");
				String status = jsondata.getString("status");
				if (status.equals("MATCH")) {
					double seconds = jsondata.getDouble("seconds");
					final String id = jsondata.getString("unfo_id");
					final int offset = (int)time_delta + (int)(seconds * 1000);
					
					// makeRecognitionInfo touches views and starts HTTP requests, so it runs on
					// the UI thread through the handler.
					m_timeControllHandler.post(new Runnable() {
						public void run() {
							makeRecognitionInfo(id, offset);
						}
					});
				}
			}
			catch (JSONException e) {
			}
			// Cleared after every handled result, so the next tick may start another recording.
			m_RMAFPProcessing = false;
		}
	}

	/**
	 * Two matches are needed. The first one is stored as a candidate. A second one for the same id
	 * confirms the sync only if its offset moved about as much as real time did; otherwise the
	 * second becomes the new candidate.
	 */
	private void makeRecognitionInfo(String recognize_id, int recognize_offset) {
		long confirm_timestamp = System.currentTimeMillis();
		
		if (!m_recognitionInfo.needConfirm) {
			m_recognitionInfo.needConfirm = true;
			m_recognitionInfo.confirm_id = recognize_id;
			m_recognitionInfo.confirm_offset = recognize_offset;
			m_recognitionInfo.confirm_timestamp = confirm_timestamp;	
		}
		else {
			// a second match confirms the first one if the offsets moved as much as real time did
			int up_limit = Math.abs(recognize_offset - m_recognitionInfo.confirm_offset) + REC_CONFIRM_INTERVAL_ACCURACY;
			int down_limit = Math.abs(recognize_offset - m_recognitionInfo.confirm_offset) - REC_CONFIRM_INTERVAL_ACCURACY;
			if (down_limit < 0)
				down_limit = 0;
			
			// Example: a candidate at offset 100,000 and a new match at 110,000 give a gap of
			// 10,000, a window of 2,000 to 18,000, and a real delta of 10,500, so the match is
			// confirmed. A real delta of 20,000 would replace the candidate instead.
			long real_delta = confirm_timestamp - m_recognitionInfo.confirm_timestamp;
			
			if (!m_recognitionInfo.confirm_id.equals(recognize_id) || real_delta >= up_limit || real_delta <= down_limit) {
				m_recognitionInfo.confirm_id = recognize_id;
				m_recognitionInfo.confirm_offset = recognize_offset;
				m_recognitionInfo.confirm_timestamp = confirm_timestamp;
			}
			else {
				m_recognitionInfo.id = recognize_id;
				m_recognitionInfo.offset = recognize_offset;
				m_recognitionInfo.timestamp = confirm_timestamp;
				m_recognitionInfo.hadRecognition = true;
				m_recognitionInfo.needConfirm = false;
				
				// The event list is fetched again only when the confirmed show differs from the
				// loaded one, or when none is loaded.
				if (m_recognitionInfo.current_show_id.isEmpty() || !recognize_id.equals(m_recognitionInfo.current_show_id)) {
					removeCurrentEventView();
					getNewShowInformation();
				}
			}
		}
	}
	
	/**
	 * Works out the current show position in whole seconds. For example, offset 600,000 ms and
	 * 5,000 ms since the timestamp give 605. The list is scanned in order, stopping at the first
	 * event that has not started yet, so found_event ends as the last started event, and -1 if
	 * that event is a question more than 20 s old.
	 */
	private void checkForEvents() {
		if (!m_recognitionInfo.current_show_id.isEmpty()) {
			long current_time = System.currentTimeMillis();
			long current_offset = (current_time - m_recognitionInfo.timestamp + m_recognitionInfo.offset) / 1000L; // in seconds
			
			int found_event = -1;
			for (int i = 0; i < m_ssdata.m_dataList.size(); ++ i) {
				SecondScreenModel m = m_ssdata.m_dataList.get(i);
				if (current_offset < m.m_time)
					break;
				// The reset makes only the latest started event count: an older question cannot
				// stay selected once a later event has begun.
				found_event = -1;
				// questions (types 2, 3, 4) are only shown shortly after their start time
				if (m.m_type == SecondScreenConst.EVENT_Q4 || m.m_type == SecondScreenConst.EVENT_Q5 || m.m_type == SecondScreenConst.EVENT_Q8) {
					if (current_offset <= m.m_time + QUESTION_INTERVAL_ACCURACY)
						found_event = i;
				}
				else {
					found_event = i;
				}
			}
			
			// A new card appears only when the chosen event changed and no question is waiting for
			// an answer.
			if (found_event != -1 && m_recognitionInfo.currentEvent != found_event) {
				if (!m_isQuestionShowingNow)
					showNewEvent(found_event);
			}
		}
	}
	
	/**
	 * Once synced, each second posts checkForEvents. Once the time since the last timing update
	 * passes the poll interval, it also posts getNewLiveShowTiming; the webAskingForShow flag
	 * keeps repeats from sending while a request is open.
	 */
	private Thread getTimeControllThreadLive() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				while (!m_stopTimeControllThread) {
					try {
						Thread.sleep(CONTROLL_TIME_THREAD_INTERVAL);
						synchronized (m_recognitionInfo) {
							if (m_recognitionInfo.hadRecognition) {
								final long current_time = System.currentTimeMillis();
								
								m_timeControllHandler.post(new Runnable() {
									public void run() {
										checkForEvents();
									}
								});
								
								if (current_time - m_recognitionInfo.timestamp > m_time_interval_check_live_time) {
									m_timeControllHandler.post(new Runnable() {
										public void run() {
											getNewLiveShowTiming();
										}
									});
								}
							}
						}
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Each tick walks a small state machine. Without a sync it records. When synced but with no
	 * list loaded, it asks for the list during the first 30 s and drops the sync after that. With
	 * a list loaded it checks events, also records again between 30 s and 180 s, and after 180 s
	 * drops both the sync and the card.
	 */
	private Thread getTimeControllThread() {
		return new Thread(new Runnable() {
    		@Override
    		public void run() {
    			while (!m_stopTimeControllThread) {
    				try {
    					Thread.sleep(CONTROLL_TIME_THREAD_INTERVAL);
    					synchronized (m_recognitionInfo) {
    						if (m_recognitionInfo.hadRecognition) {
								final long current_time = System.currentTimeMillis();
    							if (m_recognitionInfo.current_show_id.isEmpty()) {
	    							if (current_time - m_recognitionInfo.timestamp < TIME_INTERVAL_BEFORE_NEXT_REC) {
	    								m_timeControllHandler.post(new Runnable() {
	    									public void run() {
	    										getNewShowInformation();
	    									}
	    								});
	    							}
	    							else {
	    								// Clearing the sync sends the next tick into the recording
	    								// branch.
	    								m_recognitionInfo.hadRecognition = false;
	    							}
    							}
    							else {
		    						if (current_time - m_recognitionInfo.timestamp < TIME_INTERVAL_BEFORE_NEXT_REC) {
		    							m_timeControllHandler.post(new Runnable() {
											public void run() {
												checkForEvents();
											}
										});
		    						}
		    						else {
		    							if (current_time - m_recognitionInfo.timestamp < TIME_INTERVAL_BEFORE_STOP_CHECK) {
					    					m_timeControllHandler.post(new Runnable() {
												public void run() {
			    	    							checkForEvents();
			    	    							startRMAFPProcessing();
												}
											});
		    							}
		    							else {
		    								m_recognitionInfo.hadRecognition = false;
		    								// views change on the UI thread only
		    								m_timeControllHandler.post(new Runnable() {
												public void run() {
													removeCurrentEventView();
												}
											});
		    							}
		    						}
    							}
    						}
    						else {
    							// — if no recognition at start
    							startRMAFPProcessing();
    						}
    					}
		    		}
		    		catch (Exception e) {
		    		}
    			}
    		}
		});
	}
	
	// Demo Stuff

	private Thread getTimeControllThread_Test() {
		return new Thread(new Runnable() {
    		@Override
    		public void run() {
    			m_recognitionInfo.id = "boom3_demo";
    			m_recognitionInfo.name = "BOOM Season 1 Episode 3";
    			m_recognitionInfo.offset = 0;
    			m_recognitionInfo.timestamp = System.currentTimeMillis();
    			
    			getNewShowInformation();
    			
    			m_recognitionInfo.hadRecognition = true;
    			m_recognitionInfo.needConfirm = false;
    			
    			while (!m_stopTimeControllThread) {
    				try {
    					Thread.sleep(CONTROLL_TIME_THREAD_INTERVAL);
    					synchronized (m_recognitionInfo) {
							m_timeControllHandler.post(new Runnable() {
								public void run() {
	    							checkForEvents();
								}
							});
    					}
		    		}
		    		catch (Exception e) {
		    		}
    			}
    		}
		});
	}
	
	/**
	 * Replaces the server list with built-in test data and marks it as loaded for the current id.
	 */
	private void setupSecondScreenData() {
		m_ssdata = SecondScreenData.makeTestData2();
		m_recognitionInfo.currentEvent = -1;
		m_recognitionInfo.current_show_id = m_recognitionInfo.id;
	}

	// Show GameViews
	
	private void showNewEvent(int event_number) {
		m_recognitionInfo.currentEvent = event_number;
		SecondScreenModel m = m_ssdata.m_dataList.get(event_number);
		if (m.m_type == SecondScreenConst.EVENT_HOST) {
			showEventView_host((SecondScreenModelHost)m);
		}
		else if (m.m_type == SecondScreenConst.EVENT_PLAYERS) {
			showEventView_players((SecondScreenModelPlayers)m);
		}
		else if (m.m_type == SecondScreenConst.EVENT_Q4 || m.m_type == SecondScreenConst.EVENT_Q5 || m.m_type == SecondScreenConst.EVENT_Q8) {
			showEventView_q((SecondScreenModelQ)m);
		}
		
		m_before_sync_view.setVisibility(View.INVISIBLE);
		m_after_sync_view.setVisibility(View.INVISIBLE);
	}

	// Sending Request to web server to map timeoffset during live
	
	private void getNewLiveShowTiming() {
		if (BMHTTP.isOnline(this)) {
			if (!m_recognitionInfo.webAskingForShow) {
				RequestParams params = new RequestParams();
	    		if (BMLoginHelper.isLoggined(this)) {
	    			LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
	    			params.put("h", ml.m_bmHash);
	    		}
	    		if (m_recognitionInfo.isInTimeZone5)
	    			BMHTTP.getJSON(this, "SecondScreenTimingLiveTimeZone", params, new GetNewLiveShowTimingResponser());
	    		else
	    			BMHTTP.getJSON(this, "SecondScreenTimingLive", params, new GetNewLiveShowTimingResponser());
			}
		}
	}
	
	// Sending Request to web server to map timeoffset data

	private void getNewShowInformation() {
		m_recognitionInfo.current_show_id = ""; // to prevent recognize before
		
		// The show id is cleared even when offline, so events pause until a list loads. The
		// non-live tick keeps asking during the first 30 s after a sync.
		if (BMHTTP.isOnline(this)) {
			if (!m_recognitionInfo.webAskingForShow) {
				RequestParams params = new RequestParams();
				params.put("episode_id", m_recognitionInfo.id);
	    		if (BMLoginHelper.isLoggined(this)) {
	    			LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
	    			params.put("h", ml.m_bmHash);
	    		}
	    		BMHTTP.getJSON(this, "SecondScreen", params, new GetNewShowInfoResponser());
			}
		}
	}
	
	// Management of views:
	// — showing/hiding data views
	
	private void removeCurrentEventView() {
		// remove old event
		
		if (m_currentEventView != null) {
			// The answer card's score view goes with the card, so later share replies skip the
			// update.
			m_your_score_in_answer = null;
			
			ViewGroup parent = (ViewGroup)m_currentEventView.getParent();
			if (parent != null) {
				parent.removeView(m_currentEventView);
			}
			m_currentEventView = null;
		}
		
		// manage visibility of waiting views
		if (this.m_recognitionInfo.hadRecognition) {
			m_after_sync_view.setVisibility(View.VISIBLE);
			m_before_sync_view.setVisibility(View.INVISIBLE);
		}
		else {
			m_after_sync_view.setVisibility(View.INVISIBLE);
			m_before_sync_view.setVisibility(View.VISIBLE);
		}
	}
	
	// For Host
	private void showEventView_host(SecondScreenModelHost m) {
		removeCurrentEventView();
		
		// add new view
		View v = getLayoutInflater().inflate(R.layout.gv_host, m_cards_container, false);
		
		m_cards_container.addView(v);
		
		ImageView host_image = (ImageView)v.findViewById(R.id.host_image);
		
		// The image loader keeps a single shared instance, so its memory and disk caches hold the
		// images across cards.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(m.m_img_url, host_image, m_hostDisplayOptions);
		
		m_currentEventView = v;
		
		getSupportActionBar().setTitle(R.string.game_title_host);
	}
	
	// For Players
	private void showEventView_players(SecondScreenModelPlayers m) {
		removeCurrentEventView();
		
		// add new view
		View v = getLayoutInflater().inflate(R.layout.gv_players, m_cards_container, false);
		
		m_cards_container.addView(v);
		
		// Each of the four player slots gets its name, its text, an avatar, and the same URL again
		// as a blurred background.
		ImageView profile_user1_image_bg = (ImageView)v.findViewById(R.id.profile_user1_image_bg);
		ImageView player1_img = (ImageView)v.findViewById(R.id.player1_img);
		TextView player1_name = (TextView)v.findViewById(R.id.player1_name);
		TextView player1_text = (TextView)v.findViewById(R.id.player1_text);
		
		player1_name.setText(m.m_name1);
		player1_text.setText(m.m_text1);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(m.m_img_url1, player1_img, m_playerDisplayOptions);
		imageLoader.displayImage(m.m_img_url1, profile_user1_image_bg, m_displayBlurOptions);
		
		ImageView profile_user2_image_bg = (ImageView)v.findViewById(R.id.profile_user2_image_bg);
		ImageView player2_img = (ImageView)v.findViewById(R.id.player2_img);
		TextView player2_name = (TextView)v.findViewById(R.id.player2_name);
		TextView player2_text = (TextView)v.findViewById(R.id.player2_text);
		
		player2_name.setText(m.m_name2);
		player2_text.setText(m.m_text2);
		
		imageLoader.displayImage(m.m_img_url2, player2_img, m_playerDisplayOptions);
		imageLoader.displayImage(m.m_img_url2, profile_user2_image_bg, m_displayBlurOptions);
		
		ImageView profile_user3_image_bg = (ImageView)v.findViewById(R.id.profile_user3_image_bg);
		ImageView player3_img = (ImageView)v.findViewById(R.id.player3_img);
		TextView player3_name = (TextView)v.findViewById(R.id.player3_name);
		TextView player3_text = (TextView)v.findViewById(R.id.player3_text);

		player3_name.setText(m.m_name3);
		player3_text.setText(m.m_text3);
		
		imageLoader.displayImage(m.m_img_url3, player3_img, m_playerDisplayOptions);
		imageLoader.displayImage(m.m_img_url3, profile_user3_image_bg, m_displayBlurOptions);
		
		ImageView profile_user4_image_bg = (ImageView)v.findViewById(R.id.profile_user4_image_bg);
		ImageView player4_img = (ImageView)v.findViewById(R.id.player4_img);
		TextView player4_name = (TextView)v.findViewById(R.id.player4_name);
		TextView player4_text = (TextView)v.findViewById(R.id.player4_text);

		player4_name.setText(m.m_name4);
		player4_text.setText(m.m_text4);
		
		imageLoader.displayImage(m.m_img_url4, player4_img, m_playerDisplayOptions);
		imageLoader.displayImage(m.m_img_url4, profile_user4_image_bg, m_displayBlurOptions);
		
		m_currentEventView = v;
		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.game_title_players);
	}
	
	// For Q
	private void showEventView_q(SecondScreenModelQ m) {
		
		removeCurrentEventView();
		
		// add new view
		View v = null;
		
		// The layout follows the question type. Other types inflate nothing, and the method then
		// leaves the screen without a card.
		switch (m.m_type) {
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
		
		if (v != null) {
			m_cards_container.addView(v);
			
			TextView q_question = (TextView)v.findViewById(R.id.q_question);
			
			m_countDownTimerView = v.findViewById(R.id.q_clock);
			
			TextView q_answ1 = (TextView)v.findViewById(R.id.q_answ1);
			TextView q_answ2 = (TextView)v.findViewById(R.id.q_answ2);
			TextView q_answ3 = (TextView)v.findViewById(R.id.q_answ3);
			TextView q_answ4 = (TextView)v.findViewById(R.id.q_answ4);
									
			m_wires = new ArrayList<View>();
			m_wires.add(v.findViewById(R.id.q_wire_answ1));
			m_wires.add(v.findViewById(R.id.q_wire_answ2));
			m_wires.add(v.findViewById(R.id.q_wire_answ3));
			m_wires.add(v.findViewById(R.id.q_wire_answ4));
			
			q_question.setText(m.m_question);
			
			// The lists must hold enough answers for the type: indexes 0–3 always, 4 for the five-
			// and eight-answer types, and 5–7 for the eight-answer type.
			q_answ1.setText(m.m_answers.get(0).m_answer);
			q_answ2.setText(m.m_answers.get(1).m_answer);
			q_answ3.setText(m.m_answers.get(2).m_answer);
			q_answ4.setText(m.m_answers.get(3).m_answer);
			
			q_answ1.setTag(0);
			q_answ1.setOnClickListener(m_boomButtonListener);
			q_answ2.setTag(1);
			q_answ2.setOnClickListener(m_boomButtonListener);
			q_answ3.setTag(2);
			q_answ3.setOnClickListener(m_boomButtonListener);
			q_answ4.setTag(3);
			q_answ4.setOnClickListener(m_boomButtonListener);
			
			// The five-answer helper adds answer 5 and, for the eight-answer type, chains to
			// answers 6–8, so m_wires ends with one wire per button.
			if (m.m_type != SecondScreenConst.EVENT_Q4) {
				showEventView_inflate_by_5(v, m);
			}
			
			m_currentEventView = v;
			m_isQuestionShowingNow = true;

			
			// Eight-answer questions get 60 s and the others 30 s. A 30 ms tick keeps the
			// hundredths on the clock moving.
			int timeout = 60*1000;
			if (m.m_type != SecondScreenConst.EVENT_Q8)
				timeout = 30*1000;
						
			m_countDownTimer = new BoomCountDownTimer(timeout, 30);
			m_countDownTimer.start();
			
			// The list gets one entry per answer and is marked with the m_correct index. From here
			// on, taps are handled by BoomButtonListener.
			m_currentGameButtonState = new ArrayList<ButtonState>();
			for (int i = 0; i < m.m_answers.size(); ++ i) {
				m_currentGameButtonState.add(new ButtonState(true, m.m_correct == i, i));
			}
			
			getSupportActionBar().setTitle(R.string.game_title_question);
			
			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The first value is the delay before the motor starts, and the rest alternate on and
			// off in ms. The -1 plays the pattern once.
			long pattern[] = {100, 300, 100, 300, 300};
			vibe.vibrate(pattern, -1);
		}
	}
	
	private void showEventView_inflate_by_5(View v, SecondScreenModelQ m) {
		TextView q_answ5 = (TextView)v.findViewById(R.id.q_answ5);
		
		q_answ5.setText(m.m_answers.get(4).m_answer); // 0 based !
		
		q_answ5.setTag(4);
		q_answ5.setOnClickListener(m_boomButtonListener);
		
		m_wires.add(v.findViewById(R.id.q_wire_answ5));
		
		// Only the eight-answer type goes past five answers.
		if (m.m_type != SecondScreenConst.EVENT_Q5) {
			showEventView_inflate_by_8(v, m);
		}
	}
	
	private void showEventView_inflate_by_8(View v, SecondScreenModelQ m) {
		TextView q_answ6 = (TextView)v.findViewById(R.id.q_answ6);
		TextView q_answ7 = (TextView)v.findViewById(R.id.q_answ7);
		TextView q_answ8 = (TextView)v.findViewById(R.id.q_answ8);
		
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

	private void setButtonErrorBackground(View v) {
		v.setBackgroundResource(R.drawable.gb_error);
	}
	
	private void setButtonUnactiveBackground(View v, int wire) {
		if (m_wires != null) {
			// The wire list is indexed by answer, so the wire for the tapped answer is hidden.
			View v_wire = m_wires.get(wire);
			if (v_wire != null)
				v_wire.setVisibility(View.INVISIBLE);
		}
		
		v.setBackgroundResource(R.drawable.gb_disabled);
	}
	
	/**
	 * Builds the result card. Each share button's tag carries the network type, the question and
	 * the outcome for ShareButtonClickListener.
	 */
	private void showEventView_answer(SecondScreenModelQ m, UserAnswerData data, boolean bomb) {
		removeCurrentEventView();
		
		// add new view
		
		View v = getLayoutInflater().inflate(R.layout.gv_a, m_cards_container, false);
		
		m_cards_container.addView(v);

		m_your_score_in_answer = (TextView)v.findViewById(R.id.your_score);
		TextView answer_your_balance_ending = (TextView)v.findViewById(R.id.answer_your_balance_ending);
		TextView answer_result = (TextView)v.findViewById(R.id.answer_result);
		TextView answer_congrats = (TextView)v.findViewById(R.id.answer_congrats);
		TextView answer_share = (TextView)v.findViewById(R.id.answer_share);
		
		View button_share_fb = v.findViewById(R.id.button_share_fb);
		View button_share_vk = v.findViewById(R.id.button_share_vk);
		View button_share_tw = v.findViewById(R.id.button_share_tw);
		View button_share_mm = v.findViewById(R.id.button_share_mm);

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
		
		// The word after a number is chosen by its last digit: 1 takes form 1, 2–4 take form 2,
		// and anything else form 3. For example, 21 takes form 1, 23 form 2, and 15 form 3.
		int last_digit = data.m_currentScore % 10;
		
		if (last_digit == 1)
			answer_your_balance_ending.setText(R.string.answer_scores1);
		else if (last_digit == 2 || last_digit == 3 || last_digit == 4)
			answer_your_balance_ending.setText(R.string.answer_scores2);
		else
			answer_your_balance_ending.setText(R.string.answer_scores3);
		
		if (data.m_correct) {
			answer_result.setText(R.string.answer_correct);
			answer_result.setBackgroundResource(R.drawable.green_sign);
			if (data.m_howMuchYouGot == 0)
				answer_congrats.setText(getString(R.string.answer_congrats4));
			else {
				last_digit = data.m_howMuchYouGot % 10;
				
				if (last_digit == 1)
					answer_congrats.setText(getString(R.string.answer_congrats1, data.m_howMuchYouGot));
				else if (last_digit == 2 || last_digit == 3 || last_digit == 4)
					answer_congrats.setText(getString(R.string.answer_congrats2, data.m_howMuchYouGot));
				else
					answer_congrats.setText(getString(R.string.answer_congrats3, data.m_howMuchYouGot));
			}
		}
		else {
			answer_result.setText(R.string.answer_error);
			answer_result.setBackgroundResource(R.drawable.red_sign);
			// A bomb loss gets its own message. Any other loss names the answer at index
			// m_correct.
			if (bomb)
				answer_congrats.setText(getString(R.string.answer_sorry_bomb_answer));
			else
				answer_congrats.setText(getString(R.string.answer_sorry_right_answer, m.m_answers.get(m.m_correct).m_answer));
		}
		
		last_digit = data.m_howMuchCanGetForShare % 10;
		if (last_digit == 1)
			answer_share.setText(getString(R.string.answer_share1, data.m_howMuchCanGetForShare));
		else if (last_digit == 2 || last_digit == 3 || last_digit == 4)
			answer_share.setText(getString(R.string.answer_share2, data.m_howMuchCanGetForShare));
		else
			answer_share.setText(getString(R.string.answer_share3, data.m_howMuchCanGetForShare));
		
		m_currentEventView = v;
		// Only the synced waiting view is hidden here, since removeCurrentEventView may just have
		// shown it.
		m_after_sync_view.setVisibility(View.INVISIBLE);
	}

	private void handleSelectBad(boolean doVibro, int answer_num, boolean bomb) {
		if (m_recognitionInfo.currentEvent != -1) {
			SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_recognitionInfo.currentEvent);
			
			// Cancelling stops the timer's onFinish from reporting a second loss after a tap.
			m_countDownTimer.cancel();
			
			// With vibration, the answer is sent 500 ms later, once the buzz ends. Without it, the
			// card closes and nothing is sent.
			if (doVibro) {
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(500);
				
				AfterVibrateRunnable r = new AfterVibrateRunnable();
				r.m_mq = mq;
				r.m_answer_num = answer_num;
				r.m_bomb = bomb;				
				m_afterVibrateHandler.postDelayed(r, 500);
			}
			else {
				removeCurrentEventView();
				m_isQuestionShowingNow = false;
			}
		}
	}
	
	private void handleSelectGood() {
		if (m_recognitionInfo.currentEvent != -1) {
			SecondScreenModelQ mq = (SecondScreenModelQ)m_ssdata.m_dataList.get(m_recognitionInfo.currentEvent);
			
			m_countDownTimer.cancel();
			
			// A win sends the m_correct index as the answer.
			answerQuestion(true, mq, mq.m_correct, false);
		}
	}
	
	/**
	 * Without a login, nothing is sent and the card closes. In recognition mode the answer goes
	 * out at once and UserAnswerResponser shows the result. In live mode it is saved to
	 * UARequestQueue with a random start time, the sending service is started, and the score is
	 * computed locally.
	 */
	private void answerQuestion(boolean correct, SecondScreenModelQ m, int answer, boolean bomb) {
		if (BMLoginHelper.isLoggined(GameActivity.this)) {
			// — test mode — — start
			
			if (!m_isLive) {
				if (BMHTTP.isOnline(this)) {
					RequestParams params = new RequestParams();
					
					LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
					
					params.put("content_id", m.m_id);
		    		params.put("h", ml.m_bmHash);
		    		params.put("answer", answer);
		    		
		    		UserAnswerResponser r = new UserAnswerResponser(this);
		    		r.m_mq = m;
		    		r.m_correct = correct;
		    		r.m_bomb = bomb;
		    		if (m_recognitionInfo.isInTimeZone5)
		    			BMHTTP.getJSON(this, "UserAnswerTimeZone", params, r);
		    		else
		    			BMHTTP.getJSON(this, "UserAnswer", params, r);
				}
				else {
					BMToast.show(this, R.string.error_no_network);
					// no answer goes out: the card closes, as after a failed one
					m_isQuestionShowingNow = false;
					removeCurrentEventView();
				}
			}
			
			// — test mode — — end
			
			// — live mode — — start
			else {
				final UARequestQueue q = UARequestQueue.getInstance(this); 
				UARequest uar = new UARequest();
				uar.m_request_type = UARequest.REQUEST_TYPE_ANSWER;
				uar.m_td = System.currentTimeMillis();
				Random r = new Random();
				// The send time is delayed by a random 0 to m_time_next_q × 1000 − 1 ms, so 40 s
				// gives up to 39,999 ms. m_time_next_q must be positive, because Random.nextInt
				// rejects a bound of zero or less.
				uar.m_td_when_start = uar.m_td + r.nextInt(m.m_time_next_q * 1000);
				uar.m_time_interval_user_answer_send = m.m_time_next_q;
				uar.m_timeZone = m_recognitionInfo.isInTimeZone5;
				uar.m_params.put("content_id", "" + m.m_id);
	    		LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
	    		uar.m_params.put("h", ml.m_bmHash);
	    		uar.m_params.put("answer", "" + answer);
	    		uar.m_params.put("content-type", "json");
	    		// dt is the answer time in whole seconds, taken before the random delay.
	    		uar.m_params.put("dt", "" + (uar.m_td / 1000L));
	    		q.m_requests.add(uar);
	    		UARequestQueue.save(this, q);
	    		
	    		final Intent serviceIntent = new Intent(this, UserAnswerIntentService.class);
	    	    startService(serviceIntent);
	    	    
			    	    
	    	    UserAnswerData user_answer_data = new UserAnswerData();
				user_answer_data.m_correct = correct;
				user_answer_data.m_howMuchCanGetForShare = m_liveScoreData.m_score_for_answer_share;
				ProfileModel profile = ProfileModel.load(this);
				// Only correct answers add points, chosen by question type. A wrong answer shows
				// the unchanged total.
				int score = Integer.parseInt(profile.m_userScore);
				
				if (correct) {					
					if (m.m_type == SecondScreenConst.EVENT_Q4) {
						score += m_liveScoreData.m_score_for_q4;
						user_answer_data.m_howMuchYouGot = m_liveScoreData.m_score_for_q4;
					}
					else if (m.m_type == SecondScreenConst.EVENT_Q5) {
						score += m_liveScoreData.m_score_for_q5;
						user_answer_data.m_howMuchYouGot = m_liveScoreData.m_score_for_q5;
					}
					else if (m.m_type == SecondScreenConst.EVENT_Q8) {
						score += m_liveScoreData.m_score_for_q8;
						user_answer_data.m_howMuchYouGot = m_liveScoreData.m_score_for_q8;
					}
				}
				
				user_answer_data.m_currentScore = score;
				
				profile.m_userScore = "" + score;
				ProfileModel.save(this, profile);
				m_isQuestionShowingNow = false;
				showEventView_answer(m, user_answer_data, bomb);
			}
		}
		else {
			// no answer goes out: the card closes, as after a failed one
			m_isQuestionShowingNow = false;
			removeCurrentEventView();
		}
	}
	
	// request signature
	private String make_request_ss_md5(String user_id, String social, String content_id) {
		// The signature is the MD5 of the user id, a fixed string, the social code and the content
		// id, joined as shown.
		return MyMailClient.md5(user_id + "YOUR_SIG_SALT-" + social + "-" + content_id);
	}
	
	/**
	 * The share text differs for a right and a wrong answer. The question is saved in
	 * m_pending_content for the post-done callback, and each network gets its own request code
	 * (2001–2004).
	 */
	private void socialShare(int type, SecondScreenModelQ m, boolean correct) {
		
		ShareInfoModel i = new ShareInfoModel();
		
		if (correct)
			i.mText = getString(R.string.share_preanswer_text) + " \"" + m.m_question + "\" " + getString(R.string.share_answergood_end);
		else
			i.mText = getString(R.string.share_answerbad_text) + " " + m.m_question + " " + getString(R.string.share_answerbad_end);
		
		i.mTitle = getString(R.string.share_answer_title);
		i.mUrl = getString(R.string.app_link);
		i.mUrlName = getString(R.string.app_link_text);
		i.mSubTitle = getString(R.string.share_answer_subtitile);
		
		m_pending_content = m;
		
		switch (type) {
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
	
	@Override
	public void onFBPostDone(int code) {
		// Each post-done callback passes its network's code string and its LoginModel type to the
		// share report.
		doSocialShareAnswer("fb", LoginModel.LOGIN_TYPE_FB);
	}

	@Override
	public void onVKPostDone(int code) {
		doSocialShareAnswer("vk", LoginModel.LOGIN_TYPE_VK);
	}
	@Override
	public void onTWPostDone(int code) {
		doSocialShareAnswer("twi", LoginModel.LOGIN_TYPE_TW);
	}
	@Override
	public void onMMPostDone(int code) {
		doSocialShareAnswer("mm", LoginModel.LOGIN_TYPE_MM);
	}
	
	/**
	 * Without a login, nothing happens. In recognition mode the share report is sent at once and
	 * the server's reply updates the score. In live mode it is queued like an answer, but only
	 * when m_socialShareRemember.check allows it, and the share bonus is added locally.
	 */
	private void doSocialShareAnswer(String social, int socialConst) {
		if (BMLoginHelper.isLoggined(GameActivity.this)) {
			// — test mode — — start
			if (!m_isLive) {
				if (BMHTTP.isOnline(this)) {
					RequestParams params = new RequestParams();
					
					LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
					
					params.put("social", social);
					params.put("content_id", m_pending_content.m_id);
		    		params.put("h", ml.m_bmHash);
		    		params.put("sig", make_request_ss_md5(ProfileModel.load(this).m_userId, social, ""+m_pending_content.m_id));
		    		
		    		BMHTTP.getJSON(this, "ShareAnswer", params, new SocialShareAnswerSendResponser(this));
		    		// The pending question is cleared after sending, so a repeated callback does
		    		// not report the same share again.
		    		m_pending_content = null;
				}
				else {
					BMToast.show(this, R.string.error_no_network);
					m_pending_content = null;
				}
			}
			
			// — test mode — — end
			
			// — live mode — — start
			else {
				if (m_pending_content != null && m_socialShareRemember.check(m_pending_content.m_id, socialConst)) {
					    
						final UARequestQueue q = UARequestQueue.getInstance(this); 
						UARequest uar = new UARequest();
						
						uar.m_request_type = UARequest.REQUEST_TYPE_SHARE;
						uar.m_td = System.currentTimeMillis();
						Random r = new Random();
						// As with answers, the send time is spread over up to m_time_next_q
						// seconds, and the value must be positive for Random.nextInt.
						uar.m_td_when_start = uar.m_td + r.nextInt(m_pending_content.m_time_next_q * 1000);
						uar.m_time_interval_user_answer_send = m_pending_content.m_time_next_q;
						uar.m_timeZone = m_recognitionInfo.isInTimeZone5;
						
						uar.m_params.put("social", social);
			    		uar.m_params.put("content_id", "" + m_pending_content.m_id);
			    		LoginModel ml = LoginModel.deserialized(BMPreferences.getLogin(this));
			    		uar.m_params.put("h", ml.m_bmHash);
			    		ProfileModel profile = ProfileModel.load(this);
			    		uar.m_params.put("sig", make_request_ss_md5(profile.m_userId, social, "" + m_pending_content.m_id));
			    		uar.m_params.put("content-type", "json");
			    		uar.m_params.put("dt", "" + (uar.m_td / 1000L));
			    		q.m_requests.add(uar);
			    		UARequestQueue.save(this, q);
			    		
			    		final Intent serviceIntent = new Intent(this, UserAnswerIntentService.class);
			    	    startService(serviceIntent);
						
			    	    m_pending_content = null;
			    	    
			    	    int score = Integer.parseInt(profile.m_userScore);
			    	    // The live share bonus comes from the intent extras and is shown on the
			    	    // answer card if that card is still open.
			    	    score += m_liveScoreData.m_score_for_answer_share;
			    	    profile.m_userScore = "" + score;
			    	    ProfileModel.save(this, profile);
			    	    if (m_your_score_in_answer != null) {
							m_your_score_in_answer.setText(profile.m_userScore);
						}
				}
			}
			// — live mode — — end
		}
	}
}
