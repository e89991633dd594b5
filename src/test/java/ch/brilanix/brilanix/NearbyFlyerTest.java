/*
 * Drives the location path. MainActivity starts LocationService, a simulated GPS fix reaches the
 * service, and the campaign the server picks opens FlyerTimerActivity, which accepts the campaign
 * when its countdown ends. Acceptance is checked in the library grid and in the server's bit
 * count. Leaving during the countdown must accept nothing, and a fix far from every campaign must
 * open nothing.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;

import ch.brilanix.brilanix.activities.FlyerTimerActivity;
import ch.brilanix.brilanix.activities.LibraryActivity;
import ch.brilanix.brilanix.activities.MainActivity;
import ch.brilanix.brilanix.activities.MenuActivity;
import ch.brilanix.brilanix.services.LocationService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A location fix near a campaign opens its flyer, which is accepted after the countdown. */
public class NearbyFlyerTest extends AppTest {

    @Before
    public void grantLocation() {
        // Granted before each test, so that LocationService's onCreate subscribes to updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the app as the launcher does, and the location service that it starts. */
    private static void startApp() {
        MainActivity main = open(MainActivity.class);
        // Robolectric only records the service start, so the service is built and created here
        // from the intent that MainActivity sent.
        Robolectric.buildService(LocationService.class, shadowOf(main).getNextStartedService()).create();
        next(main, MenuActivity.class);
    }

    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to the registered listeners, here the
        // service's onLocationChanged.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void fixNearASelectedCampaignOpensItsFlyerWhichIsAcceptedAfterTheCountdown() throws Exception {
        // fashion only: the food campaign c1 right here is not selected, fashion's c2 600 m away is
        logIn(register("nearby@mail.example", "food", "false"));
        startApp();
        fix(47.3769, 8.5417);

        // The service's start is recorded on the application, so it is read from there.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(FlyerTimerActivity.class.getName(), intent.getComponent().getClassName());
        // The server must pick c2, the selected fashion campaign, and not the nearer but
        // deselected c1.
        assertEquals("c2", intent.getStringExtra("campaignId"));

        FlyerTimerActivity timer = Robolectric.buildActivity(FlyerTimerActivity.class, intent).setup().get();
        waitFor(() -> text(timer, R.id.flyerTimerTitleTextView).equals("Winterjacken -30%"));
        // The countdown ends with the screen finishing itself, and waitFor's 15 s limit bounds how
        // long that may take.
        waitFor(timer::isFinishing);

        LibraryActivity library = open(LibraryActivity.class);
        GridView grid = library.findViewById(R.id.libraryGridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("c2", ((JSONObject) grid.getAdapter().getItem(0)).getString("_id"));
        // Accepting c2 credits 150 bits.
        assertEquals(150, account("nearby@mail.example").getInt("bits"));
    }

    @Test
    public void leavingTheFlyerDuringTheCountdownAcceptsNothing() throws Exception {
        logIn(register("leaving@mail.example"));
        Intent intent = new Intent(app(), FlyerTimerActivity.class).putExtra("campaignId", "c2");
        ActivityController<FlyerTimerActivity> controller = Robolectric.buildActivity(FlyerTimerActivity.class, intent).setup();
        waitFor(() -> text(controller.get(), R.id.flyerTimerTitleTextView).equals("Winterjacken -30%"));

        // The screen is destroyed before the countdown ends. The 5 s sleep gives any timer still
        // running time to act, and the bits must stay at 0.
        controller.pause().stop().destroy();
        Thread.sleep(5000);
        assertEquals(0, account("leaving@mail.example").getInt("bits"));
    }

    @Test
    public void fixFarFromEveryCampaignOpensNothing() throws Exception {
        logIn(register("far@mail.example"));
        startApp();
        fix(46.2044, 6.1432);

        // There is no condition to wait for, so the looper runs for about 2 s, in 20 rounds of 50
        // ms idle plus 50 ms sleep, to let the request and its answer come through.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
