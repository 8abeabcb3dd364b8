/*
 * Runs as a program that executes its own Robolectric test: MainActivity is started as the
 * launcher would start it, then whatever it started next is handled. If an activity was started,
 * it is built, the main looper is advanced two seconds, and its visible texts and the English word
 * count are printed. Otherwise the service command that was sent is delivered and printed. main
 * turns the JUnit result into the exit status.
 */
package de.dalteto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.dalteto.another_keyword_test.MainActivity;
import de.dalteto.ite_library_voice.service.RecognitionService;

/**
 * Starts the app under Robolectric as the launcher does, with optional intent data (-Dstart.data),
 * lets the activity or service command that it starts happen, and prints what the screen then
 * shows or which service command was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit status is 0 only when the test passed; failures print their traces first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // AsyncTasks run on the calling thread, so background work such as the asset sync finishes
        // before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // An empty property means no data, which is the plain launcher start;
        // -Dstart.data=VOICE_SERVICE_START sends a service command instead of opening a screen.
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty())
            launch.setData(Uri.parse(data));
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        // Robolectric only records the started intent, so the next component is built here by
        // hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            Intent service = shadowOf(app).getNextStartedService();
            // Flags 0 and start id 1 deliver the command as a first start would.
            Robolectric.buildService(RecognitionService.class, service).create().startCommand(0, 1);
            System.out.println("ACTION " + service.getStringExtra("ACTION") + " sent to " + service.getComponent().getClassName());
            return;
        }
        // The class is looked up from the intent's component and built with that same intent, so
        // it sees whatever extras MainActivity set.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets delayed main-thread posts due within two simulated seconds run before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println(screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
        File words = new File(app.getExternalFilesDir(null), "database/english.db");
        // The file exists only after the word databases were built; the count printed is the
        // number of rows in its dicts table.
        if (words.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(words.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            System.out.println(words.getName() + " holds " + DatabaseUtils.queryNumEntries(db, "dicts") + " words");
            db.close();
        }
    }

    private static void print(View view) {
        // A hidden or gone view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // The walk is depth-first, so texts print in layout order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
