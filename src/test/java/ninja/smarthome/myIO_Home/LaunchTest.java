/*
 * Checks the state right after launch: the action bar and the options menu with its debug item
 * exist, and the pager holds the server page at position 0 and the home page at 1, starting on the
 * home page.
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class LaunchTest extends ControllerTestBase {

    @Test
    public void startsWithTheServerListAndTheHomePage() {
        launch();
        // Idling the main looper runs the work that launch posted, so the pager and the action bar
        // are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportActionBar());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_debug));
        assertTrue(activity.pagerAdapter.getCount() >= 2);
        assertTrue(activity.pagerAdapter.getItem(0) instanceof ServerFragment);
        assertTrue(activity.pagerAdapter.getItem(1) instanceof HomeFragment);
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
