/*
 * Checks the payout screen against the server's bit balance. Each test gives a fresh account its
 * bits by posting campaign acceptances, then opens PayoutActivity and waits until the balance
 * label matches before it clicks anything. The tests check the amount stepper's bounds, the
 * colours of the bit and cash labels, and the alert for a payout that succeeds, one the server
 * refuses and one stopped for too few bits. In the first test, the account is read back from the
 * server after the payout.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;

import ch.brilanix.brilanix.activities.PayoutActivity;
import ch.brilanix.brilanix.singletons.User;

import org.json.JSONObject;
import org.junit.Test;

/** Paying bits out. */
public class PayoutTest extends AppTest {

    /**
     * Reads the current text colour of a TextView, so that labels can be compared with colour
     * resources such as colorGreen or colorRed.
     */
    private static int colorOf(PayoutActivity payout, int id) {
        return ((android.widget.TextView) payout.findViewById(id)).getCurrentTextColor();
    }

    /** Logs in a new account that has collected 250 bits, and opens the payout screen once it shows them. */
    private static PayoutActivity openWith250Bits(String mail) throws Exception {
        // The account JSON that logIn returns supplies the "_id" that the campaign posts must
        // carry as userId.
        String id = logIn(register(mail)).getString("_id");
        // The test expects c1 alone to give 100 bits (see tooFewBitsShowItsAlert), so accepting c1
        // and c2 must add up to the 250 that is waited for below.
        post("/campaign", "cmd", "acceptCampaign", "userId", id, "campaignId", "c1");
        post("/campaign", "cmd", "acceptCampaign", "userId", id, "campaignId", "c2");

        PayoutActivity payout = open(PayoutActivity.class);
        // Waiting for the label means the screen holds the server's balance before any assertion
        // or click reads it.
        waitFor(() -> text(payout, R.id.payoutBitsTextView).equals("250 Bits"));
        return payout;
    }

    @Test
    public void stepperStaysBetween200AndTheBitsAndAPayoutTakesTheBitsOnTheServer() throws Exception {
        PayoutActivity payout = openWith250Bits("payout@mail.example");
        int green = payout.getColor(R.color.colorGreen);

        // One "-" from 250 lands on 200, the lower bound in the test's name, and the cash label
        // then shows 2.00, that is bits divided by 100.
        click(payout, "-");
        assertEquals("200", text(payout, R.id.payoutMainBitsTextView));
        assertEquals("2.00", text(payout, R.id.payoutMainCashTextView));
        assertEquals(green, colorOf(payout, R.id.payoutMainCashTextView));
        // Six "+" clicks give the stepper room to pass 250, and the assertion after the loop
        // expects it to stop at the balance.
        for (int i = 0; i < 6; i++) {
            click(payout, "+");
        }
        assertEquals("250", text(payout, R.id.payoutMainBitsTextView));
        assertEquals("2.50", text(payout, R.id.payoutMainCashTextView));

        // The server is checked as well as the screen: the account must hold 0, so all 250 bits
        // left on the payout.
        click(payout, "Auszahlen");
        waitForAlert("Die Zahlung hat funktioniert. Das Geld wird innerhalb den nächsten 24h ihrem PayPal Konto gutgeschrieben.");
        assertEquals("0 Bits", text(payout, R.id.payoutBitsTextView));
        assertEquals(payout.getColor(R.color.colorRed), colorOf(payout, R.id.payoutMainBitsTextView));
        assertEquals(0, account("payout@mail.example").getInt("bits"));
    }

    @Test
    public void payoutThatTheServerRefusesShowsItsAlert() throws Exception {
        PayoutActivity payout = openWith250Bits("refused@mail.example");
        // meanwhile the bits are donated from another device
        post("/foundation", "cmd", "donate", "userId", User.getInstance().getUserId(app()), "foundationId", "f1", "amount", "100");
        click(payout, "Auszahlen");
        waitForAlert("Keine Sorge. Sie verlieren keine Bits");
    }

    @Test
    public void tooFewBitsShowItsAlert() throws Exception {
        JSONObject account = logIn(register("poor@mail.example"));
        post("/campaign", "cmd", "acceptCampaign", "userId", account.getString("_id"), "campaignId", "c1");

        PayoutActivity payout = open(PayoutActivity.class);
        waitFor(() -> text(payout, R.id.payoutBitsTextView).equals("100 Bits"));
        // With 100 bits, below the 200 minimum, the cash label is red before anything is clicked.
        assertEquals(payout.getColor(R.color.colorRed), colorOf(payout, R.id.payoutMainCashTextView));

        click(payout, "Auszahlen");
        // The alert is read at once with alert() rather than waitForAlert, so this case is
        // expected to be refused on the device itself.
        assertEquals("Ihr Guthaben reicht nicht aus für diese Zahlung", alert());
    }
}
