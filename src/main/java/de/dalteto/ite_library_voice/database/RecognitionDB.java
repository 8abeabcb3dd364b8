/*
 * Builds the small pronunciation file a keyword recognizer reads, along with the per-language
 * SQLite word tables it draws from. createDBFromDict rebuilds a language database from a text
 * dictionary of "word phonetic" lines under the app's external files folder. createKeyDic later
 * looks up to three keywords in that database on a background thread and writes each word with its
 * phonetic string to voice/keyword.dic. Both paths share the Dict table layout and DBSQLiteHelper,
 * and the key lookup finds rows only after the database has been built.
 */
package de.dalteto.ite_library_voice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

public class RecognitionDB {

    /**
     * Language codes that createKeyFile maps to database file names.
     */
    public final int LANGUAGE_ENGLISH = 0;
    public final int LANGUAGE_GERMAN = 1;
    public final int LANGUAGE_FRENCH = 2;
    public final int LANGUAGE_ITALIAN = 3;
    public final int LANGUAGE_SPANISH = 4;
    private static final String TAG = "_ITE_RECOGNITION_DB";
    /**
     * These fields pass createKeyDic's arguments to createKeyFile on the worker thread; each later
     * call overwrites them.
     */
    private Context mContext;
    private int mLanguage;
    private String mKey1;
    private String mKey2;
    private String mKey3;
    private OnStatusListener onStatusListener;

    public RecognitionDB() {

    }

    public interface OnStatusListener {
        void onInitDone();
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.onStatusListener = listener;
    }

    /**
     * Returns before the file is written; the work runs in an AsyncTask whose onPostExecute is
     * empty.
     */
    public void createKeyDic(Context con, int language, String key1, String key2, String key3) {
        mContext = con;
        mLanguage = language;
        mKey1 = key1;
        mKey2 = key2;
        mKey3 = key3;
        AsyncTask<Void, Void, Exception> initTask = new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                createKeyFile();
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
            }
        };
        initTask.execute();
    }

    private void createKeyFile() {
        // Any code outside 0 to 4 keeps the english database.
        String dbname = "english";
        String wordres1 = "";
        String phoneres1 = "";
        String wordres2 = "";
        String phoneres2 = "";
        String wordres3 = "";
        String phoneres3 = "";
        if (mLanguage == LANGUAGE_ENGLISH)
            dbname = "english";
        if (mLanguage == LANGUAGE_GERMAN)
            dbname = "german";
        if (mLanguage == LANGUAGE_FRENCH)
            dbname = "french";
        if (mLanguage == LANGUAGE_ITALIAN)
            dbname = "italian";
        if (mLanguage == LANGUAGE_SPANISH)
            dbname = "spanish";
        File appDir = mContext.getExternalFilesDir(null);
        // The helper is given a full path, so SQLiteOpenHelper opens the file at <external
        // files>/database/<language>.db, or creates it with an empty dicts table.
        DBSQLiteHelper dbHelper = new DBSQLiteHelper(mContext, appDir.toString() + "/database/" + dbname + ".db");
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Null or empty keys are not looked up and leave their word and phonetic strings empty.
        if (mKey1 != null && !mKey1.isEmpty()) {
            // This is an exact, parameterised match on the word column, and when several rows
            // match only the first is used. For a row "cheese" / "CH IY Z", wordres1 becomes
            // "cheese" and phoneres1 becomes "CH IY Z".
            Cursor m1Cursor = database.rawQuery("SELECT * FROM  " + Dict.TABLE_NAME + "  where " + Dict.COLUMN_WORD + " = ?", new String[]{mKey1});
            if (m1Cursor != null) {
                if (m1Cursor.getCount() > 0) {
                    m1Cursor.moveToFirst();
                    wordres1 = m1Cursor.getString(m1Cursor.getColumnIndex(Dict.COLUMN_WORD));
                    phoneres1 = m1Cursor.getString(m1Cursor.getColumnIndex(Dict.COLUMN_PHONETIC));
                }
                m1Cursor.close();
            }
        }
        if (mKey2 != null && !mKey2.isEmpty()) {
            Cursor m1Cursor = database.rawQuery("SELECT * FROM  " + Dict.TABLE_NAME + "  where " + Dict.COLUMN_WORD + " = ?", new String[]{mKey2});
            if (m1Cursor != null) {
                if (m1Cursor.getCount() > 0) {
                    m1Cursor.moveToFirst();
                    wordres2 = m1Cursor.getString(m1Cursor.getColumnIndex(Dict.COLUMN_WORD));
                    phoneres2 = m1Cursor.getString(m1Cursor.getColumnIndex(Dict.COLUMN_PHONETIC));
                }
                m1Cursor.close();
            }
        }
        if (mKey3 != null && !mKey3.isEmpty()) {
            Cursor m1Cursor = database.rawQuery("SELECT * FROM  " + Dict.TABLE_NAME + "  where " + Dict.COLUMN_WORD + " = ?", new String[]{mKey3});
            if (m1Cursor != null) {
                if (m1Cursor.getCount() > 0) {
                    m1Cursor.moveToFirst();
                    wordres3 = m1Cursor.getString(m1Cursor.getColumnIndex(Dict.COLUMN_WORD));
                    phoneres3 = m1Cursor.getString(m1Cursor.getColumnIndex(Dict.COLUMN_PHONETIC));
                }
                m1Cursor.close();
            }
        }
        database.close();

        try {
            // The file is rewritten with exactly three lines, one per key in order; a skipped or
            // unmatched key still produces a line that holds a single space.
            File externalDir = new File(appDir.getAbsolutePath(), "voice/keyword.dic");
            FileOutputStream fileout = new FileOutputStream(externalDir);
            PrintWriter pw = new PrintWriter(fileout);
            pw.println(wordres1 + " " + phoneres1);
            pw.println(wordres2 + " " + phoneres2);
            pw.println(wordres3 + " " + phoneres3);
            Log.d(TAG, "1.) Written to keyword.dic : " + wordres1 + " - " + phoneres1);
            Log.d(TAG, "2.) Written to keyword.dic : " + wordres2 + " - " + phoneres2);
            Log.d(TAG, "3.) Written to keyword.dic : " + wordres3 + " - " + phoneres3);
            pw.flush();
            pw.close();
            fileout.close();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Deleting the database file and its journal first makes every rebuild start from an empty
     * table, so repeated runs don't duplicate rows.
     */
    public void createDBFromDict(Context act, String dbname, String dicname) {
        mContext = act;
        File appDir = mContext.getExternalFilesDir(null);
        File db1Del = new File(appDir.getAbsolutePath(), "/database/" + dbname + ".db");
        db1Del.delete();
        File db2Del = new File(appDir.getAbsolutePath(), "/database/" + dbname + ".db-journal");
        db2Del.delete();
        DBSQLiteHelper dbHelper = new DBSQLiteHelper(mContext, appDir.toString() + "/database/" + dbname + ".db");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // The text dictionary is read from <external files>/database/<dicname>, one entry per
            // line.
            File externalDir = new File(appDir.getAbsolutePath(), "/database/" + dicname);
            Log.d(TAG, externalDir.toString());
            String line;
            BufferedReader br = new BufferedReader(new FileReader(externalDir));
            while ((line = br.readLine()) != null) {
                // The line is split at the first space only, so "hello HH AH L OW" gives the word
                // "hello" and the phonetic "HH AH L OW". A line with no space has no second
                // element, so arr[1] throws and the catch below ends the import, keeping the rows
                // already inserted.
                String[] arr = line.split(" ", 2);
                String firstWord = arr[0];
                String theRest = arr[1];
                ContentValues values = new ContentValues();
                values.put(Dict.COLUMN_WORD, firstWord);
                values.put(Dict.COLUMN_PHONETIC, theRest);
                // insert returns the new row id, or -1 on failure, and the log shows that value
                // padded to four digits.
                long newRowId = database.insert(Dict.TABLE_NAME, null, values);
                Log.d(TAG, String.format("%04d", newRowId) + " = " + firstWord + "/" + theRest);
            }
            br.close();

        } catch (Exception e) {
            Log.d(TAG, "cannot get external files dir, external storage state is " + e.toString());
            e.printStackTrace();
        }
        // The database is closed on both paths, after a complete import or after the catch.
        database.close();
    }

    /**
     * Table layout shared by both database paths; BaseColumns supplies the _ID column, used here
     * as an autoincrement key.
     */
    public static class Dict implements BaseColumns {
        public static final String TABLE_NAME = "dicts";
        public static final String COLUMN_WORD = "word";
        public static final String COLUMN_PHONETIC = "phonetic";

        public static final String CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_WORD + " TEXT, " +
                        COLUMN_PHONETIC + " TEXT )";
    }

    /**
     * onUpgrade only reruns the IF NOT EXISTS create, so existing rows survive a version change.
     */
    public class DBSQLiteHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 4;
        public static final String DATABASE_NAME = "sample_database";

        public DBSQLiteHelper(Context context, String db) {
            super(context, db, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(Dict.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            onCreate(sqLiteDatabase);
        }
    }
}
