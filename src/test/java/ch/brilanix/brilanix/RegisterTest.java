/*
 * Walks through the three registration screens (name, mail and password, then gender and age, then
 * filter categories) and checks each screen's input checks and alerts. It checks that going back
 * keeps the name, and that the finished registration opens the menu, logs the user in and creates
 * the server account with the chosen gender, age and categories. A second test starts at the
 * filter screen to get the alert for a mail already taken and the one for an unreachable backend.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import ch.brilanix.brilanix.activities.MenuActivity;
import ch.brilanix.brilanix.activities.RegisterAttrActivity;
import ch.brilanix.brilanix.activities.RegisterFilterActivity;
import ch.brilanix.brilanix.activities.RegisterInfoActivity;
import ch.brilanix.brilanix.singletons.User;

import org.json.JSONObject;
import org.junit.Test;

/** The three registration steps. */
public class RegisterTest extends AppTest {

    @Test
    public void registrationThroughItsThreeStepsMakesTheAccountWithTheChosenCategories() throws Exception {
        RegisterInfoActivity info = open(RegisterInfoActivity.class);
        // "R2" fails the name check; the alert follows and the name field is emptied, while the
        // mail and password typed here stay.
        type(info, R.id.rinfoNameEditText, "R2");
        type(info, R.id.rinfoMailEditText, "ben@mail.example");
        type(info, R.id.rinfoPasswordEditText, "secret1");
        click(info, "Weiter");
        assertEquals("Ihr Name hat ein falsches Format oder ist zu kurz", alert());
        assertEquals("", text(info, R.id.rinfoNameEditText));

        // Only the name is typed again, so the mail from the first attempt is the one registered.
        type(info, R.id.rinfoNameEditText, "Ben Muster");
        click(info, "Weiter");
        RegisterAttrActivity attr = next(info, RegisterAttrActivity.class);

        click(attr, "Zurück");
        info = next(attr, RegisterInfoActivity.class);
        // Going back from the attribute screen keeps the name, though the test types the password
        // again before continuing.
        assertEquals("Ben Muster", text(info, R.id.rinfoNameEditText));
        type(info, R.id.rinfoPasswordEditText, "secret1");
        click(info, "Weiter");
        attr = next(info, RegisterAttrActivity.class);

        // Without a gender chosen, "Weiter" only shows an alert and the test stays on the same
        // attribute screen.
        click(attr, "Weiter");
        assertEquals("Sie müssen Ihr Geschlecht angeben", alert());
        click(attr, "Mann");
        click(attr, "+");
        // One "+" shows 19, so the attribute screen is expected to start at age 18.
        assertEquals("19", text(attr, R.id.rattrAgeTextView));
        click(attr, "Weiter");

        RegisterFilterActivity filter = next(attr, RegisterFilterActivity.class);
        GridView grid = filter.findViewById(R.id.rfilFilterGridView);
        // The grid is expected to hold ten categories. Clicking positions 3 and 5 is expected to
        // select food and kids, whose items all become true on the server, while an unclicked
        // category such as fashion stays false.
        assertEquals(10, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(3);
        shadowOf(grid).performItemClick(5);
        click(filter, "Registrieren");

        next(filter, MenuActivity.class);
        assertTrue(User.getInstance().getLogin(app()));
        JSONObject account = account("ben@mail.example");
        // The user id stored on the device must be the "_id" of the account the server created.
        assertEquals(User.getInstance().getUserId(app()), account.getString("_id"));
        assertEquals("m", account.getString("gender"));
        assertEquals(19, account.getInt("age"));
        assertTrue(account.getJSONObject("filter").getJSONObject("food").getBoolean("coffee"));
        assertTrue(account.getJSONObject("filter").getJSONObject("kids").getBoolean("baby"));
        assertFalse(account.getJSONObject("filter").getJSONObject("fashion").getBoolean("coat"));
    }

    @Test
    public void takenMailAndStoppedServerShowTheirAlerts() throws Exception {
        register("taken@mail.example");
        // An account with this mail already exists on the server, and putting the same mail into
        // User makes the filter screen's registration send it.
        User.getInstance().setMail("taken@mail.example", app());

        RegisterFilterActivity filter = open(RegisterFilterActivity.class);
        click(filter, "Registrieren");
        waitForAlert("Die Registrierung ist fehlgeschlagen");

        // With the backend stopped, the same click gives the network-failure alert, a different
        // one from the server's refusal above.
        withBackendStopped(() -> {
            click(filter, "Registrieren");
            waitForAlert("Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
        });
    }
}
