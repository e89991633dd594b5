/*
 * Shows the main menu and logs the user in again against the remote user endpoint each time the
 * screen resumes, using credentials held by the User singleton. A successful JSON reply refreshes
 * the cached profile and the bits counter. It then compares the server's platform and push token
 * with this device's and sends updateUser requests when they differ. Each request gets its own
 * Volley queue, which its callbacks stop once the one reply or error arrives. The click handlers
 * open another activity with no transition animation and finish this one.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.singletons.User;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here; the login request lives in onResume so it runs again
        // whenever the menu returns to the foreground.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Ablauf", "MenuActivity onResume()");

        //Hide actionbar
        ActionBar actionbar = getSupportActionBar();
        // Precondition: the theme must supply a support action bar, since hide() is called on the
        // result directly.
        actionbar.hide();

        TextView bitsTextView = (TextView) findViewById(R.id.menuMainBitTextView);
        // Fills the counter from locally stored bits at once, so something is shown before the
        // network reply overwrites it.
        bitsTextView.setText(String.valueOf(User.getInstance().getBits(getApplicationContext())));

        //Send request to validate Login
        RequestQueue queue = Volley.newRequestQueue(this);

        // One endpoint serves every operation; the "cmd" form parameter selects login or
        // updateUser.
        String url ="https://api.brilanix.com/user";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // This queue exists for this one request, so it is stopped as soon as the
                        // reply arrives.
                        queue.stop();
                        Log.i("Ablauf", "Response: " + response);

                        try {
                            // A non-JSON body or a missing key throws JSONException and ends in
                            // the catch below. Setters that ran before the failing key have
                            // already stored their values.
                            JSONObject jsonUser = new JSONObject(response);
                            // The server signals failure with an "error" key in the body rather
                            // than through the error listener, so both paths need handling.
                            if(!jsonUser.has("error")) {

                                User user = User.getInstance();
                                user.setUserId(jsonUser.getString("_id"), getApplicationContext());
                                user.setName(jsonUser.getString("name"), getApplicationContext());
                                user.setMail(jsonUser.getString("mail"), getApplicationContext());
                                user.setGender(jsonUser.getString("gender"), getApplicationContext());
                                user.setAge(jsonUser.getInt("age"), getApplicationContext());
                                user.setBits(jsonUser.getInt("bits"), getApplicationContext());
                                user.setVerified(jsonUser.getBoolean("verified"), getApplicationContext());
                                user.setFilter(jsonUser.getJSONObject("filter"), getApplicationContext());
                                // The login flag is set only after every profile field above has
                                // parsed and been stored.
                                user.setLogin(true, getApplicationContext());
                                TextView bitsTextView = (TextView) findViewById(R.id.menuMainBitTextView);
                                // Re-reads bits through the singleton, so the counter shows the
                                // value just stored rather than the one set before the request.
                                bitsTextView.setText(String.valueOf(User.getInstance().getBits(getApplicationContext())));


                                //Update remote platform value if necessary
                                //If platform of user isn't android -> update platform value

                                if (jsonUser.getString("platform").equals("android") != true) {
                                    // Any platform value other than exactly "android" triggers
                                    // this. That request also sends the current push token, so a
                                    // push-token mismatch below can cause a second updateUser
                                    // call.
                                    updateRemoteUserPlatform();
                                }

                                //Update remote pushId if necessary
                                //Get pushId from firebase and then compare it with the one from the server

                                String pushId = jsonUser.getString("pushId");
                                // If the token is not yet available, getToken returns null;
                                // pushId.equals(null) is false, so an update is sent.
                                String currentPushId = FirebaseInstanceId.getInstance().getToken();
                                if (pushId.equals(currentPushId) != true) {
                                    updateRemoteUserPushId();
                                }


                            }
                            else {

                                // A server-side login error is only logged; the menu stays usable
                                // with the cached values.
                                Log.i("Ablauf", jsonUser.getString("error"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures show a dialog but leave the user on the menu.
                            showAlertDialog("Automatisches Login fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Sie müssen sich erneut anmelden. ");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // Network failures show the same dialog and also keep the menu open.
                Log.i("Ablauf", error.toString());

                //Show dialog that there is an error
                showAlertDialog("Automatisches Login fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Sie müssen sich erneut anmelden. ");

            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Volley calls getParams when it builds the form-encoded body, so the credentials
                // are read from the User singleton at send time.
                User user = User.getInstance();

                Map<String,String> params = new HashMap<String, String>();
                params.put("cmd", "login");
                params.put("mail", user.getMail(getApplicationContext()));
                params.put("password", user.getPassword(getApplicationContext()));
                params.put("accountType", user.getAccountType(getApplicationContext()));
                params.put("accountId", user.getAccountId(getApplicationContext()));

                return params;
            }

        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }

    /**
     * overridePendingTransition(0, 0) right after startActivity suppresses the switch animation.
     * finish() removes the menu from the back stack, so the payout screen returns by starting a
     * new MenuActivity.
     */
    public void onPayoutClick(View v) {
        Intent i = new Intent(getBaseContext(), PayoutActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Same pattern as onPayoutClick: open the donation screen and finish the menu.
     */
    public void onDonationClick(View v) {
        Intent i = new Intent(getBaseContext(), DonationActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Same pattern: open the library screen and finish the menu.
     */
    public void onLibraryClick(View v) {

        Intent i = new Intent(getBaseContext(), LibraryActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Same pattern: open the filter screen and finish the menu.
     */
    public void onFilterClick(View v) {

        Intent i = new Intent(getBaseContext(), FilterActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Same pattern: open the settings screen and finish the menu.
     */
    public void onSettingsClick(View v) {

        Intent i = new Intent(getBaseContext(), SettingsActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Reached only from the network-error path of updateRemoteUserPlatform, which sends the user
     * to the signing screen and finishes the menu.
     */
    private void showSigningActivity() {
        Intent i = new Intent(this, SigningActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sends updateUser with the user id, the current push token and platform "android". A reply
     * without "error" carries the full profile and is stored just like a login reply.
     */
    private void updateRemoteUserPlatform() {

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "https://api.brilanix.com/user";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Stopped on reply for the same reason as the login queue.
                        queue.stop();
                        Log.i("Ablauf", "Response: " + response);


                        try {
                            JSONObject jsonUser = new JSONObject(response);
                            // Unlike the login path, a server error here shows a dialog as well as
                            // being logged.
                            if(!jsonUser.has("error")) {

                                User user = User.getInstance();
                                user.setUserId(jsonUser.getString("_id"), getApplicationContext());
                                user.setName(jsonUser.getString("name"), getApplicationContext());
                                user.setMail(jsonUser.getString("mail"), getApplicationContext());
                                user.setGender(jsonUser.getString("gender"), getApplicationContext());
                                user.setAge(jsonUser.getInt("age"), getApplicationContext());
                                user.setBits(jsonUser.getInt("bits"), getApplicationContext());
                                user.setVerified(jsonUser.getBoolean("verified"), getApplicationContext());
                                user.setFilter(jsonUser.getJSONObject("filter"), getApplicationContext());
                                // Login stays marked true because the reply describes the user who
                                // is already signed in.
                                user.setLogin(true, getApplicationContext());

                                TextView bitsTextView = (TextView) findViewById(R.id.menuMainBitTextView);
                                // Bits are refreshed again because the reply carries the server's
                                // current balance.
                                bitsTextView.setText(String.valueOf(User.getInstance().getBits(getApplicationContext())));

                            }
                            else {
                                Log.i("Ablauf", "error");
                                showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");

                                Log.i("Ablauf", jsonUser.getString("error"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();


                            showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.i("Ablauf", error.toString());


                //Show dialog that there is an error
                showAlertDialog("Automatisches Login fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Wir benötigen eine stärkere Verbindung");

                // A network failure on this request sends the user to the signing screen rather
                // than leaving them on the menu.
                showSigningActivity();

            }
        }){
            @Override
            protected Map<String,String> getParams(){
                User user = User.getInstance();

                //Set new pushId
                String token = FirebaseInstanceId.getInstance().getToken();
                // The token is stored locally before the request is sent, so the local push id
                // changes even if the update later fails.
                user.setPushId(token, getApplicationContext());

                //Set cmd
                Map<String,String> params = new HashMap<String, String>();
                params.put("cmd", "updateUser");
                // The user id comes from the cache that the login reply filled, so this request is
                // only meaningful after a successful login.
                params.put("userId", user.getUserId(getApplicationContext()));
                params.put("pushId", token);
                params.put("platform", "android");


                return params;
            }

        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }


    /**
     * Fire-and-forget push-token update: the reply and any error are only logged, and local state
     * is not touched.
     */
    private void updateRemoteUserPushId() {

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "https://api.brilanix.com/user";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.i("Ablauf", "Response: " + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and the queue stopped; nothing is retried.
                queue.stop();
                Log.i("Ablauf", error.toString());



            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // The token is read when the body is built, so a token that changed after the
                // mismatch check is still sent.
                String token = FirebaseInstanceId.getInstance().getToken();
                User user = User.getInstance();

                String userId = user.getUserId(getApplicationContext());

                Map<String,String> params = new HashMap<String, String>();
                params.put("cmd", "updateUser");
                params.put("userId", userId);
                params.put("pushId", token);

                return params;
            }

        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }

}
