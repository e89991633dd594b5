/*
 * Shows and edits the stored user's profile. onResume copies name, mail, gender and age from the
 * User singleton into the layout and into the gender and age fields. The gender and age buttons
 * change those fields and restyle their views. onChangeClick validates name and mail, then posts
 * everything to the backend. A successful reply is written back into User, so the next onResume
 * shows the server's values. The logo and back buttons both open SettingsActivity and finish this
 * screen.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    /**
     * Current gender selection, "m" or "w" once onResume has run; it is sent as the gender
     * parameter of the update.
     */
    String gender = "";
    /**
     * Age that is shown and sent. The step buttons never move it above 100 or below 14, but a
     * stored value outside that range is shown unchanged.
     */
    int age = 18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        //SetUser Data in Layout
        String name = User.getInstance().getName(getApplicationContext());
        String mail = User.getInstance().getMail(getApplicationContext());
        gender = User.getInstance().getGender(getApplicationContext());
        age = User.getInstance().getAge(getApplicationContext());

        EditText nameEditText = (EditText) findViewById(R.id.profileInfoNameEditText);
        EditText mailEditText = (EditText) findViewById(R.id.profileInfoMailEditText);
        nameEditText.setText(name);
        mailEditText.setText(mail);

        // Any stored gender other than "m", including an empty one, selects the female button, and
        // that call sets gender to "w". So the update sends "m" or "w"; the null view is fine
        // because neither handler reads it.
        if(gender.equals("m")) {
            onMaleClick(null);
        } else {
            onFemaleClick(null);
        }

        updateAgeTextView();
    }


    public void onLogoClick(View view) {
        Intent i = new Intent(getBaseContext(), SettingsActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onBackClick(View view) {
        Intent i = new Intent(getBaseContext(), SettingsActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onChangeClick(View view) {

        // Declared final so the anonymous getParams override can read these fields. The name check
        // runs before the mail check, only the first failing one shows a dialog, and nothing is
        // sent unless both pass.
        final EditText nameEditText = (EditText) findViewById(R.id.profileInfoNameEditText);
        final EditText mailEditText = (EditText) findViewById(R.id.profileInfoMailEditText);

        //Test if name is valid
        if(!isValidName(nameEditText.getText().toString())) {
            showAlertDialog("Name falsch", "Ihr Name hat ein falsches Format");
        }

        //Test if mail is valid
        else if(!isValidMail(mailEditText.getText().toString())) {
            showAlertDialog("Mail falsch", "Ihre Mail hat ein falsches Format");
        }

        //Send the new Data
        else {
            // Each tap gets a new queue, and each callback stops it once its single request has
            // answered, so the queue does not outlive that request.
            RequestQueue queue = Volley.newRequestQueue(this);
            String url ="https://api.backend.example/user";

            //Create Request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            Log.i("Update", response);

                            try {
                                // A reply without an "error" key is taken as the updated user. A
                                // missing field or a non-JSON body throws JSONException and ends
                                // in the network failure dialog, not the not-found one.
                                JSONObject jsonUser = new JSONObject(response);

                                if (!jsonUser.has("error")) {
                                    //Fill the User with informations
                                    User user = User.getInstance();
                                    user.setName(jsonUser.getString("name"), getApplicationContext());
                                    user.setMail(jsonUser.getString("mail"), getApplicationContext());
                                    user.setGender(jsonUser.getString("gender"), getApplicationContext());
                                    user.setAge(jsonUser.getInt("age"), getApplicationContext());
                                    showAlertDialog("Update erfolgreich", "Ihr Update wurde in unserem System übernommen");
                                } else {
                                    showAlertDialog("Update fehlgeschlagen", "Ein Konto mit diesen Nutzerdaten konnte nicht gefunden werden");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showAlertDialog("Update fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            showAlertDialog("Update fehlgeschlagen", "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");

                        }
                    }) {
                // The name and mail are read from the edit texts inside this method, not copied
                // when the button was tapped; age and gender come from the activity fields.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<>();
                    params.put("cmd", "updateUser");

                    params.put("userId", User.getInstance().getUserId(getApplicationContext()));
                    params.put("name", nameEditText.getText().toString());
                    params.put("mail", mailEditText.getText().toString());
                    params.put("age", Integer.toString(age));
                    params.put("gender", gender);

                    return params;
                }
            };

            queue.add(stringRequest);
        }

    }

    public void onFemaleClick(View view) {
        gender = "w";

        TextView maleTextView = (TextView) findViewById(R.id.profileAttrMaleTextView);
        TextView femaleTextView = (TextView) findViewById(R.id.profileAttrFemaleTextView);

        // The chosen side gets white text on a green background and the other side green text on
        // white; onMaleClick applies the mirror image.
        maleTextView.setTextColor(getResources().getColor(R.color.colorGreen));
        maleTextView.setBackground(getResources().getDrawable(R.drawable.top_right_rounded_white_background));
        femaleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        femaleTextView.setBackground(getResources().getDrawable(R.drawable.top_left_rounded_green_background));
    }

    public void onMaleClick(View view) {
        gender = "m";

        TextView maleTextView = (TextView) findViewById(R.id.profileAttrMaleTextView);
        TextView femaleTextView = (TextView) findViewById(R.id.profileAttrFemaleTextView);

        maleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        maleTextView.setBackground(getResources().getDrawable(R.drawable.top_right_rounded_green_background));
        femaleTextView.setTextColor(getResources().getColor(R.color.colorGreen));
        femaleTextView.setBackground(getResources().getDrawable(R.drawable.top_left_rounded_white_background));
    }

    public void onIncreaseClick(View view) {
        // Upper bound: at 100 a tap changes nothing and the label is not redrawn.
        if(age < 100) {
            age++;
            updateAgeTextView();
        }
    }

    public void onDecreaseClick(View view) {
        // Lower bound: from 15 one tap gives 14, and the next tap is ignored.
        if(age > 14) {
            age--;
            updateAgeTextView();
        }
    }

    private void updateAgeTextView() {
        TextView ageTextView = (TextView) findViewById(R.id.profileAttrAgeTextView);
        ageTextView.setText(String.valueOf(age));
    }

    private boolean isValidName(String name) {

        // ^
        // {L} represents one Unicode letter.
        // \p represents a Unicode character property matcher.
        // space . ' -
        // + match 1 or more of these characters.
        // $

        String regx = "^[\\p{L} .'-]+$";
        Pattern pattern = Pattern.compile(regx);

        // matches() requires the whole string to fit, so "Anne-Marie O'Neil" passes while "R2" or
        // an empty string fails.
        return pattern.matcher(name).matches();
    }

    private boolean isValidMail(String mail) {
        // Empty input is rejected before the platform Patterns.EMAIL_ADDRESS match is tried.
        if (mail.isEmpty()) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
        }
    }
}
