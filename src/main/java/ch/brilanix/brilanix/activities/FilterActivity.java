/*
 * Lets the user toggle category filters in an expandable list and pushes the result to the server
 * when the screen is destroyed. setupSectionData builds ten fixed groups of display labels paired
 * with filter keys, and FilterExpandableAdapter shows them. Each child tap flips one boolean in
 * the filter JSON held by the User singleton, stores it back and swaps the row's check image.
 * onDestroy then posts the whole filter with the user id. On a reply without an error, the stored
 * filter is replaced with the one the server returns.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.adapters.FilterExpandableAdapter;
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

public class FilterActivity extends BaseActivity {

    ExpandableListView filterListView;
    FilterExpandableAdapter adapter;
    /**
     * Indexed by group position: the click handler reads sections[groupPosition], so this order
     * must match the order the adapter receives.
     */
    Section[] sections;

    /**
     * One group of the list. items holds the labels shown and keys the filter keys at the same
     * index, so both arrays must have equal length. key names the group's object in the filter
     * JSON.
     */
    public class Section {
        public String name;
        public String key;
        public String[] items;
        public String[] keys;
        public boolean collapsed;

        Section(String name, String key, String[] items, String[] keys) {
            this.name = name;
            this.key = key;
            this.items = items;
            this.keys = keys;
            this.collapsed = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        setupSectionData();

        // setupSectionData must run before this line, or the adapter would receive a null array.
        adapter = new FilterExpandableAdapter(this, sections);

        filterListView = (ExpandableListView) findViewById(R.id.filterExpandableListView);
        filterListView.setAdapter(adapter);

        filterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String groupKey, childKey;
                boolean selected;
                // Maps the tapped row to its JSON path. For example, group 1, child 1 gives
                // accessory, then scarf.
                groupKey = sections[groupPosition].key;
                childKey = sections[groupPosition].keys[childPosition];

                JSONObject newFilter = new JSONObject();

                // toggle the selected row and store the filter state in singleton
                try {
                    // getJSONObject and getBoolean throw if the group object or the child key is
                    // missing, so the stored filter must already hold every key defined in
                    // setupSectionData.
                    newFilter = User.getInstance().getFilter(getApplicationContext());
                    if(!newFilter.getJSONObject(groupKey).getBoolean(childKey)) {
                        selected = true;
                    } else {
                        selected = false;
                    }

                    newFilter.getJSONObject(groupKey).put(childKey, selected);
                    // The change is written to the singleton at once. The server learns of it only
                    // when onDestroy sends the full filter.
                    User.getInstance().setFilter(newFilter, getApplicationContext());

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning false reports the click as unhandled and leaves the row image
                    // unchanged.
                    return false;
                }

                // find the needed image for the row.
                ImageView selectedImageView = (ImageView) v.findViewById(R.id.filterRowImageView);

                // set new image on selection
                if(selected) {
                    // Context.getDrawable(int) exists only from API 21, so older devices take the
                    // Resources call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        selectedImageView.setImageDrawable(getDrawable(R.drawable.selected));
                    } else {
                        selectedImageView.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        selectedImageView.setImageDrawable(getDrawable(R.drawable.not_selected));
                    } else {
                        selectedImageView.setImageDrawable(getResources().getDrawable(R.drawable.not_selected));
                    }
                }

                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden on every resume, not just once, so it stays hidden whenever the
        // screen comes back to the front.
        actionBar.hide();

    }

    @Override
    protected void onDestroy() {
        // The upload starts after super.onDestroy, so its callbacks may arrive when no window
        // exists. They use the application context and none of the activity's views.
        Log.i("Ablauf", "Filter onDestroy()");
        super.onDestroy();

        // send the new filter settings to the server
        updateFilterData();
    }

    /**
     * Both buttons return to MenuActivity without animation and finish this screen, which triggers
     * onDestroy and with it the filter upload.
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
     * Sets fixed labels and keys for ten groups. Child keys are unique only within a group. For
     * example, kitchen appears under both living and electronics, and beauty is both a group key
     * and an electronics child. This works because the filter nests each child under its group
     * key.
     */
    public void setupSectionData() {
        // setup the section data
        sections = new Section[10];

        String[] fashionItems = {"Jacken", "Mäntel", "Schuhe", "Pullover", "Abendgarderobe", "Shirts", "Unterteile"};
        String[] fashionKeys = {"jacket", "coat", "shoe", "pullover", "gown", "shirt", "underpart"};
        sections[0] = new Section("Mode", "fashion", fashionItems, fashionKeys);

        String[] accessoryItems = {"Schmuck", "Schals", "Handschuhe", "Kopfbedeckung", "Sonnenbrillen", "Uhren", "Taschen & Rucksäcke", "Gürtel"};
        String[] accessoryKeys = {"jewelry", "scarf", "glove", "headgear", "sunglasses", "watch", "purse", "belt"};
        sections[1] = new Section("Accessoires", "accessory", accessoryItems, accessoryKeys);

        // The trailing comma adds no element, so beautyItems still has four entries for four keys.
        String[] beautyItems = {"Gesicht", "Haare", "Körper", "Duft",};
        String[] beautyKeys = {"face", "hair", "body", "odor"};
        sections[2] = new Section("Pflege & Beauty", "beauty", beautyItems, beautyKeys);

        String[] foodItems = {"Kaffee", "Restaurant", "Fast Food", "Supermarkt"};
        String[] foodKeys = {"coffee", "restaurant", "fast_food", "supermarket"};
        sections[3] = new Section("Essen & Trinken", "food", foodItems, foodKeys);

        String[] livingItems = {"Badezimmer", "Wohnzimmer", "Küche", "Schlafzimmer", "Büro"};
        String[] livingKeys = {"bathroom", "livingroom", "kitchen", "bedroom", "office"};
        sections[4] = new Section("Home & Living", "living", livingItems, livingKeys);

        String[] kidsItems = {"Baby Boy", "Baby Girl", "Kleinkind Boy", "Kleinkind Girl", "Spielzeug Boy", "Spielzeug Girl", "Baby"};
        String[] kidsKeys = {"baby_boy", "baby_girl", "child_boy", "child_girl", "toy_boy", "toy_girl", "baby"};
        sections[5] = new Section("Kids", "kids", kidsItems, kidsKeys);

        // Twelve labels and twelve keys. Adding an item means adding its key at the same index.
        String[] electronicsItems = {"Pflege", "Fitness", "TV & Audio", "Foto & Video", "Computer & Büro", "Smartphone & Zubehör", "Navigation", "Küchengeräte", "Games & Konsolen", "Haushaltsgeräte", "Musik & Film", "Bücher"};
        String[] electronicsKeys = {"beauty", "fitness", "tv_audio", "foto_video", "computer_office", "smartphone", "navigation", "kitchen", "gaming", "household_appliance", "music_movie", "book"};
        sections[6] = new Section("Elektronik & Unterhaltung", "electronics", electronicsItems, electronicsKeys);

        String[] sportsItems = {"Kleidung", "Sportschuhe", "Rucksäcke", "Zubehör", "Ausrüstung", "Nahrungsmittel"};
        String[] sportsKeys = {"clothing", "sneaker", "backpack", "accessory", "equipment", "nutrition"};
        sections[7] = new Section("Sport", "sports", sportsItems, sportsKeys);

        String[] lifestyleItems = {"Bars", "Clubs", "Kino", "Museum", "Ausstellungen"};
        String[] lifestyleKeys = {"bar", "club", "cinema", "museum", "exhibition"};
        sections[8] = new Section("Freizeit & Nightlife", "lifestyle", lifestyleItems, lifestyleKeys);

        String[] servicesItems = {"Coiffeur", "Kosmetik", "Hotel", "Andere Dienstleistungen"};
        String[] servicesKeys = {"hairdresser", "cosmetic", "hotel", "other"};
        sections[9] = new Section("Dienstleistungen", "services", servicesItems, servicesKeys);

    }

    /**
     * Builds a fresh queue for this one request. Either callback stops the queue once the request
     * has answered.
     */
    private void updateFilterData() {
        Log.i("Ablauf", "Filter updateFilterData()");
        // sent from onDestroy: the answer comes when the screen is gone, so a failure shows as a
        // toast, which needs no window
        // build the request
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://api.backend.example/user";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // response is the jsonobject returned from the server
                        JSONObject jsonUser;
                        try {
                            jsonUser = new JSONObject(response);
                            // A reply carrying an error field is ignored, which leaves the locally
                            // toggled filter as it is. Otherwise the server's filter replaces the
                            // stored one.
                            if(!jsonUser.has("error")) {
                                // store the filter data in the singleton user
                                User user = User.getInstance();
                                // getJSONObject throws if the reply has no filter object, and that
                                // case ends in the toast below.
                                user.setFilter(jsonUser.getJSONObject("filter"), getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSON failure, including a body that cannot be parsed, shows the
                            // same long toast as a network error.
                            Toast.makeText(getApplicationContext(), "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(getApplicationContext(), "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                User user = User.getInstance();
                String userId = user.getUserId(getApplicationContext());
                // If reading the stored filter throws, filter stays the empty object, and the
                // server receives "{}" as the filter.
                JSONObject filter = new JSONObject();
                try {
                    filter = user.getFilter(getApplicationContext());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String> params = new HashMap<>();
                // Sends three form fields: the command, the user id and the filter serialized as a
                // JSON string.
                params.put("cmd", "updateFilter");
                params.put("userId", userId);
                params.put("filter", filter.toString());

                return params;
            }
        };

        // add the request to the requestqueue and make it happen
        queue.add(stringRequest);

    }

}
