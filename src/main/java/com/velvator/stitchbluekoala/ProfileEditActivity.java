/*
 * Lets a signed-in user change name, email and phone, and the password too for "normal" login
 * accounts. onCreate fills the fields from AppConfig.currentUser and wires the update button. A
 * tap runs validateInputs, and if it passes, submitProfile sends the values with EditProfileTask.
 * On success saveProfileLocally copies the new values into AppConfig.currentUser,
 * AppConfig.isProfileUpdated is set so ProfileActivity redraws on resume, and the screen closes. A
 * rejection mentioning an already-used email is shown on the email field; any other rejection
 * becomes a toast.
 */
package com.velvator.stitchbluekoala;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import app.wall.interfaces.FavoriteCallback;
import app.core.tasks.EditProfileTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileEditActivity extends AppCompatActivity {

    Toolbar toolbar;

    ActivityHelper helper;
    /**
     * Used only to turn off the remembered login after a password change.
     */
    PreferenceStore preferences;
    ProgressDialog progressDialog;

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Validation gates the request, so submitProfile never runs with a failing form.
     */
    private void onUpdateClicked(View view) {
        if (validateInputs()) {
            submitProfile();
        }
    }

    /**
     * Requires network; otherwise only a toast. The field texts are read when this is called, and
     * the password text is passed as-is, including when it is empty.
     */
    private void submitProfile() {

        if (helper.isNetworkAvailable()){

            EditProfileTask updateProfile = new EditProfileTask(new FavoriteCallback() {

                @Override
                public void onEnd(String result, String successCode, String message) {
                    progressDialog.dismiss();

                    if (result.equals("1")){
                        if (successCode.equals("1")){
                            saveProfileLocally();
                            // Set before finish so ProfileActivity's onResume sees it and redraws
                            // from the updated currentUser.
                            AppConfig.isProfileUpdated = true;
                            finish();
                            Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                        }else {
                            // Case-sensitive substring match on the server text. Any message
                            // containing that exact phrase lands on the email field; anything else
                            // becomes a toast.
                            if (message.contains("Email address already used")){
                                emailEdit.setError(message);
                                emailEdit.requestFocus();
                            } else {
                                Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        // A result other than "1" is reported as no server connection, whatever
                        // the successCode.
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.con_server_no_conn), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            },
            helper.getApiRequest("edit_profile",0, "",
            "", "","","","",
                    nameEdit.getText().toString(), emailEdit.getText().toString(),passwordEdit.getText().toString(),phoneEdit.getText().toString(),
                            AppConfig.currentUser.getId(),""));

            updateProfile.execute();

        }else {
            Toast.makeText(this, getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only the in-memory user is updated here. A non-empty password field turns off
     * remember-login; an empty one leaves that setting as it was.
     */
    private void saveProfileLocally() {
        AppConfig.currentUser.setName(nameEdit.getText().toString());
        AppConfig.currentUser.setEmail(emailEdit.getText().toString());
        AppConfig.currentUser.setMobile(phoneEdit.getText().toString());

        if (!passwordEdit.getText().toString().equals("")){
            preferences.setRememberLogin(false);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which gets the error and the focus.
     * Example: name "Ann" with a blank email sets only the email error, and the passwords are not
     * checked. Two empty password fields pass, because only a trailing space and a mismatch are
     * tested.
     */
    private Boolean validateInputs() {
        Boolean valid = false;
        nameEdit.setError(null);
        emailEdit.setError(null);
        confirmPasswordEdit.setError(null);

        View viewNeedToFocus = null;

        if (nameEdit.getText().toString().trim().isEmpty()) {
            viewNeedToFocus = nameEdit;
            nameEdit.setError(getString(R.string.login_cannot_empty));
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            viewNeedToFocus = emailEdit;
            emailEdit.setError(getString(R.string.login_email_empty));
        } else if (passwordEdit.getText().toString().endsWith(" ")) {
            viewNeedToFocus = passwordEdit;
            passwordEdit.setError(getString(R.string.login_pass_end_space));
        } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            viewNeedToFocus = confirmPasswordEdit;
            confirmPasswordEdit.setError(getString(R.string.login_pass_nomatch));
        } else {
            valid = true;
        }
        if (viewNeedToFocus != null) {
            viewNeedToFocus.requestFocus();
        }
        return valid;
    }

    /**
     * The password fields are not filled, so left untouched they pass validation as a matching
     * empty pair.
     */
    public void populateFields(){

        nameEdit.setText(AppConfig.currentUser.getName());
        phoneEdit.setText(AppConfig.currentUser.getMobile());
        emailEdit.setText(AppConfig.currentUser.getEmail());
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        preferences = new PreferenceStore(this);

        helper = new ActivityHelper(this);
        helper.styleWindow(getWindow());
        helper.configureWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.other_loading));
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar_proedit);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button updateButton = findViewById(R.id.button_prof_update);
        nameEdit = findViewById(R.id.editText_profedit_name);
        emailEdit = findViewById(R.id.editText_profedit_email);
        phoneEdit = findViewById(R.id.editText_profedit_phone);
        passwordEdit = findViewById(R.id.editText_profedit_password);
        confirmPasswordEdit = findViewById(R.id.editText_profedit_cpassword);

        // Passwords can only be changed for accounts of the "normal" login type
        if (AppConfig.currentUser.getLoginType().equals("normal")){
            confirmPasswordEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
        }else {
            // For other login types both password fields are disabled, so they keep the empty text
            // that populateFields left.
            confirmPasswordEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
        }

        LinearLayout adBannerLayout = findViewById(R.id.ll_adView);
        helper.showBannerAd(adBannerLayout);

        populateFields();

        updateButton.setOnClickListener(v -> onUpdateClicked(v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
