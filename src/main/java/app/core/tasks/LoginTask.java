/*
 * Posts a login request and reports start, then status, code, message and the user's id and name
 * to a LoginListener.
 */
package app.core.tasks;

import app.core.listeners.LoginListener;
import okhttp3.RequestBody;

public class LoginTask extends ApiTask {

    private final LoginListener listener;

    public LoginTask(LoginListener listener, RequestBody requestBody) {
        super(requestBody);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(Void result) {
        // optString gives "" when the answer has no user or the user lacks the field.
        listener.onEnd(success, code, message, user.optString("id"), user.optString("name"));
    }
}
