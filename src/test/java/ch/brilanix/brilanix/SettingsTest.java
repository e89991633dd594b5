/*
 * Checks the settings screen's actions. Logout clears the stored user and the Facebook token,
 * keeps the push id and returns through MainActivity to SigningActivity. Terms show an alert,
 * share starts an ACTION_SEND intent with a plain-text link, and the profile entry opens
 * ProfileActivity.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ch.brilanix.brilanix.activities.MainActivity;
import ch.brilanix.brilanix.activities.ProfileActivity;
import ch.brilanix.brilanix.activities.SettingsActivity;
import ch.brilanix.brilanix.activities.SigningActivity;
import ch.brilanix.brilanix.singletons.User;

import com.facebook.AccessToken;

import org.junit.Test;

/** The settings. */
public class SettingsTest extends AppTest {

    @Test
    public void logoutClearsTheUserButKeepsThePushIdAndLeadsBackToTheStart() throws Exception {
        logIn(register("logout@mail.example"));
        // The push id and Facebook token are set first, so the test can show that logout keeps the
        // one and clears the other.
        User.getInstance().setPushId("push-4711", app());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "logout@mail.example"));

        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, "Abmelden");

        assertFalse(User.getInstance().getLogin(app()));
        assertEquals("", User.getInstance().getMail(app()));
        assertEquals("push-4711", User.getInstance().getPushId(app()));
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout opens MainActivity, which, with the user now logged out, is expected to go on to
        // SigningActivity.
        next(next(settings, MainActivity.class), SigningActivity.class);
    }

    @Test
    public void termsShareAndProfile() {
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, "Nutzungsbedingungen");
        assertTrue(alert().startsWith("Allgemeine Geschäftsbedigungen"));

        click(settings, "Teilen");
        // started gives the intent that the share click launched, and its EXTRA_TEXT is expected
        // to carry the link as plain text.
        Intent share = started(settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://api.sample-app.example", share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, "Profil");
        next(settings, ProfileActivity.class);
    }
}
