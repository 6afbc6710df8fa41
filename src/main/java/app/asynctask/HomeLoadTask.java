/*
 * Loads every home row plus the category and colour lists in one API call and parses them on the
 * worker thread with ApiTask's shared readers. It stores part of them through AppPrefs and passes
 * them all to a HomeLoadCallback. onStart fires on the UI thread before the request, read runs in
 * the background, and onLoaded fires on the UI thread afterwards with whatever was parsed.
 */
package app.asynctask;

import android.content.Context;

import com.velvator.utils.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.tasks.ApiTask;
import app.interfaces.HomeLoadCallback;
import app.items.FeaturedItem;
import app.model.Category;
import app.wall.items.Wallpaper;
import okhttp3.RequestBody;

// The home's rows, kept for offline use
public class HomeLoadTask extends ApiTask {

    private final HomeLoadCallback callback;
    private final AppPrefs appPrefs;
    /**
     * These lists start empty so the callback always gets lists, even on a failed answer. If a
     * parse error occurs, lists read before it keep their entries and the later ones stay empty.
     */
    private ArrayList<Wallpaper> featured = new ArrayList<>(), latest = new ArrayList<>(), popular = new ArrayList<>(), recent = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<FeaturedItem> colors = new ArrayList<>();

    public HomeLoadTask(Context context, HomeLoadCallback callback, RequestBody requestBody) {
        super(requestBody);
        this.callback = callback;
        appPrefs = new AppPrefs(context);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject json) throws JSONException {
        featured = readWallpapers(json, "featured");
        latest = readWallpapers(json, "latest");
        popular = readWallpapers(json, "popular");
        recent = readWallpapers(json, "recent");
        categories = readCategories(json);
        colors = readColors(json);
        // Storing only happens when the answer holds a "featured" key, so an answer without it
        // leaves what AppPrefs already keeps as it was.
        if (json.has("featured")) {
            // The stored featured row is emptied first so the new entries replace the old ones
            // rather than being added to them.
            appPrefs.clearWallpapers("featured");
            for (Wallpaper wallpaper : featured) {
                appPrefs.addWallpaper(wallpaper, "featured");
            }
            for (Wallpaper wallpaper : latest) {
                appPrefs.addWallpaper(wallpaper, "latest");
            }
            for (Wallpaper wallpaper : popular) {
                appPrefs.addWallpaper(wallpaper, "latest");
            }
            appPrefs.saveCategories(categories);
            appPrefs.saveColors(colors);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onLoaded(success, featured, latest, popular, recent, categories, colors);
    }
}
