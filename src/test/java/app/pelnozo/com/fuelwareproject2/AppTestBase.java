/*
 * Gives every test a freshly reset BackendServer and tracks each screen opened through open or
 * recreate in one shared list, so closeScreens can tear them all down afterwards. Tests drive
 * screens through tap, type and next. waitFor lets the main looper and network work progress until
 * a condition holds. After each test, the server's record of plain-http requests that carried the
 * key must be empty.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Runs the app's screens against the backend stand-in, the way a user drives them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so the static helpers can reach it; emptied after every test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackend() {
        BackendServer.start();
        // reset after start returns the server to its seeded data, so every test begins from the
        // same records.
        BackendServer.reset();
        // SpotsDialog animates for ever; paused frames keep the looper from spinning on it.
        ShadowChoreographer.setPaused(true);
    }

    /** Closes the screens a test opened, ending their event-bus subscriptions before the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Lifecycle calls in the order the system makes them when a screen closes.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Requests that carry the auth key go over https, never plain http. */
    @After
    public void keyedRequestsWentOverHttps() {
        assertEquals(List.of(), BackendServer.plainKeyed());
    }

    /** Opens a screen as the system does, to be closed after the test. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Ends a screen that open() opened and restores it from its saved state, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T screen) {
        // Throws NoSuchElementException for a screen that open did not open.
        ActivityController<?> controller = opened.stream().filter(c -> c.get() == screen).findFirst().get();
        Bundle state = new Bundle();
        // State is saved between pause and stop and handed to the new controller's setup, so the
        // new instance goes through its restore path.
        controller.pause().saveInstanceState(state).stop().destroy();
        opened.remove(controller);
        ActivityController<T> restored = Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(state);
        opened.add(restored);
        return restored.get();
    }

    /** Runs the main looper, moving its clock on, until the condition holds (ten seconds at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass runs the main-looper tasks due within the next 50 ms of its clock, so
            // posted delays elapse although little real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives background threads, such as network calls, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts; an earlier toast with the same text does not end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens the screen that {@code from} started last, with the intent it started it with. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This consumes the recorded start; if none was recorded the intent is null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Signs in through the launcher with the seeded account and opens the dashboard it starts. */
    protected static MainActivity signIn() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.etUsername, "demo");
        type(login, R.id.etPassword, "demo123");
        tap(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        // An empty balance means the dashboard's data has not arrived yet.
        waitFor(() -> !"".equals(((android.widget.TextView) main.findViewById(R.id.mainpage_balance)).getText().toString()));
        return main;
    }
}
