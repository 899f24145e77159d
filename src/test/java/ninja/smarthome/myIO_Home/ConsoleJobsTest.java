/*
 * Robolectric tests that drive MainActivity's debug console and its reload controls against the
 * base class's ControllerStub, then wait on the stub's state or on the activity's statics. shown
 * finds the framework fragment that now fills the content area.
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ConsoleJobsTest extends ControllerTestBase {

    Fragment shown() {
        // Running pending transactions first lets a fragment the menu just added be found at once.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void consoleSendsATypedCommandShowsTheReplyRefreshesAndGoesBack() {
        launch();
        waitFor("the descriptions", () -> MainActivity.descriptionsLoaded);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_debug));
        View console = shown().getView();
        // While the console is shown, the activity holds no refresh timer.
        assertNull(activity.refreshTimer);
        ((EditText) console.findViewById(R.id.commandView)).setText("r_ON=1");
        console.findViewById(R.id.bEnter).performClick();
        waitFor("the command obeyed", () -> controller.relays.get(1).level == 1);
        ((EditText) console.findViewById(R.id.commandView)).setText("?R");
        console.findViewById(R.id.bEnter).performClick();
        TextView label = console.findViewById(R.id.incomingText);
        // bLabel is pressed on each poll, so the label keeps taking the newest incoming text until
        // it starts with R1.
        waitFor("the relay line on the label", () -> {
            console.findViewById(R.id.bLabel).performClick();
            return label.getText().toString().startsWith("R1");
        });

        console.findViewById(R.id.bRefresh).performClick();
        assertFalse(MainActivity.pingPending);
        waitFor("the ping answered", () -> MainActivity.pingPending);
        // away to another app and back: the app's refresh timer runs again, and Back keeps just one
        app.pause().stop().restart().resume();
        java.util.Timer running = activity.refreshTimer;
        console.findViewById(R.id.bBack).performClick();
        assertTrue(shown().isDetached());
        assertNotNull(activity.refreshTimer);
        // schedule on a cancelled java.util.Timer throws IllegalStateException, so this shows that
        // the timer seen before Back was cancelled rather than kept beside the new one.
        assertThrows(IllegalStateException.class, () -> running.schedule(new java.util.TimerTask() {
            public void run() {}
        }, 1000));
    }

    @Test
    public void menuAndBigButtonReloadTheDescriptions() {
        launch();
        waitFor("the relay page", () -> withText(page(RelayFragment.class), ToggleButton.class, "Kitchen") != null);
        controller.relays.get(1).description = "Pantry";
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_nextRef));
        waitFor("the new description", () -> "Pantry".equals(MainActivity.relayDescriptions[1]));

        controller.relays.get(1).description = "Larder";
        View home = page(HomeFragment.class);
        // The home page's ImageButtons are listed in layout order, and the second one is the big
        // button.
        ImageButton bigButton = views(home, ImageButton.class).get(1);
        bigButton.performClick();
        waitFor("the newer description", () -> "Larder".equals(MainActivity.relayDescriptions[1]));
        // The reloaded description must show up on a relay page built after r_INV=2 changes the
        // stub's state.
        controller.obey("r_INV=2");
        waitFor("the page built with it", () -> withText(page(RelayFragment.class), ToggleButton.class, "Larder") != null);
    }
}
