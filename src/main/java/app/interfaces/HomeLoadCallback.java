/*
 * Receives the home load's start, then on the UI thread its status, every home row, and the
 * category and colour lists.
 */
package app.interfaces;

import java.util.ArrayList;

import app.items.FeaturedItem;
import app.model.Category;
import app.wall.items.Wallpaper;

public interface HomeLoadCallback {
    void onStart();

    void onLoaded(String success, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular, ArrayList<Wallpaper> recent, ArrayList<Category> categories, ArrayList<FeaturedItem> colors);
}
