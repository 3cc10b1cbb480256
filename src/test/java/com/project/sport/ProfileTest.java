/*
 * Covers what a trainee does outside the courses: viewing their account and logging out, sending a
 * complaint through its validation steps and an offline failure, and using a course list whose ad
 * banner gets no ad. Each test launches its own screen and, where it needs one, logs a trainee in
 * first.
 */
package com.project.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The trainee's account and logout, a complaint, the ads. */
public class ProfileTest extends AppTest {

    @Test
    public void aTraineeSeesTheAccountAndLogsOut() throws Exception {
        loggedIn(trainee("Tom"), "trainee", "Tom");
        TraineeProfile profile = launch(TraineeProfile.class);
        assertEquals("Tom", text(profile, R.id.txt_trainee_name));
        // The account shows the email registered for the trainee Tom.
        assertEquals("Tom@example.com", text(profile, R.id.txt_emailid));
        click(profile, R.id.txt_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        follow(profile, MainActivity.class);
        assertTrue(profile.isFinishing());
        // Logging out removes uid from the user preferences, so the app treats the next user as a
        // guest.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("uid", null));
    }

    @Test
    public void aComplaintNeedsAValidEmailAndADescription() {
        Complain complain = launch(Complain.class);
        // An empty form is refused on the email first.
        click(complain, R.id.btn_submitt);
        assertEquals("Email is required", lastToast());
        type(complain, R.id.edt_email, "tom@example.com");
        click(complain, R.id.btn_submitt);
        assertEquals("Complaint is required", lastToast());
        // Both fields are now filled, but the email has no valid form, so the check on the email's
        // format refuses it.
        type(complain, R.id.edt_email, "tom at example");
        type(complain, R.id.edt_complain, "The court was closed");
        click(complain, R.id.btn_submitt);
        assertEquals("This email is not valid", lastToast());
        type(complain, R.id.edt_email, "tom@example.com");
        click(complain, R.id.btn_submitt);
        waitFor("the answer", () -> "Your complaint has been sent".equals(lastToast()));
        assertTrue(complain.isFinishing());

        Complain offline = launch(Complain.class);
        type(offline, R.id.edt_email, "tom@example.com");
        type(offline, R.id.edt_complain, "The court was closed again");
        // The server is stopped after typing, so only the send fails.
        server.stop();
        click(offline, R.id.btn_submitt);
        waitFor("the failure", () -> "Something went wrong, try again".equals(lastToast()));
    }

    @Test
    public void noAdIsServedSoTheBannerHidesAndTheListStillWorks() throws Exception {
        course(coach("Ann", "Madrid", "female", "Advanced"), "Goalkeeping", "Madrid");
        CourseList list = launch(CourseList.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseList.class).putExtra("Category_id", "1"));
        ListView rows = list.findViewById(R.id.ll_availbleCourse);
        waitForRows("the course", rows, 1);
        // With no ad served, the banner is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
        clickRow(rows, 0);
        // The course list still opens a course with the banner gone.
        follow(list, CourseDetail.class);
    }
}
