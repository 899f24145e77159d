/*
 * Drives the pager's pages for relays, dimmers, PWM outputs, sensors and thermostats against the
 * controller the base class runs, and checks both the controller's levels and what the pages show.
 * A change to the controller makes a page rebuild its views, so the helpers always look a toggle
 * up afresh by its text through page(). A test can keep the instance it tapped and compare it with
 * the one found later: a different instance means the page was built anew. The thermostat screen
 * is a platform fragment in the content frame, so it is found through the activity's
 * FragmentManager rather than the pager.
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PagesJobsTest extends ControllerTestBase {

    ToggleButton toggle(Class<? extends androidx.fragment.app.Fragment> page, String text) {
        return withText(page(page), ToggleButton.class, text);
    }

    ToggleButton tap(Class<? extends androidx.fragment.app.Fragment> page, String text) {
        // Every tap goes through the base class's pause() before the click.
        pause();
        ToggleButton toggle = toggle(page, text);
        toggle.performClick();
        return toggle;
    }

    /** Waits until the page is built anew and shows that toggle so. */
    void waitForRebuilt(Class<? extends androidx.fragment.app.Fragment> page, ToggleButton old, boolean checked) {
        // The identity check requires a new toggle instance, so the old view with the right
        // checked state cannot satisfy the wait before the page has been rebuilt.
        waitFor("the page showing it", () -> toggle(page, old.getText().toString()) != old && toggle(page, old.getText().toString()).isChecked() == checked);
    }

    @Test
    public void relaysPageTogglesARelayOnTheController() {
        launch();
        waitFor("the relay page", () -> toggle(RelayFragment.class, "Kitchen") != null);
        assertFalse(toggle(RelayFragment.class, "Kitchen").isChecked());
        // Records the pager position so the test can show that the refresh after the tap leaves
        // the same page in view.
        int relays = activity.viewPager.getCurrentItem();
        ToggleButton kitchen = tap(RelayFragment.class, "Kitchen");
        waitFor("the relay on", () -> controller.relays.get(1).level == 1);
        // the pager as it stands after the refresh, not swiped to the page again
        waitFor("the page still in view showing it", () -> {
            // Reads the fragment at the current index straight from the adapter's list, so the
            // check is made on the page actually in view.
            View shown = ((androidx.fragment.app.Fragment) activity.pagerAdapter.fragments.get(activity.viewPager.getCurrentItem())).getView();
            return withText(shown, ToggleButton.class, "Kitchen") != kitchen && withText(shown, ToggleButton.class, "Kitchen").isChecked();
        });
        assertEquals(relays, activity.viewPager.getCurrentItem());
    }

    @Test
    public void dimmersPageTogglesAndSetsTheLevel() {
        launch();
        waitFor("the dimmer page", () -> toggle(DimmerFragment.class, "Bedroom") != null);
        assertTrue(toggle(DimmerFragment.class, "Living room").isChecked());
        ToggleButton bedroom = tap(DimmerFragment.class, "Bedroom");
        // Tapping a dimmer that is off sets it to 255 on the controller, and tapping it again sets
        // it to 0.
        waitFor("the dimmer on", () -> controller.dimmers.get(2).level == 255);
        waitForRebuilt(DimmerFragment.class, bedroom, true);
        tap(DimmerFragment.class, "Bedroom");
        waitFor("the dimmer off", () -> controller.dimmers.get(2).level == 0);

        slide(toggle(DimmerFragment.class, "Living room"), 60);
        waitFor("the level", () -> controller.dimmers.get(1).level == 60);
        // The SeekBar is the second child of the toggle's parent, and its progress follows the
        // controller's level of 60.
        waitFor("the slider showing it", () -> ((SeekBar) ((ViewGroup) toggle(DimmerFragment.class, "Living room").getParent()).getChildAt(1)).getProgress() == 60);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDimmersPageHoldsEveryDimmer() throws Exception {
        // Adds a third dimmer, Porch, so the landscape page has to hold all three dimmers.
        restartControllerWith("dimmer.3=Porch,0\n");
        launch();
        waitFor("the dimmer page", () -> toggle(DimmerFragment.class, "Porch") != null);
        assertNotNull(toggle(DimmerFragment.class, "Living room"));
        assertNotNull(toggle(DimmerFragment.class, "Bedroom"));
    }

    @Test
    public void pagesLeaveOutWhatIsDescribedAsADashAndSensorSlotZero() throws Exception {
        // Adds a temperature sensor in slot 0 whose 1000 would show as 10.0 C°; the assertions
        // show that slot 0 is never displayed.
        restartControllerWith("temperature.0=Outside,1000\n");
        // A description of "-" keeps relay 3 and output 1 off their pages, while the other relays
        // and outputs are still shown.
        controller.relays.get(3).description = "-";
        controller.outputs.get(1).description = "-";
        launch();
        waitFor("the sensor page", () -> withText(page(SensorFragment.class), TextView.class, "21.5 C°") != null);
        assertNull(withText(page(SensorFragment.class), TextView.class, "10.0 C°"));
        assertNotNull(toggle(RelayFragment.class, "Hall"));
        assertNull(toggle(RelayFragment.class, "-"));
        assertNotNull(toggle(PcaFragment.class, "Pump"));
        assertNull(toggle(PcaFragment.class, "-"));
    }

    @Test
    public void pwmPageTogglesAndDimsTheDimmableOutputs() {
        launch();
        waitFor("the PWM page", () -> toggle(PcaFragment.class, "Pump") != null);
        // The Pump row holds only its toggle and no slider, unlike Garden, which the test slides.
        assertEquals(1, ((ViewGroup) toggle(PcaFragment.class, "Pump").getParent()).getChildCount());
        ToggleButton pump = tap(PcaFragment.class, "Pump");
        waitFor("the pump off", () -> controller.outputs.get(2).level == 0);
        waitForRebuilt(PcaFragment.class, pump, false);

        // Sliding Garden to 100 sets output 1 to level 100 and checks its toggle; a tap then turns
        // it off.
        slide(toggle(PcaFragment.class, "Garden"), 100);
        waitFor("the garden level", () -> controller.outputs.get(1).level == 100);
        waitFor("the page showing it", () -> toggle(PcaFragment.class, "Garden").isChecked());
        tap(PcaFragment.class, "Garden");
        waitFor("the garden off", () -> controller.outputs.get(1).level == 0);
    }

    @Test
    public void sensorTileOpensItsThermostatsWhichSetSwitchAndClose() {
        launch();
        waitFor("the sensor page", () -> withText(page(SensorFragment.class), TextView.class, "21.5 C°") != null);
        assertNotNull(withText(page(SensorFragment.class), TextView.class, "45.5 %"));
        ((View) withText(page(SensorFragment.class), TextView.class, "21.5 C°").getParent()).performClick();
        // The tile click commits a fragment, so transactions are flushed before the thermostat
        // screen is read; it lists Kitchen but not Garden and shows 20.5.
        activity.getFragmentManager().executePendingTransactions();
        View thermostat = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertNotNull(withText(thermostat, ToggleButton.class, "Kitchen"));
        assertNull(withText(thermostat, ToggleButton.class, "Garden"));
        assertNotNull(withText(thermostat, TextView.class, "20.5"));

        NumberPicker middle = views(thermostat, NumberPicker.class).get(0);
        middle.setValue(230);
        // setValue does not call the value-change listener, so the listener is called by hand with
        // the old value 212 and the new value 230.
        shadowOf(middle).getOnValueChangeListener().onValueChange(middle, 212, 230);
        withText(thermostat, Button.class, "Set").performClick();
        // With 230 chosen, Set gives relay 1 a min of 222 and a max of 238, 8 on either side, and
        // the screen then shows 22.2.
        waitFor("the new thresholds", () -> controller.relays.get(1).min == 222 && controller.relays.get(1).max == 238);
        // The screen is looked up again each time because it is replaced after Set, and the old
        // view is no longer the one shown.
        waitFor("the screen showing them", () -> withText(activity.getFragmentManager().findFragmentById(android.R.id.content).getView(), TextView.class, "22.2") != null);

        withText(activity.getFragmentManager().findFragmentById(android.R.id.content).getView(), ToggleButton.class, "Kitchen").performClick();
        waitFor("the relay switched", () -> controller.relays.get(1).level == 1);
        withText(activity.getFragmentManager().findFragmentById(android.R.id.content).getView(), Button.class, "Save").performClick();
        activity.getFragmentManager().executePendingTransactions();
        // Save closes the thermostat screen and clears controlledRelaysActive.
        assertFalse(activity.controlledRelaysActive);
    }

    @Test
    public void pagesTurnRedWhileTheControllerReportsAnAlarm() {
        // Relay 3, Siren, is turned on before launch; the relay page then takes the alarm
        // background colour and shows Siren checked.
        controller.obey("r_ON=3");
        launch();
        waitFor("the alarm background", () -> page(RelayFragment.class) != null && page(RelayFragment.class).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) page(RelayFragment.class).getBackground()).getColor() == 0xffaa2233);
        assertTrue(toggle(RelayFragment.class, "Siren").isChecked());
    }
}
