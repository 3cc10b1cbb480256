/*
 * Checks that the filter settings, chosen from the course list or from the find screens, narrow
 * the results the server returns, and that resetting widens them again. The setup gives two
 * coaches that differ in city, gender, experience and rating, so each filter leaves exactly one of
 * them. The helpers open SearchSettings, tap a cell, return to the list through its
 * ActivityController, and wait until the list has taken a new answer before checking it. The find
 * screens pick their category through a view pager, whose pages the tests tap directly.
 */
package com.project.sport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.project.utils.ClickableViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The filters, and finding courses and coaches by category. */
public class FilterTest extends AppTest {

    private String annId;

    /** Ann (Madrid, female, Advanced, rated 4) and Bob (São Paulo, male, Beginner, rated 2), both 30. */
    @Before
    public void twoCoaches() throws Exception {
        // Each difference between the two coaches matches one filter tested below, so any single
        // filter keeps exactly one course.
        annId = coach("Ann", "Madrid", "female", "Advanced");
        String bobId = coach("Bob", "São Paulo", "male", "Beginner");
        course(annId, "Goalkeeping", "Madrid");
        course(bobId, "Passing", "São Paulo");
        String tomId = trainee("Tom");
        post("add_rating.php", "user_id", tomId, "coach_id", annId, "rating", "4.0", "comments", "Good");
        post("add_rating.php", "user_id", tomId, "coach_id", bobId, "rating", "2.0", "comments", "Late");
    }

    /** Opens the filters with that button and taps the cell with that text in the row. */
    private static void filter(Activity list, int button, int row, String value) {
        click(list, button);
        LinearLayout cells = follow(list, SearchSettings.class).findViewById(row);
        // The cells are added only after the settings screen has loaded them, so the tap has to
        // wait until the cell exists.
        waitFor("the " + value + " cell", () -> cellWithText(cells, value) != null);
        cellWithText(cells, value).performClick();
    }

    /** Chooses the filter, then goes back to the list. */
    private static void choose(ActivityController<CourseList> list, int row, String value) {
        filter(list.get(), R.id.btn_setting, row, value);
        refreshed(list);
    }

    /** Comes back to the list and waits until it shows a new answer of the server. */
    private static void refreshed(ActivityController<CourseList> list) {
        // The list view is looked up before going back, so the same view can be compared after the
        // list resumes.
        ListView rows = list.get().findViewById(R.id.ll_availbleCourse);
        Object before = rows.getAdapter();
        comeBack(list);
        // The list sets a new adapter for each server answer, so a different adapter object means
        // the filtered answer has arrived.
        waitFor("the new list", () -> rows.getAdapter() != before);
    }

    /**
     * The city, rating and experience rows all use txt_city for their labels. Returns the label
     * itself, which is the view to click, or null if no cell in the row has that text.
     */
    private static View cellWithText(LinearLayout cells, String value) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            if (text(cell, R.id.txt_city).equals(value)) {
                return cell.findViewById(R.id.txt_city);
            }
        }
        return null;
    }

    private static void reset(ActivityController<CourseList> list) {
        click(list.get(), R.id.btn_setting);
        SearchSettings settings = follow(list.get(), SearchSettings.class);
        // The loading dialog holds the user back until the cities are listed.
        LinearLayout cities = settings.findViewById(R.id.ll_maincity);
        // Reset is tapped only after the cities are listed, because until then the loading dialog
        // holds the user back.
        waitFor("the cities", () -> cities.getChildCount() > 0);
        click(settings, R.id.txt_resetfilter);
        refreshed(list);
    }

    private static String onlyCourse(ActivityController<CourseList> list) {
        ListView rows = list.get().findViewById(R.id.ll_availbleCourse);
        // Fails the test unless exactly one course is listed; the name is taken from
        // txt_trainee_name1.
        assertEquals(1, rows.getAdapter().getCount());
        return text(row(rows, 0), R.id.txt_trainee_name1);
    }

    @Test
    public void theFiltersNarrowTheCoursesAndResetWidensThem() {
        ActivityController<CourseList> list = controller(CourseList.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseList.class).putExtra("Category_id", "1"));
        waitForRows("both courses", list.get().findViewById(R.id.ll_availbleCourse), 2);

        choose(list, R.id.ll_maincity, "São Paulo");
        assertEquals("Passing", onlyCourse(list));
        reset(list);
        // A minimum of 3 keeps Ann, rated 4, and drops Bob, rated 2, which leaves Goalkeeping.
        choose(list, R.id.ll_mainrating, "3");
        assertEquals("Goalkeeping", onlyCourse(list));
        reset(list);
        choose(list, R.id.ll_mainexperience, "Beginner");
        assertEquals("Passing", onlyCourse(list));
        reset(list);

        click(list.get(), R.id.btn_setting);
        // The gender choice is a fixed view rather than a loaded cell, so it is tapped directly,
        // without waiting.
        click(follow(list.get(), SearchSettings.class), R.id.txt_genderfemale);
        refreshed(list);
        assertEquals("Goalkeeping", onlyCourse(list));
        reset(list);
        // After the last reset both courses are listed again.
        assertEquals(2, ((ListView) list.get().findViewById(R.id.ll_availbleCourse)).getAdapter().getCount());
    }

    @Test
    public void anAgeRangeWithoutCoachesSaysSo() {
        ActivityController<CourseList> list = controller(CourseList.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseList.class).putExtra("Category_id", "1"));
        waitForRows("both courses", list.get().findViewById(R.id.ll_availbleCourse), 2);
        click(list.get(), R.id.btn_setting);
        SearchSettings settings = follow(list.get(), SearchSettings.class);
        LinearLayout ages = settings.findViewById(R.id.ll_mainage);
        // The test expects the first age range to hold neither coach, both being 30.
        ages.getChildAt(0).findViewById(R.id.btn_line).performClick();
        // Choosing a range shows the label of the second entry in the age label row.
        assertEquals(View.VISIBLE, ((ViewGroup) settings.findViewById(R.id.ll_mainagetxt)).getChildAt(1)
                .findViewById(R.id.txt_age).getVisibility());
        refreshed(list);
        assertEquals("No course found", lastToast());
        assertEquals(0, ((ListView) list.get().findViewById(R.id.ll_availbleCourse)).getAdapter().getCount());
    }

    /**
     * instantiateItem builds the page view for that position, and clicking it runs the pager's
     * page click, as a user's tap would.
     */
    private static void tapCategory(ClickableViewPager pager, int position) {
        PagerAdapter pages = pager.getAdapter();
        ((View) pages.instantiateItem(pager, position)).performClick();
    }

    @Test
    public void findCourseNarrowsByCategoryAndSendsGuestsToLogin() throws Exception {
        FindCourse find = launch(FindCourse.class);
        ListView rows = find.findViewById(R.id.ll_availbleCourse);
        waitForRows("all courses", rows, 2);
        ClickableViewPager pager = find.findViewById(R.id.slidingCourse);
        // One page for each of the server's five categories.
        assertEquals(5, pager.getAdapter().getCount());
        // Position 1 has no course, so the list empties and a toast says so.
        tapCategory(pager, 1);
        waitForRows("no tennis course", rows, 0);
        assertEquals("No course found", lastToast());
        tapCategory(pager, 0);
        waitForRows("the football courses", rows, 2);
        // A guest tapping a course is sent to login rather than to the course.
        clickRow(rows, 0);
        follow(find, Login.class);

        loggedIn(trainee("Eve"), "trainee", "Eve");
        FindCourse asTrainee = launch(FindCourse.class);
        ListView courses = asTrainee.findViewById(R.id.ll_availbleCourse);
        waitForRows("all courses", courses, 2);
        clickRow(courses, 0);
        // A logged-in trainee tapping a course gets the course detail screen.
        follow(asTrainee, CourseDetail.class);
    }

    @Test
    public void findCourseAppliesTheFiltersChosenFromIt() {
        ActivityController<FindCourse> find = controller(FindCourse.class,
                new Intent(RuntimeEnvironment.getApplication(), FindCourse.class));
        ListView rows = find.get().findViewById(R.id.ll_availbleCourse);
        waitForRows("all courses", rows, 2);
        // The filter is opened from FindCourse's own button, not from the course list.
        filter(find.get(), R.id.btn_filter, R.id.ll_maincity, "São Paulo");
        comeBack(find);
        // Going back alone is not waited on here; tapping the category reloads the list with the
        // chosen filter, leaving only the São Paulo course.
        tapCategory(find.get().findViewById(R.id.slidingCourse), 0);
        waitForRows("the São Paulo course", rows, 1);
        assertEquals("Passing", text(row(rows, 0), R.id.txt_trainee_name1));
    }

    @Test
    public void findCoachNarrowsByCategoryAndOpensACoach() {
        FindCoach find = launch(FindCoach.class);
        ListView rows = find.findViewById(R.id.ll_availbleCourse);
        waitForRows("all coaches", rows, 2);
        // The rating is shown in the price field: Ann's 4.0 is in the first row.
        assertEquals("4.0 RATING", text(row(rows, 0), R.id.txt_course_price));
        tapCategory(find.findViewById(R.id.slidingCourse), 2);
        waitForRows("no swimming coach", rows, 0);
        assertEquals("No coach found", lastToast());
        tapCategory(find.findViewById(R.id.slidingCourse), 0);
        waitForRows("the football coaches", rows, 2);
        clickRow(rows, 0);
        // The first row is Ann, so her id is what CoachDetail receives.
        assertEquals(annId, follow(find, CoachDetail.class).getIntent().getStringExtra("Coach_ID"));
    }
}
