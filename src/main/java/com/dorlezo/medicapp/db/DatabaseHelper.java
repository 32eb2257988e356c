/*
 * Reads and writes two SQLite tables, favourite_sections and logged_in_eguide, through
 * MedicAppSQLiteHelper. Each method creates its own helper, runs one query, insert or delete, and
 * closes the database before returning, so no handle is kept between calls. A favourite row is
 * keyed by supplier_slug and holds name, content, id, asset flag and color, enough to rebuild a
 * Section on its own. getFavouriteSections returns only rows whose slug is still in the maps it is
 * given. Logged-in eguide rows are keyed by slug and hold the username, password and institution
 * name supplied for it.
 */
package com.dorlezo.medicapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.EguideUser;
import com.dorlezo.medicapp.models.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

    /*
        This Database Helper enables us to store data locally on the SQLite database on the user's device
     */

public class DatabaseHelper {
    /**
     * Used only to build a new MedicAppSQLiteHelper in each method.
     */
    private final Context context;

    public DatabaseHelper(Context _context) {
        context = _context;
    }

    //check if an item is a favourite
    public boolean hasFavouriteSection(Asset section) {

        boolean result = false;

        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

        assert db != null;

        String selectQuery = "SELECT * FROM favourite_sections WHERE supplier_slug = ? ";
        String[] selectionArgs = {section.slug};

        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        // The result is true if at least one row has this slug, so duplicate rows for one slug
        // still give true.
        if (cursor.moveToFirst()) {
            result = true;
        }

        db.close();
        cursor.close();
        return result;
    }

    //get list of all favourited items
    public List<Section> getFavouriteSections(Map<String, Section> allSections, Map<String, Asset> allAssets) {
        List<Section> sections = new ArrayList<Section>();

        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

        assert db != null;
        // Passing null for every argument selects all columns and all rows, in no set order.
        Cursor cursor = db.query("favourite_sections", null, null, null, null, null, null);

        // On an empty table moveToFirst returns false and isAfterLast is true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String slug = cursor.getString(cursor.getColumnIndex("supplier_slug"));

            // A slug that was favourited but is no longer in either map, e.g. after a content
            // update dropped it, is skipped. Its row stays in the table.
            if (allSections.containsKey(slug) || allAssets.containsKey(slug)) {
                // The Section is rebuilt from the stored columns, not taken from the maps, so it
                // holds the name, color and content saved when it was favourited.
                Section section = new Section();
                section.name = cursor.getString(cursor.getColumnIndex("section_name"));
                section.slug = cursor.getString(cursor.getColumnIndex("supplier_slug"));
                section.id = cursor.getInt(cursor.getColumnIndex("section_id"));
                section.isAsset = cursor.getInt(cursor.getColumnIndex("is_asset"));
                section.setColor(cursor.getString(cursor.getColumnIndex("color")));
                section.setContent(cursor.getString(cursor.getColumnIndex("content")));
                sections.add(section);
            }
            cursor.moveToNext();
        }
        db.close();
        cursor.close();
        return sections;
    }

    //remove item from favourite list
    public void removeFavouriteSection(Asset section) {
        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        assert db != null;
        // Every row with this slug is deleted, duplicates included. The count deleted is only
        // logged.
        int i = db.delete("favourite_sections", "supplier_slug = ?", new String[]{section.slug});

        Log.v("Favourites", i + " " + section.name + ", item removed from favourites");
        db.close();
    }

    //Favourite this item!
    public void addFavoriteSection(Asset section) {
        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("section_name", section.name);
        values.put("content", section.getContent());
        values.put("supplier_slug", section.slug);
        values.put("section_id", section.id);
        // The asset flag is stored as an int, and getFavouriteSections reads it back with getInt.
        values.put("is_asset", section.isAsset);
        values.put("color", section.getColor());

        assert db != null;
        // No check is made for an existing row with the same slug before inserting.
        // removeFavouriteSection clears all rows for a slug, and hasFavouriteSection needs only
        // one to return true.
        db.insert("favourite_sections", null, values);
        Log.v("Favourites", section.id + " " + section.name + ", item added to favourites");
        db.close();
    }

    //add a logged in user to the database
    public void addLoggedInEguide(String slug, String username, String password, String institution_name) {
        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The slug goes in a column named the same as its table. removeLoggedInEguide and
        // getLoggedInEguides use this column.
        values.put("logged_in_eguide", slug);
        values.put("username", username);
        values.put("password", password);
        values.put("institution_name", institution_name);

        assert db != null;
        db.insert("logged_in_eguide", null, values);
        db.close();
    }

    //remove a user from the database
    public void removeLoggedInEguide(String slug) {
        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        assert db != null;
        // Removes every row stored under this slug.
        db.delete("logged_in_eguide", "logged_in_eguide = ?", new String[]{slug});
        db.close();
    }

    public ArrayList<EguideUser> getLoggedInEguides() {
        ArrayList<EguideUser> eguideUsers = new ArrayList<EguideUser>();

        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

        assert db != null;
        // Reads every stored row with no filter, so each insert for a slug appears as its own
        // EguideUser.
        Cursor cursor = db.query("logged_in_eguide", null, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EguideUser user = new EguideUser();
            user.slug = cursor.getString(cursor.getColumnIndex("logged_in_eguide"));
            user.username = cursor.getString(cursor.getColumnIndex("username"));
            user.password = cursor.getString(cursor.getColumnIndex("password"));
            user.institution_name = cursor.getString(cursor.getColumnIndex("institution_name"));
            eguideUsers.add(user);
            cursor.moveToNext();
        }
        db.close();
        cursor.close();
        return eguideUsers;
    }

    public void clearLoggedUsers() {
        MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        assert db != null;
        // A null where-clause deletes every row in the table.
        db.delete("logged_in_eguide", null, null);
        db.close();
    }
}
