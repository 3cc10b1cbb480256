/*
 * Collects an email address and complaint text, checks them on the main thread, and sends them to
 * the complaint service as a multipart POST from a background task. onClick validates the input
 * and starts postComplainData. onPreExecute blocks the screen with a non-cancelable progress
 * dialog, doInBackground posts the form and stores the reply in the shared responseStr field, and
 * onPostExecute parses that field on the main thread. A reply whose first Status entry has id
 * Success closes the screen, and every other outcome shows the complaint error toast.
 */
package com.project.sport;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.utils.AndroidMultiPartEntity;
import com.project.utils.FragmentDrawer;

import java.io.IOException;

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

public class Complain extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Copies of the two inputs taken at tap time for validation only; doInBackground reads the
     * text views again instead of these.
     */
    String str_email,str_complain;
    private DrawerLayout drawerLayout;
    private ProgressDialog progressDialog;
    private SharedPreferences Shared_UserLoginDetail;
    private TextInputEditText edt_email,edt_complain;
    private Button btn_submitt;
    private EditText txt_complain;
    /**
     * Byte length of the multipart body, set in doInBackground before the request runs so the
     * progress listener has its denominator; for example, 50 of 200 bytes sent gives progress 25.
     */
    long totalSize = 0;
    /**
     * Written on the background thread and read in onPostExecute; it is an activity field, so its
     * value carries over from one send to the next.
     */
    String responseStr;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        /*Change status bar color*/
        ChangeStatsBarColor();

        /*Intializing variables*/
        intialize();

        /*OnClickListener*/
        btn_submitt.setOnClickListener(Complain.this);
    }



    /*Intialize variables*/
    private void intialize()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        RelativeLayout img_btnback=(RelativeLayout) findViewById(R.id.img_btn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_submitt=(Button)findViewById(R.id.btn_submitt);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
        setSupportActionBar(toolbar);

        // findFragmentById returns null if the layout has no fragment with this id, and setUp
        // would then throw.
        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout), toolbar);

        txt_title.setVisibility(View.VISIBLE);
        btn_search.setVisibility(View.GONE);
        txt_title.setText(getString(R.string.txt_complain));
        // The typeface comes from a static field on MainActivity.
        txt_title.setTypeface(MainActivity.bebue);

        // Tapping this view opens the navigation drawer from the start edge instead of leaving the
        // screen.
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Both inputs must be bound before onCreate registers the click listener, because onClick
        // reads them.
        edt_email=(TextInputEditText)findViewById(R.id.edt_email);
        edt_complain=(TextInputEditText)findViewById(R.id.edt_complain);
    }



    /*Change bar color according to build version*/
    private void ChangeStatsBarColor()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(Complain.this, R.color.colorPrimary));
    }



    /*Calls appropriate methods when any views are Onclick functions call*/
    @Override
    public void onClick(View view)
    {
        // The checks run in order: empty email, then empty complaint, then the email pattern, so
        // at most one toast shows per tap and a blank email never reaches the pattern check.
        if (view.getId()==R.id.btn_submitt)
        {
            str_email =edt_email.getText().toString();
            str_complain=edt_complain.getText().toString();

            if (str_email.length()==0)
            {
                showToastWithMessage(getString(R.string.email_require));
            }
            else if (str_complain.length()==0)
            {
                showToastWithMessage(getString(R.string.complain));
            }
            else if (!isValidEmail(str_email))
            {
                // Unlike the two empty-field messages, this one is shown without the
                // requestorder_error suffix.
                Toast.makeText(Complain.this,getString(R.string.email_not_valid),Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A new task is created on each valid tap, because an AsyncTask instance can run
                // only once.
                new postComplainData().execute();
            }
        }
    }


    /*Functon to check email validation*/
    public boolean isValidEmail(CharSequence target)
    {
        // The whole input must match Android's built-in email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /*Function for showing toast with message*/
    private void  showToastWithMessage(String message)
    {
        // Appends the requestorder_error string after the caller's text, with one space between
        // them.
        Toast.makeText(Complain.this,message+" "+getString(R.string.requestorder_error),Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs with no arguments and returns null; the outcome travels through responseStr rather than
     * through the result value.
     */
    private class postComplainData  extends AsyncTask<String,Integer,Integer>
    {


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Not cancelable, so back cannot dismiss it; only onPostExecute closes it.
            progressDialog = new ProgressDialog(Complain.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }



        @Override
        protected Integer doInBackground(String... strings)
        {
            HttpClient httpclient = new DefaultHttpClient();
            // The endpoint is the service base URL string resource followed by api/complaint.php.
            HttpPost httppost = new HttpPost(getString(R.string.service)+"api/complaint.php");

            try
            {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener()
                {

                    @Override
                    public void transferred(long num) {
                        // Float division keeps the fraction; integer division would give 0 until
                        // the last byte was sent.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                Log.d("DATA",edt_email.getText().toString()+" "+edt_complain.getText().toString());
                // The form fields are named email and description.
                entity.addPart("email", new StringBody(edt_email.getText().toString()));
                entity.addPart("description", new StringBody(edt_complain.getText().toString()));

                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply has its body read; other codes store readable error text
                // instead.
                if (statusCode == 200)
                {
                    // Server response
                    responseStr = EntityUtils.toString(r_entity);
                    Log.d("responseStr", "" + responseStr);
                }
                else
                {
                    responseStr = "Error occurred! Http Status Code: "+ statusCode;
                }

            }catch (IOException e)
            {
                e.toString();
            }
            // This runs both after success and after a caught IOException, so the connection
            // manager is shut down either way.
            httpclient.getConnectionManager().shutdown();
            return null;
        }



        @Override
        protected void onPostExecute(Integer integer) {

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            JSONObject jObject = null;

            try
            {
                // responseStr holds either the server body or the "Error occurred!" text. That
                // text is not JSON, so it ends in the JSONException branch with the error toast.
                // If the request threw IOException, responseStr keeps its earlier value, which is
                // null on the first send, and the NullPointerException branch shows that toast too.
                jObject = new JSONObject(responseStr.toString());
                // The expected shape is an object holding a Status array whose first element has
                // an id, for example {"Status":[{"id":"Success"}]}. A missing key or an empty
                // array raises JSONException and the error toast.
                JSONArray jdata = jObject.getJSONArray("Status");

                Log.d("jdata",""+jdata);
                JSONObject obj = jdata.getJSONObject(0);
                String id = obj.getString("id");
                if(id.equals("Success"))
                {
                    // On success the screen is left first, and then the success toast is shown
                    // using the activity context.
                    onBackPressed();
                    Toast.makeText(Complain.this,getString(R.string.complain_sucess),Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(Complain.this,getString(R.string.complain_error),Toast.LENGTH_LONG).show();

            }
            catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Complain.this,getString(R.string.complain_error),Toast.LENGTH_LONG).show();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                Toast.makeText(Complain.this,getString(R.string.complain_error),Toast.LENGTH_LONG).show();
            }

            // Logs null when the response could not be parsed into an object.
            Log.d("jObject",""+jObject);
        }

    }


}
