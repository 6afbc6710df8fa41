/*
 * Shows one category's grid by handing the launching intent's extras to a CategoryFragment in
 * frame_list. The toolbar is titled from the cname extra, and its Up arrow acts as back.
 */
package com.velvator.stitchbluekoala;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.home.CategoryFragment;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

// A category's wallpapers (extras cid, cname, from)
public class WallpaperByCatActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_list);

        Toolbar toolbar = findViewById(R.id.toolbar_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("cname"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This step is skipped on recreation, when the fragment manager has already restored the
        // fragment along with its arguments.
        if (savedInstanceState == null) {
            CategoryFragment fragment = new CategoryFragment();
            // Passing the whole extras bundle lets cid, cname and from reach the fragment
            // unchanged.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.frame_list, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as back, returning to whichever screen started this one instead of a
            // fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
