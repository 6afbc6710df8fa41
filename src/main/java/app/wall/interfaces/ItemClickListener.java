/*
 * Receives the adapter position of an item the user tapped.
 */
package app.wall.interfaces;

public interface ItemClickListener {
    void onClick(int position);
}
