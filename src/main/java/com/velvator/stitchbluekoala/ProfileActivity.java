/*
 * Shows the signed-in user's name, email and mobile number and offers an edit action that opens
 * ProfileEditActivity. onCreate checks AppConfig.currentUser: with a non-empty id it calls
 * loadProfile, and otherwise it shows the not-logged-in message. loadProfile runs LoadProfileTask
 * behind a progress dialog. On success showProfile fills the views from AppConfig.currentUser; a
 * rejected user is logged out. The edit screen sets the shared AppConfig.isProfileUpdated flag,
 * and onResume uses it to redraw once from the updated user.
 */
package com.velvator.stitchbluekoala;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;

import app.wall.interfaces.FavoriteCallback;
import app.core.tasks.LoadProfileTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    ActivityHelper helper;
    Toolbar toolbar;
    ProgressDialog progressDialog;

    TextView fullNameText;
    TextView emailText;
    TextView mobileText;
    TextView notLoggedText;

    LinearLayout phoneLayout;
    View phoneDivider;

    /**
     * Without network only a toast is shown and the dialog never opens. The request carries
     * AppConfig.currentUser's id, so currentUser must be non-null; onCreate checks this before
     * calling.
     */
    private void loadProfile() {

        if (helper.isNetworkAvailable()){

            LoadProfileTask loadProfile = new LoadProfileTask(new FavoriteCallback() {

                @Override
                public void onEnd(String result, String successCode, String message) {
                    progressDialog.dismiss();

                    // Any result other than "1" is reported as a lost server connection, whatever
                    // successCode holds.
                    if (result.equals("1")){

                        if (successCode.equals("1")){
                            showProfile();
                        }else {
                            // A successCode other than "1" means the user was not accepted. The
                            // message is shown and the helper ends the session.
                            showNotLoggedMessage(true,getString(R.string.login_invalid_user));
                            helper.logout(ProfileActivity.this);
                        }
                    }else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.con_server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, helper.getApiRequest("user_profile",0,"", "","", "", "","","", "","", "",AppConfig.currentUser.getId(),""));

            loadProfile.execute();

        }else {
            Toast.makeText(this, getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hiding uses GONE, so the view takes no layout space; the text is only replaced when showing.
     */
    public void showNotLoggedMessage(Boolean shouldShow, String message){

        if (shouldShow) {
            notLoggedText.setText(message);
            notLoggedText.setVisibility(View.VISIBLE);
        }else {
            notLoggedText.setVisibility(View.GONE);
        }

    }

    /**
     * Reads straight from AppConfig.currentUser, so it shows whatever the last load or edit stored
     * there.
     */
    public void showProfile(){

        fullNameText.setText(AppConfig.currentUser.getName());
        mobileText.setText(AppConfig.currentUser.getMobile());
        emailText.setText(AppConfig.currentUser.getEmail());

        // The mobile is trimmed, so a value of "  " counts as empty. The phone row and divider are
        // only ever made visible here and are not hidden otherwise.
        if (!AppConfig.currentUser.getMobile().trim().isEmpty()){
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedText.setVisibility(View.GONE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the ViewPump font setup from MyApplication to views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        helper = new ActivityHelper(this);
        helper.styleWindow(getWindow());
        helper.configureWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.other_loading));
        // Not cancelable, so only the task's onEnd closes it.
        progressDialog.setCancelable(false);

        fullNameText = findViewById(R.id.tv_prof_fname);
        emailText = findViewById(R.id.tv_prof_email);
        mobileText = findViewById(R.id.tv_prof_mobile);
        notLoggedText = findViewById(R.id.textView_notlog);
        phoneLayout = findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);

        LinearLayout adBannerLayout = findViewById(R.id.ll_adView);
        helper.showBannerAd(adBannerLayout);

        // A null user and an empty id both count as not logged in, and then no request is made.
        if (AppConfig.currentUser != null && !AppConfig.currentUser.getId().equals("")){
            loadProfile();
        }else {
            showNotLoggedMessage(true,getString(R.string.login_not_log));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        // The same logged-in test as onCreate decides whether the edit item is visible.
        if (AppConfig.currentUser != null && !AppConfig.currentUser.getId().equals("")){
            menu.findItem(R.id.item_profile_edit).setVisible(true);
        }else {
            menu.findItem(R.id.item_profile_edit).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:

                // The logged-in test is repeated before opening the editor; if it fails, a toast
                // is shown instead.
                if (AppConfig.currentUser != null && !AppConfig.currentUser.getId().equals("")){
                    startActivity(new Intent(ProfileActivity.this,ProfileEditActivity.class));
                }else {
                    Toast.makeText(this, getString(R.string.login_not_log), Toast.LENGTH_SHORT).show();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Refresh the shown data after the profile was edited
        if (AppConfig.isProfileUpdated){
            // Clearing the flag before redrawing makes the refresh happen once per edit rather
            // than on every resume.
            AppConfig.isProfileUpdated = false;
            showProfile();
        }
        super.onResume();
    }
}
