/*
 * Typed get/set pairs over one private SharedPreferences file, general_preferences, with each pair
 * bound to a single key. Setters use commit(), which writes synchronously and blocks the calling
 * thread until the write finishes, so the value is on disk when the call returns. When a key is
 * absent, getters return a default: an empty string for string values, true for the first-launch
 * flag and 0 for the score timestamp. Model classes keep their JSON here and treat the
 * empty-string default as a failed deserialize, which leaves their defaults in place.
 */
package kz.tv7.boom.back;

import android.content.Context;
import android.content.SharedPreferences;

public class BMPreferences {

    /**
     * Every accessor opens this same file name; changing it would make all previously stored
     * values unreachable.
     */
    public final static String PREFNAME_GENERAL = "general_preferences";
    public final static String PREF_LOGIN = "login";
    public final static String PREF_EXPERIENCE = "experience";
    public final static String PREF_IS_FIRST_LAUNCH = "is_first_launch";
    public final static String PREF_USERMODELBACKUP = "usermodelbackup";
    public final static String PREF_PROFILE = "profile";
    public final static String PREF_REQUEST_QUEUE = "request_queue";
    /**
     * Holds whole epoch seconds as an int, written by LastTimeUpdateScore.
     */
    public final static String PREF_LAST_TIME_UPDATE_SCORE = "last_time_update_score";

    /**
     * Each setter fetches the file and commits one key on its own, so setting two values costs two
     * synchronous writes.
     */
    public static void setLogin(Context ctx, String value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putString(PREF_LOGIN, value).commit();
    }

    public static String getLogin(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        // The empty default makes LoginModel.deserialize fail, so BMLoginHelper reports not signed
        // in on a fresh install.
        return lSP.getString(PREF_LOGIN, "");
    }

    public static void setIsFirstLaunch(Context ctx, boolean value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putBoolean(PREF_IS_FIRST_LAUNCH, value).commit();
    }

    public static boolean getIsFirstLaunch(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as first launch until false is stored with
        // setIsFirstLaunch.
        return lSP.getBoolean(PREF_IS_FIRST_LAUNCH, true);
    }

    public static void setExperience(Context ctx, String value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putString(PREF_EXPERIENCE, value).commit();
    }

    public static String getExperience(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        // Experience writes its defaults here when this returns empty, so it is empty at most
        // until the first Experience.getInstance call.
        return lSP.getString(PREF_EXPERIENCE, "");
    }

    public static void setUserModelBackup(Context ctx, String value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putString(PREF_USERMODELBACKUP, value).commit();
    }

    public static String getUserModelBackup(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        return lSP.getString(PREF_USERMODELBACKUP, "");
    }

    public static void setProfile(Context ctx, String value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putString(PREF_PROFILE, value).commit();
    }

    public static String getProfile(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        // ProfileModel.load reads this; the empty default yields a profile with null fields.
        return lSP.getString(PREF_PROFILE, "");
    }

    public static void setRequestQueue(Context ctx, String value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putString(PREF_REQUEST_QUEUE, value).commit();
    }

    public static String getRequestQueue(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        // Returns the empty string when nothing has been saved under this key.
        return lSP.getString(PREF_REQUEST_QUEUE, "");
    }

    public static void setLastTimeUpdateScore(Context ctx, int value){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor lSPE = lSP.edit();
        lSPE.putInt(PREF_LAST_TIME_UPDATE_SCORE, value).commit();
    }

    public static int getLastTimeUpdateScore(Context ctx){
        SharedPreferences lSP = ctx.getSharedPreferences(PREFNAME_GENERAL, Context.MODE_PRIVATE);
        // The 0 default makes needToUpdate see a gap equal to the whole current epoch time, so the
        // first check asks for an update.
        return lSP.getInt(PREF_LAST_TIME_UPDATE_SCORE, 0);
    }
}
