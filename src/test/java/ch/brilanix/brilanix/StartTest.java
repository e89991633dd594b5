/*
 * Checks the start screen in both login states. Logged out, MainActivity stores the Firebase token
 * as push id, starts LocationService and forwards to SigningActivity, whose two buttons lead to
 * login and registration. Logged in, MainActivity goes straight to the menu.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ch.brilanix.brilanix.activities.LoginActivity;
import ch.brilanix.brilanix.activities.MainActivity;
import ch.brilanix.brilanix.activities.MenuActivity;
import ch.brilanix.brilanix.activities.RegisterInfoActivity;
import ch.brilanix.brilanix.activities.SigningActivity;
import ch.brilanix.brilanix.services.LocationService;
import ch.brilanix.brilanix.singletons.User;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

/** The start and the choice of login or registration. */
public class StartTest extends AppTest {

    @Test
    public void loggedOutStartLeadsToLoginAndRegistration() {
        MainActivity main = open(MainActivity.class);

        // The push id is expected to equal the Firebase token as soon as MainActivity opens,
        // before any login.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), User.getInstance().getPushId(app()));
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        SigningActivity signing = next(main, SigningActivity.class);
        // Both buttons are clicked on the same SigningActivity, so each next call checks the
        // activity that the latest click started from it.
        click(signing, "Anmelden");
        next(signing, LoginActivity.class);
        click(signing, "Registrieren");
        next(signing, RegisterInfoActivity.class);
    }

    @Test
    public void loggedInStartOpensTheMenu() throws Exception {
        // The only difference from the logged-out test is the login before MainActivity opens,
        // which is expected to send the user to the menu instead of SigningActivity.
        logIn(register("start@mail.example"));

        next(open(MainActivity.class), MenuActivity.class);
    }
}
