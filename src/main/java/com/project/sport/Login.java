/*
 * Checks that email and password are filled, then runs getdata, which sends both in a GET query to
 * api/login.php and reads data.success. On "1" the returned login object is copied into the "user"
 * preferences and MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP; otherwise the server's
 * message, or a no-connection toast, is shown. The click handler writes mail and password before
 * the task starts, and the task writes success, message and user for onPostExecute to read.
 */
package com.project.sport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.project.utils.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a trainee or a coach in, keeps the user in the "user" preferences as the register screens
 * do, and leads to the password reset and to both registrations.
 */
public class Login extends AppCompatActivity {

    private TextInputEditText edt_email, edt_password;
    private ProgressDialog pd;
    /**
     * Shared between the click handler and getdata: mail and password are set on the UI thread
     * before execute and read on the background thread.
     */
    private String mail, password;
    /**
     * success doubles as the outcome flag: null means no usable reply, "1" means logged in, and
     * anything else means message holds the server's reason.
     */
    private String success, message;
    private JSONObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ChangeStatsBarColor();
        initializations();
    }

    private void initializations() {
        TextView head_text = (TextView) findViewById(R.id.head_text);
        head_text.setTypeface(MainActivity.bebue_normal);
        edt_email = (TextInputEditText) findViewById(R.id.edt_email);
        edt_password = (TextInputEditText) findViewById(R.id.edt_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setTypeface(MainActivity.bebue_normal);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail = edt_email.getText().toString();
                password = edt_password.getText().toString();
                // Email is checked before password, so with both empty only the email field shows
                // an error; a value of only spaces counts as filled.
                if (mail.isEmpty()) {
                    edt_email.setError(getString(R.string.entermail));
                } else if (password.isEmpty()) {
                    edt_password.setError(getString(R.string.pass));
                } else {
                    new getdata().execute();
                }
            }
        });
        link(R.id.txt_forgot, ForgotActivity.class);
        link(R.id.txt_register_trainee, TraineeRegister.class);
        link(R.id.txt_register_coach, CoachRegister.class);
    }

    /**
     * Styles one text link and makes a tap open the given screen; the three links in
     * initializations differ only in view id and target.
     */
    private void link(int id, final Class<?> screen) {
        TextView link = (TextView) findViewById(id);
        link.setTypeface(MainActivity.tf_roboto_regular);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, screen));
            }
        });
    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(Login.this, R.color.colorPrimary));
    }

    public class getdata extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on every run so a reply from an earlier attempt cannot count as the result
            // of this one.
            success = null;
            pd = new ProgressDialog(Login.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Both values are URL-encoded as UTF-8, so a password such as "a&b" is sent as
                // "a%26b" and cannot split the query.
                String jsonStr = new HttpHandler().makeServiceCall(getString(R.string.service) + "api/login.php?email="
                        + URLEncoder.encode(mail, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
                // The reply is expected as {data:{success, login}}, where login is the user object
                // on success and the error text otherwise.
                JSONObject object = new JSONObject(jsonStr).getJSONObject("data");
                success = object.getString("success");
                if (success.equals("1")) {
                    user = object.getJSONObject("login");
                } else {
                    message = object.getString("login");
                }
            } catch (JSONException | IOException | NullPointerException e) {
                // A failure before success is read leaves it null, which onPostExecute turns into
                // the no-connection toast.
                Log.e("login", "" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (success == null) {
                Toast.makeText(Login.this, getString(R.string.internet), Toast.LENGTH_LONG).show();
            } else if (success.equals("1")) {
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                // optString stores an empty string for any field the server left out, so each of
                // these keys is written on every login; RequestOrder reads uid, uname, uemail and
                // uphone back.
                editor.putString("uid", user.optString("id"));
                editor.putString("uname", user.optString("user_name"));
                editor.putString("uemail", user.optString("email"));
                editor.putString("utype", user.optString("usertype"));
                editor.putString("gender", user.optString("gender"));
                editor.putString("uphone", user.optString("user_mobile"));
                editor.apply();
                Intent intent = new Intent(Login.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing MainActivity in the
                // task instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(Login.this, getString(R.string.login_sucsess), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
