/*
 * Second registration step. onResume loads gender and age from the User singleton, and the gender
 * and age buttons change the local fields and redraw. onContinueClick checks both values before
 * saving them to User and opening RegisterFilterActivity. The logo returns to SigningActivity and
 * the step button goes back to RegisterInfoActivity, each finishing this screen.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.singletons.User;

public class RegisterAttrActivity extends BaseActivity {

    String gender = "";
    int age = 18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_attr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // A stored age outside 14 to 100 is shown unchanged. With 10 only increase works (10 <
        // 100), stepping to 11, 12 and so on, and Continue stays blocked until the age reaches 14.
        gender = User.getInstance().getGender(getApplicationContext());
        age = User.getInstance().getAge(getApplicationContext());

        updateAgeTextView();
        updateGenderLayout();
    }

    /**
     * Age is checked before gender, so one dialog appears at a time and nothing is saved until
     * both checks pass.
     */
    public void onContinueClick(View view) {
        //Test if age and gender are valid
        if(!isValidAge()) {
            showAlertDialog("Alter falsch", "Sie müssen zwischen 14 und 100 Jahre alt sein");
        } else if(!isValidGender()) {
            showAlertDialog("Geschlecht falsch", "Sie müssen Ihr Geschlecht angeben");
        } else {
            //Store the gender and the age
            User user = User.getInstance();
            user.setGender(gender, getApplicationContext());
            user.setAge(age, getApplicationContext());

            Intent i = new Intent(getBaseContext(), RegisterFilterActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    public void onLogoClick(View view) {
        Intent i = new Intent(getBaseContext(), SigningActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onFstStepClick(View view) {
        Intent i = new Intent(getBaseContext(), RegisterInfoActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onMaleClick(View view) {
        gender = "m";
        updateGenderLayout();
    }

    public void onFemaleClick(View view) {
        gender = "w";
        updateGenderLayout();
    }

    public void onAgeDecreaseClick(View view) {
        if(age > 14) {
            age--;
            updateAgeTextView();
        }
    }

    public void onAgeIncreaseClick(View view) {
        if(age < 100) {
            age++;
            updateAgeTextView();
        }
    }

    private void updateAgeTextView() {
        TextView ageTextView = (TextView) findViewById(R.id.rattrAgeTextView);
        ageTextView.setText(String.valueOf(age));
    }

    private void updateGenderLayout() {
        TextView maleTextView = (TextView) findViewById(R.id.rattrMaleTextView);
        TextView femaleTextView = (TextView) findViewById(R.id.rattrFemaleTextView);

        // Only "m" and "w" restyle the views; an empty or any other gender leaves both views as
        // they are.
        if(gender.equals("m")) {
            maleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            maleTextView.setBackground(getResources().getDrawable(R.drawable.left_rounded_green_background));
            femaleTextView.setTextColor(getResources().getColor(R.color.colorGreen));
            femaleTextView.setBackground(getResources().getDrawable(R.drawable.right_rounded_white_background));
        } else if(gender.equals("w")) {
            maleTextView.setTextColor(getResources().getColor(R.color.colorGreen));
            maleTextView.setBackground(getResources().getDrawable(R.drawable.left_rounded_white_background));
            femaleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            femaleTextView.setBackground(getResources().getDrawable(R.drawable.right_rounded_green_background));
        }
    }

    /**
     * Same bounds as the age buttons, inclusive: 14 and 100 pass, 13 and 101 fail.
     */
    private boolean isValidAge() {
        return age >= 14 && age <= 100;
    }

    private boolean isValidGender() {
        // Only emptiness is checked; a choice made on this screen is "m" or "w".
        return !gender.isEmpty();
    }
}
