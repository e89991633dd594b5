/*
 * Checks the library grid and the flyer detail screen against the backend. An accepted campaign
 * shows in the grid, and a tap opens its flyer with title, text, bits, end date and image. The
 * Web, Karte, Teilen and Zurück buttons must each start the expected intent. Further cases cover a
 * user id the server refuses, a campaign without an end date rendered straight through the
 * adapter, a Web tap before the flyer has loaded, and a web address that already carries a scheme.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.activities.FlyerActivity;
import ch.brilanix.brilanix.activities.LibraryActivity;
import ch.brilanix.brilanix.adapters.LibraryAdapter;
import ch.brilanix.brilanix.singletons.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The library of collected flyers and a flyer's detail. */
public class LibraryFlyerTest extends AppTest {

    @Test
    public void libraryShowsTheAcceptedCampaignsAndATapOpensTheFlyer() throws Exception {
        JSONObject account = logIn(register("library@mail.example"));
        // Only c1 is accepted, so the grid must hold exactly one item.
        post("/campaign", "cmd", "acceptCampaign", "userId", account.getString("_id"), "campaignId", "c1");

        LibraryActivity library = open(LibraryActivity.class);
        GridView grid = library.findViewById(R.id.libraryGridView);
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("bis am 31.03", ((TextView) grid.getChildAt(0).findViewById(R.id.libraryItemDateTextView)).getText().toString());

        // Tapping item 0 must start FlyerActivity. next opens it with the intent the library
        // built.
        shadowOf(grid).performItemClick(0);
        FlyerActivity flyer = next(library, FlyerActivity.class);
        waitFor(() -> text(flyer, R.id.flyerTitleTextView).equals("Kaffee zum halben Preis"));
        assertEquals("Jeden Morgen bis 10 Uhr.", text(flyer, R.id.flyerTextTextView));
        assertEquals("100", text(flyer, R.id.brilaNixTextView));
        assertEquals("bis am 31.03", text(flyer, R.id.flyerDateTextView));
        waitFor(() -> ((ImageView) flyer.findViewById(R.id.flyerFlyerImageView)).getDrawable() != null);

        click(flyer, "Web");
        // Each button is checked by the exact URI it starts. The map one is built from c1's
        // coordinates in the form ?q=@lat,lng.
        assertEquals("http://www.cafe.example", started(flyer).getData().toString());
        click(flyer, "Karte");
        assertEquals("https://maps.google.com/?q=@47.3769,8.5417", started(flyer).getData().toString());
        click(flyer, "Teilen");
        Intent share = started(flyer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Teilen starts a plain send intent whose text is the backend's address.
        assertEquals("http://api.backend.example", share.getStringExtra(Intent.EXTRA_TEXT));
        click(flyer, "Zurück");
        // Zurück must start the library again.
        next(flyer, LibraryActivity.class);
    }

    @Test
    public void libraryThatTheServerRefusesShowsItsAlert() {
        // The server knows no user with this id, and the library shows the server-down alert for
        // that refusal.
        User.getInstance().setUserId("unknown", app());
        open(LibraryActivity.class);
        waitForAlert("Der Server ist zurzeit runtergeschaltet. Probieren Sie es doch später nochmals");
    }

    @Test
    public void campaignWithoutAnEndDateIsShownWithoutOne() throws Exception {
        JSONArray campaigns = new JSONArray().put(new JSONObject().put("title", "Ohne Enddatum"));
        // The row is built through the adapter alone, with no server. A campaign with no end date
        // must give an empty date text.
        View row = new LibraryAdapter(app(), campaigns).getView(0, null, new GridView(app()));
        assertEquals("Ohne Enddatum", ((TextView) row.findViewById(R.id.libraryItemTitleTextView)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.libraryItemDateTextView)).getText().toString());
    }

    @Test
    public void webTapWhileTheFlyerIsNotLoadedOpensNothing() throws Exception {
        Intent intent = new Intent(app(), FlyerActivity.class).putExtra("campaignId", "c1").putExtra("date", "bis am 31.03");
        withBackendStopped(() -> {
            FlyerActivity flyer = Robolectric.buildActivity(FlyerActivity.class, intent).setup().get();
            // With the server stopped, loading the flyer fails with the network alert. A Web tap
            // must then start nothing.
            waitForAlert("Die Netzwerkanfrage ist fehlgeschlagen. Probieren Sie es doch später nochmals.");
            click(flyer, "Web");
            assertNull(shadowOf(flyer).getNextStartedActivity());
        });
    }

    @Test
    public void webAddressWithASchemeIsOpenedAsItIs() {
        Intent intent = new Intent(app(), FlyerActivity.class).putExtra("campaignId", "c2").putExtra("date", "bis am 15.01");
        FlyerActivity flyer = Robolectric.buildActivity(FlyerActivity.class, intent).setup().get();
        // Waits for the load, so that the Web tap has an address to open.
        waitFor(() -> text(flyer, R.id.flyerTitleTextView).equals("Winterjacken -30%"));

        click(flyer, "Web");
        assertEquals("https://mode.example/winter", started(flyer).getData().toString());
    }
}
