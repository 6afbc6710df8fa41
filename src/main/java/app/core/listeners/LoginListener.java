/*
 * LoginTask calls this on the UI thread, once before the request and once with its result.
 */
package app.core.listeners;

public interface LoginListener {
    void onStart();

    void onEnd(String success, String code, String message, String id, String name);
}
