package app.core.tasks;

import org.json.JSONObject;

import app.core.listeners.LoginListener;
import okhttp3.RequestBody;

public class LoginTask extends ApiTask {

    private final LoginListener listener;
    private String id = "", name = "";

    public LoginTask(LoginListener listener, RequestBody requestBody) {
        super(requestBody);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            id = user.optString("id");
            name = user.optString("name");
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onEnd(success, code, message, id, name);
    }
}
