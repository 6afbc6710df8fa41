/*
 * Reuses the category screen for a search by writing the query as cname and from=search into its
 * own intent before the parent's onCreate reads them.
 */
package com.velvator.stitchbluekoala;

import android.os.Bundle;

import com.velvator.utils.AppConfig;

// The wallpapers matching AppConfig.searchQuery, shown like a category's
public class SearchWallActivity extends WallpaperByCatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("cname", AppConfig.searchQuery);
        getIntent().putExtra("from", "search");
        super.onCreate(savedInstanceState);
    }
}
