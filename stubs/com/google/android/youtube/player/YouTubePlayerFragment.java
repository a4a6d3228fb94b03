/* Stand-in for the YouTube Android Player API (not served by any registry): only the members this app calls. */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The player can't be had here, so it plays the cued video on a clock: the position advances
 * while it plays. It shows a play control that starts and pauses it, and reports to its
 * playback listener. It goes fullscreen in landscape when its flags ask for it.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final ClockPlayer m_player = new ClockPlayer();
    private Button m_control;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setMinimumHeight(400);
        frame.setBackgroundColor(0xFF000000);
        m_control = new Button(getActivity());
        m_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_player.isPlaying())
                    m_player.pause();
                else
                    m_player.play();
            }
        });
        frame.addView(m_control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        m_player.showState();
        return frame;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only ALWAYS_FULLSCREEN_IN_LANDSCAPE has an effect here; unlike the real player, the
        // orientation and system-UI flags change nothing.
        m_player.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (m_player.getFullscreenControlFlags() & YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE) != 0);
    }

    /**
     * Ignores the key and reports success at once, with wasRestored false; the real fragment first
     * connects to the YouTube service and can report a failure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, m_player, false);
    }

    private class ClockPlayer implements YouTubePlayer {
        private String m_videoId;
        private boolean m_playing;
        private long m_position;
        private long m_startedAt;
        private int m_flags;
        private PlaybackEventListener m_playbackListener;
        private OnFullscreenListener m_fullscreenListener;
        private boolean m_fullscreen;

        void setFullscreen(boolean fullscreen) {
            if (fullscreen == m_fullscreen)
                return;
            m_fullscreen = fullscreen;
            if (m_fullscreenListener != null)
                m_fullscreenListener.onFullscreen(fullscreen);
        }

        void showState() {
            if (m_control != null)
                m_control.setText(m_playing ? "❚❚ Пауза" : "▶ Смотреть");
        }

        @Override public void cueVideo(String videoId) {
            m_videoId = videoId;
            m_playing = false;
            m_position = 0;
            showState();
        }

        @Override public void play() {
            if (m_videoId == null || m_playing)
                return;
            m_startedAt = SystemClock.uptimeMillis();
            m_playing = true;
            showState();
            if (m_playbackListener != null)
                m_playbackListener.onPlaying();
        }

        @Override public void pause() {
            if (!m_playing)
                return;
            m_position = getCurrentTimeMillis();
            m_playing = false;
            showState();
            if (m_playbackListener != null)
                m_playbackListener.onPaused();
        }

        @Override public boolean isPlaying() {
            return m_playing;
        }

        @Override public int getCurrentTimeMillis() {
            // With no video length the position grows without end, and onStopped, onBuffering and
            // onSeekTo are never sent.
            return (int) (m_playing ? m_position + SystemClock.uptimeMillis() - m_startedAt : m_position);
        }

        @Override public void addFullscreenControlFlag(int flag) {
            m_flags |= flag;
        }

        @Override public int getFullscreenControlFlags() {
            return m_flags;
        }

        @Override public void setFullscreenControlFlags(int flags) {
            m_flags = flags;
        }

        @Override public void setOnFullscreenListener(OnFullscreenListener listener) {
            m_fullscreenListener = listener;
        }

        @Override public void setPlaybackEventListener(PlaybackEventListener listener) {
            m_playbackListener = listener;
        }
    }
}
