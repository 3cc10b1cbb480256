/*
 * Lets a coach fill in a form for a new course, pick a course image from the gallery and a date
 * and time through two chained dialogs, then post everything to the server. The coach's id, name,
 * photo and category arrive as intent extras and are sent along with the form. The add button
 * copies each field into the cName to cCity fields, stops at the first empty one with a toast, and
 * otherwise starts UploadphotoToServer. That task sends a multipart POST in the background and
 * stores the reply body in responseStr. Its onPostExecute then parses that body as JSON and either
 * closes the screen on success or shows a failure toast.
 */
package com.project.sport;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.project.utils.AndroidMultiPartEntity;
import com.project.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields carry the form values from the click handler to the background upload, which reads
 * them on another thread.
 */
public class CoachAddCourse extends AppCompatActivity {

    /**
     * Filled only when the add button is pressed and read later by uploadFile1, so the upload
     * sends the values as they were at that press.
     */
    String cName;
    String cAddress;
    String cCity;
    String cDetail;
    String cPrice;
    String cDate;
    String cDuration;
    String cAllowed;
    String cImage;
    private  TextView txt_image;
    /**
     * Coach extras from the starting intent; Coach_ID and CoachCategoryID go into the upload,
     * while CoachName and CoachPhoto only fill the header.
     */
    private String Coach_ID,CoachName,CoachCategoryID,CoachPhoto;
    /**
     * Full file path of the picked image, set in onSelectFromGalleryResult and used by the upload
     * to build the image part.
     */
    private  String picturepath;
    TextInputEditText edt_course_name,
    edt_course_address,
    edt_course_city,
    edt_course_details,
    edt_course_price,
    edt_course_date,
    edt_course_duration,
    edt_course_allowed_trainee;


    /**
     * Date half of the course time, written by the date dialog before the time dialog opens, then
     * joined with strHrsToShow in onTimeSet.
     */
    private   String date_;
    private String strHrsToShow;

    private ProgressDialog progressDialog;

    /**
     * Byte length of the multipart body, set just before the request is sent and used as the
     * divisor for the upload percentage.
     */
    long totalSize = 0;

    /**
     * Reply text from the last upload: the server body on status 200, otherwise an error message;
     * onPostExecute parses this field, not its result argument.
     */
    String responseStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_add_course);
        ChangeStatsBarColor();

        initialization();


    }

    private void initialization() {
        TextView text_head= (TextView)findViewById(R.id.head_text);
        Button btn_addCourse= (Button)findViewById(R.id.btn_addCourse);
        text_head.setTypeface(MainActivity.bebue_normal);
        btn_addCourse.setTypeface(MainActivity.bebue_normal);

        edt_course_name = (TextInputEditText) findViewById(R.id.edt_course_name);
        edt_course_address = (TextInputEditText) findViewById(R.id.edt_course_address);
        edt_course_details = (TextInputEditText) findViewById(R.id.edt_course_details);
        edt_course_price = (TextInputEditText) findViewById(R.id.edt_course_price);
        edt_course_date = (TextInputEditText) findViewById(R.id.edt_course_date);
        edt_course_duration = (TextInputEditText) findViewById(R.id.edt_course_duration);
        edt_course_allowed_trainee = (TextInputEditText) findViewById(R.id.edt_course_traineeallowed);
        edt_course_city = (TextInputEditText) findViewById(R.id.edt_course_city);
        txt_image = (TextView) findViewById(R.id.txt_image);
        RelativeLayout  choose_pdf= (RelativeLayout) findViewById(R.id.choose_pdf);
        ImageView img_coach = (ImageView) findViewById(R.id.img_coach);
        TextView txt_coachName=(TextView) findViewById(R.id.txt_coachName);

        Intent intent=getIntent();
        Coach_ID=intent.getStringExtra("coachid");
        CoachPhoto=intent.getStringExtra("coachphoto");
        CoachName=intent.getStringExtra("coachname");
        CoachCategoryID=intent.getStringExtra("coachCategoryID");

        // If the coachname extra is missing, this shows "Coach null", because Java string
        // concatenation turns null into the text null.
        txt_coachName.setText("Coach "+CoachName);
        txt_coachName.setTypeface(MainActivity.bebue);




        // Same URL scheme as the other screens (service base string, images/, file name); the
        // image then goes through CircleTransform before it is displayed.
        String image_url=getResources().getString(R.string.service)+ "images/"+CoachPhoto;

        Picasso.with(this)
                .load(image_url)
                .transform(new CircleTransform())
                .into(img_coach);



        //Choose photo from gallery
        choose_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks a picker app for an image from the internal media store; request code 1
                // ties this call to the case in onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 1);

            }
        });

        edt_course_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date field is filled through the pickers: the date dialog opens first, and
                // its callback then opens the time dialog.
                showTimedatePicker(edt_course_date);
            }
        });
        btn_addCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Values are read at click time; an empty field gives an empty string, which the
                 // checks below catch.
                 cName = edt_course_name.getText().toString();
                 cAddress = edt_course_address.getText().toString();
                 cDetail = edt_course_details.getText().toString();
                 cPrice = edt_course_price.getText().toString();
                 cDate = edt_course_date.getText().toString();
                 cDuration = edt_course_duration.getText().toString();
                 cAllowed = edt_course_allowed_trainee.getText().toString();
                 // The image is checked through the name shown in txt_image, which
                 // onSelectFromGalleryResult sets to the picked file's name.
                 cImage = txt_image.getText().toString();
                 cCity = edt_course_city.getText().toString();

                // Checks run in form order and report only the first empty field; e.g. with the
                // name filled and the address empty, only the address toast shows. Only emptiness
                // is tested, so any non-empty price or count passes.
                if (cName.isEmpty()){
                    showToastWithMessage(getString(R.string.course_name));
                } else if (cAddress.isEmpty()){
                    showToastWithMessage(getString(R.string.course_address));
                } else if (cCity.isEmpty()) {
                    showToastWithMessage(getString(R.string.course_city));
                } else if (cDetail.isEmpty()){
                    showToastWithMessage(getString(R.string.course_detail));
                } else if (cPrice.isEmpty()) {
                    showToastWithMessage(getString(R.string.price_usd));
                } else if (cDate.isEmpty()){
                    showToastWithMessage(getString(R.string.course_date));
                } else if (cDuration.isEmpty()){
                    showToastWithMessage(getString(R.string.course_duration_hrs));
                } else if (cAllowed.isEmpty()){
                    showToastWithMessage(getString(R.string.total_allowed_trainee));
                } else if (cImage.isEmpty()){
                    showToastWithMessage(getString(R.string.course_image));
                } else {

                    Log.e("Success","Verified");
                    // A new task is created for each press, since an AsyncTask instance can run
                    // only once; its non-cancelable progress dialog covers the screen until the
                    // task finishes.
                    new UploadphotoToServer().execute();
                }
            }
        });
    }

    private void showToastWithMessage(String cMessage){
        // The toast joins the field label and a shared suffix string, with a space between them.
        Toast.makeText(this,cMessage + " "+getString(R.string.requestorder_error),Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // Code 1 is the gallery request; a cancelled pick returns something other than
            // RESULT_OK and leaves the previous image choice in place.
            case 1:
                if (resultCode == RESULT_OK)
                {
                    onSelectFromGalleryResult(data);

                }
                break;

        }

    }

    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {

            try {

                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                if (uri != null)
                {
                    // Resolves the content URI to a file path through the MediaStore DATA column,
                    // since the upload builds a File from a path.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null)
                    {

                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturepath = cursor.getString(columnIndex);
                        String pathName=picturepath;
                        // Splits the path on slashes and keeps the last piece as the display name;
                        // e.g. a/b/run.png shows run.png.
                        String[] pathArray=pathName.split("/");
                        String nameWithExtension=pathArray[pathArray.length-1];
                        Log.d("name",nameWithExtension);
                        txt_image.setText(nameWithExtension);

                        Log.d("picturepath", "" + picturepath);

                        cursor.close();

                    }
                }


            } catch (Exception e) {
                // Any failure during the lookup is only printed; no toast is shown.
                e.printStackTrace();
            }

        }



    }


    private void showTimedatePicker(final TextInputEditText v) {
        Log.d("Check","date");
        // Both dialogs start at the current date and time.
        final Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Built first but shown only from the date callback, so the time is always chosen after a
        // date; the false argument selects a 12-hour clock.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // A fresh Calendar for today with the chosen hour and minute, used only to work
                // out the 12-hour hour and the AM or PM marker.
                Calendar datetime = Calendar.getInstance();
                datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                datetime.set(Calendar.MINUTE, minuteOfHour);
                String am_pm = (datetime.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
                // Converts to 12-hour text: 13:30 gives "1:30 PM", and 0:05 gives "12:05 AM"
                // because Calendar.HOUR reports midnight and noon as 0.
                strHrsToShow = ((datetime.get(Calendar.HOUR) == 0) ? "12" : String.valueOf(datetime
                        .get(Calendar.HOUR))) + ":" + String.format(Locale.ENGLISH, "%02d", datetime.get(Calendar.MINUTE)) + " " + am_pm;

                Log.e("Hello", strHrsToShow);

                // Joins the date from onDateSet with the time, e.g. 05/3/<year> 1:30 PM, and
                // writes the result into the field that was clicked.
                String dateTime = date_ + " "+ strHrsToShow;
                v.setText(dateTime);
            }
        }, hour, minute, false);


        DatePickerDialog datepickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfmonth) {
                // dd pads the day to two digits while M leaves the month unpadded; the picker's
                // month is zero-based, as Calendar.set expects, so month index 2 prints as 3.
                SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();
                // clear() zeroes every field, including the time, before the picked day is set and
                // formatted.
                c.clear();
                c.set(year, month, dayOfmonth);

                date_ = format.format(c.getTimeInMillis());
                Log.e("Hello", date_);

                timePickerDialog.show();


            }
        }, mYear, mMonth, mDay);

        datepickerDialog.show();
        // The minimum date is set after show() to one second before now, so today stays selectable
        // and earlier days are blocked; the time dialog still allows earlier times today.
        datepickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Uploading the file to server
     * */
    private class UploadphotoToServer extends AsyncTask<Void, Integer, String> {
        /**
         * Shows a modal, non-cancelable progress dialog on the UI thread before the upload starts;
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CoachAddCourse.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress values published during the upload arrive here, but nothing displays them.
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread; its return value is handed to onPostExecute as result.
            return uploadFile1();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile1() {

            // A new client for each upload; the finally block shuts down its connection manager
            // whatever the outcome.
            HttpClient httpclient = new DefaultHttpClient();
            // Posts to api/add_course.php under the service base string.
            HttpPost httppost = new HttpPost(getString(R.string.service)+ "api/add_course.php");
            String result = null;





            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Turns the bytes sent so far into a percentage of totalSize; e.g.
                                // 50000 of 200000 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });





                // The image goes under the part name image, built from picturepath; the text parts
                // follow under the names the server reads.
                File file1 = new File(picturepath);
                entity.addPart("image", new FileBody(file1));

                entity.addPart("trainer_id", new StringBody(Coach_ID));
                entity.addPart("course_name", new StringBody(cName));
                entity.addPart("course_detail", new StringBody(cDetail));
                entity.addPart("course_price", new StringBody(cPrice));
                entity.addPart("course_time", new StringBody(cDate));
                entity.addPart("course_location", new StringBody(cAddress));
                entity.addPart("course_city", new StringBody(cCity));
                // The course category comes from the coach's category in the intent, not from a
                // form field.
                entity.addPart("course_category", new StringBody(CoachCategoryID));
                entity.addPart("allowed_trainee", new StringBody(cAllowed));
                entity.addPart("hours_number", new StringBody(cDuration));
                // Length is measured after every part is added and before sending, so the
                // percentage is based on the full body size.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 keeps the body; any other status replaces it with a message such
                // as "Error occurred! Http Status Code: 500".
                if (statusCode == 200)
                {
                    responseStr = EntityUtils.toString(r_entity);

                }
                else
                {
                    responseStr = "Error occurred! Http Status Code: "+ statusCode;
                }

            }
            catch (IOException | NullPointerException e) {
                // An I/O failure or a NullPointerException ends here; the exception text becomes
                // result, while responseStr keeps its earlier value.
                result = e.toString();
                return result;
            }
            finally {
                httpclient.getConnectionManager().shutdown();
            }

            // After a completed request result is still null here, so onPostExecute logs null and
            // relies on responseStr.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsnObject = null;
            Log.d("serverresponse", "Response from server: " + result);


            // Dismisses the dialog before parsing, so it closes on every outcome.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // A non-200 message is not JSON, so it ends in JSONException, and a null
                // responseStr in the NullPointerException catch; both show the failure toast.
                jsnObject = new JSONObject(responseStr.toString());
                // Expects a top-level object whose data object holds success; a reply without them
                // throws JSONException and takes the failure path.
                JSONObject jobdata = jsnObject.getJSONObject("data");
                Log.d("jdata", "" + jobdata);

                String success = jobdata.getString("success");

                // Only the text 1 counts as success; it closes this screen with onBackPressed and
                // then shows the success toast.
                if(success.equals("1")) {
                    onBackPressed();
                    Toast.makeText(CoachAddCourse.this,getString(R.string.course_add_sucsess), Toast.LENGTH_LONG).show();

                }
                else {
                    // When the server refuses, the reason is read from data.course and only
                    // logged; if the course key is missing, the JSONException catch shows the same
                    // failure toast.
                    String msg = jobdata.getString("course");
                    Log.d("Course add fail", msg);
                    Toast.makeText(CoachAddCourse.this,getString(R.string.course_add_failed), Toast.LENGTH_LONG).show();

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CoachAddCourse.this,getString(R.string.course_add_failed), Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(CoachAddCourse.this,getString(R.string.course_add_failed), Toast.LENGTH_LONG).show();
            }
            // Logs the parsed object, or null when parsing failed before it was assigned.
            Log.d("jObject", "" + jsnObject);

            super.onPostExecute(result);
        }

    }

    private void ChangeStatsBarColor(){
        // Status bar color change
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 21 and up have setStatusBarColor, so older devices keep their default
            // status bar colour.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
