/*
 * Shows one campaign's flyer, then accepts that campaign for the current user after a short
 * on-screen countdown. onCreate reads the campaign id from the intent extras, prepares a timer
 * task and starts the campaign download. The views are filled and the task is scheduled only if
 * the download parses. The task counts down on the timer thread, posts each new value to the UI
 * thread, and at zero sends the accept request and cancels the timer. A successful accept closes
 * the screen; a failed request shows a dialog and leaves the screen open.
 */
package ch.brilanix.brilanix.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.singletons.User;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyerTimerActivity extends BaseActivity
{
    // debug
    final String COUNTDOWN_TAG = "COUNTDOWN";

    // elements
    TextView timerTextView;

    // data
    String campaignId;

    // json
    JSONObject campaign;

    // strings and urls
    private String baseLogoImageURL = "http://api.app-backend.example/assets/logo/";
    private String baseFlyerImageURL = "http://api.app-backend.example/assets/flyer/";

    /**
     * This is a single timer thread for the countdown. It is cancelled either when the countdown
     * ends or in onDestroy, and after that it can no longer schedule anything.
     */
    Timer timer;
    TimerTask task;
    /**
     * The countdown runs in tenths of a second. With the 100 ms period set in the download
     * response, these 40 ticks last about four seconds on screen.
     */
    int counter = 40;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flyer_timer);

        timerTextView = (TextView)findViewById(R.id.flyerTimerTimerTextView);

        Bundle b = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with a "campaignId" extra.
        campaignId = b.getString("campaignId");

        timer = new Timer(COUNTDOWN_TAG);

        // This task is scheduled only once, in the download response, with a first tick after 100
        // ms and then one every 100 ms. A TimerTask cannot be scheduled a second time.
        task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Example: the first tick lowers 40 to 39, shown as "3.9". The fortieth tick
                // lowers 1 to 0, shown as "0.0". The forty-first finds zero and takes the else
                // branch, about 4.1 seconds after scheduling.
                if(counter > 0)
                {
                    counter--;

                    // Views may only be touched on the UI thread, but TimerTask.run executes on
                    // the timer's own thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Integer division and remainder split the tenths into whole seconds
                            // and the digit after the point. For example, 27 becomes 2 and 7 and
                            // is shown as "2.7".
                            int seconds = counter / 10;
                            int tenths = counter % 10;

                            timerTextView.setText(String.valueOf(seconds) + "." + String.valueOf(tenths));
                        }
                    });
                } else
                {
                    acceptCampaign();
                    // Without this cancel, the task would keep running every 100 ms with counter
                    // at zero and would send a fresh accept request each time.
                    timer.cancel();
                }
            }
        };

        // The views stay empty and the countdown stays stopped until this request's response has
        // been parsed.
        downloadCampaignData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // a screen that is gone accepts nothing
        timer.cancel();
    }

    /**
     * Posts the "getCampaign" command with the campaign id. On success it fills the flyer views
     * and starts the countdown. Each call creates its own request queue, and whichever listener
     * runs stops it, so the queue's worker threads do not outlive the single request.
     */
    private void downloadCampaignData()
    {
        // new Volley network library object
        RequestQueue queue = Volley.newRequestQueue(this);
        // url
        String url = "http://api.app-backend.example/campaign";

        // get campaign data
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        queue.stop();
                        // By this point onDestroy has already cancelled the timer, and scheduling
                        // on a cancelled Timer throws IllegalStateException. A late response must
                        // therefore stop here, before it touches views or the timer.
                        if (isDestroyed())
                        {
                            return;
                        }
                        // write response to log
                        Log.i("Ablauf", "Response: " + response);

                        // declare json object
                        campaign = new JSONObject();
                        String image = "";
                        String imageEnding = "";
                        String logo = "";
                        String logoEnding = "";
                        String title = "";
                        String text = "";
                        String date = "";
                        int bits = 0;

                        // try to convert response to json
                        try
                        {
                            // Every field below is required. getString and getInt throw
                            // JSONException when a key is missing or has the wrong type, so one
                            // absent key sends the whole response to the failure dialog and the
                            // countdown never starts.
                            campaign = new JSONObject(response);

                            image = campaign.getString("image");
                            imageEnding = campaign.getString("imageEnding");
                            logo = campaign.getString("logo");
                            logoEnding = campaign.getString("logoEnding");
                            title = campaign.getString("title");
                            text = campaign.getString("text");
                            date = campaign.getString("end");
                            bits = campaign.getInt("bits");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
                            return;
                        }

                        // write end date to logcat
                        Log.i("Ablauf", "End Date: " + date);

                        // flyer objects
                        ImageView logoImageView = (ImageView) findViewById(R.id.flyerTimerLogoImageView);
                        ImageView flyerImageView = (ImageView) findViewById(R.id.flyerTimerFlyerImageView);

                        TextView bitsTextView = (TextView) findViewById(R.id.flyerTimerBitsTextView);
                        TextView titleTextView = (TextView) findViewById(R.id.flyerTimerTitleTextView);
                        TextView textTextView = (TextView) findViewById(R.id.flyerTimerTextTextView);
                        TextView dateTextView = (TextView) findViewById(R.id.flyerTimerDateTextView);

                        // get and set flyer images
                        String imageURL = baseFlyerImageURL + image + imageEnding;
                        // Both urls are the base path followed by the name and the ending from the
                        // response, joined without a separator.
                        String logoURL = baseLogoImageURL + logo + logoEnding;

                        // Picasso loads these images asynchronously, and the countdown start below
                        // does not wait for them.
                        Picasso.with(getBaseContext()).load(imageURL).into(flyerImageView);
                        Picasso.with(getBaseContext()).load(logoURL).into(logoImageView);

                        // autofill with json
                        bitsTextView.setText(String.valueOf(bits));
                        titleTextView.setText(title);
                        textTextView.setText(text);
                        // Takes characters 8–9 as the day and 5–6 as the month, so a
                        // year-month-day value with a four-digit year shows as "bis am DD.MM". A
                        // string shorter than ten characters throws
                        // StringIndexOutOfBoundsException here.
                        dateTextView.setText("bis am " + date.substring(8, 10) + "." + date.substring(5, 7));

                        // start timer
                        timer.schedule(task, 100, 100);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        queue.stop();
                        Log.i("Ablauf", error.toString());
                        showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
                    }
                }
        ) {
            // Volley calls this while building the POST body and sends the pairs form-encoded.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "getCampaign");
                params.put("campaignId", FlyerTimerActivity.this.campaignId);

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Posts the "acceptCampaign" command with the stored user id and this campaign id. It is
     * called from the timer thread, and Volley delivers the listeners on the main thread, where
     * success closes the screen and failure shows a dialog. The timer is cancelled right after
     * this call, so a failed accept is not retried.
     */
    private void acceptCampaign()
    {
        // new Volley network library object
        RequestQueue queue = Volley.newRequestQueue(this);
        // url
        String url = "http://api.app-backend.example/campaign";

        // accept campaign for user
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        queue.stop();
                        FlyerTimerActivity.this.finish();
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                queue.stop();
                String title = "Anfrage fehlgeschlagen";
                String message = "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.";
                showAlertDialog(title, message);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // get user id
                User user = User.getInstance();
                // The user id is read when Volley builds the body, not at the moment
                // acceptCampaign is called.
                String userId = user.getUserId(getApplicationContext());

                Map<String, String> params = new HashMap<>();
                params.put("cmd", "acceptCampaign");
                params.put("userId", userId);
                params.put("campaignId", FlyerTimerActivity.this.campaignId);

                return params;
            }
        };

        queue.add(stringRequest);
    }
}
