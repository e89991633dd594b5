/*
 * Shows one campaign flyer. onCreate reads the campaignId and date extras from the launching
 * intent and posts a getCampaign request. When the JSON reply arrives, its fields fill the text
 * views, Picasso loads the flyer and logo images, and web, lat and lng are kept for the web and
 * map buttons. The date shown comes from the intent, not from the reply. Back leads to
 * LibraryActivity and the logo to MenuActivity.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyerActivity extends BaseActivity {

    /**
     * Each image URL is one of these bases followed by the name and its ending from the reply.
     */
    private String baseLogoImageURL = "http://api.backend.example/assets/logo/";
    private String baseFlyerImageURL = "http://api.backend.example/assets/flyer/";

    String campaignId, dateString;
    String web;
    /**
     * Stay 0.0 until the reply is parsed, so pressing the map button before loading opens position
     * 0,0.
     */
    double lat, lng;

    ImageView logoImageView, flyerImageView;
    TextView titleTextView, textTextView, dateTextView, bitsTextView;
    JSONObject campaign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flyer);

        logoImageView = (ImageView) findViewById(R.id.flyerCompanyImageView);
        flyerImageView = (ImageView) findViewById(R.id.flyerFlyerImageView);
        titleTextView = (TextView) findViewById(R.id.flyerTitleTextView);
        textTextView = (TextView) findViewById(R.id.flyerTextTextView);
        dateTextView = (TextView) findViewById(R.id.flyerDateTextView);
        bitsTextView = (TextView) findViewById(R.id.brilaNixTextView);

        // The intent must carry extras, since getExtras() is dereferenced without a check.
        // campaignId is the value the request asks for.
        campaignId = this.getIntent().getExtras().getString("campaignId");
        dateString = this.getIntent().getExtras().getString("date");

        downloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    public void onLogoClick(View view) {
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onBackClick(View view) {
        Intent i = new Intent(getBaseContext(), LibraryActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onWebClick(View view) {
        // web is null until the flyer has loaded
        if (web == null) {
            return;
        }
        if (web.matches("^(http|https|ftp)://.*$")) {
            openBrowser(web);
        }else {
            openBrowser("http://" + web);
        }
    }

    public void onShareClick(View view) {
        // Shares a fixed site link through the Facebook SDK, with nothing from the campaign
        // included. AUTOMATIC lets the SDK pick the form of the dialog.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://api.backend.example")).build();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    public void onLocationClick(View view) {
        // The query puts @ before the comma-separated coordinates. For example, 47.3 and 8.5 give
        // q=@47.3,8.5.
        String location = "https://maps.google.com/?q=@"+ String.valueOf(lat) + "," + String.valueOf(lng);
        openBrowser(location);
    }

    /**
     * Each download builds a fresh queue, and either callback stops it once the single request has
     * answered.
     */
    private void downloadData(){
        Log.i("Ablauf", "Download Data");

        // build the request
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://api.backend.example/campaign";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // response is the jsonobject returned from the server

                        String image = "", imageEnding = "";
                        String logo = "", logoEnding = "";

                        String title = "", text = "";
                        int bits = 0;

                        // Fields are read in order. If one is missing, the fields before it keep
                        // their parsed values and the later ones keep their defaults. The views
                        // below are still filled after the alert.
                        try {
                            campaign = new JSONObject(response);
                            image = campaign.getString("image");
                            imageEnding = campaign.getString("imageEnding");
                            logo = campaign.getString("logo");
                            logoEnding = campaign.getString("logoEnding");
                            title = campaign.getString("title");
                            text = campaign.getString("text");

                            // get the location of the selected object
                            lat = campaign.getJSONObject("location").getDouble("lat");
                            lng = campaign.getJSONObject("location").getDouble("lng");

                            web = campaign.getString("url");

                            // not in use
                            String end = campaign.getString("end");
                            bits = campaign.getInt("bits");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertDialog("Anfrage fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
                        }

                        // For example, image "abc" with ending ".jpg" appends abc.jpg to the flyer
                        // base.
                        String imageURL = baseFlyerImageURL + image + imageEnding;
                        String logoURL = baseLogoImageURL + logo + logoEnding;
                        // put the image into the views using Picasso
                        Picasso.with(getBaseContext()).load(imageURL).into(flyerImageView);
                        Picasso.with(getBaseContext()).load(logoURL).into(logoImageView);

                        titleTextView.setText(title);
                        textTextView.setText(text);
                        dateTextView.setText(dateString);
                        // Shows the campaign's bits as read from the reply, or 0 if they were not
                        // read.
                        bitsTextView.setText(String.valueOf(bits));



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

                // The request sends the command and the campaign id taken from the launching
                // intent.
                params.put("cmd", "getCampaign");
                params.put("campaignId", campaignId);

                return params;
            }
        };

        // add the request to the requestqueue and make it happen
        queue.add(stringRequest);

    }

    /**
     * ACTION_VIEW lets the system choose an app to open the URL.
     */
    private void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

}
