package app.core.tasks;

import org.json.JSONObject;

import app.core.listeners.RegisterListener;
import okhttp3.RequestBody;

public class RegisterTask extends ApiTask {

    private final RegisterListener listener;
    private String loginType = "", id = "", name = "", email = "";

    public RegisterTask(RegisterListener listener, RequestBody requestBody) {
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
            loginType = user.optString("login_type");
            id = user.optString("id");
            name = user.optString("name");
            email = user.optString("email");
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onEnd(success, code, message, loginType, id, name, email);
    }
}
