/*
 * Shows the coach from the launching intent, pre-fills name, email and mobile from the "user"
 * preferences, and on tap copies the seven fields into values, stopping at the first empty one.
 * postRequest then posts user_id, coach_id, course_id and the seven values as a multipart body and
 * reads data.success from the reply: "1" closes the screen with a confirmation, any other value
 * shows data.message, and a missing or unreadable reply shows the no-connection toast.
 */
package com.project.sport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.utils.AndroidMultiPartEntity;
import com.project.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a trainee to request a course: what the coach needs to know of the trainee, posted as
 * multipart to api/request_order.php. Coach and course come from the launching intent.
 */
public class RequestOrder extends AppCompatActivity {

    /**
     * Read once from the intent in initialization and sent unchanged; a missing extra is sent as
     * the text "null", since "" + null yields that.
     */
    private String Coach_ID, Course_id, uid;
    private TextInputEditText[] fields;
    /**
     * fields, fieldNames, partNames and values are parallel arrays: index 3, for example, is
     * edt_year, its label R.string.years, the part "year" and its captured text, so all four must
     * keep the same order and length.
     */
    private final int[] fieldNames = {R.string.trainee_name, R.string.email, R.string.mobile,
            R.string.years, R.string.months, R.string.height, R.string.weight};
    private final String[] partNames = {"name", "email", "mobile", "year", "month", "height", "weight"};
    /**
     * Written by the click handler on the UI thread and read by postRequest in the background; a
     * run starts only after every entry has been set.
     */
    private final String[] values = new String[partNames.length];
    private ProgressDialog progressDialog;
    String responseStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_order);
        ChangeStatsBarColor();
        initialization();
    }

    private void initialization() {
        TextView text_head = (TextView) findViewById(R.id.head_text);
        text_head.setTypeface(MainActivity.bebue_normal);
        Button btn_request = (Button) findViewById(R.id.btn_request);
        btn_request.setTypeface(MainActivity.bebue_normal);

        Intent intent = getIntent();
        Coach_ID = intent.getStringExtra("Coach_ID");
        Course_id = intent.getStringExtra("Course_id");
        TextView txt_coachName = (TextView) findViewById(R.id.txt_coachName);
        // The name extra is shown with a "Coach " prefix; a missing extra shows "Coach null".
        txt_coachName.setText("Coach " + intent.getStringExtra("Coach_name"));
        txt_coachName.setTypeface(MainActivity.bebue);
        // Unlike the category list, the photo name goes into the URL without escaping, and
        // CircleTransform crops it round.
        Picasso.with(this)
                .load(getString(R.string.service) + "images/" + intent.getStringExtra("Coach_Photo"))
                .transform(new CircleTransform())
                .into((ImageView) findViewById(R.id.img_coach));

        fields = new TextInputEditText[]{
                (TextInputEditText) findViewById(R.id.edt_name),
                (TextInputEditText) findViewById(R.id.edt_email),
                (TextInputEditText) findViewById(R.id.edt_mobile),
                (TextInputEditText) findViewById(R.id.edt_year),
                (TextInputEditText) findViewById(R.id.edt_month),
                (TextInputEditText) findViewById(R.id.edt_height),
                (TextInputEditText) findViewById(R.id.edt_weight)};

        // The trainee's own name, email and mobile are where the form starts.
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // uid stays null when nobody is logged in, which postRequest sends as "null".
        uid = user.getString("uid", null);
        // Login stores these keys, so a logged-in trainee starts with their own details; the
        // fields stay editable.
        fields[0].setText(user.getString("uname", ""));
        fields[1].setText(user.getString("uemail", ""));
        fields[2].setText(user.getString("uphone", ""));

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in form order; only the first empty one is reported.
                for (int i = 0; i < fields.length; i++) {
                    // Each pass overwrites values[i], so entries after an empty field keep the
                    // last run's text, but they are never sent because the method returns first.
                    // Example: name "Sam", email "" shows the email label plus the error text and
                    // posts nothing.
                    values[i] = fields[i].getText().toString();
                    if (values[i].isEmpty()) {
                        Toast.makeText(RequestOrder.this, getString(fieldNames[i]) + " " + getString(R.string.requestorder_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                new postRequest().execute();
            }
        });
    }

    private class postRequest extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on each run so an earlier reply is never read as this one's result.
            responseStr = null;
            progressDialog = new ProgressDialog(RequestOrder.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressWarnings("deprecation")
        protected String doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/request_order.php");
            try {
                // The byte-count listener does nothing here; the entity is used only to build the
                // multipart body.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });
                entity.addPart("user_id", new StringBody("" + uid));
                entity.addPart("coach_id", new StringBody("" + Coach_ID));
                entity.addPart("course_id", new StringBody("" + Course_id));
                // Parts follow partNames order, each paired with the value at the same index.
                for (int i = 0; i < partNames.length; i++) {
                    entity.addPart(partNames[i], new StringBody(values[i]));
                }
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                // On an IOException responseStr stays null, which onPostExecute turns into the
                // no-connection toast.
                responseStr = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                Log.e("request_order", "" + e);
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject data = new JSONObject(result).getJSONObject("data");
                if (data.getString("success").equals("1")) {
                    // onBackPressed closes this form on success, returning to the screen that
                    // opened it.
                    onBackPressed();
                    Toast.makeText(RequestOrder.this, getString(R.string.request_sent), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RequestOrder.this, data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException | NullPointerException e) {
                Toast.makeText(RequestOrder.this, getString(R.string.internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
