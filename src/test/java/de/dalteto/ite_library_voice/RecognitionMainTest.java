/*
 * Drives the RecognitionMain screen under Robolectric: setUp stores a balance value and builds the
 * activity, and each test then works its buttons and dialogs and reads back what the activity
 * started. On start-up the screen sends the service a STOP command, keeps its buttons hidden for 2
 * s of main-looper time and fills an English word database. The run button leads to the usage
 * access settings or to a START command and an exit dialog, depending on usage access, and back
 * and stop both finish the screen.
 */
package de.dalteto.ite_library_voice;

import static de.dalteto.ite_library_voice.Fixtures.app;
import static de.dalteto.ite_library_voice.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.dalteto.ite_library_voice.database.RecognitionDBSettings;

@RunWith(RobolectricTestRunner.class)
public class RecognitionMainTest {

    private RecognitionMain menu;

    @Before
    public void setUp() {
        Fixtures.inline();
        // Stored before buildActivity so the value is already present while the activity runs its
        // setup.
        RecognitionDBSettings.getInstance().putInt("VOICE_USE_BALANCE_VALUE", 1);
        menu = Robolectric.buildActivity(RecognitionMain.class).setup().get();
        idle();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
        idle();
    }

    @Test
    public void syncBuildsTheWordDatabaseAndShowsTheButtons() {
        // The first service intent the activity started during setup carries ACTION "STOP".
        assertEquals("STOP", shadowOf(menu).getNextStartedService().getStringExtra("ACTION"));
        // the buttons wait 2 s while the main thread stays free
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.itevoice_button_word).getVisibility());
        // Advancing the main-looper clock by 2 s runs the delayed work that reveals the buttons;
        // before it the word button is still INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int id : new int[]{R.id.itevoice_button_word, R.id.itevoice_button_advanced, R.id.itevoice_button_run, R.id.itevoice_button_stop})
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.statustext1).getVisibility());
        assertEquals(R.drawable.voice_logo_test, shadowOf(((android.widget.ImageView) menu.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        // "Ad" is the text AdView.loadAd sets, so the ad view received a load request.
        assertEquals("Ad", ((TextView) menu.findViewById(R.id.adView)).getText().toString());

        // The word database sits under the app's external files directory, and its dicts table
        // maps a word to its phones: "cheese" gives the same "CH IY Z" that keyword.dic receives
        // for English.
        SQLiteDatabase words = SQLiteDatabase.openDatabase(app().getExternalFilesDir(null) + "/database/english.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = words.rawQuery("SELECT phonetic FROM dicts WHERE word = ?", new String[]{"cheese"});
        assertTrue(c.moveToFirst());
        assertEquals("CH IY Z", c.getString(0));
        c.close();
        words.close();
    }

    @Test
    public void runWithoutUsageAccessOpensItsSettings() {
        Fixtures.usageAccess(false);
        click(R.id.itevoice_button_run);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The class is compared exactly, so a subclass of the permission dialog would not pass.
        assertEquals(RecognitionMain.RequestPermissionDialog.class, dialog.getClass());
        dialog.findViewById(R.id.btn_yes).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void runWithUsageAccessStartsTheServiceAndCloses() {
        Fixtures.usageAccess(true);
        // Takes the STOP command sent during setup off the queue, so the next call returns the run
        // button's command.
        shadowOf(menu).getNextStartedService();
        click(R.id.itevoice_button_run);

        assertEquals("START", shadowOf(menu).getNextStartedService().getStringExtra("ACTION"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecognitionMain.ExitAndStartDialog);
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void stopAndBackClose() {
        // Back opens an AlertDialog: the negative button keeps the screen open and the positive
        // one finishes it.
        menu.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());

        // A second instance shows that the stop button shows this exact toast text and finishes
        // the screen.
        RecognitionMain other = Robolectric.buildActivity(RecognitionMain.class).setup().get();
        idle();
        other.findViewById(R.id.itevoice_button_stop).performClick();
        assertEquals("Another Keyword decativated !", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}
