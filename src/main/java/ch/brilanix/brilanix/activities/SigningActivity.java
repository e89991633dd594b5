/*
 * Shows the logged-out start layout with the action bar hidden, and sends each of its two buttons
 * to the next screen. Each button closes this screen after starting the next one, so back does not
 * return here.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import ch.brilanix.brilanix.R;

/**
 * Start screen of a logged-out user: leads to the login or to the first registration step.
 */
public class SigningActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        // This runs in onResume rather than onCreate, so the bar is hidden again each time the
        // screen comes back to the front.
        actionBar.hide();
    }

    public void onLoginClick(View view) {
        Intent i = new Intent(getBaseContext(), LoginActivity.class);
        startActivity(i);
        // Passing 0, 0 switches off the transition animation. finish then drops this screen from
        // the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    public void onRegisterClick(View view) {
        Intent i = new Intent(getBaseContext(), RegisterInfoActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
