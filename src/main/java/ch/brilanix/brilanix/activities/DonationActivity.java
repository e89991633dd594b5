/*
 * Shows the list of foundations and the user's bit balance. onCreate starts a POST to the
 * foundation endpoint, then reads the balance from the User singleton into userBits and displays
 * it. The list appears later, when the response arrives, as a FoundationAdapter built from the
 * returned JSON array. Logo and back taps both return to MenuActivity and finish this screen.
 * Network and parse failures end in an alert dialog instead of a list.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.adapters.FoundationAdapter;
import ch.brilanix.brilanix.singletons.User;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DonationActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous Volley listener can pass it to the adapter, since
     * inside the listener this would mean the listener itself.
     */
    private DonationActivity me = this;
    private ListView donationListView;
    private JSONArray jsonFoundationArray;

    /**
     * Read once in onCreate; any code that changes it must call updateBitsTextView, or the label
     * keeps showing the old number.
     */
    public int userBits;
    TextView bitsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);

        // download foundation data from server
        downloadFoundationData();

        bitsTextView = (TextView) findViewById(R.id.donationBitsTextView);
        userBits = User.getInstance().getBits(getApplicationContext());
        updateBitsTextView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    /**
     * Both navigation handlers start MenuActivity with no transition animation and finish this
     * one, so it is not left on the back stack.
     */
    public void onLogoClick(View view) {
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onBackClick(View view) {
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Each call builds its own RequestQueue. Both callbacks stop it once the single request has
     * answered, which ends its worker threads.
     */
    private void downloadFoundationData(){
        // build the request
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://api.backend.example/foundation";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // response is the json array returned from the server
                        try {
                            jsonFoundationArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
                            return;
                        }
                        // init the adapter and set the listitems
                        donationListView = (ListView) findViewById(R.id.donationListView);
                        // The view is looked up here because this runs later, after the layout was
                        // set in onCreate. The adapter receives the whole parsed array.
                        FoundationAdapter adapter = new FoundationAdapter(me, jsonFoundationArray);
                        donationListView.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The POST form body holds only the command name; no user id is sent.
                params.put("cmd", "getFoundations");

                return params;
            }
        };

        // add the request to the requestqueue and make it happen
        queue.add(stringRequest);

    }

    private void downloadUserData(){
    }

    public void updateBitsTextView() {
        // For example, a balance of 120 is shown as "120 Bits".
        bitsTextView.setText(String.valueOf(userBits) + " Bits");
    }

}
