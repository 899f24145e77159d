/*
 * Performs one of two UI jobs when run: showing a long toast with a JSON parsing error, or
 * restoring a RelayFragment's saved vertical scroll. The constructor used fixes both action and
 * what target holds, and run casts target back according to action. Actions 0 and 1 therefore need
 * a JSONException as target.
 */
package ninja.smarthome.myIO_Home;

import android.widget.Toast;

import org.json.JSONException;

public final class UiUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final Object target;
    public final int action;

    public UiUpdateRunnable(MainActivity mainActivity, JSONException exception, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.target = exception;
    }

    public UiUpdateRunnable(RelayFragment relayFragment, MainActivity mainActivity) {
        this.action = 2;
        this.target = relayFragment;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Toast.makeText(this.activity.getApplicationContext(), "Json parsing error: " + ((JSONException) this.target).getMessage(), Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast.makeText(this.activity.getApplicationContext(), "Json parsing error: " + ((JSONException) this.target).getMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                // The scroll position from the scrollYRelays setting is also kept in the static
                // relayScrollY, so other code reads the same value that is applied here.
                RelayFragment.relayScrollY = this.activity.getIntSetting("scrollYRelays");
                ((RelayFragment) this.target).scrollView.scrollTo(0, RelayFragment.relayScrollY);
                return;
        }
    }
}
