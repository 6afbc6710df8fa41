/*
 * Sends a profile edit and reports only start, status, code and message through FavoriteTask.
 */
package app.core.tasks;

import app.wall.asynctask.FavoriteTask;
import app.wall.interfaces.FavoriteCallback;
import okhttp3.RequestBody;

public class EditProfileTask extends FavoriteTask {

    public EditProfileTask(FavoriteCallback callback, RequestBody requestBody) {
        super(callback, requestBody);
    }
}
