/*
 * Checks ProfileActivity and ProfileEditActivity against the server, with logInAnn used in place
 * of a LoginActivity login. For a guest the profile shows the not-logged message; for a logged-in
 * user it fills its fields from the server. For an id the server does not know, it logs out and
 * starts LoginActivity. The edit screen checks its fields locally one at a time, then sends the
 * update. It shows the server's refusal on the email field, or on success a toast, with the new
 * values visible back on the profile.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvator.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.items.UserItem;

public class ProfileTest extends AppTestBase {

    // Not logged in the message; the logged-in user's profile from the server; an unknown user logged out
    @Test
    public void profileShownNotLoggedMessageAndUnknownUserLoggedOut() throws Exception {
        ProfileActivity guest = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView notLogged = guest.findViewById(R.id.textView_notlog);
        assertEquals(View.VISIBLE, notLogged.getVisibility());
        assertEquals(guest.getString(R.string.login_not_log), notLogged.getText().toString());

        logInAnn();
        // Clearing the local name shows that the name on screen comes from the server's reply, not
        // from AppConfig.currentUser.
        AppConfig.currentUser.setName("");
        ProfileActivity shown = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView mobile = shown.findViewById(R.id.tv_prof_mobile);
        // The mobile number is filled only from the server, so it is waited on; 555-0101 is the
        // number logInAnn registered.
        waitFor(() -> mobile.getText().toString().equals("555-0101"));
        assertEquals("Ann", ((TextView) shown.findViewById(R.id.tv_prof_fname)).getText().toString());
        assertEquals("ann@example.com", ((TextView) shown.findViewById(R.id.tv_prof_email)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_prof_phone).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.textView_notlog).getVisibility());

        // Id 99 was never registered here; the activity clears isLogged, starts the login and
        // finishes.
        AppConfig.currentUser = new UserItem("99", "Zed", "zed@example.com", "", "", "normal");
        ProfileActivity unknown = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(unknown::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfig.isLogged);
    }

    // The edit screen from the profile's menu: validation, a used email refused, success shown on return and kept
    @Test
    public void editProfileValidatesRefusesUsedEmailAndUpdates() throws Exception {
        logInAnn();
        api("method", "user_register", "name", "Bob", "email", "bob@example.com", "password", "pw", "phone", "");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        TextView mobile = profile.get().findViewById(R.id.tv_prof_mobile);
        // Waiting for the mobile text means the profile load has finished before the menu is used.
        waitFor(() -> mobile.length() > 0);
        shadowOf(profile.get()).clickMenuItem(R.id.item_profile_edit);
        // Pausing mirrors leaving for the edit screen, so the later resume runs the profile's
        // return path.
        profile.pause();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.editText_profedit_name), email = edit.findViewById(R.id.editText_profedit_email);
        EditText password = edit.findViewById(R.id.editText_profedit_password), confirm = edit.findViewById(R.id.editText_profedit_cpassword);
        View update = edit.findViewById(R.id.button_prof_update);
        assertEquals("ann@example.com", email.getText().toString());

        // Each invalid case is fixed before the next, so each click stops on one field's error, in
        // the order name, email, password, confirm; a lone space counts as empty, and a password
        // ending in a space is refused.
        name.setText(" ");
        update.performClick();
        assertEquals(edit.getString(R.string.login_cannot_empty), String.valueOf(name.getError()));
        name.setText("Ann B");
        email.setText("");
        update.performClick();
        assertEquals(edit.getString(R.string.login_email_empty), String.valueOf(email.getError()));
        email.setText("bob@example.com");
        password.setText("newpw ");
        update.performClick();
        assertEquals(edit.getString(R.string.login_pass_end_space), String.valueOf(password.getError()));
        password.setText("newpw");
        confirm.setText("other");
        update.performClick();
        assertEquals(edit.getString(R.string.login_pass_nomatch), String.valueOf(confirm.getError()));

        confirm.setText("newpw");
        update.performClick();
        waitFor(() -> email.getError() != null);
        assertEquals("Email address already used", email.getError().toString());
        assertFalse(edit.isFinishing());

        // With a free address the update succeeds: the screen finishes, isProfileUpdated is set,
        // and the profile shows the new name and email once resumed.
        email.setText("annb@example.com");
        update.performClick();
        waitFor(edit::isFinishing);
        assertTrue(AppConfig.isProfileUpdated);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        profile.resume();
        assertEquals("Ann B", ((TextView) profile.get().findViewById(R.id.tv_prof_fname)).getText().toString());
        assertEquals("annb@example.com", ((TextView) profile.get().findViewById(R.id.tv_prof_email)).getText().toString());
        // Logging in at the server with the new email and password confirms that both were saved
        // there.
        assertTrue(api("method", "user_login", "email", "annb@example.com", "password", "newpw").contains("\"name\":\"Ann B\""));
    }
}
