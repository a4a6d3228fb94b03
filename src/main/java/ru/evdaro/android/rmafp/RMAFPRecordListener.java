package ru.evdaro.android.rmafp;

import org.json.JSONObject;

public interface RMAFPRecordListener {
    /**
     * On failure jsonObject is null and time_delta is 0. Otherwise time_delta is milliseconds since
     * recording began.
     */
    public void onRecordEnd(JSONObject jsonObject, long time_delta);
}
