package com.project.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The requests of a trainee and of a coach, and moving a request's status. */
public class RequestStatusTest extends AppTest {

    private String annId, tomId, pendingId, acceptedId;

    @Before
    public void twoRequests() throws Exception {
        annId = coach("Ann", "Madrid", "female", "Advanced");
        String courseId = course(annId, "Goalkeeping", "Madrid");
        tomId = trainee("Tom");
        pendingId = order(tomId, annId, courseId);
        acceptedId = order(tomId, annId, courseId);
        post("response_order.php", "coach_id", annId, "order_id", acceptedId, "status", "Accepted");
    }

    private static String status(String orderId) throws Exception {
        return get("order_details.php?order_id=" + orderId).getJSONObject("data").getJSONObject("order_id").getString("status");
    }

    @Test
    public void aTraineeListsRequestsAndNarrowsThemByStatus() {
        loggedIn(tomId, "trainee", "Tom");
        StatusListActivity list = launch(StatusListActivity.class);
        ListView rows = list.findViewById(R.id.ll_newrequest);
        waitForRows("both requests", rows, 2);
        assertEquals("Ann", text(row(rows, 0), R.id.txt_name));

        click(list, R.id.btn_setting);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.i2));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Accepted", text(row(rows, 0), R.id.txt_status));
        clickRow(rows, 0);
        assertEquals(acceptedId, follow(list, StatusDetail.class).getIntent().getStringExtra("Order_Id"));
    }

    @Test
    public void aCoachSeesWhoRequested() {
        loggedIn(annId, "trainer", "Ann");
        ListView rows = launch(StatusListActivity.class).findViewById(R.id.ll_newrequest);
        waitForRows("both requests", rows, 2);
        assertEquals("Trainee :", text(row(rows, 0), R.id.txt_titleName));
        assertEquals("Tom", text(row(rows, 0), R.id.txt_name));
    }

    private static StatusDetail detail(String orderId) {
        StatusDetail detail = launch(StatusDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusDetail.class).putExtra("Order_Id", orderId));
        waitFor("the request", () -> text(detail, R.id.txt_coursename).equals("Goalkeeping"));
        return detail;
    }

    private static void press(StatusDetail detail, int button) {
        click(detail, button);
        waitFor("the update", () -> "The status has been updated".equals(lastToast()));
    }

    @Test
    public void aTraineeCancelsARequest() throws Exception {
        loggedIn(tomId, "trainee", "Tom");
        assertEquals("Cancel", text(detail(pendingId), R.id.btn_request1));
        StatusDetail detail = detail(acceptedId);
        assertEquals("Tom", text(detail, R.id.txt_trainee_name));
        assertEquals("20 Years 3 Months", text(detail, R.id.txt_age));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_request2).getVisibility());
        press(detail, R.id.btn_request1);
        assertEquals("Cancelled", status(acceptedId));
        assertTrue(detail.isFinishing());
        assertEquals(View.GONE, detail(acceptedId).findViewById(R.id.btn_request1).getVisibility());
    }

    @Test
    public void aCoachAcceptsOrRejectsThenCompletes() throws Exception {
        loggedIn(annId, "trainer", "Ann");
        StatusDetail pending = detail(pendingId);
        assertEquals("Accept", text(pending, R.id.btn_request1));
        assertEquals("Reject", text(pending, R.id.btn_request2));
        press(pending, R.id.btn_request1);
        assertEquals("Accepted", status(pendingId));

        StatusDetail accepted = detail(pendingId);
        assertEquals("Complete", text(accepted, R.id.btn_request1));
        assertEquals(View.GONE, accepted.findViewById(R.id.btn_request2).getVisibility());
        press(accepted, R.id.btn_request1);
        assertEquals("Completed", status(pendingId));
        assertEquals(View.GONE, detail(pendingId).findViewById(R.id.btn_request1).getVisibility());
    }

    @Test
    public void aRequestCancelledMeanwhileCannotBeAccepted() throws Exception {
        loggedIn(annId, "trainer", "Ann");
        StatusDetail detail = detail(pendingId);
        post("response_order.php", "user_id", tomId, "order_id", pendingId, "status", "Cancelled");
        click(detail, R.id.btn_request1);
        waitFor("the refusal", () -> "This request can't be changed to Accepted".equals(lastToast()));
        assertEquals("Cancelled", status(pendingId));

        server.stop();
        launch(StatusDetail.class, new Intent(RuntimeEnvironment.getApplication(), StatusDetail.class).putExtra("Order_Id", pendingId));
        waitFor("the warning", () -> "Something went wrong".equals(lastToast()));
    }
}
