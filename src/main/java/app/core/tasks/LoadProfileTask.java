/*
 * Copies name, email and mobile from the answer's user into AppConfig.currentUser during the
 * background read. The listener gets only the status.
 */
package app.core.tasks;

import com.velvator.utils.AppConfig;

import org.json.JSONObject;

import app.wall.asynctask.FavoriteTask;
import app.wall.interfaces.FavoriteCallback;
import okhttp3.RequestBody;

// Refreshes the current user from the server
public class LoadProfileTask extends FavoriteTask {

    public LoadProfileTask(FavoriteCallback callback, RequestBody requestBody) {
        super(callback, requestBody);
    }

    @Override
    protected void read(JSONObject json) {
        // The user object is empty when the answer has none, so an answer without an id changes
        // nothing.
        if (user.has("id")) {
            AppConfig.currentUser.setName(user.optString("name"));
            AppConfig.currentUser.setEmail(user.optString("email"));
            AppConfig.currentUser.setMobile(user.optString("mobile"));
        }
    }
}
