/*
 * Lists the current user's campaigns in a grid and opens the one that is tapped. onCreate posts a
 * "getCampaignsOfUser" request, and its response must parse as a JSON array. That array backs both
 * the grid adapter and the click handler. A click reads the campaign's "_id" and the date text
 * shown in the tapped cell, passes both to FlyerActivity and closes this screen.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.adapters.LibraryAdapter;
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

public class LibraryActivity extends BaseActivity
{
    /**
     * Holds the activity so the anonymous listeners below can pass it as a context and call its
     * methods.
     */
    private LibraryActivity me = this;

    private GridView libraryGridView;
    /**
     * Set only in the response listener. The item click handler reads it later, so clicks rely on
     * the same array that was given to the adapter.
     */
    private JSONArray jsonLibraryArray;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        // This queue serves just this one request; both listeners stop it once the response or the
        // error arrives.
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.app-backend.example/campaign",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        queue.stop();
                        Log.i("Library", response);

                        try
                        {
                            // A response that is not a JSON array, such as an object or plain
                            // error text, lands in the catch and leaves the grid without an
                            // adapter.
                            jsonLibraryArray = new JSONArray(response);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();

                            String title = "Netzwerk Anfrage fehlgeschlagen";
                            String message = "Der Server ist zurzeit runtergeschaltet. Probieren Sie es doch später nochmals";

                            me.showAlertDialog(title, message);
                            return;
                        }

                        libraryGridView = (GridView) findViewById(R.id.libraryGridView);
                        LibraryAdapter adapter = new LibraryAdapter(me, jsonLibraryArray);
                        libraryGridView.setAdapter(adapter);

                        libraryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                String campaignIdKey = "_id";
                                String campaignId = "";

                                try
                                {
                                    // position is used directly as an index into jsonLibraryArray.
                                    // This lines up with the grid only while the adapter maps
                                    // cells to array entries in order.
                                    campaignId = jsonLibraryArray.getJSONObject(position).getString(campaignIdKey);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();

                                    String title = "Anfrage fehlgeschlagen";
                                    String message = "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.";

                                    showAlertDialog(title, message);
                                }

                                // The date is read from the cell's text view, so FlyerActivity
                                // receives it as displayed rather than as the raw JSON value.
                                TextView dateTextView = (TextView) view.findViewById(R.id.libraryItemDateTextView);

                                Intent i = new Intent(me, FlyerActivity.class);
                                i.putExtra("campaignId", campaignId);
                                i.putExtra("date", dateTextView.getText().toString());
                                startActivity(i);
                                // finish() takes the library off the back stack, so going back
                                // from the flyer does not lead here.
                                finish();
                            }
                        });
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
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "getCampaignsOfUser");

                User user = User.getInstance();
                // The user id is looked up when Volley builds the POST body.
                String userId = user.getUserId(me);

                params.put("userId", userId);

                return params;
            }
        };

        queue.add(stringRequest);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // make ActionBar invisible
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    /* CLICKS */
    public void onLogoClick(View view)
    {
        // The logo and back handlers do the same thing: they open the menu with no transition
        // animation and finish this screen.
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onBackClick(View view)
    {
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
