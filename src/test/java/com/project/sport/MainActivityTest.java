/*
 * Checks the home screen's category list, each category's courses and coaches, the text search,
 * and the drawer's entries for a guest, a trainee and a coach. home() launches the screen and
 * waits for all five categories from the server. openDrawer opens the drawer by drawing frames and
 * returns its entry titles; pick uses those titles to tap an entry by name. Where the server is
 * stopped, it is stopped before the screen under test is launched.
 */
package com.project.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen, the drawer, a category's courses and coaches, the search. */
public class MainActivityTest extends AppTest {

    private MainActivity home() {
        MainActivity main = launch(MainActivity.class);
        // Five rows means the server's category list has loaded.
        waitForRows("categories", main.findViewById(R.id.list_category), 5);
        return main;
    }

    @Test
    public void homeListsTheServersCategories() {
        ListView list = home().findViewById(R.id.list_category);
        assertEquals("Football", text(row(list, 0), R.id.txt_category));
        assertEquals("Basketball", text(row(list, 4), R.id.txt_category));
    }

    @Test
    public void aCategoryLeadsToItsCoursesAndItsCoaches() throws Exception {
        course(coach("Ann", "Madrid", "female", "Advanced"), "Goalkeeping", "Madrid");
        MainActivity main = home();
        clickRow(main.findViewById(R.id.list_category), 0);
        CategoryDetails details = follow(main, CategoryDetails.class);
        assertEquals("Football", text(details, R.id.txt_running1));
        // Only the start of the description is checked.
        assertTrue(text(details, R.id.textView17).startsWith("Team play"));

        click(details, R.id.rl_showcourses);
        ListView courses = follow(details, CourseList.class).findViewById(R.id.ll_availbleCourse);
        waitForRows("courses", courses, 1);
        assertEquals("Goalkeeping", text(row(courses, 0), R.id.txt_trainee_name1));
        // The course row shows its category with the coach's name.
        assertEquals("Football (by Ann)", text(row(courses, 0), R.id.txt_trainer_category));

        click(details, R.id.rl_showcoach);
        ListView coaches = follow(details, CoachList.class).findViewById(R.id.cat_list_detail);
        waitForRows("coaches", coaches, 1);
        assertEquals("Ann", text(row(coaches, 0), R.id.txt_trainee_name1));
        assertEquals("Madrid", text(row(coaches, 0), R.id.txt_location));
    }

    @Test
    public void aCategoryWithoutCoursesSaysSo() throws Exception {
        course(coach("Ann", "Madrid", "female", "Advanced"), "Goalkeeping", "Madrid");
        MainActivity main = home();
        // Row 1 is a category with no courses, since the only course created is Football's.
        clickRow(main.findViewById(R.id.list_category), 1);
        CategoryDetails tennis = follow(main, CategoryDetails.class);
        click(tennis, R.id.rl_showcourses);
        ListView courses = follow(tennis, CourseList.class).findViewById(R.id.ll_availbleCourse);
        waitFor("the answer", () -> "No course found".equals(lastToast()));
        assertEquals(0, courses.getAdapter().getCount());
    }

    @Test
    public void theSearchFindsCoursesByText() throws Exception {
        String courseId = course(coach("Ann", "Madrid", "female", "Advanced"), "Goalkeeping", "Madrid");
        course(coach("Bob", "Lyon", "male", "Beginner"), "Passing", "Lyon");
        MainActivity main = home();
        click(main, R.id.btn_search);
        SearchActivity search = follow(main, SearchActivity.class);
        EditText field = search.findViewById(R.id.edt_search);
        field.setText("goal");
        // The search runs on the keyboard's search action, not on each change to the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.cat_list_detail);
        waitForRows("results", results, 1);
        clickRow(results, 0);
        // Tapping a result passes the course id in the courseId extra.
        assertEquals(courseId, follow(search, CourseDetail.class).getIntent().getStringExtra("courseId"));

        field.setText("volleyball");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no match", () -> "No course found".equals(lastToast()));

        server.stop();
        EditText offline = launch(SearchActivity.class).findViewById(R.id.edt_search);
        offline.setText("goal");
        offline.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A failed request gets a different message from an empty result.
        waitFor("the failure", () -> "Something went wrong, try again".equals(lastToast()));
    }

    private static List<String> openDrawer(MainActivity main) {
        click(main, R.id.img_btn);
        // Robolectric draws no frames by itself; the drawer slides open as frames are drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each poll draws one more frame, moving the drawer's slide forward until it reports open.
        waitFor("the drawer", () -> {
            main.getWindow().getDecorView().draw(frame);
            return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
        });
        ListView entries = main.findViewById(R.id.fragment_navigation_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // The entry titles come from the adapter's items.
            titles.add(String.valueOf(entries.getAdapter().getItem(i)));
        }
        return titles;
    }

    private static void pick(MainActivity main, String entry) {
        ListView entries = main.findViewById(R.id.fragment_navigation_drawer);
        // indexOf gives -1 for a title that is not there, so the entry has to be among the titles
        // returned.
        clickRow(entries, openDrawer(main).indexOf(entry));
    }

    @Test
    public void aGuestIsSentToLoginForRequestsAndProfile() {
        MainActivity main = home();
        // A guest sees Login as the last entry.
        assertEquals(Arrays.asList("Home", "Courses", "Coaches", "Requests", "Profile", "Complain", "Login"), openDrawer(main));
        pick(main, "Courses");
        follow(main, FindCourse.class);
        pick(main, "Coaches");
        follow(main, FindCoach.class);
        pick(main, "Complain");
        follow(main, Complain.class);
        // Requests and Profile both need a login, so a guest is sent to Login.
        pick(main, "Requests");
        follow(main, Login.class);
        pick(main, "Profile");
        follow(main, Login.class);
    }

    @Test
    public void aTraineeReachesRequestsAndProfile() throws Exception {
        loggedIn(trainee("Tom"), "trainee", "Tom");
        MainActivity main = home();
        // Once logged in, the Login entry is gone.
        assertEquals(Arrays.asList("Home", "Courses", "Coaches", "Requests", "Profile", "Complain"), openDrawer(main));
        pick(main, "Requests");
        follow(main, StatusListActivity.class);
        pick(main, "Profile");
        follow(main, TraineeProfile.class);
    }

    @Test
    public void aCoachAlsoReachesTheCoachProfile() throws Exception {
        loggedIn(coach("Ann", "Madrid", "female", "Advanced"), "trainer", "Ann");
        MainActivity main = home();
        // A trainer sees a Coach profile entry as well.
        assertTrue(openDrawer(main).contains("Coach profile"));
        pick(main, "Coach profile");
        follow(main, CoachProfile.class);
    }

    @Test
    public void withoutTheServerHomeAsksToCheckTheConnection() {
        server.stop();
        MainActivity main = launch(MainActivity.class);
        waitFor("the warning", () -> "Please check your internet connection".equals(lastToast()));
        // With no answer from the server, the category list stays empty.
        assertEquals(0, ((ListView) main.findViewById(R.id.list_category)).getAdapter().getCount());
    }
}
