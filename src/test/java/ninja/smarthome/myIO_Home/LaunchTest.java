package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsWithTheServerListAndTheHomePage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("_serverActive[0]", true)
                .putString("_serverName[0]", "Home")
                .putString("_serverAddress[0]", "127.0.0.1")
                .putInt("_port[0]", 1)
                .putInt("_HTMLport[0]", 1)
                .putString("_username[0]", "admin")
                .putString("_password[0]", "secret")
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportActionBar());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_debug));
        assertEquals(2, activity.pagerAdapter.getCount());
        assertTrue(activity.pagerAdapter.getItem(0) instanceof ServerFragment);
        assertTrue(activity.pagerAdapter.getItem(1) instanceof ActivityFragment);
        assertEquals(1, activity.viewPager.getCurrentItem());
        controller.pause().stop().destroy();
    }
}
