/*
 * Lets the user choose a payout amount in bits in steps of 10, from a floor of 200 up to their
 * current balance, shows its money value at 100 bits per unit, and posts a payout command to the
 * user endpoint. onCreate seeds the balance from the User singleton. Each onResume logs in again
 * through downloadData to refresh the balance, falling back to the cached value on failure. The
 * fields amountBits, limitBits and userBits are shared by the click handlers, the network
 * callbacks and the two view helpers, which must not run before onCreate has bound the TextViews.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Build;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutActivity extends BaseActivity {




    /**
     * Selected payout amount in bits; it starts at the floor and changes only in steps of 10.
     */
    int amountBits = 200;
    /**
     * Smallest amount that the increase, decrease and payout checks accept.
     */
    int limitBits = 200;
    /**
     * Current balance. Set from the cache in onCreate, then replaced by server replies or by the
     * cache again on failure.
     */
    int userBits;

    /**
     * Bound in onCreate; updateBitsTextView and updateAmountTextViews write to these views.
     */
    TextView bitsTextView;
    TextView bitsAmountTextView;
    TextView bitsCashTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payout);

        bitsTextView = (TextView)findViewById(R.id.payoutBitsTextView);
        bitsAmountTextView = (TextView)findViewById(R.id.payoutMainBitsTextView);
        bitsCashTextView = (TextView)findViewById(R.id.payoutMainCashTextView);

        //Get actual number of bits that a user has
        User user = User.getInstance();
        userBits = user.getBits(getApplicationContext());
        // First render. If the cached balance is below 200, the starting amount is already shown
        // in red.
        updateAmountTextViews();



    }

    @Override
    protected void onResume() {
        super.onResume();

        //Hide actionbar
        ActionBar actionbar = getSupportActionBar();
        // Precondition: the theme must supply a support action bar, since hide() is called without
        // a null check.
        actionbar.hide();

        // Refreshes the balance from the server on every resume, not just on first creation.
        downloadData();


    }

    /**
     * The menu finished itself when it opened this screen, so returning means starting a new
     * MenuActivity and finishing this one.
     */
    public void onLogoClick(View v) {

        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();


    }

    /**
     * Same navigation as the logo.
     */
    public void onBackClick(View v) {
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }

    public void onDecreaseClick(View v) {

        // Example: at 200, 200 - 10 = 190 < 200, so nothing changes; this button never takes the
        // amount below the floor.
        if(amountBits-10 >= limitBits) {

            amountBits -= 10;
            updateAmountTextViews();

        }
    }

    public void onIncreaseClick(View v) {
        // Example: with a balance of 235, 230 is allowed but 240 is not. With a balance below 200
        // no increase is ever possible.
        if(amountBits+10 <= userBits) {

            amountBits += 10;
            updateAmountTextViews();
        }
    }


    public void onPayoutClick(View v) {

        // Checked again here because downloadData may have lowered userBits after the amount was
        // raised. Example: amount 300 with a refreshed balance of 250 is rejected.
        if(amountBits >= limitBits && amountBits <= userBits) {

            RequestQueue queue = Volley.newRequestQueue(this);

            String url ="https://api.brilanix.com/user";

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Single-use queue, stopped on reply.
                            queue.stop();

                            try {
                                JSONObject jsonUser = new JSONObject(response);
                                if(!jsonUser.has("error")) {

                                    User user = User.getInstance();
                                    // The reply's bits become the new balance in the cache and on
                                    // screen.
                                    user.setBits(jsonUser.getInt("bits"), getApplicationContext());
                                    user.setVerified(jsonUser.getBoolean("verified"), getApplicationContext());

                                    userBits = jsonUser.getInt("bits");
                                    updateBitsTextView();
                                    // amountBits is not reset after a payout; if it now exceeds
                                    // the new balance, it turns red and a second payout is
                                    // refused.
                                    updateAmountTextViews();

                                    //Show dialog
                                    showAlertDialog("Zahlung erfolgreich", "Die Zahlung hat funktioniert. Das Geld wird innerhalb den nächsten 24h ihrem PayPal Konto gutgeschrieben.");


                                }
                                else {

                                    Log.i("Ablauf", jsonUser.getString("error"));
                                    // A server-side refusal shows a dialog stating that no bits
                                    // are lost, and the displayed balance is left unchanged.
                                    showAlertDialog("Auszahlung fehlgeschlagen", "Keine Sorge. Sie verlieren keine Bits");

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

                    // On network failure the balance is reset from the cache, undoing nothing
                    // locally since nothing was changed before the request.
                    showAlertDialog("Auszahlung fehlgeschlagen", "Keine Sorge. Sie verlieren keine Bits");

                    User user = User.getInstance();
                    userBits = user.getBits( getApplicationContext());
                    updateBitsTextView();
                    updateAmountTextViews();

                }
            }){
                @Override
                protected Map<String,String> getParams(){
                    User user = User.getInstance();

                    String userId = user.getUserId(getApplicationContext());


                    Map<String,String> params = new HashMap<String, String>();
                    params.put("cmd", "payout");
                    params.put("userId", userId);
                    // The amount is sent as a decimal string of bits, not as a money value.
                    params.put("amount", String.valueOf(amountBits));

                    return params;
                }

            };

            // Add the request to the RequestQueue.
            queue.add(stringRequest);






        }
        else {

            // Reached whenever the amount is outside the floor-to-balance range, including when it
            // is below the floor.
            showAlertDialog("Guthaben reicht nicht", "Ihr Guthaben reicht nicht aus für diese Zahlung");

        }


    }

    /**
     * Uses the same login command as the menu, but only bits and verified from the reply are used
     * here.
     */
    public void downloadData() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url ="https://api.brilanix.com/user";

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            JSONObject jsonUser = new JSONObject(response);
                            // A server error is only logged; the balance on screen keeps its
                            // previous value.
                            if(!jsonUser.has("error")) {

                                User user = User.getInstance();
                                user.setBits(jsonUser.getInt("bits"), getApplicationContext());
                                user.setVerified(jsonUser.getBoolean("verified"), getApplicationContext());

                                userBits = jsonUser.getInt("bits");
                                updateBitsTextView();
                                updateAmountTextViews();

                            }
                            else {

                                Log.i("Ablauf", jsonUser.getString("error"));

                            }
                        } catch (JSONException e) {
                            // Parse failures show a dialog and fall back to the cached balance.
                            e.printStackTrace();

                            showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");

                            User user = User.getInstance();
                            userBits = user.getBits( getApplicationContext());
                            updateBitsTextView();
                            updateAmountTextViews();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.i("Ablauf", error.toString());

                // Network failures fall back to the cached balance silently.
                User user = User.getInstance();
                userBits = user.getBits( getApplicationContext());
                updateBitsTextView();
                updateAmountTextViews();



            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Credentials are read from the singleton when Volley builds the request body.
                User user = User.getInstance();

                String mail = user.getMail(getApplicationContext());
                String password = user.getPassword(getApplicationContext());
                String accountType = user.getAccountType(getApplicationContext());
                String accountId = user.getAccountId(getApplicationContext());


                Map<String,String> params = new HashMap<String, String>();
                params.put("cmd", "login");
                params.put("mail", mail);
                params.put("password", password);
                params.put("accountType", accountType);
                params.put("accountId", accountId);

                return params;
            }

        };

// Add the request to the RequestQueue.
        queue.add(stringRequest);

    }



    private void updateBitsTextView() {
        // Shows the balance with a " Bits" suffix.
        bitsTextView.setText(String.valueOf(userBits) + " Bits");
    }

    private void updateAmountTextViews() {


        bitsAmountTextView.setText(String.valueOf(amountBits));

        // 100 bits equal one unit. Example: 210 gives prepoint 2 and postpoint 10, shown as
        // "2.10".
        int prepoint = amountBits / 100;
        int postpoint = amountBits % 100;

        String cashString = String.valueOf(prepoint) + "." + String.valueOf(postpoint);

        // Example: 200 gives "2.0", and this appends "0" to make "2.00". Amounts move in steps of
        // 10, so postpoint is always 0 to 90.
        if (postpoint == 0) {
            cashString += "0";
        }

        bitsCashTextView.setText(cashString);


        // Same range check as onPayoutClick, so green marks exactly the amounts that the payout
        // button will send.
        if(amountBits >= limitBits && amountBits <= userBits) {
            //Make textview text color green

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Context.getColor(int) exists only from API 23 (M); older devices use the
                // Resources.getColor(int) call below.
                bitsAmountTextView.setTextColor(getColor(R.color.colorGreen));
                bitsCashTextView.setTextColor(getColor(R.color.colorGreen));

            }
            else {
                bitsAmountTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                bitsCashTextView.setTextColor(getResources().getColor(R.color.colorGreen));

            }
        }
        else {
            //Make textview text color red
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Red marks an amount that the payout button will refuse.
                bitsAmountTextView.setTextColor(getColor(R.color.colorRed));
                bitsCashTextView.setTextColor(getColor(R.color.colorRed));

            }
            else {
                bitsAmountTextView.setTextColor(getResources().getColor(R.color.colorRed));
                bitsCashTextView.setTextColor(getResources().getColor(R.color.colorRed));
            }

        }

    }

}
