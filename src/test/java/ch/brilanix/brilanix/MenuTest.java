/*
 * Checks that opening the menu logs in again and syncs with the server. An account registered as
 * ios with c2 accepted must show 150 bits and get its platform set to android. An account
 * registered with an empty push id must get the device's Firebase token stored.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;

import ch.brilanix.brilanix.activities.MenuActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;

/** The menu logs in again, shows the server's bits and brings platform and push id up to date. */
public class MenuTest extends AppTest {

    @Test
    public void reLoginShowsTheServersBitsAndUpdatesPlatformAndPushId() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        JSONObject account = logIn(register("ios@mail.example", "platform", "ios", "pushId", token));
        post("/campaign", "cmd", "acceptCampaign", "userId", account.getString("_id"), "campaignId", "c2");

        MenuActivity menu = open(MenuActivity.class);
        // 150 comes from the server's c2 credit, because User still holds the 0 bits from
        // registration.
        waitFor(() -> text(menu, R.id.menuMainBitTextView).equals("150"));
        waitFor(() -> account("ios@mail.example").optString("platform").equals("android"));

        logIn(register("push@mail.example"));
        open(MenuActivity.class);
        waitFor(() -> account("push@mail.example").optString("pushId").equals(token));
    }
}
