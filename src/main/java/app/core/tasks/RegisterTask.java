/*
 * Posts a registration and reports start, then the status with the new user's login type, id, name
 * and email.
 */
package app.core.tasks;

import app.core.listeners.RegisterListener;
import okhttp3.RequestBody;

public class RegisterTask extends ApiTask {

    private final RegisterListener listener;

    public RegisterTask(RegisterListener listener, RequestBody requestBody) {
        super(requestBody);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Each user field is "" when the answer carries no user or lacks that key.
        listener.onEnd(success, code, message, user.optString("login_type"), user.optString("id"), user.optString("name"), user.optString("email"));
    }
}
