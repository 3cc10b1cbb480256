/*
 * Shows one sport category and lets the user open either the course list or the coach list for it.
 * The category's id, name, image file name and description arrive as intent extras. onCreate must
 * read the extras before instialize fills the views from them. instialize must run before listner,
 * because listner attaches the shared click handler to the two layouts that instialize looks up.
 * Both target screens receive the category id under the key Category_id.
 */
package com.project.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class CategoryDetails extends Activity {

    /**
     * Read from the cat_id extra but forwarded under the key Category_id; if the extra is absent,
     * getStringExtra gives null and null is passed on.
     */
    private String  Category_id;
    private String cat_name;
    private String cat_image;
    private String cat_description;
    private RelativeLayout rl_showcourses,rl_showcoach;
    private TextView txt_show_courses,txt_show_coaches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cateogrydetail);
        ChangeStatsBarColor();
        getIntentValues();

        instialize();
        listner();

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

    private void getIntentValues(){
        //get intent value
        Intent intent= getIntent();
        Category_id=intent.getStringExtra("cat_id");
        cat_name=intent.getStringExtra("cat_name");
        cat_image=intent.getStringExtra("cat_image");
        cat_description=intent.getStringExtra("cat_description");
    }

    private void listner() {
        //listener
         View.OnClickListener listner = new   View.OnClickListener() {
             @Override
             public void onClick(View v) {


                 // One listener serves both layouts and tells them apart by view id; a click from
                 // any other view matches no case and does nothing.
                 switch  (v.getId()){
                     case R.id.rl_showcourses :
                         Intent intentcourse=new Intent(CategoryDetails.this,CourseList.class);
                         intentcourse.putExtra("Category_id",Category_id);
                         startActivity(intentcourse);
                         break;
                     case R.id.rl_showcoach:
                         Intent intentcoach=new Intent(CategoryDetails.this,CoachList.class);
                         intentcoach.putExtra("Category_id",Category_id);
                         startActivity(intentcoach);
                         break;
                 }

             }
         };

        rl_showcourses.setOnClickListener(listner);
        rl_showcoach.setOnClickListener(listner);

    }

    private void instialize() {

        // The title and description views are locals because nothing outside this method uses them
        // after their text is set.
        TextView txt_running=(TextView)findViewById(R.id.txt_running1);
        TextView txt_description=(TextView)findViewById(R.id.textView17);
        txt_show_courses=(TextView)findViewById(R.id.show_courses);
        txt_show_coaches=(TextView)findViewById(R.id.show_coaches);

        rl_showcourses =(RelativeLayout) findViewById(R.id.rl_showcourses);
        rl_showcoach =(RelativeLayout) findViewById(R.id.rl_showcoach);


        ImageView img_label=(ImageView) findViewById(R.id.main_label);

        txt_running.setTypeface(MainActivity.bebue);
        txt_show_coaches.setTypeface(MainActivity.bebue);
        txt_show_courses.setTypeface(MainActivity.bebue);
        txt_running.setText(cat_name);
        txt_description.setText(cat_description);

        // Tints the category image white, whatever colours the loaded picture has.
        img_label.setColorFilter(getResources().getColor(android.R.color.white));

        // The image URL is the service base string, then images/, then the file name from the
        // extra; e.g. a base S and a cat_image of run.png give Simages/run.png.
        String image_url=getString(R.string.service)+ "images/"+cat_image;

        // Picasso loads the image asynchronously; if loading fails, the transparent drawable is
        // shown instead.
        Picasso.with(this)
                .load(image_url)
                .error(R.drawable.transperent_color)
                .into(img_label);


    }
}
