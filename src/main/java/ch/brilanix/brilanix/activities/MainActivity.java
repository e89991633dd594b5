/*
 * Entry screen that does start-up work and then forwards at once. It initialises the Facebook SDK,
 * passes the current Firebase token to the User singleton and starts the location service. It then
 * opens the menu when the stored login flag is set, or the signing screen otherwise, and finishes
 * itself either way.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.services.LocationService;
import ch.brilanix.brilanix.singletons.User;

import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;

public class MainActivity extends BaseActivity
{
    // location
    LocationManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("Ablauf", "Main onCreate()");
        super.onCreate(savedInstanceState);

        // The application id is set before sdkInitialize so that the SDK starts with it.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        // push service
        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken() may return null while no token has been generated yet; the value is passed on
        // exactly as returned.
        User user = User.getInstance();
        user.setPushId(token, getApplicationContext());

        // location service start intent
        startService(new Intent(this, LocationService.class));

        Intent i;

        if (User.getInstance().getLogin(getApplicationContext()))
        {
            i = new Intent(getBaseContext(), MenuActivity.class);
            startActivity(i);
            finish();
        } else
        {
            i = new Intent(getBaseContext(), SigningActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // make ActionBar invisible
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }
}
