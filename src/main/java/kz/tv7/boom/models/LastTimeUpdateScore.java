/*
 * Throttles score refreshes: needToUpdate returns true when more than three hours (10800 seconds)
 * have passed since scoreIsUpdated last stored the current epoch time in seconds.
 */
package kz.tv7.boom.models;

import android.content.Context;

import kz.tv7.boom.back.BMPreferences;

public class LastTimeUpdateScore {

    public final static int TIMEOUT_NEED_FOR_UPDATE = 3*60*60; // 3 hours

    public static boolean needToUpdate(Context context){
        int last_time_update_score = BMPreferences.getLastTimeUpdateScore(context);
        int current_time = (int)(System.currentTimeMillis() / 1000L);
        // abs treats a stored time in the future the same way as one in the past.
        return Math.abs(current_time - last_time_update_score) > TIMEOUT_NEED_FOR_UPDATE;
    }

    public static void scoreIsUpdated(Context context){
        BMPreferences.setLastTimeUpdateScore(context, (int)(System.currentTimeMillis() / 1000L));
    }

}
