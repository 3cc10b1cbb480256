/*
 * Shows one course booking request, fetched from the server by the order id in the launching
 * intent, and lets the user move it to its next status. onCreate reads the user's type and id from
 * the "user" preferences and binds the views, then starts getStatusDetails. That task downloads
 * the order JSON off the main thread, copies its fields into the activity's string fields, fills
 * the layout and chooses which status buttons to show. A button press stores its next status in
 * finalNextStatus and runs postStatusData, which posts it as a multipart form and goes back on
 * success.
 */
package com.project.sport;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.utils.AndroidMultiPartEntity;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetail extends AppCompatActivity {
    private TextView txt_title, courseName, courseCategory, txt_location, txt_seat, txt_seat_left, txt_traineeinformation,
            txt_titleTraineeName, txt_titleMobilenumber, txt_titleage, txt_titleemail, txt_titleheight, txt_titleweight,
            txt_trainee_name, txt_Mobilenumber, txt_age, txt_email, txt_height, txt_weight;
    private RelativeLayout img_btnback;
    /**
     * Filled by getjsonparsing and null until a parse succeeds, which is why setDataInLayout and
     * setStatusButton depend on it. str_nextStatus1 and str_nextStatus2 are set by
     * setStatusButton, and finalNextStatus is copied from one of them when a button is clicked.
     */
    String str_Orderid, course_name, coach_name, category_name, course_detail, seats_left, course_price, course_photo,
            trainee_name, year, month, height, weight, mobile, email, course_address, allowed_trainee, str_currentStatus,
            str_nextStatus1, str_nextStatus2, finalNextStatus;
    private ImageView img_course_photo;
    private SharedPreferences Shared_UserLoginDetail;
    /**
     * Holds "trainee" for trainees; any other value takes the coach branch in setStatusButton and
     * postStatusData.
     */
    private String utype;
    private Button btn_request1, btn_request2;
    /**
     * Shared by both tasks; each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whatever dialog it then holds.
     */
    private ProgressDialog progressDialog;
    /**
     * responseStr is written by postStatusData's background thread and read in its onPostExecute;
     * uid comes from preferences and is sent with every status post.
     */
    String responseStr, uid;
    /*For Progress Bar Of Services*/
    long totalSize = 0;
    /*For Progress Bar Of Services*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initializing reads the order id and binds the views that
        // getStatusDetails later fills, and the preference values must be loaded before
        // setStatusButton reads utype.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statusdetail);
        ChangeStatsBarColor();
        getSharedPrefrenceValues();
        initializing();

        new getStatusDetails().execute();
    }


    /**
     * Acts as a state table keyed on the current status and user type. A trainee gets one Cancel
     * button while the request is pending or accepted. A coach gets Accept and Reject while it is
     * pending, and Complete once it is accepted. Rejected, cancelled and completed hide both
     * buttons. The status must equal one of the string resources exactly; any other value leaves
     * the layout's visibility unchanged and the next statuses null. A null utype or status throws
     * NullPointerException, which the caller turns into an error toast.
     */
    private void setStatusButton() {
        btn_request1 = (Button) findViewById(R.id.btn_request1);
        btn_request1.setTypeface(MainActivity.bebue_normal);
        btn_request1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads str_nextStatus1 at click time, so assigning it further down,
                // after the listener is attached, still takes effect.
                finalNextStatus = str_nextStatus1;
                new postStatusData().execute();
            }
        });

        btn_request2 = (Button) findViewById(R.id.btn_request2);
        btn_request2.setTypeface(MainActivity.bebue_normal);
        btn_request2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the coach's pending state shows this button, so str_nextStatus2 is always
                // rejected when it can be clicked.
                finalNextStatus = str_nextStatus2;
                new postStatusData().execute();
            }
        });
        if (utype.equals("trainee")) {
            if (str_currentStatus.equals(getString(R.string.pending))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.button_status_cancel));
                str_nextStatus1 = getString(R.string.cancelled);
            } else if (str_currentStatus.equals(getString(R.string.accepted))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.button_status_cancel));
                str_nextStatus1 = getString(R.string.cancelled);
            } else if (str_currentStatus.equals(getString(R.string.rejected))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.cancelled))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.completed))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            }
        } else {
            if (str_currentStatus.equals(getString(R.string.pending))) {
                btn_request2.setVisibility(View.VISIBLE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.button_status_accept));
                btn_request2.setText(getString(R.string.button_status_reject));
                str_nextStatus1 = getString(R.string.accepted);
                str_nextStatus2 = getString(R.string.rejected);
            } else if (str_currentStatus.equals(getString(R.string.accepted))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.button_status_complete));
                str_nextStatus1 = getString(R.string.completed);
            } else if (str_currentStatus.equals(getString(R.string.rejected))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.cancelled))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.completed))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            }
        }
    }

    //GETTING SHARED PREFERNCE VALUES//
    private void getSharedPrefrenceValues() {
        // Missing keys yield null, which later surfaces as a NullPointerException in
        // setStatusButton or postStatusData.
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        utype = Shared_UserLoginDetail.getString("utype", null);
        uid = Shared_UserLoginDetail.getString("uid", null);
        Log.d("uiddd", "ytype " + utype);
    }

    //FIND VIEWS//
    private void initializing() {
        // If the extra is absent this is null, and the details URL ends in "order_id=null".
        str_Orderid = getIntent().getStringExtra("Order_Id");
        img_course_photo = (ImageView) findViewById(R.id.img_pro);
        txt_title = (TextView) findViewById(R.id.txt_title);
        courseName = (TextView) findViewById(R.id.txt_coursename);
        courseCategory = (TextView) findViewById(R.id.txt_cat);
        txt_location = (TextView) findViewById(R.id.txt_location);
        txt_seat_left = (TextView) findViewById(R.id.txt_seat_left);
        txt_seat = (TextView) findViewById(R.id.txt_seat);
        txt_traineeinformation = (TextView) findViewById(R.id.txt_traineeinformation);
        txt_titleTraineeName = (TextView) findViewById(R.id.txt_titleTraineeName);
        txt_titleMobilenumber = (TextView) findViewById(R.id.txt_titleMobilenumber);
        txt_titleage = (TextView) findViewById(R.id.txt_titleage);
        txt_titleemail = (TextView) findViewById(R.id.txt_titleemail);
        txt_titleheight = (TextView) findViewById(R.id.txt_titleheight);
        txt_titleweight = (TextView) findViewById(R.id.txt_titleweight);
        txt_weight = (TextView) findViewById(R.id.txt_weight);
        txt_height = (TextView) findViewById(R.id.txt_height);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_age = (TextView) findViewById(R.id.txt_age);
        txt_Mobilenumber = (TextView) findViewById(R.id.txt_Mobilenumber);
        txt_trainee_name = (TextView) findViewById(R.id.txt_trainee_name);
        img_btnback = (RelativeLayout) findViewById(R.id.img_btnback);

        txt_location.setTypeface(MainActivity.tf_roboto_regular);
        courseName.setTypeface(MainActivity.bebue_normal);
        courseCategory.setTypeface(MainActivity.bebue_normal);
        txt_seat.setTypeface(MainActivity.bebue_normal);
        txt_seat_left.setTypeface(MainActivity.bebue_normal);
        txt_title.setTypeface(MainActivity.bebue);
        txt_traineeinformation.setTypeface(MainActivity.bebue_normal);
        txt_titleTraineeName.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleMobilenumber.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleage.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleemail.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleheight.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleweight.setTypeface(MainActivity.tf_roboto_regular);
        txt_weight.setTypeface(MainActivity.tf_roboto_regular);
        txt_height.setTypeface(MainActivity.tf_roboto_regular);
        txt_email.setTypeface(MainActivity.tf_roboto_regular);
        txt_age.setTypeface(MainActivity.tf_roboto_regular);
        txt_Mobilenumber.setTypeface(MainActivity.tf_roboto_regular);
        txt_trainee_name.setTypeface(MainActivity.tf_roboto_regular);

        txt_title.setText(getString(R.string.request_status));
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Plain string concatenation prints "null" for missing fields instead of failing, e.g. year
     * "2" and month "5" give "2 Years 5 Months". The exception is course_photo: replace throws on
     * null, and the caller catches that before setStatusButton runs. Spaces in the photo name
     * become %20, so "my pic.jpg" loads from service + "images/course/my%20pic.jpg".
     */
    private void setDataInLayout() {

        txt_weight.setText(weight + " " + getString(R.string.kgs));
        txt_height.setText(height + " " + getString(R.string.cms));
        txt_email.setText(email);
        txt_age.setText(year + " Years " + month + " Months");
        txt_Mobilenumber.setText(mobile);
        txt_trainee_name.setText(trainee_name);
        txt_location.setText(course_address);
        courseName.setText(course_name);
        courseCategory.setText(category_name + " (by " + coach_name + ")");
        txt_seat.setText(allowed_trainee + " " + getString(R.string.total_seats));
        txt_seat_left.setText(seats_left + " " + getString(R.string.txt_seats_left));
        Picasso.with(this).load(getString(R.string.service) + "images/course/" + course_photo.replace(" ", "%20")).into(img_course_photo);
        Log.e("imaeg", getString(R.string.service) + "images/course/" + course_photo.replace(" ", "%20"));
    }

    //CHANGE THE STATUS BAR COLOR//
    private void ChangeStatsBarColor() {
        Window window = StatusDetail.this.getWindow();
        // The translucent flag is cleared and system bar backgrounds enabled so the window itself
        // paints the status bar; setStatusBarColor exists only from API 21, hence the version
        // check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(StatusDetail.this, R.color.colorPrimary));
        }
    }
    //CHANGE THE STATUS BAR COLOR//

    // POST THE NEW ORDER STATUS
    private class postStatusData extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StatusDetail.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the user cannot dismiss it while the status update is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(getString(R.string.service) + "api/response_order.php");
            // Reset so an earlier response is never reused. If the request throws IOException it
            // stays null, and onPostExecute then shows the internet toast through its
            // NullPointerException catch.
            responseStr = null;

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent into a percentage, e.g. 500 of a totalSize
                                // of 2000 gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                Log.d("DATA", "" + str_Orderid + " " + str_nextStatus1);
                // Trainees are sent as user_id, coaches as coach_id
                if (utype.equals("trainee")) {
                    entity.addPart("user_id", new StringBody(uid));
                } else {
                    entity.addPart("coach_id", new StringBody(uid));
                }
                entity.addPart("order_id", new StringBody(str_Orderid));
                entity.addPart("status", new StringBody(finalNextStatus));
                // Measured only after every part is added, so the progress percentage uses the
                // full body length.
                totalSize = entity.getContentLength();
                httpPost.setEntity(entity);

                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // On any other code responseStr holds a plain message rather than JSON, so parsing
                // in onPostExecute throws JSONException, which is only logged and shows no toast.
                if (statusCode == 200) {
                    // Server response
                    responseStr = EntityUtils.toString(r_entity);
                    Log.d("responseStr", "" + responseStr);
                } else {

                    responseStr = "Error occurred! Http Status Code: " + statusCode;

                }
            } catch (IOException e) {
                e.toString();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer a) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            JSONObject jObject = null;
            try {
                // Expects {"data":{"success":...,"message":...}}. A success of "1" returns to the
                // previous screen with the update message; otherwise the server's message is
                // shown.
                jObject = new JSONObject(responseStr.toString());
                JSONObject jsonDataObject = jObject.getJSONObject("data");
                Log.d("jdata", "" + jsonDataObject);
                if (jsonDataObject.getString("success").equals("1")) {
                    onBackPressed();
                    Toast.makeText(StatusDetail.this, getString(R.string.update_msg), Toast.LENGTH_LONG).show();

                } else {
                    String msg = jsonDataObject.getString("message");
                    Toast.makeText(StatusDetail.this, msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(StatusDetail.this, getString(R.string.internet), Toast.LENGTH_LONG).show();
            }
            Log.d("jObject", "" + jObject);
        }
    }

    /**
     * Response starts empty, so a failed download makes new JSONObject("") throw JSONException
     * inside getjsonparsing, and every detail field stays null.
     */
    public class getStatusDetails extends AsyncTask<Void, Void, Void> {
        String Response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StatusDetail.this);
            progressDialog.setMessage("Loading..");
            // Unlike the status post, this dialog can be cancelled, though that only hides it and
            // the download carries on.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            try {
                // The order id is appended to the query without URL encoding.
                URL url = new URL(getString(R.string.service)+"api/order_details.php?order_id=" + str_Orderid);
                Log.d("URL", "" + url);

                URLConnection URLConn = url.openConnection();
                URLConn.connect();
                InputStream inputStream = URLConn.getInputStream();
                Log.d("input", "" + inputStream);

                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                // Reads line by line and joins the lines without separators, which is harmless for
                // JSON because line breaks there are only whitespace.
                String line = bufReader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = bufReader.readLine();
                }
                bufReader.close();
                Log.d("URL", "" + builder);
                Response = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Parsing runs on the main thread after the download completes, so the fields are set
            // before setDataInLayout reads them.
            getjsonparsing();
            // Without the request's details (no answer, or no such request) nothing is shown.
            try {
                setDataInLayout();
                setStatusButton();
            } catch (NullPointerException e) {
                Toast.makeText(StatusDetail.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The request's details sit in an object under data.order_id. Each getString throws
         * JSONException when its key is missing, so fields assigned before the missing key keep
         * their new values and the later ones remain null. If success is not "1", no field is set.
         */
        private void getjsonparsing() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(Response);
                JSONObject jsonDataObject = jsonObject.getJSONObject("data");
                if (jsonDataObject.getString("success").equals("1")) {
                    JSONObject jsonObjectData = jsonDataObject.getJSONObject("order_id");
                    course_name = jsonObjectData.getString("course_name");
                    coach_name = jsonObjectData.getString("coach_name");
                    category_name = jsonObjectData.getString("category_name");
                    course_detail = jsonObjectData.getString("course_detail");
                    seats_left = jsonObjectData.getString("seats_left");
                    course_price = jsonObjectData.getString("course_price");
                    trainee_name = jsonObjectData.getString("trainee_name");
                    year = jsonObjectData.getString("year");
                    month = jsonObjectData.getString("month");
                    height = jsonObjectData.getString("height");
                    weight = jsonObjectData.getString("weight");
                    mobile = jsonObjectData.getString("mobile");
                    email = jsonObjectData.getString("email");
                    course_photo = jsonObjectData.getString("course_photo");
                    // This value is compared with the status string resources in setStatusButton
                    // to decide which buttons appear.
                    str_currentStatus = jsonObjectData.getString("status");
                    course_address = jsonObjectData.getString("course_address");
                    allowed_trainee = jsonObjectData.getString("allowed_trainee");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
