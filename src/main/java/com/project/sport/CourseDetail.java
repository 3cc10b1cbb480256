/*
 * Shows one course's details, fetched from the courses_detail service by the course id passed in
 * the launching intent. onCreate runs in a fixed order: status bar colour, reading the id, binding
 * views and listeners, then starting getCourseDetails. The task downloads the reply on a
 * background thread, and its onPostExecute parses the course_detail object into the str_ fields
 * and then copies them into the views. The request button routes by the stored user type: no type
 * opens Login, trainee opens RequestOrder with the coach and course, and any other type gets an
 * alert. The coach label opens CoachDetail.
 */
package com.project.sport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetail extends AppCompatActivity
{
    private ProgressDialog progressDialog;
    private ImageView courseImage;
    private TextView txt_title,txt_location,txt_seat_left,txt_coach_header,txt_duration_header,txt_detail_header,txt_rating_header,txt_price_header,
                     txt_duration_detail,txt_coach_info,txt_seat,txt_course_detail,txt_course_rating,txt_price_detail;
    private Button btn_request;
    /**
     * Course id from the courseId intent extra; it is put into the request URL exactly as
     * received.
     */
    private String courseid;
    /**
     * Filled only by getjsonparsing and null until the task finishes; the click handlers read them
     * as they stand at the moment of the tap.
     */
    String str_allowed_trainee,str_number_of_hours,str_experience,str_coach_photo,str_coach_id,str_coach_name,str_rating,str_category_name,str_course_detail,
           str_course_name,str_course_price,str_seats_left,str_course_photo,str_course_location,str_age,str_gender,str_sport_id, str_course_id;
    private RelativeLayout img_btnback;
    private RatingBar courseRate;
    private TextView courseName,courseCategory;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_detail);

        /*Change status bar color*/
        ChangeStatsBarColor();

        /*Get Intents*/
        getIntents();

        /*Intialize variables*/
        initializing();

        /*Get course details*/
        new getCourseDetails().execute();
    }



    private void getIntents()
    {
        // Must run before the task starts, because doInBackground builds the URL from this field.
        courseid=getIntent().getStringExtra("courseId");
        Log.e("courseid : ",courseid);
    }

    /*Intialize variables*/
    private void initializing()
    {
        courseImage=(ImageView)findViewById(R.id.img_pro);
        txt_title=(TextView)findViewById(R.id.txt_title);
        courseName=(TextView)findViewById(R.id.txt_coursename);
        courseCategory=(TextView)findViewById(R.id.txt_cat);
        txt_location=(TextView)findViewById(R.id.txt_location);
        txt_seat_left=(TextView)findViewById(R.id.txt_seat_left);
        txt_coach_header=(TextView)findViewById(R.id.txt_coach_header);
        txt_duration_header=(TextView)findViewById(R.id.txt_duration_header);
        txt_detail_header=(TextView)findViewById(R.id.txt_detail_header);
        txt_rating_header=(TextView)findViewById(R.id.txt_rating_header);
        txt_price_header=(TextView)findViewById(R.id.txt_price_header);
        txt_duration_detail=(TextView)findViewById(R.id.txt_duration_detail);
        txt_coach_info=(TextView)findViewById(R.id.txt_coach_info);
        txt_seat=(TextView)findViewById(R.id.txt_seat);
        txt_course_detail=(TextView)findViewById(R.id.txt_course_detail);
        txt_course_rating=(TextView)findViewById(R.id.txt_course_rating);
        txt_price_detail=(TextView)findViewById(R.id.txt_price_detail);
        courseRate=(RatingBar) findViewById(R.id.rate_coach);
        img_btnback=(RelativeLayout)findViewById(R.id.img_btnback);

        // Header typefaces come from static fields on MainActivity, as do the body and title
        // typefaces below.
        txt_coach_header.setTypeface(MainActivity.bebue_normal);
        txt_duration_header.setTypeface(MainActivity.bebue_normal);
        txt_detail_header.setTypeface(MainActivity.bebue_normal);
        txt_rating_header.setTypeface(MainActivity.bebue_normal);
        txt_price_header.setTypeface(MainActivity.bebue_normal);

        txt_location.setTypeface(MainActivity.tf_roboto_regular);
        txt_course_detail.setTypeface(MainActivity.tf_roboto_regular);
        txt_course_rating.setTypeface(MainActivity.tf_roboto_regular);
        txt_coach_info.setTypeface(MainActivity.tf_roboto_regular);
        txt_duration_detail.setTypeface(MainActivity.tf_roboto_regular);
        txt_price_detail.setTypeface(MainActivity.tf_roboto_regular);

        courseName.setTypeface(MainActivity.bebue_normal);
        courseCategory.setTypeface(MainActivity.bebue_normal);
        txt_seat.setTypeface(MainActivity.bebue_normal);
        txt_seat_left.setTypeface(MainActivity.bebue_normal);

        txt_title.setTypeface(MainActivity.bebue);
        txt_title.setText(getString(R.string.course_detail));


        // utype is read on every tap, so a login finished from this screen counts at once.
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        pref.getString("uid", null);

        btn_request=(Button)findViewById(R.id.btn_request);
        btn_request.setTypeface(MainActivity.bebue_normal);
        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String utype = pref.getString("utype", null);

                // No stored user type means nobody is logged in, so the Login screen opens
                // instead.
                if(utype != null)
                {
                    if(utype.equals("trainee"))
                    {
                        Intent intent = new Intent(CourseDetail.this, RequestOrder.class);
                        // Each extra is built with "" +, so the extras are always non-null
                        // strings; a field that is still null before the details load is passed as
                        // the text null.
                        intent.putExtra("Coach_ID", "" + str_coach_id);
                        intent.putExtra("Course_id", "" + str_course_id);
                        intent.putExtra("Coach_name", "" + str_coach_name);
                        intent.putExtra("Coach_Photo", "" + str_coach_photo);
                        startActivity(intent);
                    }
                    else
                        showAlertDialog();
                }
                else
                {
                    Intent intent = new Intent(CourseDetail.this, Login.class);
                    startActivity(intent);
                }
            }
        });

        // This text view acts as a button that opens CoachDetail for the loaded coach.
        TextView btn_coach_info=(TextView)findViewById(R.id.btn_coach_info);
        btn_coach_info.setTypeface(MainActivity.bebue_normal);
        btn_coach_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CourseDetail.this, CoachDetail.class);
                // This value is passed without the "" + prefix, so it is null if the label is
                // tapped before the details load.
                intent.putExtra("Coach_ID", str_coach_id);
                startActivity(intent);
            }
        });

        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }



    /*Alert dialog when user is not a trainee*/
    @SuppressWarnings("deprecation")
    private void showAlertDialog()
    {
        AlertDialog.Builder alertDialog;

        // From API 21 the Material alert theme is applied; older devices use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.error_title));
        alertDialog.setMessage(getString(R.string.error_message));
        // The listener is empty, so the button only closes the dialog, which AlertDialog does by
        // default.
        alertDialog.setNegativeButton(getString(R.string.error_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }



    /*AsyncTask to get course details and set them in layout*/
    public class getCourseDetails extends AsyncTask<Void,Void,Void>
    {
        /**
         * Reply body kept on the task instance; each execute uses a new task, so this starts at
         * its initial value.
         */
        String Response = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CourseDetail.this);
            progressDialog.setMessage("Loading..");
            // Cancelable, so back can close the dialog, but the task keeps running and still fills
            // the views afterwards.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // GET request with the course id in the courseid query parameter.
                URL url = new URL(CourseDetail.this.getString(R.string.service)+"api/courses_detail.php?courseid=" + CourseDetail.this.courseid);
                Log.d("URL", "" + url);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                InputStream is = urlConnection.getInputStream();
                Log.d("input", "" + is);
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line = rd.readLine();
                StringBuilder buffer = new StringBuilder();
                // Lines are appended without separators, so the stored text has no line breaks;
                // the JSON parser treats those breaks only as whitespace anyway.
                while (line != null)
                {
                    buffer.append(line);
                    line = rd.readLine();
                }
                rd.close();
                Log.d("URL", "" + buffer);
                // Assigned only when the whole read succeeds; a failed connection or read leaves
                // Response unchanged.
                this.Response = buffer.toString();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Returns null; the result travels through Response.
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // Dismissed only if still showing, because back may already have closed the cancelable
            // dialog.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Parsing runs on the main thread before the views are filled. If it fails on a first
            // load, str_course_photo stays null, and the first line of setDataInLayout throws the
            // NullPointerException caught below, so every view keeps its layout value.
            this.getjsonparsing();
            try
            {
                setDataInLayout();
            }
            catch ( NullPointerException e)
            {
                e.printStackTrace();
            }
        }



        /*Get json parsing objects*/
        private void getjsonparsing()
        {
            JSONObject jsonObject = null;
            try {
                // Expects {"course_detail":{...}} with every key read below. getString throws on
                // the first missing key, so fields read before it are set and later ones keep
                // their previous values.
                jsonObject = new JSONObject(this.Response);
                JSONObject course_detail = jsonObject.getJSONObject("course_detail");
                str_sport_id = course_detail.getString("sport_id");
                str_course_id = course_detail.getString("course_id");
                str_allowed_trainee = course_detail.getString("allowed_trainee");
                str_number_of_hours = course_detail.getString("number_of_hours");
                str_course_location = course_detail.getString("course_location");
                str_age = course_detail.getString("age");
                str_category_name = course_detail.getString("category_name");
                str_course_detail = course_detail.getString("course_detail");
                str_course_name = course_detail.getString("course_name");
                str_course_price = course_detail.getString("course_price");
                str_seats_left = course_detail.getString("seats_left");
                str_rating = course_detail.getString("rating");
                str_experience = course_detail.getString("experience");
                str_coach_id = course_detail.getString("coach_id");
                str_coach_name = course_detail.getString("coach_name");
                str_gender = course_detail.getString("gender");
                str_sport_id = course_detail.getString("sport_id");
                str_coach_photo = course_detail.getString("coach_photo");
                str_course_photo = course_detail.getString("course_photo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /*Set all data to views*/
    private void setDataInLayout()
    {
        // Spaces in the photo name are encoded as %20, and the URL is built from the service base
        // plus images/course/. Picasso loads the image asynchronously into the view.
        Picasso.with(this).load(getString(R.string.service)+"images/course/" + str_course_photo.replace(" ", "%20")).into(courseImage);
        courseName.setText(str_course_name);
        courseCategory.setText(str_category_name);
        txt_location.setText(str_course_location);
        // Example: a seats_left value of 5 gives "5 " followed by the txt_seats_left string. The
        // same variable is then reused for the total-seats text.
        String str_seats=str_seats_left+" "+getString(R.string.txt_seats_left);
        txt_seat_left.setText(str_seats);
        str_seats=str_allowed_trainee+" "+getString(R.string.total_seats);
        txt_seat.setText(str_seats);
        txt_course_detail.setText(str_course_detail);

        // str_rating must be a numeric string; a null value makes parseFloat throw
        // NullPointerException.
        float rating =Float.parseFloat(str_rating);
        // The value is rounded to two decimals, and the #0.0 format then shows one: a rating of
        // 3.456 becomes 3.46, which is shown as 3.5.
        double course_rating= Math.round(rating*100.0)/100.0;

        NumberFormat f = new DecimalFormat("#0.0");
        // The bar gets the unrounded value, parsed again from the string.
        courseRate.setRating(Float.parseFloat(str_rating));
        String rating_text=f.format(course_rating)+" "+getString(R.string.ratings_so_far);
        txt_course_rating.setText(rating_text);

        String hours_text=str_number_of_hours+" "+getString(R.string.hours);
        txt_duration_detail.setText(hours_text);

        // The price is shown exactly as received, followed by the usd string; no number formatting
        // is applied.
        String price_text=str_course_price+" "+getString(R.string.usd);
        txt_price_detail.setText(price_text);

        txt_coach_info.setText(str_coach_name);
    }


    /*Change statusBar color according to  Build verion*/
    private void ChangeStatsBarColor()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(CourseDetail.this, R.color.colorPrimary));
    }

}
