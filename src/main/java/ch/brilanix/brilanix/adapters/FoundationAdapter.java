/*
 * Lists donation targets from a JSON array and lets the user choose an amount per row and donate
 * it. Each row's amount lives in amountArray; it starts at 10 and moves in steps of 10 through the
 * minus and plus controls. amountTextViews keeps the latest amount label per position, so click
 * handlers can refresh it without a redraw. donate posts the chosen amount with Volley and resets
 * it to 10 on every handled outcome. On success it also pushes the returned bits and verified flag
 * into the User singleton and the hosting DonationActivity, so the context must be a
 * DonationActivity.
 */
package ch.brilanix.brilanix.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.activities.DonationActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundationAdapter extends BaseAdapter{
    /**
     * Logo URLs are this prefix followed by the entry's imageId and ".png".
     */
    private String baseFoundationImageURL = "http://api.sample-host.example/assets/foundation/";

    private Context mContext;
    private JSONArray mDataSource;
    private LayoutInflater mInflater;
    /**
     * Amount per position, kept in the adapter rather than in the rows so it survives re-inflation
     * of a row.
     */
    private int[] amountArray;
    /**
     * Holds the amount TextView of the last row inflated for each position, and
     * updateAmountTextView writes through it.
     */
    private TextView[] amountTextViews;

    public FoundationAdapter(Context context, JSONArray items) {
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        amountArray = new int[mDataSource.length()];
        amountTextViews = new TextView[mDataSource.length()];
        // Every amount starts at 10, which is also the lowest value the decrease control allows.
        for ( int i=0 ; i<amountArray.length ; i++){
            amountArray[i] = 10;
        }
    }

    @Override
    public int getCount() {
        return mDataSource.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object = mDataSource.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.foundation_list_item, parent, false);

        // Starts as an empty object, so if the entry cannot be read as a JSONObject, the lookups
        // below throw and the row keeps an empty description and image id.
        JSONObject jsonFoundation = new JSONObject();
        try {
            jsonFoundation = mDataSource.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView logoImageView = (ImageView) rowView.findViewById(R.id.foundationLogoImageView);
        TextView descriptionTextView = (TextView) rowView.findViewById(R.id.foundationItemDescriptionTextView);
        TextView amountTextView = (TextView) rowView.findViewById(R.id.foundationAmountTextView);
        TextView decreaseTextView = (TextView) rowView.findViewById(R.id.foundationDecreaseTextView);
        TextView increaseTextView = (TextView) rowView.findViewById(R.id.foundationIncreaseTextView);
        Button donateButton = (Button) rowView.findViewById(R.id.foundationDonateButton);


        // Each control carries its position as a String tag, and its listener parses the tag back
        // to find the row.
        decreaseTextView.setTag(String.valueOf(position));
        increaseTextView.setTag(String.valueOf(position));
        donateButton.setTag(String.valueOf(position));
        // Overwritten each time a row for this position is inflated, so later clicks update only
        // the newest label.
        amountTextViews[position] = amountTextView;

        decreaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt((String)v.getTag());
                // Lowers the amount only when the result stays at least 10: 30 becomes 20, 20
                // becomes 10, and 10 stays 10. The label is refreshed either way.
                if ( amountArray[position] - 10>= 10 ) {
                    amountArray[position] = amountArray[position] - 10;
                }
                updateAmountTextView(position);
            }
        });

        increaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt((String) v.getTag());
                // There is no upper bound, and each click adds 10.
                amountArray[position] = amountArray[position] + 10;
                updateAmountTextView(position);
            }
        });
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt((String) v.getTag());
                donate(position);
            }
        });

        String description = "";
        String imageId = "";
        try {
            // getString throws if a field is missing. Because description is read first, a missing
            // imageId still keeps the description.
            description = jsonFoundation.getString("description");
            imageId = jsonFoundation.getString("imageId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without an imageId, the URL is just the prefix followed by ".png".
        String imageURL = baseFoundationImageURL + imageId + ".png";

        // Picasso fetches the logo in the background and sets it on the ImageView once it has
        // loaded.
        Picasso.with(mContext).load(imageURL).into(logoImageView);
        descriptionTextView.setText(description);
        // Shows the stored amount, so a re-inflated row keeps any value chosen earlier.
        amountTextView.setText(String.valueOf(amountArray[position]));


        return rowView;
    }

    private void updateAmountTextView(int position) {
        amountTextViews[position].setText(String.valueOf(amountArray[position]));
    }

    /**
     * Sends one donation for the row at position. A new RequestQueue is created per call, and both
     * the response listener and the error listener stop it once a reply or error arrives.
     */
    private void donate(final int position) {
        RequestQueue queue = Volley.newRequestQueue(mContext);

        String url = "http://api.sample-host.example/foundation";
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            JSONObject jsonUser = new JSONObject(response);
                            // The reply signals refusal with an "error" field. If that field is
                            // absent, the reply is read as user data carrying bits and verified.
                            if ( !jsonUser.has("error") ){
                                // The amount goes back to 10 after each outcome handled here:
                                // success, refusal, an unreadable reply or a network error.
                                amountArray[position] = 10; //Reset
                                updateAmountTextView(position);

                                User user = User.getInstance();
                                user.setBits(jsonUser.getInt("bits"), mContext.getApplicationContext());
                                user.setVerified(jsonUser.getBoolean("verified"), mContext.getApplicationContext());

                                // The cast assumes the adapter was built with a DonationActivity
                                // as its context; that activity's bits field and label are updated
                                // directly from the reply.
                                DonationActivity donationActivity = (DonationActivity) mContext;
                                donationActivity.userBits = jsonUser.getInt("bits");
                                donationActivity.updateBitsTextView();
                                donationActivity.showAlertDialog("Zahlung erfolgreich", "Die Zahlung hat funktioniert. Vielen Dank für die Spende.");

                            } else {
                                Log.i("Ablauf", jsonUser.getString("error"));
                                amountArray[position] = 10; // Reset
                                updateAmountTextView(position);
                                ((DonationActivity) mContext).showAlertDialog("Zahlung fehlgeschlagen", "Die Zahlung wurde abgelehnt. Keine Sorge, Sie verlieren keine Bits.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON, or that lacks bits or verified, lands
                            // here. The amount resets but no dialog is shown.
                            amountArray[position] = 10; // Reset
                            updateAmountTextView(position);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                DonationActivity donationActivity = (DonationActivity) mContext;
                donationActivity.showAlertDialog("Zahlung fehlgeschlagen", "Die Zahlung ist aufgrund eines Netzwerkfehlers fehlgeschlagen. Keine Sorge, Sie verlieren keine Bits.");
                amountArray[position] = 10; // Reset
                updateAmountTextView(position);
            }
        }){
            // Volley calls getParams when it builds the POST body, so the amount is read from
            // amountArray at that moment, not when donate was called.
            protected Map<String, String> getParams(){
                String userId = User.getInstance().getUserId(mContext.getApplicationContext());
                int amount = amountArray[position];
                String foundationId = "";
                try {
                    // If _id is missing or unreadable, foundationId stays empty and the request is
                    // still sent.
                    foundationId = mDataSource.getJSONObject(position).getString("_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String>  params = new HashMap<String, String>();
                params.put("cmd", "donate");
                params.put("userId", userId);
                params.put("foundationId", foundationId);
                params.put("amount", String.valueOf(amount));

                return params;
            }
        };
        queue.add(stringRequest);
    }

}
