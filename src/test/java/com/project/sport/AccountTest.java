package com.project.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Log in, reset a forgotten password, register as a trainee or as a coach. */
public class AccountTest extends AppTest {

    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static Login login(String email, String password) {
        Login login = launch(Login.class);
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void aRegisteredTraineeAndCoachLogIn() throws Exception {
        String traineeId = trainee("Tom");
        Login login = login("Tom@example.com", "secret");
        waitFor("the login", () -> "Logged in successfully".equals(lastToast()));
        follow(login, MainActivity.class);
        assertEquals(traineeId, user().getString("uid", null));
        assertEquals("trainee", user().getString("utype", null));
        assertEquals("555", user().getString("uphone", null));

        String coachId = coach("Ann", "Madrid", "female", "Advanced");
        login("Ann@example.com", "secret");
        waitFor("the coach", () -> coachId.equals(user().getString("uid", null)));
        assertEquals("trainer", user().getString("utype", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        trainee("Tom");
        Login empty = login("Tom@example.com", "");
        assertEquals("Please fill in this field", ((TextView) empty.findViewById(R.id.edt_password)).getError().toString());
        login("Tom@example.com", "guess");
        waitFor("the answer", () -> "Wrong email or password".equals(lastToast()));
        assertEquals(null, user().getString("uid", null));
    }

    @Test
    public void loginLeadsToThePasswordResetAndBothRegistrations() {
        Login login = launch(Login.class);
        click(login, R.id.txt_forgot);
        follow(login, ForgotActivity.class);
        click(login, R.id.txt_register_trainee);
        follow(login, TraineeRegister.class);
        click(login, R.id.txt_register_coach);
        follow(login, CoachRegister.class);
    }

    @Test
    public void aForgottenPasswordIsSentToARegisteredEmailOnly() throws Exception {
        trainee("Tom");
        ForgotActivity forgot = launch(ForgotActivity.class);
        click(forgot, R.id.btn_sendmail);
        assertEquals("Please enter your email", ((TextView) forgot.findViewById(R.id.edt_email)).getError().toString());

        type(forgot, R.id.edt_email, "nobody@example.com");
        click(forgot, R.id.btn_sendmail);
        waitFor("the refusal", () -> "This email is not registered".equals(lastToast()));

        type(forgot, R.id.edt_email, "Tom@example.com");
        click(forgot, R.id.btn_sendmail);
        waitFor("the mail", () -> "Your password has been sent to Tom@example.com".equals(lastToast()));
        follow(forgot, Login.class);

        server.stop();
        click(forgot, R.id.btn_sendmail);
        waitFor("the warning", () -> "Please check your internet connection".equals(lastToast()));
    }

    private static TraineeRegister traineeForm(String email, String password, String again) {
        TraineeRegister form = launch(TraineeRegister.class);
        type(form, R.id.edt_name, "Tom");
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_password, password);
        type(form, R.id.edt_REpassword, again);
        type(form, R.id.edt_mobile, "555");
        click(form, R.id.btn_female);
        click(form, R.id.btn_signup);
        return form;
    }

    @Test
    public void aTraineeRegisters() throws Exception {
        TraineeRegister form = traineeForm("tom@my-club.com", "secret", "secret");
        assertEquals("Sign up", text(form, R.id.head_text));
        waitFor("the registration", () -> "Registered successfully".equals(lastToast()));
        follow(form, MainActivity.class);
        assertEquals("trainee", user().getString("utype", null));
        assertEquals("female", get("login.php?email=tom@my-club.com&password=secret")
                .getJSONObject("data").getJSONObject("login").getString("gender"));
    }

    @Test
    public void registrationRefusesDifferentPasswordsAndATakenEmail() throws Exception {
        TraineeRegister differ = traineeForm("tom@example.com", "secret", "secreT");
        assertEquals("Passwords do not match", ((TextView) differ.findViewById(R.id.edt_REpassword)).getError().toString());
        trainee("tom");
        traineeForm("tom@example.com", "secret", "secret");
        waitFor("the refusal", () -> "This email is already registered".equals(lastToast()));
    }

    @Test
    public void aCoachRegistersWithAPdfCertificate() throws Exception {
        CoachRegister form = launch(CoachRegister.class);
        Spinner sections = form.findViewById(R.id.spsection);
        waitFor("the sports", () -> sections.getAdapter() != null && sections.getAdapter().getCount() == 5);
        assertEquals("Sign up", text(form, R.id.head_text));
        type(form, R.id.edt_name, "Ann");
        type(form, R.id.edt_email, "ann@sport-club.es");
        type(form, R.id.edt_password, "secret");
        type(form, R.id.edt_REpassword, "secret");
        type(form, R.id.edt_country, "Spain");
        type(form, R.id.edt_city_name, "Madrid");
        sections.setSelection(2);
        ((Spinner) form.findViewById(R.id.sptraning)).setSelection(3);
        click(form, R.id.btn_signup);
        waitFor("the refusal without a certificate", () -> "Something went wrong".equals(lastToast()));

        click(form, R.id.choose_pdf);
        answer(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity shadow = shadowOf(form);
        assertNull(shadow.getNextStartedActivityForResult());
        click(form, R.id.choose_pdf);
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("*/*", pick.getType());
        assertArrayEquals(new String[]{"application/msword", "application/pdf"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // A document that its provider gives no path for is not taken.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.project.sport.test.none/cert.pdf")));
        assertEquals("", text(form, R.id.txt_cerfiticate));
        File pdf = file("licence.pdf", "%PDF-1.4");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("licence.pdf", text(form, R.id.txt_cerfiticate));

        click(form, R.id.btn_signup);
        waitFor("the registration", () -> "Logged in successfully".equals(lastToast()));
        follow(form, MainActivity.class);
        String id = user().getString("uid", null);
        assertEquals("Swimming", get("coachlist.php?filterbysports=3").getJSONObject("data")
                .getJSONArray("category").getJSONObject(0).getString("category_name"));
        assertEquals("Professional", get("coachlist.php?filterbyexperience=Professional").getJSONObject("data")
                .getJSONArray("category").getJSONObject(0).getString("experience"));
        assertEquals(id, get("view_trainer_general.php?trainerid=" + id).getJSONObject("data")
                .getJSONArray("general").getJSONObject(0).getString("user_id"));
    }
}
