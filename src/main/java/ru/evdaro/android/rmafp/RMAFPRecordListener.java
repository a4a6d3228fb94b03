package ru.evdaro.android.rmafp;

import org.json.JSONObject;

public interface RMAFPRecordListener {
    /**
     * On failure jsonObject is null and l is 0. Otherwise l is milliseconds since recording began.
     */
    public abstract void onRecordEnd(JSONObject jsonObject, long l);
}
