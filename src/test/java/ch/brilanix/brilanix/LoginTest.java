/*
 * Checks the login screen. A registered account reaches the menu with the server's user id and
 * bits stored in User. A bad mail format, a short password, an unknown account and a stopped
 * server each show their own alert and start nothing. The Facebook button's result is handled for
 * cancel, for success and for an account that gives no mail. The Facebook results are handed to
 * the activity with Robolectric's receiveResult.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import ch.brilanix.brilanix.activities.LoginActivity;
import ch.brilanix.brilanix.activities.MenuActivity;
import ch.brilanix.brilanix.singletons.User;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login with mail and password, and with Facebook. */
public class LoginTest extends AppTest {

    @Test
    public void registeredAccountLogsInAndLandsOnTheMenuWithTheServersBits() throws Exception {
        JSONObject account = register("login@mail.example");
        // Credits 100 bits on the server, so the check below proves the login takes its bits from
        // the server and not from the 0 of a fresh registration.
        post("/campaign", "cmd", "acceptCampaign", "userId", account.getString("_id"), "campaignId", "c1");

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.loginMailEditText, "login@mail.example");
        type(login, R.id.loginPasswordEditText, "secret1");
        BackendServer.httpsOnly = true; // mail and password go over https alone
        click(login, "Anmelden");

        // The user id and the bits must already be stored by the time the menu has started.
        MenuActivity menu = next(login, MenuActivity.class);
        assertEquals(account.getString("_id"), User.getInstance().getUserId(app()));
        assertEquals(100, User.getInstance().getBits(app()));
        assertEquals("100", text(menu, R.id.menuMainBitTextView));
    }

    @Test
    public void badInputUnknownAccountAndStoppedServerShowTheirAlerts() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.loginMailEditText, "login@mail");
        type(login, R.id.loginPasswordEditText, "secret1");
        click(login, "Anmelden");
        // The format check answers right after the click, with no wait, so no request is needed to
        // reject this mail.
        assertEquals("Ihre Mail hat ein falsches Format", alert());

        type(login, R.id.loginMailEditText, "nobody@mail.example");
        // Five characters is too short, while the six of abc123 below pass the length check.
        type(login, R.id.loginPasswordEditText, "abc12");
        click(login, "Anmelden");
        assertEquals("Ihr Passwort ist zu kurz", alert());

        type(login, R.id.loginPasswordEditText, "abc123");
        click(login, "Anmelden");
        // This time the request goes out and the server finds no account, so the alert arrives
        // later and is waited for.
        waitForAlert("Ein Konto mit diesen Nutzerdaten konnte nicht gefunden werden");

        withBackendStopped(() -> {
            click(login, "Anmelden");
            waitForAlert("Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
        });
        // None of the four attempts may open another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void facebookLoginAnsweredByTheHostLogsInAndCancelShowsItsToast() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.loginQuickFacebookLayout).performClick();
        // The click starts the Facebook login activity, and its result is handed back below.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, request.getAction());

        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook Cancel", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.loginQuickFacebookLayout).performClick();
        request = shadowOf(login).getNextStartedActivity();
        // The answer carries the Facebook id and mail. After login, User must hold accountType
        // facebook, the id as accountId, and the mail.
        Intent answer = new Intent().putExtra("id", "fb-4711").putExtra("email", "fb@mail.example");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, answer);

        next(login, MenuActivity.class);
        assertEquals("facebook", User.getInstance().getAccountType(app()));
        assertEquals("fb-4711", User.getInstance().getAccountId(app()));
        assertEquals("fb@mail.example", User.getInstance().getMail(app()));
    }

    @Test
    public void facebookAccountThatGivesNoMailIsNotLoggedIn() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.loginQuickFacebookLayout).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("id", "fb-nomail"));

        // Without a mail the login ends in a toast and starts no screen.
        waitFor(() -> "Facebook Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
