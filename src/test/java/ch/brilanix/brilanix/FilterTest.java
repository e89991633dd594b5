/*
 * Checks that tapping a filter row flips both the stored filter flag and the row's tick image. It
 * also checks that leaving the screen sends the filter to the backend over https and returns to
 * the menu. The jacket helper reads the flag straight from User, so each tap is checked without
 * asking the server.
 */
package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import backend.BackendServer;

import ch.brilanix.brilanix.activities.FilterActivity;
import ch.brilanix.brilanix.activities.MenuActivity;
import ch.brilanix.brilanix.singletons.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The category filter. */
public class FilterTest extends AppTest {

    /**
     * Throws if the stored filter has no fashion object or no jacket flag in it.
     */
    private static boolean jacket() throws Exception {
        return User.getInstance().getFilter(app()).getJSONObject("fashion").getBoolean("jacket");
    }

    @Test
    public void tapTogglesTheItemAndItsTickAndLeavingStoresTheFilterOnTheServer() throws Exception {
        logIn(register("filter@mail.example"));
        BackendServer.httpsOnly = true; // the filter goes over https alone
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class).setup();
        FilterActivity filter = controller.get();
        ExpandableListView list = filter.findViewById(R.id.filterExpandableListView);
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());

        list.expandGroup(0);
        // After group 0 is expanded, its first child sits at list position 1, below the group
        // header. The wait lets that child row be built.
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.filterRowImageView) != null);
        View jacketRow = list.getChildAt(1);
        ImageView tick = jacketRow.findViewById(R.id.filterRowImageView);
        // A fresh registration with fashion true starts with the jacket selected.
        assertEquals(R.drawable.selected, shadowOf(tick.getDrawable()).getCreatedFromResId());

        list.performItemClick(jacketRow, 1, list.getItemIdAtPosition(1));
        assertFalse(jacket());
        assertEquals(R.drawable.not_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        list.performItemClick(jacketRow, 1, list.getItemIdAtPosition(1));
        assertTrue(jacket());
        // Three taps move the flag from true to false, back to true and to false again, so false
        // is what the server must end up holding.
        list.performItemClick(jacketRow, 1, list.getItemIdAtPosition(1));

        click(filter, "Zurück");
        // Running the rest of the lifecycle lets the screen's leave-time code send the filter. The
        // wait below then polls the server until jacket reads false.
        controller.pause().stop().destroy();
        waitFor(() -> !account("filter@mail.example").optJSONObject("filter").optJSONObject("fashion").optBoolean("jacket"));
        // The Zurück click must have started the menu.
        next(filter, MenuActivity.class);
    }
}
