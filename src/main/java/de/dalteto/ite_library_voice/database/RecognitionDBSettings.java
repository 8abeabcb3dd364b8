/*
 * Stores settings as name/value text rows in SQLite through one lazily created shared instance.
 * Strings, ints and booleans are all kept as text: ints in decimal form and booleans as "1" or
 * "0". The plain getters and setters use app_settings.db in the app's external files folder, while
 * the C variants use settings.db in the root of external storage. Initialize must be called with a
 * context before any read or write, because every access opens its database through that context.
 */
package de.dalteto.ite_library_voice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;

import java.io.File;

public class RecognitionDBSettings {
    /**
     * Created by the first getInstance call and shared by all callers from then on.
     */
    private static RecognitionDBSettings mInstance = null;

    /**
     * Set by Initialize; each later call uses it to find the storage folder and open the database.
     */
    private Context mContext;

    public RecognitionDBSettings() {
    }

    public static RecognitionDBSettings getInstance() {

        if (mInstance == null) {
            mInstance = new RecognitionDBSettings();
        }
        return mInstance;
    }

    public void Initialize(Context ctxt) {
        mContext = ctxt;
    }

    public String getString(String key, String def) {
        return _int_getValue(key, def);
    }

    public void putString(String key, String val) {
        _int_putValue(key, val);
    }

    /**
     * The default goes in as text so that one lookup serves both cases: with no row, "0" parses
     * back to 0, while a stored value that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public int getInt(String key, int def) {
        return Integer.parseInt(_int_getValue(key, String.valueOf(def)));
    }

    public void putInt(String key, int val) {
        _int_putValue(key, String.valueOf(val));
    }

    /**
     * Parses the same way as getInt, but reads from settings.db on external storage.
     */
    public int getCInt(String key, int def) {
        return Integer.parseInt(_int_getCValue(key, String.valueOf(def)));
    }

    public void putCInt(String key, int val) {
        _int_putCValue(key, String.valueOf(val));
    }

    public Boolean getBoolean(String key, Boolean def) {
        // booleans are stored as "1" / "0", so the default has to be given in the same form
        int res = Integer.parseInt(_int_getValue(key, Boolean.TRUE.equals(def) ? "1" : "0"));
        // Only a stored "1" gives true; "0" or any other integer gives false.
        if (res == 1)
            return true;
        else
            return false;
    }

    /**
     * A null val throws when it is unboxed.
     */
    public void putBoolean(String key, Boolean val) {
        if (val)
            _int_putValue(key, "1");
        else
            _int_putValue(key, "0");
    }

    /**
     * Works as an upsert by name: it looks for a row with this key, updates it by _id if one is
     * found and inserts otherwise, so each name written only through here keeps a single row.
     */
    private void _int_putValue(String key, String val) {
        File appDir = mContext.getExternalFilesDir(null);
        SDBSQLiteHelper dbHelper = new SDBSQLiteHelper(mContext, appDir.toString() + "/app_settings.db");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Settings.COLUMN_NAME, key);
        values.put(Settings.COLUMN_VALUE, val);
        // -1 marks that no row was found, since autoincrement ids are positive.
        int id = -1;
        Cursor c = database.rawQuery("SELECT * FROM  " + Settings.TABLE_NAME + "  where " + Settings.COLUMN_NAME + " = ?", new String[]{String.valueOf(key)});
        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex(Settings._ID));
        }
        c.close();
        if (id == -1)
            database.insert(Settings.TABLE_NAME, null, values);
        else
            database.update(Settings.TABLE_NAME, values, Settings._ID + "=?", new String[]{Integer.toString(id)});
        database.close();
    }

    private String _int_getValue(String key, String default_value) {
        // Starts as the default, so a missing key returns the default unchanged.
        String str_result = default_value;
        File appDir = mContext.getExternalFilesDir(null);
        SDBSQLiteHelper dbHelper = new SDBSQLiteHelper(mContext, appDir.toString() + "/app_settings.db");
        // getWritableDatabase lets the helper create the file and the settings table on first use,
        // so a read on a fresh install finds no row and returns the default.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery("SELECT * FROM  " + Settings.TABLE_NAME + "  where " + Settings.COLUMN_NAME + " = ?", new String[]{String.valueOf(key)});
        if (c.moveToFirst()) {
            str_result = c.getString(c.getColumnIndex(Settings.COLUMN_VALUE));
        }
        c.close();
        database.close();
        return str_result;
    }

    private void _int_putCValue(String key, String val) {
        // The C variants differ from the plain ones only in this location, the external storage
        // root, and in the file name settings.db.
        File appDir = Environment.getExternalStorageDirectory();
        SDBSQLiteHelper dbHelper = new SDBSQLiteHelper(mContext, appDir.toString() + "/settings.db");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Settings.COLUMN_NAME, key);
        values.put(Settings.COLUMN_VALUE, val);
        int id = -1;
        Cursor c = database.rawQuery("SELECT * FROM  " + Settings.TABLE_NAME + "  where " + Settings.COLUMN_NAME + " = ?", new String[]{String.valueOf(key)});
        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex(Settings._ID));
        }
        c.close();
        if (id == -1)
            database.insert(Settings.TABLE_NAME, null, values);
        else
            database.update(Settings.TABLE_NAME, values, Settings._ID + "=?", new String[]{Integer.toString(id)});
        database.close();
    }

    private String _int_getCValue(String key, String default_value) {
        String str_result = default_value;
        File appDir = Environment.getExternalStorageDirectory();
        SDBSQLiteHelper dbHelper = new SDBSQLiteHelper(mContext, appDir.toString() + "/settings.db");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery("SELECT * FROM  " + Settings.TABLE_NAME + "  where " + Settings.COLUMN_NAME + " = ?", new String[]{String.valueOf(key)});
        if (c.moveToFirst()) {
            str_result = c.getString(c.getColumnIndex(Settings.COLUMN_VALUE));
        }
        c.close();
        database.close();
        return str_result;
    }

    public static class Settings implements BaseColumns {
        public static final String TABLE_NAME = "settings";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_VALUE = "value";

        public static final String CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_NAME + " TEXT, " +
                        COLUMN_VALUE + " TEXT )";
    }

    /**
     * onUpgrade reruns the IF NOT EXISTS create, so stored settings survive a version change.
     */
    public class SDBSQLiteHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 4;

        public SDBSQLiteHelper(Context context, String db) {
            super(context, db, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(Settings.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            onCreate(sqLiteDatabase);
        }
    }
}
