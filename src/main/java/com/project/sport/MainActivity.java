/*
 * Builds the home screen's toolbar, drawer and search button, then runs getListCategory, which
 * fetches api/category.php on a background thread and appends one Sportgetset per entry to getset.
 * onPostExecute hands that same list to CategoryAdapter, and a tap on row n reads getset entry n
 * and passes its four fields as extras to CategoryDetails. The public static typefaces are read by
 * other screens as well, such as Login and RequestOrder.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.getset.Sportgetset;
import com.project.utils.FragmentDrawer;
import com.project.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: lists the sport categories from the server. A tap on one opens its details,
 * the search button opens the course search and img_btn opens the drawer.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The app's typefaces, read by every screen. They are the device's own families, so they are
     * there before any screen is made.
     */
    public static Typeface bebue = Typeface.create("sans-serif-condensed", Typeface.BOLD);
    public static Typeface bebue_normal = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    public static Typeface bebue_light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static Typeface tf_roboto_regular = Typeface.create("sans-serif", Typeface.NORMAL);
    public static Typeface tf_head = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private ListView list_category;
    /**
     * Owned by this activity and shared by the loading task, the adapter and the click listener;
     * the list's row positions are its indexes.
     */
    private ArrayList<Sportgetset> getset;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ChangeStatsBarColor();
        InitializeViews();
        // Created before the task starts, since doInBackground adds to it directly rather than
        // returning a result.
        getset = new ArrayList<>();
        new getListCategory().execute();
    }

    private void InitializeViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar above, so this order must
        // stay.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment is found in the layout and wired to the same drawerLayout that
        // img_btn opens below.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.categories));
        txt_title.setTypeface(bebue);

        RelativeLayout img_btn = (RelativeLayout) findViewById(R.id.img_btn);
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_search.setVisibility(View.VISIBLE);
        findViewById(R.id.txt_search).setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        list_category = (ListView) findViewById(R.id.list_category);
        list_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes getset directly, which holds because CategoryAdapter shows that
                // same list in order.
                Sportgetset category = getset.get(position);
                Intent intent = new Intent(MainActivity.this, CategoryDetails.class);
                // The four fields go out under the keys cat_id, cat_name, cat_image and
                // cat_description; the receiving screen has to use these names.
                intent.putExtra("cat_id", category.getCategory_id());
                intent.putExtra("cat_name", category.getCategory_name());
                intent.putExtra("cat_image", category.getCategory_image());
                intent.putExtra("cat_description", category.getCategory_description());
                startActivity(intent);
            }
        });
    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Loads the categories into getset, then shows them.
     */
    private class getListCategory extends AsyncTask<String, Integer, Integer> {

        /**
         * Built when the task object is made, which is on the UI thread in onCreate, so it is
         * ready for onPreExecute.
         */
        final ProgressDialog pd = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpHandler sh = new HttpHandler();
            // The endpoint takes no parameters; the reply is expected as {data:{category:[{id,
            // category_name, image, description}, ...]}}.
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/category.php?");
            if (jsonStr != null) {
                try {
                    JSONObject data = new JSONObject(jsonStr).getJSONObject("data");
                    JSONArray category = data.getJSONArray("category");
                    // getString throws on any missing key, ending the loop; entries added before
                    // that stay in getset, so a bad third entry leaves two categories listed.
                    for (int i = 0; i < category.length(); i++) {
                        JSONObject c = category.getJSONObject(i);
                        Sportgetset sport = new Sportgetset();
                        sport.setCategory_id(c.getString("id"));
                        sport.setCategory_name(c.getString("category_name"));
                        sport.setCategory_image(c.getString("image"));
                        sport.setCategory_description(c.getString("description"));
                        getset.add(sport);
                    }
                } catch (JSONException e) {
                    Log.e("category", "" + e);
                }
            } else {
                // doInBackground runs off the UI thread, so the no-connection toast has to be
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.internet), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The Integer result is unused; all output goes through getset.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The adapter is set after every run, so a failed load still ends with the dialog gone
            // and an empty list.
            list_category.setAdapter(new CategoryAdapter(MainActivity.this, getset));
        }
    }

    public class CategoryAdapter extends BaseAdapter {

        private final Activity activity;
        private final ArrayList<Sportgetset> data;
        private final LayoutInflater inflater;

        CategoryAdapter(Activity a, ArrayList<Sportgetset> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Sportgetset; callers use getset.get(position) for the
            // item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as it is; its typeface, text and image are set again below
            // on every call.
            if (vi == null)
                vi = inflater.inflate(R.layout.cell_category, parent, false);
            TextView txt_category = (TextView) vi.findViewById(R.id.txt_category);
            ImageView img_category = (ImageView) vi.findViewById(R.id.img_category);
            txt_category.setTypeface(bebue_normal);
            txt_category.setText(data.get(position).getCategory_name());
            // Only spaces are escaped: an image named "yoga class.jpg" loads from the service
            // address plus "images/yoga%20class.jpg". The placeholder shows while loading and on
            // error.
            Picasso.with(activity)
                    .load(getString(R.string.service) + "images/" + data.get(position).getCategory_image().replace(" ", "%20"))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(img_category);
            return vi;
        }
    }
}
