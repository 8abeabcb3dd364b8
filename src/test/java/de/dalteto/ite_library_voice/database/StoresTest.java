/*
 * Checks three stores: the settings key-value store with its separate C variant, the keyword
 * dictionary file written for a chosen language, and the table of excluded app packages. Each test
 * reads back what it wrote, so the assertions fix how overwrites, defaults, booleans and
 * duplicates behave.
 */
package de.dalteto.ite_library_voice.database;

import static de.dalteto.ite_library_voice.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import de.dalteto.ite_library_voice.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final RecognitionDBSettings settings = RecognitionDBSettings.getInstance();

    @Before
    public void setUp() {
        Fixtures.inline();
    }

    @Test
    public void settingsUpsertKeepTheCStoreApartAndStoreBooleansAsDigits() {
        // No value is stored yet, so the default 9 comes back.
        assertEquals(9, settings.getInt("VOICE_NOISE_VALUE", 9));
        settings.putInt("VOICE_NOISE_VALUE", 3);
        // A second put for the same key replaces the first, so 3 and then 4 reads back 4.
        settings.putInt("VOICE_NOISE_VALUE", 4);
        assertEquals(4, settings.getInt("VOICE_NOISE_VALUE", 9));
        settings.putString("VOICE_WORD_1A", "apple");
        assertEquals("apple", settings.getString("VOICE_WORD_1A", "strawberry"));

        // putCInt is first called only after the external storage directory exists.
        Environment.getExternalStorageDirectory().mkdirs();
        settings.putCInt("VOICE_NOISE_VALUE", 7);
        assertEquals(7, settings.getCInt("VOICE_NOISE_VALUE", 0));
        // Writing 7 to the C store leaves the plain value 4 untouched, and a key never written to
        // the C store returns its default 1.
        assertEquals(4, settings.getInt("VOICE_NOISE_VALUE", 9));
        assertEquals(1, settings.getCInt("VOICE_SENSITIVE_VALUE", 1));

        assertTrue(settings.getBoolean("FLAG", true));
        settings.putBoolean("FLAG", false);
        assertFalse(settings.getBoolean("FLAG", true));
        // false is stored as the string "0", and an int 2 also reads as false even with true as
        // the default.
        assertEquals("0", settings.getString("FLAG", ""));
        settings.putInt("FLAG", 2);
        assertFalse(settings.getBoolean("FLAG", true));
    }

    @Test
    public void keywordDicHasALineForEachKeyAndTheChosenLanguage() throws Exception {
        Fixtures.syncAssets();
        File dic = new File(app().getExternalFilesDir(null), "voice/keyword.dic");

        // With language 1, "erdbeere" is spelled out letter by letter. A word with no entry and
        // the empty third word each still take a line holding one space, so both calls leave three
        // lines.
        new RecognitionDB().createKeyDic(app(), 1, "erdbeere", "nowhere", "");
        assertEquals(Arrays.asList("erdbeere E R D B E E R E", " ", " "), Files.readAllLines(dic.toPath()));

        // an unknown language code falls back to English
        new RecognitionDB().createKeyDic(app(), 9, "strawberry", "cheese", "cake");
        assertEquals(Arrays.asList("strawberry S T R AO B EH R IY", "cheese CH IY Z", "cake K EY K"), Files.readAllLines(dic.toPath()));
    }

    @Test
    public void excludedAppsAreReplacedWhole() {
        Fixtures.syncAssets();
        RecognitionDBApps apps = new RecognitionDBApps();
        apps.addPackage(app(), "com.example.one");
        // Adding the same package twice keeps both rows, and dropTable removes every row.
        apps.addPackage(app(), "com.example.one");
        assertEquals(Arrays.asList("com.example.one", "com.example.one"), apps.getEliminatedPackages(app()));
        apps.dropTable(app());
        assertTrue(apps.getEliminatedPackages(app()).isEmpty());
    }
}
