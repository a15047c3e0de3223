/*
 * Stand-in for LitePal, written for this app: it does the real work on android.database.sqlite.
 * Only the members this app's callers use are here.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.Mapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's one database (named by assets/litepal.xml), keeps it open, and creates the
 * tables of the classes listed there.
 */
public class Connector {

    private static final String TAG = "LitePal";

    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;
    private static Context openedFor;

    /** The app's database, opened on first use; every mapped table exists when this returns. */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (database != null && database.isOpen() && openedFor == context) {
            return database;
        }
        if (helper != null) {
            // a new application instance (e.g. the next Robolectric test) gets its own database
            helper.close();
        }
        String name = "litepal.db";
        int version = 1;
        List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value;
                switch (parser.getName()) {
                    case "dbname":
                        value = parser.getAttributeValue(null, "value");
                        if (value != null && !value.trim().isEmpty()) {
                            name = value.trim();
                        }
                        break;
                    case "version":
                        value = parser.getAttributeValue(null, "value");
                        if (value != null && !value.trim().isEmpty()) {
                            version = Integer.parseInt(value.trim());
                        }
                        break;
                    case "mapping":
                        value = parser.getAttributeValue(null, "class");
                        if (value != null && !value.trim().isEmpty()) {
                            classes.add(value.trim());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "litepal.xml not read, using defaults", e);
        }
        if (!name.endsWith(".db")) {
            name = name + ".db";
        }

        helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created below with CREATE TABLE IF NOT EXISTS
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // tables that are missing are created below; nothing else changes
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String className : classes) {
            try {
                Mapping.createTable(db, Class.forName(className, true, Connector.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps an unknown class: " + className, e);
            }
        }
        database = db;
        openedFor = context;
        return db;
    }
}
