package com.project.sport;

import android.net.ConnectivityManager;
import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** A coach's profile, gallery and video; favourites; the coach's courses; ratings. */
public class CoachDetailTest extends AppTest {

    private String annId;

    @Before
    public void aCoachWithACourse() throws Exception {
        annId = coach("Ann", "Madrid", "female", "Advanced");
        course(annId, "Goalkeeping", "Madrid");
    }

    private CoachDetail open(String coachId) {
        CoachDetail detail = launch(CoachDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), CoachDetail.class).putExtra("Coach_ID", coachId));
        waitFor("the coach", () -> text(detail, R.id.txt_coach_name).length() > 0);
        return detail;
    }

    @Test
    public void theCoachShowsProfileGalleryAndVideo() throws Exception {
        post("edit_trainer_profile.php", "trainer_id", annId, "about_coach", "Keeps goal", "city", "Madrid",
                "experience", "12 years", "college", "INEF", "qualification", "UEFA B", "achievement", "Cup", "license", "YES");
        post("edit_trainer_photos.php", "photo", file("ann.png", "png"), "trainer_id", annId);
        post("add_trainer_gallery.php", "photo", file("one.png", "png"), "trainer_id", annId);
        post("add_trainer_gallery.php", "photo", file("two.png", "png"), "trainer_id", annId);
        post("edit_trainer_video.php", "video", file("drill.mp4", "mp4"), "coach_id", annId);

        CoachDetail detail = open(annId);
        assertEquals("Ann", text(detail, R.id.txt_coach_name));
        assertEquals("Keeps goal", text(detail, R.id.txt_aboutcoach));
        assertEquals("UEFA B", text(detail, R.id.txt_qualification));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.videoView).getVisibility());

        CoachDetail without = open(coach("Bob", "Lyon", "male", "Beginner"));
        assertEquals(View.GONE, without.findViewById(R.id.rl_video).getVisibility());
    }

    @Test
    public void aFavouriteIsKeptOnTheDevice() {
        CoachDetail detail = open(annId);
        waitFor("the favourite state", () -> detail.findViewById(R.id.btn_fav).getVisibility() == View.VISIBLE);
        click(detail, R.id.btn_fav);

        CoachDetail again = open(annId);
        waitFor("the favourite", () -> again.findViewById(R.id.btn_unfav).getVisibility() == View.VISIBLE);
        click(again, R.id.btn_unfav);

        CoachDetail onceMore = open(annId);
        waitFor("no favourite", () -> onceMore.findViewById(R.id.btn_fav).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCoachsCoursesAreListedWithoutAnAddButton() {
        CoachDetail detail = open(annId);
        click(detail, R.id.btn_viewcourse);
        CoursesByCoach courses = follow(detail, CoursesByCoach.class);
        ListView rows = courses.findViewById(R.id.list_courses);
        waitForRows("the course", rows, 1);
        assertEquals("Goalkeeping", text(row(rows, 0), R.id.txt_coursename));
        assertEquals("Courses by Ann", text(courses, R.id.head_text));
        assertEquals(View.GONE, courses.findViewById(R.id.addCourse).getVisibility());
    }

    @Test
    public void aTraineeReadsAndAddsRatings() throws Exception {
        post("add_rating.php", "user_id", trainee("Eve"), "coach_id", annId, "rating", "2.0", "comments", "Too%20hard");
        loggedIn(trainee("Tom"), "trainee", "Tom");
        CoachDetail detail = open(annId);
        click(detail, R.id.btn_addrating);
        Review review = follow(detail, Review.class);
        ListView rows = review.findViewById(R.id.list_review);
        waitForRows("the rating", rows, 1);
        assertEquals("Too hard", text(row(rows, 0), R.id.txt_review));

        click(review, R.id.btn_add);
        click(review, R.id.btn_submit);
        assertEquals("Please write a comment", lastToast());
        click(review, R.id.btn_cancel);
        assertEquals(null, review.findViewById(R.id.txt_aboutcoach));
        click(review, R.id.btn_add);
        ((EditText) review.findViewById(R.id.txt_aboutcoach)).setText("Great coach");
        click(review, R.id.btn_submit);
        assertEquals("Please give a rating", lastToast());
        ((RatingBar) review.findViewById(R.id.add_ratingbar)).setRating(4);
        click(review, R.id.btn_submit);
        waitFor("the thanks", () -> ShadowAlertDialog.getLatestDialog() != null
                && "Your rating has been added.".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        answer(DialogInterface.BUTTON_NEUTRAL);
        waitForRows("both ratings", rows, 2);
        assertEquals("3", get("coachlist.php?filterbygender=female").getJSONObject("data")
                .getJSONArray("category").getJSONObject(0).getString("rating"));

        server.stop();
        click(review, R.id.btn_add);
        ((EditText) review.findViewById(R.id.txt_aboutcoach)).setText("Again");
        ((RatingBar) review.findViewById(R.id.add_ratingbar)).setRating(5);
        click(review, R.id.btn_submit);
        waitFor("the failure", () -> "Something went wrong".equals(lastToast()));
        assertTrue(review.findViewById(R.id.btn_add).isEnabled());
    }

    @Test
    public void theRatingsLoadWhenTheUserDismissesTheWait() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        loggedIn(trainee("Tom"), "trainee", "Tom");
        Review review = launch(Review.class, new Intent(RuntimeEnvironment.getApplication(), Review.class)
                .putExtra("Coach_ID", annId));
        ShadowDialog.getLatestDialog().cancel();
        tasks.forEach(Runnable::run);
        waitForRows("no rating", review.findViewById(R.id.list_review), 0);
        click(review, R.id.btn_add);
        assertTrue(review.findViewById(R.id.txt_aboutcoach) != null);
    }

    @Test
    public void guestsLogInAndCoachesMayNotRate() throws Exception {
        CoachDetail detail = open(annId);
        click(detail, R.id.btn_addrating);
        follow(detail, Login.class);

        loggedIn(coach("Bob", "Lyon", "male", "Beginner"), "trainer", "Bob");
        CoachDetail asCoach = open(annId);
        click(asCoach, R.id.btn_addrating);
        assertEquals("Only trainees can do this.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void withoutANetworkTheRatingsAreNotLoaded() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        Review review = launch(Review.class, new Intent(RuntimeEnvironment.getApplication(), Review.class)
                .putExtra("Coach_ID", annId));
        assertEquals("Please check your internet connection", lastToast());
        assertEquals(null, ((ListView) review.findViewById(R.id.list_review)).getAdapter());
    }
}
