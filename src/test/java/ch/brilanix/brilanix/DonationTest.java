/*
 * Checks the donation screen end to end. It registers and logs in a user, has the backend accept
 * campaign c1 to credit the account, and logs in again so that User holds the server's balance. It
 * then steps a foundation row's amount down and up and donates. Finally it checks the alert, the
 * shown balance, the row's reset amount and the balance the server reports.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.brilanix.brilanix.activities.DonationActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Donating bits to a foundation. */
public class DonationTest extends AppTest {

    @Test
    public void foundationsAreListedAndADonationTakesTheBitsOnTheServer() throws Exception {
        JSONObject account = logIn(register("donate@mail.example"));
        // Accepting c1 credits the account on the server. The second logIn copies the new balance
        // of 100 into User, which the screen then shows.
        post("/campaign", "cmd", "acceptCampaign", "userId", account.getString("_id"), "campaignId", "c1");
        account = logIn(account("donate@mail.example"));

        DonationActivity donation = open(DonationActivity.class);
        assertEquals("100 Bits", text(donation, R.id.donationBitsTextView));
        ListView list = donation.findViewById(R.id.donationListView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getChildAt(0);
        TextView amount = row.findViewById(R.id.foundationAmountTextView);
        assertEquals("Stiftung für sauberes Wasser", ((TextView) row.findViewById(R.id.foundationItemDescriptionTextView)).getText().toString());
        // A decrease leaves 10 shown, and each increase adds 10, so two increases give 30.
        row.findViewById(R.id.foundationDecreaseTextView).performClick();
        assertEquals("10", amount.getText().toString());
        row.findViewById(R.id.foundationIncreaseTextView).performClick();
        row.findViewById(R.id.foundationIncreaseTextView).performClick();
        assertEquals("30", amount.getText().toString());

        row.findViewById(R.id.foundationDonateButton).performClick();
        waitForAlert("Die Zahlung hat funktioniert. Vielen Dank für die Spende.");
        // 100 minus the 30 donated is 70, both on screen and on the server. The row's amount goes
        // back to 10.
        assertEquals("70 Bits", text(donation, R.id.donationBitsTextView));
        assertEquals("10", amount.getText().toString());
        assertEquals(70, account("donate@mail.example").getInt("bits"));
    }
}
