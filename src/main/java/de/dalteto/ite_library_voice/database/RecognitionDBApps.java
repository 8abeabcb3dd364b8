/*
 * Keeps a list of package names in its own SQLite file, eliminated_apps.db, under the app's
 * external files folder. dropTable clears the list by dropping and recreating the table,
 * addPackage appends one name, and getEliminatedPackages reads every stored name back. Each call
 * opens its own helper on that path and closes the database before returning, so calls share no
 * open connection.
 */
package de.dalteto.ite_library_voice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.File;
import java.util.ArrayList;

public class RecognitionDBApps {

    private static final String TAG = "_ITE_RECOGNITION_DB_APPS";
    private OnStatusListener onStatusListener;

    public RecognitionDBApps() {

    }

    public interface OnStatusListener {
        void onInitDone();
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.onStatusListener = listener;
    }

    /**
     * Dropping and then recreating leaves an empty apps table, so later addPackage and read calls
     * still find the table.
     */
    public void dropTable(Context con) {
        File appDir = con.getExternalFilesDir(null);
        AppsDBSQLiteHelper dbHelper = new AppsDBSQLiteHelper(con, appDir.toString() + "/database/eliminated_apps.db");
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.execSQL("DROP TABLE IF EXISTS " + Apps.TABLE_NAME);
        database.execSQL(Apps.CREATE_TABLE);
        database.close();
    }

    /**
     * There is no uniqueness check, so adding the same package twice stores two rows, and both
     * come back from getEliminatedPackages.
     */
    public void addPackage(Context con, String app) {
        File appDir = con.getExternalFilesDir(null);
        AppsDBSQLiteHelper dbHelper = new AppsDBSQLiteHelper(con, appDir.toString() + "/database/eliminated_apps.db");
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(Apps.COLUMN_PACKAGE, app);
        database.insert(Apps.TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Returns an empty list when the table has no rows; otherwise it returns one entry per row, in
     * cursor order.
     */
    public ArrayList<String> getEliminatedPackages(Context con) {
        ArrayList<String> tmp = new ArrayList<>();
        File appDir = con.getExternalFilesDir(null);
        AppsDBSQLiteHelper dbHelper = new AppsDBSQLiteHelper(con, appDir.toString() + "/database/eliminated_apps.db");
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor m1Cursor = database.rawQuery("SELECT * FROM  " + Apps.TABLE_NAME, null);
        if (m1Cursor != null) {
            if (m1Cursor.moveToFirst()) {
                // After moveToFirst it walks exactly getCount rows and reads the package column of
                // each.
                for (int i = 0; i < m1Cursor.getCount(); i++) {
                    tmp.add(m1Cursor.getString(m1Cursor.getColumnIndex(Apps.COLUMN_PACKAGE)));
                    m1Cursor.moveToNext();
                }
                m1Cursor.close();
                database.close();
            } else {
                m1Cursor.close();
                database.close();
            }
        } else {
            database.close();
        }
        return tmp;
    }

    public static class Apps implements BaseColumns {
        public static final String TABLE_NAME = "apps";
        public static final String COLUMN_PACKAGE = "package";

        public static final String CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_PACKAGE + " TEXT )";
    }

    /**
     * onUpgrade reruns the IF NOT EXISTS create, which leaves stored packages in place across a
     * version change.
     */
    public class AppsDBSQLiteHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 4;
        public static final String DATABASE_NAME = "apps_database";

        public AppsDBSQLiteHelper(Context context, String db) {
            super(context, db, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(Apps.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            onCreate(sqLiteDatabase);
        }
    }
}
