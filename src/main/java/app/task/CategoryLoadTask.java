/*
 * Fetches the category list and stores it through AppPrefs during the background read. It then
 * passes the list to a CategoryCallback on the UI thread.
 */
package app.task;

import android.content.Context;

import com.velvator.utils.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.tasks.ApiTask;
import app.listener.CategoryCallback;
import app.model.Category;
import okhttp3.RequestBody;

public class CategoryLoadTask extends ApiTask {

    private final CategoryCallback callback;
    private final AppPrefs appPrefs;
    private ArrayList<Category> categories = new ArrayList<>();

    public CategoryLoadTask(Context context, CategoryCallback callback, RequestBody requestBody) {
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
        // Only an answer with a "categories" key replaces the stored list, so any other answer
        // keeps the saved one and the callback gets an empty list.
        if (json.has("categories")) {
            categories = readCategories(json);
            appPrefs.saveCategories(categories);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onEnd(success, code, message, categories);
    }
}
