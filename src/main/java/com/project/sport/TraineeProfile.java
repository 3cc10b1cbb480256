/*
 * Shows the signed-in user's name and email from the "user" preferences, sets up the toolbar and
 * navigation drawer, and offers logout. onCreate colors the status bar and then calls
 * IntializeView, which fills the text views, wires the drawer and attaches the logout handler.
 * Tapping logout opens a confirmation dialog, and its yes button clears the stored login and
 * returns to MainActivity.
 */
package com.project.sport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.utils.FragmentDrawer;

public class TraineeProfile extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private SharedPreferences Shared_UserLoginDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traineeprofile);
        ChangeStatsBarColor();
        IntializeView();
    }
    /**
     * Forces right-to-left layout on the window's decor view, only on API 17 and above, where
     * layout direction exists.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    private void IntializeView() {

        TextView txt_title=(TextView)findViewById(R.id.txt_title);
        txt_title.setTypeface(MainActivity.bebue);
        txt_title.setText(getString(R.string.profile));

        TextView txt_trainee_name=(TextView)findViewById(R.id.txt_trainee_name);
        TextView txt_emailid=(TextView)findViewById(R.id.txt_emailid);

        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        // Missing keys give null, and then the name and email views keep their layout text.
        String uname =Shared_UserLoginDetail.getString("uname",null);
        String uemail = Shared_UserLoginDetail.getString("uemail",null);
        String uphone=Shared_UserLoginDetail.getString("uphone",null);

        if(uname!=null) {
            // The stored values carry %20 for spaces. The name turns it back into a space, while
            // the email drops it, so "a%20b" shows as "a b" for a name and as "ab" for an email.
            txt_trainee_name.setText(uname.replace("%20"," "));
        }

        if(uemail!=null) {
            txt_emailid.setText(uemail.replace("%20",""));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.img_btn);
        ImageButton btn_search=(ImageButton)findViewById(R.id.btn_search);
        // The shared toolbar's search button is hidden on this screen.
        btn_search.setVisibility(View.GONE);

        ImageView img_both = (ImageView) findViewById(R.id.img_both);
        ImageView img_profile = (ImageView) findViewById(R.id.img_profile);
        ImageView img_n_request=(ImageView)findViewById(R.id.img_n_request);


        setSupportActionBar(toolbar);

        // The home affordance is shown and the default title hidden, since the screen title is set
        // on txt_title above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);



        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp ties the drawer fragment to this screen's drawer layout and toolbar. The fragment
        // must be present in activity_traineeprofile.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        String uid =Shared_UserLoginDetail.getString("uid",null);

        TextView txt_logout=(TextView)findViewById(R.id.txt_logout);
        TextView txt_newrequest=(TextView)findViewById(R.id.txt_newrequest);

        // Logout goes through showAlertView, so the stored login is cleared only after the user
        // confirms.
        txt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertView();
            }
        });

    }
    private void ChangeStatsBarColor() {

        // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to work. Below Lollipop only the flags change.
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

    }

    private void showAlertView() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // setCancelable(false) stops back and outside taps from closing the dialog, so it closes
        // only through yes or no.
        builder.setMessage(getString(R.string.logout_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // clear() removes every key in "user", including uid and utype, which
                        // other screens read. apply() writes in the background. MainActivity is
                        // then opened, and this activity is finished.
                        SharedPreferences.Editor editor = Shared_UserLoginDetail.edit();
                        editor.clear();
                        editor.apply();
                        Intent logout = new Intent(TraineeProfile.this, MainActivity.class);
                        startActivity(logout);
                        finish();

                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // No leaves the preferences unchanged and just closes the dialog.
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }
}
