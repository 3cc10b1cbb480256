/*
 * Drives Ann's coach profile screen against the test server, checking what the screen shows and
 * what the server stores. The setup runs before each test: it registers the file provider used by
 * the pickers, builds Ann's requests, logs her in and waits for the first load. Each test then
 * taps through one area: the profile fields and photo, the gallery, the video, or the course list
 * and add-course form. Where a test stops the server, it stops it last, so every earlier step can
 * still reach it.
 */
package com.project.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** The coach's profile, gallery, video and own courses. */
public class CoachProfileTest extends AppTest {

    private String annId;
    private CoachProfile profile;

    /** Ann has three requests: one pending, one accepted, one cancelled. */
    @Before
    public void aCoachWithRequests() throws Exception {
        // The provider must be registered before any picker is answered, so that the content Uris
        // returned by pickFile resolve to real paths.
        PickedFiles.install();
        annId = coach("Ann", "Madrid", "female", "Advanced");
        String courseId = course(annId, "Goalkeeping", "Madrid");
        String tomId = trainee("Tom");
        // Each order call makes a new request. This first one stays pending; the two calls nested
        // below each make another request, which is then accepted by the coach or cancelled by the
        // trainee, giving three in all.
        order(tomId, annId, courseId);
        post("response_order.php", "coach_id", annId, "order_id", order(tomId, annId, courseId), "status", "Accepted");
        // The cancellation is sent with the trainee's user_id, where the acceptance above uses the
        // coach's coach_id.
        post("response_order.php", "user_id", tomId, "order_id", order(tomId, annId, courseId), "status", "Cancelled");
        // The login must come before the launch, since the profile loads the logged-in coach's
        // data as it opens.
        loggedIn(annId, "trainer", "Ann");
        profile = launch(CoachProfile.class);
        // A total of 3 means the server's answer has arrived, so the tests can read the other
        // counts and fields without waiting again.
        waitFor("the profile", () -> text(profile, R.id.txt_total_orders).equals("3"));
    }

    /**
     * Reads Ann's saved record straight from the server, the first entry of data.general, so the
     * tests check what was stored rather than what the screen shows.
     */
    private JSONObject general() throws Exception {
        return get("view_trainer_general.php?trainerid=" + annId).getJSONObject("data").getJSONArray("general").getJSONObject(0);
    }

    /** The user picks the file in the picker that the last tap opened. */
    private static void pickFile(Activity screen, File file) {
        // Must follow directly after the tap that started the picker, because it answers the next
        // activity started for a result.
        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // PickedFiles.pick remembers the file, so the app's query for the DATA column of this Uri
        // returns the file's absolute path.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PickedFiles.pick(file)));
    }

    @Test
    public void theProfileCountsRequestsAndEditsEachField() throws Exception {
        // One of the three requests from the setup was accepted and one was cancelled, so each of
        // these counts is 1.
        assertEquals("1", text(profile, R.id.txt_approved_orders));
        assertEquals("1", text(profile, R.id.txt_cancel_orders));

        // Each editable field is its own included layout with its own btn_add and txt_about_decs,
        // so the views are looked up inside the include rather than the whole screen.
        View about = profile.findViewById(R.id.include_aboutyou);
        about.findViewById(R.id.btn_add).performClick();
        type(profile, R.id.ed_editvalue, "Keeps goal");
        click(profile, R.id.btn_submit);
        waitFor("the new text", () -> text(about, R.id.txt_about_decs).equals("Keeps goal"));
        assertEquals("Keeps goal", general().getString("about_coach"));

        View licence = profile.findViewById(R.id.include_has_sport_license);
        licence.findViewById(R.id.btn_add).performClick();
        // Confirming the licence dialog sets the field to YES.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the licence", () -> text(licence, R.id.txt_about_decs).equals("YES"));
        // Saving the licence must leave the saved about text as it was, so one field's update does
        // not overwrite another.
        assertEquals("Keeps goal", general().getString("about_coach"));

        click(profile, R.id.editbtn);
        pickFile(profile, file("me.png", "png"));
        waitFor("the photo", () -> "Image is upload successfully".equals(lastToast()));
        assertTrue(general().getString("photo").endsWith("me.png"));

        // With the server stopped, the edit fails, a warning appears, and the field keeps its last
        // saved text.
        server.stop();
        about.findViewById(R.id.btn_add).performClick();
        type(profile, R.id.ed_editvalue, "Saves penalties");
        click(profile, R.id.btn_submit);
        waitFor("the warning", () -> "Please check your internet connection".equals(lastToast()));
        assertEquals("Keeps goal", text(about, R.id.txt_about_decs));
        // A fresh screen opened while offline must finish its failed load and close its loading
        // dialog before it can be used.
        CoachProfile offline = launch(CoachProfile.class);
        waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The test only checks that confirming an edit on a profile that never loaded raises no
        // exception; it makes no assertion afterwards.
        offline.findViewById(R.id.include_has_sport_license).findViewById(R.id.btn_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theGalleryListsAddsAndDeletesPhotos() throws Exception {
        // On the photos tab the floating button adds a photo to the gallery.
        click(profile, R.id.btn_photos);
        ListView photos = profile.findViewById(R.id.list_photos);
        waitForRows("the empty gallery", photos, 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_floating).getVisibility());
        click(profile, R.id.edit_floating);
        pickFile(profile, file("match.png", "png"));
        waitForRows("the photo", photos, 1);
        assertEquals("Photo uploaded", lastToast());
        click(profile, R.id.edit_floating);
        pickFile(profile, file("team.png", "png"));
        waitForRows("both photos", photos, 2);

        // The list hands the first photo's row back to be shown for the second.
        photos.getAdapter().getView(1, row(photos, 0), photos).findViewById(R.id.close).performClick();
        // The row was built for position 0 but handed to position 1, so its close button deletes
        // the second photo, team.png. That is why match.png is the one left on the server.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deletion", () -> "Photo deleted".equals(lastToast()) && photos.getAdapter().getCount() == 1);
        assertTrue(get("view_trainer_gallery.php?trainerid=" + annId).getJSONObject("data").getJSONArray("gallery")
                .getJSONObject(0).getString("image").endsWith("match.png"));
    }

    @Test
    public void aVideoIsPickedAndUploaded() throws Exception {
        // The device's player reads any picked video as 5 seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // On the videos tab the floating button opens the video picker; the upload only starts
        // when submit is tapped.
        click(profile, R.id.btn_videos);
        click(profile, R.id.edit_floating);
        pickFile(profile, file("drill.mp4", "mp4"));
        click(profile, R.id.btn_submit);
        waitFor("the upload", () -> "Video uploaded".equals(lastToast()));
        assertTrue(general().getString("video").endsWith("drill.mp4"));
        // The player view is shown only once the upload has succeeded.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void theCoachAddsACourseFromMyCourses() throws Exception {
        profile.findViewById(R.id.rel_addcourses).performClick();
        Intent mine = shadowOf(profile).peekNextStartedActivity();
        CoursesByCoach courses = follow(profile, CoursesByCoach.class);
        waitForRows("the course", courses.findViewById(R.id.list_courses), 1);
        // The add button is visible on this list because it is the logged-in coach's own course
        // list.
        assertEquals(View.VISIBLE, courses.findViewById(R.id.addCourse).getVisibility());

        click(courses, R.id.addCourse);
        Intent add = shadowOf(courses).peekNextStartedActivity();
        CoachAddCourse form = follow(courses, CoachAddCourse.class);
        assertEquals("Coach Ann", text(form, R.id.txt_coachName));
        // Submitting an empty form fails first on the course name.
        click(form, R.id.btn_addCourse);
        assertEquals("Course name is required", lastToast());
        fill(form);
        // fill picks year 2027, month index 2 and day 5; DatePicker counts months from 0, so that
        // is March. The time 17:30 is shown as 5:30 PM, giving 05/3/2027 5:30 PM.
        assertEquals("05/3/2027 5:30 PM", text(form, R.id.edt_course_date));
        assertEquals("penalty.png", text(form, R.id.txt_image));

        click(form, R.id.btn_addCourse);
        waitFor("the course", () -> "The course has been added".equals(lastToast()));
        waitForRows("both courses", launch(CoursesByCoach.class, mine).findViewById(R.id.list_courses), 2);
        // Searching the lowercase text penalties finds the course named Penalties.
        assertEquals("Penalties", get("search.php?search=penalties").getJSONObject("data")
                .getJSONArray("search_result").getJSONObject(0).getString("course_name"));

        CoachAddCourse offline = launch(CoachAddCourse.class, add);
        fill(offline);
        // The server is stopped only after the form is filled, so the only step that fails is the
        // submit.
        server.stop();
        click(offline, R.id.btn_addCourse);
        waitFor("the failure", () -> "The course could not be added".equals(lastToast()));
    }

    /**
     * Fills every field the form checks, then sets the date, the time and the image through their
     * dialogs and the picker, the same way a user would.
     */
    private static void fill(CoachAddCourse form) throws Exception {
        type(form, R.id.edt_course_name, "Penalties");
        type(form, R.id.edt_course_address, "Stadium road 2");
        type(form, R.id.edt_course_city, "Madrid");
        type(form, R.id.edt_course_details, "Taking and saving penalties");
        type(form, R.id.edt_course_price, "25");
        type(form, R.id.edt_course_duration, "6");
        type(form, R.id.edt_course_traineeallowed, "8");
        click(form, R.id.edt_course_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 2, 5);
        // Confirming the date dialog opens the time dialog, which is why the latest dialog below
        // is a TimePickerDialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 30);
        answer(DialogInterface.BUTTON_POSITIVE);
        // This button opens the file picker for the course image; the picked file's name then
        // appears in txt_image.
        click(form, R.id.choose_pdf);
        pickFile(form, file("penalty.png", "png"));
    }
}
