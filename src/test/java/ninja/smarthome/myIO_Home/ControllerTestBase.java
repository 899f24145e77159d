/*
 * Base for Robolectric tests that run MainActivity against a ControllerStub on loopback: each test
 * gets a new stub before it runs, and the app and then the stub are closed after it. launch seeds
 * server slot 0 with the stub and calls start, which resets MainActivity's public statics so each
 * test begins as a fresh process would. The other helpers idle the main looper while polling,
 * space out simulated input, and find pages and views by class or text.
 */
package ninja.smarthome.myIO_Home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import controller.ControllerStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs MainActivity against the stand-in controller from stubs/ on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ControllerTestBase {

    protected ControllerStub controller;
    protected ActivityController<MainActivity> app;
    protected MainActivity activity;

    @Before
    public void startController() throws Exception {
        controller = new ControllerStub(0, "stubs/controller/state.properties", 0);
    }

    /** Starts the stand-in anew from its state file with these lines added. */
    protected void restartControllerWith(String lines) throws IOException {
        // The stub is closed first, then rebuilt from a temporary copy of the state file with the
        // lines appended, so the shared file stays unchanged.
        controller.close();
        File state = File.createTempFile("state", ".properties");
        state.deleteOnExit();
        Files.write(state.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/controller/state.properties"))) + lines).getBytes());
        controller = new ControllerStub(0, state.getPath(), 0);
    }

    @After
    public void stopAll() throws IOException {
        stopApp();
        controller.close();
    }

    /** Closes the app as a user would, and ends its timers and tasks, which a new process would not have. */
    protected void stopApp() {
        // Does nothing when no app runs, and app is cleared at the end, so a second call returns
        // at once.
        if (app == null) return;
        for (java.util.Timer timer : new java.util.Timer[]{activity.refreshTimer, activity.startupTimer, activity.socketTimer})
            if (timer != null) timer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        app.pause().stop().destroy();
        if (activity.serverTimer != null) activity.serverTimer.cancel();
        drainTasks();
        app = null;
    }

    /** The app's AsyncTasks share one serial executor: waits until those queued so far are done. */
    protected static void drainTasks() {
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        // The serial executor runs tasks in submission order, so this countDown runs only after
        // every task queued before it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            // The await result is not checked: after 30 seconds the method returns even if tasks
            // are still running.
            drained.await(30, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Points server slot at the stand-in, as the Network rule asks. */
    protected static void seedServer(int slot, String name, ControllerStub stub) {
        // Keys take the form name[slot], e.g. _port[0] for slot 0; commit writes at once, so the
        // activity started next reads them.
        prefs().edit()
                .putBoolean("_serverActive[" + slot + "]", true)
                .putString("_serverName[" + slot + "]", name)
                .putString("_serverAddress[" + slot + "]", "127.0.0.1")
                .putInt("_port[" + slot + "]", stub.port())
                .putInt("_HTMLport[" + slot + "]", stub.httpPort())
                .putString("_username[" + slot + "]", stub.username)
                .putString("_password[" + slot + "]", stub.password)
                .commit();
    }

    protected MainActivity launch() {
        seedServer(0, "Home", controller);
        return start();
    }

    /**
     * Starts the app as a new process would: MainActivity's statics as declared (the test JVM is
     * shared). Every slot, used or not, points at loopback, so no form or switch reaches another address.
     */
    protected MainActivity start() {
        try {
            // getFields lists public fields only; each static non-final one is set by its type to
            // false, 0, 0L, an empty string or null.
            for (java.lang.reflect.Field field : MainActivity.class.getFields()) {
                int modifiers = field.getModifiers();
                if (!java.lang.reflect.Modifier.isStatic(modifiers) || java.lang.reflect.Modifier.isFinal(modifiers)) continue;
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : type == String.class ? "" : null);
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // Two statics then get values other than those defaults: needRefresh 255 and selectedPage
        // 1.
        MainActivity.needRefresh = 255;
        MainActivity.selectedPage = 1;
        android.content.SharedPreferences.Editor editor = prefs().edit();
        for (int slot = 0; slot < 10; slot++)
            if (!prefs().contains("_serverAddress[" + slot + "]")) editor.putString("_serverAddress[" + slot + "]", "127.0.0.1");
        editor.commit();
        // With the APP_LOG environment variable set, the app's log goes to standard output.
        if (System.getenv("APP_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        return activity;
    }

    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Lets the app run until the condition holds; a view that is being built anew counts as not yet. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 30 seconds, every 20 ms, idling the main looper each round so that
        // posted messages run on the test thread before the check.
        long end = System.currentTimeMillis() + 30000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /** A user's touch or speech comes some time after the last send, not within the app's 150 ms guard. */
    protected void pause() {
        long since = System.currentTimeMillis();
        // Ends once more than 200 ms have passed since the later of the call time and
        // MainActivity.timePast; with timePast 100 ms after the call, that is 300 ms after the
        // call.
        waitFor("a moment", () -> System.currentTimeMillis() - Math.max(since, MainActivity.timePast) > 200);
    }

    /** The slider beside a toggle, dragged to a level as a finger would. */
    protected void slide(android.widget.ToggleButton toggle, int level) {
        pause();
        // The seek bar is taken as the second child of the toggle's parent.
        android.widget.SeekBar seekBar = (android.widget.SeekBar) ((ViewGroup) toggle.getParent()).getChildAt(1);
        android.widget.SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Start tracking, set progress, then stop tracking, in the order a drag would report them.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(level);
        listener.onStopTrackingTouch(seekBar);
    }

    /** Swipes the pager to its page of that class and returns the page's view, or null. */
    protected View page(Class<? extends Fragment> type) {
        // The first fragment of that class wins; it is shown without smooth scrolling and the
        // looper is idled before its view is read, which is null if the fragment has none.
        for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
            Fragment fragment = (Fragment) activity.pagerAdapter.fragments.get(i);
            if (type.isInstance(fragment)) {
                if (activity.viewPager.getCurrentItem() != i) activity.viewPager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Depth-first, each parent before its children, so the list follows layout order; a null root
     * gives an empty list.
     */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root == null) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The first TextView (buttons included) below root showing that text, or null. */
    protected static <T extends TextView> T withText(View root, Class<T> type, String text) {
        // contentEquals compares characters only, so styled text matches the same plain string.
        for (T view : views(root, type))
            if (text.contentEquals(view.getText())) return view;
        return null;
    }
}
