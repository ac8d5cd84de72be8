/*
 * Saves the signed-in user's UserModel as one Gson JSON string under a single key in private
 * preferences and restores it. Because otherDetails is typed Object, a plain restore gives it back
 * as a generic map, so getSessionData re-reads that part as the details class matching userRole.
 * setSessionData overwrites any earlier user, and clearSession removes it.
 */
package ae.brirafen.foodtaxi.session;

import ae.brirafen.foodtaxi.model.AccountantDetailsModel;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.DeveloperDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the signed-in user's profile (UserModel) in SharedPreferences.
 */
public class LoginSession {

    private static final String PREFS_NAME = "login_session";
    private static final String KEY_USER = "user";

    private SharedPreferences mPrefs;
    private Gson mGson = new Gson();

    public LoginSession(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setSessionData(UserModel user) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getSessionData right after this call already sees the new user.
        mPrefs.edit().putString(KEY_USER, mGson.toJson(user)).apply();
    }

    /**
     * @return the saved user, or null when there is none. Its otherDetails is of the role's class.
     */
    public UserModel getSessionData() {
        String json = mPrefs.getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        UserModel user = mGson.fromJson(json, UserModel.class);
        if (user.getOtherDetails() != null && user.getUserRole() != null) {
            Class<?> detailsClass = null;
            // Any other role string, including a different capitalisation such as "admin", leaves
            // detailsClass null and otherDetails as the generic map.
            switch (user.getUserRole()) {
                case "Admin":
                    detailsClass = AdminDetailsModel.class;
                    break;
                case "Restaurant":
                    detailsClass = RestaurantDetailsModel.class;
                    break;
                case "Driver":
                    detailsClass = DriverDetailsModel.class;
                    break;
                case "Accountant":
                    detailsClass = AccountantDetailsModel.class;
                    break;
                case "Developer":
                    detailsClass = DeveloperDetailsModel.class;
                    break;
            }
            if (detailsClass != null) {
                // Turns the map back into a JSON tree and parses that tree as the role's class;
                // e.g. a map holding personalNumber becomes an AdminDetailsModel for "Admin".
                user.setOtherDetails(mGson.fromJson(mGson.toJsonTree(user.getOtherDetails()), detailsClass));
            }
        }
        return user;
    }

    public void clearSession() {
        mPrefs.edit().remove(KEY_USER).apply();
    }
}
