/*
 * First registration step: onResume prefills name and mail from the User singleton.
 * onContinueClick validates name, mail and password in that order, clearing only the field that
 * failed. When all pass, they are stored in User together with account type "default" and an empty
 * account id, and RegisterAttrActivity replaces this screen. RegisterFilterActivity later reads
 * these values for the register request.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.singletons.User;

import java.util.regex.Pattern;

public class RegisterInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        EditText nameEditText = (EditText) findViewById(R.id.rinfoNameEditText);
        EditText mailEditText = (EditText) findViewById(R.id.rinfoMailEditText);

        // Prefilling from User keeps earlier input when the user returns here from
        // RegisterAttrActivity's step button.
        nameEditText.setText(User.getInstance().getName(getApplicationContext()));
        mailEditText.setText(User.getInstance().getMail(getApplicationContext()));
    }

    public void onLogoClick(View view) {
        Intent i = new Intent(getBaseContext(), SigningActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public void onContinueClick(View view) {

        // Only the first failing check shows a dialog and clears its own field; the other fields
        // keep their text.
        EditText nameEditText = (EditText) findViewById(R.id.rinfoNameEditText);
        EditText mailEditText = (EditText) findViewById(R.id.rinfoMailEditText);
        EditText passwordEditText = (EditText) findViewById(R.id.rinfoPasswordEditText);

        //Test if name, mail or password is valid
        if(!isValidName(nameEditText.getText().toString())) {
            showAlertDialog("Name falsch", "Ihr Name hat ein falsches Format oder ist zu kurz");
            nameEditText.setText("");
        } else if(!isValidMail(mailEditText.getText().toString())) {
            showAlertDialog("Email falsch", "Ihre Email hat ein falsches Format oder ist zu kurz");
            mailEditText.setText("");
        } else if(!isValidPassword(passwordEditText.getText().toString())) {
            showAlertDialog("Password falsch", "Ihr Passwort ist zu kurz");
            passwordEditText.setText("");
        } else {
            //Store the informations from the registration
            User user = User.getInstance();
            user.setName(nameEditText.getText().toString(), getApplicationContext());
            user.setMail(mailEditText.getText().toString(), getApplicationContext());
            user.setPassword(passwordEditText.getText().toString(), getApplicationContext());
            user.setAccountType("default", getApplicationContext());
            user.setAccountId("", getApplicationContext());

            Intent i = new Intent(getBaseContext(), RegisterAttrActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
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

        // Whole-string match of letters plus space, dot, apostrophe and hyphen, with at least one
        // character: "Jean-Luc" passes, while "" and "user1" fail.
        return pattern.matcher(name).matches();
    }

    private boolean isValidMail(String mail) {
        // The empty check comes before the platform Patterns.EMAIL_ADDRESS match.
        if (mail.isEmpty()) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
        }
    }

    private boolean isValidPassword(String pass) {
        // Only length is checked, and every character counts, spaces included: "abc12" fails with
        // 5 characters and "abc123" passes with 6.
        return pass.length() >= 6;
    }
}
