/*
 * Covers voice control and the alarm. Dictionaries are fetched after the first ping or through the
 * action_dblength menu item, and once loaded they add a speech bar to the pages. The speech test
 * feeds Robolectric's ShadowSpeechRecognizer partial and final results and checks the controller's
 * levels. The alarm test moves the activity to the background, raises an alarm on the controller,
 * and checks the toast, the vibration, the dialog and the MediaPlayer created when the activity
 * stopped.
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

public class SpeechAndAlarmJobsTest extends ControllerTestBase {

    @Test
    public void dictionariesLoadOnTheFirstPingAndFromTheMenuAndTurnOnTheSpeechBar() throws Exception {
        launch();
        waitFor("the speech bar after the first ping", () -> page(HomeFragment.class) != null
                && page(HomeFragment.class).findViewById(R.id.speech_image) != null);
        // The speech icon appears on the relay page as well as the home page.
        assertNotNull(page(RelayFragment.class).findViewById(R.id.speech_icon));
        stopApp();

        // a controller that serves no dictionaries (none beside its state's copy): the menu leaves the speech bar off
        restartControllerWith("");
        launch();
        waitFor("the descriptions", () -> MainActivity.descriptionsLoaded);
        // The menu item fetches the dictionaries again, and drainTasks lets that work finish
        // before the speech bar is checked.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_dblength));
        drainTasks();
        assertFalse(MainActivity.speechTurnedOn);
        assertNull(page(HomeFragment.class).findViewById(R.id.speech_image));
    }

    static ShadowSpeechRecognizer recognizer() {
        // The recognizer the app created most recently, so each restart of listening is reached
        // through the newest one.
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    static Bundle heard(String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        return results;
    }

    static void say(String phrase) {
        // Partial results are delivered before the final ones, in the order a recognizer produces
        // them.
        recognizer().triggerOnPartialResults(heard(phrase));
        recognizer().triggerOnResults(heard(phrase));
    }

    @Test
    public void spokenCommandsWithTheListenerWordReachTheController() {
        // Every sound reports a length of 1000 ms, so the players can be prepared and played, and
        // each player created is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        java.util.List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> sounds.add(created));
        launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_dblength));
        waitFor("the speech bar", () -> page(HomeFragment.class) != null && page(HomeFragment.class).findViewById(R.id.speech_image) != null);
        page(HomeFragment.class).findViewById(R.id.speech_image).performClick();
        waitFor("listening", () -> MainActivity.speeching && ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        // Phrases start with the listener word "home"; 50% of the full level of 255 gives 127
        // after rounding down.
        say("home kitchen light on please");
        waitFor("the relay on", () -> controller.relays.get(1).level == 1);
        pause();
        say("home set the living room lamp 50%");
        waitFor("the dimmer level", () -> controller.dimmers.get(1).level == 127);
        pause();
        // the end word obeyed at once, then an error: the next phrase waits for its results
        recognizer().triggerOnPartialResults(heard("home living room lamp off please"));
        // The phrase ending in "off" is obeyed from the partial results alone.
        waitFor("the dimmer off", () -> controller.dimmers.get(1).level == 0);
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        pause();
        recognizer().triggerOnPartialResults(heard("home living room lamp"));
        // After the error, a partial result without an end word sends nothing, and the final
        // results turn the lamp on at 127.
        say("home living room lamp on");
        waitFor("the dimmer on", () -> controller.dimmers.get(1).level == 127);
        pause();
        // A trailing % with "off" still switches the lamp off.
        say("home living room lamp off %");
        waitFor("the dimmer off again", () -> controller.dimmers.get(1).level == 0);
        pause();
        // Without the listener word nothing is sent, so the dimmer is still at 0 after two pauses.
        say("living room lamp on");
        pause();
        pause();
        assertEquals(0, controller.dimmers.get(1).level);
        // each sound's player is released once it has played
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Idling for two seconds, longer than the 1000 ms each sound reports, lets every player
        // finish.
        assertFalse(sounds.isEmpty());
        for (MediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());

        // A second click on the speech image stops listening.
        page(HomeFragment.class).findViewById(R.id.speech_image).performClick();
        waitFor("listening stopped", () -> !MainActivity.speeching);
    }

    @Test
    public void alarmInTheBackgroundSoundsVibratesAndEndsAfterSilentAndSoundsAgain() {
        ShadowSettings.setCanDrawOverlays(true); // the user lets the app show its alarm over other apps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Records the player that the activity creates, so its state can be checked while the
        // activity is in the background.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        seedServer(0, "Home", controller);
        prefs().edit().putInt("_refresh_timer[0]", 1).commit();
        start();
        waitFor("the descriptions", () -> MainActivity.descriptionsLoaded);
        // The activity is paused and stopped while the app keeps running, so the alarm arrives in
        // the background.
        app.pause().stop();
        // the player that onStop created behaves as on a device: a call in the wrong state throws
        MediaPlayer alarmPlayer = player[0];
        // With EMULATE, a call made in the wrong state throws, as the existing comment says, so
        // the second alarm proves the stored player is reused correctly.
        shadowOf(alarmPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Turning on relay 3 raises the alarm: a toast, vibration and a dialog whose neutral
        // button silences it.
        controller.obey("r_ON=3");
        waitFor("the alarm toast", () -> "Alarm".equals(ShadowToast.getTextOfLatestToast()));
        Vibrator vibrator = (Vibrator) activity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alarm);
        alarm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("silence", () -> !shadowOf(vibrator).isVibrating());

        // Switching relay 3 over again ends the alarm with an "Alarm OFF" toast.
        controller.obey("r_INV=3");
        waitFor("the alarm's end", () -> "Alarm OFF".equals(ShadowToast.getTextOfLatestToast()));

        // A third switch raises the alarm again, and the same player plays while the device
        // vibrates.
        controller.obey("r_INV=3");
        waitFor("the second alarm", () -> "Alarm".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(alarmPlayer.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Returns the activity to the foreground before the test ends.
        app.start().resume();
    }
}
