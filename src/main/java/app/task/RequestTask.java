/*
 * Parses the answer's "wallpapers" array and "total" in the background. It passes them, with the
 * status, to a RequestCallback on the UI thread.
 */
package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.tasks.ApiTask;
import app.listener.RequestCallback;
import app.wall.items.Wallpaper;
import okhttp3.RequestBody;

// One page of wallpapers and the count of all
public class RequestTask extends ApiTask {

    private final RequestCallback callback;
    /**
     * The list stays empty unless the parse completes, so a failed request reports an empty page.
     */
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private int totalCount = 0;

    public RequestTask(RequestCallback callback, RequestBody requestBody) {
        super(requestBody);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject json) throws JSONException {
        wallpapers = readWallpapers(json, "wallpapers");
        // A missing or non-numeric total gives 0.
        totalCount = json.optInt("total");
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onEnd(success, code, message, wallpapers, totalCount);
    }
}
