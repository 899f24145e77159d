/*
 * Carries the end of a java.util.Timer wait back to one of MainActivity's handlers. When it fires,
 * run posts an ActionRunnable holding itself and a code picked by action, so that the follow-up
 * work runs on the handler's thread instead of the timer's.
 */
package ninja.smarthome.myIO_Home;

import java.util.TimerTask;

public final class TimerPostTask extends TimerTask {
    public final MainActivity activity;
    public final int action;

    public TimerPostTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Action 0 goes to _speechHandler with code 6 and action 1 to _refreshHandler with code 7;
        // any other value uses _delayHandler with code 8.
        switch (this.action) {
            case 0:
                this.activity._speechHandler.post(new ActionRunnable(6, this));
                return;
            case 1:
                this.activity._refreshHandler.post(new ActionRunnable(7, this));
                return;
            default:
                this.activity._delayHandler.post(new ActionRunnable(8, this));
                return;
        }
    }
}
