/*
 * Registers a coach by collecting profile fields, a certificate file and a section, then posting
 * them to the server as one multipart request. onCreate starts getListCategory, which loads
 * categories into catgetset and, on the UI thread, copies their names into vct for the section
 * spinner. Sign-up validates the form and runs postData: uploadFile1 sends the request in the
 * background and leaves the reply in responseStr, which onPostExecute parses. A successful reply
 * is saved to the "user" preferences and MainActivity is opened. Spinner listeners, click handlers
 * and both tasks exchange values through the activity's fields rather than through parameters.
 */
package com.project.sport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.project.getset.Sportgetset;
import com.project.utils.AndroidMultiPartEntity;
import com.project.utils.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form values live in fields because they are written by listeners on the UI thread and read later
 * by postData's background step.
 */
public class CoachRegister extends AppCompatActivity {
    private TextInputEditText edt_name, edt_email, edt_password, edt_confirm_password, edt_country, edt_city_name;
    private TextView txt_certificate;
    private Button btn_male, btn_female, btn_sign_up;
    private Spinner spAge, spTraning;
    private ProgressDialog progressDialog;
    /**
     * The str_ fields are filled from the inputs on each sign-up click. str_gender, str_level and
     * str_section are set instead by the gender buttons and the spinner listeners, so they keep
     * their last chosen value.
     */
    String str_name, str_email, str_password, str_confirpassword, str_country, str_city, str_gender, str_age, str_level;
    private String Error, success;
    /**
     * Length in bytes of the multipart body, set in uploadFile1 before the request runs and used
     * as the divisor for the upload percentage.
     */
    long totalSize = 0;
    /**
     * picturepath is the local path of the chosen certificate, and is null until one is picked.
     * responseStr holds the server reply, an error text for non-200 replies, or null if the
     * request threw.
     */
    private String picturepath, responseStr;
    /**
     * Filled from the "register" object of a successful reply, then written to preferences.
     */
    private String username, useremail, usertype, userphone, gender, id;
    String str_section;
    /**
     * Request code passed with PERMISSIONS_STORAGE when asking for storage access.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static list of categories in server order, replaced in each onCreate and cleared at the
     * start of each fetch. Position i here matches position i in vct and in the section spinner.
     */
    private static ArrayList<Sportgetset> catgetset;
    /**
     * Category names in the same order as catgetset, used as the section spinner's data.
     */
    private Vector<String> vct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_register);
        // Both collections must exist before the fetch starts, because the task clears catgetset
        // and its onPostExecute appends to vct.
        vct = new Vector<>();
        ChangeStatsBarColor();
        catgetset = new ArrayList<>();
        // The fetch runs while the rest of the screen is set up. The section spinner gets its
        // adapter and listener only when the task finishes, so str_section stays null until a
        // section is selected there.
        new getListCategory().execute();
        initializations();
    }

    private void initializations() {
        // Default gender, so sign-up sends a value even if neither gender button is tapped.
        str_gender = getString(R.string.male);
        TextView txt_head = findViewById(R.id.head_text);
        TextView txt_signup_header = findViewById(R.id.txt_signup_header);
        TextView txt_personal_header = findViewById(R.id.txt_personal_header);
        TextView txt_info = findViewById(R.id.txt_info);
        txt_certificate = findViewById(R.id.txt_cerfiticate);
        btn_male = findViewById(R.id.btn_male);
        btn_female = findViewById(R.id.btn_female);
        btn_sign_up = findViewById(R.id.btn_signup);
        spAge = findViewById(R.id.spAge);
        spTraning = findViewById(R.id.sptraning);
        edt_name = findViewById(R.id.edt_name);
        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);
        edt_confirm_password = findViewById(R.id.edt_REpassword);
        edt_country = findViewById(R.id.edt_country);
        edt_city_name = findViewById(R.id.edt_city_name);
        ImageButton btn_back = findViewById(R.id.btn_back);
        RelativeLayout choose_pdf = findViewById(R.id.choose_pdf);
        btn_male.setTypeface(MainActivity.tf_head);
        btn_female.setTypeface(MainActivity.tf_head);
        btn_sign_up.setTypeface(MainActivity.bebue_normal);
        txt_head.setTypeface(MainActivity.bebue_normal);
        txt_signup_header.setTypeface(MainActivity.bebue_normal);
        txt_personal_header.setTypeface(MainActivity.bebue_normal);
        txt_certificate.setTypeface(MainActivity.tf_head);

        // Only the password field gets masking here; the confirm field is left as the layout
        // defines it.
        edt_password.setTransformationMethod(new PasswordTransformationMethod());
        // These arrays back the age and training spinners, and listener positions index straight
        // into them.
        final String[] age = getResources().getStringArray(R.array.age);
        final String[] trainings = getResources().getStringArray(R.array.expirences);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        choose_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is asynchronous. The chooser dialog below opens at once
                // without waiting for the user's answer.
                verifyStoragePermissions(CoachRegister.this);

                new AlertDialog.Builder(CoachRegister.this)
                        .setTitle("Choose File Or Image")
                        .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 1 is routed to onSelectFromGalleryResult in
                                // onActivityResult.
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);

                                i.setType("image/*");
                                startActivityForResult(i, 1);
                            }
                        })
                        .setNegativeButton("PDF/DOC", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent, 2);
                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                        .show();
            }

        });


        // Each drop-down row is inflated fresh from R.layout.spinner, ignoring convertView, and is
        // given the age text at that position, the shared typeface and centred gravity. The theme
        // override only delegates to the superclass.
        final ArrayAdapter<String> spage = new ArrayAdapter<String>(this, R.layout.spinnerview, age) {
            @Override
            @Nullable
            public Resources.Theme getDropDownViewTheme() {
                return super.getDropDownViewTheme();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View rowView = LayoutInflater.from(CoachRegister.this).inflate(R.layout.spinner, null);
                TextView txt_category = rowView.findViewById(R.id.txt_list);
                txt_category.setText(age[position]);
                txt_category.setTypeface(MainActivity.tf_head);
                txt_category.setGravity(Gravity.CENTER_HORIZONTAL);
                return rowView;
            }
        };
        spAge.setAdapter(spage);

        // Same row-building pattern as the age adapter. Drop-down rows come from the
        // getDropDownView override, which inflates R.layout.spinner itself.
        final ArrayAdapter<String> spTranings = new ArrayAdapter<String>(this, R.layout.spinnerview, trainings) {
            @Override
            @Nullable
            public Resources.Theme getDropDownViewTheme() {
                return super.getDropDownViewTheme();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View rowView = LayoutInflater.from(CoachRegister.this).inflate(R.layout.spinner, null);
                TextView txt_category = rowView.findViewById(R.id.txt_list);
                txt_category.setText(trainings[position]);
                txt_category.setTypeface(MainActivity.tf_head);
                txt_category.setGravity(Gravity.CENTER_HORIZONTAL);
                return rowView;
            }
        };
        spTranings.setDropDownViewResource(R.layout.spinner);
        spTraning.setAdapter(spTranings);
        // str_level takes the training text at the selected position; with nothing selected it
        // falls back to the first entry.
        spTraning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                str_level = trainings[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                str_level = trainings[0];
            }
        });
        // Runs after every view field is assigned, since the listeners it attaches read those
        // fields.
        clickEvent();
    }

    private void clickEvent() {
        btn_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each gender button sets the string sent to the server and moves the highlight to
                // itself.
                str_gender = getString(R.string.male);
                changetheme(btn_male);
            }
        });
        btn_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_gender = getString(R.string.female);
                changetheme(btn_female);
            }
        });
        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All values are read at click time, so edits made after a failed attempt are
                // picked up. String.valueOf turns a null selected item into the text "null".
                str_name = edt_name.getText().toString();
                str_email = edt_email.getText().toString();
                str_password = edt_password.getText().toString();
                str_country = edt_country.getText().toString();
                str_city = edt_city_name.getText().toString();
                str_confirpassword = edt_confirm_password.getText().toString();
                str_age = String.valueOf(spAge.getSelectedItem());
                // Checks run in order and stop at the first failure, which sets an error on that
                // field. The request starts only when every field is filled, the email matches and
                // both passwords are equal. For example, a name with email "a@b" stops at the
                // email check.
                if (str_name.equals("")) {
                    edt_name.setError(getString(R.string.uname));
                } else if (!validateEmail(str_email)) {
                    edt_email.setError(getString(R.string.uemail));
                    edt_email.requestFocus();
                } else if (str_password.equals("")) {
                    edt_password.setError(getString(R.string.pass));
                    edt_password.requestFocus();
                } else if (edt_confirm_password.getText().toString().equals("")) {
                    edt_confirm_password.setError(getString(R.string.cpass));
                } else if (str_country.isEmpty() || str_country.equals("")) {
                    edt_country.setError(getString(R.string.pass));
                    edt_country.requestFocus();
                } else if (str_city.isEmpty() || str_city.equals("")) {
                    edt_city_name.setError(getString(R.string.pass));
                    edt_city_name.requestFocus();

                } else if (str_password.equals(str_confirpassword)) {
                    Log.e("GetAll", str_name + "::" + str_email + "::" + str_country + "::" + str_city + "::" + str_level + "::" + str_age + "::" + str_section);
                    new postData().execute();
                } else {
                    edt_confirm_password.setError(getString(R.string.match));
                }

            }
        });
    }

    /**
     * Resets both buttons to the bordered black style, then fills the given button with the active
     * colour and white text, so exactly one button appears selected.
     */
    private void changetheme(Button btn) {
        btn_male.setBackgroundResource(R.drawable.border_button);
        btn_male.setTextColor(Color.parseColor("#000000"));
        btn_female.setBackgroundResource(R.drawable.border_button);
        btn_female.setTextColor(Color.parseColor("#000000"));
        btn.setBackgroundColor(getResources().getColor(R.color.tabActiveColor));
        btn.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Only the write permission is checked; if it is missing, both read and write are requested
     * together.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Cancelled picks are ignored, so the previous picturepath and label stay. Code 1 is an image
     * from the gallery, and code 2 is a document.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == 2) {
                // The label shows the text after the last "/". An empty path from getFileNameByUri
                // splits into a single empty string, so the label becomes blank.
                String Path = getFileNameByUri(this, data.getData());
                picturepath = Path;
                String name[] = Path.split("/");
                txt_certificate.setText(name[name.length - 1]);
            }
        }
    }

    /**
     * Resolves the picked image's file path through the DATA column of the media provider. Any
     * exception is printed and leaves picturepath as it was.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                Uri uri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                if (uri != null) {
                    Cursor cursor = getContentResolver().query(
                            uri, projection, null, null, null);
                    if (cursor != null) {
                        // Only the first row is read, since the query targets a single picked
                        // item.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        picturepath = cursor.getString(columnIndex);
                        String[] filenamearray = picturepath.split("/");
                        Log.d("name", filenamearray[filenamearray.length - 1]);
                        txt_certificate.setText(filenamearray[filenamearray.length - 1]);

                        Log.d("picturepath", picturepath + "");
                        cursor.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getFileNameByUri(Context context, Uri uri) {
        String fileName = "";
        if (uri.getScheme().compareTo("content") == 0) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION}, null, null, null);
            // A provider without a file path for it (no cursor, no DATA column or no value)
            // yields "".
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst() && column_index >= 0 && cursor.getString(column_index) != null)
                    fileName = cursor.getString(column_index);
                cursor.close();
            }
        } else if (uri.getScheme().compareTo("file") == 0) {
            try {
                // A malformed file Uri prints the exception and returns "".
                File file = new File(new URI(uri.toString()));
                if (file.exists())
                    fileName = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            fileName = uri.getPath();
        }
        return fileName;
    }

    private boolean validateEmail(String email) {

        Pattern pattern;
        Matcher matcher;
        final String Email_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        // The pattern is compiled again on every call.
        pattern = Pattern.compile(Email_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Clears translucency and lets the window draw the bar background; setStatusBarColor exists
     * only from API 21, hence the version check.
     */
    private void ChangeStatsBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Loads the category list for the section spinner. The network and parsing run in the
     * background, and the spinner is built on the UI thread afterwards.
     */
    private class getListCategory extends AsyncTask<String, Integer, Integer> {
        String success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Emptied first so a fetch does not append to categories left from a previous one.
            catgetset.clear();
            HttpHandler sh = new HttpHandler();
            // GET with an empty user_id value. The reply is expected as
            // {"data":{"success":...,"category":[{"id":...,"category_name":...}]}}.
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/category.php?user_id=");
            Log.d("jsonStr", "" + jsonStr);
            if (jsonStr != null) {
                try {
                    // A JSONException stops parsing midway; categories already added stay in the
                    // list.
                    JSONObject data = new JSONObject(jsonStr).getJSONObject("data");
                    success = data.getString("success");
                    JSONArray category = data.getJSONArray("category");
                    for (int i = 0; i < category.length(); i++) {
                        JSONObject category_obj = category.getJSONObject(i);
                        Sportgetset category_getset = new Sportgetset();
                        category_getset.setCategory_id(category_obj.getString("id"));
                        category_getset.setCategory_name(category_obj.getString("category_name"));
                        catgetset.add(category_getset);
                        Log.d("jcategory", "" + category_getset);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The toast must be posted to the UI thread because doInBackground runs on a
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The Integer result carries nothing; onPostExecute reads the shared list instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer a) {
            super.onPostExecute(a);
            Log.e("cheeck", "" + catgetset.size());
            // Names are copied in list order, which is what lets a spinner position be used
            // directly as an index into catgetset.
            for (int i = 0; i < catgetset.size(); i++) {
                String category_name = catgetset.get(i).getCategory_name();
                vct.add(category_name);
                Log.d("ar", "" + category_name);
            }
            Log.d("size", "" + vct.size());
            Spinner spSection = findViewById(R.id.spsection);
            ArrayAdapter<String> spcategory = new ArrayAdapter<String>(CoachRegister.this, R.layout.spinnerview, vct) {
                @Override
                @Nullable
                public Resources.Theme getDropDownViewTheme() {
                    return super.getDropDownViewTheme();
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View rowView = LayoutInflater.from(CoachRegister.this).inflate(R.layout.spinner, null);
                    TextView txt_category = rowView.findViewById(R.id.txt_list);
                    // Rows read vct directly, the same list the adapter was built on.
                    txt_category.setText(vct.elementAt(position));
                    txt_category.setTypeface(MainActivity.tf_head);
                    txt_category.setGravity(Gravity.CENTER_HORIZONTAL);
                    return rowView;
                }
            };
            spcategory.setDropDownViewResource(R.layout.spinner);
            spSection.setAdapter(spcategory);
            spSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Maps the chosen position back to the category id, which is what the request
                    // sends as "section".
                    str_section = catgetset.get(i).getCategory_id();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    str_section = catgetset.get(0).getCategory_id();
                }
            });
        }
    }

    /**
     * Sends the registration and handles the reply. The dialog blocks the screen while uploadFile1
     * runs in the background.
     */
    private class postData extends AsyncTask<String, Integer, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CoachRegister.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the user cannot act on the form until the reply is handled.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The result reaches onPostExecute through the responseStr field, not through the
            // return value.
            uploadFile1(); //call for upload image
            return null;
        }

        protected void onPostExecute(Integer a) {

            // Read only after doInBackground has finished, so the value set by uploadFile1 is
            // complete.
            String jsonStr = responseStr;
            Log.d("serverresponse", "Response from server: " + responseStr);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // success "1" means the account was created. Any other value shows the server's
            // "login" text. A null or non-JSON reply ends in one of the two catch branches, each
            // of which shows the same generic message.
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(jsonStr);
                JSONObject data = jObject.getJSONObject("data");
                success = data.getString("success");
                if (success.equals("1")) {
                    JSONObject register = data.getJSONObject("register");
                    id = register.getString("id");
                    Log.e("idlog", "" + id);
                    username = register.getString("user_name");
                    Log.e("username", "" + username);
                    useremail = register.getString("email");
                    Log.e("usertype", "" + usertype);
                    usertype = register.getString("usertype");
                    Log.e("usertype", "" + usertype);
                    gender = register.getString("gender");
                    Log.e("gender", "" + gender);
                    // Stored under "uid", "uname", "uemail", "utype" and "gender" in the "user"
                    // file. apply() writes asynchronously, so the new screen may start before the
                    // write reaches disk.
                    SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("uid", "" + id);
                    editor.putString("uname", "" + username);
                    editor.putString("uemail", "" + useremail);
                    editor.putString("utype", "" + usertype);
                    editor.putString("gender", "" + gender);
                    editor.apply();
                    // MainActivity is started on top of this screen.
                    Intent i = new Intent(CoachRegister.this, MainActivity.class);
                    startActivity(i);
                    Toast.makeText(CoachRegister.this, getString(R.string.login_sucsess), Toast.LENGTH_LONG).show();
                } else {
                    Error = data.getString("login");
                    Toast.makeText(CoachRegister.this, "" + Error, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CoachRegister.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(CoachRegister.this, getString(R.string.s_wrong), Toast.LENGTH_LONG).show();
            }
            Log.d("jObject", "" + jObject);
        }

        /**
         * Builds a multipart body of the certificate file plus the form fields and posts it.
         * responseStr is set to null first, so a failed attempt never shows an earlier reply.
         */
        private String uploadFile1() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(getString(R.string.service) + "api/register_trainer.php");
            responseStr = null;
            try {
                AndroidMultiPartEntity multipartContent = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Percentage of bytes sent. For example, 250000 bytes out of a
                                // totalSize of 1000000 gives (250000/1000000)*100 = 25.
                                int per = (int) (((float) num / totalSize) * 100);
                                publishProgress(per);
                            }
                        });

                // picturepath is the last certificate picked: an image from the gallery
                // (request code 1) or a document (request code 2).
                File sourceFile = new File(picturepath);
                // If no certificate was picked, picturepath is null and new File throws
                // NullPointerException. The catch below absorbs it and responseStr stays null.
                multipartContent.addPart("certificate", new FileBody(sourceFile));
                multipartContent.addPart("name", new StringBody(str_name));
                multipartContent.addPart("password", new StringBody(str_password));
                multipartContent.addPart("country", new StringBody(str_country));
                multipartContent.addPart("city", new StringBody(str_city));
                multipartContent.addPart("email", new StringBody(str_email));
                multipartContent.addPart("gender", new StringBody(str_gender));
                multipartContent.addPart("age", new StringBody(str_age));
                // str_section is the category id chosen in the section spinner, not its display
                // name.
                multipartContent.addPart("section", new StringBody(str_section));
                multipartContent.addPart("level", new StringBody(str_level));
                // Measured after every part is added and before execute, so progress callbacks
                // during the send divide by the final body length.
                totalSize = multipartContent.getContentLength();
                postMethod.setEntity(multipartContent);
                HttpResponse response = httpClient.execute(postMethod);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                Log.d("statuscode", statusCode + "");
                // Only a 200 reply has its body read as the response text.
                if (statusCode == 200) {
                    responseStr = EntityUtils.toString(r_entity);
                } else {
                    // A non-200 reply is stored as plain text, so parsing in onPostExecute throws
                    // JSONException, and the user is told that something went wrong.
                    responseStr = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (IOException | NullPointerException e) {
                // The exception is printed and swallowed, leaving responseStr null for
                // onPostExecute to report.
                e.toString();
                e.printStackTrace();
            }
            // Releases the client's connections on both the success and the failure paths.
            httpClient.getConnectionManager().shutdown();
            return responseStr;
        }
    }
}
