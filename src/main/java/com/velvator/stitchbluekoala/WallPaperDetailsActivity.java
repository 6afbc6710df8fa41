/*
 * Shows one wallpaper, chosen by index from the shared AppConfig.detailList. The toolbar title and
 * a text view both show its category name, Picasso loads its image at the size its type names, and
 * a horizontal list shows its comma-separated tags. Creating the screen also writes the wallpaper
 * to the local "recent" table through AppPrefs, so each opening moves it to the newest place
 * there.
 */
package com.velvator.stitchbluekoala;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;
import com.velvator.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;

import app.wall.TagAdapter;
import app.wall.items.Wallpaper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

// The wallpaper at extra "pos" of AppConfig.detailList; opening it records it as recently opened
public class WallPaperDetailsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump step into view inflation for this activity, so
        // it has to happen here, before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);

        // a process restarted by the system has lost the list it was opened from
        if (getIntent().getIntExtra("pos", 0) >= AppConfig.detailList.size()) {
            finish();
            return;
        }
        // A missing "pos" extra reads as 0, the first wallpaper of the list.
        Wallpaper wallpaper = AppConfig.detailList.get(getIntent().getIntExtra("pos", 0));

        Toolbar toolbar = findViewById(R.id.toolbar_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(wallpaper.getCategoryName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView image = findViewById(R.id.iv_details);
        Picasso.get().load(new ActivityHelper(this).getImageUrl(wallpaper.getImage(), wallpaper.getType()))
                .placeholder(R.drawable.icon_placeholder_wall)
                .into(image);
        TextView category = findViewById(R.id.tv_details_cat);
        category.setText(wallpaper.getCategoryName());

        RecyclerView tags = findViewById(R.id.rv_details_tags);
        tags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Tags are split on commas with no trimming: "sea,blue" gives the two tags "sea" and
        // "blue", but a space after a comma stays at the start of the next tag.
        tags.setAdapter(new TagAdapter(new ArrayList<>(Arrays.asList(wallpaper.getTags().split(",")))));

        // This runs only after the views are set up, and the early return above skips it, so a
        // wallpaper is recorded as recent only when this screen shows it.
        new AppPrefs(this).addWallpaper(wallpaper, "recent");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key and returns to whichever screen opened
            // this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
