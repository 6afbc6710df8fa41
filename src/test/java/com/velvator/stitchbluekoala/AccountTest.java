/*
 * Robolectric tests of the login and registration screens. They fill EditText fields, press the
 * buttons, and check field errors, toasts, the next started activity, the AppConfig login state
 * and the saved PreferenceStore values. Accounts are created with the base class's api helper.
 * Checks that depend on a server reply wait with waitFor, while validation errors are checked
 * right after the click.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    // A registered user logs in, is remembered and the main screen opens
    @Test
    public void registeredUserLogsIn() throws Exception {
        // The account is created before the login screen opens, so there is a user to log in as.
        api("method", "user_register", "name", "Ann", "email", "ann@example.com", "password", "secret", "phone", "555-0101");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        // The login reply comes back asynchronously, so the test waits until an activity has been
        // started; peek leaves it in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConfig.isLogged);
        // Joining the three fields into one string shows all of them in one failure message, and
        // the expected id "1" means this is the first registered user.
        assertEquals("1 Ann ann@example.com", AppConfig.currentUser.getId() + " " + AppConfig.currentUser.getName() + " " + AppConfig.currentUser.getEmail());
        PreferenceStore preferences = new PreferenceStore(login);
        // This checks that the login was stored as type "normal" with the typed email and
        // password, and that remember_login was set.
        assertEquals("normal ann@example.com secret true", preferences.getLoginType() + " " + preferences.getEmail() + " "
                + preferences.getPassword() + " " + preferences.isRememberLogin());
    }

    // Invalid inputs are marked on their field; a wrong password is refused with the server's message
    @Test
    public void loginValidationAndWrongPassword() throws Exception {
        api("method", "user_register", "name", "Ann", "email", "ann@example.com", "password", "secret", "phone", "555-0101");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.et_login_email), password = login.findViewById(R.id.et_login_password);
        // Each row is one case: a blank email, an email with no @, and a missing password. At the
        // same index, fields names the EditText that should carry the error and messages names its
        // text.
        String[][] cases = {{" ", "x"}, {"ann example.com", "x"}, {"ann@example.com", ""}};
        EditText[] fields = {email, email, password};
        int[] messages = {R.string.login_enter_email, R.string.login_error_invalid_email, R.string.login_enter_password};
        for (int i = 0; i < cases.length; i++) {
            email.setText(cases[i][0]);
            password.setText(cases[i][1]);
            login.findViewById(R.id.button_login).performClick();
            // This is checked right after the click with no wait, so these errors must be set
            // synchronously, before any request.
            assertEquals(login.getString(messages[i]), fields[i].getError().toString());
        }
        // The email field still holds the valid address from the last case, so only the password
        // is wrong now.
        password.setText("wrong");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.isLogged);
        // No screen was started, so a failed login stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Each invalid input is marked on its field and nothing is sent
    @Test
    public void registerValidation() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] ids = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_password, R.id.et_regis_cpassword, R.id.et_regis_phone};
        // Each row fills name, email, password, confirm and phone, and breaks one rule. For
        // example, row 4 puts "pw " with a trailing space in both password fields.
        String[][] cases = {{" ", "a@b.c", "pw", "pw", "1"}, {"Ann", " ", "pw", "pw", "1"}, {"Ann", "ab.c", "pw", "pw", "1"},
                {"Ann", "a@b.c", "", "pw", "1"}, {"Ann", "a@b.c", "pw ", "pw ", "1"}, {"Ann", "a@b.c", "pw", "", "1"},
                {"Ann", "a@b.c", "pw", "px", "1"}, {"Ann", "a@b.c", "pw", "pw", " "}};
        // Each entry is an index into ids for the field that should show the error, such as 3
        // (confirm) for the mismatch in row 6.
        int[] fields = {0, 1, 1, 2, 2, 3, 3, 4};
        int[] messages = {R.string.login_enter_name, R.string.login_enter_email, R.string.login_error_invalid_email,
                R.string.login_enter_password, R.string.login_pass_end_space, R.string.login_enter_cpassword,
                R.string.login_pass_nomatch, R.string.login_enter_phone};
        for (int i = 0; i < cases.length; i++) {
            // All five fields are refilled and their errors cleared for each case, so an error
            // left from the case before can't pass this one's check.
            for (int f = 0; f < ids.length; f++) {
                ((EditText) register.findViewById(ids[f])).setText(cases[i][f]);
                ((EditText) register.findViewById(ids[f])).setError(null);
            }
            register.findViewById(R.id.button_register).performClick();
            assertEquals(register.getString(messages[i]), ((EditText) register.findViewById(ids[fields[i]])).getError().toString());
        }
        settle();
        // After all eight cases no activity has been started, so none of them got as far as a
        // registration.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    // A registration opens the login; the same email again is refused on the email field
    @Test
    public void registerThenUsedEmailRefused() {
        // The same registration runs twice, each time on a fresh screen: the first must succeed
        // and the second must hit the email already in use.
        for (int i = 0; i < 2; i++) {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            String[] values = {"Ann", "ann@example.com", "secret", "secret", "555-0101"};
            int[] ids = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_password, R.id.et_regis_cpassword, R.id.et_regis_phone};
            for (int f = 0; f < ids.length; f++) {
                ((EditText) register.findViewById(ids[f])).setText(values[f]);
            }
            register.findViewById(R.id.button_register).performClick();
            EditText email = register.findViewById(R.id.et_regis_email);
            if (i == 0) {
                // On success the register screen finishes itself and starts the login screen.
                waitFor(register::isFinishing);
                assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
            } else {
                // The duplicate refusal comes back asynchronously and shows as the email field's
                // error, while the screen stays open.
                waitFor(() -> email.getError() != null);
                assertEquals("Email address already used", email.getError().toString());
                assertFalse(register.isFinishing());
            }
        }
    }
}
