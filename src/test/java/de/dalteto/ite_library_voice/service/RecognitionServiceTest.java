/*
 * Drives RecognitionService with START and STOP intents and uses SpeechRecognizer.hear as the
 * microphone. hear returns how many recognizers are listening, so 0 means listening is paused or
 * stopped and 1 means one search runs. Foreground apps are faked with usage events followed by 1 s
 * of main-looper time, and the icon of notification 3427 shows whether listening is paused. A
 * detection leads through RecognitionGoogleActivity to the hands-free voice search, and the other
 * tests cover the noise threshold, missing access or microphone, stopping, destruction, excluded
 * apps, screen and call state, and balance mode.
 */
package de.dalteto.ite_library_voice.service;

import static de.dalteto.ite_library_voice.Fixtures.app;
import static de.dalteto.ite_library_voice.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import de.dalteto.ite_library_voice.Fixtures;
import de.dalteto.ite_library_voice.R;
import de.dalteto.ite_library_voice.database.RecognitionDBApps;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import edu.cmu.pocketsphinx.SpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionServiceTest {

    /**
     * SpeechRecognizer matches the stored phrase only as whole words in this order, anywhere in
     * what it hears.
     */
    private static final String PHRASE = "strawberry cheese cake";
    /**
     * The voice search is sent to this package, and listening pauses while it is in the
     * foreground.
     */
    private static final String SEARCH_BOX = "com.google.android.googlequicksearchbox";

    private final RecognitionDBSettings settings = RecognitionDBSettings.getInstance();
    private ServiceController<RecognitionService> controller;

    @Before
    public void setUp() {
        Fixtures.syncAssets();
        Fixtures.usageAccess(true);
        // Microphone permission is granted by default; one test denies it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
    }

    /**
     * The first call builds and creates the service, and later calls deliver another start command
     * to that same instance, so a test can follow one service through START and STOP.
     */
    private RecognitionService command(String action) {
        Intent intent = new Intent(app(), RecognitionService.class).putExtra("ACTION", action);
        if (controller == null)
            controller = Robolectric.buildService(RecognitionService.class, intent).create();
        controller.withIntent(intent).startCommand(0, 1);
        idle();
        return controller.get();
    }

    private void foreground(String packageName) {
        // The event is stamped 1 ms in the past, then the main looper advances 1 s so work the
        // service scheduled on it can pick up the new foreground app.
        shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int icon() {
        // 3427 is the notification id read here; its small icon is voice_notify while listening
        // and voice_notify_red while paused.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(3427).getSmallIcon().getResId();
    }

    private Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detectionOpensTheVoiceSearch() {
        RecognitionService service = command("START");
        assertEquals(R.drawable.voice_notify, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

        // The words around the phrase still allow a detection, and the 1 shows exactly one
        // recognizer was listening.
        assertEquals(1, SpeechRecognizer.hear("ok " + PHRASE + " please"));
        idle();
        Intent google = nextActivity();
        assertEquals(RecognitionGoogleActivity.class.getName(), google.getComponent().getClassName());
        assertEquals(1, google.getIntExtra("USE_GOOGLE_NOW", 0));

        // Building the activity from that intent starts the hands-free voice search in the search
        // box package and finishes the activity.
        RecognitionGoogleActivity activity = Robolectric.buildActivity(RecognitionGoogleActivity.class, google).setup().get();
        Intent search = nextActivity();
        assertEquals(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE, search.getAction());
        assertEquals(SEARCH_BOX, search.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDetectionBelowTheNoiseThresholdListensAgain() {
        // SpeechRecognizer reports every segment with probability 0. With VOICE_NOISE_VALUE 0 the
        // detection starts no activity and the service listens again.
        settings.putInt("VOICE_NOISE_VALUE", 0);
        command("START");
        SpeechRecognizer.hear(PHRASE);
        idle();
        assertNull(nextActivity());
        assertEquals(1, SpeechRecognizer.hear(PHRASE));
    }

    @Test
    public void withoutUsageAccessOrMicrophoneTheServiceStops() {
        Fixtures.usageAccess(false);
        // Without usage access, START stops the service and leaves no recognizer listening.
        assertTrue(shadowOf(command("START")).isStoppedBySelf());
        assertEquals(0, SpeechRecognizer.hear(PHRASE));

        // Cleared so the next command builds a fresh service.
        controller = null;
        Fixtures.usageAccess(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(shadowOf(command("START")).isStoppedBySelf());
        assertEquals(0, SpeechRecognizer.hear(PHRASE));
    }

    @Test
    public void stopEndsListeningPollingAndTheNotification() {
        command("START");
        // A second START while already listening must not leave an extra recognizer: after STOP,
        // hear counts 0.
        command("START");
        RecognitionService service = command("STOP");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, SpeechRecognizer.hear(PHRASE));

        // With notifications cleared first, a notification 3427 after the foreground change could
        // only come from polling that is still running.
        app().getSystemService(NotificationManager.class).cancelAll();
        foreground(SEARCH_BOX);
        assertNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(3427));

        // a restart by the system brings no intent
        service = Robolectric.buildService(RecognitionService.class).create().get();
        // With a null intent and start id 2, the service stops itself.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyedWithoutStopItLeavesNoPollingBehind() {
        command("START");
        controller.destroy();
        controller = null;
        app().getSystemService(NotificationManager.class).cancelAll();
        // A screen-on broadcast after destruction must not bring polling back, checked the same
        // way as after STOP.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        foreground(SEARCH_BOX);
        assertNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(3427));
    }

    @Test
    public void excludedAppsAndTheSearchBoxPauseListening() {
        // The package is excluded before START.
        new RecognitionDBApps().addPackage(app(), "com.example.maps");
        command("START");

        foreground("com.example.maps");
        assertEquals(R.drawable.voice_notify_red, icon());
        assertEquals(0, SpeechRecognizer.hear(PHRASE));
        foreground("com.example.other");
        assertEquals(R.drawable.voice_notify, icon());
        // "nothing" holds no keyphrase, so it counts listeners without causing a detection.
        assertEquals(1, SpeechRecognizer.hear("nothing"));
        foreground(SEARCH_BOX);
        // The search box pauses listening too, without any excluded-app entry.
        assertEquals(0, SpeechRecognizer.hear(PHRASE));
    }

    @Test
    public void screenOffAndCallsPauseListening() {
        command("START");
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0, SpeechRecognizer.hear(PHRASE));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(1, SpeechRecognizer.hear("nothing"));

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses listening, and the idle call state resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(0, SpeechRecognizer.hear(PHRASE));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(1, SpeechRecognizer.hear("nothing"));

        // a call that ends while the screen is off does not wake listening
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(0, SpeechRecognizer.hear(PHRASE));
    }

    @Test
    public void balanceModeShowsTheAdAfterTheSearch() {
        settings.putInt("VOICE_USE_BALANCE_VALUE", 1);
        command("START");
        SpeechRecognizer.hear(PHRASE);
        idle();
        assertEquals(RecognitionGoogleActivity.class.getName(), nextActivity().getComponent().getClassName());

        // In balance mode, leaving the search box for another app opens RecognitionAdMob, and
        // listening stays paused meanwhile.
        foreground(SEARCH_BOX);
        foreground("com.example.other");
        Intent ad = nextActivity();
        assertEquals(RecognitionAdMob.class.getName(), ad.getComponent().getClassName());
        assertEquals(0, SpeechRecognizer.hear(PHRASE));

        RecognitionAdMob screen = Robolectric.buildActivity(RecognitionAdMob.class, ad).setup().get();
        // Each getInt default differs from the expected value, so each read proves a stored value:
        // 1 while the ad is shown, 2 after back, and 0 after two more app changes. No second ad
        // starts while the status is 1.
        assertEquals(1, settings.getInt("VOICE_ADMOB_STATUS", 0));
        foreground("com.example.other");
        assertNull(nextActivity());
        screen.onBackPressed();
        assertEquals(2, settings.getInt("VOICE_ADMOB_STATUS", 0));
        foreground("com.example.other");
        foreground("com.example.launcher");
        assertEquals(0, settings.getInt("VOICE_ADMOB_STATUS", 2));
        // Listening has resumed by the time the status is back to 0.
        assertEquals(1, SpeechRecognizer.hear("nothing"));
    }
}
