/*
 * Turns a server JSON array of episodes into a list of VideoEntry items, each holding ids, a
 * title, an image URL and a display date. It can instead fill the list with fixed sample entries.
 */
package kz.tv7.boom.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataModel {
    /**
     * Inner, non-static class, so entries are created through a VideoDataModel instance.
     */
    public class VideoEntry{
        public String m_id;
        public String m_yt_id;
        public String m_text;
        public String m_img_url;
        public String m_date;
    }

    public List<VideoEntry> m_videoList = new ArrayList<>();

    /**
     * Each array item must wrap its fields in an "episode" object. A missing key throws
     * JSONException and leaves the list holding only the entries read so far.
     */
    public void parseJSON(JSONArray jarray) throws JSONException{
        m_videoList.clear();

        for(int i = 0; i < jarray.length(); i++){
            VideoEntry e = new VideoEntry();

            JSONObject je = jarray.getJSONObject(i).getJSONObject("episode");

            e.m_id = je.getString("episode_id");
            e.m_yt_id = je.getString("episode_youtube_url");
            e.m_text = je.getString("episode_name");
            // Treated as seconds and multiplied by 1000 for Date's milliseconds, e.g. 1426377600
            // becomes 1426377600000 ms. It is then formatted as day and full month name in the
            // default locale and time zone.
            long dt = je.getLong("episode_dt");
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
            e.m_date = formatter.format(new Date(dt * 1000));
            e.m_img_url = je.getString("team_avatar_big");

            m_videoList.add(e);
        }
    }

    /**
     * Appends without clearing and leaves m_id unset. Its dates are preformatted strings in a
     * different pattern from the one parseJSON produces.
     */
    public void setTestData(){
        VideoEntry e;

        e = new VideoEntry();
        e.m_text = "Восходящие звезды/Миллионеры.";
        e.m_date = "15.03.2015";
        e.m_yt_id = "cllk_P_6T2o";
        e.m_img_url = "https://media.example/BOOM%21/test_video_ava.jpg";
        m_videoList.add(e);

        e = new VideoEntry();
        e.m_text = "Восходящие звезды/Миллионеры.";
        e.m_date = "16.03.2015";
        e.m_yt_id = "s4kS7QYfqVM";
        e.m_img_url = "https://media.example/BOOM%21/test_video_ava.jpg";
        m_videoList.add(e);

        e = new VideoEntry();
        e.m_text = "Восходящие звезды/Миллионеры.";
        e.m_date = "17.03.2015";
        e.m_yt_id = "yzTWYb9nfUg";
        e.m_img_url = "https://media.example/BOOM%21/test_video_ava.jpg";
        m_videoList.add(e);
    }
}
