/*
 * Opens one course's detail screen, checks its fields, and follows a trainee's request for it
 * through the form to the server. open creates Ann and her course and remembers both ids; reopen
 * relaunches the screen with the same course id, so a test can see how the seat count changes. The
 * login state is set before each relaunch and decides where the request button leads: login for a
 * guest, the form for a trainee, a refusal dialog for a coach.
 */
package com.project.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A course's details, its coach, and a trainee's request for it. */
public class CourseDetailTest extends AppTest {

    /**
     * Set by open(), so reopen() may only be called after open().
     */
    private String coachId, courseId;

    private CourseDetail open() throws Exception {
        coachId = coach("Ann", "Madrid", "female", "Advanced");
        courseId = course(coachId, "Goalkeeping", "Madrid");
        return reopen();
    }

    /**
     * Waiting for the course name ensures the server's details have arrived before any text on the
     * screen is read.
     */
    private CourseDetail reopen() {
        CourseDetail detail = launch(CourseDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetail.class).putExtra("courseId", courseId));
        waitFor("the course", () -> text(detail, R.id.txt_coursename).equals("Goalkeeping"));
        return detail;
    }

    @Test
    public void theCourseShowsItsDetailsAndLeadsToItsCoach() throws Exception {
        CourseDetail detail = open();
        // With no requests yet, all 5 seats of the new course are free.
        assertEquals("5 seats left", text(detail, R.id.txt_seat_left));
        assertEquals("10 hours", text(detail, R.id.txt_duration_detail));
        assertEquals("40 USD", text(detail, R.id.txt_price_detail));
        assertEquals("Ann", text(detail, R.id.txt_coach_info));
        click(detail, R.id.btn_coach_info);
        // The coach button passes the coach's id in the Coach_ID extra.
        assertEquals(coachId, follow(detail, CoachDetail.class).getIntent().getStringExtra("Coach_ID"));
    }

    @Test
    public void aTraineeRequestsTheCourse() throws Exception {
        String traineeId = trainee("Tom");
        // The login must come before the screen opens, so the form can prefill the trainee's name.
        loggedIn(traineeId, "trainee", "Tom");
        CourseDetail detail = open();
        click(detail, R.id.btn_request);
        RequestOrder form = follow(detail, RequestOrder.class);
        assertEquals("Coach Ann", text(form, R.id.txt_coachName));
        assertEquals("Tom", text(form, R.id.edt_name));

        type(form, R.id.edt_year, "24");
        type(form, R.id.edt_month, "6");
        type(form, R.id.edt_height, "181");
        click(form, R.id.btn_request);
        // Height and age are filled in but weight is not, so validation stops on weight and
        // nothing is sent.
        assertEquals("Weight (kg) is required", lastToast());

        type(form, R.id.edt_weight, "77");
        click(form, R.id.btn_request);
        waitFor("the request", () -> "Your request has been sent".equals(lastToast()));
        // After a successful request the form closes itself.
        assertTrue(form.isFinishing());

        JSONObject request = get("status_list.php?coach_id=" + coachId).getJSONObject("data")
                .getJSONArray("view_status").getJSONObject(0);
        assertEquals("Tom", request.getString("customer_name"));
        assertEquals("Pending", request.getString("status"));
        // A request takes a seat even while it is pending: 5 becomes 4.
        assertEquals("4 seats left", text(reopen(), R.id.txt_seat_left));
    }

    @Test
    public void aGuestIsSentToLoginAndACoachIsRefused() throws Exception {
        CourseDetail detail = open();
        click(detail, R.id.btn_request);
        follow(detail, Login.class);
        // The screen is not relaunched; the next tap sees the new login, so the login state is
        // read when the button is tapped.
        loggedIn(trainee("Tom"), "trainee", "Tom");
        click(detail, R.id.btn_request);
        follow(detail, RequestOrder.class);

        loggedIn(coachId, "trainer", "Ann");
        // A fresh screen as the coach: her request tap gets a dialog, not the form.
        CourseDetail asCoach = reopen();
        click(asCoach, R.id.btn_request);
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Only trainees can do this.", shadowOf(refusal).getMessage().toString());
    }

    @Test
    public void aFullCourseRefusesTheRequest() throws Exception {
        open();
        // Five orders fill all 5 seats of the course.
        for (int seat = 0; seat < 5; seat++) {
            order(trainee("Trainee" + seat), coachId, courseId);
        }
        loggedIn(trainee("Tom"), "trainee", "Tom");
        CourseDetail detail = reopen();
        assertEquals("0 seats left", text(detail, R.id.txt_seat_left));
        click(detail, R.id.btn_request);
        // The form still opens with no seats left; the refusal only comes after the request is
        // submitted.
        RequestOrder form = follow(detail, RequestOrder.class);
        // Every required field gets a value so that validation passes and the request reaches the
        // submit step.
        for (int field : new int[]{R.id.edt_year, R.id.edt_month, R.id.edt_height, R.id.edt_weight}) {
            type(form, field, "1");
        }
        click(form, R.id.btn_request);
        waitFor("the refusal", () -> "No seats are left on this course".equals(lastToast()));
    }
}
