package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;

public class ControllerJobsTest extends ControllerTestBase {

    @Test
    public void relaysPageTogglesARelayOnTheController() {
        launch();
        waitFor("the relay page", () -> withText(page(RelayFragment.class), ToggleButton.class, "Kitchen") != null);
        ToggleButton kitchen = withText(page(RelayFragment.class), ToggleButton.class, "Kitchen");
        assertTrue(!kitchen.isChecked());
        kitchen.performClick();
        waitFor("the relay on", () -> controller.relays.get(1).level == 1);
        waitFor("the page showing it", () -> withText(page(RelayFragment.class), ToggleButton.class, "Kitchen").isChecked());
    }
}
