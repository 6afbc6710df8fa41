/*
 * Keeps an SQLite database, wallpapers.db at version 1, as the local store for wallpapers,
 * categories, colours and the app's version code. Three wallpaper tables share one column layout
 * and one row mapping in queryWallpapers, which always filters by wallpaper type and, when ids are
 * given, by colour. Category and colour lists are replaced whole on each save and read back in
 * insertion order by rowid. Each method opens the database through the helper itself, so a new
 * instance works wherever a Context is at hand.
 */
package com.velvator.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import app.items.FeaturedItem;
import app.model.Category;
import app.wall.items.Wallpaper;

// What the app shows offline: wallpapers by table ("latest", "featured", "recent"), categories, colours and the saved version
public class AppPrefs extends SQLiteOpenHelper {

    /**
     * Column order matters: queryWallpapers reads rows by index 0 to 8, so a new column must go at
     * the end or those reads must change with it.
     */
    private static final String WALL_COLUMNS = "(id TEXT PRIMARY KEY, image TEXT, category TEXT, tags TEXT, colors TEXT, type TEXT, views INTEGER, rate REAL, favorite INTEGER)";
    private final Context context;

    public AppPrefs(Context context) {
        super(context, "wallpapers.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running onCreate again, as onUpgrade and init do,
        // adds missing tables and leaves existing rows alone.
        for (String table : new String[]{"latest", "featured", "recent"}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + WALL_COLUMNS);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS categories (id TEXT PRIMARY KEY, name TEXT, image TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS colors (id TEXT PRIMARY KEY, name TEXT, hex TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS version (code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only creates tables that are missing, and existing tables keep their columns.
        onCreate(db);
    }

    public void init() {
        // Calling onCreate directly makes sure every table exists in an already existing database
        // file, where SQLiteOpenHelper would not call onCreate itself.
        onCreate(getWritableDatabase());
    }

    public void addWallpaper(Wallpaper wallpaper, String table) {
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getId());
        values.put("image", wallpaper.getImage());
        values.put("category", wallpaper.getCategoryName());
        values.put("tags", wallpaper.getTags());
        values.put("colors", wallpaper.getColors());
        values.put("type", wallpaper.getType());
        values.put("views", wallpaper.getViews());
        values.put("rate", wallpaper.getRate());
        // SQLite has no boolean type, so favourite is stored as 1 or 0 and read back as getInt(8)
        // == 1.
        values.put("favorite", wallpaper.isFavorite() ? 1 : 0);
        // a replaced row goes to the end, so the recent table stays in the order of opening; elsewhere a row keeps its place
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a fresh rowid, which is
        // what moves it. For "recent" the short-circuit skips the update and always replaces; for
        // other tables the insert runs only when the update changed no row.
        if (table.equals("recent") || db.update(table, values, "id = ?", new String[]{wallpaper.getId()}) == 0) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void clearWallpapers(String table) {
        // A null where clause deletes every row of the table.
        getWritableDatabase().delete(table, null, null);
    }

    // sort: "" keeps the order they came in, "views" or "rate" the most first
    public ArrayList<Wallpaper> getWallpapersByType(String table, String sort, String wallType, String colorIds) {
        // The sort text goes straight into ORDER BY, so it must be a column name: "views" gives
        // "views DESC", and "" falls back to insertion order.
        return queryWallpapers(table, wallType, colorIds, sort.equals("") ? "rowid" : sort + " DESC", null);
    }

    // The recently opened wallpapers, the last opened first
    public ArrayList<Wallpaper> getRecentWallpapers(String wallType, String colorIds, String limit) {
        return queryWallpapers("recent", wallType, colorIds, "rowid DESC", limit);
    }

    // The ids of the recently opened wallpapers of a type, for the server's recent row
    public String getRecentIds(String wallType, String colorIds) {
        ArrayList<String> ids = new ArrayList<>();
        // This gives at most 10 ids, newest first, such as "7,3,12", and an empty string when none
        // match.
        for (Wallpaper wallpaper : getRecentWallpapers(wallType, colorIds, "10")) {
            ids.add(wallpaper.getId());
        }
        return TextUtils.join(",", ids);
    }

    private ArrayList<Wallpaper> queryWallpapers(String table, String wallType, String colorIds, String order, String limit) {
        StringBuilder where = new StringBuilder("type = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(wallType);
        if (!colorIds.equals("")) {
            ArrayList<String> colorClauses = new ArrayList<>();
            for (String colorId : colorIds.split(",")) {
                // Wrapping the stored list in commas makes each id match only as a whole item.
                // With colors "2,12", id "2" matches ",2,12," through "%,2,%", but id "1" does
                // not. The clauses are ORed, so any one matching id is enough.
                colorClauses.add("(',' || colors || ',') LIKE ?");
                args.add("%," + colorId + ",%");
            }
            where.append(" AND (").append(TextUtils.join(" OR ", colorClauses)).append(")");
        }
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws, and a null limit
        // returns every row.
        try (Cursor c = getReadableDatabase().query(table, null, where.toString(), args.toArray(new String[0]), null, null, order, limit)) {
            while (c.moveToNext()) {
                wallpapers.add(new Wallpaper(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getInt(6), c.getFloat(7), c.getInt(8) == 1));
            }
        }
        return wallpapers;
    }

    public void saveCategories(ArrayList<Category> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // Old rows are deleted first, so the table holds exactly the last list saved, and an empty
        // list leaves it empty.
        db.delete("categories", null, null);
        for (Category category : categories) {
            ContentValues values = new ContentValues();
            values.put("id", category.getId());
            values.put("name", category.getName());
            values.put("image", category.getImage());
            db.insert("categories", null, values);
        }
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // rowid order gives the categories back in the order saveCategories inserted them.
        try (Cursor c = getReadableDatabase().query("categories", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                categories.add(new Category(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return categories;
    }

    public void saveColors(ArrayList<FeaturedItem> colors) {
        SQLiteDatabase db = getWritableDatabase();
        // This works the same way as saveCategories: the table is cleared, then refilled in list
        // order.
        db.delete("colors", null, null);
        for (FeaturedItem color : colors) {
            ContentValues values = new ContentValues();
            values.put("id", color.getId());
            values.put("name", color.getName());
            values.put("hex", color.getHex());
            db.insert("colors", null, values);
        }
    }

    public ArrayList<FeaturedItem> loadColors() {
        ArrayList<FeaturedItem> colors = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("colors", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                colors.add(new FeaturedItem(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return colors;
    }

    public void saveCurrentVersion() {
        try {
            ContentValues values = new ContentValues();
            // The versionCode is stored as text, and deleting before inserting keeps a single row
            // in the version table.
            values.put("code", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
            SQLiteDatabase db = getWritableDatabase();
            db.delete("version", null, null);
            db.insert("version", null, values);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
