/*
 * Keeps one user's login state in a private SharedPreferences file. setLoggedIn stores a flag, a
 * timestamp in seconds, the username and the password. clearLogin resets the flag and drops the
 * credentials together with the terms-and-conditions acceptance. The getters read these back with
 * defaults of an empty string or false. The two credential builders turn either the stored pair or
 * a given pair into request parameters keyed by the same preference names.
 */
package com.dorlezo.medicapp.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlezo.medicapp.db.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountManager {

    private final SharedPreferences sharedPreferences;
    public static final String PREF_LOGGED_IN = "logged_in";
    public static final String PREF_USER_NAME = "username";
    public static final String PREF_USER_PASS = "password";
    public static final String PREF_LAST_LOGGED_IN = "last_login";
    private static AccountManager accountManager;

    public AccountManager(Context context) {
         sharedPreferences = context.getSharedPreferences("prefrerences", Context.MODE_PRIVATE);
    }

    /**
     * Reads both values from preferences, so after clearLogin this yields two parameters whose
     * values are empty strings, not null.
     */
    public List<NameValuePair> getUserCredentials() {
        List<NameValuePair> credentials = new ArrayList<>(2);
        credentials.add(new BasicNameValuePair(PREF_USER_NAME, getUsername()));
        credentials.add(new BasicNameValuePair(PREF_USER_PASS, getPassword()));
        return credentials;
    }

    public List<NameValuePair> generateCredentials(String username, String password) {
        List<NameValuePair> credentials = new ArrayList<>(2);
        credentials.add(new BasicNameValuePair(PREF_USER_NAME, username));
        credentials.add(new BasicNameValuePair(PREF_USER_PASS, password));
        return credentials;
    }
     /**
      * Returns an empty string when no username has been stored or after clearLogin removed it.
      */
     public String getUsername() {
        return sharedPreferences.getString(PREF_USER_NAME, "");
    }

    public void setLoggedIn(String username, String password) {
        // apply() writes to disk in the background, but the getters see the new values at once.
        // Dividing by 1000 keeps whole seconds, e.g. 5500 ms becomes 5.
        sharedPreferences
                .edit()
                .putBoolean(PREF_LOGGED_IN, true)
                .putLong(PREF_LAST_LOGGED_IN, System.currentTimeMillis() / 1000L)
                .putString(PREF_USER_NAME, username)
                .putString(PREF_USER_PASS, password)
                .apply();
    }

    public void clearLogin() {
        // The last-login timestamp is kept. The flag is set to false rather than removed, so
        // isLoggedIn returns false either way.
        sharedPreferences
                .edit()
                .putBoolean(PREF_LOGGED_IN, false)
                .remove(PREF_USER_NAME)
                .remove(PREF_USER_PASS)
                .remove(AppPreferences.TERMS_AND_CONDITIONS)
                .apply();
    }

     public String getPassword() {
        return sharedPreferences.getString(PREF_USER_PASS, "");
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(PREF_LOGGED_IN, false);
    }
}
