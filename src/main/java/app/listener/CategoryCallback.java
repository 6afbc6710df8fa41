/*
 * CategoryLoadTask reports its start, then the status and the parsed categories.
 */
package app.listener;

import java.util.ArrayList;

import app.model.Category;

public interface CategoryCallback {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Category> categories);
}
