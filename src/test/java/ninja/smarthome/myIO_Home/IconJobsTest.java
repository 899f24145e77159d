/*
 * Drives the home page's icons from end to end against the controller that ControllerTestBase
 * runs. It covers adding an icon, opening its element list and switching relays, dimmers and
 * outputs from it, and renaming the icon or adding and removing its elements. It also covers
 * deleting, clearing, backing up and restoring icons. Icons are seeded by writing their saved JSON
 * into the shared preferences before launch, and results are read back through
 * activity.homeIconsList and that same preference key. The helpers find an icon through its
 * label's parent layout and read whichever platform fragment the content frame shows, flushing
 * pending transactions first.
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class IconJobsTest extends ControllerTestBase {

    /** A saved home icon "Living" holding these elements, as an earlier run of the app left it. */
    static void seedIcon(String... elements) {
        // Builds the quoted, comma-separated element list: ("0100", "0201") gives "0100","0201"
        // with the quotes, and no arguments give an empty list, so the icon has no elements.
        StringBuilder list = new StringBuilder();
        // The comma goes in only once the builder already holds something, so the list never
        // starts with a separator.
        for (String element : elements) list.append(list.length() == 0 ? "" : ",").append('"').append(element).append('"');
        // Saves a list of lists holding one icon whose zero flag is false, under the key the app
        // loads its home icons from. commit() writes synchronously, so the value is stored before
        // the next launch reads it.
        prefs().edit().putString("homeIconsArrayList", "[[{\"res\":2131165283,\"name\":\"Living\",\"iconNumber\":14,\"elementList\":["
                + list + "],\"zero\":false}]]").commit();
    }

    Fragment shown() {
        // Without flushing, a fragment that a click has just committed would not yet be found in
        // the content frame.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The home page's icon with that label: its image button. */
    View icon(String label) {
        TextView text = withText(page(HomeFragment.class), TextView.class, label);
        // The label and its image button share a parent, with the button as child 0; this returns
        // null when no label with that text is shown.
        return text == null ? null : ((ViewGroup) text.getParent()).getChildAt(0);
    }

    View openIcon(String label) {
        // The click waits for both the loaded descriptions and the icon itself, so the list it
        // opens is built from the controller's names.
        waitFor("the descriptions", () -> MainActivity.descriptionsLoaded && icon(label) != null);
        icon(label).performClick();
        return shown().getView();
    }

    static AlertDialog dialog() {
        // Returns whatever dialog was shown last, so each call must come after the action that
        // opens the dialog in question.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void addedIconIsOnTheHomePageAndStaysAfterARestart() {
        launch();
        waitFor("the home page", () -> page(HomeFragment.class) != null);
        // The first image button opens a fragment offering the bulb; picking it adds an icon
        // labelled "New icon" whose res is icon_bulb.
        views(page(HomeFragment.class), ImageButton.class).get(0).performClick();
        shown().getView().findViewById(R.id.bulb).performClick();
        waitFor("the new icon", () -> icon("New icon") != null);
        assertEquals(R.drawable.icon_bulb, activity.homeIconsList.get(0).get(0).res);

        // Stopping and starting again shows that the icon was saved rather than only held in
        // memory.
        stopApp();
        start();
        waitFor("the icon after the restart", () -> icon("New icon") != null);

        // saved icons that can't be read: a fresh list takes the new icon
        stopApp();
        prefs().edit().putString("homeIconsArrayList", "[[{").commit();
        start();
        waitFor("the home page", () -> page(HomeFragment.class) != null);
        views(page(HomeFragment.class), ImageButton.class).get(0).performClick();
        shown().getView().findViewById(R.id.bulb).performClick();
        waitFor("the new icon", () -> icon("New icon") != null);
    }

    @Test
    public void openedIconListsItsElementsWithTheControllersStates() {
        // The five elements show up as the Kitchen, Bedroom and Garden toggles and the readings
        // 21.5 C° and 45.5 %, all drawn from the controller's state.
        seedIcon("0100", "0201", "07001", "0301", "0401");
        launch();
        openIcon("Living");
        // The wait holds until the Garden toggle and both readings are present, and only then are
        // the toggles checked as all off.
        waitFor("the states", () -> withText(shown().getView(), ToggleButton.class, "Garden") != null
                && withText(shown().getView(), TextView.class, "21.5 C°") != null
                && withText(shown().getView(), TextView.class, "45.5 %") != null);
        View list = shown().getView();
        assertNotNull(withText(list, TextView.class, "Living"));
        assertFalse(withText(list, ToggleButton.class, "Kitchen").isChecked());
        assertFalse(withText(list, ToggleButton.class, "Bedroom").isChecked());
        assertFalse(withText(list, ToggleButton.class, "Garden").isChecked());
        assertNotNull(withText(list, TextView.class, "21.5 C°"));
        assertNotNull(withText(list, TextView.class, "45.5 %"));
    }

    @Test
    public void iconElementsDriveTheController() {
        // Besides single relays, this seeds a "Lights" group and a "Pump" command; the test shows
        // Lights turning on relays 2 and 3 together and Pump leaving output 2 at level 0.
        seedIcon("0100", "0200", "07001", "0301", "05Lights;01;02;", "06Pump;PCA_OFF=2");
        launch();
        openIcon("Living");
        waitFor("the states", () -> withText(shown().getView(), ToggleButton.class, "Kitchen") != null);
        withText(shown().getView(), ToggleButton.class, "Kitchen").performClick();
        // Tapping Kitchen turns on relay 1 on the controller, and the list then shows the toggle
        // checked.
        waitFor("the relay on", () -> controller.relays.get(1).level == 1);
        waitFor("the list showing it", () -> withText(shown().getView(), ToggleButton.class, "Kitchen").isChecked());

        withText(shown().getView(), Button.class, "Lights").performClick();
        waitFor("the group's relays on", () -> controller.relays.get(2).level == 1 && controller.relays.get(3).level == 1);
        withText(shown().getView(), Button.class, "Pump").performClick();
        waitFor("the command obeyed", () -> controller.outputs.get(2).level == 0);

        // Sliding the dimmer row to 90 gives dimmer 1 a level of 90; sliding Garden to 40 gives
        // output 1 a level of 40 and checks its toggle, and tapping the toggle then sets the level
        // to 0.
        slide(withText(shown().getView(), ToggleButton.class, "Living room"), 90);
        waitFor("the dimmer level", () -> controller.dimmers.get(1).level == 90);
        slide(withText(shown().getView(), ToggleButton.class, "Garden"), 40);
        waitFor("the output level", () -> controller.outputs.get(1).level == 40);
        waitFor("the list showing it", () -> withText(shown().getView(), ToggleButton.class, "Garden").isChecked());
        withText(shown().getView(), ToggleButton.class, "Garden").performClick();
        waitFor("the output off", () -> controller.outputs.get(1).level == 0);

        ((View) withText(shown().getView(), TextView.class, "21.5 C°").getParent()).performClick();
        // Clicking the parent tile of the 21.5 C° reading opens ThermoControlFragment in the
        // content frame.
        assertTrue(shown() instanceof ThermoControlFragment);
    }

    @Test
    public void renameAddAndRemoveElementsThenCloseTheList() {
        seedIcon("0100");
        launch();
        openIcon("Living");
        // A long press on the title opens a dialog whose view holds an EditText as its first
        // child; the negative button leaves the name as it was.
        withText(shown().getView(), TextView.class, "Living").performLongClick();
        ((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText("Lounge");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Living", activity.homeIconsList.get(0).get(0).name);
        withText(shown().getView(), TextView.class, "Living").performLongClick();
        ((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText("Lounge");
        // Only the positive button renames the icon, and the list then shows "Lounge".
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new name", () -> withText(shown().getView(), TextView.class, "Lounge") != null);

        // The first image button offers element kinds; "Relay" asks for a number in a three-entry
        // Spinner, and index 1 adds "Hall", stored as "0101".
        views(shown().getView(), ImageButton.class).get(0).performClick();
        withText(shown().getView(), Button.class, "Relay").performClick();
        Spinner numbers = (Spinner) shadowOf(dialog()).getView();
        assertEquals(3, numbers.getCount());
        numbers.setSelection(1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the choice the list is shown again as IconListFragment, so the wait checks the
        // fragment type as well as the new toggle.
        waitFor("the added relay", () -> shown() instanceof IconListFragment && withText(shown().getView(), ToggleButton.class, "Hall") != null);
        assertTrue(prefs().getString("homeIconsArrayList", "").contains("\"0101\""));

        // A long press on an element asks whether to remove it: the negative button keeps both
        // elements, and the positive one leaves only "0101".
        withText(shown().getView(), ToggleButton.class, "Kitchen").performLongClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, activity.homeIconsList.get(0).get(0).elementList.size());
        withText(shown().getView(), ToggleButton.class, "Kitchen").performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the element gone", () -> withText(shown().getView(), ToggleButton.class, "Kitchen") == null);
        assertEquals("[0101]", activity.homeIconsList.get(0).get(0).elementList.toString());

        // The second image button closes the list: the fragment is gone or detached, and
        // iconListMenuActive is cleared.
        views(shown().getView(), ImageButton.class).get(1).performClick();
        assertTrue(shown() == null || shown().isDetached());
        assertFalse(activity.iconListMenuActive);
    }

    @Test
    public void longPressDeletesAnIconOnlyAfterYes() {
        seedIcon();
        launch();
        waitFor("the icon", () -> MainActivity.descriptionsLoaded && icon("Living") != null);
        // Deleting needs a confirmation; the negative button leaves the icon's zero flag false and
        // the icon shown.
        icon("Living").performLongClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.homeIconsList.get(0).get(0).zero);
        waitFor("the icon kept", () -> icon("Living") != null);
        icon("Living").performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the icon gone", () -> icon("Living") == null);
        // A confirmed delete does not drop the entry: the saved JSON keeps it with "zero":true,
        // and it is no longer shown.
        assertTrue(prefs().getString("homeIconsArrayList", "").contains("\"zero\":true"));
    }

    @Test
    public void clearedIconsAreGoneAfterARestart() {
        seedIcon();
        launch();
        waitFor("the icon", () -> icon("Living") != null);
        // The menu handler is called directly with a RoboMenuItem, with no menu inflated; the
        // restart shows that the clear was saved.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        stopApp();
        start();
        waitFor("the home page", () -> page(HomeFragment.class) != null);
        assertNull(icon("Living"));
    }

    @Test
    public void iconsBackedUpToTheControllerComeBackOnRestore() {
        seedIcon("0100");
        launch();
        waitFor("the icon", () -> icon("Living") != null);
        // action_speechUpdate sends the icons to the controller, which holds them as JSON in the
        // same "[[{" shape as the saved preference.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_speechUpdate));
        waitFor("the backup on the controller", () -> controller.backup != null);
        assertTrue(controller.backup.startsWith("[[{"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        stopApp();
        start();
        waitFor("the home page", () -> page(HomeFragment.class) != null);
        assertNull(icon("Living"));
        // After a clear and a restart, action_getSubject brings the icon back from the controller
        // with its element list intact.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_getSubject));
        waitFor("the restored icon", () -> icon("Living") != null);
        assertEquals("[0100]", activity.homeIconsList.get(0).get(0).elementList.toString());
    }
}
