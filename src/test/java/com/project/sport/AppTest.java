package com.project.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.server.SportServer;
import com.project.utils.HttpHandler;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        // The user has let the app read and write the storage, where the pickers find files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The clock moves on too, so that animations (a drawer opening) come to their end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /** Taps a button of the dialog on screen. */
    protected static void answer(int button) {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The user leaves the screen for another and comes back to it. */
    protected static <T extends Activity> T comeBack(ActivityController<T> screen) {
        return screen.pause().stop().restart().start().resume().get();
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

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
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

    // ---- what the server holds: put there and read back over HTTP, as the app does ----------

    protected static String service() {
        return RuntimeEnvironment.getApplication().getString(R.string.service);
    }

    /** Posts a multipart form; a File value goes as a file part. */
    @SuppressWarnings("deprecation")
    protected static JSONObject post(String endpoint, Object... keysAndValues) throws Exception {
        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof File) {
                form.addBinaryBody((String) keysAndValues[i], (File) value);
            } else {
                form.addTextBody((String) keysAndValues[i], String.valueOf(value), ContentType.create("text/plain", StandardCharsets.UTF_8));
            }
        }
        HttpPost request = new HttpPost(service() + "api/" + endpoint);
        request.setEntity(form.build());
        return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity()));
    }

    protected static JSONObject get(String endpointAndQuery) throws Exception {
        return new JSONObject(new HttpHandler().makeServiceCall(service() + "api/" + endpointAndQuery));
    }

    protected static File file(String name, String content) throws Exception {
        File file = new File(Files.createTempDirectory("upload").toFile(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Registers a coach of sport 1 (Football), aged 30, and answers the coach's id. */
    protected static String coach(String name, String city, String gender, String level) throws Exception {
        return post("register_trainer.php", "certificate", file("cert.pdf", "certificate"), "name", name,
                "password", "secret", "country", "Spain", "city", city, "email", name + "@example.com",
                "gender", gender, "age", "30", "section", "1", "level", level)
                .getJSONObject("data").getJSONObject("register").getString("id");
    }

    protected static String trainee(String name) throws Exception {
        return post("register_trainee.php", "name", name, "email", name + "@example.com", "password", "secret",
                "gender", "male", "mobile", "555")
                .getJSONObject("data").getJSONObject("register").getString("id");
    }

    /** Adds a course of the coach in sport 1 with 5 seats and answers its id. */
    protected static String course(String coachId, String name, String city) throws Exception {
        post("add_course.php", "image", file("court.png", "png"), "trainer_id", coachId, "course_name", name,
                "course_detail", name + " for all", "course_price", "40", "course_time", "01/1/2027 9:0 AM",
                "course_location", "Main street 1", "course_city", city, "course_category", "1",
                "allowed_trainee", "5", "hours_number", "10");
        JSONArray mine = get("my_courses.php?coachid=" + coachId).getJSONArray("category");
        return mine.getJSONObject(mine.length() - 1).getString("course_id");
    }

    /** The trainee requests the course; answers the request's id. */
    protected static String order(String traineeId, String coachId, String courseId) throws Exception {
        post("request_order.php", "user_id", traineeId, "coach_id", coachId, "course_id", courseId, "name", "Tom",
                "email", "tom@example.com", "mobile", "555", "year", "20", "month", "3", "height", "180", "weight", "75");
        JSONArray orders = get("status_list.php?user_id=" + traineeId).getJSONObject("data").getJSONArray("view_status");
        return orders.getJSONObject(orders.length() - 1).getString("id");
    }

    /** Keeps the user in the "user" preferences, as Login does. */
    protected static void loggedIn(String id, String type, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("uid", id).putString("utype", type).putString("uname", name)
                .putString("uemail", name + "@example.com").putString("uphone", "555").commit();
    }
}
