/*
 * Base of the API tasks. Each one runs a single POST of its prepared body to the server's api
 * endpoint on the worker thread and parses the JSON answer. It takes the common code, message and
 * user fields, then passes the whole object to the subclass's read hook. Subclasses report to
 * their listeners from onPreExecute and onPostExecute, which AsyncTask runs on the UI thread,
 * reading the fields set here. The static readers turn named JSON arrays into model lists for
 * several tasks.
 */
package app.core.tasks;

import android.os.AsyncTask;

import com.velvator.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.items.FeaturedItem;
import app.model.Category;
import app.wall.items.Wallpaper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// One POST to the API server in the background and the reading of its answer, for every task.
// An unreachable server or a bad answer leaves success "0".
public abstract class ApiTask extends AsyncTask<Void, Void, Void> {

    /**
     * One client is shared by every task, so OkHttp can reuse connections and threads across
     * requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final RequestBody requestBody;
    /**
     * These values are reported when the request fails before the answer is parsed. Once the
     * answer is parsed, a missing code or message becomes "".
     */
    protected String success = "0", code = "0", message = "";
    // the answer's user, empty where it has none
    protected JSONObject user = new JSONObject();

    protected ApiTask(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Request request = new Request.Builder().url(AppConfig.serverUrl + "api").post(requestBody).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A network error, a non-JSON body or a parse error here is caught below and logged.
            JSONObject json = new JSONObject(response.body().string());
            code = json.optString("code");
            message = json.optString("message");
            // The user is taken before read runs, so subclasses can use it there.
            if (json.has("user")) {
                user = json.getJSONObject("user");
            }
            read(json);
            // Success is set only after read returns. If read throws, success stays "0" even when
            // the server sent "1", while code, message and user keep the server's values.
            success = json.optString("success", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Reads the answer's own data, in the background; answers that only say how it went have none
    protected void read(JSONObject json) throws JSONException {
    }

    public static ArrayList<Wallpaper> readWallpapers(JSONObject json, String key) throws JSONException {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        // A missing key or a non-array value gives an empty list. An entry lacking any field
        // throws and ends the whole parse.
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject w = array.getJSONObject(i);
            wallpapers.add(new Wallpaper(w.getString("id"), w.getString("image"), w.getString("category_name"), w.getString("tags"),
                    w.getString("colors"), w.getString("type"), w.getInt("views"), (float) w.getDouble("rate"), w.getBoolean("favorite")));
        }
        return wallpapers;
    }

    public static ArrayList<Category> readCategories(JSONObject json) throws JSONException {
        ArrayList<Category> categories = new ArrayList<>();
        JSONArray array = json.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            categories.add(new Category(c.getString("id"), c.getString("name"), c.getString("image")));
        }
        return categories;
    }

    public static ArrayList<FeaturedItem> readColors(JSONObject json) throws JSONException {
        ArrayList<FeaturedItem> colors = new ArrayList<>();
        JSONArray array = json.optJSONArray("colors");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            colors.add(new FeaturedItem(c.getString("id"), c.getString("name"), c.getString("hex")));
        }
        return colors;
    }
}
