/*
 * Covers the server list page: adding a second controller, switching between controllers, the
 * settings form's Reset, Disconnect and remove actions, clearing stored passwords, and a wrong
 * password. The second ControllerStub runs from a temporary properties file and is closed in a
 * finally block, so it is shut down even when an assertion fails. The form is a platform fragment
 * in the content frame, and form() reads it after flushing pending transactions. Server settings
 * live in the shared preferences under indexed keys such as _serverActive[1] and _password[0].
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import controller.ControllerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends ControllerTestBase {

    /** A second controller with other state: one relay, "Garage". */
    ControllerStub secondController() throws Exception {
        File state = File.createTempFile("cottage", ".properties");
        state.deleteOnExit();
        // The properties give the login guest/pw and a single relay, Garage, which starts switched
        // on.
        Files.write(state.toPath(), "username=guest\npassword=pw\nrelay.1=Garage,1\n".getBytes());
        return new ControllerStub(0, state.getPath(), 0);
    }

    View form() {
        activity.getFragmentManager().executePendingTransactions();
        android.app.Fragment form = activity.getFragmentManager().findFragmentById(android.R.id.content);
        return form == null ? null : form.getView();
    }

    @Test
    public void addAServerAndItsControllerFillsThePages() throws Exception {
        ControllerStub cottage = secondController();
        try {
            launch();
            waitFor("the first controller's relays", () -> withText(page(RelayFragment.class), ToggleButton.class, "Kitchen") != null);
            withText(page(ServerFragment.class), Button.class, "Add server").performClick();
            List<EditText> fields = views(form(), EditText.class);
            // The values fill the form's EditTexts in order, with the third field, the port, left
            // empty for the first Ok.
            String[] values = {"Cottage", "127.0.0.1", "", "" + cottage.httpPort(), "1", "guest", "pw"};
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
            // an empty port saves nothing and keeps the form open
            withText(form(), Button.class, "Ok").performClick();
            // With no port, Ok keeps the form open and does not mark server 1 as active.
            assertNotNull(form());
            assertFalse(prefs().getBoolean("_serverActive[1]", false));
            fields.get(2).setText("" + cottage.port());
            // With the port filled in, Ok saves server 1 and makes it the actual server, and the
            // pages then show only Garage.
            withText(form(), Button.class, "Ok").performClick();

            assertEquals(1, activity.actualServer);
            assertTrue(prefs().getBoolean("_serverActive[1]", false));
            waitFor("the new controller's relay", () -> withText(page(RelayFragment.class), ToggleButton.class, "Garage") != null);
            ToggleButton listed = withText(page(ServerFragment.class), ToggleButton.class, "Cottage");
            assertTrue(listed.isChecked());
            assertNull(withText(page(RelayFragment.class), ToggleButton.class, "Kitchen"));
        } finally {
            cottage.close();
        }
    }

    @Test
    public void tappingAServerMakesThePagesFollowItsController() throws Exception {
        ControllerStub cottage = secondController();
        try {
            seedServer(1, "Cottage", cottage);
            launch();
            waitFor("the first controller's relays", () -> withText(page(RelayFragment.class), ToggleButton.class, "Kitchen") != null);
            // Waiting until the connection is up and settled means the tap starts the switch from
            // a finished connection.
            waitFor("no connection under way", () -> MainActivity.socketConnected && !MainActivity.connecting);
            withText(page(ServerFragment.class), ToggleButton.class, "Cottage").performClick();
            // the pages are rebuilt for the second controller: its relay and no dimmer page
            waitFor("the second controller's pages", () -> withText(page(RelayFragment.class), ToggleButton.class, "Garage") != null
                    && activity.pagerAdapter.fragments.stream().noneMatch(f -> f instanceof DimmerFragment));
            withText(page(RelayFragment.class), ToggleButton.class, "Garage").performClick();
            // Garage starts on, so the tap takes it to 0 on the second controller, while the first
            // controller's relay 1 stays at 0.
            waitFor("the second controller obeying", () -> cottage.relays.get(1).level == 0);
            assertEquals(0, controller.relays.get(1).level);
        } finally {
            cottage.close();
        }
    }

    @Test
    public void serverSettingsFormResetDisconnectAndRemove() {
        launch();
        // the dictionaries are fetched once, after the first ping: done before the address is removed
        waitFor("the dictionaries fetched", () -> MainActivity.dictionariesRequested);
        drainTasks();
        withText(page(ServerFragment.class), ToggleButton.class, "Home").performLongClick();
        List<EditText> fields = views(form(), EditText.class);
        assertEquals("Home", fields.get(0).getText().toString());
        // The form's third field holds the port of the controller this server connects to.
        assertEquals("" + controller.port(), fields.get(2).getText().toString());
        assertNotNull(withText(form(), TextView.class, "Host available"));

        fields.get(0).setText("Main house");
        // Reset saves the edited name and leaves the form open.
        withText(form(), Button.class, "Reset").performClick();
        assertEquals("Main house", prefs().getString("_serverName[0]", null));
        assertNotNull(form());

        // Disconnect stores an empty password, not a removed one, and clears connectionActive.
        withText(form(), Button.class, "Disconnect").performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("", prefs().getString("_password[0]", null));
        assertFalse(activity.connectionActive);

        waitFor("the new name in the list", () -> withText(page(ServerFragment.class), ToggleButton.class, "Main house") != null);
        withText(page(ServerFragment.class), ToggleButton.class, "Main house").performLongClick();
        // Removal is reached through the form fragment's own options handler; afterwards
        // serverActive[0] is false and the server leaves the list.
        activity.getFragmentManager().findFragmentById(android.R.id.content).onOptionsItemSelected(new RoboMenuItem(R.id.action_reset_server));
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(activity.serverActive[0]);
        waitFor("the server gone from the list", () -> withText(page(ServerFragment.class), ToggleButton.class, "Main house") == null);
    }

    @Test
    public void longPressOnRemoveClearsTheStoredPasswords() {
        launch();
        withText(page(ServerFragment.class), Button.class, "Remove (long press)").performLongClick();
        assertEquals("Stored passwords cleared", ShadowToast.getTextOfLatestToast());
        // Unlike Disconnect, which stores "", the long press removes the password key, so the
        // lookup returns the null default.
        assertNull(prefs().getString("_password[0]", null));
    }

    @Test
    public void aWrongPasswordIsNotObeyedAndTheFormShowsTheHostState() {
        seedServer(0, "Home", controller);
        // The wrong password is stored before start, so the first connection sends it.
        prefs().edit().putString("_password[0]", "wrong").commit();
        start();
        waitFor("the connection", () -> MainActivity.credentialsSent && activity.hostAvailable);
        activity.sendMessage("r_ON=1");
        // Waits two seconds of wall-clock time; the relay is still at 0 after that, and the pager
        // has only its two pages because no controller pages were added.
        long later = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > later);
        assertEquals(0, controller.relays.get(1).level);
        assertEquals(2, activity.pagerAdapter.getCount());
        withText(page(ServerFragment.class), ToggleButton.class, "Home").performLongClick();
        assertNotNull(withText(form(), TextView.class, "Host available"));
        assertNotNull(withText(form(), TextView.class, "Controller does not answer"));
    }
}
