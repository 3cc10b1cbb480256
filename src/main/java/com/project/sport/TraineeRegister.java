/*
 * Registers a new trainee account. The activity checks name, email, password, confirmation and
 * mobile in a fixed order, then the postData task sends them with the chosen gender as a multipart
 * POST to the service's register_trainee.php endpoint. The trimmed reply is kept in the shared
 * field responseStr. When data.success is "1", postData starts getList, which parses that same
 * string into the id, name, email, mobile and gender fields. getList then saves these under the
 * "user" SharedPreferences with type "trainee" and opens MainActivity, so the two tasks must run
 * in that order.
 */
package com.project.sport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TraineeRegister extends Activity {
    private EditText edt_name, edt_email, edt_password, edt_REpassword, edt_mobile;
    /**
     * Starts as the literal "male" until a gender button is pressed, which replaces it with a
     * string resource; getList later overwrites it with the gender the server returns.
     */
    private String gender = "male";
    private Button btn_male, btn_female, btn_signup;
    /**
     * Snapshot of the five inputs taken when signup is pressed; the background task sends these
     * values, not the live views.
     */
    private String ename, eemail, epsd, erpsd, emo;
    private ProgressDialog progressDialog;
    /**
     * Filled by getList from the server's register object and then written to preferences.
     */
    private String id, useremail, username, user_mobile;
    /**
     * Set from data.success by getList's background step and read in its onPostExecute to choose
     * what to do next.
     */
    private String success;
    /**
     * Raw trimmed body of the registration reply, shared by both tasks.
     */
    private String responseStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainee_register);
        ChangeStatsBarColor();
        inititializations();
    }

    /**
     * Each view is looked up and given a typeface from static MainActivity fields; clickEvent runs
     * last because its listeners use the button fields assigned here.
     */
    private void inititializations() {
        TextView head_text = (TextView) findViewById(R.id.head_text);
        head_text.setTypeface(MainActivity.bebue_normal);

        TextView head = (TextView) findViewById(R.id.txt_type);
        head.setTypeface(MainActivity.tf_head);

        btn_male = (Button) findViewById(R.id.btn_male);
        btn_male.setTypeface(MainActivity.tf_head);

        btn_female = (Button) findViewById(R.id.btn_female);
        btn_female.setTypeface(MainActivity.tf_head);

        btn_signup = (Button) findViewById(R.id.btn_signup);
        btn_signup.setTypeface(MainActivity.bebue_normal);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_name.setTypeface(MainActivity.tf_head);

        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_email.setTypeface(MainActivity.tf_head);

        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_password.setTypeface(MainActivity.tf_head);

        edt_REpassword = (EditText) findViewById(R.id.edt_REpassword);
        edt_REpassword.setTypeface(MainActivity.tf_head);

        edt_mobile = (EditText) findViewById(R.id.edt_mobile);
        edt_mobile.setTypeface(MainActivity.tf_head);

        clickEvent();

    }

    private void clickEvent() {

        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = getResources().getString(R.string.male);

                changetheme(btn_male);
            }
        });

        btn_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = getResources().getString(R.string.female);

                changetheme(btn_female);
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ename = edt_name.getText().toString();
                eemail = edt_email.getText().toString();
                epsd = edt_password.getText().toString();
                erpsd = edt_REpassword.getText().toString();
                emo = edt_mobile.getText().toString();
                // The checks stop at the first failure, so only one error shows at a time: an
                // empty name with a bad email flags only the name. The password match is tested
                // last, after every field is known to be non-empty.
                if (edt_name.getText().toString().equals("")) {
                    edt_name.setError(getString(R.string.uname));
                } else if (!validateEmail(edt_email.getText().toString())) {
                    edt_email.setError(getString(R.string.uemail));
                    edt_email.requestFocus();
                } else if (edt_password.getText().toString().equals("")) {
                    edt_password.setError(getString(R.string.pass));
                    edt_password.requestFocus();
                } else if (edt_REpassword.getText().toString().equals("")) {
                    edt_REpassword.setError(getString(R.string.cpass));
                } else if (edt_mobile.getText().toString().equals("")) {
                    edt_mobile.setError(getString(R.string.mo));
                } else if (epsd.equals(erpsd)) {
                    // This is the only place the registration request is started.
                    new postData().execute();
                } else {
                    edt_REpassword.setError(getString(R.string.match));
                }
            }
        });
    }

    /**
     * Both buttons are first reset to the bordered style with black text, then the pressed one is
     * filled and given white text, so exactly one looks selected after any press.
     */
    private void changetheme(Button btn) {
        btn_male.setBackgroundResource(R.drawable.border_button);
        btn_male.setTextColor(Color.parseColor("#000000"));
        btn_female.setBackgroundResource(R.drawable.border_button);
        btn_female.setTextColor(Color.parseColor("#000000"));

        btn.setBackgroundColor(getResources().getColor(R.color.tabActiveColor));
        btn.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private boolean validateEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(emailPattern);

        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The flags are changed on every version, but the colour itself is set only from API 21
        // up.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    private class postData extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which keeps the form blocked while the request runs;
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(TraineeRegister.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Integer doInBackground(String... args) {

            HttpClient httpclient = new DefaultHttpClient();

            Log.e("sourceFile", ename + "::" + eemail + "::" + gender + "::" + emo);

            // The first four parts are sent as UTF-8 text/plain; mobile uses the builder's default
            // content type. The "" + prefix sends a null value as the text "null".
            HttpEntity reqEntity = MultipartEntityBuilder.create()
                    .addTextBody("name", "" + ename, ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("email", "" + eemail, ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("password", "" + epsd, ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("gender", "" + gender, ContentType.create("text/plain", MIME.UTF8_CHARSET))
                    .addTextBody("mobile", "" + emo)
                    .build();

            // The endpoint is the service base string resource with the path appended, so that
            // base must end in a slash.
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/register_trainee.php");
            Log.e("httpPost", "" + httppost);

            httppost.setEntity(reqEntity);

            // responseStr is cleared first, so after a failed request it is null.
            responseStr = null;
            HttpResponse response = null;
            // On an IOException the trace is printed and response stays null, which leaves
            // responseStr null.
            try {
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }

            HttpEntity resEntity = null;
            if (response != null) {
                resEntity = response.getEntity();
            }
            Log.e("result", "" + resEntity);
            if (resEntity != null) {
                try {
                    // Trimming removes whitespace around the body before it is parsed as JSON.
                    responseStr = EntityUtils.toString(resEntity).trim();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("Response1", "" + responseStr);

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The dialog is dismissed first, so it closes whatever the reply holds.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            JSONObject json = null;
            String res = null;
            try {
                // A null body makes the JSONObject constructor throw NullPointerException. That is
                // caught, and the user is told that something went wrong.
                json = new JSONObject(responseStr);
                JSONObject obj1 = json.getJSONObject("data");
                // The expected reply is {"data":{"success":..., "register":...}}. On "1" getList
                // re-parses the same string; on any other value data.register is read as text and
                // shown in a toast.
                if (obj1.getString("success").equals("1")) {
                    new getList().execute();

                } else {
                    res = obj1.getString("register");
                    Toast.makeText(TraineeRegister.this, res, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(TraineeRegister.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            }
            Log.d("URL211", "" + json);
        }
    }

    /**
     * Makes no network call: it only parses the stored reply off the UI thread and then acts on
     * it.
     */
    private class getList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doInBackground(String... args) {

            // Reads the shared field once into a local.
            final String jsonStr = responseStr;

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    Log.e("jsonObj", "" + jsonObj);

                    JSONObject response = jsonObj.getJSONObject("data");
                    success = response.getString("success");
                    Log.d("success", "" + success);


                    // The register object must hold id, user_name, usertype, email, user_mobile
                    // and gender; usertype is only logged, since the stored type is fixed to
                    // "trainee".
                    JSONObject register = response.getJSONObject("register");

                    id = register.getString("id");
                    Log.e("idlog", "" + id);

                    username = register.getString("user_name");
                    Log.e("username", "" + username);

                    String usertype = register.getString("usertype");
                    Log.e("usertype", "" + usertype);

                    useremail = register.getString("email");
                    Log.e("useremail", "" + useremail);

                    user_mobile = register.getString("user_mobile");
                    Log.d("user_mobile", "" + user_mobile);

                    gender = register.getString("gender");
                    Log.e("gender", "" + gender);

                } catch (final JSONException e) {
                    // If a key is missing, fields read before it keep their new values and later
                    // ones keep their old ones; only the trace is printed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            e.printStackTrace();
                        }
                    });

                }
            } else {
                // A toast must be posted through runOnUiThread because doInBackground runs on a
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.erroir, Toast.LENGTH_LONG).show();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer a) {

            // "0" is reported as an already-registered email; a value other than "0" or "1" does
            // nothing.
            if (success.equals("0")) {
                Toast.makeText(getApplicationContext(), getString(R.string.existemail), Toast.LENGTH_LONG).show();
            } else if (success.equals("1")) {
                SharedPreferences sharedPreferences = TraineeRegister.this.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The "" + prefix stores a null field as the text "null".
                editor.putString("uid", "" + id);
                editor.putString("uname", "" + username);
                editor.putString("uemail", "" + useremail);
                editor.putString("utype", "trainee");
                editor.putString("gender", "" + gender);
                editor.putString("uphone", "" + user_mobile);
                // apply() saves in the background, so the values are already in memory when
                // MainActivity starts.
                editor.apply();
                Intent intent = new Intent(TraineeRegister.this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // this one included, are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(TraineeRegister.this, R.string.registered_success, Toast.LENGTH_LONG).show();
            }
        }
    }
}
