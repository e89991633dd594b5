/*
 * Holds the user's profile and session values as one process-wide object whose getters and setters
 * all read and write a single private SharedPreferences file named "user". The object caches
 * nothing, so every call takes a Context to reach the file. Writes use apply, which changes the
 * in-memory preferences at once and saves to disk in the background. The filter is kept as JSON
 * text, and clearData empties the whole file.
 */
package ch.brilanix.brilanix.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. Every value is kept in SharedPreferences, so it outlives a restart of the
 * app until clearData removes it.
 */
public class User {

    private static final String PREFERENCES = "user";

    private static User instance;

    /**
     * Creates the single instance on first use. The method is synchronized, so two threads calling
     * it first at the same time cannot create two instances.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * MODE_PRIVATE keeps the file to this app. Every accessor goes through this one file name, so
     * values written with one Context are read back with another.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String getString(String key, Context context) {
        // A missing string key reads as the empty string, never null, so an unset value cannot be
        // told apart from an empty one.
        return preferences(context).getString(key, "");
    }

    private void setString(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public String getName(Context context) {
        return getString("name", context);
    }

    public void setName(String name, Context context) {
        setString("name", name, context);
    }

    public String getMail(Context context) {
        return getString("mail", context);
    }

    public void setMail(String mail, Context context) {
        setString("mail", mail, context);
    }

    public String getPassword(Context context) {
        return getString("password", context);
    }

    public void setPassword(String password, Context context) {
        setString("password", password, context);
    }

    public String getAccountType(Context context) {
        return getString("accountType", context);
    }

    public void setAccountType(String accountType, Context context) {
        setString("accountType", accountType, context);
    }

    public String getAccountId(Context context) {
        return getString("accountId", context);
    }

    public void setAccountId(String accountId, Context context) {
        setString("accountId", accountId, context);
    }

    public String getUserId(Context context) {
        return getString("userId", context);
    }

    public void setUserId(String userId, Context context) {
        setString("userId", userId, context);
    }

    public String getGender(Context context) {
        return getString("gender", context);
    }

    public void setGender(String gender, Context context) {
        setString("gender", gender, context);
    }

    public String getPushId(Context context) {
        return getString("pushId", context);
    }

    public void setPushId(String pushId, Context context) {
        setString("pushId", pushId, context);
    }

    public int getAge(Context context) {
        // An unset age reads as 18.
        return preferences(context).getInt("age", 18);
    }

    public void setAge(int age, Context context) {
        preferences(context).edit().putInt("age", age).apply();
    }

    public int getBits(Context context) {
        // An unset bits value reads as 0.
        return preferences(context).getInt("bits", 0);
    }

    public void setBits(int bits, Context context) {
        preferences(context).edit().putInt("bits", bits).apply();
    }

    public boolean getLogin(Context context) {
        // This is false until setLogin(true) is called, and clearData makes it false again.
        return preferences(context).getBoolean("login", false);
    }

    public void setLogin(boolean login, Context context) {
        preferences(context).edit().putBoolean("login", login).apply();
    }

    public void setVerified(boolean verified, Context context) {
        preferences(context).edit().putBoolean("verified", verified).apply();
    }

    public JSONObject getFilter(Context context) throws JSONException {
        // An unset filter reads as the empty object. Stored text that is not valid JSON throws
        // JSONException to the caller.
        return new JSONObject(preferences(context).getString("filter", "{}"));
    }

    public void setFilter(JSONObject filter, Context context) {
        // Stored as the object's JSON text. getFilter parses a new object on each call, so edits
        // to a returned object are not kept until they are passed back here.
        setString("filter", filter.toString(), context);
    }

    public void clearData(Context context) {
        // Removes every key, so each getter falls back to its default: empty strings, age 18, 0
        // bits, login false and an empty filter.
        preferences(context).edit().clear().apply();
    }
}
