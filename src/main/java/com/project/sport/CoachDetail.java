/*
 * Shows one coach's profile screen. It reads a coach id from the launching intent, downloads that
 * coach's details as JSON on a background task, and fills text views, a circular profile photo, an
 * image gallery pager and an optional video player. The download task stores what it parses in
 * activity fields, and its onPostExecute reads them back on the main thread. On success it starts
 * a second task that looks the coach up in a local SQLite table named video, which decides which
 * of the two favourite buttons is shown. Those buttons insert or delete the coach's row in that
 * table, and the rating button routes the user by the type saved in the "user" preferences.
 */
package com.project.sport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.project.getset.Sportgetset;
import com.project.getset.course_list_getset;
import com.project.getset.favoriteGetterSetter;
import com.project.utils.CircleTransform;
import com.project.utils.DBAdapter;
import com.squareup.picasso.Picasso;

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

/**
 * The string fields below are written by getCoachDetail.doInBackground on a worker thread and read
 * later in its onPostExecute on the main thread. They are also read by the click handlers, so they
 * stay null until a download succeeds.
 */
public class CoachDetail extends AppCompatActivity {

    private ImageView next_image, prevoious_image;
    private RelativeLayout img_btnback, rl_view, rl_video;
    private ImageButton btn_unfav, btn_fav;
    private Button btn_viewcourse, btn_addrating;
    private TextView txt_coach_name, txt_coachlocation, txt_aboutcoach, txt_experience, txt_college, txt_joinig_date;
    private TextView txt_qualification, txt_achievement, txt_license;
    /**
     * Gallery entries, one per object in the response's gallery array, in response order; the
     * pager adapter shares this same list.
     */
    private ArrayList<Sportgetset> getset;
    /**
     * Static and reset on every getCoachDetails call; this class only creates it and logs its
     * size.
     */
    public static ArrayList<course_list_getset> course_getset;
    private String Coach_ID, str_user_name, str_photo, str_video, str_address, strCity, str_joining_date;
    private String str_experience, str_college, str_about_coach, str_qualification, str_achievement, str_license, c_detail;
    /**
     * success holds the server's "success" string: "1" fills the screen, "0" shows the message
     * kept in general, and null means the request or parse did not get that far.
     */
    private String general, success;
    private VideoView videoView;
    private ImageView img_pro;
    private ViewPager pager;
    private DBAdapter myDbHelper;
    private SQLiteDatabase db;
    /**
     * Shared by the favourite click handlers and the Favourites task; each use closes it after
     * reading.
     */
    private Cursor cur = null;
    /**
     * Rows of the local table for this coach. The Favourites task refills it, and its size picks
     * which favourite button is visible; it is created only once a download succeeds.
     */
    ArrayList<favoriteGetterSetter> informFav;
    /**
     * Not read or written anywhere in this class; button visibility carries the favourite state
     * instead.
     */
    private boolean isfavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachdetail);
        // The order matters: Coach_ID must be read before the click handlers and the download use
        // it, and the views must be found before the task's onPostExecute writes into them.
        getIntentValues();
        ChangeStatsBarColor();
        initialization();
        clickEvent();
        getCoachDetails();
    }

    private void getCoachDetails() {
        // Fresh lists for each download, so gallery items never pile up across calls.
        course_getset = new ArrayList<>();
        getset = new ArrayList<>();
        new getCoachDetail().execute();
    }

    private void getIntentValues() {
        Intent in = getIntent();
        try {
            // If the extra is missing, Coach_ID stays null and later string concatenation turns it
            // into the text "null", for example in the request URL and in the extras passed on.
            Coach_ID = in.getStringExtra("Coach_ID");
            Log.d("Coach_ID", Coach_ID + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        img_btnback = (RelativeLayout) findViewById(R.id.img_btnback);
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        btn_unfav = (ImageButton) findViewById(R.id.btn_unfav);
        btn_fav = (ImageButton) findViewById(R.id.btn_fav);
        btn_viewcourse = (Button) findViewById(R.id.btn_viewcourse);
        btn_addrating = (Button) findViewById(R.id.btn_addrating);
        ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        // Both calls move the scroll view back to its top so the screen opens at the coach header.
        scroll.fullScroll(View.FOCUS_UP);
        scroll.smoothScrollTo(0, 0);

        txt_coach_name = (TextView) findViewById(R.id.txt_coach_name);
        txt_joinig_date = (TextView) findViewById(R.id.txt_joinig_date);
        img_pro = (ImageView) findViewById(R.id.img_pro);

        txt_aboutcoach = (TextView) findViewById(R.id.txt_aboutcoach);
        txt_coachlocation = (TextView) findViewById(R.id.txt_coachlocation);
        txt_experience = (TextView) findViewById(R.id.txt_coachingexperience);
        txt_college = (TextView) findViewById(R.id.txt_collageuniversity);
        txt_qualification = (TextView) findViewById(R.id.txt_qualification);
        txt_achievement = (TextView) findViewById(R.id.txt_achievement);
        txt_license = (TextView) findViewById(R.id.txt_license);

        next_image = (ImageView) findViewById(R.id.image_next);
        prevoious_image = (ImageView) findViewById(R.id.image_before);
        ImageView img_vdo = (ImageView) findViewById(R.id.img_vdo);

        // Opened but not read anywhere in this method.
        SharedPreferences appPreferences = getSharedPreferences("profile", MODE_PRIVATE);

        //typeface
        txt_coach_name.setTypeface(MainActivity.bebue);
        // Typefaces come from static fields on MainActivity, so they must already be set when this
        // screen opens.
        txt_joinig_date.setTypeface(MainActivity.tf_roboto_regular);
        btn_viewcourse.setTypeface(MainActivity.tf_roboto_regular);
        btn_addrating.setTypeface(MainActivity.tf_roboto_regular);

        TextView txt_titlecoachloction = (TextView) findViewById(R.id.txt_titlecoachloction);
        TextView txt_titleaboutcoach = (TextView) findViewById(R.id.txt_titleaboutcoach);
        TextView txt_titlecoachingexperience = (TextView) findViewById(R.id.txt_titlecoachingexperience);
        TextView txt_titlecollege = (TextView) findViewById(R.id.txt_titlecollege);
        TextView txt_titlequalification = (TextView) findViewById(R.id.txt_titlequalification);
        TextView txt_titleachievement = (TextView) findViewById(R.id.txt_titleachievement);
        TextView txt_titlelicense = (TextView) findViewById(R.id.txt_titlelicense);
        TextView txt_titlegallery = (TextView) findViewById(R.id.txt_titlegallery);
        TextView txt_titlevideo = (TextView) findViewById(R.id.txt_titlevideo);

        txt_titlecoachloction.setTypeface(MainActivity.bebue);
        txt_titleaboutcoach.setTypeface(MainActivity.bebue);
        txt_titlecoachingexperience.setTypeface(MainActivity.bebue);
        txt_titlecollege.setTypeface(MainActivity.bebue);
        txt_titlequalification.setTypeface(MainActivity.bebue);
        txt_titleachievement.setTypeface(MainActivity.bebue);
        txt_titlelicense.setTypeface(MainActivity.bebue);
        txt_titlegallery.setTypeface(MainActivity.bebue);
        txt_titlevideo.setTypeface(MainActivity.bebue);

        txt_title.setTypeface(MainActivity.bebue);
        txt_title.setText(getString(R.string.coach_detail));

        videoView = (VideoView) findViewById(R.id.videoView);
        // The video view starts hidden and is only shown once the response has a video file name.
        videoView.setVisibility(View.GONE);
    }


    private void clickEvent() {

        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_viewcourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id and the name with + "" appended, so a null value arrives as the
                // string "null" rather than a missing extra.
                Intent in = new Intent(CoachDetail.this, CoursesByCoach.class);
                in.putExtra("Coach_ID", Coach_ID + "");
                in.putExtra("coachname", str_user_name + "");
                startActivity(in);
            }
        });
        btn_addrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid and utype are null when nothing has been saved, which this handler treats as
                // not logged in.
                SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
                String uid = userPreferences.getString("uid", null);
                String utype = userPreferences.getString("utype", null);
                // Three cases: no utype opens Login; "trainee" opens Review with the coach and
                // user ids; any other type gets the error dialog.
                if (utype != null) {
                    if (utype.equals("trainee")) {
                        Intent in = new Intent(CoachDetail.this, Review.class);
                        in.putExtra("Coach_ID", Coach_ID + "");
                        in.putExtra("uid", uid + "");
                        startActivity(in);
                    } else {
                        showAlertDialog();
                    }
                } else {
                    Intent in = new Intent(CoachDetail.this, Login.class);
                    startActivity(in);
                }
            }
        });

        btn_unfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The buttons are swapped before the database work, so the screen shows the new
                // state even if the delete fails; an IOException while preparing the database is
                // only printed here.
                btn_unfav.setVisibility(View.GONE);
                btn_fav.setVisibility(View.VISIBLE);

                myDbHelper = new DBAdapter(CoachDetail.this);
                try {
                    myDbHelper.createDataBase();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                try {
                    myDbHelper.openDataBase();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }

                db = myDbHelper.getWritableDatabase();
                // The delete is sent through rawQuery, and the statement runs when the cursor is
                // first used, which is the getCount call below. It removes every row for this
                // coach, so duplicate rows are all cleared.
                cur = db.rawQuery("Delete from video where coach_id=?;", new String[]{String.valueOf(Coach_ID)});
                Log.e("delete1", "Delete from video where coach_id=" + Coach_ID + " ;", null);
                if (cur.getCount() != 0)

                    if (cur.moveToFirst()) {
                        do {

                            favoriteGetterSetter bean = new favoriteGetterSetter();

                            String cname = cur.getString(cur.getColumnIndex("user_name"));
                            String trainer_id = cur.getString(cur.getColumnIndex("coach_id"));
                            String description = cur.getString(cur.getColumnIndex("description"));
                            String upcoming = cur.getString(cur.getColumnIndex("location"));

                            bean.setCuname(cname);
                            bean.setTrainer_id(trainer_id);
                            bean.setDescription(description);
                            bean.setCourselocation(upcoming);

                            informFav.add(bean);

                        } while (cur.moveToNext());
                    }
                // Cursor, database and helper are all closed after each click; the next click
                // builds a new DBAdapter.
                cur.close();
                db.close(); // Closing database connection
                myDbHelper.close();
            }
        });

        btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the unfavourite handler: the buttons swap first, then one row with
                // the coach's current name, id, about text and city is inserted.
                btn_unfav.setVisibility(View.VISIBLE);
                btn_fav.setVisibility(View.GONE);
                myDbHelper = new DBAdapter(CoachDetail.this);
                try {
                    myDbHelper.createDataBase();
                } catch (IOException ioe) {
                    // Unlike the other DB paths in this class, a failure to create the database
                    // here is rethrown as an Error instead of being printed.
                    throw new Error("Unable TO Create DataBase");
                }

                try {
                    myDbHelper.openDataBase();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }

                db = myDbHelper.getWritableDatabase();
                // The values come from the last download, so tapping before it finishes stores
                // nulls in these columns.
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_name", str_user_name);
                contentValues.put("coach_id", Coach_ID);
                contentValues.put("description", str_about_coach);
                contentValues.put("location", strCity);

                // insert returns -1 on failure instead of throwing, and that result is not
                // checked.
                db.insert("video", null, contentValues);
                myDbHelper.close();
            }
        });
    }

    private void showAlertDialog() {
        // On API 21 and above the dialog uses the platform Material alert theme; older devices get
        // the default theme.
        AlertDialog.Builder alertDialog = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog= new AlertDialog.Builder(CoachDetail.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog= new AlertDialog.Builder(CoachDetail.this);
        }
        alertDialog.setTitle(getString(R.string.error_title))
                .setMessage(getString(R.string.error_message))
                .setNegativeButton(getString(R.string.error_button), new DialogInterface.OnClickListener() {
                    // Empty handler: tapping the button only closes the dialog, since AlertDialog
                    // buttons dismiss it by default.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Runs the network request and JSON parsing off the main thread, then updates the views in
     * onPostExecute. It returns nothing itself; its results travel through the activity fields.
     */
    public class getCoachDetail extends AsyncTask<Void, Void, Void> {

        /**
         * Always the empty string; it is only logged after parsing.
         */
        final String Response = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The base address comes from the service string resource; for a coach id of 7 the
                // path part is api/view_trainer_full_detail.php?coachid=7.
                URL url = new URL(getString(R.string.service) + "api/" + "view_trainer_full_detail.php?coachid=" + Coach_ID);
                Log.d("URL", url + "");

                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream input = connection.getInputStream();
                Log.d("input", input + "");
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line = reader.readLine();
                StringBuilder builder = new StringBuilder();

                // Joins the body line by line without line separators, which is enough since JSON
                // does not depend on newlines between tokens.
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                reader.close();
                JSONObject jObject;
                try {
                    jObject = new JSONObject(builder.toString());
                    Log.d("jObject", jObject + "");
                    JSONObject jdata = jObject.getJSONObject("data");
                    Log.d("jdata", jdata + "");

                    // success is set before any other field, so if a later getString throws,
                    // success can be "1" while the fields after the failing key stay null and
                    // later show as "-".
                    success = jdata.getString("success");

                    // The fields come from data.general. Every key except city uses getString,
                    // which throws on a missing key and ends parsing at that key.
                    if (success.equals("1")) {
                        JSONObject jgeneral = jdata.getJSONObject("general");

                        String str_id = jgeneral.getString("id");
                        str_user_name = jgeneral.getString("user_name");
                        str_photo = jgeneral.getString("photo");
                        str_video = jgeneral.getString("video");

                        // optString returns an empty string for a missing city, so the location
                        // text shows blank rather than "-".
                        strCity = jgeneral.optString("city");
                        str_experience = jgeneral.getString("experience");
                        str_qualification = jgeneral.getString("qualification");
                        str_achievement = jgeneral.getString("achievement");
                        str_license = jgeneral.getString("license");
                        str_joining_date = jgeneral.getString("joining_date");
                        str_college = jgeneral.getString("college");
                        str_about_coach = jgeneral.getString("about_coach");
                        // "\\n" in Java source is a backslash followed by n, so this replaces
                        // literal backslash-n pairs in the text, for example "Hi\ncoach" becomes
                        // "Hi coach", and leaves real newline characters alone.
                        str_about_coach = str_about_coach.replace("\\n", " ");

                        // get the gallery
                        JSONArray jgallery = jgeneral.getJSONArray("gallery");
                        Log.d("jgallery", jgallery.length() + "");
                        // Each gallery object must have an "images" key; its value is the file
                        // name that the pager adapter later appends to the gallery path.
                        for (int i = 0; i < jgallery.length(); i++) {
                            JSONObject jo = jgallery.getJSONObject(i);
                            Sportgetset obj_sportgetset = new Sportgetset();
                            obj_sportgetset.setGallery(jo.getString("images"));
                            Log.d("gallery_img", jo.getString("images") + "");

                            getset.add(obj_sportgetset);
                        }
                    } else if (success.equals("0")) {
                        // On failure the server sends general as a plain message string, which
                        // onPostExecute shows in a toast.
                        general = jdata.getString("general");
                        Log.d("general", general + "");
                    }
                } catch (JSONException e) {
                    e.getMessage();
                    e.printStackTrace();
                } catch (NullPointerException n) {
                    n.getMessage();
                }
                Log.d("Response", "" + Response);

            } catch (IOException | NullPointerException e) {
                // IO failures and null pointers leave success null, and onPostExecute then shows
                // the internet error toast.
                e.printStackTrace();
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("course_getsetss", course_getset.size() + "");
            // A success value other than "1" or "0" falls through both branches and the screen
            // stays unchanged.
            if (success != null) {
                if (success.equals("1")) {

                    // A new list is made before Favourites starts, because that task clears and
                    // fills it on its worker thread.
                    informFav = new ArrayList<>();
                    new Favourites().execute();
                    txt_coachlocation.setTypeface(MainActivity.tf_head);
                    txt_aboutcoach.setTypeface(MainActivity.tf_roboto_regular);
                    txt_experience.setTypeface(MainActivity.tf_roboto_regular);
                    txt_college.setTypeface(MainActivity.tf_roboto_regular);
                    txt_qualification.setTypeface(MainActivity.tf_roboto_regular);
                    txt_achievement.setTypeface(MainActivity.tf_roboto_regular);
                    txt_license.setTypeface(MainActivity.tf_roboto_regular);

                    txt_coach_name.setText(str_user_name);
                    txt_joinig_date.setText(getString(R.string.Joined) + " : " + str_joining_date);
                    // check_if_string_is_Null turns a null field into "-", which covers fields
                    // left unset when parsing stopped early.
                    txt_coachlocation.setText(check_if_string_is_Null(strCity));
                    txt_aboutcoach.setText(check_if_string_is_Null(str_about_coach));
                    txt_experience.setText(check_if_string_is_Null(str_experience));
                    txt_college.setText(check_if_string_is_Null(str_college));
                    txt_qualification.setText(check_if_string_is_Null(str_qualification));
                    txt_achievement.setText(check_if_string_is_Null(str_achievement));
                    txt_license.setText(check_if_string_is_Null(str_license));

                    // The gallery pager is set up only when a photo name exists; without one the
                    // whole rl_view section is hidden, gallery included.
                    if (str_photo != null) {
                        // Spaces are encoded for the URL, so "my pic.jpg" becomes "my%20pic.jpg".
                        str_photo = str_photo.replace(" ", "%20");
                        Picasso.with(CoachDetail.this)
                                .load(getString(R.string.service) + "images/" + str_photo)
                                .transform(new CircleTransform())
                                .into(img_pro);
                        // The adapter gets the same getset list the background task filled, so its
                        // page count equals the number of gallery images.
                        pager = (ViewPager) findViewById(R.id.pager);
                        ViewPagerAdapter adapter = new ViewPagerAdapter(CoachDetail.this, getset);
                        pager.setAdapter(adapter);
                        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // position is the page at the left edge while scrolling. With 3
                                // images, position 2 hides the next arrow and position 0 hides the
                                // previous arrow; with one image both are hidden.
                                if (position == getset.size() - 1) {
                                    next_image.setVisibility(View.GONE);
                                } else {
                                    next_image.setVisibility(View.VISIBLE);
                                }

                                if (position == 0) {
                                    prevoious_image.setVisibility(View.GONE);
                                } else {
                                    prevoious_image.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        prevoious_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getItemofviewpager adds -1 or 1 to the current page; the arrows
                                // are hidden at the ends, which keeps taps inside the page range.
                                pager.setCurrentItem(getItemofviewpager(-1), true);
                            }
                        });

                        next_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pager.setCurrentItem(getItemofviewpager(1), true);
                            }
                        });
                    } else {
                        rl_view.setVisibility(View.GONE);
                    }

                    // Video is treated as absent when the name is null or empty; both the player
                    // and its container are hidden then.
                    if (str_video == null || str_video.length() <= 0) {
                        videoView.setVisibility(View.GONE);
                        rl_video.setVisibility(View.GONE);
                    } else {
                        Log.d("VIDEO GET DATA", str_video);
                        videoView.setVisibility(View.VISIBLE);

                        // Video files sit under videos/ on the same service base as images.
                        String url = getString(R.string.service) + "videos/" + str_video;
                        Log.d("VIDEO_DATA", url);

                        Uri video = Uri.parse(url);

                        videoView.setVideoURI(video);
                        videoView.setDrawingCacheEnabled(true);
                        // Moves the player to 100 ms before anything plays; playback itself starts
                        // from the onPrepared listener after the play image is tapped.
                        videoView.seekTo(100);

                        final ImageView img_vdo = (ImageView) findViewById(R.id.img_vdo);
                        img_vdo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                img_vdo.setVisibility(View.GONE);
                                videoView.setVisibility(View.VISIBLE);

                                // The listeners are attached on tap, so they are replaced each
                                // time the play image is pressed.
                                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        Log.d("hello123", "yes" + what + ":" + extra);
                                        videoView.start();
                                        // Returning true marks the error as handled, so the
                                        // completion listener is not called for it; start is
                                        // simply tried again.
                                        return true;
                                    }
                                });
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                           @Override
                                           public void onPrepared(MediaPlayer mp) {
                                               videoView.start();
                                           }
                                       }

                                );
                                // When playback ends the play image comes back, so the user can
                                // tap to play again.
                                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        img_vdo.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                } else if (success.equals("0")) {
                    // general holds the server's failure message from the "0" branch.
                    Toast.makeText(CoachDetail.this, general, Toast.LENGTH_LONG).show();
                }
            } else
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Reached when success is still null, which covers a failed connection or
                        // a body that is not valid JSON.
                        Toast.makeText(getApplicationContext(), getString(R.string.internet), Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    /**
     * Adds the offset to the current page without clamping, so from page 2 an offset of -1 gives 1
     * and +1 gives 3.
     */
    private int getItemofviewpager(int i) {
        int j = pager.getCurrentItem() + i;
        return j;
    }

    //viewPager Adapter
    public class ViewPagerAdapter extends PagerAdapter {

        private final Activity activity;
        LayoutInflater inflater;
        private ArrayList<Sportgetset> data;

        /**
         * The adapter keeps a reference to the caller's list instead of a copy, so it sees later
         * changes to it, though the pager is not told of them.
         */
        public ViewPagerAdapter(Activity activity, ArrayList<Sportgetset> data) {
            this.activity = activity;
            this.data = data;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page per gallery entry; an empty list gives an empty pager.
            return this.data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so a page matches
            // only its own view.
            return view == object;
        }

        /**
         * Inflates one page, starts an asynchronous image load into it, and adds it to the
         * container before returning it as the key.
         */
        public Object instantiateItem(ViewGroup container, int position) {

            this.inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = this.inflater.inflate(R.layout.custom_viewpager, container, false);
            ImageView photo = (ImageView) view.findViewById(R.id.photoImg);
            // The gallery file name has its spaces encoded and is appended to the images/gallery/
            // path on the service base.
            Picasso.with(activity).load(getString(R.string.service) + "images/gallery/" + data.get(position).getGallery().replace(" ", "%20")).into(photo);
            Log.d("gallery23", getString(R.string.service) + "images/gallery/" + data.get(position).getGallery().replace(" ", "%20"));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of custom_viewpager to be a RelativeLayout; any other
            // root type throws ClassCastException here.
            container.removeView((RelativeLayout) object);

        }
    }

    //change status bar color
    private void ChangeStatsBarColor() {
        // Clearing translucent status and asking to draw system bar backgrounds lets the set
        // colour show; setStatusBarColor only exists from API 21.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Only null is replaced; an empty string is returned as it is, so it shows as blank rather
     * than "-".
     */
    private String check_if_string_is_Null(String str) {
        return (str != null) ? str : "-";
    }

    /**
     * Reads this coach's rows from the local table on a worker thread, then shows btn_unfav if any
     * row exists and btn_fav if none.
     */
    private class Favourites extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            // Clearing first keeps stale rows from an earlier run out of the count used in
            // onPostExecute.
            informFav.clear();
            myDbHelper = new DBAdapter(CoachDetail.this);
            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            // If creating or opening the database failed above, the error is only printed and this
            // call is still attempted.
            db = myDbHelper.getReadableDatabase();

            try {
                // Any exception during the query or row reading is swallowed, which leaves
                // informFav empty or partly filled and decides the buttons from that.
                cur = db.rawQuery("select * from video where coach_id=?;", new String[]{String.valueOf(Coach_ID)});

                Log.d("SIZWA", cur.getCount() + "");
                if (cur.getCount() != 0)
                    if (cur.moveToFirst()) {
                        do {

                            favoriteGetterSetter bean = new favoriteGetterSetter();

                            String cname = cur.getString(cur.getColumnIndex("user_name"));
                            String trainer_id = cur.getString(cur.getColumnIndex("coach_id"));
                            String description = cur.getString(cur.getColumnIndex("description"));
                            String upcoming = cur.getString(cur.getColumnIndex("location"));

                            bean.setCuname(cname);
                            bean.setTrainer_id(trainer_id);
                            bean.setDescription(description);
                            bean.setCourselocation(upcoming);
                            informFav.add(bean);
                        } while (cur.moveToNext());
                    }
                cur.close();
                db.close(); // Closing database connection
                myDbHelper.close();
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // An empty result means the coach is not stored, so the add button shows; one or more
            // rows show the remove button.
            if (informFav.size() == 0) {
                btn_unfav.setVisibility(View.GONE);
                btn_fav.setVisibility(View.VISIBLE);

            } else {
                btn_unfav.setVisibility(View.VISIBLE);
                btn_fav.setVisibility(View.GONE);
            }
        }
    }
}
