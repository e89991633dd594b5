/*
 * Logs a user in either with mail and password or through Facebook, then sends the result to the
 * backend. Both paths first write mail, password, account type and account id into the User
 * singleton and only then call handleLogin. handleLogin's request reads those four values back
 * when its body is built, so they must be set before the call. A reply without an "error" key
 * stores the returned profile and the login flag and opens the menu; anything else shows a dialog.
 * Facebook results arrive only because onActivityResult forwards them to the callback manager
 * registered in onCreate.
 */
package ch.brilanix.brilanix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.singletons.User;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
    // facebook
    CallbackManager callbackManager;
    /**
     * Kept so that onError can restart the Facebook login by passing this view to the click
     * handler.
     */
    RelativeLayout facebookLoginView;

    // context
    Context me = this;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // facebook things
        facebookLoginView = (RelativeLayout) findViewById(R.id.loginQuickFacebookLayout);

        // The callback manager receives its results through onActivityResult. The callback
        // registered here runs when LoginManager finishes.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        Toast.makeText(me, "Facebook Success", Toast.LENGTH_SHORT).show();

                        Log.i("Ablauf", "FB Login: " + loginResult.toString());

                        AccessToken accessToken = loginResult.getAccessToken();

                        // A successful login yields only a token. The account id and mail come
                        // from this second, asynchronous Graph request.
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback()
                                {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response)
                                    {
                                        String accountId = "";
                                        String mail = "";
                                        String accountType = "facebook";
                                        // object is null when the Graph request fails. In that
                                        // case nothing is stored and no backend login is
                                        // attempted.
                                        if (object == null)
                                        {
                                            // the Graph request failed
                                            Toast.makeText(me, "Facebook Fail", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        try
                                        {
                                            // Both keys are required. getString throws for a
                                            // missing key, so a reply without "email" ends here
                                            // before anything is stored.
                                            accountId = object.getString("id");
                                            mail = object.getString("email");
                                        } catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            // an account that gives no id or mail is not logged in
                                            Toast.makeText(me, "Facebook Fail", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        User user = User.getInstance();
                                        user.setMail(mail, getApplicationContext());
                                        // Facebook accounts carry an empty password and are
                                        // identified by account type and account id instead.
                                        user.setPassword("", getApplicationContext());
                                        user.setAccountType(accountType, getApplicationContext());
                                        user.setAccountId(accountId, getApplicationContext());

                                        handleLogin();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Requests these fields explicitly, although only id and email are read.
                        parameters.putString("fields", "id, name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel()
                    {
                        // Cancelling leaves the stored user values as they were.
                        Toast.makeText(me, "Facebook Cancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        Toast.makeText(me, "Facebook Fail", Toast.LENGTH_SHORT).show();

                        Log.e("Ablauf", "FB Login Fail: " + exception.toString());

                        // Only an authorization failure while a token is still current leads to a
                        // logout and a fresh login attempt. Any other error just shows the toast
                        // and writes the log entry.
                        if ((exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null))
                        {
                            // User needs to authorize (or authorize with correct permissions)
                            LoginManager.getInstance().logOut();

                            onFacebookLoginClick(facebookLoginView);
                        }
                    }
                });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // make ActionBar invisible
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    /* CLICK */
    public void onLogoClick(View view)
    {
        Intent i = new Intent(getBaseContext(), SigningActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onBackClick(View view)
    {
        Intent i = new Intent(getBaseContext(), SigningActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onDefaultLoginClick(View view)
    {
        // get elements
        EditText mailEditText = (EditText) findViewById(R.id.loginMailEditText);
        EditText passwordEditText = (EditText) findViewById(R.id.loginPasswordEditText);

        // Mail is checked before password, so when both are invalid only the mail dialog appears.
        if (!isValidMail(mailEditText.getText().toString()))
        {
            showAlertDialog("Mail falsch", "Ihre Mail hat ein falsches Format");
        } else if (!isValidPassword(passwordEditText.getText().toString()))
        {
            showAlertDialog("Password falsch", "Ihr Passwort ist zu kurz");
        } else
        {
            User user = User.getInstance();
            user.setMail(mailEditText.getText().toString(), getApplicationContext());
            user.setPassword(passwordEditText.getText().toString(), getApplicationContext());
            user.setAccountType("default", getApplicationContext());
            // Clears any account id left from an earlier Facebook login, because handleLogin sends
            // whatever value is stored.
            user.setAccountId("", getApplicationContext());

            handleLogin();
        }
    }

    public void onForgotPasswortClick(View view)
    {
        // TODO: forgot passwort handling
    }

    public void onGoogleLoginClick(View view)
    {
        Toast.makeText(this, "Google", Toast.LENGTH_SHORT).show();
    }

    public void onFacebookLoginClick(View view)
    {
        Toast.makeText(this, "Facebook", Toast.LENGTH_SHORT).show();
        // Opens the Facebook login flow. Its outcome comes back through onActivityResult to the
        // callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /* INPUT CHECKING */
    private boolean isValidMail(String mail)
    {
        // Empty input is rejected up front. Otherwise the whole string must match the platform's
        // email pattern, so leading or trailing spaces make it fail.
        return !mail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    private boolean isValidPassword(String pass)
    {
        // Only the length is checked: "12345" fails and "123456" passes, and six spaces also pass.
        return pass.length() >= 6;
    }

    /* HANDLING */
    private void handleLogin()
    {
        // new Volley network library object
        RequestQueue queue = Volley.newRequestQueue(this);
        // url
        String url = "https://api.app-backend.example/user";

        // login request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        queue.stop();
                        Log.i("Ablauf", "Login Response: " + response);

                        try
                        {
                            JSONObject jsonUser = new JSONObject(response);

                            // The presence of an "error" key alone decides failure, whatever its
                            // value. Any reply without that key is taken as success.
                            if (!jsonUser.has("error"))
                            {
                                // login was successful
                                User user = User.getInstance();
                                // Each getter throws if its key is missing or has the wrong type,
                                // which jumps to the catch. Setters that already ran keep their
                                // values, but setLogin(true) is reached only after all six fields
                                // have been read.
                                user.setUserId(jsonUser.getString("_id"), getApplicationContext());
                                user.setGender(jsonUser.getString("gender"), getApplicationContext());
                                user.setAge(jsonUser.getInt("age"), getApplicationContext());
                                user.setBits(jsonUser.getInt("bits"), getApplicationContext());
                                user.setVerified(jsonUser.getBoolean("verified"), getApplicationContext());
                                user.setFilter(jsonUser.getJSONObject("filter"), getApplicationContext());
                                user.setLogin(true, getApplicationContext());

                                Intent i = new Intent(getBaseContext(), MenuActivity.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                // finish() closes the login screen so that going back from the
                                // menu does not return to it.
                                finish();
                            } else
                            {
                                // login failed
                                String title = "Login fehlgeschlagen";
                                String message = "Ein Konto mit diesen Nutzerdaten konnte nicht gefunden werden";

                                showAlertDialog(title, message);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();

                            String title = "Login fehlgeschlagen";
                            String message = "Ein Konto mit diesen Nutzerdaten konnte nicht gefunden werden";

                            showAlertDialog(title, message);
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                queue.stop();
                String title = "Login fehlgeschlagen";
                String message = "Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.";
                showAlertDialog(title, message);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Read when Volley builds the POST body, so these are the values stored by
                // whichever login path called handleLogin.
                User user = User.getInstance();

                Map<String, String> params = new HashMap<>();
                params.put("cmd", "login");
                params.put("mail", user.getMail(getApplicationContext()));
                params.put("password", user.getPassword(getApplicationContext()));
                params.put("accountType", user.getAccountType(getApplicationContext()));
                params.put("accountId", user.getAccountId(getApplicationContext()));

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /* ANDROID STUFF */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callbacks registered in onCreate never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
