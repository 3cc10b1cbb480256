/*
 * Runs the coach profile screen, with three tabs for general details, a photo gallery and a single
 * video. onCreate binds the views, reads the user id from the "user" preferences, asks for storage
 * permission, wires the tabs and seven editable sections, then loads the general data with
 * getgeneral. All server work runs in AsyncTask subclasses: getgeneral and getphotos read JSON by
 * GET, while postGeneralData, the three upload tasks and deletePhotofromGallary send multipart
 * POSTs. These tasks and the click handlers pass data through shared fields such as
 * arr_postValues, photoadd, videoURL, picturepath, chooseVideoPath and posvdo. A field must be set
 * before the task that reads it starts.
 */
package com.project.sport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.project.getset.photogetset;
import com.project.utils.AndroidMultiPartEntity;
import com.project.utils.CircleTransform;
import com.project.utils.FragmentDrawer;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class because it uses ProgressDialog,
 * managedQuery, Resources.getColor(int) and the Apache DefaultHttpClient.
 */
@SuppressWarnings("deprecation")
public class CoachProfile extends AppCompatActivity {

    /**
     * uid comes from preferences and goes into every request. joining_date, photo and videoURL are
     * filled by getjsonparsing, and videoURL is also replaced after a video upload. success is
     * overwritten by every task that parses a response.
     */
    private String uid, joining_date, photo, videoURL, success;
    /**
     * The three btn_ fields are TextViews acting as tab buttons, and changeThemeLayout recolours
     * them. The txt_*_orders fields show the counts written by setDataInLayout.
     */
    private TextView txt_total_orderstitle,txt_cancel_orderstitle,txt_approved_orderstitle,btn_general, btn_photo,
            btn_video, txt_approved_orders, txt_cancel_orders, txt_title, txt_total_orders;

    private VideoView videoView;
    private ListView lv_photos;

    /**
     * picturepath is set from a gallery pick and read by UploadphotoToServer or
     * uploadCoachProfilePicture. chooseVideoPath is read by UploadFileToServer. posvdo holds the
     * id of the gallery photo that deletePhotofromGallary removes.
     */
    private String picturepath, chooseVideoPath, posvdo;
    /**
     * The floating button is shown only on the photo and video tabs. What it launches depends on
     * editor_controller.
     */
    private FloatingActionButton editor;
    private FrameLayout rl_video_img;
    private ImageView img_vdo, tabActive1, tabActive3, tabActive4;
    /**
     * rl_dialoguser1 hosts the inline video-upload preview. It starts hidden and is shown after a
     * video is picked.
     */
    private RelativeLayout rl_general, rl_photo, rl_video, rl_dialoguser1;
    private ScrollView scrollgeneral;
    /**
     * The photo list is replaced by a new list on each getphotos run, and each run also builds a
     * new adapter over it.
     */
    private ArrayList<photogetset> photoadd;
    private SharedPreferences Shared_UserLoginDetail;
    /**
     * serverpro belongs to the video and gallery uploads, and progressDialog to getgeneral and
     * postGeneralData. Each task stores its new dialog in the shared field, so the field always
     * refers to the latest dialog created.
     */
    private ProgressDialog serverpro, progressDialog;
    /**
     * Holds the content length of the most recent multipart entity. All upload tasks use it as the
     * denominator of their progress percentage.
     */
    private long totalSize = 0;
    /**
     * Request code used only by verifyStoragePermissions. onRequestPermissionsResult switches on
     * 500 and 700 only, so results for this code match no case.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Selects the floating button's action: 1 opens the video picker (request 102), 2 opens the
     * image picker (request 515), and any other value, including the initial 0, does nothing. It
     * is static, so the value persists across instances in the same process.
     */
    private static int editor_controller;
    /**
     * selectmethod is the inflated video-upload panel. view_dialog is the edit overlay last added
     * to rl_mainview by GetDialogforEditValues.
     */
    private View selectmethod, view_dialog;
    /**
     * Previews the picked video inside the upload panel before it is submitted.
     */
    VideoView vv;
    private ImageButton img_btn;
    private DrawerLayout drawerLayout;

    //ABOUT YOU

    TextView txt_aboutyou_header, txt_aboutyou_description;
    /**
     * Edits index 0 (about_coach) of arr_postValues.
     */
    Button btn_aboutyou_edit;
    //END ABOUT YOU

    //LOCATION

    TextView txt_yourcity_header, txt_yourcity_description;

    /**
     * Edits index 1 (city) of arr_postValues.
     */
    Button btn_yourcity_edit;
    //END LOCATION

    //COACHING EXPERIENCE

    TextView txt_coaching_experience_header, txt_coaching_experience_description;

    /**
     * Edits index 2 (experience) of arr_postValues.
     */
    Button btn_coaching_experience_edit;
    //END COACHING EXPERIENCE

    //COLLEGE UNIVERSITY

    TextView txt_college_university_header, txt_college_university_description;

    /**
     * Edits index 3 (college) of arr_postValues.
     */
    Button btn_college_university_edit;
    //END COLLEGE UNIVERSITY

    //Qualification

    TextView txt_Qualification_header, txt_Qualification_description;

    /**
     * Edits index 4 (qualification) of arr_postValues.
     */
    Button btn_Qualification_edit;
    //END Qualification

    //Achievement

    TextView txt_Achievement_header, txt_Achievement_description;

    /**
     * Edits index 5 (achievement) of arr_postValues.
     */
    Button btn_Achievement_edit;
    //END Achievement

    //Has Sport License

    TextView txt_has_sport_license_header, txt_has_sport_license_description;

    /**
     * Edits index 6 (license) of arr_postValues through the yes/no dialog instead of a text field.
     */
    Button btn_has_sport_license_edit;
    //END Has Sport License


    RelativeLayout rl_mainview;

    //ARRAYLIST FOR ALL DATA FOR POST AGAIN
    ArrayList<String> arr_postValues;

    /**
     * accepted and canceled hold count strings from the server. responseStr is written by
     * postGeneralData on the background thread and read back in its onPostExecute.
     */
    private String accepted, canceled, responseStr;
    /**
     * complete, disapprove and pending are further count strings summed into the total. The str_
     * fields hold the seven general values in the same order they are added to arr_postValues.
     */
    String complete, disapprove, pending, str_about_you, str_your_city, str_coaching_experience,
    str_college_university, str_Qualification, str_Achievement, str_has_sport_license;

    /**
     * Index into arr_postValues chosen by the section button that was last pressed. Both the text
     * dialog and the license dialog write to this index.
     */
    int int_editcurrentPosition = 0;
    private EditText ed_editvalue;
    /**
     * CoachCategoryID and Coach_ID come from the server's sport_id and user_id. CoachName is read
     * from preferences when the courses row is tapped. All three are passed to CoursesByCoach.
     */
    String CoachCategoryID, CoachName, Coach_ID;

    AlertDialog alert_haslicense;
    /**
     * Sets up the screen in order. InitializeViews binds the tab buttons before buttonClickEvent
     * wires them, and GetSharedPrefreances sets uid before get_CoachProfileData builds its request
     * URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachprofile);
        ChangeStatsBarColor();
        InitializeViews();
        GetSharedPrefreances();
          // The permission request is asynchronous, so setup continues without waiting for the
          // user's answer.
          GetExternalPermission();
        InitializeFirstTab();
        buttonClickEvent();
        IntializeCoachProfile();
        // The load result comes back on the main thread after onCreate returns. By then
        // IntializeCoachProfile has bound the order-count views that setDataInLayout writes.
        get_CoachProfileData();
    }

    /**
     * Wires the profile-picture edit text to the image picker with request 516, which
     * onActivityResult routes to uploadCoachProfilePicture. It also binds the three order-count
     * views.
     */
    private void IntializeCoachProfile() {
        TextView textView=((TextView)findViewById(R.id.editbtn));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for permission if it is missing. The picker is launched straight
                // after, whatever the user answers.
                verifyStoragePermissions(CoachProfile.this);
                Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,516);
            }
        });
        txt_total_orders=(TextView)findViewById(R.id.txt_total_orders);
        txt_approved_orders=(TextView)findViewById(R.id.txt_approved_orders);
        txt_cancel_orders=(TextView)findViewById(R.id.txt_cancel_orders);
    }

    /**
     * Binds the shared views, the navigation drawer, the courses row and the floating button, then
     * applies typefaces.
     */
    private void InitializeViews() {
        photoadd = new ArrayList<>();
        rl_dialoguser1 = (RelativeLayout) findViewById(R.id.rl_infodialog12);
        rl_dialoguser1.setVisibility(RelativeLayout.GONE);
        editor = (FloatingActionButton) findViewById(R.id.edit_floating);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        txt_cancel_orderstitle = (TextView) findViewById(R.id.txt_cancel_orderstitle);
        txt_approved_orderstitle = (TextView) findViewById(R.id.txt_approved_orderstitle);
        txt_total_orderstitle = (TextView) findViewById(R.id.txt_total_orderstitle);
        lv_photos = (ListView) findViewById(R.id.list_photos);
        tabActive1 = (ImageView) findViewById(R.id.tabActive1);
        tabActive3 = (ImageView) findViewById(R.id.tabActive3);
        tabActive4 = (ImageView) findViewById(R.id.tabActive4);
        img_btn = (ImageButton) findViewById(R.id.img_btn);
        rl_general = (RelativeLayout) findViewById(R.id.rl_general);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photos);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        scrollgeneral = (ScrollView) findViewById(R.id.scrollgeneral);
        txt_title = (TextView) findViewById(R.id.head_text);
        btn_general = (TextView) findViewById(R.id.btn_general);
        btn_photo = (TextView) findViewById(R.id.btn_photos);
        btn_video = (TextView) findViewById(R.id.btn_videos);
        final View  btn_courses=findViewById(R.id.btn_courses);
        // The courses row is found inside the included btn_courses view, not at activity level.
        RelativeLayout rel_addcourses=(RelativeLayout)btn_courses.findViewById(R.id.rel_addcourses);
        TextView txt_c=(TextView)btn_courses.findViewById(R.id.txt_c);
        txt_c.setTypeface(MainActivity.bebue_normal);
        rel_addcourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are reread on each tap to get the display name. Coach_ID, photo and
                // CoachCategoryID come from the last getjsonparsing and are null if no general
                // data has loaded yet.
                Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);

                CoachName = Shared_UserLoginDetail.getString("uname", null);

                Intent addcourses = new Intent(CoachProfile.this, CoursesByCoach.class);
                addcourses.putExtra("Coach_ID", Coach_ID);
                addcourses.putExtra("trainer", true);
                addcourses.putExtra("coachname", CoachName);
                addcourses.putExtra("coachphoto", photo);
                addcourses.putExtra("coachCategoryID", CoachCategoryID);
                startActivity(addcourses);
            }
        });

        // The drawer fragment is set up with the activity's DrawerLayout and toolbar so the two
        // stay linked.
        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        img_vdo = (ImageView) findViewById(R.id.img_vdo);
        videoView = (VideoView) findViewById(R.id.videoView);
        rl_video_img = (FrameLayout) findViewById(R.id.rl_video_img);

        // Hidden at start because the general tab is shown first and has no add action.
        editor.setVisibility(View.GONE);
        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStoragePermissions(CoachProfile.this);

                // The picker request code chosen here decides which branch of onActivityResult
                // handles the picked file.
                switch (editor_controller) {
                    case 1:
                        Intent intent_video = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent_video, 102);
                        break;
                    case 2:
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 515);
                        break;
                    default: //Do nothing
                        break;
                }
            }
        });
        img_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The image button opens the drawer from the start edge, which is the left in
                // left-to-right layouts.
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        //SET TYPEFACES
        txt_title.setTypeface(MainActivity.bebue);
        btn_general.setTypeface(MainActivity.bebue);
        btn_photo.setTypeface(MainActivity.bebue);
        btn_video.setTypeface(MainActivity.bebue);

        txt_cancel_orderstitle.setTypeface(MainActivity.bebue);
        txt_approved_orderstitle.setTypeface(MainActivity.bebue);
        txt_total_orderstitle.setTypeface(MainActivity.bebue);
    }


    /**
     * The seven sections reuse one included layout, so each header, description and button is
     * looked up inside its own include with the same ids. Each button records its index in
     * int_editcurrentPosition before opening the editor.
     */
    private void InitializeFirstTab() {
        // Stays empty until getjsonparsing adds seven entries. While it is empty, the edit
        // handlers skip their write, and postGeneralData's get(0) throws an
        // IndexOutOfBoundsException, which it catches before returning null.
        arr_postValues = new ArrayList<>();
        //ABOUT YOU
        View include_aboutyou = findViewById(R.id.include_aboutyou);
        txt_aboutyou_header = (TextView) include_aboutyou.findViewById(R.id.txt_about_header);
        txt_aboutyou_description = (TextView) include_aboutyou.findViewById(R.id.txt_about_decs);
        btn_aboutyou_edit = (Button) include_aboutyou.findViewById(R.id.btn_add);
        btn_aboutyou_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 0;
                GetDialogforEditValues();
            }
        });
        //END ABOUT YOU

        //LOCATION
        View include_yourcity = findViewById(R.id.include_yourcity);
        txt_yourcity_header = (TextView) include_yourcity.findViewById(R.id.txt_about_header);
        txt_yourcity_description = (TextView) include_yourcity.findViewById(R.id.txt_about_decs);
        btn_yourcity_edit = (Button) include_yourcity.findViewById(R.id.btn_add);
        btn_yourcity_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 1;
                GetDialogforEditValues();
            }
        });

        //END LOCATION

        //COACHING EXPERIENCE START
        View include_coaching_experience = findViewById(R.id.include_coaching_experience);
        txt_coaching_experience_header = (TextView) include_coaching_experience.findViewById(R.id.txt_about_header);
        txt_coaching_experience_description = (TextView) include_coaching_experience.findViewById(R.id.txt_about_decs);
        btn_coaching_experience_edit = (Button) include_coaching_experience.findViewById(R.id.btn_add);
        btn_coaching_experience_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 2;
                GetDialogforEditValues();
            }
        });
        //COACHING EXPERIENCE END


        //College University START
        View include_college_university = findViewById(R.id.include_college_university);
        txt_college_university_header = (TextView) include_college_university.findViewById(R.id.txt_about_header);
        txt_college_university_description = (TextView) include_college_university.findViewById(R.id.txt_about_decs);
        btn_college_university_edit = (Button) include_college_university.findViewById(R.id.btn_add);
        btn_college_university_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 3;
                GetDialogforEditValues();
            }
        });
        //College University END


        //Qualification START
        View include_Qualification = findViewById(R.id.include_Qualification);
        txt_Qualification_header = (TextView) include_Qualification.findViewById(R.id.txt_about_header);
        txt_Qualification_description = (TextView) include_Qualification.findViewById(R.id.txt_about_decs);
        btn_Qualification_edit = (Button) include_Qualification.findViewById(R.id.btn_add);
        btn_Qualification_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 4;
                GetDialogforEditValues();
            }
        });
        //Qualification END


        //Achievement START
        View include_Achievement = findViewById(R.id.include_Achievement);
        txt_Achievement_header = (TextView) include_Achievement.findViewById(R.id.txt_about_header);
        txt_Achievement_description = (TextView) include_Achievement.findViewById(R.id.txt_about_decs);
        btn_Achievement_edit = (Button) include_Achievement.findViewById(R.id.btn_add);
        btn_Achievement_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 5;
                GetDialogforEditValues();
            }
        });
        //Achievement END


        //has_sport_license START
        View include_has_sport_license = findViewById(R.id.include_has_sport_license);
        txt_has_sport_license_header = (TextView) include_has_sport_license.findViewById(R.id.txt_about_header);
        txt_has_sport_license_description = (TextView) include_has_sport_license.findViewById(R.id.txt_about_decs);
        btn_has_sport_license_edit = (Button) include_has_sport_license.findViewById(R.id.btn_add);
        btn_has_sport_license_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_editcurrentPosition = 6;
                SetAlertDialogforHasLicanse();
            }
        });
        //has_sport_license END

        //APPLY TYPEFACES
        txt_yourcity_header.setTypeface(MainActivity.bebue_normal);
        txt_aboutyou_header.setTypeface(MainActivity.bebue_normal);
        txt_coaching_experience_header.setTypeface(MainActivity.bebue_normal);
        txt_college_university_header.setTypeface(MainActivity.bebue_normal);
        txt_Qualification_header.setTypeface(MainActivity.bebue_normal);
        txt_Achievement_header.setTypeface(MainActivity.bebue_normal);
        txt_has_sport_license_header.setTypeface(MainActivity.bebue_normal);

        txt_yourcity_description.setTypeface(MainActivity.tf_roboto_regular);
        txt_aboutyou_description.setTypeface(MainActivity.tf_roboto_regular);
        txt_coaching_experience_description.setTypeface(MainActivity.tf_roboto_regular);
        txt_college_university_description.setTypeface(MainActivity.tf_roboto_regular);
        txt_Qualification_description.setTypeface(MainActivity.tf_roboto_regular);
        txt_Achievement_description.setTypeface(MainActivity.tf_roboto_regular);
        txt_has_sport_license_description.setTypeface(MainActivity.tf_roboto_regular);

        btn_yourcity_edit.setTypeface(MainActivity.tf_roboto_regular);
        btn_aboutyou_edit.setTypeface(MainActivity.tf_roboto_regular);
        btn_coaching_experience_edit.setTypeface(MainActivity.tf_roboto_regular);
        btn_college_university_edit.setTypeface(MainActivity.tf_roboto_regular);
        btn_Qualification_edit.setTypeface(MainActivity.tf_roboto_regular);
        btn_Achievement_edit.setTypeface(MainActivity.tf_roboto_regular);
        btn_has_sport_license_edit.setTypeface(MainActivity.tf_roboto_regular);

        // Headers are set from string resources; the descriptions are filled later from the loaded
        // data.
        txt_yourcity_header.setText(getString(R.string.your_city));
        txt_aboutyou_header.setText(getString(R.string.about_you));
        txt_coaching_experience_header.setText(getString(R.string.coaching_experience));
        txt_college_university_header.setText(getString(R.string.college_university));
        txt_Qualification_header.setText(getString(R.string.Qualification));
        txt_Achievement_header.setText(getString(R.string.Achievement));
        txt_has_sport_license_header.setText(getString(R.string.has_sport_license));


    }

    /**
     * Builds a three-button dialog for the license field. Yes and No each write "YES" or "NO" at
     * int_editcurrentPosition (set to 6 by the license button) and then post all seven values.
     * Cancel only logs. Each call creates a new dialog and stores it in alert_haslicense.
     */
    private void SetAlertDialogforHasLicanse() {

        alert_haslicense = new AlertDialog.Builder(this).create();
        alert_haslicense.setTitle(getString(R.string.alert_title));
        alert_haslicense.setMessage(getString(R.string.alert_message));

        alert_haslicense.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("DIALOG", "YES");
                // The size check avoids set() on an empty list before data has loaded. The post
                // below still runs in that case.
                if (arr_postValues.size() > 0) {
                    arr_postValues.set(int_editcurrentPosition, "YES");
                }
                new postGeneralData().execute();
            }
        });
        alert_haslicense.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("DIALOG", "NO");
                if (arr_postValues.size() > 0) {
                    arr_postValues.set(int_editcurrentPosition, "NO");
                }
                new postGeneralData().execute();
            }
        });
        alert_haslicense.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("DIALOG", "CANCEL");
            }
        });

        alert_haslicense.show();
    }

    /**
     * uid is null when the "user" preferences have no "uid" key. The request URLs are then built
     * with the text "null" as the trainer id.
     */
    private void GetSharedPrefreances() {
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        uid = Shared_UserLoginDetail.getString("uid", null);

    }

    /**
     * The general tab reloads the server data on every tap. The photo tab sets editor_controller
     * to 2 and fetches the gallery. The video tab sets it to 1 and redraws from the videoURL
     * already loaded, without a new request.
     */
    private void buttonClickEvent() {
        btn_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeThemeLayout(btn_general, tabActive1);
                setVisiblilityLayout(rl_general);
                editor.setVisibility(View.GONE);
                get_CoachProfileData();
            }
        });


        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeThemeLayout(btn_photo, tabActive3);
                setVisiblilityLayout(rl_photo);
                editor.setVisibility(View.VISIBLE);
                editor_controller = 2;
                new getphotos().execute();
            }
        });

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeThemeLayout(btn_video, tabActive4);
                editor.setVisibility(View.VISIBLE);
                setVisiblilityLayout(rl_video);
                editor_controller = 1;
                getvideo();
                Log.d("asf", "asf");
            }
        });
    }

    /**
     * Resets all three tabs to the inactive colour and hides their indicators, then highlights
     * only the tapped one.
     */
    private void changeThemeLayout(TextView clickedtext, ImageView clickedtab) {
        btn_general.setTextColor(getResources().getColor(R.color.tab_unactive)); // GET COLOR FROM XML
        btn_photo.setTextColor(getResources().getColor(R.color.tab_unactive));
        btn_video.setTextColor(getResources().getColor(R.color.tab_unactive));
        tabActive1.setVisibility(View.GONE);
        tabActive3.setVisibility(View.GONE);
        tabActive4.setVisibility(View.GONE);
        clickedtext.setTextColor(getResources().getColor(R.color.tabActiveColor));
        clickedtab.setVisibility(View.VISIBLE);
    }

    /**
     * Each call starts a new getgeneral task, which shows a non-cancelable progress dialog until
     * the response is handled.
     */
    private void get_CoachProfileData() {
        new getgeneral().execute();
    }

    /**
     * Shows the editor as a view added on top of rl_mainview, not as a Dialog window, prefilled
     * with the value at int_editcurrentPosition. A new view is inflated on every call and replaces
     * view_dialog, so the button handlers act on the most recent overlay.
     */
    private void GetDialogforEditValues() {
        LayoutInflater layoutInflater
                = (LayoutInflater) CoachProfile.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view_dialog = layoutInflater.inflate(R.layout.dialogeditvalues, null);
        TextView txt_dialogtitle = (TextView) view_dialog.findViewById(R.id.txt_dialogtitle);
        Button btn_submit = (Button) view_dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) view_dialog.findViewById(R.id.btn_cancel);
        txt_dialogtitle.setTypeface(MainActivity.bebue_normal);
        btn_submit.setTypeface(MainActivity.bebue_normal);
        btn_cancel.setTypeface(MainActivity.bebue_normal);

        ed_editvalue = (EditText) view_dialog.findViewById(R.id.ed_editvalue);
        if (arr_postValues.size() > 0) {
            // For example, the city button sets position 1, so the field is prefilled with
            // arr_postValues.get(1).
            ed_editvalue.setText(arr_postValues.get(int_editcurrentPosition));
        } else {
            ed_editvalue.setText("");
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the overlay, and the view remains a child of rl_mainview.
                view_dialog.setVisibility(View.GONE);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_value = ed_editvalue.getText().toString();
                // Only an exactly empty string is rejected, so text made of spaces is saved and
                // posted.
                if (str_value.equals("")) {
                    Toast.makeText(CoachProfile.this, "You have saved blank space", Toast.LENGTH_SHORT).show();
                } else {
                    if (arr_postValues.size() > 0) {
                        arr_postValues.set(int_editcurrentPosition, str_value);
                    }
                    // The overlay is detached before posting, so a later edit starts with a fresh
                    // view.
                    rl_mainview.removeView(view_dialog);
                    new postGeneralData().execute(); // POST DATA TO SERVER
                }
                // Runs for both outcomes. After a blank submit the overlay is hidden but stays
                // attached.
                view_dialog.setVisibility(View.GONE);
            }
        });
        // rl_mainview is looked up here on each call, so it is set before any Submit tap reads it.
        rl_mainview = (RelativeLayout) findViewById(R.id.rl_mainview);
        rl_mainview.addView(view_dialog);
    }

    /**
     * Reads the first object of the "general" array into the profile fields, then rebuilds
     * arr_postValues in the fixed order about, city, experience, college, qualification,
     * achievement, license. The list is cleared first and all reads happen before the first add. A
     * missing key therefore leaves the list empty rather than partly filled, though fields read
     * before the failure keep their new values.
     */
    private void getjsonparsing(JSONObject dataObj) {
        try {
            arr_postValues.clear();
            JSONArray generaldataarray = dataObj.getJSONArray("general");
            // Only element 0 is used, so any further entries in the array are ignored.
            JSONObject rwcommendationdata = generaldataarray.getJSONObject(0);
            joining_date = rwcommendationdata.getString("joining_date");
            photo=rwcommendationdata.getString("photo");
            accepted=rwcommendationdata.getString("accepted");
            canceled=rwcommendationdata.getString("canceled");
            pending=rwcommendationdata.getString("pending");
            disapprove=rwcommendationdata.getString("disapprove");
            complete=rwcommendationdata.getString("complete");
            videoURL=rwcommendationdata.getString("video");
            CoachCategoryID=rwcommendationdata.getString("sport_id");
            Coach_ID=rwcommendationdata.getString("user_id");
            str_about_you = rwcommendationdata.getString("about_coach");
            str_your_city = rwcommendationdata.getString("city");
            str_coaching_experience = rwcommendationdata.getString("experience");
            str_college_university = rwcommendationdata.getString("college");
            str_Qualification = rwcommendationdata.getString("qualification");
            str_Achievement = rwcommendationdata.getString("achievement");
            str_has_sport_license = rwcommendationdata.getString("license");

            // This order defines indices 0 to 6. The section buttons and the field names in
            // postGeneralData rely on the same order.
            arr_postValues.add(str_about_you);
            arr_postValues.add(str_your_city);
            arr_postValues.add(str_coaching_experience);
            arr_postValues.add(str_college_university);
            arr_postValues.add(str_Qualification);
            arr_postValues.add(str_Achievement);
            arr_postValues.add(str_has_sport_license);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Copies the seven values into their description views. Call it after getjsonparsing so the
     * views show the latest response.
     */
    private void setEditableDataInLayout() {
        txt_yourcity_description.setText(str_your_city);
        txt_aboutyou_description.setText(str_about_you);

        txt_coaching_experience_description.setText(str_coaching_experience);
        txt_college_university_description.setText(str_college_university);
        txt_Qualification_description.setText(str_Qualification);
        txt_Achievement_description.setText(str_Achievement);
        txt_has_sport_license_description.setText(str_has_sport_license);
    }

    /**
     * Shows the order counts, the total, the name from preferences, the join date and the circular
     * profile image. The total is the sum of five counts, for example 3 accepted + 1 canceled + 4
     * complete + 0 disapproved + 2 pending = 10. A non-numeric count makes the total show "0".
     */
    private void setDataInLayout() {
        txt_cancel_orders.setText(canceled);
        txt_approved_orders.setText(accepted);

        try {
            Log.d("RESO", accepted);
            Log.d("RESO", canceled);
            Log.d("RESO", complete);
            Log.d("RESO", disapprove);
            Log.d("RESO", pending);
            final int total = Integer.valueOf(accepted)+Integer.valueOf(canceled)+
                    Integer.valueOf(complete)+ Integer.valueOf(disapprove)+Integer.valueOf(pending);
            txt_total_orders.setText(""+total);
        }
        catch(NumberFormatException e)
        {
            txt_total_orders.setText("0");
            e.printStackTrace();
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }
        // The display name comes from local preferences, not from the server response.
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);

        final String username = Shared_UserLoginDetail.getString("uname", null);
        final TextView txt_name = (TextView) findViewById(R.id.txt_name);
        final TextView txt_email = (TextView) findViewById(R.id.txt_emailid);
        txt_name.setText(username);
        txt_email.setText("Joined\t"+joining_date);
        txt_name.setTypeface(MainActivity.bebue);
        ImageView img_pro = (ImageView) findViewById(R.id.img_pro);
        // The image URL is the service base, then "images/", then the photo file name from the
        // server. The transform crops the image to a circle.
        Picasso.with(this).load(getResources().getString(R.string.service) + "images/" + photo).
                transform(new CircleTransform()).
                into(img_pro);
        Log.d("getImageasa",getResources().getString(R.string.service) + "images/" + photo);
    }

    /**
     * Only passes the change to the superclass; the activity does nothing extra.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears the translucent status bar flag and lets the window draw the bar background.
     * setStatusBarColor exists only from API 21, hence the version check.
     */
    private void ChangeStatsBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Shows the current video from videoURL. A null URL changes nothing, and an empty one hides
     * the player. Otherwise it builds the service base + "videos/" + name, seeks to 100 ms so a
     * frame is visible, and overlays a play button. Tapping play hides the button and starts
     * playback, and on completion playback stops and the button shows again.
     */
    private void getvideo() {
        Log.d("VIDEO DATA", "videoURL"+videoURL);

        if (videoURL != null) {

            if (!videoURL.equals("") && videoURL.length() > 0) {
                videoView.setVisibility(View.VISIBLE);
                String uri1 = getResources().getString(R.string.service) + "videos/" + videoURL;
                Log.d("VIDEO DATA", ""+uri1);
                Uri uri_videopath = Uri.parse(uri1);
                videoView.setVideoURI(uri_videopath);
                videoView.requestFocus();
                videoView.setDrawingCacheEnabled(true);
                videoView.seekTo(100);
                rl_video_img.setVisibility(View.VISIBLE);
                // Rebinds the play-button image and its click listener each time the video is
                // redrawn.
                img_vdo = (ImageView) findViewById(R.id.img_vdo);
                img_vdo.setVisibility(View.VISIBLE);
                img_vdo.setImageResource(R.drawable.btn_play);
                img_vdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_vdo.setVisibility(View.GONE);
                        videoView.start();
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and the completion listener is not called for it.
                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                Log.d("hello123", "yes" + what + ":" + extra);
                                return true;
                            }
                        });
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaplayer) {
                                Log.d("hello123", "yes");
                            }
                        });
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Stopping playback releases the player. The next tap calls
                                // start() on the same URI again.
                                videoView.stopPlayback();

                                img_vdo.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            } 
            else {
                videoView.setVisibility(View.GONE);
                rl_video_img.setVisibility(View.GONE);
            }
        } 
    }

    /**
     * The general tab's scroll container is shown only when the general layout is chosen. All
     * three tab layouts are then hidden and only v is shown.
     */
    private void setVisiblilityLayout(View v) {
        if(v.equals(rl_general))
            scrollgeneral.setVisibility(View.VISIBLE);
        else
            scrollgeneral.setVisibility(View.GONE);

        rl_general.setVisibility(View.GONE);
        rl_photo.setVisibility(View.GONE);
        rl_video.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * super finishes this activity, then MainActivity is started with CLEAR_TOP, which removes
     * activities above an existing MainActivity in the task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent htomeintent = new Intent(this, MainActivity.class);
        htomeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(htomeintent);
    }

    /**
     * Request 102 handles a picked video and checks RESULT_OK. Every other request code goes to
     * the else branch, which does not check resultCode. There, a cancelled pick leaves data null,
     * and the exception is caught by the empty catch. Request 515 adds a gallery photo and 516
     * replaces the profile picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                    // Converts the content URI to a filesystem path through MediaStore's DATA
                    // column. A null result skips the whole upload block below.
                    chooseVideoPath = getPath(data.getData());

                    Log.d("chooseVideoPath", ""+chooseVideoPath);

                try {
                    if (chooseVideoPath != null) {
                        File file = new File(chooseVideoPath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // Opens the file only to read its duration with a temporary MediaPlayer.
                        // The duration is logged and not otherwise used.
                        FileInputStream fileInputStream = new FileInputStream(file);
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(fileInputStream.getFD());
                        mp.prepare();
                        int duration = mp.getDuration();
                        mp.release();
                        fileInputStream.close();
                        Log.d("vdoduration", ""+duration);

                        // Each pick inflates a new panel and adds it to rl_dialoguser1. If
                        // inflation throws, selectmethod keeps its previous value.
                        rl_dialoguser1.setVisibility(View.VISIBLE);
                        try {
                            selectmethod = getLayoutInflater().inflate(R.layout.dialog_videoupload, rl_dialoguser1, false);
                        } catch (InflateException e) {
                        }
                        rl_dialoguser1.addView(selectmethod);


                        vv = (VideoView) selectmethod.findViewById(R.id.vview);
                        vv.setVideoPath(chooseVideoPath);
                        vv.start();
                        Button btn_cancel = (Button) selectmethod.findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancel stops the preview, redraws the current video and hides
                                // the panel container.
                                vv.stopPlayback();
                                getvideo();
                                rl_dialoguser1.setVisibility(View.GONE);
                            }
                        });


                        Button btn_submit = (Button) selectmethod.findViewById(R.id.btn_submit);
                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uploads whatever chooseVideoPath holds when Submit is tapped.
                                new UploadFileToServer().execute();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (requestCode == 515) {
                    // The image path comes from the DATA column of the first row; moveToFirst's
                    // result is not checked.
                    Uri galleryImageuri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(galleryImageuri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturepath = cursor.getString(columnIndex);
                    cursor.close();
                    // picturepath must be set before the task starts, because its background
                    // method reads the field.
                    new UploadphotoToServer().execute();
                }
                else if (requestCode == 516)
                {
                    Uri galleryImageuri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(galleryImageuri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturepath = cursor.getString(columnIndex);
                    Log.d("picturepath",""+picturepath);
                    cursor.close();
                    // Same path lookup as request 515, but the picture goes to the profile-photo
                    // endpoint.
                    new uploadCoachProfilePicture().execute();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the activity-managed query, which ties the cursor to the activity's lifecycle. It
     * returns null only when no cursor comes back.
     */
    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Uploads the picked video file as "video", with uid as "coach_id", to edit_trainer_video.php
     * behind a non-cancelable dialog. A non-200 status or an IOException becomes a plain message
     * string, which fails JSON parsing in onPostExecute and shows the generic error toast.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverpro = new ProgressDialog(CoachProfile.this);
            serverpro.setMessage("Uploading...");
            serverpro.setCancelable(false);
            serverpro.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/edit_trainer_video.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent to a percentage, for example 512000 of
                                // 1024000 bytes gives 50. onProgressUpdate is empty, so the value
                                // is not displayed.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                Log.d("data", "" + chooseVideoPath+"::"+uid);
                File fsourceFile = new File(chooseVideoPath);


                entity.addPart("video",new FileBody(fsourceFile));
                entity.addPart("coach_id",new StringBody(uid));


                // The length is measured after both parts are added and before execute. Transfer
                // callbacks fire during execute, so the denominator is already set when they run.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Expects {"data":{"success":...,"video":{"video":name}}}. On "1" it hides the panel,
         * stores the new file name in videoURL and redraws the player. On "0" it shows an error
         * toast. Other success values show nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("serverresponse", "Response from server: " + result);
            if (serverpro.isShowing()) {
                serverpro.dismiss();
            }

            Log.d("serverresult", ""+result);
            try {

                JSONObject jObj1 = new JSONObject(result);
                Log.d("URL1", ""+jObj1);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                success = _data.getString("success");
                if (success.equals("1")) {

                    JSONObject data1 = _data.getJSONObject("video");
                    String newVideoPath = data1.getString("video");
                    Log.d("newVideoPath", newVideoPath);
                    Toast.makeText(CoachProfile.this, getString(R.string.t_video), Toast.LENGTH_LONG).show();
                    rl_dialoguser1.setVisibility(View.GONE);
                    videoURL=newVideoPath;
                    getvideo();
                }
                else if(success.equals("0")){
                    Toast.makeText(CoachProfile.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(CoachProfile.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the gallery with a GET to view_trainer_gallery.php for uid and fills photoadd from
     * data.gallery. It then puts a new adapter on the list view. No progress dialog is shown.
     */
    public class getphotos extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getphotosfromServer();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter keeps the list it is given. A later fetch builds a new list and a new
            // adapter rather than changing this one.
            LazyAdapterPhotos adapter_photos = new LazyAdapterPhotos(CoachProfile.this, photoadd);
            lv_photos.setAdapter(adapter_photos);
            adapter_photos.notifyDataSetChanged();

        }

        private void getphotosfromServer() {

            try {
                // The list is replaced before the request, so any failure below leaves an empty
                // gallery.
                photoadd = new ArrayList<>();
                URL url = new URL(getString(R.string.service) +
                        "api/view_trainer_gallery.php?trainerid=" +
                        uid);
                Log.d("URL", "" + url);
                URLConnection tc = url.openConnection();
                tc.connect();
                InputStream in = tc.getInputStream();
                Log.d("input", ""+in);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                StringBuilder sb = new StringBuilder();

                // Lines are joined without separators, which is enough for a JSON body.
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                reader.close();
                // now parse the string sb to get the specific data required

                String json = sb.toString();
                Log.d("URL", "" + sb);

                JSONObject jObj1 = new JSONObject(json);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                // success is stored but not checked; the gallery array is parsed whatever its
                // value.
                success = _data.getString("success");

                JSONArray jsonArray = _data.getJSONArray("gallery");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry needs trainer_id, image and id. A missing key throws and ends the
                    // loop, keeping only the entries parsed before it.
                    JSONObject rowdata = jsonArray.getJSONObject(i);
                    photogetset rs = new photogetset();
                    rs.setTrainer_id(rowdata.getString("trainer_id"));
                    rs.setImage(rowdata.getString("image"));
                    rs.setId(rowdata.getString("id"));
                    photoadd.add(rs);

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uploads the picked image as "photo", with uid as "trainer_id", to add_trainer_gallery.php.
     * On success it shows a styled toast and fetches the gallery again. Other success values, and
     * non-JSON replies, give only the log line or the generic error toast.
     */
    private class UploadphotoToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverpro = new ProgressDialog(CoachProfile.this);
            serverpro.setMessage("Wait...");
            serverpro.setCancelable(false);
            serverpro.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadFile1();

        }

        @SuppressWarnings("deprecation")
        private String uploadFile1() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/add_trainer_gallery.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Same percentage formula as the video upload, based on this
                                // entity's totalSize.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                File sourceFile = new File(picturepath);
                entity.addPart("photo",new FileBody(sourceFile));
                entity.addPart("trainer_id",new StringBody(uid));

                // The shared totalSize is overwritten with this entity's length before sending.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("serverresponse", "Response from server: " + result);
            if (serverpro.isShowing()) {
                serverpro.dismiss();
            }
            try {

                JSONObject jObj1 = new JSONObject(result);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                success = _data.getString("success");

                if (success.equals("1")) {

                    Toast imageupload = Toast.makeText(CoachProfile.this, getString(R.string.img_upload), Toast.LENGTH_LONG);
                    // Restyles the default toast by treating its view as a LinearLayout whose
                    // first child is the message TextView.
                    LinearLayout toast1_ = (LinearLayout) imageupload.getView();
                    TextView messageTextView1 = (TextView) toast1_.getChildAt(0);
                    messageTextView1.setTypeface(MainActivity.tf_head);
                    messageTextView1.setTextSize(15);
                    imageupload.show();
                    // Refetching rebuilds the list so the new photo appears.
                    new getphotos().execute();
                }
            } catch (JSONException e) {
                Toast.makeText(CoachProfile.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }


    //LAZY ADAPTER FOR GALLERY
    public class LazyAdapterPhotos extends BaseAdapter {
        /**
         * Stored but not read: getView loads images with CoachProfile.this instead.
         */
        private final Activity activity;
        final ArrayList<photogetset> data;
        private LayoutInflater inflater = null;

        /**
         * Lists gallery photos from the list given here. The inflater is obtained from the
         * activity's layout inflater service.
         */
        public LazyAdapterPhotos(Activity a, ArrayList<photogetset> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself rather than the photogetset object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is supplied and binds it to the photo at position. Images
         * load from the service base + "images/gallery/" + image name. The close button asks for
         * confirmation and then deletes the photo.
         */
        public View getView(final int position, View vi, ViewGroup parent) {
            final TextView close;
            if (vi == null) {
                vi = inflater.inflate(R.layout.custom_photos, parent, false);
            }
                final ImageView ivpic = (ImageView) vi.findViewById(R.id.photoImg);
                Glide.with(CoachProfile.this)
                        .load(getString(R.string.service) + "images/gallery/" + data.get(position).getImage())
                        .into(ivpic);
                // Glide keeps its own tag on the view, so the position goes under a key.
                ivpic.setTag(R.id.photoImg, position);

                close = (TextView) vi.findViewById(R.id.close);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is read from the tag when the button is tapped, so a
                        // recycled row deletes the photo it currently shows. The id goes into the
                        // shared posvdo field for the delete task.
                        posvdo = data.get(Integer.parseInt(ivpic.getTag(R.id.photoImg).toString())).getId();
                        Log.d("posvdo",""+posvdo);
                        AlertDialog.Builder adb = new AlertDialog.Builder(CoachProfile.this);
                        adb.setTitle("Confirm Delete...");
                        adb.setMessage("Are you sure you want delete this?");

                        adb.setPositiveButton("YES", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete task reads posvdo when it runs, so it uses the id
                                // stored by the tap that opened this dialog.
                                new deletePhotofromGallary().execute();
                            }
                        });
                        adb.setNegativeButton("NO", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the dialog; nothing is sent.
                                dialog.cancel();
                            }
                        });
                        adb.show();
                    }
                });
            return vi;

        }
    }

    /**
     * Sends the selected photo id as "photo", with uid as "trainer_id", to
     * delete_trainer_gallery.php. No progress dialog is shown. On success it shows a toast and
     * refetches the gallery. Any other reply, including an unparseable one, is ignored after
     * logging.
     */
    private class deletePhotofromGallary extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadFile2();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile2() {
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/delete_trainer_gallery.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // The id is sent as a text part even though the part is named "photo".
                entity.addPart("photo",new StringBody(posvdo));
                entity.addPart("trainer_id",new StringBody(uid));

                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("serverresponse", "Response from server: " + result);

            try {

                JSONObject jObj1 = new JSONObject(result);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                success = _data.getString("success");

                if (success.equals("1")) {

                    Toast imageupload = Toast.makeText(CoachProfile.this, getString(R.string.i_delete), Toast.LENGTH_LONG);
                    LinearLayout toast1_ = (LinearLayout) imageupload.getView();
                    TextView messageTextView1 = (TextView) toast1_.getChildAt(0);
                    messageTextView1.setTypeface(MainActivity.tf_head);
                    messageTextView1.setTextSize(15);
                    imageupload.show();
                    // Refetching removes the deleted photo from the list.
                    new getphotos().execute();
                }

            } catch (JSONException e) {

            }

            super.onPostExecute(result);
        }
    }


    /**
     * Asks only for write access under request code 500. onRequestPermissionsResult only logs the
     * answer.
     */
    private void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                500);
    }

    /**
     * Runs when write permission is missing. If the system says to show a rationale, because the
     * user denied it before, a dialog explains first and OK makes the request. Otherwise the
     * request is made directly.
     */
    private void GetExternalPermission() {
        // Check if the storage permission has been granted
        if (ContextCompat.checkSelfPermission(CoachProfile.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Example: If the user has previously denied the permission.
            Log.i("grant", "Permission to record denied");

            if (ActivityCompat.shouldShowRequestPermissionRationale(CoachProfile.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder alert = new AlertDialog.Builder(CoachProfile.this);
                // setMessage and setTitle both return the builder, so the calls chain.
                alert.setMessage("Permission").setTitle("permission for external storage");
                alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.i("grant", "Clicked");

                        makeRequest();

                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();


            } else {

                makeRequest();

            }
        }
    }

    /**
     * Only logs whether the first permission was granted, for request codes 700 and 500. An empty
     * result array, which means the request was cancelled, is logged as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 700:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("1", "Permission has been granted by user");

                } else {
                    Log.i("1", "Permission has been denied by user");
                }
                break;
            case 500:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("1", "Permission has been granted by user");

                } else {
                    Log.i("1", "Permission has been denied by user");
                }
                break;
        }
    }
	/**
	 * Checks only write permission but requests read and write together under
	 * REQUEST_EXTERNAL_STORAGE. The request is asynchronous, so callers carry on at once.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}

    /**
     * Posts all seven general values with uid as "trainer_id" to edit_trainer_profile.php as UTF-8
     * multipart text, behind a cancelable dialog. On success the response's data object is parsed
     * again with getjsonparsing. The layout is then redrawn from the current fields in every case.
     */
    private class postGeneralData extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CoachProfile.this);
            progressDialog.setMessage("Loading..");
            // Cancelable, unlike getgeneral's dialog, so the user can dismiss it while the post
            // continues.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadFileedit();
        }

        @SuppressWarnings("deprecation")
        private String uploadFileedit() {
            // Reset first so a failed request never reuses an earlier response body.
            responseStr = null;
            try{
            HttpClient httpclient = new DefaultHttpClient();

                Log.d("caochdetails",""+arr_postValues);
            // Indices 0 to 6 must match getjsonparsing's order. If the list has fewer than seven
            // entries, get() throws and the outer catch returns null.
            HttpEntity reqEntity = MultipartEntityBuilder.create()
                    .addTextBody("trainer_id",uid)
                    .addTextBody("about_coach", ""+arr_postValues.get(0), ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("city", arr_postValues.get(1), ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("experience", arr_postValues.get(2), ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("college", arr_postValues.get(3), ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("qualification", ""+arr_postValues.get(4), ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("achievement", arr_postValues.get(5), ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("license", arr_postValues.get(6), ContentType.create("text/plain", MIME.UTF8_CHARSET)).build();
                HttpPost httppost = new HttpPost(getString(R.string.service) + "api/edit_trainer_profile.php");
            httppost.setEntity(reqEntity);
            // If execute throws, response stays null, no body is read, and responseStr stays null.
            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpEntity resEntity = response != null ? response.getEntity() : null;
            if (resEntity != null) {
                try {
                    responseStr = EntityUtils.toString(resEntity).trim();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.v("Response", "Response: " + responseStr);
            }
            return responseStr;
        }
        catch (IndexOutOfBoundsException indexexception)
        {
            indexexception.printStackTrace();
        }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()){
            progressDialog.dismiss();
            }

            try {

                // Parses the responseStr field, which holds the same value the method returned. A
                // null value throws a NullPointerException, which shows the internet toast below.
                JSONObject jObj1 = new JSONObject(responseStr);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                success = _data.getString("success");

                if (success.equals("1")) {
                    Toast.makeText(CoachProfile.this, getString(R.string.profile_update_sucess), Toast.LENGTH_SHORT).show();
                   // getjsonparsing clears arr_postValues before reading "general". If the reply's
                   // data object has no "general" array, the list is left empty, and later edits
                   // are not written until a reload fills it.
                   getjsonparsing(_data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe)
            {
                npe.printStackTrace();
                Toast.makeText(CoachProfile.this, getString(R.string.internet), Toast.LENGTH_SHORT).show();
            }


            // Runs whether or not the post succeeded, so the views show the fields' current
            // values.
            setDataInLayout();
            setEditableDataInLayout();
            super.onPostExecute(result);
        }
    }


    /**
     * Uploads picturepath as "photo", with uid as "trainer_id", to edit_trainer_photos.php without
     * a progress dialog. On success it reloads the general data so setDataInLayout draws the new
     * profile image. Other replies are only logged.
     */
    private class uploadCoachProfilePicture extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadFilepic();
        }

        @SuppressWarnings("deprecation")
        private String uploadFilepic() {
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/edit_trainer_photos.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                File sourceFile = new File(picturepath);

                entity.addPart("photo",new FileBody(sourceFile));
                entity.addPart("trainer_id",new StringBody(uid));

                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("serverresponse", "Response from server: " + result);

            try {

                JSONObject jObj1 = new JSONObject(result);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                success = _data.getString("success");

                if (success.equals("1")) {
                    Toast.makeText(CoachProfile.this, "Image is upload successfully", Toast.LENGTH_LONG).show();
                    // The reload fetches the server's new photo name, which the profile image URL
                    // is built from.
                    new getgeneral().execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Loads the general profile with a GET to view_trainer_general.php for uid, behind a
     * non-cancelable dialog. The body is parsed on the main thread in onPostExecute. After that
     * the dialog is dismissed and both layout methods run, even if the request or parsing failed.
     */
    public class getgeneral extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty and stays empty if the request fails. Parsing "" throws a JSONException,
         * which is caught, so the old field values are redrawn.
         */
        String Response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(CoachProfile.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                URL url = new URL(getString(R.string.service) +
                        "api/view_trainer_general.php?trainerid=" +
                        uid);
                Log.d("URL", "" + url);
                URLConnection tc = url.openConnection();
                tc.connect();
                InputStream in = tc.getInputStream();
                Log.d("input", ""+in);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                StringBuilder sb = new StringBuilder();

                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                reader.close();

                String json = sb.toString();
                Log.d("URL", "" + sb);

                // The body is only stored here. JSON parsing happens later in onPostExecute on the
                // main thread.
                Response = json;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                JSONObject jObj1 = new JSONObject(Response);
                // get jsonObject from JSONObject by specified tag/key
                JSONObject _data = jObj1.getJSONObject("data");
                success = _data.getString("success");
                // Fields and arr_postValues are refreshed only when success is "1".
                if(success.equals("1"))
                {
                    getjsonparsing(_data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }

            // The dialog is dismissed after parsing, so input stays blocked until the fields are
            // updated.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            setDataInLayout();
            setEditableDataInLayout();
        }
    }


}
