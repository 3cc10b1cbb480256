/*
 * Lists the courses of one coach, taken from the service's my_courses endpoint for the coach id in
 * the launching intent. onCreate reads the intent extras and wires the views before starting
 * getMycourses, because the task builds its URL from Coach_ID. The task downloads the raw body in
 * the background. onPostExecute checks "success" and then hands the same text to setDataInLayout,
 * which parses the rows into arrCoursesList and binds LazyAdapterMyCourses. The list loads once
 * per onCreate, and row clicks open CourseDetail for the tapped course id.
 */
package com.project.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.getset.courselistGetterSetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesByCoach extends AppCompatActivity {

    /**
     * Filled from intent extras in InitializeViews and passed unchanged to CoachAddCourse.
     */
    private String CoachName, CoachCategoryID,CoachPhoto, Coach_ID;
    private ListView list_courses;
    ArrayList<courselistGetterSetter> arrCoursesList;
    /**
     * True when the screen was opened with the "trainer" extra set, false otherwise.
     */
    Boolean user_type;
    String success;
    FloatingActionButton addCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursebycoach);

        ChangeStatsBarColor();
        InitializeViews();
        // This must follow InitializeViews because the request URL uses Coach_ID. It runs only on
        // creation, so coming back from CoachAddCourse does not reload the list.
        new getMycourses().execute();
    }

    private void InitializeViews() {


        Intent i = getIntent();
        user_type = i.getBooleanExtra("trainer", false);
        Coach_ID = i.getStringExtra("Coach_ID");
        CoachPhoto = i.getStringExtra("coachphoto");
        CoachName = i.getStringExtra("coachname");
        CoachCategoryID = i.getStringExtra("coachCategoryID");

        TextView tv = (TextView) findViewById(R.id.head_text);
        tv.setTypeface(MainActivity.bebue_normal);
        tv.setText(getString(R.string.Course_by) + " " + CoachName);

        list_courses = (ListView) findViewById(R.id.list_courses);

        // Only the coach's own list ("trainer") offers adding a course.
        addCourse = (FloatingActionButton) findViewById(R.id.addCourse);
        addCourse.setVisibility(user_type ? View.VISIBLE : View.GONE);
        addCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent add = new Intent(CoursesByCoach.this, CoachAddCourse.class);
                add.putExtra("coachid", Coach_ID);
                add.putExtra("coachname", CoachName);
                add.putExtra("coachphoto", CoachPhoto);
                add.putExtra("coachCategoryID", CoachCategoryID);
                startActivity(add);
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    public class getMycourses extends AsyncTask<Void, Void, Void> {

        String Response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Coach_ID is appended as is; if the extra is missing, string concatenation makes
                // the query "coachid=null".
                URL url = new URL(getString(R.string.service) + "api/my_courses.php?coachid=" + Coach_ID);

                Log.d("URL", "" + url);

                URLConnection connection = url.openConnection();
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                Log.d("input", "" + inputStream);

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined without separators. That is enough for JSON, where newlines
                // between tokens are only whitespace.
                String line = bufferedReader.readLine();
                StringBuilder builder = new StringBuilder();
                while (line != null) {
                    builder.append(line);
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                Log.d("URL", "" + builder);

                // After any caught error Response keeps its empty default. Parsing it in
                // onPostExecute then throws a JSONException, which is caught, so the screen shows
                // no list and no toast.
                Response = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                JSONObject json = new JSONObject(Response);
                // Parsed on the UI thread. The body is parsed again in setDataInLayout to read the
                // "category" array.
                success = json.getString("success");
                if (success.equals("1")) {
                    setDataInLayout(Response);
                } else {
                    // Any value other than "1" is treated as the coach having no courses.
                    Toast.makeText(CoursesByCoach.this, getString(R.string.no_course_found), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    public void setDataInLayout(String response) {
        try {
            arrCoursesList = new ArrayList<courselistGetterSetter>();
            arrCoursesList.clear();
            JSONObject json = new JSONObject(response);
            // The top-level "category" array holds the courses. If it is missing, the
            // JSONException is caught and no adapter is set.
            JSONArray jCourses = json.getJSONArray("category");
            Log.d("jgallery", "" + jCourses.length());
            for (int i = 0; i < jCourses.length(); i++) {
                JSONObject c = jCourses.getJSONObject(i);
                courselistGetterSetter data = new courselistGetterSetter();


                // optString gives an empty string for an absent field, so an entry with missing
                // keys still appears as a row.
                data.setCoach_id(c.optString("coach_id"));
                data.setCourse_name(c.optString("course_name"));
                data.setCourse_detail(c.optString("course_detail"));
                data.setCategory_name(c.optString("category_name"));
                data.setCourse_id(c.optString("course_id"));
                data.setCoach_name(c.optString("coach_name"));
                data.setCourse_city(c.optString("course_city"));

                arrCoursesList.add(data);
            }
            LazyAdapterMyCourses coursesAdapter = new LazyAdapterMyCourses(CoursesByCoach.this, arrCoursesList);
            list_courses.setAdapter(coursesAdapter);
            coursesAdapter.notifyDataSetChanged();
            // Rows become clickable only after a successful load. The listener reads the
            // activity's list, which holds the same entries the adapter shows.
            list_courses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    Intent in=new Intent(CoursesByCoach.this,CourseDetail.class);
                    in.putExtra("courseId",arrCoursesList.get(i).getCourse_id());
                    startActivity(in);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public class LazyAdapterMyCourses extends BaseAdapter {
        private final Activity activity;
        private final ArrayList<courselistGetterSetter> data;
        private LayoutInflater inflater = null;


        public LazyAdapterMyCourses(Activity a, ArrayList<courselistGetterSetter> items) {
            activity = a;
            this.data = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the index, not the course.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View vi = convertView;
            // A recycled view is reused, and its texts are overwritten below.
            if (convertView == null)

                vi = inflater.inflate(R.layout.cell_mycourse, viewGroup, false);
            try {
                TextView txt_coursename = (TextView) vi.findViewById(R.id.txt_coursename);
                TextView txt_coursecity = (TextView) vi.findViewById(R.id.txt_coursecity);
                TextView coursedetails = (TextView) vi.findViewById(R.id.txt_coursedetails);
                TextView txt_firstletter = (TextView) vi.findViewById(R.id.txt_firstletter);

                txt_coursename.setTypeface(MainActivity.bebue);
                txt_coursecity.setTypeface(MainActivity.bebue_light);
                coursedetails.setTypeface(MainActivity.tf_roboto_regular);

                txt_coursename.setText(data.get(i).getCourse_name());
                txt_coursecity.setText("" + data.get(i).getCourse_city());
                coursedetails.setText("" + data.get(i).getCourse_detail());
                // Shows the course name's first character in upper case, e.g. "yoga basics" gives
                // "Y". An empty name throws StringIndexOutOfBoundsException, which is caught, and
                // this view keeps the text it had before.
                txt_firstletter.setText(data.get(i).getCourse_name().substring(0, 1).toUpperCase());

            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return vi;
        }
    }



    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar color can be set only from Lollipop on; older versions get just the flag
        // changes above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

}
