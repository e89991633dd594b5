/*
 * Final registration step: the user toggles ten interest categories in a grid, and onRegisterClick
 * posts them to the backend. The post also carries the account data that earlier steps stored in
 * the User singleton. onCreate fills the labels, passes them and the stored gender to
 * FilterAdapter, and restyles each tapped cell itself from the selection array. A reply without an
 * "error" key is saved into User, the login flag is set and MenuActivity replaces this screen; any
 * failure only shows a dialog.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.adapters.FilterAdapter;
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

public class RegisterFilterActivity extends BaseActivity {

    GridView filterGridView;

    /**
     * Labels by position. Indexes 0 to 9 must line up with the keys in getParams and the cases in
     * getResourceId: index 3 is labelled "Essen & Trinken", sent as "food" and drawn with the food
     * icons.
     */
    String[] filterArray = new String[10];
    /**
     * Selection per position, all false at start, so an untouched category is sent as "false".
     */
    boolean[] filterSelectedArray = new boolean[10];

    FilterAdapter filterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_filter);

        setupFilterData();

        filterGridView = (GridView) findViewById(R.id.rfilFilterGridView);
        // The adapter receives the stored gender once, at creation.
        filterAdapter = new FilterAdapter(this, filterArray,
                User.getInstance().getGender(getApplicationContext()));
        filterGridView.setAdapter(filterAdapter);
        filterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Actualize Array
                filterSelectedArray[position] = !filterSelectedArray[position];
                // The toggle above runs first and is mirrored into the adapter's selectedArray so
                // both hold the same state. getResourceId and the selected flag below therefore
                // already see the new value.
                filterAdapter.selectedArray[position] = filterSelectedArray[position];

                //Getthe Image Id
                int resourceId = getResourceId(position);

                //Load and set Image to ImageView
                ImageView imageView = (ImageView) view.findViewById(R.id.filterItemImageView);
                TextView textView = (TextView) view.findViewById(R.id.filterItemTextView);
                boolean selected = filterSelectedArray[position];

                //Change Changes if selected or not selected
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Context.getDrawable exists from API 21 and Context.getColor from API 23;
                    // older devices use the Resources methods.
                    imageView.setImageDrawable(getDrawable(resourceId));
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(resourceId));
                }

                // Selected cells get white text on green, unselected ones green text on white,
                // each paired with the white or green icon. Example: with gender "w", a first tap
                // on position 7 sets it true and shows sportswwhite with white text on green; a
                // second tap reverts to sportswgreen on white.
                if(selected) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textView.setTextColor(getColor(R.color.colorWhite));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.colorWhite));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setBackground(getDrawable(R.drawable.rounded_green_background));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.rounded_green_background));
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textView.setTextColor(getColor(R.color.colorGreen));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.colorGreen));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setBackground(getDrawable(R.drawable.rounded_white_background));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    /**
     * Leaves registration for SigningActivity and finishes this screen.
     */
    public void onLogoClick(View view) {
        Intent i = new Intent(getBaseContext(), SigningActivity.class);
        startActivity(i);
        finish();
    }

    public void onRegisterClick(View view) {
        // Each tap gets a new queue, stopped by whichever callback answers.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url ="https://api.backend.example/user";

        //Create Request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        //Set Login informations

                        try {
                            JSONObject jsonUser = new JSONObject(response);

                            // A missing key or a non-JSON body throws JSONException and shows the
                            // same dialog as a reply carrying "error".
                            if(!jsonUser.has("error")) {
                                //Fill the User with informations
                                User user = User.getInstance();
                                user.setUserId(jsonUser.getString("_id"), getApplicationContext());
                                user.setGender(jsonUser.getString("gender"), getApplicationContext());
                                user.setAge(jsonUser.getInt("age"), getApplicationContext());
                                user.setBits(jsonUser.getInt("bits"), getApplicationContext());
                                user.setVerified(jsonUser.getBoolean("verified"), getApplicationContext());
                                user.setFilter(jsonUser.getJSONObject("filter"), getApplicationContext());
                                // The login flag is set only after every returned field has been
                                // stored.
                                user.setLogin(true, getApplicationContext());

                                //Go to MenuActivity
                                Intent i = new Intent(getBaseContext(), MenuActivity.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                // Finishing removes this step from the back stack, so going back
                                // from MenuActivity does not land here.
                                finish();
                            } else {
                                showAlertDialog("Registrierung fehlgeschlagen", "Die Registrierung ist fehlgeschlagen");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertDialog("Registrierung fehlgeschlagen", "Die Registrierung ist fehlgeschlagen");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Log.i("Login", "That didn't work!");
                        showAlertDialog("Registrierung fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");

                    }
                }) {
            // Name, mail, password, age and gender come from what RegisterInfoActivity and
            // RegisterAttrActivity stored in User; pushId, accountType and accountId are read from
            // User the same way.
            @Override
            protected Map<String, String> getParams() {
                //Get all the Infos about the User
                User user = User.getInstance();

                Map<String, String>  params = new HashMap<>();
                params.put("cmd", "register");
                params.put("name", user.getName(getApplicationContext()));
                params.put("mail", user.getMail(getApplicationContext()));
                params.put("password", user.getPassword(getApplicationContext()));
                params.put("age", String.valueOf(user.getAge(getApplicationContext())));
                params.put("gender", user.getGender(getApplicationContext()));
                params.put("platform", "android");
                params.put("pushId", user.getPushId(getApplicationContext()));
                params.put("accountType", user.getAccountType(getApplicationContext()));
                params.put("accountId", user.getAccountId(getApplicationContext()));

                //Fill all the filter propertys to the map
                params.put("fashion", String.valueOf(filterSelectedArray[0]));
                // Each flag is sent as the text "true" or "false", in index order 0 (fashion) to 9
                // (services).
                params.put("accessory", String.valueOf(filterSelectedArray[1]));
                params.put("beauty", String.valueOf(filterSelectedArray[2]));
                params.put("food", String.valueOf(filterSelectedArray[3]));
                params.put("living", String.valueOf(filterSelectedArray[4]));
                params.put("kids", String.valueOf(filterSelectedArray[5]));
                params.put("electronics", String.valueOf(filterSelectedArray[6]));
                params.put("sports", String.valueOf(filterSelectedArray[7]));
                params.put("lifestyle", String.valueOf(filterSelectedArray[8]));
                params.put("services", String.valueOf(filterSelectedArray[9]));

                return params;
            }
        };

        queue.add(stringRequest);
    }

    private void setupFilterData() {
        filterArray[0] = "Mode";
        filterArray[1] = "Accessoires";
        filterArray[2] = "Pflege";
        filterArray[3] = "Essen & Trinken";
        filterArray[4] = "Home & Living";
        filterArray[5] = "Kids";
        filterArray[6] = "Elektronik & Unterhaltung";
        filterArray[7] = "Sport";
        filterArray[8] = "Freizeit & Nightlife";
        filterArray[9] = "Dienstleistungen";
    }

    /**
     * Picks the icon for a position's current state: white when selected, green otherwise.
     * Positions 1, 2 and 7 also have male and female variants, chosen by whether the stored gender
     * equals "m". The gender is read from User on every call.
     */
    private int getResourceId(int position) {
        boolean selected = filterSelectedArray[position];
        String gender = User.getInstance().getGender(getApplicationContext());

        // Stays 0 for a position outside 0 to 9.
        int resourceId = 0;

        switch (position) {
            case 0:
                resourceId = (selected ? R.drawable.fashionwhite : R.drawable.fashiongreen);
                break;
            case 1:
                resourceId = (gender.equals("m") ? (selected ? R.drawable.accessoiresmwhite : R.drawable.accessoiresmgreen) :
                        (selected ? R.drawable.accessoireswwhite : R.drawable.accessoireswgreen));
                break;
            case 2:
                resourceId = (gender.equals("m") ? (selected ? R.drawable.beautymwhite : R.drawable.beautymgreen) :
                        (selected ? R.drawable.beautywwhite : R.drawable.beautywgreen));
                break;
            case 3:
                resourceId = (selected ? R.drawable.foodwhite : R.drawable.foodgreen);
                break;
            case 4:
                resourceId = (selected ? R.drawable.livingwhite : R.drawable.livinggreen);
                break;
            case 5:
                resourceId = (selected ? R.drawable.kidswhite : R.drawable.kidsgreen);
                break;
            case 6:
                resourceId = (selected ? R.drawable.electronicswhite : R.drawable.electronicsgreen);
                break;
            case 7:
                resourceId = (gender.equals("m") ? (selected ? R.drawable.sportsmwhite : R.drawable.sportsmgreen) :
                        (selected ? R.drawable.sportswwhite : R.drawable.sportswgreen));
                break;
            case 8:
                resourceId = (selected ? R.drawable.lifestylewhite : R.drawable.lifestylegreen);
                break;
            case 9:
                resourceId = (selected ? R.drawable.serviceswhite : R.drawable.servicesgreen);
                break;
        }

        return resourceId;
    }
}
