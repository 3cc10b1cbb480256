/*
 * Runs a course search from a text field and lists what the server returns. When the keyboard's
 * search action fires with non-empty text, the query is copied into e_search and a getCatList task
 * starts. That task shows a blocking progress dialog and calls the search endpoint in the
 * background. It then parses the JSON into Tsuccess, Category and array_searchedcourselist, and
 * back on the UI thread it either toasts the message or binds the list through LazyAdapter.
 * Tapping a row opens CourseDetail with that course's id. These fields live on the activity and
 * are only overwritten, never reset, so a search whose response lacks a key can show values left
 * by an earlier search.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.getset.courselistGetterSetter;
import com.project.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity
{
    private RelativeLayout img_btnback;
    private ListView cat_list_detail;
    String success;
    EditText edt_search;
    /**
     * Tsuccess is the server's "success" string ("1" for results, "0" for a message); Category
     * carries the message shown for "0".
     */
    private String Tsuccess,Category;
    private ProgressDialog progressDialog;
    /**
     * The query is captured on the UI thread before the task starts, and doInBackground reads it
     * from here rather than from its params.
     */
    private String e_search;
    /**
     * Replaced by a fresh list when a search returns results; each adapter keeps whichever list it
     * was given.
     */
    private ArrayList<courselistGetterSetter> array_searchedcourselist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ChangeStatsBarColor();
        initialize();
        // Must follow initialize(), which looks up img_btnback; calling it earlier would set a
        // listener on a null view.
        clickEvent();
    }

    private void initialize()
    {
        img_btnback=(RelativeLayout) findViewById(R.id.img_btnback);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        cat_list_detail=(ListView) findViewById(R.id.cat_list_detail);
        edt_search = (EditText) findViewById(R.id.edt_search);

        txt_title.setText(getString(R.string.Search));

        txt_title.setTypeface(MainActivity.bebue);

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for other actions leaves
                // their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    e_search=edt_search.getText().toString();

                    // An empty query starts nothing, but the action is still reported as handled.
                    if (e_search.length()>0)
                    {
                        // Each search gets its own task instance, since an AsyncTask can execute
                        // only once.
                        new getCatList().execute();
                    }
                    return true;

                }
                return false;
            }
        });
    }

    private void clickEvent()
    {
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clearing the translucent flag and requesting system bar backgrounds lets setStatusBarColor
     * take effect; that call exists only from API 21.
     */
    private void ChangeStatsBarColor() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /** Closes the dialog of a search still running, so that its window goes with the screen. */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Binds courses to cell_courselist rows, reusing a recycled row view when one is passed in.
     */
    public class LazyAdapter extends BaseAdapter
    {
        private final ArrayList<courselistGetterSetter> data;
        private final Activity activity;
        private LayoutInflater inflater=null;

        LazyAdapter(Activity a, ArrayList<courselistGetterSetter> classesItems) {
            activity = a;
            data = classesItems;
            inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the course, so click handling reads the list
            // directly by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position,  View convertView,  ViewGroup parent)
        {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.cell_courselist, parent, false);

            TextView txt_name = (TextView) convertView.findViewById(R.id.txt_trainee_name1);
            TextView txt_location = (TextView) convertView.findViewById(R.id.txt_location);
            TextView txt_category = (TextView) convertView.findViewById(R.id.txt_trainer_category);
            TextView txt_description = (TextView) convertView.findViewById(R.id.txt_course_description);
            TextView txt_price = (TextView) convertView.findViewById(R.id.txt_course_price);
            TextView btn_select = (TextView) convertView.findViewById(R.id.enroll);
            ImageView img_user = (ImageView) convertView.findViewById(R.id.img_trainer_profile);
            TextView txt_left = (TextView) convertView.findViewById(R.id.txt_seat_left);

            txt_name.setTypeface(MainActivity.bebue_normal);
            btn_select.setTypeface(MainActivity.bebue_normal);
            txt_location.setTypeface(MainActivity.bebue_normal);
            txt_left.setTypeface(MainActivity.bebue_normal);
            txt_category.setTypeface(MainActivity.bebue_normal);
            txt_description.setTypeface(MainActivity.tf_roboto_regular);
            txt_price.setTypeface(MainActivity.bebue_normal);

            courselistGetterSetter track = data.get(position);

            txt_name.setText(track.getCourse_name());
            // All spaces are stripped from the city, so "New York" is shown as "NewYork".
            txt_location.setText(track.getCourse_city().replace(" ",""));
            txt_left.setText(track.getSeats_left()+" SEATS LEFT");
            txt_category.setText(track.getCategory_name()+" (by "+track.getCoach_name()+")");
            // Concatenation with an empty string shows a null detail as the text "null" instead of
            // failing.
            txt_description.setText(""+track.getCourse_detail());
            txt_price.setText(track.getCourse_price()+" "+ getString(R.string.usd));
            // Spaces in the photo name become %20, so "my pic.jpg" loads from the service base
            // plus "images/course/my%20pic.jpg".
            Picasso.with(activity).load(getString(R.string.service)+"images/course/"+track.getCourse_photo().replace(" ","%20")).into(img_user);
            Log.e("imaeg",getString(R.string.service)+"images/course/"+track.getCourse_photo().replace(" ","%20"));

            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rate1);
            try
            {
                // An unparseable rating empties the bar.
                ratingBar.setRating(Float.parseFloat(data.get(position).getRating()));
            } catch (NumberFormatException ignored){ ratingBar.setRating(0); }

            return convertView;
        }
    }



    /**
     * The String params are ignored and the Integer result is always null; results pass through
     * the activity's fields instead.
     */
    private class getCatList extends AsyncTask<String,Integer,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog =new ProgressDialog(SearchActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Non-cancelable, so the user cannot dismiss the dialog while the request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            HttpHandler sh = new HttpHandler();
            String jsonStr = null;
            try
            {
                // URLEncoder turns "yoga class" into "yoga+class" so the query survives as a
                // single parameter.
                jsonStr = sh.makeServiceCall(getString(R.string.service)+"api/search.php?search="+ URLEncoder.encode(e_search,"UTF-8"));
                Log.d("jsonStr",getString(R.string.service)+"api/search.php?search="+URLEncoder.encode(e_search,"UTF-8"));
            }
            catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            // jsonStr stays null if encoding threw, or if makeServiceCall returned null.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    // Any missing "data" or "success" key throws here, before Tsuccess changes, so
                    // it keeps the previous search's value.
                    Tsuccess = jsonData.getString("success");
                    if (Tsuccess.equals("1"))
                    {
                        // Without "search_result" the list is not replaced, and onPostExecute
                        // shows the previous results again.
                        if (jsonData.has("search_result"))
                        {
                            JSONArray courses_array = jsonData.getJSONArray("search_result");

                            array_searchedcourselist = new ArrayList<>();
                            array_searchedcourselist.clear();

                            // A course missing any key throws and ends the loop; courses parsed
                            // before it stay in the new list.
                            for (int i = 0; i < courses_array.length(); i++)
                            {
                                JSONObject course_json = courses_array.getJSONObject(i);
                                courselistGetterSetter course_obj = new courselistGetterSetter();

                                course_obj.setCourse_id(course_json.getString("course_id"));
                                course_obj.setCourse_name(course_json.getString("course_name"));
                                course_obj.setCourse_detail(course_json.getString("course_detail"));
                                course_obj.setCourse_price(course_json.getString("course_price"));
                                course_obj.setCategory_name(course_json.getString("category_name"));
                                course_obj.setCoach_name(course_json.getString("coach_name"));
                                course_obj.setCourse_photo(course_json.getString("course_photo"));
                                // The seat count comes from the "allowed_trainee" field.
                                course_obj.setSeats_left(course_json.getString("allowed_trainee"));
                                course_obj.setRating(course_json.getString("rating"));
                                // The coach id is taken from "trainer_id".
                                course_obj.setCoach_id(course_json.getString("trainer_id"));
                                course_obj.setCourse_city(course_json.getString("course_city"));

                                array_searchedcourselist.add(course_obj);
                            }
                        }
                    }
                    else if (Tsuccess.equals("0"))
                    {
                            // For status "0" the server sends a message string under
                            // "search_result" instead of an array.
                            Category=jsonData.getString("search_result");
                    }
                }
                catch (final JSONException | NullPointerException e) { e.printStackTrace(); }
            }
            else
            {
                // Category holds the message text, which is shown when Tsuccess is "0".
                Category=getString(R.string.complain_error);
                // Forces the toast path so a failed request shows the complaint text.
                Tsuccess="0";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer a)
        {

            // The dialog is dismissed only if still showing, because onDestroy may already have
            // closed it.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // A null Tsuccess means the first response could not be parsed, so neither a toast nor
            // a new list appears.
            if(Tsuccess!=null)
            {
                // Any status other than "0", including unexpected strings, falls through to
                // showing the list.
                if(Tsuccess.equals("0"))
                {
                    Toast.makeText(SearchActivity.this, Category, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A new adapter is built on every search, bound to the list as it is at that
                    // moment.
                    LazyAdapter adapter=new LazyAdapter(SearchActivity.this, array_searchedcourselist);
                    cat_list_detail.setAdapter(adapter);

                    cat_list_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent iMain = new Intent(SearchActivity.this,CourseDetail.class);
                            // Looks up the clicked course by position in the current list and
                            // passes its id as a string extra named "courseId".
                            iMain.putExtra("courseId",""+array_searchedcourselist.get(position).getCourse_id());
                            startActivity(iMain);
                        }
                    });

                }
            }
        }
    }
}
