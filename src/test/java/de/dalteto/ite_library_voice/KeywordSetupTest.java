/*
 * Drives the keyword setup screens under Robolectric, with the real assets copied and the word
 * databases built before each test. The tests cover saving and validation, prefix suggestions per
 * language, the speech test against the test SpeechRecognizer, stopping on leave or rotation,
 * main-thread delivery of recognizer status, and the round trip of the advanced settings.
 * getNextStartedActivity consumes each started intent, so a later null means nothing new was
 * started.
 */
package de.dalteto.ite_library_voice;

import static de.dalteto.ite_library_voice.Fixtures.app;
import static de.dalteto.ite_library_voice.Fixtures.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.dalteto.ite_library_voice.database.RecognitionDB;
import de.dalteto.ite_library_voice.database.RecognitionDBApps;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import de.dalteto.ite_library_voice.voice.RecognitionSphinx;
import edu.cmu.pocketsphinx.SpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class KeywordSetupTest {

    /**
     * This is a singleton handle; Fixtures.inline initializes it again with each test's
     * application.
     */
    private final RecognitionDBSettings settings = RecognitionDBSettings.getInstance();

    @Before
    public void setUp() {
        // Word lookups and createKeyDic need the copied voice folder and the built databases.
        Fixtures.syncAssets();
    }

    @Test
    public void savingStoresTheWordsAndOpensTheSpeechTest() throws Exception {
        RecognitionSetup setup = Robolectric.buildActivity(RecognitionSetup.class).setup().get();
        // With nothing stored, the second field shows its default.
        assertEquals("cheese", setup.mAutoComplete_Word2.getText().toString());
        ((Spinner) setup.findViewById(R.id.language)).setSelection(1);
        // The spinner was moved to position 1 just before, so these words are saved under the
        // second language.
        setup.mAutoComplete_Word1.setText("erdbeere");
        setup.mAutoComplete_Word2.setText("sahne");
        setup.mAutoComplete_Word3.setText("kuchen");
        setup.findViewById(R.id.save).performClick();

        assertEquals(1, settings.getInt("VOICE_LANGUAGE", 0));
        assertEquals("sahne", settings.getString("VOICE_WORD_2A", ""));
        // createKeyDic writes one line per word, in field order: the word, then its letters in
        // upper case separated by spaces.
        assertEquals(Arrays.asList("erdbeere E R D B E E R E", "sahne S A H N E", "kuchen K U C H E N"),
                Files.readAllLines(new File(app().getExternalFilesDir(null), "voice/keyword.dic").toPath()));
        assertEquals(RecognitionSetupTest.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // A single space trims to empty, so this save is refused.
        setup.mAutoComplete_Word3.setText(" ");
        setup.findViewById(R.id.save).performClick();
        assertEquals("Please fill in all three words", ShadowToast.getTextOfLatestToast());
        // The refused save left the earlier value in place.
        assertEquals("kuchen", settings.getString("VOICE_WORD_3A", ""));
        // The first start was consumed above, so null shows that the refused save opened nothing.
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void typingOffersTheChosenLanguagesWords() {
        RecognitionSetup setup = Robolectric.buildActivity(RecognitionSetup.class).setup().get();
        // Matching ignores case: "STR" returns the lower-case strawberry and straw, in database
        // order.
        setup.mAutoComplete_Word1.setText("STR");
        // item holds the most recent lookup, whichever field made it.
        assertArrayEquals(new String[]{"strawberry", "straw"}, setup.item);
        assertEquals("straw", setup.mAdapter_Word1.getItem(1));

        ((Spinner) setup.findViewById(R.id.language)).setSelection(1);
        // The search now runs against the second language's database, which has no word starting
        // with "str".
        setup.mAutoComplete_Word2.setText("str");
        assertEquals(0, setup.mAdapter_Word2.getCount());
        setup.mAutoComplete_Word3.setText("ku");
        assertArrayEquals(new String[]{"kuchen"}, setup.item);
        // Clearing a field empties its suggestions without running a query.
        setup.mAutoComplete_Word3.setText("");
        assertEquals(0, setup.mAdapter_Word3.getCount());
    }

    @Test
    public void speechTestOpensTheFinalScreenOnlyOnTheWholePhrase() {
        // Writes keyword.dic for language 0 directly, without going through the setup screen.
        new RecognitionDB().createKeyDic(app(), 0, "strawberry", "cheese", "cake");
        RecognitionSetupTest test = Robolectric.buildActivity(RecognitionSetupTest.class).setup().get();
        // Lets the recognizer's start-up posts reach the screen before its texts are read.
        idle();
        assertEquals("strawberry cheese cake", ((TextView) test.findViewById(R.id.statustext2)).getText().toString());

        // hear returns 1 while one screen is listening, and a partial phrase opens nothing.
        assertEquals(1, SpeechRecognizer.hear("strawberry cheese"));
        idle();
        assertNull(shadowOf(test).getNextStartedActivity());

        // After the whole phrase, the final screen is started, the test screen finishes and no
        // recognizer listens any more, so hearing again returns 0.
        SpeechRecognizer.hear("strawberry cheese cake");
        idle();
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(RecognitionSetupFinal.class.getName(), next.getComponent().getClassName());
        assertTrue(test.isFinishing());
        assertEquals(0, SpeechRecognizer.hear("strawberry cheese cake"));

        // Built with the intent the test screen sent; its phrase comes from the stored words or
        // their defaults.
        RecognitionSetupFinal done = Robolectric.buildActivity(RecognitionSetupFinal.class, next).setup().get();
        assertTrue(((TextView) done.findViewById(R.id.phrase)).getText().toString().contains("strawberry cheese cake"));
        done.findViewById(R.id.ok).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void leavingStopsTheSpeechTest() {
        new RecognitionDB().createKeyDic(app(), 0, "strawberry", "cheese", "cake");
        RecognitionSetupTest test = Robolectric.buildActivity(RecognitionSetupTest.class).setup().get();
        idle();
        // Leaving with back must release the recognizer, which the 0 below shows.
        test.onBackPressed();
        assertTrue(test.isFinishing());
        assertEquals(0, SpeechRecognizer.hear("strawberry cheese cake"));

        // a rotation recreates the screen: one recognizer listens, not two
        ActivityController<RecognitionSetupTest> rotated = Robolectric.buildActivity(RecognitionSetupTest.class).setup();
        idle();
        rotated.recreate();
        idle();
        // Exactly one listener is left after recreation, and none after destroy.
        assertEquals(1, SpeechRecognizer.hear("nothing"));
        rotated.pause().stop().destroy();
        assertEquals(0, SpeechRecognizer.hear("nothing"));
    }

    @Test
    public void speechTestStatusComesOnTheMainThread() {
        new RecognitionDB().createKeyDic(app(), 0, "strawberry", "cheese", "cake");
        // the setup runs on a thread of its own, as on a phone
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Each task runs on its own thread and is joined at once, so execute still returns
            // only after the background part is done, even though it ran off the main thread.
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        final List<Boolean> onMain = new ArrayList<>();
        RecognitionSphinx sphinx = new RecognitionSphinx(app());
        sphinx.setOnStatusListener(new RecognitionSphinx.OnStatusListener() {
            public void onStatusMessage(String status) {
                // Records, for each status message, whether it arrived on the main looper.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            public void onRecognizedString() {
            }
        });
        sphinx.start("strawberry cheese cake", 0);
        // Delivers the status messages that the worker thread posted.
        idle();
        sphinx.stop();
        // Exactly two status messages arrived, and both came on the main thread.
        assertEquals(Arrays.asList(true, true), onMain);
    }

    @Test
    public void advancedSettingsComeBackAsSaved() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Two fake launcher apps whose label is their package name, so rows can be found by
        // package.
        for (String app : new String[]{"com.example.maps", "com.example.game"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Main";
            info.nonLocalizedLabel = app;
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        // maps is excluded before the screen opens, so its row must start checked.
        new RecognitionDBApps().addPackage(app(), "com.example.maps");

        RecognitionSetupAdvanced advanced = Robolectric.buildActivity(RecognitionSetupAdvanced.class).setup().get();
        // No sensitivity is stored yet, so the default 5 shows.
        assertEquals(5, ((SeekBar) advanced.findViewById(R.id.sensitive)).getProgress());
        ((SeekBar) advanced.findViewById(R.id.sensitive)).setProgress(2);
        ((SeekBar) advanced.findViewById(R.id.noise)).setProgress(3);
        ListView apps = advanced.findViewById(R.id.apps);
        int maps = position(apps, "com.example.maps");
        int game = position(apps, "com.example.game");
        assertTrue(apps.isItemChecked(maps));
        // The bar changes above were stored at once. In multiple-choice mode each click toggles a
        // row and runs the listener, which rewrites the table; here maps is unchecked and game is
        // checked.
        apps.performItemClick(null, maps, 0);
        apps.performItemClick(null, game, 0);

        assertEquals(2, settings.getInt("VOICE_SENSITIVE_VALUE", 5));
        assertEquals(3, settings.getInt("VOICE_NOISE_VALUE", 9));
        assertEquals(Collections.singletonList("com.example.game"), new RecognitionDBApps().getEliminatedPackages(app()));
        // A new screen reads everything back. The row indexes from the first screen still hold
        // because the package manager returns the same order.
        advanced = Robolectric.buildActivity(RecognitionSetupAdvanced.class).setup().get();
        apps = advanced.findViewById(R.id.apps);
        assertEquals(2, ((SeekBar) advanced.findViewById(R.id.sensitive)).getProgress());
        assertEquals("Sensitivity (0 - 5): 2", ((TextView) advanced.findViewById(R.id.sensitive_text)).getText().toString());
        assertTrue(apps.isItemChecked(game) && !apps.isItemChecked(maps));
    }

    /**
     * Finds a row by its label and fails the test when the label is absent.
     */
    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++)
            if (label.equals(list.getItemAtPosition(i)))
                return i;
        throw new AssertionError(label + " not listed");
    }
}
