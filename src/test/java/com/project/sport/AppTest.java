package com.project.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.server.SportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh server stand-in on the port that R.string.service names, and
 * helps to follow the app from screen to screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SportServer server;

    @Before
    public void startServer() throws Exception {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.service)).getPort();
        server = new SportServer(port);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the activity asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + ", got " + next,
                next != null && expected.getName().equals(next.getComponent().getClassName()));
        return launch(expected, next);
    }

    protected static void waitForRows(String what, ListView list, int rows) {
        waitFor(what, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
