/*
 * Loads sport categories from a web service into a horizontal pager, then loads a list of coaches
 * filtered by saved search settings and the chosen category, and opens a coach's detail screen
 * when a row is tapped. onCreate starts getListCategory, whose onPostExecute fills the pager and,
 * only when the server flag is "1", starts getAvailableCourses; tapping a category stores its id
 * in sports and starts getAvailableCourses again. Filter values are reread from the "form_values"
 * preferences in every onResume and go into the next coach request. Each coach request replaces
 * array_couachlist, which the list's click listener indexes by row position, so that list must
 * stay in step with the adapter shown.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.project.getset.Sportgetset;
import com.project.getset.coachlistGetterSetter;
import com.project.utils.ClickableViewPager;
import com.project.utils.FragmentDrawer;
import com.project.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindCoach extends AppCompatActivity {
    private ListView ll_availbleCourse;
    private SharedPreferences Shared_UserLoginDetail;
    /**
     * Filter strings read from "form_values" in getdatafromsharedPrefrence and joined into the
     * coach query; category instead holds the server's message text when a coach response is not
     * successful.
     */
    private String location, rating, gender, expirence_level, age, category;
    /**
     * Category id of the last tapped pager item; it starts empty, so the first coach request sends
     * an empty filterbysports value.
     */
    private String sports = "";
    /**
     * Static list shared by getListCategory and SlidingImage_Adapter; it is created in
     * getCatgoryList and cleared and filled on the background thread.
     */
    private static ArrayList<Sportgetset> getset;
    private String uid;
    /**
     * Success flag of the last coach response, reset to null before each request so a failed
     * request cannot keep an earlier "0" or "1".
     */
    private String Tsuccess;
    /**
     * A fresh list per coach request; the item click listener reads the row position from it, so
     * it must be the list the current LazyAdapter2 was built on.
     */
    private ArrayList<coachlistGetterSetter> array_couachlist;
    ProgressDialog progressDialog;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findcoach);
        ChangeStatsBarColor();
        InitializeViews();
        getCatgoryList();
    }

    private void getCatgoryList() {
        // The list must exist before the task starts, because doInBackground calls clear on it.
        getset = new ArrayList<>();
        new getListCategory().execute();
    }

    private void InitializeViews() {

        // Login details live in the "user" preferences; uid is null when no value was stored.
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        uid = Shared_UserLoginDetail.getString("uid", null);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView txt_title = findViewById(R.id.txt_title);
        ll_availbleCourse = findViewById(R.id.ll_availbleCourse);
        Button filter = findViewById(R.id.btn_filter);
        ImageButton txt_drawer = findViewById(R.id.btn_drawer);
        RelativeLayout img_btn = findViewById(R.id.img_btn);
        ImageButton btn_search = findViewById(R.id.btn_search);
        // Init Fragment
        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // In right-to-left layouts the drawer button is mirrored so its icon points the matching
        // way.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {

            txt_drawer.setRotationY(180);
        }

        txt_drawer.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btn_search.setVisibility(View.GONE);
        img_btn.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.coach_title));
        txt_title.setTypeface(MainActivity.bebue);
        filter.setVisibility(View.VISIBLE);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SearchSettings is opened without waiting for a result; any new filters reach
                // this screen through the preferences read in onResume.
                Intent intent = new Intent(FindCoach.this, SearchSettings.class);
                startActivity(intent);
            }
        });
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        ll_availbleCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View mview, int position, long id) {
                Intent intent = new Intent(FindCoach.this, CoachDetail.class);
                // The coach id goes to CoachDetail as a string extra under "Coach_ID", taken from
                // the row at the tapped position.
                intent.putExtra("Coach_ID", "" + array_couachlist.get(position).getCoach_id());
                startActivity(intent);
            }
        });

        // Ads are requested only when the isAD string resource is exactly "true"; the view is
        // shown once an ad loads and hidden if loading fails.
        if (getString(R.string.isAD).equals("true")) {

            final AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    mAdView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    mAdView.setVisibility(View.GONE);

                }
            });
        }

    }

    /**
     * Back does not call super; it starts MainActivity with CLEAR_TOP, so if a MainActivity is
     * already in the task, the activities above it, this one included, are finished.
     */
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void ChangeStatsBarColor() {
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor exists only from API 21, hence the version check.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

    }

    /**
     * Pager of sport categories, fed from getset, where each page shows a category name and image
     * and a tap reloads coaches for that category.
     */
    class SlidingImage_Adapter extends PagerAdapter {


        private final ArrayList<Sportgetset> data;
        private final Context context;
        private final LayoutInflater inflater;


        SlidingImage_Adapter(Context context, ArrayList<Sportgetset> IMAGES) {
            this.context = context;
            this.data = IMAGES;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes a quarter of the pager width, so four categories show side by side.
            return 0.25f;

        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.courseview1, view, false);

            TextView txt_trainee_name = imageLayout.findViewById(R.id.txt_view);
            txt_trainee_name.setTypeface(MainActivity.tf_roboto_regular);
            txt_trainee_name.setText(data.get(position).getCategory_name());
            ImageView imageView = imageLayout.findViewById(R.id.SliderImage);
            imageView.setTag(position);

            // The image URL is the service base, then "images/", then the file name as received,
            // with no encoding; the placeholder shows while loading and on error.
            Picasso.with(context).load(getString(R.string.service) +
                    "images/" + data.get(position).getCategory_image()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
            view.addView(imageLayout);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position is final so the click listener can capture it; the chosen id is
                    // stored in the outer field, which the new task reads on its worker thread.
                    sports = data.get(position).getCategory_id();
                    new getAvailableCourses().execute();
                }
            });
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the views that instantiateItem returns.
            return view.equals(object);
        }

        /**
         * Pager state is neither saved nor restored, so after recreation the pages come back only
         * from a new network load.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * List adapter for coach rows that reuses convertView when the list gives one and fills it
     * from the coach record at the same position.
     */
    public class LazyAdapter2 extends BaseAdapter {

        private final Activity activity;
        private final ArrayList<coachlistGetterSetter> data;
        private LayoutInflater inflater = null;

        public LazyAdapter2(Activity a, ArrayList<coachlistGetterSetter> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // getItem returns the position rather than the coach record; callers use
            // array_couachlist to get the record.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Only a missing view is inflated; a recycled one keeps its old contents until the
            // setters below overwrite them.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cell_coachlist, parent, false);
            try {
                final TextView txt_trainee = vi.findViewById(R.id.txt_trainee_name1);
                final TextView txt_trainee_category = vi.findViewById(R.id.txt_trainer_category);
                TextView txt_location = vi.findViewById(R.id.txt_location);
                TextView txt_course_name = vi.findViewById(R.id.txt_course_description);
                final TextView txt_rating = vi.findViewById(R.id.txt_course_price);
                final RatingBar ratingBar = vi.findViewById(R.id.rate1);
                ImageView img_coach_profile = vi.findViewById(R.id.img_trainer_profile);

                //Edit Typeface
                txt_trainee.setTypeface(MainActivity.bebue_normal);
                txt_trainee_category.setTypeface(MainActivity.bebue_normal);
                txt_location.setTypeface(MainActivity.bebue_normal);
                txt_course_name.setTypeface(MainActivity.tf_roboto_regular);
                txt_rating.setTypeface(MainActivity.bebue_normal);

                //here setting data to views
                txt_trainee.setText(data.get(position).getCoach_name());
                txt_trainee_category.setText(data.get(position).getCoach_category());
                txt_course_name.setText(data.get(position).getCoach_experience());
                txt_location.setText(data.get(position).getCoach_city());
                // Example: "4.567" sets the bar to 4.567, gives a of about 456.7, rounds to 457,
                // so f is 4.57, and "#0.0" prints "4.6 RATING". A null rating throws
                // NullPointerException, which the outer catch takes, so the photo load below is
                // skipped too.
                String rat = data.get(position).getCoach_rating();

                // A non-numeric rating empties both the bar and the text of this row.
                try {
                    ratingBar.setRating(Float.parseFloat(rat));
                    double a = Float.parseFloat(rat) * 100.0;
                    double f = Math.round(a) / 100.0;
                    txt_rating.setText(new DecimalFormat("#0.0").format(f) + " RATING");


                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ratingBar.setRating(0);
                    txt_rating.setText("");
                }

                // Only spaces are escaped, so "my pic.jpg" becomes "my%20pic.jpg"; other
                // characters are sent as they are.
                String url = getString(R.string.service) +
                        "images/" + data.get(position).getCoach_photo().replace(" ", "%20");


                Picasso.with(activity).load(url).placeholder(R.drawable.rect_placeholder).into(img_coach_profile);


            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return vi;
        }
    }


    private void getdatafromsharedPrefrence() {
        // Missing keys default to the empty string, so the query carries empty values instead of
        // the text "null".
        SharedPreferences Shared_filter = getSharedPreferences("form_values", MODE_PRIVATE);
        location = Shared_filter.getString("location", "");
        gender = Shared_filter.getString("gender", "");
        expirence_level = Shared_filter.getString("expirence_level", "");
        rating = Shared_filter.getString("rating", "");
        age = Shared_filter.getString("age_group", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filters are refreshed on each resume, for example after returning from SearchSettings,
        // but no request starts here; the new values apply to the next coach load.
        getdatafromsharedPrefrence();
    }


    /**
     * Fetches the category list; success stays null when the response is null or parsing fails
     * before the flag is read, and then onPostExecute does nothing but dismiss the dialog.
     */
    private class getListCategory extends AsyncTask<String, Integer, Integer> {

        /**
         * The dialog is built when the task object is created, which happens on the main thread in
         * getCatgoryList.
         */
        final ProgressDialog pd = new ProgressDialog(FindCoach.this);
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected Integer doInBackground(String... strings) {
            // This is the same list object that an existing SlidingImage_Adapter holds, because
            // the adapter keeps the reference.
            getset.clear();
            HttpHandler sh = new HttpHandler();
            // A null response is treated as having no connection.
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/category.php?");
            if (jsonStr != null) {
                try {
                    Log.d("jsonStr", "" + jsonStr);
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject mainObject = jsonObj.getJSONObject("data");
                    success = mainObject.getString("success");
                    JSONArray jsoncategoryRoot = mainObject.getJSONArray("category");
                    // Each element needs "id", "category_name" and "image"; a missing key throws
                    // JSONException, ends the loop and keeps the items added so far, while success
                    // was already read.
                    for (int k = 0; k < jsoncategoryRoot.length(); k++) {
                        JSONObject jsonCategory = jsoncategoryRoot.getJSONObject(k);
                        Sportgetset sport = new Sportgetset();
                        sport.setCategory_id(jsonCategory.getString("id"));
                        sport.setCategory_name(jsonCategory.getString("category_name"));
                        sport.setCategory_image(jsonCategory.getString("image"));
                        getset.add(sport);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();

                }
            } else {
                // A Toast must be shown from the UI thread, and doInBackground runs on a worker
                // thread.
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Please Check Your Internet!", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
            }
            return null;
        }


        protected void onPostExecute(Integer result) {

            // Shown only from onPreExecute, the dialog is dismissed before the result is checked,
            // so it closes on failure too.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (success != null) {
                // Coaches are loaded only after the categories succeed; with an empty category
                // list the pager gets no adapter, but the coach load still starts.
                if (success.equals("1")) {

                    final ClickableViewPager cp = (ClickableViewPager) findViewById(R.id.slidingCourse);
                    if (!getset.isEmpty()) {
                        cp.setAdapter(new SlidingImage_Adapter(FindCoach.this, getset));
                    }
                    new getAvailableCourses().execute();
                }
            }
        }
    }


    /**
     * Fetches coaches for the current filters and sports value, and always shows the resulting
     * list, which may be empty.
     */
    private class getAvailableCourses extends AsyncTask<String, Integer, Integer> {

        /**
         * This field belongs to the task and is separate from the activity's progressDialog field
         * of the same name.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FindCoach.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpHandler sh = new HttpHandler();
            // A null value would be sent as the text "null", so it is turned back to empty.
            if (sports == null) {
                sports = "";
            }

            // Only the city, typed by coaches, is URL-encoded. With no filters set, the query reads
            // "filterbygender=&filterbylocation=&...&filterbysports=".
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/coachlist.php?"
                    + "filterbygender=" + gender + "&filterbylocation=" + Uri.encode(location) + "&filterbyrating=" + rating +
                    "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);
            // The logged URL shows location without encoding, so it can differ from the URL
            // actually requested.
            Log.d("URL", getString(R.string.service) + "api/coachlist.php?"
                    + "filterbygender=" + gender + "&filterbylocation=" + location + "&filterbyrating=" + rating +
                    "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);
            Log.e("CheckUrl", "" + jsonStr);
            // A new list is made on the worker thread and replaces the field at once, before the
            // adapter is swapped in onPostExecute.
            array_couachlist = new ArrayList<>();
            Tsuccess = null;
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject mainObject = jsonObj.getJSONObject("data");

                    Tsuccess = mainObject.getString("success");
                    // Only "1" leads to parsing coaches; any other flag makes the server's
                    // "category" value a message string instead of an array.
                    if (Tsuccess.equals("1")) {

                        JSONArray jcategory = mainObject.getJSONArray("category");
                        for (int i = 0; i < jcategory.length(); i++) {

                            JSONObject jobj = jcategory.getJSONObject(i);
                            coachlistGetterSetter coachlistGetterSetter = new coachlistGetterSetter();
                            coachlistGetterSetter.setCoach_id(jobj.getString("coach_id"));
                            coachlistGetterSetter.setCoach_photo(jobj.getString("coach_photo"));
                            coachlistGetterSetter.setCoach_experience(jobj.getString("experience"));
                            coachlistGetterSetter.setCoach_rating(jobj.getString("rating"));
                            coachlistGetterSetter.setCoach_category(jobj.getString("category_name"));
                            coachlistGetterSetter.setCoach_city(jobj.getString("city"));
                            coachlistGetterSetter.setCoach_name(jobj.getString("user_name"));
                            // Every field is read with getString, so a missing key throws
                            // JSONException and drops the remaining coaches; those already added
                            // are still shown.
                            array_couachlist.add(coachlistGetterSetter);
                            Log.d("jcategory", "" + jcategory);
                        }

                    } else {
                        category = mainObject.getString("category");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Please Check Your Internet!", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }

            return null;
        }


        protected void onPostExecute(Integer result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The constant comes first so a null flag is handled; only "0" shows the message, and
            // any other flag shows no message.
            if ("0".equals(Tsuccess)) {
                Toast.makeText(FindCoach.this, category, Toast.LENGTH_LONG).show();
            }
            // A new adapter is set each time, so an empty result clears the rows from an earlier
            // search.
            LazyAdapter2 adapter2 = new LazyAdapter2(FindCoach.this, array_couachlist);
            ll_availbleCourse.setAdapter(adapter2);
        }
    }


}
