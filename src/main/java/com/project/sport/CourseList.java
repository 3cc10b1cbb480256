/*
 * Shows a list of courses fetched from the service's courselist endpoint, narrowed by a sport id
 * from the launching intent and by filters saved in the "form_values" preferences. onCreate wires
 * the views and reads the sport id once. Each onResume reloads the saved filters and starts a
 * newgetAvailableCourses task, so returning from SearchSettings fetches again with the new
 * filters. The task parses the response into the static arrCoursesList and the Tsuccess and
 * category fields on a background thread, then onPostExecute binds a LazyAdapter over that list.
 * Row clicks read the same static list to open CourseDetail by course id, and may also show an
 * interstitial ad once it has loaded.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.project.getset.courselistGetterSetter;
import com.project.getset.requestGetterSetter;
import com.project.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseList extends AppCompatActivity
{

    /**
     * category holds the server's message when a fetch does not report success. The filter strings
     * are reloaded from preferences on every resume and are empty strings when unset.
     */
    private String category, location, gender, rating, age, uid, expirence_level;
    Cursor cur = null;
    /**
     * Tsuccess keeps the last response's "success" value so onPostExecute can decide whether to
     * toast. sports stays null when the intent carries no "Category_id", and that selects the
     * unfiltered request.
     */
    private String Tsuccess = "", sports = "";
    private ListView ll_availbleCourse;
    /**
     * Written by the background task and read by onPostExecute and the row click listener; being
     * static, it is shared by every instance of this activity.
     */
    public static ArrayList<courselistGetterSetter> arrCoursesList;
    DrawerLayout drawerLayout;
    Toolbar mToolbar;

    ArrayList<requestGetterSetter> notify;

    /**
     * Created only in InitilizeViews when ads are enabled; each later use here sits behind the
     * same isAD check.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courselist);
        ChangeStatsBarColor();
        InitilizeViews();
        getCatid();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // isAD is a string resource compared to "true". A new interstitial is requested on each
        // resume so that one may be ready by the time a row is tapped.
        if (getString(R.string.isAD).equals("true"))
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

        }


        // The filters must be read before the fetch below, because the task builds its query from
        // these fields.
        getFilterDataFromSetting();


        getCatgoryList();

    }

    /**
     * A missing key becomes an empty string, which the request then sends as an empty filter
     * value, e.g. "filterbygender=&".
     */
    private void getFilterDataFromSetting()
    {

        SharedPreferences sharedPreferences = getSharedPreferences("form_values", MODE_PRIVATE);
        location = sharedPreferences.getString("location", "");
        gender = sharedPreferences.getString("gender", "");
        expirence_level = sharedPreferences.getString("expirence_level", "");
        rating = sharedPreferences.getString("rating", "");
        age = sharedPreferences.getString("age_group", "");

    }

    private void ChangeStatsBarColor()
    {
        Window window = this.getWindow();
        // Clearing translucency and asking to draw the system bar background lets
        // setStatusBarColor take effect; the color call itself exists only from Lollipop onward.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    private void getCatid()
    {
        Intent i = getIntent();
        // Read once in onCreate. getStringExtra returns null when the extra is absent, and
        // doInBackground then requests the list without any filters.
        sports = i.getStringExtra("Category_id");
    }

    private void getCatgoryList()
    {

        // A new task object is created each time because an AsyncTask instance can be executed
        // only once.
        new newgetAvailableCourses().execute();


    }

    private void InitilizeViews()
    {

        RelativeLayout imgBtn = (RelativeLayout) findViewById(R.id.img_btn);
        imgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        Button btnSettings = (Button) findViewById(R.id.btn_setting);

        btnSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent it = new Intent(CourseList.this, SearchSettings.class);
                startActivity(it);
            }
        });


        ll_availbleCourse = (ListView) findViewById(R.id.ll_availbleCourse);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.courses));
        txtTitle.setTypeface(MainActivity.bebue);

        ll_availbleCourse.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Log.e("Click", "click");
                Intent in = new Intent(CourseList.this, CourseDetail.class);
                // Position i indexes the static list bound by the last onPostExecute, so this
                // lookup matches the row that was tapped; the id is sent as a string.
                in.putExtra("courseId", "" + arrCoursesList.get(i).getCourse_id());
                startActivity(in);

                if (getString(R.string.isAD).equals("true"))
                {
                    // If the interstitial has not finished loading, the tap still opens the detail
                    // screen, only without the ad.
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                    else
                    {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            }
        });


        if (getString(R.string.isAD).equals("true"))
        {

            final AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The banner is shown when an ad arrives and removed from the layout when loading
            // fails.
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    mAdView.setVisibility(View.GONE);
                }
            });

            // Prepare the Interstitial Ad
            mInterstitialAd = new InterstitialAd(this);

            // Insert the Ad Unit ID
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstial_ad_id));


        }

    }

    /**
     * onPreExecute shows a blocking dialog, doInBackground fetches and parses into the activity's
     * fields, and onPostExecute closes the dialog and binds the adapter.
     */
    public class newgetAvailableCourses extends AsyncTask<String, Integer, Integer>
    {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CourseList.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the user cannot dismiss it while the request runs; only
            // onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings)
        {

            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = null;
            // With no sport given, none of the saved filters are sent. Otherwise every filter is
            // appended as stored, the city encoded, and filterbyprice is always empty. The last
            // fetch's result is dropped first, so a failed one shows neither its message nor list.
            Tsuccess = "";
            arrCoursesList = null;
            if (sports == null)
            {

                jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/courselist.php");

            }
            else
            {
                // Location goes through Uri.encode, so a city such as "New York" is sent as
                // "New%20York"; the other values are appended as stored.
                jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/courselist.php?" + "filterbyprice=&filterbygender=" + gender + "&filterbylocation=" + Uri.encode(location) + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);

            }
            if (jsonStr != null)
            {
                try
                {
                    Charset theCharset = Charset.forName("UTF-8");
                    theCharset.encode(jsonStr);
                    Log.d("URL", getString(R.string.service) + "api/courselist.php?" + "filterbyprice=&filterbygender=" + gender + "&filterbylocation=" + location + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);
                    Log.d("jsonStr", "" + jsonStr);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Expected shape: an object whose "data" member carries "success" and either a
                    // "category" array of courses or, on failure, a "category" message string.
                    JSONObject datObject = jsonObject.getJSONObject("data");

                    Tsuccess = datObject.getString("success");
                    // A fresh list is made for any parsed "success" value, so a valid non-success
                    // response gives an empty list rather than null.
                    arrCoursesList = new ArrayList<>();
                    if (Tsuccess.equals("1"))
                    {
                        // A success response without "category" leaves the list empty.
                        if (datObject.has("category"))
                        {
                            JSONArray courses = datObject.getJSONArray("category");
                            arrCoursesList.clear();
                            for (int i = 0; i < courses.length(); i++)
                            {
                                JSONObject courselist = courses.getJSONObject(i);
                                courselistGetterSetter objList = new courselistGetterSetter();
                                // getString throws JSONException for a missing field, which ends
                                // the loop; courses added before that entry stay in the list and
                                // are shown.
                                objList.setCourse_id(courselist.getString("course_id"));
                                objList.setCourse_name(courselist.getString("course_name"));
                                objList.setCourse_detail(courselist.getString("course_detail"));
                                objList.setCourse_price(courselist.getString("course_price"));
                                objList.setCategory_name(courselist.getString("category_name"));
                                objList.setCoach_name(courselist.getString("coach_name"));
                                objList.setCourse_photo(courselist.getString("course_image"));
                                // The "allowed_trainee" value is what each row later shows as
                                // seats left.
                                objList.setSeats_left(courselist.getString("allowed_trainee"));
                                objList.setRating(courselist.getString("rating"));
                                objList.setCoach_id(courselist.getString("trainer_id"));
                                objList.setCourse_city(courselist.getString("course_city"));
                                arrCoursesList.add(objList);

                            }
                        }

                    }
                    else
                    {
                        // On failure the "category" member is a message string, which
                        // onPostExecute toasts when success is "0".
                        category = datObject.getString("category");

                    }

                } catch (final JSONException e)
                {
                    e.printStackTrace();
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Toasts must be shown on the UI thread, so the no-connection message is posted
                // there. The list stays null and becomes empty in onPostExecute.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                        Toast.makeText(getApplicationContext(), getString(R.string.internet) , Toast.LENGTH_LONG).show();

                    }
                });
            }
            // The return value is unused; results travel through the activity's fields instead.
            return null;
        }


        @Override
        protected void onPostExecute(Integer integer)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // Only an explicit "0" shows the server message. Any other value other than "1" shows
            // just the list.
            if (Tsuccess.equals("0"))
            {
                Toast.makeText(CourseList.this, category, Toast.LENGTH_LONG).show();

            }
            // No response was parsed yet, show an empty list
            if (arrCoursesList == null)
            {
                arrCoursesList = new ArrayList<>();
            }
            // A new adapter is set after every fetch instead of updating the old one, so the list
            // always reflects the latest response.
            LazyAdapter lazyAdapter = new LazyAdapter(CourseList.this, arrCoursesList);
            ll_availbleCourse.setAdapter(lazyAdapter);


        }
    }

    /**
     * Binds course rows to cell_courselist. It keeps a reference to the list it is given, which is
     * the arrCoursesList object current at binding time.
     */
    public class LazyAdapter extends BaseAdapter
    {

        private final Activity activity;
        private final ArrayList<courselistGetterSetter> data;
        private LayoutInflater inflater = null;

        LazyAdapter(Activity a, ArrayList<courselistGetterSetter> items)
        {
            activity = a;
            this.data = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the course; the click listener reads courses from
            // the list directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View vi = convertView;
            // A recycled row is reused as it is, so every field below is rewritten on each call to
            // replace values from the row it showed before.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cell_courselist, parent, false);

            TextView txt_traineeName = (TextView) vi.findViewById(R.id.txt_trainee_name1);
            TextView txttrainer_category = (TextView) vi.findViewById(R.id.txt_location);
            TextView txt_trainer_category = (TextView) vi.findViewById(R.id.txt_trainer_category);
            TextView txt_course_description = (TextView) vi.findViewById(R.id.txt_course_description);
            TextView course_price = (TextView) vi.findViewById(R.id.txt_course_price);
            TextView btEnroll = (TextView) vi.findViewById(R.id.enroll);
            ImageView imgTrainerProfile = (ImageView) vi.findViewById(R.id.img_trainer_profile);
            TextView seatsleft = (TextView) vi.findViewById(R.id.txt_seat_left);

            txt_traineeName.setTypeface(MainActivity.bebue_normal);
            btEnroll.setTypeface(MainActivity.bebue_normal);
            txttrainer_category.setTypeface(MainActivity.bebue_normal);
            seatsleft.setTypeface(MainActivity.bebue_normal);
            txt_trainer_category.setTypeface(MainActivity.bebue_normal);
            txt_course_description.setTypeface(MainActivity.tf_roboto_regular);
            course_price.setTypeface(MainActivity.bebue_normal);
            courselistGetterSetter objList = data.get(position);

            txt_traineeName.setText(objList.getCourse_name());
            txttrainer_category.setText(objList.getCourse_city());
            seatsleft.setText(objList.getSeats_left() + " " + getString(R.string.txt_seats_left));
            // Shows the category name, then the coach name in parentheses after the localized "by"
            // word.
            txt_trainer_category.setText(objList.getCategory_name() + " " + "(" + getString(R.string.by) + " " + objList.getCoach_name() + ")");
            txt_course_description.setText("" + objList.getCourse_detail());
            course_price.setText(objList.getCourse_price() + " " + getString(R.string.usd));

            // Spaces in the image file name become %20, so "court view.jpg" is requested as
            // images/course/court%20view.jpg under the service base. Picasso loads it
            // asynchronously into the row.
            Picasso.with(activity).load(getString(R.string.service) + "images/course/" + objList.getCourse_photo().replace(" ", "%20")).into(imgTrainerProfile);
            Log.e("imaeg", getString(R.string.service) + "images/course/" + objList.getCourse_photo().replace(" ", "%20"));

            RatingBar rbCoach = (RatingBar) vi.findViewById(R.id.rate1);
            try
            {
                // "4.5" becomes 4.5f. A non-numeric rating is ignored, and the bar keeps whatever
                // value it already shows.
                rbCoach.setRating(Float.parseFloat(data.get(position).getRating()));
            }
            catch (NumberFormatException e)
            {
            }

            return vi;
        }

    }
}
