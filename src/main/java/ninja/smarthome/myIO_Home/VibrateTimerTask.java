/*
 * Keeps a media player and a vibrator for a timer task. When the timer fires, run only posts an
 * ActionRunnable with code 9 and this task to MainActivity's _handler, leaving the work to that
 * handler's thread.
 */
package ninja.smarthome.myIO_Home;

import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.TimerTask;

public final class VibrateTimerTask extends TimerTask {
    public final MainActivity activity;
    public final MediaPlayer mediaPlayer;
    public final Vibrator vibrator;

    public VibrateTimerTask(MainActivity mainActivity, MediaPlayer mediaPlayer, Vibrator vibrator) {
        this.activity = mainActivity;
        this.mediaPlayer = mediaPlayer;
        this.vibrator = vibrator;
    }

    @Override
    public final void run() {
        this.activity._handler.post(new ActionRunnable(9, this));
    }
}
