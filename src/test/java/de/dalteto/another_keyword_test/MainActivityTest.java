/*
 * Checks how MainActivity routes a launch. A plain start opens RecognitionMain and sets balance
 * mode. Intent data naming a command goes to RecognitionService without opening any screen. In
 * every case MainActivity finishes itself.
 */
package de.dalteto.another_keyword_test;

import static de.dalteto.ite_library_voice.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import de.dalteto.ite_library_voice.Fixtures;
import de.dalteto.ite_library_voice.RecognitionMain;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import de.dalteto.ite_library_voice.service.RecognitionService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Background tasks run inline, and the settings are initialized before MainActivity reads
        // them.
        Fixtures.inline();
    }

    private MainActivity launch(String data) {
        // No launcher category is added, and the data alone selects the command.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (data != null)
            intent.setData(Uri.parse(data));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherOpensTheMenuInBalanceMode() {
        // Starts from 0, so the assertion below shows that the launch set it to 1.
        RecognitionDBSettings.getInstance().putInt("VOICE_USE_BALANCE_VALUE", 0);

        MainActivity activity = launch(null);

        assertTrue(activity.isFinishing());
        assertEquals(RecognitionMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, RecognitionDBSettings.getInstance().getInt("VOICE_USE_BALANCE_VALUE", 0));
    }

    @Test
    public void commandsReachTheServiceWithoutTheMenu() {
        // The command is matched regardless of case: the lowercase forms below are recognized too.
        MainActivity activity = launch("VOICE_SERVICE_START");
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(RecognitionService.class.getName(), start.getComponent().getClassName());
        assertEquals("START", start.getStringExtra("ACTION"));
        // null here means the command opened no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // a running service gets no second START, but STOP is always sent
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), RecognitionService.class);
        // Reporting the service as running through the shadow ActivityManager is what suppresses
        // the second START.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity = launch("voice_service_start");
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(activity.isFinishing());

        activity = launch("voice_service_stop");
        assertEquals("STOP", shadowOf(activity).getNextStartedService().getStringExtra("ACTION"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
