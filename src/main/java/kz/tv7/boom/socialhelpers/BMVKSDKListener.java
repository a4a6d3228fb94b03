/*
 * Single VK SDK listener that fans each SDK callback out to any number of notifiers registered
 * under string tags. Callers register with addListener and unregister with removeListener. Each of
 * the five callbacks passes its argument unchanged to every stored notifier that is not null.
 */
package kz.tv7.boom.socialhelpers;

import android.support.v4.util.ArrayMap;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;

import java.util.Map;

public class BMVKSDKListener extends VKSdkListener {

    public interface BMVKSDKNotifier {
        void onCaptchaError(VKError captchaError);
        void onTokenExpired(VKAccessToken expiredToken);
        void onAccessDenied(VKError authorizationError);
        void onReceiveNewToken(VKAccessToken newToken);
        void onAcceptUserToken(VKAccessToken token);
    }

    /**
     * Created eagerly, so getInstance never returns null and the same object can be given to the
     * SDK and to callers.
     */
    private static BMVKSDKListener instance = new BMVKSDKListener();

    /**
     * Keyed by tag, so adding with an existing tag replaces the earlier notifier instead of adding
     * a second one.
     */
    private Map<String, BMVKSDKNotifier> m_notifiers = new ArrayMap<>();

    private BMVKSDKListener() {

    }

    public static BMVKSDKListener getInstance(){
        return instance;
    }

    public void addListener(String tag, BMVKSDKNotifier notifier){
        m_notifiers.put(tag, notifier);
    }

    /**
     * Tags that are not registered are ignored.
     */
    public void removeListener(String tag){
        if (m_notifiers.containsKey(tag)){
            m_notifiers.remove(tag);
        }
    }

    /**
     * This override and the others walk the key set and look up each notifier by key. Notifiers
     * are therefore called in the map's key order, not in registration order.
     */
    @Override
    public void onCaptchaError(VKError captchaError) {
        for (String key : m_notifiers.keySet()){
            BMVKSDKNotifier n = m_notifiers.get(key);

            if (n != null){
                n.onCaptchaError(captchaError);
            }
        }
    }

    @Override
    public void onTokenExpired(VKAccessToken expiredToken) {
        for (String key : m_notifiers.keySet()){
            BMVKSDKNotifier n = m_notifiers.get(key);

            if (n != null){
                n.onTokenExpired(expiredToken);
            }
        }
    }

    @Override
    public void onAccessDenied(VKError authorizationError) {
        for (String key : m_notifiers.keySet()){
            BMVKSDKNotifier n = m_notifiers.get(key);

            if (n != null){
                n.onAccessDenied(authorizationError);
            }
        }
    }

    @Override
    public void onReceiveNewToken(VKAccessToken newToken) {
        for (String key : m_notifiers.keySet()){
            BMVKSDKNotifier n = m_notifiers.get(key);

            if (n != null){
                n.onReceiveNewToken(newToken);
            }
        }
    }

    @Override
    public void onAcceptUserToken(VKAccessToken token) {
        for (String key : m_notifiers.keySet()){
            BMVKSDKNotifier n = m_notifiers.get(key);

            if (n != null){
                n.onAcceptUserToken(token);
            }
        }
    }
}
