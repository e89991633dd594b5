/*
 * Runs as a started service that subscribes to GPS fixes and, for each fix, posts the user id and
 * coordinates to the campaign endpoint with Volley. A reply that parses as a JSON object holding
 * an _id opens FlyerTimerActivity for that campaign in a new task. A reply without an _id opens
 * nothing, and a parse error or a network error is only logged. The location manager is set in
 * onCreate and unsubscribed in onDestroy, and onBind returns null.
 */
package ch.brilanix.brilanix.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import ch.brilanix.brilanix.activities.FlyerTimerActivity;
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

/**
 * Follows the device's location and asks the server for a campaign near each fix. When there is
 * one, its flyer opens in FlyerTimerActivity.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Kept so that onDestroy can remove the same listener that onCreate registered.
     */
    LocationManager manager;

    @Override
    public void onCreate() {
        super.onCreate();

        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // without the location permission there are no fixes to follow
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for fixes at least about 30000 ms (30 s) apart and only after a move of 50 m or
            // more. Each fix arrives in onLocationChanged.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 50, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the updates so the manager no longer calls back into a destroyed service.
        manager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Each fix builds its own request queue. Both listeners stop it once the single request is
        // answered, which ends the queue's worker threads.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://api.app-backend.example/campaign";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.i("Ablauf", "Location Response: " + response);

                        try {
                            JSONObject campaign = new JSONObject(response);
                            // A reply object without _id has no campaign to show, so nothing
                            // opens.
                            if (campaign.has("_id")) {
                                Intent i = new Intent(getBaseContext(), FlyerTimerActivity.class);
                                // The flag is required here because the start comes from a
                                // service, which has no activity task to start into.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("campaignId", campaign.getString("_id"));
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.i("Ablauf", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as the form body of the POST. userId is read from User when the
                // request is sent, so it is the empty string if no one has signed in. A fix at
                // 47.3769, 8.5417 sends lat "47.3769" and lng "8.5417".
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "updateLocation");
                params.put("userId", User.getInstance().getUserId(getApplicationContext()));
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));

                return params;
            }
        };

        queue.add(stringRequest);
    }
}
