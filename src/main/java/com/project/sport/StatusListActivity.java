/*
 * Shows the signed-in user's requests from a remote status_list service in a list, with a popup
 * menu that filters them by status. onCreate builds the views and the empty lists, reads uid and
 * utype from the "user" preferences, then starts getListRequest. That task fetches JSON off the
 * main thread, fills array_request plus one list per status, and in onPostExecute binds
 * array_request to the ListView through LazyAdapter. arrTemp always points at the list the current
 * adapter shows, so the row click handler can turn a row index into a record and open StatusDetail
 * with its order id. utype decides both the query parameter and which name each row displays.
 */
package com.project.sport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.project.getset.requestGetterSetter;
import com.project.utils.FragmentDrawer;
import com.project.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusListActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ListView ll_newrequest;
    /**
     * array_request holds every parsed record. arrnew, arrapprove, arrdisapprone, arrcomplete and
     * arrcancelled hold the records whose status matches the pending, accepted, rejected,
     * completed and cancelled strings. arrTemp is the list now on screen.
     */
    private ArrayList<requestGetterSetter> array_request, arrnew,
            arrcomplete, arrdisapprone, arrcancelled, arrapprove, arrTemp;
    private ProgressDialog progressDialog;
    private String responseStr;
    /**
     * success keeps the service's "success" value, which stays null until a response is parsed,
     * and viewrecord keeps the message sent with "0". Both are written on the worker thread and
     * read in onPostExecute.
     */
    private String success = null, viewrecord;
    private SharedPreferences Shared_UserLoginDetail;
    /**
     * utype must be set before getListRequest runs, because doInBackground and LazyAdapter call
     * equals on it. "trainee" selects the trainee view, and any other value selects the coach
     * view.
     */
    private String uid, utype, status;
    LazyAdapter lnew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);
        // Order matters here: initialization creates array_request and the status lists that the
        // task appends to, and getSharedPreferenceValues supplies the uid and utype the request
        // URL needs, so both must finish before execute.
        ChangeStatsBarColor();
        initialization();
        getSharedPreferenceValues();
        new getListRequest().execute();
    }

    private void getSharedPreferenceValues() {
        // Reads the same "user" file that TraineeProfile clears on logout. Keys that are missing
        // come back as null.
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        uid = Shared_UserLoginDetail.getString("uid", null);
        utype = Shared_UserLoginDetail.getString("utype", null);
        Log.d("uid", " " + uid + " uType " + utype);
    }


    // popup menu that filters the list by request status
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each case points arrTemp at one status list and builds a fresh adapter over it,
                // so the displayed list and arrTemp stay the same object and row clicks find the
                // right record. For example, choosing i3 shows only records whose status matched
                // the rejected string. Unhandled items return false, so they are not consumed.
                switch (item.getItemId()) {
                    case R.id.i1:
                        arrTemp = arrnew;
                        lnew = new LazyAdapter(StatusListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i2:
                        arrTemp = arrapprove;
                        lnew = new LazyAdapter(StatusListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i3:
                        arrTemp = arrdisapprone;
                        lnew = new LazyAdapter(StatusListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i4:
                        arrTemp = arrcomplete;
                        lnew = new LazyAdapter(StatusListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i5:
                        arrTemp = arrcancelled;
                        lnew = new LazyAdapter(StatusListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;

                    default:
                        return false;
                }
            }
        });

        popup.getMenuInflater().inflate(R.menu.button_menu, popup.getMenu());
        popup.show();
    }

    private void initialization() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.img_btn);
        setSupportActionBar(toolbar);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.resuest));
        txt_title.setTypeface(MainActivity.bebue);

        Button btn_setting = (Button) findViewById(R.id.btn_setting);

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMenu(arg0);
            }
        });

        array_request = new ArrayList<>();


        arrTemp = new ArrayList<>();
        ll_newrequest = (ListView) findViewById(R.id.ll_newrequest);
        ll_newrequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row index i is looked up in arrTemp, which works because arrTemp is the list the
                // adapter shows. The record's order id is passed as the "Order_Id" extra.
                requestGetterSetter pos = arrTemp.get(i);
                Intent detail = new Intent(StatusListActivity.this, StatusDetail.class);
                detail.putExtra("Order_Id", pos.getOrder_id());
                startActivity(detail);
            }
        });

        // These status lists are created once per activity, and the task only appends to them.
        arrnew = new ArrayList<>();
        arrcomplete = new ArrayList<>();
        arrdisapprone = new ArrayList<>();
        arrcancelled = new ArrayList<>();
        arrapprove = new ArrayList<>();


        // setUp ties the drawer fragment to this screen's drawer layout and toolbar. The fragment
        // has to be present in the layout.
        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);


        // An ad is requested only when the isAD string resource equals "true". The view becomes
        // visible once an ad loads and is set to GONE if loading fails.
        if(getString(R.string.isAD).equals("true")) {
            // load ad in adView tag
            final AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }
            });
        }

    }


    private void ChangeStatsBarColor() {

        // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect. Below Lollipop only the flags change.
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


    // Background task that loads the request status list
    private class getListRequest extends AsyncTask<String, Integer, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(StatusListActivity.this);
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Starts the all-requests list empty before parsed records are appended.
            array_request.clear();
            // Creating service handler class instance
            HttpHandler httphndlr = new HttpHandler();

            String url;
            // Trainees are queried by user_id and other user types by coach_id, both with the
            // stored uid. For example, a trainee with uid 7 requests api/status_list.php?user_id=7
            // under the service base.
            if (utype.equals("trainee")) {
                url = getString(R.string.service) + "api/status_list.php?user_id=" + uid;
            } else {
                url = getString(R.string.service) + "api/status_list.php?coach_id=" + uid;
            }

            // Making a request to url and getting response
            String jsonStr = url;
            // A NullPointerException thrown during the call or the logging is printed and caught.
            // Processing then goes on with whatever jsonStr holds at that point.
            try {
                jsonStr = httphndlr.makeServiceCall(url);
                Log.d("URL", jsonStr);
                Log.d("jsonStr", "" + jsonStr);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // A null response shows the internet-check toast. Toasts are posted through
            // runOnUiThread because this code runs on a worker thread.
            if (jsonStr != null) {
                try {
                    // The expected shape is an object whose "data" object holds "success" and
                    // "view_status". With "1", view_status is an array of records; with "0", it is
                    // a message string. A missing key or a wrong type throws JSONException, which
                    // is shown as a toast, and any records parsed before the failure stay in the
                    // lists.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject jsonObj2 = jsonObj.getJSONObject("data");

                    success = jsonObj2.getString("success");
                    Log.d("jsonStr1212", "" + jsonObj2);
                    if (success.equals("1")) {

                        // Getting JSON Array node
                        JSONArray data = jsonObj2.getJSONArray("view_status");

                        // looping through all requests
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            requestGetterSetter list = new requestGetterSetter();

                            // Storing each json item in variable
                            list.setOrder_id(c.getString("id"));
                            list.setCustomer_name(c.getString("customer_name"));
                            list.setOddate(c.getString("od_date"));
                            list.setOdtime(c.getString("od_time"));
                            list.setCourse_photo(c.getString("course_photo"));
                            list.setCoach_name(c.getString("coach_name"));
                            list.setStatus(c.getString("status"));

                            status = c.getString("status");
                            array_request.add(list);


                            // Statuses are compared exactly and with case. A status that matches
                            // none of the five strings is kept only in array_request, so the
                            // record appears in the first, unfiltered list but under no menu
                            // filter.
                            if (status.equals(getString(R.string.pending))) {
                                arrnew.add(list);
                            }

                            if (status.equals(getString(R.string.accepted))) {
                                arrapprove.add(list);
                            }

                            if (status.equals(getString(R.string.rejected))) {
                                arrdisapprone.add(list);
                            }

                            if (status.equals(getString(R.string.completed))) {
                                arrcomplete.add(list);
                            }

                            if (status.equals(getString(R.string.cancelled))) {
                                arrcancelled.add(list);
                            }
                            Log.d("status", "" + status);
                            Log.d("checker", "" + arrnew.size());
                            Log.d("checker", "" + arrapprove.size());
                            Log.d("checker", "" + arrdisapprone.size());
                            Log.d("checker", "" + arrcomplete.size());
                            Log.d("checker", "" + arrcancelled.size());

                        }
                    } else if (success.equals("0")) {
                        // The message is kept for onPostExecute to toast. A success value other
                        // than "1" or "0" adds nothing and shows nothing.
                        viewrecord = jsonObj2.getString("view_status");
                        Log.i("tag", viewrecord);

                    }
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Please Check Your Internet!",
                                Toast.LENGTH_LONG).show();

                    }
                });

            }
            // The return value is unused, because onPostExecute reads the shared success field
            // instead.
            return null;
        }

        protected void onPostExecute(Integer result) {
            // Dismiss the progress dialog

            if (progressDialog.isShowing()) {
                // The list is bound only while the dialog is still showing. With "1", arrTemp is
                // pointed at array_request, so the unfiltered list is shown and clicks index into
                // it. With success still null, nothing follows the dismissal.
                progressDialog.dismiss();
                if (StatusListActivity.this.success != null) {
                    if (success.equals("1")) {
                        arrTemp = array_request;
                        LazyAdapter l1 = new LazyAdapter(StatusListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(l1);
                    } else if (success.equals("0")) {
                        Toast.makeText(StatusListActivity.this, viewrecord,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        }

    }


///*Adapter*///

    public class LazyAdapter extends BaseAdapter {

        /**
         * Renders each record as a cell_requeststatus row. It keeps the list it is given, not a
         * copy, and reads utype and string resources from the enclosing activity.
         */
        private final Activity activity;
        private final ArrayList<requestGetterSetter> data;
        private LayoutInflater inflater = null;
        int pos;

        public LazyAdapter(Activity a, ArrayList<requestGetterSetter> list) {
            activity = a;
            data = list;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // getItem and getItemId both return the position itself. The click handler takes
            // records from arrTemp instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            // A recycled row is reused when one is passed in, and a new row is inflated otherwise.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.cell_requeststatus, null);
            } else vi = convertView;
            try {
                requestGetterSetter maindata = data.get(position);

                TextView txt_titlename = (TextView) vi.findViewById(R.id.txt_titleName);
                TextView txt_name = (TextView) vi.findViewById(R.id.txt_name);
                TextView txt_titledate = (TextView) vi.findViewById(R.id.txt_titledate);
                TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
                TextView txt_titlestatus = (TextView) vi.findViewById(R.id.txt_titlestatus);
                TextView txt_status = (TextView) vi.findViewById(R.id.txt_status);


                txt_titlename.setTypeface(MainActivity.bebue_normal);
                txt_titledate.setTypeface(MainActivity.bebue_normal);
                txt_titlestatus.setTypeface(MainActivity.bebue_normal);

                txt_name.setTypeface(MainActivity.tf_roboto_regular);
                txt_date.setTypeface(MainActivity.tf_roboto_regular);
                txt_status.setTypeface(MainActivity.tf_roboto_regular);

                // Trainees see the coach's name, and every other user type sees the customer's
                // name, each under a label ending in " :".
                if (utype.equals("trainee")) {
                    txt_titlename.setText(getString(R.string.coach_name) + " :");
                    txt_name.setText(maindata.getCoach_name());
                } else {
                    txt_titlename.setText(getString(R.string.trainee) + " :");
                    txt_name.setText(maindata.getCustomer_name());
                }

                txt_titledate.setText(getString(R.string.date_of_request) + " :");
                txt_titlestatus.setText(getString(R.string.requeststatus) + " :");

                // Date and time are joined with one space, so an od_date of 2-5 and an od_time of
                // 10:00 show as "2-5 10:00".
                txt_date.setText(maindata.getOddate() + " " + maindata.getOdtime());
                txt_status.setText(maindata.getStatus());

                ImageView img_trainer_profile = (ImageView) vi.findViewById(R.id.img_trainer_profile);
                // The URL is the service base plus "images/course/" plus the photo name with
                // spaces encoded, so "my pic.jpg" becomes "my%20pic.jpg". Picasso loads it
                // asynchronously into the row's image view.
                Picasso.with(activity)
                        .load(getString(R.string.service) + "images/course/" + maindata.getCourse_photo().replace(" ", "%20"))
                        .into(img_trainer_profile);



                Log.e("imaeg", getString(R.string.service) + "images/course/" + maindata.getCourse_photo().replace(" ", "%20"));

            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }
            return vi;
        }


    }


}
