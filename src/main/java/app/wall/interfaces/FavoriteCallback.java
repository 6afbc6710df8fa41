/*
 * Receives a task's start, then its status, code and message.
 */
package app.wall.interfaces;

public interface FavoriteCallback {
    void onStart();

    void onEnd(String success, String code, String message);
}
