/*
 * Checks the upgrade from a version-1 database file. The file is written by hand with the old
 * favourite_sections table and one row. DatabaseHelper then opens it, and the upgraded schema is
 * exercised through favourites, logins and notifications in turn.
 */
package com.dorlezo.medicapp.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorlezo.medicapp.models.EguideUser;
import com.dorlezo.medicapp.models.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicAppSQLiteHelperTest {

    /** A version-1 database keeps its favourites, which gain is_asset, and gets the login and notification tables. */
    @Test
    public void upgradesFromVersionOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name must be the one the helpers open, so they find this version-1 database and
        // upgrade it.
        File file = context.getDatabasePath("medicapp.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE favourite_sections (section_name VARCHAR, section_id INT PRIMARY KEY,"
                + " supplier_slug VARCHAR, content VARCHAR, color VARCHAR)");
        old.execSQL("INSERT INTO favourite_sections VALUES ('Labour', 7, 'labour', '<p>x</p>', '#c2185b')");
        // setVersion(1) stores the schema version that SQLite's open helper reads to decide the
        // upgrade path.
        old.setVersion(1);
        old.close();

        DatabaseHelper db = new DatabaseHelper(context);
        // The sections map holds the old row's slug 'labour' so the stored favourite can be
        // matched; the expected 0 shows the added is_asset column reads 0 for the upgraded row.
        List<Section> favourites = db.getFavouriteSections(Collections.singletonMap("labour", new Section()), Collections.emptyMap());
        assertEquals("Labour|7|0|#c2185b", favourites.get(0).name + "|" + favourites.get(0).id + "|"
                + favourites.get(0).isAsset + "|" + favourites.get(0).getColor());
        Section table = new Section();
        table.slug = "t_labour 1";
        table.isAsset = 1;
        // An asset favourite is matched in the assets map by its slug, and its isAsset of 1 must
        // survive the round trip through the new column.
        db.addFavoriteSection(table);
        assertEquals(1, db.getFavouriteSections(Collections.emptyMap(), Collections.singletonMap("t_labour 1", table)).get(0).isAsset);
        db.addLoggedInEguide("og", "doctor@example.com", "secret", "Demo Hospital");
        EguideUser user = db.getLoggedInEguides().get(0);
        assertEquals("og|doctor@example.com|secret|Demo Hospital", user.slug + "|" + user.username + "|" + user.password + "|" + user.institution_name);
        // A second helper on the same file reaches the notification table the upgrade added.
        MedicAppSQLiteHelper helper = new MedicAppSQLiteHelper(context);
        helper.addNotification("Hello", "og", 1L);
        assertEquals("Hello", helper.getNotifications("og").get(0).getMessage());
    }
}
