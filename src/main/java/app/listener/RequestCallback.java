/*
 * RequestTask reports its start, then the status, one page of wallpapers and the server's total.
 */
package app.listener;

import java.util.ArrayList;

import app.wall.items.Wallpaper;

public interface RequestCallback {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Wallpaper> wallpapers, int totalCount);
}
