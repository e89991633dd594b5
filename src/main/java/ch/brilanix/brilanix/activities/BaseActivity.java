/*
 * Gives each screen that extends it one shared helper, showAlertDialog, which builds a dialog with
 * the given title and message but no buttons and shows it at once.
 */
package ch.brilanix.brilanix.activities;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of every screen.
 */
public class BaseActivity extends AppCompatActivity {

    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message);

        AlertDialog dialog = builder.create();

        dialog.show();
    }
}
