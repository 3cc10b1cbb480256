/*
 * Shows a list of coaches fetched from the app's web service and filtered by sport and by search
 * values kept in shared preferences. onCreate sets up the views and reads the sport id from the
 * launching intent. Each onResume re-reads the saved filters and starts a getAvailableCourses
 * task, which builds the request URL, parses the JSON reply into array_couachlist off the main
 * thread, and then binds that list to the ListView through LazyAdapter2. Tapping a row opens the
 * coach's detail screen and, when ads are enabled, may show an interstitial that onResume loads.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.google.android.gms.ads.InterstitialAd;
import com.project.getset.Sportgetset;
import com.project.getset.coachlistGetterSetter;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachList extends Activity {

    private ListView cat_list_detail;
    ProgressDialog progressDialog;
    String success;
    String Tsuccess = "";
    private InterstitialAd mInterstitialAd;
    private String sports = "";
    /**
     * Static, so one list is shared by every instance of this activity; it is replaced with an
     * empty list on each create.
     */
    private static ArrayList<Sportgetset> getset;
    /**
     * Replaced on every fetch; the item click handler looks up coaches in it by row position,
     * matching the adapter built from the same list.
     */
    private ArrayList<coachlistGetterSetter> array_couachlist;
    private String category;
    /**
     * Filter values read from preferences in onResume; each is "" when no value was saved.
     */
    private String location, gender, expirence_level, rating, age;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coachlist);

        ChangeStatsBarColor();
        InitializeView();

        // The sport id must be read here, before any fetch, because doInBackground appends it to
        // the URL.
        getCatid();
        getCatgoryList();

    }

    private void getCatgoryList() {

        getset = new ArrayList<>();

    }

    private void InitializeView() {

        RelativeLayout back_btn = (RelativeLayout) findViewById(R.id.img_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button btn_setting = (Button) findViewById(R.id.btn_setting) ;
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CoachList.this,SearchSettings.class) ;
                startActivity(intent);
            }
        });

        cat_list_detail = (ListView) findViewById(R.id.cat_list_detail);

        // The row position indexes array_couachlist directly, since the adapter shows that list in
        // the same order.
        cat_list_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Intent intent = new Intent(CoachList.this, CoachDetail.class);
                // Appending "" turns the id into a String extra, so the detail screen must read it
                // as a string.
                intent.putExtra("Coach_ID", array_couachlist.get(position).getCoach_id() + "");
                startActivity(intent);

                // mInterstitialAd is only created when isAD is "true", so this same check must
                // guard every use of it.
                if (getString(R.string.isAD).equals("true")) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }

            }
        });

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.coaches));
        txt_title.setTypeface(MainActivity.bebue);

        if (getString(R.string.isAD).equals("true")) {
            // Ad mob here
            final com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest1);
            // The banner starts loading before its listener is set; the listener then shows it on
            // success and hides it on failure.
            mAdView.setAdListener(new AdListener() {
                @Override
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

            // full page ad, loaded in onResume
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstial_ad_id));
        }
    }

    private void getCatid() {

        // getStringExtra returns null when the extra is missing; doInBackground turns that null
        // into "".
        sports = getIntent().getStringExtra("Category_id");

        Log.e("ccccc", sports + "");

    }

    /**
     * Change Status Bar Color
     */
    private void ChangeStatsBarColor() {
        // Change StatusBar Color
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar background
        // are both needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor only exists from API 21, so older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary)); // Set my own color

        }
    }

    /**
     * Runs one coach list request; onPreExecute and onPostExecute run on the UI thread,
     * doInBackground on a worker thread.
     */
    private class getAvailableCourses extends AsyncTask<String, Integer, Integer> {
        /**
         * The task's own dialog, separate from the activity field of the same name; it is not
         * cancelable, so the screen stays blocked until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CoachList.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {


            com.project.utils.HttpHandler sh = new com.project.utils.HttpHandler();

            if (sports == null) {
                // Without this the literal text "null" would be sent as the sport filter.
                sports = "";
            }
            // The city is typed by coaches, so it is encoded; the other filters are the app's own
            // values.
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/coachlist.php?filterbygender=" + gender + "&filterbylocation=" + Uri.encode(location) + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);
            Log.d("URL", getString(R.string.service) + "api/coachlist.php?filterbygender=" + gender + "&filterbylocation=" + location + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);

            Log.e("CheckUrl", jsonStr + "");

            // A fresh list is made on every run, so a failed request leaves the screen with an
            // empty list rather than the previous results.
            array_couachlist = new ArrayList<coachlistGetterSetter>();
            Tsuccess = "";

            if (jsonStr != null) {
                JSONObject jsonRootObject = null;
                try {
                    // The reply is expected as {"data":{"success":"1","category":[...]}}; when
                    // success is not "1", data.category holds a message string instead of an
                    // array.
                    jsonRootObject = new JSONObject(jsonStr);
                    JSONObject data = jsonRootObject.getJSONObject("data");
                    Tsuccess = data.getString("success");
                    if (Tsuccess.equals("1")) {

                        JSONArray jcategory = data.getJSONArray("category");

                        for (int i = 0; i < jcategory.length(); i++) {
                            // Each getString call throws JSONException when its key is missing,
                            // which ends the loop; coaches already added stay in the list.
                            JSONObject c = jcategory.getJSONObject(i);

                            coachlistGetterSetter Ccoachlist = new coachlistGetterSetter();

                            Ccoachlist.setCoach_id(c.getString("coach_id"));
                            Ccoachlist.setCoach_photo(c.getString("coach_photo"));
                            Ccoachlist.setCoach_experience(c.getString("experience"));
                            Ccoachlist.setCoach_rating(c.getString("rating"));
                            Ccoachlist.setCoach_category(c.getString("category_name"));
                            Ccoachlist.setCoach_city(c.getString("city"));
                            Ccoachlist.setCoach_name(c.getString("user_name"));

                            array_couachlist.add(Ccoachlist);

                            Log.d("jcategory", jcategory + "");

                        }
                    } else {
                        // The message is kept so onPostExecute can show it in a toast.
                        category = data.getString("category");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                // A toast cannot be shown from the worker thread, so it is posted to the UI
                // thread.
                CoachList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.internet), Toast.LENGTH_LONG).show();

                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Tsuccess is reset to "" on every fetch, so a failed request or a parse error shows no
            // server message here.
            if (Tsuccess.equals("0")) {
                // Only a reply with success "0" shows the message; an unreachable server was
                // already reported by the toast in doInBackground.
                Toast.makeText(CoachList.this, category, Toast.LENGTH_LONG).show();
            }
            // A new adapter is set after every run, so the list always matches the latest request.
            LazyAdapter2 lazyadapter2 = new LazyAdapter2(CoachList.this, array_couachlist);
            cat_list_detail.setAdapter(lazyadapter2);
        }
    }

    /**
     * Set adapter
     */
    public class LazyAdapter2 extends BaseAdapter {

        private final Activity activity;
        private final ArrayList<coachlistGetterSetter> data;
        private LayoutInflater inflater = null;

        LazyAdapter2(Activity a, ArrayList<coachlistGetterSetter> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the coach record; callers needing the record read
            // array_couachlist.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            RatingBar ratingRate;
            // A recycled row is reused as is, so every field below is overwritten for the current
            // coach.
            if (view == null)
                view = inflater.inflate(R.layout.cell_coachlist, viewGroup, false);

            try {
                TextView title = (TextView) view.findViewById(R.id.txt_trainee_name1);
                TextView txt_trainer_category = (TextView) view.findViewById(R.id.txt_trainer_category);
                TextView txt_location = (TextView) view.findViewById(R.id.txt_location);
                TextView txt_course_description = (TextView) view.findViewById(R.id.txt_course_description);
                TextView txt_course_price = (TextView) view.findViewById(R.id.txt_course_price);
                ratingRate = (RatingBar) view.findViewById(R.id.rate1);


                ImageView img = (ImageView) view.findViewById(R.id.img_trainer_profile);

                title.setTypeface(MainActivity.bebue_normal);
                txt_trainer_category.setTypeface(MainActivity.bebue_normal);
                txt_location.setTypeface(MainActivity.bebue_normal);
                txt_course_description.setTypeface(MainActivity.tf_roboto_regular);
                txt_course_price.setTypeface(MainActivity.bebue_normal);


                title.setText(data.get(i).getCoach_name());
                txt_trainer_category.setText(data.get(i).getCoach_category());
                txt_course_description.setText(data.get(i).getCoach_experience());
                txt_location.setText(data.get(i).getCoach_city());

                String rating = data.get(i).getCoach_rating();
                try {
                    // A rating that is not a number throws here, leaving the rating bar and rating
                    // text unchanged for this row.
                    ratingRate.setRating(Float.parseFloat(rating));

                    double value = Float.parseFloat(rating);
                    // Rounds to two decimals before formatting to one, e.g. "4.27" becomes 427
                    // hundredths, so 4.27, which formats as "4.3"; "3" becomes "3.0".
                    value = (double) Math.round(value * 100) / 100;

                    String valueTwoDecimal;
                    DecimalFormat form = new DecimalFormat("#0.0");
                    valueTwoDecimal = form.format(value);

                    txt_course_price.setText((valueTwoDecimal) + " " + getString(R.string.rating));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


                // Spaces in the file name are escaped for the URL, e.g. "my pic.jpg" loads from
                // service + "images/my%20pic.jpg"; the placeholder shows until the image arrives.
                Picasso.with(activity)
                        .load(getString(R.string.service) +"images/"+ data.get(i).getCoach_photo().replace(" ", "%20"))
                        .placeholder(R.drawable.rect_placeholder)
                        .into(img);

            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    private void getdatafromsharedPrefrence() {

        //access values form preferences
        SharedPreferences formValues = getSharedPreferences("form_values", MODE_PRIVATE);
        // Each missing key defaults to "", so that filter is sent empty in the request URL.
        location = formValues.getString("location", "");
        gender = formValues.getString("gender", "");
        expirence_level = formValues.getString("expirence_level", "");
        rating = formValues.getString("rating", "");
        age = formValues.getString("age_group", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read before the task starts, so any change saved while this screen was
        // hidden is used by the next fetch.
        getdatafromsharedPrefrence();
        // Runs on every resume, including on return from the settings and detail screens, so the
        // list is fetched again each time.
        new getAvailableCourses().execute();

        if (getString(R.string.isAD).equals("true")) {
            AdRequest adRequest1 = new AdRequest.Builder().build();
            // The interstitial is loaded here rather than in onCreate, so a new ad is requested
            // each time the screen returns to the foreground.
            mInterstitialAd.loadAd(adRequest1);
        }

    }
}
