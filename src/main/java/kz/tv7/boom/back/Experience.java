/*
 * Keeps onboarding state for each install: a first-launch flag, a has-signed-in flag and a list of
 * tags the user has acknowledged, stored as JSON under the experience preference key. The single
 * instance is created when the class loads. The first getInstance call binds the Context and loads
 * the state, writing the defaults back if the stored string does not parse. Every mutator
 * serializes the whole state back at once. A flag query for a tag that was recorded with iReadThis
 * returns false until one of the flag setters clears the tag list.
 */
package kz.tv7.boom.back;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kz.tv7.boom.models.SerializableModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experience {

    private static Experience instance;

    static {
        instance = new Experience();
    }

    private Experience() {
        mData = new Data();
        mData.mTAGs = new ArrayList<>();
    }

    /**
     * Only the first Context passed is kept, and later arguments are ignored; loading happens
     * once, into the empty tag list set up by the constructor.
     */
    public static Experience getInstance(Context context) {
        if (instance.mContext == null) {
            instance.mContext = context;
            // On first run the stored string is empty, so deserialize fails and the defaults
            // (first launch true, signed in false, no tags) are saved.
            if (!instance.mData.deserialize(BMPreferences.getExperience(context))){
                BMPreferences.setExperience(context, instance.mData.serialize());
            }
        }
        return instance;
    }


    private Context mContext;
    private Data mData;


    /**
     * Clearing tags re-enables tag queries for getUserHasBeenLoginned. Example: after
     * iReadThis("a"), a signed-in user gets false from getUserHasBeenLoginned("a"); once this runs
     * it returns true again.
     */
    public void setUserLaunchFirstTime(){
        mData.mUserLaunchFirstTime = false;
        mData.mTAGs.clear();
        BMPreferences.setExperience(mContext, mData.serialize());
    }

    public boolean getUserLaunchFirstTime(String _tag) {
        if (mData.mTAGs.contains(_tag)){
            return false;
        } else {
            return mData.mUserLaunchFirstTime;
        }
    }

    public void setUserHasBeenLoginned(){
        mData.mUserHasBeenLoginned = true;
        mData.mTAGs.clear();
        BMPreferences.setExperience(mContext, mData.serialize());
    }

    public boolean getUserHasBeenLoginned(String _tag){
        if (mData.mTAGs.contains(_tag)){
            return false;
        } else {
            return mData.mUserHasBeenLoginned;
        }
    }

    /**
     * List.add does not check for duplicates, so calling this again with the same tag stores it a
     * second time.
     */
    public void iReadThis(String _tag){
        mData.mTAGs.add(_tag);
        BMPreferences.setExperience(mContext, mData.serialize());
    }

    /**
     * Resets both flags but keeps the tag list, so tags already read stay suppressed.
     */
    public void clearAllFlags(){
        mData.mUserHasBeenLoginned = false;
        mData.mUserLaunchFirstTime = false;
        BMPreferences.setExperience(mContext, mData.serialize());
    }

    /**
     * Non-static inner class; mTAGs must be set by the owner before serialize or deserialize, as
     * the constructor does.
     */
    private class Data implements SerializableModel {

        boolean mUserLaunchFirstTime;
        boolean mUserHasBeenLoginned;
        List<String> mTAGs;

        {
            // Defaults used when no stored state parses: treat as first launch, not yet signed in.
            mUserLaunchFirstTime = true;
            mUserHasBeenLoginned = false;
        }

        @Override
        public String serialize() {
            String sResult = null;
            try{
                JSONArray jarrayTags = new JSONArray();
                for(int i = 0; i < mTAGs.size();i++){
                    jarrayTags.put(mTAGs.get(i));
                }
                JSONObject jbase = new JSONObject();
                jbase.put("mUserLaunchFirstTime", mUserLaunchFirstTime)
                        .put("mUserHasBeenLoginned", mUserHasBeenLoginned)
                        .put("tags", jarrayTags);
                sResult = jbase.toString();
            } catch (JSONException _jex){}
            // Null when building the JSON throws; that null is then passed on to BMPreferences.
            return sResult;
        }

        @Override
        public boolean deserialize(String _sObject) {
            boolean lSuccess = false;
            try{
                JSONObject jbase = new JSONObject(_sObject);
                mUserLaunchFirstTime = jbase.getBoolean("mUserLaunchFirstTime");
                mUserHasBeenLoginned = jbase.getBoolean("mUserHasBeenLoginned");
                JSONArray jarrayTags = jbase.getJSONArray("tags");
                for(int i = 0; i < jarrayTags.length(); i++){
                    // Tags are appended, not replaced, so a second deserialize on the same list
                    // would double them.
                    mTAGs.add(jarrayTags.getString(i));
                }
                lSuccess = true;
            } catch (JSONException _jex){}
            return lSuccess;
        }
    }
}
