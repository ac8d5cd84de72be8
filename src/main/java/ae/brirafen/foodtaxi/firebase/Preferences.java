/*
 * Wraps a private SharedPreferences file whose name the caller chooses. It stores an email,
 * password and time string, plus boolean flags keyed by list position or by an arbitrary key.
 * Every write uses apply, so it is asynchronous. Missing keys read back as an empty string or
 * false.
 */
package ae.brirafen.foodtaxi.firebase;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private SharedPreferences prefs;

    public Preferences(Context context, String name){
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putEmail(String email){
        prefs.edit().putString("email", email).apply();
    }

    public String getEmail(){
        return prefs.getString("email", "");
    }

    public void putPassword(String pass){
        prefs.edit().putString("password", pass).apply();
    }

    public String getPassword(){
        return prefs.getString("password", "");
    }

    public void setSelectedItem(int pos, boolean flag){
        // The key is the position as a decimal string, for example "3". It shares the key space
        // with setCancelOrder and with the fixed string keys.
        prefs.edit().putBoolean("" + pos, flag).apply();
    }

    public boolean getSelectedItem(int pos){
        return prefs.getBoolean("" + pos, false);
    }

    public void setCancelOrder(String key, boolean flag){
        prefs.edit().putBoolean(key, flag).apply();
    }


    public boolean getCancelOrder(String key){
        // Returns false for any key never set.
        return prefs.getBoolean(key, false);
    }

    public void clearPreferences(){
        // Removes every entry in this file, including the stored email and password.
        prefs.edit().clear().apply();
    }

    public void setTime(String time){
        prefs.edit().putString("time", time).apply();
    }

    public String getTime(){
        return prefs.getString("time", "");
    }
}
