/*
 * Shows the ratings and comments left for one coach and lets a logged-in user add a new one.
 * onCreate checks connectivity, reads the coach and trainer ids from the launching Intent and the
 * user id from the "user" preferences, then starts getreviewdetail, which downloads the review
 * JSON and binds it to the list through LazyAdapter. The floating button overlays an inline rating
 * form inside rl_infodialog; its submit button runs getratedetail, which posts the rating as
 * multipart form fields and reloads the list when the server reports success. Both tasks and the
 * overlays share the activity fields, and list_review is only looked up once the first load
 * finishes, so that load has to complete before either overlay can be opened.
 */
package com.project.sport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.getset.reviewGetset;
import com.project.utils.AndroidMultiPartEntity;
import com.project.utils.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends Activity {


    /**
     * Sent as the user_id form field when a rating is posted; it comes from the "uid" Intent
     * extra, not from the stored login.
     */
    private String Trainer_id;
    /**
     * The comment with spaces replaced by %20 and the rating as a float string such as "4.0",
     * captured when submit is pressed and read later by the upload task.
     */
    private String usercomment, userrate;
    /**
     * uid is the logged-in user from preferences and only decides whether the rating form opens;
     * coach_id selects whose reviews are fetched and rated.
     */
    private String uid, coach_id;
    private ProgressDialog progressDialog;
    /**
     * Raw server reply or error text, written by uploadFile1 on the background thread and parsed
     * in getratedetail.onPostExecute.
     */
    String responseStr;


    private ListView list_review;
    private EditText edt_comment;
    private RatingBar add_ratingbar;
    private RelativeLayout img_btnback;
    /**
     * Replaced by a new list on every load and handed to a fresh LazyAdapter, so the adapter and
     * the item click handler read the reviews from the latest load.
     */
    private ArrayList<reviewGetset> arrayReview;
    private Vector<String> bgName;
    private FloatingActionButton fab;
    private View view_dialog;
    RelativeLayout rl_back;
    RelativeLayout rl_infodialog;
    LayoutInflater inflater = null;
    TextView head_text;

    /**
     * Byte length of the last multipart body built for upload.
     */
    long totalSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        ChangeStatsBarColor();
        // The header is set up even offline; without a connection only a toast is shown, so the
        // buttons get no listeners and no reviews are fetched.
        ConnectionDetector detector = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = detector.isConnectingToInternet();
        intializeHeader();
        if (isInternetPresent) {
            initialize();
            // Ids must be read before the fetch starts because getreviewdetail builds its URL from
            // coach_id.
            getIntentValues();
            GetSharedPrefranceValues();
            new getreviewdetail().execute();
        } else {
            ShowInternetDialog();
        }
    }

    /**
     * A missing extra leaves the field null; string concatenation in the fetch URL then inserts
     * the text "null".
     */
    private void getIntentValues() {
        Intent i = getIntent();
        coach_id = i.getStringExtra("Coach_ID");
        Trainer_id = i.getStringExtra("uid");
    }

    private void intializeHeader() {
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.ratings));
        txtTitle.setTypeface(MainActivity.bebue_normal);


    }

    /**
     * A null uid means no stored login, which makes initialisedialog show a login prompt instead
     * of the form.
     */
    private void GetSharedPrefranceValues() {

        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        uid = pref.getString("uid", null);
    }

    private void ShowInternetDialog() {
        Toast.makeText(this, getString(R.string.internet), Toast.LENGTH_SHORT).show();

    }

    /**
     * Wires the back area to normal back navigation and the add button to the rating form;
     * list_review is not looked up here but in getreviewdetail.onPostExecute.
     */
    private void initialize() {

        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_home);
        bgName = new Vector<String>();
        arrayReview = new ArrayList<reviewGetset>();
        img_btnback = (RelativeLayout) findViewById(R.id.img_btnback);
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fab = (FloatingActionButton) findViewById(R.id.btn_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialisedialog();
            }
        });


    }

    /**
     * Builds the rating form by inflating dialog_giverate into rl_infodialog rather than using a
     * system dialog; while it is shown the add button and the list are disabled, so it cannot be
     * opened twice or stacked with the review detail overlay.
     */
    private void initialisedialog() {
        if (uid != null) {

            Log.d("user3", uid);
            if (rl_back == null) {
                fab.setEnabled(false);
                list_review.setEnabled(false);
                rl_infodialog = (RelativeLayout) findViewById(R.id.rl_infodialog);
                view_dialog = getLayoutInflater().inflate(R.layout.dialog_giverate, rl_infodialog, false);
                rl_infodialog.addView(view_dialog);
                rl_infodialog.setAlpha(1);

                TextView txt_header = (TextView) view_dialog.findViewById(R.id.txt_header);
                txt_header.setTypeface(MainActivity.bebue_normal);
                edt_comment = (EditText) view_dialog.findViewById(R.id.txt_aboutcoach);
                edt_comment.setTypeface(MainActivity.tf_head);
                add_ratingbar = (RatingBar) view_dialog.findViewById(R.id.add_ratingbar);

                Button btn_submit = (Button) view_dialog.findViewById(R.id.btn_submit);
                btn_submit.setTypeface(MainActivity.bebue_normal);
                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // getCurrentFocus can return null when no view has focus; the empty
                            // catch lets submission continue even if the keyboard cannot be
                            // hidden.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                        try {
                            // Spaces are sent as %20, and the display code turns %20 back into
                            // spaces, so comments travel through the server in that form. Example:
                            // "great coach" is sent as "great%20coach".
                            usercomment = edt_comment.getText().toString().replace(" ", "%20");
                            // getRating returns a float, so an untouched bar gives "0.0", which
                            // the check below treats as no rating chosen.
                            userrate = String.valueOf(add_ratingbar.getRating());
                            if (usercomment.equals(null)) {
                                usercomment = "";
                            }

                        } catch (NullPointerException e) {
                        }

                        Log.d("comment", "" + usercomment);
                        Log.d("rate", "" + userrate);

                        // An empty comment is reported first, then a zero rating; only when both
                        // pass is the upload started. The test uses the raw text, so a comment of
                        // only spaces passes.
                        if (edt_comment.getText().toString().equals("")) {
                            Toast.makeText(Review.this, getString(R.string.cooment), Toast.LENGTH_SHORT).show();
                        } else if (userrate.equals("0.0")) {
                            Toast.makeText(Review.this, getString(R.string.rat), Toast.LENGTH_SHORT).show();
                        } else {

                            new getratedetail().execute();
                        }

                    }
                });
                // Cancel undoes what opening did: it re-enables the list and the button and
                // removes the inflated form, leaving rl_infodialog ready for the next overlay.
                Button btn_cancel = (Button) view_dialog.findViewById(R.id.btn_cancel);
                btn_cancel.setTypeface(MainActivity.bebue_normal);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        list_review.setEnabled(true);
                        fab.setEnabled(true);
                        rl_infodialog.removeView(view_dialog);
                    }
                });

            }
        } else {
            // Without a login a long toast is shown and its text restyled; the first child of the
            // toast's default layout is taken as the message view.
            Toast toast = Toast.makeText(this, getString(R.string.login_r), Toast.LENGTH_LONG);
            LinearLayout layout = (LinearLayout) toast.getView();
            TextView messageTextView = (TextView) layout.getChildAt(0);
            messageTextView.setTypeface(MainActivity.tf_head);
            messageTextView.setTextSize(15);
            toast.show();
        }
    }

    /**
     * Fetches all reviews for coach_id with a GET, then rebuilds the list and its click handling
     * on the UI thread. It runs at start-up and again after a rating is added.
     */
    public class getreviewdetail extends AsyncTask<Void, Void, Void> {

        /**
         * Stays empty when the request fails, which onPostExecute reports as a connection problem.
         */
        String ReviewResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable, so the user can dismiss the spinner while the download itself keeps
            // running.
            progressDialog = new ProgressDialog(Review.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... Void) {
            try {

                String str = "api/view_rating.php?coach_id=";
                URL url = new URL(getString(R.string.service) + str + coach_id);
                Log.d("URL", "" + url);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream inputstream = connection.getInputStream();
                Log.d("input", "" + inputstream);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream));
                // Lines are joined without separators, which is enough for a JSON body.
                String line = bufferedReader.readLine();

                while (line != null) {
                    ReviewResponse += line;
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                Log.d("URL", "" + ReviewResponse);
            } catch (IOException e) {
                e.printStackTrace();
                e.getMessage();
            } catch (NullPointerException e) {
                e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            // The list is reset first so a failed or malformed response shows an empty list
            // instead of earlier reviews.
            arrayReview = new ArrayList<reviewGetset>();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
                if (!ReviewResponse.equals("")) {

                    try {
                        JSONObject jsonResponse = new JSONObject(ReviewResponse);
                        // Expected shape is {"data":{"success":"1","view_rating":[...]}}; a
                        // success value other than "1" or a missing array leaves the list empty
                        // without any message.
                        JSONObject jobj = jsonResponse.getJSONObject("data");

                        String success = jobj.getString("success");
                        if (success.equals("1")) {
                            if (jobj.has("view_rating")) {
                                JSONArray jsonarray = jobj.getJSONArray("view_rating");
                                arrayReview = new ArrayList<reviewGetset>();
                                arrayReview.clear();
                                // An entry missing one of the five keys throws, and the catch
                                // shows a parse error; entries added before it stay in the list
                                // and are still displayed.
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);


                                    reviewGetset obj = new reviewGetset();
                                    obj.setId(jsonobject.getString("id"));
                                    obj.setUser_id(jsonobject.getString("user_id"));
                                    obj.setRating(jsonobject.getString("rating"));
                                    obj.setUser_name(jsonobject.getString("user_name"));
                                    obj.setComments(jsonobject.getString("comments"));
                                    arrayReview.add(obj);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG).show();
                }

                // The list view is looked up and configured on every load, so this also replaces
                // the adapter and listener from earlier loads.
                list_review = (ListView) findViewById(R.id.list_review);
                list_review.setBackgroundColor(getResources().getColor(R.color.transperent));
                list_review.setDivider(getResources().getDrawable(R.drawable.transperent_color));
                list_review.setDividerHeight(5);
                LazyAdapter adapter = new LazyAdapter(Review.this, arrayReview);
                list_review.setAdapter(adapter);
                list_review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tapping a review opens a read-only overlay with the name, rating and
                        // full comment; the list stays disabled until OK removes the overlay.
                        list_review.setEnabled(false);
                        if (rl_back == null) {
                            rl_infodialog = (RelativeLayout) findViewById(R.id.rl_infodialog);
                            view_dialog = getLayoutInflater().inflate(R.layout.dialog_showreview, rl_infodialog, false);
                            rl_infodialog.addView(view_dialog);
                            rl_infodialog.setAlpha(1);
                            TextView txt_nameuser = (TextView) view_dialog.findViewById(R.id.txt_nameuser);
                            TextView txt_comment_desc = (TextView) view_dialog.findViewById(R.id.txt_comment_desc);
                            txt_nameuser.setTypeface(MainActivity.bebue_normal);
                            txt_comment_desc.setTypeface(MainActivity.tf_roboto_regular);

                            // Names are decoded from %20 and capitalised, so "anna%20lee" is shown
                            // as "Anna lee". substring(0, 1) needs at least one character, so an
                            // empty name throws here.
                            String strname = arrayReview.get(i).getUser_name().replace("%20", " ");
                            txt_nameuser.setText("" + strname.substring(0, 1).toUpperCase() + strname.substring(1));
                            try {
                                RatingBar rate1234 = (RatingBar) view_dialog.findViewById(R.id.rate1234);
                                // A rating that is not a number leaves the bar at its default
                                // value.
                                rate1234.setRating(Float.parseFloat(arrayReview.get(i).getRating()));
                            } catch (NumberFormatException e) {
                            }

                            txt_comment_desc.setText("" + arrayReview.get(i).getComments().replace("%20", " "));
                            Button btn_ok = (Button) view_dialog.findViewById(R.id.btn_ok);
                            btn_ok.setTypeface(MainActivity.bebue_normal);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    list_review.setEnabled(true);
                                    rl_infodialog.removeView(view_dialog);
                                }
                            });
                        }

                    }


                });

        }

    }


    /**
     * Adapter over the parsed reviews; it keeps the list reference it was given and reuses a
     * recycled row view when Android passes one back.
     */
    public class LazyAdapter extends BaseAdapter {

        private final Activity activity;
        private final ArrayList<reviewGetset> data;
        private LayoutInflater inflater = null;
        String s;

        public LazyAdapter(Activity a, ArrayList<reviewGetset> d) {
            activity = a;

            data = d;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not the review; the click handler reads arrayReview
         * directly instead.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            View vi = view;
            if (view == null) {
                vi = inflater.inflate(R.layout.cell_review, null);
            }
            TextView txt_first = (TextView) vi.findViewById(R.id.txt_first);
            TextView text_name = (TextView) vi.findViewById(R.id.text_name);
            TextView txt_review = (TextView) vi.findViewById(R.id.txt_review);
            txt_first.setTypeface(MainActivity.tf_roboto_regular);
            text_name.setTypeface(MainActivity.bebue_normal);
            txt_review.setTypeface(MainActivity.tf_roboto_regular);
            // An empty name throws StringIndexOutOfBoundsException and a non-numeric rating throws
            // NumberFormatException; either stops filling the row part way, so a recycled row can
            // keep text from the review it showed before.
            try {

                // The first letter of the raw name fills the initial badge.
                s = (data.get(i).getUser_name().substring(0, 1).toUpperCase());
                txt_first.setText("" + s);
                String strname = data.get(i).getUser_name().replace("%20", " ");
                text_name.setText("" + strname.substring(0, 1).toUpperCase() + strname.substring(1));
                txt_review.setText("" + data.get(i).getComments().replace("%20", " "));

                RatingBar ratingbar_review = (RatingBar) vi.findViewById(R.id.ratingbar);
                ratingbar_review.setRating(Float.parseFloat(data.get(i).getRating()));
            } catch (StringIndexOutOfBoundsException e) {

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
            }
            return vi;
        }


    }


    /**
     * Posts the new rating in the background, then on the UI thread shows a thank-you alert whose
     * OK button re-enables the controls and reloads the list.
     */
    public class getratedetail extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            uploadFile1();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // responseStr may hold an error message instead of JSON; parsing it then throws,
                // and the catch re-enables the controls and shows a generic failure toast.
                JSONObject jsonResponse = new JSONObject(responseStr);
                JSONObject jobj = jsonResponse.getJSONObject("data");

                String success = jobj.getString("success");

                // A reply that parses but has a success value other than "1" shows nothing, and
                // the add button and list stay disabled.
                if (success.equals("1")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Review.this);
                    builder.setMessage(getString(R.string.user_rating_is_added_successfully)).setTitle(getString(R.string.thanks));
                    builder.setCancelable(false);
                    builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            list_review.setEnabled(true);
                            fab.setEnabled(true);
                            new getreviewdetail().execute();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list_review.setEnabled(true);
                fab.setEnabled(true);
                Toast.makeText(Review.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            }

            // After either outcome the view with id rl_back is detached from its parent.
            View v = findViewById(R.id.rl_back);

            ((ViewGroup) v.getParent()).removeView(v);
        }

        /**
         * Sends user_id, coach_id, rating and comments as multipart text parts to add_rating.php.
         * The outcome reaches onPostExecute through responseStr: the body on status 200, otherwise
         * a message with the status code or the exception text.
         */
        private String uploadFile1() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/add_rating.php");

            try {

                String str = Trainer_id + " " + coach_id + " " + userrate + " " + usercomment;
                Log.d("RATING", str);
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {

                            }
                        });

                entity.addPart("user_id", new StringBody(Trainer_id));
                entity.addPart("coach_id", new StringBody(coach_id));
                entity.addPart("rating", new StringBody(userrate));
                entity.addPart("comments", new StringBody(usercomment));

                totalSize = entity.getContentLength();

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseStr = EntityUtils.toString(r_entity);
                } else {
                    responseStr = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseStr = e.toString();
            }
            // A new DefaultHttpClient is built on each call, and its connection manager is shut
            // down after every attempt, whether or not it succeeded.
            httpclient.getConnectionManager().shutdown();

            return responseString;

        }

    }

    /**
     * Clearing the translucent flag and asking the window to draw system bar backgrounds lets the
     * colour set below take effect; setStatusBarColor exists only from Lollipop on, which is why
     * it sits behind the version check.
     */
    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

}
