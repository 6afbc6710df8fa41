/*
 * Collects name, email, password, confirmation and phone for a new account and submits them with
 * RegisterTask. The register button runs validateInputs, which stops at the first failed check.
 * submitRegistration then sends the values with login type "normal" behind a non-cancelable
 * dialog. The reply is routed by successCode: "1" moves to LoginActivity, "-1" shows an error
 * dialog, and other codes put email-related messages on the email field or show a toast. The
 * sign-in link just closes this screen.
 */
package com.velvator.stitchbluekoala;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvator.utils.ActivityHelper;

import app.core.listeners.RegisterListener;
import app.core.tasks.RegisterTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    TextView signInLink;
    Button registerButton;

    ActivityHelper helper;
    ProgressDialog progressDialog;

    EditText nameEdit;
    EditText emailEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    EditText phoneEdit;

    /**
     * Accepts any string that contains "@" and no space: "a@b" passes, while "a b@c" and "abc"
     * fail. Empty input is caught earlier by validateInputs.
     */
    private boolean isValidEmail(String emailStr) {

        if (!emailStr.contains("@") || emailStr.contains(" ")) {
            return false;
        }
        return true;
    }

    private void onRegisterClicked(View view) {
        if (validateInputs()) {
            submitRegistration();
        }
    }

    /**
     * Closing returns to the previous screen in the back stack instead of starting a new one.
     */
    private void onSignInClicked(View view) {
        finish();
    }

    /**
     * Requires network; otherwise only a toast. The login type is fixed to "normal", and the form
     * text is sent untrimmed, exactly as typed.
     */
    private void submitRegistration() {

        if (helper.isNetworkAvailable()){

            RegisterTask register = new RegisterTask(new RegisterListener() {
                @Override
                public void onEnd(String result, String successCode, String message,String loginType,String id,String name,String email) {
                    progressDialog.dismiss();

                    if (result.equals("1")){
                        switch (successCode) {
                            case "1":

                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // CLEAR_TOP finishes any activities above an existing
                                // LoginActivity in the task and returns to it; finish() also
                                // removes this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                finish();
                                break;
                            // A "-1" code shows a dialog titled with the unauthorized-access
                            // string and the server's message.
                            case "-1":
                                helper.showErrorDialog(RegisterActivity.this.getString(R.string.con_error_unauth_access), message);
                                break;
                            default:
                                // Case-sensitive substring match on the server text. A message
                                // containing "already" or "Invalid email format" goes on the email
                                // field; everything else becomes a toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    emailEdit.setError(message);
                                    emailEdit.requestFocus();
                                }else {
                                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                        }
                    }else {
                        // A result other than "1" is reported as no server connection.
                        Toast.makeText(RegisterActivity.this, getString(R.string.con_server_no_conn), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, helper.getApiRequest("user_register",
                    0,"",
                    "normal","","",
                    "","",
                    nameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString(),phoneEdit.getText().toString(),
                    "",""));

            register.execute();
        }else {
            Toast.makeText(this, getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Checks run top to bottom and stop at the first failure. Example: a valid name and email with
     * an empty password set only the password error and focus that field.
     */
    private Boolean validateInputs() {
        Boolean valid = false;

        View viewNeedToFocus = null;

        if (nameEdit.getText().toString().trim().isEmpty()) {
            viewNeedToFocus = nameEdit;
            nameEdit.setError(getResources().getString(R.string.login_enter_name));
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            viewNeedToFocus = emailEdit;
            emailEdit.setError(getResources().getString(R.string.login_enter_email));
        } else if (!isValidEmail(emailEdit.getText().toString())) {
            viewNeedToFocus = emailEdit;
            emailEdit.setError(getString(R.string.login_error_invalid_email));
        } else if (passwordEdit.getText().toString().isEmpty()) {
            viewNeedToFocus = passwordEdit;
            passwordEdit.setError(getResources().getString(R.string.login_enter_password));
        } else if (passwordEdit.getText().toString().endsWith(" ")) {
            viewNeedToFocus = passwordEdit;
            passwordEdit.setError(getResources().getString(R.string.login_pass_end_space));
        } else if (confirmPasswordEdit.getText().toString().isEmpty()) {
            viewNeedToFocus = confirmPasswordEdit;
            confirmPasswordEdit.setError(getResources().getString(R.string.login_enter_cpassword));
        } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            viewNeedToFocus = confirmPasswordEdit;
            confirmPasswordEdit.setError(getResources().getString(R.string.login_pass_nomatch));
        } else if (phoneEdit.getText().toString().trim().isEmpty()){
            viewNeedToFocus = phoneEdit;
            phoneEdit.setError(getResources().getString(R.string.login_enter_phone));
        } else {
            valid = true;
        }
        if (viewNeedToFocus != null) {
            viewNeedToFocus.requestFocus();
        }
        return valid;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        helper = new ActivityHelper(this);
        helper.configureWindow(getWindow());
        helper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        // A registering message is shown instead of the generic loading text used on the profile
        // screens.
        progressDialog.setMessage(getResources().getString(R.string.login_registering));
        progressDialog.setCancelable(false);

        signInLink = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameEdit = findViewById(R.id.et_regis_name);
        emailEdit = findViewById(R.id.et_regis_email);
        passwordEdit = findViewById(R.id.et_regis_password);
        confirmPasswordEdit = findViewById(R.id.et_regis_cpassword);
        phoneEdit = findViewById(R.id.et_regis_phone);

        TextView header = findViewById(R.id.tv);
        // Passing the view's own typeface keeps the font family set at inflation and only adds the
        // bold style.
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        signInLink.setTypeface(signInLink.getTypeface(),Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(),Typeface.BOLD);

        // Clicks go through validation first, so submitRegistration only runs when every check
        // passes.
        registerButton.setOnClickListener(v -> onRegisterClicked(v));
        signInLink.setOnClickListener(v -> onSignInClicked(v));
    }
}
