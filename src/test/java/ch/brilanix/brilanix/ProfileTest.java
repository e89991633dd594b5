/*
 * Checks that the profile screen shows the registered account's values, and that a save sends the
 * edited name, mail, gender and age to the server and copies them into the User singleton. It also
 * checks that an invalid name or mail shows its alert and leaves the server unchanged, and that
 * the age stepper does not go above 100. The server's copy is read back through onServer.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;

import ch.brilanix.brilanix.activities.ProfileActivity;
import ch.brilanix.brilanix.singletons.User;

import org.json.JSONObject;
import org.junit.Test;

/** The profile. */
public class ProfileTest extends AppTest {

    /**
     * Posts updateUser with only the userId and no fields, which the tests use to read back the
     * account the server holds.
     */
    private static JSONObject onServer(String id) {
        return post("/user", "cmd", "updateUser", "userId", id);
    }

    @Test
    public void changedValuesAreStoredByTheServerAndThenInUser() throws Exception {
        String id = logIn(register("profile@mail.example")).getString("_id");
        ProfileActivity profile = open(ProfileActivity.class);
        // register() is expected to create Anna Muster, aged 30 and female, and the female label
        // shows white for that gender.
        assertEquals("Anna Muster", text(profile, R.id.profileInfoNameEditText));
        assertEquals("profile@mail.example", text(profile, R.id.profileInfoMailEditText));
        assertEquals("30", text(profile, R.id.profileAttrAgeTextView));
        assertEquals(profile.getColor(R.color.colorWhite), ((android.widget.TextView) profile.findViewById(R.id.profileAttrFemaleTextView)).getCurrentTextColor());

        type(profile, R.id.profileInfoNameEditText, "Anna Beispiel");
        type(profile, R.id.profileInfoMailEditText, "anna.b@mail.example");
        // "Mann" is expected to be stored as gender "m", and the single "+" raises the age from 30
        // to 31.
        click(profile, "Mann");
        click(profile, "+");
        click(profile, "Speichern");
        // The server and User fields are checked only after the success alert, because the save's
        // answer has to arrive first.
        waitForAlert("Ihr Update wurde in unserem System übernommen");

        JSONObject account = onServer(id);
        assertEquals("Anna Beispiel", account.getString("name"));
        assertEquals("anna.b@mail.example", account.getString("mail"));
        assertEquals("m", account.getString("gender"));
        assertEquals(31, account.getInt("age"));
        assertEquals("Anna Beispiel", User.getInstance().getName(app()));
        assertEquals("anna.b@mail.example", User.getInstance().getMail(app()));
        assertEquals("m", User.getInstance().getGender(app()));
        assertEquals(31, User.getInstance().getAge(app()));
    }

    @Test
    public void badNameOrMailShowsItsAlertAndSendsNothingAndAgeStopsAt100() throws Exception {
        String id = logIn(register("checks@mail.example")).getString("_id");
        // Setting the age to 100 before the screen opens makes it start at the top, so the "+"
        // below must leave it at 100.
        User.getInstance().setAge(100, app());
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, "+");
        assertEquals("100", text(profile, R.id.profileAttrAgeTextView));

        // "R2" is rejected by the name check, and the mail is only tested once a valid name is
        // back in the field.
        type(profile, R.id.profileInfoNameEditText, "R2");
        click(profile, "Speichern");
        assertEquals("Ihr Name hat ein falsches Format", alert());

        type(profile, R.id.profileInfoNameEditText, "Anna");
        type(profile, R.id.profileInfoMailEditText, "anna@");
        click(profile, "Speichern");
        assertEquals("Ihre Mail hat ein falsches Format", alert());

        // The server still holds the registered name, which shows that neither rejected save sent
        // an update.
        assertEquals("Anna Muster", onServer(id).getString("name"));
    }
}
