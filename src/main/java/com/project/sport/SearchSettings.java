/*
 * Shows a screen of search filters (city, rating, experience, gender and age range) as rows of
 * tappable cells, saves each choice at once under fixed keys in the "form_values"
 * SharedPreferences, and highlights the saved choices when the screen opens. onCreate first loads
 * the saved strings into fields and then builds the rows; the layout builders compare each option
 * against those fields. Ratings, experiences and ages come from string-array resources, while
 * cities come from a web service on a background task whose onPostExecute builds the city row.
 * Each row keeps a list of its cells whose positions match the index stored in each cell's tag, so
 * a click can restore every other cell to the unselected style. Reset writes empty strings to all
 * five keys and rebuilds every row.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.utils.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSettings extends Activity {

    ImageButton img_btnback;
    HorizontalScrollView hs_cityname;
    LinearLayout ll_maincity;
    TextView txt_appliedfilter, txt_resetfilter, txt_locationtitle, txt_ratingtitle, txt_experiencetitle, txt_gendertitle,
            txt_agetitle;
    TextView txt_gendermale, txt_genderfemale;
    HorizontalScrollView hz_scrollrating, hz_scrollexperience, hz_scrollage;
    LinearLayout ll_mainrating, ll_mainexperience, ll_mainage, ll_mainagetxt;
    /**
     * Stays null until the city task parses a response with success "1"; setCityLayout adds no
     * cells while it is null.
     */
    Vector<String> vector_city;
    Vector<String> vector_rating;
    Vector<String> vector_experience;
    /**
     * These lists are rebuilt by each set*Layout call, and entry i is always the cell whose tag is
     * i, which the click handlers rely on.
     */
    ArrayList<TextView> array_experience;
    ArrayList<TextView> array_rating;
    ArrayList<TextView> array_txtcity;
    ArrayList<TextView> array_txtage;
    Vector<String> vector_age;
    ArrayList<Button> array_button;
    /**
     * Current selections, where an empty string means none; they are filled from preferences
     * before any view is built.
     */
    private String location, gender, expirence_level, rating, age;
    private SharedPreferences form_data;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run before ininitalizeView, because the layout builders call equals and length on
        // these fields and the "" defaults keep them non-null.
        getdatafromsharedPrefrence();
        ChangeStatsBarColor();
        ininitalizeView();
    }

    private void ininitalizeView() {
        txt_appliedfilter = (TextView) findViewById(R.id.txt_appliedfilter);
        txt_resetfilter = (TextView) findViewById(R.id.txt_resetfilter);
        txt_locationtitle = (TextView) findViewById(R.id.txt_locationtitle);
        txt_ratingtitle = (TextView) findViewById(R.id.txt_ratingtitle);
        txt_experiencetitle = (TextView) findViewById(R.id.txt_experiencetitle);
        txt_gendertitle = (TextView) findViewById(R.id.txt_gendertitle);
        txt_agetitle = (TextView) findViewById(R.id.txt_agetitle);


        txt_appliedfilter.setTypeface(MainActivity.bebue);
        txt_resetfilter.setTypeface(MainActivity.bebue_normal);
        txt_locationtitle.setTypeface(MainActivity.bebue_normal);
        txt_ratingtitle.setTypeface(MainActivity.bebue_normal);
        txt_experiencetitle.setTypeface(MainActivity.bebue_normal);
        txt_gendertitle.setTypeface(MainActivity.bebue_normal);
        txt_agetitle.setTypeface(MainActivity.bebue_normal);


        img_btnback = (ImageButton) findViewById(R.id.img_btnback);

        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txt_resetfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetSharedPrefrance();
            }
        });


        // Runs asynchronously; the city row is built in the task's onPostExecute, not here.
        new getCityNames().execute();


        vector_rating = new Vector<>();
        // This local String array shadows the array_rating field only inside this method; the
        // field is the TextView list that setRatingLayout fills.
        String[] array_rating = getResources().getStringArray(R.array.ratings);
        vector_rating.addAll(Arrays.asList(array_rating));

        hz_scrollrating = (HorizontalScrollView) findViewById(R.id.hz_scrollrating);
        ll_mainrating = (LinearLayout) findViewById(R.id.ll_mainrating);
        // Builds one cell per rating in resource order, so a cell's tag equals its index in
        // vector_rating.
        setRatingLayout();

        vector_experience = new Vector<>();
        String[] array_experiences = getResources().getStringArray(R.array.expirences);
        vector_experience.addAll(Arrays.asList(array_experiences));

        hz_scrollexperience = (HorizontalScrollView) findViewById(R.id.hz_scrollexperience);
        ll_mainexperience = (LinearLayout) findViewById(R.id.ll_mainexperience);
        setExperienceLayout();


        txt_gendermale = (TextView) findViewById(R.id.txt_gendermale);
        // Highlights male, restores female to the unselected drawable and saves the choice; only
        // the preference is written, and the gender field keeps the value loaded at start.
        txt_gendermale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_gendermale.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_gendermale.setTextColor(getResources().getColor(R.color.white));
                txt_genderfemale.setBackground(getDrawable(R.drawable.onselectionform));
                txt_genderfemale.setTextColor(getResources().getColor(R.color.title_black));
                SaveGenderPrefrance(getString(R.string.male));
            }
        });
        txt_genderfemale = (TextView) findViewById(R.id.txt_genderfemale);
        // Mirror of the male handler with the two views swapped.
        txt_genderfemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_genderfemale.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_genderfemale.setTextColor(getResources().getColor(R.color.white));
                txt_gendermale.setBackground(getDrawable(R.drawable.onselectionform));
                txt_gendermale.setTextColor(getResources().getColor(R.color.title_black));
                SaveGenderPrefrance(getString(R.string.female));
            }
        });
        // Applies the saved gender once both gender views have been looked up.
        setGenderPrefranceLayout();


        vector_age = new Vector<>();
        String[] array_ages = getResources().getStringArray(R.array.ages);
        // Consecutive entries form the selectable ranges built in setAgeLayout.
        vector_age.addAll(Arrays.asList(array_ages));

        hz_scrollage = (HorizontalScrollView) findViewById(R.id.hz_scrollage);
        ll_mainage = (LinearLayout) findViewById(R.id.ll_mainage);
        ll_mainagetxt = (LinearLayout) findViewById(R.id.ll_mainagetxt);
        setAgeLayout();
    }

    /**
     * Writes empty strings for every key rather than removing them, so later reads get "" just as
     * for a key that was never saved.
     */
    private void ResetSharedPrefrance() {
        location = "";
        gender = "";
        expirence_level = "";
        rating = "";
        age = "";
        form_data = getSharedPreferences("form_values", MODE_PRIVATE);
        editor = form_data.edit();
        editor.putString("location", "");
        editor.putString("gender", "");
        editor.putString("expirence_level", "");
        editor.putString("rating", "");
        editor.putString("age_group", "");
        editor.apply();
        Log.d("URL", gender + " " + location + " " + rating + " " + expirence_level + " " + age);

        // Each builder appends cells to its container, so the old cells must be removed first or
        // every row would be duplicated.
        ll_maincity.removeAllViews();
        ll_mainrating.removeAllViews();
        ll_mainexperience.removeAllViews();
        ll_mainage.removeAllViews();
        ll_mainagetxt.removeAllViews();

        // The fields are now empty, so the rebuilt rows show no cell as selected unless an option
        // is itself an empty string.
        setCityLayout();
        setExperienceLayout();
        setRatingLayout();
        setGenderPrefranceLayout();
        setAgeLayout();
    }

    /**
     * Receives either the male or the female string resource from the gender click handlers.
     */
    private void SaveGenderPrefrance(String male) {
        form_data = getSharedPreferences("form_values", MODE_PRIVATE);
        editor = form_data.edit();
        editor.putString("gender", male);
        editor.apply();
    }

    /**
     * Three cases: saved male, saved female, or anything else (including the empty default), which
     * leaves both views unselected.
     */
    private void setGenderPrefranceLayout() {

        if (gender.equals(getString(R.string.male))) {
            txt_gendermale.setBackgroundColor(getResources().getColor(R.color.title_black));
            txt_gendermale.setTextColor(getResources().getColor(R.color.white));
            txt_genderfemale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_genderfemale.setTextColor(getResources().getColor(R.color.title_black));
        } else if (gender.equals(getString(R.string.female))) {
            txt_genderfemale.setBackgroundColor(getResources().getColor(R.color.title_black));
            txt_genderfemale.setTextColor(getResources().getColor(R.color.white));
            txt_gendermale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_gendermale.setTextColor(getResources().getColor(R.color.title_black));
        } else {
            txt_genderfemale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_genderfemale.setTextColor(getResources().getColor(R.color.title_black));
            txt_gendermale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_gendermale.setTextColor(getResources().getColor(R.color.title_black));
        }
    }

    /**
     * For each rating it inflates a cell, tags it with its index, highlights it when it equals the
     * saved rating, and attaches a click handler that saves the new rating and unhighlights the
     * others.
     */
    private void setRatingLayout() {
        // A fresh list each call, so after a reset the handlers, which read this field when
        // clicked, see only the newly built cells.
        array_rating = new ArrayList<>();
        array_rating.clear();
        for (int i = 0; i < vector_rating.size(); i++) {
            View rating_cell = getLayoutInflater().inflate(R.layout.cell_ratingsorting, ll_mainrating, false);
            final TextView txt_rating = (TextView) rating_cell.findViewById(R.id.txt_city);
            txt_rating.setTag(i);
            final String str_temprating = vector_rating.get(i);
            Log.d("str_temprating", "" + str_temprating);
            if (str_temprating.equals(rating)) {
                Log.d("rating", "" + rating);
                txt_rating.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_rating.setTextColor(getResources().getColor(R.color.white));
            }
            txt_rating.setText(vector_rating.get(i));
            txt_rating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag gives this cell's index in both vector_rating and array_rating,
                    // since cells are added to the list in the same loop order.
                    int id = (int) v.getTag();

                    v.setBackgroundColor(getResources().getColor(R.color.title_black));
                    txt_rating.setTextColor(getResources().getColor(R.color.white));

                    // For example, with ratings A, B, C, tapping B (tag 1) sets rating to "B",
                    // saves it, and the loop below restores cells 0 and 2.
                    rating = vector_rating.get(id);

                    form_data = getSharedPreferences("form_values", MODE_PRIVATE);
                    editor = form_data.edit();
                    editor.putString("rating", rating);
                    editor.apply();

                    for (int j = 0; j < array_rating.size(); j++) {
                        // The clicked cell is skipped so the highlight just applied stays.
                        if (j != id) {
                            TextView tempindex = array_rating.get(j);
                            tempindex.setBackground(getDrawable(R.drawable.onselectionform));
                            tempindex.setTextColor(getResources().getColor(R.color.title_black));
                        }
                    }
                }
            });
            array_rating.add(txt_rating);

            ll_mainrating.addView(rating_cell);
        }
    }

    /**
     * Same pattern as the rating row, driven by the downloaded city names and the saved location.
     */
    private void setCityLayout() {
        array_txtcity = new ArrayList<>();
        array_txtcity.clear();
        // Guards the case where the city task produced no list, so the row is simply left empty.
        if (vector_city != null) {
            for (int i = 0; i < vector_city.size(); i++) {
                View rating_cell = getLayoutInflater().inflate(R.layout.cell_cityname, ll_maincity, false);
                final TextView txt_city = (TextView) rating_cell.findViewById(R.id.txt_city);
                txt_city.setTag(i);
                final String str_tempcityname = vector_city.get(i);
                Log.d("str_tempcityname", "" + str_tempcityname);
                // Matching is exact string equality with the stored location, so a saved city
                // missing from the new list highlights nothing.
                if (str_tempcityname.equals(location)) {
                    Log.d("location", "" + location);
                    txt_city.setBackgroundColor(getResources().getColor(R.color.title_black));
                    txt_city.setTextColor(getResources().getColor(R.color.white));
                }
                txt_city.setText(vector_city.get(i));
                txt_city.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = (int) v.getTag();

                        v.setBackgroundColor(getResources().getColor(R.color.title_black));
                        txt_city.setTextColor(getResources().getColor(R.color.white));

                        // The tag is the index into vector_city, which is also the position in
                        // array_txtcity used by the loop below.
                        location = vector_city.get(id);

                        form_data = getSharedPreferences("form_values", MODE_PRIVATE);
                        editor = form_data.edit();
                        editor.putString("location", location);
                        editor.apply();

                        for (int j = 0; j < array_txtcity.size(); j++) {
                            if (j != id) {
                                TextView tempindex = array_txtcity.get(j);
                                tempindex.setBackground(getDrawable(R.drawable.onselectionform));
                                tempindex.setTextColor(getResources().getColor(R.color.title_black));
                            }
                        }
                    }
                });
                array_txtcity.add(txt_city);

                ll_maincity.addView(rating_cell);
            }
        }
    }

    /**
     * Same pattern as the rating row, driven by the experiences resource and the saved
     * expirence_level.
     */
    private void setExperienceLayout() {
        array_experience = new ArrayList<>();
        array_experience.clear();
        for (int i = 0; i < vector_experience.size(); i++) {
            View rating_cell = getLayoutInflater().inflate(R.layout.cell_experiencename, ll_mainexperience, false);
            final TextView txt_experience = (TextView) rating_cell.findViewById(R.id.txt_city);
            txt_experience.setTag(i);
            final String str_tempexperience = vector_experience.get(i);
            Log.d("str_tempexperience", "" + str_tempexperience);
            if (str_tempexperience.equals(expirence_level)) {
                Log.d("expirence_level", "" + expirence_level);
                txt_experience.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_experience.setTextColor(getResources().getColor(R.color.white));
            }
            txt_experience.setText(vector_experience.get(i));
            txt_experience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag();

                    v.setBackgroundColor(getResources().getColor(R.color.title_black));
                    txt_experience.setTextColor(getResources().getColor(R.color.white));

                    // Saved under the "expirence_level" key, the same key
                    // getdatafromsharedPrefrence reads back.
                    expirence_level = vector_experience.get(id);

                    form_data = getSharedPreferences("form_values", MODE_PRIVATE);
                    editor = form_data.edit();
                    editor.putString("expirence_level", expirence_level);
                    editor.apply();

                    for (int j = 0; j < array_experience.size(); j++) {
                        if (j != id) {
                            TextView tempindex = array_experience.get(j);
                            tempindex.setBackground(getDrawable(R.drawable.onselectionform));
                            tempindex.setTextColor(getResources().getColor(R.color.title_black));
                        }
                    }
                }
            });
            array_experience.add(txt_experience);

            ll_mainexperience.addView(rating_cell);
        }

    }

    /**
     * Builds two parallel rows: in ll_mainage a line button per age, where button i stands for the
     * range from age i to age i+1, and in ll_mainagetxt a hidden label per age; selecting a range
     * shows only its two bounding labels.
     */
    private void setAgeLayout() {
        array_txtage = new ArrayList<>();
        array_txtage.clear();
        array_button = new ArrayList<>();
        array_button.clear();
        // Index of the saved range's first age; it stays 0 when no range matches, so a non-empty
        // age with no match shows labels 0 and 1.
        int temp_index = 0;

        for (int i = 0; i < vector_age.size(); i++) {
            View rating_cell = getLayoutInflater().inflate(R.layout.cell_selectage, ll_mainage, false);
            final Button btn_line = (Button) rating_cell.findViewById(R.id.btn_line);
            final int position = i;
            btn_line.setTag(position);
            // The last age has no next value to pair with, so its button is hidden and gets no
            // click handler.
            if (i == (vector_age.size() - 1)) {
                btn_line.setVisibility(View.INVISIBLE);
            } else {
                // Built as "first-second", the same format written to "age_group" on click, so a
                // saved range can be matched by string equality.
                final String str_tempage = vector_age.get(i) + "-" + vector_age.get(i + 1);
                Log.d("str_tempage", str_tempage + " " + age);
                // For example, with ages 18, 25, 35, a saved "25-35" matches at i = 1, so
                // temp_index becomes 1 and labels 1 and 2 are shown after the loop.
                if (str_tempage.equals(age)) {
                    Log.d("location", "" + location);
                    btn_line.setBackgroundColor(getResources().getColor(R.color.title_black));
                    temp_index = i;
                }

                btn_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the button's index; labels position and position+1 are the
                        // range's two bounds.
                        int position = (int) v.getTag();
                        v.setBackgroundColor(getResources().getColor(R.color.title_black));
                        TextView txt_age = array_txtage.get(position);
                        txt_age.setVisibility(View.VISIBLE);
                        txt_age = array_txtage.get(position + 1);
                        txt_age.setVisibility(View.VISIBLE);

                        String str_tempage = vector_age.get(position);
                        String str_tempage_two = vector_age.get(position + 1);
                        Log.d("str_tempage", str_tempage + "-" + str_tempage_two);

                        form_data = getSharedPreferences("form_values", MODE_PRIVATE);
                        editor = form_data.edit();
                        // Only the preference is written here; the age field keeps the value
                        // loaded at start.
                        editor.putString("age_group", str_tempage + "-" + str_tempage_two);
                        editor.apply();

                        // Greys every other button, including the hidden last one, and hides all
                        // labels except the two bounds of the chosen range.
                        for (int j = 0; j < array_button.size(); j++) {
                            if (j != position) {
                                array_button.get(j).setBackgroundColor(getResources().getColor(R.color.gray));
                            }

                            if (j != position && j != (position + 1)) {
                                TextView txt_tempage = array_txtage.get(j);
                                txt_tempage.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }

            // Every button, including the hidden last one, is added so that list positions match
            // the tags.
            array_button.add(btn_line);

            ll_mainage.addView(rating_cell);

            // The label cell reuses the variable and is inflated against ll_mainage for its layout
            // params, but it is added to ll_mainagetxt.
            rating_cell = getLayoutInflater().inflate(R.layout.cell_ageroundtxt, ll_mainage, false);
            final TextView txt_age = (TextView) rating_cell.findViewById(R.id.txt_age);
            txt_age.setTag(position);
            txt_age.setText(vector_age.get(i));
            txt_age.setVisibility(View.INVISIBLE);

            array_txtage.add(txt_age);
            ll_mainagetxt.addView(rating_cell);
        }
        // Runs after the loop because all labels must exist before the saved range's bounds can be
        // shown.
        if (age.length() > 0) {
            TextView txt_age = array_txtage.get(temp_index);
            TextView txt_age_two = array_txtage.get(temp_index + 1);
            txt_age.setVisibility(View.VISIBLE);
            txt_age_two.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads every key with an empty-string default, so each field is non-null even on first
     * launch.
     */
    private void getdatafromsharedPrefrence() {
        SharedPreferences sharedPref = getSharedPreferences("form_values", MODE_PRIVATE);
        location = sharedPref.getString("location", "");
        gender = sharedPref.getString("gender", "");
        expirence_level = sharedPref.getString("expirence_level", "");
        rating = sharedPref.getString("rating", "");
        age = sharedPref.getString("age_group", "");
        Log.d("URL", gender + " " + location + " " + rating + " " + expirence_level + " " + age);
    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lets the window draw the status bar background so the colour set below takes effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from Lollipop onward, so older devices keep the default
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Downloads the city list on a worker thread and stores it in vector_city; onPostExecute then
     * builds the city row on the UI thread.
     */
    private class getCityNames extends AsyncTask<String, Integer, Integer> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SearchSettings.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Non-cancelable, so the screen stays blocked until the request finishes and
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = getString(R.string.service) + "api/citylist.php";
            // A null response is handled below as a connectivity failure.
            String jsonStr = sh.makeServiceCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    String success = jObj.getString("success");
                    // The list is created only on success "1"; any other value leaves vector_city
                    // as it was, which is null on first load.
                    if (success.equals("1")) {
                        vector_city = new Vector<>();
                        //Getting JSON Array node
                        JSONArray jsonArray = jObj.getJSONArray("city");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element must be an object with a "city" string; a missing
                            // key throws JSONException, which is caught below and may leave a
                            // partly filled list.
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            String str_temp = jsonobject.getString("city");
                            vector_city.add(str_temp);
                        }
                    }
                } catch (final JSONException | NullPointerException e) {
                    // doInBackground runs off the UI thread, so the Toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG).show();
                    }
                });

            }
            // The result is not used; onPostExecute works only from vector_city.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // The city container is looked up here, so ll_maincity is set only once this task
            // completes.
            hs_cityname = (HorizontalScrollView) findViewById(R.id.hz_scroll);
            ll_maincity = (LinearLayout) findViewById(R.id.ll_maincity);
            // Runs even when the request failed; the null check in setCityLayout then leaves the
            // row empty.
            setCityLayout();
        }
    }
}
