package app.wall.asynctask;

import app.core.tasks.ApiTask;
import app.wall.interfaces.FavoriteCallback;
import okhttp3.RequestBody;

// Toggles a favourite (the code answers the new state); also the task of every answer that only says how it went
public class FavoriteTask extends ApiTask {

    private final FavoriteCallback callback;

    public FavoriteTask(FavoriteCallback callback, RequestBody requestBody) {
        super(requestBody);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onEnd(success, code, message);
    }
}
