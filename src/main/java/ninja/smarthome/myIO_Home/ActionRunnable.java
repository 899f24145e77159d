package ninja.smarthome.myIO_Home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Posted work chosen by mode, and target must have the type that mode expects. Modes 0 to 5 scroll
 * a fragment, modes 6 to 8 are TimerPostTask steps, and the default is the VibrateTimerTask
 * keep-alive and alarm step.
 */
public final class ActionRunnable implements Runnable {

    public final int mode;
    public final Object target;

    /**
     * Instantiates a new Action runnable.
     *
     * @param mode   the mode
     * @param target the target
     */
    public ActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        final VibrateTimerTask alarmTask;
        final MainActivity activity;
        final TimerPostTask task;

        switch (this.mode) {
            case 0:
                ((ServerSettingsFragment) this.target).scrollView.scrollBy(0, 0);
                break;
            case 1:
                ((ThermoControlFragment) this.target).scrollView.scrollBy(0, 0);
                break;
            case 2:
                ((DimmerFragment) this.target).scrollView.scrollTo(0, DimmerFragment.scrollPosition);
                break;
            case 3:
                ((PcaFragment) this.target).scrollView.scrollTo(0, PcaFragment.pcaScrollY);
                break;
            case 4:
                ((SensorFragment) this.target).scrollView.scrollBy(0, SensorFragment.scrollPosition);
                break;
            case 5:
                ((ServerFragment) this.target).scrollView.scrollBy(0, 0);
                break;
            case 6:
                task = ((TimerPostTask) this.target);
                activity = task.activity;
                // The socket is closed only when a reconnect is requested, the socket is not busy
                // and the retry countdown has reached 0. The countdown drops by one per run and
                // never goes below 0. For example, retryCount 3 means three more runs before a
                // close can happen.
                if (MainActivity.needsReconnect && !MainActivity.socketBusy && MainActivity.retryCount == 0) {
                    activity.closeSocket();
                    MainActivity.needsReconnect = false;
                    activity.reconnectDelayed = false;
                } else if (MainActivity.needsReconnect && MainActivity.socketBusy && !activity.reconnectDelayed)
                    activity.reconnectDelayed = true;
                if (MainActivity.retryCount != 0)
                    MainActivity.retryCount = MainActivity.retryCount - 1;
                break;
            case 7:
                task = ((TimerPostTask) this.target);
                activity = task.activity;
                // The full query list goes out until the description lines arrive, which set
                // descriptionsLoaded. Later runs send the same list without the leading ?D line.
                if (!MainActivity.descriptionsLoaded) {
                    Log.d("Socket", "?D - timerHandler");
                    activity.sendRaw("?D\n?C\n?R\n?F\n?T\n?H\n?P");
                    MainActivity.variablesLoaded = true;
                } else if (!MainActivity.dictionariesRequested && MainActivity.pingPending) {
                    // Latched true, so the mode 2 NetworkTask starts only once.
                    MainActivity.dictionariesRequested = true;
                    new NetworkTask(activity, 2).execute();
                } else if (!activity.controlledRelaysActive && MainActivity.pingPending) {
                    // When variables are loaded and refresh is disabled, nothing is sent this run.
                    if (MainActivity.variablesLoaded && (!activity.iconListMenuActive || MainActivity.refreshDisabled)) {
                        if (!MainActivity.refreshDisabled)
                            activity.sendRaw("?C\n?R\n?F\n?T\n?H\n?P");
                    } else {
                        activity.sendRaw("?C\n?R\n?F\n?T\n?H\n?P");
                        MainActivity.variablesLoaded = true;
                    }
                } else
                    activity.refreshConnection();
                break;
            case 8:
                task = ((TimerPostTask) this.target);
                activity = task.activity;
                // needRefresh 254 asks for a full updateView and 255 means idle. Any other value
                // is a page index: the adapter is reattached and that page shown. For example, 2
                // shows page 2. Both paths reset the value to 255, and while refresh is disabled
                // the value waits.
                if (MainActivity.needRefresh == 254 && !MainActivity.refreshDisabled) {
                    activity.updateView();
                    MainActivity.needRefresh = 255;
                } else if (MainActivity.needRefresh != 255 && !MainActivity.refreshDisabled) {
                    int page = MainActivity.needRefresh;
                    activity.viewPager.setAdapter(activity.pagerAdapter);
                    activity.viewPager.setCurrentItem(page);
                    MainActivity.needRefresh = 255;
                }
                // micButtonOn is a one-shot request. It is cleared at the end whether listening
                // starts or stops.
                if (!MainActivity.micButtonOn)
                    break;
                if (!MainActivity.speeching) {
                    activity.playSound("select");
                    // mute the ringer while listening
                    try {
                        // The ring volume is saved before muting. turnedDownVolume is set only if
                        // every call in this block succeeds.
                        MainActivity.savedVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        activity.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        activity.audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_SHOW_UI);
                        MainActivity.turnedDownVolume = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new recognizer is created on each start.
                    activity.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                    SpeechListener listener = new SpeechListener(activity);
                    activity.speechRecognizer.setRecognitionListener(listener);
                    activity.startListening();
                    MainActivity.speeching = true;
                    MainActivity.needRefresh = 254;
                } else {
                    Log.d("Speech", "stop: ");
                    activity.stopSpeech();
                }
                MainActivity.micButtonOn = false;
                break;
            default:
                alarmTask = (VibrateTimerTask) this.target;
                Vibrator vibrator = alarmTask.vibrator;
                MediaPlayer mediaPlayer = alarmTask.mediaPlayer;
                activity = alarmTask.activity;
                // Shifts the ping history and clears pingPending for the next period. A run
                // pattern of ping, no ping, no ping requests a full refresh (254).
                if (MainActivity.previousPing && !MainActivity.lastPing && !MainActivity.pingPending)
                    MainActivity.needRefresh = 254;
                MainActivity.previousPing = MainActivity.lastPing;
                MainActivity.lastPing = MainActivity.pingPending;
                MainActivity.pingPending = false;
                final byte[] keepAlive = {46, 10, 0};
                // connecting stops a second connect task from starting while one is in progress.
                if ((!MainActivity.socketConnected) && (!MainActivity.connecting)) {
                    if (!MainActivity.credentialsSent)
                        MainActivity.needsReconnect = false;
                    MainActivity.connecting = true;
                    new NetworkTask(activity, 1).execute();
                }
                // The keep-alive is written only once credentials are sent. Otherwise a reconnect
                // is requested.
                if (MainActivity.credentialsSent) {
                    new NetworkTask(activity, 4).execute(new byte[][]{keepAlive});
                } else
                    MainActivity.needsReconnect = true;
                // alarmSignalled marks that alarm signalling has started. Each transition
                // therefore shows its toast, sound and vibration only once.
                if ((!MainActivity.alarmActive) && (MainActivity.alarmSignalled)) {
                    MainActivity.alarmSignalled = false;
                    Toast.makeText(activity, "Alarm OFF", Toast.LENGTH_LONG).show();
                    mediaPlayer.setLooping(false);
                    vibrator.cancel();
                }
                if ((MainActivity.alarmActive) && (!MainActivity.alarmSignalled)) {
                    Toast.makeText(activity, "Alarm", Toast.LENGTH_LONG).show();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                    MainActivity.alarmSignalled = true;
                    // Pattern {0, 500, 1000}: no delay, vibrate 500 ms, pause 1000 ms. Repeat
                    // index 0 loops it until cancel.
                    final long[] pattern = {0, 500, 1000};
                    vibrator.vibrate(pattern, 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.getApplicationContext());
                    builder.setTitle("myIO ALARM!");
                    builder.setMessage("Any alarm relay is turned on! ");
                    DialogInterface.OnClickListener silent = new DialogClickListener(8, this);
                    builder.setNeutralButton("Silent", silent);
                    AlertDialog alertDialog = builder.create();
                    // The dialog is built on the application context, not an activity, so its
                    // window type is set before show(). The type depends on the API level: from 26
                    // an app's window over other apps is an overlay, shown only once the user has
                    // let the app draw over other apps.
                    if (Build.VERSION.SDK_INT >= 26)
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    else if (Build.VERSION.SDK_INT >= 19)
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    else
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    if (Build.VERSION.SDK_INT < 26 || Settings.canDrawOverlays(activity))
                        alertDialog.show();
                }
                break;
        }
    }
}
