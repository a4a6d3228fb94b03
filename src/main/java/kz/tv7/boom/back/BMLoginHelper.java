/*
 * Decides the user's sign-in state by decoding the login JSON kept in preferences with LoginModel;
 * empty or malformed stored data counts as signed out.
 */
package kz.tv7.boom.back;

import android.content.Context;

import kz.tv7.boom.models.LoginModel;

public class BMLoginHelper {

    public static boolean isLoggined(Context c){
        boolean lIsLoggined = false;
        if (c!=null){
            LoginModel m = new LoginModel();
            boolean bresult = m.deserialize(BMPreferences.getLogin(c));
            if (bresult){
                lIsLoggined = m.m_isLoginned;
            }
        }
        return lIsLoggined;
    }

    /**
     * Unlike isLoggined, this does not check for a null Context; a failed decode returns
     * LOGIN_TYPE_UNDEFINED (0).
     */
    public static int getLoginType(Context c){
        LoginModel m = new LoginModel();
        boolean bresult = m.deserialize(BMPreferences.getLogin(c));
        return bresult ? m.m_loginType : LoginModel.LOGIN_TYPE_UNDEFINED;
    }
}
