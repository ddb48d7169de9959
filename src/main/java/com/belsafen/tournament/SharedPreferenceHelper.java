/*
 * Stores and reads the token under one preferences key through SharedPreferenceUtility with the
 * application context, passing an empty string as the fallback.
 */
package com.belsafen.tournament;

import com.belsafen.tournament.utility.SharedPreferenceUtility;

public class SharedPreferenceHelper {

    private static final String KEY_TOKEN = "token";

    public static void setToken(String token){
        SharedPreferenceUtility.putString(MyApplication.getAppContext(),KEY_TOKEN,token);
    }

    public static String getToken(){
        return SharedPreferenceUtility.getString(MyApplication.getAppContext(),KEY_TOKEN,"");
    }
}
