/*
 * Sends a password-reset request for the entered email address and reports the service's reply.
 * The send button checks that the field is not empty and starts getdata, which requests the
 * forgotpassword endpoint with the encoded address, reads the whole response, and stores its
 * success flag and message in the activity's fields. onPostExecute shows the message for "1" or
 * "0" and, on "1", also opens the login screen; a null flag shows the no-connection text.
 */
package com.project.sport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity {

    public TextInputEditText edt_mail;
    private ProgressDialog pd;
    /**
     * Set on the main thread when the button is tapped and read by the background request.
     */
    private String mail;
    /**
     * success and message carry the reply from doInBackground to onPostExecute.
     */
    private String success;
    private String message;
    private Typeface tf_join;
    private Button btn_sendmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        ChangeStatsBarColor();
        initializations();
    }

    private void initializations() {
        // The back button opens Login as a new activity rather than finishing this one.
        ImageButton rl_btn_image = (ImageButton) findViewById(R.id.rl_btn_image);
        rl_btn_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ForgotActivity.this, Login.class);
                startActivity(i);
            }
        });

        TextView txt_f = (TextView) findViewById(R.id.txt_f);
        txt_f.setTypeface(MainActivity.bebue_normal);

        edt_mail = (TextInputEditText) findViewById(R.id.edt_email);
        btn_sendmail = (Button) findViewById(R.id.btn_sendmail);
        btn_sendmail.setTypeface(MainActivity.bebue_normal);
        clickEvent();
    }

    private void clickEvent() {
        btn_sendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail = edt_mail.getText().toString();
                // Empty input puts an error on the field, and no request is sent.
                if (mail != null && !mail.isEmpty()) {
                    new getdata().execute();
                } else {
                    edt_mail.setError(getString(R.string.entermail));
                }
            }
        });
    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(ForgotActivity.this, R.color.colorPrimary));
    }

    public class getdata extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new non-cancelable dialog is made for each run and stored in pd for dismissal.
            pd = new ProgressDialog(ForgotActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            success = null;
            try {
                // The address is URL-encoded as UTF-8, so "a+b c" is sent as "a%2Bb+c".
                URL url = new URL(getString(R.string.service) + "api/forgotpassword.php?" + "email=" + URLEncoder.encode(mail, "UTF-8"));
                Log.d("Registerurl", "" + url);
                URLConnection url_connection = url.openConnection();
                url_connection.connect();
                InputStream input = url_connection.getInputStream();
                Log.d("input", "" + input);
                // All response lines are joined without line breaks before JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line = reader.readLine();
                StringBuilder builder = new StringBuilder();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                reader.close();
                Log.d("URL", "" + builder);
                JSONObject jsonobj = new JSONObject(builder.toString());
                Log.d("URL1", "" + jsonobj);

                JSONObject object = jsonobj.getJSONObject("data");
                // success is cleared before each attempt, so one that fails before these lines
                // leaves it null.
                success = object.getString("success");
                message = object.getString("message");

            } catch (JSONException | IOException e) {
                e.printStackTrace();
                e.getMessage();
            } catch (NullPointerException e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // A null success means no readable response, which the user is told.
            if (success != null) {
                if (success.equals("1")) {
                    // The toast view is taken to be a LinearLayout whose first child is its text,
                    // which is resized to 15.
                    Toast message_toast = Toast.makeText(ForgotActivity.this, message, Toast.LENGTH_LONG);
                    LinearLayout group = (LinearLayout) message_toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTypeface(tf_join);
                    messageTextView.setTextSize(15.0f);
                    message_toast.show();
                    // After a successful request, the login screen opens.
                    Intent i = new Intent(ForgotActivity.this, Login.class);
                    startActivity(i);
                } else if (success.equals("0")) {
                    Toast message_toast = Toast.makeText(ForgotActivity.this, message, Toast.LENGTH_LONG);
                    LinearLayout group = (LinearLayout) message_toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTypeface(tf_join);
                    messageTextView.setTextSize(15.0f);
                    message_toast.show();
                }
            } else {
                Toast.makeText(ForgotActivity.this, getString(R.string.internet), Toast.LENGTH_LONG).show();
            }
        }
    }
}
