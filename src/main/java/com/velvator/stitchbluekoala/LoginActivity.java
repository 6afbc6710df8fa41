/*
 * Signs a user in with email and password. The form is checked locally, then a LoginTask posts the
 * request. On success the user is stored in AppConfig and preferences and the main screen opens;
 * otherwise a toast appears. Skip opens the main screen with no user, and the listener shows and
 * dismisses the progress dialog around the request.
 */
package com.velvator.stitchbluekoala;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import app.core.items.UserItem;
import app.core.listeners.LoginListener;
import app.core.tasks.LoginTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends AppCompatActivity {

    /**
     * These fields are set in onCreate, before any click handler can run.
     */
    ActivityHelper helper;
    PreferenceStore preferences;
    ProgressDialog progressDialog;

    EditText emailEdit;
    EditText passwordEdit;

    private void onLoginClicked(View view) {
        if (validateInputs()) {
            submitLogin(emailEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }

    private void submitLogin(String email, String password) {
        // Without a network no task starts, and only a toast is shown.
        if (helper.isNetworkAvailable()) {
            new LoginTask(new LoginListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String success, String code, String message, String id, String name) {
                    progressDialog.dismiss();
                    // A success of "1" means the server answered; a code of "1" means the login
                    // was accepted, and any other code shows the server's message.
                    if (success.equals("1")) {
                        if (code.equals("1")) {
                            // The user is built from the answer's id and name plus the typed
                            // email, with mobile and token left empty.
                            AppConfig.currentUser = new UserItem(id, name, email, "", "", "normal");
                            AppConfig.isLogged = true;
                            // Saves the login type "normal" together with the typed email and
                            // password.
                            preferences.saveLogin("normal", "", email, password);
                            openMain(null);
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // success stays "0" when the request or its parse failed, so this toast
                        // covers both cases.
                        Toast.makeText(LoginActivity.this, getString(R.string.con_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getApiRequest("user_login", 0, "", "normal", "", "", "", "", "", email, password, "", "", "")).execute();
        } else {
            Toast.makeText(this, getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the fields in order, marks only the first problem with an error and focuses that
     * field. For example, "ann b@x" passes the empty test but fails the space test.
     */
    private Boolean validateInputs() {
        EditText viewNeedToFocus = null;
        if (emailEdit.getText().toString().trim().isEmpty()) {
            viewNeedToFocus = emailEdit;
            emailEdit.setError(getString(R.string.login_enter_email));
        } else if (!emailEdit.getText().toString().contains("@") || emailEdit.getText().toString().contains(" ")) {
            viewNeedToFocus = emailEdit;
            emailEdit.setError(getString(R.string.login_error_invalid_email));
        } else if (passwordEdit.getText().toString().isEmpty()) {
            viewNeedToFocus = passwordEdit;
            passwordEdit.setError(getString(R.string.login_enter_password));
        }
        if (viewNeedToFocus != null) {
            viewNeedToFocus.requestFocus();
        }
        return viewNeedToFocus == null;
    }

    /**
     * The view parameter lets this method serve as a click handler; its value is never read.
     */
    private void openMain(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a main screen already in the task and closes the screens
        // above it, and finish then closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so its inflation interceptors apply to this screen's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferences = new PreferenceStore(this);
        helper = new ActivityHelper(this);
        helper.configureWindow(getWindow());
        helper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.other_loading));
        // The dialog is not cancelable, so the user waits for the answer while it shows.
        progressDialog.setCancelable(false);

        emailEdit = findViewById(R.id.et_login_email);
        passwordEdit = findViewById(R.id.et_login_password);

        findViewById(R.id.button_login).setOnClickListener(this::onLoginClicked);
        findViewById(R.id.tv_login_register).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.tv_login_skip).setOnClickListener(this::openMain);
    }
}
