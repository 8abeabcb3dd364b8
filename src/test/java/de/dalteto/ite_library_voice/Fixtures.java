package de.dalteto.ite_library_voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.dalteto.ite_library_voice.database.AssetsSync;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;

/** Shared steps of the tests: background work run inline, the assets as the menu leaves them. */
public class Fixtures {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AsyncTasks run inline; the settings point at this test's files. */
    public static void inline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecognitionDBSettings.getInstance().Initialize(app());
    }

    /** Copies the assets and builds the word databases as the setup menu does. */
    public static void syncAssets() {
        inline();
        AssetsSync sync = new AssetsSync();
        sync.setOnStatusListener(new AssetsSync.OnStatusListener() {
            public void onStatus(String text) {
            }

            public void onSyncDone() {
            }
        });
        sync.syncronize(app());
        idle();
    }

    public static void usageAccess(boolean granted) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }
}
