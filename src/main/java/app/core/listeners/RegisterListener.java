/*
 * RegisterTask reports its start, then the status and the new user's fields.
 */
package app.core.listeners;

public interface RegisterListener {
    void onStart();

    void onEnd(String success, String code, String message, String loginType, String id, String name, String email);
}
