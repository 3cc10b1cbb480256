/*
 * Loads sport categories from the service into a sliding pager, then lists the courses that match
 * the filter values saved by the search settings screen. onCreate sets up the views and starts
 * getListCategory. When that request reports success "1", it fills the pager and starts
 * getAvailableCourses, which builds its query from the location, gender, experience, rating, age
 * and sports fields. Tapping a category page stores its id in sports and runs the course request
 * again. arrCoursesList feeds both the list adapter and the item click handler, which opens the
 * course detail only when a user id is saved and otherwise opens the login screen.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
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
import com.project.getset.courselistGetterSetter;
import com.project.utils.ClickableViewPager;
import com.project.utils.FragmentDrawer;
import com.project.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindCourse extends AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * Category id sent as filterbysports. It stays empty until a category page is tapped, so the
     * first course request sends that filter with no value.
     */
    private String sports = "";
    /**
     * Category list filled on the background thread by getListCategory and handed to the pager
     * adapter, which keeps this same list reference.
     */
    private static ArrayList<Sportgetset> getset;
    /**
     * Replaced by a new list at each course request; list rows and item clicks both index into it
     * by position.
     */
    private ArrayList<courselistGetterSetter> arrCoursesList;
    private ListView ll_availbleCourse;
    /**
     * location, gender, expirence_level, rating and age are the filter values read in onResume and
     * appended to the course query.
     */
    private String location;
    private String gender;
    private String expirence_level;
    private String rating;
    private String age;
    /**
     * Success flag of the last course response. It is null when no response arrived or it could
     * not be read far enough to get the flag.
     */
    private String Tsuccess;
    /**
     * Text for the failure toast: the server's message when success is "0", otherwise a string
     * resource for a parse failure or a missing response.
     */
    private String category;
    /**
     * Null when no user is logged in, which sends list taps to the login screen instead of the
     * course detail.
     */
    private String uid;
    private SharedPreferences Shared_UserLoginDetail;
    //Drawer Value
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are initialised before loading starts because the tasks' completion steps use
        // ll_availbleCourse and the pager found in this layout.
        setContentView(R.layout.activity_findcourse);

        ChangeStatsBarColor();
        InitilizeViews();
        getCatgoryList();
    }

    //GetList of category
    private void getCatgoryList() {
        // A fresh list is made before each task run; the task clears it again before filling it.
        getset = new ArrayList<>();
        new getListCategory().execute();

    }

    //Change StatusBar Color; the color itself is only set from LOLLIPOP on
    private void ChangeStatsBarColor() {
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds lets
        // the color set below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(FindCourse.this, R.color.colorPrimary));
    }

    private void InitilizeViews() {
        //sharedpreference for user details
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        // The user id is read only here, at creation, so a login made later is not seen until this
        // activity is created again.
        uid = Shared_UserLoginDetail.getString("uid", null);

        //Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);

        final TextView txt_title = (TextView) findViewById(R.id.txt_title);

        ll_availbleCourse = (ListView) findViewById(R.id.ll_availbleCourse);

        Button btn_filter = (Button) findViewById(R.id.btn_filter);

        final ImageButton drawerButton = (ImageButton) findViewById(R.id.btn_drawer);
        final RelativeLayout img_btn = (RelativeLayout) findViewById(R.id.img_btn);
        ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);

        //navigation Drawer Get object from layout file
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Connects the navigation drawer fragment to the drawer layout and the toolbar.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);

        // In right-to-left layouts the drawer button is flipped horizontally.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            drawerButton.setRotationY(180);
        }

        drawerButton.setVisibility(View.VISIBLE);
        // The toolbar becomes the action bar with its own title hidden, because txt_title shows
        // the screen title.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        btn_search.setVisibility(View.GONE);
        img_btn.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.courses));
        txt_title.setTextSize(26.0f);
        txt_title.setTypeface(MainActivity.bebue);

        btn_filter.setVisibility(View.VISIBLE);

        // Filters are edited in SearchSettings. The new values are read in onResume but only take
        // effect at the next course request.
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FindCourse.this, SearchSettings.class);
                startActivity(i);
            }
        });
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        ll_availbleCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Click", "click");
                if (uid != null) {
                    Intent i = new Intent(FindCourse.this, CourseDetail.class);
                    // The course id is passed as a string extra under "courseId".
                    i.putExtra("courseId", arrCoursesList.get(position).getCourse_id() + "");
                    startActivity(i);
                } else {
                    Intent intent = new Intent(FindCourse.this, Login.class);
                    startActivity(intent);
                }
            }
        });

        // Ads load only when the isAD string resource is exactly "true". The ad view is shown once
        // an ad loads and hidden when loading fails.
        if (getString(R.string.isAD).equals("true")) {
            final AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    mAdView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filter values are read each time this screen comes to the front, so changes made in
        // SearchSettings reach the next course request. Unset keys give empty strings.
        SharedPreferences shared = getSharedPreferences("form_values", Context.MODE_PRIVATE);
        location = shared.getString("location", "");
        gender = shared.getString("gender", "");
        expirence_level = shared.getString("expirence_level", "");
        rating = shared.getString("rating", "");
        age = shared.getString("age_group", "");
    }

    /**
     * Back opens MainActivity with CLEAR_TOP instead of calling super, so activities above an
     * existing MainActivity in the task are cleared.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    //Get the categories list
    private class getListCategory extends AsyncTask<String, Integer, Integer> {
        final ProgressDialog pd = new ProgressDialog(FindCourse.this);
        /**
         * Stays null when there is no response or parsing fails before the flag is read; in that
         * case onPostExecute only dismisses the dialog.
         */
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }


        @Override
        protected Integer doInBackground(String... params) {
            getset.clear();
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = getString(R.string.service) + "api/category.php?";
            String jsonStr = sh.makeServiceCall(url);
            Log.d("jsonStr", jsonStr + "");
            // doInBackground runs off the main thread, so the no-connection toast is posted to the
            // UI thread.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject object = jsonObj.getJSONObject("data");
                    // The flag is read before the array. If "category" is missing, the
                    // JSONException leaves success at "1" with an empty list: no pager adapter is
                    // set, but courses are still requested.
                    success = object.getString("success");
                    JSONArray categories = object.getJSONArray("category");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject c = categories.getJSONObject(i);
                        Sportgetset sport = new Sportgetset();
                        sport.setCategory_id(c.getString("id"));
                        sport.setCategory_name(c.getString("category_name"));
                        sport.setCategory_image(c.getString("image"));
                        // adding category to category list
                        getset.add(sport);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(),
                                "Please Check Your Internet!", Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Dismiss the progress dialog
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Only "1" continues. The pager adapter is set only for a non-empty list, while the
            // course request runs either way.
            if (success != null)
                if (success.equals("1")) {
                    ClickableViewPager mPager = (ClickableViewPager) findViewById(R.id.slidingCourse);
                    //now Set the Pagereder Adapter
                    if (!getset.isEmpty())
                        mPager.setAdapter(new SlidingImage_Adapter(FindCourse.this, getset));

                    //Get the list of courses
                    new getAvailableCourses().execute();
                }
        }
    }

    //Category image adapter for the sliding view pager
    class SlidingImage_Adapter extends PagerAdapter {

        private final ArrayList<Sportgetset> data;
        private final LayoutInflater inflater;
        private final Context context;


        SlidingImage_Adapter(Context context, ArrayList<Sportgetset> data) {
            this.context = context;
            this.data = data;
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

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup view, final int position) {
            // The layout is inflated without attaching it and is added to the container explicitly
            // further down, as PagerAdapter requires.
            View imageLayout = inflater.inflate(R.layout.courseview1, view, false);

            TextView textView = (TextView) imageLayout.findViewById(R.id.txt_view);

            textView.setTypeface(MainActivity.tf_roboto_regular);
            textView.setText(data.get(position).getCategory_name());

            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.SliderImage);
            imageView.setTag(position);

            // The image URL is service + "images/" + the stored file name; the placeholder shows
            // while loading and on error.
            Picasso.with(context)
                    .load(getString(R.string.service) + "images/" + data.get(position).getCategory_image())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView);

            view.addView(imageLayout);

            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The other filters keep the values read in onResume; only the category
                    // changes before the course request repeats.
                    sports = (data.get(position).getCategory_id());
                    new getAvailableCourses().execute();
                }
            });

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so matching a view to its
            // key is an equality check.
            return view.equals(object);
        }

        /**
         * No state is saved or restored, so pages are rebuilt from data after recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public float getPageWidth(int position) {
            // 1 / 4 = 0.25, so each page takes a quarter of the pager width and four fit on screen
            // at once.
            return 1.f / 4.0f;
        }
    }

    //Get Courses list with all filteration
    private class getAvailableCourses extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FindCourse.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            arrCoursesList = new ArrayList<>();
            arrCoursesList.clear();
            // Resetting the flag keeps a previous request's result from deciding this request's
            // toast.
            Tsuccess = null;
            // Values are appended as stored, the city URL-encoded. Example: with gender stored as g
            // and nothing else set, the query ends
            // filterbygender=g&filterbylocation=&filterbyrating=&filterbyexperience=&filterbyage=&filterbysports=.
            String link = getString(R.string.service) + "api/courselist.php?filterbygender=" + gender + "&filterbylocation=" + Uri.encode(location) + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports;
            HttpHandler httpHandler = new HttpHandler();
            String jsonString = httpHandler.makeServiceCall(link);
            if (jsonString != null) {
                try {
                    // Logs the same query with the location not encoded.
                    Log.e("Check", getString(R.string.service) + "api/courselist.php?filterbygender=" + gender + "&filterbylocation=" + location + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONObject mainObject = jsonObject.getJSONObject("data");
                    Tsuccess = mainObject.getString("success");
                    // On "1" the course array is optional; without it the list stays empty. On "0"
                    // the server's message is read from the "category" key.
                    if (Tsuccess.equals("1")) {
                        if (mainObject.has("category")) {
                            JSONArray mainArray = mainObject.getJSONArray("category");
                            for (int j = 0; j < mainArray.length(); j++) {
                                JSONObject object = mainArray.getJSONObject(j);
                                courselistGetterSetter getterSetter = new courselistGetterSetter();
                                getterSetter.setCoach_id(object.getString("trainer_id"));
                                getterSetter.setCourse_name(object.getString("course_name"));
                                getterSetter.setCourse_detail(object.getString("course_detail"));
                                getterSetter.setCourse_price(object.getString("course_price"));
                                getterSetter.setCategory_name(object.getString("category_name"));
                                getterSetter.setCourse_id(object.getString("course_id"));
                                getterSetter.setCoach_name(object.getString("coach_name"));
                                getterSetter.setCourse_city(object.getString("course_city"));
                                getterSetter.setCourse_photo(object.getString("course_image"));
                                getterSetter.setRating(object.getString("rating"));
                                getterSetter.setSeats_left(object.getString("allowed_trainee"));
                                arrCoursesList.add(getterSetter);
                            }
                        }
                    } else if (Tsuccess.equals("0")) {
                        category = mainObject.getString("category");
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    category = getString(R.string.s_wrong);
                }
            } else {
                // With no response Tsuccess stays null, so onPostExecute shows this text.
                category = getString(R.string.internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A toast appears only for a missing response or "0". The adapter is set regardless,
            // so an empty result clears the earlier rows.
            if (Tsuccess == null || Tsuccess.equals("0")) {
                Toast.makeText(FindCourse.this, category, Toast.LENGTH_LONG).show();
            }
            LazyAdapter adapter = new LazyAdapter(FindCourse.this, arrCoursesList);
            ll_availbleCourse.setAdapter(adapter);
        }
    }

    //Now List Adapter for courses
    public class LazyAdapter extends BaseAdapter {
        private final Activity activity;
        private final ArrayList<courselistGetterSetter> data;
        private LayoutInflater inflater = null;

        public LazyAdapter(Activity a, ArrayList<courselistGetterSetter> arrCoursesList) {
            activity = a;
            data = arrCoursesList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position, not the course; callers that need the course index into the list
         * themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // A recycled row is reused, and each text field is set again below, so its earlier
            // text is overwritten.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cell_courselist, parent, false);

            TextView course_name = (TextView) vi.findViewById(R.id.txt_trainee_name1);
            TextView location = (TextView) vi.findViewById(R.id.txt_location);
            TextView category = (TextView) vi.findViewById(R.id.txt_trainer_category);
            TextView course_detail = (TextView) vi.findViewById(R.id.txt_course_description);
            TextView course_price = (TextView) vi.findViewById(R.id.txt_course_price);
            TextView enroll = (TextView) vi.findViewById(R.id.enroll);
            ImageView profile_image = (ImageView) vi.findViewById(R.id.img_trainer_profile);

            TextView txt_seats_left = (TextView) vi.findViewById(R.id.txt_seat_left);

            courselistGetterSetter element = data.get(position);

            enroll.setTypeface(MainActivity.bebue_light);
            txt_seats_left.setTypeface(MainActivity.bebue_normal);
            location.setText(element.getCourse_city());
            location.setTypeface(MainActivity.bebue_light);
            course_name.setTypeface(MainActivity.bebue_normal);
            category.setTypeface(MainActivity.bebue_light);
            course_detail.setTypeface(MainActivity.tf_roboto_regular);

            course_name.setText(element.getCourse_name());
            // Reads as category, then the "by" string and the coach in parentheses; for category A
            // and coach B: "A (<by> B)".
            category.setText(element.getCategory_name() + " (" + getString(R.string.by)
                    + " " + element.getCoach_name() + ")");
            course_detail.setText(element.getCourse_detail());
            // The seat count comes from the response's allowed_trainee field.
            txt_seats_left.setText(element.getSeats_left() + " " + getString(R.string.txt_seats_left));

            course_price.setTypeface(MainActivity.bebue_light);
            course_price.setText(getString(R.string.usd) + " " + element.getCourse_price());

            Picasso.with(activity)
                    .load(getString(R.string.service) + "images/course/" + element.getCourse_photo().replace(" ", "%20"))
                    .placeholder(R.drawable.rect_placeholder)
                    .into(profile_image);

            Log.d("Image", getString(R.string.service) + "images/course/" + element.getCourse_photo().replace(" ", "%20"));

            try {
                RatingBar ratingBar = (RatingBar) vi.findViewById(R.id.rate1);
                // A rating that is not a number leaves the bar unchanged, because the
                // NumberFormatException is ignored.
                ratingBar.setRating(Float.parseFloat(data.get(position).getRating()));
            } catch (NumberFormatException ignored) {

            }
            return vi;
        }
    }
}
