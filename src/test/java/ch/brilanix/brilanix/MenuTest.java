package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;

import ch.brilanix.brilanix.activities.MenuActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;

/** Job 8: the menu logs in again, shows the server's bits and brings platform and push id up to date. */
public class MenuTest extends AppTest {

    private static JSONObject onServer(String mail) throws Exception {
        return post("/user", "cmd", "login", "mail", mail, "password", "secret1", "accountType", "default", "accountId", "");
    }

    @Test
    public void reLoginShowsTheServersBitsAndUpdatesPlatformAndPushId() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        JSONObject other = logIn(register("ios@mail.example", "platform", "ios", "pushId", token));
        post("/campaign", "cmd", "acceptCampaign", "userId", other.getString("_id"), "campaignId", "c2");

        MenuActivity menu = open(MenuActivity.class);
        waitFor(() -> text(menu, R.id.menuMainBitTextView).equals("150"));
        waitFor(() -> {
            try {
                return onServer("ios@mail.example").getString("platform").equals("android");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        logIn(register("push@mail.example"));
        open(MenuActivity.class);
        waitFor(() -> {
            try {
                return onServer("push@mail.example").getString("pushId").equals(token);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
