/*
 * Receives a tapped wallpaper's position together with a string tag.
 */
package app.listener;

public interface WallpaperItemListener {
    void onClick(int position, String tag);
}
