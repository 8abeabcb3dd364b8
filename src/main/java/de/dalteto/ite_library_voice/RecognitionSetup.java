/*
 * Lets the user pick a recognition language and three keyword words, suggesting matches from that
 * language's word database as each field changes. The spinner position is also the index into
 * AssetsSync.LANGUAGES, so it chooses both the stored VOICE_LANGUAGE and the database file that is
 * searched. Settings must be initialized before anything is read. The stored values then fill the
 * widgets. Save checks the words, stores them, writes the keyword dictionary and opens
 * RecognitionSetupTest, in that order.
 */
package de.dalteto.ite_library_voice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import de.dalteto.ite_library_voice.database.AssetsSync;
import de.dalteto.ite_library_voice.database.RecognitionDB;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import de.dalteto.ite_library_voice.setup_helper.CustomAutoCompleteTextChangedListenerWord1;
import de.dalteto.ite_library_voice.setup_helper.CustomAutoCompleteTextChangedListenerWord2;
import de.dalteto.ite_library_voice.setup_helper.CustomAutoCompleteTextChangedListenerWord3;
import de.dalteto.ite_library_voice.setup_helper.CustomAutoCompleteView;

/**
 * Keyword setup: a language and three words, offered from that language's word database while
 * typing. Saving writes keyword.dic and opens the speech test.
 */
public class RecognitionSetup extends Activity {

    /**
     * Holds the result of the latest lookup from any of the three fields. After word 1 is set to
     * "STR" it holds {"strawberry", "straw"}; it starts as an empty array.
     */
    public String[] item = new String[0];
    /**
     * There is one suggestion adapter per field, and a field that is emptied leaves its adapter
     * with no entries.
     */
    public ArrayAdapter<String> mAdapter_Word1;
    public ArrayAdapter<String> mAdapter_Word2;
    public ArrayAdapter<String> mAdapter_Word3;
    public CustomAutoCompleteView mAutoComplete_Word1;
    public CustomAutoCompleteView mAutoComplete_Word2;
    public CustomAutoCompleteView mAutoComplete_Word3;

    private Spinner mLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recognition_setup);

        // Must run before any get or put below, since the spinner and the three fields are filled
        // from the stored settings.
        RecognitionDBSettings.getInstance().Initialize(this);

        mLanguage = (Spinner) findViewById(R.id.language);
        mLanguage.setAdapter(ArrayAdapter.createFromResource(this, R.array.voice_languages, android.R.layout.simple_spinner_dropdown_item));
        // Restores the saved language; when none is stored, position 0, the first language, is
        // shown.
        mLanguage.setSelection(RecognitionDBSettings.getInstance().getInt("VOICE_LANGUAGE", 0));

        // The stored words are set before the listeners, so opening the screen runs no lookup.
        mAutoComplete_Word1 = (CustomAutoCompleteView) findViewById(R.id.word1);
        // These fallbacks (strawberry, cheese, cake) apply only until Save has stored words.
        mAutoComplete_Word1.setText(RecognitionDBSettings.getInstance().getString("VOICE_WORD_1A", "strawberry"));
        mAutoComplete_Word1.addTextChangedListener(new CustomAutoCompleteTextChangedListenerWord1(this));

        mAutoComplete_Word2 = (CustomAutoCompleteView) findViewById(R.id.word2);
        mAutoComplete_Word2.setText(RecognitionDBSettings.getInstance().getString("VOICE_WORD_2A", "cheese"));
        mAutoComplete_Word2.addTextChangedListener(new CustomAutoCompleteTextChangedListenerWord2(this));

        mAutoComplete_Word3 = (CustomAutoCompleteView) findViewById(R.id.word3);
        mAutoComplete_Word3.setText(RecognitionDBSettings.getInstance().getString("VOICE_WORD_3A", "cake"));
        mAutoComplete_Word3.addTextChangedListener(new CustomAutoCompleteTextChangedListenerWord3(this));

        Button bSave = (Button) findViewById(R.id.save);
        bSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed so that a field holding only spaces counts as empty, and so the stored
                // and dictionary words carry no stray blanks.
                String word1 = mAutoComplete_Word1.getText().toString().trim();
                String word2 = mAutoComplete_Word2.getText().toString().trim();
                String word3 = mAutoComplete_Word3.getText().toString().trim();
                // Any empty word aborts before anything is stored, so the old settings and
                // keyword.dic stay and no screen opens.
                if (word1.isEmpty() || word2.isEmpty() || word3.isEmpty()) {
                    Toast.makeText(RecognitionSetup.this, getResources().getString(R.string.voice_setup_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                // The position is both the saved setting and the language index passed to
                // createKeyDic; 1 selects the second entry.
                int language = mLanguage.getSelectedItemPosition();
                RecognitionDBSettings.getInstance().putInt("VOICE_LANGUAGE", language);
                RecognitionDBSettings.getInstance().putString("VOICE_WORD_1A", word1);
                RecognitionDBSettings.getInstance().putString("VOICE_WORD_2A", word2);
                RecognitionDBSettings.getInstance().putString("VOICE_WORD_3A", word3);

                // keyword.dic is written in the background, before the speech test's recognizer
                // reads it: both run on AsyncTask's serial executor.
                new RecognitionDB().createKeyDic(RecognitionSetup.this, language, word1, word2, word3);

                startActivity(new Intent(RecognitionSetup.this, RecognitionSetupTest.class));
            }
        });
    }

    /**
     * All three delegate to getItemsFromDb, so the field does not affect the matches; only the
     * text and the language selected at call time do.
     */
    public String[] getItemsFromDb_Word1(String typed) {
        return getItemsFromDb(typed);
    }

    public String[] getItemsFromDb_Word2(String typed) {
        return getItemsFromDb(typed);
    }

    public String[] getItemsFromDb_Word3(String typed) {
        return getItemsFromDb(typed);
    }

    /**
     * The words of the chosen language's word database that begin with what was typed; none for
     * an empty field.
     */
    private String[] getItemsFromDb(String typed) {
        // Returns early, so an empty field opens no database and matches nothing, rather than
        // every word through a bare "%".
        if (typed.isEmpty())
            return new String[0];
        // The language is read now, so switching the spinner changes the next lookup; position 1
        // gives database/german.db under the external files dir.
        String path = getExternalFilesDir(null).toString() + "/database/" + AssetsSync.LANGUAGES[mLanguage.getSelectedItemPosition()] + ".db";
        SQLiteDatabase database = new RecognitionDB().new DBSQLiteHelper(this, path).getReadableDatabase();
        // LIKE with a trailing % is a prefix match, and SQLite's LIKE ignores ASCII case, so "STR"
        // finds strawberry and straw. The text is bound as a parameter, but a % or _ typed into it
        // still acts as a wildcard.
        Cursor c = database.rawQuery("SELECT " + RecognitionDB.Dict.COLUMN_WORD + " FROM " + RecognitionDB.Dict.TABLE_NAME + " WHERE " + RecognitionDB.Dict.COLUMN_WORD + " LIKE ?", new String[]{typed + "%"});
        // The array is sized from the row count and filled in cursor order; the database is opened
        // and closed again on every call.
        String[] words = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++)
            words[i] = c.getString(0);
        c.close();
        database.close();
        return words;
    }
}
